/*
 * Persists TrafegoDados rows in the "trafego_dados" table, which hold running totals and
 * per-interval amounts for the promoter and for 3G, plus a sync flag. salvar builds ContentValues
 * for the inherited save, and criarObjeto maps query rows back into objects for listar,
 * listarNaoEnviado and pesquisarUltimo. totalTrafegado runs a raw aggregate query instead, summing
 * the per-interval columns over a date range. Dates are stored as "yyyy-MM-dd HH:mm:ss" text, so
 * ordering and range filters on data_hora work as plain string comparisons.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.TrafegoDados;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrafegoDadosDAO extends GenericoDAO<Integer, TrafegoDados> {

    public TrafegoDadosDAO(SQLiteDatabase db) {
        super("trafego_dados", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(TrafegoDados.CREATE_TABLE);
    }

    @Override
    public boolean salvar(TrafegoDados trafegoDados) throws DAOException {
        ContentValues dados = new ContentValues();
        dados.put("_id", trafegoDados.getId());
        // Writes the same fixed-width format that totalTrafegado's range arguments and the
        // data_hora orderings compare against.
        dados.put("data_hora", Utils.formatarDate(trafegoDados.getDataHora(), "yyyy-MM-dd HH:mm:ss"));
        dados.put("acumulado_promoter", trafegoDados.getAcumuladoPromoter());
        dados.put("trafegado_promoter", trafegoDados.getTrafegadoPromoter());
        dados.put("acumulado_3g", trafegoDados.getAcumulado3g());
        dados.put("trafegado_3g", trafegoDados.getTrafegado3g());
        dados.put("sincronizado", trafegoDados.getSincronizado());

        // The existence check only decides the boolean passed to the shared save: true when a row
        // with this id is already stored.
        TrafegoDados base = pesquisar(trafegoDados.getId(), TrafegoDados.COLUNAS, false);

        boolean resultado = salvar(dados, base != null);
        if(resultado){
            // On success, reads _id from dados and puts it back on the object as an int.
            if(dados.containsKey("_id"))
                trafegoDados.setId(dados.getAsLong("_id").intValue());
        }
        return resultado;
    }

    @Override
    public boolean apagar(TrafegoDados trafegoDados) throws DAOException {
        // Removal is keyed on the id rendered as text, for the trafego_dados table.
        return apagar(String.valueOf(trafegoDados.getId()), "trafego_dados");
    }

    @Override
    public List<TrafegoDados> listar(boolean resumido, String... orderBy) throws DAOException {
        Cursor c = null;
        List<TrafegoDados> lista;
        try {
            lista = new ArrayList<TrafegoDados>();
            // Returns every row, with the order built by criarOrderBy from the caller's arguments.
            c = this.db.query(this.tabela, TrafegoDados.COLUNAS, null, null, null, null, criarOrderBy(orderBy));
            while (c.moveToNext()){
                lista.add(criarObjeto(c, resumido));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e);
        }finally {
            if(c != null)
                c.close();
        }
        return lista;
    }

    @Override
    protected TrafegoDados criarObjeto(Cursor c, boolean completo) {
        TrafegoDados bean = new TrafegoDados();
        // _id must be among the cursor's columns. Every other field is set only when its column is
        // present (index not -1).
        bean.setId(c.getInt(c.getColumnIndex("_id")));

        int index = c.getColumnIndex("data_hora");
        if (index != -1)
            bean.setDataHora(Utils.parseDate(c.getString(index), "yyyy-MM-dd HH:mm:ss"));

        index = c.getColumnIndex("acumulado_promoter");
        if (index != -1)
            bean.setAcumuladoPromoter(c.getLong(index));

        index = c.getColumnIndex("trafegado_promoter");
        if (index != -1)
            bean.setTrafegadoPromoter(c.getLong(index));

        index = c.getColumnIndex("acumulado_3g");
        if (index != -1)
            bean.setAcumulado3g(c.getLong(index));

        index = c.getColumnIndex("trafegado_3g");
        if (index != -1)
            bean.setTrafegado3g(c.getLong(index));

        index = c.getColumnIndex("sincronizado");
        // Zero becomes FALSE and any other value becomes TRUE.
        if (index != -1)
            bean.setSincronizado(c.getInt(index) == 0 ? Boolean.FALSE : Boolean.TRUE);

        return bean;
    }

    public List<TrafegoDados> listarNaoEnviado(boolean resumido) throws DAOException {
        Cursor c = null;
        List<TrafegoDados> lista;
        try {
            lista = new ArrayList<TrafegoDados>();
            // "LIMIT 10" is appended to the ORDER BY argument, so at most ten rows with
            // sincronizado = 0 come back, oldest data_hora first. For example, with 25 unsent rows
            // the later 15 only appear once earlier ones stop matching sincronizado = 0.
            c = this.db.query(this.tabela, TrafegoDados.COLUNAS, "sincronizado = ? ", new String[]{String.valueOf(0)}, null, null, "data_hora LIMIT 10");
            while (c.moveToNext()){
                lista.add(criarObjeto(c, resumido));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e);
        }finally {
            if(c != null)
                c.close();
        }
        return lista;
    }

    public TrafegoDados pesquisarUltimo() throws DAOException {
        Cursor c = null;
        try {
            // At most one row comes back, the one with the latest data_hora. The first loop pass
            // returns it, and an empty table returns null.
            c = this.db.query(this.tabela, TrafegoDados.COLUNAS, null, null, null, null, criarOrderBy("data_hora DESC"), "1");
            while (c.moveToNext()){
                return criarObjeto(c, true);
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar, this.tabela), e);
        }finally {
            if(c != null)
                c.close();
        }
        return null;
    }

    // Soma o tráfego do promoter e do 3G entre o início do primeiro dia e o final do último
    public TrafegoDados totalTrafegado(Date dataInicio, Date dataFinal) throws DAOException {
        // Sums only the per-interval columns, trafegado_promoter and trafegado_3g, not the
        // acumulado running totals.
        Cursor c = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append("sum(").append("trafegado_promoter").append(")")
              .append(", sum(").append("trafegado_3g").append(") ");
            sb.append(" FROM ").append("trafego_dados");
            sb.append(" WHERE ").append("data_hora").append(" >= ? ");
            sb.append(" AND ").append("data_hora").append(" <= ? ");
            // Both bounds are bound as text in the stored format, and both are inclusive, so rows
            // stamped exactly at either end are counted.
            String[] args = { Utils.formatarDate(Utils.getInicio(dataInicio), "yyyy-MM-dd HH:mm:ss"),
                              Utils.formatarDate(Utils.getFinal(dataFinal), "yyyy-MM-dd HH:mm:ss") };
            c = this.db.rawQuery(sb.toString(), args);

            // An aggregate without GROUP BY yields one row even when nothing matches, so the first
            // pass returns a bean with only the two sums set. When no rows match, the sums are SQL
            // NULL, and what getLong gives for NULL depends on the cursor implementation.
            while (c.moveToNext()){
                TrafegoDados bean = new TrafegoDados();
                bean.setTrafegadoPromoter(c.getLong(0));
                bean.setTrafegado3g(c.getLong(1));
                return bean;
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar, this.tabela), e);
        }finally {
            if(c != null)
                c.close();
        }
        return null;
    }

}

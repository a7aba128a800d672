/*
 * Persists Trafego records in the "trafego" SQLite table. salvar flattens an object into
 * ContentValues and hands it to the shared save inherited from GenericoDAO; the read methods query
 * the table and turn each cursor row back into an object through criarObjeto. Dates are written
 * and parsed as "yyyy-MM-dd HH:mm:ss" text, which sorts in time order, so pesquisarUltimo can
 * order by data_hora. Each read wraps any failure in a DAOException whose localized message names
 * the table, and closes its cursor in finally.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Trafego;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class TrafegoDAO extends GenericoDAO<Integer, Trafego> {

    public TrafegoDAO(SQLiteDatabase db) {
        super("trafego", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(Trafego.CREATE_TABLE);
    }

    @Override
    public boolean salvar(Trafego trafego) throws DAOException {
        ContentValues dados = new ContentValues();
        dados.put("_id", trafego.getId());
        // The fixed-width date text compares like a timestamp, e.g. "2020-01-09 23:00:00" sorts
        // before "2020-01-10 00:00:00". pesquisarUltimo depends on that ordering.
        dados.put("data_hora", Utils.formatarDate(trafego.getDataHora(), "yyyy-MM-dd HH:mm:ss"));
        dados.put("enviado_promoter", trafego.getEnviadoPromoter());
        dados.put("recebido_promoter", trafego.getRecebidoPromoter());
        dados.put("enviado_media", trafego.getEnviadoMedia());
        dados.put("recebido_media", trafego.getRecebidoMedia());
        dados.put("enviado_geral", trafego.getEnviadoGeral());
        dados.put("recebido_geral", trafego.getRecebidoGeral());
        dados.put("tempo_execucao", trafego.getTempoExecucao());
        dados.put("sincronizado", trafego.getSincronizado());

        // Looks up the id first so that the shared save receives base != null, meaning a row with
        // this id is already stored.
        Trafego base = pesquisar(trafego.getId(), Trafego.COLUNAS, false);

        boolean resultado = salvar(dados, base != null);
        if(resultado){
            // After a successful save, reads _id back out of dados through getAsLong and sets it
            // on the object, narrowed to int.
            if(dados.containsKey("_id"))
                trafego.setId(dados.getAsLong("_id").intValue());
        }
        return resultado;
    }

    @Override
    public boolean apagar(Trafego trafego) throws DAOException {
        // Deletes by id, passed as text together with the table name.
        return apagar(String.valueOf(trafego.getId()), "trafego");
    }

    @Override
    public List<Trafego> listar(boolean resumido, String... orderBy) throws DAOException {
        Cursor c = null;
        List<Trafego> lista;
        try {
            lista = new ArrayList<Trafego>();
            // With no selection every row is returned, ordered by whatever criarOrderBy builds
            // from the caller's orderBy arguments.
            c = this.db.query(tabela, Trafego.COLUNAS, null, null, null, null, criarOrderBy(orderBy));
            while (c.moveToNext()){
                lista.add(criarObjeto(c, resumido));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if(c != null)
                c.close();
        }
        return lista;
    }

    @Override
    protected Trafego criarObjeto(Cursor c, boolean completo) {

        Trafego bean = new Trafego();
        // _id is read without an index check, so the cursor must contain it. The other columns are
        // copied only when getColumnIndex finds them (not -1); otherwise the field is left as the
        // new Trafego has it.
        bean.setId(c.getInt(c.getColumnIndex("_id")));

        int index = c.getColumnIndex("data_hora");
        if (index != -1)
            bean.setDataHora(Utils.parseDate(c.getString(index), "yyyy-MM-dd HH:mm:ss"));

        index = c.getColumnIndex("enviado_promoter");
        if (index != -1)
            bean.setEnviadoPromoter(c.getLong(index));

        index = c.getColumnIndex("recebido_promoter");
        if (index != -1)
            bean.setRecebidoPromoter(c.getLong(index));

        index = c.getColumnIndex("enviado_media");
        if (index != -1)
            bean.setEnviadoMedia(c.getLong(index));

        index = c.getColumnIndex("recebido_media");
        if (index != -1)
            bean.setRecebidoMedia(c.getLong(index));

        index = c.getColumnIndex("enviado_geral");
        if (index != -1)
            bean.setEnviadoGeral(c.getLong(index));

        index = c.getColumnIndex("recebido_geral");
        if (index != -1)
            bean.setRecebidoGeral(c.getLong(index));

        index = c.getColumnIndex("tempo_execucao");
        if (index != -1)
            bean.setTempoExecucao(c.getLong(index));

        index = c.getColumnIndex("sincronizado");
        // Any nonzero stored integer maps to TRUE, e.g. 0 gives FALSE and 1 or 2 give TRUE.
        if (index != -1)
            bean.setSincronizado(c.getInt(index) == 0 ? Boolean.FALSE : Boolean.TRUE);

        return bean;
    }

    public List<Trafego> listarNaoEnviado(boolean completo) throws DAOException {
        Cursor c = null;
        List<Trafego> lista;
        try {
            lista = new ArrayList<Trafego>();

            // Unsent rows are those with sincronizado = 0. No order or limit is given, so every
            // such row comes back in whatever order SQLite returns them.
            c = this.db.query(tabela, Trafego.COLUNAS, "sincronizado = ? ", new String[]{String.valueOf(0)}, null, null, null);
            while (c.moveToNext()){
                lista.add(criarObjeto(c, completo));
            }
        } catch (Exception e) {
            throw  new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if(c != null)
                c.close();
        }

        return lista;
    }

    public Trafego pesquisarUltimo() throws DAOException {
        Cursor c = null;
        try {
            // Descending data_hora with limit "1" leaves at most the newest row. The loop returns
            // on its first pass and finally still closes the cursor. An empty table skips the loop
            // and yields null.
            c = this.db.query(tabela, Trafego.COLUNAS, null, null, null, null, criarOrderBy("data_hora DESC"), "1");
            while (c.moveToNext()){
                return criarObjeto(c, true);
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar, tabela), e);
        } finally {
            if(c != null)
                c.close();
        }
        return null;
    }

}

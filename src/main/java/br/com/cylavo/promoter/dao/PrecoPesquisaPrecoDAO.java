/*
 * Stores competitor prices gathered in a price survey in "preco_pesquisa_preco", each row tying a
 * competitor brand to a survey. salvar writes the brand and survey ids and the price type by enum
 * name; criarObjeto reads them back, loading the linked MarcaConcorrente and PesquisaPreco through
 * their DAOs when completo is set. Reads return all rows, every price of one survey, or the row
 * for one brand within one survey.
 */
package br.com.cylavo.promoter.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.enuns.TipoPreco;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.MarcaConcorrente;
import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoter.model.PrecoPesquisaPreco;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class PrecoPesquisaPrecoDAO extends GenericoDAO<Integer, PrecoPesquisaPreco> {

    public PrecoPesquisaPrecoDAO(SQLiteDatabase db) {
        super("preco_pesquisa_preco", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return super.recriarTabela(PrecoPesquisaPreco.CREATE_TABLE);
    }

    @Override
    public boolean salvar(PrecoPesquisaPreco preco) throws DAOException {
        // Brand, survey and price type must all be set: each is dereferenced with no null check.
        ContentValues values = new ContentValues();

        values.put("_id", preco.getId());
        values.put("id_marca_concorrente", preco.getMarcaConcorrente().getId());
        values.put("id_pesquisa_preco", preco.getPesquisaPreco().getId());
        values.put("preco_concorrente", preco.getPrecoConcorrente());
        // The enum name is stored so criarObjeto can rebuild it with TipoPreco.valueOf.
        values.put("col_tipo_preco", preco.getTipoPreco().name());

        // The flag is true when a row with this id already exists, checked with pesquisar without
        // loading links.
        boolean retorno = super.salvar(values, pesquisar(preco.getId(), PrecoPesquisaPreco.COLUNAS, false) != null);

        if(retorno){
            // After a successful save the entity's id is set from the "_id" entry of values, read
            // as a Long and narrowed to int.
            if (values.containsKey("_id")) {
                preco.setId(values.getAsLong("_id").intValue());
            }
        }
        return retorno;
    }

    @Override
    public boolean apagar(PrecoPesquisaPreco precoPesquisaPreco) throws DAOException {
        return super.apagar(String.valueOf(precoPesquisaPreco.getId()), "preco_pesquisa_preco");
    }

    @Override
    public List<PrecoPesquisaPreco> listar(boolean completo, String... ordenacao) throws DAOException {
        Cursor cursor = null;
        try {
            List<PrecoPesquisaPreco> list = new ArrayList<>();
            cursor = db.query(tabela, PrecoPesquisaPreco.COLUNAS, null, null, null, null, this.criarOrderBy(ordenacao));

            while (cursor.moveToNext()) {
                list.add(criarObjeto(cursor, completo));
            }
            return list;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The lint suppression covers getColumnIndex results passed straight to cursor getters; _id is
     * read with no -1 check, so the cursor must include it.
     */
    @SuppressLint("Range")
    @Override
    protected PrecoPesquisaPreco criarObjeto(Cursor cursor, boolean completo) throws DAOException {
        PrecoPesquisaPreco preco = new PrecoPesquisaPreco();

        int idx = cursor.getColumnIndex("_id");
        preco.setId(cursor.getInt(idx));

        idx = cursor.getColumnIndex("id_marca_concorrente");
        if (idx != -1) {
            // With completo the flag is passed on, so the brand is loaded with its own links as
            // well, adding queries for each row.
            if (completo) {
                preco.setMarcaConcorrente(
                        new MarcaConcorrenteDAO(db).pesquisar(
                                cursor.getInt(idx), MarcaConcorrente.COLUNAS, completo));
            } else {
                preco.setMarcaConcorrente(new MarcaConcorrente(cursor.getInt(idx)));
            }
        }

        idx = cursor.getColumnIndex("id_pesquisa_preco");
        if (idx != -1) {
            if (completo) {
                // Same for the survey: a full load through PesquisaPrecoDAO or an id-only
                // PesquisaPreco.
                preco.setPesquisaPreco(new PesquisaPrecoDAO(db).pesquisar(
                        cursor.getInt(idx), PesquisaPreco.COLUNAS, completo));
            } else {
                preco.setPesquisaPreco(new PesquisaPreco(cursor.getInt(idx)));
            }
        }

        idx = cursor.getColumnIndex("preco_concorrente");
        if (idx != -1) {
            preco.setPrecoConcorrente(cursor.getDouble(idx));
        }

        idx = cursor.getColumnIndex("col_tipo_preco");
        if (idx != -1) {
            // valueOf throws for text that is not a TipoPreco name; the list methods here turn
            // that into a DAOException.
            preco.setTipoPreco(TipoPreco.valueOf(cursor.getString(idx)));
        }

        return preco;
    }

    /**
     * Every price row of one survey, unordered, filtered by the survey id as a bound argument.
     */
    public List<PrecoPesquisaPreco> listar(PesquisaPreco p, boolean completo) throws DAOException {
        Cursor cursor = null;
        try {
            List<PrecoPesquisaPreco> list = new ArrayList<>();

            StringBuilder condicao = new StringBuilder();
            condicao.append("id_pesquisa_preco").append(" = ? ");

            String[] strings = new String[]{
                    String.valueOf(p.getId())
            };

            cursor = db.query(tabela, PrecoPesquisaPreco.COLUNAS, condicao.toString(),
                    strings, null, null, null);

            while (cursor.moveToNext()) {
                list.add(criarObjeto(cursor, completo));
            }
            return list;
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(p.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the price row for one brand in one survey, built without links, or null when none
     * matches; if several rows match, only the first is returned.
     */
    public PrecoPesquisaPreco restore(MarcaConcorrente concorrente, PesquisaPreco p) throws DAOException {
        Cursor cursor = null;
        try {
            StringBuilder condicao = new StringBuilder();
            condicao.append("id_pesquisa_preco").append(" = ? ")
                    .append(" and ")
                    .append("id_marca_concorrente").append(" = ? ");

            // Argument order matches the placeholders: survey id first, then brand id.
            String[] strings = new String[]{
                    String.valueOf(p.getId()),
                    String.valueOf(concorrente.getId())
            };

            cursor = db.query(tabela, PrecoPesquisaPreco.COLUNAS, condicao.toString(),
                    strings, null, null, null);

            if(cursor.moveToNext()) {
                return criarObjeto(cursor, false);
            }
        } catch (Exception ex) {
            String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(p.getId()));
            throw new DAOException(msg, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the query found no row.
        return null;
    }

}

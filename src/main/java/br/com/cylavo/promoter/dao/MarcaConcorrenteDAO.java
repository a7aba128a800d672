/*
 * Maps MarcaConcorrente objects to and from rows of the marca_concorrente table on the given
 * SQLiteDatabase, leaning on helpers inherited from GenericoDAO. salvar first looks the id up so
 * the inherited save knows whether a row already exists. The two listing methods run a query, turn
 * each row into an object through criarObjeto, and close the cursor in finally. Any failure while
 * listing is rethrown as a DAOException whose localized message names the table.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.MarcaConcorrente;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class MarcaConcorrenteDAO extends GenericoDAO<Integer, MarcaConcorrente> {

    public MarcaConcorrenteDAO(SQLiteDatabase db) {
        super("marca_concorrente", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(MarcaConcorrente.CREATE_TABLE);
    }

    @Override
    public boolean salvar(MarcaConcorrente marcaConcorrente) throws DAOException {
        ContentValues valores = new ContentValues();
        valores.put("_id", marcaConcorrente.getId());
        valores.put("descricao", marcaConcorrente.getDescricao());

        // The lookup uses completo false and serves only to learn whether a row with this id
        // exists; the flag passed below is true exactly when pesquisar returned an object.
        MarcaConcorrente antigo = pesquisar(marcaConcorrente.getId(), MarcaConcorrente.COLUNAS, false);

        return salvar(valores, antigo != null);
    }

    @Override
    public boolean apagar(MarcaConcorrente marcaConcorrente) throws DAOException {
        return apagar(String.valueOf(marcaConcorrente.getId()), "marca_concorrente");
    }

    @Override
    public List<MarcaConcorrente> listar(boolean completo, String... orderBy) throws DAOException {
        Cursor cursor = null;
        List<MarcaConcorrente> retorno;
        try {
            retorno = new ArrayList<MarcaConcorrente>();

            cursor = db.query(tabela, MarcaConcorrente.COLUNAS, null,
                    null, null, null, criarOrderBy(orderBy));
            while (cursor.moveToNext()) {
                // completo is passed through, but this class's criarObjeto does not read it, so
                // both values give the same objects.
                retorno.add(criarObjeto(cursor, completo));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            // Closing in finally releases the cursor even when the query or criarObjeto throws
            // partway through the loop.
            if (cursor != null) cursor.close();
        }
        return retorno;
    }

    @Override
    protected MarcaConcorrente criarObjeto(Cursor cursor, boolean completo) {
        MarcaConcorrente marcaConcorrente = new MarcaConcorrente();
        // _id is read without an index check, so every projection used with this method must
        // include it; descricao is set only when the projection contains it.
        marcaConcorrente.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        int coluna;
        if ((coluna = cursor.getColumnIndex("descricao")) != -1)
            marcaConcorrente.setDescricao(cursor.getString(coluna));
        return marcaConcorrente;
    }

    public List<MarcaConcorrente> listarPorDescricao(String descricao, boolean completo)
            throws DAOException {
        Cursor cursor = null;
        List<MarcaConcorrente> retorno;
        try {
            retorno = new ArrayList<MarcaConcorrente>();

            // The pattern needs a space on each side of the term, and the column is padded with a
            // space at each end, so it matches the term as a whole word anywhere in the
            // description. Any % or _ inside descricao also act as wildcards.
            String[] valores = {"% " + descricao + " %"};
            // Example: searching "azul" pads a stored "Tinta Azul" to " Tinta Azul ", which
            // matches "% azul %" because SQLite's LIKE ignores ASCII case by default, while "
            // Azulejo " does not match since no space follows the term. Results are always sorted
            // by descricao.
            cursor = db
                    .query(tabela, MarcaConcorrente.COLUNAS,
                            "(' ' || descricao || ' ') LIKE ?",
                            valores, null, null, "descricao");
            while (cursor.moveToNext()) {
                retorno.add(criarObjeto(cursor, completo));
            }
        } catch (Exception e) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return retorno;
    }
}

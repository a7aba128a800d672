/*
 * Maps rows of the "estado" table to and from Estado objects on the shared SQLiteDatabase,
 * building ContentValues for writes and turning cursor rows back into objects for reads. A normal
 * save first looks the id up, so that the inherited salvar is told whether the row already exists.
 * The initial-load path skips that lookup. Every read goes through criarObjeto, which fills only
 * the columns present in the cursor and, when completo is true, loads the country through PaisDAO
 * on the same database.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Estado;
import br.com.cylavo.promoter.model.Pais;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class EstadoDAO extends GenericoDAO<Integer, Estado> {

    public EstadoDAO(SQLiteDatabase db) {
        super("estado", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(Estado.CREATE_TABLE);
    }

    @Override
    public boolean salvar(Estado model) throws DAOException {
        ContentValues cv = new ContentValues();
        cv.put("_id",  model.getId());
        cv.put("nome", model.getNome());
        cv.put("sigla", model.getSigla());
        // getPais() must be non-null here, or a NullPointerException is thrown before anything is
        // written.
        cv.put("id_pais", model.getPais().getId());

        // The lookup passes completo false, so no country is loaded just to test for existence; a
        // null result means the id is not stored yet.
        boolean existe = pesquisar(model.getId(), Estado.COLUNAS, false) != null;
        return salvar(cv, existe);
    }

    // Insere sem verificar se o registro já existe
    public boolean salvarCargaInicial(Estado model) throws DAOException {
        ContentValues cv = new ContentValues();
        cv.put("_id", model.getId());
        cv.put("nome", model.getNome());
        cv.put("sigla", model.getSigla());
        cv.put("id_pais", model.getPais().getId());

        return salvar(cv, false);
    }

    @Override
    public boolean apagar(Estado model) throws DAOException {
        return apagar(String.valueOf(model.getId()), tabela);
    }

    @Override
    public List<Estado> listar(boolean completo, String... campos) throws DAOException {
        List<Estado> lista = null;
        Cursor c = null;
        try {
            lista = new ArrayList<>();
            String orderBy = criarOrderBy(campos);
            // A null selection returns every row; criarOrderBy turns the given field names into
            // the sort clause.
            c = db.query(tabela, Estado.COLUNAS, null, null, null, null, orderBy);
            while (c.moveToNext()) {
                Estado estado = criarObjeto(c, completo);
                lista.add(estado);
            }
        } catch (Exception e) {
            // Any failure, including one thrown from criarObjeto, is wrapped in a DAOException
            // naming the table, and the finally block still closes the cursor.
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return lista;
    }

    @Override
    protected Estado criarObjeto(Cursor c, boolean completo) throws DAOException {
        Estado estado = new Estado();
        // _id is read without the -1 check, so every projection handed to this method must include
        // it.
        estado.setId(c.getInt(c.getColumnIndex("_id")));

        // getColumnIndex returns -1 for a column the query did not select, so a partial projection
        // leaves the field unset instead of failing.
        int idx = c.getColumnIndex("nome");
        if (idx != -1) {
            estado.setNome(c.getString(idx));
        }

        idx = c.getColumnIndex("sigla");
        if (idx != -1) {
            estado.setSigla(c.getString(idx));
        }

        idx = c.getColumnIndex("id_pais");
        if (idx != -1) {
            // With completo, each row costs one extra PaisDAO query, which receives completo in
            // turn; otherwise only a Pais holding the id is attached.
            if (completo) {
                PaisDAO paisDAO = new PaisDAO(db);
                Pais pais = paisDAO.pesquisar(c.getInt(idx), Pais.COLUNAS, completo);
                estado.setPais(pais);
            } else {
                estado.setPais(new Pais(c.getInt(idx)));
            }
        }

        return estado;
    }
}

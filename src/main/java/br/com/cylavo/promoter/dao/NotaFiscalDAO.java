/*
 * Maps invoice records to and from the nota_fiscal SQLite table. salvar inserts the row, or
 * updates it if a row with the same id already exists. listar and the generic lookups build each
 * entity through criarObjeto.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.NotaFiscal;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class NotaFiscalDAO extends GenericoDAO<Integer, NotaFiscal> {
    /**
     * Construtor.
     */
    public NotaFiscalDAO(final SQLiteDatabase db) {
        super("nota_fiscal", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(NotaFiscal.CREATE_TABLE);
    }

    @Override
    public boolean salvar(final NotaFiscal entidade) throws DAOException {
        final ContentValues values = new ContentValues();
        values.put("_id", entidade.getId());
        values.put("descricao", entidade.getDescricao());
        values.put("numero", entidade.getNumero());
        values.put("chave_acesso", entidade.getChaveAcesso());

        // The existence check on the id decides between update and insert. It passes false, so no
        // foreign keys are resolved.
        final Boolean isUpdate = pesquisar(entidade.getId(), NotaFiscal.COLUNAS, false) != null;
        return salvar(values, isUpdate);
    }

    @Override
    public boolean apagar(final NotaFiscal entidade) throws DAOException {
        return apagar(String.valueOf(entidade.getId()), "nota_fiscal");
    }

    @Override
    public List<NotaFiscal> listar(final boolean resolverFK, final String... ordenacao)
            throws DAOException {
        Cursor cursor = null;
        try {
            final List<NotaFiscal> objects = new ArrayList<NotaFiscal>();
            // Each cursor row becomes a NotaFiscal via criarObjeto, in the order built from
            // ordenacao. Any failure is rewrapped with the erro_listar message.
            cursor = db.query(tabela, NotaFiscal.COLUNAS, null, null, null, null,
                    criarOrderBy(ordenacao));
            while (cursor.moveToNext()) {
                objects.add(criarObjeto(cursor, resolverFK));
            }
            return objects;
        } catch (final Exception ex) {
            throw new DAOException(Main.getAppContext().getString(R.string.erro_listar,
                    tabela), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected NotaFiscal criarObjeto(final Cursor cursor, final boolean resolverFK)
            throws DAOException {
        final NotaFiscal object = new NotaFiscal();

        // _id must be present in the cursor. descricao, numero and chave_acesso are each set only
        // when their column is in the projection, and are otherwise left unset.
        object.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        int coluna;
        coluna = cursor.getColumnIndex("descricao");
        if (coluna != -1) {
            object.setDescricao(cursor.getString(coluna));
        }

        coluna = cursor.getColumnIndex("numero");
        if (coluna != -1) {
            object.setNumero(cursor.getString(coluna));
        }

        coluna = cursor.getColumnIndex("chave_acesso");
        if (coluna != -1) {
            object.setChaveAcesso(cursor.getString(coluna));
        }

        return object;
    }
}

/*
 * Maps RamoAtividade objects, each holding an Integer id, a descricao and a codigo, to rows of the
 * "ramo_atividade" table through GenericoDAO. salvar looks the id up first so the base class can
 * choose between updating and inserting. listar reads every row in the requested order and builds
 * each object with criarObjeto. Failures are wrapped in a DAOException with a localized message,
 * and the cursor is always closed.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.RamoAtividade;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class RamoAtividadeDAO extends GenericoDAO<Integer,RamoAtividade> {

    public RamoAtividadeDAO(SQLiteDatabase db) {
        super("ramo_atividade", db);
    }
    
    /**
     * Recria tabela
     * @throws DAOException
     */
    @Override
    public boolean recriarTabela() throws DAOException{
    	return super.recriarTabela(RamoAtividade.CREATE_TABLE);
    }

    @Override
    public boolean salvar(RamoAtividade ramoAtividade) throws DAOException {
        ContentValues values = new ContentValues();
        values.put("_id", ramoAtividade.getId());
        values.put("descricao", ramoAtividade.getDescricao());
        values.put("codigo", ramoAtividade.getCodigo());

        /* verifica se já existe */
        boolean ramoAtividadeExiste = this.pesquisar(ramoAtividade.getId(), RamoAtividade.COLUNAS, false) != null;

        return super.salvar(values, ramoAtividadeExiste);
    }

    @Override
    public boolean apagar(RamoAtividade ramoAtividade) throws DAOException {
        // Deletes by the id converted to text, scoped to the ramo_atividade table.
        return super.apagar(String.valueOf(ramoAtividade.getId()), "ramo_atividade");
    }

    @Override
    public List<RamoAtividade> listar(boolean relacionados, String... sort) throws DAOException {
        Cursor cursor = null;
        try {
            List<RamoAtividade> ramosAtividades = new ArrayList<RamoAtividade>();
            // No selection is given, so the whole table is returned, ordered by the columns passed
            // in sort.
            cursor = this.db.query(this.tabela, RamoAtividade.COLUNAS, null, null, null, null, this.criarOrderBy(sort));

            while (cursor.moveToNext()) {
                ramosAtividades.add(this.criarObjeto(cursor, relacionados));
            }

            return ramosAtividades;
        } catch (Exception e) {
            String msg = Main.getAppContext().getString(R.string.erro_listar, this.tabela);
            throw new DAOException(msg,e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected RamoAtividade criarObjeto(Cursor cursor, boolean relacionados) {
        RamoAtividade ramoAtividade = new RamoAtividade();

        ramoAtividade.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        int c;

        c = cursor.getColumnIndex("descricao");
        if (c != -1) {
        	ramoAtividade.setDescricao(cursor.getString(c));
        }

        c = cursor.getColumnIndex("codigo");
        if (c != -1) {
        	ramoAtividade.setCodigo(cursor.getString(c));
        }

        return ramoAtividade;
    }
}

/*
 * Maps TipoAtividade records to the tipo_atividade table: a text descricao plus two flags, foto
 * and obrigatorio, stored as integers. salvar checks whether the id already exists and then hands
 * the values to the GenericoDAO write. listar reads every row in the requested order, and
 * criarObjeto turns each stored flag back into a Boolean, mapping 0 to FALSE and any other value
 * to TRUE.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.TipoAtividade;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class TipoAtividadeDAO extends GenericoDAO<Integer, TipoAtividade> {

    public TipoAtividadeDAO(SQLiteDatabase db) {
        super("tipo_atividade", db);
    }

    @Override
    public boolean recriarTabela() throws DAOException {
        return recriarTabela(TipoAtividade.CREATE_TABLE);
    }

    @Override
    public boolean salvar(TipoAtividade tipoAtividade) throws DAOException {
        ContentValues values = new ContentValues();
        values.put("_id", tipoAtividade.getId());
        values.put("descricao", tipoAtividade.getDescricao());
        values.put("foto", tipoAtividade.getFoto());
        values.put("obrigatorio", tipoAtividade.getObrigatorio());

        // An existence check by id; related objects are not needed, so carregarObjetos is false.
        TipoAtividade obj = pesquisar(tipoAtividade.getId(), TipoAtividade.COLUNAS, false);

        boolean novo = true;
        if (obj != null) {
            novo = false;
        }
        // The negated flag is passed, so the inherited salvar receives true when a row with this
        // id already exists and false when it does not.
        return salvar(values, !novo);
    }

    @Override
    public boolean apagar(TipoAtividade tipo) throws DAOException {
        return apagar(String.valueOf(tipo.getId()), "tipo_atividade");
    }

    @Override
    public List<TipoAtividade> listar(boolean carregarObjetos, String... colunaOrdenadora) throws DAOException {
        List<TipoAtividade> lista = null;
        Cursor cursor = null;
        try {
            lista = new ArrayList<TipoAtividade>();
            cursor = db.query(tabela, TipoAtividade.COLUNAS, null, null, null, null, criarOrderBy(colunaOrdenadora));
            while (cursor.moveToNext()) {
                lista.add(criarObjeto(cursor, carregarObjetos));
            }
        } catch (Exception e) {
            // The message is built from the erro_listar string resource formatted with the table
            // name, so it depends on Main supplying an application context.
            String erro = Main.getAppContext().getString(R.string.erro_listar, tabela);
            throw new DAOException(erro, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lista;
    }

    @Override
    protected TipoAtividade criarObjeto(Cursor cursor, boolean carregarObjetos) {
        TipoAtividade object = new TipoAtividade();

        // _id is read without the -1 check, so the projection must contain it.
        object.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        int idx = cursor.getColumnIndex("descricao");
        if (idx != -1) {
            object.setDescricao((cursor.getString(idx)));
        }
        
        int idx2 = cursor.getColumnIndex("foto");
        if (idx2 != -1) {
        	// Any nonzero integer, for example 1 or -1, becomes TRUE; only 0 becomes FALSE.
        	object.setFoto(cursor.getInt(idx2) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }
        
        idx = cursor.getColumnIndex("obrigatorio");
        if (idx != -1) {
        	object.setObrigatorio(cursor.getInt(idx) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }
        
        return object;
    }
}

/*
 * Persists ObjetoExcluido records in the objeto_excluido table through GenericoDAO. salvar builds
 * ContentValues and checks for an existing row before the generic save. listar maps every row with
 * criarObjeto and closes its cursor in finally.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.ObjetoExcluido;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @see ObjetoExcluido
 */
public class ObjetoExcluidoDAO extends GenericoDAO<Integer, ObjetoExcluido> {

	public ObjetoExcluidoDAO(SQLiteDatabase db) {
		super("objeto_excluido", db);
	}

	@Override
	public boolean salvar(ObjetoExcluido objeto) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", objeto.getId());
		values.put("tipo_objeto", objeto.getTipoObjeto());
		values.put("descricao_objeto", objeto.getDescricaoObjeto());

		// true is passed when pesquisar already finds a row with this id; the object is changed
		// only after a successful save.
		if (this.salvar(values, this.pesquisar(objeto.getId(), ObjetoExcluido.COLUNAS, false) != null)) {
			if (values.containsKey("_id")) {
				// Copies the _id held in values after the generic save back into the object,
				// narrowing the stored long to int.
				objeto.setId(values.getAsLong("_id").intValue());
			}
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean apagar(ObjetoExcluido objeto) throws DAOException {
		return this.apagar(String.valueOf(objeto.getId()), "objeto_excluido");
	}

	@Override
	public List<ObjetoExcluido> listar(boolean carregarRelacionados, String... orderBy) throws DAOException {
		Cursor cursor = null;
		List<ObjetoExcluido> objetos = null;
		try {

			objetos = new ArrayList<ObjetoExcluido>();
			cursor = this.db.query(this.tabela, ObjetoExcluido.COLUNAS, null, null, null, null, criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				objetos.add(criarObjeto(cursor, carregarRelacionados));
			}
		} catch (Exception e) {
			// Failures are rethrown as DAOException carrying the localized listing message for
			// this table.
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return objetos;
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return this.recriarTabela(ObjetoExcluido.CREATE_TABLE);
	}

	@Override
	protected ObjetoExcluido criarObjeto(Cursor cursor, boolean carregarRelacionados) throws DAOException {
		ObjetoExcluido objeto = new ObjetoExcluido();
		// _id must be in the projection; the two text columns are set only when the cursor
		// contains them.
		objeto.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		int columnIndex = cursor.getColumnIndex("tipo_objeto");
		if (columnIndex != -1) {
			objeto.setTipoObjeto(cursor.getString(columnIndex));
		}

		columnIndex = cursor.getColumnIndex("descricao_objeto");
		if (columnIndex != -1) {
			objeto.setDescricaoObjeto(cursor.getString(columnIndex));
		}

		return objeto;
	}
}

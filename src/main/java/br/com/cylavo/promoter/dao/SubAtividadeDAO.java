/*
 * Stores sub-activities in the sub_atividade table, each tied to one parent activity by
 * id_atividade, and reads them back. salvar writes an update when the id already exists and an
 * insert otherwise, and every read maps rows through criarObjeto. Besides the generic operations,
 * the class lists, deletes and checks for the sub-activities of a given activity.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.SubAtividade;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class SubAtividadeDAO extends GenericoDAO<Integer, SubAtividade> {
	
	public SubAtividadeDAO(SQLiteDatabase db) {
		super("sub_atividade", db);
	}
	
	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(SubAtividade.CREATE_TABLE);
	}
	
	/**
	 * The parent activity must be set. Its id is read outside any try block, so a null activity
	 * raises NullPointerException before the database is touched.
	 */
	@Override
	public boolean salvar(SubAtividade subAtividade) throws DAOException {
		ContentValues cv = new ContentValues();
		cv.put("_id", subAtividade.getId());
		cv.put("descricao", subAtividade.getDescricao());
		cv.put("id_atividade", subAtividade.getAtividade().getId());
		boolean update = pesquisar(subAtividade.getId(), SubAtividade.COLUNAS, false) != null;
		return salvar(cv, update);
	}
	
	@Override
	public boolean apagar(SubAtividade subAtividade) throws DAOException {
		return apagar(String.valueOf(subAtividade.getId()), "sub_atividade");
	}
	
	@Override
	public List<SubAtividade> listar(boolean recursivo, String... ordenacao) throws DAOException {
		Cursor cursor = null;
		try {
			List<SubAtividade> list = new ArrayList<SubAtividade>();
			cursor = db.query(tabela, SubAtividade.COLUNAS, null, null, null, null, criarOrderBy(ordenacao));
			while (cursor.moveToNext()) {
				list.add(criarObjeto(cursor, recursivo));
			}
			return list;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	@Override
	protected SubAtividade criarObjeto(Cursor cursor, boolean recursivo) throws DAOException {
		SubAtividade subAtividade = new SubAtividade();
		subAtividade.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		int columnIndex = cursor.getColumnIndex("descricao");
		if (columnIndex != -1) {
			subAtividade.setDescricao(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("id_atividade");
		if (columnIndex != -1) {
			if (recursivo) {
				// The parent id is read as a long because Atividade is looked up and constructed
				// from a long. recursivo loads the full parent; otherwise a stub holding only the
				// id is built.
				subAtividade.setAtividade(new AtividadeDAO(db).pesquisar(cursor.getLong(columnIndex), Atividade.COLUNAS, recursivo));
			} else {
				subAtividade.setAtividade(new Atividade(cursor.getLong(columnIndex)));
			}
		}
		return subAtividade;
	}
	
	/**
	 * Deletes every sub-activity of the given activity. delete returns the number of rows removed,
	 * so a call that matches nothing still yields true.
	 */
	public boolean apagar(Atividade atividade) throws DAOException {
		try {
			int retorno = db.delete(tabela, "id_atividade = ? ", new String[] {String.valueOf(atividade.getId())});
			return retorno != -1;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_apagar_id, tabela, String.valueOf(atividade.getId())), e);
		}
	}
	
	/**
	 * Returns the activity's sub-activities ordered by descricao. They are built without
	 * recursion, so each holds only a stub of its parent; an empty list means none exist.
	 */
	public List<SubAtividade> listar(Atividade atividade) throws DAOException {
		Cursor cursor = null;
		try {
			List<SubAtividade> list = new ArrayList<SubAtividade>();
			StringBuilder builder = new StringBuilder();
			builder.append("id_atividade").append(" = ? ");
			String[] args = new String[] {String.valueOf(atividade.getId())};
			cursor = db.query(tabela, SubAtividade.COLUNAS, builder.toString(), args, null, null, criarOrderBy("descricao"));
			while (cursor.moveToNext()) {
				list.add(criarObjeto(cursor, false));
			}
			return list;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(atividade.getId())), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * True when at least one sub-activity references the activity. Moving to the first row is
	 * enough, so the cursor is never walked further.
	 */
	public boolean existeSubAtividade(Atividade atividade) throws DAOException {
		Cursor cursor = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("id_atividade").append(" = ? ");
			String[] args = new String[] {String.valueOf(atividade.getId())};
			cursor = db.query(tabela, SubAtividade.COLUNAS, builder.toString(), args, null, null, null);
			return cursor.moveToNext();
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(atividade.getId())), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}

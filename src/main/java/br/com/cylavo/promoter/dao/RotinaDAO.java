/*
 * Reads and writes rows of the rotina table (id, descricao, sequencia) on the SQLiteDatabase
 * handed in by the caller. salvar checks by _id whether the row exists and passes that flag to the
 * inherited salvar. All reads go through criarObjeto, which builds a flat Rotina with no linked
 * objects. Two lookups find special rotinas by description, one by exact match and one by prefix,
 * and each failure is wrapped in DAOException with a localized message.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Rotina;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class RotinaDAO extends GenericoDAO<Integer, Rotina> {

	public RotinaDAO(SQLiteDatabase db) {
		super("rotina", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(Rotina.CREATE_TABLE);
	}

	@Override
	public boolean salvar(Rotina rotina) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", rotina.getId());
		values.put("descricao", rotina.getDescricao());
		values.put("sequencia", rotina.getSequencia());

		// The existence lookup uses the object's own _id, so saving the same Rotina twice targets
		// the same row.
		boolean existe = pesquisar(rotina.getId(), Rotina.COLUNAS, false) != null;

		return salvar(values, existe);
	}

	@Override
	public boolean apagar(Rotina rotina) throws DAOException {
		return apagar(String.valueOf(rotina.getId()), "rotina");
	}

	@Override
	public List<Rotina> listar(boolean all, String... colunas) throws DAOException {
		Cursor cursor = null;

		try {
			List<Rotina> lista = new ArrayList<Rotina>();
			cursor = db.query(tabela, Rotina.COLUNAS, null, null, null, null, criarOrderBy(colunas));

			while (cursor.moveToNext())
				lista.add(criarObjeto(cursor, all));

			return lista;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public Rotina pesquisarRotinaPadrao() throws DAOException {
		Cursor cursor = null;

		try {
			StringBuilder selection = new StringBuilder().append("descricao").append(" = ? ");
			// The description must match this fixed text exactly. The first matching row is
			// returned, or null when none exists, which RoteiroRotinaDAO then stores as the rotina
			// link.
			String[] selectionArgs = { "PADR\u00c3O" };
			cursor = db.query(tabela, Rotina.COLUNAS, selection.toString(), selectionArgs, null, null, null);

			// The loop body returns on the first row, so it behaves like a single if.
			while (cursor.moveToNext())
				return criarObjeto(cursor, false);

			return null;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public Rotina pesquisarAtividadeExtra() throws DAOException {
		Cursor cursor = null;

		try {
			StringBuilder selection = new StringBuilder().append("descricao").append(" LIKE ? ");
			// The trailing % lets LIKE match any description that starts with this text. SQLite's
			// LIKE also ignores case for ASCII letters.
			String[] selectionArgs = { "ATIVIDADES EXTRAS%" };
			cursor = db.query(tabela, Rotina.COLUNAS, selection.toString(), selectionArgs, null, null, null);

			while (cursor.moveToNext())
				return criarObjeto(cursor, false);

			return null;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	protected Rotina criarObjeto(Cursor cursor, boolean all) {
		Rotina rotina = new Rotina();
		rotina.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		int index;
		if ((index = cursor.getColumnIndex("descricao")) != -1)
			rotina.setDescricao(cursor.getString(index));

		if ((index = cursor.getColumnIndex("sequencia")) != -1)
			rotina.setSequencia(cursor.getInt(index));

		return rotina;
	}

}

/*
 * Reads and writes supervisor records in the supervisor table on top of the superclass helpers.
 * salvar updates an existing id or inserts a new one. listar and listarAtivos both map rows
 * through criarObjeto, and listarAtivos keeps only rows whose ativo value is 1.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class SupervisorDAO extends GenericoDAO<Integer, Supervisor> {
	
	public SupervisorDAO(SQLiteDatabase db) {
		super("supervisor", db);
	}
	
	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(Supervisor.CREATE_TABLE);
	}
	
	@Override
	public boolean salvar(Supervisor supervisor) throws DAOException {
		ContentValues cv = new ContentValues();
		cv.put("_id", supervisor.getId());
		cv.put("email", supervisor.getEmail());
		cv.put("nome", supervisor.getNome());
		cv.put("telefone", supervisor.getTelefone());
		cv.put("ativo", supervisor.getAtivo());
		// A non-recursive lookup by id chooses between update and insert, so saving the same id
		// twice overwrites the first row.
		boolean update = pesquisar(supervisor.getId(), Supervisor.COLUNAS, false) != null;
		return salvar(cv, update);
	}
	
	@Override
	public boolean apagar(Supervisor supervisor) throws DAOException {
		return apagar(String.valueOf(supervisor.getId()), "supervisor");
	}
	
	@Override
	public List<Supervisor> listar(boolean recursivo, String... ordenacao) throws DAOException {
		Cursor cursor = null;
		try {
			List<Supervisor> list = new ArrayList<Supervisor>();
			// Null selection returns every supervisor, active or not.
			cursor = db.query(tabela, Supervisor.COLUNAS, null, null, null, null, criarOrderBy(ordenacao));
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
	
	public List<Supervisor> listarAtivos(boolean recursivo, String... ordenacao) throws DAOException {
		Cursor cursor = null;
		try {
			List<Supervisor> list = new ArrayList<Supervisor>();
			StringBuilder builder = new StringBuilder();
			builder.append("ativo").append(" = ? ");
			// The flag is compared with the text 1, which criarObjeto later reads back as true.
			// Rows stored with any other value, including nonzero ones that criarObjeto would also
			// read as true, are left out.
			String[] args = new String[] { String.valueOf(1) };
			cursor = db.query(tabela, Supervisor.COLUNAS, builder.toString(), args, null, null, criarOrderBy(ordenacao));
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
	protected Supervisor criarObjeto(Cursor cursor, boolean recursivo) {
		Supervisor supervisor = new Supervisor();
		supervisor.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		int columnIndex = cursor.getColumnIndex("email");
		if (columnIndex != -1) {
			supervisor.setEmail(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("nome");
		if (columnIndex != -1) {
			supervisor.setNome(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("telefone");
		if (columnIndex != -1) {
			supervisor.setTelefone(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("ativo");
		if (columnIndex != -1) {
			supervisor.setAtivo(cursor.getInt(columnIndex) == 0 ? false : true);
		}
		return supervisor;
	}
	
}

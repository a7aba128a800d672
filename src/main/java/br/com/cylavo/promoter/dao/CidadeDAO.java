/*
 * Stores cities, each with a name and a state reference, in the cidade table and reads them back
 * as Cidade objects. A city is saved with an existence check, or with salvarCargaInicial, which
 * skips the check during bulk loading. Cities can be listed in full, listed for one state ordered
 * by name, searched by a substring of the name or id, and counted. With getRelacionados, each city
 * also loads its full Estado through EstadoDAO.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Estado;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class CidadeDAO extends GenericoDAO<Integer, Cidade> {

	public CidadeDAO(SQLiteDatabase db) {
		super("cidade", db);
	}
	
	@Override
	public boolean recriarTabela() throws DAOException {
		return super.recriarTabela(Cidade.CREATE_TABLE);
	}

	@Override
	public boolean salvar(Cidade objeto) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", objeto.getId());
		values.put("nome", objeto.getNome());
		values.put("id_estado", objeto.getEstado().getId());
		
		// Looks the id up first so the base class knows whether the city already exists.
		return super.salvar(values, this.pesquisar(objeto.getId(), Cidade.COLUNAS, false) != null);
	}
	
	public boolean salvarCargaInicial(Cidade objeto) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", objeto.getId());
		values.put("nome", objeto.getNome());
		values.put("id_estado", objeto.getEstado().getId());
		
		// Skips the per-row lookup that salvar performs by passing false directly, which saves one
		// query per city when a batch of new rows is loaded.
		return super.salvar(values, false);
	}

	@Override
	public boolean apagar(Cidade objeto) throws DAOException {
		return super.apagar(String.valueOf(objeto.getId()), "cidade");
	}

	@Override
	public List<Cidade> listar(boolean getRelacionados, String... colunaOrdenacao) throws DAOException {
		Cursor cursor = null;
		try{
			List<Cidade> lista= new ArrayList<Cidade>();
			
			cursor = this.db.query(this.tabela, Cidade.COLUNAS, 
					null, 
					null, null, null, this.criarOrderBy(colunaOrdenacao));
			
			while(cursor.moveToNext()){
				Cidade objeto = this.criarObjeto(cursor, getRelacionados);
				lista.add(objeto);
			}
			return lista;
		}catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected Cidade criarObjeto(Cursor cursor, boolean getRelacionados) throws DAOException {
		
		Cidade objeto = new Cidade();
		
		int index = cursor.getColumnIndex("_id");
		// _id is read unconditionally; nome and id_estado are optional.
		objeto.setId(cursor.getInt(index));
		
		index = cursor.getColumnIndex("nome");
		if(index != -1)
			objeto.setNome(cursor.getString(index));
		
		index = cursor.getColumnIndex("id_estado");
		if(index != -1){
			if(getRelacionados){
				// Builds the full Estado with the same flag; otherwise only an Estado carrying the
				// id is set.
				EstadoDAO estadoDAO = new EstadoDAO(db);
				Estado estado = estadoDAO.pesquisar(cursor.getInt(index), Estado.COLUNAS, getRelacionados);
				
				objeto.setEstado(estado);
			}else{
				objeto.setEstado(new Estado(cursor.getInt(index)));
			}
		}
		
		return objeto;
	}

	public List<Cidade> listar(Estado estado, boolean getRelacionados) throws DAOException {
		Cursor cursor = null;
		try{
			List<Cidade> lista= new ArrayList<Cidade>();
			
			String where = "id_estado" + " = ? ";
			String [] id = { String.valueOf(estado.getId()) };
			
			cursor = this.db.query(this.tabela, Cidade.COLUNAS, 
					where, 
					id, null, null, this.criarOrderBy("nome"));
			
			while(cursor.moveToNext()){
				Cidade objeto = this.criarObjeto(cursor, getRelacionados);
				lista.add(objeto);
			}
			return lista;
		}catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_listar_id, this.tabela, String.valueOf(estado.getId())), e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public List<Cidade> listarLike(String like, boolean getRelacionados, String... colunasOrderBy) throws DAOException {
		Cursor cursor = null;
		try{
			StringBuffer where = new StringBuffer();
			
			where.append("nome" + " LIKE ?");
			where.append(" OR ");
			where.append("_id" + " LIKE ?");
			// The text is wrapped in % on both ends and bound once for each placeholder, so it
			// matches anywhere in the value; for example "12" matches names containing 12 and ids
			// 12, 120 or 312, since SQLite compares the number as text.
			String [] args = { "%" + like + "%", "%" + like + "%" };
			
			List<Cidade> lista= new ArrayList<Cidade>();
			
			cursor = this.db.query(this.tabela, Cidade.COLUNAS, 
					where.toString(), args, null, null, this.criarOrderBy(colunasOrderBy));
			
			while(cursor.moveToNext()){
				Cidade objeto = this.criarObjeto(cursor, getRelacionados);
				lista.add(objeto);
			}
			return lista;
		}catch (Exception e) {
			// The error message names the search text instead of an id.
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_listar_id, this.tabela, like), e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	@Override
	public int count() throws DAOException {
		Cursor cursor = null;
		try{
			// Selects only _id and counts the rows through getCount, without building any Cidade
			// objects.
			cursor = this.db.query(this.tabela, new String[]{"_id"}, null, null, null, null, null);
			
			return cursor.getCount();
		}catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, this.tabela), e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}

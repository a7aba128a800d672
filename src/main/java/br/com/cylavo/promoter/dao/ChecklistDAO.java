/*
 * Maps checklists, their links to questions and cities between SQLite tables and model objects,
 * with one DAO class per table built on GenericoDAO. Each DAO turns a model into ContentValues to
 * save it and rebuilds models from cursor rows in criarObjeto. When getRelacionados is true,
 * criarObjeto loads each referenced record fully through that record's own DAO, passing the flag
 * on so the loading can cascade further. Every query closes its cursor in a finally block and
 * wraps any failure in a DAOException with a localized message naming the table.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.ExecucaoChecklist;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ChecklistDAO extends GenericoDAO<Integer, Checklist> {

	public ChecklistDAO(SQLiteDatabase db) {
		// "checklist" becomes this.tabela in the base class, the table every query below reads
		// from.
		super("checklist", db);
	}
	
	@Override
	public boolean recriarTabela() throws DAOException {
		// The checklist table is rebuilt before execucao_checklist, and && skips the second
		// rebuild when the first returns false, so the result is true only when both succeed.
		boolean resultado = super.recriarTabela(Checklist.CREATE_TABLE);
		resultado = resultado && super.recriarTabela(ExecucaoChecklist.CREATE_TABLE);
		
		return resultado;
	}

	@Override
	public boolean salvar(Checklist objeto) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", objeto.getId());
		values.put("id_roteiro", objeto.getRoteiro().getId());
		// Booleans are stored as 1 or 0, and criarObjeto reads any nonzero value back as true.
		values.put("inicio", objeto.getInicio() ? 1 : 0);
		values.put("executado", objeto.getExecutado() ? 1 : 0);
		values.put("id_modelo_checklist", objeto.getModeloChecklist().getId());
		
		// The flag passed to the base class is true when pesquisar already finds a row with this
		// id, without loading related objects.
		return super.salvar(values, this.pesquisar(objeto.getId(), Checklist.COLUNAS, false) != null);
	}

	@Override
	public boolean apagar(Checklist objeto) throws DAOException {
		String [] id = { String.valueOf(objeto.getId()) };
		// Execution rows that point to this checklist through id_check_list are deleted before the
		// checklist row, so none are left referring to a removed id; this delete's row count does
		// not affect the result.
		this.db.delete("execucao_checklist", "id_check_list = ? ", id);
		
		return super.apagar(String.valueOf(objeto.getId()), "checklist");
	}

	@Override
	public List<Checklist> listar(boolean getRelacionados, String... colunaOrdenacao) throws DAOException {
		Cursor cursor = null;
		try{
			List<Checklist> lista= new ArrayList<Checklist>();
			
			// A null selection returns every row, in the order criarOrderBy builds from the given
			// columns.
			cursor = this.db.query(this.tabela, Checklist.COLUNAS, 
					null, 
					null, null, null, this.criarOrderBy(colunaOrdenacao));
			
			while(cursor.moveToNext()){
				Checklist objeto = this.criarObjeto(cursor, getRelacionados);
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
	protected Checklist criarObjeto(Cursor cursor, boolean getRelacionados) throws DAOException {
		
		Checklist objeto = new Checklist();
		
		// _id is read without checking for -1, so the cursor must contain it; each other column is
		// optional and its field stays unset when the column is absent.
		int index = cursor.getColumnIndex("_id");
		objeto.setId(cursor.getInt(index));
		
		index = cursor.getColumnIndex("id_roteiro");
		if(index != -1){
			if(getRelacionados){
				// Loads the full Roteiro with the same flag, so its own relations load too;
				// without the flag only a Roteiro carrying the id is built.
				RoteiroDAO roteiroDAO = new RoteiroDAO(db);
				Roteiro roteiro = roteiroDAO.pesquisar(cursor.getInt(index), Roteiro.COLUNAS, getRelacionados);
				
				objeto.setRoteiro(roteiro);
			}else{
				objeto.setRoteiro(new Roteiro(cursor.getInt(index)));
			}
		}
		
		index = cursor.getColumnIndex("inicio");
		if(index != -1){
			// A stored 1 gives true and a stored 0 gives false.
			objeto.setInicio(cursor.getInt(index) == 0 ? false : true);
		}
		
		index = cursor.getColumnIndex("executado");
		if(index != -1){
			objeto.setExecutado(cursor.getInt(index) == 0 ? false : true);
		}
		
		index = cursor.getColumnIndex("id_modelo_checklist");
		if(index != -1){
			if(getRelacionados){
				ModeloChecklistDAO modeloChecklistDAO = new ModeloChecklistDAO(db);
				ModeloChecklist modeloChecklist = modeloChecklistDAO.pesquisar(cursor.getInt(index), ModeloChecklist.COLUNAS, getRelacionados);
				
				objeto.setModeloChecklist(modeloChecklist);
			}else{
				objeto.setModeloChecklist(new ModeloChecklist(cursor.getInt(index)));
			}
		}
		
		return objeto;
	}

	public List<Checklist> listar(Roteiro roteiro, boolean getRelacionados, String... colunaOrdenacao) throws DAOException {
		Cursor cursor = null;
		try{
			List<Checklist> lista= new ArrayList<Checklist>();
			String where = 	"id_roteiro" + " = ? " ;
			String [] id = { String.valueOf(roteiro.getId()) };
			
			cursor = this.db.query(this.tabela, Checklist.COLUNAS, 
					where, 
					id, null, null, this.criarOrderBy(colunaOrdenacao));
			
			while(cursor.moveToNext()){
				Checklist objeto = this.criarObjeto(cursor, getRelacionados);
				lista.add(objeto);
			}
			return lista;
		}catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_pesquisar_id, this.tabela, String.valueOf(roteiro.getId())), e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns the first row whose roteiro and inicio flag match, or null when none does; the query
	 * has no ordering, so if several rows match, which one is returned is not fixed.
	 */
	public Checklist pesquisar(Roteiro roteiro, boolean getRelacionados, boolean inicio) throws DAOException {
		Cursor cursor = null;
		try{
			String where =  "id_roteiro" + " = ? " + " AND " +
						    "inicio" + " = ? ";
			// inicio true binds "1" and false binds "0", matching how salvar stores the flag.
			String [] id = { String.valueOf(roteiro.getId()), inicio ? "1" : "0"};
			
			cursor = this.db.query(this.tabela, Checklist.COLUNAS, 
					where, 
					id, null, null, null);
			
			if(cursor.moveToNext()){
				return this.criarObjeto(cursor, getRelacionados);
			}
		}catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_pesquisar_id, this.tabela, String.valueOf(roteiro.getId())), e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	public boolean existeNaoExecutado(Roteiro roteiro) throws DAOException {
		Cursor cursor = null;
		try{
			String where =  "id_roteiro" + " = ? " + " AND " +
					"executado" + " = ? ";
			// Matches rows of this roteiro with executado stored as 0, and returns true as soon as
			// the first one is found.
			String [] id = { String.valueOf(roteiro.getId()), String.valueOf(0) };
			
			cursor = this.db.query(this.tabela, Checklist.COLUNAS, 
					where, 
					id, null, null, null);
			
			if(cursor.moveToNext()){
				return true;
			}
		}catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_pesquisar_id, this.tabela, String.valueOf(roteiro.getId())), e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	// Changes the checklist id and the references to it in the related tables
	public boolean atualizarId(Checklist checklist, Integer novoId) throws DAOException {
		try{
			ContentValues values = new ContentValues();
			values.put("_id", novoId);
				
			// Only the checklist row update counts as failed when it changes no rows.
			boolean resultado = this.db.update(
					this.tabela, values, "_id = ?", new String[] { String.valueOf(checklist.getId()) }) > 0 ? true : false;
			
			
			values = new ContentValues();
			values.put("id_check_list", novoId);
			
			// update returns the number of changed rows, so != -1 also holds for zero rows, and a
			// checklist with no execution or question rows still gives true; note the column is
			// id_check_list here but id_checklist in the link table.
			resultado &= this.db.update("execucao_checklist", values, 
					"id_check_list = ?", 
					new String[] { String.valueOf(checklist.getId()) }) != -1 ? true : false;
			
			values = new ContentValues();
			values.put("id_checklist", novoId);
			
			resultado &= this.db.update("pergunta_has_check_list", values, 
					"id_checklist = ?", 
					new String[] { String.valueOf(checklist.getId()) }) != -1 ? true : false;
			
			// &= does not short-circuit, so all three updates run even after the first one reports
			// false.
			return resultado;
		}catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_update_id, this.tabela, String.valueOf(checklist.getId())), e);
		}
	}

}

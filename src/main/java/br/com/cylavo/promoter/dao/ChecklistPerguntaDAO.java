/*
 * Reads and writes the pergunta_has_check_list table, in which each row links a checklist to a
 * question and carries a sequencia number. Rows can be saved, deleted one at a time or all
 * together for one checklist, listed in full or for a single checklist, and renumbered. With
 * getRelacionados, criarObjeto builds full Checklist and Pergunta objects through their DAOs, and
 * ChecklistDAO then loads the roteiro and model of each checklist as well.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.ChecklistPergunta;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ChecklistPerguntaDAO extends GenericoDAO<Integer, ChecklistPergunta> {

	public ChecklistPerguntaDAO(SQLiteDatabase db) {
		super("pergunta_has_check_list", db);
	}
	
	@Override
	public boolean recriarTabela() throws DAOException {
		// Only the link table is rebuilt here, not the checklist or question tables.
		return super.recriarTabela(ChecklistPergunta.CREATE_TABLE);
	}

	@Override
	public boolean salvar(ChecklistPergunta objeto) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", objeto.getId());
		values.put("id_checklist", objeto.getChecklist().getId());
		values.put("id_pergunta", objeto.getPergunta().getId());
		values.put("sequencia", objeto.getSequencia());
		
		// True when a link row with this id already exists, which the base class receives as the
		// existing-row flag.
		return super.salvar(values, this.pesquisar(objeto.getId(), ChecklistPergunta.COLUNAS, false) != null);
	}

	@Override
	public boolean apagar(ChecklistPergunta objeto) throws DAOException {
		return super.apagar(String.valueOf(objeto.getId()), "pergunta_has_check_list");
	}
	
	public boolean apagar(Checklist checklist) throws DAOException {
        try{

        	String where = "id_checklist" + " = ? ";
        	String [] id = { String.valueOf(checklist.getId()) };
        	
			// Removes every link of the checklist in one statement; delete returns the count of
			// removed rows, so the result is true even when the checklist had no links.
			int result = this.db.delete(this.tabela, where, id);
			return result  != -1 ? true : false;
        }catch (Exception e) {
                throw new DAOException(Main.getAppContext().getString(
                                R.string.erro_apagar_id, this.tabela, String.valueOf(checklist.getId())), e);
        }
	}

	@Override
	public List<ChecklistPergunta> listar(boolean getRelacionados, String... colunaOrdenacao) throws DAOException {
		Cursor cursor = null;
		try{
			List<ChecklistPergunta> lista= new ArrayList<ChecklistPergunta>();
			
			cursor = this.db.query(this.tabela, ChecklistPergunta.COLUNAS, 
					null, 
					null, null, null, this.criarOrderBy(colunaOrdenacao));
			
			while(cursor.moveToNext()){
				ChecklistPergunta objeto = this.criarObjeto(cursor, getRelacionados);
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
	protected ChecklistPergunta criarObjeto(Cursor cursor, boolean getRelacionados) throws DAOException {
		
		ChecklistPergunta objeto = new ChecklistPergunta();
		
		int index = cursor.getColumnIndex("_id");
		// _id must be in the cursor because its index is not checked, while the other columns are
		// optional.
		objeto.setId(cursor.getInt(index));
		
		index = cursor.getColumnIndex("id_checklist");
		if(index != -1){
			if(getRelacionados){
				// With the flag set, every link row triggers a Checklist lookup, which in turn
				// loads its Roteiro and ModeloChecklist, so a long list can run many queries.
				ChecklistDAO checklistDAO = new ChecklistDAO(db);
				Checklist checklist = checklistDAO.pesquisar(cursor.getInt(index), Checklist.COLUNAS, getRelacionados);
				
				objeto.setChecklist(checklist);
			}else{
				objeto.setChecklist(new Checklist(cursor.getInt(index)));
			}
		}
		
		index = cursor.getColumnIndex("id_pergunta");
		if(index != -1){
			if(getRelacionados){
				PerguntaDAO perguntaDAO = new PerguntaDAO(db);
				Pergunta pergunta = perguntaDAO.pesquisar(cursor.getInt(index), Pergunta.COLUNAS, getRelacionados);
				
				objeto.setPergunta(pergunta);
			}else{
				objeto.setPergunta(new Pergunta(cursor.getInt(index)));
			}
		}
		
		index = cursor.getColumnIndex("sequencia");
		// sequencia stays at its default when the column is not selected.
		if(index != -1)
			objeto.setSequencia(cursor.getInt(index));
		
		return objeto;
	}
	
	public List<ChecklistPergunta> listar(Checklist checklist, boolean getRelacionados, String... colunaOrdenacao) throws DAOException {
		Cursor cursor = null;
		try{
			List<ChecklistPergunta> lista= new ArrayList<ChecklistPergunta>();
			
	        // Filters by the checklist id and orders by the caller's columns, for example
	        // sequencia to get the questions in order.
	        String where = 	"id_checklist" + " = ? " ;
			String [] id = { String.valueOf(checklist.getId()) };
			
			cursor = this.db.query(this.tabela, ChecklistPergunta.COLUNAS, 
					where, 
					id, null, null, this.criarOrderBy(colunaOrdenacao));
			
			while(cursor.moveToNext()){
				ChecklistPergunta objeto = this.criarObjeto(cursor, getRelacionados);
				lista.add(objeto);
			}
			return lista;
		}catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_listar_id, this.tabela, String.valueOf(checklist.getId())), e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public boolean atualizarId(ChecklistPergunta objeto, Integer novoId) throws DAOException {
		try{
			ContentValues values = new ContentValues();
			values.put("_id", novoId);
				
			// Only this table's _id is renumbered; the result is true only when at least one row
			// changed, and a missing id gives false.
			return this.db.update(
					this.tabela, values, "_id = ?", new String[] { String.valueOf(objeto.getId()) }) > 0 ? true : false;
		}catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(
					R.string.erro_update_id, this.tabela, String.valueOf(objeto.getId())), e);
		}
	}

}

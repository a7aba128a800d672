/*
 * Maps rows of the campanha table to Campanha objects and back for SQLite, on top of the inherited
 * GenericoDAO helpers. salvar turns a Campanha into ContentValues, with both dates as yyyy-MM-dd
 * text, and chooses insert or update by first looking the id up. listar and pesquisar read rows
 * through a cursor and hand each one to criarObjeto, which fills only the fields whose columns the
 * query returned. pesquisar finds the campaign of an activity through the atividade_has_campanha
 * link table. Every read wraps failures in a DAOException with a localized message and closes its
 * cursor in finally.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Campanha;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class CampanhaDAO extends GenericoDAO<Integer, Campanha>{

	public CampanhaDAO(SQLiteDatabase db) {
		super("campanha", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(Campanha.CREATE_TABLE);
	}

	@Override
	public boolean salvar(Campanha campanha) throws DAOException {
		boolean update = false;
		
		ContentValues cv = new ContentValues();
		cv.put("_id", campanha.getId());
		cv.put("datainicio", Utils.formatarDate(campanha.getDataInicio(), "yyyy-MM-dd"));
		cv.put("datasorteio", Utils.formatarDate(campanha.getDataSorteio(), "yyyy-MM-dd"));
		cv.put("sincronizado", campanha.getSincronizado());
		
		// The row counts as existing when the inherited lookup by id finds it; the flag then tells
		// the inherited salvar to update rather than insert.
		update = this.pesquisar(campanha.getId(), Campanha.COLUNAS, false) != null ? true : false;
		
		return salvar(cv, update);
	}

	@Override
	public boolean apagar(Campanha campanha) throws DAOException {
		return this.apagar(String.valueOf(campanha.getId()), "campanha");
	}

	@Override
	public List<Campanha> listar(boolean carregarRelacionados, String... orderBy)
			throws DAOException {
			Cursor cursor = null;
	
			try{
				List<Campanha> lista = new ArrayList<Campanha>();
				
				// With no selection, every campaign is read, in the order the inherited
				// criarOrderBy builds from the given column names.
				cursor = db.query(tabela, Campanha.COLUNAS, null, null, null, null, this.criarOrderBy(orderBy));
				
				while (cursor.moveToNext()) {
					lista.add(criarObjeto(cursor, carregarRelacionados));
				}
				
				return lista;
			} catch (Exception e) {
				throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
	}

	@Override
	protected Campanha criarObjeto(Cursor cursor, boolean carregarRelacionados) {
		Campanha campanha = new Campanha();
		
		campanha.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		
		int index = cursor.getColumnIndex("datainicio");
		// A column absent from the cursor gives -1 and is skipped, so the field keeps its default;
		// pesquisar by activity selects no sincronizado column, for example.
		if(index != -1){
			campanha.setDataInicio(Utils.parseDate(cursor.getString(index), "yyyy-MM-dd"));
		}
		
		index = cursor.getColumnIndex("datasorteio");
		if(index != -1){
			campanha.setDataSorteio(Utils.parseDate(cursor.getString(index), "yyyy-MM-dd"));
		}
		
		index = cursor.getColumnIndex("sincronizado");
		if(index != -1){
			// Stored as an integer: 0 reads as false, any other value as true.
			campanha.setSincronizado(cursor.getInt(index) == 0 ? false : true);
		}
		
		return campanha;
	}
	
	public Campanha pesquisar(Atividade atividade, boolean carregarRelacionados) throws DAOException {
		Cursor cursor = null;

		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ")
				.append("c").append(".").append("_id").append(", ")
				.append("c").append(".").append("datainicio").append(", ")
				.append("c").append(".").append("datasorteio")
				.append(" FROM ").append("campanha").append(" c ")
				.append(" INNER JOIN ").append("atividade_has_campanha").append(" a ")
				.append(" ON ")
				.append("a").append(".").append("id_campanha").append(" = c.").append("_id")
				.append(" WHERE ")
				.append("a").append(".").append("id_atividade").append(" = ? ");
			
			String[] args = new String[1];
			args[0] = String.valueOf(atividade.getId());
			
			cursor = db.rawQuery(sql.toString(), args);
				
			// Only the first linked row is used, and an activity with no link row gives null.
			if (cursor.moveToNext()) {
				return criarObjeto(cursor, carregarRelacionados);
			} else {
				return null;
			}
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(atividade.getId())), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}

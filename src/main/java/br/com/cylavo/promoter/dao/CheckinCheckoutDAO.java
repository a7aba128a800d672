/*
 * Persists check-in/check-out records (start and end date-time, number of people, sync flag) in
 * the checkincheckout table and reads them back. salvar converts dates to yyyy-MM-dd HH:mm:ss
 * text, decides insert versus update by a prior lookup, and copies the resulting id onto the
 * object. criarObjeto fills only the fields whose columns the cursor holds. Records are tied to
 * activities through atividade_has_checkincheckout, which both listarNaoEnviado and pesquisar
 * join. Reads wrap any exception in DAOException and close their cursor in finally.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.CheckinCheckout;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class CheckinCheckoutDAO extends GenericoDAO<Integer, CheckinCheckout>{

	public CheckinCheckoutDAO(SQLiteDatabase db) {
		super("checkincheckout", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(CheckinCheckout.CREATE_TABLE);
	}

	@Override
	public boolean salvar(CheckinCheckout checkin) throws DAOException {
		boolean update = false;
		
		ContentValues cv = new ContentValues();
		cv.put("_id", checkin.getId());
		// A missing date is stored as SQL NULL rather than passed to the formatter.
		cv.put("data_hora_inicio", checkin.getDataHoraInicio() != null ? Utils.formatarDate(checkin.getDataHoraInicio(), "yyyy-MM-dd HH:mm:ss") : null);
		cv.put("data_hora_final", checkin.getDataHoraFinal() != null ? Utils.formatarDate(checkin.getDataHoraFinal(), "yyyy-MM-dd HH:mm:ss") : null);
		cv.put("numero_pessoas", checkin.getNumeroPessoasDiagnosticadas());
		cv.put("sincronizado", checkin.getSincronizado());
		
		// An id found by the inherited lookup means update; otherwise a new row is inserted.
		update = this.pesquisar(checkin.getId(), CheckinCheckout.COLUNAS, false) != null ? true : false;
		
		boolean salvou = salvar(cv, update);
		// A new row's id goes back onto the object, which the activity's link row is keyed by.
		if (cv.containsKey("_id"))
			checkin.setId(cv.getAsLong("_id").intValue());
		return salvou;
	}

	@Override
	public boolean apagar(CheckinCheckout checkin) throws DAOException {
		// Deletes by id, passing the id as text together with the table name to the inherited
		// apagar.
		return this.apagar(String.valueOf(checkin.getId()), "checkincheckout");
	}

	@Override
	public List<CheckinCheckout> listar(boolean carregarRelacionados, String... orderBy) throws DAOException {
		Cursor cursor = null;
		
		try{
			List<CheckinCheckout> lista = new ArrayList<CheckinCheckout>();
			
			// Reads every record, in the order built by criarOrderBy from the given columns.
			cursor = db.query(tabela, CheckinCheckout.COLUNAS, null, null, null, null, this.criarOrderBy(orderBy));
			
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
	protected CheckinCheckout criarObjeto(Cursor cursor, boolean carregarRelacionados) {
		// carregarRelacionados is ignored; only the check-in's own columns are read.
		CheckinCheckout checkin = new CheckinCheckout();
		
		checkin.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		
		int index = cursor.getColumnIndex("data_hora_inicio");
		if(index != -1){
			// Same pattern as salvar writes.
			checkin.setDataHoraInicio(Utils.parseDate(cursor.getString(index), "yyyy-MM-dd HH:mm:ss"));
		}
		
		index = cursor.getColumnIndex("data_hora_final");
		if(index != -1){
			checkin.setDataHoraFinal(Utils.parseDate(cursor.getString(index), "yyyy-MM-dd HH:mm:ss"));
		}
		
		index = cursor.getColumnIndex("numero_pessoas");
		if(index != -1){
			checkin.setNumeroPessoasDiagnosticadas(cursor.getInt(index));
		}
		
		index = cursor.getColumnIndex("sincronizado");
		if(index != -1){
			// 0 is false; any other stored value is true.
			checkin.setSincronizado(cursor.getInt(index) == 0 ? false : true);
		}
		
		return checkin;
	}
	
	/**
	 * The check-ins not yet sent, each on its activity (atividade_has_checkincheckout): an
	 * Atividade holding only its id and the check-in.
	 */
	public List<Atividade> listarNaoEnviado() throws DAOException {
		Cursor cursor = null;
		try {
			List<Atividade> atividades = new ArrayList<Atividade>();
			// c.* brings every checkincheckout column, so criarObjeto fills all fields, and a
			// check-in linked to two activities gives two entries; the flag is bound as the text
			// 0.
			cursor = db.rawQuery("SELECT c.*, a.id_atividade FROM checkincheckout c INNER JOIN atividade_has_checkincheckout a"
					+ " ON a.id_checkincheckout = c._id WHERE c.sincronizado = ?", new String[] {"0"});
			while (cursor.moveToNext()) {
				Atividade atividade = new Atividade(cursor.getLong(cursor.getColumnIndex("id_atividade")));
				// Related objects are not loaded here.
				atividade.setCheckinCheckout(criarObjeto(cursor, false));
				atividades.add(atividade);
			}
			return atividades;
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_listar, tabela), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public CheckinCheckout pesquisar(Atividade atividade, boolean carregarRelacionados) throws DAOException {
		Cursor cursor = null;

		try {
			StringBuilder sql = new StringBuilder();
			// sincronizado is not selected, so criarObjeto leaves that field at its default on the
			// returned object.
			sql.append("SELECT ")
				.append("c").append(".").append("_id").append(", ")
				.append("c").append(".").append("data_hora_inicio").append(", ")
				.append("c").append(".").append("data_hora_final").append(", ")
				.append("c").append(".").append("numero_pessoas")
				.append(" FROM ").append("checkincheckout").append(" c ")
				.append(" INNER JOIN ").append("atividade_has_checkincheckout").append(" a ")
				.append(" ON ")
				.append("a").append(".").append("id_checkincheckout").append(" = c.").append("_id")
				.append(" WHERE ")
				.append("a").append(".").append("id_atividade").append(" = ? ");
			
			String[] args = new String[1];
			args[0] = String.valueOf(atividade.getId());
			
			cursor = db.rawQuery(sql.toString(), args);
				
			// Only the first link row counts, and no link gives null.
			if (cursor.moveToNext()) {
				return criarObjeto(cursor, carregarRelacionados);
			} else {
				return null;
			}
		} catch (Exception e) {
			// The message names the table and the activity id that was searched.
			throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(atividade.getId())), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}

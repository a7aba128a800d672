/*
 * Provides SQLite persistence for Mensagem records, which are stored in the mensagem table and
 * linked to a promoter or a user through the mensagem_has_promotor and mensagem_has_usuario
 * tables. salvar writes the message row and then adds any missing link rows. apagar removes the
 * link rows and then the message. Every read goes through criarObjeto, which maps whichever
 * message columns the cursor holds and then runs follow-up queries to attach the linked Promotor
 * and Usuario. The query methods filter by sync flag, direction and read status, or by owner
 * through an inner join on a link table.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Mensagem;
import br.com.cylavo.promoter.model.Persistente;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Usuario;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keys are Integer ids, and the table name passed to the superclass becomes the tabela used by the
 * listing queries.
 */
public class MensagemDAO extends GenericoDAO<Integer, Mensagem> {

	public MensagemDAO(SQLiteDatabase db) {
		super("mensagem", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		// The three recreations are joined with && and so short-circuit: if the message table
		// fails, neither link table is recreated, and the result is true only when all three
		// succeed.
		return recriarTabela(Mensagem.CREATE_TABLE) 
				&& recriarTabela(Mensagem.MensagemPromotor.CREATE_TABLE)
				&& recriarTabela(Mensagem.MensagemUsuario.CREATE_TABLE);
	}

	@Override
	protected Mensagem criarObjeto(Cursor cursor, boolean carregarDependencias) throws DAOException {
		Mensagem object = new Mensagem();
		
		object.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		int indexData = cursor.getColumnIndex("data");
		if (indexData != -1)
			object.setData(Utils.parseDate(cursor.getString(indexData), "yyyy-MM-dd HH:mm:ss"));
		int indexDataLeitura = cursor.getColumnIndex("data_leitura");
		if (indexDataLeitura != -1)
			object.setDataLeitura(Utils.parseDate(cursor.getString(indexDataLeitura), "yyyy-MM-dd HH:mm:ss"));
		int indexDataRecebimento = cursor.getColumnIndex("data_recebimento");
		if (indexDataRecebimento != -1)
			object.setDataRecebimento(Utils.parseDate(cursor.getString(indexDataRecebimento), "yyyy-MM-dd HH:mm:ss"));
		int indexMensagem = cursor.getColumnIndex("mensagem");
		if (indexMensagem != -1)
			object.setMensagem(cursor.getString(indexMensagem));
		int indexStatus = cursor.getColumnIndex("status");
		if (indexStatus != -1)
			object.setStatus(Mensagem.StatusMensagem.valueOf(cursor.getString(indexStatus)));
		int indexTipo = cursor.getColumnIndex("tipo");
		if (indexTipo != -1)
			object.setTipo(Mensagem.TipoMensagem.valueOf(cursor.getString(indexTipo)));
		int indexSincronizado = cursor.getColumnIndex("sincronizado");
		if (indexSincronizado != -1)
			object.setSincronizado(cursor.getInt(indexSincronizado) == 0 ? Boolean.FALSE : Boolean.TRUE);
		int indexAnexo = cursor.getColumnIndex("anexo");
		if (indexAnexo != -1)
			object.setAnexo(cursor.getInt(indexAnexo) == 0 ? Boolean.FALSE : Boolean.TRUE);
		
		// One cursor variable is reused for both link lookups, so the finally block only has to
		// close whichever cursor was opened last if a query throws.
		Cursor cursorB = null;
		try {
			// mount select.
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("id_mensagem");
			sb.append(", ");
			sb.append("id_promotor");
			sb.append(" FROM ");
			sb.append("mensagem_has_promotor");
			sb.append(" WHERE ");
			sb.append("id_mensagem");
			sb.append(" = ? ");
			
			// select.
			String[] selectionArgs = { String.valueOf(object.getId()) };
			cursorB = db.rawQuery(sb.toString(), selectionArgs);
			// Only the first link row is read; a message with several promoter links gets just one
			// of them, and a message with none keeps a null promoter.
			if (cursorB.moveToNext()) {
				long longValue = cursorB.getLong(1);
				// Column 1 is id_promotor because id_mensagem is selected first; the promoter is
				// loaded through its own DAO and passes carregarDependencias along, which adds
				// further queries for every message row.
				object.setPromotor(new PromotorDAO(db).pesquisar(longValue, Promotor.COLUNAS, carregarDependencias));
			}
			// Closing here before reassigning cursorB keeps the first cursor from leaking when the
			// second query replaces it.
			cursorB.close();
			
			// mount select.
			sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("id_mensagem");
			sb.append(", ");
			sb.append("id_usuario");
			sb.append(" FROM ");
			sb.append("mensagem_has_usuario");
			sb.append(" WHERE ");
			sb.append("id_mensagem");
			sb.append(" = ? ");
			
			// select.
			cursorB = db.rawQuery(sb.toString(), selectionArgs);
			if (cursorB.moveToNext()) {
				// The user id is read as an int while the promoter id above is read as a long,
				// matching the key types the two DAOs' pesquisar methods are called with here.
				int intValue = cursorB.getInt(1);
				object.setUsuario(new UsuarioDAO(db).pesquisar(intValue, Usuario.COLUNAS, carregarDependencias));
			}
			cursorB.close();
		} catch (Exception e) {
			// Any failure in the relationship lookups, including one from the nested DAOs, is
			// wrapped with the message id so the caller can tell which row failed.
			throw new DAOException("Erro ao pesquisar relacionamentos da mensagem "
					+ object.getId(), e);
		} finally {
			if (cursorB != null) {
				cursorB.close();
			}
		}
		
		return object;
	}
	
	@Override
	public boolean salvar(Mensagem mensagem) throws DAOException {
		// A message must belong to a promoter or a user; with neither set, nothing is written and
		// false is returned.
		if (mensagem.getPromotor() == null && mensagem.getUsuario() == null) {
			return false;
		}
		
		ContentValues cv = new ContentValues();
		cv.put("_id", mensagem.getId());
		cv.put("data", Utils.formatarDate(mensagem.getData(), "yyyy-MM-dd HH:mm:ss"));
		cv.put("data_recebimento", (mensagem.getDataRecebimento() != null ? Utils.formatarDate(mensagem.getDataRecebimento(), "yyyy-MM-dd HH:mm:ss") : null));
		cv.put("data_leitura", (mensagem.getDataLeitura() != null ? Utils.formatarDate(mensagem.getDataLeitura(), "yyyy-MM-dd HH:mm:ss") : null));
		cv.put("mensagem", mensagem.getMensagem());
		// getStatus and getTipo are dereferenced directly, so both must be non-null before saving,
		// whereas the receive and read dates may be null and are stored as null.
		cv.put("status", mensagem.getStatus().name());
		cv.put("tipo", mensagem.getTipo().name());
		cv.put("anexo", mensagem.getAnexo());
		cv.put("sincronizado", mensagem.getSincronizado());

		// insert/update object.
		boolean atualizar = pesquisar(mensagem.getId(), Mensagem.COLUNAS, false) != null;
		boolean success = salvar(cv, atualizar);
		if (!success) {
			return false;
		}
		
		// obtem ID in ContentValues.
		if (cv.containsKey("_id")) {
			// If the values still hold an _id after saving, it is copied back onto the message and
			// narrowed from long to int, for example 42L becomes 42, so the link rows below use
			// the stored id.
			long idLong = cv.getAsLong("_id");
			int idInt = Integer.valueOf((int) idLong);
			mensagem.setId(idInt);
		}
		
		// relationship mensagem_has_promotor.
		if (mensagem.getPromotor() != null) {
			Cursor cursor = null;
			try {
				// mount select.
				String[] selectionArgs = { String.valueOf(mensagem.getId()), String.valueOf(mensagem.getPromotor().getId()) };
				StringBuilder whereClause = new StringBuilder();
				whereClause.append("id_mensagem");
				whereClause.append(" = ? AND ");
				whereClause.append("id_promotor");
				whereClause.append(" = ? ");
				
				// select.
				cursor = db.query("mensagem_has_promotor", Mensagem.MensagemPromotor.COLUNAS, whereClause.toString(), selectionArgs, null, null, null);
				// A link row is inserted only when the exact (message, promoter) pair is absent,
				// so saving the same message repeatedly does not duplicate links.
				if (cursor.getCount() == 0) {
					// insert into database.
					ContentValues values = new ContentValues();
					values.put("id_mensagem", mensagem.getId());
					values.put("id_promotor", mensagem.getPromotor().getId());
					db.insert("mensagem_has_promotor", null, values);
				}
			} catch (Exception e) {
				// Errors while linking the promoter are only logged, so salvar can still return
				// true when the promoter link was not written.
				Log.e("MENSAGEM", e.getMessage(), e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		// relationship mensagem_has_usuario.
		if (mensagem.getUsuario() != null) {
			Cursor cursor = null;
			try {
				// mount select.
				String[] selectionArgs = { String.valueOf(mensagem.getId()), String.valueOf(mensagem.getUsuario().getId()) };
				StringBuilder whereClause = new StringBuilder();
				whereClause.append("id_mensagem");
				whereClause.append(" = ? AND ");
				whereClause.append("id_usuario");
				whereClause.append(" = ? ");
				
				// select.
				cursor = db.query("mensagem_has_usuario", Mensagem.MensagemUsuario.COLUNAS, whereClause.toString(), selectionArgs, null, null, null);
				if (cursor.getCount() == 0) {
					// insert into database.
					ContentValues values = new ContentValues();
					values.put("id_mensagem", mensagem.getId());
					values.put("id_usuario", mensagem.getUsuario().getId());
					db.insert("mensagem_has_usuario", null, values);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return true;
	}
	
	@Override
	public boolean apagar(Mensagem mensagem) throws DAOException {
		// relationship mensagem_has_promotor.
		String[] args = { String.valueOf(mensagem.getId()) };
		// The link rows for this message id are deleted before the message row, so no link row is
		// left pointing at a deleted message.
		db.delete("mensagem_has_promotor", "id_mensagem = ? ", args);
		
		// relationship mensagem_has_usuario.
		db.delete("mensagem_has_usuario", "id_mensagem = ? ", args);
		
		// delete message.
		return apagar(String.valueOf(mensagem.getId()), "mensagem");
	}
	
	/**
	 * Returns every message in the requested order; an empty table yields an empty list rather
	 * than null.
	 */
	@Override
	public List<Mensagem> listar(boolean carregarDependencias, String... orderBy) throws DAOException {
		Cursor cursor = null;
		try {
			// list.
			List<Mensagem> lista = new ArrayList<Mensagem>();

			// select.
			cursor = db.query(tabela, Mensagem.COLUNAS, null, null, null, null, criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, carregarDependencias));
			}

			return lista;
		} catch (Exception e) {
			String erro = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(erro, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns the first message whose sincronizado flag is 0, or null when none is pending; with
	 * no ORDER BY, which pending row comes first is left to SQLite.
	 */
	public Mensagem pesquisarNaoEnviada(boolean carregarDependencias) throws DAOException {
		Cursor cursor = null;
		try {
			// select.
			String[] selectionArgs = { String.valueOf(0) };
			// The flag is compared against the string "0", which matches the 0/1 integers salvar
			// stores for the Boolean.
			cursor = db.query(tabela, Mensagem.COLUNAS, "sincronizado = ? ", selectionArgs, null, null, null);
			if (cursor.moveToNext()) {
				return criarObjeto(cursor, carregarDependencias);
			}

			return null;
		} catch (Exception e) {
			String erro = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
			throw new DAOException(erro, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Same filter as pesquisarNaoEnviada, but it collects every pending message.
	 */
	public List<Mensagem> listarNaoEnviada(boolean carregarDependencias) throws DAOException {
		Cursor cursor = null;
		try {
			// arguments.
			String[] selectionArgs = { String.valueOf(0) };
			
			// list.
			List<Mensagem> lista = new ArrayList<Mensagem>();

			// select.
			cursor = db.query(tabela, Mensagem.COLUNAS, "sincronizado = ? ", selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, carregarDependencias));
			}

			return lista;
		} catch (Exception e) {
			String erro = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(erro, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Lists the messages linked to a Usuario or a Promotor, joining through the matching link
	 * table. Any other Persistente subtype is rejected.
	 */
	public List<Mensagem> listar(Persistente<? extends Number> persistente, boolean carregarDependencias) throws DAOException {
		Cursor cursor = null;
		try {
			// mount select.
			StringBuilder sb = new StringBuilder();
			// The column list is written out with the m alias so that criarObjeto gets only
			// message columns and no columns from the joined link table.
			sb.append("SELECT m.");
			sb.append("anexo");
			sb.append(", m.");
			sb.append("data");
			sb.append(", m.");
			sb.append("data_leitura");
			sb.append(", m.");
			sb.append("data_recebimento");
			sb.append(", m.");
			sb.append("_id");
			sb.append(", m.");
			sb.append("mensagem");
			sb.append(", m.");
			sb.append("status");
			sb.append(", m.");
			sb.append("tipo");
			sb.append(", m.");
			sb.append("sincronizado");
			sb.append(" FROM ");
			sb.append("mensagem");
			sb.append(" m ");
			
			// Usuario is tested first, then Promotor, and each branch adds its own join and a
			// WHERE clause on the owner id.
			if (persistente instanceof Usuario) {
				sb.append(" INNER JOIN ");
				sb.append("mensagem_has_usuario");
				sb.append(" mu ");
				sb.append(" ON m.");
				sb.append("_id");
				sb.append(" = mu.");
				sb.append("id_mensagem");
				sb.append(" WHERE ");
				sb.append(" mu.");
				sb.append("id_usuario");
				sb.append(" = ?");
			} else if (persistente instanceof Promotor) {
				sb.append(" INNER JOIN ");
				sb.append("mensagem_has_promotor");
				sb.append(" mp ");
				sb.append(" ON m.");
				sb.append("_id");
				sb.append(" = mp.");
				sb.append("id_mensagem");
				sb.append(" WHERE ");
				sb.append(" mp.");
				sb.append("id_promotor");
				sb.append(" = ?");
			} else {
				// This exception is thrown inside the try, so the caller receives it wrapped in a
				// DAOException.
				throw new IllegalArgumentException("Parâmetro inválido, deve ser do tipo Usuario ou Promotor.");
			}
			
			// list.
			List<Mensagem> lista = new ArrayList<Mensagem>();

			// select.
			String[] selectionArgs = { String.valueOf(persistente.getId()) };
			cursor = db.rawQuery(sb.toString(), selectionArgs);
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, carregarDependencias));
			}

			return lista;
		} catch (Exception e) {
			String erro = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(persistente.getId()));
			throw new DAOException(erro, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Reports whether the given user or promoter has at least one incoming (ENTRADA) message still
	 * marked NAO_LIDA. Only the first row is checked, so the count is never taken.
	 */
	public boolean existeNaoLida(Persistente<? extends Number> persistente) throws DAOException {
		Cursor cursor = null;
		try {
			// mount select.
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT m.");
			sb.append("_id");
			sb.append(" FROM ");
			sb.append("mensagem");
			sb.append(" m ");
			
			if (persistente instanceof Usuario) {
				sb.append(" INNER JOIN ");
				sb.append("mensagem_has_usuario");
				sb.append(" mu ");
				sb.append(" ON m.");
				sb.append("_id");
				sb.append(" = mu.");
				sb.append("id_mensagem");
				sb.append(" WHERE ");
				sb.append(" mu.");
				sb.append("id_usuario");
				sb.append(" = ?");
			} else if (persistente instanceof Promotor) {
				sb.append(" INNER JOIN ");
				sb.append("mensagem_has_promotor");
				sb.append(" mp ");
				sb.append(" ON m.");
				sb.append("_id");
				sb.append(" = mp.");
				sb.append("id_mensagem");
				sb.append(" WHERE ");
				sb.append(" mp.");
				sb.append("id_promotor");
				sb.append(" = ?");
			} else {
				throw new IllegalArgumentException("Parâmetro inválido, deve ser do tipo Usuario ou Promotor.");
			}
			
			// These conditions are appended after the owner filter from the chosen branch, so the
			// bound arguments must stay in the order owner id, status, type.
			sb.append(" AND m.");
			sb.append("status");
			sb.append(" = ? ");
			sb.append(" AND m.");
			sb.append("tipo");
			sb.append(" = ? ");
			
			// select.
			String[] selectionArgs = { String.valueOf(persistente.getId()), Mensagem.StatusMensagem.NAO_LIDA.name(), Mensagem.TipoMensagem.ENTRADA.name() };
			cursor = db.rawQuery(sb.toString(), selectionArgs);
			return cursor.moveToNext();
		} catch (Exception e) {
			String erro = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(persistente.getId()));
			throw new DAOException(erro, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Selects outgoing (SAIDA) messages still marked NAO_LIDA that are already synchronized (flag
	 * 1). Unlike the other filters, it is not limited to one owner.
	 */
	public List<Mensagem> listarEnviadaNaoLida(boolean carregarDependencias) throws DAOException {
		Cursor cursor = null;
		try {
			// list.
			List<Mensagem> lista = new ArrayList<Mensagem>();

			// select.
			StringBuilder whereClause = new StringBuilder();
			whereClause.append("tipo");
			whereClause.append(" = ? ");
			whereClause.append(" AND ");
			whereClause.append("status");
			whereClause.append(" = ? ");
			whereClause.append(" AND ");
			whereClause.append("sincronizado");
			whereClause.append(" = ? ");
			
			String[] selectionArgs = { Mensagem.TipoMensagem.SAIDA.name(), Mensagem.StatusMensagem.NAO_LIDA.name(), String.valueOf(1) };
			
			cursor = db.query(tabela, Mensagem.COLUNAS, whereClause.toString(), selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				lista.add(criarObjeto(cursor, carregarDependencias));
			}

			return lista;
		} catch (Exception e) {
			String erro = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(erro, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Marks every unread incoming message of the given user or promoter as LIDA and stamps the
	 * current time as its read date. It returns false when none was found.
	 */
	public boolean marcarMensagemRecebidaComoLida(Persistente<? extends Number> persistente) throws DAOException {
		Cursor cursor = null;
		try {
			// mount select.
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT m.");
			sb.append("_id");
			sb.append(" FROM ");
			sb.append("mensagem");
			sb.append(" m ");
			
			if (persistente instanceof Usuario) {
				sb.append(" INNER JOIN ");
				sb.append("mensagem_has_usuario");
				sb.append(" mu ");
				sb.append(" ON m.");
				sb.append("_id");
				sb.append(" = mu.");
				sb.append("id_mensagem");
				sb.append(" WHERE ");
				sb.append(" mu.");
				sb.append("id_usuario");
				sb.append(" = ?");
			} else if (persistente instanceof Promotor) {
				sb.append(" INNER JOIN ");
				sb.append("mensagem_has_promotor");
				sb.append(" mp ");
				sb.append(" ON m.");
				sb.append("_id");
				sb.append(" = mp.");
				sb.append("id_mensagem");
				sb.append(" WHERE ");
				sb.append(" mp.");
				sb.append("id_promotor");
				sb.append(" = ?");
			} else {
				throw new IllegalArgumentException("Parâmetro inválido, deve ser do tipo Usuario ou Promotor.");
			}
			
			sb.append(" AND m.");
			sb.append("status");
			sb.append(" = ? ");
			sb.append(" AND m.");
			sb.append("tipo");
			sb.append(" = ? ");
			
			// select.
			String[] selectionArgs = { String.valueOf(persistente.getId()), Mensagem.StatusMensagem.NAO_LIDA.name(), Mensagem.TipoMensagem.ENTRADA.name() };
			cursor = db.rawQuery(sb.toString(), selectionArgs);
			// The ids are gathered first and then updated in a single statement, so the cursor is
			// only read here and is not used during the write.
			List<String> ids = new ArrayList<String>();
			while (cursor.moveToNext()) {
				int index = cursor.getColumnIndex("_id");
				ids.add(String.valueOf(cursor.getInt(index)));
			}
			
			// Returning early avoids building an IN clause with no placeholders when nothing is
			// unread.
			if (ids.isEmpty()) {
				return false;
			}
			
			ContentValues values = new ContentValues();
			values.put("status", Mensagem.StatusMensagem.LIDA.name());
			// All matched messages get the same read timestamp, taken once, in the shared
			// "yyyy-MM-dd HH:mm:ss" format.
			values.put("data_leitura", Utils.formatarDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			// parametrosIn is given the number of collected ids, and the ids array supplies one
			// bound value per id, so both must keep the same length.
			int update = db.update(tabela, values, "_id IN (" + parametrosIn(ids.size()) + ")", ids.toArray(new String[ids.size()]));
			return (update == -1) ? false : true;
		} catch (Exception e) {
			String erro = Main.getAppContext().getString(R.string.erro_update, tabela);
			throw new DAOException(erro, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}

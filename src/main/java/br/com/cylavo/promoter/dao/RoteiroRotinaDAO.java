/*
 * Maps rows of the roteiro_rotina table to RoteiroRotina objects and back, using the
 * SQLiteDatabase the caller passes in. salvar writes the row and then cascades. It writes the
 * attached Atividade list and the linked Rotina through DAOs built on the same database. The read
 * methods filter on one link column (roteiro, modelo de pesquisa, pesquisa or roteiro padrão) and
 * send every row through criarObjeto. Its all flag decides between loading the linked objects and
 * leaving id-only stubs. adicionaRotinaPadraoNoRoteiro creates rows with negative ids, and
 * atualizarId moves a row to a new id in this table and in atividade. Failures come back as
 * DAOException carrying a localized message.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.ModeloPesquisa;
import br.com.cylavo.promoter.model.Pesquisa;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroPadrao;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Rotina;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class RoteiroRotinaDAO extends GenericoDAO<Integer, RoteiroRotina> {

	public RoteiroRotinaDAO(SQLiteDatabase db) {
		// The inherited tabela field holds this name, but apagar and pesquisarMaiorId repeat the
		// literal, so renaming the table means changing all three places.
		super("roteiro_rotina", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		return recriarTabela(RoteiroRotina.CREATE_TABLE);
	}

	@Override
	public boolean salvar(RoteiroRotina rotina) throws DAOException {
		ContentValues values = new ContentValues();
		values.put("_id", rotina.getId());
		// The date is stored as yyyy-MM-dd text, which is the same pattern criarObjeto uses to
		// parse it back.
		values.put("data_realizado", Utils.formatarDate(rotina.getRealizado(), "yyyy-MM-dd"));
		// Absent optional links are written as SQL NULL; criarObjeto treats a 0 read from these
		// columns as no link.
		values.put("id_roteiro", rotina.getRoteiro() != null ? rotina.getRoteiro().getId() : null);
		values.put("id_rotina", rotina.getRotina().getId());
		values.put("executado", rotina.getExecutado());
		values.put("id_modelo_pesquisa", rotina.getModeloPesquisa() != null ? rotina.getModeloPesquisa().getId() : null);
		values.put("id_pesquisa", rotina.getPesquisa() != null ? rotina.getPesquisa().getId() : null);
		values.put("id_roteiro_padrao", rotina.getRoteiroPadrao() != null ? rotina.getRoteiroPadrao().getId() : null);

		// The lookup by _id produces the flag handed to the inherited salvar(values, existe),
		// which decides how the row is written.
		boolean existe = pesquisar(rotina.getId(), RoteiroRotina.COLUNAS, false) != null;

		if (salvar(values, existe)) {
			// Atividades are saved only after the row itself succeeded. The first failing
			// atividade returns false at once, leaving the row and the earlier atividades already
			// written.
			if (rotina.getAtividades() != null && !rotina.getAtividades().isEmpty()) {
				AtividadeDAO dao = new AtividadeDAO(db);
				for (Atividade atividade : rotina.getAtividades())
					if (!dao.salvar(atividade))
						return false;
			}
		} else
			return false;

		// The Rotina record is saved only when id, descricao and sequencia are all set, so an
		// object carrying just an id cannot overwrite the stored record. When it is saved, its
		// result becomes this method's result.
		if (rotina.getRotina() != null) {
			RotinaDAO dao = new RotinaDAO(db);
			Rotina rotinaCadastro = rotina.getRotina();
			if (rotinaCadastro.getId() != null && rotinaCadastro.getDescricao() != null && rotinaCadastro.getSequencia() != null) {
				return dao.salvar(rotinaCadastro);
			}

		}

		return true;
	}

	@Override
	public boolean apagar(RoteiroRotina rotina) throws DAOException {
		return apagar(String.valueOf(rotina.getId()), "roteiro_rotina");
	}

	@Override
	public List<RoteiroRotina> listar(boolean all, String... colunas) throws DAOException {
		Cursor cursor = null;

		try {
			List<RoteiroRotina> lista = new ArrayList<RoteiroRotina>();
			// The colunas varargs only build the ORDER BY clause; the projection is always
			// RoteiroRotina.COLUNAS, and the same holds in every overload below.
			cursor = db.query(tabela, RoteiroRotina.COLUNAS, null, null, null, null, criarOrderBy(colunas));

			while (cursor.moveToNext())
				lista.add(criarObjeto(cursor, all));

			return lista;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			// Closing in finally also releases the cursor when criarObjeto throws partway through
			// the rows.
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * Returns every row whose id_roteiro equals the roteiro's id, or an empty list when none
	 * match.
	 */
	public List<RoteiroRotina> listar(Roteiro roteiro, boolean all, String... colunas) throws DAOException {
		Cursor cursor = null;

		try {
			List<RoteiroRotina> lista = new ArrayList<RoteiroRotina>();
			StringBuilder selection = new StringBuilder("id_roteiro").append(" = ? ");
			String[] selectionArgs = { String.valueOf(roteiro.getId()) };
			cursor = db.query(tabela, RoteiroRotina.COLUNAS, selection.toString(), selectionArgs, null, null, criarOrderBy(colunas));

			while (cursor.moveToNext())
				lista.add(criarObjeto(cursor, all));

			return lista;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiro.getId()));
			throw new DAOException(msg, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns only the first row in the requested order, or null when the roteiro has no rows.
	 */
	public RoteiroRotina pesquisar(Roteiro roteiro, boolean all, String... colunas) throws DAOException {
		Cursor cursor = null;

		try {
			StringBuilder selection = new StringBuilder("id_roteiro").append(" = ? ");
			String[] selectionArgs = { String.valueOf(roteiro.getId()) };
			cursor = db.query(tabela, RoteiroRotina.COLUNAS, selection.toString(), selectionArgs, null, null, criarOrderBy(colunas));

			if (cursor.moveToNext())
				return criarObjeto(cursor, all);

			return null;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiro.getId()));
			throw new DAOException(msg, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Filters on id_modelo_pesquisa with the given model's id.
	 */
	public List<RoteiroRotina> listar(ModeloPesquisa pesquisa, boolean all, String... colunas) throws DAOException {
		Cursor cursor = null;

		try {
			List<RoteiroRotina> lista = new ArrayList<RoteiroRotina>();
			StringBuilder selection = new StringBuilder("id_modelo_pesquisa").append(" = ? ");
			String[] selectionArgs = { String.valueOf(pesquisa.getId()) };
			cursor = db.query(tabela, RoteiroRotina.COLUNAS, selection.toString(), selectionArgs, null, null, criarOrderBy(colunas));

			while (cursor.moveToNext())
				lista.add(criarObjeto(cursor, all));

			return lista;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(pesquisa.getId()));
			throw new DAOException(msg, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Filters on id_pesquisa with the given pesquisa's id.
	 */
	public List<RoteiroRotina> listar(Pesquisa pesquisa, boolean all, String... colunas) throws DAOException {
		Cursor cursor = null;

		try {
			List<RoteiroRotina> lista = new ArrayList<RoteiroRotina>();
			StringBuilder selection = new StringBuilder("id_pesquisa").append(" = ? ");
			String[] selectionArgs = { String.valueOf(pesquisa.getId()) };
			cursor = db.query(tabela, RoteiroRotina.COLUNAS, selection.toString(), selectionArgs, null, null, criarOrderBy(colunas));

			while (cursor.moveToNext())
				lista.add(criarObjeto(cursor, all));

			return lista;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(pesquisa.getId()));
			throw new DAOException(msg, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Filters on id_roteiro_padrao with the given roteiro padrão's id.
	 */
	public List<RoteiroRotina> listar(RoteiroPadrao roteiro, boolean all, String... colunas) throws DAOException {
		Cursor cursor = null;

		try {
			List<RoteiroRotina> lista = new ArrayList<RoteiroRotina>();
			StringBuilder selection = new StringBuilder("id_roteiro_padrao").append(" = ? ");
			String[] selectionArgs = { String.valueOf(roteiro.getId()) };
			cursor = db.query(tabela, RoteiroRotina.COLUNAS, selection.toString(), selectionArgs, null, null, criarOrderBy(colunas));

			while (cursor.moveToNext())
				lista.add(criarObjeto(cursor, all));

			return lista;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar_id, tabela, String.valueOf(roteiro.getId()));
			throw new DAOException(msg, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	protected RoteiroRotina criarObjeto(Cursor cursor, boolean all) throws DAOException {
		RoteiroRotina rotina = new RoteiroRotina();
		rotina.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		int index;
		if ((index = cursor.getColumnIndex("data_realizado")) != -1)
			rotina.setRealizado(Utils.parseDate(cursor.getString(index), "yyyy-MM-dd"));

		if ((index = cursor.getColumnIndex("id_roteiro")) != -1) {
			int idRoteiro = cursor.getInt(index);
			// An id of 0 means no link, and the field stays null.
			if (idRoteiro != 0) {
				if (all)
					rotina.setRoteiro(new RoteiroDAO(db).pesquisar(idRoteiro, Roteiro.COLUNAS, all));
				else
					rotina.setRoteiro(new Roteiro(idRoteiro));
			}
		}

		// Unlike the other links, id_rotina has no zero check, so a Rotina is set whenever the
		// column is present.
		if ((index = cursor.getColumnIndex("id_rotina")) != -1)
			if (all)
				rotina.setRotina(new RotinaDAO(db).pesquisar(cursor.getInt(index), Rotina.COLUNAS, all));
			else
				rotina.setRotina(new Rotina(cursor.getInt(index)));

		if ((index = cursor.getColumnIndex("executado")) != -1)
			rotina.setExecutado(cursor.getInt(index) == 0 ? false : true);

		if ((index = cursor.getColumnIndex("id_modelo_pesquisa")) != -1) {
			int idPesquisa = cursor.getInt(index);
			if (idPesquisa != 0) {
				if (all)
					rotina.setModeloPesquisa(new ModeloPesquisaDAO(db).pesquisar(idPesquisa, ModeloPesquisa.COLUNAS, all));
				else
					rotina.setModeloPesquisa(new ModeloPesquisa(idPesquisa));
			}
		}

		if ((index = cursor.getColumnIndex("id_pesquisa")) != -1) {
			int idPesquisa = cursor.getInt(index);
			if (idPesquisa != 0) {
				if (all)
					rotina.setPesquisa(new PesquisaDAO(db).pesquisar(idPesquisa, Pesquisa.COLUNAS, all));
				else
					rotina.setPesquisa(new Pesquisa(idPesquisa));
			}
		}

		if ((index = cursor.getColumnIndex("id_roteiro_padrao")) != -1) {
			int idRoteiroPadrao = cursor.getInt(index);
			if (idRoteiroPadrao != 0) {
				if (all)
					rotina.setRoteiroPadrao(new RoteiroPadraoDAO(db).pesquisar(idRoteiroPadrao, RoteiroPadrao.COLUNAS, all));
				else
					rotina.setRoteiroPadrao(new RoteiroPadrao(idRoteiroPadrao));
			}
		}

		return rotina;
	}

	public boolean apagar(Roteiro roteiro) throws DAOException {
		try {
			// Removes every row linked to the roteiro in one statement; rows in atividade are not
			// touched here.
			return db.delete(tabela, "id_roteiro = ? ", new String[] { String.valueOf(roteiro.getId()) }) != -1;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_apagar_id, tabela, String.valueOf(roteiro.getId()));
			throw new DAOException(msg, e);
		}
	}

	public int count(Roteiro roteiro) throws DAOException {
		Cursor cursor = null;

		try {
			StringBuilder selection = new StringBuilder("id_roteiro").append(" = ? ");
			String[] selectionArgs = { String.valueOf(roteiro.getId()) };
			// The count is the cursor's row count, so all matching rows are fetched just to be
			// counted.
			cursor = db.query(tabela, RoteiroRotina.COLUNAS, selection.toString(), selectionArgs, null, null, null);

			return cursor.getCount();
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public boolean existeRotinaNaoExecutada(Roteiro roteiro) throws DAOException {
		Cursor cursor = null;

		try {
			StringBuilder selection = new StringBuilder("id_roteiro").append(" = ? ").append(" AND ").append("executado").append(" = ? ");
			// executado is compared with 0, the stored false. moveToNext then tells whether at
			// least one such row exists.
			String[] selectionArgs = { String.valueOf(roteiro.getId()), String.valueOf(0) };
			cursor = db.query(tabela, RoteiroRotina.COLUNAS, selection.toString(), selectionArgs, null, null, null);

			return cursor.moveToNext();
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId()));
			throw new DAOException(msg, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	// Troca o id da rotina pelo novo id, também nas atividades que a referenciam
	public boolean atualizarId(RoteiroRotina rotina, Integer novoId) throws DAOException {
		try {
			ContentValues values = new ContentValues();
			values.put("_id", novoId);

			// Both updates use rotina.getId() as the old key. The rotina object itself keeps its
			// old id, because nothing here sets it.
			boolean ok = db.update(tabela, values, "_id = ?", new String[] { String.valueOf(rotina.getId()) }) != -1;

			ContentValues args = new ContentValues();
			args.put("id_roteirorotina", novoId);

			// The single & evaluates both sides, so the atividade rows are updated even when the
			// first update reports failure.
			return ok & db.update("atividade", args, "id_roteirorotina = ?", new String[] { String.valueOf(rotina.getId()) }) != -1;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_update_id, tabela, String.valueOf(rotina.getId()));
			throw new DAOException(msg, e);
		}
	}

	public RoteiroRotina adicionaRotinaPadraoNoRoteiro(Roteiro roteiro) throws DAOException {
		try {
			SQLiteDatabase database = db;

			RotinaDAO dao = new RotinaDAO(database);

			RoteiroRotina roteiroRotina = new RoteiroRotina();
			// Id negativo, derivado do maior e do menor id existentes
			roteiroRotina.setId(Math.min(-pesquisarMaiorId(), getMenorId().intValue() - 1));

			roteiroRotina.setRoteiro(roteiro);
			// The rotina is the one RotinaDAO.pesquisarRotinaPadrao finds by its fixed
			// description.
			roteiroRotina.setRotina(dao.pesquisarRotinaPadrao());
			roteiroRotina.setExecutado(false);

			// A false from salvar becomes an IllegalStateException, which the catch below wraps,
			// so callers only ever see DAOException.
			if (!salvar(roteiroRotina))
				throw new IllegalStateException();
			return roteiroRotina;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_update_id, tabela, String.valueOf(roteiro.getId()));
			throw new DAOException(msg, e);
		}
	}

	/**
	 * Example: a largest _id of 57 makes adicionaRotinaPadraoNoRoteiro use -57, or one below the
	 * smallest _id when that is lower.
	 */
	public Integer pesquisarMaiorId() throws DAOException {
		Cursor cursor = null;

		try {
			StringBuilder query = new StringBuilder("SELECT MAX(").append("_id").append(") as maior ").append(" FROM ").append("roteiro_rotina");
			// MAX always yields one row, which holds NULL when the table is empty.
			cursor = db.rawQuery(query.toString(), null);

			if (cursor.moveToNext() && !cursor.isNull(0))
				return cursor.getInt(0);

			// An empty table falls through to 1.
			return 1;
		} catch (Exception e) {
			String msg = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
			throw new DAOException(msg, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
}

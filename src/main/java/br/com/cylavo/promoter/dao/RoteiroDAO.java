/*
 * Stores route visits (Roteiro) in the SQLite table "roteiro" and rebuilds them as objects. It
 * also maintains two link tables: roteiro_has_rastreamento, which ties a route to one opening
 * tracking point (abertura = 1) and one closing point (abertura = 0), and roteiro_has_cidade.
 * salvar writes the link rows first and then the main row. criarObjeto turns a cursor row back
 * into a Roteiro and runs extra queries to resolve those links; every list and search method sends
 * its rows through criarObjeto and drops the ones it returns null for. Dates are kept as text in
 * yyyy-MM-dd or yyyy-MM-dd HH:mm:ss, so plain string comparisons in SQL follow calendar order.
 * Several queries single out rows with a negative _id, and atualizarId moves a route to a new id
 * across every dependent table; the delete methods cascade through other DAOs that share the same
 * db handle.
 */
package br.com.cylavo.promoter.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.ChecklistPergunta;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoter.model.Rastreamento;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroPadrao;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.utils.SDCardUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Integer-keyed DAO built on GenericoDAO, which supplies the db handle, the tabela name and the
 * generic salvar, apagar and pesquisar helpers called throughout.
 */
public class RoteiroDAO extends GenericoDAO<Integer, Roteiro> {

	/**
	 * Binds this DAO to the table name "roteiro", which the inherited tabela field then carries
	 * into every query built with it.
	 */
	public RoteiroDAO(final SQLiteDatabase db) {
		super("roteiro", db);
	}

	@Override
	public boolean recriarTabela() throws DAOException {
		// Recreates the main table and then the tracking link table; && short-circuits, so when
		// the first recreation returns false the link table is left alone and false is returned.
		return recriarTabela(Roteiro.CREATE_TABLE) && recriarTabela(Roteiro.RoteiroRastreamento.CREATE_TABLE);
	}

	@Override
	public boolean salvar(Roteiro roteiro) throws DAOException {
		// Maps every persisted field to its column; the link tables are handled in the blocks
		// further down, before the main row itself is written.
		ContentValues values = new ContentValues();
		values.put("_id", roteiro.getId());
		values.put("id_cliente", roteiro.getCliente().getId());
		// Optional timestamps are stored as SQL NULL when unset and otherwise as yyyy-MM-dd
		// HH:mm:ss text, the same pattern criarObjeto parses back.
		values.put("data_hora_final", (roteiro.getHoraFinalExecucao() == null ? null : Utils.formatarDate(roteiro.getHoraFinalExecucao(), "yyyy-MM-dd HH:mm:ss")));
		values.put("data_hora_inicio", (roteiro.getHoraInicioExecucao() == null ? null : Utils.formatarDate(roteiro.getHoraInicioExecucao(), "yyyy-MM-dd HH:mm:ss")));
		values.put("data_realizado", (roteiro.getRealizado() == null ? null : Utils.formatarDate(roteiro.getRealizado(), "yyyy-MM-dd")));
		values.put("data_visita", Utils.formatarDate(roteiro.getDataVisita(), "yyyy-MM-dd"));
		values.put("observacao", roteiro.getObservacoes());
		values.put("sequencia", roteiro.getSequencia());
		// The status enum is stored by its name(), which criarObjeto turns back with
		// StatusRoteiro.valueOf, so renaming a constant breaks reading of older rows.
		values.put("status", roteiro.getStatus().name());
		values.put("executado", roteiro.getExecutado());
		// The ruptura flag is stored as 1 or 0; criarObjeto reads any nonzero value as true.
		values.put("ruptura", roteiro.getRuptura() ? 1 : 0);
		// With no RoteiroPadrao the column is NULL, which is one of the three "no standard route"
		// forms that listarRoteiroCriadoNoAparelho accepts.
		values.put("id_roteiro_padrao", roteiro.getRoteiroPadrao() != null ? roteiro.getRoteiroPadrao().getId() : null);
		values.put("data_finalizado_corte", Utils.formatarDate(roteiro.getDataFinalizadoCorte(), "yyyy-MM-dd HH:mm:ss"));
		values.put("antecipado", roteiro.getAntecipado());

		Cursor c = null;
		// Opening tracking link (abertura = 1): nothing is written if the exact triple (route, 1,
		// tracking id) is already stored, so saving again with the same point does not duplicate
		// it.
		if (roteiro.getRastreamento() != null) {
			String[] args = { String.valueOf(roteiro.getId()), String.valueOf(1), String.valueOf(roteiro.getRastreamento().getId()) };

			StringBuilder where = new StringBuilder();
			where.append("id_roteiro").append(" = ? ");
			where.append(" AND ").append("abertura").append(" = ? ");
			where.append(" AND ").append("id_rastreamento").append(" = ? ");

			try {
				c = db.query("roteiro_has_rastreamento", Roteiro.RoteiroRastreamento.COLUNAS, where.toString(), args, null, null, null);
				// No matching row means the opening point is new or changed. The delete clears
				// every link row of this route, including the closing one (abertura = 0), and the
				// closing block below runs afterwards and inserts it again when the object still
				// holds a closing point.
				if (c.getCount() == 0) {
					StringBuilder whereDelete = new StringBuilder();
					whereDelete.append("id_roteiro").append(" = ?");

					db.delete("roteiro_has_rastreamento", whereDelete.toString(), new String[] { String.valueOf(roteiro.getId()) });

					ContentValues queryValues = new ContentValues();
					queryValues.put("id_roteiro", roteiro.getId());
					queryValues.put("abertura", 1);
					queryValues.put("id_rastreamento", roteiro.getRastreamento().getId());

					db.insert("roteiro_has_rastreamento", null, queryValues);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}

		// Closing tracking link (abertura = 0): same existence check as above, but the delete is
		// limited to abertura = 0 so that the opening link written just before stays in place.
		if (roteiro.getRastreamentoFechamento() != null) {
			String[] args = { String.valueOf(roteiro.getId()), String.valueOf(0), String.valueOf(roteiro.getRastreamentoFechamento().getId()) };

			StringBuilder where = new StringBuilder();
			where.append("id_roteiro").append(" = ? ");
			where.append(" AND ").append("abertura").append(" = ? ");
			where.append(" AND ").append("id_rastreamento").append(" = ? ");

			try {
				c = db.query("roteiro_has_rastreamento", Roteiro.RoteiroRastreamento.COLUNAS, where.toString(), args, null, null, null);
				if (c.getCount() == 0) {
					StringBuilder whereDelete = new StringBuilder();
					whereDelete.append("id_roteiro").append(" = ? ");
					whereDelete.append(" AND ").append("abertura").append(" = ? ");

					db.delete("roteiro_has_rastreamento", whereDelete.toString(),
							new String[] { String.valueOf(roteiro.getId()), String.valueOf(0) });

					ContentValues queryValues = new ContentValues();
					queryValues.put("id_roteiro", roteiro.getId());
					queryValues.put("abertura", 0);
					queryValues.put("id_rastreamento", roteiro.getRastreamentoFechamento().getId());

					db.insert("roteiro_has_rastreamento", null, queryValues);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}

		// The city link is only added when the (route, city) pair is absent; rows linking this
		// route to other cities are not touched here, and criarObjeto reads back whichever city
		// row the query returns first.
		if (roteiro.getCidade() != null) {
			StringBuilder where = new StringBuilder();
			where.append("id_roteiro").append(" = ? ");
			where.append(" AND ").append("id_cidade").append(" = ? ");

			String[] args = { String.valueOf(roteiro.getId()), String.valueOf(roteiro.getCidade().getId()) };
			try {
				c = db.query("roteiro_has_cidade", Roteiro.RoteiroCidade.COLUNAS, where.toString(), args, null, null, null);
				if (c.getCount() == 0) {
					ContentValues queryValues = new ContentValues();
					queryValues.put("id_roteiro", roteiro.getId());
					queryValues.put("id_cidade", roteiro.getCidade().getId());

					db.insert("roteiro_has_cidade", null, queryValues);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}

		// The second argument tells the generic salvar whether a row with this id already exists,
		// found through pesquisar without loading relations, so the same call serves both new and
		// existing routes.
		return salvar(values, pesquisar(roteiro.getId(), Roteiro.COLUNAS, false) != null);
	}

	/**
	 * Removes only the children of the given route that have a negative id, together with the
	 * route's city link; the route row and the children with positive ids stay. Any exception is
	 * handed to Main.handleException and never reaches the caller, and a null route does nothing.
	 */
	public void apagarRelacionamentosComIdNegativo(final Roteiro roteiro) {
		if (roteiro != null) {
			try {
				FotoDAO fotoDAO = new FotoDAO(db);
				RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
				AtividadeDAO atividadeDAO = new AtividadeDAO(db);
				SubAtividadeDAO subAtividadeDAO = new SubAtividadeDAO(db);
				roteiroRotinaDAO = new RoteiroRotinaDAO(db);
				PesquisaPrecoDAO pesquisaPrecoDAO = new PesquisaPrecoDAO(db);
				ChecklistDAO checklistDAO = new ChecklistDAO(db);
				ChecklistPerguntaDAO checklistPerguntaDAO = new ChecklistPerguntaDAO(db);
				ExecucaoModeloChecklistAtividadeDAO modeloChecklistAtividadeDAO = new ExecucaoModeloChecklistAtividadeDAO(db);
				// Routines are listed without loading relations; each one's activities are checked
				// before the routine itself, so a negative routine is removed only after its
				// negative activities and their data are gone.
				List<RoteiroRotina> roteiroRotinas = roteiroRotinaDAO.listar(roteiro, false);
				for (RoteiroRotina rotina : roteiroRotinas) {
					for (Atividade atividade : atividadeDAO.listar(rotina, false)) {
						// For each negative activity, its sub-activities, photos, price research
						// and checklist-model executions are deleted by activity; the activity row
						// is deleted first here.
						if (atividade.getId() < 0) {
							atividadeDAO.apagar(atividade);
							subAtividadeDAO.apagar(atividade);
							fotoDAO.apagar(atividade);
							pesquisaPrecoDAO.apagar(atividade);
							modeloChecklistAtividadeDAO.apagar(atividade);
						}
					}
					if (rotina.getId() < 0) {
						roteiroRotinaDAO.apagar(rotina);
					}
				}

				List<Checklist> checklists = checklistDAO.listar(roteiro, false);
				for (Checklist checklist : checklists) {
					// Questions are deleted before their checklist so no question rows remain
					// pointing at a removed checklist id.
					if (checklist.getId() < 0) {
						checklistPerguntaDAO.apagar(checklist);
						checklistDAO.apagar(checklist);
					}
				}

				// The city link is removed whatever the sign of the route id, as long as the
				// object carries a city.
				if (roteiro.getCidade() != null) {
					StringBuilder where = new StringBuilder();
					where.append("id_roteiro").append(" = ? ");
					where.append(" AND ").append("id_cidade").append(" = ? ");

					db.delete("roteiro_has_cidade", where.toString(), new String[] { String.valueOf(roteiro.getId()), String.valueOf(roteiro.getCidade().getId()) });
				}
			} catch (Exception e) {
				Main.handleException(e);
			}
		}
	}

	/**
	 * Either deletes the route with everything linked to it or, when it must be kept, advances its
	 * status. apagarSemPossuirAtividadeObrigatoria forces deletion, and notificarExclusao reports
	 * each deletion through Main.handleException. A null route returns at once; errors are passed
	 * to Main.handleException, not thrown.
	 */
	public void apagarRoteiroERelacionamentos(final Roteiro roteiro, final boolean notificarExclusao, final boolean apagarSemPossuirAtividadeObrigatoria) {
		if (roteiro == null) {
			return;
		}

		try {
			AtividadeDAO atividadeDAO = new AtividadeDAO(db);
			FotoDAO fotoDAO = new FotoDAO(db);

			// WEEK_OF_MONTH compares only the week number inside each month. For example, a visit
			// on the 2nd of one month and a current date on the 2nd of the next month can both
			// give week 1 and count as the same week.
			Calendar calVisita = Calendar.getInstance();
			calVisita.setTime(roteiro.getDataVisita());

			Calendar calAtual = Calendar.getInstance();

			int semanaAtual = calAtual.get(Calendar.WEEK_OF_MONTH);
			int semanaVisita = calVisita.get(Calendar.WEEK_OF_MONTH);

			// Deletion happens when forced, when no activity of the route reaches its minimum
			// number of executions, or when the visit falls in another week number. Otherwise the
			// route is kept and only its status changes in the else branch.
			if (apagarSemPossuirAtividadeObrigatoria || !atividadeDAO.existeAtividadeComQuantidadeMinimaDeExecucao(roteiro) || semanaAtual != semanaVisita) {
				RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
				SubAtividadeDAO subAtividadeDAO = new SubAtividadeDAO(db);
				// A separate RoteiroDAO on the same db runs the route delete, which also removes
				// its tracking link rows.
				RoteiroDAO roteiroDAO = new RoteiroDAO(db);
				RastreamentoDAO rastreamentoDAO = new RastreamentoDAO(db);
				PesquisaPrecoDAO pesquisaPrecoDAO = new PesquisaPrecoDAO(db);
				ChecklistDAO checklistDAO = new ChecklistDAO(db);
				RupturaProdutoDAO rupturaProdutoDAO = new RupturaProdutoDAO(db);
				ChecklistPerguntaDAO checklistPerguntaDAO = new ChecklistPerguntaDAO(db);
				ExecucaoModeloChecklistAtividadeDAO atividadeModeloChecklistDAO = new ExecucaoModeloChecklistAtividadeDAO(db);

				// Activity-level data is removed per routine before the routines themselves are
				// deleted below, since the listing needs the routine rows to find the activities.
				List<RoteiroRotina> roteiroRotinas = roteiroRotinaDAO.listar(roteiro, false);
				for (RoteiroRotina rotina : roteiroRotinas) {
					List<Atividade> atividades = atividadeDAO.listar(rotina, false);
					for (Atividade atividade : atividades) {
						atividadeDAO.apagar(atividade);
						subAtividadeDAO.apagar(atividade);
						fotoDAO.apagar(atividade);
						pesquisaPrecoDAO.apagar(atividade);
						atividadeModeloChecklistDAO.apagar(atividade);
					}
				}

				List<Checklist> checklists = checklistDAO.listar(roteiro, false);
				for (Checklist checklist : checklists) {
					checklistPerguntaDAO.apagar(checklist);
					checklistDAO.apagar(checklist);
				}

				// Route-level rows go in this order: photos, product ruptures, routine links, the
				// route row with its tracking links, then the tracking points stored for this
				// route.
				fotoDAO.apagar(roteiro);
				rupturaProdutoDAO.apagar(roteiro);
				roteiroRotinaDAO.apagar(roteiro);
				roteiroDAO.apagar(roteiro);
				rastreamentoDAO.apagar(roteiro);

				if (roteiro.getCidade() != null) {
					StringBuilder where = new StringBuilder();
					where.append("id_roteiro").append(" = ? ");
					where.append(" AND ").append("id_cidade").append(" = ? ");

					db.delete("roteiro_has_cidade", where.toString(), new String[] { String.valueOf(roteiro.getId()), String.valueOf(roteiro.getCidade().getId()) });
				}

				// Also removes the route's folder on external storage, obtained from
				// SDCardUtils.getRepositorio.
				Utils.apagarDiretorio(SDCardUtils.getRepositorio(roteiro).getAbsolutePath());

				if(notificarExclusao) {
					// The deletion notice goes through the exception handler as a
					// PromoterException carrying the route id; it is created but not thrown, so
					// execution goes on.
					Main.handleException(new PromoterException("Roteiro excluido " + roteiro.getId()));
				}
			} else {
				// A route still ABERTO is kept and marked FINALIZADO_ENVIADO, then saved again
				// through salvar.
				if (Roteiro.StatusRoteiro.ABERTO.equals(roteiro.getStatus())) {
					roteiro.setStatus(Roteiro.StatusRoteiro.FINALIZADO_ENVIADO);
					salvar(roteiro);
				} else if (Roteiro.StatusRoteiro.EXECUCAO.equals(roteiro.getStatus()) || Roteiro.StatusRoteiro.EXECUCAO_ENVIADO.equals(roteiro.getStatus())) {
					roteiro.setStatus(Roteiro.StatusRoteiro.FINALIZADO_PROMOTOR);
					roteiro.setHoraFinalExecucao(atividadeDAO.pesquisarDataUltimaAtividadeExecutada(roteiro));
					roteiro.setRealizado(roteiro.getHoraFinalExecucao());

					salvar(roteiro);
				}
			}
		} catch (Exception e) {
			Main.handleException(e);
		}
	}

	@Override
	public boolean apagar(final Roteiro roteiro) throws DAOException {
		// Tracking link rows of this route are removed before the main row is deleted by the
		// generic apagar; city links are not removed here.
		String where = "id_roteiro = ? ";
		String[] whereArgs = { String.valueOf(roteiro.getId()) };

		db.delete("roteiro_has_rastreamento", where, whereArgs);

		return apagar(String.valueOf(roteiro.getId()), "roteiro");
	}

	@Override
	public List<Roteiro> listar(final boolean carregar, final String... orderBy) throws DAOException {
		Cursor cursor = null;
		try {
			List<Roteiro> lista = new ArrayList<Roteiro>();
			cursor = db.query(tabela, Roteiro.COLUNAS, null, null, null, null, criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				Roteiro roteiro = criarObjeto(cursor, carregar);
				if (roteiro != null) {
					lista.add(roteiro);
				}
			}
			return lista;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Routes whose data_visita text equals dataVisita formatted as yyyy-MM-dd, so the time part of
	 * the argument is ignored; the error message shows the date as dd/MM/yyyy.
	 */
	public List<Roteiro> listar(final Date dataVisita, final boolean carregar, final String... orderBy) throws DAOException {
		Cursor cursor = null;
		try {
			List<Roteiro> lista = new ArrayList<Roteiro>();
			cursor = db.query(tabela, Roteiro.COLUNAS, "data_visita = ?", new String[] { Utils.formatarDate(dataVisita, "yyyy-MM-dd") }, null,
					null, criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				Roteiro roteiro = criarObjeto(cursor, carregar);
				if (roteiro != null) {
					lista.add(roteiro);
				}
			}
			return lista;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar_id, tabela, Utils.formatarDate(dataVisita, "dd/MM/yyyy"));
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Counts the routes whose data_realizado equals the given day. COUNT yields a single row even
	 * when nothing matches, so the result is then 0.
	 */
	public int contarExecutados(final Date dataRealizado) throws DAOException {
		Cursor cursor = null;
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT COUNT(r.").append("_id").append(") ");
			query.append(" FROM ").append("roteiro").append(" r ");
			query.append(" WHERE r.").append("data_realizado").append(" = ? ");

			String[] selectionArgs = { Utils.formatarDate(dataRealizado, "yyyy-MM-dd") };

			cursor = db.rawQuery(query.toString(), selectionArgs);
			if (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
			return 0;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar_id, tabela, Utils.formatarDate(dataRealizado, "dd/MM/yyyy"));
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Routes with a negative id and no standard route. The column may hold NULL (salvar writes
	 * NULL when there is no RoteiroPadrao), 0 or an empty string, and all three forms are
	 * accepted.
	 */
	public List<Roteiro> listarRoteiroCriadoNoAparelho(final boolean carregar) throws DAOException {
		Cursor cursor = null;
		try {
			List<Roteiro> lista = new ArrayList<Roteiro>();

			StringBuilder where = new StringBuilder();
			where.append("_id").append(" < ? ");
			where.append(" AND (").append("id_roteiro_padrao").append(" IS NULL");
			where.append(" OR ").append("id_roteiro_padrao").append(" = 0 ");
			where.append(" OR ").append("id_roteiro_padrao").append(" = '') ");

			// The single argument "0" fills the _id < ? placeholder; results are ordered by start
			// time.
			cursor = db.query(tabela, Roteiro.COLUNAS, where.toString(), new String[] { String.valueOf(0) }, null, null, criarOrderBy("data_hora_inicio"));
			while (cursor.moveToNext()) {
				Roteiro roteiro = criarObjeto(cursor, carregar);
				if (roteiro != null) {
					lista.add(roteiro);
				}
			}
			return lista;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The counterpart of the previous method: negative-id routes whose id_roteiro_padrao is a
	 * positive value.
	 */
	public List<Roteiro> listarRoteiroCriadoNoAparelhoComRoteiroPadrao(final boolean carregar) throws DAOException {
		Cursor cursor = null;
		try {
			List<Roteiro> lista = new ArrayList<Roteiro>();

			StringBuilder where = new StringBuilder();
			where.append("_id").append(" < ? ");
			where.append(" AND ").append("id_roteiro_padrao").append(" IS NOT NULL");
			where.append(" AND ").append("id_roteiro_padrao").append(" > 0");

			cursor = db.query(tabela, Roteiro.COLUNAS, where.toString(), new String[] { String.valueOf(0) }, null, null, criarOrderBy("data_hora_inicio"));
			while (cursor.moveToNext()) {
				Roteiro roteiro = criarObjeto(cursor, carregar);
				if (roteiro != null) {
					lista.add(roteiro);
				}
			}
			return lista;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Routes visited on the given day whose status is still ABERTO.
	 */
	public List<Roteiro> listarAberto(final Date dataVisita, final boolean carregar, final String... orderBy) throws DAOException {
		Cursor cursor = null;
		try {
			List<Roteiro> lista = new ArrayList<Roteiro>();
			cursor = db.query(tabela, Roteiro.COLUNAS, "data_visita = ? AND status = ?", new String[] { Utils.formatarDate(dataVisita, "yyyy-MM-dd"), Roteiro.StatusRoteiro.ABERTO.name() }, null, null, criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				Roteiro roteiro = criarObjeto(cursor, carregar);
				if (roteiro != null) {
					lista.add(roteiro);
				}
			}
			return lista;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar_id, tabela, Utils.formatarDate(dataVisita, "dd/MM/yyyy"));
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Retorna todos os roteiros em aberto igual ou maior que a data.
	 */
	public List<Roteiro> listarAllAbertoMaiorOuIgual(final Date dataVisita, final boolean carregar, final String... orderBy) throws DAOException {
		Cursor cursor = null;
		try {
			// Because yyyy-MM-dd text sorts in calendar order, data_visita >= ? selects the given
			// day and later ones; _id > 0 leaves out rows with zero or negative ids.
			StringBuilder where = new StringBuilder();
			where.append("status").append(" = ? ");
			where.append(" AND ").append("data_visita").append(" >= ? ");
			where.append(" AND ").append("_id").append(" > 0 ");

			List<Roteiro> lista = new ArrayList<Roteiro>();
			cursor = db.query(tabela, Roteiro.COLUNAS, where.toString(), new String[] { Roteiro.StatusRoteiro.ABERTO.name(), Utils.formatarDate(dataVisita, "yyyy-MM-dd") }, null, null,
					criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				Roteiro roteiro = criarObjeto(cursor, carregar);
				if (roteiro != null) {
					lista.add(roteiro);
				}
			}
			return lista;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar_id, tabela, Utils.formatarDate(dataVisita, "dd/MM/yyyy"));
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns only the ids of routes with the given status whose visit date is strictly before
	 * dataVisita; no Roteiro objects are built.
	 */
	public List<Integer> listarAnteriorA(Date dataVisita, Roteiro.StatusRoteiro status, String... orderBy) throws DAOException {
		Cursor cursor = null;
		try {
			List<Integer> lista = new ArrayList<Integer>();
			cursor = db.query(tabela, new String[] { "_id" }, "data_visita < ? AND status = ?",
					new String[] { Utils.formatarDate(dataVisita, "yyyy-MM-dd"), status.name() }, null, null, criarOrderBy(orderBy));
			while (cursor.moveToNext()) {
				lista.add(cursor.getInt(cursor.getColumnIndex("_id")));
			}
			return lista;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar_id, tabela, Utils.formatarDate(dataVisita, "dd/MM/yyyy"));
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Routes of any status visited before the given date, read without loading relations and in no
	 * defined order.
	 */
	public List<Roteiro> listarAnteriores(final Date dataVisita) throws DAOException {
		Cursor cursor = null;
		try {
			List<Roteiro> lista = new ArrayList<Roteiro>();
			cursor = db.query(tabela, Roteiro.COLUNAS, "data_visita < ?", new String[] { Utils.formatarDate(dataVisita, "yyyy-MM-dd") }, null,
					null, null);
			while (cursor.moveToNext()) {
				Roteiro roteiro = criarObjeto(cursor, false);
				if (roteiro != null) {
					lista.add(roteiro);
				}
			}
			return lista;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar_id, tabela, Utils.formatarDate(dataVisita, "dd/MM/yyyy"));
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Retorna os Roteiros que não possuem Cliente cadastrado.
	 */
	public List<Roteiro> listarSemCliente() throws DAOException {
		Cursor cursor = null;
		try {
			// Builds the result from the ids of routes whose id_cliente has no matching row in
			// cliente.
			List<Roteiro> roteiros = new ArrayList<Roteiro>();

			StringBuilder query = new StringBuilder();
			query.append("SELECT r.").append("_id").append(" FROM ").append("roteiro").append(" r ");
			// LEFT JOIN keeps every route row; a route without a client gets NULL in cli._id,
			// which the WHERE clause then selects.
			query.append(" LEFT JOIN ").append("cliente").append(" cli ").append(" ON r.").append("id_cliente").append(" = cli.").append("_id");
			query.append(" WHERE cli.").append("_id").append(" IS NULL");

			cursor = db.rawQuery(query.toString(), null);
			while (cursor.moveToNext()) {
				// Each orphan id is read again through pesquisar without loading relations;
				// results that come back null are left out.
				Roteiro r = pesquisar(cursor.getInt(0), Roteiro.COLUNAS, false);
				if (r != null) {
					roteiros.add(r);
				}
			}
			return roteiros;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected Roteiro criarObjeto(Cursor cursor, final boolean carregar) throws DAOException {
		// Each column is read only when the cursor projection contains it (getColumnIndex != -1),
		// so partial projections such as the _id-only query in listarAnterioresOuIgualSomenteID
		// also work.
		Roteiro roteiro = new Roteiro();
		roteiro.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		int colunaCliente = cursor.getColumnIndex("id_cliente");
		if (colunaCliente != -1) {
			// With carregar the full client is loaded through ClienteDAO, and a missing client
			// makes this method return null, so listing methods drop the route. Without carregar
			// only an id-holding Cliente is built, so this check never rejects the row.
			if (carregar) {
				roteiro.setCliente(new ClienteDAO(db).pesquisar(cursor.getInt(colunaCliente), Cliente.COLUNAS, carregar));
			} else {
				roteiro.setCliente(new Cliente(cursor.getInt(colunaCliente)));
			}

			if (roteiro.getCliente() == null) {
				return null;
			}
		}

		int coluna = -1;
		if ((coluna = cursor.getColumnIndex("data_hora_final")) != -1) {
			roteiro.setHoraFinalExecucao(Utils.parseDate(cursor.getString(coluna), "yyyy-MM-dd HH:mm:ss"));
		}

		if ((coluna = cursor.getColumnIndex("data_hora_inicio")) != -1) {
			roteiro.setHoraInicioExecucao(Utils.parseDate(cursor.getString(coluna), "yyyy-MM-dd HH:mm:ss"));
		}

		if ((coluna = cursor.getColumnIndex("data_realizado")) != -1) {
			roteiro.setRealizado(Utils.parseDate(cursor.getString(coluna), "yyyy-MM-dd"));
		}

		if ((coluna = cursor.getColumnIndex("data_visita")) != -1) {
			roteiro.setDataVisita(Utils.parseDate(cursor.getString(coluna), "yyyy-MM-dd"));
		}

		if ((coluna = cursor.getColumnIndex("observacao")) != -1) {
			roteiro.setObservacoes(cursor.getString(coluna));
		}

		if ((coluna = cursor.getColumnIndex("status")) != -1) {
			// Enum.valueOf throws IllegalArgumentException for text that matches no StatusRoteiro
			// constant; a failure here is not caught in this method.
			roteiro.setStatus(Roteiro.StatusRoteiro.valueOf(cursor.getString(coluna)));
		}

		if ((coluna = cursor.getColumnIndex("sequencia")) != -1) {
			roteiro.setSequencia(cursor.getInt(coluna));
		}

		if ((coluna = cursor.getColumnIndex("executado")) != -1) {
			// Integer flags turn into Boolean by treating 0 as false and any other value as true.
			roteiro.setExecutado(cursor.getInt(coluna) == 0 ? Boolean.FALSE : Boolean.TRUE);
		}

		if ((coluna = cursor.getColumnIndex("ruptura")) != -1) {
			roteiro.setRuptura(cursor.getInt(coluna) == 0 ? Boolean.FALSE : Boolean.TRUE);
		}

		if ((coluna = cursor.getColumnIndex("id_roteiro_padrao")) != -1) {
			// With carregar the standard route is loaded through RoteiroPadraoDAO; without it only
			// an id-holding placeholder is made, whatever the stored value.
			if (carregar) {
				roteiro.setRoteiroPadrao(new RoteiroPadraoDAO(db).pesquisar(cursor.getInt(coluna), RoteiroPadrao.COLUNAS, carregar));
			} else {
				roteiro.setRoteiroPadrao(new RoteiroPadrao(cursor.getInt(coluna)));
			}
		}

		if ((coluna = cursor.getColumnIndex("data_finalizado_corte")) != -1) {
			roteiro.setDataFinalizadoCorte(Utils.parseDate(cursor.getString(coluna), "yyyy-MM-dd HH:mm:ss"));
		}

		if ((coluna = cursor.getColumnIndex("antecipado")) != -1) {
			roteiro.setAntecipado(cursor.getInt(coluna) == 0 ? Boolean.FALSE : Boolean.TRUE);
		}

		// Tracking links are resolved with one SQL text run twice, first with abertura = 1 for the
		// opening point and then with abertura = 0 for the closing point. Only the first row of
		// each result is used, and column 1 of it is id_rastreamento. These queries, and the city
		// query below, run for every row built here, whatever carregar is.
		Cursor c = null;
		try {
			StringBuilder subQuery = new StringBuilder();
			subQuery.append("SELECT ");
			subQuery.append("id_roteiro");
			subQuery.append(", ");
			subQuery.append("id_rastreamento");
			subQuery.append(", ");
			subQuery.append("abertura");
			subQuery.append(" FROM ");
			subQuery.append("roteiro_has_rastreamento");
			subQuery.append(" WHERE ");
			subQuery.append("id_roteiro").append(" = ? ");
			subQuery.append(" AND ");
			subQuery.append("abertura").append(" = ? ");

			String[] subQueryArgs = { String.valueOf(roteiro.getId()), String.valueOf(1) };

			c = db.rawQuery(subQuery.toString(), subQueryArgs);
			if (c.moveToNext()) {
				roteiro.setRastreamento(new RastreamentoDAO(db).pesquisar(c.getInt(1), Rastreamento.COLUNAS, carregar));
			}
			// The first cursor is closed and set to null before c is reassigned, so the finally
			// block closes only the second one.
			c.close();
			c = null;

			subQueryArgs = new String[] { String.valueOf(roteiro.getId()), String.valueOf(0) };

			c = db.rawQuery(subQuery.toString(), subQueryArgs);
			if (c.moveToNext()) {
				roteiro.setRastreamentoFechamento(new RastreamentoDAO(db).pesquisar(c.getInt(1), Rastreamento.COLUNAS, carregar));
			}
		} catch (Exception e) {
			// Any failure in either tracking lookup is wrapped into DAOException naming the table
			// and the route id.
			throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId())), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// The city comes from the first roteiro_has_cidade row of this route, loaded through
		// CidadeDAO with the same carregar flag; with no row, the city stays unset.
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT ").append("id_cidade");
			query.append(" FROM ").append("roteiro_has_cidade");
			query.append(" WHERE ").append("id_roteiro").append(" = ? ");

			String[] selectionArgs = { String.valueOf(roteiro.getId()) };

			c = db.rawQuery(query.toString(), selectionArgs);
			if (c.moveToNext()) {
				roteiro.setCidade(new CidadeDAO(db).pesquisar(c.getInt(0), Cidade.COLUNAS, carregar));
			}
		} catch (Exception e) {
			throw new DAOException(Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId())), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return roteiro;
	}

	/**
	 * Routes whose status is any of the given values. A null or empty array raises
	 * IllegalArgumentException inside the try, and the catch below rewraps it as DAOException.
	 */
	public List<Roteiro> listar(final boolean carregar, final Roteiro.StatusRoteiro... statusRoteiro) throws DAOException {
		Cursor cursor = null;
		try {
			if (statusRoteiro == null || statusRoteiro.length == 0) {
				throw new IllegalArgumentException(Main.getAppContext().getString(R.string.erro_parametro_nulo_vazio, "Status"));
			}

			List<Roteiro> lista = new ArrayList<Roteiro>();
			StringBuilder where = new StringBuilder();
			String[] whereArgs = new String[statusRoteiro.length];

			// One placeholder per status, joined with OR. For (ABERTO, EXECUCAO) the clause is
			// "status = ?  OR status = ?" with args {"ABERTO", "EXECUCAO"}.
			for (int i = 0; i < statusRoteiro.length; i++) {
				if (i > 0) {
					where.append(" OR ");
				}
				where.append("status").append(" = ? ");
				whereArgs[i] = statusRoteiro[i].name();
			}

			cursor = db.query(tabela, Roteiro.COLUNAS, where.toString(), whereArgs, null, null, null);
			while (cursor.moveToNext()) {
				Roteiro roteiro = criarObjeto(cursor, carregar);
				if (roteiro != null) {
					lista.add(roteiro);
				}
			}
			return lista;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Routes that started no later than the end of the cut-off day and whose status is one of the
	 * given ones. An empty or null status list fails as DAOException through the catch below.
	 */
	public List<Roteiro> listarCorte(final Date dataCorte, final boolean carregar, final Roteiro.StatusRoteiro... statusRoteiro) throws DAOException {
		Cursor cursor = null;
		try {
			if (statusRoteiro == null || statusRoteiro.length == 0) {
				throw new IllegalArgumentException("Parâmetro statusRoteiro não poder ser nulo nem vazio.");
			}

			List<Roteiro> lista = new ArrayList<Roteiro>();
			StringBuilder where = new StringBuilder();
			where.append("data_hora_inicio").append(" <= ? ");
			where.append(" AND (");

			// Slot 0 holds the cut-off timestamp, so the statuses go to i + 1. For two statuses
			// the clause is "data_hora_inicio <= ?  AND (status = ?  OR status = ? )" with three
			// args, and the parentheses keep the OR group inside the AND.
			String[] whereArgs = new String[statusRoteiro.length + 1];
			// The bound is the value Utils.getFinal returns for dataCorte, formatted to the
			// second. Rows with a NULL data_hora_inicio never satisfy <= in SQL, so routes that
			// never started are not returned.
			whereArgs[0] = Utils.formatarDate(Utils.getFinal(dataCorte), "yyyy-MM-dd HH:mm:ss");

			for (int i = 0; i < statusRoteiro.length; i++) {
				if (i > 0) {
					where.append(" OR ");
				}
				where.append("status").append(" = ? ");
				whereArgs[i + 1] = statusRoteiro[i].name();
			}

			where.append(")");

			cursor = db.query(tabela, Roteiro.COLUNAS, where.toString(), whereArgs, null, null, null);
			while (cursor.moveToNext()) {
				Roteiro roteiro = criarObjeto(cursor, carregar);
				if (roteiro != null) {
					lista.add(roteiro);
				}
			}
			return lista;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Same status filter as listarCorte but on data_visita <= data, with only _id projected.
	 * criarObjeto therefore sets the id and resolves the tracking and city links, but no other
	 * fields.
	 */
	public List<Roteiro> listarAnterioresOuIgualSomenteID(final Date data, final boolean carregar, final Roteiro.StatusRoteiro... statusRoteiro) throws DAOException {
		Cursor cursor = null;
		try {
			if (statusRoteiro == null || statusRoteiro.length == 0) {
				throw new IllegalArgumentException("Parâmetro statusRoteiro não poder ser nulo nem vazio.");
			}

			List<Roteiro> lista = new ArrayList<Roteiro>();
			StringBuilder where = new StringBuilder();
			where.append("data_visita").append(" <= ? ");
			where.append(" AND (");

			String[] whereArgs = new String[statusRoteiro.length + 1];
			whereArgs[0] = Utils.formatarDate(data, "yyyy-MM-dd");

			for (int i = 0; i < statusRoteiro.length; i++) {
				if (i > 0) {
					where.append(" OR ");
				}
				where.append("status").append(" = ? ");
				whereArgs[i + 1] = statusRoteiro[i].name();
			}

			where.append(")");

			cursor = db.query(tabela, new String[] { "_id" }, where.toString(), whereArgs, null, null, null);
			while (cursor.moveToNext()) {
				Roteiro roteiro = criarObjeto(cursor, carregar);
				if (roteiro != null) {
					lista.add(roteiro);
				}
			}
			return lista;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_listar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Today's route in EXECUCAO or EXECUCAO_ENVIADO with the latest start time, or null when there
	 * is none. The result is also null when criarObjeto rejects that first row, and other matching
	 * rows are not tried.
	 */
	public Roteiro pesquisaRoteiroEmExecucaoDeHoje(final boolean carregar) throws DAOException {
		Cursor cursor = null;
		try {

			StringBuilder whereStatusRoteiro = new StringBuilder();
			whereStatusRoteiro.append("(").append("status").append(" = ? ");
			whereStatusRoteiro.append(" OR ").append("status").append(" = ?) ");
			whereStatusRoteiro.append(" AND ").append("data_visita").append(" = ? ");

			String[] whereArgs = { Roteiro.StatusRoteiro.EXECUCAO.name(), Roteiro.StatusRoteiro.EXECUCAO_ENVIADO.name(), Utils.formatarDate(new Date(), "yyyy-MM-dd") };

			// Sorting by data_hora_inicio DESC puts the most recently started route first, which
			// is the only row read.
			cursor = db.query(tabela, Roteiro.COLUNAS, whereStatusRoteiro.toString(), whereArgs, null, null, "data_hora_inicio DESC");
			if (cursor.moveToNext()) {
				return criarObjeto(cursor, carregar);
			}
			return null;

		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * A route finalised today, either by the promoter or already sent, matched through
	 * data_realizado equal to today's date; returns null when nothing matches.
	 */
	public Roteiro pesquisaUltimoRoteiroExecutadoHoje(final boolean carregar) throws DAOException {
		Cursor cursor = null;
		try {

			StringBuilder whereStatusRoteiro = new StringBuilder();
			whereStatusRoteiro.append("(").append("status").append(" = ? ");
			whereStatusRoteiro.append(" OR ").append("status").append(" = ?) ");
			whereStatusRoteiro.append(" AND ").append("data_realizado").append(" = ? ");

			String[] whereArgs = { Roteiro.StatusRoteiro.FINALIZADO_PROMOTOR.name(), Roteiro.StatusRoteiro.FINALIZADO_ENVIADO.name(), Utils.formatarDate(new Date(), "yyyy-MM-dd") };

			cursor = db.query(tabela, Roteiro.COLUNAS, whereStatusRoteiro.toString(), whereArgs, null, null, "data_realizado DESC");
			if (cursor.moveToNext()) {
				return criarObjeto(cursor, carregar);
			}
			return null;

		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Finds a finalised route whose end timestamp equals data to the second, since both sides are
	 * yyyy-MM-dd HH:mm:ss text; returns the first match or null.
	 */
	public Roteiro pesquisarRoteiroPelaDataHoraFinal(final Date data, final boolean carregar) throws DAOException {
		Cursor cursor = null;
		try {

			StringBuilder whereStatusRoteiro = new StringBuilder();
			whereStatusRoteiro.append("(").append("status").append(" = ? ");
			whereStatusRoteiro.append(" OR ").append("status").append(" = ?) ");
			whereStatusRoteiro.append(" AND ").append("data_hora_final").append(" = ? ");

			String data_Hora_final = Utils.formatarDate(data, "yyyy-MM-dd HH:mm:ss");
			String[] whereArgs = { Roteiro.StatusRoteiro.FINALIZADO_PROMOTOR.name(), Roteiro.StatusRoteiro.FINALIZADO_ENVIADO.name(),
					data_Hora_final };

			cursor = db.query(tabela, Roteiro.COLUNAS, whereStatusRoteiro.toString(), whereArgs, null, null, "data_realizado DESC");
			if (cursor.moveToNext()) {
				return criarObjeto(cursor, carregar);
			}
			return null;

		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Verifica se o rastreamento está ligado à abertura ou ao fechamento de algum roteiro.
	 */
	public boolean pertenceAlgumRoteiro(final Rastreamento rastreamento) throws DAOException {
		Cursor cursor = null;
		try {
			// Matches any link row with this tracking id, opening or closing alike; a single row
			// is enough to return true.
			StringBuilder query = new StringBuilder();
			query.append("SELECT ").append("id_roteiro");
			query.append(", ").append("id_rastreamento");
			query.append(" FROM ").append("roteiro_has_rastreamento");
			query.append(" WHERE ").append("id_rastreamento").append(" = ? ");

			String[] selectionArgs = { String.valueOf(rastreamento.getId()) };

			cursor = db.rawQuery(query.toString(), selectionArgs);
			return cursor.moveToNext();
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(rastreamento.getId()));
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Identifica se existe alguma coordenada não sincronizada ligada ao Roteiro.
	 */
	public boolean existeCoordenadaNaoSincronizada(final Roteiro roteiro) throws DAOException {
		Cursor cursor = null;
		try {
			// Looks in the rastreamento table itself rather than the link table, for a point of
			// this route with sincronizado = 0; LIMIT 1 stops at the first one.
			StringBuilder query = new StringBuilder();
			query.append("SELECT ").append("_id").append(" FROM ").append("rastreamento").append(" rr ");
			query.append(" WHERE ").append("id_roteiro").append(" = ? ");
			query.append(" AND ").append("sincronizado").append(" = ? ");
			query.append(" LIMIT 1");

			String[] selectionArgs = { String.valueOf(roteiro.getId()), String.valueOf(0) };

			cursor = db.rawQuery(query.toString(), selectionArgs);
			return cursor.moveToNext();
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId()));
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Verificar se o roteiro está sendo executado ou foi executado.
	 */
	public boolean estaEmExecucaoOuFoiExecutado(final Roteiro roteiro) throws DAOException {
		// A null route is reported as not executed, without touching the database.
		if (roteiro == null) {
			return false;
		}

		Cursor cursor = null;
		try {
			// True when the stored row has a status other than ABERTO or already has a start time,
			// so a route still ABERTO but started also counts. The stored row is what is checked,
			// not the object's fields.
			StringBuilder query = new StringBuilder();
			query.append("SELECT ").append("_id").append(" FROM ").append("roteiro").append(" r ");
			query.append(" WHERE ").append("_id").append(" = ? ");
			query.append(" AND (").append("status").append(" != ? ");
			query.append(" OR ").append("data_hora_inicio").append(" IS NOT NULL) ");
			query.append(" LIMIT 1");

			String[] selectionArgs = { String.valueOf(roteiro.getId()), Roteiro.StatusRoteiro.ABERTO.name() };

			cursor = db.rawQuery(query.toString(), selectionArgs);
			return cursor.moveToNext();
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId()));
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean existeRoteiroCriadoNoAparelho() throws DAOException {
		Cursor cursor = null;
		try {
			// True as soon as any route with a negative id exists.
			StringBuilder query = new StringBuilder();
			query.append("SELECT ").append("_id");
			query.append(" FROM ").append("roteiro");
			query.append(" WHERE ").append("_id").append(" < ? ");

			String[] selectionArgs = { String.valueOf(0) };

			cursor = db.rawQuery(query.toString(), selectionArgs);
			return cursor.moveToNext();
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean existeRoteiroParaHoje() throws DAOException {
		Cursor cursor = null;
		try {
			// True when at least one route is scheduled for the current date, compared as
			// yyyy-MM-dd text.
			StringBuilder query = new StringBuilder();
			query.append("SELECT ").append("_id");
			query.append(" FROM ").append("roteiro");
			query.append(" WHERE ").append("data_visita").append(" = ? ");

			String[] selectionArgs = { Utils.formatarDate(new Date(), "yyyy-MM-dd") };

			cursor = db.rawQuery(query.toString(), selectionArgs);
			return cursor.moveToNext();
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean existeRoteiro() throws DAOException {
		Cursor cursor = null;
		try {
			// True when the table holds at least one route.
			StringBuilder query = new StringBuilder();
			query.append("SELECT ").append("_id");
			query.append(" FROM ").append("roteiro");
			query.append(" LIMIT 1 ");

			cursor = db.rawQuery(query.toString(), null);
			return cursor.moveToNext();
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar, tabela);
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Moves a route from its current id to newId: first the roteiro row, then id_roteiro in every
	 * dependent table, each matched by the old id. The old id must still be on the object, as
	 * every WHERE clause uses it. Results are combined with &=, and a table with no matching rows
	 * still passes the != -1 check.
	 */
	public boolean atualizarId(Roteiro roteiro, Integer newId) throws DAOException {
		try {
			boolean atualizado = true;
			ContentValues values = new ContentValues();
			values.put("_id", newId);
			atualizado &= (db.update(tabela, values, "_id = ?", new String[] { String.valueOf(roteiro.getId()) }) != -1);

			values = new ContentValues();
			values.put("id_roteiro", newId);
			atualizado &= (db.update("foto_has_roteiro", values, "id_roteiro = ?", new String[] { String.valueOf(roteiro.getId()) }) != -1);

			values = new ContentValues();
			values.put("id_roteiro", newId);
			atualizado &= (db.update("rastreamento", values, "id_roteiro = ?", new String[] { String.valueOf(roteiro.getId()) }) != -1);

			values = new ContentValues();
			values.put("id_roteiro", newId);
			atualizado &= (db.update("roteiro_has_rastreamento", values, "id_roteiro = ?", new String[] { String.valueOf(roteiro.getId()) }) != -1);

			values = new ContentValues();
			values.put("id_roteiro", newId);
			atualizado &= (db.update("roteiro_has_cidade", values, "id_roteiro = ?", new String[] { String.valueOf(roteiro.getId()) }) != -1);

			values = new ContentValues();
			values.put("id_roteiro", newId);
			atualizado &= (db.update("ruptura_produto", values, "id_roteiro = ?", new String[] { String.valueOf(roteiro.getId()) }) != -1);

			values = new ContentValues();
			values.put("id_roteiro", newId);
			atualizado &= (db.update("roteiro_rotina", values, "id_roteiro = ?", new String[] { String.valueOf(roteiro.getId()) }) != -1);

			values = new ContentValues();
			values.put("id_roteiro", newId);
			atualizado &= (db.update("justificativa_nao_visita", values, "id_roteiro = ?",
					new String[] { String.valueOf(roteiro.getId()) }) != -1);

			return atualizado;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, String.valueOf(roteiro.getId()));
			throw new DAOException(mensagem, e);
		}
	}

	public int contar(final Date dataVisita, final Cliente cliente, final boolean servidor) throws DAOException {
		Cursor cursor = null;
		try {
			// calInicio is the current moment, not dataVisita, so the range runs from today's date
			// to the Saturday of dataVisita's week.
			Calendar calInicio = Calendar.getInstance();
			Calendar calFim = Calendar.getInstance();
			calFim.setTime(dataVisita);
			// Setting DAY_OF_WEEK keeps the calendar week and moves to its Saturday; with weeks
			// starting on Sunday, a Wednesday dataVisita gives the Saturday three days later. When
			// that Saturday is before today, the BETWEEN range is empty and the count is 0.
			calFim.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

			StringBuilder query = new StringBuilder();
			query.append("SELECT COUNT(r.").append("_id");
			query.append(") ");
			query.append(" FROM ").append("roteiro").append(" r ");
			query.append(" INNER JOIN ").append("cliente").append(" cli ");
			query.append(" ON r.").append("id_cliente").append(" = cli.").append("_id");
			// When servidor is true and the client belongs to a network, routes of every client
			// with the same id_cliente_central are counted; otherwise only this client's routes.
			// The argument chosen at the first position of selectionArgs follows the same rule.
			if (servidor && cliente.possuiRede()) {
				query.append(" WHERE cli.").append("id_cliente_central").append(" = ? ");
			} else {
				query.append(" WHERE cli.").append("_id").append(" = ? ");
			}
			// BETWEEN on yyyy-MM-dd text includes both ends, and only ABERTO routes are counted.
			query.append(" AND r.").append("data_visita").append(" BETWEEN ").append(" ? AND ? ");
			query.append(" AND r.").append("status").append(" = ? ");

			String[] selectionArgs = { String.valueOf((servidor && cliente.possuiRede() ? cliente.getIdClienteCentral() : cliente.getId())),
					Utils.formatarDate(calInicio.getTime(), "yyyy-MM-dd"), Utils.formatarDate(calFim.getTime(), "yyyy-MM-dd"),
					Roteiro.StatusRoteiro.ABERTO.name() };

			cursor = db.rawQuery(query.toString(), selectionArgs);
			if (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
			return 0;
		} catch (Exception e) {
			String mensagem = Main.getAppContext().getString(R.string.erro_pesquisar_id, tabela, Utils.formatarDate(dataVisita, "dd/MM/yyyy") + " " + cliente.getId());
			throw new DAOException(mensagem, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Saves a route with everything it carries: client, route, routines with their activities and
	 * catalogue items, checklists with questions and options, then the client history. Results are
	 * joined with &=, which does not short-circuit, so each save still runs after an earlier one
	 * returns false. The history saves do not change the returned value.
	 */
	public boolean salvar(Roteiro roteiro, List<HistoricoCliente> listaHistoricoCliente) throws DAOException {
		ClienteDAO clienteDAO = new ClienteDAO(db);
		RoteiroDAO roteiroDAO = new RoteiroDAO(db);
		RotinaDAO rotinaDAO = new RotinaDAO(db);
		RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
		AtividadeDAO atividadeDAO = new AtividadeDAO(db);
		ChecklistDAO checklistDAO = new ChecklistDAO(db);
		PerguntaDAO perguntaDAO = new PerguntaDAO(db);
		OpcaoPerguntaDAO oPerguntaDAO = new OpcaoPerguntaDAO(db);
		ChecklistPerguntaDAO checklistPerguntaDAO = new ChecklistPerguntaDAO(db);
		ProdutoDAO produtoDAO;
		FamiliaDAO familiaDAO;
		GrupoDAO grupoDAO;
		FornecedorDAO fornecedorDAO;

		boolean sucesso = true;
		sucesso &= clienteDAO.salvar(roteiro.getCliente());
		// A separate RoteiroDAO saves the route through salvar(Roteiro), writing its link rows and
		// main row after the client.
		sucesso &= roteiroDAO.salvar(roteiro);

		if (roteiro.getListaRoteiroRotina() != null) {
			for (RoteiroRotina rotina : roteiro.getListaRoteiroRotina()) {
				// The routine itself is saved before its link to the route, then each of its
				// activities.
				sucesso &= rotinaDAO.salvar(rotina.getRotina());
				sucesso &= roteiroRotinaDAO.salvar(rotina);
				for (Atividade atividade : rotina.getAtividades()) {
					sucesso &= atividadeDAO.salvar(atividade);

					// Only one catalogue item is saved per activity, chosen in the order produto,
					// familia, grupo, fornecedor; the first non-null one wins.
					if (atividade.getProduto() != null) {
						produtoDAO = new ProdutoDAO(db);
						sucesso &= produtoDAO.salvar(atividade.getProduto());
					} else if (atividade.getFamilia() != null) {
						familiaDAO = new FamiliaDAO(db);
						sucesso &= familiaDAO.salvar(atividade.getFamilia());
					} else if (atividade.getGrupo() != null) {
						grupoDAO = new GrupoDAO(db);
						sucesso &= grupoDAO.salvar(atividade.getGrupo());
					} else if (atividade.getFornecedor() != null) {
						fornecedorDAO = new FornecedorDAO(db);
						sucesso &= fornecedorDAO.salvar(atividade.getFornecedor());
					} else {
						atividade.getModeloChecklist();
					}
				}
			}
		}

		if (roteiro.getListaChecklist() != null) {
			for (Checklist checklist : roteiro.getListaChecklist()) {
				sucesso &= checklistDAO.salvar(checklist);
				// Each checklist is saved first, then for each of its questions the link row, the
				// question and then each answer option.
				for (ChecklistPergunta pergunta : checklist.getChecklistPerguntas()) {
					sucesso &= checklistPerguntaDAO.salvar(pergunta);
					sucesso &= perguntaDAO.salvar(pergunta.getPergunta());
					for (OpcaoPergunta oPergunta : pergunta.getPergunta().getOpcaoPerguntas()) {
						sucesso &= oPerguntaDAO.salvar(oPergunta);
					}
				}
			}
		}

		if (listaHistoricoCliente != null) {
			HistoricoClienteDAO historicoClienteDAO = new HistoricoClienteDAO(db);
			fornecedorDAO = new FornecedorDAO(db);
			grupoDAO = new GrupoDAO(db);
			familiaDAO = new FamiliaDAO(db);
			produtoDAO = new ProdutoDAO(db);
			// For each history entry the chain is saved from supplier down to product, and the
			// history row comes last, after the product it points to.
			for (HistoricoCliente hist : listaHistoricoCliente) {
				fornecedorDAO.salvar(hist.getProduto().getFamilia().getGrupo().getFornecedor());
				grupoDAO.salvar(hist.getProduto().getFamilia().getGrupo());
				familiaDAO.salvar(hist.getProduto().getFamilia());
				produtoDAO.salvar(hist.getProduto());
				historicoClienteDAO.salvar(hist);
			}
		}

		return sucesso;
	}

}

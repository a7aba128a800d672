/*
 * Supplies route creation screens with active route templates, their routines and activities, and
 * extra activities, and saves data for a route. The getters pass DAOException straight to the
 * caller. The multi-entity save writes the route, routines, activities, checklists and checklist
 * questions in one transaction. Any DAOException ends that transaction without success and reaches
 * the caller.
 */
package br.com.cylavo.promoter.helper;

import android.content.Context;

import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.AtividadeExtraDAO;
import br.com.cylavo.promoter.dao.ChecklistDAO;
import br.com.cylavo.promoter.dao.ChecklistPerguntaDAO;
import br.com.cylavo.promoter.dao.ClienteDAO;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.dao.RoteiroPadraoDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.dao.RotinaDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.AtividadeExtra;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.ChecklistPergunta;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroPadrao;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Rotina;

import java.util.List;

public class RoteiroCriarUIHelper extends BaseUIHelper {

	private final Context context;	
	
	public RoteiroCriarUIHelper(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Lists the active templates, ordered by the descricao column.
	 */
	public List<RoteiroPadrao> getListaRoteiroPadrao() throws DAOException {
		return new RoteiroPadraoDAO(db).listarAtivos(true, "descricao");
	}

	public List<RoteiroRotina> getListaRoteiroRotina(RoteiroPadrao roteiroPadrao) throws DAOException {
		return new RoteiroRotinaDAO(db).listar(roteiroPadrao, true);
	}

	public List<Atividade> getListaAtividades(RoteiroRotina roteiroRotina) throws DAOException {
		return new AtividadeDAO(db).listar(roteiroRotina, true, "descricao_atividade");
	}

	/**
	 * Inserts the client only when a lookup by its id finds no row. The lookup runs before any
	 * transaction is opened.
	 */
	public void salvarCliente(Cliente cliente) throws DAOException {
		try {
			if (new ClienteDAO(db).pesquisar(cliente.getId(), new String[]{"_id"}, false) == null) {
				db.beginTransactionWithListener(TransactionListener.getInstance());
				new ClienteDAO(db).salvar(cliente);
				db.setTransactionSuccessful();
			}
		} catch (DAOException e) {
			throw e;
		} finally {
			// The transaction is opened only on the insert path, so the inTransaction check keeps
			// endTransaction from being called when none was begun.
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Returns the AND of every DAO save result. roteirosRotinas and atividades must not be null,
	 * while checklists and checklistPerguntas may be null and are then skipped.
	 */
	public boolean salvarRetornoRoteiro(Roteiro roteiro, List<RoteiroRotina> roteirosRotinas, List<Atividade> atividades, List<Checklist> checklists, List<ChecklistPergunta> checklistPerguntas) throws DAOException {
		boolean result = false;

		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());

			RoteiroRotinaDAO roteiroRotinaDAO = new RoteiroRotinaDAO(db);
			AtividadeDAO atividadeDAO = new AtividadeDAO(db);
			ChecklistDAO checklistDAO = new ChecklistDAO(db);
			ChecklistPerguntaDAO checklistPerguntaDAO = new ChecklistPerguntaDAO(db);

			RoteiroDAO roteiroDAO = new RoteiroDAO(db);
			result = roteiroDAO.salvar(roteiro);

			for (RoteiroRotina roteiroRotina : roteirosRotinas) {
				// The non-short-circuit &= still runs every later save after one returns false.
				// Saves returning true, false, true yield false.
				result &= roteiroRotinaDAO.salvar(roteiroRotina);
			}

			for (Atividade atividade : atividades) {
				result &= atividadeDAO.salvar(atividade);
			}

			if (checklists != null) {
				for (Checklist checklist : checklists) {
					result &= checklistDAO.salvar(checklist);
				}
			}

			if (checklistPerguntas != null) {
				for (ChecklistPergunta checklistPergunta : checklistPerguntas) {
					result &= checklistPerguntaDAO.salvar(checklistPergunta);
				}
			}

			// Committed even when result is false. Only an exception rolls the writes back.
			db.setTransactionSuccessful();
		} catch (DAOException ex) {
			throw ex;
		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}

		return result;
	}

	public Rotina getRotina() throws DAOException {
		return new RotinaDAO(db).pesquisarAtividadeExtra();
	}

	public List<AtividadeExtra> getAtividadesExtra() throws DAOException {
		return new AtividadeExtraDAO(db).listar(true);
	}

	/**
	 * Writes the route directly, without opening a transaction of its own.
	 */
	public void editarRoteiro(Roteiro roteiro) throws DAOException {
		new RoteiroDAO(db).salvar(roteiro);
	}

}

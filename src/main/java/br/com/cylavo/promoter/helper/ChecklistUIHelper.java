/*
 * Serves the checklist screen: it reads a checklist, its questions in sequence order, each
 * question's answer options and any saved answer, and it writes answers and the finished checklist
 * through DAOs built on the inherited db handle. The question, option and answer reads pass
 * DAOException up to the caller. getChecklist, salvar and finalizar handle their own failures.
 * Both write methods open a transaction with the shared TransactionListener, mark it successful
 * only after the save returns, and end it in finally. On error they log through
 * Main.handleException, show an error alert on the screen and return false.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.ChecklistDAO;
import br.com.cylavo.promoter.dao.ChecklistPerguntaDAO;
import br.com.cylavo.promoter.dao.ExecucaoChecklistDAO;
import br.com.cylavo.promoter.dao.OpcaoPerguntaDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.ChecklistPergunta;
import br.com.cylavo.promoter.model.ExecucaoChecklist;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoter.ui.ChecklistUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;
import java.util.List;

/**
 * Classe helper para a tela {@link ChecklistUI}.
 * 
 */
public class ChecklistUIHelper extends BaseUIHelper {

	/**
	 * Screen used for its string resources and as the owner of error dialogs.
	 */
	private final ChecklistUI checklistUI;

	public ChecklistUIHelper(ChecklistUI checklistUI) {
		super(checklistUI);
		this.checklistUI = checklistUI;
	}

	public List<OpcaoPergunta> getListaOpcaoPergunta(Pergunta pergunta)
			throws DAOException {
		OpcaoPerguntaDAO dao = new OpcaoPerguntaDAO(db);
		return dao.listar(pergunta, false);
	}

	public List<ChecklistPergunta> getListaChecklistPergunta(
			Checklist checklist) throws DAOException {
		ChecklistPerguntaDAO dao = new ChecklistPerguntaDAO(db);
		// Questions come back ordered by the sequencia column.
		return dao.listar(checklist, true, "sequencia");
	}

	public ExecucaoChecklist getExecucaoChecklist(Checklist checklist,
			Pergunta pergunta) throws DAOException {
		ExecucaoChecklistDAO dao = new ExecucaoChecklistDAO(db);
		return dao.pesquisar(checklist, pergunta, false);
	}

	public boolean salvar(ExecucaoChecklist execucaoChecklist) {
		boolean salvo = false;
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			// Clears the synchronized flag before every save, so an edited answer is stored as not
			// yet synchronized.
			execucaoChecklist.setSincronizado(false);
			ExecucaoChecklistDAO dao = new ExecucaoChecklistDAO(db);
			dao.salvar(execucaoChecklist);
			db.setTransactionSuccessful();
			salvo = true;
		} catch (Exception e) {
			Main.handleException(e);
			salvo = false;
			UIUtils.createAlertDialog(checklistUI, TipoAlerta.ERRO,
					checklistUI.getString(R.string.erro_salvar,
							checklistUI.getString(R.string.str_resposta))
							+ ": " + e.getMessage(), null, null, null).show();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return salvo;
	}

	public boolean finalizar(Checklist checklist) {
		boolean salvo = false;
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());
			// The flag is set on the caller's object before the save, so it stays set in memory
			// even when the save fails and false is returned.
			checklist.setExecutado(true);
			ChecklistDAO dao = new ChecklistDAO(db);
			dao.salvar(checklist);
			db.setTransactionSuccessful();
			// Stores the finish time as a ULTIMA_ATIVIDADE preference string, written only after
			// the checklist save has returned.
			Utils.putPreferencia(String.class, checklistUI,
					"ULTIMA_ATIVIDADE",
					Utils.formatarDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			salvo = true;

		} catch (Exception e) {
			Main.handleException(e);
			salvo = false;
			UIUtils.createAlertDialog(
					checklistUI,
					TipoAlerta.ERRO,
					checklistUI.getString(R.string.erro_salvar,
							checklistUI.getString(R.string.str_checklist))
							+ ": " + e.getMessage(), null, null, null).show();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return salvo;
	}

	public Checklist getChecklist(Integer id) {
		Checklist checklist = null;
		try {
			ChecklistDAO dao = new ChecklistDAO(db);
			// On DAOException the error is only logged, with no alert, and null is returned, so
			// callers must check for null.
			checklist = dao.pesquisar(id, Checklist.COLUNAS, true);
		} catch (DAOException e) {
			Main.handleException(e);
			checklist = null;
		}
		return checklist;
	}

}

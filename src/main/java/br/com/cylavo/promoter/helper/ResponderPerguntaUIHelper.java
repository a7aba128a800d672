/*
 * Loads the question, its answer options and any saved checklist execution for an activity, and
 * writes answers and activity completion back to the database. The three readers catch any
 * failure, show an error dialog on the screen and return null. salvar and finalizar each run
 * inside their own database transaction and report success as a boolean instead of throwing.
 * finalizar also decides whether the activity's route routine counts as executed, and stores the
 * last execution time in the preferences.
 */
package br.com.cylavo.promoter.helper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.AtividadeDAO;
import br.com.cylavo.promoter.dao.ExecucaoModeloChecklistAtividadeDAO;
import br.com.cylavo.promoter.dao.OpcaoPerguntaDAO;
import br.com.cylavo.promoter.dao.PerguntaDAO;
import br.com.cylavo.promoter.dao.RoteiroRotinaDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAtividade;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.ui.ResponderPerguntaUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;
import java.util.List;

public class ResponderPerguntaUIHelper extends BaseUIHelper{

	private final ResponderPerguntaUI responderPerguntaUI;

	public ResponderPerguntaUIHelper(ResponderPerguntaUI responderPerguntaUI) {
		super(responderPerguntaUI);
		this.responderPerguntaUI = responderPerguntaUI;
	}

	/**
	 * Returns null, not an empty list, when the lookup fails, after the error dialog has been
	 * shown, so callers must check for null.
	 */
	public List<OpcaoPergunta> getListaOpcaoPergunta(Pergunta pergunta) throws DAOException {
		List<OpcaoPergunta> result = null;
		try {
			result = new OpcaoPerguntaDAO(db).listar(pergunta, false);
		} catch (Exception e) {
			UIUtils.createAlertDialog(responderPerguntaUI, TipoAlerta.ERRO, responderPerguntaUI.getString(R.string.erro_listar_opcao_pergunta) + e.getMessage(), null, null, null).show();
		}
		return result;
	}

	/**
	 * Like the other readers, a failed lookup leaves result null and shows the message text
	 * followed by the exception message.
	 */
	public Pergunta getPergunta(Atividade atividade) {
		Pergunta result = null;
		try {
			result = new PerguntaDAO(db).pesquisar(atividade, true);
		} catch (Exception e) {
			UIUtils.createAlertDialog(responderPerguntaUI, TipoAlerta.ERRO, responderPerguntaUI.getString(R.string.erro_pesquisar_pergunta) + e.getMessage(), null, null, null).show();
		}
		return result;
	}

	/**
	 * Returns null both when no execution is stored for this activity and question and when the
	 * lookup fails.
	 */
	public ExecucaoModeloChecklistAtividade getExecucaoModeloChecklist(Atividade atividade, Pergunta pergunta) throws DAOException {
		ExecucaoModeloChecklistAtividade result = null;
		try {
			result = new ExecucaoModeloChecklistAtividadeDAO(db).pesquisar(atividade, pergunta, false);
		} catch (Exception e) {
			UIUtils.createAlertDialog(responderPerguntaUI, TipoAlerta.ERRO, responderPerguntaUI.getString(R.string.erro_pesquisar_execucao_checklist) + e.getMessage(), null, null, null).show();
		}
		return result;
	}

	public boolean salvar(ExecucaoModeloChecklistAtividade atividade) {
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());

			// The record is marked as not synchronized on every save, including a re-save of an
			// answer that was already stored.
			atividade.setSincronizado(Boolean.FALSE);

			new ExecucaoModeloChecklistAtividadeDAO(db).salvar(atividade);

			// Reached only if the DAO write did not throw; endTransaction in the finally block
			// then commits, otherwise it rolls the write back.
			db.setTransactionSuccessful();

			return true;
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(responderPerguntaUI, TipoAlerta.ERRO, responderPerguntaUI.getString(R.string.erro_salvar_resposta) + ": " + e.getMessage(), null, null, null).show();
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Marks the activity executed with the current time, saves it, and may mark its route routine
	 * executed. All writes commit together or not at all.
	 */
	public boolean finalizar(Atividade atividade) {
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());

			AtividadeDAO atividadeDAO = new AtividadeDAO(db);

			atividade.setExecutado(Boolean.TRUE);
			atividade.setDataHoraExecucao(new Date());

			atividadeDAO.salvar(atividade);

			// With this preference on, the routine is closed only once no mandatory activity in it
			// is still unexecuted. With it off, finishing any one activity closes the routine.
			if (Utils.getPreferencia(Boolean.class, responderPerguntaUI, "FINALIZAR_ROTEIRO_COMPLETO")) {

				if (!atividadeDAO.existeAtividadeObrigatoriaNaoExecutada(atividade.getRoteiroRotina())) {
					RoteiroRotina rotina = atividade.getRoteiroRotina();

					// Skips the extra write when the routine is already marked executed.
					if (!rotina.getExecutado()) {
						rotina.setExecutado(Boolean.TRUE);
						new RoteiroRotinaDAO(db).salvar(rotina);
					}
				}
			} else {
				RoteiroRotina rotina = atividade.getRoteiroRotina();

				if (!rotina.getExecutado()) {
					rotina.setExecutado(Boolean.TRUE);
					new RoteiroRotinaDAO(db).salvar(rotina);
				}
			}

			// The preference is not part of the database transaction, so it is not undone if a
			// later step rolls the transaction back.
			Utils.putPreferencia(String.class, responderPerguntaUI, "ULTIMA_ATIVIDADE", Utils.formatarDate(atividade.getDataHoraExecucao(), "yyyy-MM-dd HH:mm:ss"));

			db.setTransactionSuccessful();

			return true;
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(responderPerguntaUI, TipoAlerta.ERRO, responderPerguntaUI.getString(R.string.erro_salvar_atividade) + ": " + e.getMessage(), null, null, null).show();
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}

}

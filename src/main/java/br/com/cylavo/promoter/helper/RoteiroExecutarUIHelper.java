/*
 * Lists promoters and supervisors, finds the promoter registered for a device IMEI, and starts
 * background route search or download through RoteiroAsyncTask. The field keeps only the most
 * recently started task, so cancelling reaches only that one. salvar stores a route with its
 * client history in a single transaction and passes any failure to the caller.
 */
package br.com.cylavo.promoter.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.asynctask.RoteiroAsyncTask;
import br.com.cylavo.promoter.dao.PromotorDAO;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.dao.SupervisorDAO;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoterandroid.R;

import java.util.Date;
import java.util.List;

public class RoteiroExecutarUIHelper extends BaseUIHelper{

	private final Context context;
	private RoteiroAsyncTask roteiroAsyncTask;

	public RoteiroExecutarUIHelper(Context context) {
		super(context);
		this.context = context;
	}

	public List<Promotor> getListaPromotor() throws DAOException {
		return new PromotorDAO(db).listarAtivos(true, "nome");
	}

	public List<Promotor> getListaPromotor(Supervisor supervisor) throws DAOException {
		return new PromotorDAO(db).listarAtivos(supervisor, true);
	}

	public List<Supervisor> getListaSupervisores() throws DAOException {
		return new SupervisorDAO(db).listarAtivos(true, "nome");
	}

	public Promotor restaurarPromotorAparelho(String imei) throws DAOException {
		return new PromotorDAO(db).listarPromotorPorImei(imei, true);
	}

	/**
	 * Runs on the shared thread pool, so it can overlap other AsyncTasks instead of waiting in the
	 * default serial queue. The handler is passed to the task along with the promoter and date.
	 */
	public void buscarRoteiros(Handler handler, Promotor promotor, Date data) {
		try {
			roteiroAsyncTask = new RoteiroAsyncTask(context, handler, promotor, data);
			roteiroAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(context, TipoAlerta.ERRO, context.getString(R.string.erro_buscar_roteiro) + ": " + e.getMessage(), null, null, null).show();
		}
	}

	/**
	 * Uses the task constructor that takes a route, with a null second argument, instead of the
	 * promoter and date form used for searching.
	 */
	public void baixarRoteiro(Handler handler, Roteiro roteiro) {
		try {
			roteiroAsyncTask = new RoteiroAsyncTask(context, handler, roteiro, null);
			roteiroAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(context, TipoAlerta.ERRO, context.getString(R.string.erro_buscar_roteiro) + ": " + e.getMessage(), null, null, null).show();
		}
	}

	/**
	 * Dismisses the task's progress before cancelling it with interruption allowed. Clearing the
	 * field makes a second call do nothing.
	 */
	public void cancelarBuscaRoteiros() {
		if (roteiroAsyncTask != null) {
			roteiroAsyncTask.progressDismiss();
			roteiroAsyncTask.cancel(true);
			roteiroAsyncTask = null;
		}
	}

	public boolean salvar(Roteiro roteiro, List<HistoricoCliente> clientes) throws DAOException {
		boolean result = false;
		try {
			db.beginTransactionWithListener(TransactionListener.getInstance());

			//Salvar roteiro
			RoteiroDAO roteiroDAO = new RoteiroDAO(db);
			result = roteiroDAO.salvar(roteiro, clientes);

			db.setTransactionSuccessful();
			// Ends the committed transaction here, so the inTransaction check in finally finds
			// nothing open and does not end it twice.
			db.endTransaction();
		} catch (Exception e) {
			throw e;
		} finally {
			// Reached with an open transaction only when something threw before commit, so ending
			// it rolls the route save back before the exception propagates.
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
		return result;
	}

}

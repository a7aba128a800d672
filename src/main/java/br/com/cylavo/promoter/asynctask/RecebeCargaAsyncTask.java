/*
 * Shows a horizontal progress dialog while ThreadSincroniza processes a load, polling that class's
 * static fields once a second from the background thread. The RECEBIMENTO_MANUAL preference is
 * true for the duration of the run. When the wait ends, the handler path restarts PromoterService
 * and the other path reports a load that was not received. The activity closes whenever
 * CARGA_RECEBIDA is true.
 */
package br.com.cylavo.promoter.asynctask;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.service.PromoterService;
import br.com.cylavo.promoter.thread.ThreadSincroniza;
import br.com.cylavo.promoter.ui.LiberacaoUI;
import br.com.cylavo.promoter.ui.RecebeCargaUI;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

public class RecebeCargaAsyncTask extends AsyncTask<Void, Integer, Void> {
	private static final String TAG = "br.com.cylavo.promoter.asynctask.RecebeCargaAsyncTask";
	/**
	 * One-minute wait in milliseconds while no processing is seen; also the dialog's initial
	 * maximum.
	 */
	private static final int TEMPO_MAXIMO = 1000 * 60;
	private final RecebeCargaUI context;
	private final Handler handler;
	private ProgressDialog dialog;
	private boolean processando = false;

	public RecebeCargaAsyncTask(final RecebeCargaUI context, final Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(final Void... params) {
		//Setando a variavel que seta se o recebimento é o manual ou não
		Utils.putPreferencia(Boolean.class, context, "RECEBIMENTO_MANUAL", true);

		int tempoDecorrido = 0;

		// The loop stops as soon as ThreadSincroniza.executando is false. Until processing is
		// seen, it also stops at the limit: checked at 60000 ms, it runs once more and exits at
		// 61000. Once cargaReenviada or processandoCarga is seen, processando stays true and only
		// executando ends the wait.
		while (ThreadSincroniza.executando && (processando || tempoDecorrido <= TEMPO_MAXIMO)) {

			if (ThreadSincroniza.cargaReenviada || ThreadSincroniza.processandoCarga) {
				if (!processando) {
					processando = true;
					tempoDecorrido = 0;
				}
			}

			SystemClock.sleep(1000);
			tempoDecorrido += 1000;

			// linhasLidas is published every second, even before processing starts.
			publishProgress(ThreadSincroniza.linhasLidas);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(final Integer... params) {
		super.onProgressUpdate(params);
		dialog.setProgress(params[0]);
		// Message and maximum switch to the load's text and total line count only after processing
		// begins; before that the maximum stays TEMPO_MAXIMO.
		if (processando) {
			dialog.setMessage(ThreadSincroniza.mensagemProcessandoCarga);
			dialog.setMax(ThreadSincroniza.numeroTotalDeLinhas);
		}
	}

	@Override
	protected void onPostExecute(final Void result) {

		try {
			Utils.putPreferencia(Boolean.class, context, "RECEBIMENTO_MANUAL", false);

			// With a handler, it restarts PromoterService, then waits 3 s on another thread, not on
			// this one, and sends an empty message.
			if (handler != null) {
				final Intent mIntent = new Intent(context, PromoterService.class);
				context.startService(mIntent);
				new Thread(new Runnable() {
					@Override
					public void run() {
						SystemClock.sleep(3000);
						final Message message = new Message();
						handler.sendMessage(message);
					}
				}).start();
			} else {

				// Without a handler, a load not marked received opens LiberacaoUI with
				// BLOQUEIO_CARGA when BLOQUEAR_CARGA_INICIAL is set, and otherwise posts an error
				// notification.
				if (!Utils.getPreferencia(Boolean.class, context, "CARGA_RECEBIDA")) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					if (Utils.getPreferencia(Boolean.class, context, "BLOQUEAR_CARGA_INICIAL")) {
						final Intent irLiberacao = new Intent(context, LiberacaoUI.class);
						irLiberacao.putExtra("TIPO_CALCULO_SENHA", LiberacaoUI.BLOQUEIO_CARGA);
						context.startActivity(irLiberacao);
					} else {
						UIUtils.criaNotificacao(context, context.getResources().getString(R.string
										.label_erro),
								context.getResources().getString(R.string
										.label_erro_receber_carga), null, false);
					}

				}
			}

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (Utils.getPreferencia(Boolean.class, context, "CARGA_RECEBIDA")) {
				context.finish();
			}
		} catch (Exception ex) {
			Main.handleException(ex);
		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		// A null format hides the numeric count text under the bar.
		dialog.setProgressNumberFormat(null);

		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		dialog.setTitle(context.getString(R.string.aguarde));
		if (handler != null) {
			dialog.setMessage(context.getString(R.string.iniciando_conexao));
		} else {
			dialog.setMessage(context.getString(R.string.verificando_carga));
		}
		dialog.setMax(TEMPO_MAXIMO);
		dialog.setCancelable(false);
		dialog.show();
	}

}

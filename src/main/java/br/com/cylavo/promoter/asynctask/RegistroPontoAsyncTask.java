/*
 * Closes out the previous day's time-clock record when the app starts work. In the background it
 * reads the stored time of the last activity. If that time falls on an earlier day and the
 * USAR_HORARIO_ULTIMA_ATIVIDADE_COMO_PONTO preference is on, it adds that time as a punch to the
 * matching RegistroPonto, saves it and opens ShutdownActivity. Callers get the task through
 * getInstance, which keeps one static instance. The constructor registers with AcessandoBanco, and
 * salvarFimTrabalho releases that registration in its finally block. On the UI thread the
 * ValidaHorario check runs after the background work.
 */
package br.com.cylavo.promoter.asynctask;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.dao.RegistroPontoDAO;
import br.com.cylavo.promoter.db.AcessandoBanco;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.model.RegistroPonto;
import br.com.cylavo.promoter.registroponto.ValidaHorario;
import br.com.cylavo.promoter.ui.ShutdownActivity;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.Calendar;
import java.util.Date;

public class RegistroPontoAsyncTask extends AsyncTask<Void, Void, Void> {

	private final Context context;
	private static final String TAG = RegistroPontoAsyncTask.class.getName();
	/**
	 * Shared task handed out by getInstance. It is replaced whenever the previous one has
	 * finished, or was cancelled while still running.
	 */
	private static RegistroPontoAsyncTask instance;
	private PromoterDatabaseHelper helper;
	/**
	 * Message returned by ValidaHorario.validar(false). It is reset to null for the block messages
	 * that validarHorario chooses to ignore.
	 */
	private String validarHorario = null;

	public RegistroPontoAsyncTask(final Context context) {
		super();
		this.context = context;
		helper = PromoterDatabaseHelper.getInstance(context);

		// Registers this task as a database user. The matching liberar call is in the finally
		// block of salvarFimTrabalho.
		AcessandoBanco.getInstance().usar(getClass().toString());
	}

	/**
	 * While a non-cancelled instance is running, shows a toast and returns null. Otherwise it
	 * returns a pending instance unchanged, or builds a new one when there is none, the last one
	 * finished, or the running one was cancelled. A new instance starts as PENDING, so the
	 * cancelled branch also ends at the PENDING return.
	 */
	public static RegistroPontoAsyncTask getInstance(final Context context) {
		if (instance != null && instance.getStatus() == Status.RUNNING) {
			if (!instance.isCancelled()) {
				Toast.makeText(context, "RegistroPontoAsyncTask já está em execução.", Toast.LENGTH_SHORT).show();
				return null;
			} else {
				instance = new RegistroPontoAsyncTask(context);
			}
		}

		if (instance != null && instance.getStatus() == Status.PENDING) {
			return instance;
		}

		if (instance != null && instance.getStatus() == Status.FINISHED) {
			instance = new RegistroPontoAsyncTask(context);
		}

		if (instance == null) {
			instance = new RegistroPontoAsyncTask(context);
		}

		return instance;
	}

	@Override
	protected Void doInBackground(final Void... params) {
		salvarFimTrabalho();
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PromoterLog.log(context, getClass().getName(), "Iniciando RegistroPontoAsyncTask");
	}

	@Override
	protected void onPostExecute(final Void result) {
		super.onPostExecute(result);
		validarHorario();
		PromoterLog.log(context, getClass().getName(), "Finalizando RegistroPontoAsyncTask");
	}

	private void validarHorario() {
		PromoterLog.log(context, getClass().getName(), "validando horario");
		final ValidaHorario validaHorario = new ValidaHorario(context);
		validarHorario = validaHorario.validar(false);

		if (validarHorario != null) {
			// The lunch-return and start-of-work block messages are always dropped. An
			// end-of-hours message is matched with startsWith on the first 36 characters of its
			// resource string. It is kept only when the last activity may be used as the punch.
			if (validarHorario.equals(context.getString(R.string.erro_bloqueio_retorno_almoco)) || validarHorario.equals(context.getString(R.string.erro_bloqueio_inicio_trabalho))) {
				validarHorario = null;
			} else if (validarHorario.startsWith(context.getString(R.string.erro_bloqueio_horario_fim).substring(0, 36))) {
				if (!Utils.<Boolean> getPreferencia(Boolean.class, context, "USAR_HORARIO_ULTIMA_ATIVIDADE_COMO_PONTO")) {
					validarHorario = null;
				}
			}
		}
	}

	private void salvarFimTrabalho() {
		final SQLiteDatabase db = helper.getWritableDatabase();

		try {
			final RegistroPontoDAO registroPontoDAO = new RegistroPontoDAO(db);

			// The preference holds text in the yyyy-MM-dd HH:mm:ss pattern. A null result skips
			// all of the work and leaves the preference untouched.
			final Date horaAtividade = Utils.parseDate(Utils.<String> getPreferencia(String.class, context, "ULTIMA_ATIVIDADE"), "yyyy-MM-dd HH:mm:ss");

			PromoterLog.log(context, getClass().getName(), "Hora da ultima atividade=" + horaAtividade);

			if (horaAtividade != null) {
				final Calendar today = Calendar.getInstance();
				final Date hj = today.getTime();
				final Date inicio = Utils.getInicio(hj);

				// Compares the start of the activity's day with the start of today. An activity
				// from today leaves both the record and the preference alone.
				if (!Utils.getInicio(horaAtividade).equals(inicio)) {

					PromoterLog.log(context, getClass().getName(), "Ultima atividade é de dia diferente do atual");

					if (Utils.<Boolean> getPreferencia(Boolean.class, context, "USAR_HORARIO_ULTIMA_ATIVIDADE_COMO_PONTO")) {

						PromoterLog.log(context, getClass().getName(), "Esta ativo para usar a ultima atividade como ponto");

						final RegistroPonto registroPonto = registroPontoDAO.pesquisar(horaAtividade, true);

						if (registroPonto != null) {
							PromoterLog.log(context, getClass().getName(), "Encontrado registro de ponto " + registroPonto.toString());

							final boolean inicioTrabalho = (registroPonto.getInicioTrabalho() != null);
							final boolean saidaAlmoco = (registroPonto.getSaidaAlmoco() != null);
							final boolean retornoAlmoco = (registroPonto.getRetornoAlmoco() != null);
							final boolean fimTrabalho = (registroPonto.getFimTrabalho() != null);

							// A punch is added only where a work segment is open: work started
							// with no lunch exit, or lunch returned with no end of work. For
							// example, a record with start and lunch exit but no lunch return
							// matches neither case and is left unchanged.
							if (inicioTrabalho && !saidaAlmoco || retornoAlmoco && !fimTrabalho) {

								registroPonto.adicionarBatida(horaAtividade);

								db.beginTransactionWithListener(TransactionListener.getInstance());

								final boolean salvou = registroPontoDAO.salvar(registroPonto);

								if (!salvou) {

									final RegistroPonto atual = new RegistroPontoDAO(db).pesquisar(horaAtividade, false);

									Main.handleException(new PromoterException("Não conseguiu registrar ponto " + atual.toString() + " em RegistroPontoAsyncTask.salvarFimTrabalho()"));
								}

								// The transaction is marked successful even when salvar returned
								// false. In that case the failure is only reported, with the
								// record re-read using the false flag, and the app still shuts
								// down.
								db.setTransactionSuccessful();
								db.endTransaction();

								if (salvou) {
									Main.handleException(new PromoterException("Ponto registrado " + registroPonto + " em RegistroPontoAsyncTask.salvarFimTrabalho()"));
								}

								// The shutdown happens only on this branch, right after a punch
								// was added and the save was attempted.
								fecharAplicacao();
							}
						}
					}

					// Runs for any earlier-day activity, whether or not a punch was added. The
					// next run therefore finds no previous activity to process.
					Utils.putPreferencia(String.class, context, "ULTIMA_ATIVIDADE", "");
				}
			}
		} catch (final Exception e) {
			Main.handleException(e);
			Log.e(TAG, "Erro ao salvar fim de trabalho do dia anterior", e);
		} finally {
			// Ends a transaction that an exception left open between beginTransactionWithListener
			// and endTransaction.
			if (db.inTransaction()) {
				db.endTransaction();
			}

			AcessandoBanco.getInstance().liberar(getClass().toString());

			// The shared helper is closed and dropped only when AcessandoBanco reports no other
			// registered user.
			if (!AcessandoBanco.getInstance().emUso()) {
				helper.close();
				helper = null;
			}
		}
	}

	/**
	 * Reports the shutdown through Main.handleException and starts ShutdownActivity from the Main
	 * instance. FLAG_ACTIVITY_CLEAR_TASK works only together with FLAG_ACTIVITY_NEW_TASK, so the
	 * new activity replaces the whole current task.
	 */
	private void fecharAplicacao() {
		Main.handleException(new PromoterException("Fechando TradePro"));

		final Context c = Main.getInstance();

		final Intent i = new Intent(c, ShutdownActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(i);

	}
}

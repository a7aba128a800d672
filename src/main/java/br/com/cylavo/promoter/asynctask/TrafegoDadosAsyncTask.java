/*
 * Records the app's and the mobile network's byte counters as a TrafegoDados row. Each row stores
 * the running totals and the traffic since the last stored row, and a row is saved only when a
 * counter changed or no row exists yet. The constructor registers the task with AcessandoBanco.
 * salvarTrafegoDados releases that registration in its finally block and closes the shared helper
 * when no other user remains.
 */
package br.com.cylavo.promoter.asynctask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Process;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.dao.HistoricoPromotorDAO;
import br.com.cylavo.promoter.dao.TrafegoDadosDAO;
import br.com.cylavo.promoter.db.AcessandoBanco;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.model.HistoricoPromotor;
import br.com.cylavo.promoter.model.TrafegoDados;
import br.com.cylavo.promoter.utils.Utils;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

public class TrafegoDadosAsyncTask extends AsyncTask<Void, Void, Void> {
	private final Context context;
	private PromoterDatabaseHelper helper;
	private static final String TAG = TrafegoDadosAsyncTask.class.getName();

	public TrafegoDadosAsyncTask(final Context context) {
		super();
		this.context = context;

		helper = PromoterDatabaseHelper.getInstance(context);

		AcessandoBanco.getInstance().usar(getClass().toString());
	}

	@Override
	protected Void doInBackground(final Void... params) {
		salvarTrafegoDados();
		return null;
	}

	/**
	 * Neste método as estatisticas de tráfego sao coletadas e armazenadas no
	 * banco de dados. Salva somente caso tenha ocorrido mudanca nos valores
	 * absolutos das estatisticas.
	 */

	@SuppressLint("NewApi")
	public void salvarTrafegoDados() {
		final SQLiteDatabase db = helper.getWritableDatabase();

		try {

			final TrafegoDados trafegoDados = new TrafegoDados();
			boolean mudou = false;
			// TrafficStats counts bytes since boot and can return UNSUPPORTED (-1). A negative sum
			// is therefore clamped to zero.
			long acumuladoPromoter = TrafficStats.getUidTxBytes(Process.myUid()) + TrafficStats.getUidRxBytes(Process.myUid());
			long trafegadoPromoter = 0;

			if (acumuladoPromoter < 0) {
				acumuladoPromoter = 0;
			}

			long acumulado3g = TrafficStats.getMobileTxBytes() + TrafficStats.getMobileRxBytes();
			long trafegado3g = 0;

			if (acumulado3g < 0) {
				acumulado3g = 0;
			}

			final TrafegoDadosDAO trafegoDadosDAO = new TrafegoDadosDAO(db);

			final TrafegoDados ultimoTrafegoDados = trafegoDadosDAO.pesquisarUltimo();

			trafegoDados.setDataHora(new Date());
			trafegoDados.setSincronizado(false);

			if (ultimoTrafegoDados != null) {
				// Calcula o trafego desde o ultimo registro

				if (acumuladoPromoter > ultimoTrafegoDados.getAcumuladoPromoter()) {
					// Each counter is handled the same way. Above the last total, the traffic is
					// the difference: a total of 5000 then 8000 gives 3000. Below it, the counter
					// has restarted, as after a reboot, so the whole new total counts: 5000 then
					// 1200 gives 1200. An equal total leaves traffic at zero and does not set
					// mudou.
					trafegadoPromoter = acumuladoPromoter - ultimoTrafegoDados.getAcumuladoPromoter();
					mudou = true;

				} else if (acumuladoPromoter < ultimoTrafegoDados.getAcumuladoPromoter()) {
					trafegadoPromoter = acumuladoPromoter;
					mudou = true;
				}

				if (acumulado3g > ultimoTrafegoDados.getAcumulado3g()) {
					trafegado3g = acumulado3g - ultimoTrafegoDados.getAcumulado3g();
					mudou = true;

				} else if (acumulado3g < ultimoTrafegoDados.getAcumulado3g()) {
					trafegado3g = acumulado3g;
					mudou = true;
				}

				trafegoDados.setAcumuladoPromoter(acumuladoPromoter);
				trafegoDados.setTrafegadoPromoter(trafegadoPromoter);
				trafegoDados.setAcumulado3g(acumulado3g);
				trafegoDados.setTrafegado3g(trafegado3g);

			} else {
				// Inicializar
				trafegoDados.setAcumuladoPromoter(acumuladoPromoter);
				// With no previous row, the current totals become the baseline, and a first row is
				// saved with zero traffic.
				trafegoDados.setTrafegadoPromoter(0);
				trafegoDados.setAcumulado3g(acumulado3g);
				trafegoDados.setTrafegado3g(0);
				mudou = true;
			}

			// The transaction is begun and committed whether or not a row is saved. The finally
			// block ends it only when an exception left it open.
			db.beginTransactionWithListener(TransactionListener.getInstance());

			if (mudou) {
				new TrafegoDadosDAO(db).salvar(trafegoDados);
			}

			db.setTransactionSuccessful();
			db.endTransaction();

			final NumberFormat nf = NumberFormat.getInstance(Utils.getLocale());
			nf.setMinimumFractionDigits(2);
			nf.setMaximumFractionDigits(2);

			// Verifica se o ultimo registro de espaco livre no cartao SD tem menos de 15 minutos
			final HistoricoPromotorDAO historicoPromotorDAO = new HistoricoPromotorDAO(db);

			final HistoricoPromotor espacoSD = historicoPromotorDAO.pesquisarUltimo("ESPACO_LIVRE_CARTAO_SD");

			if (espacoSD != null) {

				final Calendar dataAtual = Calendar.getInstance();
				final Calendar dataEspaco = Calendar.getInstance();

				dataEspaco.setTime(espacoSD.getDataHora());

				if ((dataAtual.getTimeInMillis() - dataEspaco.getTimeInMillis()) < 900000) {
					// Tempo menor que 15 minutos
					return;
				}
			}

		} catch (final Exception e) {
			Main.handleException(e);
		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}

			AcessandoBanco.getInstance().liberar(getClass().toString());

			// The shared helper is closed only once AcessandoBanco reports no remaining user.
			// helper is then set to null, so this instance cannot use it again.
			if (!AcessandoBanco.getInstance().emUso()) {
				helper.close();
				helper = null;
			}
		}
	}

}

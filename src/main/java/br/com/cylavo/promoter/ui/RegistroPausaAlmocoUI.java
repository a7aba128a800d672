/*
 * Records the day's lunch break with two presses of one button. The first press saves a new
 * PausaAlmoco stamped with the exit time. The second press sets the return time, once the length
 * in the TEMPO_ALMOCO preference (hours:minutes) has passed since the exit. The record on screen
 * comes from the helper's restoreByInicioPausa, either for today or for a date picked through
 * DatePickerFragment and onDatePicked. exibirDados redraws the exit, return and lunch-length texts
 * from the pausaAlmoco field. TimerHandler redraws the clock about once a second by re-posting
 * itself from updateTime.
 */
package br.com.cylavo.promoter.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.model.PausaAlmoco;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RegistroPausaAlmocoUI extends AppCompatActivity implements OnDatePicked {

	/**
	 * Record that is shown and edited. Null means nothing was loaded for the selected date, and
	 * the next confirmation then creates one.
	 */
	private PausaAlmoco pausaAlmoco;
	private Button btRegistrar;
	private TextView tvSaidaAlmoco;
	private TextView tvRetornoAlmoco;
	private TimerHandler timerHandler;
	/**
	 * updateTime replaces this with the current time on every tick, so it holds a picked date only
	 * while onDatePicked runs.
	 */
	private Calendar calendar;
	private TextView tvRelogio;
	private RegistroPausaAlmocoUIHelper registroPausaAlmocoUIHelper;
	private EditText edData;
	private TextView tvAlmoco;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registro_pausa_almoco_ui);

		calendar = Calendar.getInstance();
		registroPausaAlmocoUIHelper = new RegistroPausaAlmocoUIHelper(this);
		// Loads today's record at startup. The helper also returns null when the DAO throws.
		pausaAlmoco = registroPausaAlmocoUIHelper.restoreByInicioPausa(new Date());

		edData = (EditText) findViewById(R.id.registro_pausa_almoco_ui_ed_data);
		// "EEEE" gives the full weekday name in the app's locale, followed by day/month/year.
		edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(new Date()));

		edData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(v);
			}
		});

		tvRelogio = (TextView) findViewById(R.id.registro_pausa_almoco_ui_tv_relogio);
		tvAlmoco = (TextView) findViewById(R.id.registro_pausa_almoco_ui_tv_almoco);

		btRegistrar = (Button) findViewById(R.id.registro_pausa_almoco_ui_bt_registrar_ponto);
		btRegistrar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				UIUtils.createAlertDialog(RegistroPausaAlmocoUI.this, TipoAlerta.PERGUNTA,
						getString(R.string.pergunta_registrar_ponto), null,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Main.handleException(new PromoterException("Confirmou o registro de almoço"));

								// A record without an id, or from another day, is reloaded from
								// the database by today's date before the check.
								if (pausaAlmoco != null && (pausaAlmoco.getId() == null || !isHoje(pausaAlmoco.getSaidaAlmoco()))) {
									pausaAlmoco = registroPausaAlmocoUIHelper.restoreByInicioPausa(new Date());
								}

								if (pausaAlmoco != null) {

									Calendar cal = Calendar.getInstance();
									String tempoAlmoco = Utils.getPreferencia(String.class, RegistroPausaAlmocoUI.this, "TEMPO_ALMOCO");
									// TEMPO_ALMOCO must hold "hours:minutes", for example "01:30",
									// which splits into 1 and 30 and is parsed as integers.
									String[] tempoDesdoNormal = tempoAlmoco.split(":");

									// Worked example: an exit at 12:00 with "01:30" gives 13:30 as
									// the earliest allowed return.
									cal.setTime(pausaAlmoco.getSaidaAlmoco());
									cal.add(Calendar.HOUR_OF_DAY, Integer.valueOf(tempoDesdoNormal[0].toString()));
									cal.add(Calendar.MINUTE, Integer.valueOf(tempoDesdoNormal[1].toString()));

									// While that earliest return is still in the future, only a
									// dialog with that time and the configured length appears, and
									// nothing is saved.
									if (pausaAlmoco.getSaidaAlmoco() != null && cal.getTime().compareTo(new Date()) > 0) {
										AlertDialog.Builder builder = new AlertDialog.Builder(RegistroPausaAlmocoUI.this);

										builder.setTitle(TipoAlerta.PERGUNTA.getDescricao());
										builder.setMessage(getString(R.string.erro_tempo_almoco, Utils.formatarDate(cal.getTime(), "HH:mm:ss"), tempoAlmoco));
										builder.setIcon(android.R.drawable.ic_dialog_info);
										// onClickConfirma only dismisses the dialog.
										builder.setNegativeButton(R.string.bt_ok, onClickConfirma());
										AlertDialog alerta = builder.create();
										alerta.show();
									} else {
										// Second press: stamps the return as now. After the save,
										// exibirDados disables the button because both times are
										// then set.
										pausaAlmoco.setRetornoAlmoco(new Date());

										boolean salvar = registroPausaAlmocoUIHelper.salvar(pausaAlmoco);

										if (salvar) {
											Main.handleException(new PromoterException("Almoço registrado " + pausaAlmoco.toString()));
											exibirDados();
										}
									}
								} else {
									// First press of the day: a break starts now. salvar fills the
									// record's date from this exit time.
									pausaAlmoco = new PausaAlmoco();
									pausaAlmoco.setSaidaAlmoco(new Date());
									boolean salvar = registroPausaAlmocoUIHelper.salvar(pausaAlmoco);

									if (salvar) {
										Main.handleException(new PromoterException("Almoço registrado " + pausaAlmoco.toString()));
										exibirDados();
									}
								}
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Main.handleException(new PromoterException("Não confirmou o registro de almoço"));
							}
						}).show();
			}
		});

		tvSaidaAlmoco = (TextView) findViewById(R.id.registro_pausa_almoco_ui_tv_saida_almoco);
		tvRetornoAlmoco = (TextView) findViewById(R.id.registro_pausa_almoco_ui_tv_retorno_almoco);

		timerHandler = new TimerHandler(this);
		updateTime();
		exibirDados();

		Calendar cal = Calendar.getInstance();
		// Runs after exibirDados and only ever disables the button: on Saturdays and on days with
		// no route for today.
		if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || !registroPausaAlmocoUIHelper.existeRoteiroParaHoje()){
			btRegistrar.setEnabled(false);
		}
	}

	private DialogInterface.OnClickListener onClickConfirma() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Compares year and day of year in the default time zone and ignores the time of day. For
	 * example, 23:59 and 00:01 on the next day differ.
	 */
	private boolean isHoje(Date data) {
		if (data == null) {
			return false;
		}
		Calendar dia = Calendar.getInstance();
		dia.setTime(data);
		Calendar hoje = Calendar.getInstance();
		return dia.get(Calendar.YEAR) == hoje.get(Calendar.YEAR)
				&& dia.get(Calendar.DAY_OF_YEAR) == hoje.get(Calendar.DAY_OF_YEAR);
	}

	public void showDatePickerDialog(View v) {
		// The chosen date comes back through onDatePicked, because this activity implements
		// OnDatePicked.
		DatePickerFragment newFragment = new DatePickerFragment(this, getString(R.string.str_selecione_data));
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	private void exibirDados() {
		String tempoAlmoco = Utils.getPreferencia(String.class, this, "TEMPO_ALMOCO");
		tvAlmoco.setText(getString(R.string.jornada_tempo_almoco, tempoAlmoco));

		// No locale is given, so the device's default locale formats the date.
		DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Calendar cal = Calendar.getInstance();

		if (pausaAlmoco != null) {

			if (pausaAlmoco.getSaidaAlmoco() != null) {
				tvSaidaAlmoco.setText(getString(R.string.str_saida) + " " + format.format(pausaAlmoco.getSaidaAlmoco()));

				String tempoToken = Utils.getPreferencia(String.class, this, "TEMPO_ALMOCO");
				String[] tempoDesdoNormal = tempoToken.split(":");

				cal.setTime(pausaAlmoco.getSaidaAlmoco());
				cal.add(Calendar.HOUR_OF_DAY, Integer.valueOf(tempoDesdoNormal[0].toString()));
				cal.add(Calendar.MINUTE, Integer.valueOf(tempoDesdoNormal[1].toString()));
			} else {
				tvSaidaAlmoco.setText("");
			}

			if (pausaAlmoco.getRetornoAlmoco() != null) {
				tvRetornoAlmoco.setText(getString(R.string.str_retorno) + " " + format.format(pausaAlmoco.getRetornoAlmoco()));
			} else {
				tvRetornoAlmoco.setText("");
			}

			// Both times set means the break is complete. This method never enables the button
			// again; only onDatePicked does, and only for today.
			if (this.pausaAlmoco.getSaidaAlmoco() != null
					&& this.pausaAlmoco.getRetornoAlmoco() != null) {
				btRegistrar.setEnabled(false);
			}

		} else {
			tvSaidaAlmoco.setText("");
			tvRetornoAlmoco.setText("");
		}
	}

	private void updateTime() {
		calendar = Calendar.getInstance();
		if (tvRelogio != null) {
			Date date = calendar.getTime();
			tvRelogio.setText(Utils.formatarDate(date, "dd/MM/yyyy HH:mm:ss"));
		}

		if (timerHandler != null) {
			// Re-arms the handler for the next tick one second later. handleMessage calls
			// updateTime again, so the clock keeps ticking while the activity is still referenced.
			timerHandler.sleep(1000);
		}
	}

	/**
	 * Aciona a exibição dos dados de acordo com o registro encontrado para a data.
	 *
	 * @param date
	 * A data escolhida no calendário.
	 */
	@Override
	public void onDatePicked(Date date) {
		calendar.setTime(date);
		edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(calendar.getTime()));
		// Looks up the record whose break started on the picked date. Null there leaves both time
		// texts empty.
		pausaAlmoco = registroPausaAlmocoUIHelper.restoreByInicioPausa(calendar.getTime());
		// For today, the button state is recomputed with the same rules as onCreate. For other
		// dates it keeps its current state, and exibirDados may still disable it.
		if (isHoje(date)) {
			btRegistrar.setEnabled(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY
					&& registroPausaAlmocoUIHelper.existeRoteiroParaHoje());
		}
		exibirDados();
	}

	static class TimerHandler extends Handler {

		/**
		 * Held weakly so queued ticks do not keep a destroyed activity in memory. Once it is
		 * collected, the tick chain stops, because updateTime is no longer called.
		 */
		WeakReference<RegistroPausaAlmocoUI> weakRegistroPausaAlmocoUI;

		public TimerHandler(RegistroPausaAlmocoUI registroPausaAlmocoUI) {
			weakRegistroPausaAlmocoUI = new WeakReference<RegistroPausaAlmocoUI>(registroPausaAlmocoUI);
		}

		@Override
		public void handleMessage(Message msg) {
			if (weakRegistroPausaAlmocoUI.get() != null) {
				weakRegistroPausaAlmocoUI.get().updateTime();
			}
		}

		public void sleep(long delayMillis) {
			// Dropping the queued "0" message first keeps at most one pending tick, so extra sleep
			// calls do not speed up the clock.
			this.removeMessages(0);
			this.sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}

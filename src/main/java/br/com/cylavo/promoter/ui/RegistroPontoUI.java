/*
 * Screen where a promoter records the day's work punches (start, lunch exit and return, end, and
 * optional break exits and returns) for a chosen date, with a clock that ticks every second. A
 * press on the register button asks for confirmation. It then runs an optional lateness check
 * (which can send the user to a release screen), a schedule validation, and an optional location
 * capture before a punch is added to the RegistroPonto and saved through RegistroPontoUIHelper.
 * After each step, exibirBotaoRegistro and exibirDados are run again. exibirBotaoRegistro enables
 * the button only for today's date, and exibirDados reloads the record, redraws the rows and may
 * disable or hide the button again. The helper's database is closed in onStop and reopened
 * wherever control comes back from another screen or from the location task.
 */
package br.com.cylavo.promoter.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.asynctask.LocatorListenerAsyncTask;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.RegistroPontoUIHelper;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.RegistroPonto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.registroponto.ValidaHorario;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RegistroPontoUI extends AppCompatActivity implements OnDatePicked {

	/**
	 * Request code passed to startActivityForResult for the release screen; onActivityResult
	 * resumes registration only for this code with RESULT_OK.
	 */
	private static final int SENHA_REGISTRO_PONTO_TOLERANCIA_REQUEST = 1;

	/**
	 * Date being viewed, today by default; it selects which record is loaded and, through
	 * exibirBotaoRegistro, whether the button can be enabled at all.
	 */
	private Date data = new Date();

	private RegistroPontoUIHelper registroPontoUIHelper;
	/**
	 * Record for the viewed date, or null when none exists; exibirDados overwrites it with a fresh
	 * load from the helper every time it runs.
	 */
	private RegistroPonto registroPonto = null;

	private EditText edData;
	private TextView tvRelogio;

	private Button btRegistrarPonto;

	private TextView tvInicioTrabalho;
	private TextView tvSaidaAlmoco;
	private TextView tvRetornoAlmoco;
	private TextView tvFimTrabalho;

	private TextView tvSaidaIntervalo1;
	private TextView tvRetornoIntervalo1;
	private TextView tvSaidaIntervalo2;
	private TextView tvRetornoIntervalo2;

	private Calendar calendar;
	private TimerHandler timerHandler;

	/**
	 * Only reassigned in iniciarRegistroDePonto when a start punch already exists, so on a fresh
	 * activity a first punch passes null to the tracking record.
	 */
	private Roteiro roteiro;

	/**
	 * Read once from preferences in onCreate; when true, punches go through location capture and
	 * also create a tracking record after saving.
	 */
	private boolean registroPontoComCoordenada = false;

	/**
	 * Drives the clock: each handled message calls updateTime, which posts the next message one
	 * second later. The activity is held through a WeakReference so pending messages do not keep a
	 * finished screen from being collected.
	 */
	static class TimerHandler extends Handler {
		WeakReference<RegistroPontoUI> weakRegistroPontoUI;

		public TimerHandler(RegistroPontoUI registroPontoUI) {
			weakRegistroPontoUI = new WeakReference<>(registroPontoUI);
		}

		@Override
		public void handleMessage(Message msg) {
			if(weakRegistroPontoUI.get() != null){
				weakRegistroPontoUI.get().updateTime();
			}
		}

		/**
		 * Drops any pending tick before posting a new one, so repeated calls never leave more than
		 * one message 0 queued.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			this.sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * Shows the current date and time and reschedules itself; the null checks let it run safely
	 * before the views or handler exist.
	 */
	private void updateTime() {
		Date date = Calendar.getInstance().getTime();

		calendar = Calendar.getInstance();

		if (tvRelogio != null) {
			tvRelogio.setText(Utils.formatarDate(date,"dd/MM/yyyy HH:mm:ss"));
		}
		if (timerHandler != null) {
			timerHandler.sleep(1000);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);

		super.onCreate(savedInstanceState);

		// Both values are read before the screen is built; the password dialog only compares
		// against senhaDoRegistroPonto when the user presses OK.
		boolean usarRegistroPontoComSenha = Utils.<Boolean> getPreferencia(Boolean.class, RegistroPontoUI.this, "USAR REGISTRO PONTO COM SENHA");
		final String senhaDoRegistroPonto = Utils.getPreferencia(String.class, RegistroPontoUI.this, "SENHA DO REGISTRO PONTO");

        // The dialog is shown without blocking, so the rest of onCreate still builds the screen
        // underneath it; a wrong password or Cancel then finishes the activity.
        if(usarRegistroPontoComSenha) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegistroPontoUI.this);
            alertDialog.setTitle(getString(R.string.str_senha));

            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.senha_limpar_dados, null);
            final EditText etSenha = (EditText) view.findViewById(R.id.et_senha_limpar_dados);
            etSenha.setHint(getString(R.string.digite_a_senha));
            alertDialog.setView(view);
            // Not cancelable, so the back key cannot dismiss the prompt; the user must press OK or
            // Cancel.
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    String senhaConvite = "null";
                    String password = "null";

                    if (etSenha != null && etSenha.getText() != null) {
                        password = (etSenha.getText() != null ? etSenha.getText().toString().trim() : "null");
                    }

                    // The typed text, trimmed, is compared with the stored password ignoring case;
                    // on a mismatch the activity is finished and an error toast is shown.
                    if(!senhaDoRegistroPonto.equalsIgnoreCase(senhaConvite.equalsIgnoreCase(password)? senhaConvite: password)){
                        finish();
                        Toast.makeText(RegistroPontoUI.this, getString(R.string.erro_senha_incorreta), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            alertDialog.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }

        registroPontoComCoordenada = Utils.<Boolean> getPreferencia(Boolean.class, RegistroPontoUI.this, "REGISTRO_PONTO_COM_COORDENADA");

		setContentView(R.layout.registro_ponto_ui);

		String unidade = Utils.getPreferencia(String.class, RegistroPontoUI.this, "UNIDADE");

		// Restores the viewed date so a rotation keeps the chosen day instead of falling back to
		// today.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("DATA")) {
				data = (Date) savedInstanceState.getSerializable("DATA");
			}
			if (savedInstanceState.containsKey("REGISTRO_PONTO")) {
				registroPonto = (RegistroPonto) savedInstanceState.getSerializable("REGISTRO_PONTO");
			}
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Two unit values replace the action bar title; any other unit keeps the default title
		// from the manifest or theme.
		if(unidade.equals("litoralcostamar"))
			getSupportActionBar().setTitle("Registro");
		else if(unidade.equals("sepac"))
			getSupportActionBar().setTitle("Registro de Almoço");

		registroPontoUIHelper = new RegistroPontoUIHelper(RegistroPontoUI.this);

		edData = (EditText)findViewById(R.id.registro_ponto_ui_ed_data);
		// Shows the full weekday name followed by the date in the app's locale.
		edData.setText(new SimpleDateFormat("EEEE dd/MM/yyyy",Utils.getLocale()).format(data));
		edData.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				showDatePickerDialog(view);
			}
		});

		tvInicioTrabalho = (TextView) findViewById(R.id.registro_ponto_ui_tv_inicio_trabalho);
		tvSaidaAlmoco = (TextView) findViewById(R.id.registro_ponto_ui_tv_saida_almoco);
		tvRetornoAlmoco = (TextView) findViewById(R.id.registro_ponto_ui_tv_retorno_almoco);
		tvFimTrabalho = (TextView) findViewById(R.id.registro_ponto_ui_tv_fim_trabalho);

		tvRelogio = (TextView) findViewById(R.id.registro_ponto_ui_tv_relogio);

		tvSaidaIntervalo1 = (TextView) findViewById(R.id.registro_ponto_ui_tv_saida_intervalo1);
		tvRetornoIntervalo1 = (TextView) findViewById(R.id.registro_ponto_ui_tv_retorno_intervalo1);
		tvSaidaIntervalo2 = (TextView) findViewById(R.id.registro_ponto_ui_tv_saida_intervalo2);
		tvRetornoIntervalo2 = (TextView) findViewById(R.id.registro_ponto_ui_tv_retorno_intervalo2);

		TextView tvPromotor = (TextView) findViewById(R.id.registro_ponto_ui_tv_promotor);

		String imeiPromotor = Utils.getPreferencia(String.class, RegistroPontoUI.this, "IMEI");

		// The promoter is looked up by the IMEI stored in preferences; with no match the name row
		// is hidden instead of showing an empty label.
		Promotor promotor = registroPontoUIHelper.pesquisarPorImei(imeiPromotor);

		if (promotor != null) {

			tvPromotor.setText(promotor.getId() + " - " + promotor.getNome());

		} else {
			tvPromotor.setVisibility(View.GONE);
		}

		Boolean usarHorarioPrimeiroRoteiro = Utils.<Boolean> getPreferencia(Boolean.class, RegistroPontoUI.this, "USAR_HORARIO_ABERTURA_PRIMEIRO_ROTEIRO_COMO_PONTO");

		btRegistrarPonto = (Button) findViewById(R.id.registro_ponto_ui_bt_registrar_ponto);
		btRegistrarPonto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Each step of the confirmation flow is logged as a breadcrumb by passing a
				// PromoterException to Main.handleException.
				Main.handleException(new PromoterException("Clicou para registrar o ponto"));

				AlertDialog confirm = UIUtils.createAlertDialog(RegistroPontoUI.this,
						TipoAlerta.PERGUNTA,
						getString(R.string.pergunta_registrar_ponto),
						null,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Main.handleException(new PromoterException("Confirmou o registro do ponto"));

								// The button is disabled before any validation. A refused
								// validation, a failed save or a location retry turns it back on
								// through exibirBotaoRegistro, as does picking a date.
								btRegistrarPonto.setEnabled(false);

								// When lateness blocking is on, the start punch may first need a
								// release code; otherwise registration begins directly.
								if (Utils.<Boolean>getPreferencia(Boolean.class, Main.getAppContext(), "BLOQUEAR_REGISTRO_PONTO_APOS_TOLERANCIA")) {
									validarInicioTrabalhoAposTolerancia();
								} else {
									iniciarRegistroDePonto();
								}

							}
						}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Main.handleException(new PromoterException("Não confirmou o registro do ponto"));
							}
						});

				confirm.show();
			}

		});
		if(unidade.equals("litoralcostamar")){
			btRegistrarPonto.setText("Registrar");
		}

		// The handler must exist before the first updateTime call, because that call schedules
		// every later tick through it.
		timerHandler = new TimerHandler(this);
		updateTime();

		// Order matters: exibirBotaoRegistro enables the button for today, then exibirDados may
		// disable or hide it again based on the stored punches and the blocking settings.
		exibirBotaoRegistro();
		exibirDados();

        PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
	}

	/**
	 * Chooses between a location capture and a direct save. With coordinates on and no start
	 * punch, it either warns (when the first route's opening time is the punch) or captures
	 * without a route. With a start punch, a running route is captured with the route, an open
	 * lunch exit saves directly, and otherwise it captures without a route.
	 */
	public void iniciarRegistroDePonto() {
		Boolean usarHorarioPrimeiroRoteiro = Utils.<Boolean> getPreferencia(Boolean.class, RegistroPontoUI.this, "USAR_HORARIO_ABERTURA_PRIMEIRO_ROTEIRO_COMO_PONTO");

		if (validar()) {
			if (registroPontoComCoordenada) {

				if (registroPonto == null || registroPonto.getInicioTrabalho() == null) {

					if (usarHorarioPrimeiroRoteiro) {
						String message = getString(R.string.erro_registro_ponto_inicio);
						UIUtils.createAlertDialog(this,
								TipoAlerta.AVISO,
								message,
								null,
								null,
								null).show();
					} else {
						capturarCoordenada(null);
					}
				} else {

					roteiro = registroPontoUIHelper.pesquisarRoteiroEmExecucao();

					// Example: a start punch exists, no route is running, and a lunch exit is
					// stored, so registrarPonto runs with no capture.
					if (roteiro != null || registroPonto.getSaidaAlmoco() != null) {
						if (roteiro != null) {
							capturarCoordenada(roteiro);
						} else {
							registrarPonto();
						}
					} else {
						capturarCoordenada(null);
					}
				}
			} else {
				registrarPonto();
			}
		}
	}

	/**
	 * Validates again, because it is also reached from the location result and dialogs, where the
	 * earlier check may be stale. It then builds or reloads the record and either asks about a
	 * break or adds the punch.
	 */
	private void registrarPonto() {

		if (validar()) {
			btRegistrarPonto.setEnabled(false);

			// Resets the last block-alert marker to 1 each time a punch is about to be recorded.
			Utils.putPreferencia(Long.class, RegistroPontoUI.this, "ULTIMO_ALERTA_BLOQUEIO", 1L);

			final Date date = new Date();

			// A first punch of the session starts a new record dated now. Otherwise the stored
			// record for the viewed date is reloaded, so the punch is added to the saved state and
			// not to an older in-memory copy.
			if (registroPonto == null) {
				registroPonto = new RegistroPonto();
				registroPonto.setData(date);
			} else {
				registroPonto = registroPontoUIHelper.getRegistroPonto(data);
			}

			Boolean isIntervaloLiberado = Utils.<Boolean> getPreferencia(Boolean.class,
					RegistroPontoUI.this,
					"USAR INTERVALO REGISTRO PONTO");

			if (isIntervaloLiberado) {

				// The break question is asked only after the start punch, before any break exit,
				// and while not out at lunch. Example: start 08:00, lunch exit 12:00 and no return
				// means the user is at lunch, so the punch is added without asking.
				if (registroPonto.getInicioTrabalho() != null
						&& registroPonto.getSaidaIntervalo() == null
						&& (registroPonto.getSaidaAlmoco() == null || registroPonto.getRetornoAlmoco() != null)) {

					verificarIntervalo(date);

				} else {

					confirmacaoIntervalo(date);

				}
			} else {

				confirmacaoIntervalo(date);

			}
		}
	}

	/**
	 * Adds the punch to the record and saves it. On failure the in-memory record is reloaded from
	 * storage, which drops the unsaved punch, and the button state is recomputed.
	 */
	private void confirmacaoIntervalo(Date date) {

		registroPonto.adicionarBatida(date);

		if(!registroPontoUIHelper.salvar(registroPonto)){
			registroPonto = registroPontoUIHelper.getRegistroPonto(data);
			reexibirBotaoRegistro();
			return;
		}

		Main.handleException(new PromoterException("Ponto registrado " + registroPonto.toString() + " em RegistroPontoUI.registrarPonto()"));

		// Stores the punch time as the last activity, formatted as yyyy-MM-dd HH:mm:ss.
		Utils.putPreferencia(String.class, RegistroPontoUI.this, "ULTIMA_ATIVIDADE",
				Utils.formatarDate(date, "yyyy-MM-dd HH:mm:ss"));

		// Uses the route found in iniciarRegistroDePonto; with no running route it passes null.
		if (registroPontoComCoordenada) {
			registroPontoUIHelper.criarRegistroPontoRastreamento(roteiro, date);
		}

		// The button is not re-enabled here; exibirDados re-reads the saved record and disables
		// the button when, for example, the end punch is now set.
		exibirDados();
	}

	/**
	 * Asks whether the punch is a break or the next regular punch. Before lunch the alternative is
	 * lunch, and after the lunch return it is end of work. Either button stores the answer in
	 * setSaiuProIntervalo before the punch is added.
	 */
	private void verificarIntervalo(Date date) {

		String mensagem = getString(R.string.pergunta_saida_intervalo_antes_almoco);
		String acao = getString(R.string.str_almoco);

		if (registroPonto.getRetornoAlmoco() != null) {

			mensagem = getString(R.string.pergunta_saida_intervalo_depois_almoco);
			acao = getString(R.string.str_fim);

		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegistroPontoUI.this);
		alertDialog.setTitle(TipoAlerta.PERGUNTA.getDescricao());
		alertDialog.setMessage(mensagem);
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);

		alertDialog.setPositiveButton(R.string.str_intervalo, (dialog, which) -> {
			registroPonto.setSaiuProIntervalo(Boolean.TRUE);
			confirmacaoIntervalo(date);
		});
		alertDialog.setNegativeButton(acao, (dialog, which) -> {
			registroPonto.setSaiuProIntervalo(Boolean.FALSE);
			confirmacaoIntervalo(date);
		});

		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	@Override
	protected void onResume() {
        PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);

		super.onResume();

		// Checked on every resume, so the date and time setting is re-verified after returning
		// from other apps or system settings.
		Utils.validarDataHoraAutomatica(RegistroPontoUI.this);

        PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart() {
        PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);

		super.onRestart();

		// Reopens the database closed in onStop before the screen is used again.
		registroPontoUIHelper.openDB(RegistroPontoUI.this);

        PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop() {
        PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);

		super.onStop();

		// Closes the helper's database; any later use must reopen it first, as onRestart,
		// onActivityResult and setCoordenadaCapturada do.
		registroPontoUIHelper.close();

        PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected iniciado", false);

		// The action bar Up arrow just finishes the screen; other items fall through to the
		// superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

        PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected finalizado", false);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState iniciado", false);

		super.onSaveInstanceState(outState);

		// The record is optional in the bundle, and onCreate reads each key only if it is present.
		if (registroPonto != null) {
			outState.putSerializable("REGISTRO_PONTO", registroPonto);
		}

		outState.putSerializable("DATA", data);

        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState finalizado", false);
	}

	@Override
	public void onDatePicked(Date data) {
        PromoterLog.log(this, this.getClass().getName(), "onDatePicked iniciado", false);

		this.data = data;
		edData.setText(new SimpleDateFormat("EEEEE dd/MM/yyyy",Utils.getLocale()).format(this.data));

		registroPonto = registroPontoUIHelper.getRegistroPonto(data);

		exibirBotaoRegistro();
		exibirDados();

        PromoterLog.log(this, this.getClass().getName(), "onDatePicked finalizado", false);
	}

	public void showDatePickerDialog(View v) {
		// The fragment receives this activity as its OnDatePicked listener, which is how
		// onDatePicked gets the chosen date.
		DatePickerFragment newFragment = new DatePickerFragment(this, this.getString(R.string.str_selecione_data));
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

    /**
     * Applies only when no start punch exists yet. The scheduled start for the current weekday
     * plus the tolerance is the deadline; after it, the release screen is opened, and registration
     * resumes in onActivityResult on RESULT_OK.
     */
    public void validarInicioTrabalhoAposTolerancia() {

        boolean registroPontoAposTolerancia = false;

        if (registroPonto == null || (registroPonto != null && registroPonto.getInicioTrabalho() == null)) {
			Calendar c = Calendar.getInstance();
			String marcacao = Utils.getPreferencia(String.class, Main.getAppContext(), "HORA_INICIO_TRABALHO_SEMANA");

			// The weekday is taken from the real current date, not from the viewed date, since a
			// start punch can only be made today.
			if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
				marcacao = Utils.getPreferencia(String.class, Main.getAppContext(), "HORA_INICIO_TRABALHO_SABADO");
			}else if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
				marcacao = Utils.getPreferencia(String.class, Main.getAppContext(), "HORA_INICIO_TRABALHO_DOMINGO");
			}

            String horarioTolerancia = Utils.getPreferencia(String.class, Main.getAppContext(), "TEMPO_TOLERANCIA_REGISTRO_PONTO");

            // Both values are split as HH:mm. Example: start 08:00 and tolerance 00:15 give a
            // deadline of today at 08:15, so a press at 08:16 opens the release screen.
            String[] horario1 = marcacao.split(":");
            String[] horario2 = horarioTolerancia.split(":");

            Calendar c1 = Calendar.getInstance();
            c1.set(Calendar.HOUR_OF_DAY, Integer.valueOf(horario1[0].toString()));
            c1.set(Calendar.MINUTE, Integer.valueOf(horario1[1].toString()));
            c1.add(Calendar.HOUR_OF_DAY, Integer.valueOf(horario2[0].toString()));
            c1.add(Calendar.MINUTE, Integer.valueOf(horario2[1].toString()));
            c1.add(Calendar.SECOND, 0);

            Date atual = new Date();

            if (atual.after(c1.getTime())) {
                registroPontoAposTolerancia = true;
            }
        }

        if (registroPontoAposTolerancia) {
            Intent intent = new Intent(RegistroPontoUI.this, LiberacaoUI.class);
            intent.putExtra("TIPO_CALCULO_SENHA", LiberacaoUI.BLOQUEIO_REGISTRO_PONTO);
            intent.putExtra("MOTIVO", getString(R.string.str_bloqueio_registro_ponto_apos_tolerancia));
            startActivityForResult(intent, SENHA_REGISTRO_PONTO_TOLERANCIA_REQUEST);

        } else {
            iniciarRegistroDePonto();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reopens the database first, because leaving for the release screen ran onStop, which
		// closed it.
		registroPontoUIHelper.openDB(RegistroPontoUI.this);

		// A cancelled or failed release leaves the button disabled, as set before the check.
		if (requestCode == SENHA_REGISTRO_PONTO_TOLERANCIA_REQUEST && resultCode == RESULT_OK){

		    iniciarRegistroDePonto();
        }
	}

	/**
	 * Returns true when ValidaHorario gives no error or one of three specific block messages,
	 * which are let through here. Any other message is shown, the button state is recomputed, and
	 * false is returned.
	 */
	public boolean validar() {
        ValidaHorario validaHorario = new ValidaHorario(this);

		String retorno = validaHorario.validar(true);

		if(retorno == null || retorno.equals(getString(R.string.erro_bloqueio_inicio_trabalho)) || retorno
				.equals(getString(R.string.erro_bloqueio_retorno_almoco)) || retorno
				.equals(getString(R.string.erro_bloqueio_fim_trabalho_initerrupto))) {

			// For one unit only, a minimum worked time before the lunch exit is enforced when a
			// start punch exists and lunch has not been punched yet; "00:00" turns the check off.
			if (Promoter.UND.equals("unilider")) {

                String tempoMinimo = Utils.getPreferencia(String.class, RegistroPontoUI.this, "TEMPO_MINIMO_TRABALHO_ANTES_ALMOCO");

                if(!"00:00".equals(tempoMinimo)) {

                    if (registroPonto != null && registroPonto.getInicioTrabalho() != null && registroPonto.getSaidaAlmoco() == null) {

                        String tempoTrabalhado = registroPonto.tempoTrabalhadoAntesDeRegistrarSaidaAlmoco();

                        // The times are compared as strings, which matches time order for
                        // zero-padded HH:mm values: "03:40" is less than "04:00", so a lunch exit
                        // after 3h40 is refused.
                        if(tempoTrabalhado.compareTo(tempoMinimo) < 0){
                            String mensagem = getString(R.string.erro_bloqueio_tempo_minimo_antes_almoco,tempoTrabalhado,tempoMinimo);

                            AlertDialog alertDialog = UIUtils.createAlertDialog(RegistroPontoUI.this,
                                    TipoAlerta.AVISO,
                                    mensagem,
                                    null,
                                    null,
                                    null);
                            alertDialog.show();

                            // The caller disabled the button before validating, so it has to be
                            // recomputed here or it would stay disabled.
                            reexibirBotaoRegistro();
                            return false;
                        }
                    }
                }
			}

			return true;
		}

		AlertDialog alertDialog = UIUtils.createAlertDialog(RegistroPontoUI.this,
				TipoAlerta.AVISO,
				retorno,
				null,
				null,
				null);
		alertDialog.show();

		reexibirBotaoRegistro();
		return false;
	}

	/**
	 * Enables the button by date first and then lets exibirDados disable it again; reversing the
	 * order would undo the blocks set by exibirDados.
	 */
	private void reexibirBotaoRegistro() {
		exibirBotaoRegistro();
		exibirDados();
	}

	/**
	 * Redraws the schedule summary and punch rows for the viewed date. It applies the
	 * late-register block, reloads the record, hides all eight rows, and shows only those whose
	 * punch exists, which also clears rows left from a previously viewed date.
	 */
	public void exibirDados() {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        ValidaHorario validaHorario = new ValidaHorario(this);

		String tempoToleranciaPonto = Utils.getPreferencia(String.class, RegistroPontoUI.this, "TEMPO_TOLERANCIA_REGISTRO_PONTO");

        String horaInicioTrabalho;
        String horaFimTrabalho;
        String horaLimiteRegistro;

        // Unlike the lateness check, the schedule here follows the viewed date's weekday, so
        // viewing a Saturday shows Saturday hours.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            horaInicioTrabalho = Utils.getPreferencia(String.class, RegistroPontoUI.this, "HORA_INICIO_TRABALHO_SABADO");
            horaFimTrabalho = Utils.getPreferencia(String.class, RegistroPontoUI.this, "HORA_FINAL_TRABALHO_SABADO");
            horaLimiteRegistro = Utils.getPreferencia(String.class, RegistroPontoUI.this, "HORA_FINAL_TRABALHO_SABADO");

            // The displayed start and end are passed through the tolerance adjustment; the limit
            // used for blocking keeps the raw end time.
            horaInicioTrabalho = validaHorario.tempoSemToleranciaRegistroPonto(horaInicioTrabalho, true, tempoToleranciaPonto);
            horaFimTrabalho = validaHorario.tempoSemToleranciaRegistroPonto(horaFimTrabalho, false, tempoToleranciaPonto);

        } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			horaInicioTrabalho = Utils.getPreferencia(String.class, RegistroPontoUI.this, "HORA_INICIO_TRABALHO_DOMINGO");
			horaFimTrabalho = Utils.getPreferencia(String.class, RegistroPontoUI.this, "HORA_FINAL_TRABALHO_DOMINGO");
            horaLimiteRegistro = Utils.getPreferencia(String.class, RegistroPontoUI.this, "HORA_FINAL_TRABALHO_DOMINGO");

			horaInicioTrabalho = validaHorario.tempoSemToleranciaRegistroPonto(horaInicioTrabalho, true, tempoToleranciaPonto);
			horaFimTrabalho = validaHorario.tempoSemToleranciaRegistroPonto(horaFimTrabalho, false, tempoToleranciaPonto);

		} else {
			horaInicioTrabalho = Utils.getPreferencia(String.class, RegistroPontoUI.this, "HORA_INICIO_TRABALHO_SEMANA");
			horaFimTrabalho = Utils.getPreferencia(String.class, RegistroPontoUI.this, "HORA_FINAL_TRABALHO_SEMANA");
            horaLimiteRegistro = Utils.getPreferencia(String.class, RegistroPontoUI.this, "HORA_FINAL_TRABALHO_SEMANA");

			horaInicioTrabalho = validaHorario.tempoSemToleranciaRegistroPonto(horaInicioTrabalho, true, tempoToleranciaPonto);
			horaFimTrabalho = validaHorario.tempoSemToleranciaRegistroPonto(horaFimTrabalho, false, tempoToleranciaPonto);
		}

		String tempoAlmoco = Utils.getPreferencia(String.class, RegistroPontoUI.this, "TEMPO_ALMOCO");

		TextView tvJornada = (TextView) findViewById(R.id.registro_ponto_ui_tv_jornada);
		tvJornada.setText(getString(R.string.jornada_de_trabalho,horaInicioTrabalho,horaFimTrabalho));

		TextView tvAlmoco = (TextView) findViewById(R.id.registro_ponto_ui_tv_almoco);
		tvAlmoco.setText(getString(R.string.jornada_tempo_almoco,tempoAlmoco));

        Boolean usarBloqueioPonto = Utils.<Boolean> getPreferencia(Boolean.class, RegistroPontoUI.this, "USAR_BLOQUEIO_PONTO");
        String max = horaLimiteRegistro;
        Date horarioAtual = new Date();
        String dataAtual = Utils.formatarDate(horarioAtual, "HH:mm");

        // Another HH:mm string comparison: with a limit of 18:00 and the clock at 18:05, "18:00"
        // sorts first, so the button is disabled.
        if (usarBloqueioPonto && max.compareTo(dataAtual) < 0) {
			btRegistrarPonto.setEnabled(false);
		}

        // Always reloads from storage, so rows reflect what was saved and not a record changed
        // only in memory.
        registroPonto = registroPontoUIHelper.getRegistroPonto(data);

		tvInicioTrabalho.setVisibility(View.GONE);
		tvSaidaAlmoco.setVisibility(View.GONE);
		tvRetornoAlmoco.setVisibility(View.GONE);
		tvFimTrabalho.setVisibility(View.GONE);

		tvSaidaIntervalo1.setVisibility(View.GONE);
		tvRetornoIntervalo1.setVisibility(View.GONE);
		tvSaidaIntervalo2.setVisibility(View.GONE);
		tvRetornoIntervalo2.setVisibility(View.GONE);

		String unidade = Utils.getPreferencia(String.class, RegistroPontoUI.this, "UNIDADE");

		if (registroPonto != null) {

			if (registroPonto.getInicioTrabalho() != null) {
				tvInicioTrabalho.setText(getString(R.string.str_entrada_1) + ": " +
						Utils.formatarDate(registroPonto.getInicioTrabalho(),"HH:mm:ss"));
				tvInicioTrabalho.setVisibility(View.VISIBLE);
			}

			// On a Saturday whose workday ends before the latest lunch exit time, the first exit
			// is shown in the end-of-work row instead of the lunch row.
			if (registroPonto.getSaidaAlmoco() != null) {

				String hourLimitSaidaAlmoco = Utils.getPreferencia(String.class, RegistroPontoUI.this, "HORARIO_MAXIMO_SAIDA_ALMOCO");
				String jornadaIntervaloRegistroPontoSabado = Utils.getPreferencia(String.class, RegistroPontoUI.this, "HORA_FINAL_TRABALHO_SABADO");

				Date dateHourLimitSaidaAlmoco = Utils.parseDate(hourLimitSaidaAlmoco, "HH:mm");
				Date date = Utils.parseDate(jornadaIntervaloRegistroPontoSabado, "HH:mm");

				// On Saturdays ending before the lunch limit, the first exit is shown as the end of work
				if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY &&
						date.before(dateHourLimitSaidaAlmoco)){
					tvFimTrabalho.setText(getString(R.string.str_saida_1) + ": " +
							Utils.formatarDate(registroPonto.getSaidaAlmoco(),"HH:mm:ss"));
					tvFimTrabalho.setVisibility(View.VISIBLE);
				}else{
					tvSaidaAlmoco.setText(getString(R.string.str_saida_1) + ": " +
							Utils.formatarDate(registroPonto.getSaidaAlmoco(),"HH:mm:ss"));
					tvSaidaAlmoco.setVisibility(View.VISIBLE);
				}
			}
			if (registroPonto.getRetornoAlmoco() != null) {
				tvRetornoAlmoco.setText(getString(R.string.str_entrada_2) + ": " +
						Utils.formatarDate(registroPonto.getRetornoAlmoco(),"HH:mm:ss"));
				tvRetornoAlmoco.setVisibility(View.VISIBLE);

				// Once lunch return is punched and the last activity time is used as the end
				// punch, one unit hides the button and all others disable it.
				Boolean usarHorarioUltimaAtividadeComoPonto = Utils.<Boolean> getPreferencia(Boolean.class,
						RegistroPontoUI.this, "USAR_HORARIO_ULTIMA_ATIVIDADE_COMO_PONTO");

                if (usarHorarioUltimaAtividadeComoPonto) {
                    if ("arilu".equals(unidade)) {
						btRegistrarPonto.setVisibility(View.INVISIBLE);
					} else {
						btRegistrarPonto.setEnabled(false);
					}
				}
			}
			// An end punch closes the day, so the button is disabled whatever other settings say.
			if (registroPonto.getFimTrabalho() != null) {
				tvFimTrabalho.setText(getString(R.string.str_saida_2) + ": " +
						Utils.formatarDate(registroPonto.getFimTrabalho(),"HH:mm:ss"));
				tvFimTrabalho.setVisibility(View.VISIBLE);
				btRegistrarPonto.setEnabled(false);
			}

			// Both calendars default to now. When no break exit is stored, the break-return
			// placement below compares the current time with the lunch exit.
			Calendar cSaidaIntervalo1 = Calendar.getInstance();
			Calendar cAlmoco = Calendar.getInstance();

			if (registroPonto.getSaidaIntervalo() != null) {
				cSaidaIntervalo1.setTime(registroPonto.getSaidaIntervalo());
			}

			if (registroPonto.getSaidaAlmoco() != null) {
				cAlmoco.setTime(registroPonto.getSaidaAlmoco());
			}

			// A break exit at or after the lunch exit goes to the second break rows; without a
			// lunch exit, or before it, the first rows are used.
			if (registroPonto.getSaidaIntervalo() != null) {
				if (registroPonto.getSaidaAlmoco() != null && !cSaidaIntervalo1.before(cAlmoco)) {
					tvSaidaIntervalo2.setText(getString(R.string.str_saida_intervalo) + ": " +
							Utils.formatarDate(registroPonto.getSaidaIntervalo(),"HH:mm:ss"));
					tvSaidaIntervalo2.setVisibility(View.VISIBLE);

				} else {
					tvSaidaIntervalo1.setText(getString(R.string.str_saida_intervalo) + ": " +
							Utils.formatarDate(registroPonto.getSaidaIntervalo(),"HH:mm:ss"));
					tvSaidaIntervalo1.setVisibility(View.VISIBLE);
				}
			}

			if (registroPonto.getRetornoIntervalo() != null) {
				if (registroPonto.getSaidaAlmoco() != null && !cSaidaIntervalo1.before(cAlmoco)) {
					tvRetornoIntervalo2.setText(getString(R.string.str_retorno_intervalo) + ": " +
							Utils.formatarDate(registroPonto.getRetornoIntervalo(),"HH:mm:ss"));
					tvRetornoIntervalo2.setVisibility(View.VISIBLE);
				} else {
					tvRetornoIntervalo1.setText(getString(R.string.str_retorno_intervalo) + ": " +
							Utils.formatarDate(registroPonto.getRetornoIntervalo(),"HH:mm:ss"));
					tvRetornoIntervalo1.setVisibility(View.VISIBLE);
				}
			}

		} else {

			// With no record yet and the first route's opening time used as the start punch, the
			// start cannot be made here, so the button is hidden for one unit and disabled for the
			// others.
			Boolean usarHorarioPrimeiroRoteiro = Utils.<Boolean> getPreferencia(Boolean.class,
					RegistroPontoUI.this,
					"USAR_HORARIO_ABERTURA_PRIMEIRO_ROTEIRO_COMO_PONTO");

			if (usarHorarioPrimeiroRoteiro) {

				if ("arilu".equals(unidade)) {
					btRegistrarPonto.setVisibility(View.INVISIBLE);
				} else {
					btRegistrarPonto.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Compares only the calendar day of the viewed date with today by zeroing the time fields.
	 * Example: viewing yesterday at 15:00 gives yesterday 00:00, which differs from today 00:00,
	 * so the button is disabled.
	 */
	public void exibirBotaoRegistro() {
		Calendar calendarAtual = Calendar.getInstance();
		calendarAtual.set(Calendar.HOUR_OF_DAY, 0);
		calendarAtual.set(Calendar.MINUTE, 0);
		calendarAtual.set(Calendar.SECOND, 0);
		calendarAtual.set(Calendar.MILLISECOND, 0);

		Calendar calendarData = Calendar.getInstance();
		calendarData.setTime(data);
		calendarData.set(Calendar.HOUR_OF_DAY, 0);
		calendarData.set(Calendar.MINUTE, 0);
		calendarData.set(Calendar.SECOND, 0);
		calendarData.set(Calendar.MILLISECOND, 0);

		this.btRegistrarPonto.setEnabled(calendarAtual.equals(calendarData));
	}

	@SuppressLint("NewApi")
	private void capturarCoordenada(Roteiro roteiro) {
		// The task receives this activity and the route. Running it on the thread pool executor
		// keeps it from waiting behind other AsyncTasks queued on the default serial executor.
		new LocatorListenerAsyncTask(this, roteiro, LocatorListenerAsyncTask.TipoCoordenada.REGISTRO_PONTO).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	// -1: coordinate validated, -2: coordinate not captured, any other value is shown as the distance in the error message
	public void setCoordenadaCapturada(int retorno) {
		// Reopens the database before saving, since the location task may finish after onStop has
		// closed it.
		registroPontoUIHelper.openDB(RegistroPontoUI.this);

		if (retorno == -1) {
			registrarPonto();

		} else if (retorno == -2) {
			Dialog dialog = new AlertDialog.Builder(RegistroPontoUI.this)
					.setTitle(R.string.title_coordenada_nao_capturada)
					.setMessage(R.string.aviso_coordenada_nao_capturada_ponto)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false)
					.setPositiveButton(R.string.label_tentar_novamente, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							reexibirBotaoRegistro();
						}
					})
					.setNegativeButton(R.string.bt_registro_ponto_sem_coordenada,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();

							if (Promoter.UND.equals("unilider")) {
								registroPontoUIHelper.criarRastreamentoAtualUsandoUltimaCoordenadaNoCliente();
							}
							registrarPonto();
						}
					}).create();

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

		} else {

			Float distanciaMaxima = Utils.<Float> getPreferencia(Float.class, RegistroPontoUI.this, "DISTANCIA_MAXIMO_ROTEIRO");

			String titulo = getString(R.string.title_registro_ponto_ui);

			Resources res = Main.getAppContext().getResources();
			// The plural quantity 1 or 2 only picks the wording variant from Utils.isAgencia().
			// The message receives the measured distance, the screen title and the maximum
			// distance truncated to whole units, for example 150.7 shown as 150.
			String mensagem = res.getQuantityString(R.plurals.descricao_erro_distancia_registro_ponto,
					Utils.isAgencia() ? 1 : 2,
					String.valueOf(retorno),
					titulo,
					String.valueOf(distanciaMaxima.intValue()));

			// With coordinates required, only a warning is shown and there is no option to
			// register without a coordinate.
			if (registroPontoComCoordenada) {
				AlertDialog confirm = UIUtils.createAlertDialog(RegistroPontoUI.this,
						TipoAlerta.AVISO,
						mensagem,
						null,
						null,
						null);
				confirm.show();

			} else {

				Dialog dialog = new AlertDialog.Builder(RegistroPontoUI.this)
						.setTitle(R.string.label_erro)
						.setMessage(mensagem)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false)
						.setPositiveButton(R.string.label_tentar_novamente, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								reexibirBotaoRegistro();
							}
						})
						.setNegativeButton(R.string.bt_registro_ponto_sem_coordenada,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();

								if (Promoter.UND.equals("unilider")) {
									registroPontoUIHelper.criarRastreamentoAtualUsandoUltimaCoordenadaNoCliente();
								}
								registrarPonto();
							}
						}).create();

				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	}

}

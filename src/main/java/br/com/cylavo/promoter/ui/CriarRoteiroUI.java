/*
 * Collects the data for a new route (roteiro), either a single visit or a weekly recurrence, and
 * passes it as a JSON string to RoteirosCriadosUI. onCreate binds the views and reads the device
 * IMEI preference and its linked promoter through CriarRoteiroHelper. It fills the checklist
 * spinners from that helper and starts asynchronous Retrofit calls that fill the supervisor,
 * promoter and standard-route spinners. Spinner choices are stored in fields by onItemSelected,
 * and the validators and JSON builders later read those fields. On submit, criarRoteiro(View) asks
 * the server to check the client and date first, then criarRoteiro() validates locally and builds
 * the payload.
 */
package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.SpinnerCriadoAparelhoAdapter;
import br.com.cylavo.promoter.adapter.SpinnerPromotorAdapter;
import br.com.cylavo.promoter.adapter.SpinnerRoteiroPadraoAdapter;
import br.com.cylavo.promoter.adapter.SpinnerSupervisorAdapter;
import br.com.cylavo.promoter.enuns.SimNao;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.CriarRoteiroHelper;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroPadrao;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.model.TipoPromotor;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.PromotorService;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.retrofit.services.RoteiroPadraoService;
import br.com.cylavo.promoter.retrofit.services.RoteiroService;
import br.com.cylavo.promoter.retrofit.services.SupervisorService;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registered as the shared item listener for six of the spinners, which onItemSelected tells apart
 * by view id; the supervisor spinner gets its own anonymous listener instead.
 */
public class CriarRoteiroUI extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

	/**
	 * Active checklist models loaded once in onCreate; both checklist spinners list them in this
	 * order after a placeholder, so spinner position p maps to index p - 1 here.
	 */
	private List<ModeloChecklist> modeloChecklists;
	/**
	 * Replaced by the server response in the promoter callbacks; it is reset to an empty list
	 * before each request so the spinner shows no stale entries while the call is pending.
	 */
	private List<Promotor> promotores = null;
	private List<Supervisor> supervisores = null;
	/**
	 * Chosen standard route; stays null until a real item is picked and is cleared whenever the
	 * standard-route list is reloaded.
	 */
	private RoteiroPadrao roteiroPadrao = null;
	private List<RoteiroPadrao> roteirosPadrao = null;
	private Cliente cliente = null;
	/**
	 * Null means the placeholder is selected, which validarCamposObrigatoriosPadrao rejects;
	 * HISTORICO_COMPRA is the one type that does not need a standard route.
	 */
	private Roteiro.TipoRoteiro tipoRoteiro = null;
	private List<Roteiro.TipoRoteiro> tiposRoteiro = null;
	/**
	 * Chosen yes/no value for the weekly form; SimNao.NAO makes the end-date field visible, and
	 * null blocks weekly validation.
	 */
	private SimNao semDataTermino = null;
	private List<SimNao> listaSemDataTermino = null;
	/**
	 * Checklist models sent as checklistEntrada and checklistSaida; null means none was chosen and
	 * the key is left out of the payload.
	 */
	private ModeloChecklist modeloChecklistEntrada;
	private ModeloChecklist modeloChecklistSaida;

	private EditText edCliente;

	/**
	 * Promoter chosen in the spinner, required by validation; its IMEI selects which standard
	 * routes are fetched.
	 */
	private Promotor promotor;
	/**
	 * Promoter record tied to this device's IMEI, read from the helper; its supervisor id becomes
	 * the default filter for the promoter list.
	 */
	private Promotor promotorVinculado;
	/**
	 * Supervisor chosen in the supervisor spinner, which is shown only for a linked promoter of
	 * type GERENTE; when null the linked supervisor id is used instead.
	 */
	private Supervisor supervisor;

	private RadioGroup radioRoteiro;
	private RadioGroup radioRuptura;
	private TextView tvClientes;
	private TextView tvSupervisor;
	private TextView tvDataInicial;
	private TextView tvDataFinal;
	private TextView tvNumeroOcorrencias;
	private TextView tvSequenciaSemanal;
	private TextView tvSemDataTermino;
	private TextView tvPersonalizado;
	private EditText etSequencia;
	private TextView tvSequencia;

	private LinearLayout linearSequenciaNome;
	private LinearLayout linearSequenciaValor;
	private LinearLayout linearPersonalizado;

	private EditText etObservacao;
	/**
	 * All three dates start as the moment the activity is created and change only through the date
	 * pickers; data serves single visits, dataInicial and dataFinal serve the weekly form.
	 */
	private Date dataInicial = new Date();
	private Date dataFinal = new Date();
	private Date data = new Date();

	private CheckBox checkDomingo;
	private CheckBox checkSegunda;
	private CheckBox checkTerca;
	private CheckBox checkQuarta;
	private CheckBox checkQuinta;
	private CheckBox checkSexta;
	private CheckBox checkSabado;

	private Spinner spPromotor;
	private Spinner spTipoRoteiro;
	private Spinner spRoteiroPadrao;
	private Spinner spChecklistEntrada;
	private Spinner spChecklistSaida;
	private Spinner spSemDataTermino;
	private Spinner spSupervisor;

	private EditText etDomingo;
	private EditText etSegunda;
	private EditText etTerca;
	private EditText etQuarta;
	private EditText etQuinta;
	private EditText etSexta;
	private EditText etSabado;

	private EditText etData;
	private EditText etDataInicial;
	private EditText etDataFinal;

	private EditText etNumeroOcorrencias;

	private String autenticacao;
	private String imei;
	/**
	 * Stays an empty string when no promoter is linked to the device, and that empty value is then
	 * sent as the supervisor filter.
	 */
	private String idSupervisorVinculado;

	private CriarRoteiroHelper criarRoteiroHelper;

	/**
	 * Identifies the client search result in onActivityResult.
	 */
	private static final int PROCURAR_CLIENTE_REQUEST_CODE = 0;


	/**
	 * Binds every view, sets the defaults, installs the listeners and starts the initial loads;
	 * the single-visit layout is the starting state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.criar_roteiro_ui);

		criarRoteiroHelper = new CriarRoteiroHelper(this);

		imei = Utils.getPreferencia(String.class, this, "IMEI");

		tvClientes = (TextView) findViewById(R.id.tv_clientes);

		// Quantity 1 or 2 picks the singular or plural wording of the client label depending on
		// Utils.isAgencia().
		String descricao = getResources().getQuantityString(R.plurals.descricao_cliente, Utils.isAgencia() ? 1 : 2);
		tvClientes.setText(descricao);

		edCliente = (EditText) findViewById(R.id.criar_roteiro_ui_ed_cliente);
		// With no key listener the field cannot be typed into; the only way to set a client is the
		// search screen opened on tap.
		edCliente.setKeyListener(null);
		edCliente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CriarRoteiroUI.this,
						ProcuraUI.class);
				// The search screen sends back a Serializable Cliente under the key CLIENTE, which
				// onActivityResult reads.
				intent.putExtra("PROCURA", "CLIENTE");
				intent.putExtra("ORIGEM", NotificacaoNovaUI.class.toString());
				startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);
			}
		});

		radioRoteiro = findViewById(R.id.radio_tipo_roteiro);
		// check is called before the listener is attached, so it does not fire the listener, whose
		// views are only found further down in this method.
		radioRoteiro.check(R.id.radio_unico);
		radioRoteiro.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// Weekly mode hides the single sequence field and shows the date range, the
				// no-end-date choice, the weekday boxes with their sequences and the occurrence
				// count; any other choice shows the reverse set.
				if (R.id.radio_semanal == i) {
					tvSequencia.setVisibility(View.GONE);
					etSequencia.setVisibility(View.GONE);

					tvDataInicial.setVisibility(View.VISIBLE);
					etDataInicial.setVisibility(View.VISIBLE);
					tvDataFinal.setVisibility(View.VISIBLE);
					etDataFinal.setVisibility(View.VISIBLE);
					tvSemDataTermino.setVisibility(View.VISIBLE);
					spSemDataTermino.setVisibility(View.VISIBLE);

					linearPersonalizado.setVisibility(View.VISIBLE);
					tvPersonalizado.setVisibility(View.VISIBLE);

					tvSequenciaSemanal.setVisibility(View.VISIBLE);
					linearSequenciaNome.setVisibility(View.VISIBLE);
					linearSequenciaValor.setVisibility(View.VISIBLE);

					tvNumeroOcorrencias.setVisibility(View.VISIBLE);
					etNumeroOcorrencias.setVisibility(View.VISIBLE);
				} else {
					tvSequencia.setVisibility(View.VISIBLE);
					etSequencia.setVisibility(View.VISIBLE);

					tvDataInicial.setVisibility(View.GONE);
					etDataInicial.setVisibility(View.GONE);
					tvDataFinal.setVisibility(View.GONE);
					etDataFinal.setVisibility(View.GONE);
					tvSemDataTermino.setVisibility(View.GONE);
					spSemDataTermino.setVisibility(View.GONE);

					linearPersonalizado.setVisibility(View.GONE);
					tvPersonalizado.setVisibility(View.GONE);

					tvSequenciaSemanal.setVisibility(View.GONE);
					linearSequenciaNome.setVisibility(View.GONE);
					linearSequenciaValor.setVisibility(View.GONE);

					tvNumeroOcorrencias.setVisibility(View.GONE);
					etNumeroOcorrencias.setVisibility(View.GONE);
				}
			}
		});

		tvSupervisor = findViewById(R.id.tv_criar_roteiro_supervisor);
		tvDataInicial = findViewById(R.id.lb_data_inicial);
		tvDataFinal = findViewById(R.id.lb_data_final);
		tvNumeroOcorrencias = findViewById(R.id.lb_numero_ocorrencias);
		tvSemDataTermino = findViewById(R.id.tv_sem_data_termino);
		tvPersonalizado = findViewById(R.id.tv_personalizado);
		tvSequencia = findViewById(R.id.tv_sequencia);
		etSequencia = findViewById(R.id.et_sequencia);
		// Every sequence field starts at "0" so the non-empty checks pass unless the user clears a
		// field.
		etSequencia.setText("0");
		tvSequenciaSemanal = findViewById(R.id.lb_sequencia_semanal);
		linearPersonalizado = findViewById(R.id.linear_personalizado);
		linearSequenciaNome = findViewById(R.id.linear_sequencia_nome);
		linearSequenciaValor = findViewById(R.id.linear_sequencia_valor);

		etObservacao = findViewById(R.id.et_observacao);

		checkDomingo = findViewById(R.id.check_dom);
		checkSegunda = findViewById(R.id.check_seg);
		checkTerca = findViewById(R.id.check_ter);
		checkQuarta = findViewById(R.id.check_qua);
		checkQuinta = findViewById(R.id.check_qui);
		checkSexta = findViewById(R.id.check_sex);
		checkSabado = findViewById(R.id.check_sab);


		spPromotor = findViewById(R.id.sp_promotor);
		spRoteiroPadrao = findViewById(R.id.sp_roteiro_padrao);
		spChecklistEntrada = findViewById(R.id.sp_checklist_entrada);
		spChecklistSaida = findViewById(R.id.sp_checklist_saida);
		spTipoRoteiro = findViewById(R.id.sp_tipo_roteiro);
		spSemDataTermino = (Spinner) findViewById(R.id.sp_sem_data_termino);
		spSupervisor = (Spinner) findViewById(R.id.criar_roteiro_sp_supervisor);

		etDomingo = findViewById(R.id.et_dom);
		etDomingo.setText("0");
		etSegunda = findViewById(R.id.et_seg);
		etSegunda.setText("0");
		etTerca = findViewById(R.id.et_ter);
		etTerca.setText("0");
		etQuarta = findViewById(R.id.et_qua);
		etQuarta.setText("0");
		etQuinta = findViewById(R.id.et_qui);
		etQuinta.setText("0");
		etSexta = findViewById(R.id.et_sex);
		etSexta.setText("0");
		etSabado = findViewById(R.id.et_sab);
		etSabado.setText("0");

		etData = findViewById(R.id.et_data);
		etNumeroOcorrencias = (EditText) findViewById(R.id.et_numero_ocorrencias);

		// Dates are shown as dd/MM/yyyy using Utils.getLocale(); the payload and the server check
		// use other patterns.
		etData.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(data));

		etDataInicial = findViewById(R.id.et_data_inicial);
		etDataInicial.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(dataInicial));

		etDataFinal = findViewById(R.id.et_data_final);
		etDataFinal.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(dataFinal));

		etData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialogData(v);
			}
		});

		etDataInicial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialogInicial(v);
			}
		});

		etDataFinal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialogFinal(v);
			}
		});

		radioRuptura = findViewById(R.id.radio_ruptura);

		try {
			autenticacao = Utils.getAutenticacao(this);
			idSupervisorVinculado = "";

			// Looks up the promoter linked to this IMEI; a null result leaves
			// idSupervisorVinculado empty.
			promotorVinculado = criarRoteiroHelper.restaurarPromotorAparelho(imei);

			if (promotorVinculado != null) {
				idSupervisorVinculado = String.valueOf(promotorVinculado.getSupervisor().getId());
			}


			modeloChecklists = criarRoteiroHelper.listarModeloChecklistsAtivos();

			// Both checklist spinners read modeloChecklists, so the list must be loaded before
			// these calls.
			carregarSpinnerModeloChecklistEntrada();
			carregarSpinnerModeloChecklistSaida();
		} catch (Exception e) {
			// If anything in this block throws, the error goes to Main.handleException and
			// onCreate carries on with the rest of the setup.
			Main.handleException(e);
		}

		// Hides the weekly-only views so the screen opens in the same state the radio listener
		// gives for a single visit.
		tvDataInicial.setVisibility(View.GONE);
		etDataInicial.setVisibility(View.GONE);
		tvDataFinal.setVisibility(View.GONE);
		etDataFinal.setVisibility(View.GONE);
		tvSemDataTermino.setVisibility(View.GONE);
		spSemDataTermino.setVisibility(View.GONE);
		linearPersonalizado.setVisibility(View.GONE);
		linearSequenciaNome.setVisibility(View.GONE);
		linearSequenciaValor.setVisibility(View.GONE);
		tvPersonalizado.setVisibility(View.GONE);
		tvSequenciaSemanal.setVisibility(View.GONE);
		tvNumeroOcorrencias.setVisibility(View.GONE);
		etNumeroOcorrencias.setVisibility(View.GONE);

		spPromotor.setOnItemSelectedListener(this);
		spRoteiroPadrao.setOnItemSelectedListener(this);
		spTipoRoteiro.setOnItemSelectedListener(this);
		spChecklistEntrada.setOnItemSelectedListener(this);
		spChecklistSaida.setOnItemSelectedListener(this);
		spSemDataTermino.setOnItemSelectedListener(this);

		spSupervisor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Position 0 is the placeholder and is ignored, so the previously chosen
				// supervisor stays; a real choice reloads the promoters filtered by that
				// supervisor.
				if (position > 0) {
					supervisor = (Supervisor) adapterView.getItemAtPosition(position);
					carregarPromotores();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		try {
			autenticacao = Utils.getAutenticacao(this);
			idSupervisorVinculado = "";

			// Runs the same lookup again so the GERENTE check below has a fresh promotorVinculado.
			promotorVinculado = criarRoteiroHelper.restaurarPromotorAparelho(imei);

			if (promotorVinculado != null) {
				idSupervisorVinculado = String.valueOf(promotorVinculado.getSupervisor().getId());
				// The match trims the stored description and ignores case; only then are the
				// supervisor label and spinner shown and filled.
				if (promotorVinculado != null && promotorVinculado.getTipoPromotor().getDescricao().trim().equalsIgnoreCase(TipoPromotor.GERENTE.getDescricao())) {
					tvSupervisor.setVisibility(View.VISIBLE);
					spSupervisor.setVisibility(View.VISIBLE);
					carregarSupervisores();
				}
			}
		} catch (Exception e) {
			Main.handleException(e);
			// On failure the linked promoter is dropped, so later loads fall back to whatever
			// idSupervisorVinculado already holds.
			promotorVinculado = null;
		}

		// These four loads run on every start: promoters filtered by the linked supervisor,
		// standard routes for the device IMEI, and the two fixed enum lists.
		carregarPromotores();
		carregarListaRoteirosPadrao();
		carregarListaTiposRoteiro();
		carregarListaSemDataTermino();

		PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onStop() {
		PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
		super.onStop();
		// The helper's database is closed whenever the screen stops, so every path that returns to
		// this screen reopens it before use.
		criarRoteiroHelper.close();
		PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		criarRoteiroHelper.openDB(this);
		PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		PromoterLog.log(this, this.getClass().getName(), "onActivityResult iniciado", false);
		super.onActivityResult(requestCode, resultCode, intent);
		// Reopened here because leaving for the search screen stopped this activity and closed the
		// helper in onStop.
		criarRoteiroHelper.openDB(this);
		if (requestCode == PROCURAR_CLIENTE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// Only RESULT_OK with a non-null client updates the field; a cancelled search
				// keeps the previous client and text.
				cliente = (Cliente) intent.getSerializableExtra("CLIENTE");
				if (cliente != null) {
					// Shows the client as "cpfCnpj - razaoSocial".
					edCliente.setText(cliente.getCpfCnpj() + " - "
							+ cliente.getRazaoSocial());
				}
			}
		}
		PromoterLog.log(this, this.getClass().getName(), "onActivityResult finalizado", false);
	}

	/**
	 * Opens a date picker whose callback stores the picked date in data and rewrites etData in
	 * dd/MM/yyyy.
	 */
	public void showDatePickerDialogData(View v) {

		OnDatePicked listener = new OnDatePicked() {
			@Override
			public void onDatePicked(Date date) {
				data = date;
				etData.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(data));
			}
		};

		DatePickerFragment newFragment = new DatePickerFragment(listener, getString(R.string.str_selecione_data));
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Same flow as the single-visit picker but for dataInicial, the start of the weekly range and
	 * the date sent for server validation in weekly mode.
	 */
	public void showDatePickerDialogInicial(View v) {

		OnDatePicked listener = new OnDatePicked() {
			@Override
			public void onDatePicked(Date date) {
				dataInicial = date;
				etDataInicial.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(dataInicial));
			}
		};

		DatePickerFragment newFragment = new DatePickerFragment(listener, getString(R.string.str_selecione_data_inicial));
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Same flow for dataFinal, which is sent as dataTermino in the weekly payload.
	 */
	public void showDatePickerDialogFinal(View v) {

		OnDatePicked listener = new OnDatePicked() {
			@Override
			public void onDatePicked(Date date) {
				dataFinal = date;
				etDataFinal.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(dataFinal));
			}
		};

		DatePickerFragment newFragment = new DatePickerFragment(listener, getString(R.string.str_selecione_data_final));
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}


	/**
	 * Clears the selection and binds an empty list before the request so the spinner never shows
	 * old supervisors while it waits.
	 */
	public void carregarSupervisores() {
		supervisor = null;

		supervisores = new ArrayList<Supervisor>();

		carregarSpinnerSupervisor();

		SupervisorService supervisorService = new RetrofitInicializador(null).getRetrofit().create(SupervisorService.class);
		Call<List<Supervisor>> call = supervisorService.listarSupervisoresAtivos(autenticacao);

		call.enqueue(new RetrofitCallback(CriarRoteiroUI.this, R.string.str_buscando_supervisores, R.string.str_erro_buscar_supervisores) {

			@Override
			public void onResponse(Call call, Response response) {
				// Only a 200 replaces the list; any other code leaves the empty list bound.
				if (response.code() == 200) {
					supervisores = (List<Supervisor>) response.body();
					carregarSpinnerSupervisor();
					// Reloads promoters after the list arrives; supervisor was reset to null
					// above, so this load uses idSupervisorVinculado.
					carregarPromotores();
				}
				super.onResponse(call, response);
			}

			@Override
			public void onFailure(Call call, Throwable throwable) {
				super.onFailure(call, throwable);
			}

		});

	}

	/**
	 * Fetches promoters for the chosen supervisor, or the device's linked supervisor when none is
	 * chosen, and rebinds the spinner when the response arrives.
	 */
	public void carregarPromotores() {
		promotor = null;

		promotores = new ArrayList<Promotor>();

		carregarSpinnerPromotor();

		String supervisorId = "";

		if (supervisor != null) {
			// For example a supervisor with id 7 is sent as the string "7".
			supervisorId = String.valueOf(supervisor.getId());
		} else {
			supervisorId = idSupervisorVinculado;
		}

		PromotorService promotorService = new RetrofitInicializador(null).getRetrofit().create(PromotorService.class);
		Call<List<Promotor>> call = promotorService.listarPromotoresPorSupervisor(imei, supervisorId, autenticacao);

		call.enqueue(new RetrofitCallback(this, R.string.str_buscando_promotores, R.string.str_erro_buscar_promotores) {

			@Override
			public void onResponse(Call call, Response response) {
				if (response.code() == 200) {
					promotores = (List<Promotor>) response.body();
					carregarSpinnerPromotor();
				}
				super.onResponse(call, response);
			}

			@Override
			public void onFailure(Call call, Throwable throwable) {
				super.onFailure(call, throwable);
			}

		});

	}

	/**
	 * Same request as carregarPromotores but always filtered by idSupervisorVinculado, ignoring
	 * any supervisor chosen in the spinner.
	 */
	public void carregarListaPromotores() {
		promotor = null;

		promotores = new ArrayList<Promotor>();

		carregarSpinnerPromotor();

		PromotorService promotorService = new RetrofitInicializador(null).getRetrofit().create(PromotorService.class);
		Call<List<Promotor>> call = promotorService.listarPromotoresPorSupervisor(imei, idSupervisorVinculado, autenticacao);

		call.enqueue(new RetrofitCallback(this, R.string.str_buscando_promotores, R.string.str_erro_buscar_promotores) {

			@Override
			public void onResponse(Call call, Response response) {
				if (response.code() == 200) {
					promotores = (List<Promotor>) response.body();
					carregarSpinnerPromotor();
				}
				super.onResponse(call, response);
			}

			@Override
			public void onFailure(Call call, Throwable throwable) {
				super.onFailure(call, throwable);
			}

		});

	}

	/**
	 * Fetches standard routes for the chosen promoter's IMEI, or the device IMEI when no promoter
	 * is chosen; it runs in onCreate and again on each promoter choice.
	 */
	public void carregarListaRoteirosPadrao() {
		roteiroPadrao = null;
		roteirosPadrao = new ArrayList<>();

		carregarSpinnerRoteiroPadrao();

		RoteiroPadraoService roteiroPadraoService = new RetrofitInicializador(null).getRetrofit().create(RoteiroPadraoService.class);
		Call<List<RoteiroPadrao>> roteiroPadraoServiceCall = roteiroPadraoService.buscarRoteirosPadrao(promotor != null ? promotor.getImei() : imei, autenticacao);

		roteiroPadraoServiceCall.enqueue(new RetrofitCallback(this, R.string.str_buscando_roteiros_padrao, R.string.str_errro_buscar_roteiro_padrao) {
			@Override
			public void onResponse(Call call, Response response) {
				if (response.code() == 200) {
					roteirosPadrao = (List<RoteiroPadrao>) response.body();
					carregarSpinnerRoteiroPadrao();
				}
				super.onResponse(call, response);
			}

			@Override
			public void onFailure(Call call, Throwable throwable) {
				super.onFailure(call, throwable);
			}
		});
	}

	/**
	 * Entry point for the submit button; it asks the server whether the client can be visited on
	 * the relevant date before the local validation and payload build in criarRoteiro().
	 */
	public void criarRoteiro(View v) throws Exception {

		String unidade = Utils.getPreferencia(String.class, CriarRoteiroUI.this, "UNIDADE");

		Date dateAux = new Date();

		Call roteiroServiceCall;

		// The date sent for validation follows the mode: data for a single visit, dataInicial for
		// a weekly route.
		if (R.id.radio_unico == radioRoteiro.getCheckedRadioButtonId()) {
			dateAux = data;
		} else {
			dateAux = dataInicial;
		}

		// Sem cliente não há o que validar no servidor; a validação local mostra os avisos.
		if (cliente == null) {
			criarRoteiro();
			return;
		}

		RoteiroService roteiroService = new RetrofitInicializador(null).getRetrofit().create(RoteiroService.class);
		// The date goes out as yyyyMMdd together with the stored IMEI, the client id as an int and
		// the authentication value.
		roteiroServiceCall = roteiroService.validarRoteiro(Utils.getPreferencia(String.class, this, "IMEI"), cliente.getId().intValue(), Utils.formatarDate(dateAux, "yyyyMMdd"), Utils.getAutenticacao(CriarRoteiroUI.this));

		roteiroServiceCall.enqueue(new RetrofitCallback(this, R.string.str_carregando_informacoes_roteiro, R.string.str_erro_carregar_informacoes_roteiro) {
			@Override
			public void onResponse(Call call, Response response) {
				// Unlike the other callbacks here, the base class's onResponse runs before the
				// status code is handled.
				super.onResponse(call, response);
				if (response.code() == 200) {
					criarRoteiro();
				} else if (response.code() == 400) {
					try {
						UIUtils.createAlertDialog(CriarRoteiroUI.this,
								TipoAlerta.SIM_NAO,
								response.errorBody().source().readUtf8() + "\n\n" + getString(R.string.deseja_prosseguir_com_o_cadastro),
								null,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										criarRoteiro();
									}
								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
					} catch (IOException e) {
						// If the error body cannot be read, no dialog appears and the route is not
						// built.
						e.printStackTrace();
					}

				} else if (response.code() == 500) {
					String erroConstraint = "";
					try {
						erroConstraint = response.errorBody().string();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (erroConstraint.contains("status")) {
						UIUtils.createAlertDialog(CriarRoteiroUI.this, TipoAlerta.ERRO, getString(R.string.cliente_inativo), null, null, null).show();
					}
				}
			}

			@Override
			public void onFailure(Call call, Throwable throwable) {
				super.onFailure(call, throwable);
			}
		});
	}

	/**
	 * Validates and builds the payload for whichever radio mode is selected, then opens
	 * RoteirosCriadosUI with the JSON in the objetoRetorno extra.
	 */
	public void criarRoteiro() {
		boolean validadoCamposPadrao;
		boolean validadoCamposEspecificos;

		if (R.id.radio_unico == radioRoteiro.getCheckedRadioButtonId()) {

			// Both validators are called before the check, so the user sees every warning from
			// both at once rather than only the first failure.
			validadoCamposPadrao = validarCamposObrigatoriosPadrao();
			validadoCamposEspecificos = validarCamposObrigatoriosRoteiroUnico();

			if (validadoCamposPadrao && validadoCamposEspecificos) {

				JsonObject objetoPrincipal = new JsonObject();

				// The fill methods assume validation passed: they dereference promotor, cliente,
				// tipoRoteiro and, for most types, roteiroPadrao without null checks.
				preencherValoresCamposPadrao(objetoPrincipal);
				preencherValoresCamposRoteiroUnico(objetoPrincipal);

				Intent intent = new Intent(this, RoteirosCriadosUI.class);
				intent.putExtra("objetoRetorno", objetoPrincipal.toString());
				startActivity(intent);

			}
		} else {
			validadoCamposPadrao = validarCamposObrigatoriosPadrao();
			validadoCamposEspecificos = validarCamposObrigatoriosRoteiroSemanal();

			if (validadoCamposPadrao && validadoCamposEspecificos) {

				JsonObject objetoPrincipal = new JsonObject();

				preencherValoresCamposPadrao(objetoPrincipal);
				preencherValoresCamposRoteiroSemanal(objetoPrincipal);

				Intent intent = new Intent(this, RoteirosCriadosUI.class);
				intent.putExtra("objetoRetorno", objetoPrincipal.toString());
				startActivity(intent);
			}
		}
	}

	/**
	 * Each failed rule shows its own toast and clears the flag without returning early, so several
	 * toasts can be queued by one submit.
	 */
	public boolean validarCamposObrigatoriosPadrao() {
		boolean aprovado = true;

		if (promotor == null) {
			Toast.makeText(CriarRoteiroUI.this, R.string.selecione_o_promotor, Toast.LENGTH_SHORT).show();
			aprovado = false;
		}

		if (cliente == null) {
			Toast.makeText(CriarRoteiroUI.this, getResources().getQuantityString(R.plurals.descricao_selecione_o_cliente, Utils.isAgencia() ? 1 : 2), Toast.LENGTH_SHORT).show();
			aprovado = false;
		}

		if (tipoRoteiro == null) {
			Toast.makeText(CriarRoteiroUI.this, R.string.selecione_o_tipo_do_roteiro, Toast.LENGTH_SHORT).show();
			aprovado = false;
		} else if (!tipoRoteiro.equals(Roteiro.TipoRoteiro.HISTORICO_COMPRA) && roteiroPadrao == null) {
			Toast.makeText(CriarRoteiroUI.this, R.string.selecione_o_roteiro_padrao, Toast.LENGTH_SHORT).show();
			aprovado = false;
		}

		return aprovado;
	}

	/**
	 * Only checks that the sequence text is not empty; the content is not checked as a number
	 * here.
	 */
	public boolean validarCamposObrigatoriosRoteiroUnico() {
		boolean aprovado = true;

		if (etSequencia.getText().toString().equals("")) {
			Toast.makeText(CriarRoteiroUI.this, R.string.preencha_campo_sequencia, Toast.LENGTH_SHORT).show();
			aprovado = false;
		}
		return aprovado;
	}

	public boolean validarCamposObrigatoriosRoteiroSemanal() {
		boolean aprovado = true;

		if (semDataTermino == null) {
			Toast.makeText(CriarRoteiroUI.this, R.string.selecione_sem_data_termino, Toast.LENGTH_SHORT).show();
			aprovado = false;
		}

		// At least one of the seven weekday boxes must be ticked.
		if (!(checkDomingo.isChecked() || checkSegunda.isChecked() || checkTerca.isChecked() || checkQuarta.isChecked() || checkQuinta.isChecked() || checkSexta.isChecked() || checkSabado.isChecked())) {
			Toast.makeText(CriarRoteiroUI.this, R.string.selecione_pelo_menos_um_dia_da_semana, Toast.LENGTH_SHORT).show();
			aprovado = false;
		}

		// The warning appears when any of the seven weekday sequence fields is empty, even for a
		// day whose box is not ticked.
		if (!etDomingo.getText().toString().isEmpty()
				&& !etSegunda.getText().toString().isEmpty()
				&& !etTerca.getText().toString().isEmpty()
				&& !etQuarta.getText().toString().isEmpty()
				&& !etQuinta.getText().toString().isEmpty()
				&& !etSexta.getText().toString().isEmpty()
				&& !etSabado.getText().toString().isEmpty()) {
		} else {
			Toast.makeText(CriarRoteiroUI.this, R.string.preencha_campo_sequencia, Toast.LENGTH_SHORT).show();
			aprovado = false;
		}

		if (etNumeroOcorrencias.getText().toString().isEmpty()) {
			Toast.makeText(CriarRoteiroUI.this, R.string.preencha_campo_numero_ocorrencias, Toast.LENGTH_SHORT).show();
			aprovado = false;
		}

		return aprovado;
	}

	/**
	 * Writes the fields common to both modes into objetoPrincipal, with nested objects holding
	 * only an id for promotor, roteiroPadrao, cliente and each checklist.
	 */
	public void preencherValoresCamposPadrao(JsonObject objetoPrincipal) {
		JsonObject promotorJSON = new JsonObject();
		promotorJSON.addProperty("id", promotor.getId());
		objetoPrincipal.add("promotor", promotorJSON);

		if (!tipoRoteiro.equals(Roteiro.TipoRoteiro.HISTORICO_COMPRA)) {
			JsonObject roteiroPadraoJSON = new JsonObject();
			roteiroPadraoJSON.addProperty("id", roteiroPadrao.getId());
			objetoPrincipal.add("roteiroPadrao", roteiroPadraoJSON);
		}

		// dataVisita is taken from data in both modes, formatted as yyyy/MM/dd.
		objetoPrincipal.addProperty("dataVisita", new SimpleDateFormat("yyyy/MM/dd").format(data));

		JsonObject clienteJSON = new JsonObject();
		clienteJSON.addProperty("id", cliente.getId());
		objetoPrincipal.add("cliente", clienteJSON);

		// Only the radio_nao button gives NAO; any other checked button, or none at all, gives
		// SIM.
		SimNao verificaRuptura = radioRuptura.getCheckedRadioButtonId() == R.id.radio_nao ? SimNao.NAO : SimNao.SIM;
		objetoPrincipal.addProperty("verificaRuptura", verificaRuptura.name());

		// The enum constant name is sent, not the description shown in the spinner.
		objetoPrincipal.addProperty("tipoRoteiro", tipoRoteiro.name());
		radioRuptura.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {

			}
		});

		// Preenche o campo observação caso o usuário preencher.
		if (!etObservacao.getText().toString().equals("")) {
			objetoPrincipal.addProperty("observacao", etObservacao.getText().toString());
		}

		// Preenche o checklist de entrada caso seja escolhido.
		if (modeloChecklistEntrada != null) {
			JsonObject checklistEntrada = new JsonObject();
			checklistEntrada.addProperty("id", modeloChecklistEntrada.getId());

			objetoPrincipal.add("checklistEntrada", checklistEntrada);
		}

		// Preenche o checklist de saída caso seja escolhido.
		if (modeloChecklistSaida != null) {
			JsonObject checklistSaida = new JsonObject();
			checklistSaida.addProperty("id", modeloChecklistSaida.getId());

			objetoPrincipal.add("checklistSaida", checklistSaida);
		}

	}

	/**
	 * Adds the single-visit fields; sequencia is sent as the raw text typed.
	 */
	public void preencherValoresCamposRoteiroUnico(JsonObject objetoPrincipal) {
		objetoPrincipal.addProperty("sequencia", etSequencia.getText().toString());
		objetoPrincipal.addProperty("tipoRecorrencia", "UNICO");
	}

	/**
	 * Adds the weekly fields: the range as yyyy/MM/dd, the no-end-date flag, the occurrence count
	 * as raw text, and two seven-entry arrays ordered Sunday to Saturday.
	 */
	public void preencherValoresCamposRoteiroSemanal(JsonObject objetoPrincipal) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		objetoPrincipal.addProperty("dataComeco", simpleDateFormat.format(dataInicial));
		// dataTermino is sent even when semDataTermino is SIM and the end-date field is hidden.
		objetoPrincipal.addProperty("dataTermino", simpleDateFormat.format(dataFinal));

		objetoPrincipal.addProperty("tipoRecorrencia", "SEMANAL");
		objetoPrincipal.addProperty("semDataTermino", semDataTermino.name());
		objetoPrincipal.addProperty("numeroOcorrencias", etNumeroOcorrencias.getText().toString());

		// Personalizado - Dias da semana selecionados
		JsonArray personalizadoJSON = new JsonArray();

		// Domingo
		JsonObject domingo = new JsonObject();
		SimNao domingoSimNao = checkDomingo.isChecked() ? SimNao.SIM : SimNao.NAO;
		domingo.addProperty("domingo", domingoSimNao.name());
		personalizadoJSON.add(domingo);

		// Segunda
		JsonObject segunda = new JsonObject();
		SimNao segundaSimNao = checkSegunda.isChecked() ? SimNao.SIM : SimNao.NAO;
		segunda.addProperty("segunda", segundaSimNao.name());
		personalizadoJSON.add(segunda);

		// Terça
		JsonObject terca = new JsonObject();
		SimNao tercaSimNao = checkTerca.isChecked() ? SimNao.SIM : SimNao.NAO;
		terca.addProperty("terca", tercaSimNao.name());
		personalizadoJSON.add(terca);

		// Quarta
		JsonObject quarta = new JsonObject();
		SimNao quartaSimNao = checkQuarta.isChecked() ? SimNao.SIM : SimNao.NAO;
		quarta.addProperty("quarta", quartaSimNao.name());
		personalizadoJSON.add(quarta);

		// Quinta
		JsonObject quinta = new JsonObject();
		SimNao quintaSimNao = checkQuinta.isChecked() ? SimNao.SIM : SimNao.NAO;
		quinta.addProperty("quinta", quintaSimNao.name());
		personalizadoJSON.add(quinta);

		// Sexta
		JsonObject sexta = new JsonObject();
		SimNao sextaSimNao = checkSexta.isChecked() ? SimNao.SIM : SimNao.NAO;
		sexta.addProperty("sexta", sextaSimNao.name());
		personalizadoJSON.add(sexta);

		// Sábado
		JsonObject sabado = new JsonObject();
		SimNao sabadoSimNao = checkSabado.isChecked() ? SimNao.SIM : SimNao.NAO;
		sabado.addProperty("sabado", sabadoSimNao.name());
		personalizadoJSON.add(sabado);

		objetoPrincipal.add("personalizado", personalizadoJSON);


		// Sequência execução - 	Dias da semana e seus valores das sequencias
		JsonArray diaSemanaJSON = new JsonArray();

		// Domingo
		JsonObject sequenciaDomingo = new JsonObject();
		sequenciaDomingo.addProperty("domingo", etDomingo.getText().toString());
		diaSemanaJSON.add(sequenciaDomingo);

		// Segunda
		JsonObject sequenciaSegunda = new JsonObject();
		sequenciaSegunda.addProperty("segunda", etSegunda.getText().toString());
		diaSemanaJSON.add(sequenciaSegunda);

		// Terça
		JsonObject sequenciaTerca = new JsonObject();
		sequenciaTerca.addProperty("terca", etTerca.getText().toString());
		diaSemanaJSON.add(sequenciaTerca);

		// Quarta
		JsonObject sequenciaQuarta = new JsonObject();
		sequenciaQuarta.addProperty("quarta", etQuarta.getText().toString());
		diaSemanaJSON.add(sequenciaQuarta);

		// Quinta
		JsonObject sequenciaQuinta = new JsonObject();
		sequenciaQuinta.addProperty("quinta", etQuinta.getText().toString());
		diaSemanaJSON.add(sequenciaQuinta);

		// Sexta
		JsonObject sequenciaSexta = new JsonObject();
		sequenciaSexta.addProperty("sexta", etSexta.getText().toString());
		diaSemanaJSON.add(sequenciaSexta);

		// Sábado
		JsonObject sequenciaSabado = new JsonObject();
		sequenciaSabado.addProperty("sabado", etSabado.getText().toString());
		diaSemanaJSON.add(sequenciaSabado);

		objetoPrincipal.add("sequenciaExecucao", diaSemanaJSON);

	}


	/**
	 * Lists every TipoRoteiro constant in declaration order; the spinner adds a placeholder in
	 * front, so position p selects tiposRoteiro.get(p - 1).
	 */
	public void carregarListaTiposRoteiro() {

		tipoRoteiro = null;
		tiposRoteiro = new ArrayList<>();
		// Arrays.asList returns a fixed-size list backed by the values array, and this replaces
		// the ArrayList created on the previous line.
		tiposRoteiro = Arrays.asList(Roteiro.TipoRoteiro.values());

		carregarSpinnerTipoRoteiro();

	}

	/**
	 * Loads the SimNao constants in declaration order for the no-end-date spinner; onItemSelected
	 * reads position p as listaSemDataTermino.get(p - 1).
	 */
	public void carregarListaSemDataTermino() {

		semDataTermino = null;
		listaSemDataTermino = new ArrayList<>();
		listaSemDataTermino = Arrays.asList(SimNao.values());

		carregarSpinnerSemDataTermino();
	}

	/**
	 * Método que popula um spinner com todos lista de supervisores passadas.
	 */
	public void carregarSpinnerSupervisor() {
		// A new adapter is built each time from the current supervisores list, so replacing that
		// list must be followed by this call for the spinner to show it.
		SpinnerSupervisorAdapter adapter = new SpinnerSupervisorAdapter(supervisores, this);
		spSupervisor.setAdapter(adapter);
		spSupervisor.setPrompt(getString(R.string.selecione));

	}

	/**
	 * Método que popula um spinner com todos lista de promotores passada.
	 */
	public void carregarSpinnerPromotor() {
		// Rebinds from the current promotores list; onItemSelected treats position 0 as no choice.
		SpinnerPromotorAdapter adapter = new SpinnerPromotorAdapter(promotores, this);
		spPromotor.setAdapter(adapter);
		spPromotor.setPrompt(getString(R.string.selecione));

	}

	/**
	 * Método que popula um spinner com a lista de roteiros padrão.
	 */
	public void carregarSpinnerRoteiroPadrao() {
		// Rebinds from roteirosPadrao; onItemSelected ignores position 0 for this spinner.
		SpinnerRoteiroPadraoAdapter adapter = new SpinnerRoteiroPadraoAdapter(roteirosPadrao, this);

		spRoteiroPadrao.setAdapter(adapter);
		spRoteiroPadrao.setPrompt(getString(R.string.selecione));
	}

	/**
	 * Builds the labels with "Selecione" first and one enum description per type after it, which
	 * is the one-step offset onItemSelected subtracts.
	 */
	public void carregarSpinnerTipoRoteiro() {
		List<String> tipoRoteiros = new ArrayList<>();
		tipoRoteiros.add("Selecione");

		for (Roteiro.TipoRoteiro tp : tiposRoteiro) {
			tipoRoteiros.add(tp.getDescricao());
		}

		ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, tipoRoteiros);
		spTipoRoteiro.setAdapter(dataAdapter);
		spTipoRoteiro.setPrompt(getString(R.string.selecione_o_tipo));
	}

	public void carregarSpinnerSemDataTermino() {
		SpinnerCriadoAparelhoAdapter adapter = new SpinnerCriadoAparelhoAdapter(listaSemDataTermino, this);
		spSemDataTermino.setAdapter(adapter);
		spSemDataTermino.setPrompt(getString(R.string.selecione));
	}

	/**
	 * Labels read "id - descricao" after a leading "Selecione"; their order matches
	 * modeloChecklists so a position converts back by subtracting one.
	 */
	public void carregarSpinnerModeloChecklistEntrada() {
		List<String> modeloChecklist = new ArrayList<>();
		modeloChecklist.add("Selecione");

		for (ModeloChecklist mc : modeloChecklists) {
			modeloChecklist.add(mc.getId() + " - " + mc.getDescricao());
		}

		ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, modeloChecklist);
		spChecklistEntrada.setAdapter(dataAdapter);
		spChecklistEntrada.setPrompt(getString(R.string.selecione));
	}

	/**
	 * Builds the same labels as the entry spinner, so both spinners share one index mapping into
	 * modeloChecklists.
	 */
	public void carregarSpinnerModeloChecklistSaida() {
		List<String> modeloChecklist = new ArrayList<>();
		modeloChecklist.add("Selecione");

		for (ModeloChecklist mc : modeloChecklists) {
			modeloChecklist.add(mc.getId() + " - " + mc.getDescricao());
		}

		ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, modeloChecklist);
		spChecklistSaida.setAdapter(dataAdapter);
		spChecklistSaida.setPrompt(getString(R.string.selecione));
	}

	/**
	 * Turns a spinner position into a field value, telling the spinners apart by view id; most
	 * lists start with a placeholder, so a real position p reads index p - 1.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		PromoterLog.log(this, this.getClass().getName(), "onItemSelected iniciado", false);
		if (adapterView.getId() == R.id.sp_promotor) {
			// Position 0 is the placeholder and clears promotor; carregarPromotores also resets it
			// when the list is reloaded.
			if (position == 0) {
				promotor = null;
			}
			if (position > 0) {
				promotor = (Promotor) adapterView.getItemAtPosition(position);
				// Choosing a promoter reloads the standard routes for that promoter's IMEI and
				// clears any standard route chosen before.
				carregarListaRoteirosPadrao();
			}
		} else if (adapterView.getId() == R.id.sp_roteiro_padrao) {
			// Position 0 leaves roteiroPadrao unchanged here; it is only cleared when the list is
			// reloaded.
			if (position > 0) {
				roteiroPadrao = (RoteiroPadrao) adapterView.getItemAtPosition(position);
			}
		} else if (adapterView.getId() == R.id.sp_tipo_roteiro) {
			if (position == 0) {
				tipoRoteiro = null;
			} else {
				// For example position 2 maps to tiposRoteiro.get(1), the second constant in
				// declaration order.
				tipoRoteiro = tiposRoteiro.get(position - 1);
			}
		} else if (adapterView.getId() == R.id.sp_checklist_entrada) {
			if (position == 0) {
				modeloChecklistEntrada = null;
			} else {
				modeloChecklistEntrada = modeloChecklists.get(position - 1);
			}
		} else if (adapterView.getId() == R.id.sp_checklist_saida) {
			if (position == 0) {
				modeloChecklistSaida = null;
			} else {
				modeloChecklistSaida = modeloChecklists.get(position - 1);
			}
		} else if (adapterView.getId() == R.id.sp_sem_data_termino) {
			if (position == 0) {
				semDataTermino = null;
			} else {
				semDataTermino = listaSemDataTermino.get(position - 1);
				// NAO means the route has an end date, so the end-date picker is shown; SIM hides
				// it.
				if (semDataTermino == SimNao.NAO) {
					tvDataFinal.setVisibility(View.VISIBLE);
					etDataFinal.setVisibility(View.VISIBLE);
				} else {
					tvDataFinal.setVisibility(View.GONE);
					etDataFinal.setVisibility(View.GONE);
				}
			}

		}
		PromoterLog.log(this, this.getClass().getName(), "onItemSelected finalizado", false);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

}

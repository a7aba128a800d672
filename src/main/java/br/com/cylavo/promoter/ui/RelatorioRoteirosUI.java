/*
 * Builds a one-day route report for a chosen promotor: the user sets a date, a promotor and
 * optional filters, then gerarRelatorio posts those filters as JSON to the route service and lists
 * the routes it returns; a tapped route opens ManutencaoRoteiroUI. Each spinner is filled by a
 * carregar method that clears its selection, binds an empty adapter and rebinds when the server
 * answers 200. The selection listeners copy the picked item into the fields that gerarRelatorio
 * reads. A device-linked promotor of manager type unlocks the supervisor, network and branch
 * filters. A status extra in the starting intent presets a status and runs the report at once.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaRelatorioRoteirosAdapter;
import br.com.cylavo.promoter.adapter.SpinnerCentralCompraAdapter;
import br.com.cylavo.promoter.adapter.SpinnerCriadoAparelhoAdapter;
import br.com.cylavo.promoter.adapter.SpinnerPromotorAdapter;
import br.com.cylavo.promoter.adapter.SpinnerRoteiroPadraoAdapter;
import br.com.cylavo.promoter.adapter.SpinnerStatusRoteiroAdapter;
import br.com.cylavo.promoter.adapter.SpinnerSupervisorAdapter;
import br.com.cylavo.promoter.enuns.SimNao;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.PromoterUIHelper;
import br.com.cylavo.promoter.helper.RelatorioRoteirosHelper;
import br.com.cylavo.promoter.model.CentralCompra;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroPadrao;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.model.TipoPromotor;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.CentralCompraService;
import br.com.cylavo.promoter.retrofit.services.PromotorService;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.retrofit.services.RoteiroPadraoService;
import br.com.cylavo.promoter.retrofit.services.RoteiroService;
import br.com.cylavo.promoter.retrofit.services.SupervisorService;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Keeps every filter as a field, so gerarRelatorio can build the request from whatever the
 * listeners and loaders last stored. The local helper's database is closed in onStop and opened
 * again in onRestart and onActivityResult.
 */
public class RelatorioRoteirosUI extends AppCompatActivity {

    private Gson gson;
    private ListView lvRelatorio;
    private RelatorioRoteirosHelper relatorioRoteirosHelper;
    private PromoterUIHelper promoterUIHelper;
    /**
     * Day of the report. It starts as the current moment and is replaced by the date picker. It is
     * sent as both start and end of the range, so a report never spans more than one day.
     */
    private Date data = new Date();
    private EditText etData;
    /**
     * When null, carregarPromotores falls back to idSupervisorVinculado; only a pick above
     * position 0 in the supervisor spinner sets it.
     */
    private Supervisor supervisor;
    private List<Supervisor> supervisores;
    private Spinner spSupervisor;
    private TextView tvSupervisor;
    private List<Promotor> promotores;
    private TextView tvClientes;
    private List<Cliente> clientes;
    private TextView tvRoteirosPadrao;
    private RoteiroPadrao roteiroPadrao;
    private List<RoteiroPadrao> roteirosPadrao;
    private Spinner spRoteirosPadrao;
    private TextView tvStatusRoteiro;
    private List<Roteiro.StatusRoteiro> statusRoteiros;
    /**
     * Status group taken from the starting intent; gerarRelatorio turns it into one status id and
     * then sets it to null, so it shapes the first report only.
     */
    private List<Roteiro.StatusRoteiro> listStatusRoteiro;
    /**
     * Single status, either picked in the spinner or preset by the intent; gerarRelatorio sends it
     * as an id.
     */
    private Roteiro.StatusRoteiro statusRoteiro;
    private Spinner spStatusRoteiro;
    private TextView tvCriadoAparelho;
    private List<SimNao> criadosAparelho;
    private SimNao criadoAparelho;
    private Spinner spCriadoAparelho;
    private Spinner spPromotor;
    private List<Roteiro> relatorioRoteiros;
    private RelativeLayout rlCliente;
    private EditText edCliente;
    /**
     * Client returned by ProcuraUI; the client field cannot be typed into, so this result is its
     * only source.
     */
    private Cliente cliente;
    private String imei;
    private String autenticacao;
    /**
     * Supervisor id of the device-linked promotor, or an empty string when no promotor is linked
     * to this IMEI.
     */
    private String idSupervisorVinculado;
    private TextView tvClientesHeaderRelatorioRoteiro;
    /**
     * Promotor stored locally for this device. A manager type here enables the extra filters and
     * the branch check in gerarRelatorio. It is set to null if reading it throws.
     */
    private Promotor promotorVinculado;
    /**
     * Promotor whose routes are listed; gerarRelatorio stops with a message while this is null.
     */
    private Promotor promotor;
    private TextView tvCentrais;
    private List<CentralCompra> centrais;
    private Spinner spCentrais;
    private List<String> filiais;
    /**
     * Branch key taken from map, not its label; null means no branch is chosen and no filial
     * filter is sent.
     */
    private String filial;
    private Spinner spFiliais;
    private TextView tvFiliais;
    /**
     * Maps a branch code to its label; the labels fill spFiliais and a chosen label is mapped back
     * to its code.
     */
    HashMap<String, String> map;
    private boolean triunfante;
    private Button btnMaisFiltros;
    private CentralCompra centralCompra;

    /**
     * Tells onActivityResult that the result comes from the client search.
     */
    private static final int PROCURAR_CLIENTE_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	PromoterLog.log(RelatorioRoteirosUI.this, this.getClass().getName(), "onCreate iniciado", false);
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.relatorio_roteiros_ui);

        View header = View.inflate(this, R.layout.header_relatorio_roteiro, null);
        tvClientesHeaderRelatorioRoteiro = (TextView) header.findViewById(R.id.tv_clientes);
        // Quantity 1 or 2 selects the singular or plural form of the client caption, depending on
        // Utils.isAgencia().
        tvClientesHeaderRelatorioRoteiro.setText(getResources().getQuantityString(R.plurals.descricao_cliente, Utils.isAgencia() ? 1 : 2));

        gson = new Gson();

        relatorioRoteirosHelper = new RelatorioRoteirosHelper(RelatorioRoteirosUI.this);

        // The IMEI read from preferences identifies the device in every service call and in the
        // local promotor lookups.
        imei = Utils.getPreferencia(String.class, RelatorioRoteirosUI.this, "IMEI");

        lvRelatorio = (ListView) findViewById(R.id.lv_relatorios);
        // The header is added before any adapter is set, which older Android versions require; it
        // occupies the first list row.
        lvRelatorio.addHeaderView(header);
        lvRelatorio.setAdapter(null);

        etData = (EditText) findViewById(R.id.data);
        // Shows the default date right away, in the same dd/MM/yyyy form the picker writes.
        etData.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(data));
        etData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showDatePickerDialog(v);
            }
        });
        
        triunfante = Utils.isGrupoTriunfante();
        btnMaisFiltros = (Button) findViewById(R.id.btn_filtrar);

        // Manager-only filters start hidden. onCreate shows the supervisor pair for managers, and
        // expandirFiltros shows the rest.
        tvFiliais = (TextView) findViewById(R.id.tv_filiais);
        tvFiliais.setVisibility(View.GONE);
        spFiliais = (Spinner) findViewById(R.id.sp_filiais);
        spFiliais.setVisibility(View.GONE);

        tvSupervisor = (TextView) findViewById(R.id.tv_supervisor);
        tvSupervisor.setVisibility(View.GONE);
        spSupervisor = (Spinner) findViewById(R.id.gestao_sp_supervisor);
        spSupervisor.setVisibility(View.GONE);

        tvCentrais = (TextView) findViewById(R.id.tv_central);
        tvCentrais.setVisibility(View.GONE);
        spCentrais = (Spinner) findViewById(R.id.sp_centrais);
        spCentrais.setVisibility(View.GONE);


        rlCliente = (RelativeLayout) findViewById(R.id.relatorio_roteiro_ui_rl_cliente);
        edCliente = (EditText) findViewById(R.id.relatorio_roteiro_ui_ed_cliente);
        // With no key listener the field cannot be typed into; a tap opens ProcuraUI for a client
        // search instead.
        edCliente.setKeyListener(null);
        edCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RelatorioRoteirosUI.this, ProcuraUI.class);
                intent.putExtra("PROCURA", "CLIENTE");
                intent.putExtra("ORIGEM", NotificacaoNovaUI.class.toString());
                // The chosen client comes back through onActivityResult under
                // PROCURAR_CLIENTE_REQUEST_CODE.
                startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);

            }
        });
        rlCliente.setVisibility(View.GONE);

        // The remaining optional filters also start hidden until expandirFiltros shows them.
        tvClientes = (TextView) findViewById(R.id.tv_clientes);
        tvClientes.setVisibility(View.GONE);
        tvRoteirosPadrao = (TextView) findViewById(R.id.tv_roteiro_padrao);
        tvRoteirosPadrao.setVisibility(View.GONE);
        spRoteirosPadrao = (Spinner) findViewById(R.id.sp_roteiro_padrao);
        spRoteirosPadrao.setVisibility(View.GONE);
        tvStatusRoteiro = (TextView) findViewById(R.id.tv_status_roteiro);
        tvStatusRoteiro.setVisibility(View.GONE);
        spStatusRoteiro = (Spinner) findViewById(R.id.sp_status_roteiro);
        spStatusRoteiro.setVisibility(View.GONE);
        tvCriadoAparelho = (TextView) findViewById(R.id.tv_criado_aparelho);
        tvCriadoAparelho.setVisibility(View.GONE);
        spCriadoAparelho = (Spinner) findViewById(R.id.sp_criado_aparelho);
        spCriadoAparelho.setVisibility(View.GONE);
        spPromotor = (Spinner) findViewById(R.id.gestao_sp_promotor);
        spPromotor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only positions above 0 are stored. Position 0 leaves the field unchanged, and
                // carregarPromotores is what clears it.
                if (i > 0) {
                    promotor = (Promotor) adapterView.getItemAtPosition(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spFiliais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 clears the branch. Any other position is a label, which is looked up
                // by value in map to recover the key sent as filial. For example, picking the
                // label TPH stores the key triunfante. Picking the Selecione label at any position
                // also leaves filial null, since its key is null.
                if (i == 0) {
                    filial = null;
                } else {
                    if (!map.isEmpty()) {
                        String selected = (String) adapterView.getItemAtPosition(i);

                        for (Map.Entry mapElement : map.entrySet()) {
                            if (mapElement.getValue().equals(selected)) {
                                filial = (String) mapElement.getKey();
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        spSupervisor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Changing supervisor reloads the promotor list for that supervisor, which also
                // clears the chosen promotor.
                if (i > 0) {
                    supervisor = (Supervisor) adapterView.getItemAtPosition(i);
                    carregarPromotores();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spCentrais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the network entry; gerarRelatorio sends the id of the central it holds,
                // not an id of the entry itself.
                if (i > 0) {
                    centralCompra = (CentralCompra) adapterView.getItemAtPosition(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spRoteirosPadrao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    // Same rule as the promotor spinner: only positions above 0 store a standard
                    // route.
                    roteiroPadrao = (RoteiroPadrao) adapterView.getItemAtPosition(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spStatusRoteiro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    // Only positions above 0 store a status; the stored value replaces any status
                    // the intent preset.
                    statusRoteiro = (Roteiro.StatusRoteiro) adapterView.getItemAtPosition(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spCriadoAparelho.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    // Only positions above 0 store the device flag, which is later sent by name.
                    criadoAparelho = (SimNao) adapterView.getItemAtPosition(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        lvRelatorio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Roteiro roteiro = (Roteiro) adapterView.getItemAtPosition(i);
                // The header row carries no route
                if (roteiro == null) {
                    return;
                }

                // Open routes are ignored on tap while the BLOQUEAR_EXCLUSAO_ROTEIRO preference is
                // true, so they cannot be reached for maintenance from here. Routes in other
                // statuses always open.
                if (roteiro.getStatus() == Roteiro.StatusRoteiro.ABERTO && Utils.getPreferencia(Boolean.class, RelatorioRoteirosUI.this, "BLOQUEAR_EXCLUSAO_ROTEIRO")) {
                    return;
                }

                // The maintenance screen receives the route plus the same IMEI and authentication
                // this screen uses.
                Intent intent = new Intent(RelatorioRoteirosUI.this, ManutencaoRoteiroUI.class);
                intent.putExtra("imei", imei);
                intent.putExtra("autenticacao", autenticacao);
                intent.putExtra("ROTEIRO", roteiro);
                startActivity(intent);
            }
        });

        try {
        	// Authentication is read first because every later service call passes it.
        	autenticacao = Utils.getAutenticacao(this);

            idSupervisorVinculado = "";
            // The linked promotor comes from the local database by IMEI; without one, promotors
            // are listed with an empty supervisor id.
            promotorVinculado = relatorioRoteirosHelper.restaurarPromotorAparelho(imei);
            if (promotorVinculado != null) {
                idSupervisorVinculado = String.valueOf(promotorVinculado.getSupervisor().getId());
                // Manager detection compares the trimmed description ignoring case.
                if (promotorVinculado != null && promotorVinculado.getTipoPromotor().getDescricao().trim().equalsIgnoreCase(TipoPromotor.GERENTE.getDescricao())) {
                    tvSupervisor.setVisibility(View.VISIBLE);
                    spSupervisor.setVisibility(View.VISIBLE);
                    // Managers get the supervisor filter at once. Its load reloads the promotors
                    // again when the supervisors arrive.
                    carregarSupervisores();
                }
            }
        } catch (Exception ex) {
        	// Any failure here drops the linked promotor, which leaves the screen in its
        	// non-manager form.
        	Main.handleException(ex);
            promotorVinculado = null;
        }

        // Promotors load for every user, using the linked supervisor until another one is picked.
        carregarPromotores();

        // The optional status extra preselects routes and starts the report without the user
        // pressing the button.
        String status = getIntent().getStringExtra("status");

        if (status != null) {
            listStatusRoteiro = new ArrayList<>();
            // cadastrados and executados fill listStatusRoteiro, which gerarRelatorio sends as a
            // group id. justificados and execucao set a single status instead. Any other value
            // sets no status, but the report still runs.
            if (status.equalsIgnoreCase("cadastrados")) {
                listStatusRoteiro.add(Roteiro.StatusRoteiro.ABERTO);
            } else if (status.equalsIgnoreCase("executados")) {
                listStatusRoteiro.addAll(Arrays.asList(
                        new Roteiro.StatusRoteiro[]{
                                Roteiro.StatusRoteiro.FINALIZADO_PROMOTOR,
                                Roteiro.StatusRoteiro.FINALIZADO_SUPERVISOR,
                                Roteiro.StatusRoteiro.FINALIZADO_COM_PENDENCIAS,
                                Roteiro.StatusRoteiro.FINALIZADA_PELO_CORTE
                        }
                ));
            } else if (status.equalsIgnoreCase("justificados")) {
                statusRoteiro = Roteiro.StatusRoteiro.JUSTIFICADO_SEM_EXECUCAO;
            } else if (status.equalsIgnoreCase("execucao")) {
                statusRoteiro = Roteiro.StatusRoteiro.EXECUCAO;
            }

            promoterUIHelper = new PromoterUIHelper(null);
            // The report filters by the device's own promotor here, since the user has not picked
            // one yet. If this lookup returns null, gerarRelatorio shows its message and sends
            // nothing.
            promotor = promoterUIHelper.restaurarPromotorPorImei(imei);

            gerarRelatorio(null);
        }
        
        PromoterLog.log(RelatorioRoteirosUI.this, this.getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onStop() {
    	PromoterLog.log(RelatorioRoteirosUI.this, this.getClass().getName(), "onStop iniciado", false);
    	
        super.onStop();
        // The helper's database is closed each time the screen stops.
        relatorioRoteirosHelper.close();
        
        PromoterLog.log(RelatorioRoteirosUI.this, this.getClass().getName(), "onStop finalizado", false);
    }

    @Override
    protected void onRestart() {
    	PromoterLog.log(RelatorioRoteirosUI.this, this.getClass().getName(), "onRestart iniciado", false);
    	
        super.onRestart();

        // Reopens the database closed in onStop, then empties the list, so a returning user sees
        // no rows until the report is generated again.
        relatorioRoteirosHelper.openDB(RelatorioRoteirosUI.this);
        relatorioRoteiros = new ArrayList<>();
        carregarResultados();
        
        PromoterLog.log(RelatorioRoteirosUI.this, this.getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The helper may have been closed by onStop while ProcuraUI was in front, so it is opened
        // here for every result.
        relatorioRoteirosHelper.openDB(this);

        if (requestCode == PROCURAR_CLIENTE_REQUEST_CODE && resultCode == RESULT_OK) {
            // Only a successful client search replaces the client; a cancelled search keeps the
            // previous one.
            cliente = (Cliente) data.getSerializableExtra("CLIENTE");
            if (cliente != null) {
                // Shows the client as document number, a dash, then company name.
                edCliente.setText(cliente.getCpfCnpj() + " - " + cliente.getRazaoSocial());
            }
        }
    }

    /**
     * The picked date replaces data and the field text. Nothing reloads until the report is
     * generated again.
     */
    public void showDatePickerDialog(View v) {
    	OnDatePicked op = new OnDatePicked() {
			@Override
			public void onDatePicked(Date date) {
				data = date;
                etData.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(data));
			}
		};
		
    	DatePickerFragment newFragment = new DatePickerFragment(op, getString(R.string.str_selecione_data_inicial));
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public void carregarPromotores() {
        // Clearing the promotor and binding an empty list first means the spinner never shows the
        // previous supervisor's promotors while the request runs.
        promotor = null;
        promotores = new ArrayList<>();
        carregarSpinnerPromotor();

        // A picked supervisor takes precedence over the linked one. For example, a manager who
        // picks supervisor 12 gets the promotors of 12 instead of those of the linked supervisor.
        String idSupervisor = supervisor != null ? String.valueOf(supervisor.getId()) : idSupervisorVinculado;

        RetrofitInicializador retrofit = new RetrofitInicializador(null);
        PromotorService service = retrofit.getRetrofit().create(PromotorService.class);
        Call<List<Promotor>> call = service.listarPromotoresPorSupervisor(imei, idSupervisor, autenticacao);
        call.enqueue(new RetrofitCallback<List<Promotor>>(this, R.string.str_buscando_promotores, R.string.str_erro_buscar_promotores) {
            @Override
            public void onResponse(Call call, Response response) {
                // Only a 200 reply replaces the list; any other code leaves the empty spinner
                // bound above.
                if (response.code() == 200) {
                    promotores = (List<Promotor>) response.body();
                    carregarSpinnerPromotor();
                }
                // The base RetrofitCallback gets the response after the list is rebound; it was
                // built with the searching and error message resources.
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }
        });

    }

    public void carregarSupervisores() {
        // Resetting the supervisor makes carregarPromotores fall back to the linked supervisor
        // until a new pick.
        supervisor = null;
        supervisores = new ArrayList<>();
        carregarSpinnerSupervisor();

        RetrofitInicializador retrofit = new RetrofitInicializador(null);
        SupervisorService supervisorService = retrofit.getRetrofit().create(SupervisorService.class);
        Call<List<Supervisor>> call = supervisorService.listarSupervisoresAtivos(autenticacao);
        call.enqueue(new RetrofitCallback<List<Supervisor>>(this, R.string.str_buscando_supervisores, R.string.str_erro_buscar_supervisores) {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    supervisores = (List<Supervisor>) response.body();
                    carregarSpinnerSupervisor();
                    // Reloading promotors after the supervisors arrive keeps that list in step
                    // with the supervisor just cleared.
                    carregarPromotores();
                }
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    public void carregarRedes() {
        // Same load pattern as the other lists: clear the choice, bind an empty list, then rebind
        // on a 200 reply.
        centralCompra = null;
        centrais = new ArrayList<>();
        carregarSpinnerRede();

        RetrofitInicializador retrofit = new RetrofitInicializador(null);
        CentralCompraService centralCompraService = retrofit.getRetrofit().create(CentralCompraService.class);
        Call<List<CentralCompra>> call = centralCompraService.listarRedes(imei, autenticacao);
        call.enqueue(new RetrofitCallback<List<CentralCompra>>(this, R.string.str_buscando_redes, R.string.str_erro_buscar_redes) {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    centrais = (List<CentralCompra>) response.body();
                    carregarSpinnerRede();
                }
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    public void carregarRoteirosPadrao() {
        // Clears the standard route, so a reload also drops it from the next report.
        roteiroPadrao = null;
        roteirosPadrao = new ArrayList<>();
        carregarSpinnerRoteiroPadrao();

        RetrofitInicializador retrofit = new RetrofitInicializador(null);
        RoteiroPadraoService roteiroPadraoService = retrofit.getRetrofit().create(RoteiroPadraoService.class);
        Call<List<RoteiroPadrao>> call = roteiroPadraoService.buscarRoteirosPadrao(imei, autenticacao);
        call.enqueue(new RetrofitCallback<List<RoteiroPadrao>>(this, R.string.str_buscando_roteiros_padrao, R.string.str_errro_buscar_roteiro_padrao) {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    roteirosPadrao = (List<RoteiroPadrao>) response.body();
                    carregarSpinnerRoteiroPadrao();
                }
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    private void carregarFiliais() {
        filial = null;
        filiais = new ArrayList<>();

        map = new HashMap<>();

        // The null key holds the placeholder label, so choosing that label yields no branch
        // filter.
        map.put(null, "Selecione");
        map.put("abc", "ABC");
        map.put("api2", "API");
        map.put("tba", "TBA");
        map.put("tca", "TCA");
        map.put("tbl2", "TBL");
        map.put("tcg", "TCG");
        map.put("tcv", "TCV");
        map.put("triunfante", "TPH");
        map.put("tsj", "TSJ");
        map.put("mtcg", "MTCG");

        // The labels come from map.values(), so the spinner order follows HashMap iteration order.
        filiais = new ArrayList<>(map.values());

        carregarSpinnerFiliais();
    }

    public void carregarStatusRoteiro() {
        statusRoteiro = null;
        statusRoteiros = new ArrayList<>();
        // Offers every status except the two sent states, sorted by description text.
        // gerarRelatorio sends ordinals, so this sorting does not change the ids.
        statusRoteiros.addAll(Arrays.asList(Roteiro.StatusRoteiro.values()));
        statusRoteiros.removeAll(Arrays.asList(Roteiro.StatusRoteiro.EXECUCAO_ENVIADO, Roteiro.StatusRoteiro.FINALIZADO_ENVIADO));
        Collections.sort(statusRoteiros, new Comparator<Roteiro.StatusRoteiro>() {
            @Override
            public int compare(Roteiro.StatusRoteiro t1, Roteiro.StatusRoteiro t2) {
                return t1.getDescricao().compareTo(t2.getDescricao());
            }
        });
        carregarSpinnerStatusRoteiro();
    }

    public void carregarCriadoAparelho() {
        criadoAparelho = null;
        criadosAparelho = new ArrayList<>();
        // Offers all SimNao values; the chosen one is sent by name under the aparelho key.
        criadosAparelho.addAll(Arrays.asList(SimNao.values()));
        carregarSpinnerSimNao();
    }


    public void carregarSpinnerPromotor() {
        // Binding a new adapter moves the spinner back to its first position. The listener ignores
        // that position, so promotor stays as carregarPromotores left it.
        SpinnerPromotorAdapter adapter = new SpinnerPromotorAdapter(promotores, this);
        spPromotor.setAdapter(adapter);
        spPromotor.setPrompt(getString(R.string.selecione_o_tipo));
    }

    public void carregarSpinnerSupervisor() {
        SpinnerSupervisorAdapter adapter = new SpinnerSupervisorAdapter(supervisores, this);
        spSupervisor.setAdapter(adapter);
        spSupervisor.setPrompt(getString(R.string.selecione));
    }

    public void carregarSpinnerRede() {
        SpinnerCentralCompraAdapter adapter = new SpinnerCentralCompraAdapter(centrais, this);
        spCentrais.setAdapter(adapter);
        spCentrais.setPrompt(getString(R.string.selecione));
    }

    public void carregarSpinnerRoteiroPadrao() {
        SpinnerRoteiroPadraoAdapter adapter = new SpinnerRoteiroPadraoAdapter(roteirosPadrao, this);
        spRoteirosPadrao.setAdapter(adapter);
        spRoteirosPadrao.setPrompt(getString(R.string.selecione));
    }

    public void carregarSpinnerStatusRoteiro() {
        SpinnerStatusRoteiroAdapter adapter = new SpinnerStatusRoteiroAdapter(statusRoteiros, this);
        spStatusRoteiro.setAdapter(adapter);
        spStatusRoteiro.setPrompt(getString(R.string.selecione));
    }

    public void carregarSpinnerSimNao() {
        SpinnerCriadoAparelhoAdapter adapter = new SpinnerCriadoAparelhoAdapter(criadosAparelho, this);
        spCriadoAparelho.setAdapter(adapter);
        spCriadoAparelho.setPrompt(getString(R.string.selecione));
    }

    public void carregarSpinnerFiliais() {
        // Uses the plain label list with the platform's simple row layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, filiais);
        spFiliais.setAdapter(adapter);
        spFiliais.setPrompt(getString(R.string.selecione));
    }

    public void expandirFiltros(View view) {
        // The visibility of the standard route spinner serves as the expanded flag: when it is
        // visible, this call collapses the panel.
        if (spRoteirosPadrao.getVisibility() == View.VISIBLE) {
            // Collapsing also hides the supervisor filter, even for a manager who saw it after
            // onCreate.
            tvSupervisor.setVisibility(View.GONE);
            spSupervisor.setVisibility(View.GONE);
            tvCentrais.setVisibility(View.GONE);
            spCentrais.setVisibility(View.GONE);
            tvFiliais.setVisibility(View.GONE);
            spFiliais.setVisibility(View.GONE);
            tvClientes.setVisibility(View.GONE);
            rlCliente.setVisibility(View.GONE);
            tvRoteirosPadrao.setVisibility(View.GONE);
            spRoteirosPadrao.setVisibility(View.GONE);
            tvStatusRoteiro.setVisibility(View.GONE);
            spStatusRoteiro.setVisibility(View.GONE);
            tvCriadoAparelho.setVisibility(View.GONE);
            spCriadoAparelho.setVisibility(View.GONE);

            btnMaisFiltros.setText(R.string.mais_filtros);
        } else {
            // Only a manager gets the supervisor, network and branch filters, and all three are
            // reloaded each time the panel opens.
            if (promotorVinculado != null && promotorVinculado.getTipoPromotor().getDescricao().trim().equalsIgnoreCase(TipoPromotor.GERENTE.getDescricao())) {
                tvSupervisor.setVisibility(View.VISIBLE);
                spSupervisor.setVisibility(View.VISIBLE);
                tvCentrais.setVisibility(View.VISIBLE);
                spCentrais.setVisibility(View.VISIBLE);
                tvFiliais.setVisibility(View.VISIBLE);
                spFiliais.setVisibility(View.VISIBLE);

                carregarSupervisores();

                carregarRedes();
                carregarFiliais();
            }
            tvClientes.setVisibility(View.VISIBLE);
            rlCliente.setVisibility(View.VISIBLE);
            tvRoteirosPadrao.setVisibility(View.VISIBLE);
            spRoteirosPadrao.setVisibility(View.VISIBLE);
            tvStatusRoteiro.setVisibility(View.VISIBLE);
            spStatusRoteiro.setVisibility(View.VISIBLE);
            tvCriadoAparelho.setVisibility(View.VISIBLE);
            spCriadoAparelho.setVisibility(View.VISIBLE);

            btnMaisFiltros.setText(R.string.menos_filtros);
        }

        // Both branches reload these lists, so toggling the panel clears the chosen promotor,
        // standard route, status and device flag. The user must pick a promotor again before
        // generating a report. The date and client keep their values either way.
        carregarPromotores();
        carregarRoteirosPadrao();
        carregarStatusRoteiro();
        carregarCriadoAparelho();
    }

    public void gerarRelatorio(View view) {
        // The list is emptied before validation and the request, so old rows never stay beside new
        // filters.
        relatorioRoteiros = new ArrayList<>();
        carregarResultados();

        // The date is sent as yyyy-MM-dd, and the same string is used for both ends of the range.
        String _data = new SimpleDateFormat("yyyy-MM-dd", Utils.getLocale()).format(data);

        JSONObject filtros = new JSONObject();

        try {
            if (promotor == null) {
                Toast.makeText(this, R.string.selecione_o_promotor, Toast.LENGTH_LONG).show();
                return;
            } else {
                // When Utils.isGrupoTriunfante() is true and the linked promotor is a manager, a
                // branch is also required; other users may leave it empty.
                if (Utils.isGrupoTriunfante() && promotorVinculado != null && promotorVinculado.getTipoPromotor().getDescricao().trim().equalsIgnoreCase(TipoPromotor.GERENTE.getDescricao()) && filial == null) {
                    Toast.makeText(this, R.string.selecione_a_filial, Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObjectPromotor = new JSONObject();
                // Each entity filter is sent as an object holding only an id, under the key the
                // service reads.
                jsonObjectPromotor.put("id", promotor.getId());
                filtros.put("colaborador", jsonObjectPromotor);
            }

            if (supervisor != null) {
                JSONObject jsonObjectSupervisor = new JSONObject();
                jsonObjectSupervisor.put("id", supervisor.getId());
                filtros.put("supervisor", jsonObjectSupervisor);
            }
            if (centralCompra != null) {
                JSONObject jsonObjectRede = new JSONObject();
                // The network filter carries the id of the central inside the chosen entry.
                jsonObjectRede.put("id", centralCompra.getCentral().getId());
                filtros.put("rede", jsonObjectRede);
            }
            if (cliente != null) {
                JSONObject jsonObjectCliente = new JSONObject();
                jsonObjectCliente.put("id", cliente.getId());
                filtros.put("cliente", jsonObjectCliente);
            }
            if (roteiroPadrao != null) {
                JSONObject jsonObjectTipo = new JSONObject();
                jsonObjectTipo.put("id", roteiroPadrao.getId());
                filtros.put("roteiroPadrao", jsonObjectTipo);
            }
            if (statusRoteiro != null) {
                JSONObject jsonObjectStatusRoteiro = new JSONObject();
                // Two statuses are sent with fixed ids 5 and 6. Every other status is sent as its
                // declared ordinal, so a constant declared third is sent as 2.
                if (Roteiro.StatusRoteiro.FINALIZADA_PELO_CORTE.equals(this.statusRoteiro)) {
                    jsonObjectStatusRoteiro.put("id", 5);
                } else if (Roteiro.StatusRoteiro.JUSTIFICADO_SEM_EXECUCAO.equals(statusRoteiro)) {
                    jsonObjectStatusRoteiro.put("id", 6);
                } else {
                    jsonObjectStatusRoteiro.put("id", statusRoteiro.ordinal());
                }
                filtros.put("status", jsonObjectStatusRoteiro);
            }
            if (criadoAparelho != null) {
                filtros.put("aparelho", criadoAparelho.name());
            }
            if (filial != null) {
                filtros.put("filial", filial);
            }
            // A status group from the intent overwrites any single status under the same key. A
            // group holding ABERTO is sent as -2 and any other group as -1; for example,
            // executados gives -1.
            if (listStatusRoteiro != null && !listStatusRoteiro.isEmpty()) {
                JSONObject jsonObjectStatusRoteiro = new JSONObject();
                if (listStatusRoteiro.contains(Roteiro.StatusRoteiro.ABERTO)) {
                    jsonObjectStatusRoteiro.put("id", -2);
                } else {
                    jsonObjectStatusRoteiro.put("id", -1);
                }
                filtros.put("status", jsonObjectStatusRoteiro);
                // Clearing the group makes it apply to the first report only; later reports use
                // the spinner status.
                listStatusRoteiro = null;
            }
        } catch (Exception ex) {
        	Main.handleException(ex);
            Log.e("Gerar Relatório", "gerarRelatorio: ", ex);
            return;
        }

        // The filters travel as the JSON request body, while the dates, IMEI and authentication
        // are passed as separate call arguments.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), filtros.toString());

        RetrofitInicializador retrofit = new RetrofitInicializador(null);
        RoteiroService roteiroService = retrofit.getRetrofit().create(RoteiroService.class);
        Call<JsonArray> call = roteiroService.listarRoteiros(_data, _data, imei, body, autenticacao);
        call.enqueue(new RetrofitCallback<JsonArray>(this, R.string.str_gerando_relatorio, R.string.str_erro_gerar_relatorio) {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    JsonArray jsonArray = (JsonArray) response.body();
                    montarResultado(jsonArray);
                }
                super.onResponse(call, response);
                // carregarResultados runs for every response, so a reply other than 200 leaves the
                // emptied list on screen.
                carregarResultados();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    public void montarResultado(JsonArray jsonArray) {
        // Starts from a fresh list; each array element becomes a Roteiro through
        // Roteiro.toRoteiroGSon, in server order.
        relatorioRoteiros = new ArrayList<>();
        try {
            if (jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject jsonObjRoteiro = jsonArray.get(i).getAsJsonObject();
                    Roteiro roteiro = Roteiro.toRoteiroGSon(jsonObjRoteiro);
                    relatorioRoteiros.add(roteiro);
                }
            } else {
                // An empty array shows a message instead of rows.
                Toast.makeText(this, R.string.str_nenhum_resultado_encontrado, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
        	// If one element fails to convert, the routes already converted are kept and the rest
        	// are skipped.
        	Main.handleException(ex);
            Log.e("Montar Resultado", "montarResultado: ", ex);
        }

    }

    public void carregarResultados() {
        // A new adapter is bound on every call, so the list shows whatever relatorioRoteiros holds
        // at that moment.
        ListaRelatorioRoteirosAdapter adapter = new ListaRelatorioRoteirosAdapter(relatorioRoteiros, RelatorioRoteirosUI.this);
        lvRelatorio.setAdapter(adapter);
    }
}

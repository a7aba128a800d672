/*
 * Collects the filters for a photo report and opens RelatorioFotoResultadoUI with them as string
 * extras. The filters are a date range, a client, a tag, a status and a type, plus a supervisor
 * and promoter when the device's role allows. onCreate wires the views and looks up the promoter
 * linked to this device's IMEI through RelatorioFotoHelper. That promoter's role decides which
 * pickers appear: a GERENTE picks a supervisor and then its promoters, a SUPERVISOR picks among
 * its own promoters, and anyone else is fixed as the promoter. Each spinner listener keeps a field
 * with the current choice, and gerarRelatorio reads those fields; the client arrives later through
 * onActivityResult.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.SpinnerPromotorAdapter;
import br.com.cylavo.promoter.adapter.SpinnerStatusFotoAdapter;
import br.com.cylavo.promoter.adapter.SpinnerSupervisorAdapter;
import br.com.cylavo.promoter.adapter.SpinnerTagFotoAdapter;
import br.com.cylavo.promoter.adapter.SpinnerTipoFotoAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.RelatorioFotoHelper;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Supervisor;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.model.TipoPromotor;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.PromotorService;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.retrofit.services.SupervisorService;
import br.com.cylavo.promoter.retrofit.services.TagFotoService;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RelatorioFotoUI extends AppCompatActivity {

    /**
     * Used both to start ProcuraUI and to recognise its answer in onActivityResult; the two must
     * stay equal.
     */
    private static final int PROCURAR_CLIENTE_REQUEST_CODE = 0;

    /**
     * Read from preferences in onCreate and sent with the promoter and tag requests; it is also
     * the key for finding the linked promoter.
     */
    private String imei;
    private String autenticacao;

    private EditText etDataInicial;
    private EditText etDataFinal;
    private EditText etQuantidade;
    private EditText etCliente;

    private TextView tvQuantidade;

    /**
     * Both start at the current moment, so an untouched form covers the current day;
     * gerarRelatorio replaces them with whatever the text fields show.
     */
    private Date dataInicial = new Date();
    private Date dataFinal = new Date();

    private RelativeLayout rlCliente;

    /**
     * Set only by onActivityResult; while null, no CLIENTE extra is sent.
     */
    private Cliente cliente;

    private Spinner spTagFoto;
    private Spinner spStatusFoto;
    private Spinner spTipoFoto;

    private List<TagFoto> tagFotos;
    private List<Foto.StatusFoto> statusFotos;
    private List<Foto.TipoFoto> tipoFotos;

    /**
     * Current selections. A listener sets each to null when spinner position 0 is picked, and null
     * means no filter for that field.
     */
    private TagFoto tagFoto;
    private Foto.StatusFoto statusFoto;
    private Foto.TipoFoto tipoFoto;

    private RelatorioFotoHelper relatorioFotoHelper;

    // VALORES NECESSARIOS PARA CHAMAR O SERVICE RETROFIT E VINCULAR O SUPERVISOR COM O PROMOTOR
    private String idSupervisorVinculado;

    // CARREGAR OS DADOS DO PROMOTOR MANDANTE
    private Promotor promotorVinculado;

    /**
     * Shown and filled only for a GERENTE; choosing an entry here triggers a reload of the
     * promoter list.
     */
    private Spinner spSupervisor;
    private TextView tvSupervisor;
    private List<Supervisor> supervisores;
    private Supervisor supervisor;

    private Spinner spPromotor;
    private TextView tvPromotor;
    private List<Promotor> promotores;
    /**
     * For an ordinary promoter this is set once to promotorVinculado, and there is no spinner to
     * change it.
     */
    private Promotor promotor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relatorio_foto_ui);

        // Must be read before the tag, promoter and helper calls below, which all pass it on.
        imei = Utils.getPreferencia(String.class, RelatorioFotoUI.this, "IMEI");

        // If this fails, autenticacao stays null, but it is read again inside the next try block.
        try {
            autenticacao = Utils.getAutenticacao(RelatorioFotoUI.this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The quantity widgets are in the layout but hidden here; this screen never reads them.
        tvQuantidade = findViewById(R.id.tv_quantidade_foto);
        tvQuantidade.setVisibility(View.GONE);
        etQuantidade = findViewById(R.id.et_quantidade_foto);
        etQuantidade.setVisibility(View.GONE);

        etDataInicial = findViewById(R.id.et_data_inicial);
        // Same dd/MM/yyyy pattern that gerarRelatorio parses back, so the default text always
        // parses.
        etDataInicial.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(dataInicial));
        etDataInicial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateInicialPickerDialog(v);
            }
        });

        etDataFinal = findViewById(R.id.et_data_final);
        etDataFinal.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(dataFinal));
        etDataFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateFinalPickerDialog(v);
            }
        });

        rlCliente = findViewById(R.id.relatorio_foto_ui_rl_cliente);
        etCliente = (EditText) findViewById(R.id.relatorio_foto_ui_ed_cliente);
        // Removing the key listener stops typing but keeps clicks, so a client can only be set
        // through the search screen.
        etCliente.setKeyListener(null);
        etCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the search in client mode; the chosen Cliente comes back in
                // onActivityResult under this request code.
                Intent intent = new Intent(RelatorioFotoUI.this, ProcuraUI.class);
                intent.putExtra("PROCURA", "CLIENTE");
                intent.putExtra("ORIGEM", NotificacaoNovaUI.class.toString());
                startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);
            }
        });

        spTagFoto = (Spinner) findViewById(R.id.sp_tag_foto);
        spTagFoto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // Position 0 is treated as no tag; only later positions become a filter.
                if (selectedItemPosition > 0)
                    tagFoto = (TagFoto) parent.getItemAtPosition(selectedItemPosition);
                else
                    tagFoto = null;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spStatusFoto = (Spinner) findViewById(R.id.sp_status_foto);
        spStatusFoto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // Same rule as the tag spinner: position 0 clears the status filter.
                if (selectedItemPosition > 0)
                    statusFoto = (Foto.StatusFoto) parent.getItemAtPosition(selectedItemPosition);
                else
                    statusFoto = null;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spTipoFoto = (Spinner) findViewById(R.id.sp_tipo_foto);
        spTipoFoto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // Same rule again: position 0 clears the type filter.
                if (selectedItemPosition > 0)
                    tipoFoto = (Foto.TipoFoto) parent.getItemAtPosition(selectedItemPosition);
                else
                    tipoFoto = null;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // inicialização dos elementos de busca supervisor e promotor
        spPromotor = findViewById(R.id.sp_promotor);
        tvPromotor = findViewById(R.id.tv_promotor);
        spPromotor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // Position 0 clears the promoter, so the report is then not limited to one
                // promoter.
                if (selectedItemPosition > 0) {
                    promotor = (Promotor) parent.getItemAtPosition(selectedItemPosition);
                } else {
                    promotor = null;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spSupervisor = findViewById(R.id.sp_supervisor);
        tvSupervisor = findViewById(R.id.tv_supervisor);
        spSupervisor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // A chosen supervisor reloads the promoters that belong to it. Clearing the
                // supervisor empties the promoter spinner instead, so promoters of the previous
                // supervisor can no longer be picked.
                if (selectedItemPosition > 0) {
                    supervisor = (Supervisor) parent.getItemAtPosition(selectedItemPosition);
                    carregarPromotores();
                } else {
                    supervisor = null;
                    promotores = new ArrayList<>();
                    carregarSpinnerPromotor();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // VERIFICANDO SE EXISTE UM SUPERVISOR VINCULADO AO APARELHO PARA QUE ASSIM PODER SER EXIBIDO
        // APENAS OS PROMOTORES VINCULADO A ELE
        try {
            // Restores the promoter linked to this IMEI; its role controls which pickers appear
            // below.
            relatorioFotoHelper = new RelatorioFotoHelper(RelatorioFotoUI.this);
            autenticacao = Utils.getAutenticacao(RelatorioFotoUI.this);
            idSupervisorVinculado = "";

            promotorVinculado = relatorioFotoHelper.restaurarPromotorAparelho(imei);

            if (promotorVinculado != null) {
                // Kept as a fallback for carregarPromotores when no supervisor has been chosen,
                // which is the SUPERVISOR case. A promoter without a supervisor throws here and
                // ends up in the catch.
                idSupervisorVinculado = String.valueOf(promotorVinculado.getSupervisor().getId());
                if (promotorVinculado != null) {
                    // The role description is trimmed and compared ignoring case with the enum's
                    // description.
                    if (promotorVinculado.getTipoPromotor().getDescricao().trim().equalsIgnoreCase(TipoPromotor.GERENTE.getDescricao())) {
                        spPromotor.setVisibility(View.VISIBLE);
                        spSupervisor.setVisibility(View.VISIBLE);
                        carregarSupervisores();
                    } else if (promotorVinculado.getTipoPromotor().getDescricao().trim().equalsIgnoreCase(TipoPromotor.SUPERVISOR.getDescricao())) {
                        // A supervisor sees only its own promoters, fetched with
                        // idSupervisorVinculado because supervisor stays null.
                        spSupervisor.setVisibility(View.GONE);
                        tvSupervisor.setVisibility(View.GONE);
                        spPromotor.setVisibility(View.VISIBLE);
                        carregarPromotores();
                    } else {
                        tvSupervisor.setVisibility(View.GONE);
                        tvPromotor.setVisibility(View.GONE);
                        // Ordinary promoters always report on themselves, so promotor is fixed and
                        // both pickers are hidden.
                        promotor = promotorVinculado;
                        spPromotor.setVisibility(View.GONE);
                        spSupervisor.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            // Resetting to null drops all role handling, and gerarRelatorio then no longer demands
            // a supervisor.
            Main.handleException(ex);
            promotorVinculado = null;
        }

        // Tags come from the server asynchronously; type and status are built locally and show at
        // once.
        carregarTagFoto();
        carregarTipoFoto();
        carregarStatusFoto();
        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    /**
     * Clears the selection and shows an empty spinner before the request, so no stale supervisor
     * can be chosen while it runs. Only HTTP 200 replaces the list. Any other response leaves it
     * empty and is passed on to RetrofitCallback, which was given the loading and error message
     * resources.
     */
    public void carregarSupervisores() {
        supervisor = null;
        supervisores = new ArrayList<>();
        carregarSpinnerSupervisor();
        SupervisorService supervisorService = new RetrofitInicializador(null).getRetrofit().create(SupervisorService.class);
        Call<List<Supervisor>> callListarAtivos = supervisorService.listarSupervisoresAtivos(autenticacao);
        callListarAtivos.enqueue(new RetrofitCallback<List<Supervisor>>(this, R.string.str_buscando_supervisores, R.string.str_erro_buscar_supervisores) {

            @Override
            public void onResponse(Call<List<Supervisor>> call, Response<List<Supervisor>> response) {
                if (response.code() == 200) {
                    supervisores = response.body();
                    carregarSpinnerSupervisor();
                }
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<List<Supervisor>> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Rebuilds the range from the text fields, so a parse failure propagates as an exception.
     * Extras are added only for filters that are set, then the result screen is started.
     */
    public void gerarRelatorio(View view) throws Exception {

        if (etDataInicial != null && etDataFinal != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            dataInicial = sdf.parse(etDataInicial.getText().toString());
            dataFinal = sdf.parse(etDataFinal.getText().toString());
        }

        // Ranges longer than seven days, as counted by Utils.diasEntre, are refused with an alert,
        // and nothing is started.
        if (Utils.diasEntre(dataInicial, dataFinal) > 7) {
            UIUtils.createAlertDialog(RelatorioFotoUI.this, TipoAlerta.ERRO, getString(R.string.data_maior_que_sete_dias), null, null, null).show();
            return;
        }
        // The result screen receives the dates as yyyy-MM-dd strings, not as Date objects.
        String dataInicialString = new SimpleDateFormat("yyyy-MM-dd", Utils.getLocale()).format(dataInicial);
        String dataFinalString = new SimpleDateFormat("yyyy-MM-dd", Utils.getLocale()).format(dataFinal);

        Intent it = new Intent(RelatorioFotoUI.this, RelatorioFotoResultadoUI.class);
        it.putExtra("DATA_INICIAL",dataInicialString);
        it.putExtra("DATA_FINAL ",dataFinalString);

        if (cliente != null) it.putExtra("CLIENTE", cliente.getCpfCnpj());
        // Type and status are sent as enum ordinals, so reordering the enum constants changes the
        // values sent.
        if (tipoFoto != null) it.putExtra("TIPO_FOTO ", String.valueOf(tipoFoto.ordinal()));
        if (tagFoto != null) it.putExtra("TAG_FOTO", String.valueOf(tagFoto.getId()));

        if (promotor != null) {
            it.putExtra("PROMOTOR", String.valueOf(promotor.getId()));
        }

        // A GERENTE must pick a supervisor; returning here means no report is opened. Other roles
        // send no SUPERVISOR extra when it is null.
        if (supervisor != null) {
            it.putExtra("SUPERVISOR", String.valueOf(supervisor.getId()));
        } else {
            if (promotorVinculado != null && promotorVinculado.getTipoPromotor().getDescricao().trim().equalsIgnoreCase(TipoPromotor.GERENTE.getDescricao())) {
                UIUtils.createAlertDialog(RelatorioFotoUI.this, TipoAlerta.ERRO, getString(R.string.supervisor_obrigatorio), null,  null, null).show();
                return;
            }
        }

        if (statusFoto != null) it.putExtra("STATUS_FOTO", String.valueOf(statusFoto.ordinal()));

        startActivity(it);
    }

    /**
     * The callback updates both the Date field and its displayed text, keeping them in step for
     * gerarRelatorio.
     */
    public void showDateInicialPickerDialog(View v) {

        OnDatePicked datePicked = new OnDatePicked() {
            @Override
            public void onDatePicked(Date date) {
                dataInicial = date;
                etDataInicial.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(dataInicial));
            }
        };

        DatePickerFragment odpFragment = new DatePickerFragment(datePicked, getString(R.string.str_selecione_data_inicial));
        odpFragment.show(getSupportFragmentManager(), "datePicker");

    }

    /**
     * A new adapter is built on each call, so this must run after every replacement of
     * supervisores.
     */
    public void carregarSpinnerSupervisor() {
        SpinnerSupervisorAdapter adapterRoteiroPadrao = new SpinnerSupervisorAdapter(supervisores, RelatorioFotoUI.this);
        spSupervisor.setAdapter(adapterRoteiroPadrao);
        spSupervisor.setPrompt(getString(R.string.selecione));
    }

    /**
     * Same pattern as the supervisor spinner, rebuilt from the current promotores list.
     */
    public void carregarSpinnerPromotor() {
        SpinnerPromotorAdapter adapterRoteiroPadrao = new SpinnerPromotorAdapter(promotores, RelatorioFotoUI.this);
        spPromotor.setAdapter(adapterRoteiroPadrao);
        spPromotor.setPrompt(getString(R.string.selecione_o_tipo));
    }

    /**
     * The chosen supervisor wins; otherwise the linked supervisor's id is used. For a GERENTE that
     * fallback is never reached, because the listener calls this only after a supervisor is
     * picked.
     */
    public void carregarPromotores() {
        promotor = null;
        promotores = new ArrayList<>();
        carregarSpinnerPromotor();
        PromotorService promotorAtivosService = null;
        Call<List<Promotor>> callPromotores;
        String idSupervisor = supervisor != null ? String.valueOf(supervisor.getId()) : idSupervisorVinculado;
        promotorAtivosService = new RetrofitInicializador(null).getRetrofit().create(PromotorService.class);
        callPromotores = promotorAtivosService.listarPromotoresPorSupervisor(imei, idSupervisor, autenticacao);
        callPromotores.enqueue(new RetrofitCallback<List<Promotor>>(RelatorioFotoUI.this, R.string.str_buscando_promotores, R.string.str_erro_buscar_promotores) {

            @Override
            public void onResponse(Call<List<Promotor>> call, Response<List<Promotor>> response) {
                // On any code other than 200 the empty list set above remains, so no promoter can
                // be picked.
                if (response.code() == 200) {
                    promotores = response.body();
                    carregarSpinnerPromotor();
                }
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<List<Promotor>> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Mirrors the start-date picker but writes dataFinal; both pickers use the same fragment tag.
     */
    public void showDateFinalPickerDialog(View v) {

        OnDatePicked datePicked = new OnDatePicked() {
            @Override
            public void onDatePicked(Date date) {
                dataFinal = date;
                etDataFinal.setText(new SimpleDateFormat("dd/MM/yyyy", Utils.getLocale()).format(dataFinal));
            }
        };

        DatePickerFragment odpFragment = new DatePickerFragment(datePicked, getString(R.string.str_selecione_data_final));

        odpFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Lists every TipoFoto value in declaration order, which is also the ordinal order
     * gerarRelatorio sends.
     */
    public void carregarTipoFoto(){
        tipoFoto = null;
        tipoFotos = new ArrayList<>();
        tipoFotos.addAll(Arrays.asList(Foto.TipoFoto.values()));
        carregarSpinnerTipoFoto();
    }

    /**
     * Only these three statuses are offered, in this order, whatever other values the enum has.
     */
    public void carregarStatusFoto(){
        statusFoto = null;
        statusFotos = new ArrayList<>();
        statusFotos.add(Foto.StatusFoto.ABERTA);
        statusFotos.add(Foto.StatusFoto.APROVADA);
        statusFotos.add(Foto.StatusFoto.REPROVADA);
        carregarSpinnerStatusFoto();
    }

    /**
     * Follows the same reset, empty spinner and fill-on-200 pattern as the supervisor and promoter
     * loads.
     */
    public void carregarTagFoto() {
        tagFoto = null;
        tagFotos = new ArrayList<>();
        carregarSpinnerTagFoto();
        TagFotoService service = null;
        Call<List<TagFoto>> call;
        service = new RetrofitInicializador(null).getRetrofit().create(TagFotoService.class);
        call = service.buscarTagsFoto(imei, autenticacao);
        call.enqueue(new RetrofitCallback<List<TagFoto>>(RelatorioFotoUI.this, R.string.str_buscando_roteiros_padrao,
                R.string.str_errro_buscar_roteiro_padrao) {
            @Override
            public void onResponse(Call<List<TagFoto>> call, Response<List<TagFoto>> response) {
                if(response.code() == 200) {
                    tagFotos = response.body();
                    carregarSpinnerTagFoto();
                }
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<List<TagFoto>> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Type, status and tag spinners all use the same prompt text.
     */
    public void carregarSpinnerTipoFoto() {
        SpinnerTipoFotoAdapter adapterTipoFoto = new SpinnerTipoFotoAdapter(tipoFotos, RelatorioFotoUI.this);
        spTipoFoto.setAdapter(adapterTipoFoto);
        spTipoFoto.setPrompt(getString(R.string.selecione));
    }

    public void carregarSpinnerStatusFoto() {
        SpinnerStatusFotoAdapter adapterStatusFoto = new SpinnerStatusFotoAdapter(statusFotos, RelatorioFotoUI.this);
        spStatusFoto.setAdapter(adapterStatusFoto);
        spStatusFoto.setPrompt(getString(R.string.selecione));
    }

    public void carregarSpinnerTagFoto() {
        SpinnerTagFotoAdapter adapterRoteiroPadrao = new SpinnerTagFotoAdapter(tagFotos, RelatorioFotoUI.this);
        spTagFoto.setAdapter(adapterRoteiroPadrao);
        spTagFoto.setPrompt(getString(R.string.selecione));
    }

    /**
     * Only a successful search with a non-null client replaces it; a cancelled search keeps the
     * previous client and text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PROCURAR_CLIENTE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                cliente = (Cliente) data.getSerializableExtra("CLIENTE");
                if(cliente != null) {
                    etCliente.setText(cliente.getCpfCnpj() + " - " + cliente.getRazaoSocial());
                }
            }
        }
    }

}

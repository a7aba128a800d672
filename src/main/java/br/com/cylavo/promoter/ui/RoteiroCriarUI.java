/*
 * Android screen that creates a visit route for one client on a chosen date, or edits the route
 * passed in the "ROTEIRO" extra. onCreate wires the type and template spinners, the client search,
 * the date picker and the save button, and onResume fills both spinners. Saving validates locally,
 * then validarDataRoteiroCliente asks the server about the client and date; a 400 answer is shown
 * with a prompt to continue. On success, template mode builds the route locally in criarRoteiro
 * (or edits it) and saves it through RoteiroCriarUIHelper, while purchase-history mode hands the
 * client, families, notes and date to CriaRoteiroHistoricoAsyncTask. The helper's database is
 * closed in onStop and reopened in onRestart and onActivityResult, and both spinners treat
 * position 0 as a slot outside their list, so list index k is shown at position k + 1.
 */
package br.com.cylavo.promoter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaFamiliaRoteiroHistoricoAdapter;
import br.com.cylavo.promoter.adapter.SpinnerRoteiroPadraoAdapter;
import br.com.cylavo.promoter.adapter.SpinnerTipoRoteiroAdapter;
import br.com.cylavo.promoter.asynctask.CriaRoteiroHistoricoAsyncTask;
import br.com.cylavo.promoter.dao.RoteiroDAO;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.enuns.TipoRoteiro;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.RoteiroCriarUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.AtividadeExtra;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroPadrao;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Rotina;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.FamiliaService;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.retrofit.services.RoteiroService;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.gson.JsonArray;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RoteiroCriarUI extends AppCompatActivity implements OnDatePicked {

    /**
     * Request codes that onActivityResult switches on to tell which search screen returned.
     */
    private static final int PROCURAR_CLIENTE_REQUEST_CODE = 0;
    private static final int PROCURAR_CIDADE_REQUEST_CODE = 1;

    private EditText edCliente;
    private EditText edCidade;
    private EditText edObservacao;
    private EditText edDataVisita;
    private TextView tvCliente;
    private TextView tvCidade;
    private ImageButton ibProcurarCliente;
    private ImageButton ibProcurarCidade;
    private RoteiroCriarUIHelper roteiroCriarUIHelper;
    private Spinner spRoteiroPadrao;
    private TextView tvRoteiroPadrao;
    /**
     * Template list cache: null until carregaRoteiroPadrao first loads it from the helper, then
     * reused on every later resume.
     */
    private List<RoteiroPadrao> roteirosPadrao = null;
    /**
     * Chosen template; set by the spinner listener, restored from saved state, or forced when the
     * list holds exactly one template.
     */
    private RoteiroPadrao roteiroPadrao = null;
    private Cidade cidade = null;
    private Cliente cliente;
    /**
     * Stays null until the user picks a type or edit mode sets it; the save button refuses to
     * continue while it is null.
     */
    private TipoRoteiro tipoRoteiro;
    private Spinner spTipoRoteiro;
    private ListView lvFamilias;
    private Button btSalvar;
    private RelativeLayout rlCidade;
    /**
     * Read once in onCreate; when true, criarRoteiro numbers the new route after the routes
     * already listed for the current date.
     */
    private boolean obrigatorioExecutarRoteiroNaOrdem = false;
    /**
     * Visit date; starts as the current moment with its time, and is cut to midnight only when a
     * date is picked, so the unpicked default still passes the "not before today" check.
     */
    private Date data = new Date();
    /**
     * Copied from the notes field when save is clicked, so the asynchronous server callback and
     * criarRoteiro use the text as it was at that moment.
     */
    private String observacao;
    /**
     * Non-null puts the screen in edit mode: client and type are locked and saving edits this
     * route instead of creating one.
     */
    private Roteiro roteiro;
    /**
     * Families returned by the server for the client; filled by montarResultado, and while empty
     * the agency history mode keeps save disabled.
     */
    private List<Familia> familias = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roteiro_criar_ui);
        this.roteiroCriarUIHelper = new RoteiroCriarUIHelper(this);

        // Keys read here are the ones written in onSaveInstanceState; each is optional and
        // overwrites the field's initial value only when present.
        if(savedInstanceState != null) {
            if (savedInstanceState.containsKey("ROTEIRO_PADRAO")) {
                roteiroPadrao = (RoteiroPadrao) savedInstanceState.getSerializable("ROTEIRO_PADRAO");
            }
            if(savedInstanceState.containsKey("CLIENTE")){
                cliente = (Cliente) savedInstanceState.getSerializable("CLIENTE");
            }
            if(savedInstanceState.containsKey("CIDADE")){
                cidade = (Cidade) savedInstanceState.getSerializable("CIDADE");
            }
            if(savedInstanceState.containsKey("tipo_roteiro")){
                tipoRoteiro = (TipoRoteiro) savedInstanceState.getSerializable("tipo_roteiro");
            }
        }
        Intent intent = getIntent();
        // The edit-mode route is only stored here; it is applied further down, after all listeners
        // exist.
        if(intent.hasExtra("ROTEIRO")){
            roteiro = (Roteiro) intent.getSerializableExtra("ROTEIRO");
        }

        tvCliente = (TextView) findViewById(R.id.roteiro_criar_ui_tv_cliente);
        // Quantity 1 picks the agency wording of the plural resource and 2 the other wording; the
        // same trick is used for every plural on this screen.
        tvCliente.setText(getResources().getQuantityString(R.plurals.descricao_cliente,  Utils.isAgencia() ? 1 : 2));

        edObservacao = findViewById(R.id.roteiro_ui_ed_observaco);

        obrigatorioExecutarRoteiroNaOrdem = Utils.getPreferencia(Boolean.class,this,"OBRIGATORIO_EXECUCAO_ROTEIRO_SEQUENCIA_DEFINIDA");

        spRoteiroPadrao = (Spinner) findViewById(R.id.roteiro_criar_ui_sp_roteiro_padrao);
        spRoteiroPadrao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored, so selecting it keeps the template chosen before instead
                // of clearing it.
                if(position > 0) {
                    roteiroPadrao = (RoteiroPadrao) parent.getItemAtPosition(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvRoteiroPadrao = (TextView) findViewById(R.id.roteiro_criar_ui_tv_roteiro_padrao);

        spTipoRoteiro = (Spinner) findViewById(R.id.roteiro_criar_ui_sp_tipo_roteiro);
        spTipoRoteiro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Besides recording the type, this switches the form: the template type shows the
                // template spinner, and any other type hides it and, for agencies, shows the
                // family list.
                if(position > 0) {
                    tipoRoteiro = (TipoRoteiro) parent.getItemAtPosition(position);
                    if (TipoRoteiro.ROTEIRO_PADRAO.equals(tipoRoteiro)) {
                        spRoteiroPadrao.setVisibility(View.VISIBLE);
                        tvRoteiroPadrao.setVisibility(View.VISIBLE);
                        // Agency layouts hide the family label and list in template mode, since
                        // families are only sent in history mode.
                        if(Utils.isAgencia()) {
                            TextView tvFamiliasAtendidas = findViewById(R.id.roteiro_criar_ui_tv_familias_atendidas);
                            tvFamiliasAtendidas.setVisibility(View.GONE);
                            tvFamiliasAtendidas.setText(getResources().getQuantityString(R.plurals.descricao_str_familias_atendidas, Utils.isAgencia() ? 1 : 2));
                            lvFamilias = findViewById(R.id.roteiro_criar_ui_lv_familias);
                            lvFamilias.setVisibility(View.GONE);
                        }
                    } else {
                        spRoteiroPadrao.setVisibility(View.GONE);
                        tvRoteiroPadrao.setVisibility(View.GONE);
                        if(Utils.isAgencia()) {
                            // In history mode save stays disabled until montarResultado has loaded
                            // at least one family and re-enables it.
                            if (familias.isEmpty()) {
                                btSalvar.setEnabled(false);
                            }
                            TextView tvFamiliasAtendidas = (TextView)findViewById(R.id.roteiro_criar_ui_tv_familias_atendidas);
                            tvFamiliasAtendidas.setVisibility(View.VISIBLE);
                            tvFamiliasAtendidas.setText(getResources().getQuantityString(R.plurals.descricao_str_familias_atendidas, Utils.isAgencia() ? 1 : 2));
                            lvFamilias = (ListView) findViewById(R.id.roteiro_criar_ui_lv_familias);
                            lvFamilias.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ibProcurarCliente = (ImageButton) findViewById(R.id.roteiro_criar_ui_ib_procurar_cliente);
        // The search button and the client field open the same search screen with the same request
        // code; the chosen client comes back through onActivityResult.
        ibProcurarCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RoteiroCriarUI.this, ProcuraUI.class);
                intent.putExtra("PROCURA", "CLIENTE");
                intent.putExtra("ORIGEM", RoteiroCriarUI.class.toString());
                RoteiroCriarUI.this.startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);
            }
        });

        edCliente = (EditText) findViewById(R.id.roteiro_criar_ui_ed_cliente);
        // Removing the key listener makes the field unreadable to the keyboard, so a client can
        // only be set through the search screen.
        edCliente.setKeyListener(null);
        edCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RoteiroCriarUI.this, ProcuraUI.class);
                intent.putExtra("PROCURA", "CLIENTE");
                intent.putExtra("ORIGEM", RoteiroCriarUI.class.toString());
                RoteiroCriarUI.this.startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);
            }
        });

        btSalvar = (Button) findViewById(R.id.roteiro_criar_ui_bt_salvar);
        btSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (type chosen, date not before today, client chosen) and the
                // first failure shows a warning and stops the save.
                if(tipoRoteiro == null){
                    UIUtils.createAlertDialog(
                            RoteiroCriarUI.this,
                            TipoAlerta.AVISO,
                            RoteiroCriarUI.this.getString(R.string.selecione_o_tipo_do_roteiro),
                            null,
                            null, null).show();

                } else if(data.compareTo(primeiraHoraData(new Date())) < 0) {
                    // Reached when the date is earlier than today at midnight: a picked yesterday
                    // becomes yesterday 00:00 and compares below today 00:00, while a picked today
                    // is equal to it and passes.
                    UIUtils.createAlertDialog(
                            RoteiroCriarUI.this,
                            TipoAlerta.AVISO,
                            RoteiroCriarUI.this.getString(R.string.str_data_da_visita_menor_atual),
                            null,
                            null, null).show();
                } else {
                    observacao = edObservacao.getText().toString();
                    Utils.getPreferencia(String.class, RoteiroCriarUI.this, "UNIDADE");
                    // Visibility of the template spinner, not tipoRoteiro, decides the mode here
                    // and in the server callback; template mode also needs a client.
                    if(spRoteiroPadrao.getVisibility() == View.VISIBLE && cliente == null) {
                        UIUtils.createAlertDialog(
                                RoteiroCriarUI.this,
                                TipoAlerta.AVISO,
                                getResources().getQuantityString(R.plurals.descricao_erro_cliente_obrigatorio,  Utils.isAgencia() ? 1 : 2),
                                null,
                                null, null).show();
                    } else if(spRoteiroPadrao.getVisibility() == View.VISIBLE) {
                        try {
                            // No family list is sent in template mode; exceptions thrown while
                            // building or enqueuing the request are only printed, and server
                            // answers arrive later in the callback.
                            validarDataRoteiroCliente(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (cliente == null){
                            UIUtils.createAlertDialog(
                                    RoteiroCriarUI.this,
                                    TipoAlerta.AVISO,
                                    RoteiroCriarUI.this.getString(R.string.erro_loja_obrigatorio),
                                    null,
                                    null, null).show();
                        } else {
                            List<Familia> lstFamilia = new ArrayList<>();
                            // Families come from the list adapter only when the list exists and is
                            // visible; otherwise, as on non-agency layouts, an empty list is sent.
                            if(lvFamilias != null && lvFamilias.getVisibility() == View.VISIBLE) {
                                for (int i = 0; i < lvFamilias.getAdapter().getCount(); i++) {
                                    lstFamilia.add((Familia) lvFamilias.getAdapter().getItem(i));
                                }
                            }
                            try {
                                validarDataRoteiroCliente(lstFamilia);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        });

        // Edit mode copies client, date and notes from the route, locks client and type, and lets
        // carregaTipoRoteiro pick the type from whether the route has a template; onResume calls
        // carregaTipoRoteiro again.
        if (roteiro != null) {
            cliente = roteiro.getCliente();
            edCliente.setEnabled(false);
            ibProcurarCliente.setEnabled(false);
            data = roteiro.getDataVisita();
            if (roteiro.getObservacoes() != null) {
                edObservacao.setText(roteiro.getObservacoes());
            }
            spTipoRoteiro.setEnabled(false);
            carregaTipoRoteiro();
        }

        if (cliente != null) {
            // Client is shown as document number followed by corporate name, the same format used
            // after a search.
            edCliente.setText(cliente.getCpfCnpj() + " - " + cliente.getRazaoSocial());
        }
        edDataVisita = (EditText) findViewById(R.id.roteiro_ui_ed_data_visita);
        // Pattern prints the full weekday name and then day/month/year in the app's locale.
        edDataVisita.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(data));
        edDataVisita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(view);
            }
        });

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    /**
     * The fragment receives this activity as its OnDatePicked listener, so the chosen date arrives
     * in onDatePicked.
     */
    public void showDatePickerDialog(View v) {
        DatePickerFragment fragment;
        fragment = new DatePickerFragment(this, getString(R.string.str_selecione_data));
        fragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Sends IMEI preference, client id, the date as eight digits year-month-day and the
     * authentication value to the validation endpoint, then picks what to do from the status code.
     * Needs cliente set, which both callers check first; familias is null in template mode and the
     * list to send in history mode.
     */
    private void validarDataRoteiroCliente(final List<Familia> familias) throws Exception {
        final RetrofitInicializador retrofitInicializador = new RetrofitInicializador(null);
        RoteiroService roteiroService = retrofitInicializador.getRetrofit().create(RoteiroService.class);
        String imei = Utils.getPreferencia(String.class, RoteiroCriarUI.this, "IMEI");
        int idCliente = cliente.getId();
        String dataFormatada = Utils.formatarDate(this.data, "yyyyMMdd");
        Call<Void> call = roteiroService.validarRoteiro(imei,idCliente,dataFormatada,Utils.getAutenticacao(this));
        Main.handleException(new PromoterException(" Carregando informações Roteiro "));
        // The base callback receives the loading and error messages; each override calls it before
        // handling the answer.
        call.enqueue(new RetrofitCallback<Void>(this, R.string.str_carregando_informacoes_roteiro, R.string.str_erro_carregar_informacoes_roteiro) {

            @Override
            public void onResponse(Call call, Response response) {
                super.onResponse(call, response);
                // 200 means the route may be saved: template mode edits the existing route or
                // creates one and then closes, and history mode starts the asynchronous task.
                if(response.code()==200) {
                    if(spRoteiroPadrao.getVisibility() == View.VISIBLE) {
                        // The edit path closes the screen even when the DAOException is caught,
                        // while a failed criarRoteiro returns false and leaves the screen open
                        // after its own dialog.
                        if (roteiro != null) {
                            try {
                                editarRoteiro();
                            } catch (DAOException e) {
                                e.printStackTrace();
                                Main.handleException(e);
                            }
                            RoteiroCriarUI.this.finish();
                        } else if (criarRoteiro(roteiroPadrao, cliente)) {
                            RoteiroCriarUI.this.finish();
                        }
                    } else {
                        // The existing route's id is passed in edit mode and null for a new route.
                        new CriaRoteiroHistoricoAsyncTask(RoteiroCriarUI.this, cliente.getId(), familias, observacao, data, roteiro != null ? roteiro.getId() : null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else if(response.code()==400){
                    try {
                        UIUtils.createAlertDialog(
                                RoteiroCriarUI.this,
                                TipoAlerta.SIM_NAO,
                                response.errorBody().source().readUtf8()+"\n\n"+RoteiroCriarUI.this.getString(R.string.deseja_prosseguir_com_o_cadastro),
                                null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (spRoteiroPadrao.getVisibility() == View.VISIBLE) {
                                            if (roteiro != null) {
                                                try {
                                                    editarRoteiro();
                                                } catch (DAOException e) {
                                                    e.printStackTrace();
                                                    Main.handleException(e);
                                                }
                                                RoteiroCriarUI.this.finish();
                                            } else if (criarRoteiro(roteiroPadrao, cliente)) {
                                                RoteiroCriarUI.this.finish();
                                            }
                                        } else {
                                            new CriaRoteiroHistoricoAsyncTask(RoteiroCriarUI.this, cliente.getId(), familias, observacao, data, roteiro != null ? roteiro.getId() : null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        RoteiroCriarUI.this.finish();
                                    }
                                }
                        ).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Main.handleException(e);
                    }
                } else if(response.code()==500){
                    String errorBody="";
                    try {
                        errorBody = response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Main.handleException(e);
                    }
                    if(errorBody.contains("status")) {
                        UIUtils.createAlertDialog(
                                RoteiroCriarUI.this,
                                TipoAlerta.ERRO,
                                RoteiroCriarUI.this.getString(R.string.cliente_inativo),
                                null,
                                null, null).show();
                    }
                }
            }
            // Failures are left entirely to the base callback.
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Updates the route through the helper, then starts the history task with the route's own
     * client, date and id and with null families and notes.
     */
    private void editarRoteiro() throws DAOException {
        roteiroCriarUIHelper.editarRoteiro(roteiro);
        new CriaRoteiroHistoricoAsyncTask(RoteiroCriarUI.this, roteiro.getCliente().getId(), null, null, roteiro.getDataVisita(), roteiro.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on every return to the screen: both spinners get new adapters, though the template list
     * itself is loaded from the helper only once.
     */
    @Override
    protected void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
        super.onResume();
        Utils.validarDataHoraAutomatica(this);
        carregaRoteiroPadrao();
        carregaTipoRoteiro();
        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
    }

    /**
     * Reopens the helper's database that onStop closed, so later DAO calls have an open
     * connection.
     */
    @Override
    protected void onRestart() {
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
        super.onRestart();
        this.roteiroCriarUIHelper.openDB(this);
        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
    }

    /**
     * Closing here pairs with the reopen in onRestart and onActivityResult.
     */
    @Override
    protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
        super.onStop();
        this.roteiroCriarUIHelper.close();
        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    /**
     * Saves only non-null values under the keys that onCreate checks with containsKey.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
        super.onSaveInstanceState(outState);
        if(cliente!=null){
            outState.putSerializable("CLIENTE", cliente);
        }
        if(roteiroPadrao!=null){
            outState.putSerializable("ROTEIRO_PADRAO", roteiroPadrao);
        }
        if(cidade!=null){
            outState.putSerializable("CIDADE", cidade);
        }
        if(tipoRoteiro!=null){
            outState.putSerializable("tipo_roteiro", tipoRoteiro);
        }

        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);
        super.onActivityResult(requestCode, resultCode, data);
        // Opens the helper's database before salvarCliente may write to it.
        this.roteiroCriarUIHelper.openDB(this);
        switch (requestCode) {
            case PROCURAR_CLIENTE_REQUEST_CODE: {
                try {
                    // Here data is the result Intent parameter, which hides the visit date field
                    // inside this method.
                    if (resultCode == RESULT_OK) {
                        cliente = (Cliente) data.getSerializableExtra("CLIENTE");
                        if (cliente != null) {
                            edCliente.setText(cliente.getCpfCnpj() + " - " + cliente.getRazaoSocial());
                            // The chosen client is saved locally; in agency history mode its
                            // families are then fetched, which refills the family list.
                            this.roteiroCriarUIHelper.salvarCliente(cliente);
                            if(TipoRoteiro.HISTORICO_COMPRAS.equals(tipoRoteiro) && Utils.isAgencia()) {
                                carregarInformacoesRoteiro(cliente);
                            }
                        }
                    }
                } catch (DAOException e) {
                    UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getResources().getQuantityString(R.plurals.descricao_erro_salvar_cliente,  Utils.isAgencia() ? 1 : 2, e.getMessage()), null, null, null).show();
                }
                break;
            }
            case PROCURAR_CIDADE_REQUEST_CODE: {
                if (resultCode == RESULT_OK) {
                    // The returned city goes into cidade, which criarRoteiro copies into the new
                    // route.
                    cidade = (Cidade) data.getSerializableExtra("CIDADE");
                    if (cidade != null) {
                        edCidade.setText(cidade.getNome() + " - " + cidade.getEstado().getNome());
                    }
                }
                break;
            }
        }

        PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
    }

    /**
     * Asks the server for the families served to the client; on a 200 answer montarResultado fills
     * the list before the base callback runs. Exceptions while building the request are reported
     * and shown in an error dialog.
     */
    public void carregarInformacoesRoteiro(final Cliente cliente) {
        String imei = Utils.getPreferencia(String.class, this, "IMEI");
        try {
            String autenticacao = Utils.getAutenticacao(this);
            RetrofitInicializador retrofitInicializador = new RetrofitInicializador(null);
            Call<JsonArray> call = retrofitInicializador.getRetrofit().create(FamiliaService.class).carregarFamilias(imei, cliente.getId(), autenticacao);
            call.enqueue(new RetrofitCallback<JsonArray>(this, R.string.str_carregando_informacoes_roteiro, R.string.str_erro_carregar_informacoes_roteiro) {

                @Override
                public void onResponse(Call call, Response response) {
                    if(response.code()==200) {
                        montarResultado(response.body().toString());
                    }
                    super.onResponse(call, response);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    super.onFailure(call, t);
                }
            });
        }catch (Exception e){
            Main.handleException(e);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, e.getMessage(), null, null, null).show();
        }
    }

    /**
     * Parses the JSON array of families. An empty array only warns and leaves the list and the
     * save button as they were; otherwise save is re-enabled, familias is replaced, sorted by
     * description and bound to the list. Sorting uses String.compareTo, so "Abc" comes before
     * "abc" and "B" before "a". Any parse error is reported and shown.
     */
    private void montarResultado(String result) {

        try {
            JSONArray listaFamilias = new JSONArray(result);
            if(listaFamilias.length()==0) {
                UIUtils.createAlertDialog(this, TipoAlerta.AVISO, getString(R.string.str_loja_sem_marca_vinculada), null, null, null).show();
            } else {
                btSalvar.setEnabled(true);
                familias.clear();
                for (int i = 0; i < listaFamilias.length(); i++) {
                    JSONObject JSONfamilia = listaFamilias.getJSONObject(i);
                    familias.add(Familia.toFamilia(JSONfamilia));
                }
                Collections.sort(familias, new Comparator<Familia>() {
                    @Override
                    public int compare(Familia u1, Familia u2) {
                        return u1.getDescricao().compareTo(u2.getDescricao());
                    }
                });
                lvFamilias = (ListView) findViewById(R.id.roteiro_criar_ui_lv_familias);
                lvFamilias.setVisibility(View.VISIBLE);
                ListaFamiliaRoteiroHistoricoAdapter listaFamiliaRoteiroHistoricoAdapter = new ListaFamiliaRoteiroHistoricoAdapter(familias, this);
                lvFamilias.setAdapter(listaFamiliaRoteiroHistoricoAdapter);
            }
        } catch (Exception e){
            Main.handleException(e);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, e.getMessage(), null, null, null).show();
        }
    }

    public void carregaTipoRoteiro() {
        // Adapter holds every TipoRoteiro value; with the one-slot offset, constant k in the enum
        // order sits at position k + 1.
        SpinnerTipoRoteiroAdapter spTipoRoteiroAdapter = new SpinnerTipoRoteiroAdapter(Arrays.asList(TipoRoteiro.values()), this);
        spTipoRoteiro.setAdapter(spTipoRoteiroAdapter);

        if(roteiro != null) {
            // In edit mode the client's families are fetched again, so the history list is filled
            // for the existing route.
            carregarInformacoesRoteiro(roteiro.getCliente());
            if(roteiro.getRoteiroPadrao() == null) {
                tipoRoteiro = TipoRoteiro.HISTORICO_COMPRAS;
                // Positions are fixed here: under the +1 offset, 1 and 2 are the first and second
                // TipoRoteiro constants.
                spTipoRoteiro.setSelection(1);
                if(Utils.isAgencia()) {
                    // Same agency rule as the type listener: save waits for families when none are
                    // loaded yet.
                    if (familias.isEmpty()) {
                        btSalvar.setEnabled(false);
                    }
                    TextView tvFamiliasAtendidas = (TextView) findViewById(R.id.roteiro_criar_ui_tv_familias_atendidas);
                    tvFamiliasAtendidas.setVisibility(View.VISIBLE);
                    tvFamiliasAtendidas.setText(getResources().getQuantityString(R.plurals.descricao_str_familias_atendidas,  Utils.isAgencia() ? 1 : 2));
                    lvFamilias = (ListView) findViewById(R.id.roteiro_criar_ui_lv_familias);
                    lvFamilias.setVisibility(View.VISIBLE);
                }
                spRoteiroPadrao.setVisibility(View.GONE);
                tvRoteiroPadrao.setVisibility(View.GONE);
            } else {
                tipoRoteiro = TipoRoteiro.ROTEIRO_PADRAO;
                spTipoRoteiro.setSelection(2);
                spRoteiroPadrao.setVisibility(View.VISIBLE);
                tvRoteiroPadrao.setVisibility(View.VISIBLE);
                if(Utils.isAgencia()) {
                    TextView tvFamiliasAtendidas = (TextView) findViewById(R.id.roteiro_criar_ui_tv_familias_atendidas);
                    tvFamiliasAtendidas.setVisibility(View.GONE);
                    tvFamiliasAtendidas.setText(getResources().getQuantityString(R.plurals.descricao_str_familias_atendidas,  Utils.isAgencia() ? 1 : 2));
                    lvFamilias = (ListView) findViewById(R.id.roteiro_criar_ui_lv_familias);
                    lvFamilias.setVisibility(View.GONE);
                }
            }
        }
        else{
            spTipoRoteiro.setPrompt(getString(R.string.selecione_o_tipo));
            // New route: the type restored from saved state is selected again, e.g. the constant
            // at enum index 0 goes to position 1.
            if(tipoRoteiro != null) {
                spTipoRoteiro.setSelection(Arrays.asList(TipoRoteiro.values()).indexOf(tipoRoteiro)+1);
            }
        }
    }

    /**
     * Loads templates once, binds them to the spinner, and when there is exactly one selects it
     * and locks the spinner. The chosen template is selected at its list index plus one, e.g.
     * index 2 goes to position 3. A DAOException shows an error dialog and leaves the spinner
     * unchanged.
     */
    public void carregaRoteiroPadrao() {
        try {
            if(roteirosPadrao == null) {
                roteirosPadrao = roteiroCriarUIHelper.getListaRoteiroPadrao();
            }
            SpinnerRoteiroPadraoAdapter adapter = new SpinnerRoteiroPadraoAdapter(roteirosPadrao, this);
            spRoteiroPadrao.setAdapter(adapter);
            spRoteiroPadrao.setPrompt(getString(R.string.selecione_o_tipo));
            if (roteirosPadrao.size() == 1) {
                roteiroPadrao = roteirosPadrao.get(0);
                spRoteiroPadrao.setEnabled(false);
            }
            if(roteiroPadrao != null) {
                spRoteiroPadrao.setSelection(roteirosPadrao.indexOf(roteiroPadrao)+1);
            }
        } catch (DAOException e) {
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_listar_roteiros_nao_executados) + ": " + e.getMessage(), null, null, null).show();
        }
    }

    /**
     * Builds a new route from the template and client and saves it with its copied routines and
     * activities through the helper. Returns true only after saving; missing template or client,
     * or any exception, shows a dialog and returns false.
     */
    public boolean criarRoteiro(RoteiroPadrao roteiroPadrao, Cliente cliente) {
        try {
            if (roteiroPadrao == null) {
                UIUtils.createAlertDialog(
                        this,
                        TipoAlerta.ERRO,
                        getString(R.string.erro_roteiro_padrao_obrigatorio),
                        null,
                        null, null).show();
                return false;
            } else if (cliente == null) {
                UIUtils.createAlertDialog(
                        this,
                        TipoAlerta.ERRO,
                        getResources().getQuantityString(R.plurals.descricao_erro_cliente_obrigatorio,  Utils.isAgencia() ? 1 : 2),
                        null,
                        null, null).show();
                return false;
            }
            Roteiro roteiro = new Roteiro();
            // Id is the negative absolute value of the current milliseconds cut to an int.
            roteiro.setId(-Math.abs(Long.valueOf(System.currentTimeMillis()).intValue()));
            roteiro.setRoteiroPadrao(roteiroPadrao);
            roteiro.setCliente(cliente);
            roteiro.setDataVisita(data);
            roteiro.setRuptura(false);
            roteiro.setSequencia(0);
            roteiro.setObservacoes(observacao);

            // Sequence becomes the number of entries RoteiroDAO.listar returns for the current
            // date plus one, e.g. three listed routes give sequence 4; otherwise it stays 0.
            if (obrigatorioExecutarRoteiroNaOrdem) {
                roteiro.setSequencia(new RoteiroDAO(roteiroCriarUIHelper.getDb()).listar(new Date(), true, new String[]{"sequencia"}).size() + 1);
            }
            roteiro.setStatus(Roteiro.StatusRoteiro.ABERTO);
            roteiro.setExecutado(false);
            roteiro.setCidade(cidade);
            roteiro.setHoraInicioExecucao(new Date());

            // Each template routine is copied, detached from the template and attached to the new
            // route, and each of its activities is copied onto that copy.
            List<RoteiroRotina> listaRoteiroRotina = roteiroCriarUIHelper.getListaRoteiroRotina(roteiroPadrao);
            List<RoteiroRotina> listaRoteiroRotinas = new ArrayList<RoteiroRotina>();
            List<Atividade> listaAtividades = new ArrayList<Atividade>();
            Iterator<RoteiroRotina> iteratorRoteiroRotina = listaRoteiroRotina.iterator();

            int j = 1;
            long i = 1;
            while (iteratorRoteiroRotina.hasNext()) {
                RoteiroRotina roteiroRotina = iteratorRoteiroRotina.next();
                RoteiroRotina roteiroRotinaCopy = roteiroRotina.duplicarRoteiroRotina();
                int rotinaId = Math.abs(Long.valueOf(System.currentTimeMillis()).intValue());
                // j starts at 1 and grows per routine, so routines built within the same
                // millisecond T get ids -(T+1), -(T+2) and so on.
                roteiroRotinaCopy.setId(-(rotinaId + j++));
                roteiroRotinaCopy.setRoteiro(roteiro);
                roteiroRotinaCopy.setRoteiroPadrao(null);
                listaRoteiroRotinas.add(roteiroRotinaCopy);

                List<Atividade> listaAtividadesDoRotina = new ArrayList<Atividade>();
                List<Atividade> listaAtividadesEncontradas = roteiroCriarUIHelper.getListaAtividades(roteiroRotina);
                Iterator<Atividade> iteratorAtividadesEncontradas = listaAtividadesEncontradas.iterator();
                while (iteratorAtividadesEncontradas.hasNext()) {
                    Atividade atividade = iteratorAtividadesEncontradas.next().duplicarAtividade();
                    // i is shared by template and extra activities; at milliseconds M with counter
                    // values 1, 2, 3 the ids are -(M+1), -(M+2), -(M+3).
                    atividade.setId(-Math.abs(System.currentTimeMillis() + i++));
                    atividade.setRoteiroRotina(roteiroRotinaCopy);
                    listaAtividadesDoRotina.add(atividade);
                }
                listaAtividades.addAll(listaAtividadesDoRotina);
            }

            List<AtividadeExtra> atividadesExtra = roteiroCriarUIHelper.getAtividadesExtra();
            Rotina rotina = roteiroCriarUIHelper.getRotina();
            // Extra activities are considered only when the helper returns a non-empty list and a
            // Rotina; they are gathered under one new routine attached to the route.
            if (atividadesExtra != null && atividadesExtra.size() > 0 && rotina != null) {
                boolean adicionaAtividadeExtra = false;
                Calendar calendar = Calendar.getInstance();
                RoteiroRotina roteiroRotina = new RoteiroRotina();
                int rotinaId = Math.abs(Long.valueOf(System.currentTimeMillis()).intValue());
                roteiroRotina.setId(-rotinaId);
                roteiroRotina.setRoteiro(roteiro);
                roteiroRotina.setRotina(rotina);
                roteiroRotina.setExecutado(false);
                for (AtividadeExtra atividadeExtra : atividadesExtra) {
                    // An extra applies when it lists the client or the client's branch of
                    // activity, and when its day list contains the current day's
                    // Calendar.DAY_OF_WEEK number (1 Sunday to 7 Saturday), taken from the current
                    // day and not from data.
                    if (atividadeExtra.contemCliente(cliente) || atividadeExtra.contemRamoAtividade(cliente.getRamoAtividade())) {
                        if (atividadeExtra.getDiasSemana().contains(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)))) {
                            List<Atividade> listaAtividadesDoRotina = new ArrayList<Atividade>();
                            List<Atividade> listaAtividadesEncontradas = atividadeExtra.getAtividades();
                            Iterator<Atividade> iteratorAtividadesEncontradas = listaAtividadesEncontradas.iterator();
                            while (iteratorAtividadesEncontradas.hasNext()) {
                                Atividade atividade = iteratorAtividadesEncontradas.next().duplicarAtividade();
                                // Here the counter is added after negating, so with milliseconds M
                                // and counter value k the id is -M + k.
                                atividade.setId(-Math.abs(System.currentTimeMillis()) + i++);
                                atividade.setRoteiroRotina(roteiroRotina);
                                listaAtividadesDoRotina.add(atividade);
                            }
                            listaAtividades.addAll(listaAtividadesDoRotina);
                            adicionaAtividadeExtra = true;
                        }
                    }
                }
                // The extra routine is added only if at least one extra contributed activities, so
                // no empty routine is saved.
                if (adicionaAtividadeExtra) {
                    listaRoteiroRotinas.add(roteiroRotina);
                }
            }

            // Route, routines and activities are handed to the helper together in a single call.
            roteiroCriarUIHelper.salvarRetornoRoteiro(roteiro, listaRoteiroRotinas, listaAtividades, null, null);
            return true;
        } catch (Exception e) {
            // Any failure while building or saving is reported, shown with the exception message
            // and turned into a false result.
            Main.handleException(new PromoterException(getString(R.string.erro_ao_salvar_retorno_roteiro)));
            UIUtils.createAlertDialog(
                    this,
                    TipoAlerta.ERRO,
                    getString(R.string.erro_ao_salvar_retorno_roteiro) + e.getMessage(),
                    null,
                    null, null).show();
            return false;
        }
    }

    /**
     * Stores the picked date cut to midnight, copies it into the route being edited so
     * editarRoteiro sends it, and refreshes the date label.
     */
    @Override
    public void onDatePicked(Date date) {
        PromoterLog.log(this, getClass().getName(), "onDatePicked iniciado", false);
        this.data = primeiraHoraData(date);
        if (roteiro!=null) {
            roteiro.setDataVisita(this.data);
        }
        edDataVisita.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(data));
        PromoterLog.log(this, getClass().getName(), "onDatePicked finalizado", false);
    }

    /**
     * Returns the same calendar day at 00:00:00.000 in the default time zone, e.g. 14:35:10.250
     * becomes 00:00:00.000 of that day, so two dates on one day compare equal.
     */
    private Date primeiraHoraData(Date data) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}

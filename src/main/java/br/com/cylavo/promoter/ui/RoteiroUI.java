/*
 * Lists the routes of a chosen date and, when a route is tapped, moves it through a chain of
 * private methods, each calling the next when its check passes. Steps that wait on a dialog, the
 * camera, the server or a child screen resume from dialog listeners, a Retrofit callback,
 * setCoordenadaCapturada or onActivityResult, which routes each result by its request code.
 * Between these steps the chain keeps its state in roteiroSelecionado, fotoCapturada, dataFoto and
 * fotoFachadaCapturada, and the bundle keeps them if the activity is recreated while another
 * screen is in front. A long press on a row opens a context menu whose items depend on the route's
 * status.
 */
package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaRoteiroAdapter;
import br.com.cylavo.promoter.adapter.ResumoTrocaAdapter;
import br.com.cylavo.promoter.asynctask.LocatorListenerAsyncTask;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.enuns.TipoCoordenada;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.helper.RoteiroUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.ChecklistPergunta;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.JustificativaNaoVisita;
import br.com.cylavo.promoter.model.MotivoNaoVisita;
import br.com.cylavo.promoter.model.RegistroPonto;
import br.com.cylavo.promoter.model.ResumoTroca;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.model.TipoNotificacao;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.JustificativaNaoVisitaService;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.utils.DialogTagFotoUtils;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.GeraTextoMarcaDagua;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.gson.JsonArray;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The day's routes. Opening a route runs its steps in order, each one calling the next when done:
 * checks, review of justifications on the server, bus ticket, opening coordinate (only when the
 * route is blocked without one), facade photo, entry checklist, RotinaUI.
 */
public class RoteiroUI extends CapturaCoordenadaAberturaFechamentoRoteiroActivity implements OnDatePicked {

    /**
     * Each screen started for a result gets its own code, so onActivityResult can tell which step
     * to resume; the codes must stay distinct.
     */
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 1;
    private static final int ROTINA_REQUEST_CODE = 2;
    private static final int JUSTIFICATIVA_REQUEST_CODE = 3;
    private static final int ROTEIRO_EXECUTAR_REQUEST_CODE = 4;
    private static final int CHECKLIST_REQUEST_CODE = 5;
    private static final int PASSAGEM_ONIBUS_REQUEST_CODE = 6;

    /**
     * Does every database read and write for this screen; it is closed in onStop and reopened in
     * onRestart.
     */
    private RoteiroUIHelper roteiroUIHelper;
    private EditText edDataVisita;
    private ListView lvRoteiros;
    /**
     * Replaced on each carregaRoteiros, and left empty when loading fails; abrirRoteiro reads the
     * positions in this list for the sequence rule.
     */
    private List<Roteiro> roteiros = new ArrayList<>();
    /**
     * The date on screen; it starts as today, survives recreation and is reused to reload the list
     * after each change.
     */
    private Date data = new Date();

    /**
     * Every step after a dialog, the camera or a child screen reads the route from here, so it is
     * kept in the saved state.
     */
    private Roteiro roteiroSelecionado;
    /**
     * The file the camera writes to; it is set before the camera opens and saved in the bundle
     * because the activity may be recreated while the camera is in front.
     */
    private File fotoCapturada = null;
    /**
     * The time the camera was opened; retornoModalTagFoto checks the one-minute limit against it
     * and then overwrites it with the save time.
     */
    private Date dataFoto = null;
    /**
     * Set once the facade photo is saved, and sent to RotinaUI as "FOTO_CAPTURADA" so that it
     * captures the opening coordinate when this screen did not.
     */
    private boolean fotoFachadaCapturada = false;

    /**
     * Kept so that a second onResume does not stack another warning while the first is still
     * showing.
     */
    private AlertDialog alertaRoteirosAnteriores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roteiro_ui);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each key is checked because onSaveInstanceState writes the route, file and photo date
        // only when they are set.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("DATA")) {
                data = (Date) savedInstanceState.getSerializable("DATA");
            }
            if (savedInstanceState.containsKey("ROTEIRO")) {
                roteiroSelecionado = (Roteiro) savedInstanceState.getSerializable("ROTEIRO");
            }
            if (savedInstanceState.containsKey("FOTO_CAPTURADA")) {
                fotoCapturada = (File) savedInstanceState.getSerializable("FOTO_CAPTURADA");
            }
            if (savedInstanceState.containsKey("DATA_FOTO")) {
                dataFoto = (Date) savedInstanceState.getSerializable("DATA_FOTO");
            }
            fotoFachadaCapturada = savedInstanceState.getBoolean("FOTO_FACHADA_CAPTURADA", false);
        }

        // Created after the restore; its database stays open until onStop.
        roteiroUIHelper = new RoteiroUIHelper(this);

        edDataVisita = findViewById(R.id.roteiro_ui_ed_data_visita);
        edDataVisita.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });

        lvRoteiros = findViewById(R.id.roteiro_ui_lv_roteiros);
        lvRoteiros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap starts the opening chain for the route in that row.
                executarRoteiro((Roteiro) parent.getItemAtPosition(position));
            }
        });
        // A long press on a row builds the menu in onCreateContextMenu.
        registerForContextMenu(lvRoteiros);

        PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
        super.onResume();
        Utils.validarDataHoraAutomatica(this);
        // Set to true only while the camera of the facade photo is in front.
        Utils.putPreferencia(Boolean.class, this, "INICIANDO_ROTEIRO", Boolean.FALSE);

        // Permissions are checked on every resume, and requested only when missing.
        if (!checkPermissions()) {
            requestPermissions();
        }

        // Reloaded on every resume so changes made on other screens show, using the date kept in
        // data.
        carregaRoteiros(data);
        // The warning about older open routes is skipped when the activity is already finishing.
        if (!isFinishing()) {
            verificarRoteirosAnterioresAbertos();
        }
        PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
        super.onRestart();
        // Pairs with close() in onStop, so the helper is open whenever the screen is visible.
        roteiroUIHelper.openDB(this);
        PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
        super.onStop();
        // Closing here and reopening in onRestart keeps the helper's database closed while the
        // screen is hidden.
        roteiroUIHelper.close();
        PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState iniciado", false);
        super.onSaveInstanceState(outState);
        // The date is always written; the other values only when set, which is why onCreate checks
        // each key.
        outState.putSerializable("DATA", data);
        if (roteiroSelecionado != null) {
            outState.putSerializable("ROTEIRO", roteiroSelecionado);
        }
        if (fotoCapturada != null) {
            outState.putSerializable("FOTO_CAPTURADA", fotoCapturada);
        }
        if (dataFoto != null) {
            outState.putSerializable("DATA_FOTO", dataFoto);
        }
        outState.putBoolean("FOTO_FACHADA_CAPTURADA", fotoFachadaCapturada);
        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState finalizado", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.roteiro_ui, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected iniciado", false);
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.roteiro_ui_menu_importar_roteiro) {
            // RoteiroExecutarUI answers under ROTEIRO_EXECUTAR_REQUEST_CODE, and the list then
            // moves to the date of the route it returns.
            startActivityForResult(new Intent(this, RoteiroExecutarUI.class), ROTEIRO_EXECUTAR_REQUEST_CODE);
        }
        PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected finalizado", false);
        // The superclass result is returned even when this method has handled the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        PromoterLog.log(this, this.getClass().getName(), "onActivityResult iniciado", false);
        super.onActivityResult(requestCode, resultCode, intent);
        // On RESULT_OK the picture is already in fotoCapturada, and the chain goes on with the tag
        // dialog.
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                chamarModalTagFoto(Foto.TipoFoto.FACHADA);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.msg_foto_nao_capturada_cancelada), Toast.LENGTH_SHORT).show();
            } else {
                // Any result other than OK or cancelled is shown with its numeric code appended to
                // the message.
                Toast.makeText(this, getString(R.string.msg_foto_nao_capturada) + resultCode, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == ROTINA_REQUEST_CODE || requestCode == ROTEIRO_EXECUTAR_REQUEST_CODE) {
            // Both return the route under "ROTEIRO"; its date is shown so the route is in the list.
            if (resultCode == Activity.RESULT_OK && intent != null && intent.hasExtra("ROTEIRO")) {
                Roteiro roteiro = (Roteiro) intent.getSerializableExtra("ROTEIRO");
                if (requestCode == ROTINA_REQUEST_CODE) {
                    Toast.makeText(this, getString(R.string.str_roteiro_finalizado_sucesso), Toast.LENGTH_SHORT).show();
                }
                // If RotinaUI returns a route of another date, the list switches to that date
                // rather than staying on the one shown before.
                carregaRoteiros(roteiro.getDataVisita());
            }
        } else if (requestCode == JUSTIFICATIVA_REQUEST_CODE) {
            // The older open routes must all be justified before this screen can be used.
            if (resultCode != Activity.RESULT_OK) {
                finish();
            }
        } else if (requestCode == CHECKLIST_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Any result other than RESULT_OK stops the chain here, and the route stays where
                // it was.
                iniciarRotina();
            }
        } else if (requestCode == PASSAGEM_ONIBUS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled ticket screen stops the chain; answering no in the ticket dialog
                // goes to iniciarAbertura directly instead.
                iniciarAbertura();
            }
        }
        PromoterLog.log(this, this.getClass().getName(), "onActivityResult finalizado", false);
    }

    public void showDatePickerDialog(View v) {
        // The fragment is given this activity as its OnDatePicked, so the chosen date comes back
        // through onDatePicked.
        DatePickerFragment datePickerFragment = new DatePickerFragment(this, getString(R.string.str_selecione_data));
        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDatePicked(Date date) {
        carregaRoteiros(date);
    }

    public void carregaRoteiros(Date date) {
        // The date is stored before the lookup, so later reloads and saved state use the new date
        // even when loading fails.
        this.data = date;
        // The field shows the full weekday name followed by day/month/year in the locale from
        // Utils.getLocale.
        edDataVisita.setText(new SimpleDateFormat("EEEE dd/MM/yyyy", Utils.getLocale()).format(date));
        try {
            roteiros = roteiroUIHelper.getListaRoteiro(date);
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_listar, getString(R.string.roteiro)) + ": " + e.getMessage(), null, null, null).show();
            // On a DAOException an error is shown and the list is cleared rather than keeping the
            // routes of the previous date.
            roteiros = new ArrayList<>();
        }
        // A new adapter is set on every load.
        lvRoteiros.setAdapter(new ListaRoteiroAdapter(roteiros, this));
    }

    public JustificativaNaoVisita getJustificativaNaoVisita(Roteiro roteiro) {
        try {
            // A failed lookup is reported and then turned into null, so a caller must handle null.
            return roteiroUIHelper.getJustificativa(roteiro);
        } catch (DAOException e) {
            Main.handleException(e);
        }
        return null;
    }

    /**
     * Deletes a route created on the device (negative id) with everything linked to it.
     */
    public void apagarRetornoRoteiro(Roteiro roteiro) {
        try {
            // Any exception is caught here, not only DAOException, and the alert names the route's
            // id.
            roteiroUIHelper.apagarRetornoRoteiro(roteiro);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_apagar_id, getString(R.string.roteiro), String.valueOf(roteiro.getId())) + ": " + e.getMessage(), null, null, null).show();
        }
    }

    /**
     * Open routes of earlier days are sent to JustificativaNaoVisitaUI. Leaving it without
     * justifying them all closes this screen (onActivityResult).
     */
    private void verificarRoteirosAnterioresAbertos() {
        // onResume runs this on every return to the screen; the guard keeps one warning at a time.
        if (alertaRoteirosAnteriores != null && alertaRoteirosAnteriores.isShowing()) {
            return;
        }
        final List<Integer> roteirosAbertos;
        try {
            // Compares against the current time, not against the date on screen.
            roteirosAbertos = roteiroUIHelper.getListaRoteiroAbertoAnteriorA(new Date());
        } catch (DAOException e) {
            Main.handleException(e);
            // A failed lookup skips the check with no message on screen.
            return;
        }
        // The only button opens the justification screen, and setCancelable(false) keeps back from
        // dismissing the warning.
        if (!roteirosAbertos.isEmpty()) {
            alertaRoteirosAnteriores = UIUtils.createAlertDialog(this, TipoAlerta.AVISO, getString(R.string.roteiro_ui_aviso_roteiros_anteriores_abertos), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(RoteiroUI.this, JustificativaNaoVisitaUI.class);
                    // The ids are copied into an ArrayList so they can go as a Serializable extra,
                    // which the List interface is not.
                    intent.putExtra("ROTEIROS", new ArrayList<>(roteirosAbertos));
                    startActivityForResult(intent, JUSTIFICATIVA_REQUEST_CODE);
                }
            }, null, null);
            alertaRoteirosAnteriores.setCancelable(false);
            alertaRoteirosAnteriores.show();
        }
    }

    /**
     * An open route goes through the opening steps. Any other route opens RotinaUI, except a
     * justified one, which only shows its details.
     */
    private void executarRoteiro(Roteiro roteiro) {
        roteiroSelecionado = roteiro;
        // Cleared on every tap so that a flag from an earlier route's photo cannot reach RotinaUI
        // with this route.
        fotoFachadaCapturada = false;
        if (Roteiro.StatusRoteiro.ABERTO.equals(roteiro.getStatus())) {
            abrirRoteiro(roteiro);
        } else if (Roteiro.StatusRoteiro.JUSTIFICADO_SEM_EXECUCAO.equals(roteiro.getStatus())) {
            exibirDetalhes(roteiro);
        } else if (Roteiro.StatusRoteiro.EXECUCAO.equals(roteiro.getStatus()) || Roteiro.StatusRoteiro.EXECUCAO_ENVIADO.equals(roteiro.getStatus())) {
            // Routes already in execution skip the opening checks, the photo and the coordinate,
            // and resume at the entry checklist.
            verificarChecklistEntrada();
        } else {
            // Any other status, such as a finished route, goes straight to RotinaUI.
            iniciarRotina();
        }
    }

    private void abrirRoteiro(Roteiro roteiro) {
        try {
            // Only one route may be in execution; tapping that same route passes this check.
            Roteiro roteiroExecucao = roteiroUIHelper.pesquisarRoteiroExecucao();
            if (roteiroExecucao != null && !roteiroExecucao.equals(roteiro)) {
                UIUtils.createAlertDialog(this, TipoAlerta.AVISO, getString(R.string.roteiro_ui_aviso_roteiro_em_execucao, roteiroExecucao.toString()), null, null, null).show();
                return;
            }

            // The list is in sequence order, so an open route above this one was skipped.
            if (Utils.getPreferencia(Boolean.class, this, "OBRIGATORIO_EXECUCAO_ROTEIRO_SEQUENCIA_DEFINIDA")) {
                // Example: rows A open, B finished, C open; tapping C gives position 2, A at index
                // 0 is open, so the warning shows; tapping A gives position 0 and the loop does
                // not run.
                int posicao = roteiros.indexOf(roteiro);
                for (int i = 0; i < posicao; i++) {
                    if (Roteiro.StatusRoteiro.ABERTO.equals(roteiros.get(i).getStatus())) {
                        UIUtils.createAlertDialog(this, TipoAlerta.AVISO, getString(R.string.roteiro_ui_aviso_sequencia_roteiro), null, null, null).show();
                        return;
                    }
                }
            }

            // A route with no activity cannot be opened.
            if (!roteiroUIHelper.hasAtividade(roteiro)) {
                UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_roteiro_deve_possuir_uma_atividade), null, null, null).show();
                return;
            }

            // When the first facade photo is not the punch, the work start must be registered
            // before a route is opened.
            if (Utils.getPreferencia(Boolean.class, this, "USAR_REGISTRO_PONTO")
                    && !Utils.getPreferencia(Boolean.class, this, "USAR_HORARIO_ABERTURA_PRIMEIRO_ROTEIRO_COMO_PONTO")) {
                // Without a work start, the yes answer opens RegistroPontoUI with startActivity,
                // not for a result, so the chain ends and the route must be tapped again.
                RegistroPonto registroPonto = roteiroUIHelper.registroDePonto();
                if (registroPonto == null || registroPonto.getInicioTrabalho() == null) {
                    UIUtils.createAlertDialog(this, TipoAlerta.SIM_NAO, getString(R.string.roteiro_ui_pergunta_registrar_ponto), null, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(RoteiroUI.this, RegistroPontoUI.class));
                        }
                    }, null).show();
                    return;
                }
            }

            // All local checks passed; the chain goes on to the server check.
            verificarJustificativasRevisadas();
        } catch (DAOException e) {
            // A DAOException from any of the lookups above ends the chain with an error alert.
            Main.handleException(e);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_pesquisar, getString(R.string.roteiro)) + ": " + e.getMessage(), null, null, null).show();
        }
    }

    /**
     * With BLOQUEAR_JUSTIFICATIVA_NAO_VISITA, a route opens only after the supervisor has reviewed
     * every justification. The ids not yet reviewed here are sent to the server, and the answer
     * is stored by the helper.
     */
    private void verificarJustificativasRevisadas() {
        if (!Utils.getPreferencia(Boolean.class, this, "BLOQUEAR_JUSTIFICATIVA_NAO_VISITA")) {
            // Without the block the server is not asked, and the chain goes on to the bus ticket.
            verificarPassagemDeOnibus();
            return;
        }
        List<JustificativaNaoVisita> naoRevisadas;
        try {
            naoRevisadas = roteiroUIHelper.getListaNaoRevisados();
        } catch (DAOException e) {
            Main.handleException(e);
            return;
        }
        // A null list ends the chain with no message shown here.
        if (naoRevisadas == null) {
            return;
        }
        if (naoRevisadas.isEmpty()) {
            verificarPassagemDeOnibus();
            return;
        }

        // The ids of the justifications not yet reviewed form the JSON body of the request.
        JsonArray ids = new JsonArray();
        for (JustificativaNaoVisita justificativa : naoRevisadas) {
            ids.add(justificativa.getId());
        }
        String autenticacao;
        try {
            // Without an authentication value the request is not sent, and the error is shown.
            autenticacao = Utils.getAutenticacao(this);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.roteiro_ui_erro_verificar_justificativas) + ": " + e.getMessage(), null, null, null).show();
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), ids.toString());
        // A new Retrofit service is built for each check.
        JustificativaNaoVisitaService service = new RetrofitInicializador(null).getRetrofit().create(JustificativaNaoVisitaService.class);
        // The request also carries the IMEI stored in the preferences; the answer arrives on the
        // callback, after this method has returned.
        service.verificarObservacaoRevisor(Utils.getPreferencia(String.class, this, "IMEI"), autenticacao, body)
                .enqueue(new RetrofitCallback<JsonArray>(this, R.string.roteiro_ui_verificando_justificativas, R.string.roteiro_ui_erro_verificar_justificativas) {
                    @Override
                    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                        // The base callback runs first; it was given the progress and error
                        // strings for this check.
                        super.onResponse(call, response);
                        // Only a 200 with a body goes on; any other answer ends the chain here.
                        if (response.code() == 200 && response.body() != null) {
                            // True means every justification is now reviewed, so the chain goes
                            // on; false shows a warning and the route stays unopened.
                            if (roteiroUIHelper.validarJustificativasRevisadas(response.body())) {
                                verificarPassagemDeOnibus();
                            } else {
                                UIUtils.createAlertDialog(RoteiroUI.this, TipoAlerta.AVISO, getString(R.string.roteiro_ui_aviso_justificativas_nao_revisadas), null, null, null).show();
                            }
                        }
                    }
                });
    }

    /**
     * A promoter who works by bus is asked for the ticket to this client, unless one was already
     * given for the route's date.
     */
    private void verificarPassagemDeOnibus() {
        // The ticket lookup runs only for a promoter who works by bus, since && stops at a false
        // first condition.
        if (Utils.getPreferencia(Boolean.class, this, "TRABALHA_DE_ONIBUS")
                && !roteiroUIHelper.possuiNotificacaoDePassagemDeOnibus(roteiroSelecionado.getCliente(), roteiroSelecionado.getDataVisita())) {
            // Yes opens NotificacaoNovaUI for the route's client and date, and its RESULT_OK
            // resumes the chain in onActivityResult; no continues without a ticket.
            UIUtils.createAlertDialog(this, TipoAlerta.SIM_NAO, getString(R.string.roteiro_ui_pergunta_passagem_onibus), null, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent notificacaoIntent = new Intent(RoteiroUI.this, NotificacaoNovaUI.class);
                    notificacaoIntent.putExtra("CLIENTE", roteiroSelecionado.getCliente());
                    notificacaoIntent.putExtra("DATA", roteiroSelecionado.getDataVisita());
                    notificacaoIntent.putExtra("TIPO_NOTIFICACAO", new TipoNotificacao(1002));
                    startActivityForResult(notificacaoIntent, PASSAGEM_ONIBUS_REQUEST_CODE);
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    iniciarAbertura();
                }
            }, getString(R.string.str_passagem_onibus)).show();
        } else {
            iniciarAbertura();
        }
    }

    /**
     * When the route cannot open without a coordinate, it is captured here first and
     * setCoordenadaCapturada goes on to the photo. Otherwise RotinaUI captures it after the photo.
     */
    private void iniciarAbertura() {
        if (Utils.getPreferencia(Boolean.class, this, "BLOQUEAR_ROTEIRO_SEM_COORDENADA")) {
            // The result arrives later in setCoordenadaCapturada, with the route and the opening
            // type given here.
            startLocationUpdates(roteiroSelecionado, TipoCoordenada.ABERTURA_ROTEIRO);
        } else {
            capturarFotoFachada();
        }
    }

    /**
     * -1: the coordinate was saved inside the client's radius. -2: no coordinate. Any other value
     * is the distance in metres outside the radius.
     */
    @Override
    public void setCoordenadaCapturada(int coordenada) {
        if (coordenada == -1) {
            // The photo is taken only while a route is selected.
            if (roteiroSelecionado != null) {
                capturarFotoFachada();
            }
        } else if (coordenada == -2) {
            // The only button just closes the dialog, so the route stays unopened until it is
            // tapped again.
            Dialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.title_coordenada_nao_capturada).setMessage(R.string.roteiro_ui_aviso_coordenada_nao_capturada_abertura).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(R.string.bt_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            // Example: 350 metres out with a maximum of 200.0 fills the message with "350" and
            // "200", since intValue drops the decimals.
            Float distanciaMaxima = Utils.getPreferencia(Float.class, this, "DISTANCIA_MAXIMO_ROTEIRO");
            // The quantity 1 or 2 picks a wording by Utils.isAgencia, not a count of anything.
            String mensagem = getResources().getQuantityString(R.plurals.descricao_erro_distancia_roteiro_abertura_fechamento, Utils.isAgencia() ? 1 : 2, String.valueOf(coordenada), getString(R.string.roteiro_ui_label_abertura), String.valueOf(distanciaMaxima.intValue()),
                    roteiroSelecionado.getCliente().getColCpfCnpjComRazaoSocial());
            // Its button only dismisses; trying again means tapping the route again.
            Dialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.label_erro).setMessage(mensagem).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(R.string.label_tentar_novamente,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    private void capturarFotoFachada() {
        // INICIANDO_ROTEIRO stays true only while the camera is in front; onResume sets it back
        // to false.
        Utils.putPreferencia(Boolean.class, this, "INICIANDO_ROTEIRO", Boolean.TRUE);
        Intent intentCaptureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The same time names the file and is later checked against the one-minute limit.
        this.dataFoto = new Date();
        this.fotoCapturada = new File(FotoUtils.getCaminho(roteiroSelecionado, Foto.TipoFoto.FACHADA, this.dataFoto));
        // EXTRA_OUTPUT makes the camera write the full image into fotoCapturada instead of
        // returning a thumbnail.
        intentCaptureImage.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getUriFromFile(this, this.fotoCapturada));
        startActivityForResult(intentCaptureImage, CAPTURE_IMAGE_REQUEST_CODE);
    }

    public void chamarModalTagFoto(Foto.TipoFoto tipoFoto) {
        // The dialog uses the helper's database, which is open while this screen is visible.
        final DialogTagFotoUtils modalTagFoto = new DialogTagFotoUtils(roteiroUIHelper.getDb(), this, tipoFoto, null, roteiroSelecionado.getCliente());

        boolean dialogTagCriado = modalTagFoto.criarDialogTagFoto(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK hands over the chosen tag from the dialog.
                retornoModalTagFoto(modalTagFoto.getTagfotoSelecionada());
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel still saves the photo, only without a tag, and closes the dialog.
                retornoModalTagFoto(null);
                modalTagFoto.fecharModal();
            }
        });

        // When no tag dialog can be created, the photo is saved without a tag.
        if (!dialogTagCriado) {
            retornoModalTagFoto(null);
        }
    }

    /**
     * Called for both a chosen tag and a cancelled tag dialog. A photo returned more than one
     * minute after the camera was opened is refused.
     */
    public void retornoModalTagFoto(TagFoto tag) {
        try {
            // Example: camera opened at 10:00:00 and tag chosen at 10:00:50 gives a limit of
            // 09:59:50, so the photo is saved; chosen at 10:01:30, the limit is 10:00:30 and the
            // photo is refused.
            Calendar limiteTolerancia = Calendar.getInstance();
            limiteTolerancia.add(Calendar.MINUTE, -1);

            if (dataFoto.before(limiteTolerancia.getTime())) {
                UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_salvar_foto), null, null, null).show();
            } else {
                // The photo date becomes the save time, which goes on the watermark and the
                // record.
                this.dataFoto = new Date();
                boolean incluirMarcaDeAgua = Utils.getPreferencia(Boolean.class, this, "MARCA_DAGUA_FOTO");
                String textoMarcaDagua = null;
                if (incluirMarcaDeAgua) {
                    // The watermark text is built only when the watermark preference is on.
                    textoMarcaDagua = new GeraTextoMarcaDagua(this).gerar(roteiroSelecionado.getCliente(), null, null);
                }
                boolean reduziu = FotoUtils.reduzirFoto(fotoCapturada, incluirMarcaDeAgua, dataFoto, textoMarcaDagua, null, false);
                if (!reduziu) {
                    UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_salvar_foto), null, null, null).show();
                } else if (roteiroUIHelper.salvarFachada(this.fotoCapturada, roteiroSelecionado, this.dataFoto, tag)) {
                    fotoFachadaCapturada = true;
                    carregaRoteiros(data);
                    verificarChecklistEntrada();
                } else {
                    // No file is left without its record.
                    if (this.fotoCapturada.exists()) {
                        this.fotoCapturada.delete();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, from the watermark, the reduction or the save, is shown, and the
            // chain stops.
            Main.handleException(e);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_capturar_foto) + ": " + e.getMessage(), null, null, null).show();
        }
    }

    /**
     * An entry checklist not yet answered is opened before the routines; its RESULT_OK goes on
     * to RotinaUI.
     */
    private void verificarChecklistEntrada() {
        try {
            Checklist checklistEntrada = roteiroUIHelper.getChecklistEntrada(roteiroSelecionado);
            // No checklist, or one already executed, goes straight to RotinaUI.
            if (checklistEntrada != null && !checklistEntrada.getExecutado()) {
                Intent intent = new Intent(this, ChecklistAtividadeUI.class);
                // The checklist goes as an extra, and its result returns under
                // CHECKLIST_REQUEST_CODE.
                intent.putExtra("CHECKLIST", checklistEntrada);
                startActivityForResult(intent, CHECKLIST_REQUEST_CODE);
            } else {
                iniciarRotina();
            }
        } catch (DAOException e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_pesquisar, getString(R.string.str_checklist)) + ": " + e.getMessage(), null, null, null).show();
        }
    }

    private void iniciarRotina() {
        Intent intent = new Intent(this, RotinaUI.class);
        intent.putExtra("ROTEIRO", roteiroSelecionado);
        intent.putExtra("FOTO_CAPTURADA", fotoFachadaCapturada);
        // The flag is sent once and then cleared, so a later tap without a new photo sends false.
        fotoFachadaCapturada = false;
        // Its RESULT_OK brings the route back under ROTEIRO, and the list reloads with a success
        // message.
        startActivityForResult(intent, ROTINA_REQUEST_CODE);
    }

    private void exibirDetalhes(Roteiro roteiro) {
        Intent intent = new Intent(this, RoteiroDetalheUI.class);
        // Started without a result; the list reloads only on the next onResume.
        intent.putExtra("ROTEIRO", roteiro);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because the menu is registered only on the ListView, which gives
        // AdapterContextMenuInfo with the row's position.
        final Roteiro roteiro = (Roteiro) lvRoteiros.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        menu.setHeaderTitle(roteiro.getCliente().getRazaoSocial());

        // The items are built on each long press, and every listener holds the route of that row.
        menu.add(R.string.roteiro_ui_detalhes).setOnMenuItemClickListener(mi -> {
            exibirDetalhes(roteiro);
            return true;
        });
        menu.add(R.string.roteiro_ui_como_chegar).setOnMenuItemClickListener(mi -> {
            // The task opens Google Maps with directions from the current position to the client.
            new LocatorListenerAsyncTask(RoteiroUI.this, roteiro.getCliente(), true, LocatorListenerAsyncTask.TipoCoordenada.ATUALIZAR_LOCALIZACAO).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        });
        menu.add(R.string.str_resumos_troca).setOnMenuItemClickListener(mi -> {
            exibirResumosDeTroca(roteiro);
            return true;
        });
        // The branches exclude one another: an open route can be justified, and edited when
        // created on the device; a route in execution can go back to open; a finished route with a
        // server id can get a return visit.
        if (Roteiro.StatusRoteiro.ABERTO.equals(roteiro.getStatus())) {
            menu.add(R.string.roteiro_ui_justificar_nao_visita).setOnMenuItemClickListener(mi -> {
                exibirMotivosNaoVisita(roteiro);
                return true;
            });
            // RoteiroCriarUI's edit mode: a route created on the device (negative id) not yet opened.
            if (roteiro.getId() < 0) {
                menu.add(R.string.roteiro_ui_editar).setOnMenuItemClickListener(mi -> {
                    startActivity(new Intent(RoteiroUI.this, RoteiroCriarUI.class).putExtra("ROTEIRO", roteiro));
                    return true;
                });
            }
        } else if (Roteiro.StatusRoteiro.EXECUCAO.equals(roteiro.getStatus())) {
            menu.add(R.string.roteiro_ui_voltar_para_aberto).setOnMenuItemClickListener(mi -> {
                voltarRoteiroParaAberto(roteiro);
                return true;
            });
        } else if (roteiro.estaFinalizado() && roteiro.getId() > 0) {
            menu.add(R.string.roteiro_ui_retorno).setOnMenuItemClickListener(mi -> {
                UIUtils.createAlertDialog(RoteiroUI.this, TipoAlerta.SIM_NAO, getString(R.string.roteiro_ui_pergunta_retorno), null,
                        (dialog, which) -> criarRetornoRoteiro(roteiro), null).show();
                return true;
            });
        }
    }

    private void exibirResumosDeTroca(Roteiro roteiro) {
        List<ResumoTroca> resumosTroca = roteiroUIHelper.listarResumosTrocaPorCliente(roteiro.getCliente(), null);
        // Both a null and an empty list show the same no-results toast.
        if (resumosTroca == null || resumosTroca.isEmpty()) {
            Toast.makeText(this, R.string.str_nenhum_resultado_encontrado, Toast.LENGTH_SHORT).show();
            return;
        }
        // Inflated with no parent, since the view becomes the dialog's content.
        View view = getLayoutInflater().inflate(R.layout.list_view_resumo_troca, null);
        ListView lv = view.findViewById(R.id.lv_resumo_troca);
        lv.setAdapter(new ResumoTrocaAdapter(resumosTroca, this));
        new AlertDialog.Builder(this).setTitle(R.string.str_resumos_troca).setView(view).setPositiveButton(R.string.bt_ok, null).create().show();
    }

    private void exibirMotivosNaoVisita(final Roteiro roteiro) {
        List<MotivoNaoVisita> motivos = roteiroUIHelper.getListaMotivoNaoVisita(roteiro.getCliente());
        // A null list ends here silently; only an empty list shows the no-results toast.
        if (motivos == null) {
            return;
        }
        if (motivos.isEmpty()) {
            Toast.makeText(this, R.string.str_nenhum_resultado_encontrado, Toast.LENGTH_SHORT).show();
            return;
        }
        // ArrayAdapter shows each reason by its toString.
        final ArrayAdapter<MotivoNaoVisita> motivoAdapter = new ArrayAdapter<>(this, R.layout.ruptura_produto_alerta, motivos);
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_justificativa_nao_visita_ui)
                .setSingleChoiceItems(motivoAdapter, -1, (dialog, which) -> {
                    dialog.dismiss();
                    informarComentarioNaoVisita(roteiro, motivoAdapter.getItem(which));
                })
                .create().show();
    }

    private void informarComentarioNaoVisita(final Roteiro roteiro, final MotivoNaoVisita motivo) {
        final EditText input = new EditText(this);
        UIUtils.inputDialog(this, TipoAlerta.PERGUNTA, getString(R.string.str_comentario), input, (dialog, which) -> {
            // Only the positive button goes on; any other button drops the justification.
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            final String comentario = input.getText().toString().trim();
            // The same rule as JustificativaNaoVisitaAnexoUI: one character counts as no comment.
            if (motivo.getComentarioObrigatorio() && comentario.length() <= 1) {
                Toast.makeText(this, getString(R.string.validacao_informar_comentario), Toast.LENGTH_SHORT).show();
                return;
            }
            // A second yes/no confirms before anything is saved.
            UIUtils.createAlertDialog(this, TipoAlerta.SIM_NAO, getString(R.string.roteiro_ui_pergunta_justificar_nao_visita), null,
                    (dialogConfirma, whichConfirma) -> salvarJustificativaNaoVisita(roteiro, motivo, comentario), null).show();
        }).show();
    }

    private void salvarJustificativaNaoVisita(Roteiro roteiro, MotivoNaoVisita motivo, String comentario) {
        JustificativaNaoVisita justificativaNaoVisita = new JustificativaNaoVisita();
        // Stored as not synchronised, stamped with the current time.
        justificativaNaoVisita.setDataHora(new Date());
        justificativaNaoVisita.setRoteiro(roteiro);
        justificativaNaoVisita.setSincronizado(false);
        justificativaNaoVisita.setMotivoNaoVisita(motivo);
        justificativaNaoVisita.setComentario(comentario);
        // Without the review block a justification counts as already reviewed.
        if (!Utils.getPreferencia(Boolean.class, this, "BLOQUEAR_JUSTIFICATIVA_NAO_VISITA")) {
            justificativaNaoVisita.setComentarioRevisor("1");
            justificativaNaoVisita.setNomeRevisor("1");
        }
        // The list reloads only when the save succeeds, so it shows the route's new status.
        if (roteiroUIHelper.salvarJustificativaNaoVisita(justificativaNaoVisita)) {
            carregaRoteiros(data);
        }
    }

    /**
     * Only a route with no activity executed yet goes back to open; its tracking is deleted.
     */
    private void voltarRoteiroParaAberto(final Roteiro roteiro) {
        // Any executed activity date blocks the change, with a warning.
        if (roteiroUIHelper.pesquisarDataUltimaAtividadeExecutada(roteiro) != null) {
            UIUtils.createAlertDialog(this, TipoAlerta.AVISO, getString(R.string.roteiro_ui_aviso_roteiro_com_atividade_executada), null, null, null).show();
            return;
        }
        UIUtils.createAlertDialog(this, TipoAlerta.SIM_NAO, getString(R.string.roteiro_ui_pergunta_voltar_para_aberto), null, (dialog, which) -> {
            // The list reloads only when the status change succeeds.
            if (roteiroUIHelper.voltarRoteiroParaStatusAberto(roteiro)) {
                carregaRoteiros(data);
            }
        }, null).show();
    }

    /**
     * A return visit is a copy of a finished route under the negated id, with copies of its
     * routines, activities, checklists and checklist questions. Rows created on the device
     * (negative ids) are not copied, since negating them would give server ids.
     */
    private void criarRetornoRoteiro(Roteiro roteiro) {
        try {
            // Example: a return for route 42 is stored as -42; finding -42 already there shows a
            // warning, so a route has at most one return.
            if (roteiroUIHelper.pesquisar(-roteiro.getId()) != null) {
                UIUtils.createAlertDialog(this, TipoAlerta.AVISO, getString(R.string.roteiro_ui_aviso_retorno_existente), null, null, null).show();
                return;
            }
            Roteiro retorno = roteiro.duplicarRoteiro();

            List<RoteiroRotina> roteiroRotinas = new ArrayList<>();
            List<Atividade> atividades = new ArrayList<>();
            // A null routine list is allowed and yields no copies, while the activity, checklist
            // and question lists are iterated without a null check.
            List<RoteiroRotina> roteiroRotinasOriginais = roteiroUIHelper.getListaRoteiroRotina(roteiro);
            if (roteiroRotinasOriginais != null) {
                for (RoteiroRotina roteiroRotina : roteiroRotinasOriginais) {
                    // Example: routines 5 and -3 give one copy, of 5, and only its activities with
                    // positive ids are copied.
                    if (roteiroRotina.getId() <= 0) {
                        continue;
                    }
                    RoteiroRotina roteiroRotinaRetorno = roteiroRotina.duplicarRoteiroRotina();
                    roteiroRotinaRetorno.setRoteiro(retorno);
                    roteiroRotinas.add(roteiroRotinaRetorno);
                    for (Atividade atividade : roteiroUIHelper.getListaAtividades(roteiroRotina)) {
                        if (atividade.getId() > 0) {
                            Atividade atividadeRetorno = atividade.duplicarAtividade();
                            // Each copied activity points at the copied routine, not the original,
                            // so the copies keep their links when saved.
                            atividadeRetorno.setRoteiroRotina(roteiroRotinaRetorno);
                            atividades.add(atividadeRetorno);
                        }
                    }
                }
            }

            List<Checklist> checklists = new ArrayList<>();
            List<ChecklistPergunta> checklistPerguntas = new ArrayList<>();
            // Checklists follow the same rule: ids of zero or less are skipped, and each copy
            // points at the new route.
            for (Checklist checklist : roteiroUIHelper.getListaChecklist(roteiro)) {
                if (checklist.getId() <= 0) {
                    continue;
                }
                Checklist checklistRetorno = checklist.duplicarChecklist();
                checklistRetorno.setRoteiro(retorno);
                // duplicarChecklist leaves the model out, and ChecklistDAO.salvar needs it.
                checklistRetorno.setModeloChecklist(checklist.getModeloChecklist());
                checklists.add(checklistRetorno);
                for (ChecklistPergunta checklistPergunta : roteiroUIHelper.getListaChecklistPergunta(checklist)) {
                    if (checklistPergunta.getId() > 0) {
                        ChecklistPergunta checklistPerguntaRetorno = checklistPergunta.duplicarChecklistPergunta();
                        // Each question copy points at the copied checklist.
                        checklistPerguntaRetorno.setChecklist(checklistRetorno);
                        checklistPerguntas.add(checklistPerguntaRetorno);
                    }
                }
            }

            // All copies are built in memory first and handed to the helper in one call.
            roteiroUIHelper.salvarRetornoRoteiro(retorno, roteiroRotinas, atividades, checklists, checklistPerguntas);
            // The list reloads; the return shows when its visit date is the date on screen.
            carregaRoteiros(data);
        } catch (DAOException e) {
            // A DAOException from a lookup or the save is reported, and the list is not reloaded.
            Main.handleException(e);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_ao_salvar_retorno_roteiro) + ": " + e.getMessage(), null, null, null).show();
        }
    }
}

/*
 * Builds an on-screen checklist form for one context (an atividade, a notificacao, a standalone
 * modeloChecklist or a checklist), one block per question, with the widget chosen by each
 * question's answer type, and restores stored answers into those widgets. Every block creates a
 * Resposta kept in respostas; preencherResposta copies widget state into the answer's execution
 * record, and validar, temErro and salvarResposta check and persist those records through
 * ChecklistAtividadeUIHelper. Choosing a checkbox or radio option inserts that option's
 * conditioned questions into the same block, and clearing it removes the views tagged with that
 * option. Photos, pickers and search screens round-trip through fields such as
 * respostaSelecionada, btFotoSelecionada and fotoCapturada, which are set before the other screen
 * opens and read in onActivityResult or the picker callbacks. Taking a photo first runs an
 * intermediate salvar(false); the camera result then goes through the tag dialog into
 * resultadoFoto.
 */
package br.com.cylavo.promoter.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.SpinnerCidadeAdapter;
import br.com.cylavo.promoter.adapter.SpinnerEstadoAdapter;
import br.com.cylavo.promoter.asynctask.DownloadS3AsyncTask;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.fragment.CustomDateTimePicker;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.fragment.TimePickerFragment;
import br.com.cylavo.promoter.helper.ChecklistAtividadeUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Estado;
import br.com.cylavo.promoter.model.ExecucaoChecklist;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklist;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAtividade;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAvulso;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistNotificacao;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.ModeloChecklistPergunta;
import br.com.cylavo.promoter.model.Notificacao;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoter.model.Pergunta.TipoCampoResposta;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.RelacionamentoLojaPerfeita;
import br.com.cylavo.promoter.model.Resposta;
import br.com.cylavo.promoter.model.SenhaFoto;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.utils.DialogTagFotoUtils;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.GeraTextoMarcaDagua;
import br.com.cylavo.promoter.utils.SDCardUtils;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoter.utils.VerificaSenhaFoto;
import br.com.cylavo.promoterandroid.R;

import com.bumptech.glide.Glide;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The date and time picker fragments receive this activity as their OnDatePicked and OnTimePicked
 * target and call back onDatePicked and onTimePicked. Those callbacks write into viewSelecionada,
 * the field that opened the picker.
 */
public class ChecklistAtividadeUI extends AppCompatActivity implements OnDatePicked, OnTimePicked {

    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on them.
     * PROCURAR_PRODUTO_REQUEST_CODE is shared by the product, family, group and supplier searches,
     * so their results are told apart by which extra the returned intent carries.
     */
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 0;
    private static final int PROCURAR_CLIENTE_REQUEST_CODE = 1;
    private static final int PROCURAR_PRODUTO_REQUEST_CODE = 2;
    private static final int PROCURAR_PROMOTOR_REQUEST_CODE = 3;
    /**
     * The four context fields below decide where questions are loaded from and where answers are
     * saved. Each method picks the first non-null one in its own order (onCreate checks
     * modeloChecklist first, salvarResposta checks atividade first), so normally only one of them
     * is set.
     */
    private Atividade atividade = null;
    private Notificacao notificacao = null;
    private ModeloChecklist modeloChecklist = null;
    private Checklist checklist = null;
    /**
     * Top-level questions of the context, sorted in onCreate. The duplicate button appends one
     * more copy of every entry each time it is confirmed.
     */
    private List<ModeloChecklistPergunta> modeloChecklistPerguntas = new ArrayList<>();
    /**
     * Target file and timestamp of the photo being taken, set by chamarCamera and read by
     * resultadoFoto. Both go into the saved-instance bundle, so they survive the activity being
     * recreated while the camera is in front.
     */
    private File fotoCapturada = null;
    private Date dataFoto = null;
    /**
     * When set, answers carry this relationship, are saved only after every answer passes
     * validation, and salvar calls salvarInicioAtendimento instead of finalizar for an atividade.
     */
    private RelacionamentoLojaPerfeita relacionamentoLojaPerfeita;
    /**
     * Photo type of the pending capture, handed to the tag dialog in chamarModalTagFoto.
     */
    private Foto.TipoFoto tipoFotoCapturada;
    /**
     * List layouts of the search-based question last clicked. onActivityResult appends a line for
     * the returned item to whichever of them is non-null.
     */
    private LinearLayout layoutProdutoSelecionado = null;
    private LinearLayout layoutFamiliaSelecionado = null;
    private LinearLayout layoutGrupoSelecionado = null;
    private LinearLayout layoutFornecedorSelecionado = null;
    private LinearLayout layoutPromotorSelecionado = null;
    /**
     * Placeholder image and its photo list, set by the "more photo" button. They are removed again
     * when the capture is cancelled or fails, and cleared after every capture result.
     */
    private LinearLayout layoutFotoSelecionado = null;
    private ImageView ivFotoSelecionado = null ;
    /**
     * Owns database access. onStop closes it and onRestart and onActivityResult reopen it, so any
     * helper call made while returning from another screen has to come after openDB.
     */
    private ChecklistAtividadeUIHelper checklistAtividadeUIHelper;
    /**
     * Holds the most recently built DATA_TIME field. Its click listener writes into the tapped
     * view rather than into this field, so several date-time questions stay independent.
     */
    private EditText edtDateTime;
    private CustomDateTimePicker customDateTimePicker;
    private Button btSalvar;
    private Button btFotoSelecionada;
    /**
     * Answer whose widget last started a picker, a search screen or the camera. onActivityResult,
     * the picker callbacks and resultadoFoto write into it.
     */
    private Resposta respostaSelecionada;
    /**
     * Every answer built so far, in build order, including duplicated and conditioned questions.
     * validar, calcularPontos and removerResposta walk this list.
     */
    private List<Resposta> respostas;
    /**
     * Field that opened the date or time picker and receives the picked value.
     */
    private View viewSelecionada;
    /**
     * Last lists loaded for the state and city spinners. Spinner position 0 is treated as no
     * selection (the listeners ignore it), so list index i is selected with position i + 1.
     */
    private List<Estado> estados;
    private List<Cidade> cidades;
    private Estado estado;
    /**
     * Counts the questions added by onCreate's loop.
     */
    private int index = 0;

    /**
     * Reads the context either from the saved-instance bundle (after recreation) or from the
     * launching intent, shows the relationship header, then builds one block per question and
     * appends the duplicate button. Any exception while building is reported in a dialog and
     * leaves whatever was already built on screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "passou pelo onCreate", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist_atividade_ui);
        checklistAtividadeUIHelper = new ChecklistAtividadeUIHelper(this);
        // The home arrow enabled here is routed through onOptionsItemSelected to onBackPressed,
        // which asks for confirmation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created before any question is built, because adicionarPergunta adds every answer to
        // this list.
        respostas = new ArrayList<>();

        // After recreation the bundle takes precedence over the intent. The atividade is kept only
        // as its id and reloaded from the database; the other objects come back deserialized.
        if (savedInstanceState != null) {
            PromoterLog.log(this, getClass().getName(), "onCreate recuperando savedInstanceState", false);

            if (savedInstanceState.containsKey("ATIVIDADE")) {
                // The id was stored with putSerializable, so it comes back as a boxed Long.
                Long atividadeId = (Long) savedInstanceState.getSerializable("ATIVIDADE");
                atividade = checklistAtividadeUIHelper.restaurarAtividadePorId(atividadeId);
            }
            if (savedInstanceState.containsKey("MODELO_CHECKLIST")) {
                modeloChecklist = (ModeloChecklist) savedInstanceState.getSerializable("MODELO_CHECKLIST");
            }
            if (savedInstanceState.containsKey("NOTIFICACAO")) {
                notificacao = (Notificacao) savedInstanceState.getSerializable("NOTIFICACAO");
            }
            if (savedInstanceState.containsKey("CHECKLIST")) {
                checklist = (Checklist) savedInstanceState.getSerializable("CHECKLIST");
            }
            // The captured-photo file and date exist only in the bundle; the launching intent
            // never supplies them.
            if (savedInstanceState.containsKey("FOTO_CAPTURADA")) {
                fotoCapturada = (File) savedInstanceState.getSerializable("FOTO_CAPTURADA");
            }
            if (savedInstanceState.containsKey("DATA_FOTO")) {
                dataFoto = (Date) savedInstanceState.getSerializable("DATA_FOTO");
            }
            if (savedInstanceState.containsKey("TRELACIONAMENTO_LOJA_PERFEITA")) {
                relacionamentoLojaPerfeita = (RelacionamentoLojaPerfeita) savedInstanceState.getSerializable("TRELACIONAMENTO_LOJA_PERFEITA");
            }
        } else {
            PromoterLog.log(this, getClass().getName(), "onCreate parametros de tela", false);

            // A fresh start reads the launching intent; the atividade extra is a long id looked up
            // through the helper, and the other extras are serialized objects.
            Intent it = getIntent();
            if (it.hasExtra("ATIVIDADE")) {
                Long atividadeId = it.getLongExtra("ATIVIDADE", 0);
                atividade = checklistAtividadeUIHelper.restaurarAtividadePorId(atividadeId);
            }
            if (it.hasExtra("MODELO_CHECKLIST")) {
                modeloChecklist = (ModeloChecklist) it.getSerializableExtra("MODELO_CHECKLIST");
            }
            if (it.hasExtra("NOTIFICACAO")) {
                notificacao = (Notificacao) it.getSerializableExtra("NOTIFICACAO");
            }
            if (it.hasExtra("CHECKLIST")) {
                checklist = (Checklist) it.getSerializableExtra("CHECKLIST");
            }
            if (it.hasExtra("TRELACIONAMENTO_LOJA_PERFEITA")) {
                relacionamentoLojaPerfeita = (RelacionamentoLojaPerfeita) it.getSerializableExtra("TRELACIONAMENTO_LOJA_PERFEITA");
            }
        }
        TextView tv = findViewById(R.id.checklist_atividade_ui_tv_relacionamento);
        // Without a relationship the header row is hidden entirely.
        if(relacionamentoLojaPerfeita == null) {
            tv.setVisibility(View.GONE);
        }
        else {
            // Exibe o relacionamento que está sendo carregado
            StringBuilder relD = new StringBuilder((relacionamentoLojaPerfeita.getCodigo() != null ? relacionamentoLojaPerfeita.getCodigo() + " - " : ""));
            relD.append(relacionamentoLojaPerfeita.getDescricao());

            // Stock is appended only for a product relationship when Utils.isFirstTrade() holds,
            // and it reads the client from the atividade's route, so this path expects an
            // atividade. Example: code "10", description "Soap" and stock 4 give "10 - Soap", a
            // line break, then the stock label, ": " and 4.
            if(relacionamentoLojaPerfeita instanceof Produto && Utils.isFirstTrade()){
                Produto produto = (Produto) relacionamentoLojaPerfeita;
                Cliente cliente = atividade.getRoteiroRotina().getRoteiro().getCliente();
                // Exibe o estoque
                int estoque = checklistAtividadeUIHelper.restaurarEstoque(cliente, produto);
                relD.append("\n");
                relD.append(getString(R.string.estoque));
                relD.append(": ");
                relD.append(estoque);

            }
            tv.setText(relD.toString());
        }

        try {
            final LinearLayout ll = findViewById(R.id.checklist_atividade_ui_perguntas);

            // The question list comes from the first context set, in the order modeloChecklist,
            // atividade, notificacao, checklist. For the last three the loaded list is also stored
            // back on that context's ModeloChecklist. With no context the list stays empty and
            // only the duplicate button is added.
            if (modeloChecklist != null) {
                modeloChecklistPerguntas = checklistAtividadeUIHelper.getListaModeloChecklistPergunta(modeloChecklist);
            } else if (atividade != null) {
                modeloChecklistPerguntas = checklistAtividadeUIHelper.getListaModeloChecklistPergunta(atividade.getModeloChecklist());
                atividade.getModeloChecklist().setModeloChecklistPerguntas(modeloChecklistPerguntas);
            } else if (notificacao != null) {
                modeloChecklistPerguntas = checklistAtividadeUIHelper.getListaModeloChecklistPergunta(notificacao.getTipoNotificacao().getModeloChecklist());
                notificacao.getTipoNotificacao().getModeloChecklist().setModeloChecklistPerguntas(modeloChecklistPerguntas);
            } else if (checklist != null) {
                modeloChecklistPerguntas = checklistAtividadeUIHelper.getListaModeloChecklistPergunta(checklist.getModeloChecklist());
                checklist.getModeloChecklist().setModeloChecklistPerguntas(modeloChecklistPerguntas);
            }
            // Sorting by ModeloChecklistPergunta's own ordering fixes the on-screen order of the
            // questions and of every duplicated copy.
            Collections.sort(modeloChecklistPerguntas);

            for (ModeloChecklistPergunta modeloChecklistPergunta : modeloChecklistPerguntas) {
                index++;
                // A null layout and -1 make adicionarPergunta create a new block and append it to
                // ll.
                adicionarPergunta(ll, modeloChecklistPergunta, null, -1);
            }

            //Botão de duplicar checklist
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), (LinearLayout.LayoutParams.WRAP_CONTENT));

            // Built once and appended after the last question; the click handler removes and
            // re-appends it, so it always stays last.
            final Button btNota = new Button(new ContextThemeWrapper(this, R.style.App_ButtonStyle), null, 0);
            btNota.setText(getString(R.string.str_duplicar_perguntas));
            btNota.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_14));
            btNota.setLayoutParams(lp);

            // On confirmation the button is swapped for a banner, a second copy of every question
            // is appended, and the button is put back at the end. Each copy gets its own Resposta,
            // so confirming twice gives three sets of every question, and each copy is validated,
            // scored and saved separately.
            btNota.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtils.createAlertDialog(ChecklistAtividadeUI.this, TipoAlerta.PERGUNTA, getString(R.string.pergunta_confirma_duplicacao_checklist), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TextView tv = new TextView(ChecklistAtividadeUI.this);
                            tv.setBackgroundColor(ChecklistAtividadeUI.this.getResources().getColor(R.color.blue));
                            tv.setTextColor(ChecklistAtividadeUI.this.getResources().getColor(R.color.white));
                            // setTextSize without a unit treats the dimension's pixel value as sp.
                            tv.setTextSize(getResources().getDimension(R.dimen.font_10));
                            tv.setGravity(Gravity.CENTER);
                            tv.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            tv.setText(ChecklistAtividadeUI.this.getString(R.string.str_continuar_respondendo));
                            ll.removeView(btNota);
                            ll.addView(tv);
                            try {
                                for (ModeloChecklistPergunta mcp : modeloChecklistPerguntas) {
                                    adicionarPergunta(ll, mcp, null, -1);
                                }
                            } catch (Exception e) {
                                Main.handleException(e);
                                UIUtils.createAlertDialog(ChecklistAtividadeUI.this, TipoAlerta.ERRO,
                                        getString(R.string.erro_montar_checklist) + ": " + e.getMessage(), null, null, null).show();
                            }
                            ll.addView(btNota);
                        }
                    }, null).show();
                }
            });
            // Shown only for a notification context and when Utils.isCliente does not match one
            // fixed client code; otherwise it stays in the layout but hidden.
            if((notificacao != null) && !Utils.isCliente("frutap")){
                btNota.setVisibility(View.VISIBLE);
            }
            else {
                btNota.setVisibility(View.GONE);
            }
            ll.addView(btNota);
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(ChecklistAtividadeUI.this, TipoAlerta.ERRO,
                    getString(R.string.erro_montar_checklist) + ": " + e.getMessage(), null, null, null).show();
        }
        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    /**
     * Runs validar, which refreshes and stores every valid answer as it goes. On success it
     * computes the points, runs the context's finishing step and, when finalizacao is true,
     * returns RESULT_OK with PONTOS_CHECKLIST and descricaoChecklist and closes. finalizacao false
     * is the intermediate save made by chamarCamera: the screen stays open and validation errors
     * are not shown.
     */
    private void salvar(boolean finalizacao) {
        try {
            PromoterLog.log(this, getClass().getName(), "salvar "+finalizacao+" iniciado", false);
            final StringBuilder erro = validar(finalizacao);
            // An empty buffer means every answer passed temErro.
            if (erro.length() == 0) {
                Intent returnIntent = new Intent();
                // Points are computed from the live widgets, not from the stored values.
                Double pontos = calcularPontos();
                // The points notification is raised only on the final save and only for a positive
                // total. Example: 7.5 points are shown as "7.50", with the locale's decimal
                // separator.
                if(pontos > 0 && finalizacao){
                    UIUtils.criaNotificacao(this, getString(R.string.str_pontos), getString(R.string.msg_pontos_checklist, String.format("%.2f", pontos), getDescricaoChecklist()), null, false);
                }
                String descricaoChecklist = getDescricaoChecklist();

                // Both extras are set on every successful save, but the intent is handed back only
                // when finalizacao is true.
                returnIntent.putExtra("PONTOS_CHECKLIST", pontos);
                returnIntent.putExtra("descricaoChecklist", descricaoChecklist);

                // This finishing step runs on every successful save, final or not. An atividade
                // with a relacionamentoLojaPerfeita skips finalizar and falls through to
                // salvarInicioAtendimento; the context with only a modeloChecklist has no step.
                if (atividade != null && relacionamentoLojaPerfeita == null) {
                    checklistAtividadeUIHelper.finalizar(atividade);
                } else if (checklist != null) {
                    checklistAtividadeUIHelper.finalizar(checklist);
                } else if (notificacao != null) {
                    // The notification context returns itself in the result; the intermediate save
                    // only stores the answers.
                    if (finalizacao) {
                        returnIntent.putExtra("NOTIFICACAO", notificacao);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                } else if (atividade != null) {
                    checklistAtividadeUIHelper.salvarInicioAtendimento(atividade);
                }
                // finalizacao false is the save made before the camera opens, so the activity must
                // stay open here.
                if (finalizacao) {
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            } else if(finalizacao){
                UIUtils.createAlertDialog(this, TipoAlerta.ERRO, erro.toString(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null, null).show();
            }
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(this, TipoAlerta.ERRO,
                    getString(R.string.erro_montar_checklist) + ": " + e.getMessage(), null, null, null).show();
        } finally{
            PromoterLog.log(this, getClass().getName(), "salvar "+finalizacao+" finalizado", false);
        }
    }

    /**
     * Sums the points of the selected options over CHECKBOX and RADIOBUTTON answers; other types
     * add nothing. Options are reloaded from the helper for each answer. Example: checked options
     * worth 2.0 and 1.5 give 3.5; options whose points are null are skipped. Each duplicated copy
     * of a question is counted on its own.
     */
    public Double calcularPontos() throws DAOException{
        Double pontos = 0d;

        for(Resposta r : respostas){
            Pergunta pergunta = r.getPergunta();
            // Reloading attaches the current options to the question, replacing whatever list was
            // set on it before.
            pergunta.setOpcaoPerguntas(checklistAtividadeUIHelper.getListaOpcaoPergunta(pergunta));

            if(Pergunta.TipoCampoResposta.CHECKBOX.equals(pergunta.getTipoCampoResposta())){
                List<Integer> itensMarcados = null;
                // The checkbox group's checked items are option ids, compared below with each
                // option's id.
                CheckBoxGroup checkBox = (CheckBoxGroup) r.getView();
                if(checkBox != null){
                    itensMarcados = checkBox.getCheckedItems();
                }

                for(OpcaoPergunta opcao : pergunta.getOpcaoPerguntas()){
                    if(itensMarcados.contains(opcao.getId()) && opcao.getPontos() != null){
                        pontos += opcao.getPontos();
                    }
                }
            }
            else if(Pergunta.TipoCampoResposta.RADIOBUTTON.equals(pergunta.getTipoCampoResposta())){
                Integer idMarcado = null;
                // RadioButton view ids are the option ids (set in adicionarPergunta), so the
                // checked id matches an option directly; -1, meaning nothing checked, matches no
                // option.
                RadioGroup radio = (RadioGroup) r.getView();
                if(radio != null){
                    idMarcado = radio.getCheckedRadioButtonId();
                }

                for(OpcaoPergunta opcao : pergunta.getOpcaoPerguntas()){
                    if(idMarcado.equals(opcao.getId()) && opcao.getPontos() != null){
                        pontos += opcao.getPontos();
                    }
                }
            }
        }
        // Returned boxed, so salvar can put it straight into the result intent.
        return pontos;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        PromoterLog.log(this, getClass().getName(), "onCreateOptionsMenu iniciado", false);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.checklist_atividade_ui, menu);
        PromoterLog.log(this, getClass().getName(), "onCreateOptionsMenu finalizado", false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The save item runs the final salvar; the action-bar home arrow goes through onBackPressed,
     * so it asks for confirmation instead of leaving at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        PromoterLog.log(this, getClass().getName(), "onOptionsItemSelected iniciado", false);
        switch (item.getItemId()) {
            case R.id.pedido_ui_menu_salvar: {
                salvar(true);
                break;
            }
            case android.R.id.home: {
                onBackPressed();
                break;

            }
        }
        PromoterLog.log(this, getClass().getName(), "onOptionsItemSelected finalizado", false);

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the views of one question and returns an insertion index. With perguntaLayout null
     * and inicio -1 it creates a new block, appends each view and adds the block to ll. With a
     * layout and inicio, as for conditioned questions, it inserts its views from position inicio
     * on and returns the position of its last view, so the caller inserts the next question at
     * that value plus one. Each call creates one Resposta, restores its stored value, adds it to
     * respostas and fills it through preencherResposta.
     */
    private int adicionarPergunta(final LinearLayout ll, final ModeloChecklistPergunta modeloChecklistPergunta, LinearLayout perguntaLayout, int inicio) throws DAOException {
        Resposta resposta = null;
        try {
            // Converts dp to pixels with rounding. Example: at density 2.0, padding is 3 * 2.0 +
            // 0.5 = 6.5, cast to 6, and margin 2; at density 1.5 they are 5 and 2.
            float dp = getResources().getDisplayMetrics().density;

            int padding = (int) (3 * dp + 0.5f);
            int margin = (int) (1 * dp + 0.5f);

            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), (LinearLayout.LayoutParams.WRAP_CONTENT));
            lparams.setMargins(margin, margin, margin, margin);

            final LinearLayout perguntaLayoutMain = new LinearLayout(this);
            perguntaLayoutMain.setLayoutParams(lparams);
            // A weight sum of 10 lets the question column take 10, or 8 when an attachment icon
            // with weight 2 shares the row.
            perguntaLayoutMain.setWeightSum(10f);
            perguntaLayoutMain.setOrientation(LinearLayout.HORIZONTAL);
            perguntaLayoutMain.setPadding(padding, padding, padding, padding);
            perguntaLayoutMain.setGravity(Gravity.TOP);
            perguntaLayoutMain.setBackgroundResource(R.drawable.rounded_corners_white);

            // A new Resposta per call, so every copy of a question, duplicated or conditioned,
            // keeps its own answer and photos.
            resposta = new Resposta();
            resposta.setPergunta(modeloChecklistPergunta.getPergunta());
            resposta.setModeloChecklistPergunta(modeloChecklistPergunta);
            // Records where the question starts: -1 for a top-level block, otherwise the index its
            // title takes inside the parent layout.
            resposta.setPosicao(inicio);


            // The atividade, notificacao and checklist contexts look up a stored execution record
            // here, before any view is built, so the restore blocks below can read the saved value.
            // With a relacionamentoLojaPerfeita, the lookup also receives the relationship.
            if (atividade != null && resposta.getExecucaoModeloChecklistAtividade() == null) {
                if (relacionamentoLojaPerfeita != null) {
                    resposta.setExecucaoModeloChecklistAtividade(checklistAtividadeUIHelper.getExecucaoModeloChecklist(atividade, modeloChecklistPergunta.getPergunta(), relacionamentoLojaPerfeita));
                }else if(atividade != null ){
                    resposta.setExecucaoModeloChecklistAtividade(checklistAtividadeUIHelper.getExecucaoModeloChecklist(atividade, modeloChecklistPergunta.getPergunta()));
                }
            } else if (notificacao != null && resposta.getExecucaoModeloChecklistNotificacao() == null) {
                resposta.setExecucaoModeloChecklistNotificacao(checklistAtividadeUIHelper.getExecucaoModeloChecklist(notificacao, modeloChecklistPergunta));
            } else if (checklist != null && resposta.getExecucaoChecklist() == null) {
                resposta.setExecucaoChecklist(checklistAtividadeUIHelper.getExecucaoChecklist(checklist, modeloChecklistPergunta.getPergunta()));
            }

            // Final copy captured by every listener of this question; the listeners read and fill
            // this same answer.
            final Resposta respostaFinal = resposta;

            // Holds the answer's thumbnails; it is the view apagarFotos empties when the answer
            // loses its value.
            final LinearLayout layoutFotos = new LinearLayout(this);
            layoutFotos.setOrientation(LinearLayout.VERTICAL);
            layoutFotos.setLayoutParams(new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), (LinearLayout.LayoutParams.WRAP_CONTENT)));

            // Hidden until the answer has a value that allows photos; each answer type below
            // decides when to show it.
            final Button btMostrarCameraFoto = new Button(this);
            btMostrarCameraFoto.setLayoutParams(new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), (LinearLayout.LayoutParams.WRAP_CONTENT)));
            btMostrarCameraFoto.setText(getString(R.string.str_mais_foto));
            btMostrarCameraFoto.setVisibility(View.GONE);

            // Adds a placeholder tagged -1 (meaning a new photo), points respostaSelecionada at it
            // and starts the camera, which first saves the answers. onActivityResult removes the
            // placeholder if no photo is taken.
            btMostrarCameraFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ImageView imageView = criarImageView();
                    imageView.setTag(-1);
                    respostaSelecionada = respostaFinal;
                    respostaSelecionada.setViewFoto(imageView);
                    chamarCamera(Foto.TipoFoto.PERGUNTA);
                    layoutFotos.addView(imageView);
                    layoutFotoSelecionado = layoutFotos;
                    ivFotoSelecionado = imageView;
                }
            });

            // Answers that were already saved show their stored photos again. The tag i is the
            // photo's position in the full photo list; only photos whose file exists are shown.
            // resultadoFoto uses that tag as the index of the photo to replace when the image is
            // tapped.
            if (resposta.isExecutado()) {
                // An answer with stored data starts with its camera button visible, whatever its
                // current value.
                btMostrarCameraFoto.setVisibility(View.VISIBLE);
                //Ao abrir uma pergunta que já tenha sido preenchida com uma foto, mostrar essas fotos já salvas (somente fotos cujo arquivo exista no aparelho)
                int i = 0;
                for (Foto fotoPlanejada : resposta.getFotos()) {
                    if (fotoPlanejada != null) {
                        File f = new File(fotoPlanejada.getPath());
                        if (f.exists()) {
                            final ImageView imageView = criarImageView();
                            imageView.setTag(i);
                            exibirFoto(fotoPlanejada, imageView);
                            // Tapping a saved photo retakes it; the view's tag tells resultadoFoto
                            // which list entry to replace.
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    respostaSelecionada = respostaFinal;
                                    respostaSelecionada.setViewFoto(imageView);
                                    chamarCamera(Foto.TipoFoto.PERGUNTA);
                                }
                            });

                            layoutFotos.addView(imageView);
                        }
                    }
                    // The index advances for every entry, including null entries and missing
                    // files, so a tag still matches the photo's position in the stored list.
                    // Example: photos [A missing, B present] show only B, tagged 1.
                    i++;
                }
            }

            LinearLayout.LayoutParams layoutPerguntaLeftParams = new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), (LinearLayout.LayoutParams.WRAP_CONTENT));
            // Vertical margins come from a pixel dimension resource, so they already scale with
            // density.
            layoutPerguntaLeftParams.setMargins(0, (int) this.getResources().getDimension(R.dimen.margin_3dip), 0, (int) this.getResources().getDimension(R.dimen.margin_3dip));

            // Com anexo, a pergunta divide o espaço com o ícone do anexo
            if (modeloChecklistPergunta.getPergunta().getCaminhoArquivo() == null) {
                layoutPerguntaLeftParams.weight = 10f;
            } else {
                layoutPerguntaLeftParams.weight = 8f;
            }

            // Only top-level questions get a new column; conditioned questions go into the
            // parent's column.
            if (perguntaLayout == null) {
                perguntaLayout = new LinearLayout(this);
                perguntaLayout.setOrientation(LinearLayout.VERTICAL);
                perguntaLayout.setLayoutParams(layoutPerguntaLeftParams);
                perguntaLayout.setPadding(padding, padding, padding, padding);
            }


            TextView titulo = new TextView(this);
            titulo.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Mandatory questions are prefixed with "* ".
            titulo.setText((modeloChecklistPergunta.getPergunta().getObrigatorio() ? "* " : "") + modeloChecklistPergunta.getPergunta().getDescricao());
            // Conditioned views carry the option tag, so removerView takes them off when that
            // option is cleared.
            if (modeloChecklistPergunta.getCondicionada()) {
                titulo.setTag(modeloChecklistPergunta.getTag());
            }

            // For a top-level question inicio is -1 and addView appends; for a conditioned one the
            // title lands right after the preceding view.
            perguntaLayout.addView(titulo, inicio);

            // Each case creates the answer widget, registers it with setView, restores the stored
            // value and places it with its photo views, updating inicio for conditioned questions.
            switch (modeloChecklistPergunta.getPergunta().getTipoCampoResposta()) {
                case STRING: {
                    final EditText edStr = new EditText(this);
                    edStr.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    edStr.setSingleLine(false);
                    edStr.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                    edStr.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
                    edStr.setLines(1);
                    edStr.setMaxLines(20);
                    edStr.setVerticalScrollBarEnabled(true);
                    edStr.setMovementMethod(ScrollingMovementMethod.getInstance());
                    edStr.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
                    edStr.setTextAppearance(this, R.style.App_EditTextStyle);
                    edStr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // Next or Done stores a non-blank text and shows the camera button; a
                            // blank text hides it and deletes the answer's photos. Returning true
                            // consumes the action.
                            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                                String dados = "";
                                if (!v.getText().toString().equals("")) {
                                    dados = v.getText().toString();
                                } else {
                                    btMostrarCameraFoto.setVisibility(View.GONE);
                                }

                                if (!dados.trim().equals("")) {
                                    preencherResposta(respostaFinal);
                                    btMostrarCameraFoto.setVisibility(View.VISIBLE);
                                } else {
                                    btMostrarCameraFoto.setVisibility(View.GONE);
                                    apagarFotos(respostaFinal, layoutFotos);
                                }
                            }
                            return true;
                        }
                    });

                    // Only photo questions react to focus loss and typing. Losing focus applies
                    // the same rule as the editor action; the text watcher below only toggles the
                    // button and never deletes photos.
                    if (modeloChecklistPergunta.getPergunta().getFoto()) {
                        edStr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                TextView preenchido = (TextView) v;

                                if (!hasFocus) {
                                    String dados = "";
                                    if (!preenchido.getText().toString().equals("")) {
                                        dados = preenchido.getText().toString();
                                    } else {
                                        btMostrarCameraFoto.setVisibility(View.GONE);
                                    }
                                    if (!dados.trim().equals("")) {
                                        preencherResposta(respostaFinal);
                                        btMostrarCameraFoto.setVisibility(View.VISIBLE);
                                    } else {
                                        btMostrarCameraFoto.setVisibility(View.GONE);
                                        apagarFotos(respostaFinal, layoutFotos);
                                    }
                                }
                            }
                        });
                        // Because this watcher is attached before the stored value is set below,
                        // restoring a non-blank value also shows the camera button.
                        edStr.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                String dados = s.toString();
                                if (!dados.trim().equals("")) {
                                    btMostrarCameraFoto.setVisibility(View.VISIBLE);
                                } else {
                                    btMostrarCameraFoto.setVisibility(View.GONE);
                                }
                            }
                        });

                    }
                    // Registered so preencherResposta, removerResposta and calcularPontos can
                    // reach the widget.
                    resposta.setView(edStr);

                    // The stored value of the execution record fills the field.
                    if (resposta.getExecucaoModeloChecklist() != null) {
                        edStr.setText(resposta.getExecucaoModeloChecklist().getValor());
                    }
                    // A conditioned STRING puts its field at inicio+1, and adicionarLayoutFoto
                    // puts the camera button and photo list after it. The returned inicio points
                    // at the photo list (see the end of this method). Example: starting at inicio
                    // 2, the title goes to 2, the field to 3, the button to 4, the photos to 5, and
                    // 5 is returned.
                    if (modeloChecklistPergunta.getCondicionada()) {
                        edStr.setTag(modeloChecklistPergunta.getTag());
                        btMostrarCameraFoto.setTag(modeloChecklistPergunta.getTag());
                        layoutFotos.setTag(modeloChecklistPergunta.getTag());
                        inicio++;
                        perguntaLayout.addView(edStr, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                    } else {
                        perguntaLayout.addView(edStr);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                    }


                    break;
                }
                case INTEGER: {
                    final EditText edInt = new EditText(this);
                    edInt.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    edInt.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_SIGNED);
                    edInt.setTextAppearance(this, R.style.App_EditTextStyle);
                    edInt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // Empty or unparsable text counts as 0, and only a value above zero
                            // keeps photos. Example: "12" shows the camera button; "0" or "-3"
                            // hides it and deletes the answer's photos.
                            long dados = 0;
                            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                                if (!v.getText().toString().equals("")) {
                                    try {
                                        dados = Long.parseLong(v.getText().toString());
                                    } catch (NumberFormatException e) {
                                        dados = 0;
                                    }
                                } else {
                                    btMostrarCameraFoto.setVisibility(View.GONE);
                                }

                                if (dados > 0) {
                                    preencherResposta(respostaFinal);
                                    btMostrarCameraFoto.setVisibility(View.VISIBLE);
                                } else {
                                    btMostrarCameraFoto.setVisibility(View.GONE);
                                    apagarFotos(respostaFinal, layoutFotos);
                                }
                            }
                            return true;
                        }
                    });

                    if (modeloChecklistPergunta.getPergunta().getFoto()) {
                        edInt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                TextView preenchido = (TextView) v;

                                long dados = 0;
                                if (!hasFocus) {
                                    if (!preenchido.getText().toString().equals("")) {
                                        try {
                                            dados = Long.parseLong(preenchido.getText().toString());
                                        } catch (NumberFormatException e) {
                                            dados = 0;
                                        }
                                    } else {
                                        btMostrarCameraFoto.setVisibility(View.GONE);
                                    }

                                    if (dados > 0) {
                                        preencherResposta(respostaFinal);
                                        btMostrarCameraFoto.setVisibility(View.VISIBLE);
                                    } else {
                                        btMostrarCameraFoto.setVisibility(View.GONE);
                                        apagarFotos(respostaFinal, layoutFotos);
                                    }
                                }
                            }
                        });
                        edInt.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                String dados = s.toString();
                                if (!dados.trim().equals("")) {
                                    btMostrarCameraFoto.setVisibility(View.VISIBLE);
                                } else {
                                    btMostrarCameraFoto.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    resposta.setView(edInt);

                    if (resposta.getExecucaoModeloChecklist() != null) {
                        edInt.setText(resposta.getExecucaoModeloChecklist().getValor());
                    }

                    // The conditioned INTEGER places its own views: field at inicio + 1 and, for
                    // photo questions, button and photo list after it. Example: inicio 4 puts the
                    // field at 5, the button at 6, the photos at 7 and returns 7; without photos
                    // it returns 5.
                    if (modeloChecklistPergunta.getCondicionada()) {
                        edInt.setTag(modeloChecklistPergunta.getTag());
                        btMostrarCameraFoto.setTag(modeloChecklistPergunta.getTag());
                        layoutFotos.setTag(modeloChecklistPergunta.getTag());
                        perguntaLayout.addView(edInt, inicio + 1);
                        if (modeloChecklistPergunta.getPergunta().getFoto()) {
                            perguntaLayout.addView(btMostrarCameraFoto, inicio + 2);
                            perguntaLayout.addView(layoutFotos, inicio + 3);
                            inicio += 3;
                        } else {
                            inicio++;
                        }
                    } else {
                        perguntaLayout.addView(edInt);
                        if (modeloChecklistPergunta.getPergunta().getFoto()) {
                            perguntaLayout.addView(btMostrarCameraFoto);
                            perguntaLayout.addView(layoutFotos);
                        }
                    }

                    break;
                }
                case DOUBLE: {
                    final EditText edDub = new EditText(this);
                    edDub.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    edDub.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
                    edDub.setTextAppearance(this, R.style.App_EditTextStyle);
                    edDub.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // Same rule as the integer field but parsed with Double.valueOf: "2.5"
                            // enables photos, while "0.0" or text that fails to parse disables
                            // them and deletes the photos.
                            double dados = 0.;
                            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                                if (!v.getText().toString().equals("")) {
                                    try {
                                        dados = Double.valueOf(v.getText().toString());
                                    } catch (NumberFormatException e) {
                                        dados = 0.;
                                    }
                                } else {
                                    btMostrarCameraFoto.setVisibility(View.GONE);
                                }

                                if (dados > 0) {
                                    preencherResposta(respostaFinal);
                                    btMostrarCameraFoto.setVisibility(View.VISIBLE);
                                } else {
                                    btMostrarCameraFoto.setVisibility(View.GONE);
                                    apagarFotos(respostaFinal, layoutFotos);
                                }
                            }
                            return true;
                        }
                    });

                    if (modeloChecklistPergunta.getPergunta().getFoto()) {
                        edDub.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                TextView preenchido = (TextView) v;

                                double dados = 0.;
                                if (!hasFocus) {
                                    if (!preenchido.getText().toString().equals("")) {
                                        try {
                                            dados = Double.valueOf(preenchido.getText().toString());
                                        } catch (NumberFormatException e) {
                                            dados = 0.;
                                        }
                                    } else {
                                        btMostrarCameraFoto.setVisibility(View.GONE);
                                    }

                                    if (dados > 0) {
                                        preencherResposta(respostaFinal);
                                        btMostrarCameraFoto.setVisibility(View.VISIBLE);
                                    } else {
                                        btMostrarCameraFoto.setVisibility(View.GONE);
                                        apagarFotos(respostaFinal, layoutFotos);
                                    }
                                }
                            }
                        });
                        edDub.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                String dados = s.toString();
                                if (!dados.trim().equals("")) {
                                    btMostrarCameraFoto.setVisibility(View.VISIBLE);
                                } else {
                                    btMostrarCameraFoto.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    resposta.setView(edDub);

                    if (resposta.getExecucaoModeloChecklist() != null) {
                        edDub.setText(resposta.getExecucaoModeloChecklist().getValor());
                    }

                    // Unlike the integer case, the button and photo list are tagged inside
                    // adicionarLayoutFoto, which does so whenever it gets a position.
                    if (modeloChecklistPergunta.getCondicionada()) {
                        edDub.setTag(modeloChecklistPergunta.getTag());
                        inicio++;
                        perguntaLayout.addView(edDub, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                    } else {
                        perguntaLayout.addView(edDub);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                    }


                    break;
                }
                case CHECKBOX: {
                    // Options are loaded and sorted before the boxes are added, which fixes their
                    // order.
                    List<OpcaoPergunta> opcoes = checklistAtividadeUIHelper.getListaOpcaoPergunta(modeloChecklistPergunta.getPergunta());
                    Collections.sort(opcoes);

                    final CheckBoxGroup checkBoxGroup = new CheckBoxGroup(this);
                    // The group's view id is the model question id, so getIndex can find the group
                    // when an option's conditioned questions are inserted after it.
                    checkBoxGroup.setId(modeloChecklistPergunta.getId());

                    // Example: inicio 3 puts the group at 4, the button at 5 and the photos at 6,
                    // so inicio becomes 6 for photo questions; without photos it stays on the
                    // group at 4.
                    if (modeloChecklistPergunta.getCondicionada()) {
                        checkBoxGroup.setTag(modeloChecklistPergunta.getTag());
                        btMostrarCameraFoto.setTag(modeloChecklistPergunta.getTag());
                        layoutFotos.setTag(modeloChecklistPergunta.getTag());
                        inicio++;
                        perguntaLayout.addView(checkBoxGroup, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                        if (modeloChecklistPergunta.getPergunta().getFoto()) {
                            inicio += 2;
                        }
                    } else {
                        perguntaLayout.addView(checkBoxGroup);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                    }

                    // perguntaLayout is a parameter reassigned above, so the listeners need this
                    // final copy of the column.
                    final LinearLayout finalLayoutPerguntaCheckbox = perguntaLayout;
                    for (final OpcaoPergunta o : opcoes) {

                        // Each box has its own listener bound to its option o, while buttonView is
                        // the box that changed.
                        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                try {
                                    Log.i("CheckBox", String.valueOf(buttonView.getTag()));
                                    //Desmarcou a checkbox, deve-se verificar primeiro se a mesma contêm alguma pergunta condicionada, caso contenha
                                    //deve-se remover da view
                                    if (!isChecked) {
                                        // The code expects each box's tag to be its OpcaoPergunta.
                                        // Removal goes one level deep: first the views of each
                                        // conditioned question's own options, then the views
                                        // tagged with this option.
                                        OpcaoPergunta opcaoPergunta = (OpcaoPergunta) buttonView.getTag();
                                        if (opcaoPergunta.getPerguntasCondicionadas() != null && !opcaoPergunta.getPerguntasCondicionadas().isEmpty()) {

                                            for (ModeloChecklistPergunta perguntaCondicionada : opcaoPergunta.getPerguntasCondicionadas()) {
                                                if (perguntaCondicionada.getPergunta().getOpcaoPerguntas() != null && !perguntaCondicionada.getPergunta().getOpcaoPerguntas().isEmpty()) {
                                                    for (OpcaoPergunta opcaoRemover : perguntaCondicionada.getPergunta().getOpcaoPerguntas()) {
                                                        removerView(opcaoRemover, finalLayoutPerguntaCheckbox);
                                                    }
                                                }
                                            }
                                        }
                                        removerView(opcaoPergunta, finalLayoutPerguntaCheckbox);

                                        //Marcou a checkbox, deve-se verificar primeiro se a mesma contêm alguma pergunta condicionada, caso contenha
                                        //deve-se adicionar à view
                                    } else {
                                        // New questions start right after the group; each call
                                        // returns its last position, so the next one follows it.
                                        int index = getIndex(finalLayoutPerguntaCheckbox, checkBoxGroup.getId());

                                        for (ModeloChecklistPergunta perguntaCondicionada : o.getPerguntasCondicionadas()) {
                                            Pergunta pergunta = perguntaCondicionada.getPergunta();

                                            // Preloading the options of choice-type conditioned
                                            // questions lets a later uncheck find them when
                                            // removing nested views.
                                            if (Pergunta.TipoCampoResposta.RADIOBUTTON.equals(pergunta.getTipoCampoResposta()) || Pergunta.TipoCampoResposta.CHECKBOX.equals(pergunta.getTipoCampoResposta())) {
                                                pergunta.setOpcaoPerguntas(checklistAtividadeUIHelper.getListaOpcaoPergunta(perguntaCondicionada.getPergunta()));
                                            }

                                            // Tagging the conditioned question with this option
                                            // makes all of its views removable through removerView
                                            // with the same option.
                                            perguntaCondicionada.setTag(buttonView.getTag());
                                            index = adicionarPergunta(ll, perguntaCondicionada, finalLayoutPerguntaCheckbox, index + 1);
                                        }
                                    }

                                    //Só exibir o botão de camera caso tenha checkbox de opção marcado
                                    if (checkBoxGroup.getCheckedItems().size() > 0 || isChecked) {
                                        btMostrarCameraFoto.setVisibility(View.VISIBLE);
                                    } else {
                                        btMostrarCameraFoto.setVisibility(View.GONE);
                                        apagarFotos(respostaFinal, layoutFotos);
                                    }
                                } catch (DAOException e) {
                                    Main.handleException(e);
                                    UIUtils.createAlertDialog(ChecklistAtividadeUI.this, TipoAlerta.ERRO,
                                            getString(R.string.erro_recuperar_opcoes_pergunta) + ":" + e.getMessage(), null, null, null).show();
                                }
                            }
                        };

                        // The stored value is the checked ids joined with ';'. Example: "5;7;"
                        // splits into "5" and "7" (split drops the trailing empty piece), so only
                        // options 5 and 7 start checked.
                        if (resposta.getExecucaoModeloChecklist() != null) {
                            checkBoxGroup.addCheckBox(o, Arrays.asList(resposta.getExecucaoModeloChecklist().getValor().split("[;]")).contains(String.valueOf(o.getId())), listener);
                        } else {
                            checkBoxGroup.addCheckBox(o, false, listener);
                        }
                    }

                    resposta.setView(checkBoxGroup);


                    break;
                }
                case RADIOBUTTON: {
                    final RadioGroup rg = new RadioGroup(this);
                    // The group's view id is the model question id so getIndex can locate it; its
                    // tag is the model's tag, null for a question that is not conditioned.
                    rg.setId(modeloChecklistPergunta.getId());
                    rg.setOrientation(RadioGroup.VERTICAL);
                    rg.setTag(modeloChecklistPergunta.getTag());

                    List<OpcaoPergunta> opcoes = checklistAtividadeUIHelper.getListaOpcaoPergunta(modeloChecklistPergunta.getPergunta());
                    Collections.sort(opcoes);

                    if (modeloChecklistPergunta.getCondicionada()) {
                        inicio++;
                        perguntaLayout.addView(rg, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                    } else {
                        perguntaLayout.addView(rg);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                    }

                    final LinearLayout finalLayoutPerguntaRadioButton = perguntaLayout;
                    for (final OpcaoPergunta o : opcoes) {
                        final RadioButton rb = new RadioButton(this);
                        // Each button's id is its option id, so the group's checked id is the
                        // option id that preencherResposta stores and calcularPontos matches.
                        rb.setId(o.getId());
                        // For two fixed values of Promoter.UND the label also shows the option's
                        // points in parentheses when they are non-null and non-zero.
                        if ("ipr".equals(Promoter.UND) || "tba".equals(Promoter.UND)) {
                            rb.setText(o.getDescricao() + ((o.getPontos() != null && o.getPontos() != 0) ? " (" + o.getPontos() + " " + Main.getAppContext().getString(R.string.str_pontos) + ")" : ""));
                        } else {
                            rb.setText(o.getDescricao());
                        }
                        rb.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        rb.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                        rb.setTag(o);

                        Log.i("RadioButton", String.valueOf(rb.getTag()));

                        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    try {
                                        btMostrarCameraFoto.setVisibility(View.VISIBLE);
                                        btMostrarCameraFoto.setText(getString(R.string.str_mais_foto) + "\n" + buttonView.getText());

                                        int childCount = rg.getChildCount();
                                        for (int i = 0; i < childCount; i++) {
                                            RadioButton rb = (RadioButton) rg.getChildAt(i);
                                            if (!rb.equals(buttonView)) {
                                                OpcaoPergunta opcaoPergunta = (OpcaoPergunta) rb.getTag();
                                                if (opcaoPergunta.getPerguntasCondicionadas() != null && !opcaoPergunta.getPerguntasCondicionadas().isEmpty()) {

                                                    for (ModeloChecklistPergunta perguntaCondicionada : opcaoPergunta.getPerguntasCondicionadas()) {
                                                        if (perguntaCondicionada.getPergunta().getOpcaoPerguntas() != null && !perguntaCondicionada.getPergunta().getOpcaoPerguntas().isEmpty()) {
                                                            for (OpcaoPergunta opcaoRemover : perguntaCondicionada.getPergunta().getOpcaoPerguntas()) {
                                                                removerView(opcaoRemover, finalLayoutPerguntaRadioButton);
                                                            }
                                                        }
                                                    }
                                                }
                                                removerView(opcaoPergunta, finalLayoutPerguntaRadioButton);
                                            }
                                        }
                                        // The group's position in the column; the first
                                        // conditioned question goes right after it.
                                        int index = getIndex(finalLayoutPerguntaRadioButton, rg.getId());

                                        for (ModeloChecklistPergunta perguntaCondicionada : o.getPerguntasCondicionadas()) {
                                            Pergunta pergunta = perguntaCondicionada.getPergunta();

                                            if (Pergunta.TipoCampoResposta.RADIOBUTTON.equals(pergunta.getTipoCampoResposta()) || Pergunta.TipoCampoResposta.CHECKBOX.equals(pergunta.getTipoCampoResposta())) {
                                                pergunta.setOpcaoPerguntas(checklistAtividadeUIHelper.getListaOpcaoPergunta(perguntaCondicionada.getPergunta()));
                                            }

                                            // rb here is the button built for o, so its tag is
                                            // option o and the new views become removable with
                                            // that option.
                                            perguntaCondicionada.setTag(rb.getTag());
                                            index = adicionarPergunta(ll, perguntaCondicionada, finalLayoutPerguntaRadioButton, index + 1);
                                        }

                                    } catch (DAOException e) {
                                        Main.handleException(e);
                                        UIUtils.createAlertDialog(ChecklistAtividadeUI.this, TipoAlerta.ERRO,
                                                getString(R.string.erro_recuperar_opcoes_pergunta) + ":" + e.getMessage(), null, null, null).show();
                                    }
                                }
                            }
                        };

                        // The listener is attached before the stored value is applied, so
                        // restoring a checked option runs it.
                        rb.setOnCheckedChangeListener(listener);

                        // Restoring a stored option runs the listener above, which inserts that
                        // option's conditioned questions while this question is still being built.
                        // A stored "-1" matches no option and leaves all buttons unchecked.
                        if (resposta.getExecucaoModeloChecklist() != null && resposta.getExecucaoModeloChecklist().getValor().equals(String.valueOf(o.getId()))) {
                            rb.setChecked(true);
                        }

                        rg.addView(rb);
                    }

                    resposta.setView(rg);

                    break;
                }
                case EMAIL: {
                    final EditText edStr = new EditText(this);
                    edStr.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    edStr.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    edStr.setTextAppearance(this, R.style.App_EditTextStyle);

                    // No editor or focus listeners here: the value is read from the field only
                    // when preencherResposta runs.
                    resposta.setView(edStr);

                    if (resposta.getExecucaoModeloChecklist() != null) {
                        edStr.setText(resposta.getExecucaoModeloChecklist().getValor());
                    }

                    // The camera button is visible from the start for e-mail questions; the
                    // address itself is checked by temErro only when the question is mandatory.
                    if (modeloChecklistPergunta.getCondicionada()) {
                        edStr.setTag(modeloChecklistPergunta.getTag());
                        inicio++;
                        perguntaLayout.addView(edStr, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                        btMostrarCameraFoto.setVisibility(View.VISIBLE);
                    } else {
                        perguntaLayout.addView(edStr);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                        btMostrarCameraFoto.setVisibility(View.VISIBLE);
                    }

                    break;
                }
                case TIME: {
                    final EditText edTime = new EditText(this);
                    edTime.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    edTime.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_DATETIME_VARIATION_TIME);
                    edTime.setTextAppearance(this, R.style.App_EditTextStyle);
                    // Not focusable, so a tap opens the time picker instead of the keyboard; the
                    // answer and its camera button are remembered for onTimePicked.
                    edTime.setFocusable(false);
                    edTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTimePickerDialog(view);
                            respostaSelecionada = respostaFinal;
                            btFotoSelecionada = btMostrarCameraFoto;
                        }
                    });

                    resposta.setView(edTime);

                    if (resposta.getExecucaoModeloChecklist() != null) {
                        edTime.setText(resposta.getExecucaoModeloChecklist().getValor());
                    }

                    if (modeloChecklistPergunta.getCondicionada()) {
                        edTime.setTag(modeloChecklistPergunta.getTag());
                        inicio++;
                        perguntaLayout.addView(edTime, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                    } else {
                        perguntaLayout.addView(edTime);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                    }

                    break;
                }
                case DATA_TIME: {
                    edtDateTime = new EditText(this);
                    edtDateTime.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    edtDateTime.setInputType(EditorInfo.TYPE_CLASS_DATETIME);
                    edtDateTime.setTextAppearance(this, R.style.App_EditTextStyle);
                    // The custom picker opens at the current time, not at the field's value, and
                    // writes "dd/MM/yyyy HH:mm" into the tapped view; the answer picks it up on
                    // the next preencherResposta.
                    edtDateTime.setFocusable(false);
                    edtDateTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            customDateTimePicker = new CustomDateTimePicker(ChecklistAtividadeUI.this, new CustomDateTimePicker.ICustomDateTimeListener() {
                                @Override
                                public void onSet(Dialog dialog, Calendar calendarSelecionado, Date dataSelecionada, int ano,
                                                  String nomeMes, String nomeMesAbreviado, int numeroMes, int dia,
                                                  String nomeDiaSemana, String nomeDiaSemanaAbreviado, int hora24, int hora12,
                                                  int minuto, int segundo, String amPm) {
                                    ((EditText) view).setText(Utils.formatarDate(dataSelecionada, "dd/MM/yyyy HH:mm"));
                                    // The camera button is shown only for photo questions; picking
                                    // a date never hides it.
                                    if (modeloChecklistPergunta.getPergunta().getFoto()) {
                                        btMostrarCameraFoto.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            customDateTimePicker.set24HourFormat(true);
                            customDateTimePicker.setDate(Calendar.getInstance());
                            customDateTimePicker.showDialog();
                        }
                    });

                    resposta.setView(edtDateTime);

                    if (resposta.getExecucaoModeloChecklist() != null) {
                        edtDateTime.setText(resposta.getExecucaoModeloChecklist().getValor());
                    }

                    if (modeloChecklistPergunta.getCondicionada()) {
                        edtDateTime.setTag(modeloChecklistPergunta.getTag());
                        inicio++;
                        perguntaLayout.addView(edtDateTime, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                    } else {
                        perguntaLayout.addView(edtDateTime);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                    }

                    break;
                }
                case CIDADE: {
                    final Spinner spCidade = new Spinner(this);
                    spCidade.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));

                    spCidade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // Position 0 of the city spinner means no city, so only a real city
                            // keeps photos; going back to 0 hides the button and deletes the
                            // photos.
                            if (modeloChecklistPergunta.getPergunta().getFoto()) {
                                if (position > 0) {
                                    preencherResposta(respostaFinal);
                                    btMostrarCameraFoto.setVisibility(View.VISIBLE);
                                } else {
                                    btMostrarCameraFoto.setVisibility(View.GONE);
                                    apagarFotos(respostaFinal, layoutFotos);
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    final Spinner spEstado = new Spinner(this);
                    spEstado.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));

                    spEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Choosing a state reloads the city spinner for it; position 0 is
                            // ignored, so the cities stay as they were.
                            if (position > 0) {
                                estado = (Estado) parent.getItemAtPosition(position);
                                carregaCidade(estado, spCidade);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Loads all states and keeps them in estados for the restore below.
                    carregaEstado(spEstado);

                    resposta.setView(spCidade);

                    // The stored value is a city id. Its state is selected at its index in estados
                    // plus one, that state's cities are loaded, and the city is selected at its
                    // index plus one; a city at index 3 lands on position 4. Integer.parseInt
                    // needs a numeric stored value.
                    if (resposta.getExecucaoModeloChecklist() != null) {
                        Cidade cidade = checklistAtividadeUIHelper.getCidade(Integer.parseInt(resposta.getExecucaoModeloChecklist().getValor()));
                        spEstado.setSelection(estados.indexOf(cidade.getEstado()) + 1);
                        carregaCidade(cidade.getEstado(), spCidade);
                        spCidade.setSelection(cidades.indexOf(cidade) + 1);
                    }

                    // Conditioned: state at inicio + 1, city at inicio + 2, and inicio ends on the
                    // city before the photo views.
                    if (modeloChecklistPergunta.getCondicionada()) {
                        spEstado.setTag(modeloChecklistPergunta.getTag());
                        spCidade.setTag(modeloChecklistPergunta.getTag());
                        perguntaLayout.addView(spEstado, inicio + 1);
                        inicio += 2;
                        perguntaLayout.addView(spCidade, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                    } else {
                        perguntaLayout.addView(spEstado);
                        perguntaLayout.addView(spCidade);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                    }

                    break;
                }
                case DATE: {
                    final EditText edDate = new EditText(this);
                    edDate.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    edDate.setInputType(EditorInfo.TYPE_DATETIME_VARIATION_DATE);
                    edDate.setTextAppearance(this, R.style.App_EditTextStyle);
                    // Not focusable; taps open the date picker, and onDatePicked writes
                    // "dd/MM/yyyy" into the field.
                    edDate.setFocusable(false);
                    edDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDatePickerDialog(view);
                            respostaSelecionada = respostaFinal;
                            btFotoSelecionada = btMostrarCameraFoto;
                        }
                    });

                    resposta.setView(edDate);

                    if (resposta.getExecucaoModeloChecklist() != null) {
                        edDate.setText(resposta.getExecucaoModeloChecklist().getValor());
                    }

                    if (modeloChecklistPergunta.getCondicionada()) {
                        edDate.setTag(modeloChecklistPergunta.getTag());
                        inicio++;
                        perguntaLayout.addView(edDate, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                    } else {
                        perguntaLayout.addView(edDate);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                    }

                    break;
                }
                case CLIENTE: {
                    final EditText edCliente = new EditText(this);
                    edCliente.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    edCliente.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                    edCliente.setTextAppearance(this, R.style.App_EditTextStyle);
                    edCliente.setFocusable(false);
                    edCliente.setClickable(true);
                    // Opens ProcuraUI in client mode, naming this screen as its origin; the answer
                    // and its camera button are remembered for onActivityResult.
                    edCliente.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            respostaSelecionada = respostaFinal;
                            btFotoSelecionada = btMostrarCameraFoto;

                            Intent intent = new Intent(ChecklistAtividadeUI.this, br.com.cylavo.promoter.ui.ProcuraUI.class);
                            intent.putExtra("PROCURA", "CLIENTE");
                            intent.putExtra("ORIGEM", ChecklistAtividadeUI.class.toString());
                            startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);
                        }
                    });

                    resposta.setView(edCliente);

                    // Restores "id - razão social" from the stored id and sets the client, so
                    // preencherResposta writes the same id back.
                    if (resposta.getExecucaoModeloChecklist() != null) {
                        Cliente cliente = checklistAtividadeUIHelper.getCliente(Integer.parseInt(resposta.getExecucaoModeloChecklist().getValor()));
                        edCliente.setText(cliente.getId() + " - " + cliente.getRazaoSocial());
                        resposta.setCliente(cliente);
                    }

                    if (modeloChecklistPergunta.getCondicionada()) {
                        edCliente.setTag(modeloChecklistPergunta.getTag());
                        inicio++;
                        perguntaLayout.addView(edCliente, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                    } else {
                        perguntaLayout.addView(edCliente);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                    }

                    break;
                }

                case PRODUTO: {
                    final EditText edProduto = new EditText(this);
                    edProduto.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    edProduto.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                    edProduto.setTextAppearance(this, R.style.App_EditTextStyle);
                    edProduto.setFocusable(false);
                    edProduto.setClickable(true);
                    final LinearLayout layoutProduto = new LinearLayout(this);
                    layoutProduto.setOrientation(LinearLayout.VERTICAL);
                    layoutProduto.setLayoutParams(new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), (LinearLayout.LayoutParams.WRAP_CONTENT)));
                    // Multi-valued: each search result is appended to the answer's product list
                    // and shown as a line in layoutProduto, which is remembered in
                    // layoutProdutoSelecionado before the search opens.
                    edProduto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            respostaSelecionada = respostaFinal;
                            btFotoSelecionada = btMostrarCameraFoto;
                            layoutProdutoSelecionado = layoutProduto;

                            Intent intent = new Intent(ChecklistAtividadeUI.this, br.com.cylavo.promoter.ui.ProcuraUI.class);
                            intent.putExtra("PROCURA", "PRODUTO");
                            startActivityForResult(intent, PROCURAR_PRODUTO_REQUEST_CODE);
                        }
                    });

                    resposta.setView(edProduto);

                    // Example: "12;40;" loads products 12 and 40, each shown as "codigo -
                    // descricao" and added to the answer.
                    if (resposta.getExecucaoModeloChecklist() != null) {
                        String[] produtoId = resposta.getExecucaoModeloChecklist().getValor().split("[;]");
                        if (produtoId != null && produtoId.length > 0) {
                            for (int i = 0; i < produtoId.length; i++) {
                                Produto produto = checklistAtividadeUIHelper.getProduto(Integer.parseInt(produtoId[i]));
                                adicionarLayoutProduto(produto, layoutProduto);
                                resposta.getProdutos().add(produto);
                            }
                        }
                    }

                    // Conditioned: field at inicio + 1, list at inicio + 2, and inicio ends on the
                    // list before the photo views.
                    if (modeloChecklistPergunta.getCondicionada()) {
                        edProduto.setTag(modeloChecklistPergunta.getTag());
                        layoutProduto.setTag(modeloChecklistPergunta.getTag());
                        perguntaLayout.addView(edProduto, inicio + 1);
                        inicio += 2;
                        perguntaLayout.addView(layoutProduto, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                    } else {
                        perguntaLayout.addView(edProduto);
                        perguntaLayout.addView(layoutProduto);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                    }

                    break;
                }

                case FAMILIA: {
                    final EditText edFamilia = new EditText(this);
                    edFamilia.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    edFamilia.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                    edFamilia.setTextAppearance(this, R.style.App_EditTextStyle);
                    edFamilia.setFocusable(false);
                    edFamilia.setClickable(true);
                    final LinearLayout layoutFamilia = new LinearLayout(this);
                    layoutFamilia.setOrientation(LinearLayout.VERTICAL);
                    layoutFamilia.setLayoutParams(new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), (LinearLayout.LayoutParams.WRAP_CONTENT)));
                    // Same flow as products, with the family search mode sharing the product
                    // request code; the result arrives in the FAMILIA extra.
                    edFamilia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            respostaSelecionada = respostaFinal;
                            btFotoSelecionada = btMostrarCameraFoto;
                            layoutFamiliaSelecionado = layoutFamilia;

                            Intent intent = new Intent(ChecklistAtividadeUI.this, br.com.cylavo.promoter.ui.ProcuraUI.class);
                            intent.putExtra("PROCURA", "FAMILIA");
                            startActivityForResult(intent, PROCURAR_PRODUTO_REQUEST_CODE);
                        }
                    });

                    resposta.setView(edFamilia);

                    // Example: "3;8;" loads families 3 and 8 and lists them under the field.
                    if (resposta.getExecucaoModeloChecklist() != null) {
                        String[] familiaId = resposta.getExecucaoModeloChecklist().getValor().split("[;]");
                        if (familiaId != null && familiaId.length > 0) {
                            for (int i = 0; i < familiaId.length; i++) {
                                Familia familia = checklistAtividadeUIHelper.getFamilia(Integer.parseInt(familiaId[i]));
                                adicionarLayoutFamilia(familia, layoutFamilia);
                                resposta.getFamilias().add(familia);
                            }
                        }
                    }

                    if (modeloChecklistPergunta.getCondicionada()) {
                        edFamilia.setTag(modeloChecklistPergunta.getTag());
                        layoutFamilia.setTag(modeloChecklistPergunta.getTag());
                        perguntaLayout.addView(edFamilia, inicio + 1);
                        inicio += 2;
                        perguntaLayout.addView(layoutFamilia, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                    } else {
                        perguntaLayout.addView(edFamilia);
                        perguntaLayout.addView(layoutFamilia);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                    }

                    break;
                }

                case GRUPO: {
                    final EditText edGrupo = new EditText(this);
                    edGrupo.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    edGrupo.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                    edGrupo.setTextAppearance(this, R.style.App_EditTextStyle);
                    edGrupo.setFocusable(false);
                    edGrupo.setClickable(true);
                    final LinearLayout layoutGrupo = new LinearLayout(this);
                    layoutGrupo.setOrientation(LinearLayout.VERTICAL);
                    layoutGrupo.setLayoutParams(new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), (LinearLayout.LayoutParams.WRAP_CONTENT)));
                    // Same flow as products for groups; the result arrives in the GRUPO extra
                    // under the shared request code.
                    edGrupo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            respostaSelecionada = respostaFinal;
                            btFotoSelecionada = btMostrarCameraFoto;
                            layoutGrupoSelecionado = layoutGrupo;

                            Intent intent = new Intent(ChecklistAtividadeUI.this, br.com.cylavo.promoter.ui.ProcuraUI.class);
                            intent.putExtra("PROCURA", "GRUPO");
                            startActivityForResult(intent, PROCURAR_PRODUTO_REQUEST_CODE);
                        }
                    });
                    resposta.setView(edGrupo);

                    if (resposta.getExecucaoModeloChecklist() != null) {
                        String[] grupoId = resposta.getExecucaoModeloChecklist().getValor().split("[;]");
                        if (grupoId != null && grupoId.length > 0) {
                            for (int i = 0; i < grupoId.length; i++) {
                                Grupo grupo = checklistAtividadeUIHelper.getGrupo(Integer.parseInt(grupoId[i]));
                                adicionarLayoutGrupo(grupo, layoutGrupo);
                                resposta.getGrupos().add(grupo);
                            }
                        }
                    }

                    if (modeloChecklistPergunta.getCondicionada()) {
                        edGrupo.setTag(modeloChecklistPergunta.getTag());
                        layoutGrupo.setTag(modeloChecklistPergunta.getTag());
                        perguntaLayout.addView(edGrupo, inicio + 1);
                        inicio += 2;
                        perguntaLayout.addView(layoutGrupo, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                    } else {
                        perguntaLayout.addView(edGrupo);
                        perguntaLayout.addView(layoutGrupo);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                    }

                    break;
                }

                case FORNECEDOR: {
                    final EditText edFornecedor = new EditText(this);
                    edFornecedor.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    edFornecedor.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                    edFornecedor.setTextAppearance(this, R.style.App_EditTextStyle);
                    edFornecedor.setFocusable(false);
                    edFornecedor.setClickable(true);
                    final LinearLayout layoutFornecedor = new LinearLayout(this);
                    layoutFornecedor.setOrientation(LinearLayout.VERTICAL);
                    layoutFornecedor.setLayoutParams(new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), (LinearLayout.LayoutParams.WRAP_CONTENT)));
                    // Same flow as products for suppliers; the listed lines show only each
                    // supplier's description.
                    edFornecedor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            respostaSelecionada = respostaFinal;
                            btFotoSelecionada = btMostrarCameraFoto;
                            layoutFornecedorSelecionado = layoutFornecedor;

                            Intent intent = new Intent(ChecklistAtividadeUI.this, br.com.cylavo.promoter.ui.ProcuraUI.class);
                            intent.putExtra("PROCURA", "FORNECEDOR");
                            startActivityForResult(intent, PROCURAR_PRODUTO_REQUEST_CODE);
                        }
                    });

                    resposta.setView(edFornecedor);

                    if (resposta.getExecucaoModeloChecklist() != null) {
                        String[] fornecedorId = resposta.getExecucaoModeloChecklist().getValor().split("[;]");
                        if (fornecedorId != null && fornecedorId.length > 0) {
                            for (int i = 0; i < fornecedorId.length; i++) {
                                Fornecedor fornecedor = checklistAtividadeUIHelper.getFornecedor(Integer.parseInt(fornecedorId[i]));
                                adicionarLayoutFornecedor(fornecedor, layoutFornecedor);
                                resposta.getFornecedores().add(fornecedor);
                            }
                        }
                    }

                    if (modeloChecklistPergunta.getCondicionada()) {
                        edFornecedor.setTag(modeloChecklistPergunta.getTag());
                        layoutFornecedor.setTag(modeloChecklistPergunta.getTag());
                        perguntaLayout.addView(edFornecedor, inicio + 1);
                        inicio += 2;
                        perguntaLayout.addView(layoutFornecedor, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                    } else {
                        perguntaLayout.addView(edFornecedor);
                        perguntaLayout.addView(layoutFornecedor);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                    }

                    break;
                }

                case PROMOTOR: {
                    final EditText edPromotor = new EditText(this);
                    edPromotor.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    edPromotor.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                    edPromotor.setTextAppearance(this, R.style.App_EditTextStyle);
                    edPromotor.setFocusable(false);
                    edPromotor.setClickable(true);
                    // Single value: each search result replaces the chosen promoter.
                    edPromotor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            respostaSelecionada = respostaFinal;
                            btFotoSelecionada = btMostrarCameraFoto;

                            Intent intent = new Intent(ChecklistAtividadeUI.this, br.com.cylavo.promoter.ui.ProcuraUI.class);
                            intent.putExtra("PROCURA", "PROMOTOR");
                            startActivityForResult(intent, PROCURAR_PROMOTOR_REQUEST_CODE);
                        }
                    });

                    resposta.setView(edPromotor);

                    // Restores "id - nome" from the stored id and sets the promoter, so
                    // preencherResposta writes the same id back.
                    if (resposta.getExecucaoModeloChecklist() != null) {
                        Promotor promotor = checklistAtividadeUIHelper.getPromotor(Integer.parseInt(resposta.getExecucaoModeloChecklist().getValor()));
                        edPromotor.setText(promotor.getId() + " - " + promotor.getNome());
                        resposta.setPromotor(promotor);
                    }

                    if (modeloChecklistPergunta.getCondicionada()) {
                        edPromotor.setTag(modeloChecklistPergunta.getTag());
                        inicio++;
                        perguntaLayout.addView(edPromotor, inicio);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, inicio);
                    } else {
                        perguntaLayout.addView(edPromotor);
                        adicionarLayoutFoto(modeloChecklistPergunta, perguntaLayout, layoutFotos, btMostrarCameraFoto, -1);
                    }

                    break;
                }

                case TRUE_FALSE: {

                    // Sim has view id 1 and Não has id 0.
                    // getCheckedRadioButtonId() then stores "1", "0", or "-1" when neither is
                    // checked. The restore below and validarRespostaSimNaoComFoto rely on these
                    // exact strings.
                    final int ID_SIM = 1;
                    final int ID_NAO = 0;

                    final RadioGroup rg = new RadioGroup(this);
                    // Horizontal group holding the Sim and Não buttons with the fixed ids
                    // described above.
                    rg.setOrientation(RadioGroup.HORIZONTAL);

                    final RadioButton radioButtonSim = new RadioButton(this);
                    radioButtonSim.setId(ID_SIM);
                    radioButtonSim.setText(getString(R.string.str_sim));
                    radioButtonSim.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    final RadioButton radioButtonNao = new RadioButton(this);
                    radioButtonNao.setId(ID_NAO);
                    radioButtonNao.setText(getString(R.string.str_nao));
                    radioButtonNao.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    rg.addView(radioButtonSim);
                    rg.addView(radioButtonNao);

                    resposta.setView(rg);

                    if ((resposta.getExecucaoModeloChecklist() != null) && (resposta.getExecucaoModeloChecklist().getValor().equals("1"))) {
                        radioButtonSim.setChecked(true);
                        radioButtonNao.setChecked(false);
                    } else if ((resposta.getExecucaoModeloChecklist() != null) && (resposta.getExecucaoModeloChecklist().getValor().equals("0"))) {
                        radioButtonSim.setChecked(false);
                        radioButtonNao.setChecked(true);
                    }

                    // Sim shows the camera button; Não hides it and deletes the photos, except
                    // when Promoter.UND equals one fixed code, where Não keeps the button.
                    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (checkedId == radioButtonSim.getId()) {
                                btMostrarCameraFoto.setVisibility(View.VISIBLE);
                            } else if (checkedId == radioButtonNao.getId()) {
                                if ("arilu".equals(Promoter.UND)) {
                                    btMostrarCameraFoto.setVisibility(View.VISIBLE);
                                } else {
                                    btMostrarCameraFoto.setVisibility(View.GONE);
                                    apagarFotos(respostaFinal, layoutFotos);
                                }
                            }
                        }
                    });

                    // Initial visibility follows the restored choice; with nothing chosen the
                    // button stays hidden.
                    if (radioButtonSim.isChecked()) {
                        btMostrarCameraFoto.setVisibility(View.VISIBLE);
                    } else if (radioButtonNao.isChecked()) {
                        btMostrarCameraFoto.setVisibility(View.GONE);
                    }

                    // Same layout as the conditioned integer: group at inicio + 1, then button and
                    // photos for photo questions, with inicio ending on the last view placed.
                    if (modeloChecklistPergunta.getCondicionada()) {
                        rg.setTag(modeloChecklistPergunta.getTag());
                        btMostrarCameraFoto.setTag(modeloChecklistPergunta.getTag());
                        layoutFotos.setTag(modeloChecklistPergunta.getTag());
                        perguntaLayout.addView(rg, inicio + 1);
                        if (modeloChecklistPergunta.getPergunta().getFoto()) {
                            perguntaLayout.addView(btMostrarCameraFoto, inicio + 2);
                            perguntaLayout.addView(layoutFotos, inicio + 3);
                            inicio += 3;
                        } else {
                            inicio++;
                        }
                    } else {
                        perguntaLayout.addView(rg);
                        if (modeloChecklistPergunta.getPergunta().getFoto()) {
                            perguntaLayout.addView(btMostrarCameraFoto);
                            perguntaLayout.addView(layoutFotos);
                        }
                    }

                    break;
                }
            }

            // Added after the switch, so conditioned questions inserted while restoring a radio
            // choice come before this answer in respostas.
            respostas.add(resposta);
            ImageView anexoImageView;
            // A question with a file gets an icon beside its column; image files already in
            // Downloads are shown as thumbnails instead.
            if (modeloChecklistPergunta.getPergunta().getCaminhoArquivo() != null) {
                anexoImageView = new ImageView(this);
                anexoImageView.setAdjustViewBounds(true); // set the ImageView bounds to match the Drawable's dimensions
                CircularProgressIndicator progressBar = new CircularProgressIndicator(this);
                // The progress indicator and the icon share 45 dp square params with weight 2,
                // matching the 8 left to the question column.
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
                lParams.height = dpToPx(45);
                lParams.width = dpToPx(45);
                anexoImageView.setPadding(padding, padding, padding, padding);
                anexoImageView.setLayoutParams(lParams);

                progressBar.setLayoutParams(lParams);
                progressBar.setVisibility(View.GONE);
                perguntaLayoutMain.addView(progressBar);
                perguntaLayoutMain.addView(anexoImageView);

                String caminhoArquivo = modeloChecklistPergunta.getPergunta().getCaminhoArquivo();
                // Example: "docs/Manual.PDF" gives the name "Manual.PDF" and the extension "pdf";
                // a name without a dot yields the whole lowercased name as its extension, which
                // gets the generic icon.
                String nomeArquivo = caminhoArquivo.substring(caminhoArquivo.lastIndexOf("/") + 1);
                String extensao = nomeArquivo.substring(nomeArquivo.lastIndexOf(".") + 1).toLowerCase();
                // The local copy is looked up by file name alone in the Downloads directory.
                File file = SDCardUtils.getSdCardFile(Environment.DIRECTORY_DOWNLOADS, nomeArquivo);
                anexoImageView.setImageDrawable(getIconeAnexo(extensao));

                progressBar.setMax(100);
                progressBar.setIndicatorSize(64);

                String[] EXTENSOES_IMAGEM = new String[]{"png", "jpg", "jpeg", "gif"};
                // Only png, jpg, jpeg and gif files already downloaded are loaded as a thumbnail;
                // other types keep the icon.
                if (Arrays.asList(EXTENSOES_IMAGEM).contains(extensao) && file.exists()) {
                    String path = "file://" + file.getAbsolutePath();
                    Glide.with(Main.getAppContext())
                            .load(Uri.parse(path))
                            .centerCrop()
                            .into(anexoImageView);
                }

                anexoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The file is checked on each tap: a missing file is downloaded with the
                        // progress indicator shown and the icon hidden, and DownloadS3AsyncTask
                        // receives both views; an existing file is opened.
                        if (!file.exists()) {
                            progressBar.setVisibility(View.VISIBLE);
                            anexoImageView.setVisibility(View.GONE);
                            anexoImageView.setImageDrawable(getIconeAnexo(extensao));
                            new DownloadS3AsyncTask(ChecklistAtividadeUI.this, progressBar, anexoImageView, modeloChecklistPergunta.getPergunta().getCaminhoArquivo(), null)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            abrirArquivo(nomeArquivo, file);
                        }
                    }
                });
            }
            // Conditioned questions are already inside the parent's column, so only top-level
            // blocks are added to ll.
            if (!modeloChecklistPergunta.getCondicionada()) {
                perguntaLayoutMain.addView(perguntaLayout);
                ll.addView(perguntaLayoutMain);
            }

            // A conditioned question with photos ends at its photo list, so the next one goes after it.
            if (modeloChecklistPergunta.getCondicionada() && layoutFotos.getParent() == perguntaLayout) {
                inicio = perguntaLayout.indexOfChild(layoutFotos);
            }

            // Creates or links the execution record and copies the widget's current value, so
            // validar and calcularPontos see restored values even if the user never edits them.
            preencherResposta(respostaFinal);

        } catch (Exception e) {
            Main.handleException(e);
            throw e;
        }
        return inicio;
    }

    /**
     * Example: 45 dp at density 3.0 is 135 px; at density 1.5 it is 67.5, rounded to 68.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Maps a lowercase extension to an icon; anything not listed gets the generic attachment icon.
     */
    private Drawable getIconeAnexo(String extensao) {
        if ("pdf".equals(extensao)) {
            return ContextCompat.getDrawable(this, R.drawable.ic_pdf);
        } else if ("ppt".equals(extensao) || "pptx".equals(extensao)) {
            return ContextCompat.getDrawable(this, R.drawable.ic_ppt);
        } else if ("doc".equals(extensao) || "docx".equals(extensao)) {
            return ContextCompat.getDrawable(this, R.drawable.ic_word);
        } else if ("txt".equals(extensao) || "rtf".equals(extensao)) {
            return ContextCompat.getDrawable(this, R.drawable.ic_txt);
        } else if ("xls".equals(extensao) || "xlsx".equals(extensao)) {
            return ContextCompat.getDrawable(this, R.drawable.ic_excel);
        } else if ("avi".equals(extensao) || "mov".equals(extensao)
                || "wmv".equals(extensao) || "mp4".equals(extensao)) {
            return ContextCompat.getDrawable(this, R.drawable.ic_video);
        } else {
            return ContextCompat.getDrawable(this, R.drawable.ic_anexo_pergunta);
        }
    }

    /**
     * Opens the local file in another app with ACTION_VIEW, a MIME type from the extension and a
     * URI from Utils.getUriFromFile with read permission granted. If no app handles it,
     * startActivity throws and a warning naming the file is shown.
     */
    private void abrirArquivo(String nomeArquivo, File file) {
        try {
            String extension = nomeArquivo.substring(nomeArquivo.lastIndexOf(".") + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Utils.getUriFromFile(Main.getAppContext(), file), mimeType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            UIUtils.createAlertDialog(ChecklistAtividadeUI.this, TipoAlerta.AVISO,
                    getString(R.string.erro_nenhum_aplicativo_abrir_arquivo_com_nome, file.getName()),
                    null, null, null).show();
        }
    }

    // Adiciona o botão de foto e o layout das fotos logo após a posição informada (-1 para o fim)
    private void adicionarLayoutFoto(ModeloChecklistPergunta modeloChecklistPergunta, LinearLayout perguntaLayout, LinearLayout layoutFotos,
                                     Button btMostrarCameraFoto, int posicao) {
        // Only photo questions get the button and list. With a position they go right after it, at
        // posicao + 1 and posicao + 2; with -1 they are appended. The caller moves inicio past
        // them afterwards.
        if (modeloChecklistPergunta.getPergunta().getFoto()) {
            if (posicao != -1) {
                // Tagged like the question, so they leave the screen with it when the option is unchecked.
                btMostrarCameraFoto.setTag(modeloChecklistPergunta.getTag());
                layoutFotos.setTag(modeloChecklistPergunta.getTag());
                perguntaLayout.addView(btMostrarCameraFoto, posicao + 1);
                perguntaLayout.addView(layoutFotos, posicao + 2);
            } else {
                perguntaLayout.addView(btMostrarCameraFoto);
                perguntaLayout.addView(layoutFotos);
            }
        }
    }

    /**
     * Position of the first direct child with the given view id, or -1 when none matches.
     */
    private int getIndex(LinearLayout l, int id) {
        int itemCount = l.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            if (l.getChildAt(i).getId() == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Drops every answer whose main widget is the removed view, deleting its stored photos first.
     * Titles and photo lists are no answer's widget, so they match nothing. Matches are collected
     * into removidos so respostas is not changed while it is iterated.
     */
    private void removerResposta(View view) {
        List<Resposta> removidos = new ArrayList<>();
        for (Resposta r : respostas) {
            View v = r.getView();

            if (v.equals(view)) {
                removidos.add(r);
                if (!r.getExecucaoModeloChecklist().getFotos().isEmpty()) {
                    // getViewFoto holds an image view, so only the photo records are deleted here;
                    // the photo list already left the screen with the removed views.
                    apagarFotos(r, r.getViewFoto());
                }
            }
        }

        respostas.removeAll(removidos);
    }

    /**
     * Removes every direct child of l whose tag equals the option, then the answers behind them.
     * Views are collected first because removing while looping by index would shift the remaining
     * children.
     */
    private void removerView(OpcaoPergunta o, LinearLayout l) {
        View viewRemover;
        List<View> viewRemovidas = new ArrayList<View>();
        int itemCount = l.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            viewRemover = l.getChildAt(i);
            if (viewRemover.getTag() != null && viewRemover.getTag().equals(o)) {
                viewRemovidas.add(viewRemover);
            }
        }

        for (View v : viewRemovidas) {
            l.removeView(v);
            removerResposta(v);
        }
    }

    /**
     * Appends one "codigo - descricao" line for a chosen product; families and groups use the same
     * format, suppliers and promoters a single field.
     */
    private void adicionarLayoutProduto(Produto produto, LinearLayout layoutProduto) {
        TextView promotorTextView = new TextView(this);
        promotorTextView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        promotorTextView.setText(produto.getCodigo() + " - " + produto.getDescricao());
        layoutProduto.addView(promotorTextView);
    }

    private void adicionarLayoutFamilia(Familia familia, LinearLayout layoutFamilia) {
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setText(familia.getCodigo() + " - " + familia.getDescricao());
        layoutFamilia.addView(tv);
    }

    private void adicionarLayoutGrupo(Grupo grupo, LinearLayout layoutGrupo) {
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setText(grupo.getCodigo() + " - " + grupo.getDescricao());
        layoutGrupo.addView(tv);
    }

    private void adicionarLayoutFornecedor(Fornecedor fornecedor, LinearLayout layoutFornecedor) {
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setText(fornecedor.getDescricao());
        layoutFornecedor.addView(tv);
    }

    private void adicionarLayoutPromotor(Promotor promotor, LinearLayout layoutPromotor) {
        TextView promotorTextView = new TextView(this);
        promotorTextView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        promotorTextView.setText(promotor.getNome());
        layoutPromotor.addView(promotorTextView);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
        super.onResume();
        // Checks the device's automatic date and time setting each time the screen comes back.
        Utils.validarDataHoraAutomatica(this);
        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
        // Key names must match those read in onCreate. The atividade is stored by id; questions
        // and typed answers are not kept, and onCreate rebuilds them from the database.
        super.onSaveInstanceState(outState);

        if (atividade != null) {
            outState.putSerializable("ATIVIDADE", atividade.getId());
        }

        if (modeloChecklist != null) {
            outState.putSerializable("MODELO_CHECKLIST", modeloChecklist);
        }

        if (notificacao != null) {
            outState.putSerializable("NOTIFICACAO", notificacao);
        }

        if (checklist != null) {
            outState.putSerializable("CHECKLIST", checklist);
        }

        if (fotoCapturada != null) {
            outState.putSerializable("FOTO_CAPTURADA", fotoCapturada);
        }

        if (dataFoto != null) {
            outState.putSerializable("DATA_FOTO", dataFoto);
        }

        if (relacionamentoLojaPerfeita != null) {
            outState.putSerializable("TRELACIONAMENTO_LOJA_PERFEITA", relacionamentoLojaPerfeita);
        }

        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
    }


    /**
     * Handles the camera and the search screens. The database is reopened first, since onStop
     * closed it while the other screen was in front.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);
        super.onActivityResult(requestCode, resultCode, intent);
        checklistAtividadeUIHelper.openDB(this);

        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A successful capture goes on to the tag dialog, which calls resultadoFoto.
                chamarModalTagFoto();
            } else if (resultCode == RESULT_CANCELED) {
                // Retaking an existing photo does not set these fields, so cancelling a retake
                // leaves the old image in place.
                if (layoutFotoSelecionado != null && ivFotoSelecionado != null) {
                    layoutFotoSelecionado.removeView(ivFotoSelecionado);
                }
                Toast.makeText(this, getString(R.string.msg_foto_nao_capturada_cancelada), Toast.LENGTH_SHORT).show();
            } else {
                if (layoutFotoSelecionado != null && ivFotoSelecionado != null) {
                    layoutFotoSelecionado.removeView(ivFotoSelecionado);
                }
                Toast.makeText(this, getString(R.string.msg_foto_nao_capturada) + " " + resultCode, Toast.LENGTH_SHORT).show();
            }

            // Cleared after every camera result, so a later capture never removes a stale
            // placeholder.
            layoutFotoSelecionado = null;
            ivFotoSelecionado = null;

        } else if (requestCode == PROCURAR_CLIENTE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                Cliente cliente = (Cliente) intent.getSerializableExtra("CLIENTE");

                // The chosen client is stored on the answer and shown as "id - razão social";
                // preencherResposta then writes its id.
                if (cliente != null && respostaSelecionada != null) {
                    respostaSelecionada.setCliente(cliente);
                    ((EditText) respostaSelecionada.getView()).setText(cliente.getId() + " - " + cliente.getRazaoSocial());

                    preencherResposta(respostaSelecionada);
                    if (respostaSelecionada != null && btFotoSelecionada != null && respostaSelecionada.getModeloChecklistPergunta().getPergunta().getFoto()) {
                        btFotoSelecionada.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (requestCode == PROCURAR_PRODUTO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // The four search types share this request code, so each extra is checked and any
                // one present is added to the current answer and its list.
                Produto produto = (Produto) intent.getSerializableExtra("PRODUTO");
                if (produto != null) {
                    respostaSelecionada.getProdutos().add(produto);

                    preencherResposta(respostaSelecionada);
                    if (layoutProdutoSelecionado != null) {
                        adicionarLayoutProduto(produto, layoutProdutoSelecionado);
                    }
                    if (respostaSelecionada != null && btFotoSelecionada != null && respostaSelecionada.getModeloChecklistPergunta().getPergunta().getFoto()) {
                        btFotoSelecionada.setVisibility(View.VISIBLE);
                    }
                }

                Familia familia = (Familia) intent.getSerializableExtra("FAMILIA");
                if (familia != null) {
                    respostaSelecionada.getFamilias().add(familia);
                    preencherResposta(respostaSelecionada);
                    if (layoutFamiliaSelecionado != null) {
                        adicionarLayoutFamilia(familia, layoutFamiliaSelecionado);
                    }
                    if (respostaSelecionada != null && btFotoSelecionada != null && respostaSelecionada.getModeloChecklistPergunta().getPergunta().getFoto()) {
                        btFotoSelecionada.setVisibility(View.VISIBLE);
                    }
                }

                Grupo grupo = (Grupo) intent.getSerializableExtra("GRUPO");
                if (grupo != null) {
                    respostaSelecionada.getGrupos().add(grupo);
                    preencherResposta(respostaSelecionada);
                    if (layoutGrupoSelecionado != null) {
                        adicionarLayoutGrupo(grupo, layoutGrupoSelecionado);
                    }
                    if (respostaSelecionada != null && btFotoSelecionada != null && respostaSelecionada.getModeloChecklistPergunta().getPergunta().getFoto()) {
                        btFotoSelecionada.setVisibility(View.VISIBLE);
                    }
                }

                Fornecedor fornecedor = (Fornecedor) intent.getSerializableExtra("FORNECEDOR");
                if (fornecedor != null) {
                    respostaSelecionada.getFornecedores().add(fornecedor);
                    preencherResposta(respostaSelecionada);
                    if (layoutFornecedorSelecionado != null) {
                        adicionarLayoutFornecedor(fornecedor, layoutFornecedorSelecionado);
                    }
                    if (respostaSelecionada != null && btFotoSelecionada != null && respostaSelecionada.getModeloChecklistPergunta().getPergunta().getFoto()) {
                        btFotoSelecionada.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (requestCode == PROCURAR_PROMOTOR_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // The chosen promoter replaces the previous one; the field shows only the name
                // here.
                Promotor promotor = (Promotor) intent.getSerializableExtra("PROMOTOR");
                if (promotor != null) {
                    respostaSelecionada.setPromotor(promotor);
                    ((EditText) respostaSelecionada.getView()).setText(promotor.getNome());

                    preencherResposta(respostaSelecionada);
                    if (respostaSelecionada != null && btFotoSelecionada != null && respostaSelecionada.getModeloChecklistPergunta().getPergunta().getFoto()) {
                        btFotoSelecionada.setVisibility(View.VISIBLE);
                    }
                }
            }
            PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);

        }
    }

    /**
     * Picks the client from the context (the atividade's route, the notificacao, or the
     * checklist's route) and shows the photo tag dialog. Confirming passes the chosen tag to
     * resultadoFoto; the second button processes the photo without a tag and closes the dialog.
     * When criarDialogTagFoto returns false the photo is processed at once without a tag.
     */
    public void chamarModalTagFoto() {
        PromoterLog.log(this, getClass().getName(), "passou pelo chamarModalTagFoto", false);

        Cliente cliente = null;

        if (atividade != null) {
            PromoterLog.log(this, getClass().getName(), "passou pelo chamarModalTagFoto - " + atividade, false);
            cliente = atividade.getRoteiroRotina().getRoteiro().getCliente();
        } else if (notificacao != null) {
            cliente = notificacao.getCliente();
        } else if (checklist != null) {
            PromoterLog.log(this, getClass().getName(), "passou pelo chamarModalTagFoto - " + checklist, false);
            cliente = checklist.getRoteiro().getCliente();
        }

        final DialogTagFotoUtils modalTagFoto = new DialogTagFotoUtils(checklistAtividadeUIHelper.getDb(), this, tipoFotoCapturada, atividade, cliente);

        if (!modalTagFoto.criarDialogTagFoto(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PromoterLog.log(ChecklistAtividadeUI.this, getClass().getName(), "passou pelo chamarModalTagFoto - onClick 1", false);
                TagFoto tagFoto = modalTagFoto.getTagfotoSelecionada();
                resultadoFoto(tagFoto);
            }
        },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PromoterLog.log(ChecklistAtividadeUI.this, getClass().getName(), "passou pelo chamarModalTagFoto - onClick 2", false);
                        resultadoFoto(null);
                        modalTagFoto.fecharModal();
                    }
                })) {
            PromoterLog.log(this, getClass().getName(), "passou pelo chamarModalTagFoto - resultadoFoto 3", false);
            resultadoFoto(null);
        }
    }

    /**
     * Finishes a capture: optionally watermarks and reduces the file, builds a Foto and puts it
     * into the selected answer's photo list, then shows it in the placeholder or retaken image.
     * Any exception is reported with the capture error message.
     */
    private void resultadoFoto(TagFoto tagFoto) {
        try {
            String marcaDagua = null;
            // Watermark preference; the text is built from the context's client and, when present,
            // family and category.
            boolean isMarcaDagua = Utils.getPreferencia(Boolean.class, this, "MARCA_DAGUA_FOTO");
            if (isMarcaDagua) {
                Cliente cliente = null;
                Familia familia = null;
                Categoria categoria = null;
                if (atividade != null) {
                    cliente = atividade.getRoteiroRotina().getRoteiro().getCliente();
                    familia = atividade.getFamilia();
                    if (atividade.getProduto() != null) {
                        categoria = atividade.getProduto().getCategoria();
                    }
                } else if (notificacao != null) {
                    cliente = notificacao.getCliente();
                    if (notificacao.getProduto() != null) {
                        familia = notificacao.getProduto().getFamilia();
                        categoria = notificacao.getProduto().getCategoria();

                    }

                } else if (checklist != null) {
                    cliente = checklist.getRoteiro().getCliente();
                }
                marcaDagua = (new GeraTextoMarcaDagua(this)).gerar(cliente, familia, categoria);
            }

            PromoterLog.log(this, getClass().getName(), "chamou resultadoFoto" + fotoCapturada, false);
            if (fotoCapturada != null) {

                // Photo password from VerificaSenhaFoto; its getSenhaOuPathImagem value is passed
                // to reduzirFoto, and the password is linked to the photo only when it has an id.
                SenhaFoto senhaFoto = (new VerificaSenhaFoto(checklistAtividadeUIHelper.getDb(), atividade, respostaSelecionada)).verificar(true);

                // reduzirFoto receives the captured file, the capture date, the watermark text and
                // the password value, and reports success; on false no Foto is recorded and an
                // error is shown.
                if (FotoUtils.reduzirFoto(fotoCapturada, isMarcaDagua, dataFoto, marcaDagua, senhaFoto.getSenhaOuPathImagem(), false)) {
                    PromoterLog.log(this, getClass().getName(), "passou pelo reduzir foto", false);
                    Foto foto = new Foto();
                    foto.setData(dataFoto);
                    foto.setPath(fotoCapturada.getPath());
                    foto.setNome(fotoCapturada.getName());
                    // Every photo taken here is typed PERGUNTA and starts ABERTA and
                    // unsynchronised, whatever tipoFotoCapturada held.
                    foto.setStatus(Foto.StatusFoto.ABERTA);
                    foto.setTipo(Foto.TipoFoto.PERGUNTA);
                    if (tagFoto != null) {
                        foto.setTagFoto(tagFoto);
                    }

                    if(senhaFoto.getId()!=null){
                        foto.setSenhaFoto(senhaFoto);
                    }

                    foto.setSincronizado(false);

                    if (atividade != null) {
                        foto.setAtividade(atividade);
                    }

                    // Without a target view the Foto is built but not attached to any answer.
                    if (respostaSelecionada != null && respostaSelecionada.getViewFoto() != null) {
                        // Tag -1 marks a new placeholder, so the photo is appended. Any other tag
                        // is the index of an existing photo: its stored record is deleted when it
                        // has an id, and the new photo replaces it at that index.
                        if ((int) respostaSelecionada.getViewFoto().getTag() == -1) {
                            respostaSelecionada.getExecucaoModeloChecklist().getFotos().add(foto);
                        } else {

                            // Example: retaking the photo tagged 1 deletes the stored record at
                            // index 1 when it has an id, then sets the new photo at index 1.
                            int index = (int) respostaSelecionada.getViewFoto().getTag();
                            Foto fotoAntiga = respostaSelecionada.getExecucaoModeloChecklist().getFotos().get(index);
                            if(fotoAntiga != null && fotoAntiga.getId() != null){
                                checklistAtividadeUIHelper.apagarFoto(fotoAntiga);
                            }
                            respostaSelecionada.getExecucaoModeloChecklist().getFotos().set(index, foto);
                        }
                        // Loads the new file into the same view that started the capture.
                        exibirFoto(foto, (ImageView) respostaSelecionada.getViewFoto());
                    }

                } else {
                    UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_salvar_foto), null, null, null).show();
                }
            } else {
                UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_capturar_foto), null, null, null).show();
            }
        } catch (Exception e) {
            Main.handleException(e);
            UIUtils.createAlertDialog(ChecklistAtividadeUI.this, TipoAlerta.ERRO,
                    getString(R.string.erro_capturar_foto) + ": " + e.getMessage(), null, null, null).show();

        }
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
        super.onRestart();
        // Reopens the database closed in onStop.
        checklistAtividadeUIHelper.openDB(this);
        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
        super.onStop();
        // Closes the database whenever the screen stops being visible; onRestart and
        // onActivityResult reopen it.
        checklistAtividadeUIHelper.close();
        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    /**
     * Returns the error text for one answer; empty means valid. A mandatory answer needs a value
     * other than "" or "-1" (the value of an unchecked radio group or of no city) and must pass
     * the mask and e-mail checks. Every answer, mandatory or not, must satisfy its photo rule.
     */
    private StringBuilder temErro(Resposta resposta) {
        final StringBuilder erro = new StringBuilder();
        if (resposta.getPergunta().getObrigatorio()) {
            if (resposta.getExecucaoModeloChecklist() == null || resposta.getExecucaoModeloChecklist().getValor() == null || resposta.getExecucaoModeloChecklist().getValor().equals("") || resposta.getExecucaoModeloChecklist().getValor().equals("-1")) {

                erro.append(getString(R.string.erro_resposta_obrigatoria, resposta.getPergunta().getDescricao()));
                erro.append("\n\n");
            }

            String mascara = resposta.getModeloChecklistPergunta().getPergunta().getMascara();

            // Only these two mask strings trigger a check, through Utils.validarCNPJ and
            // Utils.validarCPF; other masks are not validated here.
            if (mascara != null && mascara.equals("99.999.999/9999-99")) {
                if (resposta.getExecucaoModeloChecklist() != null && !Utils.validarCNPJ(resposta.getExecucaoModeloChecklist().getValor())) {
                    erro.append(resposta.getPergunta().getDescricao() + " " + getString(R.string.str_invalido));
                    erro.append(" " + getString(R.string.str_devera_ser_no_formato));
                    erro.append(" " + mascara);
                    erro.append("\n\n");
                }
            } else if (mascara != null && mascara.equals("999.999.999-99")) {
                if (resposta.getExecucaoModeloChecklist() != null && !Utils.validarCPF(resposta.getExecucaoModeloChecklist().getValor())) {
                    erro.append(resposta.getPergunta().getDescricao() + " " + getString(R.string.str_invalido));
                    erro.append(" " + getString(R.string.str_devera_ser_no_formato));
                    erro.append(" " + mascara);
                    erro.append("\n\n");
                }
            }

            // The e-mail format is checked only for mandatory e-mail questions that have a record.
            if (resposta.getModeloChecklistPergunta().getPergunta().getTipoCampoResposta().equals(TipoCampoResposta.EMAIL)
                    && (resposta.getExecucaoModeloChecklist() != null && !Utils.validarEmail(resposta.getExecucaoModeloChecklist().getValor()))) {
                erro.append(resposta.getPergunta().getDescricao() + " " + getString(R.string.str_invalido));
                erro.append(" " + getString(R.string.str_devera_ser_no_formato));
                erro.append(" " + getString(R.string.erro_email_invalido));
                erro.append("\n\n");
            }

            validarRespostaComFoto(erro, resposta);
        }

        else {
            validarRespostaComFoto(erro, resposta);
        }
        return erro;
    }

    /**
     * Dispatches the photo rule by answer type and appends the "needs a photo" message when it
     * fails; types not listed use the generic rule.
     */
    private void validarRespostaComFoto(StringBuilder erro, Resposta resposta) {
        if (resposta.getPergunta().getTipoCampoResposta().equals(TipoCampoResposta.INTEGER)) {
            if (!validarRespostaInteiroComFoto(resposta)) {
                erro.append(resposta.getPergunta().getDescricao() + " " + getString(R.string.erro_precisa_uma_foto));
                erro.append("\n\n");
            }
        } else if (resposta.getPergunta().getTipoCampoResposta().equals(TipoCampoResposta.TRUE_FALSE)) {
            if (!validarRespostaSimNaoComFoto(resposta)) {
                erro.append(resposta.getPergunta().getDescricao() + " " + getString(R.string.erro_precisa_uma_foto));
                erro.append("\n\n");
            }
        } else if (resposta.getPergunta().getTipoCampoResposta().equals(TipoCampoResposta.CHECKBOX)) {
            if (!validarRespostaCheckboxComFoto(resposta)) {
                erro.append(resposta.getPergunta().getDescricao() + " " + getString(R.string.erro_precisa_uma_foto));
                erro.append("\n\n");
            }
        } else if (resposta.getPergunta().getTipoCampoResposta().equals(TipoCampoResposta.RADIOBUTTON)) {
            if (!validarRespostaRadioButtonComFoto(resposta)) {
                erro.append(resposta.getPergunta().getDescricao() + " " + getString(R.string.erro_precisa_uma_foto));
                erro.append("\n\n");
            }
        } else if (!validarRespostaComFoto(resposta)) {
                erro.append(resposta.getPergunta().getDescricao() + " " + getString(R.string.erro_precisa_uma_foto));
                erro.append("\n\n");
            }
    }

    /**
     * Passes unless the question takes photos, the stored integer is above zero and no photo is
     * stored. Example: "5" with no photos fails; "0" or "" passes. Once the empty case is
     * excluded, Long.parseLong expects a numeric value.
     */
    private boolean validarRespostaInteiroComFoto(Resposta resposta) {
        if (resposta.getExecucaoModeloChecklist() == null || !resposta.getPergunta().getFoto() || resposta.getExecucaoModeloChecklist().getValor().equals("")) {
            return true;
        }
        long valor = Long.parseLong(resposta.getExecucaoModeloChecklist().getValor());
        return resposta.getExecucaoModeloChecklist() == null || valor <= 0 || !resposta.getExecucaoModeloChecklist().getFotos().isEmpty();
    }

    /**
     * Fails only when the question takes photos, the stored value is "1" (Sim) and no photo is
     * stored; "0" or "-1" always passes.
     */
    private boolean validarRespostaSimNaoComFoto(Resposta resposta) {
        return resposta.getExecucaoModeloChecklist() == null || !resposta.getPergunta().getFoto() || !resposta.getExecucaoModeloChecklist().getValor().equals("1") || !resposta.getExecucaoModeloChecklist().getFotos().isEmpty();
    }

    /**
     * Fails when the question takes photos, at least one option is checked (the value is
     * non-empty, e.g. "5;") and the answer has no photos.
     */
    private boolean validarRespostaCheckboxComFoto(Resposta resposta) {
        return resposta.getExecucaoModeloChecklist() == null || !resposta.getPergunta().getFoto() || resposta.getExecucaoModeloChecklist().getValor().isEmpty() || !resposta.getFotos().isEmpty();
    }

    /**
     * Walks the group's buttons and fails when one is checked on a photo question that has no
     * photos. It reads the live widget rather than the stored value.
     */
    private boolean validarRespostaRadioButtonComFoto(Resposta resposta) {
        RadioGroup radioGroup = (RadioGroup) resposta.getView();
        if (radioGroup != null) {
            for(int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                if (radioButton != null) {
                    if (TipoCampoResposta.TRUE_FALSE.equals(resposta.getPergunta().getTipoCampoResposta())) {
                        if (radioButton.isChecked() && radioButton.getText().toString().trim().equalsIgnoreCase("sim") && resposta.getPergunta().getFoto() && resposta.getFotos().isEmpty()) {
                            return false;
                        }
                    } else if (TipoCampoResposta.RADIOBUTTON.equals(resposta.getPergunta().getTipoCampoResposta())) {
                        if (radioButton.isChecked() && resposta.getPergunta().getFoto() && resposta.getFotos().isEmpty()) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Generic rule: passes without a record, for questions without photos, for a null or empty
     * value, or when photos exist.
     */
    private boolean validarRespostaComFoto(Resposta resposta) {
        return resposta.getExecucaoModeloChecklist() == null || (!resposta.getPergunta().getFoto() || (resposta.getExecucaoModeloChecklist().getValor() == null) || (resposta.getExecucaoModeloChecklist().getValor().isEmpty()) || (!resposta.getFotos().isEmpty()));
    }

    /**
     * Refreshes and checks every answer, collecting error text. Valid answers without a
     * relationship are saved inside the loop, so they are stored even when another answer fails;
     * for a notification they are saved only on the final save. Answers with a relationship are
     * saved afterwards, and only when every answer passed.
     */
    private StringBuilder validar(boolean finalizacao) {
        final StringBuilder erro = new StringBuilder();
        boolean modificou = false;
        for (Resposta resposta : respostas) {
            preencherResposta(resposta);

            StringBuilder sb = temErro(resposta);
            if (sb.length() == 0) {
                if(resposta.getRelacionamentoLojaPerfeita()== null) {
                    if (finalizacao || notificacao == null) {
                        modificou |= salvarResposta(resposta);
                    }
                }
            } else {
                erro.append(sb);
            }
        }
        if (erro.length() == 0) {
            // When nothing was saved, the event is reported through Main.handleException with the
            // context id, without stopping the save.
            if (!modificou) {
                String msg = "";
                if (atividade != null) {
                    msg = " atividade "+atividade.getId();
                }
                else if (notificacao != null) {
                    msg = " notificação "+notificacao.getId();
                }
                else if (modeloChecklist != null) {
                    msg = " modeloChecklist "+modeloChecklist.getId();
                }
                else if (checklist != null) {
                    msg = " checklist "+checklist.getId();
                }
                Main.handleException(new PromoterException("Salvou o checklist "+msg+" sem responder nenhuma pergunta"));
            }

            for (Resposta resposta : respostas) {
                if(resposta.getRelacionamentoLojaPerfeita()!= null) {
                    salvarResposta(resposta);
                }
            }
        }
        return erro;
    }

    /**
     * Saves only a value that is non-blank and not "-1", returning true in that case and false
     * otherwise. INTEGER, TRUE_FALSE and CHECKBOX are saved only when their photo rule holds;
     * other types always. The target follows the order atividade, notificacao, modeloChecklist,
     * checklist, and a standalone answer is also given the current time.
     */
    private boolean salvarResposta(Resposta resposta) {
        Date ultima = new Date();
        if (resposta.getExecucaoModeloChecklist().getValor() != null && !resposta.getExecucaoModeloChecklist().getValor().trim().equals("") && !resposta.getExecucaoModeloChecklist().getValor().trim().equals("-1")) {
            if (resposta.getPergunta().getTipoCampoResposta().equals(TipoCampoResposta.INTEGER)) {
                if (validarRespostaInteiroComFoto(resposta)) {
                    if (atividade != null) {
                        checklistAtividadeUIHelper.salvarAtividade(resposta);
                    } else if (notificacao != null) {
                        checklistAtividadeUIHelper.salvarNotificacao(resposta);
                    } else if (modeloChecklist != null) {
                        checklistAtividadeUIHelper.salvarAvulso(resposta, ultima);
                    } else if (checklist != null) {
                        checklistAtividadeUIHelper.salvarEntradaSaida(resposta);
                    }
                }
            } else if (resposta.getPergunta().getTipoCampoResposta().equals(TipoCampoResposta.TRUE_FALSE)) {
                if (validarRespostaSimNaoComFoto(resposta)) {
                    if (atividade != null) {
                        checklistAtividadeUIHelper.salvarAtividade(resposta);
                    } else if (notificacao != null) {
                        checklistAtividadeUIHelper.salvarNotificacao(resposta);
                    } else if (modeloChecklist != null) {
                        checklistAtividadeUIHelper.salvarAvulso(resposta, ultima);
                    } else if (checklist != null) {
                        checklistAtividadeUIHelper.salvarEntradaSaida(resposta);
                    }
                }
            } else if (resposta.getPergunta().getTipoCampoResposta().equals(TipoCampoResposta.CHECKBOX)) {
                if (validarRespostaCheckboxComFoto(resposta)) {
                    if (atividade != null) {
                        checklistAtividadeUIHelper.salvarAtividade(resposta);
                    } else if (notificacao != null) {
                        checklistAtividadeUIHelper.salvarNotificacao(resposta);
                    } else if (modeloChecklist != null) {
                        checklistAtividadeUIHelper.salvarAvulso(resposta, ultima);
                    } else if (checklist != null) {
                        checklistAtividadeUIHelper.salvarEntradaSaida(resposta);
                    }
                }
            } else {
                if (atividade != null) {
                    checklistAtividadeUIHelper.salvarAtividade(resposta);
                } else if (notificacao != null) {
                    checklistAtividadeUIHelper.salvarNotificacao(resposta);
                } else if (modeloChecklist != null) {
                    checklistAtividadeUIHelper.salvarAvulso(resposta, ultima);
                } else if (checklist != null) {
                    checklistAtividadeUIHelper.salvarEntradaSaida(resposta);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Links the answer to the context's execution record, creating it when absent, then copies the
     * widget's current value into it. The context order here is atividade, modeloChecklist,
     * notificacao, checklist.
     */
    private void preencherResposta(Resposta resposta) {

        if (atividade != null) {
            if (resposta.getExecucaoModeloChecklistAtividade() == null) {
                resposta.setExecucaoModeloChecklistAtividade(new ExecucaoModeloChecklistAtividade());
            }
            resposta.getExecucaoModeloChecklistAtividade().setAtividade(atividade);
            resposta.getExecucaoModeloChecklistAtividade().setPergunta(resposta.getPergunta());
        } else if (modeloChecklist != null) {
            if (resposta.getExecucaoModeloChecklistAvulso() == null) {
                resposta.setExecucaoModeloChecklistAvulso(new ExecucaoModeloChecklistAvulso());
            }
            resposta.getExecucaoModeloChecklistAvulso().setModeloChecklistPergunta(resposta.getModeloChecklistPergunta());
        } else if (notificacao != null) {
            if (resposta.getExecucaoModeloChecklistNotificacao() == null) {
                resposta.setExecucaoModeloChecklistNotificacao(new ExecucaoModeloChecklistNotificacao());
            }
            resposta.getExecucaoModeloChecklistNotificacao().setNotificacao(notificacao);
            resposta.getExecucaoModeloChecklistNotificacao().setModeloChecklistPergunta(resposta.getModeloChecklistPergunta());
        } else if (checklist != null) {
            if (resposta.getExecucaoChecklist() == null) {
                resposta.setExecucaoChecklist(new ExecucaoChecklist());
            }
            resposta.getExecucaoChecklist().setChecklist(checklist);
            resposta.getExecucaoChecklist().setPergunta(resposta.getPergunta());
        }
        // The relationship is copied on every call, null when the screen has none; validar uses it
        // to delay saving.
        resposta.setRelacionamentoLojaPerfeita(relacionamentoLojaPerfeita);

        switch (resposta.getPergunta().getTipoCampoResposta()) {
            case STRING: {
                EditText tipoEditText = (EditText) resposta.getView();
                if (tipoEditText != null) {
                    resposta.getExecucaoModeloChecklist().setValor(tipoEditText.getText().toString());
                }
                break;
            }
            // Example: checked ids 5 and 7 give "5;7;"; no checked box gives "".
            case CHECKBOX: {
                CheckBoxGroup checkBox = (CheckBoxGroup) resposta.getView();
                if (checkBox != null) {
                    List<Integer> checked = checkBox.getCheckedItems();
                    StringBuffer sb = new StringBuffer();
                    for (Integer i : checked) {
                        sb.append(i);
                        sb.append(";");
                    }
                    resposta.getExecucaoModeloChecklist().setValor(sb.toString());
                }
                break;
            }
            case DATA_TIME: {
                EditText dataT = (EditText) resposta.getView();
                if (dataT != null) {
                    resposta.getExecucaoModeloChecklist().setValor(dataT.getText().toString());
                }
                break;
            }
            case DATE: {
                EditText data = (EditText) resposta.getView();
                if (data != null) {
                    resposta.getExecucaoModeloChecklist().setValor(data.getText().toString());
                }
                break;
            }
            case DOUBLE: {
                EditText tipoEditText = (EditText) resposta.getView();
                if (tipoEditText != null) {
                    resposta.getExecucaoModeloChecklist().setValor(tipoEditText.getText().toString());
                }
                break;
            }
            case INTEGER: {
                EditText tipoEditText = (EditText) resposta.getView();
                if (tipoEditText != null) {
                    resposta.getExecucaoModeloChecklist().setValor(tipoEditText.getText().toString());
                }
                break;
            }
            // The checked button id, which is the option id; -1 when none is checked.
            case RADIOBUTTON: {
                RadioGroup rb = (RadioGroup) resposta.getView();
                if (rb != null) {
                    resposta.getExecucaoModeloChecklist().setValor(String.valueOf(rb.getCheckedRadioButtonId()));
                }
                break;
            }
            case TIME: {
                EditText time = (EditText) resposta.getView();
                if (time != null) {
                    resposta.getExecucaoModeloChecklist().setValor(time.getText().toString());
                }
                break;
            }
            // Stored as "1" for Sim, "0" for Não and "-1" for neither, the strings the restore and
            // the photo rule compare against.
            case TRUE_FALSE: {
                RadioGroup rb = (RadioGroup) resposta.getView();
                if (rb != null) {
                    resposta.getExecucaoModeloChecklist().setValor(String.valueOf(rb.getCheckedRadioButtonId()));
                }
                break;
            }
            case EMAIL: {
                EditText email = (EditText) resposta.getView();
                if (email != null) {
                    resposta.getExecucaoModeloChecklist().setValor(email.getText().toString());
                }
                break;
            }
            // The selected city's id, or "-1" when the spinner has no selected item.
            case CIDADE: {
                Spinner cidade = (Spinner) resposta.getView();
                if (cidade != null) {
                    if(cidade.getSelectedItem() != null) {
                        resposta.getExecucaoModeloChecklist().setValor(String.valueOf(((Cidade) cidade.getSelectedItem()).getId()));
                    }else {
                        resposta.getExecucaoModeloChecklist().setValor("-1");
                    }
                }

                break;
            }
            // Search-based answers are written only once a value was chosen; until then the record
            // keeps whatever it held.
            case CLIENTE: {
                if (resposta.getCliente() != null) {
                    resposta.getExecucaoModeloChecklist().setValor(String.valueOf(resposta.getCliente().getId()));
                }
                break;
            }
            // Example: products 12 and 40 give "12;40;", the form read back when restoring.
            case PRODUTO: {
                if (!resposta.getProdutos().isEmpty()) {
                    StringBuilder produtosId = new StringBuilder();
                    for (Produto produto : resposta.getProdutos()) {
                        produtosId.append(produto.getId());
                        produtosId.append(";");
                    }
                    resposta.getExecucaoModeloChecklist().setValor(produtosId.toString());
                }
                break;
            }
            case FAMILIA: {
                if (!resposta.getFamilias().isEmpty()) {
                    StringBuilder familiasId = new StringBuilder();
                    for (Familia familia : resposta.getFamilias()) {
                        familiasId.append(familia.getId());
                        familiasId.append(";");
                    }
                    resposta.getExecucaoModeloChecklist().setValor(familiasId.toString());
                }
                break;
            }
            case GRUPO: {
                if (!resposta.getGrupos().isEmpty()) {
                    StringBuilder gruposId = new StringBuilder();
                    for (Grupo grupo : resposta.getGrupos()) {
                        gruposId.append(grupo.getId());
                        gruposId.append(";");
                    }
                    resposta.getExecucaoModeloChecklist().setValor(gruposId.toString());
                }
                break;
            }
            case FORNECEDOR: {
                if (!resposta.getFornecedores().isEmpty()) {
                    StringBuilder fornecedoresId = new StringBuilder();
                    for (Fornecedor fornecedor : resposta.getFornecedores()) {
                        fornecedoresId.append(fornecedor.getId());
                        fornecedoresId.append(";");
                    }
                    resposta.getExecucaoModeloChecklist().setValor(fornecedoresId.toString());
                }
                break;
            }
            case PROMOTOR: {
                if (resposta.getPromotor() != null) {
                    resposta.getExecucaoModeloChecklist().setValor(String.valueOf(resposta.getPromotor().getId()));
                }
                break;
            }
        }
    }

    /**
     * Writes the date into the field remembered by showDatePickerDialog and shows the camera
     * button for photo questions; other views are ignored. The answer's value is read from the
     * field later by preencherResposta.
     */
    @Override
    public void onDatePicked(Date date) {
        PromoterLog.log(this, getClass().getName(), "onDatePicked iniciado", false);
        if (viewSelecionada instanceof EditText) {
            ((EditText) viewSelecionada).setText(Utils.formatarDate(date, "dd/MM/yyyy"));
            if (respostaSelecionada != null && btFotoSelecionada != null && respostaSelecionada.getModeloChecklistPergunta().getPergunta().getFoto()) {
                btFotoSelecionada.setVisibility(View.VISIBLE);
            }
        }
        PromoterLog.log(this, getClass().getName(), "onDatePicked finalizado", false);
    }

    /**
     * Remembers the tapped field before showing the picker, which calls onDatePicked on this
     * activity.
     */
    public void showDatePickerDialog(View v) {
        viewSelecionada = v;
        DatePickerFragment newFragment = new DatePickerFragment(this, getString(R.string.str_selecione_data));
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public void showTimePickerDialog(View v) {
        viewSelecionada = v;
        TimePickerFragment newFragment = new TimePickerFragment(this);
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Writes the time as "%H:%M"; for example, 9:05 becomes "09:05".
     */
    @Override
    public void onTimePicked(Time time) {
        PromoterLog.log(this, getClass().getName(), "onTimePicked iniciado", false);
        if (viewSelecionada instanceof EditText) {
            ((EditText) viewSelecionada).setText(time.format("%H:%M"));
            if (respostaSelecionada != null && btFotoSelecionada != null && respostaSelecionada.getModeloChecklistPergunta().getPergunta().getFoto()) {
                btFotoSelecionada.setVisibility(View.VISIBLE);
            }
        }
        PromoterLog.log(this, getClass().getName(), "onTimePicked finalizado", false);
    }

    /**
     * Loads all states into estados and into the spinner; nothing changes when the helper returns
     * null.
     */
    public void carregaEstado(Spinner spinner) {
        if ((estados = checklistAtividadeUIHelper.getListaEstado()) != null) {
            SpinnerEstadoAdapter adapter = new SpinnerEstadoAdapter(estados, this, false);

            spinner.setAdapter(adapter);
            spinner.setPrompt(getString(R.string.selecione_o_estado));
        }
    }

    /**
     * Loads the state's cities into cidades and a new adapter, then re-selects the previous city
     * at its new index plus one. Example: a previous city missing from the new list gives indexOf
     * -1 and position 0, which the listeners treat as no city. A null state does nothing.
     */
    public void carregaCidade(Estado _estado, Spinner spinner) {

        if (_estado == null) {
            return;
        }

        if((cidades = checklistAtividadeUIHelper.getListaCidade(_estado)) != null) {
            Cidade cidadeSelecionada = (Cidade) spinner.getSelectedItem();
            SpinnerCidadeAdapter adapter = new SpinnerCidadeAdapter(cidades, this, false);

            spinner.setAdapter(adapter);
            spinner.setPrompt(getString(R.string.selecione_a_cidade));

            if (cidadeSelecionada != null) {
                spinner.setSelection(cidades.indexOf(cidadeSelecionada) + 1);
            }
        }
    }

    /**
     * Camera-icon placeholder with TableRow params (weight 1, centred, 5 px top margin). Its
     * default click listener does nothing; saved photos replace it with a retake listener, while
     * placeholders from the "more photo" button keep it.
     */
    public ImageView criarImageView() {
        PromoterLog.log(this, getClass().getName(), "chamou criarImageView", false);
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_camera));

        TableRow.LayoutParams params = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.topMargin = 5;
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        return imageView;
    }

    /**
     * Picks the target file from the context and the capture time, stores the type, saves the
     * answers through salvar(false), then asks the camera app to write the full image to that file
     * through EXTRA_OUTPUT. With no context set, fotoCapturada keeps its previous value.
     */
    public void chamarCamera(Foto.TipoFoto tipoFoto) {
        PromoterLog.log(this, getClass().getName(), "chamou chamarCamera", false);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        dataFoto = new Date();

        if (atividade != null) {
            PromoterLog.log(this, getClass().getName(), "chamou chamarCamera " + atividade, false);
            fotoCapturada = new File(FotoUtils.getCaminho(atividade, tipoFoto, dataFoto));
            PromoterLog.log(this, getClass().getName(), "chamou chamarCamera " + fotoCapturada, false);
        } else if (notificacao != null) {
            fotoCapturada = new File(FotoUtils.getCaminho(notificacao, tipoFoto, dataFoto));
        } else if (modeloChecklist != null) {
            PromoterLog.log(this, getClass().getName(), "chamou chamarCamera " + modeloChecklist, false);
            fotoCapturada = new File(FotoUtils.getCaminho(modeloChecklist, tipoFoto, dataFoto));
            PromoterLog.log(this, getClass().getName(), "chamou chamarCamera " + fotoCapturada, false);
        } else if (checklist != null) {
            PromoterLog.log(this, getClass().getName(), "chamou chamarCamera " + checklist, false);
            // A checklist's photo path is built from its roteiro.
            fotoCapturada = new File(FotoUtils.getCaminho(checklist.getRoteiro(), tipoFoto, dataFoto));
            PromoterLog.log(this, getClass().getName(), "chamou chamarCamera " + fotoCapturada, false);
        }

        tipoFotoCapturada = tipoFoto;

        Uri uriFromFile = Utils.getUriFromFile(this, fotoCapturada);

        // Typed answers are stored before leaving, because recreation while the camera is open
        // restores only the context, the file and the date.
        salvar(false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFromFile);
        startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Glide loads the file URI centre-cropped into the view; using the application context ties
     * the load to the application rather than to this activity.
     */
    public void exibirFoto(Foto foto, ImageView fotoView) {
        PromoterLog.log(this, getClass().getName(), "chamou exibirFoto " + fotoCapturada, false);
        String path = "file://" + foto.getPath();
        Glide.with(Main.getAppContext())
                .load(Uri.parse(path))
                .centerCrop()
                .into(fotoView);
        PromoterLog.log(this, getClass().getName(), "chamou exibirFoto" + foto, false);
    }

    /**
     * Deletes each non-null stored photo through the helper and empties the list. When given the
     * photo list layout, it also removes its image views by taking child 0 while child 0 is an
     * ImageView, up to the original child count. Example: three thumbnails are removed in three
     * passes.
     */
    private void apagarFotos(Resposta resposta, View viewFoto) {
        ExecucaoModeloChecklist execucaoModeloChecklist = resposta.getExecucaoModeloChecklist();
        for (Foto f : execucaoModeloChecklist.getFotos()) {
            if (f == null) {
                continue;
            }
            checklistAtividadeUIHelper.apagarFoto(f);
        }

        execucaoModeloChecklist.getFotos().clear();
        if (viewFoto instanceof LinearLayout) {
            LinearLayout layoutFotos = (LinearLayout) viewFoto;
            int totalFotos = layoutFotos.getChildCount();
            for (int i = 0; i < totalFotos; i++) {
                if (layoutFotos.getChildAt(0) instanceof ImageView) {
                    layoutFotos.removeViewAt(0);
                }
            }
        }
    }


    /**
     * Asks for confirmation; confirming closes without saving, and the caller gets the default
     * cancelled result.
     */
    @Override
    public void onBackPressed() {
        PromoterLog.log(this, getClass().getName(), "onBackPressed iniciado", false);
        UIUtils.createAlertDialog(this, TipoAlerta.SIM_NAO, getString(R.string.pergunta_confirma_cancelamento_checklist), null, onClickConfirma(), null).show();
        PromoterLog.log(this, getClass().getName(), "onBackPressed finalizado", false);
    }

    private DialogInterface.OnClickListener onClickConfirma() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // -1 is DialogInterface.BUTTON_POSITIVE; other buttons close only the dialog and
                // the screen stays open.
                if (which == -1) {
                    ChecklistAtividadeUI.this.finish();
                }
            }
        };
    }

    /**
     * Description from the first context set, modeloChecklist first; a notification uses its
     * type's description, and the result is an empty string when no context is set.
     */
    private String getDescricaoChecklist() {
        if (modeloChecklist != null) {
            return modeloChecklist.getDescricao();
        } else if (atividade != null) {
            return atividade.getDescricao();
        } else if (notificacao != null) {
            return notificacao.getTipoNotificacao().getDescricao();
        } else if (checklist != null) {
            return checklist.getModeloChecklist().getDescricao();
        }

        return "";
    }
}

/*
 * Shows one Roteiro in tabs and lets the user approve its photos, finish it or delete it. onCreate
 * takes the Roteiro, imei and autenticacao from the saved state or the launching intent, then
 * carregarInformacoesRoteiro requests the Roteiro's data. On an HTTP 200 reply, montarResultado
 * parses the JSON object into seven lists and carregarTabs builds one tab for each list that is
 * not empty, plus a delete tab for an open Roteiro. The save, finish and delete actions each send
 * their own asynchronous request and close the screen only on a 200 reply. carregarTabs must run
 * after montarResultado, because it reads the lists that method creates.
 */
package br.com.cylavo.promoter.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.AprovacaoFotosAdapter;
import br.com.cylavo.promoter.adapter.AtividadeChecklistAdapter;
import br.com.cylavo.promoter.adapter.AtividadesRupturaAdaper;
import br.com.cylavo.promoter.adapter.ChecklistAdaper;
import br.com.cylavo.promoter.adapter.ListaAtividadeAdapter;
import br.com.cylavo.promoter.adapter.PesquisaPrecoAdapter;
import br.com.cylavo.promoter.adapter.PesquisaProdutosAdapter;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.AtividadeRuptura;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoter.model.PesquisaProduto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.FotoService;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.retrofit.services.RoteiroService;
import br.com.cylavo.promoterandroid.R;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Keeps the fetched lists in fields so the tab builders and the item click listeners can index
 * into them by the position the ListView reports.
 */
public class ManutencaoRoteiroUI extends AppCompatActivity {

    /**
     * Tab host from the layout; tabs can be added to it only after the setup() call in onCreate.
     */
    private TabHost tabHostManutencao;
    /**
     * These seven lists stay null until montarResultado runs, which replaces them on each call
     * rather than appending. They are not written to onSaveInstanceState, so a recreated screen
     * fetches them again.
     */
    private List<Foto> fotosVinculadas;
    private List<PesquisaPreco> pesquisaPrecos;
    private List<Atividade> atividadesChecklist;
    private List<PesquisaProduto> pesquisaProdutos;
    private List<AtividadeRuptura> atividadeRupturas;
    private List<Checklist> checklists;
    private List<Atividade> atividadesRoteiro;
    /**
     * Its id identifies the Roteiro in every request, and its status decides whether the delete
     * tab appears.
     */
    private Roteiro roteiro;
    /**
     * imei and autenticacao are passed unchanged as the first and last arguments of every service
     * call in this class.
     */
    private String imei;
    private String autenticacao;
    /**
     * Kept in a field so the Cancelar listener can dismiss the confirmation dialog that
     * finalizarRoteiro creates.
     */
    private AlertDialog alerta;
    /**
     * The TabHost's content container. Each tab's layout must be added here before a TabSpec
     * refers to that layout by id.
     */
    private FrameLayout frameLayout;


    /**
     * Returns a fresh id from View.generateViewId, so the views built in code can be found with
     * findViewById and referenced by TabSpec.setContent. The annotation silences the lint check on
     * the API level of that call.
     */
    @SuppressLint("NewApi")
    public static int generateViewId() {
        final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
        return View.generateViewId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manutencao_roteiro_ui);
        tabHostManutencao = (TabHost) findViewById(R.id.tab_host_manutencao);
        // setup() is required before addTab when the TabHost is not hosted by a TabActivity.
        tabHostManutencao.setup();

        // After a recreation the saved bundle is used instead of the intent, so the same Roteiro
        // and credentials carry over; the lists are fetched again below.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ROTEIRO")) {
                this.roteiro = (Roteiro) savedInstanceState.getSerializable("ROTEIRO");
            }
            this.imei = savedInstanceState.getString("imei");
            this.autenticacao = savedInstanceState.getString("autenticacao");
        } else {
            Intent intent = getIntent();
            // If the intent has no ROTEIRO extra, roteiro stays null and the check below skips
            // loading entirely.
            this.roteiro = (Roteiro) intent.getSerializableExtra("ROTEIRO");
            this.imei = intent.getStringExtra("imei");
            this.autenticacao = intent.getStringExtra("autenticacao");
        }
        frameLayout = (FrameLayout) findViewById(android.R.id.tabcontent);

        // Without a Roteiro no request is made and the screen shows no tabs.
        if (roteiro != null) {
            carregarInformacoesRoteiro();
        }

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores exactly the three values that onCreate reads back, under the same keys.
        outState.putSerializable("ROTEIRO", roteiro);
        outState.putString("imei", imei);
        outState.putString("autenticacao", autenticacao);
    }


    /**
     * Requests the Roteiro's data asynchronously, with its id converted to int. The callback is
     * the only place where the lists are filled and the tabs are built.
     */
    public void carregarInformacoesRoteiro() {
        RetrofitInicializador retrofitInicializador = new RetrofitInicializador(null);
        retrofitInicializador.getRetrofit().
                create(RoteiroService.class).informacoesRoteiro(imei, roteiro.getId().intValue(), autenticacao).
                enqueue(new RetrofitCallback(this, R.string.str_carregando_informacoes_roteiro, R.string.str_erro_carregar_informacoes_roteiro) {

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Any status other than 200 skips both parsing and tab building, which
                        // leaves the screen without tabs. The superclass callback still runs in
                        // every case.
                        if (response.code() == 200) {
                            JsonObject resultado = (JsonObject) response.body();
                            montarResultado(resultado);
                            carregarTabs();
                        }
                        super.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        super.onFailure(call, t);
                    }

                });
    }

    /**
     * Builds the tabs in a fixed order: route activities, photos, price surveys, checklist
     * activities, product surveys, ruptures, checklists, then delete. Each empty list is skipped.
     * Every section repeats the same steps: create a layout with a generated id, add it to
     * frameLayout, then add a TabSpec whose content is that id.
     */
    public void carregarTabs() {

        if (!atividadesRoteiro.isEmpty()) {
            LinearLayout linearlayouta = new LinearLayout(this);
            linearlayouta.setOrientation(LinearLayout.VERTICAL);
            linearlayouta.setId(generateViewId());
            linearlayouta.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ListView listView = new ListView(this);
            listView.setId(generateViewId());
            listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            linearlayouta.addView(listView);

            frameLayout.addView(linearlayouta);

            TabHost.TabSpec tabSpecFotos = tabHostManutencao.newTabSpec(getString(R.string.atividades_roteiro));
            // setContent looks the view up by id inside the tab content, so the addView into
            // frameLayout above must happen first.
            tabSpecFotos.setContent(linearlayouta.getId());
            tabSpecFotos.setIndicator(getString(R.string.atividades_roteiro));

            tabHostManutencao.addTab(tabSpecFotos);

            // Finds the same ListView that was just created; the lookup succeeds only because its
            // layout is already attached to the view tree.
            final ListView lista = (ListView) findViewById(listView.getId());
            lista.setAdapter(new ListaAtividadeAdapter(atividadesRoteiro, this, true));

        }


        if (!fotosVinculadas.isEmpty()) {
            LinearLayout linearlayouta = new LinearLayout(this);
            linearlayouta.setOrientation(LinearLayout.VERTICAL);
            linearlayouta.setId(generateViewId());
            linearlayouta.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ListView listView = new ListView(this);
            listView.setId(generateViewId());
            // Example: with density 2.0 and heightPixels 1920, 400 px are reserved, leaving a list
            // 1520 px tall.
            float density = this.getResources().getDisplayMetrics().density;
            int displayHeight = this.getResources().getDisplayMetrics().heightPixels;
            // leaves room below the list for the action buttons
            int espacoListView = (int) (200 * density);
            listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight - espacoListView));

            linearlayouta.addView(listView);


            LinearLayout linearLayoutBotoes = new LinearLayout(this);
            linearLayoutBotoes.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutBotoes.setId(generateViewId());
            linearLayoutBotoes.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Both buttons share the weight-1 params, so with a weight sum of 2 each one takes
            // half the row width.
            linearLayoutBotoes.setWeightSum(2.0f);

            Button buttonSalvarFotos = new Button(this);
            buttonSalvarFotos.setId(generateViewId());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            buttonSalvarFotos.setLayoutParams(params);
            buttonSalvarFotos.setText(getString(R.string.salvar));
            buttonSalvarFotos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the click to salvar, which validates and sends the photo list.
                    salvar(v);
                }
            });

            Button buttonFinalizarRoteiro = new Button(this);
            buttonFinalizarRoteiro.setText(getString(R.string.finalizar_roteiro));
            buttonFinalizarRoteiro.setId(generateViewId());
            buttonFinalizarRoteiro.setLayoutParams(params);
            buttonFinalizarRoteiro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the click to finalizarRoteiro, which asks for confirmation before
                    // sending anything.
                    finalizarRoteiro(v);
                }
            });

            linearLayoutBotoes.addView(buttonSalvarFotos);
            linearLayoutBotoes.addView(buttonFinalizarRoteiro);
            linearlayouta.addView(linearLayoutBotoes);

            frameLayout.addView(linearlayouta);

            TabHost.TabSpec tabSpecFotos = tabHostManutencao.newTabSpec(getString(R.string.fotos));
            tabSpecFotos.setContent(linearlayouta.getId());
            tabSpecFotos.setIndicator(getString(R.string.fotos));

            tabHostManutencao.addTab(tabSpecFotos);

            final ListView lista = (ListView) findViewById(listView.getId());
            // The adapter gets the same list object that salvar later serializes, so any state the
            // adapter sets on these Foto objects is what gets sent.
            lista.setAdapter(new AprovacaoFotosAdapter(fotosVinculadas, this));

        }

        if (!pesquisaPrecos.isEmpty()) {


            LinearLayout linearlayouta = new LinearLayout(this);
            linearlayouta.setOrientation(LinearLayout.VERTICAL);
            linearlayouta.setId(generateViewId());
            linearlayouta.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ListView listView = new ListView(this);
            listView.setId(generateViewId());
            listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            linearlayouta.addView(listView);

            frameLayout.addView(linearlayouta);

            TabHost.TabSpec tabSpecFotos = tabHostManutencao.newTabSpec(getString(R.string.pesquisa_precos));
            tabSpecFotos.setContent(linearlayouta.getId());
            tabSpecFotos.setIndicator(getString(R.string.pesquisa_precos));

            tabHostManutencao.addTab(tabSpecFotos);

            final ListView lista = (ListView) findViewById(listView.getId());
            lista.setAdapter(new PesquisaPrecoAdapter(pesquisaPrecos, this));

            // The click position indexes pesquisaPrecos directly; this holds because the adapter
            // was built from that same list, so position 0 is the list's first element.
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int posicao, long id) {
                    PesquisaPreco pesquisaPreco = pesquisaPrecos.get(posicao);
                    Intent irDetalhePesquisaPrecoUI = new Intent(ManutencaoRoteiroUI.this, ResultadoPesquisaPrecoConcorrenteUI.class);
                    irDetalhePesquisaPrecoUI.putExtra("PESQUISA", pesquisaPreco);
                    startActivity(irDetalhePesquisaPrecoUI);
                }
            });

        }

        // montarResultado already filled this list only with activities that have checklist
        // executions.
        if (!atividadesChecklist.isEmpty()) {


            LinearLayout linearlayouta = new LinearLayout(this);
            linearlayouta.setOrientation(LinearLayout.VERTICAL);
            linearlayouta.setId(generateViewId());
            linearlayouta.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ListView listView = new ListView(this);
            listView.setId(generateViewId());
            listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            linearlayouta.addView(listView);

            frameLayout.addView(linearlayouta);

            TabHost.TabSpec tabSpec = tabHostManutencao.newTabSpec(getString(R.string.atividades_checklist));
            tabSpec.setContent(linearlayouta.getId());
            tabSpec.setIndicator(getString(R.string.atividades_checklist));

            tabHostManutencao.addTab(tabSpec);

            final ListView lista = (ListView) findViewById(listView.getId());
            lista.setAdapter(new AtividadeChecklistAdapter(atividadesChecklist, this));

            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int posicao, long id) {
                    Atividade atividadeChecklist = atividadesChecklist.get(posicao);
                    // Opens the result screen only when executions exist; otherwise the tap does
                    // nothing.
                    if (atividadeChecklist.getExecucoesChecklist() != null && !atividadeChecklist.getExecucoesChecklist().isEmpty()) {
                        Intent irAtividadeChecklistUI = new Intent(ManutencaoRoteiroUI.this, ResultadoAtividadeChecklistUI.class);
                        irAtividadeChecklistUI.putExtra("ATIVIDADE", atividadeChecklist);
                        startActivity(irAtividadeChecklistUI);
                    }
                }
            });

        }


        if (!pesquisaProdutos.isEmpty()) {


            LinearLayout linearlayouta = new LinearLayout(this);
            linearlayouta.setOrientation(LinearLayout.VERTICAL);
            linearlayouta.setId(generateViewId());
            linearlayouta.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ListView listView = new ListView(this);
            listView.setId(generateViewId());
            listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            linearlayouta.addView(listView);

            frameLayout.addView(linearlayouta);

            TabHost.TabSpec tabSpec = tabHostManutencao.newTabSpec(getString(R.string.pesquisa_produtos));
            tabSpec.setContent(linearlayouta.getId());
            tabSpec.setIndicator(getString(R.string.pesquisa_produtos));

            tabHostManutencao.addTab(tabSpec);

            final ListView lista = (ListView) findViewById(listView.getId());
            // No click listener is set here, so product survey rows are display only.
            lista.setAdapter(new PesquisaProdutosAdapter(pesquisaProdutos, this));

        }


        if (!atividadeRupturas.isEmpty()) {


            LinearLayout linearlayouta = new LinearLayout(this);
            linearlayouta.setOrientation(LinearLayout.VERTICAL);
            linearlayouta.setId(generateViewId());
            linearlayouta.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ListView listView = new ListView(this);
            listView.setId(generateViewId());
            listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            linearlayouta.addView(listView);

            frameLayout.addView(linearlayouta);

            TabHost.TabSpec tabSpec = tabHostManutencao.newTabSpec(getString(R.string.atividades_ruptura));
            tabSpec.setContent(linearlayouta.getId());
            tabSpec.setIndicator(getString(R.string.atividades_ruptura));

            tabHostManutencao.addTab(tabSpec);

            final ListView lista = (ListView) findViewById(listView.getId());
            // Ruptures are display only as well; no click listener is attached.
            lista.setAdapter(new AtividadesRupturaAdaper(atividadeRupturas, this));

        }

        // The tab appears only if at least one checklist exists and the first one has executions;
        // the other checklists play no part in this test.
        if (!checklists.isEmpty() && !checklists.get(0).getExecucoesChecklist().isEmpty()) {


            LinearLayout linearlayouta = new LinearLayout(this);
            linearlayouta.setOrientation(LinearLayout.VERTICAL);
            linearlayouta.setId(generateViewId());
            linearlayouta.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ListView listView = new ListView(this);
            listView.setId(generateViewId());
            listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            linearlayouta.addView(listView);

            frameLayout.addView(linearlayouta);

            TabHost.TabSpec tabSpec = tabHostManutencao.newTabSpec(getString(R.string.checklist));
            tabSpec.setContent(linearlayouta.getId());
            tabSpec.setIndicator(getString(R.string.checklist));

            tabHostManutencao.addTab(tabSpec);

            final ListView lista = (ListView) findViewById(listView.getId());
            lista.setAdapter(new ChecklistAdaper(checklists, this));

            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int posicao, long id) {
                    // The position maps straight to checklists, since ChecklistAdaper was given
                    // that list.
                    Checklist checklist = checklists.get(posicao);
                    if (checklist.getExecucoesChecklist() != null && !checklist.getExecucoesChecklist().isEmpty()) {
                        Intent irResultadoChecklist = new Intent(ManutencaoRoteiroUI.this, ResultadoChecklistUI.class);
                        irResultadoChecklist.putExtra("CHECKLIST", checklist);
                        startActivity(irResultadoChecklist);
                    }
                }
            });

        }

        // Only an ABERTO Roteiro gets the delete tab; any other status shows no delete option.
        if (roteiro.getStatus() == Roteiro.StatusRoteiro.ABERTO) {
            LinearLayout linearlayouta = new LinearLayout(this);
            linearlayouta.setOrientation(LinearLayout.VERTICAL);
            linearlayouta.setId(generateViewId());
            linearlayouta.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The label and the radio group share this one params object, so both get the same
            // margins.
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Density is truncated to an int. For example, 2.75 becomes 2, giving margins of 20 px
            // left and 5 × 2 = 10 px top; a density below 1 gives no margins.
            int margin = (int) getResources().getDisplayMetrics().density;
            params.setMargins(10 * margin, 5 * margin, 0, 0);

            TextView textViewExclusao = new TextView(this);
            textViewExclusao.setText(getString(R.string.str_excluir_recorrencia));
            textViewExclusao.setLayoutParams(params);

            final RadioGroup radioGroup = new RadioGroup(this);
            radioGroup.setOrientation(LinearLayout.HORIZONTAL);
            radioGroup.setId(generateViewId());
            radioGroup.setLayoutParams(params);

            final RadioButton radioButtonSim = new RadioButton(this);
            radioButtonSim.setText(getString(R.string.str_sim));
            radioButtonSim.setId(generateViewId());
            radioButtonSim.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            RadioButton radioButtonNao = new RadioButton(this);
            radioButtonNao.setText(R.string.str_nao);
            radioButtonNao.setId(generateViewId());
            radioButtonNao.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            radioGroup.addView(radioButtonSim);
            radioGroup.addView(radioButtonNao);
            // Sim starts checked, so excluirRoteiro receives true unless the user picks Não.
            radioGroup.check(radioButtonSim.getId());

            Button buttonExcluirRoteiro = new Button(this);
            buttonExcluirRoteiro.setText(getString(R.string.excluir_roteiro));
            buttonExcluirRoteiro.setId(generateViewId());
            buttonExcluirRoteiro.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            buttonExcluirRoteiro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The radio state is read when the button is clicked, not when the tab is
                    // built.
                    excluirRoteiro(radioButtonSim.isChecked());
                }
            });

            linearlayouta.addView(textViewExclusao);
            linearlayouta.addView(radioGroup);
            linearlayouta.addView(buttonExcluirRoteiro);

            frameLayout.addView(linearlayouta);

            String tituloExcluirRoteiro = getString(R.string.excluir_roteiro);
            // The same title serves as both the tab tag and its indicator text.
            TabHost.TabSpec tabSpecExcluirRoteiro = tabHostManutencao.newTabSpec(tituloExcluirRoteiro);
            tabSpecExcluirRoteiro.setContent(linearlayouta.getId());
            tabSpecExcluirRoteiro.setIndicator(tituloExcluirRoteiro);

            tabHostManutencao.addTab(tabSpecExcluirRoteiro);
        }

    }

    /**
     * Recreates all seven lists before parsing. This means repeated calls never mix results, and
     * carregarTabs never finds a null list after this method runs. Each key is read independently,
     * and a missing key leaves its list empty.
     */
    public void montarResultado(JsonObject resultado) {
        this.fotosVinculadas = new ArrayList<Foto>();
        this.pesquisaPrecos = new ArrayList<PesquisaPreco>();
        this.atividadesChecklist = new ArrayList<Atividade>();
        this.pesquisaProdutos = new ArrayList<PesquisaProduto>();
        this.atividadeRupturas = new ArrayList<AtividadeRuptura>();
        this.checklists = new ArrayList<Checklist>();
        this.atividadesRoteiro = new ArrayList<>();

        try {
            // An empty object skips every section. All lists stay empty, so carregarTabs can add
            // at most the delete tab.
            if (resultado.size() > 0) {
                JsonElement elementFotos = resultado.get("fotos");
                JsonElement elementPesqPrecos = resultado.get("pesqPrecos");
                JsonElement elementPesqProdutos = resultado.get("pesqProdutos");
                JsonElement elementRupturas = resultado.get("rupturas");
                JsonElement elementAtividadesChecklist = resultado.get("atividadesChecklist");
                JsonElement elementCheckLists = resultado.get("checkLists");
                JsonElement elementAtividadesRoteiro = resultado.get("atividadesRoteiro");

                // A key whose value is not an array makes getAsJsonArray throw. The catch below
                // then ends parsing, so this section and every later one keep only what was added
                // before the throw.
                if (elementFotos != null) {
                    JsonArray arrayFotos = elementFotos.getAsJsonArray();
                    if (arrayFotos != null) {
                        for (int i = 0; i < arrayFotos.size(); i++) {
                            // Every element must be a JSON object; any other element throws and
                            // stops the remaining sections too.
                            JsonObject fotoJson = arrayFotos.get(i).getAsJsonObject();
                            Foto foto = Foto.toFotoGson(fotoJson);
                            fotosVinculadas.add(foto);
                        }
                    }
                }

                if (elementPesqPrecos != null) {
                    JsonArray arrayPesqPrecos = elementPesqPrecos.getAsJsonArray();
                    if (arrayPesqPrecos != null) {
                        for (int i = 0; i < arrayPesqPrecos.size(); i++) {
                            JsonObject pesqPrecoJson = arrayPesqPrecos.get(i).getAsJsonObject();
                            PesquisaPreco pesquisaPreco = PesquisaPreco.toPesquisaPrecoGson(pesqPrecoJson);
                            pesquisaPrecos.add(pesquisaPreco);
                        }
                    }
                }

                if (elementPesqProdutos != null) {
                    JsonArray arrayPesqProdutos = elementPesqProdutos.getAsJsonArray();
                    if (arrayPesqProdutos != null) {
                        for (int i = 0; i < arrayPesqProdutos.size(); i++) {
                            JsonObject pesqProdutosJson = arrayPesqProdutos.get(i).getAsJsonObject();
                            PesquisaProduto pesquisaProduto = PesquisaProduto.toPesquisaProdutoGson(pesqProdutosJson);
                            pesquisaProdutos.add(pesquisaProduto);
                        }
                    }
                }

                if (elementRupturas != null) {
                    JsonArray arrayRupturas = elementRupturas.getAsJsonArray();
                    if (arrayRupturas != null) {
                        for (int i = 0; i < arrayRupturas.size(); i++) {
                            JsonObject rupturasJson = arrayRupturas.get(i).getAsJsonObject();
                            AtividadeRuptura atividadeRuptura = AtividadeRuptura.toAtividadeRupturaGson(rupturasJson);
                            atividadeRupturas.add(atividadeRuptura);
                        }
                    }
                }

                if (elementAtividadesChecklist != null) {
                    JsonArray arrayAtividadesChecklist = elementAtividadesChecklist.getAsJsonArray();
                    if (arrayAtividadesChecklist != null) {
                        for (int i = 0; i < arrayAtividadesChecklist.size(); i++) {
                            JsonObject atividadeChecklistJson = arrayAtividadesChecklist.get(i).getAsJsonObject();
                            Atividade atividadeChecklist = Atividade.toAtividadeGson(atividadeChecklistJson);
                            // only activities with executed checklists are listed
                            if (atividadeChecklist.getExecucoesChecklist() != null
                                    && !atividadeChecklist.getExecucoesChecklist().isEmpty()) {
                                atividadesChecklist.add(atividadeChecklist);
                            }
                        }
                    }
                }

                if (elementCheckLists != null) {
                    JsonArray arrayCheckLists = elementCheckLists.getAsJsonArray();
                    if (arrayCheckLists != null) {
                        for (int i = 0; i < arrayCheckLists.size(); i++) {
                            JsonObject checkListJson = arrayCheckLists.get(i).getAsJsonObject();
                            // Checklists are kept without filtering; carregarTabs tests only the
                            // first one's executions.
                            Checklist checklist = Checklist.toChecklistGson(checkListJson);
                            checklists.add(checklist);
                        }
                    }
                }

                if (elementAtividadesRoteiro != null) {
                    JsonArray arrayAtividadesRoteiro = elementAtividadesRoteiro.getAsJsonArray();
                    if (arrayAtividadesRoteiro != null) {
                        for (int i = 0; i < arrayAtividadesRoteiro.size(); i++) {
                            JsonObject atividadeJson = arrayAtividadesRoteiro.get(i).getAsJsonObject();
                            // Route activities are kept without any filter, unlike the checklist
                            // activities above.
                            Atividade atividade = Atividade.toAtividadeGson(atividadeJson);
                            atividadesRoteiro.add(atividade);
                        }
                    }
                }

            }
        } catch (Exception e) {
            // The exception is only printed. The callback still calls carregarTabs, which builds
            // tabs from whatever was parsed before the failure.
            e.printStackTrace();
        }


    }

    /**
     * Validates the photo statuses, then sends all linked photos in one request. On success it
     * leaves the screen.
     */
    public void salvar(View view) {

        // Example: a REPROVADA photo whose obsSupervisor is null or "" blocks the save with a
        // toast and sends no request. A photo with any other status needs no note.
        for (Foto foto : this.fotosVinculadas) {
            if (foto.getStatus().equals(Foto.StatusFoto.REPROVADA)
                    && (foto.getObsSupervisor() == null || foto.getObsSupervisor().isEmpty())) {
                Toast.makeText(this, getString(R.string.str_fotos_reprovadas_motivo_reprovacao), Toast.LENGTH_LONG).show();
                return;
            }
        }

        final ManutencaoRoteiroUI context = this;
        // Only fields marked with Gson's @Expose are written, so other Foto fields are left out of
        // the body.
        final String jsonFotos = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this.fotosVinculadas);

        // The whole list is sent as one JSON array in a single request.
        final RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonFotos);

        RetrofitInicializador retrofitInicializador = new RetrofitInicializador(null);
        retrofitInicializador.getRetrofit().
                create(FotoService.class).aprovadarFotos(imei, body, autenticacao).
                enqueue(new RetrofitCallback(this, R.string.str_salvando_status_fotos, R.string.str_fotos_reprovadas_motivo_reprovacao) {

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Only a 200 reply shows the success toast and closes the screen through
                        // onBackPressed; the superclass callback runs either way.
                        if (response.code() == 200) {
                            Toast.makeText(context, context.getString(R.string.str_status_fotos_salvo_sucesso), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }
                        super.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        super.onFailure(call, t);
                    }

                });

    }

    /**
     * Asks for confirmation, then sends the finish request. On success it leaves the screen.
     */
    public void finalizarRoteiro(View view) {
        // Final so the dialog listener can capture it; it is built from the id's int value.
        final Long idRoteiro = (long) roteiro.getId().intValue();
        final String pendencia = "";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirmação");
        builder.setMessage("Confirmar finalização do Roteiro?");

        // The finish request is sent only when Finalizar is pressed; closing the dialog any other
        // way sends nothing.
        builder.setPositiveButton("Finalizar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo, int id) {

                        RetrofitInicializador retrofitInicializador = new RetrofitInicializador(null);
                        retrofitInicializador.getRetrofit().
                                create(RoteiroService.class).finalizarRoteiro(imei, idRoteiro, pendencia, autenticacao).
                                enqueue(new RetrofitCallback(ManutencaoRoteiroUI.this, R.string.str_finalizando_roteiro, R.string.str_erro_finalizar_roteiro) {

                                    @Override
                                    public void onResponse(Call call, Response response) {
                                        // Same rule as above: only 200 shows the toast and
                                        // leaves the screen.
                                        if (response.code() == 200) {
                                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.str_roteiro_finalizado_sucesso), Toast.LENGTH_SHORT).show();
                                            onBackPressed();
                                        }
                                        super.onResponse(call, response);
                                    }

                                    @Override
                                    public void onFailure(Call call, Throwable t) {
                                        super.onFailure(call, t);
                                    }

                                });


                    }
                });

        builder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo, int id) {
                        // alerta is assigned before show() below, so it is set by the time this
                        // listener can run.
                        alerta.dismiss();
                    }
                });

        alerta = builder.create();
        alerta.show();
    }

    /**
     * Applies the visit-date rule first, then sends the delete request with the chosen recurrence
     * flag, and closes the screen on a 200 reply.
     */
    public void excluirRoteiro(boolean excluirRecorrencia) {

        // For one specific value of Promoter.UND, deletion is allowed only when the Roteiro's
        // visit date is strictly after the current moment. Example: a visit dated yesterday, or
        // earlier today, is blocked with a toast and no request is sent.
        if (Promoter.UND.equals("elofarma")) {
            if (!roteiro.getDataVisita().after(new Date())) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.str_aviso_nao_pode_excluir_roteiro), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Built from the id's int value, like the id sent by finalizarRoteiro.
        final Long idRoteiro = (long) roteiro.getId().intValue();

        RetrofitInicializador retrofitInicializador = new RetrofitInicializador(null);
        retrofitInicializador.getRetrofit().
                create(RoteiroService.class).excluirRoteiro(imei, idRoteiro, excluirRecorrencia, autenticacao).
                enqueue(new RetrofitCallback(ManutencaoRoteiroUI.this, R.string.str_exluindo_roteiro, R.string.str_erro_excluir_roteiro) {

                    @Override
                    public void onResponse(Call call, Response response) {
                        // A non-200 reply keeps the screen open; the superclass callback still
                        // handles the response.
                        if (response.code() == 200) {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.str_roteiro_excluido_sucesso), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }
                        super.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        super.onFailure(call, t);
                    }

                });

    }


}

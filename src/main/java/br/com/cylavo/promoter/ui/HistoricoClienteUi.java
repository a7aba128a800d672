/*
 * Android screen listing a route client's product history, narrowed by cascading spinners:
 * supplier, then group, then family outside agency mode, and family (plus category for the
 * "firsttrade" unit) in agency mode. onCreate reads the route from saved state or the intent,
 * wires the spinner listeners and runs carregarComboBox. That method is the central dispatcher: it
 * checks which filter fields are set, asks HistoricoClienteUIHelper for the next spinner's options
 * or for the filtered history, and then redraws the list through carregarListViewHistorico.
 * onResume loads the first unfiltered page when no list exists yet, and the helper's database is
 * reopened in onRestart and closed in onStop. In agency mode, a long click stores the pressed
 * item, and the context menu actions open photo or rupture screens for its product.
 */
package br.com.cylavo.promoter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaHistoricoClienteAdapter;
import br.com.cylavo.promoter.adapter.SpinnerCategoriaAdapter;
import br.com.cylavo.promoter.adapter.SpinnerFamiliaAdapter;
import br.com.cylavo.promoter.adapter.SpinnerFornecedorAdapter;
import br.com.cylavo.promoter.adapter.SpinnerGrupoAdapter;
import br.com.cylavo.promoter.enuns.StatusEnvio;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.helper.HistoricoClienteUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.TipoAtividade;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HistoricoClienteUi extends AppCompatActivity {

        /**
         * Page size for the first unfiltered page that onResume requests (offset 0, 100 items).
         */
        public static final int TAMANHO = 100;
    private HistoricoClienteUIHelper historicoClienteUIHelper;
    private Roteiro                  roteiro;
    private RoteiroRotina            roteiroRotina;
    /**
     * Last item of the list just before a page was appended. carregarListViewHistorico uses it to
     * scroll back to that item after the adapter is rebuilt.
     */
    private HistoricoCliente         ultimoHistorico;

    private ListView lvHistorico;
    private Spinner  spGrupo;
    private Spinner spFornecedor;
    private Spinner  spFamilia;
    private Spinner  spCategoria;
    private TextView tvFornecedor;
    private TextView tvGrupo;
    private TextView tvFamilia;
    private TextView tvCategoria;

    /**
     * Comes from the "ATIVIDADE" intent extra. While it is set and a route exists,
     * carregarListaHistoricoCliente loads by its family or supplier instead of paging. The context
     * menu and onActivityResult later overwrite it.
     */
    private       Atividade atividade           =   null;
    /**
     * Filter cascade state: a null field means that level has not been chosen yet. Each selection
     * listener clears the levels below it, so carregarComboBox stops at the deepest level that is
     * still set.
     */
    private       Fornecedor        fornecedor;
    private       List<Grupo>       grupos;

    private       Grupo             grupo;
    private       List<Familia>     familias;
    private       Familia           familia;
    private       List<Categoria>   categorias;
    private       Categoria         categoria;
    /**
     * Value of the "UNIDADE" preference. "firsttrade" swaps the family spinner for the category
     * spinner.
     */
    private       String unidade;

    /**
     * Item pressed by the agency-mode long click. Both context menu listeners read its product.
     */
    private HistoricoCliente        historicoCliente;
    /**
     * Today's validity survey for each product, handed to the list adapter. Lookups go through
     * Produto's equals and hashCode, as with any HashMap key.
     */
    HashMap<Produto, PesquisaValidade> hash;



    /**
     * List currently shown: filter loads replace it, paging appends to it, and it stays null until
     * the first load.
     */
    public  List<HistoricoCliente> historicosClientes;

    private static final int    FOTO_PRODUTO_REQUEST_CODE = 1;


    @Override
    protected void onRestart() {
        // Reopens the helper database that onStop closed, so the queries in the onResume that
        // follows can run.
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
        super.onRestart();
        this.historicoClienteUIHelper.openDB(this);
        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
        super.onResume();
        // onResume also runs right after onCreate: the first page is requested only while no list
        // is loaded, and a return to the screen shows the list again.
        if (this.historicosClientes == null) {
            carregarListaHistoricoCliente(0,TAMANHO);
        } else {
            carregarListViewHistorico();
        }
        // Rebuilt on every resume, so the validity map always reflects today's date.
        carregarListaPesquisaValidade();
        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);

    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
        super.onStop();
        // Paired with openDB in onRestart; every helper query between these two calls depends on
        // the open database.
        this.historicoClienteUIHelper.close();
        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the route and the route routine survive recreation. The activity and filter
        // selections are not saved, so they start out null again in the new instance.
        outState.putSerializable("ROTEIRO", this.roteiro);
        outState.putSerializable("ROTEIRO_ROTINA", this.roteiroRotina);
    }

    /**
     * Installs the group options. With exactly one group, the spinner is locked, that group
     * becomes the selection and carregarComboBox recurses so its families load with no user
     * action. With several groups, position 0 is selected and the spinner's listener drives the
     * next step.
     */
    private void carregarSpinnerGrupos(List<Grupo> grupos) {

            SpinnerGrupoAdapter adapter = new SpinnerGrupoAdapter(grupos, this);
            this.spGrupo.setAdapter(adapter);
            this.spGrupo.setPrompt(getString(R.string.selecione_o_tipo));

            if (grupos.size() == 1) {
                this.spGrupo.setEnabled(false);
                this.spGrupo.setSelection(1);
                this.grupo = grupos.get(0);
                carregarComboBox();
            } else {
                this.spGrupo.setEnabled(true);
                this.spGrupo.setSelection(0);
            }

    }

    /**
     * Same pattern for suppliers: a single supplier is chosen automatically, and carregarComboBox
     * then continues at the supplier level, loading its groups and supplier history.
     */
    private void carregarSpinnerFornecedores(List<Fornecedor> fornecedores) {

            SpinnerFornecedorAdapter adapter = new SpinnerFornecedorAdapter(fornecedores, this);
            this.spFornecedor.setAdapter(adapter);
            this.spFornecedor.setPrompt(getString(R.string.selecione_o_tipo));
            if (fornecedores.size() == 1) {
                this.spFornecedor.setEnabled(false);
                this.spFornecedor.setSelection(1);
                this.fornecedor = fornecedores.get(0);
                carregarComboBox();
            } else {
                this.spFornecedor.setEnabled(true);
                this.spFornecedor.setSelection(0);
            }

    }
    /**
     * Category counterpart used only by the firsttrade unit. A single category is taken at once
     * and its grouped history is loaded.
     */
    private void carregarSpinnerCategorias(List<Categoria> categorias) {

        SpinnerCategoriaAdapter adapter = new SpinnerCategoriaAdapter(categorias, this);
        this.spCategoria.setAdapter(adapter);
        this.spCategoria.setPrompt(getString(R.string.selecione_o_tipo));
        if (categorias.size() == 1) {
            this.spCategoria.setEnabled(false);
            this.spCategoria.setSelection(1);
            this.categoria = categorias.get(0);
            carregarComboBox();
        } else {
            this.spCategoria.setEnabled(true);
            this.spCategoria.setSelection(0);
        }
    }
    /**
     * Family counterpart: a single family is taken at once, and carregarComboBox then loads that
     * family's history.
     */
    private void carregarSpinnerFamilias(List<Familia> familias) {

        SpinnerFamiliaAdapter adapter = new SpinnerFamiliaAdapter(familias, this);
        this.spFamilia.setAdapter(adapter);
        this.spFamilia.setPrompt(getString(R.string.selecione_o_tipo));

        if (familias.size() == 1) {
            this.spFamilia.setEnabled(false);
            this.spFamilia.setSelection(1);
            this.familia = familias.get(0);
            carregarComboBox();
        } else {
            this.spFamilia.setEnabled(true);
            this.spFamilia.setSelection(0);
        }

    }
    /**
     * Walks the cascade from the deepest level that is set. Outside agency mode: family set →
     * history by client and family; else group → family spinner plus group history; else supplier
     * → group spinner plus supplier history; else only the supplier spinner. A spinner call comes
     * before the history assignment, so after a single-option recursion returns, the outer level's
     * list is the one left in historicosClientes and drawn.
     */
    private void carregarComboBox() {

            if (!Utils.isAgencia()) {

                if (this.familia != null) {
                    this.historicosClientes = historicoClienteUIHelper.getListarHistoricoPorClienteFamilia(this.roteiro.getCliente(), this.familia);
                } else {
                    if (this.grupo != null) {
                        this.familias = this.historicoClienteUIHelper.getListaFamilias(this.grupo, this.roteiro.getCliente());
                        carregarSpinnerFamilias(this.familias);
                        this.historicosClientes = this.historicoClienteUIHelper.getListarHistoricoPorGrupoCliente(this.grupo, this.roteiro.getCliente());
                    } else {
                        if (this.fornecedor != null) {
                            this.grupos = this.historicoClienteUIHelper.getListaGrupos(this.fornecedor, this.roteiro.getCliente());
                            carregarSpinnerGrupos(this.grupos);
                            this.historicosClientes = this.historicoClienteUIHelper.getListarHistoricoPorClienteFornecedor(this.roteiro.getCliente(), this.fornecedor);
                        } else {
                            carregarSpinnerFornecedores(this.historicoClienteUIHelper.getListaFornecedores(this.roteiro));
                        }
                    }
                }
            }else{


                // In firsttrade, a chosen category loads the grouped category history; without
                // one, only the category spinner is filled.
                if (unidade.equals("firsttrade")) {
                    if (categoria != null) {

                        this.historicosClientes = historicoClienteUIHelper.getListarHistoricoPorCategoriaAgrupada(this.roteiro.getCliente(),categoria);
                    } else {

                        carregarSpinnerCategorias(historicoClienteUIHelper.getListarCategoria(this.roteiro.getCliente()));
                    }
                }

                // This family block runs for every unit, including firsttrade where its spinner is
                // hidden. When a family is set, its history replaces any category history loaded
                // just above.
                if (familia != null) {

                    this.historicosClientes = historicoClienteUIHelper.getListarHistoricoPorClienteFamilia(this.roteiro.getCliente(), this.familia);
                } else {


                    // Agency mode lists families by client alone, with no group level.
                    carregarSpinnerFamilias(historicoClienteUIHelper.getListaFamilias(this.roteiro.getCliente()));

                }


            }
            // Always redraws the list. If no history has been loaded yet, the adapter is left as
            // it was.
            carregarListViewHistorico();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historico_cliente_ui);
        // Quantity 1 selects the singular form of the title in agency mode, and 2 the plural
        // otherwise.
        setTitle(getResources().getQuantityString(R.plurals.descricao_str_historico_cliente, (Utils.isAgencia() ? 1 : 2)));

        // Recreation restores from the bundle, and a first launch reads the intent extras. The
        // activity is only ever read from the intent.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ROTEIRO")) {
                this.roteiro = (Roteiro) savedInstanceState.getSerializable("ROTEIRO");
            }

            if (savedInstanceState.containsKey("ROTEIRO_ROTINA")) {
                this.roteiroRotina = (RoteiroRotina) savedInstanceState.getSerializable("ROTEIRO_ROTINA");
            }

        } else {

            Intent extras = getIntent();
            if (extras.hasExtra("ROTEIRO")) {
                this.roteiro = (Roteiro) extras.getSerializableExtra("ROTEIRO");
            } else {
                // Asks to leave the screen when the intent carries no route.
                onBackPressed();
            }

            if (extras.hasExtra("ROTEIRO_ROTINA")) {
                this.roteiroRotina = (RoteiroRotina) extras.getSerializableExtra("ROTEIRO_ROTINA");
            }

            if (extras.hasExtra("ATIVIDADE")) {
                this.atividade = (Atividade) extras.getSerializableExtra("ATIVIDADE");
            }
        }


        /**
         * TRATAMENTO DE FILTROS
         */
        unidade = Utils.getPreferencia(String.class, this, "UNIDADE");




        // The helper is created before any view wiring, because the spinner listeners and
        // carregarComboBox all query it.
        this.historicoClienteUIHelper = new HistoricoClienteUIHelper(this);
        this.lvHistorico =  ((ListView) findViewById(R.id.historico_cliente_ui_lv_historico));
        this.spFornecedor = (Spinner) findViewById(R.id.sp_fornecedor);
        // Choosing a supplier clears group and family, so carregarComboBox reloads groups for the
        // new supplier instead of keeping an old deeper filter. A null item leaves the state
        // untouched.
        this.spFornecedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fornecedor = (Fornecedor) parent.getItemAtPosition(position);
                if (fornecedor != null) {
                    grupo = null;
                    familia = null;
                    carregarComboBox();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        this.spGrupo = (Spinner) findViewById(R.id.sp_grupo);
        // Choosing a group clears only the family, keeping the chosen supplier.
        this.spGrupo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                grupo = (Grupo) parent.getItemAtPosition(position);
                if (grupo != null) {
                    familia = null;
                    carregarComboBox();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        this.tvFornecedor = (TextView) findViewById(R.id.tv_fornecedor);
        this.tvGrupo       = (TextView) findViewById(R.id.tv_grupo);

        this.tvFamilia = (TextView) findViewById(R.id.tv_familia);
        // In agency mode the family spinner is labeled as client.
        if (Utils.isAgencia())
            this.tvFamilia.setText(getString(R.string.cliente));
        else
            this.tvFamilia.setText(getString(R.string.familia));

        this.spFamilia = (Spinner) findViewById(R.id.sp_familia);
        // Family is the deepest level, so nothing below it needs clearing.
        this.spFamilia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                familia = (Familia) parent.getItemAtPosition(position);
                if (familia != null)
                    carregarComboBox();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        this.tvCategoria       = (TextView) findViewById(R.id.tv_categoria);
        this.spCategoria       = (Spinner)  findViewById(R.id.sp_categoria);

        /**
         * Unidade firsttrade
         */
        if (unidade.equals("firsttrade")) {
            // In firsttrade the family widgets are hidden and the category listener is registered.
            // Other units never get a category listener.
            this.spFamilia.setVisibility(View.GONE);

            this.tvFamilia.setVisibility(View.GONE);

            this.spCategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    categoria = (Categoria) parent.getItemAtPosition(position);
                    if (categoria != null)
                        carregarComboBox();

                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });



        } else {

            // Units other than firsttrade do not use the category filter.
            this.tvCategoria.setVisibility(View.GONE);

            this.spCategoria.setVisibility(View.GONE);

        }
        /**
         * Abaixo realiza o click simples para a tela de Estoque
         */
        if (!Utils.isAgencia()) {
            // Outside agency mode, a tap opens the stock survey for the item's client and product
            // family. The position indexes historicosClientes directly, the same list given to the
            // adapter.
            this.lvHistorico.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HistoricoCliente historicoCliente = historicosClientes.get(position);

                   Intent intent = new Intent(HistoricoClienteUi.this, LevantamentoEstoqueUI.class);
                    intent.putExtra("CLIENTE", historicoCliente.getCliente());
                    intent.putExtra("FAMILIA", historicoCliente.getProduto().getFamilia());

                    startActivity(intent);
                }
            });
        }
        /**
         * Abaixo realiza o click longo que guarda o historico usado pelo menu de contexto.
         */

        //Em modo agencia o clique longo seleciona o historico para o menu de contexto
        if (Utils.isAgencia()) {
            // Returning false leaves the long press unconsumed, so the context menu registered
            // below still opens, with historicoCliente already set for its listeners.
            this.lvHistorico.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    HistoricoClienteUi.this.historicoCliente = (HistoricoCliente) parent.getItemAtPosition(position);

                    return false;
                }
            });

            //Registra o click contextual
            registerForContextMenu(this.lvHistorico);
            // esconde os itens de fornecedor e grupo quando o mobile for definido como agencia.
            this.tvFornecedor.setVisibility(View.GONE);
            // Agency mode has no supplier or group levels, so their labels and spinners are
            // hidden.
            this.tvGrupo.setVisibility(View.GONE);
            this.spFornecedor.setVisibility(View.GONE);
            this.spGrupo.setVisibility(View.GONE);
        }
        // Starts the cascade before onResume runs. The validity map is built afterwards, so this
        // first draw is made before hash is filled.
        carregarComboBox();
        carregarListaPesquisaValidade();

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    /**
     * Queries the client's validity surveys for today and keys them by product. Two surveys for
     * the same product leave only the later one in the map.
     */
    public void carregarListaPesquisaValidade() {
        List<PesquisaValidade> pesquisaValidadeList = this.historicoClienteUIHelper.getListaPesquisaValidade(this.roteiro.getCliente(), new Date());
        hash = new HashMap<Produto, PesquisaValidade>();
        for (PesquisaValidade item : pesquisaValidadeList) {
            hash.put(item.getProduto(), item);
        }
    }

    /**
     * inicio is the offset and tamanho the page size. With an activity, the whole filtered list
     * replaces the current one and both arguments are ignored. Otherwise the first call loads a
     * page and later calls append. Example: with 100 items loaded, calling (100, 100) saves item
     * 99 as ultimoHistorico, appends the next page and scrolls back to index 99.
     */
    public void carregarListaHistoricoCliente(int inicio, int tamanho) {
        // Se existir atividade e roteiro atribui para o historico clientes a lista agrupada de produtos por Familia ou Fornecedor
        if (this.atividade != null && this.roteiro != null) {

            if (Utils.isAgencia()) {
                this.historicosClientes = this.historicoClienteUIHelper.getListarHistoricoPorClienteFamilia(this.roteiro.getCliente(), this.atividade.getFamilia());
            } else {
                this.historicosClientes = this.historicoClienteUIHelper.getListarHistoricoPorClienteFornecedor(this.roteiro.getCliente(), this.atividade.getFornecedor());
            }
        // caso contrario atribui a lista por cliente.
        } else {

            // Se a lista ainda nao existe carrega a primeira pagina, senao acrescenta a proxima pagina.
            if (this.historicosClientes == null) {
                this.historicosClientes = this.historicoClienteUIHelper.getListarHistoricoPorCliente(this.roteiro.getCliente(), inicio, tamanho);
            } else {
                if (!this.historicosClientes.isEmpty()) {
                    this.ultimoHistorico = this.historicosClientes.get(this.historicosClientes.size() - 1);
                }
                this.historicosClientes.addAll(this.historicoClienteUIHelper.getListarHistoricoPorCliente(this.roteiro.getCliente(), inicio, tamanho));
            }
        }
        carregarListViewHistorico();
    }

    /**
     * Rebuilds the adapter from the current list, the validity map and the activities of the route
     * routine, or of the route when there is no routine.
     */
    public void carregarListViewHistorico() {

        ListaHistoricoClienteAdapter adapter;
        List<Atividade> listaAtividades = new ArrayList();

        /**
         * Caso o roteiro rotina seja dif de null a lista atividade recebe as atividades do roteiro rotina,
         * senao as atividades do roteiro.
         */

        if (this.roteiroRotina != null) {
            listaAtividades = historicoClienteUIHelper.getListaAtividade(this.roteiroRotina);
        } else {
            listaAtividades = historicoClienteUIHelper.getListaAtividade(this.roteiro);

        }
            if(historicosClientes != null){

                adapter = new ListaHistoricoClienteAdapter(historicosClientes, HistoricoClienteUi.this, hash,listaAtividades);
                this.lvHistorico.setAdapter(adapter);
            }

            // Once set, ultimoHistorico is not cleared here, so later redraws also try to jump to
            // it. The index comes from indexOf, which uses equals.
            if (this.ultimoHistorico != null) {
                this.lvHistorico.setSelection(this.historicosClientes.indexOf(this.ultimoHistorico));
            }

    }
    // cria uma nova atividade de foto, ainda nao enviada, para o produto
    public Atividade criarAtividadeDeFoto(RoteiroRotina roteiroRotina, Produto produto) {

        // The id is the negated current time in milliseconds (for example 1000 ms gives -1000).
        Atividade atividade = new Atividade(Long.valueOf(-new Date().getTime()));
        atividade.setTipoAtividade(new TipoAtividade(Integer.valueOf(1)));
        if (produto != null) {
            atividade.setDescricaoAtividade(produto.getDescricao());
            atividade.setProduto(produto);
        }
        atividade.setRoteiroRotina(roteiroRotina);
        atividade.setEstoque(Boolean.valueOf(true));
        atividade.setExecutado(Boolean.valueOf(false));
        atividade.setExecucao(Boolean.valueOf(false));
        // Marked as stock, not executed and not yet sent.
        atividade.setStatusEnvio(StatusEnvio.NAO_ENVIADO);

        return atividade;
    }

    /**
     * Both items are built in code, each with its own click listener, so onContextItemSelected
     * only needs to delegate to super.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        PromoterLog.log(this, getClass().getName(), "onCreateContextMenu iniciado", false);
        menu.setHeaderTitle(getString(R.string.str_opcoes));

        //Adiciona os itens manualmente sem layout.xml
        MenuItem fotoProduto = menu.add(R.string.foto_do_produto);
        //Registrar um ouvinte, caso tenha sido dado select executa a acao
        fotoProduto.setOnMenuItemClickListener(onMenuClickListenerFotoDeProduto());

        MenuItem rupturaProduto = menu.add(R.string.ruptura_do_produto);

        rupturaProduto.setOnMenuItemClickListener(onMenuClickListenerRupturaParaAtividadeQueNaoPertenceAoRoteiro());
        PromoterLog.log(this, getClass().getName(), "onCreateContextMenu finalizado", false);
    }

    private MenuItem.OnMenuItemClickListener onMenuClickListenerFotoDeProduto() {
        return new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                    // Opens the activity screen for the long-pressed product within the current
                    // route routine.
                    Intent intent = new Intent(HistoricoClienteUi.this, AtividadeVersao2UI.class);
                    intent.putExtra("PRODUTO", HistoricoClienteUi.this.historicoCliente.getProduto());
                    intent.putExtra("ROTEIRO_ROTINA", HistoricoClienteUi.this.roteiroRotina);
                    startActivity(intent);

                return false;
            }

        };
    }

    private MenuItem.OnMenuItemClickListener onMenuClickListenerRupturaParaAtividadeQueNaoPertenceAoRoteiro() {
        return new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                List<Produto> produtos = new ArrayList();
                Intent intent;
                // Builds a fresh activity for the long-pressed product, using this screen's route
                // routine, and keeps it in the atividade field.
                HistoricoClienteUi.this.atividade = HistoricoClienteUi.this.criarAtividadeDeFoto(HistoricoClienteUi.this.roteiroRotina, HistoricoClienteUi.this.historicoCliente.getProduto());
                if (!HistoricoClienteUi.this.atividade.getEstoque().booleanValue()) {
                    Context context = HistoricoClienteUi.this;
                    UIUtils.createAlertDialog(context, TipoAlerta.AVISO, context.getString(R.string.erro_ja_foi_informado_ruptura_para_esta_atividade), null, null, null).show();
                } else {
                    produtos.add(HistoricoClienteUi.this.historicoCliente.getProduto());
                    intent = new Intent(HistoricoClienteUi.this, RupturaUI.class);
                    intent.putExtra("ATIVIDADE", HistoricoClienteUi.this.atividade);
                    intent.putExtra("ROTEIRO_ROTINA", HistoricoClienteUi.this.atividade.getRoteiroRotina());
                    // The single product goes in a list under "PRODUTO", and the extra flag asks
                    // the rupture screen to confirm the product rupture.
                    intent.putExtra("PRODUTO", new ArrayList(produtos));
                    intent.putExtra("CONFIRMAR_RUPTURA_PRODUTO", true);
                    startActivity(intent);
                }
                return false;
            }
        };
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1, reads the activity stored in the "ATIVIDADE" preference and saves it
        // through the helper. A DAOException is only printed, and the user sees no message.
        if (requestCode == FOTO_PRODUTO_REQUEST_CODE) {
            try {
                HistoricoClienteUi.this.atividade = Utils.getPreferencia(Atividade.class, this, "ATIVIDADE");
                historicoClienteUIHelper.salvarAtividade(HistoricoClienteUi.this.atividade);
            } catch (DAOException e) {
                e.printStackTrace();
            }
        }
        PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
    }
}

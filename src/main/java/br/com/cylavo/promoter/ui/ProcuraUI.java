/*
 * Activity that searches one kind of record and returns the chosen one to its caller through
 * setResult. The kind comes from the "PROCURA" extra and can be client, family, product, city,
 * group, supplier, competitor brand or promoter. Each search queries ProcuraUIHelper and puts the
 * matches into a ListView, whose header row holds the search box, the barcode button and the
 * client filters. When a client or competitor-brand search finds nothing locally, a question
 * dialog offers an online search. Clients arrive later through ProcuraUIHandler; brands arrive
 * through a Retrofit call. The helper's database is closed in onStop and reopened in onRestart and
 * onActivityResult.
 */
package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaCidadeAdapter;
import br.com.cylavo.promoter.adapter.ListaClienteAdapter;
import br.com.cylavo.promoter.adapter.ListaFamiliaAdapter;
import br.com.cylavo.promoter.adapter.ListaFornecedorAdapter;
import br.com.cylavo.promoter.adapter.ListaGrupoAdapter;
import br.com.cylavo.promoter.adapter.ListaMarcaConcorrenteAdapter;
import br.com.cylavo.promoter.adapter.ListaProdutoAdapter;
import br.com.cylavo.promoter.adapter.ListaPromotorAdapter;
import br.com.cylavo.promoter.adapter.SpinnerCidadeAdapter;
import br.com.cylavo.promoter.adapter.SpinnerEstadoAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.helper.ProcuraUIHelper;
import br.com.cylavo.promoter.model.Cidade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Estado;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.MarcaConcorrente;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.TipoPromotor;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.RetrofitCallback;
import br.com.cylavo.promoter.service.MarcaConcorrenteService;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ProcuraUI extends AppCompatActivity {
    /**
     * Request code for the ScannerUI launch; onActivityResult checks it to treat the returned
     * extra as a barcode.
     */
    private static final int CODIGO_BARRAS_REQUEST_CODE = 0;

    private ImageButton ibCodigoBarras;
    private EditText edProcurar;
    private ImageButton ibProcurar;
    /**
     * Receives client lists produced by procuraUIHelper.buscarCliente and shows them on this
     * screen.
     */
    private ProcuraUIHandler procuraUIHandler;
    private ListView lvLista;
    private ProcuraUIHelper procuraUIHelper;
    /**
     * Search type read from the "PROCURA" extra; the hint, the search button, the row click and
     * the result key all compare it against fixed strings. With the empty default, none of the
     * branches matches.
     */
    private String tipo = "";
    /**
     * Last client search text, stored by carregaClientes; spinner changes and the online client
     * search reuse it, and it is saved across recreation.
     */
    private String busca = "";

    /**
     * Save-client dialog, kept in a field so that its own button listeners can dismiss it.
     */
    AlertDialog alert = null;
    /**
     * Set when the screen is opened with a TELA_CLIENTE extra; together with buscouOnline it turns
     * a row click into a save prompt instead of a returned result.
     */
    private boolean veioTelaCliente = false;
    /**
     * Set as soon as an online search is offered, before the user confirms it, and never reset
     * while the activity lives.
     */
    private boolean buscouOnline = false;

    private Spinner spEstado;
    private Spinner spCidade;
    private EditText edBairro;
    private List<Estado> estados;
    private List<Promotor> promotores;
    private List<Cidade> cidadesSpinner;
    private List<Cliente> clientes;
    private List<Familia> familias;
    private List<Produto> produtos;
    private List<MarcaConcorrente> marcasConcorrentes;
    private List<Fornecedor> fornecedores;
    private List<Grupo> grupos;
    private List<Cidade> cidades;
    /**
     * State and city filters for client queries; they stay null until a spinner item beyond
     * position 0 is picked.
     */
    private Estado estado;
    private Cidade cidade;
    /**
     * Read from preferences in carregaPromotores to find the promoter registered on this device.
     */
    private String imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.procura_ui);

        // Inflated without a parent, so its views are looked up through view rather than through
        // the activity; they only join the screen once added as the list header.
        View view = View.inflate(this, R.layout.procura_ui_lista_header, null);

        procuraUIHelper = new ProcuraUIHelper(this);
        procuraUIHandler = new ProcuraUIHandler(this);

        Intent intent = getIntent();

        // Saved state takes precedence; apart from the search type, the intent extras are read
        // only on a fresh start.
        if (savedInstanceState != null) {
            if (intent.hasExtra("PROCURA")) {
                tipo = intent.getStringExtra("PROCURA");
            }
            if (savedInstanceState.containsKey("BUSCA")) {
                busca = savedInstanceState.getString("BUSCA");
            }
            if (savedInstanceState.containsKey("TELA_CLIENTE")) {
            	veioTelaCliente = savedInstanceState.getBoolean("TELA_CLIENTE");
            }
        } else {
            if (intent.hasExtra("PROCURA")) {
                tipo = intent.getStringExtra("PROCURA");
            }
            if (intent.hasExtra("TELA_CLIENTE")) {
            	veioTelaCliente = true;
            }
        }

        ibCodigoBarras = (ImageButton) view.findViewById(R.id.procura_header_ui_ib_codigo_barras);
        ibProcurar = (ImageButton) view.findViewById(R.id.procura_header_ui_ib_procurar);
        edProcurar = (EditText) view.findViewById(R.id.procura_header_ui_ed_procurar);

        /*Mudando o hint de acordo com a opção de procura*/
        if (tipo.equals("CLIENTE")) {
            // Quantity 1 or 2 selects the plural wording, chosen by Utils.isAgencia; the same
            // switch is used for every plural string on this screen.
            edProcurar.setHint(getResources().getQuantityString(R.plurals.descricao_hint_pesquisa_cliente, Utils.isAgencia() ? 1 : 2));
        } else if (tipo.equals("FAMILIA")) {
        	edProcurar.setHint(getResources().getQuantityString(R.plurals.descricao_selecione_a_familia, Utils.isAgencia() ? 1 : 2));
        } else if (tipo.equals("PRODUTO")) {
            edProcurar.setHint(R.string.hint_pesquisa_produto);
            // Only product searches show the barcode button; it stays hidden otherwise.
            ibCodigoBarras.setVisibility(View.VISIBLE);
        } else if (tipo.equals("CIDADE")) {
            edProcurar.setHint(R.string.hint_pesquisa_cidade);
        } else if (tipo.equals("GRUPO")) {
            edProcurar.setHint(R.string.hint_pesquisa_grupo);
        } else if (tipo.equals("FORNECEDOR")) {
            edProcurar.setHint(R.string.hint_pesquisa_fornecedor);
        } else if (tipo.equals("CONCORRENTE ")) {
            edProcurar.setHint(R.string.hint_pesquisa_concorrente);
        } else if (tipo.equals("PROMOTOR")) {
                edProcurar.setHint(R.string.hint_pesquisa_promotor);
        }

        // Dispatches the trimmed search text to the loader that matches tipo; an unmatched tipo
        // does nothing.
        ibProcurar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipo.equals("CLIENTE")) {
                    carregaClientes(edProcurar.getText().toString().trim());
                } else if (tipo.equals("FAMILIA")) {
                	carregaFamilias(edProcurar.getText().toString().trim());
                } else if (tipo.equals("PRODUTO")) {
                    carregaProdutos(edProcurar.getText().toString().trim());
                } else if (tipo.equals("CIDADE")) {
                	carregaCidades(edProcurar.getText().toString().trim());
                } else if (tipo.equals("GRUPO")) {
                	carregaGrupos(edProcurar.getText().toString().trim());
                } else if (tipo.equals("FORNECEDOR")) {
                	carregaFornecedores(edProcurar.getText().toString().trim());
                } else if (tipo.equals("CONCORRENTE ")) {
                    carregarMarcasConcorrentes(edProcurar.getText().toString().trim());
                } else if (tipo.equals("PROMOTOR")) {
                        carregaPromotores(edProcurar.getText().toString().trim());
                }
            }
        });

        spEstado = view.findViewById(R.id.procura_header_ui_sp_estado);
        spEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long l) {
                // Position 0 is ignored, so choosing it keeps the previous estado. A real state
                // reloads the city spinner and reruns the client search with the last busca.
                if (position > 0) {
                    estado = (Estado) parent.getItemAtPosition(position);
                    carregaCidade(estado);
                    carregaClientes(busca);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spCidade = view.findViewById(R.id.procura_header_ui_sp_cidade);
        spCidade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long l) {
                // As with the state spinner, position 0 is skipped; a city choice reruns the
                // client search with the current estado, this city and the neighbourhood text.
                if (position > 0) {
                    cidade = (Cidade) parent.getItemAtPosition(position);
                    carregaClientes(busca);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        edBairro = view.findViewById(R.id.procura_header_ui_ed_bairro);

        // The state, city and neighbourhood filters are shown only for client searches.
        if (tipo.equals("CLIENTE")) {
            edBairro.setHint(getResources().getQuantityString(R.plurals.descricao_hint_pesquisa_cliente_bairro, Utils.isAgencia() ? 1 : 2));
            spEstado.setVisibility(View.VISIBLE);
            spCidade.setVisibility(View.VISIBLE);
            edBairro.setVisibility(View.VISIBLE);
        }

        lvLista = (ListView) findViewById(R.id.procura_ui_lv_lista);
        // The header carries no data item, so getItemAtPosition returns null for it; the click
        // listener relies on that.
        lvLista.addHeaderView(view);
        // The list starts empty under the header until the first search sets an adapter. Older
        // Android versions require addHeaderView to be called before setAdapter.
        lvLista.setAdapter(null);
        lvLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
        	@Override
        	public void onItemClick(final AdapterView<?> adapter, View v, final int posicao, long id) {
        		// The header row with the search fields carries no item
        		if (adapter.getItemAtPosition(posicao) == null) {
        			return;
        		}
        		// When opened from the client screen after an online search was offered, picking a
        		// row asks to save that client locally and keeps this screen open; nothing is
        		// returned.
        		if (veioTelaCliente && buscouOnline) {
        			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProcuraUI.this);

                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getString(R.string.salvar));
                    alertDialog.setMessage(getResources().getQuantityString(R.plurals.descricao_str_deseja_salvar_cliente, Utils.isAgencia() ? 1 : 2));
                    alertDialog.setPositiveButton(getString(R.string.salvar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	Cliente cliente = (Cliente) adapter.getItemAtPosition(posicao);
                        	try {
								// The helper's result is discarded here. A failure is logged
								// through Main.handleException, an error alert is shown, and the
								// dialog is closed in both outcomes.
								procuraUIHelper.inserirClienteSeNaoExiste(cliente);
								alert.dismiss();
							}catch (Exception e) {
								Main.handleException(e);
								UIUtils.createAlertDialog(ProcuraUI.this, TipoAlerta.ERRO, getResources().getQuantityString(R.plurals.descricao_erro_salvar_cliente, Utils.isAgencia() ? 1 : 2 , ""), null, null, null).show();
								alert.dismiss();
							}
                        }
                    });
                    
                    alertDialog.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alert.dismiss();
                        }
                    });

                    alert = alertDialog.create();
                    alert.show();
				}else {
					// Otherwise builds the result with the picked item under a key equal to tipo
					// and finishes. A tipo with no branch still returns RESULT_OK with an empty
					// intent.
					Intent intent = new Intent();
		            if (tipo.equals("CLIENTE")) {
		            	Cliente cliente = (Cliente) adapter.getItemAtPosition(posicao); 
		            	// For clients, the value returned by the helper goes into the result, not
		            	// the raw row object.
		            	intent.putExtra("CLIENTE", procuraUIHelper.inserirClienteSeNaoExiste(cliente));
		            } else if (tipo.equals("FAMILIA")) {
		            	Familia familia = (Familia) adapter.getItemAtPosition(posicao); 
		                intent.putExtra("FAMILIA", familia);
		            } else if (tipo.equals("PRODUTO")) {
		                Produto produto = (Produto) adapter.getItemAtPosition(posicao);
		                intent.putExtra("PRODUTO", produto);
		            } else if (tipo.equals("CIDADE")) {
		            	Cidade cidade = (Cidade) adapter.getItemAtPosition(posicao); 
		            	intent.putExtra("CIDADE", cidade);
		            } else if (tipo.equals("GRUPO")) {
		            	Grupo grupo = (Grupo) adapter.getItemAtPosition(posicao); 
		            	intent.putExtra("GRUPO", grupo);
		            } else if (tipo.equals("FORNECEDOR")) {
		            	Fornecedor fornecedor = (Fornecedor) adapter.getItemAtPosition(posicao); 
		            	intent.putExtra("FORNECEDOR", fornecedor);
		            } else if (tipo.equals("PROMOTOR")) {
		            	Promotor promotor = (Promotor) adapter.getItemAtPosition(posicao); 
		            	intent.putExtra("PROMOTOR", promotor);
		            } else if (tipo.equals("CONCORRENTE ")) {
                        MarcaConcorrente marcaConcorrente = (MarcaConcorrente) adapter.getItemAtPosition(posicao);
                        intent.putExtra("CONCORRENTE ", marcaConcorrente);

                        // Only the competitor branch hides the keyboard before finishing.
                        ocultarTeclado();
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
				}
        	}
        });

        if (tipo.equals("CLIENTE")) {
        	// Client searches get a "search online" footer button. It calls buscarClienteOnline
        	// directly, whatever the local results are.
        	Button btnBuscarOnline = new Button(new ContextThemeWrapper(this, R.style.App_ButtonStyle), null, 0);
        	btnBuscarOnline.setText(getString(R.string.str_buscar_online));
        	// getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        	// scaling it a second time.
        	btnBuscarOnline.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_14)); 
        	btnBuscarOnline.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					buscarClienteOnline();
				}
			});
        	lvLista.addFooterView(btnBuscarOnline);
		}

        ibCodigoBarras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProcuraUI.this, ScannerUI.class);
                // The scanned code comes back in onActivityResult under
                // CODIGO_BARRAS_REQUEST_CODE.
                startActivityForResult(intent, CODIGO_BARRAS_REQUEST_CODE);
            }
        });

        edProcurar.requestFocus();

        PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }

    /**
     * Runs the local brand query. When it is empty, the online question is shown, but the empty
     * local list is still displayed at once; a later online response replaces that adapter. Any
     * exception, including one from the online offer, goes to Main.handleException.
     */
    private void carregarMarcasConcorrentes(String busca) {
        try {
            marcasConcorrentes = procuraUIHelper.getListMarcaConcorrente(busca);

            if (marcasConcorrentes.isEmpty()) {
                buscarMarcaConcorrenteOnline(busca);
            }

            exibeMarcasConcorrentes(marcasConcorrentes);
        } catch (Exception e) {
            Main.handleException(e);
        }
    }

    /**
     * Asks before going online; only the dialog's positive button starts the service call, and any
     * error from starting it goes to Main.handleException.
     */
    public void buscarMarcaConcorrenteOnline(final String busca) throws Exception {
        buscouOnline = true;

        UIUtils.createAlertDialog(ProcuraUI.this, TipoAlerta.PERGUNTA, getString(R.string.descricao_pergunta_buscar_marca_concorrente_online), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    buscarMarcaConcorrenteOnlineService(busca);
                } catch (Exception e) {
                    Main.handleException(e);
                }
            }
        }, null).show();
    }

    private void buscarMarcaConcorrenteOnlineService(final String busca) throws Exception {
        RequestBody requestBody = RequestBody.create(MediaType.parse("json"), "objetoRetorno");

        // A new service is built on each call; the authentication value comes from
        // Utils.getAutenticacao for this context.
        MarcaConcorrenteService mcService = new RetrofitInicializador(null).getRetrofitRoteiro().create(MarcaConcorrenteService.class);

        Call call = mcService.listarMarcaConcorrente(busca, Utils.getAutenticacao(this));

        // RetrofitCallback is given the progress and error message resources; both overrides still
        // delegate to it after their own work.
        call.enqueue(new RetrofitCallback(ProcuraUI.this, R.string.str_buscando_marcas_concorrentes, R.string.str_erro_ao_buscar_marcas_concorrentes) {
            @Override
            public void onResponse(Call call, Response response) {
                // Only HTTP 200 is parsed; other codes go straight to super.onResponse.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    JsonObject body = (JsonObject) response.body();
                    // The body must hold a "marcasConcorrentes" array. For each element, key "a"
                    // becomes the id and key "b" the description; a missing key leaves that field
                    // unset.
                    JsonArray jsonArrayMarcaConcorrente = body.getAsJsonArray("marcasConcorrentes");

                    List<MarcaConcorrente> marcasConcorrentes = new ArrayList<>();

                    for (int i = 0; i < jsonArrayMarcaConcorrente.size(); i++) {
                        JsonObject object = (JsonObject) jsonArrayMarcaConcorrente.get(i);

                        MarcaConcorrente mc = new MarcaConcorrente();

                        if (object.get("a") != null) {
                            mc.setId(object.get("a").getAsInt());
                        }

                        if (object.get("b") != null) {
                            mc.setDescricao(object.get("b").getAsString());
                        }

                        marcasConcorrentes.add(mc);
                    }

                    // With no matches, a warning is shown with the search text appended, and the
                    // list is still replaced with the empty result.
                    if (marcasConcorrentes.size() == 0) {
                        String mensagem = getString(R.string.marca_concorrente_nao_encontrada_com_descricao) + busca;

                        UIUtils.createAlertDialog(ProcuraUI.this, TipoAlerta.AVISO, mensagem, null, null, null).show();
                    }

                    exibeMarcasConcorrentes(marcasConcorrentes);
                }

                // Runs after the parsing for every response code, so the callback's base handling
                // always follows.
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    @Override
    protected void onResume() {
    	PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
    	
        super.onResume();
        // Runs the automatic date/time check on every resume.
        Utils.validarDataHoraAutomatica(this);

        // Reloads the state spinner on every resume. Selection callbacks at position 0 are
        // ignored, so the estado and cidade fields are not cleared here.
        carregaEstado();
    
        PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
        
    }
    
    @Override
    protected void onRestart() {
    	PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
    	
        super.onRestart();
        // Reopens the helper database that onStop closed.
        procuraUIHelper.openDB(this);
        
        PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
    }
    
    @Override
    protected void onStop() {
    	PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
    	
        super.onStop();
        // From here until onRestart or onActivityResult, the helper's database stays closed.
        procuraUIHelper.close();
        
        PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
    }
    
    /**
     * 	Salva o valor da pesquisa de cliente
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    	PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState iniciado", false);
    	
        super.onSaveInstanceState(savedInstanceState);

        if (busca != null) {
             savedInstanceState.putString("BUSCA", busca);
        }
        // Always saved so the flag survives recreation; tipo is not saved because onCreate reads
        // it from the intent again.
        savedInstanceState.putBoolean("TELA_CLIENTE", veioTelaCliente);
        
        PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState finalizado", false);
    }

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
		PromoterLog.log(this, this.getClass().getName(), "onActivityResult iniciado", false);
		
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Opens the database so that the barcode lookup below can run.
		procuraUIHelper.openDB(this);
		
		if (requestCode == CODIGO_BARRAS_REQUEST_CODE) {
			// A cancelled or failed scan is ignored without any message.
			if (resultCode == Activity.RESULT_OK) {
				String codigoBarra = intent.getStringExtra("CODIGO_BARRA");
				if (codigoBarra != null) {

					// A product found by barcode is returned at once, skipping the list; an
					// unknown code shows an error that includes the scanned value.
					Produto produto = procuraUIHelper.getProduto(codigoBarra);
					
					if (produto != null) {
						Intent produtoIntent = new Intent();
						produtoIntent.putExtra("PRODUTO", produto);
						setResult(Activity.RESULT_OK, produtoIntent);
						finish();
					}else {
						UIUtils.createAlertDialog(ProcuraUI.this, TipoAlerta.ERRO, getString(R.string.erro_produto_nao_localizado_codigo_barras, codigoBarra), null, null, null).show();
					}
				}else {
					UIUtils.createAlertDialog(ProcuraUI.this, TipoAlerta.ERRO, getString(R.string.erro_codigo_barras_invalido), null, null, null).show();
				}
			}
		}
		
		PromoterLog.log(this, this.getClass().getName(), "onActivityResult finalizado", false);
	}

    /**
     * Static and holding the activity only weakly, so queued messages do not keep a finished
     * activity alive; once it is collected, messages are dropped.
     */
    public static class ProcuraUIHandler extends Handler {
        WeakReference<ProcuraUI> weakProcuraUI;

        public ProcuraUIHandler(ProcuraUI procuraUI) {
            this.weakProcuraUI = new WeakReference<>(procuraUI);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProcuraUI procuraUI = weakProcuraUI.get();
            if (procuraUI == null) {
                return;
            }
            // msg.obj is cast unchecked to a client list, so senders must post exactly that type.
            procuraUI.clientes = (List<Cliente>) msg.obj;
            procuraUI.exibeClientes();
        }
    }

    /**
     * The parameter is the search text; it is stored in busca and queried together with estado,
     * cidade and the neighbourhood text. An empty result opens the online question and leaves the
     * list as it was; any matches replace the adapter.
     */
    public void carregaClientes(String clientes) {
        busca = clientes;
        this.clientes = procuraUIHelper.getListaCliente(clientes, estado, cidade, edBairro.getText().toString());

        if (this.clientes.isEmpty()) {
            buscarClienteOnline();
        } else {
            exibeClientes();
        }
    }

    /**
     * A null state list leaves the spinner untouched.
     */
    public void carregaEstado() {
        estados = procuraUIHelper.getListaEstado();
        if (estados != null) {
            SpinnerEstadoAdapter spinnerEstadoAdapter = new SpinnerEstadoAdapter(estados, this, true);
            spEstado.setAdapter(spinnerEstadoAdapter);
            spEstado.setPrompt(getString(R.string.selecione_o_estado_opcional));
        }
    }

    /**
     * Fills the city spinner with that state's cities; a null state or a null list leaves the
     * spinner unchanged.
     */
    public void carregaCidade(Estado estado) {
        if (estado != null) {
            cidadesSpinner = procuraUIHelper.getListaCidade(estado);
            if (cidadesSpinner != null) {
                SpinnerCidadeAdapter spinnerCidadeAdapter = new SpinnerCidadeAdapter(cidadesSpinner, this, true);
                spCidade.setAdapter(spinnerCidadeAdapter);
                spCidade.setPrompt(getString(R.string.selecione_a_cidade_opcional));
            }
        }
    }

    /**
     * Marks buscouOnline and asks first. On confirmation the helper searches with busca, which is
     * the last text passed to carregaClientes, not the current contents of edProcurar. Results
     * arrive asynchronously through procuraUIHandler.
     */
    public void buscarClienteOnline() {
        buscouOnline = true;

        UIUtils.createAlertDialog(this, TipoAlerta.PERGUNTA, getResources().getQuantityString(R.plurals.descricao_pergunta_buscar_cliente_online, Utils.isAgencia() ? 1 : 2), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        procuraUIHelper.buscarCliente(procuraUIHandler, busca, estado, cidade, edBairro.getText().toString());
                    }
                },
                null).show();
    }

    /**
     * Builds a new adapter each time from the clientes field, which carregaClientes or the handler
     * set beforehand.
     */
    private void exibeClientes() {
        ListaClienteAdapter listaClienteAdapter = new ListaClienteAdapter(clientes, this);
        lvLista.setAdapter(listaClienteAdapter);
        ocultarTeclado();
    }

    private void exibeMarcasConcorrentes(List<MarcaConcorrente> marcasConcorrentes) {
        ListaMarcaConcorrenteAdapter listaMarcaConcorrenteAdapter = new ListaMarcaConcorrenteAdapter(marcasConcorrentes, this);
        lvLista.setAdapter(listaMarcaConcorrenteAdapter);
        ocultarTeclado();
    }

    /**
     * Blank input shows a hint toast and stops. An empty result shows "nothing found" and keeps
     * the previous list. Otherwise a new adapter replaces the list and the keyboard is hidden. The
     * product, group, supplier and city loaders below follow this same pattern.
     */
    public void carregaFamilias(String busca) {
    	if (busca.trim().length() == 0) {
    		Toast.makeText(this, getResources().getQuantityString(R.plurals.descricao_hint_pesquisa_familia, Utils.isAgencia() ? 1 : 2), Toast.LENGTH_LONG).show();
    		return;
    	}
    	this.familias = procuraUIHelper.getListaFamilia(busca);
    	
    	if (this.familias.isEmpty()) {
    		Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	ListaFamiliaAdapter listaFamiliaAdapter = new ListaFamiliaAdapter(familias, this);
    	lvLista.setAdapter(listaFamiliaAdapter);
    	
    	ocultarTeclado();
    }

    /**
     * Same pattern as carregaFamilias, using the product hint toast and adapter.
     */
    public void carregaProdutos(String busca) {
    	if (busca.trim().length() == 0) {
    		Toast.makeText(this, R.string.hint_pesquisa_produto, Toast.LENGTH_LONG).show();
    		return;
    	}
    	this.produtos = procuraUIHelper.getListaProduto(busca);
    	
    	if (this.produtos.isEmpty()) {
    		Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	ListaProdutoAdapter listaProdutoAdapter = new ListaProdutoAdapter(produtos, this);
    	lvLista.setAdapter(listaProdutoAdapter);
    	
    	ocultarTeclado();
    }

    /**
     * Same pattern as carregaFamilias, for groups.
     */
    public void carregaGrupos(String busca) {
    	if (busca.trim().length() == 0) {
    		Toast.makeText(this, R.string.hint_pesquisa_grupo, Toast.LENGTH_LONG).show();
    		return;
    	}
    	this.grupos = procuraUIHelper.getListaGrupo(busca);
    	
    	if (this.grupos.isEmpty()) {
    		Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	ListaGrupoAdapter listaGrupoAdapter = new ListaGrupoAdapter(grupos, this);
    	lvLista.setAdapter(listaGrupoAdapter);
    	
    	ocultarTeclado();
    }

    /**
     * Same pattern as carregaFamilias, for suppliers.
     */
    public void carregaFornecedores(String busca) {
    	if (busca.trim().length() == 0) {
    		Toast.makeText(this, R.string.hint_pesquisa_fornecedor, Toast.LENGTH_LONG).show();
    		return;
    	}
    	this.fornecedores = procuraUIHelper.getListaFornecedor(busca);
    	
    	if (this.fornecedores.isEmpty()) {
    		Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	ListaFornecedorAdapter listaFornecedorAdapter = new ListaFornecedorAdapter(fornecedores, this);
    	lvLista.setAdapter(listaFornecedorAdapter);
    	
    	ocultarTeclado();
    }

    /**
     * Same pattern as carregaFamilias, searching cities by text rather than by state.
     */
    public void carregaCidades(String busca) {
    	if (busca.trim().length() == 0) {
    		Toast.makeText(this, R.string.hint_pesquisa_cidade, Toast.LENGTH_LONG).show();
    		return;
    	}
    	this.cidades = procuraUIHelper.getListaCidade(busca);
    	
    	if (this.cidades.isEmpty()) {
    		Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	ListaCidadeAdapter listaCidadeAdapter = new ListaCidadeAdapter(cidades, this);
    	lvLista.setAdapter(listaCidadeAdapter);
    	
    	ocultarTeclado();
    }

    /**
     * Looks up a single city by id through the helper.
     */
    public Cidade pesquisarCidade (Integer id) {
    	return procuraUIHelper.getCidade(id);
    }
    
    /**
     * Blank input is rejected with a hint toast, as in the other loaders.
     */
    public void carregaPromotores(String busca) {
    	if (busca.trim().length() == 0) {
    		Toast.makeText(this, R.string.hint_pesquisa_promotor, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	this.imei = Utils.getPreferencia(String.class, this, "IMEI");
    	
    	// The device's promoter is found by the stored IMEI. If it exists and its trimmed type
    	// description differs, ignoring case, from GERENTE's, results are limited to its
    	// supervisor. For example, a non-manager whose supervisor has id 7 queries with (busca,
    	// 7); a manager or an unknown device passes null.
    	Promotor promotor = procuraUIHelper.restaurarPromotorAparelho(imei);
    	Integer idSupervisor = null;
    	if (promotor != null) {
    		if (!promotor.getTipoPromotor().getDescricao().trim().equalsIgnoreCase(TipoPromotor.GERENTE.getDescricao())) {
    			idSupervisor = promotor.getSupervisor().getId();
    		}
    	}
    	
    	this.promotores = procuraUIHelper.getListaPromotores(busca, idSupervisor);
    	
    	if (this.promotores.isEmpty()) {
    		Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	ListaPromotorAdapter listaPromotorAdapter = new ListaPromotorAdapter(promotores, this);
    	lvLista.setAdapter(listaPromotorAdapter);
    	
    	ocultarTeclado();
    }
    
    /**
     * Hides the soft keyboard using the search field's window token, with flags 0.
     */
    public void ocultarTeclado() {
        InputMethodManager iManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        iManager.hideSoftInputFromWindow(edProcurar.getWindowToken(), 0);
    }
}

/*
 * Lets the user find a product of the current Roteiro and open a validity or a price search for
 * it, chosen by tipoPesquisaProduto. Header spinners cascade from fornecedor to grupo to familia:
 * each pick clears the lower levels and calls carregarComboBox, which reloads the next spinner and
 * the product list. A search box and a barcode scan also reach products. onActivityResult then
 * chains, by preference, into the other search, a product checklist, or a tagged camera photo. The
 * helper's database is closed in onStop and reopened before use.
 */
package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaPesquisaValidadeAdapter;
import br.com.cylavo.promoter.adapter.SpinnerFamiliaAdapter;
import br.com.cylavo.promoter.adapter.SpinnerFornecedorAdapter;
import br.com.cylavo.promoter.adapter.SpinnerGrupoAdapter;
import br.com.cylavo.promoter.adapter.SpinnerRoteiroRotinaAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.enuns.TipoModeloChecklist;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.exception.PromoterException;
import br.com.cylavo.promoter.helper.PesquisaValidadeAtividadeUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Rotina;
import br.com.cylavo.promoter.model.Ruptura;
import br.com.cylavo.promoter.model.SenhaFoto;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.utils.DialogTagFotoUtils;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.GeraTextoMarcaDagua;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoter.utils.VerificaSenhaFoto;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PesquisaValidadeAtividadeUI extends AppCompatActivity {

    /**
     * Request codes that onActivityResult uses to tell the child screens apart, so each must stay
     * distinct.
     */
    private final static int PESQUISA_VALIDADE_REQUEST_CODE = 0;
    private final static int CHECKLIST_REQUEST_CODE = 1;
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 3;
    private final static int CODIGO_BARRAS_REQUEST_CODE = 4;
    private final static int PESQUISA_PRECO_REQUEST_CODE = 5;

    /**
     * Set by chamarCamera just before the camera starts and read by salvarFoto when it returns.
     * Both go into the saved state because Android can recreate this activity while the camera is
     * in front.
     */
    private File fotoCapturada;
    private Date dataFoto;
    private Roteiro roteiro;
    private RoteiroRotina roteiroRotina;
    private Atividade atividade;

    private Spinner spRotina;
    private Spinner spFornecedor;
    private Spinner spGrupo;
    private Spinner spFamilia;

    private ListView lvProdutos;

    private Fornecedor fornecedor;
    private Grupo grupo;
    private Familia familia;

    private List<Fornecedor> fornecedores;
    private List<Grupo> grupos;
    private List<Familia> familias;
    private List<Produto> produtos;

    private PesquisaValidadeAtividadeUIHelper pesquisaValidadeAtividadeUIHelper;

    private final Set<Ruptura> rupturasAdicionadas = new HashSet<>();
    private final Map<Ruptura, Atividade> atividadesComRuptura = new HashMap<>();
    /**
     * 0 selects validity searches and any other value selects price searches. It decides which
     * screen a product click or scan opens and which existing searches the list adapter receives.
     */
    private int tipoPesquisaProduto = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {

        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pesquisa_validade_atividade_ui);

        // The spinner header is inflated on its own and later attached with addHeaderView, so it
        // scrolls with the products. That is why the spinners are looked up on this view and not
        // on the activity.
        View view = View.inflate(this, R.layout.pesquisa_validade_atividade_header_ui, null);

        this.pesquisaValidadeAtividadeUIHelper = new PesquisaValidadeAtividadeUIHelper(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // On recreation the values written by onSaveInstanceState come back, each only if its key
        // is present. The search type falls back to 0 when absent, and on a first start it comes
        // from the launching intent instead.
        if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("ROTEIRO")) {
				this.roteiro = (Roteiro) savedInstanceState.getSerializable("ROTEIRO");
			}
			if (savedInstanceState.containsKey("ATIVIDADE")) {
				this.atividade = (Atividade) savedInstanceState.getSerializable("ATIVIDADE");
			}
			if (savedInstanceState.containsKey("FOTO_CAPTURADA")) {
				this.fotoCapturada = (File) savedInstanceState.getSerializable("FOTO_CAPTURADA");
			}
			if (savedInstanceState.containsKey("DATA_FOTO")) {
				this.dataFoto = (Date) savedInstanceState.getSerializable("DATA_FOTO");
			}
            this.tipoPesquisaProduto = savedInstanceState.getInt("TIPO_PESQUISA_PRODUTO", 0);
		} else {
            this.tipoPesquisaProduto = getIntent().getIntExtra("TIPO_PESQUISA_PRODUTO", 0);
        }

        // Roteiro is read from the launching intent on every creation, after the saved-state
        // block, so the intent's value is the one kept.
        this.roteiro = (Roteiro) getIntent().getSerializableExtra("ROTEIRO");

        spRotina = view.findViewById(R.id.pesquisa_validade_atividade_ui_sp_rotina);
        // Choosing a routine resets every lower level before reloading, so carregarComboBox
        // reaches its routine branch and refills the fornecedor spinner. A null item leaves the
        // state untouched.
        spRotina.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				roteiroRotina = (RoteiroRotina) parent.getItemAtPosition(position);
				if (roteiroRotina != null) {
					fornecedor = null;
					grupo = null;
					familia = null;
					carregarComboBox();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
        // The routine spinner stays hidden. The routine comes from the helper further down, and
        // this spinner only gets an adapter in carregarComboBox when no roteiroRotina is set.
        spRotina.setVisibility(View.GONE);

        spFornecedor = view.findViewById(R.id.pesquisa_validade_atividade_ui_sp_fornecedor);
        // Choosing a fornecedor clears grupo and familia, so carregarComboBox takes its fornecedor
        // branch: it fills the grupo spinner and lists that fornecedor's products.
        spFornecedor.setOnItemSelectedListener(new OnItemSelectedListener() {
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

        spGrupo = view.findViewById(R.id.pesquisa_validade_atividade_ui_sp_grupo);
        // Choosing a grupo clears only familia, so carregarComboBox fills the familia spinner and
        // lists the grupo's products.
        spGrupo.setOnItemSelectedListener(new OnItemSelectedListener() {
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

        spFamilia = view.findViewById(R.id.pesquisa_validade_atividade_ui_sp_familia);
        // Familia is the lowest level, so carregarComboBox just lists its products.
        spFamilia.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				familia = (Familia) parent.getItemAtPosition(position);
				if (familia != null) {
					carregarComboBox();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

        lvProdutos = (ListView) findViewById(R.id.pesquisa_validade_atividade_ui_lv_produtos);
        lvProdutos.addHeaderView(view);

        // Rows come from the adapter set in carregarListViewProdutos. Passing 1 marks the search
        // as started from this list, which onActivityResult checks before chaining into the other
        // kind of search.
        lvProdutos.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Produto produto = (Produto) parent.getItemAtPosition(position);
				// A click on the header row yields null, because addHeaderView(View) registers the
				// header with null data, so it is ignored.
				if (produto == null) {
					return;
				}

				if (tipoPesquisaProduto == 0) {
					abrirPesquisaValidade(produto, 1);
				} else {
					abrirPesquisaPreco(produto, 1);
				}
			}
		});

        // The helper returns the routine to work with for this Roteiro. With none, an error dialog
        // appears and its button closes the screen; otherwise the spinners and list load for the
        // first time.
        this.roteiroRotina = pesquisaValidadeAtividadeUIHelper.pesquisar(roteiro);
        if (this.roteiroRotina == null) {
			UIUtils.createAlertDialog(
					this,
					TipoAlerta.ERRO,
					getString(R.string.erro_roteiro_sem_rotinas),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					},
					null,
					null)
					.show();
		} else {
			carregarComboBox();
		}
        PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }

    /**
     * Opens PesquisaValidadeUI for the product. The helper looks up an atividade by product,
     * routine and the current date. If one is found it is sent with PESQUISA_NOVA set to true;
     * otherwise the product builds a fresh atividade. The result stays in the field because the
     * checklist and photo steps after the result use it. isPesquisaAvulsa is passed on unchanged:
     * 1 from a list click or scan, 2 when chained after a price search.
     */
    private void abrirPesquisaValidade(Produto produto, Integer isPesquisaAvulsa) {
		// Without a routine nothing opens, and a toast asks the user to select one.
		if (roteiroRotina == null) {
			Toast.makeText(this, getString(R.string.erro_selecione, getString(R.string.rotina)), Toast.LENGTH_LONG).show();
			return;
		} else {
			Intent intent = new Intent(this, PesquisaValidadeUI.class);
			atividade = pesquisaValidadeAtividadeUIHelper.pesquisarAtividade(produto, roteiroRotina, new Date());
			if (atividade == null) {
				atividade = produto.criarAtividadeDePesquisaDeValidade(roteiroRotina);
			} else {
				intent.putExtra("PESQUISA_NOVA",true);
			}
			intent.putExtra("ATIVIDADE", atividade);
			intent.putExtra("PESQUISA_AVULSA", isPesquisaAvulsa);
			startActivityForResult(intent, PESQUISA_VALIDADE_REQUEST_CODE);
		}
    }

    /**
     * Like abrirPesquisaValidade, but it always builds a new price-search atividade from the
     * product, with no lookup of an existing one, and opens PesquisaPrecoUI.
     */
    private void abrirPesquisaPreco(Produto produto, Integer isPesquisaAvulsa){
        if (roteiroRotina == null) {
			Toast.makeText(this, getString(R.string.erro_selecione, getString(R.string.rotina)), Toast.LENGTH_LONG).show();
			return;
		} else {
			atividade = produto.criarAtividadeDePesquisaDePreco(roteiroRotina);
			Intent intent = new Intent(this, PesquisaPrecoUI.class);
			intent.putExtra("ATIVIDADE", atividade);
            intent.putExtra("PESQUISA_AVULSA", isPesquisaAvulsa);
			startActivityForResult(intent, PESQUISA_PRECO_REQUEST_CODE);
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        PromoterLog.log(this, this.getClass().getName(), "onActivityResult iniciado", false);
        super.onActivityResult(requestCode, resultCode, data);
        // The helper is closed in onStop, which runs while a child screen covers this one, so the
        // database is reopened before any query below.
        pesquisaValidadeAtividadeUIHelper.openDB(this);

        if (requestCode == PESQUISA_VALIDADE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// After a validity search the first test that matches wins. It shows the
					// checklist prompt when a PRODUTO checklist model exists and Promoter.UND
					// equals the literal tested here. Otherwise it opens the camera when
					// FOTO_PESQUISA_VALIDADE is on, otherwise it runs the combined flow, and
					// otherwise it just reloads.
					if (pesquisaValidadeAtividadeUIHelper.pesquisar(TipoModeloChecklist.PRODUTO) != null && Promoter.UND.equals("deycon")) {
						confirmarExecucaoDoChecklist();
					} else if (Utils.getPreferencia(Boolean.class, PesquisaValidadeAtividadeUI.this, "FOTO_PESQUISA_VALIDADE")) {
                        chamarCamera(Foto.TipoFoto.PESQUISA_VALIDADE, atividade);
                    } else if (Utils.getPreferencia(Boolean.class, PesquisaValidadeAtividadeUI.this, "PESQUISA_PRECO_VALIDADE_COMBINADA")) {
                        // In the combined flow the child returns the product and a PESQUISA_AVULSA
                        // value, which defaults to 1 when missing. On 1 the price search opens
                        // with 2, and if that returns 2 the test fails and the list reloads.
                        // Example: list click, then validity(1), then price(2), then reload.
                        Integer isPesquisaAvulsa = data.getIntExtra("PESQUISA_AVULSA", 1);
                        Produto produto = (Produto) data.getSerializableExtra("PRODUTO");
                        if(produto != null && isPesquisaAvulsa.equals(1))
                            abrirPesquisaPreco(produto, isPesquisaAvulsa + 1);
                        else
                            carregarComboBox();
                    } else  {
						carregarComboBox();
					}

				} catch (Exception e) {
					Main.handleException(new PromoterException(getString(R.string.erro_listar_modelo_checklist),e));
					UIUtils.createAlertDialog(PesquisaValidadeAtividadeUI.this, TipoAlerta.ERRO, getString(R.string.erro_listar_modelo_checklist) + ": " + e.getMessage(), null, null, null).show();
				}
			}

		} else if (requestCode == CHECKLIST_REQUEST_CODE) {
			// After the checklist a photo is still taken when FOTO_PESQUISA_VALIDADE is on, using
			// the same atividade; otherwise the list reloads.
			if (resultCode == Activity.RESULT_OK) {
				if(Utils.getPreferencia(Boolean.class, PesquisaValidadeAtividadeUI.this, "FOTO_PESQUISA_VALIDADE")){
                    chamarCamera(Foto.TipoFoto.PESQUISA_VALIDADE, atividade);
                } else{
					carregarComboBox();
				}

			}
		} else if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
			// A cancelled capture does nothing. On success the tag dialog decides how the photo is
			// saved.
			if (resultCode == Activity.RESULT_OK) {
				chamarModalTagFoto();
			}
		} else if(requestCode == CODIGO_BARRAS_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// The helper resolves the scanned code to a product, which is routed by
				// tipoPesquisaProduto like a list click. An unknown code or a missing extra shows
				// an error dialog instead.
				String codBarra = data.getStringExtra("CODIGO_BARRA");
				if (codBarra != null) {
					Produto produto = pesquisaValidadeAtividadeUIHelper.getProduto(codBarra);
					if(produto != null) {
                        if (tipoPesquisaProduto == 0) {
                            abrirPesquisaValidade(produto, 1);
                        } else {
                            abrirPesquisaPreco(produto, 1);
                        }
					} else {
						UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_produto_nao_localizado_codigo_barras, codBarra), null, null, null).show();
					}
				} else {
					UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_codigo_barras_invalido), null, null, null).show();
				}
			}
		}  else if(requestCode == PESQUISA_PRECO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Mirrors the validity branch. With the combined preference, a price search
                    // started with 1 chains into a validity search with 2. Any other value, a
                    // missing product or the preference being off reloads the list.
                    if (Utils.getPreferencia(Boolean.class, PesquisaValidadeAtividadeUI.this, "PESQUISA_PRECO_VALIDADE_COMBINADA")) {
                        Integer isPesquisaAvulsa = data.getIntExtra("PESQUISA_AVULSA", 1);
                        Produto produto = (Produto) data.getSerializableExtra("PRODUTO");
                        if(produto != null && isPesquisaAvulsa.equals(1))
                            abrirPesquisaValidade(produto, isPesquisaAvulsa + 1);
                        else
                            carregarComboBox();
                    }
                    else {
                        carregarComboBox();
                    }
                } catch (Exception e) {
                    Main.handleException(new PromoterException(getString(R.string.erro_listar_produtos),e));
                    UIUtils.createAlertDialog(PesquisaValidadeAtividadeUI.this, TipoAlerta.ERRO, getString(R.string.erro_listar_produtos) + ": " + e.getMessage(), null, null, null).show();
                }
            }
        }

        PromoterLog.log(this, this.getClass().getName(), "onActivityResult finalizado", false);
    }

    /**
     * Builds the tag dialog for this atividade and the route's client. The first listener saves
     * with the tag the dialog holds as selected; the second saves without a tag and closes the
     * dialog. When criarDialogTagFoto returns false the photo is saved untagged at once. Each path
     * reloads the list afterwards.
     */
    public void chamarModalTagFoto(){
        final DialogTagFotoUtils modalTagFoto = new DialogTagFotoUtils(pesquisaValidadeAtividadeUIHelper.getDb(), this, Foto.TipoFoto.PESQUISA_VALIDADE, atividade, roteiro.getCliente());

        if(!modalTagFoto.criarDialogTagFoto(new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TagFoto tagfotoSelecionada = modalTagFoto.getTagfotoSelecionada();
                salvarFoto(tagfotoSelecionada);
                carregarComboBox();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                salvarFoto(null);
                carregarComboBox();
                modalTagFoto.fecharModal();
            }
        })){
            salvarFoto(null);
            carregarComboBox();
        }

    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		PromoterLog.log(this, this.getClass().getName(), "onCreateOptionsMenu iniciado", false);

		getMenuInflater().inflate(R.menu.pesquisa_validade_atividade_ui, menu);

        // Associate searchable configuration with the SearchView
        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        final MenuItem menuItemProcurarProduto = menu.findItem(R.id.pesquisa_validade_atividade_ui_menu_procurar_produto);
        // The search item's action view is the SearchView, bound to this activity's searchable
        // configuration.
        final SearchView searchView = (SearchView) menuItemProcurarProduto.getActionView();
        searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {

				// Each text change queries the helper with the text, the current grupo and familia
				// (not the fornecedor) and the route's client. It replaces the list without
				// touching the spinners.
				produtos = pesquisaValidadeAtividadeUIHelper.getListaProdutos(newText, grupo, familia, roteiro.getCliente());
				carregarListViewProdutos(produtos);

				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {

				// Submit first collapses the search item and then runs the same query. Returning
				// false keeps SearchView's default submit handling.
				MenuItemCompat.collapseActionView(menuItemProcurarProduto);

				produtos = pesquisaValidadeAtividadeUIHelper.getListaProdutos(query, grupo, familia, roteiro.getCliente());
				carregarListViewProdutos(produtos);

				return false;
			}
		});

        PromoterLog.log(this, this.getClass().getName(), "onCreateOptionsMenu finalizado", false);
        return super.onCreateOptionsMenu(menu);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected iniciado", false);

		// Home acts like the back button. The barcode item starts ScannerUI, whose result arrives
		// under CODIGO_BARRAS_REQUEST_CODE. Other items go on to the superclass.
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.pesquisa_validade_atividade_ui_menu_procurar_codigo_barras:
			startActivityForResult(new Intent(this, ScannerUI.class), CODIGO_BARRAS_REQUEST_CODE);
			break;

		}

		PromoterLog.log(this, this.getClass().getName(), "onOptionsItemSelected finalizado", false);
		return super.onOptionsItemSelected(item);
	}

    /**
     * Asks whether the user took any action. Both buttons get a listener from onClickConfirma,
     * which tells them apart by the button id.
     */
    public void confirmarExecucaoDoChecklist() {
		UIUtils.createAlertDialog(
				this,
				TipoAlerta.SIM_NAO,
				getString(R.string.pergunta_voce_executou_alguma_acao),
				null,
				onClickConfirma(),
				onClickConfirma()).show();
	}

	private OnClickListener onClickConfirma() {
		return new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes loads the PRODUTO checklist model, attaches it to the current atividade and
				// opens ChecklistAtividadeUI with the atividade id and the model. A DAOException
				// is reported and shown instead. No just reloads the list.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					try {
						ModeloChecklist modeloChecklist = pesquisaValidadeAtividadeUIHelper.pesquisar(TipoModeloChecklist.PRODUTO);

						atividade.setModeloChecklist(modeloChecklist);

						Intent intent = new Intent(PesquisaValidadeAtividadeUI.this, ChecklistAtividadeUI.class);
						intent.putExtra("ATIVIDADE",atividade.getId());
						intent.putExtra("MODELO_CHECKLIST", modeloChecklist);

						startActivityForResult(intent, CHECKLIST_REQUEST_CODE);

					} catch (DAOException e) {
						Main.handleException(new PromoterException(getString(R.string.erro_listar_modelo_checklist),e));
						UIUtils.createAlertDialog(PesquisaValidadeAtividadeUI.this, TipoAlerta.ERRO, getString(R.string.erro_listar_modelo_checklist) + ": " + e.getMessage(), null, null, null).show();
					}

				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					carregarComboBox();
				}
			}
		};
	}

    /**
     * Saves fotoCapturada for the current atividade, with dataFoto and a tag that may be null. The
     * file is processed first and stored through the helper only if that succeeds. Any exception
     * is reported and shown in a short toast.
     */
    private void salvarFoto(TagFoto tagFoto) {
		try {
            boolean marcaDagua = Utils.getPreferencia(Boolean.class, PesquisaValidadeAtividadeUI.this, "MARCA_DAGUA_FOTO");
            String textoMarcaDagua = null;

            // Watermark text is built only when MARCA_DAGUA_FOTO is on. It uses the route's
            // client, the atividade's familia and the product's category, which is null when the
            // atividade has no product.
            if (marcaDagua) {
                Cliente cliente = atividade.getRoteiroRotina().getRoteiro().getCliente();
                Familia familia = atividade.getFamilia();
                Categoria categoria = atividade.getProduto() != null ? atividade.getProduto().getCategoria() : null;

                GeraTextoMarcaDagua geraTextoMarcaDagua = new GeraTextoMarcaDagua(this);
                textoMarcaDagua = geraTextoMarcaDagua.gerar(cliente, familia, categoria);
            }

            // The password data from VerificaSenhaFoto goes to FotoUtils.reduzirFoto and, with the
            // SenhaFoto itself, to the helper's save. A false from reduzirFoto shows an error
            // dialog; a false from the save shows a toast.
            SenhaFoto senhaFoto = new VerificaSenhaFoto(pesquisaValidadeAtividadeUIHelper.getDb(), atividade).verificar(true);
            if (FotoUtils.reduzirFoto(fotoCapturada, marcaDagua, dataFoto, textoMarcaDagua, senhaFoto.getSenhaOuPathImagem(), false)) {
				if (pesquisaValidadeAtividadeUIHelper.salvarFoto(fotoCapturada, atividade, dataFoto, tagFoto, senhaFoto)) {
					Toast.makeText(this, getString(R.string.msg_foto_salva), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getString(R.string.erro_salvar_foto), Toast.LENGTH_SHORT).show();
				}
			} else {
				UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_salvar_foto), null, null, null).show();
			}
		} catch(Exception e) {
			Main.handleException(new PromoterException(getString(R.string.erro_salvar_foto),e));
			Toast.makeText(this, getString(R.string.erro_salvar_foto) + ": " + e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Fixes dataFoto once, derives the file path from the atividade, the type and that date, and
     * asks the camera to write there through the URI from Utils.getUriFromFile. The same dataFoto
     * later goes to reduzirFoto and the save, so the path and the stored date come from one value.
     */
    public void chamarCamera(Foto.TipoFoto tipoFoto, Atividade atividade) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		dataFoto = new Date();
		String nomeFoto = FotoUtils.getCaminho(atividade, tipoFoto, dataFoto);
		fotoCapturada = new File(nomeFoto);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getUriFromFile(this, fotoCapturada));

        startActivityForResult(takePictureIntent, CAPTURE_IMAGE_REQUEST_CODE);
	}

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState iniciado", false);
		super.onSaveInstanceState(outState);

		if (roteiro != null) {
			outState.putSerializable("ROTEIRO", roteiro);
		}
		if (atividade != null) {
			outState.putSerializable("ATIVIDADE", atividade);
		}
		if (fotoCapturada != null) {
			outState.putSerializable("FOTO_CAPTURADA", fotoCapturada);
		}
		if (dataFoto != null){
			outState.putSerializable("DATA_FOTO", dataFoto);
		}
		if(roteiroRotina != null){
			outState.putSerializable("ROTEIRO_ROTINA", roteiroRotina);
		}
        outState.putInt("TIPO_PESQUISA_PRODUTO", tipoPesquisaProduto);
		PromoterLog.log(this, this.getClass().getName(), "onSaveInstanceState finalizado", false);
	}

    @Override
	protected void onResume() {
		PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
		super.onResume();
		// Runs on every return to the foreground, including after the camera or a child screen.
		Utils.validarDataHoraAutomatica(this);
		PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
	}

    @Override
	protected void onRestart() {
		PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		pesquisaValidadeAtividadeUIHelper.openDB(this);
		PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
	}

    @Override
	protected void onStop() {
		PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
		super.onStop();
		// Pairs with onRestart and the reopening in onActivityResult: the helper's database is
		// closed whenever this screen is no longer visible.
		pesquisaValidadeAtividadeUIHelper.close();
		PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
	}
    
    /**
     * Loads for the deepest level that has a selection. Familia lists its products. Grupo fills
     * the familia spinner and lists the grupo's products. Fornecedor fills the grupo spinner and
     * lists its products. A routine alone fills the fornecedor spinner, by Roteiro when
     * Promoter.UND equals the literal tested, else by client. No routine fills the rotina spinner.
     * The list is always rebuilt from the produtos field, so in the routine-only case it shows
     * whatever produtos last held.
     */
    private void carregarComboBox(){

		List<RoteiroRotina> roteiroRotinas = new ArrayList<>();
		if(familia != null ){
			produtos = pesquisaValidadeAtividadeUIHelper.getListaProdutos(familia, roteiro.getCliente());
		} else if (grupo != null) {
			familias = pesquisaValidadeAtividadeUIHelper.getListaFamilias(grupo, roteiro.getCliente());
			carregarSpinnerFamilias(familias);
			produtos = pesquisaValidadeAtividadeUIHelper.getListaProdutos(grupo, roteiro.getCliente());
		} else if (fornecedor != null){
			grupos = pesquisaValidadeAtividadeUIHelper.getListaGrupos(fornecedor, roteiro.getCliente());
			carregarSpinnerGrupos(grupos);
			produtos = pesquisaValidadeAtividadeUIHelper.getListaProdutos(fornecedor, roteiro.getCliente());
		} else if(roteiroRotina != null) {
			if (Promoter.UND.equals("deycon")) {
				carregarSpinnerFornecedores(pesquisaValidadeAtividadeUIHelper.getListaFornecedores(roteiro));
			} else {
				carregarSpinnerFornecedores(pesquisaValidadeAtividadeUIHelper.getListaFornecedores(roteiro.getCliente()));
			}
		} else if (roteiroRotina == null) {
			roteiroRotinas = pesquisaValidadeAtividadeUIHelper.getListaRoteiroRotina(roteiro);
			carregarSpinnerRoteiroRotinas(roteiroRotinas);
		}
        carregarListViewProdutos(produtos);
	}

	private void carregarSpinnerRoteiroRotinas(List<RoteiroRotina> roteiroRotinas) {
		// With a null or empty list, a placeholder routine with id -1, this Roteiro and the
		// uppercased str_padrao description is added, so the spinner is never empty.
		if (roteiroRotinas == null || roteiroRotinas.size() == 0) {
			if (roteiroRotinas == null) {
				roteiroRotinas = new ArrayList<>();
			}
			RoteiroRotina roteiroRotina = new RoteiroRotina();
			roteiroRotina.setId(-1);
			roteiroRotina.setRoteiro(roteiro);
			Rotina rotina = new Rotina();
			rotina.setDescricao(getString(R.string.str_padrao).toUpperCase());
			roteiroRotina.setRotina(rotina);
			roteiroRotinas.add(roteiroRotina);
		}
		SpinnerRoteiroRotinaAdapter adapter = new SpinnerRoteiroRotinaAdapter(roteiroRotinas, this);
		spRotina.setAdapter(adapter);
		spRotina.setPrompt(getString(R.string.selecione_a_rotina));
	}

	/**
	 * With exactly one fornecedor, the spinner is locked, the fornecedor is set directly and
	 * carregarComboBox runs again, now taking the fornecedor branch. Grupos and familias do the
	 * same, so a chain of single entries descends to the product list in one call. With zero or
	 * several entries the spinner stays enabled at position 0 for the user to choose.
	 */
	private void carregarSpinnerFornecedores(List<Fornecedor> fornecedores) {
		SpinnerFornecedorAdapter adapter = new SpinnerFornecedorAdapter(fornecedores, this);
		spFornecedor.setAdapter(adapter);
		spFornecedor.setPrompt(getString(R.string.selecione_o_tipo));

		if (fornecedores.size() == 1) {
			spFornecedor.setEnabled(false);
			spFornecedor.setSelection(1);
			fornecedor = fornecedores.get(0);
			carregarComboBox();
		} else {
			spFornecedor.setEnabled(true);
			spFornecedor.setSelection(0);
		}
	}

	/**
	 * With exactly one grupo it is locked and chosen, and carregarComboBox moves on to the familia
	 * level; otherwise the user picks.
	 */
	private void carregarSpinnerGrupos(List<Grupo> grupos) {
		SpinnerGrupoAdapter adapter = new SpinnerGrupoAdapter(grupos, this);
		spGrupo.setAdapter(adapter);
		spGrupo.setPrompt(getString(R.string.selecione_o_tipo));

		if (grupos.size() == 1) {
			spGrupo.setEnabled(false);
			spGrupo.setSelection(1);
			grupo = grupos.get(0);
			carregarComboBox();
		} else {
			spGrupo.setEnabled(true);
			spGrupo.setSelection(0);
		}
	}

	/**
	 * With exactly one familia it is locked and chosen, and carregarComboBox lists its products;
	 * otherwise the user picks.
	 */
	private void carregarSpinnerFamilias(List<Familia> familias) {
		SpinnerFamiliaAdapter adapter = new SpinnerFamiliaAdapter(familias, this);
		spFamilia.setAdapter(adapter);
		spFamilia.setPrompt(getString(R.string.selecione_o_tipo));

		if (familias.size() == 1) {
			spFamilia.setEnabled(false);
			spFamilia.setSelection(1);
			familia = familias.get(0);
			carregarComboBox();
		} else {
			spFamilia.setEnabled(true);
			spFamilia.setSelection(0);
		}
	}

	/**
	 * Builds a new adapter on each call. Only the list matching tipoPesquisaProduto is loaded:
	 * this Roteiro's validity searches for 0, its price searches otherwise, and the other list
	 * stays null. The adapter gets the products and both lists.
	 */
	private void carregarListViewProdutos(List<Produto> produtos){
        List<PesquisaValidade> pesquisaValidades = null;
        List<PesquisaPreco> pesquisaPrecos = null;
        if(tipoPesquisaProduto == 0) {
            pesquisaValidades = pesquisaValidadeAtividadeUIHelper.getPesquisasValidade(roteiro);
        } else {
            pesquisaPrecos = pesquisaValidadeAtividadeUIHelper.getPesquisasPreco(roteiro);
        }
        ListaPesquisaValidadeAdapter adapter = new ListaPesquisaValidadeAdapter(produtos, this,pesquisaValidades, pesquisaPrecos);
        lvProdutos.setAdapter(adapter);
    }
}

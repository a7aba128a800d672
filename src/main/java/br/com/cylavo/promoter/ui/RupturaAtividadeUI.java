/*
 * Lets the user pick items to report as out of stock (a ruptura) for a route's client, optionally
 * on behalf of an existing activity or routine. A header of four spinners (type, supplier, group,
 * family) sits on top of a ListView. Each selection stores the chosen value in a field and calls
 * carregarRupturas, which queries RupturaAtividadeUIHelper for the matching items, drops those
 * already covered by the route's activities, and binds a new ListaRupturaAdapter. Chosen items
 * gather in rupturasAdicionadas through adicionaRuptura, which the camera result calls. The
 * confirm button hands that set to RupturaUI, and a RESULT_OK from it reloads the list. The
 * barcode scanner result and the camera result both feed the same selection fields, so cliente,
 * tipos and the helper must be set in onCreate before any of them run.
 */
package br.com.cylavo.promoter.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaRupturaAdapter;
import br.com.cylavo.promoter.adapter.SpinnerFamiliaAdapter;
import br.com.cylavo.promoter.adapter.SpinnerFornecedorAdapter;
import br.com.cylavo.promoter.adapter.SpinnerGrupoAdapter;
import br.com.cylavo.promoter.adapter.SpinnerTipoRupturaAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.enuns.TipoRuptura;
import br.com.cylavo.promoter.exception.DAOException;
import br.com.cylavo.promoter.helper.RupturaAtividadeUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Categoria;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoter.model.MotivoRuptura;
import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.RoteiroRotina;
import br.com.cylavo.promoter.model.Ruptura;
import br.com.cylavo.promoter.model.SenhaFoto;
import br.com.cylavo.promoter.utils.FotoUtils;
import br.com.cylavo.promoter.utils.GeraTextoMarcaDagua;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoter.utils.VerificaSenhaFoto;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RupturaAtividadeUI extends AppCompatActivity {

	/**
	 * Request codes that onActivityResult uses to tell scanner, camera and RupturaUI results
	 * apart; each must stay distinct.
	 */
	private static final int CODIGO_BARRAS_REQUEST_CODE = 0;
	private static final int CAPTURE_IMAGE_REQUEST_CODE = 1;
	private static final int TELA_RUPTURA_UI = 2;
	
	/**
	 * Activity the screen works for; when non-null, the supplier, group and family filters are
	 * hidden and taken from it instead.
	 */
	private Atividade atividade;
	private RoteiroRotina roteiroRotina;
	private Cliente cliente;
	private Roteiro roteiro;
	private Fornecedor fornecedor;
	private Grupo grupo;
	private Familia familia;
	/**
	 * Kind of item currently listed; it chooses the branch carregarRupturas queries and is forced
	 * to PRODUTO by a barcode match.
	 */
	private TipoRuptura tipoRuptura;
	private Categoria categoria;
	/**
	 * Item the camera result attaches its photo to; set by exibirMotivosRuptura or by a barcode
	 * match.
	 */
	private Ruptura rupturaSelecionada = null;
	private List<MotivoRuptura> motivosRuptura = null;
	private List<Fornecedor> fornecedores = null;
	private List<Grupo> grupos = null;
	private List<Familia> familias = null;
	private List<Produto> produtos = null;
	/**
	 * Items shown in the list; cleared and refilled on every carregarRupturas call.
	 */
	private final List<Ruptura> rupturas = new ArrayList<Ruptura>();
	/**
	 * A HashSet, so adding an equal Ruptura twice keeps one entry, judged by Ruptura's equals and
	 * hashCode.
	 */
	private final Set<Ruptura> rupturasAdicionadas = new HashSet<Ruptura>();
	/**
	 * Activity built for each chosen item by adicionaRuptura; kept with the same keys as
	 * rupturasAdicionadas by removeRuptura.
	 */
	private final Map<Ruptura, Atividade> atividadesComRuptura = new HashMap<Ruptura, Atividade>();
	private RupturaAtividadeUIHelper rupturaAtividadeUIHelper;
	/**
	 * When set and no supplier, group or family is chosen, PRODUTO mode lists the client's default
	 * product set and hides all spinners.
	 */
	private boolean rupturaPadrao = false;
	private Spinner spFornecedor;
	private Spinner spGrupo;
	private Spinner spFamilia;
	private Spinner spTipoRuptura;
	private ListView lvRupturas;
	private Button btConfirmar;
	/**
	 * Source of the type spinner; the code treats spinner position i+1 as tipos[i].
	 */
	private TipoRuptura[] tipos = null;
	private final AlertDialog alertMotivoRuptura = null;
	
	
	/**
	 * Photo file and capture time that resultadoChamadaCamera reads when the camera returns.
	 */
	private File fotoCapturada;
	private Date dataFoto;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
    	
        try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.ruptura_atividade_ui);

        	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			final View headerView = View.inflate(this, R.layout.ruptura_atividade_header_ui, null);

			rupturaAtividadeUIHelper = new RupturaAtividadeUIHelper(this);

			// Restores atividade and rupturaPadrao, though the intent reads below assign both
			// fields again.
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey("ATIVIDADE")) {
					this.atividade = (Atividade) savedInstanceState.getSerializable("ATIVIDADE");
				}
				if (savedInstanceState.containsKey("RUPTURA_PADRAO")) {
					this.rupturaPadrao = savedInstanceState.getBoolean("RUPTURA_PADRAO", false);
				}
			}

			final Intent intent = this.getIntent();

			this.atividade = (Atividade) intent.getSerializableExtra("ATIVIDADE");

			if (intent.hasExtra("ROTEIRO_ROTINA")) {
				this.roteiroRotina = (RoteiroRotina) intent.getSerializableExtra("ROTEIRO_ROTINA");
			}

			this.rupturaPadrao = intent.getBooleanExtra("RUPTURA_PADRAO", false);

			// A type passed in the intent locks the type spinner further down, so the user cannot
			// change it.
			this.tipoRuptura = (TipoRuptura) intent.getSerializableExtra("tipo_ruptura");

			// Category is read only for CATEGORIA; carregarRupturas uses it in that branch and the
			// watermark text includes it.
			if (TipoRuptura.CATEGORIA.equals(this.tipoRuptura)){
				this.categoria = (Categoria) intent.getSerializableExtra("CATEGORIA");
			}

			// The spinners belong to headerView, which becomes the list header below, so they
			// scroll with the items.
			this.spFornecedor = (Spinner) headerView.findViewById(R.id.ruptura_atividade_ui_sp_fornecedor);

			this.spFornecedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// A null item at the position still clears fornecedor but skips the reload;
					// otherwise the groups for the supplier are reloaded before the list so both
					// match the new choice.
					fornecedor = (Fornecedor) parent.getItemAtPosition(position);

					if (fornecedor != null) {
						carregarSpinnerGrupo(fornecedor);
						carregarRupturas(false);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			this.spGrupo = (Spinner) headerView.findViewById(R.id.ruptura_atividade_ui_sp_grupo);

			this.spGrupo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// Same pattern one level down: a new group reloads the families, then the
					// list.
					grupo = (Grupo) parent.getItemAtPosition(position);

					if (grupo != null) {
						carregarSpinnerFamilia(grupo);
						carregarRupturas(false);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			this.spFamilia = (Spinner) headerView.findViewById(R.id.ruptura_atividade_ui_sp_familia);

			this.spFamilia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// The family is the lowest filter, so it only reloads the list.
					familia = (Familia) parent.getItemAtPosition(position);

					if (familia != null) {
						carregarRupturas(false);
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			this.spTipoRuptura = (Spinner) headerView.findViewById(R.id.ruptura_atividade_ui_sp_tipo_ruptura);

			this.spTipoRuptura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// The spinner is disabled when the type came from the intent; the programmatic
					// setSelection below still fires this listener, and returning here keeps that
					// from resetting the filters.
					if (!spTipoRuptura.isEnabled()) {
						return;
					}

					final TipoRuptura item = (TipoRuptura) parent.getItemAtPosition(position);

					selecionarTipoRuptura(item);

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			final TextView tvLabelAtividadeRotina = (TextView) findViewById(R.id.ruptura_atividade_ui_tv_label_atividade_rotina);
			final TextView tvAtividade = (TextView) findViewById(R.id.ruptura_atividade_ui_tv_atividade);

			// The label shows either the activity or the routine description; with neither, both
			// views are hidden.
			if (this.atividade != null) {
				tvLabelAtividadeRotina.setText(R.string.atividade);
				tvAtividade.setText(this.atividade.getDescricao());
				this.spTipoRuptura.setFocusable(false);
				this.roteiroRotina = this.atividade.getRoteiroRotina();
			} else if (this.roteiroRotina != null) {
				tvLabelAtividadeRotina.setText(R.string.rotina);
				tvAtividade.setText(this.roteiroRotina.getRotina().getDescricaoSemAtividadeExtra());
			} else {
				tvLabelAtividadeRotina.setVisibility(View.GONE);
				tvAtividade.setVisibility(View.GONE);
			}

			// The routine is fetched again by id to get its full route, from which cliente is
			// taken. Without a routine, the ROTEIRO extra (0 when absent) is used to load the
			// route instead.
			if (this.roteiroRotina != null) {
				this.roteiroRotina = rupturaAtividadeUIHelper.pesquisar(this.roteiroRotina.getId());
				this.cliente = this.roteiroRotina.getRoteiro().getCliente();
			} else {
				final Integer roteiroId = intent.getIntExtra("ROTEIRO", 0);
				this.roteiro = rupturaAtividadeUIHelper.pesquisarRoteiro(roteiroId);
				this.cliente = this.roteiro.getCliente();
			}

			// The header must be added before an adapter is set; the null adapter keeps the list
			// empty until the first load.
			this.lvRupturas = (ListView) findViewById(R.id.ruptura_atividade_ui_lv_rupturas_disponiveis);
			this.lvRupturas.addHeaderView(headerView);
			this.lvRupturas.setAdapter(null);

			// carregaTipoRuptura fills tipos, which the position lookup below reads.
			// carregaMotivoRuptura needs cliente, resolved above.
			carregaTipoRuptura();
			carregaMotivoRuptura();

			// For an activity, the filters come from the activity rather than from the user.
			if (this.atividade != null) {
				this.spFornecedor.setVisibility(View.GONE);
                this.spGrupo.setVisibility(View.GONE);
                this.spFamilia.setVisibility(View.GONE);

                this.fornecedor = atividade.getFornecedor();
				// A non-zero supplier id on the checklist model overrides the activity's supplier.
				// Text between the first "(" and the next ")" in the description is then tried as
				// a supplier name. For "Check (Abc)", "(" is at 6 and ")" at 10, so substring(7,
				// 10) gives "Abc". It is used only if the lookup finds a supplier.
				if (atividade.getModeloChecklist() != null && atividade.getModeloChecklist().getIdFornecedor() != null && atividade.getModeloChecklist().getIdFornecedor() != 0)
				{
					this.fornecedor = rupturaAtividadeUIHelper.pesquisarFornecedor(atividade.getModeloChecklist().getIdFornecedor());


					if (atividade.getDescricaoAtividade().contains("(") && atividade.getDescricaoAtividade().indexOf(")", atividade.getDescricaoAtividade().indexOf("(")) != -1) {
						int indexOfOpen = atividade.getDescricaoAtividade().indexOf("(");
						int indexOfClose = atividade.getDescricaoAtividade().indexOf(")", indexOfOpen);

						String fornecedorDesc = atividade.getDescricaoAtividade().substring(indexOfOpen + 1, indexOfClose);

						Fornecedor fornecedor = rupturaAtividadeUIHelper.pesquisarFornecedorPorDescricao(fornecedorDesc);

						if (fornecedor != null) {
							this.fornecedor = fornecedor;
						}
					}
				}
				this.grupo = atividade.getGrupo();
				this.familia = atividade.getFamilia();
				// A non-zero family id on the checklist model likewise overrides the activity's
				// family.
				if (atividade.getModeloChecklist() != null && atividade.getModeloChecklist().getIdFamilia() != null && atividade.getModeloChecklist().getIdFamilia() != 0)
				{
					this.familia = rupturaAtividadeUIHelper.pesquisarFamilia(atividade.getModeloChecklist().getIdFamilia());
				}
			}

			if (this.tipoRuptura != null) {

				this.spTipoRuptura.setEnabled(false);

				// Position in the spinner is offset by one; -1 when the type is not in the list
				int posicao = -1;
				for (int i = 0; i < this.tipos.length; i++) {
					if (this.tipoRuptura.equals(this.tipos[i])) {
						posicao = i + 1;
						break;
					}
				}

				// Setting the position also fires the type listener, which returns early because
				// the spinner is disabled.
				this.spTipoRuptura.setSelection(posicao);

				// In agency mode the filter spinners are loaded for the user to narrow the list;
				// otherwise the list is loaded at once for the preset type.
				if (Utils.isAgencia()) {

					this.spTipoRuptura.setEnabled(false);

					carregarSpinnerFornecedor();

					if (this.fornecedor != null) {
						carregarSpinnerGrupo(this.fornecedor);
					}
					if (this.grupo != null) {
						carregarSpinnerFamilia(this.grupo);
					}
				} else {
					carregarRupturas(false);
				}

			} else {
				// With no preset type, the user picks a type first; the filters are loaded and
				// preselected from any values the activity supplied.
				carregarSpinnerFornecedor();

				if (this.fornecedor != null) {
					carregarSpinnerGrupo(this.fornecedor);
				}

				if (this.grupo != null) {
					carregarSpinnerFamilia(this.grupo);
				}
			}

			this.btConfirmar = (Button) findViewById(R.id.ruptura_atividade_ui_bt_salvar);

			this.btConfirmar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// With the JUSTIFICATIVA_FOTO preference on, only one item may be confirmed at
					// a time. Otherwise the set is copied into an ArrayList so it can travel as a
					// serializable extra, and RupturaUI is opened for a result.
					if (RupturaAtividadeUI.this.rupturasAdicionadas.size() > 0) {
						if (Utils.getPreferencia(Boolean.class, RupturaAtividadeUI.this, "JUSTIFICATIVA_FOTO") && RupturaAtividadeUI.this.rupturasAdicionadas.size() > 1) {
							UIUtils.createAlertDialog(RupturaAtividadeUI.this, TipoAlerta.ERRO, getString(R.string.erro_limite_opcoes_foto_ruptura), null, null, null).show();

						} else {
							final Intent intentAtividades = new Intent(RupturaAtividadeUI.this, RupturaUI.class);

							intentAtividades.putExtra("ATIVIDADE", RupturaAtividadeUI.this.atividade);
							intentAtividades.putExtra("ROTEIRO_ROTINA", RupturaAtividadeUI.this.roteiroRotina);

							intentAtividades.putExtra("PRODUTO", new ArrayList<Ruptura>(rupturasAdicionadas));
							intentAtividades.putExtra("CONFIRMAR_RUPTURA_PRODUTO", true);

							RupturaAtividadeUI.this.startActivityForResult(intentAtividades, TELA_RUPTURA_UI);
						}

					} else {
						Toast.makeText(RupturaAtividadeUI.this, getString(R.string.str_informar_pelo_menos_uma_ruptura_ou_voltar), Toast.LENGTH_LONG).show();
					}

				}
			});
		} catch (DAOException e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(this, TipoAlerta.ERRO, this.getString(R.string.erro_montar_checklist) + ": " + e.getMessage(), null, null, null).show();
		}

    	PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	PromoterLog.log(this, getClass().getName(), "onCreateOptionsMenu iniciado", false);
    	
    	getMenuInflater().inflate(R.menu.ruptura_atividade_ui, menu);
    	
    	PromoterLog.log(this, getClass().getName(), "onCreateOptionsMenu finalizado", false);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	PromoterLog.log(this, getClass().getName(), "onOptionsItemSelected iniciado", false);
    	
    	final int itemId = item.getItemId();
    	
    	switch (itemId) {
	    	case R.id.ruptura_atividade_ui_menu_procurar_codigo_barras:
	    		// Scanner result comes back under CODIGO_BARRAS_REQUEST_CODE with the code in the
	    		// CODIGO_BARRA extra.
	    		final Intent scannerIntent = new Intent(this, ScannerUI.class);
	    		this.startActivityForResult(scannerIntent, CODIGO_BARRAS_REQUEST_CODE);
	    		break;
			case android.R.id.home:
				onBackPressed();
				break;
    	}
    	
    	PromoterLog.log(this, getClass().getName(), "onOptionsItemSelected finalizado", false);

    	// The superclass call is made for every item, including the two handled here.
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);
    	
		super.onActivityResult(requestCode, resultCode, data);

		// The helper database is reopened before any lookup in the branches below.
		this.rupturaAtividadeUIHelper.openDB(this);

		// A known barcode switches the screen to PRODUTO and selects the product.
		// carregarRupturas(true) then lists only that product when no family, group, supplier or
		// default mode applies, since that is the last PRODUTO branch.
		if (requestCode == CODIGO_BARRAS_REQUEST_CODE) {//Retorno código de barras.
			if (resultCode == RESULT_OK) {
				final String codigoBarra = data.getStringExtra("CODIGO_BARRA");
				if (codigoBarra != null) {
					final Produto produtoCodigoBarra = this.rupturaAtividadeUIHelper.getProduto(codigoBarra);

					if (produtoCodigoBarra != null) {
						this.tipoRuptura = TipoRuptura.PRODUTO;
						this.rupturaSelecionada = produtoCodigoBarra;
						this.exibirMotivosRuptura(produtoCodigoBarra, true);
						this.carregarRupturas(true);
					} else {
						final String msg = getString(R.string.erro_produto_nao_localizado_codigo_barras, codigoBarra);
						UIUtils.createAlertDialog(RupturaAtividadeUI.this, TipoAlerta.ERRO, msg, null, null, null).show();
					}
				} else {
					final String msg = getString(R.string.erro_codigo_barras_invalido);
					UIUtils.createAlertDialog(RupturaAtividadeUI.this, TipoAlerta.ERRO, msg, null, null, null).show();
				}
			}
		} else if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				this.resultadoChamadaCamera();
			} else {
				if (resultCode == RESULT_CANCELED) {
					Toast.makeText(RupturaAtividadeUI.this, getString(R.string.msg_foto_nao_capturada_cancelada), Toast.LENGTH_SHORT).show();
				} else {
					// Any other failure code is shown after the message.
					Toast.makeText(RupturaAtividadeUI.this, getString(R.string.msg_foto_nao_capturada) + " " + resultCode, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == TELA_RUPTURA_UI) {
			// RupturaUI returning OK means activities may have been recorded; reloading lets the
			// activity filter drop the items they cover.
			if (resultCode == RESULT_OK) {
				this.carregarRupturas(false);
			}
		}

    	PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
	}
    
    /**
     * Builds the watermark text when the MARCA_DAGUA_FOTO preference is on, taking the client from
     * the route and falling back to the activity's route. The photo is reduced with that text and
     * the value from VerificaSenhaFoto. Only when reduzirFoto reports success is the photo
     * attached to rupturaSelecionada and the item added. Any exception in these steps is shown in
     * an error dialog.
     */
    private void resultadoChamadaCamera() {
		try {
			final boolean marcaDagua = Utils.getPreferencia(Boolean.class, this, "MARCA_DAGUA_FOTO");
			String msgMarcaDagua = null;
			Cliente c = null;

			if (marcaDagua) {
				final GeraTextoMarcaDagua geraTextoMarcaDagua = new GeraTextoMarcaDagua(this);

				if (this.roteiro != null) {
					c = this.roteiro.getCliente();
				}

				if (c == null) {
					c = this.atividade.getRoteiroRotina().getRoteiro().getCliente();
				}

				msgMarcaDagua = geraTextoMarcaDagua.gerar(c, this.atividade.getFamilia(), categoria);
			}

			final VerificaSenhaFoto verificaFoto = new VerificaSenhaFoto(this.rupturaAtividadeUIHelper.getDb(), this.atividade);

			final SenhaFoto senhaOuPathImagem = verificaFoto.verificar(true);

			if (FotoUtils.reduzirFoto(this.fotoCapturada, marcaDagua, this.dataFoto, msgMarcaDagua, senhaOuPathImagem.getSenhaOuPathImagem(), false)) {

				this.rupturaSelecionada.setFotoRuptura(this.fotoCapturada);
				this.adicionaRuptura(this.rupturaSelecionada);
				this.carregarRupturas(false);
			} else {
				final String msg = getString(R.string.erro_salvar_foto);
				UIUtils.createAlertDialog(RupturaAtividadeUI.this, TipoAlerta.ERRO, msg, null, null, null).show();
			}
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(RupturaAtividadeUI.this, TipoAlerta.ERRO, this.getString(R.string.erro_capturar_foto) + ": " + e.getMessage(), null, null, null).show();
		}
	}

    @Override
    public void onSaveInstanceState(final Bundle outState, final PersistableBundle outPersistentState) {
    	PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
    	
    	super.onSaveInstanceState(outState, outPersistentState);

    	// Stored under the same keys onCreate reads back.
    	if (this.atividade != null) {
    		outState.putSerializable("ATIVIDADE", this.atividade);
    	}

    	outState.putBoolean("RUPTURA_PADRAO", this.rupturaPadrao);
    	
    	PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
    }

    /**
     * The supplier list is queried once and reused. The adapter puts list index k at spinner
     * position k+1, so position 0 holds no supplier. A single supplier is locked in at position 1.
     * A known fornecedor is reselected at indexOf + 1; with [A, B, C] and B that is position 2,
     * and an unknown one gives -1 + 1 = 0.
     */
    private void carregarSpinnerFornecedor() {
		if (this.fornecedores == null) {
			this.fornecedores = this.rupturaAtividadeUIHelper.getListaFornecedores(this.cliente);
		}
		final SpinnerFornecedorAdapter spinerAdapterFornecedores = new SpinnerFornecedorAdapter(this.fornecedores, this);
		this.spFornecedor.setAdapter(spinerAdapterFornecedores);
		this.spFornecedor.setPrompt(getString(R.string.selecione_o_tipo));

		if (this.fornecedores.size() == 1) {
			this.spFornecedor.setEnabled(false);
			this.spFornecedor.setSelection(1);
			this.fornecedor = this.fornecedores.get(0);
		} else {
			this.spFornecedor.setEnabled(true);
			this.spFornecedor.setSelection(0);
		}

		if (this.fornecedor != null) {
			this.spFornecedor.setSelection(this.fornecedores.indexOf(this.fornecedor) + 1, true);
		}
	}

	/**
	 * Unlike suppliers, groups are queried on every call, since they depend on the supplier. A
	 * single group is locked in and makes the family spinner visible.
	 */
	private void carregarSpinnerGrupo(final Fornecedor fornecedor) {
		this.grupos = this.rupturaAtividadeUIHelper.getListaGrupos(fornecedor, this.cliente);
		final SpinnerGrupoAdapter spinerAdapterGrupos = new SpinnerGrupoAdapter(this.grupos, this);
		this.spGrupo.setAdapter(spinerAdapterGrupos);
		this.spGrupo.setPrompt(getString(R.string.selecione_o_tipo));

		if (this.grupos.size() == 1) {
			this.spGrupo.setEnabled(false);
			this.spGrupo.setSelection(1);
			this.grupo = this.grupos.get(0);
			this.spFamilia.setVisibility(View.VISIBLE);
		} else {
			this.spGrupo.setEnabled(true);
			this.spGrupo.setSelection(0);
		}

		if (this.grupo != null) {
			this.spGrupo.setSelection(this.grupos.indexOf(this.grupo) + 1, true);
		}
	}

	/**
	 * Families are never auto-selected; only a known familia is reselected, using the same +1
	 * offset.
	 */
	private void carregarSpinnerFamilia(final Grupo grupo) {
		this.familias = this.rupturaAtividadeUIHelper.getListaFamilias(grupo, this.cliente);
		final SpinnerFamiliaAdapter spinerAdapterFamilias = new SpinnerFamiliaAdapter(this.familias, this);
		this.spFamilia.setAdapter(spinerAdapterFamilias);
		this.spFamilia.setPrompt(getString(R.string.selecione_o_tipo));

		if (this.familia != null) {
			this.spFamilia.setSelection(this.familias.indexOf(this.familia) + 1, true);
		}
	}

	/**
	 * Reasons are loaded once per screen and passed to every list adapter built later.
	 */
	public void carregaMotivoRuptura() {
		if (this.motivosRuptura == null) {
			this.motivosRuptura = this.rupturaAtividadeUIHelper.getListaMotivoRuptura(this.cliente);
		}
	}

	/**
	 * For a fixed set of Promoter.UND values, only PRODUTO is offered; otherwise every TipoRuptura
	 * value is listed.
	 */
	public void carregaTipoRuptura() {
		this.tipos = TipoRuptura.values();

		if (Promoter.UND.equals("triunfante") || Promoter.UND.equals("sepac") || Promoter.UND.equals("gmpromorh") || Promoter.UND.equals("simoesedantas") || Promoter.UND.equals("dcondor") || Promoter.UND.equals("ebd")) {
			this.tipos = new TipoRuptura[1];
			this.tipos[0] = TipoRuptura.PRODUTO;
		}

		final SpinnerTipoRupturaAdapter spinerAdapterTipoRuptura = new SpinnerTipoRupturaAdapter(Arrays.asList(this.tipos), this);
		this.spTipoRuptura.setAdapter(spinerAdapterTipoRuptura);
		this.spTipoRuptura.setPrompt(getString(R.string.selecione_o_tipo));

	}

	/**
	 * Each type first hides all filters, then shows the ones its query uses. PRODUTO shows all
	 * three and FAMILIA shows supplier and group. GRUPO shows only the supplier and falls through
	 * to default. FORNECEDOR and CATEGORIA show none.
	 */
	private void selecionarTipoRuptura(final TipoRuptura item) {
		if (item != null) {
			this.tipoRuptura = item;
			this.spFornecedor.setVisibility(View.GONE);
		    this.spGrupo.setVisibility(View.GONE);
		    this.spFamilia.setVisibility(View.GONE);

			switch (this.tipoRuptura) {
				case PRODUTO: {
					this.spFornecedor.setVisibility(View.VISIBLE);
				    this.spGrupo.setVisibility(View.VISIBLE);
				    this.spFamilia.setVisibility(View.VISIBLE);
					break;
				}
				case FAMILIA: {
					this.spFornecedor.setVisibility(View.VISIBLE);
					this.spGrupo.setVisibility(View.VISIBLE);
					break;
				}
				case GRUPO: {
					this.spFornecedor.setVisibility(View.VISIBLE);
				}
				default:
					break;
			}

			this.carregarRupturas(false);
		}
	}

	/**
	 * Besides recording the item, builds its activity from the current routine. Without one, the
	 * routine is looked up from the route id, and if that also fails, only the set is updated. The
	 * final sleep blocks the calling thread for 500 ms.
	 */
	public void adicionaRuptura(final Ruptura ruptura) {
		this.rupturasAdicionadas.add(ruptura);

		RoteiroRotina roteiroRotina = this.roteiroRotina;

		if (roteiroRotina == null) {
			roteiroRotina = this.rupturaAtividadeUIHelper.pesquisarRoteiroRotina(this.roteiro.getId());
		}

		if (roteiroRotina != null) {
			final Atividade atividadeDeRuptura = ruptura.criarAtividadeDeRuptura(roteiroRotina);
			atividadeDeRuptura.setFotoRuptura(ruptura.getFotoRuptura());
			this.atividadesComRuptura.put(ruptura, atividadeDeRuptura);
		}

    	SystemClock.sleep(500);

	}

	/**
	 * Drops the item from both collections so they stay in step.
	 */
	public void removeRuptura(final Ruptura ruptura) {
		this.rupturasAdicionadas.remove(ruptura);
		this.atividadesComRuptura.remove(ruptura);
	}

	public boolean foiAdicionadoRuptura(final Ruptura ruptura) {
		return this.rupturasAdicionadas.contains(ruptura);
	}

	/**
	 * Each type queries its own list. FAMILIA uses the group when set, else the supplier. PRODUTO
	 * tries the most specific filter first: family, then group, then supplier, then default mode,
	 * then the single scanned product. CATEGORIA needs a family. When no branch matches, the list
	 * ends up empty.
	 */
	private void carregarRupturas(final boolean adicionarProduto) {
		this.rupturas.clear();

		System.gc();

		if (TipoRuptura.FORNECEDOR.equals(this.tipoRuptura)) {
			this.fornecedores = this.rupturaAtividadeUIHelper.getListaFornecedores(this.cliente);
			this.rupturas.addAll(this.fornecedores);
		} else if (TipoRuptura.GRUPO.equals(this.tipoRuptura)) {
			this.grupos = this.rupturaAtividadeUIHelper.getListaGrupos(this.fornecedor, this.cliente);
			this.rupturas.addAll(this.grupos);
		} else if (TipoRuptura.FAMILIA.equals(this.tipoRuptura)) {
			if (this.grupo != null) {
				this.familias = this.rupturaAtividadeUIHelper.getListaFamilias(this.grupo, this.cliente);
				this.rupturas.addAll(this.familias);
			} else if (this.fornecedor != null) {
				this.familias = this.rupturaAtividadeUIHelper.getListaFamilias(this.fornecedor, this.cliente);
				this.rupturas.addAll(this.familias);
			}
		} else if (TipoRuptura.PRODUTO.equals(this.tipoRuptura)) {
			if (this.familia != null) {
				this.produtos = this.rupturaAtividadeUIHelper.getListaProdutos(this.familia, this.cliente);
				this.rupturas.addAll(this.produtos);
			} else if (this.grupo != null) {
				if (this.produtos != null) {
					this.produtos.clear();
				}
				this.produtos = this.rupturaAtividadeUIHelper.getListaProdutos(this.grupo, this.cliente);
				this.rupturas.addAll(this.produtos);
			} else if (this.fornecedor != null) {
				this.produtos = this.rupturaAtividadeUIHelper.getListaProdutos(this.fornecedor, this.cliente);
				this.rupturas.addAll(this.produtos);
			} else if (this.rupturaPadrao) {
				this.produtos = this.rupturaAtividadeUIHelper.getListaProdutoRupturaPadrao(this.cliente);
				this.rupturas.addAll(this.produtos);
				// Default mode hides every spinner, the type spinner included.
				this.spFamilia.setVisibility(View.GONE);
				this.spGrupo.setVisibility(View.GONE);
				this.spFornecedor.setVisibility(View.GONE);
				this.spTipoRuptura.setVisibility(View.GONE);
			} else if (adicionarProduto) {
				this.produtos = new ArrayList<Produto>();
				this.produtos.add((Produto)this.rupturaSelecionada);
				this.rupturas.addAll(this.produtos);
			}
		} else if (TipoRuptura.CATEGORIA.equals(this.tipoRuptura)) {
			Log.i("RUP_CATEGORIA", "Entrou no tipo CATEGORIA POR PRODUTO");
			if (this.familia != null) {
				this.produtos = this.rupturaAtividadeUIHelper.getListaProdutos(familia, categoria);
				this.rupturas.addAll(this.produtos);
			}
		}

		// Filtering must run before binding so already covered items never appear.
		this.removerRupturasDeAtividadesJaAdicionadas(this.rupturas);

		this.carregarListViewRupturas(this.rupturas);
	}

	/**
	 * Loads the activities of the routine, or of the route when there is no routine. An activity
	 * hides its product, family, group and supplier when getEstoque is false, or when it has been
	 * executed and is not a zero-priced survey. For example, an executed activity with estoque
	 * true for product P removes P unless its type id is 4 or 12 and its PesquisaPreco has
	 * precoNosso 0. List.remove drops only the first equal entry, so a duplicate in the list would
	 * stay.
	 */
	private void removerRupturasDeAtividadesJaAdicionadas(final List<Ruptura> rupturas) {
		final List<Atividade> atividades = new ArrayList<Atividade>();
		final RoteiroRotina roteiroRotina = this.roteiroRotina;

		if (roteiroRotina != null) {
			atividades.addAll(this.rupturaAtividadeUIHelper.getListaAtividade(roteiroRotina));
		} else {
			atividades.addAll(this.rupturaAtividadeUIHelper.getListaAtividade(this.roteiro));
		}

		for (Atividade a : atividades) {
			if (!a.getEstoque() || (a.getDataHoraExecucao() != null && !this.verificaSeEhPesquisaPrecoComPrecoZero(a))) {
				rupturas.remove(a.getProduto());
				rupturas.remove(a.getFamilia());
				rupturas.remove(a.getGrupo());
				rupturas.remove(a.getFornecedor());
			}
		}

	}

	/**
	 * True only for type ids 4 or 12 with a stored PesquisaPreco whose precoNosso is exactly 0;
	 * any other case, including no stored survey, gives false.
	 */
	private boolean verificaSeEhPesquisaPrecoComPrecoZero(final Atividade a) {
		if ((a.getTipoAtividade().getId().equals(4) || a.getTipoAtividade().getId().equals(12))) {
			final PesquisaPreco pesquisaPreco = this.rupturaAtividadeUIHelper.pesquisar(a);

			if (pesquisaPreco != null && pesquisaPreco.getPrecoNosso().doubleValue() == 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A new adapter is bound on every load, with the reason list loaded in onCreate.
	 */
	private void carregarListViewRupturas(final List<Ruptura> rupturas) {
		final ListaRupturaAdapter adapter = new ListaRupturaAdapter(rupturas, this.motivosRuptura, this);
		this.lvRupturas.setAdapter(adapter);
	}

	/**
	 * Only stores the item as rupturaSelecionada; capturar is not read.
	 */
	public void exibirMotivosRuptura(final Ruptura ruptura, final boolean capturar) {
		this.rupturaSelecionada = ruptura;
	}

	/**
	 * Returns the field itself, so changes made by callers change the set that the confirm button
	 * sends.
	 */
	public Set<Ruptura> getRupturasAdicionadas() {
		return (rupturasAdicionadas);
	}

	public Categoria getCategoria() {
    	return categoria;
	}

	public void setCategoria(Categoria categoria) {
    	this.categoria = categoria;
	}

}

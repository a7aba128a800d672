/*
 * Shows one merchandising material's details and records a request for it as a
 * MovimentacaoMaterial. The material comes from the launching intent, or from the saved bundle
 * when the activity is recreated. A spinner chooses the request type and, through tipoExecucao,
 * decides whether a client is needed. The client is picked in ProcuraUI and returned through
 * onActivityResult. The Solicitar button runs validar(), checks the available quantity, then calls
 * salvar(), which hands the record to MaterialSolicitarUIHelper. The helper's database is closed
 * in onStop and reopened in onRestart and onActivityResult.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.helper.MaterialSolicitarUIHelper;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.MaterialMerchandising;
import br.com.cylavo.promoter.model.MovimentacaoMaterial;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MaterialSolicitarUI extends AppCompatActivity {

	/**
	 * Passed to ProcuraUI by both client-search listeners and matched in onActivityResult to read
	 * the chosen client.
	 */
	private final static int PROCURAR_CLIENTE_REQUEST_CODE = 1;
	
	private TextView tvCodigo, tvDescricao, tvMedidas, tvCapacidade, tvVolumeVendaMinimo, tvFornecedor, tvFamilia, tvQuantidadeDisponivel, lbCliente, tvLbFornecedor, tvLbFamilia;
	private EditText edQuantidadeSolicitada, edCliente;
	
	private ImageView ivFoto;
	private Button btSolicitar;
	private MaterialMerchandising material;
	/**
	 * Stays null on a fresh start; comes back from the bundle after recreation, in which case its
	 * quantity refills the field and salvar() reuses it instead of creating a new one.
	 */
	private MovimentacaoMaterial solicitacaoMaterial = null;
	private MaterialSolicitarUIHelper materialsolicitarUIHelper;
	private ImageButton ibProcurar;
	private RelativeLayout rlCliente;
	/**
	 * Set from ProcuraUI's result or from the bundle; salvar() stores it only when tipoExecucao is
	 * 1.
	 */
	private Cliente cliente = null;
	private Spinner spMaterialTipoSolicitacao;
	private List<String> tipos;
	private LinearLayout llDados;
	/**
	 * Follows the spinner position: 0 means nothing chosen, 1 client execution, 2 stock. It is
	 * read by validar() and salvar().
	 */
	private Integer tipoExecucao = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.material_solicitar_ui);

		materialsolicitarUIHelper = new MaterialSolicitarUIHelper(this);
		// A non-null bundle means recreation, so the three objects come from the keys written in
		// onSaveInstanceState and the intent is not read again. A key that was never written
		// leaves its field null.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("MATERIAL")) {
				material = (MaterialMerchandising) savedInstanceState.getSerializable("MATERIAL");
			}
			if (savedInstanceState.containsKey("MATERIAL_SOLICITAR")) {
				solicitacaoMaterial = (MovimentacaoMaterial) savedInstanceState.getSerializable("MATERIAL_SOLICITAR");
			}
			if (savedInstanceState.containsKey("CLIENTE")) {
				cliente = (Cliente) savedInstanceState.getSerializable("CLIENTE");
			}
		} else {
			material = (MaterialMerchandising) getIntent().getSerializableExtra("MATERIAL");
		}

		lbCliente = (TextView) findViewById(R.id.material_solicitar_lb_cliente);
		// Quantity 1 picks the agency wording of the plural resource and 2 the other wording.
		// validar() uses the same rule for its message.
		lbCliente.setText(getResources().getQuantityString(R.plurals.descricao_cliente, Utils.isAgencia( ) ? 1 : 2));

		rlCliente = (RelativeLayout) findViewById(R.id.material_solicitar_rl_cliente);
		llDados = (LinearLayout) findViewById(R.id.material_solicitar_ll_dados);
		// The data block stays hidden until the spinner moves off "Selecione".
		llDados.setVisibility(View.GONE);

		spMaterialTipoSolicitacao = (Spinner) findViewById(R.id.material_solicitar_tipo_solicitacao);
		ivFoto = (ImageView) findViewById(R.id.material_solicitar_ui_iv_foto);

		// The photo is decoded only when the stored path points to an existing file; otherwise the
		// layout's default image stays.
		if (material != null && material.getFoto() != null && new File(material.getFoto()).exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(material.getFoto());
			ivFoto.setImageBitmap(bitmap);
		}

		tvCodigo = (TextView) findViewById(R.id.material_solicitar_ui_tv_codigo);
		tvDescricao = (TextView) findViewById(R.id.material_solicitar_ui_tv_descricao);
		tvMedidas = (TextView) findViewById(R.id.material_solicitar_ui_tv_medidas);
		tvCapacidade = (TextView) findViewById(R.id.material_solicitar_ui_tv_capacidade);
		tvVolumeVendaMinimo = (TextView) findViewById(R.id.material_solicitar_ui_tv_volume_venda_minimo);
		tvFornecedor = (TextView) findViewById(R.id.material_solicitar_ui_tv_fornecedor);
		tvLbFornecedor = (TextView) findViewById(R.id.material_solicitar_ui_tv_lb_fornecedor);
		tvLbFamilia = (TextView) findViewById(R.id.material_solicitar_ui_tv_lb_familia);
		tvFamilia = (TextView) findViewById(R.id.material_solicitar_ui_tv_familia);

		// Agency builds show the family row and hide the supplier row; other builds do the
		// reverse.
		if (Utils.isAgencia( )) 
		{
			tvFornecedor.setVisibility(View.GONE);
			tvLbFornecedor.setVisibility(View.GONE);
			tvFamilia.setVisibility(View.VISIBLE);
			tvLbFamilia.setVisibility(View.VISIBLE);
		} 
		else 
		{
			tvFornecedor.setVisibility(View.VISIBLE);
			tvLbFornecedor.setVisibility(View.VISIBLE);
			tvFamilia.setVisibility(View.GONE);
			tvLbFamilia.setVisibility(View.GONE);
		}

		ibProcurar = (ImageButton) findViewById(R.id.material_solicitar_ui_ib_procurar);

		// The search button and the client field both open ProcuraUI with "PROCURA" set to
		// "CLIENTE", under the same request code.
		ibProcurar.setOnClickListener(new View.OnClickListener( ) {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaterialSolicitarUI.this, ProcuraUI.class);
				intent.putExtra("PROCURA", "CLIENTE");
				startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);
			}
		});

		edCliente = (EditText) findViewById(R.id.material_solicitar_ui_ed_cliente);
		// With no key listener the field cannot be typed in, so its text only comes from a
		// selected Cliente. validar() relies on it being empty when no client was picked.
		edCliente.setKeyListener(null);

		edCliente.setOnClickListener(new View.OnClickListener( ) {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaterialSolicitarUI.this, ProcuraUI.class);
				intent.putExtra("PROCURA", "CLIENTE");
				startActivityForResult(intent, PROCURAR_CLIENTE_REQUEST_CODE);
			}
		});

		tvQuantidadeDisponivel = (TextView) findViewById(R.id.material_solicitar_ui_tv_quantidade_disponivel);
		edQuantidadeSolicitada = (EditText) findViewById(R.id.material_solicitar_ui_edt_quantidade_solicitada);

		btSolicitar = (Button) findViewById(R.id.material_solicitar_ui_bt_solicitar);
		// Hidden until a request type is chosen, so a request cannot be sent with position 0.
		btSolicitar.setVisibility(View.GONE);

		btSolicitar.setOnClickListener(new View.OnClickListener( ) {

			@Override
			public void onClick(View v) {

				if (validar( )) {
					// Runs only after validar() has rejected an empty or zero quantity, so the text
					// parses here unless it holds something other than digits. Asking for more
					// than material.getQuantidade() shows an error and saves nothing.
					if (Integer.valueOf(edQuantidadeSolicitada.getText( ).toString( )) > material.getQuantidade( )) {
						UIUtils.createAlertDialog(MaterialSolicitarUI.this, TipoAlerta.ERRO, getResources( ).getString(R.string.erro_quantidade_maior_disponivel), null, null, null).show( );
					} else {
						// The result is set and the activity closed only when the helper reports
						// success; on false the screen stays open with its input.
						if (salvar( )) {
							setResult(RESULT_OK, new Intent( ));
							finish( );
						}
					}
				}
			}
		});

		// A null material leaves all detail fields blank.
		if (material != null) {
			tvCodigo.setText(material.getCodigo( ));
			tvDescricao.setText(material.getDescricao( ));
			tvMedidas.setText(material.getMedidas( ));
			tvCapacidade.setText(material.getCapacidade( ));
			tvVolumeVendaMinimo.setText(material.getVolumeVendaMinimo( ));
			if (material.getFornecedor( ) != null) {
				tvFornecedor.setText(material.getFornecedor( ).getDescricao( ));
			}
			tvQuantidadeDisponivel.setText(String.valueOf(material.getQuantidade( )));
			if (material.getFamilia( ) != null) {
				tvFamilia.setText(material.getFamilia( ).getDescricao( ));
			}
		}

		// Puts back the quantity of a restored, not yet finished request.
		if (solicitacaoMaterial != null) {
			edQuantidadeSolicitada.setText(String.valueOf(solicitacaoMaterial.getQuantidadeMovimentada( )));
		}

		if (cliente != null) {
			// The field shows "<CPF/CNPJ> - <company name>", the same format onActivityResult
			// writes.
			edCliente.setText(cliente.getCpfCnpj( ) + " - " + cliente.getRazaoSocial( ));
		}

		// Example: choosing position 2, "Estoque", sets tipoExecucao to 2 and hides the client
		// row. validar() then skips the client check and salvar() stores a null client even if one
		// was picked earlier.
		spMaterialTipoSolicitacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener( ) {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (i == 0) {
					btSolicitar.setVisibility(View.GONE);
					llDados.setVisibility(View.GONE);
					tipoExecucao = 0;
				} else {
					btSolicitar.setVisibility(View.VISIBLE);
					llDados.setVisibility(View.VISIBLE);

					if (i == 1) {
						tipoExecucao = 1;
						lbCliente.setVisibility(View.VISIBLE);
						rlCliente.setVisibility(View.VISIBLE);
					} else if (i == 2) {
						tipoExecucao = 2;
						lbCliente.setVisibility(View.GONE);
						rlCliente.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});



		// The list order set here gives the positions 0, 1 and 2 that the listener above maps to
		// tipoExecucao.
		carregarSpinnerTipoSelecao( );

		PromoterLog.log(this, getClass( ).getName( ), "onCreate finalizado", false);
	}

	@Override
	protected void onResume() {
		PromoterLog.log(this, getClass( ).getName( ), "onResume iniciado", false);
		super.onResume( );
		Utils.validarDataHoraAutomatica(this);
		PromoterLog.log(this, getClass( ).getName( ), "onResume finlizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, getClass( ).getName( ), "onRestart iniciado", false);
		super.onRestart( );
		// Reopens the helper's database, which onStop closed.
		materialsolicitarUIHelper.openDB(this);
		PromoterLog.log(this, getClass( ).getName( ), "onRestart finalizado", false);
	}

	@Override
	protected void onStop() {
		PromoterLog.log(this, getClass( ).getName( ), "onStop iniciado", false);
		super.onStop( );
		materialsolicitarUIHelper.close( );
		PromoterLog.log(this, getClass( ).getName( ), "onStop finalizado", false);
	}

	/**
	 * Only non-null objects are written. The keys must match the ones onCreate looks for.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		PromoterLog.log(this, getClass( ).getName( ), "onSaveInstanceState iniciado", false);
		super.onSaveInstanceState(outState);
		if (material != null) {
			outState.putSerializable("MATERIAL", material);
		}
		if (solicitacaoMaterial != null) {
			outState.putSerializable("MATERIAL_SOLICITAR", solicitacaoMaterial);
		}
		if (cliente != null) {
			outState.putSerializable("CLIENTE", cliente);
		}
		PromoterLog.log(this, getClass( ).getName( ), "onSaveInstanceState finalizado", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PromoterLog.log(this, getClass( ).getName( ), "onActivityResult iniciado", false);
		super.onActivityResult(requestCode, resultCode, data);
		// Opens the helper's database again before the result is handled.
		materialsolicitarUIHelper.openDB(this);
		switch (requestCode) {
			case PROCURAR_CLIENTE_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// A successful search replaces any earlier client; if the extra is missing,
					// cliente becomes null and the field keeps its old text.
					cliente = (Cliente) data.getSerializableExtra("CLIENTE");
					if (cliente != null) {
						edCliente.setText(cliente.getCpfCnpj( ) + " - " + cliente.getRazaoSocial( ));
					}
				}
				break;
		}
		PromoterLog.log(this, getClass( ).getName( ), "onActivityResult finalizado", false);
	}

	/**
	 * Returns false after showing an error dialog for the first failed check. The client is
	 * required only for type 1. The quantity must not be empty or all zeros, so "000" is rejected
	 * while "05" passes and parses to 5 later.
	 */
	public boolean validar() {

		if (tipoExecucao == 1 && edCliente.getText( ).toString( ).trim( ).equals("")) {

			UIUtils.createAlertDialog(MaterialSolicitarUI.this, TipoAlerta.ERRO, getResources().getQuantityString(R.plurals.descricao_selecione_o_cliente, Utils.isAgencia( ) ? 1 : 2) , null, null, null).show();
			return false;
		}

		if (edQuantidadeSolicitada.getText( ).toString( ).equals("") || edQuantidadeSolicitada.getText( ).toString( ).matches("0+")) {
			UIUtils.createAlertDialog(MaterialSolicitarUI.this, TipoAlerta.ERRO, getResources( ).getString(R.string.msg_favor_informar_a_quantidade), null, null, null).show( );
			return false;
		}

		return true;
	}

	/**
	 * Builds the fixed three-item list whose positions the item listener reads; the prompt shows
	 * as the dialog title in dialog-mode spinners.
	 */
	public void carregarSpinnerTipoSelecao(){

		tipos = new ArrayList<>();

		tipos.add("Selecione");
		tipos.add("Execução Cliente");
		tipos.add("Estoque");

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tipos);

		spMaterialTipoSolicitacao.setAdapter(arrayAdapter);
		spMaterialTipoSolicitacao.setPrompt(getString(R.string.selecione_o_tipo));
	}



	/**
	 * Fills the request from the current screen state and returns whatever the helper's salvar
	 * reports. It expects validar() and the quantity check to have passed, because the quantity
	 * text is parsed without guarding.
	 */
	public boolean salvar() {

		if (solicitacaoMaterial == null) {
			solicitacaoMaterial = new MovimentacaoMaterial( );
		}

		// Each save stamps the current time, even when a restored request is reused.
		solicitacaoMaterial.setDataMovimentacao(new Date( ));
		solicitacaoMaterial.setMaterialMerchandising(material);
		solicitacaoMaterial.setCliente(tipoExecucao == 1 ? cliente : null);

		// A null promoter stock is replaced by 0 before saving, and a value already present is
		// kept.
		if (solicitacaoMaterial.getQuantidadeEstoquePromotor( ) == null) {
			solicitacaoMaterial.setQuantidadeEstoquePromotor(0);
		}
		solicitacaoMaterial.setQuantidadeMovimentada(Integer.valueOf(edQuantidadeSolicitada.getText( ).toString( )));

		// The record is saved as not yet synchronized on every call.
		solicitacaoMaterial.setSincronizado(false);

		return materialsolicitarUIHelper.salvar(solicitacaoMaterial);
	}
}

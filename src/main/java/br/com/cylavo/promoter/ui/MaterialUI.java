/*
 * Shows a promoter's merchandising materials in four tabs: recent materials, materials filtered by
 * supplier or family, material movements linked to a client, and movements without a client
 * (stock). onCreate builds the tabs and listeners, and onResume reloads every list through
 * MaterialUIHelper. The helper's database is closed in onStop and reopened in onRestart and
 * onActivityResult. Tapping a material opens MaterialSolicitarUI for a result, and a successful
 * result switches to the materials tab; tapping a movement opens MaterialMovimentoUI. The field
 * movimentacoes is shared by both movement loaders, so it holds whichever list was loaded last.
 */
package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaMaterialAdapter;
import br.com.cylavo.promoter.adapter.ListaMaterialSolicitadoAdapter;
import br.com.cylavo.promoter.adapter.SpinnerFamiliaAdapter;
import br.com.cylavo.promoter.adapter.SpinnerFornecedorAdapter;
import br.com.cylavo.promoter.helper.MaterialUIHelper;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.MaterialMerchandising;
import br.com.cylavo.promoter.model.MovimentacaoMaterial;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class MaterialUI extends AppCompatActivity {
	
	/**
	 * Request code for MaterialSolicitarUI; onActivityResult only reacts to a result carrying this
	 * code together with RESULT_OK.
	 */
	private static final int SOLICITAR_MATERIAL_REQUEST_CODE = 0;

	private TabHost tabHost;
	private Spinner spFornecedor;
	private Spinner spFamilia;
	private Spinner spTipoExecucao;
	private ListView lvNovosMateriais;
	private ListView lvMateriais;
	private ListView lvMateriaisSolicitados;
	private ListView lvMateriaisEstoqueSolicitados;

	private List<Fornecedor> fornecedores;
	private List<Familia> familias;
	private List<MaterialMerchandising> novosMateriais;
	private List<MaterialMerchandising> materiais;
	private List<MovimentacaoMaterial> movimentacoes;
	private List<String> tiposExecucao;
	
	private MaterialUIHelper materialUIHelper;

	/**
	 * Spinner position of the execution filter: 0 keeps movements with no exposure date, 1 keeps
	 * those with one, and 2 keeps all. It starts at 0, so the client list shows pending items
	 * before the spinner reports a selection.
	 */
	private int tipoExecucao = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.material_ui);
		// Created before any listener or loader can run, since every loader called from onResume
		// reads through this helper.
		materialUIHelper = new MaterialUIHelper(this);
		
		tabHost = (TabHost) findViewById(R.id.material_ui_tabhost);
		// setup() must come before addTab because this TabHost is found by id rather than hosted
		// by a TabActivity.
		tabHost.setup();
		TabHost.TabSpec tab1 = tabHost.newTabSpec(""); 
		tab1.setIndicator(getString(R.string.str_novos_mariais));
		tab1.setContent(R.id.material_ui_novos_materiais);
		
		TabHost.TabSpec tab2 = tabHost.newTabSpec("");
		tab2.setContent(R.id.material_ui_materiais);
		tab2.setIndicator(getString(R.string.str_materiais));
		
		TabHost.TabSpec tab3 = tabHost.newTabSpec("");
		tab3.setIndicator(getString(R.string.str_solicitados));
		tab3.setContent(R.id.material_ui_solicitados);
		
		TabHost.TabSpec tab4 = tabHost.newTabSpec("");
		tab4.setIndicator(getString(R.string.estoque));
		tab4.setContent(R.id.material_ui_estoque_solicitado);
		
		// Tabs are indexed in insertion order, so index 1 is the materials tab that
		// onActivityResult selects.
		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		tabHost.addTab(tab3);
		tabHost.addTab(tab4);
		
		spFornecedor = (Spinner) findViewById(R.id.material_ui_sp_fornecedor);
		spFornecedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is skipped, so picking the first supplier entry leaves the materials
				// list as it was instead of loading by that entry.
				if (position > 0) {
                    Fornecedor fornecedor = (Fornecedor) parent.getItemAtPosition(position);
					carregaMateriais(fornecedor);
				}
			}
		});

		spFamilia = (Spinner) findViewById(R.id.material_ui_sp_familia);
		spFamilia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same rule as the supplier spinner: position 0 loads nothing.
				if (position > 0) {
					Familia familia = (Familia) parent.getItemAtPosition(position);
					carregaMateriais(familia);
				}
			}
		});

		// Only one filter spinner is shown, chosen by Utils.isAgencia(): agency mode filters
		// materials by family, otherwise by supplier. Both spinners still get adapters in
		// onResume.
		if(Utils.isAgencia()) {
            spFornecedor.setVisibility(View.GONE);
            spFamilia.setVisibility(View.VISIBLE);
        } else {
            spFamilia.setVisibility(View.GONE);
            spFornecedor.setVisibility(View.VISIBLE);
        }
		
		spTipoExecucao = (Spinner) findViewById(R.id.material_ui_tipo_solicitacao);
		spTipoExecucao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				tipoExecucao = arg2;
				
				carregaMateriaisSolicitadosComCliente();
			}
		});
		
		lvNovosMateriais = (ListView) findViewById (R.id.material_ui_materiais_lv_novos_materiais);
		lvNovosMateriais.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selected material travels to MaterialSolicitarUI as the "MATERIAL" extra;
				// launching for a result lets onActivityResult switch tabs after a successful
				// request.
				MaterialMerchandising m = (MaterialMerchandising) parent.getItemAtPosition(position);
				Intent i = new Intent(MaterialUI.this, MaterialSolicitarUI.class);
				i.putExtra("MATERIAL", m);				
				startActivityForResult(i, SOLICITAR_MATERIAL_REQUEST_CODE);
			}
		});
		
		lvMateriais = (ListView) findViewById (R.id.material_ui_materiais_lv_materiais);
		lvMateriais.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MaterialMerchandising m = (MaterialMerchandising) parent.getItemAtPosition(position);
				Intent i = new Intent(MaterialUI.this, MaterialSolicitarUI.class);
				i.putExtra("MATERIAL", m);				
				startActivityForResult(i, SOLICITAR_MATERIAL_REQUEST_CODE);
			}
		});
		
		lvMateriaisSolicitados = (ListView) findViewById (R.id.material_ui_materiais_lv_solicitados);
		lvMateriaisSolicitados.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Movement details are only viewed here, so no result is expected back.
				MovimentacaoMaterial mm = (MovimentacaoMaterial) parent.getItemAtPosition(position);
				Intent i = new Intent(MaterialUI.this, MaterialMovimentoUI.class);
				i.putExtra("MATERIAL_MOVIMENTO", mm);				
				startActivity(i);
			}
		});
		
		lvMateriaisEstoqueSolicitados = (ListView) findViewById (R.id.material_ui_materiais_estoque_solicitados);
		lvMateriaisEstoqueSolicitados.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MovimentacaoMaterial mm = (MovimentacaoMaterial) parent.getItemAtPosition(position);
				Intent i = new Intent(MaterialUI.this, MaterialMovimentoUI.class);
				i.putExtra("MATERIAL_MOVIMENTO", mm);				
				startActivity(i);
			}
		});
		
        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
		
	}

	@Override
	protected void onResume() {

	    PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
		
		super.onResume();
		
        // Runs before any list is loaded, on every return to the screen.
        Utils.validarDataHoraAutomatica(this);
		
		// Every list and spinner is rebuilt on each resume, so changes made in child screens show
		// up. The client-linked list is loaded before the filter spinner gets its adapter, using
		// the current tipoExecucao. The stock list is loaded after it and leaves movimentacoes
		// holding the stock movements.
		carregaNovosMateriais();
		carregaFornecedor();
		carregaFamilia();
		carregaMateriaisSolicitadosComCliente();
		carregarMateriaisSolicitadosSemCliente();
		carregarListaTipoExecucao();

        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);

	}
	
	@Override
	protected void onRestart() {
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		
		// onStop closed the helper's database, so it is reopened here before onResume reloads the
		// lists.
		materialUIHelper.openDB(this);

        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);

	}
	
	@Override
	protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
		super.onStop();
		
		// Closed on every stop; onRestart and onActivityResult reopen it before the lists are read
		// again.
		materialUIHelper.close();

        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);
		super.onActivityResult(requestCode, resultCode, data);
		
		// onActivityResult runs before onResume when returning from the requested screen, so the
		// database is reopened here in case onStop already closed it.
		materialUIHelper.openDB(this);
		
		if (requestCode == SOLICITAR_MATERIAL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			//Caso o material tenha sido solicitado com sucesso, abre a aba de materiais
			tabHost.setCurrentTab(1);
		}

        PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
	}

	/**
	 * Carrega os fornecedores no spinner
	 */
	public void carregaFornecedor() {
		// A new adapter is built from a fresh query on every call; the materials tab itself is
		// only reloaded from the spinner listener.
		fornecedores = materialUIHelper.getListaFornecedor();
		
		SpinnerFornecedorAdapter spinnerFornecedorAdapter = new SpinnerFornecedorAdapter(fornecedores, this);
		spFornecedor.setAdapter(spinnerFornecedorAdapter);
		spFornecedor.setPrompt(getString(R.string.selecione_o_fornecedor));
	}


	/**
	 * Carrega as familias no spinner
	 */
	public void carregaFamilia() {
		familias = materialUIHelper.getListaFamilia();

		SpinnerFamiliaAdapter spinnerFamiliaAdapter = new SpinnerFamiliaAdapter(familias, this);
		spFamilia.setAdapter(spinnerFamiliaAdapter);
		spFamilia.setPrompt(getString(R.string.selecione_a_familia));
	}
	
	private void carregaNovosMateriais() {
		// The adapter is cleared first, so a null result from the helper leaves the list empty
		// rather than showing stale rows.
		lvNovosMateriais.setAdapter(null);
		
		novosMateriais = materialUIHelper.getListaMateriaisRecentes();
		
		if (novosMateriais != null) {
			ListaMaterialAdapter listaMaterialAdapter = new ListaMaterialAdapter(novosMateriais, this);
			lvNovosMateriais.setAdapter(listaMaterialAdapter);
		}
	}

	private void carregaMateriais (Fornecedor fornecedor) {
		lvMateriais.setAdapter(null);
		
		// Same flow as the family overload: clear, query, and attach a new adapter only when the
		// helper returns a list.
		materiais = materialUIHelper.getListaMateriais(fornecedor);
		
		if (materiais != null) {
			ListaMaterialAdapter listaMaterialAdapter = new ListaMaterialAdapter(materiais, this);
			lvMateriais.setAdapter(listaMaterialAdapter);
		}
	}

	private void carregaMateriais (Familia familia) {
		lvMateriais.setAdapter(null);

		materiais = materialUIHelper.getListaMateriais(familia);

		if (materiais != null) {
			ListaMaterialAdapter listaMaterialAdapter = new ListaMaterialAdapter(materiais, this);
			lvMateriais.setAdapter(listaMaterialAdapter);
		}
	}

	private void carregaMateriaisSolicitadosComCliente() {
		lvMateriaisSolicitados.setAdapter(null);
		// Starts from an empty list so the pending and executed filters can append to it. On the
		// early return below, the list view stays empty and movimentacoes stays this empty list.
		movimentacoes = new ArrayList<MovimentacaoMaterial>();
		
		final List<MovimentacaoMaterial> materiaisComCliente = materialUIHelper.getListaMovimentacoesComOuSemCliente(true);
		
		if (materiaisComCliente == null) {
			return;
		}
		
		//Todos
		if (tipoExecucao == 2) {
			// With filter 2 the helper's list is assigned directly, without copying.
			movimentacoes = materiaisComCliente;
		} else {
			//Pendente
			for (MovimentacaoMaterial mm : materiaisComCliente) {
				// Example: with three movements whose exposure dates are null, set, and null,
				// filter 0 keeps the first and third, and filter 1 keeps the second. Any value
				// other than 0 or 2 behaves like 1.
				if (tipoExecucao == 0) {
					if (mm.getDataExposicao() == null) {
						movimentacoes.add(mm);
					}
				//Executados	
				} else {
					if (mm.getDataExposicao() != null) {
						movimentacoes.add(mm);
					}
				}
			}
			
		}

		if (movimentacoes != null) {
			ListaMaterialSolicitadoAdapter listaMovimentacaoMaterialAdapter = new ListaMaterialSolicitadoAdapter(movimentacoes, this);
			lvMateriaisSolicitados.setAdapter(listaMovimentacaoMaterialAdapter);
		}
	}
	
	private void carregarMateriaisSolicitadosSemCliente() {
		lvMateriaisEstoqueSolicitados.setAdapter(null);
		
		// Overwrites the movimentacoes assigned by the client-linked loader, so after onResume the
		// field holds the stock movements.
		movimentacoes = materialUIHelper.getListaMovimentacoesComOuSemCliente(false);
		
		if (movimentacoes != null) {
			ListaMaterialSolicitadoAdapter listaMovimentacaoMaterialAdapter = new ListaMaterialSolicitadoAdapter(movimentacoes, this);
			lvMateriaisEstoqueSolicitados.setAdapter(listaMovimentacaoMaterialAdapter);
		}
	}
	
	private void carregarListaTipoExecucao() {
		// A fresh list is built on each resume but attached only when the spinner has no adapter
		// yet, so the spinner keeps its first adapter and its current selection across resumes.
		tiposExecucao = new ArrayList<String>();
		
		tiposExecucao.add("Pendente");
		tiposExecucao.add("Executados");
		tiposExecucao.add("Todos");
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tiposExecucao);
		
		if (spTipoExecucao.getAdapter() == null) {
			spTipoExecucao.setAdapter(adapter);
		}
		spTipoExecucao.setPrompt(getString(R.string.selecione_o_tipo));
	}

}

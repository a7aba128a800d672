/*
 * Shows the relationships of an activity's checklist model (products, families, groups or
 * suppliers) as a filterable list, and opens ChecklistAtividadeUI for the one picked by tap, by
 * barcode scan, or automatically from launch extras. onCreate restores the activity from its id,
 * taken from the saved state or the launching intent, and wires the filter and click listeners.
 * onResume rebuilds the list through carregarRelacionamentos each time the screen comes to the
 * front. The chosen relationship is kept in a field so the reloaded list can scroll back to it.
 * Only the activity id survives recreation, and everything else is rebuilt from it.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaLojaPerfeitaAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.helper.AtividadeChecklistLojaPerfeitaUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.RelacionamentoLojaPerfeita;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Tela de checklist de loja perfeita
 */
public class AtividadeChecklistLojaPerfeitaUI extends AppCompatActivity {

	/**
	 * Request code passed to ScannerUI; onActivityResult acts only on results that carry this
	 * code.
	 */
	private static final int CODIGO_BARRAS_REQUEST_CODE = 1;
	
	private Atividade atividade;
	
	private TextView tvAtividade;
	private EditText etListRelacionamentosLojaPerfeita;
	private ListView lvEntidades;
	
	/**
	 * Replaced by a new list on every reload; the adapter and the barcode lookup both read from
	 * it.
	 */
	private List<RelacionamentoLojaPerfeita> relacionamentosLojaPerfeita = new ArrayList<>();
	/**
	 * Last relationship opened by tap or by automatic navigation; carregarRelacionamentos uses it
	 * to scroll the reloaded list back to that item.
	 */
	private RelacionamentoLojaPerfeita relacionamentoLojaPerfeita;
	private ListaLojaPerfeitaAdapter adapter;
	private AtividadeChecklistLojaPerfeitaUIHelper atividadeChecklistLojaPerfeitaUIHelper;
	
	/**
	 * Read from the launching intent only on a fresh start, and reset to false by the first
	 * onResume that uses it.
	 */
	private boolean navegacaoAutomatica = false;
	private Long idAtividadeAutomatica = (long) -1;
	/**
	 * Product id for the automatic jump; -1 when the extra is absent.
	 */
	private Integer idProdutoAutomatica = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_checklist_loja_perfeita_ui);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		atividadeChecklistLojaPerfeitaUIHelper = new AtividadeChecklistLojaPerfeitaUIHelper(this);
		
		// On recreation only the saved id is read; the navigation extras are read only on a fresh
		// start, so a restored screen does not jump automatically.
		if(savedInstanceState != null){
			if(savedInstanceState.containsKey("ATIVIDADE")){
				Long atividadeId = (Long) savedInstanceState.getSerializable("ATIVIDADE");
				atividade = atividadeChecklistLojaPerfeitaUIHelper.restaurarAtividadePorId(atividadeId);
			}
		}else{
			Intent intent = getIntent();
			navegacaoAutomatica = intent.getBooleanExtra("NAVEGACAO_AUTOMATICA", false);
			idAtividadeAutomatica = intent.getLongExtra("ATIVIDADE", -1);
			idProdutoAutomatica = intent.getIntExtra("PRODUTO", -1);
			// Read as a serializable Long, which is null when the launching intent has no
			// ATIVIDADE extra.
			Long atividadeId = (Long) intent.getSerializableExtra("ATIVIDADE");
			atividade = atividadeChecklistLojaPerfeitaUIHelper.restaurarAtividadePorId(atividadeId);
		}
		
		// The title view is looked up and filled only when an activity was restored.
		if(atividade != null){
			tvAtividade = (TextView) findViewById(R.id.atividade_checklist_loja_perfeita_ui_tv_atividade);
			tvAtividade.setText(atividade.getDescricao());
		}
		lvEntidades = (ListView) findViewById(R.id.atividade_checklist_loja_perfeita_ui_lv_relacionamentos);
		etListRelacionamentosLojaPerfeita = (EditText) findViewById(R.id.atividade_checklist_loja_perfeita_ui_et_list_relacionamentos);
		
		etListRelacionamentosLojaPerfeita.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Typing before the first onResume has built the adapter is ignored.
				if(adapter != null){
					adapter.getFilter().filter(s);
				}
				
			}
		});
		
		lvEntidades.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int posicao, long arg3) {
				// The listener parameter named adapter shadows the field, so the field is reached
				// through the outer instance.
				relacionamentoLojaPerfeita = (RelacionamentoLojaPerfeita) AtividadeChecklistLojaPerfeitaUI.this.adapter.getItem(posicao);

				Intent intent = new Intent(AtividadeChecklistLojaPerfeitaUI.this, ChecklistAtividadeUI.class);
				intent.putExtra("ATIVIDADE", atividade.getId());
				intent.putExtra("TRELACIONAMENTO_LOJA_PERFEITA", relacionamentoLojaPerfeita);
				startActivity(intent);
			}
		});
		
		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
	}
	
	/**
	 * Rebuilds the list from the activity's checklist model. Only the first non-empty kind is
	 * used, checked in the order products, families, groups, suppliers; a model with 3 products
	 * and 2 families lists just the 3 products. The result is sorted by description and wrapped in
	 * a new adapter, and the list scrolls to the last chosen item.
	 */
	private void carregarRelacionamentos(){
		relacionamentosLojaPerfeita = new ArrayList<>();
		
		// Verifica se o modelo de checklist possui relacionamentos
		if(atividade.getModeloChecklist().temRelacionamentos()){
			// Adiciona somente os produtos/familias/grupos/fornecedores que fazem parte do modelo de checklist
			if(atividade.getModeloChecklist().getProdutos().size() > 0){
				relacionamentosLojaPerfeita.addAll(atividade.getModeloChecklist().getProdutos());
				// With history enabled, products are kept only if the helper returns them. In
				// agency mode with an existing mix the helper uses the customer mix, otherwise the
				// customer's history. An empty answer empties the list, unlike the family branch.
				if(atividade.getModeloChecklist().getUsarHistorico()){
					List<Produto> produtos = new ArrayList<>();
					if(Utils.isAgencia() && atividadeChecklistLojaPerfeitaUIHelper.existeMix(atividade.getRoteiroRotina().getRoteiro().getCliente())){
						produtos = atividadeChecklistLojaPerfeitaUIHelper.listarComMixCliente(atividade.getRoteiroRotina().getRoteiro().getCliente(), atividade.getModeloChecklist().getProdutos());
					}else{
						produtos = atividadeChecklistLojaPerfeitaUIHelper.listarComHistorico(atividade.getRoteiroRotina().getRoteiro().getCliente(), atividade.getModeloChecklist().getProdutos());
					}
					if(produtos.size() > 0){
						// retainAll matches model products against the helper's products through
						// equals.
						relacionamentosLojaPerfeita.retainAll(produtos);
					}else{
						relacionamentosLojaPerfeita.clear();
					}
				}
			}else if(atividade.getModeloChecklist().getFamilias().size() > 0){
				relacionamentosLojaPerfeita.addAll(atividade.getModeloChecklist().getFamilias());
				List<Familia> familias = atividadeChecklistLojaPerfeitaUIHelper.listarPertenceAoRoteiro(atividade.getRoteiroRotina().getRoteiro());
				// Families are narrowed to the route's families only when the route has any; an
				// empty result keeps all model families.
				if(familias.size() > 0){
					relacionamentosLojaPerfeita.retainAll(familias);
				}
				// Each remaining family is then dropped unless the helper reports the activity as
				// mandatory for it, given the customer and visit date. The iterator's remove is
				// used so items can be deleted while iterating.
				Iterator<RelacionamentoLojaPerfeita> iterator = relacionamentosLojaPerfeita.iterator();
				while(iterator.hasNext()){
					RelacionamentoLojaPerfeita relacionamento = iterator.next();
					if(!atividadeChecklistLojaPerfeitaUIHelper.isAtividadeObrigatoria(atividade.getRoteiroRotina().getRoteiro().getCliente(), atividade.getRoteiroRotina().getRoteiro().getDataVisita(), atividade, (Familia) relacionamento)){
						iterator.remove();
					}
				}
			}else if(atividade.getModeloChecklist().getGrupos().size() > 0){
				relacionamentosLojaPerfeita.addAll(atividade.getModeloChecklist().getGrupos());
			}else if(atividade.getModeloChecklist().getFornecedores().size() > 0){
				relacionamentosLojaPerfeita.addAll(atividade.getModeloChecklist().getFornecedores());
			}
		}
		
		// String compareTo is case-sensitive, so descriptions starting with an uppercase letter
		// sort before lowercase ones.
		Collections.sort(relacionamentosLojaPerfeita, new Comparator<RelacionamentoLojaPerfeita>() {

			@Override
			public int compare(RelacionamentoLojaPerfeita entidade1,
							   RelacionamentoLojaPerfeita entidade2) {
				return entidade1.getDescricao().compareTo(entidade2.getDescricao());
			}
		});
		
		adapter = new ListaLojaPerfeitaAdapter(relacionamentosLojaPerfeita, this, atividadeChecklistLojaPerfeitaUIHelper, atividade);
		lvEntidades.setAdapter(adapter);

		// indexOf finds the kept selection among the newly loaded objects through equals.
		if(relacionamentoLojaPerfeita != null){
			lvEntidades.setSelection(relacionamentosLojaPerfeita.indexOf(relacionamentoLojaPerfeita));
		}
	}
	
	@Override
	protected void onResume() {
		PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
		super.onResume();

		carregarRelacionamentos();
		
		// The list is loaded before the jump, so the screen behind the checklist is already
		// filled.
		if(navegacaoAutomatica){
			relacionamentoLojaPerfeita = atividadeChecklistLojaPerfeitaUIHelper.restaurarProdutoPorId(idProdutoAutomatica);
			Intent intent = new Intent(AtividadeChecklistLojaPerfeitaUI.this, ChecklistAtividadeUI.class);
			intent.putExtra("ATIVIDADE", atividade.getId());
			intent.putExtra("TRELACIONAMENTO_LOJA_PERFEITA", relacionamentoLojaPerfeita);
			// Cleared before the next screen starts, so coming back here does not repeat the jump.
			navegacaoAutomatica = false;
			startActivity(intent);
		}
		PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		PromoterLog.log(this, getClass().getName(), "onCreateOptionsMenu iniciado", false);
		getMenuInflater().inflate(R.menu.atividade_checklist_loja_perfeita_ui, menu);
		MenuItem menuScanner = menu.findItem(R.id.atividade_checklist_loja_perfeita_ui_menu_codigo_barra);

		PromoterLog.log(this, getClass().getName(), "onCreateOptionsMenu finalizado", false);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		PromoterLog.log(this, getClass().getName(), "onOptionsItemSelected iniciado", false);
		switch (menuItem.getItemId()) {
		
		case android.R.id.home:
			finish();
			break;
		
		// The scanned code comes back through onActivityResult under CODIGO_BARRAS_REQUEST_CODE.
		case R.id.atividade_checklist_loja_perfeita_ui_menu_codigo_barra:
			Intent intent = new Intent(this, ScannerUI.class);
			startActivityForResult(intent, CODIGO_BARRAS_REQUEST_CODE);
			break;
		default:
			break;
		}
		PromoterLog.log(this, getClass().getName(), "onOptionsItemSelected finalizado", false);
		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case CODIGO_BARRAS_REQUEST_CODE:
			// A result without data or without the CODIGO_BARRA extra yields null and shows the
			// invalid-barcode alert.
			String codigoBarras = data != null ? data.getStringExtra("CODIGO_BARRA") : null;
			if(codigoBarras != null){
					for(RelacionamentoLojaPerfeita relacionamento : relacionamentosLojaPerfeita){
						// Products match on their barcode; families, groups and suppliers match on
						// their code.
						String codigoBarrasRelacionamento = (relacionamento instanceof Produto) ? ((Produto) relacionamento).getCodigoBarras() : relacionamento.getCodigo();
						// The loop goes on after a match, so every relationship with that code
						// opens its own checklist screen; no match opens nothing and shows no
						// alert.
						if(codigoBarras.equals(codigoBarrasRelacionamento)){
							Intent intent = new Intent(this, ChecklistAtividadeUI.class);
							intent.putExtra("ATIVIDADE", atividade.getId());
							intent.putExtra("TRELACIONAMENTO_LOJA_PERFEITA", relacionamento);							
							startActivity(intent);
						}
					}
			}else{
				UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_codigo_barras_invalido), null, null, null).show();
			}
			
			break;

		default:
			break;
		}
		PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
		super.onSaveInstanceState(outState);
		if(atividade != null){
			// Only the id is saved; onCreate reloads the full activity from it through the helper.
			outState.putSerializable("ATIVIDADE", atividade.getId());
		}
		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
	}
}

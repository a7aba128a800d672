/*
 * Lets the user pick a family for a photo activity and hands it back to the caller. The families
 * come from the helper, listed for the supplier or the group passed in; when both are given, the
 * group's list is shown because it is loaded last. The search box filters the adapter, and a tap
 * puts the chosen family into the result and closes the screen. The activity, supplier and group
 * are saved as whole serialized objects across recreation.
 */
package br.com.cylavo.promoter.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaFamiliaAdapter;
import br.com.cylavo.promoter.helper.AtividadeFotoFamiliaUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Fornecedor;
import br.com.cylavo.promoter.model.Grupo;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

/**
 * Tela de Seleção de Família para Foto
 */
public class AtividadeFotoFamiliaUI extends AppCompatActivity {

	private Atividade atividade;
	private Fornecedor fornecedor;
	private Grupo grupo;
	/**
	 * Filled from the supplier or the group; stays null when neither extra is present.
	 */
	private List<Familia> familias;
	private Cliente cliente;

	private TextView tvAtividade;
	private EditText edPesquisaFamilia;
	private ListView lvFamilia;

	private AtividadeFotoFamiliaUIHelper atividadeFotoFamiliaUIHelper;
	private ListaFamiliaAdapter adapter;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.atividade_foto_familia_ui);

		atividadeFotoFamiliaUIHelper = new AtividadeFotoFamiliaUIHelper(this);
		
		// Caso a tela esteja sendo restaurada
		if(savedInstanceState != null){
			if(savedInstanceState.containsKey("ATIVIDADE")){
				atividade = (Atividade) savedInstanceState.getSerializable("ATIVIDADE");
				cliente = atividade.getRoteiroRotina().getRoteiro().getCliente();
			}
			if(savedInstanceState.containsKey("FORNECEDOR")){
				fornecedor = (Fornecedor) savedInstanceState.getSerializable("FORNECEDOR");
				familias = atividadeFotoFamiliaUIHelper.getListaFamilias(fornecedor);
			}
			if(savedInstanceState.containsKey("GRUPO")){
				grupo = (Grupo) savedInstanceState.getSerializable("GRUPO");
				familias = atividadeFotoFamiliaUIHelper.getListaFamilias(grupo);
			}
		}
		
		// The launching intent is read even after saved state was restored, so its extras replace
		// the restored values.
		Intent intent = getIntent();
		
		// Restaurando objetos
		atividade = (Atividade) intent.getSerializableExtra("ATIVIDADE");
		cliente = atividade.getRoteiroRotina().getRoteiro().getCliente();

		if(intent.hasExtra("FORNECEDOR")){
			fornecedor = (Fornecedor) intent.getSerializableExtra("FORNECEDOR");
			familias = atividadeFotoFamiliaUIHelper.getListaFamilias(fornecedor);
		}
		if(intent.hasExtra("GRUPO")){
			grupo = (Grupo) intent.getSerializableExtra("GRUPO");
			familias = atividadeFotoFamiliaUIHelper.getListaFamilias(grupo);
		}
		
		// Populando Objetos da tela com valores restaurados
		
		if(atividade != null){
			tvAtividade = (TextView) findViewById(R.id.atividade_foto_familia_ui_tv_atividade);
			tvAtividade.setText(atividade.getDescricao());
		}
		
		lvFamilia = (ListView) findViewById(R.id.atividade_foto_familia_ui_lv_familia);
		edPesquisaFamilia = (EditText) findViewById(R.id.atividade_foto_familia_ui_ed_pesquisa_familia);
		
		// Populando lista de famílias
		
		adapter = new ListaFamiliaAdapter(familias, this);
		
		lvFamilia.setAdapter(adapter);
		
		// Ações
		
		edPesquisaFamilia.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit filters by the whole current text.
				adapter.getFilter().filter(s);
			}
		});
		
		lvFamilia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int posicao,
					long id) {
				// The listener parameter named adapter shadows the field, so the field is reached
				// through the outer instance.
				Familia familia = (Familia) AtividadeFotoFamiliaUI.this.adapter.getItem(posicao);

				// The family is added to the intent that launched this screen, and that intent is
				// returned as the result, so the caller also gets back the extras it sent.
				intent.putExtra("FAMILIA", familia);

				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
		super.onSaveInstanceState(outState);
		
		if(atividade != null){
			// Whole objects are stored, so Atividade, Fornecedor and Grupo must be Serializable to
			// be saved here.
			outState.putSerializable("ATIVIDADE", atividade);
		}
		if(fornecedor != null){
			outState.putSerializable("FORNECEDOR", fornecedor);
		}
		if(grupo != null){
			outState.putSerializable("GRUPO", grupo);
		}
		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
	}
	
}

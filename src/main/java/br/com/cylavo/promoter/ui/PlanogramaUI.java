/*
 * Shows a list of planograms, filtered by the family or supplier of an activity and by a client
 * when these arrive as intent extras, and otherwise lists every planogram. onCreate reads the
 * optional ATIVIDADE and CLIENTE extras and binds the views. onResume reloads the list every time
 * the screen comes back. onStop closes the helper's database and onRestart reopens it, so the
 * query run in onResume always has an open connection. A null result from the helper hides the
 * list and shows the "no record found" text.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaPlanogramaAdapter;
import br.com.cylavo.promoter.helper.PlanogramaUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Planograma;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

/**
 * Activity que exibe a lista de {@link Planograma}.
 */
public class PlanogramaUI extends AppCompatActivity {
	
	private PlanogramaUIHelper planogramaUIHelper;
	/**
	 * Stays null when the intent carries no ATIVIDADE extra, and carregaPlanogramas then lists
	 * every planogram unfiltered.
	 */
	private Atividade atividade = null;
	private Cliente cliente;
	private TextView tvNenhumRegistroEncontrado;
    /**
     * Result of the last carregaPlanogramas call. When an activity is set but neither filter
     * branch assigns it, the previous value is kept, which is null on the first load.
     */
    private List<Planograma> planogramas;
    private ListView lvPlanogramas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.planograma_ui);
		planogramaUIHelper = new PlanogramaUIHelper(this);
		
		Intent intent = getIntent();
		
		if (intent.hasExtra("ATIVIDADE")) {
			atividade = (Atividade) intent.getSerializableExtra("ATIVIDADE");
	    }
		
		if (intent.hasExtra("CLIENTE")) {
			cliente = (Cliente) intent.getSerializableExtra("CLIENTE");
	    }
		
		lvPlanogramas = (ListView) findViewById(R.id.planograma_ui_lv_planogramas);
		lvPlanogramas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		tvNenhumRegistroEncontrado = (TextView) findViewById(R.id.planograma_ui_nenhum_registro_encontrado);
		
		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
	}
	
	@Override
	protected void onResume() {
		PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
		super.onResume();
		Utils.validarDataHoraAutomatica(this);
		
		carregaPlanogramas();
		
		PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
	}
	
	@Override
	protected void onRestart() {
		PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		
		// Reopens the connection closed in onStop. onRestart runs before onResume, so
		// carregaPlanogramas queries a reopened database.
		planogramaUIHelper.openDB(this);
		
		PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
	}
	
	@Override
	protected void onStop() {
		PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
		super.onStop();
		planogramaUIHelper.close();
		PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);	
	}

	public void carregaPlanogramas() {
		
		// Detaches the old adapter first, so a null result leaves no stale rows bound to the
		// hidden list.
		lvPlanogramas.setAdapter(null);
		
		if(atividade != null){
			// In agency mode the filter is the activity's family, otherwise its supplier. Both
			// queries also take the client, which is null when no CLIENTE extra came.
			boolean agencia = Utils.isAgencia();
			if(agencia && atividade.getFamilia() != null) {
				planogramas = planogramaUIHelper.getListaPlanogramaPorFamilia(atividade.getFamilia(), cliente);
				
			} else if (!agencia && atividade.getFornecedor() != null) {
				planogramas = planogramaUIHelper.getListaPlanogramaPorFornecedor(atividade.getFornecedor(), cliente);
			}
		} else {
				
			planogramas = planogramaUIHelper.getListaPlanograma();
		}
		
		// Only null counts as "no record". An empty list still shows the list view, with no rows.
		if (planogramas != null) {
			tvNenhumRegistroEncontrado.setVisibility(View.GONE);
			lvPlanogramas.setVisibility(View.VISIBLE);
			ListaPlanogramaAdapter adapter = new ListaPlanogramaAdapter(planogramas, this);
			lvPlanogramas.setAdapter(adapter);
			

		} else {
			tvNenhumRegistroEncontrado.setVisibility(View.VISIBLE);
			lvPlanogramas.setVisibility(View.GONE);		
		}	
	}
}

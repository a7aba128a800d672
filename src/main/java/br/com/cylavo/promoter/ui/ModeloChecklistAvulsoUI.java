/*
 * Lists standalone checklist models and opens ChecklistAtividadeUI for the one tapped.
 * carregaModelos runs on every resume. When exactly one model exists it opens that model straight
 * away, and when that run returns with OK or canceled this screen finishes, so the user goes back
 * past the one-item list. The helper's database is closed in onStop and reopened in onRestart and
 * onActivityResult.
 */
package br.com.cylavo.promoter.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaModeloChecklistAdapter;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.helper.ModeloChecklistAvulsoUIHelper;
import br.com.cylavo.promoter.model.ModeloChecklist;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ModeloChecklistAvulsoUI extends AppCompatActivity {

	/**
	 * Single request code; onActivityResult uses it to recognize the return from a checklist run.
	 */
	private final static int EXECUTAR_MODELO_REQUEST_CODE = 0;
	private ListView lvModelos 							  = null;
	private ModeloChecklistAvulsoUIHelper modeloChecklistAvulsoUIHelper = null;
	/**
	 * Last loaded list; onActivityResult checks its size to decide whether to finish.
	 */
	private List<ModeloChecklist> modelosChecklist            = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.modelo_checklist_avulso_ui);

		// For one specific unit value the screen is titled with the forms string instead of the
		// default title.
		if (Promoter.UND.equals("mallory")) {
			setTitle(getString(R.string.str_formularios));
		}

		modeloChecklistAvulsoUIHelper = new ModeloChecklistAvulsoUIHelper(this);
		lvModelos = (ListView) findViewById(R.id.modelo_checklist_avulso_ui_lv_modelos);
		lvModelos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter items are ModeloChecklist objects, passed whole as the
				// "MODELO_CHECKLIST" extra.
				ModeloChecklist modeloChecklist = (ModeloChecklist) parent.getItemAtPosition(position);
				Intent i = new Intent(ModeloChecklistAvulsoUI.this, ChecklistAtividadeUI.class);
				i.putExtra("MODELO_CHECKLIST", modeloChecklist);
				startActivityForResult(i, EXECUTAR_MODELO_REQUEST_CODE);
			}
		});

		PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onResume() {
		PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);

		super.onResume();
		Utils.validarDataHoraAutomatica(this);
		carregaModelos();

		PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);

		super.onRestart();
		// Reopens what onStop closed, before onResume reloads the models.
		modeloChecklistAvulsoUIHelper.openDB(this);
		
		PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop() {
		PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);

		super.onStop();
		modeloChecklistAvulsoUIHelper.close();

		PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);

		super.onActivityResult(requestCode, resultCode, data);
		// The database is reopened here because onStop may have closed it while the checklist was
		// in front.
		modeloChecklistAvulsoUIHelper.openDB(this);
		if (EXECUTAR_MODELO_REQUEST_CODE == requestCode) {
			// With a single model there is no list worth showing, so returning in either way
			// closes this screen; with several models it stays open.
			if ((RESULT_OK == resultCode) || (RESULT_CANCELED == resultCode)) {
				if ((null != modelosChecklist) && (1 == modelosChecklist.size())) {
					finish();
				}
			}
		}

		PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
	}

	public void carregaModelos() {
		try {
			// Every resume reloads the list, so returning from a checklist shows current data.
			modelosChecklist = modeloChecklistAvulsoUIHelper.getListaModeloChecklistAvulso(true, true);
			// The only model is opened automatically, and the adapter is still set below in case
			// the user comes back.
			if (1 == modelosChecklist.size()) {
				ModeloChecklist modeloChecklist = modelosChecklist.get(0);
				Intent iChecklist = new Intent(this, ChecklistAtividadeUI.class);
				iChecklist.putExtra("MODELO_CHECKLIST", modeloChecklist);
				startActivityForResult(iChecklist, EXECUTAR_MODELO_REQUEST_CODE);
			}
			if (null != modelosChecklist) {
				ListaModeloChecklistAdapter modeloAdapter = new ListaModeloChecklistAdapter(modelosChecklist, this);
				lvModelos.setAdapter(modeloAdapter);
			}
		} catch (Exception e) {
			Main.handleException(e);
			AlertDialog ad = UIUtils.createAlertDialog(this, TipoAlerta.ERRO,
					getString(R.string.erro_listar_modelo_checklist) + ": " + e.getMessage(), null, null, null);
			ad.show();
		}
	}
}

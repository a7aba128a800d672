/*
 * Loads the photos from FotoPendenteUIHelper on every resume and shows them through
 * ListaFotoPendenteAdapter, which also receives the helper's database. The helper is closed in
 * onStop and reopened in onRestart, so when the screen comes back, the reload in onResume follows
 * a reopen.
 */
package br.com.cylavo.promoter.ui;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaFotoPendenteAdapter;
import br.com.cylavo.promoter.helper.FotoPendenteUIHelper;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

/**
 * Lists the photos not yet sent.
 */
public class FotoPendenteUI extends AppCompatActivity {

	private FotoPendenteUIHelper fotoPendenteUIHelper;

	private ListView lvFoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foto_pendente_ui);
		// getSupportActionBar returns null when the theme has no action bar, so the title is set
		// only when one exists.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.promoter_ui_fotos_pendentes);
		}

		fotoPendenteUIHelper = new FotoPendenteUIHelper(this);

		lvFoto = (ListView) findViewById(R.id.foto_pendente_ui_lv_foto);

		PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onResume() {
		PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
		super.onResume();
		// Runs before the load, on every resume.
		Utils.validarDataHoraAutomatica(this);
		carregaFotos();
		PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		// onStop closed the helper; onResume then reloads against the reopened database.
		fotoPendenteUIHelper.openDB(this);
		PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop() {
		PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
		super.onStop();
		fotoPendenteUIHelper.close();
		PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
	}

	public void carregaFotos() {
		// The adapter keeps the helper's database, which onRestart replaces, so it is rebuilt on
		// every load.
		List<Foto> fotos = fotoPendenteUIHelper.getListaFotosPendentes();
		lvFoto.setAdapter(new ListaFotoPendenteAdapter(fotos, this, fotoPendenteUIHelper.getDb()));
	}
}

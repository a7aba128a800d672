/*
 * Shows the news entries that belong to the same version as the latest entry the helper returns.
 * onCreate only builds the helper and finds the list. Every onResume rebuilds the list, so it
 * reflects the database each time the screen returns. The database is closed in onStop and
 * reopened in onRestart, which Android calls before the next onResume.
 */
package br.com.cylavo.promoter.ui;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaNovidadeAdapter;
import br.com.cylavo.promoter.helper.NovidadeUIHelper;
import br.com.cylavo.promoter.model.Novidade;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class NovidadeUI extends AppCompatActivity {

	private NovidadeUIHelper novidadeUIHelper;

	private ListView listaNovidades;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.novidade_ui);

		novidadeUIHelper = new NovidadeUIHelper(this);

		listaNovidades = (ListView) findViewById(R.id.novidade_ui_lv_novidades);

		PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }

	@Override
	protected void onResume() {
		PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
		super.onResume();
		Utils.validarDataHoraAutomatica(this);
		carregarNovidades();
		PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		novidadeUIHelper.openDB(this);
		PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
	}

    @Override
    protected void onStop() {
    	PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
        super.onStop();
        // This is paired with openDB in onRestart; onRestart reopens it before any later load in
        // onResume.
        novidadeUIHelper.close();
		PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
    }

    /**
     * The latest entry supplies a version, and all entries with that version are then fetched. For
     * example, if the latest is version X, every entry of version X is listed.
     */
    private void carregarNovidades() {
		// Starting from an empty list means the adapter gets an empty, non-null list when no
		// latest entry exists, which clears the view.
		List<Novidade> novidades = new ArrayList<>();
		Novidade novidade = novidadeUIHelper.pegarUltimaNovidade();
		if (novidade != null) {
			novidades = novidadeUIHelper.listAllPorVersao(novidade.getVersao());
		}
		ListaNovidadeAdapter listaNovidadeAdapter = new ListaNovidadeAdapter(novidades, this);
		listaNovidades.setAdapter(listaNovidadeAdapter);
	}
}

package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaFotoReprovadaAdapter;
import br.com.cylavo.promoter.helper.FotoReprovadaUIHelper;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

/**
 * Lists the rejected photos still without a justification and opens FotoReprovadaJustificativaUI
 * for the chosen one. A justified photo leaves the list when this screen returns.
 */
public class FotoReprovadaUI extends AppCompatActivity {

	private FotoReprovadaUIHelper fotoReprovadaUIHelper;

	private ListView lvFoto;
	private List<Foto> fotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foto_reprovada_ui);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.promoter_ui_fotos_reprovadas);
		}

		fotoReprovadaUIHelper = new FotoReprovadaUIHelper(this);

		lvFoto = (ListView) findViewById(R.id.foto_reprovada_ui_lv_foto);
		lvFoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FotoReprovadaUI.this, FotoReprovadaJustificativaUI.class);
				intent.putExtra("FOTO", (Foto) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});

		PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onResume() {
		PromoterLog.log(this, this.getClass().getName(), "onResume iniciado", false);
		super.onResume();
		Utils.validarDataHoraAutomatica(this);
		carregaFotos();
		PromoterLog.log(this, this.getClass().getName(), "onResume finalizado", false);
	}

	@Override
	protected void onRestart() {
		PromoterLog.log(this, this.getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		fotoReprovadaUIHelper.openDB(this);
		PromoterLog.log(this, this.getClass().getName(), "onRestart finalizado", false);
	}

	@Override
	protected void onStop() {
		PromoterLog.log(this, this.getClass().getName(), "onStop iniciado", false);
		super.onStop();
		fotoReprovadaUIHelper.close();
		PromoterLog.log(this, this.getClass().getName(), "onStop finalizado", false);
	}

	public void carregaFotos() {
		lvFoto.setAdapter(null);
		fotos = fotoReprovadaUIHelper.getListaFotosReprovadas();
		if (fotos != null) {
			lvFoto.setAdapter(new ListaFotoReprovadaAdapter(fotos, this, fotoReprovadaUIHelper));
		}
	}
}

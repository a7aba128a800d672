/*
 * Shows the photos taken for one activity in a grid and opens a photo viewer on tap. The activity
 * is read from saved state and then overwritten from the launching intent's extra. Photos are
 * reloaded from AtividadeFotoUIHelper on every onResume, so photos added elsewhere appear when the
 * user returns. The helper is closed in onStop and reopened in onRestart, which the lifecycle runs
 * before onResume, so a reload after a stop goes through a reopened helper. Tapping a photo starts
 * FotoViewUI with its path, id and comment.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaAtividadeFotoAdapter;
import br.com.cylavo.promoter.helper.AtividadeFotoUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class AtividadeFotoUI extends AppCompatActivity {

    private GridView listaFotoAtividade;
    private Atividade atividade;
    private Foto foto;
    private TextView tvAtividade;
    /**
     * Holds the launching intent; the click handler declares its own local intent for the viewer.
     */
    private Intent intent;

    private AtividadeFotoUIHelper atividadeFotoUIHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atividade_foto_ui);

        this.atividadeFotoUIHelper = new AtividadeFotoUIHelper(AtividadeFotoUI.this);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ATIVIDADE")) {
                this.atividade = (Atividade) savedInstanceState.getSerializable("ATIVIDADE");
            }
        }
        intent = getIntent();
        // Replaces any restored activity, with null if the extra is missing.
        this.atividade = (Atividade) intent
                .getSerializableExtra("ATIVIDADE");

        if (atividade != null) {
            this.tvAtividade = (TextView) findViewById(R.id.atividade_foto_ui_tv_label_atividade);
            this.tvAtividade.setText(atividade.getDescricao());
        }

        this.listaFotoAtividade = (GridView) findViewById(R.id.atividade_foto_ui_grid);
        this.listaFotoAtividade
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Stored in the field, so the last tapped photo stays referenced after the
                        // viewer starts.
                        foto = (Foto) parent.getItemAtPosition(position);

                        // Only the path, id and comment travel as extras, not the Foto object
                        // itself.
                        Intent intent = new Intent(AtividadeFotoUI.this, FotoViewUI.class);
                        intent.putExtra("FOTO_SELECIONADA", foto.getPath());
                        intent.putExtra("FOTO_ID", foto.getId());
                        intent.putExtra("FOTO_OBSERVACAO", foto.getComentario());
                        startActivity(intent);
                    }
                });
        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
        super.onResume();

        // Called on every resume, before the photos are reloaded.
        Utils.validarDataHoraAutomatica(AtividadeFotoUI.this);

        carregaFotosAtividade();
        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
        super.onRestart();
        // Reopens what onStop closed; onRestart only follows a stop, so the two calls pair up.
        atividadeFotoUIHelper.openDB(AtividadeFotoUI.this);
        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
        super.onStop();
        atividadeFotoUIHelper.close();
        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    private void carregaFotosAtividade() {

        List<Foto> fotos = new ArrayList<Foto>();
        // The empty list built above is discarded; the helper's result must be non-null for the
        // isEmpty check below.
        fotos = atividadeFotoUIHelper.getListaFotosAtividade(atividade);
        // With an empty result the grid's adapter is cleared so no previous photos remain.
        if (!fotos.isEmpty()) {
            ListaAtividadeFotoAdapter listaAtividadeAdapter = new ListaAtividadeFotoAdapter(
                    fotos, AtividadeFotoUI.this);
            listaFotoAtividade.setAdapter(listaAtividadeAdapter);
        } else {
            listaFotoAtividade.setAdapter(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
        super.onSaveInstanceState(outState);
        // Only the activity is saved; the grid is rebuilt from the helper on resume.
        if (atividade != null) {
            outState.putSerializable("ATIVIDADE", atividade);
        }
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
    }
}

package br.com.cylavo.promoter.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaRoteiroJustificativaAdapter;
import br.com.cylavo.promoter.helper.JustificativaNaoVisitaUIHelper;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.MotivoNaoVisita;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the roteiros still waiting for a justification and opens JustificativaNaoVisitaAnexoUI for
 * the one tapped. It finishes with RESULT_OK once the list is empty.
 */
public class JustificativaNaoVisitaUI extends AppCompatActivity {


    public static final int REQUEST_CODE_JUSTIFICATIVA = 0;
    private JustificativaNaoVisitaUIHelper justificativaNaoVisitaUIHelper;
    private ListView lvRoteiros;
    private Roteiro roteiro;
    private List<Roteiro> roteiros;
    private AlertDialog motivoNaoVendaDialog;
    private List<MotivoNaoVisita> motivosNaoVisita = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.justificativa_nao_visita_ui);

        justificativaNaoVisitaUIHelper = new JustificativaNaoVisitaUIHelper(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the list comes back from saved state, so already-justified entries stay
        // removed. On first start it is built from ids.
        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey("ROTEIROS")) {
                roteiros = (List<Roteiro>) savedInstanceState.getSerializable("ROTEIROS");
            }
            if (savedInstanceState.containsKey("ROTEIRO")) {
                roteiro = (Roteiro) savedInstanceState.getSerializable("ROTEIRO");
            }
        } else {
            Intent intent = getIntent();
            if (intent.hasExtra("ROTEIROS")) {
                // The extra holds Integer ids, while the saved state holds Roteiro objects under
                // the same key.
                List<Integer> roteirosKey = (List<Integer>) intent.getSerializableExtra("ROTEIROS");
                roteiros = new ArrayList<>();
                for (Integer id : roteirosKey) {
                    roteiros.add(justificativaNaoVisitaUIHelper.getRoteiro(id));
                }
            }
        }

        lvRoteiros = (ListView) findViewById(R.id.justificativa_nao_visita_ui_lv_roteiros);

        lvRoteiros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so that onActivityResult knows which entry to remove.
                roteiro = (Roteiro) parent.getItemAtPosition(position);
                Intent intent = new Intent(JustificativaNaoVisitaUI.this, JustificativaNaoVisitaAnexoUI.class);
                intent.putExtra("ROTEIRO_CLIENTE", roteiro);
                startActivityForResult(intent, REQUEST_CODE_JUSTIFICATIVA);
            }
        });
        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);

        super.onResume();
        Utils.validarDataHoraAutomatica(this);
        // onActivityResult runs before onResume on return, so rebuilding the adapter here drops
        // any entry removed there.
        carregaRoteiros();
        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);

        super.onRestart();
        // Pairs with close() in onStop, so the helper is open again before the screen is visible.
        justificativaNaoVisitaUIHelper.openDB(this);

        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onPause() {
        PromoterLog.log(this, getClass().getName(), "onPause iniciado", false);

        super.onPause();

        PromoterLog.log(this, getClass().getName(), "onPause finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);

        super.onStop();
        justificativaNaoVisitaUIHelper.close();

        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PromoterLog.log(this, getClass().getName(), "onOptionsItemSelected iniciado", false);

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        PromoterLog.log(this, getClass().getName(), "onOptionsItemSelected finalizado", false);

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);

        super.onSaveInstanceState(outState);
        if (null != roteiros) {
            outState.putSerializable("ROTEIROS", (Serializable) roteiros);
        }
        if (null != roteiro) {
            outState.putSerializable("ROTEIRO", (Serializable) roteiro);
        }
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
    }

    private void carregaRoteiros() {
        ListaRoteiroJustificativaAdapter adapter = new ListaRoteiroJustificativaAdapter(roteiros, this);
        lvRoteiros.setAdapter(adapter);
    }

    private void carregaMotivosNaoVisita(Cliente cliente) {
        motivosNaoVisita = justificativaNaoVisitaUIHelper.getListaMotivoNaoVisita(cliente);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);

        super.onActivityResult(requestCode, resultCode, data);

        // List.remove matches by equals, so a Roteiro equal to the tapped one is removed.
        if (resultCode == RESULT_OK) {
            roteiros.remove(roteiro);
            if (roteiros.isEmpty()) {
                // An empty list means every roteiro was justified, and the caller gets RESULT_OK.
                setResult(RESULT_OK, new Intent());
                this.finish();
            }
        }

        PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
    }
}

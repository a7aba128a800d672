/*
 * Shows the expiry surveys recorded for one activity's routine and product, and opens them in
 * PesquisaValidadeUI or starts a new one there. atividade comes from the launching intent on first
 * creation and from the saved bundle after recreation, and carregaPesquisasValidade depends on it.
 * When the list is empty, the form opens at once, and a cancelled form then closes this screen
 * too. A successful form result is passed back to this screen's caller with the same data, and the
 * screen finishes.
 */
package br.com.cylavo.promoter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.ListaAlertaVencimentoAdapter;
import br.com.cylavo.promoter.helper.PesquisaValidadeListagemUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.PesquisaValidade;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class PesquisaValidadeListagemUI extends AppCompatActivity {
    /**
     * Database helper; it is closed in onStop and reopened in onRestart.
     */
    private PesquisaValidadeListagemUIHelper pesquisaValidadeListagemUIHelper;

    private ListView lvPesquisasValidade = null;
    private Button btNovaPesquisa;

    private List<PesquisaValidade> pesquisasValidade;
    private Atividade atividade;
    /**
     * Set to the last tapped survey.
     */
    private PesquisaValidade pesquisaValidade;

    /**
     * Used for both the automatic first form and the new-survey button, so onActivityResult treats
     * their results the same way.
     */
    private static final int ATIVIDADE_PESQUISA_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.pesquisa_validade_listagem_ui);

        pesquisaValidadeListagemUIHelper = new PesquisaValidadeListagemUIHelper(this);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ATIVIDADE")) {
                atividade = (Atividade) savedInstanceState.getSerializable("ATIVIDADE");
            }
        }
        else {
            Intent intent = this.getIntent();
            if (intent.hasExtra("ATIVIDADE")) {
                atividade = (Atividade) intent.getSerializableExtra("ATIVIDADE");
            }
        }

        lvPesquisasValidade = (ListView) this.findViewById(R.id.alerta_vencimento_ui_lv_pesquisas_validade);

        // The list is loaded before the emptiness check below, so the check sees the current
        // records.
        carregaPesquisasValidade();

        // With nothing recorded yet, the creation form opens straight away for the same atividade.
        if (pesquisasValidade == null || pesquisasValidade.size() == 0) {
            Intent intent = new Intent(this, PesquisaValidadeUI.class);
            intent.putExtra("ATIVIDADE", atividade);
            startActivityForResult(intent, ATIVIDADE_PESQUISA_CODE);
        }

        lvPesquisasValidade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opened with startActivity, so no result comes back; onResume reloads the list on
                // return.
                pesquisaValidade = (PesquisaValidade)parent.getItemAtPosition(position);

                Intent intent = new Intent(PesquisaValidadeListagemUI.this, PesquisaValidadeUI.class);
                intent.putExtra("PESQUISA", pesquisaValidade);
                // The "executado" extra is only added when the survey's activity is executed;
                // otherwise it is absent.
                if (pesquisaValidade.getAtividade().getExecutado()) {
                    intent.putExtra("executado", true);
                }
                startActivity(intent);
            }
        });

        btNovaPesquisa = (Button) this.findViewById(R.id.pesquisa_validade_listagem_ui_bt_nova_pesquisa);
        btNovaPesquisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new activity is built from the product for the same routine and carries over
                // the current expiry survey model.
                Atividade novaAtividade = atividade.getProduto().criarAtividadeDePesquisaDeValidade(atividade.getRoteiroRotina());
                if (atividade != null && atividade.getModeloPesquisaValidade() != null) {
                    novaAtividade.setModeloPesquisaValidade(atividade.getModeloPesquisaValidade());
                }
                Intent novoIntent = new Intent(PesquisaValidadeListagemUI.this, PesquisaValidadeUI.class);
                novoIntent.putExtra("ATIVIDADE", novaAtividade);
                // "PESQUISA_NOVA" marks the form as creating a survey rather than showing one.
                novoIntent.putExtra("PESQUISA_NOVA", true);
                startActivityForResult(novoIntent, ATIVIDADE_PESQUISA_CODE);
            }
        });

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);

        super.onResume();

        Utils.validarDataHoraAutomatica(this);

        // The list is reloaded on every resume, after creation in onCreate as well.
        carregaPesquisasValidade();

        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);

        super.onRestart();

        pesquisaValidadeListagemUIHelper.openDB(this);

        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);

        super.onStop();

        pesquisaValidadeListagemUIHelper.close();

        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);

        super.onSaveInstanceState(outState);

        // Always written, even when null, so recreation takes the bundle branch in onCreate.
        outState.putSerializable("ATIVIDADE", atividade);

        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
    }

    public void carregaPesquisasValidade() {

        // The query is keyed by the routine and product of atividade.
        pesquisasValidade = pesquisaValidadeListagemUIHelper.getListaPesquisaValidade(atividade.getRoteiroRotina(), atividade.getProduto());

        if (pesquisasValidade != null) {
            ListaAlertaVencimentoAdapter listaAlertaVencimentoAdapter = new ListaAlertaVencimentoAdapter(pesquisasValidade, this, false);

            lvPesquisasValidade.setAdapter(listaAlertaVencimentoAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PromoterLog.log(this, getClass().getName(), "onActivityResult iniciado", false);

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ATIVIDADE_PESQUISA_CODE:
                // On success, this screen's caller receives the form's data unchanged and the
                // screen closes.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                else if (pesquisasValidade == null || pesquisasValidade.size() == 0) {
                    finish();
                }
                break;
        }

        PromoterLog.log(this, getClass().getName(), "onActivityResult finalizado", false);
    }
}

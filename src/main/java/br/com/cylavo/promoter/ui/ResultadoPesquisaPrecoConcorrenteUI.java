/*
 * Shows the competitor prices of a PesquisaPreco in a list. onCreate takes the PesquisaPreco from
 * the saved bundle or from the intent under "PESQUISA" and hands its price list to a
 * PesquisaPrecoConcorrenteAdapter, which supplies the ListView rows.
 */
package br.com.cylavo.promoter.ui;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.adapter.PesquisaPrecoConcorrenteAdapter;
import br.com.cylavo.promoter.model.PesquisaPreco;
import br.com.cylavo.promoterandroid.R;

public class ResultadoPesquisaPrecoConcorrenteUI extends AppCompatActivity {

    private ListView lvPesquisaConcorrente;
    private PesquisaPreco pesquisaPreco;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.resultado_pesquisa_preco_concorrente_ui);

        // After recreation the bundle is read first; without "PESQUISA" there the intent is used.
        if (savedInstanceState != null && savedInstanceState.containsKey("PESQUISA")) {
            pesquisaPreco = (PesquisaPreco) savedInstanceState.getSerializable("PESQUISA");
        } else {
            pesquisaPreco = (PesquisaPreco) getIntent().getSerializableExtra("PESQUISA");
        }

        this.lvPesquisaConcorrente = (ListView) findViewById(R.id.lv_pesquisa_concorrente);

        // Without a PesquisaPreco no adapter is set, so the list stays empty; the activity itself
        // is passed as the adapter's context.
        if (pesquisaPreco != null) {
            PesquisaPrecoConcorrenteAdapter adapter = new PesquisaPrecoConcorrenteAdapter(pesquisaPreco.getPrecosPesquisaPrecos(), this);
            lvPesquisaConcorrente.setAdapter(adapter);
        }

        PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }
}

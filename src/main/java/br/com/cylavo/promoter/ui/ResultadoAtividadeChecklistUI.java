/*
 * Shows the checklist executions of an Atividade as read-only text. onCreate takes the Atividade
 * from the saved bundle or the launching intent under the key "ATIVIDADE", then calls
 * preencherValoresPergunta once per execution, in list order. Each call appends a block of views
 * to linearPrincipal, so the screen's content is built in code after the layout is inflated. The
 * container lookup must run before the loop so the blocks have somewhere to go.
 */
package br.com.cylavo.promoter.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAtividade;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ResultadoAtividadeChecklistUI extends AppCompatActivity {

    /**
     * Container found in onCreate; every question block is appended to it in call order, so it
     * must be set before preencherValoresPergunta runs.
     */
    private LinearLayout  linearPrincipal;
    private Atividade atividade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultado_atividade_checklist);

        // On recreation the bundle is read when it holds "ATIVIDADE"; otherwise the intent is
        // used.
        if (savedInstanceState != null && savedInstanceState.containsKey("ATIVIDADE")) {
            atividade = (Atividade) savedInstanceState.getSerializable("ATIVIDADE");
        } else {
            atividade = (Atividade) getIntent().getSerializableExtra("ATIVIDADE");
        }

        this.linearPrincipal = (LinearLayout) findViewById(R.id.layout_principal);

        // With no Atividade, no blocks are added and the screen shows only the inflated layout.
        if (atividade != null) {
            for (ExecucaoModeloChecklistAtividade execucaoModeloChecklistAtividade : atividade.getExecucoesChecklist()) {
                this.preencherValoresPergunta(execucaoModeloChecklistAtividade);
            }
        }

        PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }

    /**
     * Appends five views for one execution: a bold question label, the question text, a bold
     * answer label, the comma-joined answers and a thin divider. Any exception while building them
     * is logged and passed to Main.handleException, and views added before the failure stay in the
     * container.
     */
    public void preencherValoresPergunta(ExecucaoModeloChecklistAtividade execucaoModeloChecklistAtividade) {
        try {
            // The four text views share this one params object, so they get the same full width
            // and the same left and top margins.
            ViewGroup.MarginLayoutParams layoutParamsResposta = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsResposta.setMargins((int) getResources().getDimension(R.dimen.margin_15dp), (int) getResources().getDimension(R.dimen.margin_3dip), 0,
                    0);

            float px2dp = this.getResources().getDisplayMetrics().density;
            // Converts 3dp to pixels with rounding: at density 2.0, 3*2.0+0.5 = 6.5, which
            // truncates to 6 px.
            int padding = (int) (3 * px2dp + 0.5f);

            TextView tvPergunta = new TextView(this);
            tvPergunta.setLayoutParams(layoutParamsResposta);
            tvPergunta.setText(getString(R.string.pergunta));
            // The size is passed in sp as scaledDensity plus a base, so at scaledDensity 2.0
            // labels get 14 and content lines get 13.
            tvPergunta.setTextSize(getResources().getDisplayMetrics().scaledDensity + 12);
            tvPergunta.setTypeface(Typeface.DEFAULT_BOLD);
            linearPrincipal.addView(tvPergunta);

            TextView tvDescricaoPergunta = new TextView(this);
            tvDescricaoPergunta.setLayoutParams(layoutParamsResposta);
            tvDescricaoPergunta.setTextSize(getResources().getDisplayMetrics().scaledDensity + 11);
            tvDescricaoPergunta.setText(execucaoModeloChecklistAtividade.getPergunta().getDescricao());
            linearPrincipal.addView(tvDescricaoPergunta);

            TextView tvResposta = new TextView(this);
            tvResposta.setLayoutParams(layoutParamsResposta);
            tvResposta.setText(getString(R.string.str_resposta));
            tvResposta.setTextSize(getResources().getDisplayMetrics().scaledDensity + 12);
            tvResposta.setTypeface(Typeface.DEFAULT_BOLD);
            linearPrincipal.addView(tvResposta);

            // Starts empty, so a null or empty answer list leaves a blank answer line; the answers
            // "Sim" and "Não" become "Sim, Não".
            String respostasFormatadas = "";
            List<String> respostas = execucaoModeloChecklistAtividade.getRespostas();

            if (respostas != null && !respostas.isEmpty()) {
                for (String resposta : respostas) {
                    // While nothing has been collected yet, the answer replaces the text without a separator
                    if (respostasFormatadas.equals("")) {
                        respostasFormatadas = resposta;
                    } else {
                        respostasFormatadas = new StringBuilder(respostasFormatadas).append(", ").append(resposta).toString();
                    }
                }
            }

            TextView tvRespostas = new TextView(this);
            tvRespostas.setLayoutParams(layoutParamsResposta);
            tvRespostas.setTextSize(getResources().getDisplayMetrics().scaledDensity + 11);
            tvRespostas.setText(respostasFormatadas);
            linearPrincipal.addView(tvRespostas);

            View divider = new View(this);
            divider.setPadding(0, padding, 0, 0);
            divider.setBackgroundResource(com.google.android.material.R.color.bright_foreground_disabled_material_light);
            // The divider is 1dp tall, rounded to pixels: 1*2.0+0.5 gives 2 px at density 2.0.
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1 * px2dp + 0.5f)));
            linearPrincipal.addView(divider);
        } catch (Exception e) {
            Log.e("Erro", "preencherValoresPergunta: ", e);
            Main.handleException(e);
        }
    }
}

/*
 * Shows the questions and answers of a Checklist's executions. onCreate takes the Checklist from
 * the saved bundle or the intent under "CHECKLIST" and passes each ExecucaoChecklist, in list
 * order, to preencherValoresPergunta, which appends its views to layoutPrincipal. The layout
 * supplies only the empty container and all rows are created in code, so the container lookup has
 * to come before the loop.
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
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.ExecucaoChecklist;
import br.com.cylavo.promoterandroid.R;

import java.util.List;

public class ResultadoChecklistUI extends AppCompatActivity {

    /**
     * Receives every row built by preencherValoresPergunta; it is looked up in onCreate before any
     * row is added.
     */
    private LinearLayout  layoutPrincipal;
    private Checklist checklist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        PromoterLog.log(this, this.getClass().getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultado_checklist);

        // After recreation the bundle is read first; if it lacks "CHECKLIST" the intent is used.
        if (savedInstanceState != null && savedInstanceState.containsKey("CHECKLIST")) {
            checklist = (Checklist) savedInstanceState.getSerializable("CHECKLIST");
        } else {
            checklist = (Checklist) getIntent().getSerializableExtra("CHECKLIST");
        }

        layoutPrincipal = (LinearLayout) findViewById(R.id.layout_principal);

        // A missing Checklist leaves the screen with only the inflated layout.
        if (checklist != null) {
            for (ExecucaoChecklist execucaoChecklist : checklist.getExecucoesChecklist()) {
                this.preencherValoresPergunta(execucaoChecklist);
            }
        }

        PromoterLog.log(this, this.getClass().getName(), "onCreate finalizado", false);
    }

    /**
     * For one execution, adds a bold question label, the question description, a bold answer
     * label, the comma-joined answers and a divider line. A failure in any step is logged under
     * the tag "Erro" and handed to Main.handleException, and rows added before the failure remain
     * visible.
     */
    public void preencherValoresPergunta(ExecucaoChecklist execucaoChecklist) {
        try {
            // The four text views share this params instance, so each is full width with the same
            // left and top margins.
            ViewGroup.MarginLayoutParams layoutParamsResposta = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsResposta.setMargins((int) getResources().getDimension(R.dimen.margin_15dp), (int) getResources().getDimension(R.dimen.margin_3dip), 0, 0);

            float px2dp = this.getResources().getDisplayMetrics().density;
            // 3dp in pixels, rounded half up: at density 1.5, 3*1.5+0.5 = 5.0, so 5 px.
            int padding = (int) (3 * px2dp + 0.5f);

            TextView tvPergunta = new TextView(this);
            tvPergunta.setLayoutParams(layoutParamsResposta);
            tvPergunta.setText(getString(R.string.pergunta));
            // The text size in sp is the device scaledDensity plus 12 for labels or 11 for
            // content, giving 13.5 and 12.5 at scaledDensity 1.5.
            tvPergunta.setTextSize(getResources().getDisplayMetrics().scaledDensity + 12);
            tvPergunta.setTypeface(Typeface.DEFAULT_BOLD);
            layoutPrincipal.addView(tvPergunta);

            TextView tvDescricaoPergunta = new TextView(this);
            tvDescricaoPergunta.setLayoutParams(layoutParamsResposta);
            tvDescricaoPergunta.setTextSize(getResources().getDisplayMetrics().scaledDensity + 11);
            tvDescricaoPergunta.setText(execucaoChecklist.getPergunta().getDescricao());
            layoutPrincipal.addView(tvDescricaoPergunta);

            TextView tvResposta = new TextView(this);
            tvResposta.setLayoutParams(layoutParamsResposta);
            tvResposta.setText(getString(R.string.str_resposta));
            tvResposta.setTextSize(getResources().getDisplayMetrics().scaledDensity + 12);
            tvResposta.setTypeface(Typeface.DEFAULT_BOLD);
            layoutPrincipal.addView(tvResposta);

            // A null or empty answer list leaves this empty, so the answer row shows no text; the
            // answers A, B and C produce "A, B, C".
            String respostasFormatadas = "";
            List<String> respostas = execucaoChecklist.getRespostas();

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
            layoutPrincipal.addView(tvRespostas);

            View divider = new View(this);
            divider.setPadding(0, padding, 0, 0);
            divider.setBackgroundResource(com.google.android.material.R.color.bright_foreground_disabled_material_light);
            // One dp tall, rounded to pixels: 1*1.5+0.5 = 2 px at density 1.5.
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1 * px2dp + 0.5f)));
            layoutPrincipal.addView(divider);
        } catch (Exception e) {
            Log.e("Erro", "preencherValoresPergunta: ", e);
            Main.handleException(e);
        }
    }
}

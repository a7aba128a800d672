/*
 * Shows four storage figures from SDCardUtils (total, used, repository folder and free), each
 * followed by " MB". The views are bound in onCreate and filled in onResume, so the numbers are
 * read again each time the screen returns to the foreground. onRestart and onStop only log.
 */
package br.com.cylavo.promoter.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.utils.SDCardUtils;
import br.com.cylavo.promoterandroid.R;

public class ArmazenamentoUI extends AppCompatActivity{

    /**
     * Bound once in onCreate; carregaTotais writes to them and relies on onCreate having run
     * first.
     */
    private TextView tvTotalCartaoSD, tvUsadoCartaoSD, tvLivreCartaoSD, tvPastaRepositorio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, ArmazenamentoUI.class.getName(), "onCreate iniciado", false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.armazenamento_ui);

        this.tvTotalCartaoSD = (TextView) this.findViewById(R.id.armazenamento_ui_tv_total_cartao_sd);
        this.tvUsadoCartaoSD = (TextView) this.findViewById(R.id.armazenamento_ui_tv_usado_cartao_sd);
        this.tvPastaRepositorio = (TextView) this.findViewById(R.id.armazenamento_ui_tv_pasta_repositorio);
        this.tvLivreCartaoSD = (TextView) this.findViewById(R.id.armazenamento_ui_tv_livre_cartao_sd);
        PromoterLog.log(this, ArmazenamentoUI.class.getName(), "onCreate finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, ArmazenamentoUI.class.getName(), "onResume iniciado", false);
        super.onResume();
        carregaTotais();
        PromoterLog.log(this, ArmazenamentoUI.class.getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, ArmazenamentoUI.class.getName(), "onRestart iniciado", false);
        super.onRestart();
        PromoterLog.log(this, ArmazenamentoUI.class.getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, ArmazenamentoUI.class.getName(), "onStop iniciado", false);
        super.onStop();
        PromoterLog.log(this, ArmazenamentoUI.class.getName(), "onStop finalizado", false);
    }

    /**
     * Each label is the SDCardUtils value concatenated with " MB" as returned, with no further
     * rounding or conversion here. The figures are fetched on each call rather than cached, so
     * every onResume shows current values.
     */
    public void carregaTotais() {
        this.tvTotalCartaoSD.setText(SDCardUtils.espacoTotal()+ " MB");
        this.tvUsadoCartaoSD.setText(SDCardUtils.espacoUsado()+ " MB");
        this.tvPastaRepositorio.setText(SDCardUtils.espacoRepositorio()+ " MB");
        this.tvLivreCartaoSD.setText(SDCardUtils.espacoLivre()+ " MB");
    }

}

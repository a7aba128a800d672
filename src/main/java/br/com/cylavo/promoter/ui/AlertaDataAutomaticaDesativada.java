/*
 * When the VerificaDataHoraAutomatica check reports estaDesativada, shows an error dialog that
 * cannot be dismissed by back or outside taps; its listener finishes the activity given at
 * construction.
 */
package br.com.cylavo.promoter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.VerificaDataHoraAutomatica;
import br.com.cylavo.promoterandroid.R;

public class AlertaDataAutomaticaDesativada {

    /**
     * Kept as an Activity rather than a plain Context because the dialog listener must call
     * finish() on it.
     */
    private final Activity context;

    public AlertaDataAutomaticaDesativada(Activity context) {
        this.context = context;
    }

    public void alertarSeDataDesativada() {
        if (new VerificaDataHoraAutomatica(context).estaDesativada(true)) {
            Context contexto = context;
            Dialog alerta = UIUtils.createAlertDialog(contexto, TipoAlerta.ERRO, contexto.getString(R.string.erro_data_hora_alterada), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.finish();
                }
            }, null, null);
            // With both flags cleared, the only way out is the listener passed to
            // createAlertDialog, which closes the screen.
            alerta.setCancelable(false);
            alerta.setCanceledOnTouchOutside(false);
            alerta.show();
        }
    }
}

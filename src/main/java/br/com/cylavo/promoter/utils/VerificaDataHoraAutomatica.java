/*
 * Reports whether the device's automatic date/time or automatic time zone setting is switched off.
 * The check is skipped for certain units and for emulators, and optionally also when the stored
 * preference does not ask for blocking.
 */
package br.com.cylavo.promoter.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import br.com.cylavo.promoter.Promoter;

public class VerificaDataHoraAutomatica {

    private final Context context;

    public VerificaDataHoraAutomatica(Context context){
        this.context = context;
    }

    @SuppressLint("NewApi")
    public boolean estaDesativada(boolean usarPreferencia) {

        if (Promoter.UND.equals("")) return false;

        if (Promoter.UND.equals("tradepro-web")) return false;

        if (Utils.isEmulator()) return false;

        if (usarPreferencia) {
            boolean precisaBloquear = Utils.getPreferencia(Boolean.class ,context, "BLOQUEAR_DATA_HORA_AUTOMATICO");
            if (!precisaBloquear) return false;
        }

        // A setting that cannot be read defaults to 0 and so counts as off; either setting being
        // off makes the result true.
        int auto_time = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        int auto_time_zone = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
        return auto_time == 0 || auto_time_zone == 0;
    }
}

/*
 * Records a lunch break's departure at 12:00, tries to return 30 minutes later and is refused,
 * then returns 65 minutes after leaving. The clock is set with Cenario.relogio before preparar and
 * moved with avancarRelogio. The home field is built at the first abrirPausa and reused, so every
 * opening goes through the same menu. registrar always confirms the dialog and drains the looper
 * before the test reads the table.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


import br.com.cylavo.promoter.ui.RegistroPausaAlmocoUI;
import br.com.cylavo.promoterandroid.R;

/** A lunch break on a day with a route from the carga; TEMPO_ALMOCO is 01:00. */
@RunWith(RobolectricTestRunner.class)
public class PausaAlmocoTest {

    /**
     * Built by the first abrirPausa and shared by the later calls.
     */
    private Promoter home;

    @Test
    public void saidaERetornoRecusadoAntesDoTempoDeAlmoco() throws Exception {
        Cenario.relogio(12, 0);
        Cenario.preparar();

        RegistroPausaAlmocoUI tela = abrirPausa();
        registrar(tela);
        // After the first registration one break has a departure and no return.
        assertEquals(1, Cenario.contar("SELECT _id FROM pausa_almoco WHERE saida_almoco IS NOT NULL AND retorno_almoco IS NULL"));

        Cenario.avancarRelogio(30);
        registrar(abrirPausa());
        // The refusal's text is read from the latest dialog.
        String recusa = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Worked times: leaving at 12:00 with an hour of lunch allows a return from 13:00, so the
        // message names 13:00 with its seconds and the 01:00 duration.
        assertTrue(recusa, recusa.matches(".*13:00:\\d\\d.*01:00.*"));
        assertEquals(0, Cenario.contar("SELECT _id FROM pausa_almoco WHERE retorno_almoco IS NOT NULL"));

        // 30 + 35 = 65 minutes after leaving, 13:05, past the allowed 13:00.
        Cenario.avancarRelogio(35);
        tela = abrirPausa();
        registrar(tela);
        assertEquals(1, Cenario.contar("SELECT _id FROM pausa_almoco WHERE retorno_almoco IS NOT NULL"));
        // With both times recorded the register button is disabled.
        assertFalse(tela.findViewById(R.id.registro_pausa_almoco_ui_bt_registrar_ponto).isEnabled());
    }

    /** From the home's menu; the home opens once, at the first call. */
    private RegistroPausaAlmocoUI abrirPausa() {
        if (home == null) {
            home = Robolectric.buildActivity(Promoter.class).setup().get();
        }
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.promoter_ui_menu_pausa_almoco, 0);
        // A fresh RegistroPausaAlmocoUI is built from the intent the menu started, so each call
        // shows the table's current state.
        return Robolectric.buildActivity(RegistroPausaAlmocoUI.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private void registrar(RegistroPausaAlmocoUI tela) {
        tela.findViewById(R.id.registro_pausa_almoco_ui_bt_registrar_ponto).performClick();
        // Confirms the dialog the button opens; the dialog must exist, or the call throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}

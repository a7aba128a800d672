/*
 * With BLOQUEAR_CARGA_INICIAL set and the Backend's tables emptied, receiving the carga must open
 * LiberacaoUI with the carga-lock type and leave RecebeCargaUI open. Two wrong codes are then
 * entered. Each must bring up a new wrong-password alert, keep the screen open and leave
 * CARGA_PROCESSADA_HOJE false.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import br.com.cylavo.promoter.ui.LiberacaoUI;
import br.com.cylavo.promoter.ui.RecebeCargaUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

/** The lock that a blocked carga opens refuses a wrong code. */
@RunWith(RobolectricTestRunner.class)
public class LiberacaoTest {

    @Test
    public void codigoErradoNaoLibera() throws Exception {
        Cenario.iniciarBackend();
        Backend.configuracao().addProperty("BLOQUEAR_CARGA_INICIAL", true);
        for (String tabela : Backend.tabelas()) {
            Backend.tabela(tabela).clear();
        }
        Cenario.vincular(Cenario.TELEFONE);
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(11);
        RecebeCargaUI carga = Robolectric.buildActivity(RecebeCargaUI.class, shadowOf(home).getNextStartedActivity()).setup().get();
        carga.findViewById(R.id.receber_carga).performClick();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        Cenario.aguardar(() -> shadowOf(carga).peekNextStartedActivity() != null);
        Intent intent = shadowOf(carga).getNextStartedActivity();
        assertEquals(LiberacaoUI.class.getName(), intent.getComponent().getClassName());
        // If the extra were missing, the default 0 would be returned, so the match shows the lock
        // type was sent.
        assertEquals(LiberacaoUI.BLOQUEIO_CARGA.intValue(), intent.getIntExtra("TIPO_CALCULO_SENHA", 0));
        assertFalse(carga.isFinishing());
        LiberacaoUI tela = Robolectric.buildActivity(LiberacaoUI.class, intent).setup().get();

        // A wrong code, then one too long for an int: each gets its own wrong-code alert.
        for (String codigo : new String[] {"1", "99999999999"}) {
            // The previous alert is kept so the next check proves each code opened its own dialog.
            AlertDialog anterior = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) tela.findViewById(R.id.liberacao_ui_ed_senha)).setText(codigo);
            // 99999999999 is above the int maximum of 2147483647, so it tests the code that cannot
            // be parsed as an int.
            tela.findViewById(R.id.liberacao_ui_bt_liberar).performClick();

            assertNotSame(anterior, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(tela.getString(R.string.erro_senha_incorreta), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertFalse(tela.isFinishing());
            assertFalse(Utils.getPreferencia(Boolean.class, Cenario.app(), "CARGA_PROCESSADA_HOJE"));
        }
    }
}

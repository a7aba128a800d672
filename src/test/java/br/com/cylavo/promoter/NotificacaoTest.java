/*
 * Creates three notifications through NotificacaoNovaUI: one with a client and a photo, one whose
 * first save with an empty comment is refused before the second save is confirmed, and one saved
 * with no photo whose dialog is answered with the negative button. nova opens the new-notification
 * screen and picks a type by id, fotografar takes a photo and then calls salvar, and responder
 * presses a button on the latest dialog and drains the looper. After one sync the test checks the
 * uploaded batch, the photo uploads and the local tables.
 */
package br.com.cylavo.promoter;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import backend.Backend;
import br.com.cylavo.promoter.model.TipoNotificacao;
import br.com.cylavo.promoter.ui.NotificacaoNovaUI;
import br.com.cylavo.promoter.ui.NotificacaoUI;
import br.com.cylavo.promoterandroid.R;

@RunWith(RobolectricTestRunner.class)
public class NotificacaoTest {

    /**
     * Opens a new notification screen from the list and selects the type whose id is given.
     */
    private static NotificacaoNovaUI nova(NotificacaoUI lista, int tipo) {
        lista.findViewById(R.id.notificacao_ui_bt_nova).performClick();
        NotificacaoNovaUI tela = Cenario.abrir(lista, NotificacaoNovaUI.class);
        Spinner tipos = tela.findViewById(R.id.notificacao_nova_ui_sp_tipo_notificacao);
        // The loop starts at position 1, so position 0 is never read and need not be a
        // TipoNotificacao; if no id matches, the spinner keeps its current selection.
        for (int i = 1; i < tipos.getCount(); i++) {
            if (((TipoNotificacao) tipos.getItemAtPosition(i)).getId() == tipo) {
                tipos.setSelection(i);
            }
        }
        // Advancing the looper lets the type's selection listener run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return tela;
    }

    private static void fotografar(NotificacaoNovaUI tela, String comentario) throws Exception {
        tela.findViewById(R.id.notificacao_nova_ui_iv_foto).performClick();
        Cenario.fotografar(tela);
        salvar(tela, comentario);
    }

    private static void salvar(NotificacaoNovaUI tela, String comentario) {
        ((EditText) tela.findViewById(R.id.notificacao_nova_ui_edt_comentario)).setText(comentario);
        tela.findViewById(R.id.notificacao_nova_ui_bt_salvar).performClick();
    }

    private static void responder(int botao) {
        // Always the latest dialog, so it must be the one the preceding save opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lojaFechadaQuilometragemEPassagemDeOnibus() throws Exception {
        Cenario.preparar();
        NotificacaoUI lista = Cenario.abrirDaHome(2, NotificacaoUI.class);

        NotificacaoNovaUI lojaFechada = nova(lista, 7);
        // The client is chosen before the photo because fotografar also saves the screen.
        Cenario.escolherCliente(lojaFechada, R.id.notificacao_nova_ui_ib_procurar_cliente, 1);
        fotografar(lojaFechada, "Loja em reforma");
        assertTrue(lojaFechada.isFinishing());

        // A first reading left empty is refused, not a crash; then it is confirmed.
        NotificacaoNovaUI km = nova(lista, 1000);
        // An empty comment on the first reading leaves the screen open.
        fotografar(km, "");
        assertFalse(km.isFinishing());
        // The second save, with 12000, brings up a dialog that responder confirms.
        salvar(km, "12000");
        responder(AlertDialog.BUTTON_POSITIVE);
        assertTrue(km.isFinishing());

        NotificacaoNovaUI passagem = nova(lista, 1002);
        // The fare is typed in a money format with a comma.
        salvar(passagem, "R$ 4,50");
        // Even the negative answer finishes the screen with RESULT_OK.
        responder(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(passagem.isFinishing());
        assertEquals(RESULT_OK, shadowOf(passagem).getResultCode());

        Cenario.sincronizar();
        JSONArray enviadas = new JSONArray(Backend.recebidos("UtilService/enviar/" + Cenario.IMEI + "/69").get(0));
        // One upload carries all three notifications.
        assertEquals(3, enviadas.length());
        // Worked example: the typed "R$ 4,50" is stored as "4.5" in the endereco_cliente column.
        assertEquals(1, Cenario.contar("SELECT * FROM notificacao WHERE endereco_cliente = ?", "4.5"));
        // The reading ends up as the photo's obs_promotor.
        assertEquals(1, Cenario.contar("SELECT * FROM foto WHERE obs_promotor = ?", "12000"));
        // All recorded photo bodies are joined so both comments can be found whichever body
        // carries them.
        String fotos = String.join("", Backend.recebidos("FotoService/enviar/" + Cenario.IMEI + "/74"));
        assertTrue(fotos.contains("\"obsPromotor\":\"Loja em reforma\"") && fotos.contains("\"obsPromotor\":\"12000\""));
        // Reopening the list from the home shows all three.
        assertEquals(3, ((ListView) Cenario.abrirDaHome(2, NotificacaoUI.class).findViewById(R.id.notificacao_ui_lv_notificacao)).getCount());
    }
}

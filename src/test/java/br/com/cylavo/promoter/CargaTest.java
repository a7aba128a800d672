/*
 * Covers receiving the carga. The first test takes the first record of each table the backend
 * serves and checks that the matching row reached the app's database. It then appends a D record
 * with that key to each table and syncs again to check every one of those rows is gone. The second
 * test goes through the home's receive screen and checks that its progress dialog counted one step
 * per table and closed. It also checks that clients, routines and configuration values reached the
 * database and preferences. consulta and chave pair each table with its lookup query and
 * arguments.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import br.com.cylavo.promoter.ui.RecebeCargaUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

@RunWith(RobolectricTestRunner.class)
public class CargaTest {

    @Test
    public void cadaTipoDeRegistroChegaASuaTabelaEUmDOApaga() throws Exception {
        Cenario.preparar();
        // An activity's id_carga, after its share fields, is confirmed; no share is read from it.
        String[] atividade = Backend.tabela("atividade").get(0).split("[|]");
        assertTrue(Backend.recebidos("UtilService/enviar/" + Cenario.IMEI + "/39").get(0).contains("\"" + atividade[22] + "\""));
        // The row exists with share_desejado still null, so none of the share fields were taken
        // into it.
        assertEquals(1, Cenario.contar("SELECT _id FROM atividade WHERE _id = ? AND share_desejado IS NULL", atividade[1]));
        List<String> faltando = new ArrayList<>();
        List<String> tabelas = Backend.tabelas();
        // The activity-brand pair has no _id of its own, and its D record deletes nothing.
        tabelas.remove("atividade_has_marcaconcorrrente");
        for (String tabela : tabelas) {
            String[] registro = Backend.tabela(tabela).get(0).split("[|]");
            // Exactly one match counts as arrived. The appended delete is D|key|x, or
            // D|client|product for historico_cliente, so it names the same row.
            if (Cenario.contar(consulta(tabela), chave(tabela, registro)) != 1) {
                faltando.add(tabela);
            }
            // registro_ponto's record carries no id: its row, the table's first, has _id 1.
            Backend.tabela(tabela).add(tabela.equals("historico_cliente") ? "D|" + registro[1] + "|" + registro[2]
                    : "D|" + (tabela.equals("registro_ponto") ? "1" : registro[1]) + "|x");
        }
        // Every missing table is collected before the assertion, so one run reports them all.
        assertTrue("Não chegaram: " + faltando, faltando.isEmpty());

        // This second sync receives the D records appended above.
        Cenario.sincronizar();
        List<String> restantes = new ArrayList<>();
        for (String tabela : tabelas) {
            // get(0) is still the original record, since the D records went after it.
            String[] registro = Backend.tabela(tabela).get(0).split("[|]");
            if (Cenario.contar(consulta(tabela), chave(tabela, registro)) != 0) {
                restantes.add(tabela);
            }
        }
        assertTrue("Não apagados: " + restantes, restantes.isEmpty());
    }

    /** historico_cliente is keyed by client and product. */
    private static String consulta(String tabela) {
        // registro_ponto is checked by counting all its rows, since its record has no id to look
        // up. Every other table except historico_cliente is looked up by _id.
        switch (tabela) {
            case "historico_cliente": return "SELECT _id FROM historico_cliente WHERE id_cliente = ? AND id_produto = ?";
            case "registro_ponto": return "SELECT _id FROM registro_ponto";
            default: return "SELECT _id FROM " + tabela + " WHERE _id = ?";
        }
    }

    /**
     * Returns the arguments in the order of consulta's placeholders. registro_ponto's query has
     * none, so it gets an empty array.
     */
    private static String[] chave(String tabela, String[] registro) {
        switch (tabela) {
            case "historico_cliente": return new String[] {registro[1], registro[2]};
            case "registro_ponto": return new String[0];
            default: return new String[] {registro[1]};
        }
    }

    @Test
    public void receberCargaPelaHomeMostraOProgressoEFecha() throws Exception {
        // There is no preparar here: the backend is started and the device linked, but the carga
        // must come from the screen's button.
        Cenario.iniciarBackend();
        Cenario.vincular(Cenario.TELEFONE);
        RecebeCargaUI tela = abrirRecebeCarga();

        tela.findViewById(R.id.receber_carga).performClick();
        // The screen finishes when the receive ends, and aguardar also starts the PromoterService
        // the app asks for along the way.
        Cenario.aguardar(tela::isFinishing);

        boolean progressoPorLinha = false;
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            // Each shown dialog is cast to ProgressDialog. At least one must have a maximum equal
            // to the backend's table count, and none may still be showing.
            progressoPorLinha |= ((ProgressDialog) dialogo).getMax() == Backend.tabelas().size();
            assertFalse(dialogo.isShowing());
        }
        assertTrue(progressoPorLinha);
        // Row counts must equal the backend's record counts, and configuration values are kept as
        // preferences under the same names.
        assertEquals(Backend.tabela("cliente").size(), Cenario.contar("SELECT _id FROM cliente"));
        assertEquals(Backend.tabela("roteiro_rotina").size(), Cenario.contar("SELECT _id FROM roteiro_rotina"));
        assertEquals(Backend.configuracao().get("INTERVALO_SINCRONISMO").getAsInt(),
                (int) Utils.getPreferencia(Integer.class, Cenario.app(), "INTERVALO_SINCRONISMO"));
        assertEquals(Backend.configuracao().get("HORA_INICIO_TRABALHO_SEMANA").getAsString(),
                Utils.getPreferencia(String.class, Cenario.app(), "HORA_INICIO_TRABALHO_SEMANA"));
    }

    private static RecebeCargaUI abrirRecebeCarga() {
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        ListView menu = home.findViewById(R.id.promoter_ui_lv_menu);
        // Entry 11 of the home menu list; the assertion confirms RecebeCargaUI was started before
        // it is built.
        shadowOf(menu).performItemClick(11);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RecebeCargaUI.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RecebeCargaUI.class, intent).setup().get();
    }
}

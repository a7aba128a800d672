/*
 * Checks the client list against its table, the online client search that imports a client held
 * only on the server, and ProcuraUI in each search mode, plus the barcode path for products.
 * procurar types the text and searches; when a new dialog appears it accepts the online search and
 * waits until the list has results. id reads the picked item's id from the result intent under the
 * mode's key. MODOS drives one loop so every mode goes through the same steps.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import br.com.cylavo.promoter.model.Persistente;
import br.com.cylavo.promoter.ui.ClienteUI;
import br.com.cylavo.promoter.ui.ProcuraUI;
import br.com.cylavo.promoter.ui.ScannerUI;
import br.com.cylavo.promoterandroid.R;

@RunWith(RobolectricTestRunner.class)
public class ProcuraTest {

    /** PROCURA (as its callers send it; "CONCORRENTE " has none), the text searched, the id of the first row. */
    private static final Object[][] MODOS = {
            {"CLIENTE", "Bom Preço", 2}, {"PRODUTO", "Maizena", 1}, {"FAMILIA", "Massas", 2}, {"GRUPO", "Mercearia", 1},
            {"FORNECEDOR", "Alfa", 1}, {"CIDADE", "São Paulo", 3550308}, {"PROMOTOR", "Sandra", 2},
            {"CONCORRENTE ", "Concorrente", 1}, {"CONCORRENTE ", "Gama", 7001}};

    @Test
    public void listaDeClientesEOSeletorEmCadaModo() throws Exception {
        Cenario.preparar();
        // Only on the server: found by the online searches.
        Backend.tabela("cliente").add("I|7001|Loja Só no Servidor Ltda|Só Servidor|Rua B, 1|3550308|Centro|SP|01001000|Rui|1130000000|"
                + "rui@loja.com.br|null|-23.55|-46.63|null|11222333000144|null|1|7201");
        // The competitor brand that only the "Gama" search can find, through the online search.
        Backend.tabela("marca_concorrente").add("I|7001|Marca Concorrente Gama|7301");

        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        // Menu row 4 of the home opens ClienteUI.
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(4);
        ClienteUI clientes = Robolectric.buildActivity(ClienteUI.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The list shows every client row in the table.
        assertEquals(Cenario.contar("SELECT _id FROM cliente"), ((ListView) clientes.findViewById(R.id.cliente_ui_lv_cliente)).getAdapter().getCount());
        clientes.findViewById(R.id.cliente_ui_bt_buscar_online).performClick();
        ProcuraUI procura = procurar(shadowOf(clientes).getNextStartedActivity(), "Servidor");
        // Row 1 is taken as the first result, since procurar treats the list's adapter as a
        // HeaderViewListAdapter.
        shadowOf((ListView) procura.findViewById(R.id.procura_ui_lv_lista)).performItemClick(1);
        // Accepting the dialog starts the import.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The import finishes asynchronously, so the test waits until the client is stored with
        // its server name.
        Cenario.aguardar(() -> Cenario.contar("SELECT _id FROM cliente WHERE _id = 7001 AND razao_social = ?", "Loja Só no Servidor Ltda") == 1);

        for (Object[] modo : MODOS) {
            // Each mode is started straight from an intent, with no calling screen.
            procura = procurar(new Intent(Cenario.app(), ProcuraUI.class).putExtra("PROCURA", (String) modo[0]), (String) modo[1]);
            shadowOf((ListView) procura.findViewById(R.id.procura_ui_lv_lista)).performItemClick(1);
            // Picking a row ends the search with RESULT_OK.
            assertEquals(Activity.RESULT_OK, shadowOf(procura).getResultCode());
            // The message names mode and text so a failure shows which row broke; both ids are
            // Integers, so equals compares their values.
            assertEquals(modo[0] + " " + modo[1], modo[2], id(procura, (String) modo[0]));
        }

        procura = Robolectric.buildActivity(ProcuraUI.class, new Intent(Cenario.app(), ProcuraUI.class).putExtra("PROCURA", "PRODUTO")).setup().get();
        // The barcode button starts the scanner instead of a text search.
        procura.findViewById(R.id.procura_header_ui_ib_codigo_barras).performClick();
        Intent scanner = shadowOf(procura).getNextStartedActivity();
        assertEquals(ScannerUI.class.getName(), scanner.getComponent().getClassName());
        // A scanner result carrying a barcode is enough for ProcuraUI to pick the product and
        // close.
        shadowOf(procura).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("CODIGO_BARRA", "7891000200209"));
        assertTrue(procura.isFinishing());
        // That barcode selects product 2.
        assertEquals(2, id(procura, "PRODUTO"));
    }

    /** Types and searches; when nothing is found on the device, accepts the online search. */
    private static ProcuraUI procurar(Intent intent, String texto) {
        ProcuraUI procura = Robolectric.buildActivity(ProcuraUI.class, intent).setup().get();
        ((EditText) procura.findViewById(R.id.procura_header_ui_ed_procurar)).setText(texto);
        // The latest dialog before the search, possibly null, lets a new dialog be told apart by
        // identity.
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        procura.findViewById(R.id.procura_header_ui_ib_procurar).performClick();
        if (ShadowAlertDialog.getLatestAlertDialog() != antes) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ListView lista = procura.findViewById(R.id.procura_ui_lv_lista);
            // The online search fills the list asynchronously, so this waits until the wrapped
            // adapter exists and has at least one row.
            Cenario.aguardar(() -> lista.getAdapter() != null && ((HeaderViewListAdapter) lista.getAdapter()).getWrappedAdapter() != null
                    && ((HeaderViewListAdapter) lista.getAdapter()).getWrappedAdapter().getCount() > 0);
        }
        return procura;
    }

    private static Object id(ProcuraUI procura, String chave) {
        // The result is a Persistente stored under the mode's own key, trailing space included for
        // CONCORRENTE; its id is turned into an int for comparison.
        return ((Number) ((Persistente<?>) shadowOf(procura).getResultIntent().getSerializableExtra(chave)).getId()).intValue();
    }
}

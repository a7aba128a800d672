/*
 * Covers the order screens: saving an order with two units of one product and an observation,
 * refusing an order whose only quantity was set to zero, and listing the carga's products. Each
 * test opens the home and reaches PedidoUI or ProdutoUI through its options menu. primeiraLinha
 * picks the client and first family in PedidoNovoUI and returns the first product's row, whose
 * buttons and field the test then drives. Saving goes through the menu and a confirmation dialog,
 * after which the test checks pedido and item_pedido and, once synced, the uploaded order.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import br.com.cylavo.promoter.ui.PedidoNovoUI;
import br.com.cylavo.promoter.ui.PedidoUI;
import br.com.cylavo.promoter.ui.ProdutoUI;
import br.com.cylavo.promoterandroid.R;

@RunWith(RobolectricTestRunner.class)
public class PedidoTest {

    @Test
    public void pedidoComItensSeusTotaisEObservacao() throws Exception {
        Cenario.preparar();
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.promoter_ui_menu_pedidos, 0);
        // The controller is kept, not just the activity, so the list can be paused and resumed
        // later.
        ActivityController<PedidoUI> lista = Robolectric.buildActivity(PedidoUI.class, shadowOf(home).getNextStartedActivity()).setup();
        lista.get().findViewById(R.id.pedido_ui_bt_novo).performClick();
        PedidoNovoUI pedido = Robolectric.buildActivity(PedidoNovoUI.class, shadowOf(lista.get()).getNextStartedActivity()).setup().get();

        View linha = primeiraLinha(pedido);
        ((EditText) pedido.findViewById(R.id.pedido_novo_ui_capa_ed_observacao)).setText("Entregar pela manhã");
        linha.findViewById(R.id.produto_pedido_ui_linha_bt_incrementa_quantidade).performClick();
        // Two increments from an empty row give quantity 2.
        linha.findViewById(R.id.produto_pedido_ui_linha_bt_incrementa_quantidade).performClick();
        shadowOf(pedido).clickMenuItem(R.id.pedido_novo_menu_salvar);
        // Confirms the save dialog; draining the looper then lets the save finish the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pedido.isFinishing());

        // Biscoito Maizena 200g at 3.99, two of them.
        assertEquals(1, Cenario.contar("SELECT _id FROM pedido WHERE id_cliente = 1 AND total_pedido = 7.98 AND observacoes = ?", "Entregar pela manhã"));
        assertEquals(1, Cenario.contar("SELECT _id FROM item_pedido WHERE id_produto = 1 AND quantidade = 2"));
        // Pause and resume give the list a chance to reload before its rows are counted.
        lista.pause().resume();
        assertEquals(1, ((ListView) lista.get().findViewById(R.id.pedido_ui_lv_pedido)).getAdapter().getCount());

        Cenario.sincronizar();
        JSONObject enviado = new JSONArray(Backend.recebidos("UtilService/enviar/" + Cenario.IMEI + "/71").get(0)).getJSONObject(0);
        // Doubles are compared within 0.001 rather than exactly.
        assertEquals(7.98, enviado.getDouble("totalPedido"), 0.001);
        assertEquals("Entregar pela manhã", enviado.getString("observacoes"));
    }

    @Test
    public void quantidadeZeroDeProdutoForaDoPedidoNaoCriaItem() throws Exception {
        Cenario.preparar();
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.promoter_ui_menu_pedidos, 0);
        // Here the screens are opened with Cenario.abrir instead of building each activity from
        // its intent.
        PedidoUI lista = Cenario.abrir(home, PedidoUI.class);
        lista.findViewById(R.id.pedido_ui_bt_novo).performClick();
        PedidoNovoUI pedido = Cenario.abrir(lista, PedidoNovoUI.class);
        View linha = primeiraLinha(pedido);

        EditText quantidade = linha.findViewById(R.id.produto_pedido_ui_linha_ed_quantidade);
        quantidade.setText("0");
        // The done action is what makes the row act on the typed 0.
        quantidade.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Typing 0 leaves the field empty and the row's total "0", so no item is created.
        assertEquals("", quantidade.getText().toString());
        assertEquals("0", ((TextView) linha.findViewById(R.id.produto_pedido_ui_linha_tv_total)).getText().toString());

        // The order still has no item, so saving it is refused and nothing is written.
        shadowOf(pedido).clickMenuItem(R.id.pedido_novo_menu_salvar);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal's message is the no-items string followed by a newline.
        assertEquals(pedido.getString(R.string.erro_pedido_sem_itens) + "\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(pedido.isFinishing());
        // No order row was written.
        assertEquals(0, Cenario.contar("SELECT _id FROM pedido"));
    }

    @Test
    public void produtosDaCarga() throws Exception {
        Cenario.preparar();
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.promoter_ui_menu_produtos, 0);
        ProdutoUI produtos = Robolectric.buildActivity(ProdutoUI.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView lista = produtos.findViewById(R.id.produto_ui_lv_produtos);
        // The carga must give at least two products, and the list shows exactly as many rows as
        // the produto table.
        assertTrue(lista.getAdapter().getCount() >= 2);
        assertEquals(Cenario.contar("SELECT _id FROM produto"), lista.getAdapter().getCount());
    }

    /** Picks the client "Super Exemplo" and the first family, and gives the first product's row. */
    private static View primeiraLinha(PedidoNovoUI pedido) {
        pedido.findViewById(R.id.pedido_novo_ui_ib_procurar_cliente).performClick();
        // Cenario.escolher picks the client by its shown name in the search that the button
        // opened.
        Cenario.escolher(pedido, "Super Exemplo");
        ((Spinner) pedido.findViewById(R.id.pedido_novo_ui_produtos_sp_familia)).setSelection(1);
        // Position 1 is the first family; draining the looper lets the family's selection load the
        // product list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView produtos = pedido.findViewById(R.id.pedido_novo_ui_produtos_lv_produtos);
        return produtos.getAdapter().getView(0, null, produtos);
    }
}

/*
 * Drives the home activity under Robolectric and checks that each list entry and each options-menu
 * item starts its own screen. Each test first runs inicia, which resets the backend data, sets the
 * SOMENTE_MATERIAL flag, may add a promotor row, links the test phone and receives the carga. Only
 * then is the activity built, so the home is created with that state already in place.
 * confereEntradas and confereMenu click one entry at a time and then read the next started
 * activity from the shadow. Each click must therefore start an activity, and that activity is
 * consumed before the next click is checked.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import br.com.cylavo.promoter.ui.ArmazenamentoUI;
import br.com.cylavo.promoter.ui.AtualizacaoUI;
import br.com.cylavo.promoter.ui.ChecklistAvulsoUI;
import br.com.cylavo.promoter.ui.ClienteUI;
import br.com.cylavo.promoter.ui.ContatoUI;
import br.com.cylavo.promoter.ui.DespesaUI;
import br.com.cylavo.promoter.ui.DesprezarRastreamentoUI;
import br.com.cylavo.promoter.ui.EnviarLogUI;
import br.com.cylavo.promoter.ui.FotoPendenteUI;
import br.com.cylavo.promoter.ui.FotoReprovadaUI;
import br.com.cylavo.promoter.ui.GestaoUI;
import br.com.cylavo.promoter.ui.LevantamentoEstoqueUI;
import br.com.cylavo.promoter.ui.MaterialUI;
import br.com.cylavo.promoter.ui.MuralUi;
import br.com.cylavo.promoter.ui.NotificacaoUI;
import br.com.cylavo.promoter.ui.NovidadeUI;
import br.com.cylavo.promoter.ui.PedidoUI;
import br.com.cylavo.promoter.ui.PesquisaUI;
import br.com.cylavo.promoter.ui.ProdutoUI;
import br.com.cylavo.promoter.ui.RecebeCargaUI;
import br.com.cylavo.promoter.ui.RegistroPausaAlmocoUI;
import br.com.cylavo.promoter.ui.RegistroPontoUI;
import br.com.cylavo.promoter.ui.RelatorioFotoUI;
import br.com.cylavo.promoter.ui.RoteiroCriarUI;
import br.com.cylavo.promoter.ui.RoteiroExecutarUI;
import br.com.cylavo.promoter.ui.RoteiroUI;
import br.com.cylavo.promoterandroid.R;

@RunWith(RobolectricTestRunner.class)
public class PromoterTest {

    /**
     * Rows in display order: each pairs a row's text with the activity its click opens.
     * confereEntradas also compares the adapter's count to the array length, so adding or removing
     * a list entry needs a matching row here.
     */
    private static final Object[][] ENTRADAS = {
            {"Roteiro", RoteiroUI.class}, {"Pesquisa", PesquisaUI.class}, {"Notificação", NotificacaoUI.class},
            {"Despesa", DespesaUI.class}, {"Clientes", ClienteUI.class}, {"Mensagem", ContatoUI.class},
            {"Fotos pendentes", FotoPendenteUI.class}, {"Fotos reprovadas", FotoReprovadaUI.class},
            {"Material", MaterialUI.class}, {"Estoque", LevantamentoEstoqueUI.class},
            {"Atualizar", AtualizacaoUI.class}, {"Receber carga", RecebeCargaUI.class}};

    /**
     * With SOMENTE_MATERIAL set, the home shows only these six entries, in this order, with
     * Material first.
     */
    private static final Object[][] ENTRADAS_SOMENTE_MATERIAL = {
            {"Material", MaterialUI.class}, {"Pesquisa", PesquisaUI.class}, {"Mensagem", ContatoUI.class},
            {"Fotos pendentes", FotoPendenteUI.class}, {"Atualizar", AtualizacaoUI.class},
            {"Receber carga", RecebeCargaUI.class}};

    /**
     * Menu item ids, each paired with the activity it opens. The gestao item is not listed here
     * because it is visible only with the promotor row that the third test adds.
     */
    private static final Object[][] MENU = {
            {R.id.promoter_ui_menu_registro_ponto, RegistroPontoUI.class},
            {R.id.promoter_ui_menu_pausa_almoco, RegistroPausaAlmocoUI.class},
            {R.id.promoter_ui_menu_checklist_avulso, ChecklistAvulsoUI.class},
            {R.id.promoter_ui_menu_pedidos, PedidoUI.class},
            {R.id.promoter_ui_menu_mural, MuralUi.class},
            {R.id.promoter_ui_menu_novidades, NovidadeUI.class},
            {R.id.promoter_ui_menu_relatorio_fotos, RelatorioFotoUI.class},
            {R.id.promoter_ui_menu_importar_roteiro, RoteiroExecutarUI.class},
            {R.id.promoter_ui_menu_criar_roteiro, RoteiroCriarUI.class},
            {R.id.promoter_ui_menu_armazenamento, ArmazenamentoUI.class},
            {R.id.promoter_ui_menu_enviar_log, EnviarLogUI.class},
            {R.id.promoter_ui_menu_desprezar_rastreamento, DesprezarRastreamentoUI.class},
            {R.id.promoter_ui_menu_produtos, ProdutoUI.class}};

    /** SOMENTE_MATERIAL and the promoter arrive with the carga. */
    private Promoter inicia(boolean somenteMaterial, String promotor) throws Exception {
        Cenario.iniciarBackend();
        // The flag is set in the backend's configuration before the device is linked and the carga
        // is received.
        Backend.configuracao().addProperty("SOMENTE_MATERIAL", somenteMaterial);
        if (promotor != null) {
            // A non-null promotor is added to the backend's promotor table before the carga, so
            // the carga can bring it to the device.
            Backend.tabela("promotor").add(promotor);
        }
        Cenario.vincular(Cenario.TELEFONE);
        Cenario.receberCarga();
        // setup() runs the create, start and resume steps, so the list and the options menu exist
        // when the activity is returned.
        return Robolectric.buildActivity(Promoter.class).setup().get();
    }

    private void confereEntradas(Promoter promoter, Object[][] entradas) {
        ListView lista = promoter.findViewById(R.id.promoter_ui_lv_menu);
        assertEquals(entradas.length, lista.getAdapter().getCount());
        for (int i = 0; i < entradas.length; i++) {
            // getView with a null convertView inflates a fresh row, so its text can be read
            // without any layout pass on the list.
            TextView descricao = lista.getAdapter().getView(i, null, lista).findViewById(R.id.principal_ui_linha_tv_descricao);
            assertEquals(entradas[i][0], descricao.getText().toString());
            // A null view is passed; the position and the adapter's item id are what the item
            // click listener receives.
            lista.performItemClick(null, i, lista.getAdapter().getItemId(i));
            assertEquals(((Class<?>) entradas[i][1]).getName(),
                    shadowOf(promoter).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private void confereMenu(Menu menu, int id, Promoter promoter, Class<?> tela) {
        // Visibility is asserted separately from the click, so the item must both be shown and
        // open its screen.
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        assertEquals(tela.getName(), shadowOf(promoter).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void asDozeEntradasEOMenuAbremSuasTelas() throws Exception {
        Promoter promoter = inicia(false, null);
        confereEntradas(promoter, ENTRADAS);
        Menu menu = shadowOf(promoter).getOptionsMenu();
        for (Object[] item : MENU) {
            confereMenu(menu, (Integer) item[0], promoter, (Class<?>) item[1]);
        }
        // With no promotor row added in inicia, the gestao item stays hidden.
        assertFalse(menu.findItem(R.id.promoter_ui_menu_gestao).isVisible());
    }

    @Test
    public void comSomenteMaterialSoSeisEntradas() throws Exception {
        confereEntradas(inicia(true, null), ENTRADAS_SOMENTE_MATERIAL);
    }

    @Test
    public void gestaoSoParaOSupervisor() throws Exception {
        // The added promotor row carries the test phone and IMEI from Cenario, and with it the
        // gestao item becomes visible and opens GestaoUI.
        Promoter promoter = inicia(false, "I|1|Paulo Promotor|paulo@exemplo.com.br|" + Cenario.TELEFONE + "|1|1|2|" + Cenario.IMEI + "|0|0|0");
        confereMenu(shadowOf(promoter).getOptionsMenu(), R.id.promoter_ui_menu_gestao, promoter, GestaoUI.class);
    }
}

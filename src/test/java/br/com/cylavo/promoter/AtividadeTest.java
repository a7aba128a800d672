/*
 * Runs the app's screens under Robolectric against a prepared backend and carga, covering
 * activities, photos, ruptures, validity, stock, price surveys, non-visit justifications,
 * planograms and share. Each test reaches its screen through abrirRoteiros or abrirAtividades,
 * then taps lists, menus and dialogs and feeds back faked camera, picker and scanner results. It
 * checks the rows left in the local database through Cenario.contar and the requests the backend
 * received through Backend.recebidos. The telefone field picks which phone is linked, so a test
 * must set it before opening routes. The rotinas and atividades fields keep the controllers so
 * tests can restart, pause or resume those screens. Each started intent is read only once, so the
 * helpers must run in the order the screens start one another.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.SubAtividade;
import br.com.cylavo.promoter.model.TagFoto;
import br.com.cylavo.promoter.ui.*;
import br.com.cylavo.promoter.utils.SDCardUtils;
import br.com.cylavo.promoterandroid.R;

/** Route 51 of stubs/server/data (routine 51, activities 51-60) and a few others, worked from the home. */
@RunWith(RobolectricTestRunner.class)
public class AtividadeTest {

    /**
     * Prefix of a query that counts the photos linked to an activity. The caller appends its own
     * condition and passes the activity id first, then the values for its own placeholders, as in
     * FOTOS + "f.tipo_foto = ?" with "53", "PESQUISA_PRECO".
     */
    private static final String FOTOS = "SELECT f._id FROM foto f JOIN foto_has_atividade fa ON fa.id_foto = f._id WHERE fa.id_atividade = ? AND ";

    /**
     * Phone that abrirRoteiros links before receiving the carga, which picks the route data. Tests
     * that need another route reassign it before their first abrirAtividades or abrirRoteiros
     * call.
     */
    private String telefone = Cenario.TELEFONE;
    /**
     * Set by abrirAtividades. It is kept so tests can bring the routine screen back, use its menu,
     * or reuse the intent that started it.
     */
    private ActivityController<RotinaUI> rotinas;
    /**
     * Set by abrirAtividades. It is kept so a test can pause and resume the activity list to make
     * it reload.
     */
    private ActivityController<AtividadeVersao2UI> atividades;

    @Test
    public void atividadesDeCadaTipo() throws Exception {
        // Two key and value pairs go into the backend configuration before the carga: the
        // watermark flag set to true, and the logo as the int id of a drawable, turned into JSON
        // by Gson.
        AtividadeVersao2UI tela = abrirAtividades(51, "MARCA_DAGUA_FOTO", true, "LOGO_MARCA_DAGUA", R.drawable.ic_launcher);
        fotografar(tela, 51);                     // FOTO_ANTES, and a family that asks for it
        fotografar(tela, 51);
        // After the before-photo and the after-photo, the activity has one photo of each of the
        // two types and is marked as executed.
        assertEquals(2, Cenario.contar(FOTOS + "f.tipo_foto IN (?, ?)", "51", "ANTES", "DEPOIS"));
        assertEquals(1, Cenario.contar("SELECT _id FROM atividade WHERE _id = 51 AND executado = 1"));

        clicar(tela, 52);                         // check-in, then check-out with the people count
        clicar(tela, 52);
        // The second tap, the check-out, shows a dialog whose whole view is one EditText; typing
        // 12 there and pressing the positive button records the people count.
        AlertDialog pessoas = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(pessoas).getView()).setText("12");
        botao(pessoas, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, Cenario.contar("SELECT _id FROM atividade WHERE _id = 52 AND executado = 1"));

        // Each pair holds an activity id and the screen its tap must start; abrir fails if the
        // started class differs.
        Object[][] telas = {{53, PesquisaPrecoUI.class}, {54, PesquisaValidadeListagemUI.class},
                {55, ChecklistAtividadeUI.class}, {56, ResponderPerguntaUI.class}};
        for (Object[] t : telas) {
            clicar(tela, (Integer) t[0]);
            // The cast is unchecked, and each entry's second element is a screen class.
            abrir(tela, (Class<? extends Activity>) t[1]);
        }

        // The legacy screen takes the same routine and hands the checklist screen the id it reads.
        AtividadeUI legado = Robolectric.buildActivity(AtividadeUI.class, new Intent(atividades.getIntent()).setClass(tela, AtividadeUI.class)).setup().get();
        // The ListView overload of clicar finds the row by activity id, so the row's position in
        // the legacy list does not matter.
        clicar(legado.findViewById(R.id.atividade_ui_lv_atividades), 55);
        // The extra's default is 0, so if the extra is missing the check against 55 fails.
        assertEquals(55L, shadowOf(legado).getNextStartedActivity().getLongExtra("ATIVIDADE", 0));

        Cenario.sincronizar();                    // the check-in/out goes with its activity and people count
        // The first body received on this path must be a one-element JSON array whose object
        // starts with "a":52 and ends with "d":12, which is the people count typed above.
        assertTrue(Backend.recebidos("RoteiroService/enviar/" + Cenario.IMEI + "/79").get(0).matches("\\[\\{\"a\":52,.*\"d\":12\\}\\]"));
        assertEquals(1, Cenario.contar("SELECT _id FROM checkincheckout WHERE sincronizado = 1"));
    }

    @Test
    public void tagDaFotoVindaDaCarga() throws Exception {
        telefone = "11977770007";                 // route 702: client 701, of the ramo the carga's tags ask for
        AtividadeVersao2UI tela = abrirAtividades(702);
        // For this activity the photo is followed by a tag dialog, which is read right after the
        // camera result.
        fotografar(tela, 703);
        AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a LinearLayout whose first child is the grid of tags.
        GridView grade = (GridView) ((LinearLayout) shadowOf(tags).getView()).getChildAt(0);
        assertEquals(3, grade.getCount());        // "back", then the two tags of before-photos
        assertEquals("Ponta de gôndola", ((TagFoto) grade.getItemAtPosition(2)).getDescricao());
        // Position 2 is the tag whose description was checked just above; the positive button then
        // saves it with the photo.
        shadowOf(grade).performItemClick(2);
        botao(tags, AlertDialog.BUTTON_POSITIVE);
        // The before-photo of activity 703 must be linked to tag 602 through the photo-tag table.
        assertEquals(1, Cenario.contar(FOTOS + "f.tipo_foto = ? AND f._id IN (SELECT id_foto FROM foto_has_tag_foto WHERE id_tag_foto = ?)", "703", "ANTES", "602"));

        // Commented and sent, the manager's photo report finds it under its tag with the comment.
        comentarPrimeiraFoto(tela, 703, "Ponta arrumada");
        Cenario.sincronizar();
        // Joins every body received on the photo path, so the fragment with the tag id and the
        // comment is found whichever request carried it.
        assertTrue(String.join("", Backend.recebidos("FotoService/enviar/0000" + telefone + "/74")).contains("\"tagFoto\":{\"id\":602},\"comentarioFoto\":\"Ponta arrumada\""));
        // The device is then linked as the manager and takes that profile's carga, so the home
        // menu offers the photo report.
        Cenario.vincular(RelatoriosTest.GERENTE);
        Cenario.receberCarga();
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.promoter_ui_menu_relatorio_fotos, 0);
        RelatorioFotoUI filtros = abrir(home, RelatorioFotoUI.class);
        RelatoriosTest.selecionar(filtros.findViewById(R.id.sp_supervisor), "Carlos");
        RelatoriosTest.selecionar(filtros.findViewById(R.id.sp_tag_foto), "Ponta de gôndola");
        RelatoriosTest.clicar(filtros.getWindow().getDecorView(), "Gerar relatório");
        RelatorioFotoResultadoUI resultado = abrir(filtros, RelatorioFotoResultadoUI.class);
        // Waits until the result screen's title reports exactly one photo.
        Cenario.aguardar(() -> "1 fotos encontradas".equals(resultado.getSupportActionBar().getTitle()));
        // The report's first row, index 0, must carry both the client's name and the comment typed
        // above.
        assertEquals(0, RelatoriosTest.linha(resultado.findViewById(R.id.gv_relatorios), "Drogaria Saúde", "Ponta arrumada"));
    }

    @Test
    public void fotosComentarioEEscolhaDeFamiliaEProduto() throws Exception {
        AtividadeVersao2UI tela = abrirAtividades(51);
        // A photo must exist before the photo list can open it for the comment.
        fotografar(tela, 51);
        comentarPrimeiraFoto(tela, 51, "Gôndola reabastecida");
        // A comment edited on the device leaves the photo unsent, with sincronizado = 0.
        assertEquals(1, Cenario.contar("SELECT _id FROM foto WHERE comentario = ? AND sincronizado = 0", "Gôndola reabastecida"));

        // A family of the group activity goes to the route's activity of that family (58); a
        // product of the family activity, which has none, to one made on the device.
        Thread.sleep(1000);   // photos are ordered by their second: 58's must come after 51's
        // The context menu item starts the family picker; escolher takes its first row, and that
        // answer then starts the camera with no tap on the list, hence activity 0.
        menu(tela, 57, R.string.atividade_versao2_ui_foto_da_familia);
        escolher(tela, AtividadeFotoFamiliaUI.class, R.id.atividade_foto_familia_ui_lv_familia);
        fotografar(tela, 0);
        // Same path for the product photo: the picker's first product is chosen, then the camera
        // is answered.
        menu(tela, 58, R.string.foto_do_produto);
        escolher(tela, AtividadeFotoProdutoUI.class, R.id.atividade_foto_produto_ui_lv_produto);
        fotografar(tela, 0);
        // The two photos are linked one to activity 58 and one to an activity with a negative id,
        // which is what this query counts as the one made on the device.
        assertEquals(2, Cenario.contar("SELECT id_foto FROM foto_has_atividade WHERE id_atividade = 58 OR id_atividade < 0"));
    }

    @Test
    public void subAtividades() throws Exception {
        telefone = "11955550001";                 // a phone of the company "rad", route 52
        AtividadeVersao2UI tela = abrirAtividades(52);
        ListView lista = tela.findViewById(R.id.atividade_versao2_ui_lv_atividades);
        // The sub-activity button sits inside the row of activity 61, so the row view is built
        // from the adapter and the button is clicked, rather than the list item itself.
        lista.getAdapter().getView(posicao(lista, 61), null, lista).findViewById(R.id.atividade_ui_ib_sub_atividade).performClick();
        ListView itens = abrir(tela, SubAtividadeUI.class).findViewById(R.id.sub_atividade_ui_lista);
        // The sub-activity screen lists the single sub-activity that the carga gives activity 61.
        assertEquals(1, itens.getCount());
        assertEquals("Conferir a validade dos produtos", ((SubAtividade) itens.getItemAtPosition(0)).getDescricao());
    }

    @Test
    public void rupturas() throws Exception {
        AtividadeVersao2UI tela = abrirAtividades(51);
        menu(tela, 53, R.string.informar_ruptura);
        RupturaUI ruptura = abrir(tela, RupturaUI.class);
        ruptura.findViewById(R.id.ruptura_ui_iv_foto_ruptura).performClick();   // JUSTIFICATIVA_FOTO
        // The tap on the photo view starts the camera without a tap on the list, so 0 is passed.
        fotografar(ruptura, 0);
        ((Spinner) ruptura.findViewById(R.id.ruptura_ui_sp_motivo_ruptura)).setSelection(1);
        digitar(ruptura, R.id.ruptura_ui_et_motivo, "Sem estoque");
        // Saving with spinner position 1 and the typed motive stores the rupture.
        ruptura.findViewById(R.id.ruptura_ui_bt_salvar).performClick();
        // Placeholder order: the activity for FOTOS, then the photo type, then the activity and
        // the stock value for the subquery. The rupture photo exists, and activity 53's estoque is
        // now 0.
        assertEquals(1, Cenario.contar(FOTOS + "f.tipo_foto = ? AND (SELECT estoque FROM atividade WHERE _id = ?) = ?", "53", "RUPTURA", "53", "0"));

        // The routine's ruptures: a product found by its barcode, checked and confirmed.
        rotinas.restart().resume();
        // After the restart and resume the routine screen is in front again, and its rupture menu
        // item starts the routine's rupture list.
        shadowOf(rotinas.get()).clickMenuItem(R.id.rotina_ui_menu_ruptura);
        RupturaAtividadeUI rupturas = abrir(rotinas.get(), RupturaAtividadeUI.class);
        shadowOf(rupturas).clickMenuItem(R.id.ruptura_atividade_ui_menu_procurar_codigo_barras);
        // The search menu started another screen for a barcode; its result is returned with
        // CODIGO_BARRA, as if that screen had read the code.
        shadowOf(rupturas).receiveResult(shadowOf(rupturas).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("CODIGO_BARRA", "7891000200209"));
        marcar(rupturas.findViewById(R.id.ruptura_atividade_ui_lv_rupturas_disponiveis), 1);     // 0: the header
        rupturas.findViewById(R.id.ruptura_atividade_ui_bt_salvar).performClick();
        // Saving starts the confirmation screen with the checked products as a serializable list
        // under PRODUTO.
        List<?> confirmar = (List<?>) shadowOf(rupturas).getNextStartedActivity().getSerializableExtra("PRODUTO");
        assertEquals("Macarrão Espaguete 500g", ((Produto) confirmar.get(0)).getDescricao());

        // Nothing in the tree starts RupturaProdutoUI: it gets the route as RotinaUI got it.
        RupturaProdutoUI produto = Robolectric.buildActivity(RupturaProdutoUI.class, rotinas.getIntent()).setup().get();
        // Checking the first product shows a dialog, and its first item is chosen before saving.
        marcar(produto.findViewById(R.id.ruptura_produto_ui_lv_produtos), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        produto.findViewById(R.id.ruptura_produto_ui_bt_salvar).performClick();
        // One unsent product rupture is stored for route 51.
        assertEquals(1, Cenario.contar("SELECT _id FROM ruptura_produto WHERE id_roteiro = 51 AND sincronizado = 0"));
    }

    @Test
    public void validadeAlertaELevantamentoDeEstoque() throws Exception {
        AtividadeVersao2UI tela = abrirAtividades(51);
        clicar(tela, 54);                         // the validity listing opens the form when empty
        // The listing of activity 54 is opened first; since it is empty it immediately starts the
        // form, which is opened from it.
        PesquisaValidadeUI validade = abrir(abrir(tela, PesquisaValidadeListagemUI.class), PesquisaValidadeUI.class);
        // Expiry date ten days ahead, picked through the field's date dialog.
        escolherData(validade, R.id.pesquisa_validade_ui_ed_vencimento, 10);
        digitar(validade, R.id.pesquisa_validade_ui_ed_numero_lote, "l2031");
        digitar(validade, R.id.pesquisa_validade_ui_ed_quantidade, "6");
        validade.findViewById(R.id.pesquisa_validade_ui_bt_salvar).performClick();
        // The lot is typed as "l2031" but the query expects "L2031", so saving stores the lot in
        // upper case.
        assertEquals(1, Cenario.contar("SELECT p._id FROM pesquisa_validade p JOIN atividade a ON a._id = p.id_atividade"
                + " WHERE a._id = 54 AND a.executado = 1 AND p.numero_lote = ? AND p.quantidade = 6", "L2031"));

        // It expires within DIAS_ALERTA_VENCIMENTO, but a survey of today is no alert yet.
        rotinas.restart().resume();
        // The alert menu item starts no screen here, which the null next intent confirms.
        shadowOf(rotinas.get()).clickMenuItem(R.id.rotina_ui_menu_alerta_vencimento);
        assertNull(shadowOf(rotinas.get()).getNextStartedActivity());

        // The routine's validity list: a second survey of the product from it, then both under it.
        shadowOf(rotinas.get()).clickMenuItem(R.id.rotina_ui_menu_validade);
        PesquisaValidadeAtividadeUI lista = abrir(rotinas.get(), PesquisaValidadeAtividadeUI.class);
        ListView produtos = lista.findViewById(R.id.pesquisa_validade_atividade_ui_lv_produtos);
        // Row of product id 1 in the routine's validity list; tapping it starts the survey form.
        clicar(produtos, 1);
        // peek leaves the intent queued for abrir, and keeps it so the form's result can be
        // delivered back to the list below.
        Intent pedido = shadowOf(lista).peekNextStartedActivity();
        validade = abrir(lista, PesquisaValidadeUI.class);
        escolherData(validade, R.id.pesquisa_validade_ui_ed_vencimento, 20);
        digitar(validade, R.id.pesquisa_validade_ui_ed_quantidade, "4");
        validade.findViewById(R.id.pesquisa_validade_ui_bt_salvar).performClick();
        // Gives the list the form's result code and data, as the system does when a started screen
        // finishes, so the list can show the new survey.
        shadowOf(lista).receiveResult(pedido, shadowOf(validade).getResultCode(), shadowOf(validade).getResultIntent());
        // The row of product 1 is built again to read what the list shows after the result.
        View linha = produtos.getAdapter().getView(posicao(produtos, 1), null, produtos);
        String[] quantidades = {"6", "4"};
        // Rows are found by tag with suffixes 1 and 2; the first must end with ": 6" and the
        // second with ": 4", the quantities of the two surveys.
        for (int i = 1; i <= 2; i++) {
            TextView pesquisa = linha.findViewWithTag("pesquisa_validade_ui_linha_pesquisa_" + i);
            assertEquals(View.VISIBLE, pesquisa.getVisibility());
            assertTrue(pesquisa.getText().toString(), pesquisa.getText().toString().endsWith(": " + quantidades[i - 1]));
        }

        // The home's Estoque entry, on client 1's purchase history.
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        // Position 9 of the home menu is the Estoque entry.
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(9);
        LevantamentoEstoqueUI estoque = abrir(home, LevantamentoEstoqueUI.class);
        Spinner clientes = estoque.findViewById(R.id.levantamento_estoque_ui_sp_cliente);
        // The client spinner's position is looked up by item id 1 rather than assumed.
        selecionar(clientes, posicao(clientes, 1));
        selecionar(estoque.findViewById(R.id.levantamento_estoque_ui_sp_familia), 1);
        // The first history row fills the new-entry fields, which live in the same screen and are
        // typed into below.
        shadowOf((ListView) estoque.findViewById(R.id.levantamento_estoque_ui_lv_historico)).performItemClick(0);
        digitar(estoque, R.id.levantamento_estoque_novo_ui_ed_estoque, "8");
        escolherData(estoque, R.id.levantamento_estoque_novo_ui_ed_data_vencimento, 40);
        estoque.findViewById(R.id.levantamento_estoque_novo_ui_bt_salvar).performClick();
        // Stock surveys are stored in the validity table, flagged by levantamento_estoque = 1.
        assertEquals(1, Cenario.contar("SELECT _id FROM pesquisa_validade WHERE id_cliente = 1 AND id_produto = 1 AND quantidade = 8 AND levantamento_estoque = 1"));
    }

    @Test
    public void estoqueEFrentesDoModeloDePreco() throws Exception {
        telefone = "11977770007";                 // route 701: activity 701 of price model 701, family 1
        AtividadeVersao2UI tela = abrirAtividades(701);
        clicar(tela, 701);
        EstoqueFrenteUI estoque = abrir(tela, EstoqueFrenteUI.class);
        // Family at position 1; selecionar also calls the listener, which loads its products.
        selecionar(estoque.findViewById(R.id.estoque_frente_ui_sp_familia), 1);
        // The ideal gondola percentage, 40%, comes from price model 701.
        assertEquals(estoque.getString(R.string.str_percentual_ideal_gondola) + ": 40%",
                ((TextView) estoque.findViewById(R.id.estoque_frente_ui_tv_percentual_ideal_gondola)).getText().toString());
        ListView produtos = estoque.findViewById(R.id.estoque_frente_ui_lv_produtos);
        View linha = produtos.getAdapter().getView(0, null, produtos);
        // The first product's ideal stock is shown as 12.
        assertEquals("12", ((TextView) linha.findViewById(R.id.estoque_frente_ui_linha_tv_estoque_ideal)).getText().toString());
        EditText quantidade = linha.findViewById(R.id.estoque_frente_ui_linha_ed_estoque);
        quantidade.setText("9");
        // Each field is typed, then given the keyboard action that ends its entry, Next for the
        // quantity and Done for the price, as a device would send.
        quantidade.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        EditText preco = linha.findViewById(R.id.estoque_frente_ui_linha_ed_preco);
        preco.setText("3.79");
        preco.onEditorAction(EditorInfo.IME_ACTION_DONE);
        estoque.findViewById(R.id.estoque_frente_ui_bt_salvar).performClick();
        // A successful save closes the screen.
        assertTrue(estoque.isFinishing());
        // The typed quantity 9 lands in the id_quantidade column, and the price in preco_nosso.
        assertEquals(1, Cenario.contar("SELECT p._id FROM pesquisa_preco p JOIN atividade a ON a._id = p.id_atividade"
                + " WHERE a._id = 701 AND a.executado = 1 AND p.id_produto = 1 AND p.id_quantidade = 9 AND p.preco_nosso = 3.79"));
    }

    @Test
    public void pesquisaDePrecoComConcorrentes() throws Exception {
        AtividadeVersao2UI tela = abrirAtividades(51);
        clicar(tela, 53);
        PesquisaPrecoUI preco = abrir(tela, PesquisaPrecoUI.class);
        LinearLayout concorrentes = preco.findViewById(R.id.pesquisa_preco_ui_ll_marcas_concorrentes);
        assertEquals(1, concorrentes.getChildCount());   // the brand the carga links to activity 53
        digitar(preco, R.id.pesquisa_preco_ui_edt_nosso_preco, "3.99");
        digitar(preco, R.id.pesquisa_preco_ui_edt_qtd_frentes, "4");
        ((EditText) concorrentes.findViewById(R.id.pesquisa_preco_ui_linha_edt_preco)).setText("4.29");
        ((Spinner) concorrentes.findViewById(R.id.pesquisa_preco_ui_linha_sp_tipo_preco)).setSelection(1);
        // The photo view starts the camera with no list tap, so 0 is passed.
        preco.findViewById(R.id.pesquisa_preco_ui_iv_foto).performClick();
        fotografar(preco, 0);
        preco.findViewById(R.id.pesquisa_preco_ui_bt_salvar).performClick();
        // One survey of activity 53 holds our price and the 4 fronts, joined to one competitor row
        // for brand 1 at 4.29. Spinner position 1 must be stored as PROMOCIONAL.
        assertEquals(1, Cenario.contar("SELECT p._id FROM pesquisa_preco p JOIN preco_pesquisa_preco c ON c.id_pesquisa_preco = p._id"
                + " JOIN atividade a ON a._id = p.id_atividade WHERE a._id = 53 AND a.executado = 1 AND p.preco_nosso = 3.99"
                + " AND p.col_quantidade_frentes = 4 AND c.id_marca_concorrente = 1 AND c.preco_concorrente = 4.29 AND c.col_tipo_preco = ?", "PROMOCIONAL"));
        // The camera photo taken from the survey is linked to activity 53 as PESQUISA_PRECO.
        assertEquals(1, Cenario.contar(FOTOS + "f.tipo_foto = ?", "53", "PESQUISA_PRECO"));
    }

    @Test
    public void justificativaDeNaoVisitaComFotoEComDocumento() throws Exception {
        telefone = "11955550002";                 // routes 53 and 54, of yesterday, still open
        RoteiroUI roteiros = abrirRoteiros();
        for (Dialog aviso : ShadowDialog.getShownDialogs()) {   // "older routes are open", OK
            // Several dialogs may be shown, so only the one with the open-routes message is
            // closed.
            if (roteiros.getString(R.string.roteiro_ui_aviso_roteiros_anteriores_abertos).equals(shadowOf((AlertDialog) aviso).getMessage().toString())) {
                botao((AlertDialog) aviso, AlertDialog.BUTTON_NEUTRAL);
            }
        }
        // Confirming the notice leaves RoteiroUI having started the justification list.
        JustificativaNaoVisitaUI justificativas = abrir(roteiros, JustificativaNaoVisitaUI.class);
        JustificativaNaoVisitaAnexoUI anexo = justificar(justificativas, 53);
        anexo.findViewById(R.id.justificativa_nao_visita_anexo_ui_iv_foto).performClick();
        fotografar(anexo, 0);
        // The photo of route 53's justification is saved before route 54 is handled.
        salvar(justificativas, anexo);

        // A document chosen in the device's picker, copied into the route's folder.
        File atestado = new File(anexo.getFilesDir(), "atestado.pdf");
        // A small text file with a PDF header stands for the document the user picks.
        FileUtils.writeStringToFile(atestado, "%PDF-1.4 atestado", "UTF-8");
        ResolveInfo seletor = new ResolveInfo();
        seletor.activityInfo = new ActivityInfo();
        seletor.activityInfo.packageName = "com.android.documentsui";
        seletor.activityInfo.name = "PickerActivity";
        shadowOf(anexo.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("application/*"), seletor);
        anexo = justificar(justificativas, 54);
        anexo.findViewById(R.id.justificativa_nao_visita_anexo_ui_iv_anexo).performClick();
        // The picker's answer is a content Uri for the file, under the app's FileProvider
        // authority.
        shadowOf(anexo).receiveResult(shadowOf(anexo).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(anexo, "br.com.cylavo.promoterandroid.provider", atestado)));
        salvar(justificativas, anexo);

        // After both saves the justification list returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(justificativas).getResultCode());
        assertEquals(2, Cenario.contar("SELECT _id FROM roteiro WHERE _id IN (53, 54) AND status = ?", "JUSTIFICADO_SEM_EXECUCAO"));
        // The photo of route 53 is a .jpg whose name starts with "j", in a folder named 53.
        assertEquals(1, Cenario.contar("SELECT _id FROM justificativa_nao_visita WHERE id_roteiro = 53 AND path_file LIKE ?", "%/53/j%.jpg"));
        try (Cursor copia = PromoterDatabaseHelper.getInstance(anexo).getReadableDatabase()
                .rawQuery("SELECT path_file FROM justificativa_nao_visita WHERE id_roteiro = 54", null)) {
            // The document of route 54 was copied into a folder named 54 under its own name, and
            // the copy has the same content.
            assertTrue(copia.moveToFirst() && copia.getString(0).endsWith("/54/atestado.pdf"));
            assertEquals("%PDF-1.4 atestado", FileUtils.readFileToString(new File(copia.getString(0)), "UTF-8"));
        }
    }

    @Test
    public void planogramaBaixadoDoS3EAberto() throws Exception {
        AtividadeVersao2UI tela = abrirAtividades(51);
        menu(tela, 59, R.string.atividade_versao2_ui_planograma);   // the supplier's planograms
        PlanogramaUI planogramas = abrir(tela, PlanogramaUI.class);
        ListView lista = planogramas.findViewById(R.id.planograma_ui_lv_planogramas);
        // The carga links exactly one planogram to activity 59.
        assertEquals(1, lista.getAdapter().getCount());
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.planograma_ui_linha_bt_download).performClick();
        // Waits until the download ends by starting a viewer.
        Cenario.aguardar(() -> shadowOf(planogramas).peekNextStartedActivity() != null);

        Intent visualizar = shadowOf(planogramas).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visualizar.getAction());
        assertEquals("application/pdf", visualizar.getType());
        // The file saved in Downloads has the same content as the stub server's file.
        assertEquals(FileUtils.readFileToString(new File("stubs/server/data/s3/promoterdemo/planogramas/gondola-mercearia.pdf"), "UTF-8"),
                FileUtils.readFileToString(SDCardUtils.getSdCardFile(Environment.DIRECTORY_DOWNLOADS, "gondola-mercearia.pdf"), "UTF-8"));
    }

    @Test
    public void shareDeGondola() throws Exception {
        AtividadeVersao2UI tela = abrirAtividades(51);
        fotografar(tela, 60);                     // share desired 30%: asked after the after-photo
        // The second tap takes the after-photo, and the share screen is started after it.
        fotografar(tela, 60);
        ShareUI share = abrir(tela, ShareUI.class);
        digitar(share, R.id.ed_valor_share_informado, ".");   // a decimal begun with its point: not a crash
        informarShare(share, "2.5");
        // Share 2.5 and gondola total 10, the value informarShare always types, are stored on
        // activity 60.
        assertEquals(1, Cenario.contar("SELECT _id FROM atividade WHERE _id = 60 AND share_informado = 2.5 AND total_gondola = 10"));

        // Changed after the sync sent the photos, the share sends the after-photo again.
        Cenario.sincronizar();
        // After the sync no photo of activity 60 is left unsent.
        assertEquals(0, Cenario.contar(FOTOS + "f.sincronizado = ?", "60", "0"));
        // The routine's body sends the share as "l" and the total as "m".
        assertTrue(Backend.recebidos("RoteiroService/enviar/" + Cenario.IMEI + "/09").get(0).contains("\"l\":2.5,\"m\":10"));
        atividades.pause().resume();              // back on the list, which reloads
        menu(tela, 60, R.string.atividade_versao2_ui_share);
        informarShare(abrir(tela, ShareUI.class), "3");
        // Saving a new share after the sync marks the after-photo of activity 60 as unsent again.
        assertEquals(1, Cenario.contar(FOTOS + "f.sincronizado = ? AND f.tipo_foto = ?", "60", "0", "DEPOIS"));
    }

    /**
     * Types the share, a gondola total of 10, saves, and asserts that a valid entry closes the
     * screen.
     */
    private static void informarShare(ShareUI share, String informado) {
        digitar(share, R.id.ed_valor_share_informado, informado);
        digitar(share, R.id.ed_valor_total_gondola, "10");
        share.findViewById(R.id.bt_salvar).performClick();
        assertTrue(share.isFinishing());
    }

    /** The route's row in the justification list, its motive and a comment. */
    private static JustificativaNaoVisitaAnexoUI justificar(JustificativaNaoVisitaUI justificativas, int roteiro) {
        // The row is found by route id, and the tap starts the attachment screen.
        clicar(justificativas.findViewById(R.id.justificativa_nao_visita_ui_lv_roteiros), roteiro);
        // peek leaves the intent queued, so salvar can later take it with getNextStartedActivity
        // and send the result back to the list.
        JustificativaNaoVisitaAnexoUI anexo = Robolectric.buildActivity(JustificativaNaoVisitaAnexoUI.class,
                shadowOf(justificativas).peekNextStartedActivity()).setup().get();
        ((Spinner) anexo.findViewById(R.id.justificativa_nao_visita_anexo_ui_sp_motivo)).setSelection(1);
        // Motive at spinner position 1 and a typed comment, shared by both routes' justifications.
        digitar(anexo, R.id.justificativa_nao_visita_anexo_ui_et_motivo, "Loja fechada para inventário");
        return anexo;
    }

    /**
     * Saves the attachment screen and hands its result code, with no data, to the list. It takes
     * the intent that justificar only peeked, so it must follow that call.
     */
    private static void salvar(JustificativaNaoVisitaUI justificativas, JustificativaNaoVisitaAnexoUI anexo) {
        anexo.findViewById(R.id.justificativa_nao_visita_anexo_ui_bt_salvar).performClick();
        shadowOf(justificativas).receiveResult(shadowOf(justificativas).getNextStartedActivity(), shadowOf(anexo).getResultCode(), null);
    }

    /** The carga with these configuration values (pairs of key and value), then home → Roteiro. */
    private RoteiroUI abrirRoteiros(Object... configuracao) throws Exception {
        Cenario.iniciarBackend();
        // Time clock registration is turned off first; the loop runs after it, so a caller's pair
        // with the same key replaces this value.
        Backend.configuracao().addProperty("USAR_REGISTRO_PONTO", false);
        // Arguments come in key and value pairs; an odd count makes configuracao[i + 1] throw.
        for (int i = 0; i < configuracao.length; i += 2) {
            // Gson turns each value into its JSON form, for example a boolean into true and a
            // drawable id into a number.
            Backend.configuracao().add((String) configuracao[i], new Gson().toJsonTree(configuracao[i + 1]));
        }
        Cenario.vincular(telefone);
        // Fine and coarse location are granted before any screen starts, since the routine screen
        // captures coordinates.
        shadowOf((Application) Cenario.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Cenario.receberCarga();
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        // Position 0 of the home menu starts RoteiroUI.
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(0);
        return abrir(home, RoteiroUI.class);
    }

    /** RoteiroUI → the route → facade photo → RotinaUI → its first routine. */
    private AtividadeVersao2UI abrirAtividades(int roteiro, Object... configuracao) throws Exception {
        RoteiroUI roteiros = abrirRoteiros(configuracao);
        // Tapping the route asks for the facade photo, so the camera is answered next with no list
        // tap.
        clicar(roteiros.findViewById(R.id.roteiro_ui_lv_roteiros), roteiro);
        fotografar(roteiros, 0);
        // RotinaUI is built from the intent RoteiroUI started once the photo came back.
        rotinas = Robolectric.buildActivity(RotinaUI.class, shadowOf(roteiros).getNextStartedActivity()).setup();
        // The first routine's tap starts the activity list, whose intent is read next.
        shadowOf((ListView) rotinas.get().findViewById(R.id.rotina_ui_lv_rotinas)).performItemClick(0);
        Intent rotina = shadowOf(rotinas.get()).getNextStartedActivity();
        rotinas.pause().stop();                   // covered, it stops the coordinate capture it began
        atividades = Robolectric.buildActivity(AtividadeVersao2UI.class, rotina).setup();
        return atividades.get();
    }

    /** The screen that the given one started, opened. */
    private static <T extends Activity> T abrir(Activity tela, Class<T> classe) {
        // Takes, and so removes, the next started intent; if no screen was started it is null and
        // the test fails on the next line.
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /**
     * Linear search of the adapter's item ids that returns the first matching position, so tests
     * name rows by database id. An AssertionError is thrown when no row has the id.
     */
    private static int posicao(AdapterView<?> lista, long id) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (lista.getAdapter().getItemId(i) == id) {
                return i;
            }
        }
        throw new AssertionError("sem o id " + id);
    }

    private static void clicar(ListView lista, long id) {
        shadowOf(lista).performItemClick(posicao(lista, id));
    }

    private static void clicar(AtividadeVersao2UI tela, long atividade) {
        clicar(tela.findViewById(R.id.atividade_versao2_ui_lv_atividades), atividade);
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void digitar(Activity tela, int campo, String texto) {
        ((EditText) tela.findViewById(campo)).setText(texto);
    }

    /**
     * Checks the selection box on a freshly built row view; row 0 may be a header, as in the
     * rupture list.
     */
    private static void marcar(ListView lista, int linha) {
        CheckBox caixa = lista.getAdapter().getView(linha, null, lista).findViewById(R.id.ruptura_produto_ui_linha_cb_selecao);
        caixa.setChecked(true);
    }

    /** A long press on the activity's row, then the context menu item with that title. */
    /** The activity's photos, the first one opened in FotoViewUI, commented and saved. */
    private static void comentarPrimeiraFoto(AtividadeVersao2UI tela, long atividade, String comentario) {
        menu(tela, atividade, R.string.fotos);
        AtividadeFotoUI fotos = abrir(tela, AtividadeFotoUI.class);
        // Grid position 0 is the first photo; its tap starts the photo viewer.
        shadowOf((GridView) fotos.findViewById(R.id.atividade_foto_ui_grid)).performItemClick(0);
        FotoViewUI foto = abrir(fotos, FotoViewUI.class);
        digitar(foto, R.id.foto_view_ui_ed_observacao, comentario);
        foto.findViewById(R.id.foto_view_ui_bt_salvar).performClick();
    }

    /**
     * Calls the long-click listener directly with no view, so the screen knows the pressed
     * activity before it fills the menu. onCreateContextMenu gets no menu info, so the long-click
     * must come first.
     */
    private static void menu(AtividadeVersao2UI tela, long atividade, int titulo) {
        ListView lista = tela.findViewById(R.id.atividade_versao2_ui_lv_atividades);
        int posicao = posicao(lista, atividade);
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, posicao, atividade);
        ContextMenuBuilder menu = new ContextMenuBuilder(tela);
        tela.onCreateContextMenu(menu, lista, null);
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by their title against the string resource, so a renamed string
            // breaks the lookup.
            if (menu.getItem(i).getTitle().toString().equals(tela.getString(titulo))) {
                menu.performItemAction(menu.getItem(i), 0);
                return;
            }
        }
        // Fails when the activity's menu has no item with that title.
        fail("sem o item " + tela.getString(titulo));
    }

    /** The picker the screen opened, its first row, and its answer back to the screen. */
    private static void escolher(Activity tela, Class<? extends Activity> seletor, int lista) {
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        Activity escolha = Robolectric.buildActivity(seletor, pedido).setup().get();
        shadowOf((ListView) escolha.findViewById(lista)).performItemClick(0);
        // The picker's result code and data go back to the screen on the intent that started the
        // picker, as the system would on finish.
        shadowOf(tela).receiveResult(pedido, shadowOf(escolha).getResultCode(), shadowOf(escolha).getResultIntent());
    }

    /** A spinner's choice, with the listener call that a layout pass makes on a device. */
    private static void selecionar(Spinner spinner, int posicao) {
        spinner.setSelection(posicao);
        // Item id taken from the spinner at the same position, as a real selection reports it.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, posicao, spinner.getItemIdAtPosition(posicao));
    }

    /** The date field's picker, set to today plus so many days. */
    private static void escolherData(Activity tela, int campo, int dias) {
        // The click shows the date dialog through the main looper, so the looper is run before the
        // dialog is read.
        tela.findViewById(campo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar data = Calendar.getInstance();
        // Calendar carries overflow into month and year, so 40 days from the 25th lands in the
        // month after next.
        data.add(Calendar.DAY_OF_MONTH, dias);
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month field of Calendar starts at 0, the same as updateDate expects, so no shift is
        // needed.
        dialogo.updateDate(data.get(Calendar.YEAR), data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH));
        botao(dialogo, DatePickerDialog.BUTTON_POSITIVE);
    }

    private static void botao(AlertDialog dialogo, int botao) {
        // Clicks the button, then runs the main looper so work the click posted, such as
        // dismissing the dialog, finishes before the test reads state.
        dialogo.getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera, after a tap on the activity (none for 0): a JPEG in the file asked for, RESULT_OK. */
    private static void fotografar(Activity tela, long atividade) throws Exception {
        // Activity 0 means the camera was already started by an earlier step, so no list tap is
        // made.
        if (atividade != 0) {
            clicar((AtividadeVersao2UI) tela, atividade);
        }
        Intent camera = shadowOf(tela).getNextStartedActivity();
        // Fails unless the next started screen is an image capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The FileProvider's Uri back to its file (res/xml/provider_paths.xml).
        List<String> partes = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPathSegments();
        // The Uri's first segment selects the root: "files" means the app's files dir, "external"
        // means external storage, anything else means the app's external files dir. The remaining
        // segments are joined into the relative path.
        File raiz = partes.get(0).equals("files") ? tela.getFilesDir() : partes.get(0).equals("external")
                ? Environment.getExternalStorageDirectory() : tela.getExternalFilesDir(null);
        try (OutputStream saida = new FileOutputStream(new File(raiz, String.join("/", partes.subList(1, partes.size()))))) {
            // A blank 640 by 480 bitmap is written as a JPEG at quality 90 into the file the
            // screen asked for.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        // The data intent is null because the image is already in the requested file.
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, null);
    }
}

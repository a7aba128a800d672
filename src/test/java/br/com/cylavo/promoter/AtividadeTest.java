package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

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
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Produto;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.model.SubAtividade;
import br.com.cylavo.promoter.ui.AtividadeFotoFamiliaUI;
import br.com.cylavo.promoter.ui.AtividadeFotoProdutoUI;
import br.com.cylavo.promoter.ui.AtividadeFotoUI;
import br.com.cylavo.promoter.ui.AtividadeUI;
import br.com.cylavo.promoter.ui.AtividadeVersao2UI;
import br.com.cylavo.promoter.ui.ChecklistAtividadeUI;
import br.com.cylavo.promoter.ui.FotoViewUI;
import br.com.cylavo.promoter.ui.JustificativaNaoVisitaAnexoUI;
import br.com.cylavo.promoter.ui.JustificativaNaoVisitaUI;
import br.com.cylavo.promoter.ui.PesquisaPrecoUI;
import br.com.cylavo.promoter.ui.PlanogramaUI;
import br.com.cylavo.promoter.ui.LevantamentoEstoqueUI;
import br.com.cylavo.promoter.ui.PesquisaValidadeListagemUI;
import br.com.cylavo.promoter.ui.PesquisaValidadeUI;
import br.com.cylavo.promoter.ui.ResponderPerguntaUI;
import br.com.cylavo.promoter.ui.RoteiroUI;
import br.com.cylavo.promoter.ui.RotinaUI;
import br.com.cylavo.promoter.ui.RupturaAtividadeUI;
import br.com.cylavo.promoter.ui.RupturaProdutoUI;
import br.com.cylavo.promoter.ui.RupturaUI;
import br.com.cylavo.promoter.ui.ShareUI;
import br.com.cylavo.promoter.ui.SubAtividadeUI;
import br.com.cylavo.promoter.utils.SDCardUtils;
import br.com.cylavo.promoterandroid.R;

/** Route 51 of stubs/server/data (routine 51, activities 51-60) worked as a promoter would. */
@RunWith(RobolectricTestRunner.class)
public class AtividadeTest {

    private String telefone = Cenario.TELEFONE;
    private ActivityController<RotinaUI> rotinas;
    private Intent rotina;
    private ActivityController<AtividadeVersao2UI> atividades;

    @Test
    public void j17AtividadesDeCadaTipo() throws Exception {
        AtividadeVersao2UI tela = abrirAtividades(51, "MARCA_DAGUA_FOTO", true, "LOGO_MARCA_DAGUA", R.drawable.ic_launcher);

        clicar(tela, 51);                         // FOTO_ANTES and a family that asks for it
        fotografar(tela);
        clicar(tela, 51);
        fotografar(tela);
        assertEquals(1, Cenario.contar("SELECT f._id FROM foto f JOIN foto_has_atividade fa ON fa.id_foto = f._id"
                + " WHERE fa.id_atividade = 51 AND f.tipo_foto IN ('ANTES', 'DEPOIS') GROUP BY fa.id_atividade HAVING COUNT(*) = 2"));
        assertEquals(1, Cenario.contar("SELECT _id FROM atividade WHERE _id = 51 AND executado = 1"));

        clicar(tela, 52);                         // check-in, then check-out with the people count
        clicar(tela, 52);
        AlertDialog pessoas = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(pessoas).getView()).setText("12");
        botao(pessoas, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, Cenario.contar("SELECT _id FROM atividade WHERE _id = 52 AND executado = 1"));

        Object[][] telas = {{53L, PesquisaPrecoUI.class}, {54L, PesquisaValidadeListagemUI.class},
                {55L, ChecklistAtividadeUI.class}, {56L, ResponderPerguntaUI.class}};
        for (Object[] t : telas) {
            clicar(tela, (Long) t[0]);
            assertEquals(((Class<?>) t[1]).getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        }

        // The legacy screen takes the same routine and hands the checklist screen the id it reads.
        AtividadeUI legado = Robolectric.buildActivity(AtividadeUI.class, new Intent(rotina).setClass(Cenario.app(), AtividadeUI.class)).setup().get();
        ListView lista = legado.findViewById(R.id.atividade_ui_lv_atividades);
        shadowOf(lista).performItemClick(posicao(lista, 55));
        assertEquals(55L, shadowOf(legado).getNextStartedActivity().getLongExtra("ATIVIDADE", 0));
    }

    @Test
    public void j18FotosDaAtividadeEComentarioEEscolhaDeFamiliaEProduto() throws Exception {
        AtividadeVersao2UI tela = abrirAtividades(51);
        clicar(tela, 51);
        fotografar(tela);

        menu(tela, 51, R.string.fotos);
        AtividadeFotoUI fotos = abrir(tela, AtividadeFotoUI.class);
        shadowOf((GridView) fotos.findViewById(R.id.atividade_foto_ui_grid)).performItemClick(0);
        FotoViewUI foto = abrir(fotos, FotoViewUI.class);
        ((EditText) foto.findViewById(R.id.foto_view_ui_ed_observacao)).setText("Gôndola reabastecida");
        foto.findViewById(R.id.foto_view_ui_bt_salvar).performClick();
        assertEquals(1, Cenario.contar("SELECT _id FROM foto WHERE comentario = ? AND sincronizado = 0", "Gôndola reabastecida"));

        // A family of the group activity goes to the route's activity of that family (58); a
        // product of the family activity, which has none, to one made on the device.
        menu(tela, 57, R.string.atividade_versao2_ui_foto_da_familia);
        escolher(tela, AtividadeFotoFamiliaUI.class, R.id.atividade_foto_familia_ui_lv_familia);
        fotografar(tela);
        menu(tela, 58, R.string.foto_do_produto);
        escolher(tela, AtividadeFotoProdutoUI.class, R.id.atividade_foto_produto_ui_lv_produto);
        fotografar(tela);
        assertEquals(2, Cenario.contar("SELECT id_foto FROM foto_has_atividade WHERE id_atividade = 58 OR id_atividade < 0"));
    }

    @Test
    public void j19SubAtividades() throws Exception {
        telefone = "11955550001";                 // a phone of the company "rad", route 52
        AtividadeVersao2UI tela = abrirAtividades(52);
        ListView lista = tela.findViewById(R.id.atividade_versao2_ui_lv_atividades);
        lista.getAdapter().getView(posicao(lista, 61), null, lista).findViewById(R.id.atividade_ui_ib_sub_atividade).performClick();
        SubAtividadeUI subAtividades = abrir(tela, SubAtividadeUI.class);
        ListView itens = subAtividades.findViewById(R.id.sub_atividade_ui_lista);
        assertEquals(1, itens.getCount());
        assertEquals("Conferir a validade dos produtos", ((SubAtividade) itens.getItemAtPosition(0)).getDescricao());
    }

    @Test
    public void j20Rupturas() throws Exception {
        AtividadeVersao2UI tela = abrirAtividades(51);
        menu(tela, 53, R.string.informar_ruptura);  // the price activity's product is missing
        RupturaUI ruptura = abrir(tela, RupturaUI.class);
        ruptura.findViewById(R.id.ruptura_ui_iv_foto_ruptura).performClick();   // JUSTIFICATIVA_FOTO
        fotografar(ruptura);
        ((Spinner) ruptura.findViewById(R.id.ruptura_ui_sp_motivo_ruptura)).setSelection(1);
        ((EditText) ruptura.findViewById(R.id.ruptura_ui_et_motivo)).setText("Sem estoque");
        ruptura.findViewById(R.id.ruptura_ui_bt_salvar).performClick();
        assertTrue(ruptura.isFinishing());
        assertEquals(1, Cenario.contar("SELECT a._id FROM atividade a JOIN foto_has_atividade fa ON fa.id_atividade = a._id"
                + " JOIN foto f ON f._id = fa.id_foto WHERE a._id = 53 AND a.estoque = 0 AND f.tipo_foto = 'RUPTURA'"));

        // The routine's ruptures: a product found by its barcode, checked and confirmed.
        rotinas.restart().resume();
        shadowOf(rotinas.get()).clickMenuItem(R.id.rotina_ui_menu_ruptura);
        RupturaAtividadeUI rupturas = abrir(rotinas.get(), RupturaAtividadeUI.class);
        shadowOf(rupturas).clickMenuItem(R.id.ruptura_atividade_ui_menu_procurar_codigo_barras);
        shadowOf(rupturas).receiveResult(shadowOf(rupturas).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("CODIGO_BARRA", "7891000200209"));
        ListView produtos = rupturas.findViewById(R.id.ruptura_atividade_ui_lv_rupturas_disponiveis);
        ((CheckBox) produtos.getAdapter().getView(1, null, produtos).findViewById(R.id.ruptura_produto_ui_linha_cb_selecao)).setChecked(true);
        rupturas.findViewById(R.id.ruptura_atividade_ui_bt_salvar).performClick();
        List<?> confirmar = (List<?>) shadowOf(rupturas).getNextStartedActivity().getSerializableExtra("PRODUTO");
        assertEquals("Macarrão Espaguete 500g", ((Produto) confirmar.get(0)).getDescricao());

        // The route's product ruptures: nothing in the tree starts RupturaProdutoUI; it gets the
        // route as RotinaUI got it.
        RupturaProdutoUI produto = Robolectric.buildActivity(RupturaProdutoUI.class, rotinas.getIntent()).setup().get();
        ListView lista = produto.findViewById(R.id.ruptura_produto_ui_lv_produtos);
        ((CheckBox) lista.getAdapter().getView(0, null, lista).findViewById(R.id.ruptura_produto_ui_linha_cb_selecao)).setChecked(true);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        produto.findViewById(R.id.ruptura_produto_ui_bt_salvar).performClick();
        assertEquals(1, Cenario.contar("SELECT _id FROM ruptura_produto WHERE id_roteiro = 51 AND sincronizado = 0"));
    }

    @Test
    public void j21ValidadeAlertaDeVencimentoELevantamentoDeEstoque() throws Exception {
        AtividadeVersao2UI tela = abrirAtividades(51);
        clicar(tela, 54);                         // the validity listing opens the form when empty
        PesquisaValidadeListagemUI listagem = abrir(tela, PesquisaValidadeListagemUI.class);
        PesquisaValidadeUI validade = abrir(listagem, PesquisaValidadeUI.class);
        escolherData(validade, R.id.pesquisa_validade_ui_ed_vencimento, 10);
        ((EditText) validade.findViewById(R.id.pesquisa_validade_ui_ed_numero_lote)).setText("l2031");
        ((EditText) validade.findViewById(R.id.pesquisa_validade_ui_ed_quantidade)).setText("6");
        validade.findViewById(R.id.pesquisa_validade_ui_bt_salvar).performClick();
        assertEquals(1, Cenario.contar("SELECT p._id FROM pesquisa_validade p JOIN atividade a ON a._id = p.id_atividade"
                + " WHERE a._id = 54 AND a.executado = 1 AND p.numero_lote = 'L2031' AND p.quantidade = 6 AND p.verificada = 0"));

        // Expiring within DIAS_ALERTA_VENCIMENTO, but surveyed today: not an alert yet.
        rotinas.restart().resume();
        shadowOf(rotinas.get()).clickMenuItem(R.id.rotina_ui_menu_alerta_vencimento);
        assertEquals(null, shadowOf(rotinas.get()).getNextStartedActivity());

        // The stock survey of the home's Estoque entry, on the client's purchase history.
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(9);
        LevantamentoEstoqueUI estoque = abrir(home, LevantamentoEstoqueUI.class);
        Spinner clientes = estoque.findViewById(R.id.levantamento_estoque_ui_sp_cliente);
        for (int i = 1; i < clientes.getCount(); i++) {
            if (((Cliente) clientes.getItemAtPosition(i)).getId() == 1) {
                selecionar(clientes, i);              // the client with a purchase history
            }
        }
        selecionar(estoque.findViewById(R.id.levantamento_estoque_ui_sp_familia), 1);
        shadowOf((ListView) estoque.findViewById(R.id.levantamento_estoque_ui_lv_historico)).performItemClick(0);
        ((EditText) estoque.findViewById(R.id.levantamento_estoque_novo_ui_ed_estoque)).setText("8");
        escolherData(estoque, R.id.levantamento_estoque_novo_ui_ed_data_vencimento, 40);
        estoque.findViewById(R.id.levantamento_estoque_novo_ui_bt_salvar).performClick();
        assertEquals(1, Cenario.contar("SELECT _id FROM pesquisa_validade WHERE id_cliente = 1 AND id_produto = 1 AND quantidade = 8 AND levantamento_estoque = 1"));
    }

    @Test
    public void j22PesquisaDePrecoComConcorrentes() throws Exception {
        AtividadeVersao2UI tela = abrirAtividades(51);
        clicar(tela, 53);
        PesquisaPrecoUI preco = abrir(tela, PesquisaPrecoUI.class);
        LinearLayout concorrentes = preco.findViewById(R.id.pesquisa_preco_ui_ll_marcas_concorrentes);
        assertEquals(1, concorrentes.getChildCount());   // the brand the carga links to activity 53
        ((EditText) preco.findViewById(R.id.pesquisa_preco_ui_edt_nosso_preco)).setText("3.99");
        ((EditText) preco.findViewById(R.id.pesquisa_preco_ui_edt_qtd_frentes)).setText("4");
        ((EditText) concorrentes.getChildAt(0).findViewById(R.id.pesquisa_preco_ui_linha_edt_preco)).setText("4.29");
        ((Spinner) concorrentes.getChildAt(0).findViewById(R.id.pesquisa_preco_ui_linha_sp_tipo_preco)).setSelection(1);
        preco.findViewById(R.id.pesquisa_preco_ui_iv_foto).performClick();
        fotografar(preco);
        preco.findViewById(R.id.pesquisa_preco_ui_bt_salvar).performClick();
        assertTrue(preco.isFinishing());
        assertEquals(1, Cenario.contar("SELECT p._id FROM pesquisa_preco p JOIN preco_pesquisa_preco c ON c.id_pesquisa_preco = p._id"
                + " JOIN atividade a ON a._id = p.id_atividade WHERE a._id = 53 AND a.executado = 1 AND p.preco_nosso = 3.99"
                + " AND p.col_quantidade_frentes = 4 AND c.id_marca_concorrente = 1 AND c.preco_concorrente = 4.29 AND c.col_tipo_preco = 'PROMOCIONAL'"));
        assertEquals(1, Cenario.contar("SELECT f._id FROM foto f JOIN foto_has_atividade fa ON fa.id_foto = f._id"
                + " WHERE fa.id_atividade = 53 AND f.tipo_foto = 'PESQUISA_PRECO'"));
    }

    @Test
    public void j23JustificativaDeNaoVisitaComFotoEComDocumento() throws Exception {
        telefone = "11955550002";                 // routes 53 and 54, of yesterday, still open
        RoteiroUI roteiros = abrirRoteiros();
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            if (dialogo.isShowing() && roteiros.getString(R.string.roteiro_ui_aviso_roteiros_anteriores_abertos)
                    .equals(shadowOf((AlertDialog) dialogo).getMessage().toString())) {
                botao((AlertDialog) dialogo, AlertDialog.BUTTON_NEUTRAL);
            }
        }
        JustificativaNaoVisitaUI justificativas = abrir(roteiros, JustificativaNaoVisitaUI.class);

        JustificativaNaoVisitaAnexoUI anexo = justificar(justificativas, 53);
        anexo.findViewById(R.id.justificativa_nao_visita_anexo_ui_iv_foto).performClick();
        fotografar(anexo);
        anexo.findViewById(R.id.justificativa_nao_visita_anexo_ui_bt_salvar).performClick();
        shadowOf(justificativas).receiveResult(shadowOf(justificativas).getNextStartedActivity(), shadowOf(anexo).getResultCode(), null);

        // A document chosen in the device's picker is copied once into the route's folder.
        File atestado = new File(Cenario.app().getFilesDir(), "atestado.pdf");
        FileUtils.writeStringToFile(atestado, "%PDF-1.4 atestado", "UTF-8");
        Intent seletor = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/*");
        ResolveInfo documentos = new ResolveInfo();
        documentos.activityInfo = new ActivityInfo();
        documentos.activityInfo.packageName = "com.android.documentsui";
        documentos.activityInfo.name = "PickerActivity";
        shadowOf(Cenario.app().getPackageManager()).addResolveInfoForIntent(seletor, documentos);
        anexo = justificar(justificativas, 54);
        anexo.findViewById(R.id.justificativa_nao_visita_anexo_ui_iv_anexo).performClick();
        shadowOf(anexo).receiveResult(shadowOf(anexo).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(Cenario.app(), "br.com.cylavo.promoterandroid.provider", atestado)));
        anexo.findViewById(R.id.justificativa_nao_visita_anexo_ui_bt_salvar).performClick();
        shadowOf(justificativas).receiveResult(shadowOf(justificativas).getNextStartedActivity(), shadowOf(anexo).getResultCode(), null);

        assertTrue(justificativas.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(justificativas).getResultCode());
        assertEquals(1, Cenario.contar("SELECT j._id FROM justificativa_nao_visita j JOIN roteiro r ON r._id = j.id_roteiro"
                + " WHERE r._id = 53 AND r.status = ? AND j.path_file LIKE '%.jpg'", Roteiro.StatusRoteiro.JUSTIFICADO_SEM_EXECUCAO.name()));
        String copia = texto("SELECT path_file FROM justificativa_nao_visita WHERE id_roteiro = 54");
        assertTrue(copia.endsWith("/54/atestado.pdf"));
        assertEquals("%PDF-1.4 atestado", FileUtils.readFileToString(new File(copia), "UTF-8"));
    }

    @Test
    public void j24PlanogramaBaixadoDoS3EAberto() throws Exception {
        AtividadeVersao2UI tela = abrirAtividades(51);
        menu(tela, 59, R.string.atividade_versao2_ui_planograma);   // the supplier's planograms
        PlanogramaUI planogramas = abrir(tela, PlanogramaUI.class);
        ListView lista = planogramas.findViewById(R.id.planograma_ui_lv_planogramas);
        assertEquals(1, lista.getAdapter().getCount());
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.planograma_ui_linha_bt_download).performClick();
        Cenario.aguardar(() -> shadowOf(planogramas).peekNextStartedActivity() != null);

        Intent visualizar = shadowOf(planogramas).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visualizar.getAction());
        assertEquals("application/pdf", visualizar.getType());
        File baixado = SDCardUtils.getSdCardFile(Environment.DIRECTORY_DOWNLOADS, "gondola-mercearia.pdf");
        assertEquals(FileUtils.readFileToString(new File("stubs/server/data/s3/promoterdemo/planogramas/gondola-mercearia.pdf"), "UTF-8"),
                FileUtils.readFileToString(baixado, "UTF-8"));
    }

    @Test
    public void j25ShareDeGondola() throws Exception {
        AtividadeVersao2UI tela = abrirAtividades(51);
        clicar(tela, 60);                         // share desired 30%: asked after the after-photo
        fotografar(tela);
        clicar(tela, 60);
        fotografar(tela);
        informarShare(abrir(tela, ShareUI.class), "2.5", "10");
        assertEquals(1, Cenario.contar("SELECT _id FROM atividade WHERE _id = 60 AND share_informado = 2.5 AND total_gondola = 10"));

        // Changed after the sync sent the photos, the share sends the after-photo again.
        Cenario.sincronizar();
        assertEquals(0, Cenario.contar("SELECT f._id FROM foto f JOIN foto_has_atividade fa ON fa.id_foto = f._id WHERE fa.id_atividade = 60 AND f.sincronizado = 0"));
        atividades.pause().resume();              // back on the list, which reloads
        menu(tela, 60, R.string.atividade_versao2_ui_share);
        informarShare(abrir(tela, ShareUI.class), "3", "10");
        assertEquals(1, Cenario.contar("SELECT f._id FROM foto f JOIN foto_has_atividade fa ON fa.id_foto = f._id"
                + " WHERE fa.id_atividade = 60 AND f.sincronizado = 0 AND f.tipo_foto = 'DEPOIS'"));
        assertEquals(1, Cenario.contar("SELECT _id FROM atividade WHERE _id = 60 AND share_informado = 3"));
    }

    private static void informarShare(ShareUI share, String informado, String gondola) {
        ((EditText) share.findViewById(R.id.ed_valor_share_informado)).setText(informado);
        ((EditText) share.findViewById(R.id.ed_valor_total_gondola)).setText(gondola);
        share.findViewById(R.id.bt_salvar).performClick();
        assertTrue(share.isFinishing());
    }

    /** The route's row in the justification list, its motive and a comment. */
    private static JustificativaNaoVisitaAnexoUI justificar(JustificativaNaoVisitaUI justificativas, int roteiro) {
        ListView lista = justificativas.findViewById(R.id.justificativa_nao_visita_ui_lv_roteiros);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (((Roteiro) lista.getItemAtPosition(i)).getId() == roteiro) {
                shadowOf(lista).performItemClick(i);
            }
        }
        JustificativaNaoVisitaAnexoUI anexo = Robolectric.buildActivity(JustificativaNaoVisitaAnexoUI.class,
                shadowOf(justificativas).peekNextStartedActivity()).setup().get();
        ((Spinner) anexo.findViewById(R.id.justificativa_nao_visita_anexo_ui_sp_motivo)).setSelection(1);
        ((EditText) anexo.findViewById(R.id.justificativa_nao_visita_anexo_ui_et_motivo)).setText("Loja fechada para inventário");
        return anexo;
    }

    private static String texto(String sql) {
        try (Cursor cursor = PromoterDatabaseHelper.getInstance(Cenario.app()).getReadableDatabase().rawQuery(sql, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    /** A spinner's choice, with the listener call that a layout pass makes on a device. */
    private static void selecionar(Spinner spinner, int posicao) {
        spinner.setSelection(posicao);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, posicao, spinner.getItemIdAtPosition(posicao));
    }

    /** The date field's picker, set to today plus so many days. */
    private static void escolherData(Activity tela, int campo, int dias) {
        tela.findViewById(campo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar data = Calendar.getInstance();
        data.add(Calendar.DAY_OF_MONTH, dias);
        dialogo.updateDate(data.get(Calendar.YEAR), data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH));
        botao(dialogo, DatePickerDialog.BUTTON_POSITIVE);
    }

    /** The picker the screen opened, its first row, and its answer back to the screen. */
    private static void escolher(Activity tela, Class<? extends Activity> seletor, int idLista) {
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        Activity escolha = Robolectric.buildActivity(seletor, pedido).setup().get();
        shadowOf((ListView) escolha.findViewById(idLista)).performItemClick(0);
        shadowOf(tela).receiveResult(pedido, shadowOf(escolha).getResultCode(), shadowOf(escolha).getResultIntent());
    }

    /** The carga with these configuration values (pairs of key and value), then home → Roteiro. */
    private RoteiroUI abrirRoteiros(Object... configuracao) throws Exception {
        Cenario.iniciarBackend();
        Backend.configuracao().addProperty("USAR_REGISTRO_PONTO", false);
        for (int i = 0; i < configuracao.length; i += 2) {
            Backend.configuracao().add((String) configuracao[i], new Gson().toJsonTree(configuracao[i + 1]));
        }
        Cenario.vincular(telefone);
        shadowOf((Application) Cenario.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Cenario.receberCarga();
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(0);
        return abrir(home, RoteiroUI.class);
    }

    /** RoteiroUI (abrirRoteiros) → the route → facade photo → RotinaUI. */
    private ActivityController<RotinaUI> abrirRotinas(int roteiro, Object... configuracao) throws Exception {
        RoteiroUI roteiros = abrirRoteiros(configuracao);
        ListView lista = roteiros.findViewById(R.id.roteiro_ui_lv_roteiros);
        for (int i = 0; i < lista.getCount(); i++) {
            if (((Roteiro) lista.getItemAtPosition(i)).getId() == roteiro) {
                shadowOf(lista).performItemClick(i);
            }
        }
        fotografar(roteiros);
        return Robolectric.buildActivity(RotinaUI.class, shadowOf(roteiros).getNextStartedActivity()).setup();
    }

    /** RotinaUI (abrirRotinas) → its first routine. */
    private AtividadeVersao2UI abrirAtividades(int roteiro, Object... configuracao) throws Exception {
        rotinas = abrirRotinas(roteiro, configuracao);
        shadowOf((ListView) rotinas.get().findViewById(R.id.rotina_ui_lv_rotinas)).performItemClick(0);
        rotina = shadowOf(rotinas.get()).getNextStartedActivity();
        // Covered by the next screen, RotinaUI stops the coordinate capture it began.
        rotinas.pause().stop();
        atividades = Robolectric.buildActivity(AtividadeVersao2UI.class, rotina).setup();
        return atividades.get();
    }

    /** The screen that the given one started, opened. */
    private static <T extends Activity> T abrir(Activity tela, Class<T> classe) {
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    private static int posicao(ListView lista, long atividade) {
        for (int i = 0; i < lista.getCount(); i++) {
            if (((Atividade) lista.getItemAtPosition(i)).getId() == atividade) {
                return i;
            }
        }
        throw new AssertionError("sem a atividade " + atividade);
    }

    private static void clicar(AtividadeVersao2UI tela, long atividade) {
        ListView lista = tela.findViewById(R.id.atividade_versao2_ui_lv_atividades);
        shadowOf(lista).performItemClick(posicao(lista, atividade));
    }

    /** A long press on the activity's row, then the context menu item with that title. */
    private static void menu(AtividadeVersao2UI tela, long atividade, int titulo) {
        ListView lista = tela.findViewById(R.id.atividade_versao2_ui_lv_atividades);
        menu(tela, lista, posicao(lista, atividade), titulo);
    }

    private static void menu(Activity tela, ListView lista, int posicao, int titulo) {
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, posicao, lista.getItemIdAtPosition(posicao));
        ContextMenuBuilder menu = new ContextMenuBuilder(tela);
        tela.onCreateContextMenu(menu, lista, null);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(tela.getString(titulo))) {
                menu.performItemAction(menu.getItem(i), 0);
                return;
            }
        }
        fail("sem o item " + tela.getString(titulo));
    }

    private static void botao(AlertDialog dialogo, int botao) {
        dialogo.getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera: a JPEG written to the file the screen asked for, then RESULT_OK. */
    private static void fotografar(Activity tela) throws Exception {
        Intent camera = shadowOf(tela).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The FileProvider's Uri back to its file (res/xml/provider_paths.xml).
        List<String> partes = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPathSegments();
        File raiz = partes.get(0).equals("files") ? tela.getFilesDir() : partes.get(0).equals("external")
                ? Environment.getExternalStorageDirectory() : tela.getExternalFilesDir(null);
        try (OutputStream saida = new FileOutputStream(new File(raiz, String.join("/", partes.subList(1, partes.size()))))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, null);
    }
}

/*
 * Drives the route list RoteiroUI and the screens it leads to: justifying an earlier route and
 * waiting for the server's review, opening with a facade photo and reverting, importing another
 * promoter's route, the detail screen and running a route to its end. Each test seeds backend rows
 * and configuration keys, links and loads the device through Cenario, then works the screens.
 * proxima builds each next screen from the intent the previous one fired, devolver hands a
 * finished screen's result back to its caller, and fotografar answers the camera request with a
 * real file. alerta finds shown dialogs by message or list item; clicar and escolher act on them
 * and then idle the main looper so the follow-up runs before the asserts. Configuration changed
 * after the load is followed by Cenario.sincronizar before the screens rely on it.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;

import backend.Backend;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.model.Promotor;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.retrofit.RetrofitInicializador;
import br.com.cylavo.promoter.retrofit.services.JustificativaNaoVisitaService;
import br.com.cylavo.promoter.ui.AtividadeVersao2UI;
import br.com.cylavo.promoter.ui.ChecklistAtividadeUI;
import br.com.cylavo.promoter.ui.JustificativaNaoVisitaAnexoUI;
import br.com.cylavo.promoter.ui.JustificativaNaoVisitaUI;
import br.com.cylavo.promoter.ui.RoteiroDetalheUI;
import br.com.cylavo.promoter.ui.RoteiroExecutarUI;
import br.com.cylavo.promoter.ui.RoteiroUI;
import br.com.cylavo.promoter.ui.RotinaUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

@RunWith(RobolectricTestRunner.class)
public class RoteiroTest {

    /** A supervisor's device, which reviews justifications on the server. */
    private static final String IMEI_REVISOR = "000011999990000";

    @Test
    public void justificativaDeRoteiroAnteriorERevisaoDoServidor() throws Exception {
        Cenario.iniciarBackend();
        // These keys are set before the device is linked and loaded, so the load already carries
        // them.
        Backend.configuracao().addProperty("USAR_REGISTRO_PONTO", false);
        Backend.configuracao().addProperty("BLOQUEAR_JUSTIFICATIVA_NAO_VISITA", true);
        Backend.tabela("roteiro").add("I|91|{hoje-1}|1|1|null|2|0|null|1|0|791");
        Backend.tabela("promotor").add("I|91|Carlos Supervisor|carlos@exemplo.com.br|11999990000|1|1|2|" + IMEI_REVISOR + "|0|0|0");
        Cenario.vincular(Cenario.TELEFONE);
        Cenario.receberCarga();
        RoteiroUI tela = abrirRoteiros();

        // Yesterday's open route must be justified first.
        clicar(tela.getString(R.string.roteiro_ui_aviso_roteiros_anteriores_abertos), DialogInterface.BUTTON_NEUTRAL);
        JustificativaNaoVisitaUI justificativas = proxima(tela, JustificativaNaoVisitaUI.class);
        // Row 0 is the only route listed here: the previous day's route 91.
        shadowOf((ListView) justificativas.findViewById(R.id.justificativa_nao_visita_ui_lv_roteiros)).performItemClick(0);
        JustificativaNaoVisitaAnexoUI anexo = proxima(justificativas, JustificativaNaoVisitaAnexoUI.class);
        ((Spinner) anexo.findViewById(R.id.justificativa_nao_visita_anexo_ui_sp_motivo)).setSelection(1);
        ((EditText) anexo.findViewById(R.id.justificativa_nao_visita_anexo_ui_et_motivo)).setText("Loja em reforma");
        anexo.findViewById(R.id.justificativa_nao_visita_anexo_ui_bt_salvar).performClick();
        // Results are handed back in reverse order of opening, from the attachment screen to the
        // list and then to RoteiroUI.
        devolver(anexo, justificativas);
        devolver(justificativas, tela);
        assertEquals(1, Cenario.contar("SELECT _id FROM roteiro WHERE _id = 91 AND status = ?", "JUSTIFICADO_SEM_EXECUCAO"));
        // The local justification id is needed for the review call below.
        long id = DatabaseUtils.longForQuery(PromoterDatabaseHelper.getInstance(tela).getReadableDatabase(),
                "SELECT _id FROM justificativa_nao_visita WHERE id_roteiro = 91", null);

        // Today's route opens only once the server has the justification's review (the app asks
        // about justifications of an earlier second).
        Thread.sleep(1000);
        // The first attempt must stop at the unreviewed-justifications alert and start no
        // activity.
        abrir(tela, 1);
        Cenario.aguardar(() -> alerta(tela.getString(R.string.roteiro_ui_aviso_justificativas_nao_revisadas)) != null);
        assertNull(shadowOf(tela).getNextStartedActivity());
        // The supervisor's app posts the review.
        new RetrofitInicializador(null).getRetrofit().create(JustificativaNaoVisitaService.class)
                .salvarComentario("Confirmado com a loja", IMEI_REVISOR, id, Utils.getAutenticacao(tela)).execute();
        // After the review has been posted, the same click must go ahead.
        abrir(tela, 1);
        Cenario.aguardar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        // A camera request means the route began opening, since opening starts with the facade
        // photo.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(tela).getNextStartedActivity().getAction());
        // The review is stored locally with the reviewer's name taken from the promoter row that
        // holds IMEI_REVISOR.
        assertEquals(1, Cenario.contar("SELECT _id FROM justificativa_nao_visita WHERE comentario_revisor = ? AND nome_revisor = ?",
                "Confirmado com a loja", "Carlos Supervisor"));
    }

    @Test
    public void aberturaComFotoDeFachadaVoltaParaAbertoECoordenadaNaoCapturada() throws Exception {
        Cenario.iniciarBackend();
        Backend.configuracao().addProperty("USAR_REGISTRO_PONTO", false);
        Cenario.vincular(Cenario.TELEFONE);
        Cenario.receberCarga();
        RoteiroUI tela = abrirRoteiros();

        abrir(tela, 1);
        // Answering the camera with a file lets the opening go on to RotinaUI.
        fotografar(tela);
        Intent rotina = shadowOf(tela).getNextStartedActivity();
        assertEquals(RotinaUI.class.getName(), rotina.getComponent().getClassName());
        // RotinaUI is told by an extra that the photo was taken.
        assertTrue(rotina.getBooleanExtra("FOTO_CAPTURADA", false));
        // One FACHADA photo linked to an activity and the route in EXECUCAO show the opening was
        // stored.
        assertEquals(1, Cenario.contar("SELECT _id FROM foto JOIN foto_has_atividade ON id_foto = _id WHERE tipo_foto = ?", "FACHADA"));
        assertEquals(1, Cenario.contar("SELECT _id FROM roteiro WHERE _id = 1 AND status = ?", "EXECUCAO"));

        menuDeContexto(tela, R.id.roteiro_ui_lv_roteiros, linha(tela, 1), tela.getString(R.string.roteiro_ui_voltar_para_aberto));
        clicar(tela.getString(R.string.roteiro_ui_pergunta_voltar_para_aberto), DialogInterface.BUTTON_POSITIVE);
        // Going back to ABERTO also clears the start time.
        assertEquals(1, Cenario.contar("SELECT _id FROM roteiro WHERE _id = 1 AND status = ? AND data_hora_inicio IS NULL", "ABERTO"));

        // A route that cannot open without its coordinate: the GPS gives none in time.
        Backend.configuracao().addProperty("BLOQUEAR_ROTEIRO_SEM_COORDENADA", true);
        // The key is added after the load, so the device is synchronised again to see it.
        Cenario.sincronizar();
        abrir(tela, 1);
        // With the block on and no coordinate in time, the alert appears and nothing is started.
        Cenario.aguardar(() -> alerta(tela.getString(R.string.roteiro_ui_aviso_coordenada_nao_capturada_abertura)) != null);
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void importaRoteiroDeOutroPromotor() throws Exception {
        Cenario.iniciarBackend();
        Backend.tabela("roteiro").add("I|94|{hoje}|1|1|null|2|0|null|2|0|794");
        Backend.tabela("roteiro_rotina").add("I|94|94|1|null|894");
        Backend.tabela("atividade").add("I|94|94|1|null|1|2|null|null|null|null|null|1|null|null|0|null|SEMANAL|null|null|null|null|194");
        Cenario.vincular(Cenario.TELEFONE);
        Cenario.receberCarga();
        // Route 94 is absent after the load, so it can only reach the device through the import
        // below.
        assertEquals(0, Cenario.contar("SELECT _id FROM roteiro WHERE _id = 94"));
        RoteiroUI tela = abrirRoteiros();
        shadowOf(tela).clickMenuItem(R.id.roteiro_ui_menu_importar_roteiro);
        RoteiroExecutarUI importar = proxima(tela, RoteiroExecutarUI.class);

        Spinner promotores = importar.findViewById(R.id.roteiro_executar_ui_sp_promotor);
        // Position 0 is skipped and every later item is cast to Promotor; if more than one
        // matches, the last one stays selected.
        for (int i = 1; i < promotores.getCount(); i++) {
            if (((Promotor) promotores.getItemAtPosition(i)).getNome().equals("Sandra Promotora")) {
                promotores.setSelection(i);
            }
        }
        ListView roteiros = importar.findViewById(R.id.roteiro_executar_ui_lv_roteiros);
        // The list fills after the promoter is chosen, so the wait covers both the adapter and
        // route 94 being in it.
        Cenario.aguardar(() -> roteiros.getAdapter() != null && linha(roteiros, 94) >= 0);
        // The row's view is taken from the adapter and not from the ListView's children, and its
        // download button is clicked.
        roteiros.getAdapter().getView(linha(roteiros, 94), null, roteiros).findViewById(R.id.roteiro_executar_ui_ib_baixar).performClick();
        Cenario.aguardar(importar::isFinishing);
        devolver(importar, tela);

        assertTrue(linha(tela, 94) >= 0);
        // The imported route is stored with its id and client as seeded on the server.
        assertEquals(1, Cenario.contar("SELECT _id FROM roteiro WHERE _id = 94 AND id_cliente = 2"));
    }

    @Test
    public void detalheDoRoteiro() throws Exception {
        Cenario.preparar();
        RoteiroUI tela = abrirRoteiros();
        // linha gives the adapter position of route 2, which menuDeContexto uses as a child index.
        menuDeContexto(tela, R.id.roteiro_ui_lv_roteiros, linha(tela, 2), tela.getString(R.string.roteiro_ui_detalhes));
        RoteiroDetalheUI detalhe = proxima(tela, RoteiroDetalheUI.class);

        assertEquals("Mercado Bom Preço Ltda", texto(detalhe, R.id.roteiro_detalhe_ui_edt_cliente));
        assertEquals(Utils.formatarDate(new Date(), "dd/MM/yyyy"), texto(detalhe, R.id.roteiro_detalhe_ui_edt_data_visita));
        assertEquals("Aberto", texto(detalhe, R.id.roteiro_detalhe_ui_edt_status));
        assertEquals("Conferir a ponta de gôndola", texto(detalhe, R.id.roteiro_detalhe_ui_edt_observacao));
        // An unopened route shows an empty start time.
        assertEquals("", texto(detalhe, R.id.roteiro_detalhe_ui_edt_hora_inicio));
    }

    @Test
    public void executaORoteiroAteOFim() throws Exception {
        Cenario.iniciarBackend();
        // Routine order, exit photo and the closing-coordinate block are all required from the
        // start of this test.
        for (String chave : new String[] {"OBRIGATORIO_SEQUENCIA_ROTINA", "OBRIGATORIO_FOTO_SAIDA", "BLOQUEAR_FECHAMENTO_ROTEIRO_SEM_COORDENADA"}) {
            Backend.configuracao().addProperty(chave, true);
        }
        Backend.configuracao().addProperty("USAR_REGISTRO_PONTO", false);
        // Route 93 gets two routine links, 93 and 94, with activity 93 under the first and 95
        // under the second, plus a checklist with one radio question whose option "Boa" carries
        // the 5.0 expected later in the points notification.
        Backend.tabela("roteiro").add("I|93|{hoje}|1|9|null|1|0|null|1|1|793");
        Backend.tabela("rotina").add("I|92|Conferência|2|992");
        Backend.tabela("roteiro_rotina").add("I|93|93|1|null|893");
        Backend.tabela("roteiro_rotina").add("I|94|93|92|null|894");
        Backend.tabela("atividade").add("I|93|93|1|null|1|1|null|null|null|null|null|1|null|null|0|null|SEMANAL|null|null|null|null|193");
        Backend.tabela("atividade").add("I|95|94|1|null|1|2|null|null|null|null|null|1|null|null|0|null|SEMANAL|null|null|null|null|195");
        Backend.tabela("modelo_checklist").add("I|93|Saída com pontos|1|0|0|null|null|null|null|null|null|0|0|2293");
        Backend.tabela("checklist").add("I|93|93|0|93|1893");
        Backend.tabela("pergunta").add("I|92|Como está a exposição?|RADIOBUTTON|1|null|0|null");
        Backend.tabela("opcao_pergunta").add("I|92|Boa|92|1|-1|5.0");
        Backend.tabela("modelo_check_list_has_pergunta").add("I|93|93|92|1|0|2393");
        Backend.tabela("motivo_ruptura").add("I|92|Loja em inventário|1|0|1;|0");
        Cenario.vincular(Cenario.TELEFONE);
        Cenario.receberCarga();
        RoteiroUI roteiros = abrirRoteiros();
        abrir(roteiros, 93);
        fotografar(roteiros);
        RotinaUI tela = proxima(roteiros, RotinaUI.class);
        ListView rotinas = tela.findViewById(R.id.rotina_ui_lv_rotinas);

        // Routines in order: the second waits for the first.
        shadowOf(rotinas).performItemClick(1);
        // With routine order required, the second routine is refused while the first is
        // unfinished.
        assertNotNull(alerta(tela.getString(R.string.erro_finalizar_rotina_anterior)));
        assertNull(shadowOf(tela).getNextStartedActivity());
        // Justifying the first routine counts as finishing it, so the second now opens.
        justificar(tela, 0);
        shadowOf(rotinas).performItemClick(1);
        assertEquals(AtividadeVersao2UI.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

        // A product's barcode opens its activity.
        shadowOf(tela).clickMenuItem(R.id.atividade_ui_menu_codigo_barra);
        Intent scanner = shadowOf(tela).getNextStartedActivity();
        // The scanner's result is handed back as if a camera app had read this barcode.
        shadowOf(tela).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("CODIGO_BARRA", "7891000200209"));
        Intent atividade = shadowOf(tela).getNextStartedActivity();
        assertEquals(2, atividade.getIntExtra("PRODUTO", 0));
        // The barcode leads to activity 95, the one under the second routine link.
        assertEquals(95L, atividade.getLongExtra("ATIVIDADE", 0));
        justificar(tela, 1);

        // Concluding: the exit checklist, the default rupture, then the closing coordinate, which the GPS does not give.
        tela.findViewById(R.id.rotina_ui_bt_concluir_roteiro).performClick();
        ChecklistAtividadeUI checklist = proxima(tela, ChecklistAtividadeUI.class);
        // The option is found by its text anywhere in the window, since the checklist builds its
        // views at run time.
        clicarTexto(checklist.getWindow().getDecorView(), "Boa");
        shadowOf(checklist).clickMenuItem(R.id.pedido_ui_menu_salvar);
        devolver(checklist, tela);
        Intent ruptura = shadowOf(tela).getNextStartedActivity();
        assertTrue(ruptura.getBooleanExtra("RUPTURA_PADRAO", false));
        // Cancelling the default rupture screen lets concluding go on to the closing coordinate.
        shadowOf(tela).receiveResult(ruptura, Activity.RESULT_CANCELED, null);
        Cenario.aguardar(() -> alerta(tela.getString(R.string.aviso_coordenada_nao_capturada_fechamento)) != null);
        // The alert blocks the closing, so the route is not FINALIZADO_PROMOTOR yet.
        assertEquals(0, Cenario.contar("SELECT _id FROM roteiro WHERE _id = 93 AND status = ?", "FINALIZADO_PROMOTOR"));

        // Without the block: the exit photo, the confirmation, the points.
        Backend.configuracao().addProperty("BLOQUEAR_FECHAMENTO_ROTEIRO_SEM_COORDENADA", false);
        Cenario.sincronizar();
        tela.findViewById(R.id.rotina_ui_bt_concluir_roteiro).performClick();
        // OBRIGATORIO_FOTO_SAIDA makes the exit photo the first step once the block is off.
        fotografar(tela);
        clicar(tela.getString(R.string.pergunta_confirma_conclusao_roteiro), DialogInterface.BUTTON_POSITIVE);
        devolver(tela, roteiros);
        assertEquals(1, Cenario.contar("SELECT _id FROM roteiro WHERE _id = 93 AND status = ?", "FINALIZADO_PROMOTOR"));
        // The exit photo is linked to the route itself, with type SAIDA_LOJA.
        assertEquals(1, Cenario.contar("SELECT _id FROM foto JOIN foto_has_roteiro ON id_foto = _id WHERE id_roteiro = 93 AND tipo_foto = ?", "SAIDA_LOJA"));
        // The points shown in the notification come from the checklist option that was chosen.
        assertTrue(shadowOf((NotificationManager) tela.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .anyMatch(pontos -> tela.getString(R.string.msg_pontos_roteiro, "5.0").equals(shadowOf(pontos).getContentText())));
    }

    /** A long press on a routine, and its justification with the motive of this test. */
    private static void justificar(RotinaUI tela, int posicao) {
        // The motive picked in escolher is the one seeded in motivo_ruptura for this test.
        menuDeContexto(tela, R.id.rotina_ui_lv_rotinas, posicao, tela.getString(R.string.justificar_nao_execucao_atividade));
        escolher("Loja em inventário");
        clicar(tela.getString(R.string.confirma_justificativa_rotina), DialogInterface.BUTTON_POSITIVE);
    }

    private static void clicarTexto(View view, String texto) {
        // The search is depth first and does not stop at the first match: every TextView with
        // exactly this text is clicked.
        if (view instanceof TextView && texto.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clicarTexto(((ViewGroup) view).getChildAt(i), texto);
            }
        }
    }

    /** The home's Roteiro entry, on a device that lets the app use its location. */
    private static RoteiroUI abrirRoteiros() {
        // Permissions are granted before the home screen is built, so RoteiroUI finds them
        // granted.
        shadowOf(Main.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        // Entry 0 of the home menu opens RoteiroUI.
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(0);
        return proxima(home, RoteiroUI.class);
    }

    private static void abrir(RoteiroUI tela, int idRoteiro) {
        // If the route is not listed, linha gives -1 and that position is clicked as it is.
        shadowOf((ListView) tela.findViewById(R.id.roteiro_ui_lv_roteiros)).performItemClick(linha(tela, idRoteiro));
    }

    private static int linha(RoteiroUI tela, int idRoteiro) {
        return linha((ListView) tela.findViewById(R.id.roteiro_ui_lv_roteiros), idRoteiro);
    }

    private static int linha(ListView lista, int idRoteiro) {
        // The adapter's items are compared by route id; -1 means the route is not listed.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (((Roteiro) lista.getAdapter().getItem(i)).getId() == idRoteiro) {
                return i;
            }
        }
        return -1;
    }

    /** A long press on a row, then the item of its context menu. */
    static void menuDeContexto(Activity tela, int idLista, int posicao, String item) {
        ListView lista = tela.findViewById(idLista);
        // getChildAt takes an index among the list's child views, which matches the adapter
        // position only while the list shows rows from its first one.
        lista.showContextMenuForChild(lista.getChildAt(posicao));
        // Idling lets the context menu's dialog appear before its item is looked up.
        ShadowLooper.idleMainLooper();
        escolher(item);
    }

    private static <T extends Activity> T proxima(Activity de, Class<T> tela) {
        Intent intent = shadowOf(de).getNextStartedActivity();
        // The class check makes a wrong next screen fail here with both names shown.
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** The result a finished screen set, handed to the screen that started it. */
    private static void devolver(Activity tela, Activity chamador) {
        // Only a screen that has called finish has a result to hand back.
        assertTrue(tela.isFinishing());
        // The finished screen's own intent is passed as the request, which Robolectric matches to
        // the caller's startActivityForResult to find the request code.
        shadowOf(chamador).receiveResult(tela.getIntent(), shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The camera: a JPEG written to the file the app asked for, then RESULT_OK. */
    private static void fotografar(Activity tela) throws Exception {
        Intent camera = shadowOf(tela).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The "/external_files/" prefix of the uri's path is removed and the rest is resolved
        // under getExternalFilesDir, where the app expects the photo.
        File arquivo = new File(tela.getExternalFilesDir(null), uri.getPath().replaceFirst("^/external_files/", ""));
        arquivo.getParentFile().mkdirs();
        // A 64 by 48 RGB image is written as JPEG, enough for the app to find a real file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", arquivo);
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** The dialog on screen with this message or this item in its list, or null. */
    private static AlertDialog alerta(String texto) {
        // Only dialogs still showing count; String.valueOf turns a null message into "null"
        // instead of throwing.
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            if (dialogo.isShowing() && dialogo instanceof AlertDialog
                    && (texto.equals(String.valueOf(shadowOf((AlertDialog) dialogo).getMessage())) || posicao((AlertDialog) dialogo, texto) >= 0)) {
                return (AlertDialog) dialogo;
            }
        }
        return null;
    }

    private static int posicao(AlertDialog alerta, String item) {
        // Dialogs without a list get -1 from the null check in the loop.
        ListView lista = alerta.getListView();
        for (int i = 0; lista != null && i < lista.getCount(); i++) {
            if (item.equals(String.valueOf(lista.getItemAtPosition(i)))) {
                return i;
            }
        }
        return -1;
    }

    private static void escolher(String item) {
        // The dialog must be showing with this item, or alerta returns null.
        AlertDialog alerta = alerta(item);
        shadowOf(alerta).clickOnItem(posicao(alerta, item));
        ShadowLooper.idleMainLooper();
    }

    private static void clicar(String mensagem, int botao) {
        // The dialog is found by message, and the idle runs the button's handler before the caller
        // goes on.
        alerta(mensagem).getButton(botao).performClick();
        ShadowLooper.idleMainLooper();
    }
}

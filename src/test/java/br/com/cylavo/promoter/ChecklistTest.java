/*
 * Exercises checklists, standalone forms, notification forms and surveys end to end under
 * Robolectric. Each test goes through iniciar, which starts the backend, adds any given survey
 * models, links TELEFONE, receives the carga and opens the home screen. From there it walks screen
 * by screen. abrir builds the next activity a screen started, clicar taps a list item found by its
 * Persistente id, and campo reaches a question's views by position. procurar and fotografar answer
 * the search and camera screens. Results travel back through receiveResult by hand, and the
 * assertions count rows in the app's database.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import br.com.cylavo.promoter.model.Persistente;
import br.com.cylavo.promoter.ui.AtividadeChecklistLojaPerfeitaUI;
import br.com.cylavo.promoter.ui.AtividadeVersao2UI;
import br.com.cylavo.promoter.ui.ChecklistAtividadeUI;
import br.com.cylavo.promoter.ui.ChecklistAvulsoUI;
import br.com.cylavo.promoter.ui.ChecklistUI;
import br.com.cylavo.promoter.ui.ModeloChecklistAvulsoUI;
import br.com.cylavo.promoter.ui.NotificacaoNovaUI;
import br.com.cylavo.promoter.ui.NotificacaoUI;
import br.com.cylavo.promoter.ui.PesquisaUI;
import br.com.cylavo.promoter.ui.ProcuraUI;
import br.com.cylavo.promoter.ui.ResponderPerguntaUI;
import br.com.cylavo.promoter.ui.RoteiroUI;
import br.com.cylavo.promoter.ui.RotinaUI;
import br.com.cylavo.promoterandroid.R;

/** Checklists and surveys, on the device of promoter 601, who has routes 651-653. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

    /**
     * Every test links this phone, so the ids used below come from the carga the backend serves
     * for it.
     */
    private static final String TELEFONE = "11966660006";

    @Test
    public void umaAtividadeRespondidaComCadaTipoDeResposta() throws Exception {
        // Activity 651 opens its checklist. Questions are addressed by position on the screen,
        // with 0 as the first card.
        ChecklistAtividadeUI checklist = abrir(abrirAtividade(651), ChecklistAtividadeUI.class);
        ((EditText) campo(checklist, 0, 1)).setText("Gôndola organizada");
        // The second view of question 0's card opens the camera, which fotografar answers with a
        // photo and RESULT_OK.
        campo(checklist, 0, 2).performClick();
        fotografar(checklist);
        // Started activities are cleared so that the peek below sees only what the attachment
        // click starts.
        shadowOf(checklist).clearNextStartedActivities();
        // The first question's attachment icon: downloaded from S3, then handed to a viewer.
        filho(checklist.findViewById(R.id.checklist_atividade_ui_perguntas), 0, 1).performClick();
        // The download runs in the background, so aguardar pumps the main looper until a viewer is
        // started.
        Cenario.aguardar(() -> shadowOf(checklist).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(checklist).getNextStartedActivity().getAction());
        // Questions 1 and 2 each get a lone minus sign and Next. The screen must stay open, and
        // the assertion below that no value equals - shows it was not stored either.
        for (int pergunta = 1; pergunta <= 2; pergunta++) {
            // A lone "-" and Next on the integer and decimal questions: the screen stays open.
            EditText numero = (EditText) campo(checklist, pergunta, 1);
            numero.setText("-");
            numero.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        }
        assertFalse(checklist.isFinishing());
        ((EditText) campo(checklist, 1, 1)).setText("4");
        ((EditText) campo(checklist, 2, 1)).setText("3.99");
        ((EditText) campo(checklist, 3, 1)).setText("gerente@superexemplo.com.br");
        // Questions 4 to 6 each open a dialog, which is confirmed with its positive button.
        for (int pergunta = 4; pergunta <= 6; pergunta++) {
            campo(checklist, pergunta, 1).performClick();
            confirmarDialogo();
        }
        // Spinners are set by item id rather than position. selecionar lets the main thread run
        // after each choice, so whatever the first one triggers is done before the second.
        selecionar((Spinner) campo(checklist, 7, 1), 35);
        selecionar((Spinner) campo(checklist, 7, 2), 3550308);
        ((RadioGroup) campo(checklist, 8, 1)).check(1);
        ((RadioGroup) campo(checklist, 9, 1)).check(6101);
        ((CheckBox) filho(campo(checklist, 10, 1), 0, 0)).setChecked(true);
        // The field at position 3 of question 10's card opens a search, answered with item 1.
        procurar(checklist, campo(checklist, 10, 3), 1);
        // Each pair is a question position and the id picked in its search.
        for (int[] procura : new int[][] {{11, 2}, {12, 1}, {13, 2}, {14, 1}, {15, 601}}) {
            procurar(checklist, campo(checklist, procura[0], 1), procura[1]);
        }
        // Saving from the menu sets the result read below and writes the answer rows counted after
        // it.
        shadowOf(checklist).clickMenuItem(R.id.pedido_ui_menu_salvar);

        // The extra defaults to 0, so a missing PONTOS_CHECKLIST fails against 5.0.
        assertEquals(5.0, shadowOf(checklist).getResultIntent().getDoubleExtra("PONTOS_CHECKLIST", 0), 0);
        assertEquals(17, linhas("execucao_modelo_check_list_atividade", "id_atividade = ?", "651"));
        assertEquals(0, linhas("execucao_modelo_check_list_atividade", "valor = ?", "-"));
        // AND binds tighter than OR, so this counts rows matching either question-value pair. Both
        // expected values end in a semicolon.
        assertEquals(2, linhas("execucao_modelo_check_list_atividade", "id_pergunta = ? AND valor = ? OR id_pergunta = ? AND valor = ?", "611", "6111;", "616", "1;"));
        // The photo must be linked through execucao_has_foto to the answer row of question 601.
        assertEquals(1, Cenario.contar("SELECT h.id_foto FROM execucao_has_foto h JOIN execucao_modelo_check_list_atividade e"
                + " ON e._id = h.id_execucao WHERE e.id_pergunta = ?", "601"));
        // The save also marks activity 651 executed.
        assertEquals(1, linhas("atividade", "_id = ? AND executado = ?", "651", "1"));
    }

    @Test
    public void oChecklistDeSaidaReabertoTrazAsRespostasESalvaCadaUmaUmaVez() throws Exception {
        // Concluding route 652 starts its exit checklist.
        RotinaUI rotina = abrirRoteiro(652);
        ChecklistAtividadeUI checklist = concluir(rotina, ChecklistAtividadeUI.class);
        ((EditText) campo(checklist, 0, 1)).setText("3");
        ((RadioGroup) campo(checklist, 1, 1)).check(1);
        // This save ends in an error dialog naming a question, and the screen stays open.
        shadowOf(checklist).clickMenuItem(R.id.pedido_ui_menu_salvar);
        avisou("Há cartaz na fachada?");
        // Back asks for confirmation, and then the route is handed RESULT_CANCELED the way the
        // checklist would return it.
        checklist.onBackPressed();
        confirmarDialogo();
        shadowOf(rotina).receiveResult(checklist.getIntent(), Activity.RESULT_CANCELED, null);

        ChecklistAtividadeUI reaberto = concluir(rotina, ChecklistAtividadeUI.class);
        // The reopened checklist shows the value typed before.
        assertEquals("3", ((EditText) campo(reaberto, 0, 1)).getText().toString());
        ((RadioGroup) campo(reaberto, 1, 1)).check(0);
        shadowOf(reaberto).clickMenuItem(R.id.pedido_ui_menu_salvar);

        // Two rows for checklist 602 after both saves, so no answer is stored twice.
        assertEquals(2, linhas("execucao_checklist", "id_check_list = ?", "602"));
        assertEquals(1, linhas("checklist", "_id = ? AND executado = ?", "602", "1"));
    }

    @Test
    public void umChecklistSemPerguntasNoModeloAbreOFormularioAntigo() throws Exception {
        RotinaUI rotina = abrirRoteiro(653);
        // Route 653's exit checklist opens ChecklistUI rather than ChecklistAtividadeUI.
        ChecklistUI checklist = concluir(rotina, ChecklistUI.class);
        ((CheckBox) filho(checklist.findViewById(R.id.checklist_ui_perguntas), 0, 1, 1, 0)).setChecked(true);
        // The first save is refused with an error naming a question, then the screen is finished
        // and the route told it was canceled.
        checklist.findViewById(R.id.checklist_ui_bt_salvar).performClick();
        avisou("A loja está limpa?");
        checklist.finish();
        shadowOf(rotina).receiveResult(checklist.getIntent(), Activity.RESULT_CANCELED, null);

        ChecklistUI reaberto = concluir(rotina, ChecklistUI.class);
        View perguntas = reaberto.findViewById(R.id.checklist_ui_perguntas);
        // Only the option checked before comes back checked after reopening.
        assertFalse(((CheckBox) filho(perguntas, 0, 1, 0, 0)).isChecked());
        assertTrue(((CheckBox) filho(perguntas, 0, 1, 1, 0)).isChecked());
        ((RadioGroup) filho(perguntas, 1, 1)).check(1);
        reaberto.findViewById(R.id.checklist_ui_bt_salvar).performClick();

        assertEquals(1, linhas("execucao_checklist", "id_check_list = ? AND id_pergunta = ? AND valor = ?", "603", "619", "61900;"));
        // The second save completes the checklist and marks it executed.
        assertEquals(1, linhas("checklist", "_id = ? AND executado = ?", "603", "1"));
    }

    @Test
    public void umFormularioAvulsoNovoSalvaSemErroEEntraNoHistorico() throws Exception {
        Promoter home = iniciar();
        // The standalone-form entry is in the home's options menu, not its list.
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.promoter_ui_menu_checklist_avulso, 0);
        // Kept as a controller so the history screen can be paused and resumed below.
        ActivityController<ChecklistAvulsoUI> historico = Robolectric.buildActivity(ChecklistAvulsoUI.class, shadowOf(home).getNextStartedActivity()).setup();
        historico.get().findViewById(R.id.checklist_avulso_ui_bt_novo).performClick();
        ModeloChecklistAvulsoUI modelos = abrir(historico.get(), ModeloChecklistAvulsoUI.class);
        ChecklistAtividadeUI checklist = abrir(modelos, ChecklistAtividadeUI.class);
        ((EditText) campo(checklist, 0, 1)).setText("6");
        shadowOf(checklist).clickMenuItem(R.id.pedido_ui_menu_salvar);

        assertEquals(Activity.RESULT_OK, shadowOf(checklist).getResultCode());
        // No dialog may be left showing after the save.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // After resuming, the history screen must list the new execution.
        historico.pause().resume();
        assertEquals(1, ((ListView) historico.get().findViewById(R.id.checklist_avulso_ui_lv_execucao)).getCount());
        assertEquals(1, linhas("execucao_modelo_check_list_avulso", "valor = ?", "6"));
    }

    @Test
    public void umaNotificacaoComFormularioGuardaAsRespostas() throws Exception {
        Promoter home = iniciar();
        // Entry 2 of the home list opens the notifications.
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(2);
        NotificacaoUI notificacoes = abrir(home, NotificacaoUI.class);
        notificacoes.findViewById(R.id.notificacao_ui_bt_nova).performClick();
        NotificacaoNovaUI nova = abrir(notificacoes, NotificacaoNovaUI.class);
        // Picking notification type 601 and then client 1 in the search starts the form.
        selecionar(nova.findViewById(R.id.notificacao_nova_ui_sp_tipo_notificacao), 601);
        procurar(nova, nova.findViewById(R.id.notificacao_nova_ui_ib_procurar_cliente), 1);
        ChecklistAtividadeUI checklist = abrir(nova, ChecklistAtividadeUI.class);
        ((EditText) campo(checklist, 0, 1)).setText("2");
        shadowOf(checklist).clickMenuItem(R.id.pedido_ui_menu_salvar);
        // The form's result is handed to the new-notification screen, which must finish on it.
        shadowOf(nova).receiveResult(checklist.getIntent(), shadowOf(checklist).getResultCode(), shadowOf(checklist).getResultIntent());

        assertTrue(nova.isFinishing());
        // The answer is joined to the notification's client, so it must be stored under that
        // notification and client 1.
        assertEquals(1, Cenario.contar("SELECT e._id FROM execucao_modelo_check_list_notificacao e JOIN notificacao_has_cliente n"
                + " ON n.id_notificacao = e.id_notificacao WHERE e.valor = ? AND e.id_modelo_check_list_has_pergunta = ? AND n.id_cliente = ?", "2", "6641", "1"));
    }

    @Test
    public void aListaDaLojaPerfeitaAbreOChecklistDeUmProduto() throws Exception {
        // Activity 652 opens AtividadeChecklistLojaPerfeitaUI, whose list must hold two products.
        AtividadeChecklistLojaPerfeitaUI loja = abrir(abrirAtividade(652), AtividadeChecklistLojaPerfeitaUI.class);
        ListView produtos = loja.findViewById(R.id.atividade_checklist_loja_perfeita_ui_lv_relacionamentos);
        assertEquals(2, produtos.getCount());
        // The row of product 1, found by id, opens that product's checklist.
        ChecklistAtividadeUI checklist = abrir(clicar(produtos, 1), ChecklistAtividadeUI.class);
        ((EditText) campo(checklist, 0, 1)).setText("2");
        shadowOf(checklist).clickMenuItem(R.id.pedido_ui_menu_salvar);

        assertTrue(checklist.isFinishing());
        // The answer row carries the product id.
        assertEquals(1, linhas("execucao_modelo_check_list_atividade", "id_atividade = ? AND id_produto = ? AND valor = ?", "652", "1", "2"));
    }

    @Test
    public void umaPesquisaCriadaExecutadaEConcluida() throws Exception {
        // A survey model record is appended to the backend's modelo_pesquisa table, with single
        // quotes standing for double quotes so it fits in a Java string.
        Promoter home = iniciar("I|602|{'a':602,'b':'Satisfação','c':0,'d':'20200101','e':'20991231','f':[{'a':6902,'b':{'a':602,'b':'Entrevista','c':1},"
                + "'c':[{'a':6902,'b':'Gerente','c':{'a':621,'b':'','c':1,'d':'TRUE_FALSE','f':0},'g':{'a':14,'b':'','c':0,'d':0}}]}]}|6002");
        // Entry 1 of the home list opens the surveys screen.
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(1);
        PesquisaUI pesquisa = abrir(home, PesquisaUI.class);
        procurar(pesquisa, pesquisa.findViewById(R.id.pesquisa_ui_ib_procurar_cliente), 1);
        // After client 1 is picked, tapping survey model 602 starts a routine.
        RotinaUI rotina = abrir(clicar(pesquisa.findViewById(R.id.pesquisa_ui_lv_modelos), 602), RotinaUI.class);
        shadowOf((ListView) rotina.findViewById(R.id.rotina_ui_lv_rotinas)).performItemClick(0);
        AtividadeVersao2UI atividades = abrir(rotina, AtividadeVersao2UI.class);
        shadowOf((ListView) atividades.findViewById(R.id.atividade_versao2_ui_lv_atividades)).performItemClick(0);
        ResponderPerguntaUI pergunta = abrir(atividades, ResponderPerguntaUI.class);
        // The first save, with nothing answered, shows an error about the question. The second,
        // after an option is chosen, closes the screen.
        pergunta.findViewById(R.id.responder_pergunta_ui_bt_salvar).performClick();
        avisou("O gerente está satisfeito?");
        ((RadioGroup) filho(pergunta.findViewById(R.id.responder_pergunta_ui_perguntas), 0, 1)).check(1);
        pergunta.findViewById(R.id.responder_pergunta_ui_bt_salvar).performClick();
        assertTrue(pergunta.isFinishing());
        // Concluding the route sets its result, which is handed to the surveys screen by hand.
        rotina.findViewById(R.id.rotina_ui_bt_concluir_roteiro).performClick();
        shadowOf(pesquisa).receiveResult(rotina.getIntent(), shadowOf(rotina).getResultCode(), shadowOf(rotina).getResultIntent());

        assertEquals(1, ((ListView) pesquisa.findViewById(R.id.pesquisa_ui_lv_execucoes)).getCount());
        assertEquals(1, linhas("pesquisa", "id_modelo_pesquisa = ? AND id_cliente = ? AND status = ?", "602", "1", "FINALIZADA"));
        // The survey's answer is stored under a negative activity id.
        assertEquals(1, linhas("execucao_modelo_check_list_atividade", "id_atividade < ? AND id_pergunta = ? AND valor = ?", "0", "621", "1"));
    }

    /** The device of promoter 601 with its carga (and these survey models, ' for "), at the home screen. */
    private static Promoter iniciar(String... modelosPesquisa) throws Exception {
        Cenario.iniciarBackend();
        // Models are added after iniciarBackend resets the backend's data and before the carga, so
        // they travel with it.
        Arrays.stream(modelosPesquisa).forEach(modelo -> Backend.tabela("modelo_pesquisa").add(modelo.replace('\'', '"')));
        Cenario.vincular(TELEFONE);
        Cenario.receberCarga();
        return Robolectric.buildActivity(Promoter.class).setup().get();
    }

    /**
     * Builds a row count from a table and a WHERE clause. Table and clause are joined into the
     * SQL, and only the values are bound.
     */
    private static int linhas(String tabela, String condicao, String... valores) {
        return Cenario.contar("SELECT * FROM " + tabela + " WHERE " + condicao, valores);
    }

    /** The home's Roteiro entry and a route opened. */
    private static RotinaUI abrirRoteiro(int roteiro) throws Exception {
        Promoter home = iniciar();
        // Entry 0 of the home list opens the routes, and the route with the given id is tapped.
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(0);
        return abrir(clicar(abrir(home, RoteiroUI.class).findViewById(R.id.roteiro_ui_lv_roteiros), roteiro), RotinaUI.class);
    }

    /** An activity of route 651's routine tapped. */
    private static Activity abrirAtividade(long atividade) throws Exception {
        RotinaUI rotina = abrirRoteiro(651);
        // Routine 651 is tapped, then the activity with the given id.
        AtividadeVersao2UI atividades = abrir(clicar(rotina.findViewById(R.id.rotina_ui_lv_rotinas), 651), AtividadeVersao2UI.class);
        return clicar(atividades.findViewById(R.id.atividade_versao2_ui_lv_atividades), atividade);
    }

    /** The route's conclusion, up to its exit checklist. */
    private static <T extends Activity> T concluir(RotinaUI rotina, Class<T> classe) {
        rotina.findViewById(R.id.rotina_ui_bt_concluir_roteiro).performClick();
        return abrir(rotina, classe);
    }

    /**
     * A different screen fails here with both class names, before anything is built.
     */
    private static <T extends Activity> T abrir(Activity tela, Class<T> classe) {
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /**
     * Ids are compared as strings, so an int 651 matches a long id 651. Items that are not
     * Persistente are skipped.
     */
    private static int posicao(AdapterView<?> lista, Object id) {
        for (int i = 0; i < lista.getCount(); i++) {
            Object item = lista.getItemAtPosition(i);
            if (item instanceof Persistente && String.valueOf(((Persistente<?>) item).getId()).equals(String.valueOf(id))) {
                return i;
            }
        }
        // An id missing from the list fails rather than tapping a wrong row.
        throw new AssertionError("sem o item " + id);
    }

    private static Activity clicar(ListView lista, Object id) {
        shadowOf(lista).performItemClick(posicao(lista, id));
        // Returns the list's own activity, the screen that starts whatever the tap opens.
        return (Activity) lista.getContext();
    }

    private static void selecionar(Spinner spinner, Object id) {
        spinner.setSelection(posicao(spinner, id));
        esperar();
    }

    /**
     * Each index descends one level through ViewGroup children, and a view that is not a group on
     * the path throws ClassCastException.
     */
    private static View filho(View vista, int... posicoes) {
        for (int posicao : posicoes) {
            vista = ((ViewGroup) vista).getChildAt(posicao);
        }
        return vista;
    }

    /** The view at a position of a question's card (top-level questions, in order). */
    private static View campo(ChecklistAtividadeUI tela, int pergunta, int posicao) {
        ViewGroup cartao = (ViewGroup) filho(tela.findViewById(R.id.checklist_atividade_ui_perguntas), pergunta);
        // Question cards are direct children of the questions container. The card's last child
        // holds its inputs, indexed by posicao.
        return filho(cartao, cartao.getChildCount() - 1, posicao);
    }

    /** A field that opens ProcuraUI: a search for "a", the item with this id picked, its result handed back. */
    private static void procurar(Activity tela, View campo, Object id) {
        // Works for any screen, since the search is read from that screen's started activities.
        campo.performClick();
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        ProcuraUI procura = Robolectric.buildActivity(ProcuraUI.class, pedido).setup().get();
        ((EditText) procura.findViewById(R.id.procura_header_ui_ed_procurar)).setText("a");
        procura.findViewById(R.id.procura_header_ui_ib_procurar).performClick();
        // The search for "a" must list the item with this id.
        clicar(procura.findViewById(R.id.procura_ui_lv_lista), id);
        shadowOf(tela).receiveResult(pedido, shadowOf(procura).getResultCode(), shadowOf(procura).getResultIntent());
    }

    /** The camera: a JPEG written where the app asked (the FileProvider's roots), then RESULT_OK. */
    private static void fotografar(Activity tela) throws Exception {
        Intent camera = shadowOf(tela).getNextStartedActivity();
        List<String> caminho = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPathSegments();
        // The URI's first segment names the root: external is external storage, files the app's
        // files folder, and anything else its external files folder.
        File raiz = caminho.get(0).equals("external") ? Environment.getExternalStorageDirectory()
                : caminho.get(0).equals("files") ? tela.getFilesDir() : tela.getExternalFilesDir(null);
        try (OutputStream saida = new FileOutputStream(new File(raiz, String.join("/", caminho.subList(1, caminho.size()))))) {
            // A 64 by 48 bitmap compressed to JPEG gives a valid image file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** An error dialog showing, about this question. */
    private static void avisou(String pergunta) {
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing, and its message must contain the question text.
        assertTrue(dialogo.isShowing() && shadowOf(dialogo).getMessage().toString().contains(pergunta));
    }

    /** The main thread's work of the next moments: layout passes, dialog button messages. */
    private static void esperar() {
        // idleFor moves the looper's clock 100 ms, so tasks posted with short delays run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The picker or question just shown, confirmed. */
    private static void confirmarDialogo() {
        // The wait before lets the dialog appear, and the wait after runs the messages its click
        // posts.
        esperar();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar();
    }
}

/*
 * Tests the client purchase history and the gestao, report, map and mural screens under
 * Robolectric. Each test starts from a backend reset, links a phone, receives the carga and builds
 * the home. Screens are opened by a click in the current activity, after which abrir asserts the
 * next started activity's class and builds it. Asynchronous work is awaited with Cenario.aguardar
 * and ocioso, which treats any showing ProgressDialog as a running request. The static helpers
 * linha, texto, selecionar and clicar find rows, spinner entries and buttons by their visible
 * text.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.Backend;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.model.Familia;
import br.com.cylavo.promoter.model.Foto;
import br.com.cylavo.promoter.model.HistoricoCliente;
import br.com.cylavo.promoter.model.Rastreamento;
import br.com.cylavo.promoter.model.Roteiro;
import br.com.cylavo.promoter.ui.BuscarCoodenadasPromotorUi;
import br.com.cylavo.promoter.ui.GestaoUI;
import br.com.cylavo.promoter.ui.HistoricoClienteUi;
import br.com.cylavo.promoter.ui.ManutencaoRoteiroUI;
import br.com.cylavo.promoter.ui.MuralUi;
import br.com.cylavo.promoter.ui.RelatorioFotoResultadoUI;
import br.com.cylavo.promoter.ui.RelatorioFotoUI;
import br.com.cylavo.promoter.ui.RelatorioJustificativaNaoVisitaUI;
import br.com.cylavo.promoter.ui.RelatorioRoteirosUI;
import br.com.cylavo.promoter.ui.ResultadoAtividadeChecklistUI;
import br.com.cylavo.promoter.ui.ResultadoChecklistUI;
import br.com.cylavo.promoter.ui.ResultadoPesquisaPrecoConcorrenteUI;
import br.com.cylavo.promoter.ui.RoteiroUI;
import br.com.cylavo.promoter.ui.RotinaUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

/**
 * A client's purchase history, and the supervisor's and manager's screens from the home's menu.
 * Phones of stubs/server/data/empresas.json: Marta, supervisor of Rita (promotor 61, whose routes
 * 601-605 are today's), and Gustavo, a manager.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatoriosTest {

    /**
     * SUPERVISORA opens the supervisor's screens. GERENTE is package-visible and is used for the
     * manager's route report.
     */
    private static final String SUPERVISORA = "11961616161";
    static final String GERENTE = "11963636363";

    /**
     * The home built by ligar; each menu click starts the activity that abrir then reads from it.
     */
    private Promoter home;

    /** Back to the data files; the device linked to the phone, its carga received, the home open. */
    private void iniciar(String telefone) throws Exception {
        Cenario.iniciarBackend();
        // GestaoUI hides the non-visit report's button when this is true.
        Backend.configuracao().addProperty("USAR RELATORIO JUSTIFICATIVA NAO VISITA", false);
        ligar(telefone);
    }

    private void ligar(String telefone) throws Exception {
        Cenario.vincular(telefone);
        Cenario.receberCarga();
        home = Robolectric.buildActivity(Promoter.class).setup().get();
    }

    private void escolher(int item) {
        Menu menu = shadowOf(home).getOptionsMenu();
        // The item must be visible, so a hidden menu item fails here rather than later in abrir.
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
    }

    private GestaoUI abrirGestao(String telefone) throws Exception {
        iniciar(telefone);
        escolher(R.id.promoter_ui_menu_gestao);
        return abrir(home, GestaoUI.class);
    }

    @Test
    public void historicoDeComprasDoClienteComFiltrosEPaginas() throws Exception {
        Cenario.iniciarBackend();
        Backend.tabela("fornecedor").add("I|602|Bebidas Gama S.A.|7602");
        Backend.tabela("grupo").add("I|602|G602|Bebidas|602|7612");
        Backend.tabela("familia").add("I|602|F602|Refrigerantes|602|0|7622");
        // 120 products with ids 6000 to 6119, each with one purchase by client 1 three days ago.
        // Together they run past the first page of 100 rows.
        for (int i = 0; i < 120; i++) {
            Backend.tabela("produto").add("I|" + (6000 + i) + "|Refrigerante " + i + "|UN|602|R" + i + "|1|1.00|9.00|5.00|7896" + i + "|null|10|20|C" + i);
            Backend.tabela("historico_cliente").add("I|1|" + (6000 + i) + "|{hoje-3}|6|30.00|" + (76000 + i));
        }
        // Marta's route in execution at client 1, with activities on a product of each supplier.
        Backend.tabela("roteiro").add("I|606|{hoje}|1|1|null|1|1|null|62|0|7606");
        Backend.tabela("roteiro_rotina").add("I|606|606|1|null|7616");
        Backend.tabela("atividade").add("I|606|606|1|null|1|1|null|null|null|null|null|1|null|null|0|null|SEMANAL|null|null|null|null|7661");
        Backend.tabela("atividade").add("I|607|606|1|null|1|6000|null|null|null|null|null|1|null|null|0|null|SEMANAL|null|null|null|null|7662");
        ligar(SUPERVISORA);
        // Position 0 of the home list opens RoteiroUI, which abrir asserts.
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(0);
        RoteiroUI roteiros = abrir(home, RoteiroUI.class);
        shadowOf((ListView) roteiros.findViewById(R.id.roteiro_ui_lv_roteiros)).performItemClick(0);
        RotinaUI rotina = abrir(roteiros, RotinaUI.class);
        shadowOf(rotina).getOptionsMenu().performIdentifierAction(R.id.rotina_ui_menu_historico_cliente, 0);
        Intent intent = shadowOf(rotina).getNextStartedActivity();
        ActivityController<HistoricoClienteUi> controle = Robolectric.buildActivity(HistoricoClienteUi.class, intent).setup();
        ListView compras = controle.get().findViewById(R.id.historico_cliente_ui_lv_historico);
        // The first page holds 100 rows; row 99 carries the load-more button.
        assertEquals(100, compras.getAdapter().getCount());

        compras.getAdapter().getView(99, null, compras).findViewById(R.id.levantamento_estoque_ui_btn_carregar_mais).performClick();
        // After load more, the activity is paused and resumed before the rows are counted again.
        controle.pause().resume();
        Set<Object> produtos = new HashSet<>();
        for (int i = 0; i < compras.getAdapter().getCount(); i++) {
            produtos.add(((HistoricoCliente) compras.getAdapter().getItem(i)).getProduto().getId());
        }
        // 121 rows with 121 distinct products: the 120 added plus one from the carga, and no row
        // repeated across the two pages.
        assertEquals(121, compras.getAdapter().getCount());
        assertEquals(121, produtos.size());

        selecionar(controle.get().findViewById(R.id.sp_fornecedor), "Bebidas Gama");
        // Filtering by the added supplier leaves its 120 purchases.
        assertEquals(120, compras.getAdapter().getCount());
        selecionar(controle.get().findViewById(R.id.sp_fornecedor), "Alimentos Alfa");
        // The other supplier leaves a single row, at position 0; clicking it starts an activity
        // with a FAMILIA extra.
        assertEquals(0, linha(compras, "Biscoito Maizena 200g"));
        assertEquals(1, compras.getAdapter().getCount());
        shadowOf(compras).performItemClick(0);
        assertEquals("Biscoitos", ((Familia) shadowOf(controle.get()).getNextStartedActivity().getSerializableExtra("FAMILIA")).getDescricao());
    }

    @Test
    public void relatorioDeFotosDosPromotoresDaSupervisora() throws Exception {
        iniciar(SUPERVISORA);
        escolher(R.id.promoter_ui_menu_relatorio_fotos);
        RelatorioFotoUI filtros = abrir(home, RelatorioFotoUI.class);
        selecionar(filtros.findViewById(R.id.sp_promotor), "Rita");
        clicar(filtros.getWindow().getDecorView(), "Gerar relatório");
        RelatorioFotoResultadoUI resultado = abrir(filtros, RelatorioFotoResultadoUI.class);
        // The title shows how many photos were found; the first run has no tag or status filter.
        Cenario.aguardar(() -> "3 fotos encontradas".equals(resultado.getSupportActionBar().getTitle()));

        // The filter screen is still alive, so its filters are changed there and the report is
        // generated again.
        selecionar(filtros.findViewById(R.id.sp_tag_foto), "Gôndola principal");
        selecionar(filtros.findViewById(R.id.sp_status_foto), Foto.StatusFoto.ABERTA.getDescricao());
        clicar(filtros.getWindow().getDecorView(), "Gerar relatório");
        RelatorioFotoResultadoUI filtrado = abrir(filtros, RelatorioFotoResultadoUI.class);
        Cenario.aguardar(() -> "1 fotos encontradas".equals(filtrado.getSupportActionBar().getTitle()));
        // The one photo left after filtering is at row 0.
        assertEquals(0, linha(filtrado.findViewById(R.id.gv_relatorios), "Supermercado Exemplo Ltda", "Gôndola desabastecida"));
    }

    @Test
    public void relatorioDeJustificativasEOComentarioDaRevisora() throws Exception {
        GestaoUI gestao = abrirGestao(SUPERVISORA);
        gestao.findViewById(R.id.btn_relatorio_justificativa_nao_visita).performClick();
        RelatorioJustificativaNaoVisitaUI relatorio = abrir(gestao, RelatorioJustificativaNaoVisitaUI.class);
        ListView lista = relatorio.findViewById(R.id.lv_relatorios);
        // Waits for the screen's initial loading to end before generating the report.
        Cenario.aguardar(RelatoriosTest::ocioso);
        clicar(relatorio.getWindow().getDecorView(), "Gerar relatório");
        // Both conditions are needed: the adapter's count can be read before the request has
        // ended.
        Cenario.aguardar(() -> ocioso() && lista.getAdapter().getCount() == 2);
        assertEquals(1, linha(lista, "Rita Promotora", "Loja fechada", "Loja fechada para inventário"));

        shadowOf(lista).performItemClick(1);
        // Clicking row 1 asks for a comment in a dialog whose view is an EditText.
        AlertDialog comentario = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(comentario).getView()).setText("Reagendar visita");
        comentario.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Cenario.aguardar(() -> relatorio.getString(R.string.salvo_com_sucesso).equals(ShadowToast.getTextOfLatestToast()));
        // The comment travels URL-encoded in the request path, followed by the device id, made of
        // 0000 and the phone.
        assertEquals(1, Backend.recebidos("v1/justificativaNaoVisita/salvar-comentario/Reagendar%20visita/0000" + SUPERVISORA + "/601").size());

        clicar(relatorio.getWindow().getDecorView(), "Gerar relatório");
        Cenario.aguardar(() -> ocioso() && lista.getAdapter().getCount() == 2);
        // A fresh report shows the saved comment alongside the reviewer's name.
        assertEquals(1, linha(lista, "Reagendar visita", "Marta Supervisora"));
    }

    @Test
    public void relatorioDeRoteirosComFiltrosManutencaoEResultados() throws Exception {
        GestaoUI gestao = abrirGestao(GERENTE);
        gestao.findViewById(R.id.btn_man_roteiro).performClick();
        RelatorioRoteirosUI relatorio = abrir(gestao, RelatorioRoteirosUI.class);
        ListView lista = relatorio.findViewById(R.id.lv_relatorios);
        // Six routes of the promoter are listed.
        gerar(relatorio, 6);
        shadowOf(lista).performItemClick(0);
        // Clicking row 0 starts no activity.
        assertNull(shadowOf(relatorio).getNextStartedActivity());

        ManutencaoRoteiroUI manutencao = manutencao(relatorio, "Super Exemplo", "Aberto");
        // Tab 2 holds competitor prices, tab 3 the checklist activities and tab 4 the checklists,
        // following the order aba describes.
        shadowOf(lista(manutencao, 2)).performItemClick(0);
        ListView precos = abrir(manutencao, ResultadoPesquisaPrecoConcorrenteUI.class).findViewById(R.id.lv_pesquisa_concorrente);
        assertEquals(0, linha(precos, "Marca Concorrente Beta", "4.29"));
        shadowOf(lista(manutencao, 3)).performItemClick(0);
        assertTrue(texto(abrir(manutencao, ResultadoAtividadeChecklistUI.class).findViewById(R.id.layout_principal))
                .contains("Quantas frentes o produto ocupa? " + manutencao.getString(R.string.str_resposta) + " 12 "));
        shadowOf(lista(manutencao, 4)).performItemClick(0);
        assertTrue(texto(abrir(manutencao, ResultadoChecklistUI.class).findViewById(R.id.layout_principal))
                .contains("A gôndola está abastecida? " + manutencao.getString(R.string.str_resposta) + " Sim "));

        ListView fotos = lista(manutencao, 1);
        // Photo 0 is approved and photo 1 rejected; the rejection asks for a reason in a dialog.
        fotos.getAdapter().getView(0, null, fotos).findViewById(R.id.aprovacao_fotos_ui_linha_rb_aprovada).performClick();
        fotos.getAdapter().getView(1, null, fotos).findViewById(R.id.aprovacao_fotos_ui_linha_rb_reprovada).performClick();
        AlertDialog motivo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(motivo).getView()).setText("Foto desfocada");
        motivo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog finish closing before the first button under the photo list is pressed
        // to submit.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) ((ViewGroup) fotos.getParent()).getChildAt(1)).getChildAt(0).performClick();
        Cenario.aguardar(manutencao::isFinishing);
        // The manager's decisions arrive as one JSON list, with the rejected photo carrying the
        // reason.
        assertEquals("[{\"id\":601,\"status\":\"APROVADA\"},{\"id\":602,\"obsSupervisor\":\"Foto desfocada\",\"status\":\"REPROVADA\"}]",
                Backend.recebidos("v1/fotoService/aprovar-fotos/0000" + GERENTE).get(0));

        ManutencaoRoteiroUI finalizar = manutencao(relatorio, "Super Exemplo", "Aberto");
        ((ViewGroup) ((ViewGroup) lista(finalizar, 1).getParent()).getChildAt(1)).getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Cenario.aguardar(finalizar::isFinishing);

        ManutencaoRoteiroUI excluir = manutencao(relatorio, "Bom Preço", "Aberto");
        // Index 0 is the deletion tab here, as this route has no other tab to show.
        ViewGroup exclusao = aba(excluir, 0);
        ((ViewGroup) exclusao.getChildAt(1)).getChildAt(1).performClick();
        exclusao.getChildAt(2).performClick();
        Cenario.aguardar(excluir::isFinishing);

        gerar(relatorio, 5);
        // Five rows remain after the deletion, one of them finished by the supervisor.
        assertTrue(linha(lista, "Super Exemplo", Roteiro.StatusRoteiro.FINALIZADO_SUPERVISOR.getDescricao()) > 0);
        assertEquals(-1, linha(lista, "Bom Preço", "Aberto"));

        relatorio.findViewById(R.id.btn_filtrar).performClick();
        // The filter button shows the centrals spinner, which then loads its entries.
        assertEquals(View.VISIBLE, relatorio.findViewById(R.id.sp_centrais).getVisibility());
        Spinner centrais = relatorio.findViewById(R.id.sp_centrais);
        Cenario.aguardar(() -> ocioso() && linha(centrais, "Supermercado Exemplo") > 0);
        selecionar(relatorio.findViewById(R.id.sp_status_roteiro), Roteiro.StatusRoteiro.JUSTIFICADO_SEM_EXECUCAO.getDescricao());
        selecionar(relatorio.findViewById(R.id.sp_filiais), "TBA");
        gerar(relatorio, 2);
        assertEquals(1, linha(lista, "Bom Preço", "Loja fechada para inventário"));
        String hoje = Utils.formatarDate(new Date(), "yyyy-MM-dd");
        List<String> pedidos = Backend.recebidos("v1/roteiro/listar-roteiros/" + hoje + "/" + hoje + "/0000" + GERENTE);
        // The last listing request, for today only, carries the chosen branch in lower case.
        assertTrue(pedidos.get(pedidos.size() - 1).contains("\"filial\":\"tba\""));
    }

    @Test
    public void painelContaOsRoteirosDaEquipeEOGraficoMostraOStatusTocado() throws Exception {
        GestaoUI gestao = abrirGestao(SUPERVISORA);
        // Waits for the counters to fill before reading them.
        Cenario.aguardar(() -> texto(gestao, R.id.tv_numero_cadastrados).length() > 0);

        assertEquals("5", texto(gestao, R.id.tv_numero_cadastrados));
        assertEquals("1", texto(gestao, R.id.tv_numero_executados));
        assertEquals("1", texto(gestao, R.id.tv_numero_justificados));
        assertEquals("1", texto(gestao, R.id.tv_numero_em_execucao));
        PieChart grafico = gestao.findViewById(R.id.activity_main_piechart);
        // Before any touch, the chart's centre text starts with 2, the open routes.
        assertTrue(ReflectionHelpers.getField(grafico, "centerText").toString().startsWith("2 "));

        // The bottom of the ring: abertos (2 of 5) end at 144 degrees, executados (1) at 216.
        float x = grafico.getWidth() / 2f;
        // 0.375 of the smaller side below the centre lands on the ring's bottom, at 180 degrees,
        // inside the executados slice from 144 to 216. A 400 by 400 chart, for instance, gives x
        // 200 and y 350.
        float y = grafico.getHeight() / 2f + Math.min(grafico.getWidth(), grafico.getHeight()) * 0.375f;
        long agora = SystemClock.uptimeMillis();
        grafico.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_UP, x, y, 0));
        // 1 executed route of 5 is 20%.
        assertEquals("1 " + gestao.getString(R.string.roteiros_executados) + " (20% )",
                ReflectionHelpers.getField(grafico, "centerText").toString());

        // The card lists what it counts: the report asked for the supervisor answers her team's routes.
        gestao.findViewById(R.id.card_roteiros_justificados).performClick();
        ListView lista = abrir(gestao, RelatorioRoteirosUI.class).findViewById(R.id.lv_relatorios);
        Cenario.aguardar(RelatoriosTest::ocioso);
        // The list's count minus its header rows equals the card's number.
        assertEquals(texto(gestao, R.id.tv_numero_justificados), String.valueOf(lista.getCount() - lista.getHeaderViewsCount()));
        assertEquals(1, linha(lista, "Bom Preço", "Loja fechada para inventário"));
    }

    @Test
    public void rastroDoPromotorComSeusRoteirosOuSuaCarteiraAteOMapa() throws Exception {
        GestaoUI gestao = abrirGestao(SUPERVISORA);
        gestao.findViewById(R.id.btn_buscar_coordenadas).performClick();
        BuscarCoodenadasPromotorUi rastro = abrir(gestao, BuscarCoodenadasPromotorUi.class);
        selecionar(rastro.findViewById(R.id.sp_promotor), "Rita");
        // With the no option the screen loads the promoter's fixes and routes; with yes, below, it
        // loads the wallet clients.
        rastro.findViewById(R.id.buscar_coordenadas_promotor_ui_radio_nao).performClick();
        rastro.findViewById(R.id.btn_buscar_coordenadas).performClick();
        // Without Google Play services the SupportMapFragment never hands a GoogleMap over: the run
        // goes as far as carregarMapa, whose onMapReady(null) stops at the location permission.
        Cenario.aguardar(() -> ocioso() && ReflectionHelpers.getField(rastro, "rastreamento") != null);
        List<Rastreamento> pontos = ReflectionHelpers.getField(rastro, "rastreamentos");
        List<Roteiro> roteiros = ReflectionHelpers.getField(rastro, "roteiros");
        List<String> titulos = new ArrayList<>();
        // indexOf compares with equals, so a Roteiro carrying only the fix's route id finds the
        // full route.
        for (Rastreamento ponto : pontos) {
            Roteiro roteiro = new Roteiro();
            roteiro.setId(ponto.getIdRoteiro());
            titulos.add(roteiros.get(roteiros.indexOf(roteiro)).getCliente().getFantasia());
        }
        // Three fixes: two at one client, then one at the other.
        assertEquals(Arrays.asList("Super Exemplo", "Super Exemplo", "Bom Preço"), titulos);
        assertEquals(-23.5505, pontos.get(0).getLatitude(), 0);

        rastro.findViewById(R.id.buscar_coordenadas_promotor_ui_radio_sim).performClick();
        rastro.findViewById(R.id.btn_buscar_coordenadas).performClick();
        Cenario.aguardar(() -> ocioso() && ((List<?>) ReflectionHelpers.getField(rastro, "clientes")).size() == 2);
        List<Cliente> carteira = ReflectionHelpers.getField(rastro, "clientes");
        assertEquals("Super Exemplo", carteira.get(0).getFantasia());
        assertEquals(-46.6559, carteira.get(1).getLongitude(), 0);
    }

    @Test
    public void muralAbreAPaginaDoPromotorELimpaOAvisoDoMural() throws Exception {
        // Counts the device's promotor rows with the mural notice set.
        String consulta = "SELECT _id FROM promotor WHERE imei = ? AND notificacao_mural = 1";
        iniciar(SUPERVISORA);
        assertEquals(1, Cenario.contar(consulta, "0000" + SUPERVISORA));
        escolher(R.id.promoter_ui_menu_mural);
        WebView pagina = abrir(home, MuralUi.class).findViewById(R.id.webView);

        // Opening the mural cleared the notice.
        assertEquals(0, Cenario.contar(consulta, "0000" + SUPERVISORA));
        assertEquals(Backend.url() + "/mural.jsf?idPromotor=62", shadowOf(pagina).getLastLoadedUrl());
        HttpURLConnection conexao = (HttpURLConnection) new URL(shadowOf(pagina).getLastLoadedUrl()).openConnection();
        // The WebView's extra headers are copied to a plain connection, so the backend is asked
        // for the page the same way the screen asks.
        shadowOf(pagina).getLastAdditionalHttpHeaders().forEach(conexao::setRequestProperty);
        String html = new String(conexao.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("Mural de Marta Supervisora") && html.contains("Reunião da equipe na sexta às 8h"));
    }

    private static <T extends Activity> T abrir(Activity origem, Class<T> tela) {
        Intent intent = shadowOf(origem).getNextStartedActivity();
        // The class is asserted before building, so a wrong screen fails with its name rather than
        // with a cast error.
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** The texts of a view and its children, joined. */
    private static String texto(View view) {
        if (view instanceof TextView) {
            // The trailing space separates texts, which the contains checks on " 12 " and " Sim "
            // depend on.
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texto = new StringBuilder();
        // A view that is neither text nor group adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texto.append(texto(((ViewGroup) view).getChildAt(i)));
        }
        return texto.toString();
    }

    /** Waits for the spinner's list (position 0 is the prompt) and picks the entry holding the text. */
    static void selecionar(Spinner spinner, String item) {
        // Requiring linha > 0 skips the prompt at position 0 and waits until the entry has loaded.
        Cenario.aguardar(() -> ocioso() && spinner.getAdapter() != null && linha(spinner, item) > 0);
        spinner.setSelection(linha(spinner, item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of the first row that holds every text, or -1. */
    static int linha(AdapterView<?> lista, String... textos) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Each row is inflated fresh, so it needs no layout on screen.
            String linha = texto(((Adapter) lista.getAdapter()).getView(i, null, lista));
            if (Arrays.stream(textos).allMatch(linha::contains)) {
                return i;
            }
        }
        return -1;
    }

    /** No request of the screens is running: their progress dialogs are closed. */
    private static boolean ocioso() {
        // Any showing ProgressDialog counts as busy, whichever screen opened it.
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** Clicks the button that shows the text (the report buttons have no id). */
    static void clicar(View raiz, String texto) {
        // Every matching button in the tree is clicked, not only the first one found.
        if (raiz instanceof Button && ((Button) raiz).getText().toString().equals(texto)) {
            raiz.performClick();
        }
        for (int i = 0; raiz instanceof ViewGroup && i < ((ViewGroup) raiz).getChildCount(); i++) {
            clicar(((ViewGroup) raiz).getChildAt(i), texto);
        }
    }

    private static void gerar(RelatorioRoteirosUI relatorio, int linhas) {
        selecionar(relatorio.findViewById(R.id.gestao_sp_promotor), "Rita");
        clicar(relatorio.getWindow().getDecorView(), "Gerar relatório");
        ListView lista = relatorio.findViewById(R.id.lv_relatorios);
        // ocioso comes first, so the row count is taken once the request has ended.
        Cenario.aguardar(() -> ocioso() && lista.getAdapter().getCount() == linhas);
    }

    /** Opens the route of the row holding the texts and waits for its tabs. */
    private static ManutencaoRoteiroUI manutencao(RelatorioRoteirosUI relatorio, String... textos) {
        ListView lista = relatorio.findViewById(R.id.lv_relatorios);
        // Opens the first row that holds all the texts.
        shadowOf(lista).performItemClick(linha(lista, textos));
        ManutencaoRoteiroUI manutencao = abrir(relatorio, ManutencaoRoteiroUI.class);
        // The tabs appear after loading, so an empty tab content means the screen is not ready.
        Cenario.aguardar(() -> ((ViewGroup) manutencao.findViewById(android.R.id.tabcontent)).getChildCount() > 0);
        return manutencao;
    }

    /**
     * A tab by its place (two tabs have the title "Checklist"): those with something to show, in the
     * order activities, photos, prices, checklist activities, checklists, then deletion.
     */
    private static ViewGroup aba(ManutencaoRoteiroUI manutencao, int indice) {
        TabHost abas = manutencao.findViewById(R.id.tab_host_manutencao);
        abas.setCurrentTab(indice);
        return (ViewGroup) abas.getCurrentView();
    }

    private static ListView lista(ManutencaoRoteiroUI manutencao, int indice) {
        // Each tab's list is its first child; the buttons under it sit in the parent's second
        // child, as the photo approval and finish clicks use.
        return (ListView) aba(manutencao, indice).getChildAt(0);
    }
}

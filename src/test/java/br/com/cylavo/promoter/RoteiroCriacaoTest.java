/*
 * Drives the two route-creation screens through the app's menus against a local backend, then
 * checks what reached the backend's tables and the device database. The first test goes from the
 * home screen through GestaoUI to CriarRoteiroUI, sets its spinners and client, and submits
 * through criar. criar accepts the server's warning and checks that RoteirosCriadosUI lists as
 * many routes as rows were added to the backend "roteiro" table. The second test creates routes
 * through RoteiroCriarUI with abrir and salvar, then edits a locally made route from RoteiroUI's
 * context menu. Helpers idle the main looper after selections and dialog clicks, so each next step
 * sees what the previous one caused.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import backend.Backend;
import br.com.cylavo.promoter.ui.CriarRoteiroUI;
import br.com.cylavo.promoter.ui.GestaoUI;
import br.com.cylavo.promoter.ui.RoteiroCriarUI;
import br.com.cylavo.promoter.ui.RoteiroUI;
import br.com.cylavo.promoter.ui.RoteirosCriadosUI;
import br.com.cylavo.promoterandroid.R;

@RunWith(RobolectricTestRunner.class)
public class RoteiroCriacaoTest {

    @Test
    public void roteirosCriadosNoServidor() throws Exception {
        // The supervisor row goes into the backend before the device is linked and loaded, so the
        // load the device receives can already include it.
        Cenario.iniciarBackend();
        // The device's promoter as a supervisor (tipo 2), whom the home offers GestaoUI.
        Backend.tabela("promotor").add("I|1|Paulo Promotor|paulo@exemplo.com.br|11987654321|1|1|2|000011987654321|-23.5505|-46.6333|0");
        Cenario.vincular(Cenario.TELEFONE);
        Cenario.receberCarga();
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        // Robolectric does not start the next activity by itself: the intent the menu fired is
        // read back and built as a running activity, and the same is done for each screen after
        // it.
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.promoter_ui_menu_gestao, 0);
        GestaoUI gestao = Robolectric.buildActivity(GestaoUI.class, shadowOf(home).getNextStartedActivity()).setup().get();
        gestao.findViewById(R.id.btn_criar_roteiro).performClick();
        CriarRoteiroUI tela = Robolectric.buildActivity(CriarRoteiroUI.class, shadowOf(gestao).getNextStartedActivity()).setup().get();
        // selecionar waits until the adapter has more entries than the position asked for, because
        // these spinners may be filled only after setup.
        selecionar(tela, R.id.sp_promotor, 2);
        selecionar(tela, R.id.sp_roteiro_padrao, 1);
        selecionar(tela, R.id.sp_tipo_roteiro, 2);
        tela.findViewById(R.id.criar_roteiro_ui_ed_cliente).performClick();
        Cenario.escolher(tela, "Bom Preço");

        // Bom Preço has a route today: the server warns, the user goes on.
        int antes = Backend.tabela("roteiro").size();
        // criar returns the number of routes RoteirosCriadosUI lists, after checking that it
        // equals the number of rows added to the backend, so one daily route means one stored row.
        assertEquals(1, criar(tela));
        String registro = Backend.tabela("roteiro").get(antes);
        // The second field is copied from the stored row itself, so the assertion holds whatever
        // id the server assigned; the date field must be today in yyyy-MM-dd.
        assertEquals("I|" + registro.split("[|]")[1] + "|" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "|0|0|null|2|0|null|2|1|null|7001", registro);

        // Weekly on Monday, Wednesday and Friday, three times, no end date.
        ((RadioGroup) tela.findViewById(R.id.radio_tipo_roteiro)).check(R.id.radio_semanal);
        selecionar(tela, R.id.sp_sem_data_termino, 1);
        ((EditText) tela.findViewById(R.id.et_numero_ocorrencias)).setText("3");
        for (int dia : new int[] {R.id.check_seg, R.id.check_qua, R.id.check_sex}) {
            ((CheckBox) tela.findViewById(dia)).setChecked(true);
        }
        // Three occurrences on three checked weekdays must give three routes, each one a new
        // backend row.
        assertEquals(3, criar(tela));

        // A client the server no longer has is refused.
        Backend.tabela("cliente").add("D|1|x");
        tela.findViewById(R.id.criar_roteiro_ui_ed_cliente).performClick();
        Cenario.escolher(tela, "Super Exemplo");
        // This salvar presses the button without accepting any warning; the expected answer here
        // is the cliente_inativo alert.
        salvar(tela);
        Cenario.aguardar(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).equals(tela.getString(R.string.cliente_inativo)));
        // A refused client must not open RoteirosCriadosUI.
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void roteirosDoAparelhoPorModeloEPorHistoricoEUmEditado() throws Exception {
        Cenario.preparar();
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();

        // The template's routine and activity, copied under negative ids.
        salvar(abrir(home, 2, "Bom Preço"), true);
        // The saved route, its routine link and its activity must all have negative ids, tied to
        // template 7001, client 2 and family 2; one joined row means the template's structure was
        // copied locally.
        assertEquals(1, Cenario.contar("SELECT r._id FROM roteiro r JOIN roteiro_rotina rr ON rr.id_roteiro = r._id"
                + " JOIN atividade a ON a.id_roteirorotina = rr._id JOIN atividade_has_familia af ON af.id_atividade = a._id"
                + " WHERE r._id < 0 AND r.id_roteiro_padrao = 7001 AND r.id_cliente = 2 AND rr._id < 0 AND a._id < 0 AND af.id_familia = 2"));

        // By purchase history, made by the server (RoteiroService/34).
        RoteiroCriarUI tela = abrir(home, 1, "Super Exemplo");
        ((EditText) tela.findViewById(R.id.roteiro_ui_ed_observaco)).setText("Repor biscoitos");
        salvar(tela, true);
        // The observation text finds the server's row, and its second field is taken as the route
        // id.
        String id = Backend.tabela("roteiro").stream().filter(r -> r.contains("|Repor biscoitos|")).findFirst().get().split("[|]")[1];
        // The device must hold a route under that same id with client 1 and the observation, so
        // the route made by the server was stored locally under the server's id.
        assertEquals(1, Cenario.contar("SELECT _id FROM roteiro WHERE _id = ? AND id_cliente = 1 AND observacao = ?", id, "Repor biscoitos"));

        // The template's route, made on the device and not opened, moved to tomorrow from RoteiroUI's menu.
        shadowOf(Main.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location permissions are granted first, since RoteiroUI is opened on a device that lets
        // the app use its location.
        RoteiroUI roteiros = Cenario.abrirDaHome(0, RoteiroUI.class);
        ListView lista = roteiros.findViewById(R.id.roteiro_ui_lv_roteiros);
        int linha = 0;
        // Rows with positive ids are skipped; the first row with a non-positive id is taken as the
        // template route saved above under a negative id.
        while (lista.getItemIdAtPosition(linha) > 0) {
            linha++;
        }
        // The negative id is kept as text for the SQL parameter below and converted back to an int
        // for the request's "e" field.
        String editado = String.valueOf(lista.getItemIdAtPosition(linha));
        RoteiroTest.menuDeContexto(roteiros, R.id.roteiro_ui_lv_roteiros, linha, roteiros.getString(R.string.roteiro_ui_editar));
        RoteiroCriarUI edicao = Cenario.abrir(roteiros, RoteiroCriarUI.class);
        edicao.findViewById(R.id.roteiro_ui_ed_data_visita).performClick();
        // The returned Calendar feeds both the date expected in the request (dd/MM/yyyy) and the
        // date expected in the database (yyyy-MM-dd).
        Calendar amanha = Cenario.escolherData(edicao, 1);
        // No existing-route warning is expected when only the visit date of this route changes.
        salvar(edicao, false);
        // Sent to the server as the route to replace (RoteiroService/34, e), its answer stored once the progress closes.
        JSONObject pedido = new JSONObject().put("a", 2).put("d", new SimpleDateFormat("dd/MM/yyyy").format(amanha.getTime())).put("e", Integer.valueOf(editado));
        // Both conditions are needed: the request must have reached the server, and the progress
        // dialog must be closed, since the local row is checked only after that.
        Cenario.aguardar(() -> Backend.recebidos("RoteiroService/enviar/" + Cenario.IMEI + "/34").contains(pedido.toString())
                && !ShadowDialog.getLatestDialog().isShowing());
        // The row keeps the id it had on the device and now carries tomorrow's date.
        assertEquals(1, Cenario.contar("SELECT _id FROM roteiro WHERE _id = ? AND data_visita = ?", editado, new SimpleDateFormat("yyyy-MM-dd").format(amanha.getTime())));
    }

    /** RoteiroCriarUI from the home's menu: the type (1 purchase history, 2 template), the client. */
    private static RoteiroCriarUI abrir(Promoter home, int tipo, String cliente) {
        // The menu's intent is read back and built, as elsewhere, because Robolectric does not
        // start it.
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.promoter_ui_menu_criar_roteiro, 0);
        RoteiroCriarUI tela = Robolectric.buildActivity(RoteiroCriarUI.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((Spinner) tela.findViewById(R.id.roteiro_criar_ui_sp_tipo_roteiro)).setSelection(tipo);
        // Idling runs the spinner's selection handling before the client search is opened, so the
        // search sees the chosen type.
        shadowOf(Looper.getMainLooper()).idle();
        tela.findViewById(R.id.roteiro_criar_ui_ib_procurar_cliente).performClick();
        Cenario.escolher(tela, cliente);
        return tela;
    }

    /**
     * With aviso true the server's existing-route warning must appear and is accepted; either way
     * the screen finishing is taken as the sign that saving succeeded.
     */
    private static void salvar(RoteiroCriarUI tela, boolean aviso) {
        tela.findViewById(R.id.roteiro_criar_ui_bt_salvar).performClick();
        if (aviso) {
            aceitarAviso();
        }
        Cenario.aguardar(tela::isFinishing);
    }

    /** The server's warning that the client has a route that day, accepted. */
    private static void aceitarAviso() {
        // Only the start of the message is fixed here, so the rest of it may vary.
        Cenario.aguardar(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Já existe o roteiro"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the code behind the positive button run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The wait guards against selecting past the end of an adapter that is still empty or short;
     * the idle lets the selection listener run before the next step.
     */
    private static void selecionar(Activity tela, int spinner, int posicao) {
        Spinner sp = tela.findViewById(spinner);
        Cenario.aguardar(() -> sp.getAdapter() != null && sp.getAdapter().getCount() > posicao);
        sp.setSelection(posicao);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Validated (the warning accepted) and sent: RoteirosCriadosUI lists what the server stored. */
    private static int criar(CriarRoteiroUI tela) {
        // The count is taken before saving, so the later comparison covers only the rows this call
        // added.
        int antes = Backend.tabela("roteiro").size();
        salvar(tela);
        // Every call of criar expects the warning, so it must appear or the wait inside
        // aceitarAviso does not end.
        aceitarAviso();
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity just
        // below.
        Cenario.aguardar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        RoteirosCriadosUI criados = Robolectric.buildActivity(RoteirosCriadosUI.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        ListView lista = criados.findViewById(R.id.lv_roteiros_criados);
        Cenario.aguardar(() -> lista.getAdapter() != null);
        // The listed count must equal the rows the server added, so the screen shows exactly what
        // was stored.
        assertEquals(Backend.tabela("roteiro").size() - antes, lista.getAdapter().getCount());
        return lista.getAdapter().getCount();
    }

    /** The screen's last button (android:onClick="criarRoteiro"). */
    private static void salvar(CriarRoteiroUI tela) {
        // The path goes from the content frame to the layout's root and then to its first child,
        // which holds the fields; a change in nesting or a view added after the button would make
        // this click something else.
        ViewGroup campos = (ViewGroup) ((ViewGroup) ((ViewGroup) tela.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        campos.getChildAt(campos.getChildCount() - 1).performClick();
    }
}

/*
 * Exercises the time-clock screen RegistroPontoUI and RegistroPontoService under Robolectric, with
 * the clock set by Cenario.relogio and each test preparing the backend with its own flags. Within
 * a test, abrirPonto reuses the same home, so every punch reopens the screen from that home's
 * menu. bater clicks the punch button, confirms, waits for the expected number of new rastreamento
 * rows and idles the main looper. clicar and digitarSenha act on the latest alert dialog, so the
 * dialog they need must be the one shown last.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


import backend.Backend;
import br.com.cylavo.promoter.service.RegistroPontoService;
import br.com.cylavo.promoter.ui.LiberacaoUI;
import br.com.cylavo.promoter.ui.RegistroPontoUI;
import br.com.cylavo.promoter.ui.ShutdownActivity;
import br.com.cylavo.promoterandroid.R;

/** The time clock. The device's clock is set by Cenario.relogio. */
@RunWith(RobolectricTestRunner.class)
public class RegistroPontoTest {

    /** Today's record, begun (the carga brings one of a past day, complete). */
    private static final String ABERTO = "SELECT _id FROM registro_ponto WHERE inicio_trabalho IS NOT NULL AND fim_trabalho IS NULL";

    /**
     * Null at the start of each test, since JUnit creates a new instance per test; abrirPonto
     * fills it on first use.
     */
    private Promoter home;

    @Test
    public void asBatidasDoDiaEmOrdemComESemCoordenadaEAPerguntaDoIntervalo() throws Exception {
        Cenario.relogio(9, 0);
        // Punches record a coordinate, and the day includes an interval.
        Cenario.preparar("REGISTRO_PONTO_COM_COORDENADA", true, "USAR INTERVALO REGISTRO PONTO", true);
        Cenario.gps(-23.55, -46.63);
        RegistroPontoUI tela = abrirPonto();

        bater(tela, 1);
        Cenario.avancarRelogio(10);
        // Clearing the last known GPS location makes the second punch find no coordinate, so bater
        // waits for zero new rows.
        shadowOf((LocationManager) Cenario.app().getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        bater(tela, 0);
        // Waits past any progress dialog until the question dialog itself is showing.
        Cenario.aguardar(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The coordinate was not captured: registered without it, then asked interval or lunch.
        clicar(DialogInterface.BUTTON_NEGATIVE);
        clicar(DialogInterface.BUTTON_POSITIVE);
        Cenario.gps(-23.55, -46.63);
        // Punches three to six at 09:20, 09:30, 10:40 and 10:50. The third and fourth each add a
        // fix row; the fifth and sixth add none. Together with the first punch this makes the
        // three rows checked below.
        for (int batida = 3; batida <= 6; batida++) {
            Cenario.avancarRelogio(batida == 5 ? 70 : 10);
            bater(tela, batida == 3 || batida == 4 ? 1 : 0);
        }

        // The six punches fill the six columns in strictly increasing order.
        assertEquals(1, Cenario.contar("SELECT _id FROM registro_ponto WHERE inicio_trabalho < saida_intervalo AND saida_intervalo < retorno_intervalo"
                + " AND retorno_intervalo < saida_almoco AND saida_almoco < retorno_almoco AND retorno_almoco < fim_trabalho"));
        assertEquals(3, Cenario.contar("SELECT _id FROM rastreamento"));
        // After the sixth punch of the day the button is disabled.
        assertFalse(tela.findViewById(R.id.registro_ponto_ui_bt_registrar_ponto).isEnabled());
    }

    @Test
    public void senhaEBloqueioAposATolerancia() throws Exception {
        // Start 08:00, tolerance 00:15: at 08:20 the start needs LiberacaoUI.
        Cenario.relogio(8, 20);
        Cenario.preparar("USAR REGISTRO PONTO COM SENHA", true, "BLOQUEAR_REGISTRO_PONTO_APOS_TOLERANCIA", true);

        // A wrong password makes the screen finish; the correct one keeps it open.
        assertTrue(digitarSenha(abrirPonto(), "errada").isFinishing());
        RegistroPontoUI tela = digitarSenha(abrirPonto(), "PONTO123");
        assertFalse(tela.isFinishing());

        tela.findViewById(R.id.registro_ponto_ui_bt_registrar_ponto).performClick();
        clicar(DialogInterface.BUTTON_POSITIVE);
        // The start at 08:20 is refused and LiberacaoUI is requested for a result with the
        // BLOQUEIO_REGISTRO_PONTO type; no record opens.
        Intent liberacao = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(LiberacaoUI.class.getName(), liberacao.getComponent().getClassName());
        assertEquals(LiberacaoUI.BLOQUEIO_REGISTRO_PONTO.intValue(), liberacao.getIntExtra("TIPO_CALCULO_SENHA", 0));
        assertEquals(0, Cenario.contar(ABERTO));
    }

    @Test
    public void antesDoInicioRecusaEOLimiteDoDiaFechaOPontoEOAplicativo() throws Exception {
        Cenario.relogio(7, 30);
        // Starts before 08:00 are blocked, and the working day is limited to 60 minutes.
        Cenario.preparar("USAR_BLOQUEIO_PONTO", true, "BLOQUEAR_PERIODO_MAXIMO_TRABALHO_DIA", true, "PERIODO_MAXIMO_TRABALHO_DIA", 60);

        RegistroPontoUI tela = abrirPonto();
        tela.findViewById(R.id.registro_ponto_ui_bt_registrar_ponto).performClick();
        clicar(DialogInterface.BUTTON_POSITIVE);
        // The refusal message names the 08:00 start.
        assertEquals(Cenario.app().getString(R.string.erro_bloqueio_horario_inicio, "08:00"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, Cenario.contar(ABERTO));

        // At 08:30 the punch goes through; bater waits for no rastreamento row.
        Cenario.avancarRelogio(60);
        bater(abrirPonto(), 0);
        Cenario.avancarRelogio(70);
        // At 09:40, 70 minutes after the 08:30 start and past the 60-minute limit, the service's
        // alarm leads to ShutdownActivity. The record is left with saida_almoco set and
        // fim_trabalho still null.
        Cenario.dispararAlarme(RegistroPontoService.class);
        Cenario.aguardar(() -> Cenario.iniciou(ShutdownActivity.class));
        assertEquals(1, Cenario.contar("SELECT _id FROM registro_ponto WHERE saida_almoco IS NOT NULL AND fim_trabalho IS NULL"));
    }

    @Test
    public void oServicoFechaNoDiaSeguinteOPeriodoAbertoNaUltimaAtividade() throws Exception {
        Cenario.relogio(9, 0);
        Cenario.preparar("USAR_HORARIO_ULTIMA_ATIVIDADE_COMO_PONTO", true);
        bater(abrirPonto(), 0);

        // A full day later the record opened at 09:00 is still open when the service runs.
        Cenario.avancarRelogio(24 * 60);
        home = Robolectric.buildActivity(Promoter.class).setup().get();
        Cenario.dispararAlarme(RegistroPontoService.class);
        Cenario.aguardar(() -> Cenario.iniciou(ShutdownActivity.class));
        // The service closed the period by filling saida_almoco with the same value as
        // inicio_trabalho.
        assertEquals(1, Cenario.contar("SELECT _id FROM registro_ponto WHERE saida_almoco = inicio_trabalho"));
    }

    /** From the home's menu; the home opens once, at the first call. */
    private RegistroPontoUI abrirPonto() {
        if (home == null) {
            home = Robolectric.buildActivity(Promoter.class).setup().get();
        }
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.promoter_ui_menu_registro_ponto, 0);
        // The screen is built from the intent the menu started, so it gets the same extras.
        return Robolectric.buildActivity(RegistroPontoUI.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** A punch confirmed; with coordenadas > 0, waits for its fix to be saved. */
    private void bater(RegistroPontoUI tela, int coordenadas) {
        // The rows are counted before the click, so the wait targets the increase; coordenadas of
        // 0 waits for no new row.
        int rastros = Cenario.contar("SELECT _id FROM rastreamento");
        tela.findViewById(R.id.registro_ponto_ui_bt_registrar_ponto).performClick();
        clicar(DialogInterface.BUTTON_POSITIVE);
        Cenario.aguardar(() -> Cenario.contar("SELECT _id FROM rastreamento") == rastros + coordenadas);
        // Runs pending main-thread work, such as dialogs the punch opens, before the next step.
        ShadowLooper.idleMainLooper();
    }

    private RegistroPontoUI digitarSenha(RegistroPontoUI tela, String senha) {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialogo.findViewById(R.id.et_senha_limpar_dados)).setText(senha);
        // The text typed into the dialog's field is confirmed, and the screen's reaction runs when
        // the looper is idled.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return tela;
    }

    private void clicar(int botao) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
        ShadowLooper.idleMainLooper();
    }
}

/*
 * Walks the phone-linking flow under Robolectric against the in-process Backend. vincular builds
 * the Promoter home, follows each activity it starts (phone, company choice when asked,
 * confirmation, SMS code), then hands results back from the last screen to the home in reverse
 * order. The first test checks the stored IMEI and unit, the initial data load and the scheduled
 * job. The second checks the chosen company's unit and authorization. Network replies and the sync
 * thread finish later, so each check that depends on them first waits with Cenario.aguardar.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import br.com.cylavo.promoter.service.IniciaServicesJobService;
import br.com.cylavo.promoter.thread.ThreadSincroniza;
import br.com.cylavo.promoter.ui.ConfirmaVinculoUI;
import br.com.cylavo.promoter.ui.VerificaCodigoUI;
import br.com.cylavo.promoter.ui.VinculaTelefoneUI;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

/** The home opens the link screen until the phone is linked, then works without a restart. */
@RunWith(RobolectricTestRunner.class)
public class VinculoTest {

    @Test
    public void umaEmpresaVinculaERecebeACarga() throws Exception {
        // Started before vincular, whose screens send their requests to it.
        Cenario.iniciarBackend();
        // Cenario.TELEFONE is passed with no company, so vincular expects no choice dialog and
        // goes straight on to the confirmation screen.
        vincular(Cenario.TELEFONE, null);

        assertEquals(Cenario.IMEI, Utils.getPreferencia(String.class, Cenario.app(), "IMEI"));
        assertEquals("demo", Utils.getPreferencia(String.class, Cenario.app(), "UNIDADE"));
        // What onCreate left for later: the database and PromoterService, which syncs.
        Cenario.aguardar(() -> Utils.getPreferencia(Boolean.class, Cenario.app(), "CARGA_RECEBIDA") && !ThreadSincroniza.executando);
        // Every client row the backend holds must have reached the local cliente table.
        assertEquals(Backend.tabela("cliente").size(), Cenario.contar("SELECT _id FROM cliente"));
        assertEquals(Backend.configuracao().get("INTERVALO_SINCRONISMO").getAsInt(),
                (int) Utils.getPreferencia(Integer.class, Cenario.app(), "INTERVALO_SINCRONISMO"));
        JobScheduler agendador = (JobScheduler) Cenario.app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job 102 is scheduled off the test's thread, so the test waits for it instead of reading
        // it at once.
        Cenario.aguardar(() -> agendador.getPendingJob(102) != null);
        assertEquals(IniciaServicesJobService.class.getName(), agendador.getPendingJob(102).getService().getClassName());
        // The job only launches the sync; nothing would ever tell the scheduler it finished.
        assertFalse(Robolectric.buildService(IniciaServicesJobService.class).create().get().onStartJob(Shadow.newInstanceOf(JobParameters.class)));
        // Any sync still running is awaited so the test does not end while ThreadSincroniza works.
        Cenario.aguardar(() -> !ThreadSincroniza.executando);
    }

    @Test
    public void variasEmpresasPedemAEscolha() throws Exception {
        Cenario.iniciarBackend();
        // This number gets several companies from the backend, so the choice dialog appears and
        // PARCEIRA is picked from it.
        vincular("11912345678", "PARCEIRA");

        assertEquals("parceira", Utils.getPreferencia(String.class, Cenario.app(), "UNIDADE"));
        // The chosen company's bearer token, kept under the preference key AUTORIZATION.
        assertEquals("Bearer parceira-2b8e41", Utils.getPreferencia(String.class, Cenario.app(), "AUTORIZATION"));
        assertTrue(Utils.getPreferencia(Boolean.class, Cenario.app(), "SISTEMA_HABILITADO"));
    }

    /** From the home, as a person links: phone, company (when asked), confirmation, SMS code. */
    private static void vincular(String telefone, String empresa) {
        // setup takes the home through create, start and resume; with no link stored, it starts
        // VinculaTelefoneUI, which is read next from the started-activity queue.
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        Intent vincula = shadowOf(home).getNextStartedActivity();
        assertEquals(VinculaTelefoneUI.class.getName(), vincula.getComponent().getClassName());
        Activity telefoneUI = Robolectric.buildActivity(VinculaTelefoneUI.class, vincula).setup().get();
        ((EditText) telefoneUI.findViewById(R.id.vincula_telefone_ui_et_telefone)).setText(telefone);
        telefoneUI.findViewById(R.id.vincula_telefone_ui_bt_avancar).performClick();
        if (empresa != null) {
            // RetrofitCallback's ProgressDialog is an AlertDialog too.
            Cenario.aguardar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            AlertDialog escolha = ShadowAlertDialog.getLatestAlertDialog();
            int posicao = 0;
            // Searches the list for the item equal to the company name; the loop depends on that
            // name being present.
            while (!empresa.equals(escolha.getListView().getItemAtPosition(posicao))) {
                posicao++;
            }
            // Picking the item makes the phone screen go on to ConfirmaVinculoUI, which proxima
            // waits for next.
            shadowOf(escolha).clickOnItem(posicao);
        }
        Activity confirmaUI = proxima(telefoneUI, ConfirmaVinculoUI.class);
        confirmaUI.findViewById(R.id.confirma_vinculo_ui_bt_confirmar).performClick();
        Activity codigoUI = proxima(confirmaUI, VerificaCodigoUI.class);
        ((EditText) codigoUI.findViewById(R.id.verifica_codigo_ui_et_codigo)).setText(Backend.codigoSms(telefone));
        codigoUI.findViewById(R.id.verifica_codigo_ui_bt_avancar).performClick();
        // The code check replies later, so the screen finishes only after the backend accepts the
        // code.
        Cenario.aguardar(codigoUI::isFinishing);
        // Results go back from the last screen to the first, the order in which each screen
        // started the next.
        devolver(codigoUI, confirmaUI);
        devolver(confirmaUI, telefoneUI);
        // As Cenario.vincular: the asset's cities taken as loaded.
        Utils.putPreferencia(Boolean.class, Cenario.app(), "CIDADES", true);
        // The home gets its result only after CIDADES is set, so the preference is already there
        // when the home goes on.
        devolver(telefoneUI, home);
    }

    private static Activity proxima(Activity tela, Class<? extends Activity> classe) {
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity then takes it
        // off the queue.
        Cenario.aguardar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        Intent proxima = shadowOf(tela).getNextStartedActivity();
        assertEquals(classe.getName(), proxima.getComponent().getClassName());
        // The next screen is built from the intent the previous one sent, so its extras carry
        // over.
        return Robolectric.buildActivity(classe, proxima).setup().get();
    }

    /** The finished screen's result, handed to the one that started it. */
    private static void devolver(Activity tela, Activity anterior) {
        assertTrue(tela.isFinishing());
        // The screen must have set RESULT_OK before finishing; otherwise the earlier screen would
        // get a result it never produced.
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        shadowOf(anterior).receiveResult(tela.getIntent(), Activity.RESULT_OK, null);
    }
}

/*
 * Follows one device's location tracking through part of a day under Robolectric, with a
 * controlled clock and GPS fix. The home schedules job 101 for LocationJobService; running
 * LocatorService and then that job each add one rastreamento row. DesprezarRastreamentoUI then
 * opens an ignored period, during which an alarm-triggered fix is stored with desprezada = 1.
 * Closing the period records its end and a second history action. Finally the clock moves past the
 * tracking hours, and a further alarm adds no row.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;


import br.com.cylavo.promoter.asynctask.LocatorListenerAsyncTask;
import br.com.cylavo.promoter.service.LocationJobService;
import br.com.cylavo.promoter.service.LocatorService;
import br.com.cylavo.promoter.ui.DesprezarRastreamentoUI;
import br.com.cylavo.promoterandroid.R;

/**
 * Tracking from the services the home starts. Fixes come from the location manager:
 * LocatorService's task reads the GPS provider, and LocationWorker's job the fused client, which
 * Google Play services would give and ShadowFusedLocationProviderClient stands in for.
 */
@RunWith(RobolectricTestRunner.class)
public class RastreamentoTest {

    /** A device of the unit "malwee", whose fixes an ignored period marks (stubs/server/data/empresas.json). */
    private static final String TELEFONE = "11955554444";

    @Test
    @Config(shadows = {ShadowFusedLocationProviderClient.class, ShadowFusedLocationProviderClient.Disponivel.class})
    public void fixosSalvosNoHorarioEMarcadosNoPeriodoDesprezado() throws Exception {
        // 10:00 is within the tracking hours, so the first fixes are saved.
        Cenario.relogio(10, 0);
        Cenario.iniciarBackend();
        Cenario.vincular(TELEFONE);
        Cenario.receberCarga();
        Cenario.gps(-23.55, -46.63);

        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        JobScheduler jobs = Cenario.app().getSystemService(JobScheduler.class);
        // The home schedules the job asynchronously, hence the wait before its service class is
        // read.
        Cenario.aguardar(() -> jobs.getPendingJob(101) != null);
        assertEquals(LocationJobService.class.getName(), jobs.getPendingJob(101).getService().getClassName());
        Cenario.executarServico(LocatorService.class);
        Cenario.aguardar(() -> Cenario.contar("SELECT _id FROM rastreamento WHERE desprezada = 0") == 1);
        Cenario.avancarRelogio(5);               // data_hora is unique to the second
        Robolectric.buildService(LocationJobService.class).create().get().onStartJob(Shadow.newInstanceOf(JobParameters.class));
        // A total of two rows: the job's fix is added to the one the service saved.
        Cenario.aguardar(() -> Cenario.contar("SELECT _id FROM rastreamento") == 2);

        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.promoter_ui_menu_desprezar_rastreamento, 0);
        // The screen is built from the intent the menu click started, so it receives the same
        // extras.
        DesprezarRastreamentoUI tela = Robolectric.buildActivity(DesprezarRastreamentoUI.class, shadowOf(home).getNextStartedActivity()).setup().get();
        tela.findViewById(R.id.desprezar_rastreamento_ui_bt_iniciar).performClick();
        Cenario.avancarRelogio(5);
        Cenario.gps(-23.56, -46.64);
        Cenario.dispararAlarme(LocatorService.class);
        // The fix taken after the start button is stored flagged while the period is open.
        Cenario.aguardar(() -> Cenario.contar("SELECT _id FROM rastreamento WHERE desprezada = 1") == 1);

        tela.findViewById(R.id.desprezar_rastreamento_ui_bt_finalizar).performClick();
        assertEquals(1, Cenario.contar("SELECT _id FROM desprezar_rastreamento WHERE fim IS NOT NULL"));
        assertEquals(1, ((ListView) tela.findViewById(R.id.desprezar_rastreamento_ui_lv_periodos)).getAdapter().getCount());
        // Two history rows with that action, after the start and finish clicks.
        assertEquals(2, Cenario.contar("SELECT _id FROM historico_promotor WHERE acao = ?", "DESPREZAR_RASTREAMENTO"));

        // After the tracking hours (07:30-18:30) the task reads no fix.
        Cenario.avancarRelogio(10 * 60);
        // The clock went 10:00, then 10:05, then 10:10; ten more hours bring it to 20:10, past
        // 18:30.
        Cenario.gps(-23.57, -46.65);
        Cenario.dispararAlarme(LocatorService.class);
        // Waits until no LocatorListenerAsyncTask is running, so the count of three is read after
        // the task has ended and not before.
        Cenario.aguardar(() -> LocatorListenerAsyncTask.executando == 0);
        assertEquals(3, Cenario.contar("SELECT _id FROM rastreamento"));
    }
}

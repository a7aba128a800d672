/*
 * Sends device broadcasts through the app and checks that each one is logged in
 * historico_promotor. Repeated low-battery events are counted once inside a 15-minute window. The
 * test also runs TrafegoDadosService and syncs its traffic total to the Backend, then opens
 * ArmazenamentoUI and checks that its sizes are shown in MB.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;


import backend.Backend;
import br.com.cylavo.promoter.service.TrafegoDadosService;
import br.com.cylavo.promoter.ui.ArmazenamentoUI;
import br.com.cylavo.promoterandroid.R;

/** The device's events and traffic, as its receivers and TrafegoDadosService log them. */
@RunWith(RobolectricTestRunner.class)
public class DispositivoTest {

    @Test
    public void eventosUmaVezACada15MinutosTrafegoEArmazenamento() throws Exception {
        Cenario.relogio(10, 0);
        Cenario.preparar();
        Cenario.gps(-23.55, -46.63);
        // Transmitted 1000 plus received 2000 gives the 3000 expected later in acumulado_3g and in
        // the synced field d.
        ShadowTrafficStats.setMobileTxBytes(1000);
        ShadowTrafficStats.setMobileRxBytes(2000);
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();

        enviar(new Intent(Intent.ACTION_BATTERY_LOW));
        // The second alert comes at the same clock time, inside the window, so it adds no row.
        enviar(new Intent(Intent.ACTION_BATTERY_LOW));
        assertEquals(1, historico("BATERIA_BAIXA"));
        // Moving the clock 16 minutes takes it past the 15-minute window, so the next alert is
        // logged again.
        Cenario.avancarRelogio(16);
        enviar(new Intent(Intent.ACTION_BATTERY_LOW));
        assertEquals(2, historico("BATERIA_BAIXA"));

        enviar(new Intent("android.location.PROVIDERS_CHANGED"));
        // Robolectric registers a manifest receiver by its actions only: the "package:" data is left off.
        shadowOf(Cenario.app().getPackageManager()).setNameForUid(10077, "com.exemplo");
        enviar(new Intent(Intent.ACTION_PACKAGE_ADDED).putExtra(Intent.EXTRA_UID, 10077));
        enviar(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        enviar(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1, historico("GPS_MODIFICADO"));
        assertEquals(1, Cenario.contar("SELECT _id FROM historico_promotor WHERE acao = ? AND descricao_acao = ?", "PACOTE_ADICIONADO", "com.exemplo"));
        assertEquals(1, historico("CARTAO_SD_CHEIO"));
        assertEquals(1, historico("CONEXAO_INTERNET"));

        Cenario.executarServico(TrafegoDadosService.class);
        // The test polls until the service has stored the 3000 total.
        Cenario.aguardar(() -> Cenario.contar("SELECT _id FROM trafego_dados WHERE acumulado_3g = 3000") > 0);
        Cenario.sincronizar();
        JSONObject trafego = new JSONArray(Backend.recebidos("PromotorService/enviar/" + Cenario.IMEI + "/67").get(0)).getJSONObject(0);
        assertEquals(3000, trafego.getLong("d"));

        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.promoter_ui_menu_armazenamento, 0);
        ArmazenamentoUI armazenamento = Robolectric.buildActivity(ArmazenamentoUI.class, shadowOf(home).getNextStartedActivity()).setup().get();
        for (int id : new int[] {R.id.armazenamento_ui_tv_total_cartao_sd, R.id.armazenamento_ui_tv_usado_cartao_sd,
                R.id.armazenamento_ui_tv_livre_cartao_sd, R.id.armazenamento_ui_tv_pasta_repositorio}) {
            // Each size must read as an optional minus, digits, an optional decimal part and "
            // MB", such as "-12.5 MB".
            assertTrue(((TextView) armazenamento.findViewById(id)).getText().toString().matches("-?\\d+(\\.\\d+)? MB"));
        }
    }

    /**
     * Draining the main looper lets the receivers finish before the caller counts rows.
     */
    private void enviar(Intent intent) {
        Cenario.app().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private int historico(String acao) {
        return Cenario.contar("SELECT _id FROM historico_promotor WHERE acao = ?", acao);
    }
}

/*
 * Tests the Firebase messaging service and the home's start-up invoice check under Robolectric,
 * with the Cenario helpers preparing data and polling for results. The message test takes a
 * baseline count of requests to the /39 endpoint, then waits for that count to rise and for the
 * sync thread to stop. After that it checks where the token is stored. The invoice test only waits
 * for a stored preference and checks that the home stays open.
 */
package br.com.cylavo.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import br.com.cylavo.promoter.firebase.fcm.FirebaseFCMService;
import br.com.cylavo.promoter.thread.ThreadSincroniza;
import br.com.cylavo.promoter.utils.Utils;

/** FCM's messages and tokens; the invoice check the home makes at start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String TOKENS = "base-promoter-vendas/token-list/" + Cenario.IMEI;

    @Test
    public void mensagemSincronizaETokenNovoFicaGuardado() throws Exception {
        Cenario.preparar();
        Backend.tabela("fornecedor").add("I|9001|Fornecedor avisado por push|9001");
        // Baseline count of requests to that endpoint. The wait below looks for an increase over
        // this value, since preparation may already have sent some.
        int confirmacoes = Backend.recebidos("UtilService/enviar/" + Cenario.IMEI + "/39").size();
        FirebaseFCMService fcm = Robolectric.buildService(FirebaseFCMService.class).create().get();

        // The message carries an empty bundle. The test relies only on its arrival starting a sync
        // that brings fornecedor 9001 to the device.
        fcm.onMessageReceived(new RemoteMessage(new Bundle()));
        // Both conditions are needed: the request count can rise before ThreadSincroniza has
        // finished writing the tables.
        Cenario.aguardar(() -> Backend.recebidos("UtilService/enviar/" + Cenario.IMEI + "/39").size() > confirmacoes
                && !ThreadSincroniza.executando);
        assertEquals(1, Cenario.contar("SELECT _id FROM fornecedor WHERE _id = 9001"));
        // recuperaTokenAtual: the device's current token
        assertEquals(ShadowFirebaseInstanceId.TOKEN, Utils.getPreferencia(String.class, Cenario.app(), "ID_PUSH"));
        assertEquals(ShadowFirebaseInstanceId.TOKEN, DatabaseReference.getStoredValue(TOKENS));

        // A renewed token replaces both the ID_PUSH preference and the value stored under TOKENS.
        fcm.onNewToken("token-renovado");
        assertEquals("token-renovado", Utils.getPreferencia(String.class, Cenario.app(), "ID_PUSH"));
        assertEquals("token-renovado", DatabaseReference.getStoredValue(TOKENS));
    }

    /** The stand-in always finds the invoice pending: the app keeps the flag, nothing reads it. */
    @Test
    public void faturaPendenteSoFicaRegistrada() throws Exception {
        Cenario.preparar();
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();

        Cenario.aguardar(() -> Utils.getPreferencia(Boolean.class, Cenario.app(), "PENDENCIA FATURA"));
        // The stored pending flag does not make the home finish.
        assertFalse(home.isFinishing());
    }
}

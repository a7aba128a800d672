package br.com.cylavo.promoter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.Backend;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.service.PromoterService;
import br.com.cylavo.promoter.thread.ThreadSincroniza;
import br.com.cylavo.promoter.utils.RecebeCredentials;
import br.com.cylavo.promoter.utils.Utils;
import retrofit2.Retrofit;

/**
 * The device and its backend for the tests: the backend stand-in (stubs/server) started once per
 * JVM on a free port with the app pointed at it (promoter.servidor), the device linked the way the
 * app links it, the carga received through ThreadSincroniza.
 */
public class Cenario {

    /** A phone of stubs/server/data/empresas.json with one company ("demo"). */
    public static final String TELEFONE = "11987654321";
    public static final String IMEI = "0000" + TELEFONE;

    private static final long TEMPO_MAXIMO = 60000;
    private static final Set<Intent> servicosIniciados = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Backend started, back to its data files; device linked; the carga and configuration received. */
    public static void preparar() throws Exception {
        iniciarBackend();
        vincular(TELEFONE);
        receberCarga();
    }

    public static void iniciarBackend() throws Exception {
        // A sync that an earlier test left running would keep ThreadSincroniza.executando, which
        // holds back every sync of this one.
        long fim = System.currentTimeMillis() + TEMPO_MAXIMO;
        while (ThreadSincroniza.executando) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
            dormir();
        }
        System.setProperty("promoter.servidor", Backend.iniciar(0));
        Backend.reiniciar();
        servicosIniciados.clear();
        // The helper is a singleton: one an earlier test left open points at that test's files.
        try {
            PromoterDatabaseHelper.getInstance(app()).close();
        } catch (RuntimeException semUnidade) {
            // none open
        }
        // On a device Retrofit hands its answers to the main thread; it tells the device by this
        // property, which the JVM running Robolectric does not have.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * The credentials through the app's RecebeCredentials (as VinculaTelefoneUI sends them), then
     * what VerificaCodigoUI writes once the SMS code is accepted; online, as PromoterReceiver notes.
     * A phone with one company: with several, RecebeCredentials asks which in a dialog.
     */
    public static void vincular(String telefone) throws Exception {
        JSONObject dados = new JSONObject();
        dados.put("imei", "0000" + telefone);
        dados.put("versao", "6.82");
        new RecebeCredentials(app()).receber(dados, telefone);
        aguardar(() -> !Utils.getPreferencia(String.class, app(), "AUTORIZATION").isEmpty());
        Utils.putPreferencia(String.class, app(), "IMEI", "0000" + telefone);
        Utils.putPreferencia(Boolean.class, app(), "SISTEMA_HABILITADO", true);
        Utils.putPreferencia(Boolean.class, app(), "POSSUI_CONEXAO", true);
        // The cities of the asset taken as loaded: ThreadInsereCidade takes minutes under
        // Robolectric, outlives its test and then writes to, and closes, the next test's database.
        // The carga brings the cities the tests use.
        Utils.putPreferencia(Boolean.class, app(), "CIDADES", true);
    }

    /** The whole carga and the configuration, asked for as RecebeCargaUI asks. */
    public static void receberCarga() {
        Utils.putPreferencia(Boolean.class, app(), "CARGA_RECEBIDA", false);
        Utils.putPreferencia(Boolean.class, app(), "VERIFICAR_CARGA_MANUAL", true);
        sincronizar();
    }

    /** One run of ThreadSincroniza, started as PromoterService starts it, to its end. */
    public static void sincronizar() {
        new ThreadSincroniza(app(), Utils.getPreferencia(String.class, app(), "IMEI"),
                Utils.getPreferencia(Boolean.class, app(), "CONFIGURACAO")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        aguardar(() -> !ThreadSincroniza.executando);
    }

    /**
     * Runs the main thread's tasks as they fall due, and the PromoterService that the app starts
     * (as Android would; other services are left to the test), until the condition holds.
     */
    public static void aguardar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + TEMPO_MAXIMO;
        ShadowLooper principal = shadowOf(Looper.getMainLooper());
        while (!condicao.getAsBoolean()) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
            if (!principal.isIdle()) {
                principal.runOneTask();
            } else {
                dormir();
            }
            for (Intent intent : shadowOf(Main.getInstance()).getAllStartedServices()) {
                if (intent.getComponent() != null && PromoterService.class.getName().equals(intent.getComponent().getClassName()) && servicosIniciados.add(intent)) {
                    // Not through the controller's create/startCommand, which also run the main
                    // thread's pending tasks: the service starts before the next one, as on a device.
                    ServiceController<PromoterService> servico = Robolectric.buildService(PromoterService.class, intent);
                    ReflectionHelpers.callInstanceMethod(servico, "attach");
                    servico.get().onCreate();
                    servico.get().onStartCommand(intent, 0, 1);
                    // RecebeCargaAsyncTask gives a running sync 60 SystemClock.sleep(1000) to reach its
                    // carga, which Robolectric does not sleep: let it get there first, as the minute
                    // lets it on a device.
                    while (ThreadSincroniza.executando && !ThreadSincroniza.cargaReenviada && !ThreadSincroniza.processandoCarga) {
                        assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
                        dormir();
                    }
                }
            }
        }
    }

    private static void dormir() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The count of a query's rows on the app's database. */
    public static int contar(String sql, String... argumentos) {
        try (Cursor cursor = PromoterDatabaseHelper.getInstance(app()).getReadableDatabase().rawQuery(sql, argumentos)) {
            return cursor.getCount();
        }
    }

    public static Context app() {
        return Main.getAppContext();
    }
}

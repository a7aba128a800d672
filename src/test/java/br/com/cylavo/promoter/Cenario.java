package br.com.cylavo.promoter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.Manifest;
import android.app.AlarmManager;
import android.app.Service;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;


import com.google.gson.Gson;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;



import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import backend.Backend;
import br.com.cylavo.promoter.dao.ClienteDAO;
import br.com.cylavo.promoter.db.PromoterDatabaseHelper;
import br.com.cylavo.promoter.model.Cliente;
import br.com.cylavo.promoter.service.PromoterService;
import br.com.cylavo.promoter.thread.ThreadSincroniza;
import br.com.cylavo.promoter.ui.ProcuraUI;
import br.com.cylavo.promoter.utils.RecebeCredentials;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;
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
    private static final long DIA = 24 * 60 * 60 * 1000L;
    private static long deslocamento;
    private static final Set<Intent> servicosIniciados = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Backend started, back to its data files; device linked; the carga and configuration received. */
    public static void preparar() throws Exception {
        iniciarBackend();
        vincular(TELEFONE);
        receberCarga();
    }

    /** As preparar(), with these configuration values (key, value, ...) in what the backend serves. */
    public static void preparar(Object... configuracao) throws Exception {
        iniciarBackend();
        for (int i = 0; i < configuracao.length; i += 2) {
            Backend.configuracao().add((String) configuracao[i], new Gson().toJsonTree(configuracao[i + 1]));
        }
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

    /**
     * The picker (ProcuraUI) that the screen just started: the text typed and searched here, the
     * first row picked, its result handed back to the screen.
     */
    public static void escolher(Activity tela, String texto) {
        Intent intent = shadowOf(tela).getNextStartedActivity();
        ProcuraUI procura = Robolectric.buildActivity(ProcuraUI.class, intent).setup().get();
        ((EditText) procura.findViewById(R.id.procura_header_ui_ed_procurar)).setText(texto);
        procura.findViewById(R.id.procura_header_ui_ib_procurar).performClick();
        shadowOf((ListView) procura.findViewById(R.id.procura_ui_lv_lista)).performItemClick(1);
        shadowOf(tela).receiveResult(intent, shadowOf(procura).getResultCode(), shadowOf(procura).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The day (today plus dias) picked in the DatePickerFragment that the screen just opened. */
    public static Calendar escolherData(FragmentActivity tela, int dias) {
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DAY_OF_MONTH, dias);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog calendario = (DatePickerDialog) ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        calendario.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dia;
    }

    /** The count of a query's rows on the app's database. */
    public static int contar(String sql, String... argumentos) {
        try (Cursor cursor = PromoterDatabaseHelper.getInstance(app()).getReadableDatabase().rawQuery(sql, argumentos)) {
            return cursor.getCount();
        }
    }

    /** The screen that another one started, opened. */
    public static <T extends Activity> T abrir(Activity origem, Class<T> tela) {
        return Robolectric.buildActivity(tela, shadowOf(origem).getNextStartedActivity()).setup().get();
    }

    /** The screen of a home list entry. */
    public static <T extends Activity> T abrirDaHome(int entrada, Class<T> tela) {
        Promoter home = Robolectric.buildActivity(Promoter.class).setup().get();
        shadowOf((ListView) home.findViewById(R.id.promoter_ui_lv_menu)).performItemClick(entrada);
        return abrir(home, tela);
    }

    /**
     * The camera a screen started: a JPEG written to the file it asked for (EXTRA_OUTPUT, a
     * FileProvider URI whose first segment names a root of res/xml/provider_paths.xml), RESULT_OK.
     */
    public static void fotografar(Activity tela) throws IOException {
        Intent camera = shadowOf(tela).getNextStartedActivity();
        List<String> partes = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPathSegments();
        File raiz = partes.get(0).equals("files") ? app().getFilesDir()
                : partes.get(0).equals("external_files") ? app().getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
        try (OutputStream saida = new FileOutputStream(new File(raiz, String.join("/", partes.subList(1, partes.size()))))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The client search (ProcuraUI) that a button starts, answered with a client of the carga. */
    public static void escolherCliente(Activity tela, int botao, int cliente) throws Exception {
        tela.findViewById(botao).performClick();
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("CLIENTE",
                new ClienteDAO(PromoterDatabaseHelper.getInstance(app()).getWritableDatabase()).pesquisar(cliente, Cliente.COLUNAS, true)));
    }

    /**
     * The device's clock shows hora:minuto now, on a day other than Saturday (no lunch break then):
     * the default time zone is moved so, to the earlier of the two days it can be. Set it before
     * preparar, whose carga dates follow it; the next test starts on the real clock (NovoProcesso).
     */
    public static void relogio(int hora, int minuto) {
        long desejado = (hora * 60L + minuto) * 60000 - Math.floorMod(System.currentTimeMillis(), DIA);
        deslocamento = desejado > 0 ? desejado - DIA : desejado;
        avancarRelogio(0);
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            avancarRelogio(24 * 60);
        }
    }

    /**
     * The device's clock moved on by minutos (what is stored is read as that much older). The zone
     * is named GMT, an id java.time knows, for the libraries that ask it (the app does not).
     */
    public static void avancarRelogio(long minutos) {
        deslocamento += minutos * 60000;
        TimeZone.setDefault(new SimpleTimeZone((int) deslocamento, "GMT"));
    }

    /** Location on and allowed, and a GPS fix of 10 m the device has now. */
    public static void gps(double latitude, double longitude) {
        shadowOf(Main.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gerenciador = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gerenciador).setLocationEnabled(true);
        Location fixo = new Location(LocationManager.GPS_PROVIDER);
        fixo.setLatitude(latitude);
        fixo.setLongitude(longitude);
        fixo.setAccuracy(10);
        fixo.setTime(System.currentTimeMillis());
        shadowOf(gerenciador).simulateLocation(fixo);
    }

    /** Runs, as Android would, the last start the app asked of a service. */
    public static void executarServico(Class<? extends Service> classe) {
        Intent ultimo = null;
        for (Intent intent : shadowOf(Main.getInstance()).getAllStartedServices()) {
            if (intent.getComponent() != null && classe.getName().equals(intent.getComponent().getClassName())) {
                ultimo = intent;
            }
        }
        Robolectric.buildService(classe, ultimo).create().startCommand(0, 1);
    }

    /** Fires the alarm the app set for a service, then runs the service it starts. */
    public static void dispararAlarme(Class<? extends Service> classe) {
        AlarmManager alarmes = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarme : shadowOf(alarmes).getScheduledAlarms()) {
            if (classe.getName().equals(shadowOf(alarme.operation).getSavedIntent().getComponent().getClassName())) {
                shadowOf(alarmes).fireAlarm(alarme);
                executarServico(classe);
                return;
            }
        }
        throw new AssertionError("sem alarme para " + classe.getSimpleName());
    }

    /** Whether the app started this activity since the last look (the others are passed over). */
    public static boolean iniciou(Class<?> tela) {
        for (Intent intent; (intent = shadowOf(Main.getInstance()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && tela.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static Context app() {
        return Main.getAppContext();
    }
}

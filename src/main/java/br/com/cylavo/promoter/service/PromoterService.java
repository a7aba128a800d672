/*
 * Runs ThreadSincroniza at intervals by rescheduling itself through AlarmManager. Each
 * onStartCommand cancels the pending one-shot alarm, sets the next one INTERVALO_SINCRONISMO
 * minutes ahead, then calls iniciarSincronismo. That method proceeds only when the
 * SISTEMA_HABILITADO and POSSUI_CONEXAO preferences are true and the static
 * ThreadSincroniza.executando flag is false. It fills the IMEI preference from the telephony
 * services if that preference is empty, then passes it, with CONFIGURACAO, to a new
 * ThreadSincroniza on the thread pool. agendarExecucao sets a separate repeating alarm under
 * request code 2, which cancelarProximaExecucao does not touch.
 */
package br.com.cylavo.promoter.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import br.com.cylavo.promoter.db.TransactionListener;
import br.com.cylavo.promoter.thread.ThreadSincroniza;
import br.com.cylavo.promoter.utils.Utils;

import com.amazonaws.util.StringUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Serviço utilizado para realizar o sincronismo.
 */

public class PromoterService extends Service {

    private static final String TAG = TransactionListener.class.getName();
    @Override

    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The alarm is renewed before the sync checks, so the chain continues even when sync is
        // skipped. The cancel must come first, since the new alarm uses the same PendingIntent and
        // would otherwise be removed.
        cancelarProximaExecucao();
        proximaExecucao();

        // Inicia o sincronismo de arquivos e tabelas
        iniciarSincronismo();

        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("NewApi")
    private void iniciarSincronismo() {
        // Só sincroniza se o sistema estiver habilitado, houver conexão e o sincronizador não estiver em execução
        if (Utils.getPreferencia(Boolean.class, this, "SISTEMA_HABILITADO") &&
                Utils.getPreferencia(Boolean.class, this, "POSSUI_CONEXAO") &&
                !ThreadSincroniza.executando) {

            // Busca o IMEI do aparelho
            if (Utils.getPreferencia(String.class, this, "IMEI").equals("")) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                // Se for Android OREO ou superior, é necessário validar a permissão.
                if (android.os.Build.VERSION.SDK_INT >= 26 &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                    // Returning here skips sync for this run, since the IMEI preference stays
                    // empty; the alarm already set retries later.
                    return;
                }

                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    // The branch depends on this app's versionName, not on the Android version.
                    // The name must parse as a decimal such as "6.0", and the catch below handles
                    // only NameNotFoundException.
                    if (Double.valueOf(version) >= 6.0) {

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                           // In this branch the SIM line number is what gets stored under the IMEI
                           // key.
                           String IMEI = telephonyManager.getLine1Number();
                            if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) &&
                                (StringUtils.isBlank(IMEI))) {
                                SubscriptionManager manager = SubscriptionManager.from(getApplicationContext());

                                List<SubscriptionInfo> subs = manager.getActiveSubscriptionInfoList();
                                if (subs != null) {
                                    // Each pass overwrites IMEI, so the number of the last active
                                    // subscription wins; an empty list leaves the blank value.
                                    for (int i = 0; i < subs.size(); i++)
                                        IMEI = subs.get(i).getNumber();
                                }
                            }

                            // Only null is rejected, so an empty string can be stored, which the
                            // check below still treats as no IMEI.
                            if (IMEI != null)
                                Utils.putPreferencia(String.class, this, "IMEI", IMEI);
                        }

                    } else {
                        if (Utils.getPreferencia(String.class, this, "IMEI").equals("")) {

                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                // Below version 6.0 the telephony device ID is used instead.
                                String IMEI = telephonyManager.getDeviceId();
                                if (IMEI != null)
                                    Utils.putPreferencia(String.class, this, "IMEI", IMEI);
                            }
                        }
                    }
                }
                catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Se possuir o IMEI do aparelho, inicia o sincronismo.
            if (!Utils.getPreferencia(String.class, this, "IMEI").equals("")) {

                // Variaveis necessária para a sincronização
                String CHAVE_CONSULTA = Utils.getPreferencia(String.class, this, "IMEI");
                Boolean ENVIAR_CONFIGURACAO = Utils.getPreferencia(Boolean.class, this, "CONFIGURACAO");

                // The stored IMEI is passed as the key and CONFIGURACAO as the third argument. A
                // new task starts only when ThreadSincroniza.executando read false in the check
                // above.
                ThreadSincroniza mTask = new ThreadSincroniza(this, CHAVE_CONSULTA, ENVIAR_CONFIGURACAO);
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Agenda a próxima execução do Serviço.
     */
    public synchronized void proximaExecucao() {

        Intent intent = new Intent(this, PromoterService.class);
        PendingIntent pendingIntent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getService(
                    this, 0, intent,  PendingIntent.FLAG_IMMUTABLE);

        } else {

            pendingIntent = PendingIntent.getService(
                    this, 0, intent,   0);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Aguarda x minutos para ser chamado novamente.
        Calendar calendarAgendamento = Calendar.getInstance();
        // Example: with INTERVALO_SINCRONISMO at 10 and now 14:05, the alarm is set for 14:15.
        // Nothing here guards zero or negative values, which put the alarm at or before now.
        calendarAgendamento.add(Calendar.MINUTE, Utils.getPreferencia(Integer.class, this, "INTERVALO_SINCRONISMO"));

        // From Android M, setAndAllowWhileIdle lets the alarm fire during Doze; older versions use
        // plain set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendarAgendamento.getTimeInMillis(), pendingIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendarAgendamento.getTimeInMillis(), pendingIntent);

        // Stops the running instance; the alarm starts it again.
        stopService(intent);
    }

    /**
     * Cancela o agendamento futuro
     */
    public synchronized void cancelarProximaExecucao() {

        // Uses the same component, request code 0 and flags as proximaExecucao, so the rebuilt
        // PendingIntent matches and cancel removes that alarm.
        Intent notificationIntent = new Intent(this, PromoterService.class);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            pendingIntent = PendingIntent.getService(
                    this,
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);

        } else {

            pendingIntent = PendingIntent.getService(
                    this,
                    0,
                    notificationIntent,
                    0);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Repeating elapsed-realtime alarm that first fires 5 seconds from now, then every 300000 ms
     * (5 minutes). Request code 2 keeps it apart from the code-0 alarm, so cancelarProximaExecucao
     * leaves it in place.
     */
    public void agendarExecucao() {

        Intent intent = new Intent(this, PromoterService.class);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            pendingIntent  = PendingIntent.getService(this,
                    2,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {

            pendingIntent = PendingIntent.getService(this,
                    2,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        long triggerTime = SystemClock.elapsedRealtime() + (5 * 1000);   // Dispara em 5 Segundos
        long millitime = (5 * 60 * 1000);                              // Intervalo de 5 minutos
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime , millitime, pendingIntent);
    }

}

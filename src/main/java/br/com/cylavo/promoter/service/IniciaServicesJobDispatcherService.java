/*
 * Firebase JobDispatcher job, scheduled by IniciaServicesWorker on Android 6.0 (API 23) and below,
 * that launches two background tasks when preferences allow. The sync task starts only when
 * SISTEMA_HABILITADO is true, ThreadSincroniza.executando is false and the "IMEI" preference is
 * non-empty. If that preference is empty, it is first filled from the telephony APIs and saved, so
 * later runs skip the lookup. RegistroPontoAsyncTask is started independently whenever
 * USAR_REGISTRO_PONTO is true.
 */
package br.com.cylavo.promoter.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.asynctask.RegistroPontoAsyncTask;
import br.com.cylavo.promoter.thread.ThreadSincroniza;
import br.com.cylavo.promoter.utils.Utils;

import com.amazonaws.util.StringUtils;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.util.List;

public class IniciaServicesJobDispatcherService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Called before both launches, so the log entry appears even when neither task is started.
        PromoterLog.log(getApplicationContext(), "Sincronismo","Iniciando IniciaServicesJobDispatcherService");

        iniciarSincronismo();
        iniciaRegistroPontoService();

        // Returning false reports the job as done: the tasks it launched run on their own and
        // never report back to the dispatcher.
        return false;
    }

    /**
     * Returning true asks the dispatcher to reschedule the job if it is stopped before it is
     * marked finished.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }

    /**
     * Only reads and writes SharedPreferences-backed values through Utils and reads the static
     * ThreadSincroniza.executando flag. Because that flag is checked before a new task is created,
     * a sync already running blocks a second one.
     */
    private void iniciarSincronismo() {

        // Se o sistema não estiver bloqueado
        if (Utils.getPreferencia(Boolean.class,this, "SISTEMA_HABILITADO")) {

            // Se a Thread de sincronização ainda não inicializou
            if (ThreadSincroniza.executando == false) {

                // Primeira coisa, vamos obter o número do IMEI LINE_NUMBER
                if (Utils.getPreferencia(String.class,this,"IMEI").equals("")) {
                    TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

                    final int versionCode = Build.VERSION.SDK_INT;
                    // On API 26 and above, a missing READ_PHONE_NUMBERS permission ends this
                    // method with "IMEI" still empty, so no sync starts this run. onStartJob still
                    // goes on to the registro task.
                    if (versionCode >= 26 && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    try {

                        // The app's versionName must parse as a decimal, for example "6.2" gives
                        // 6.2 and takes the line-number branch. A name such as "6.1.2" makes
                        // Double.valueOf throw NumberFormatException, which the catch below does
                        // not handle.
                        String versao = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                        // Verificar o IMEI conforme a versão do APP, a partir da versão 6.0 utiliza getLine1Number()
                        if (Double.valueOf(versao) >= 6.0d) {

                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                                String number = tel.getLine1Number();

                                // A partir do Android 6.0 ou superior
                                if (versionCode >= 23 && StringUtils.isBlank(number)) {
                                    // Each loop pass overwrites number, so with two active SIMs
                                    // the second subscription's number is kept. A null list leaves
                                    // number as returned by getLine1Number.
                                    List<SubscriptionInfo> subscription = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfoList();
                                    for (int i = 0; subscription != null && i < subscription.size(); i++) {
                                        SubscriptionInfo info = subscription.get(i);
                                        number = info.getNumber();
                                    }
                                }

                                // An empty string passes this test and is stored, which leaves
                                // "IMEI" empty, so the lookup is retried on the next run.
                                if (number != null)
                                    Utils.putPreferencia(String.class,this, "IMEI", number);
                            }

                        } else {

                            if (Utils.getPreferencia(String.class,this, "IMEI").equals("")) {
                                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                                    // Used when the app version is below 6.0. The device id is
                                    // saved only when the platform returns one.
                                    String imei = tel.getDeviceId();
                                    if (imei != null) {
                                        Utils.putPreferencia(String.class,this, "IMEI", imei);
                                    }

                                }
                            }

                        }


                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // Verifica se pode continuar nesta infeliz thread
                if (Utils.getPreferencia(String.class,this,"IMEI").equals("") == false) {

                    // The identifier and the CONFIGURACAO flag are read again from preferences so
                    // the value saved above is the one passed. THREAD_POOL_EXECUTOR lets the sync
                    // run in parallel with the registro task.
                    new ThreadSincroniza(this, Utils.getPreferencia(String.class,this,"IMEI"), Utils.getPreferencia(Boolean.class,this,"CONFIGURACAO"))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }
        }
    }

    /**
     * Inicia a tarefa de registro de ponto
     */
    private void iniciaRegistroPontoService() {

        if (Utils.getPreferencia(Boolean.class,this, "USAR_REGISTRO_PONTO")) {

            AsyncTask<Void, Void, Void> taskRegistro = new RegistroPontoAsyncTask(this);

            // A freshly constructed task is PENDING, so this condition holds and a new task is
            // executed on every call where USAR_REGISTRO_PONTO is true.
            if ((taskRegistro.getStatus() == AsyncTask.Status.PENDING && taskRegistro.getStatus() == AsyncTask.Status.RUNNING) == false) {
                taskRegistro.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}

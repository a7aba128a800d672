/*
 * Platform JobScheduler job, scheduled by IniciaServicesWorker under job id 102 on API levels
 * above 23, that launches the sync and time-registration tasks. It applies the same gates as the
 * JobDispatcher version. The "IMEI" preference is filled from the telephony APIs when empty, and a
 * ThreadSincroniza run starts only when the system is enabled, no sync is running and an
 * identifier is stored. RegistroPontoAsyncTask starts whenever USAR_REGISTRO_PONTO is true,
 * regardless of the sync outcome.
 */
package br.com.cylavo.promoter.service;

import android.Manifest;
import android.app.job.JobParameters;
import android.app.job.JobService;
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

import java.util.List;

public class IniciaServicesJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Logged on every invocation, before any preference gate is evaluated.
        PromoterLog.log(getApplicationContext(), "Sincronismo","Iniciando IniciaServicesJobService");

        iniciarSincronismo();
        iniciaRegistroPontoService();

        // Returning false tells JobScheduler the job is done: the tasks it launched run on their
        // own and never report back to it.
        return false;
    }

    /**
     * Returning true asks JobScheduler to reschedule the job if the system stops it early.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }

    /**
     * The static ThreadSincroniza.executando flag is the only guard against starting overlapping
     * syncs. The identifier lookup runs only while the stored "IMEI" is empty.
     */
    private void iniciarSincronismo() {
        // Se o sistema não estiver bloqueado
        if (Utils.getPreferencia(Boolean.class,this, "SISTEMA_HABILITADO")) {

            // Se a Thread de sincronização ainda não inicializou
            if (ThreadSincroniza.executando == false) {

                // Primeira coisa, vamos obter o número do IMEI LINE_NUMBER
                if (Utils.getPreferencia(String.class,this, "IMEI").equals("")) {
                    TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

                    final int versionCode = Build.VERSION.SDK_INT;
                    // Without READ_PHONE_NUMBERS on API 26 and above, the method returns with
                    // nothing stored. The empty identifier then keeps the sync from starting until
                    // a later run has the permission.
                    if (versionCode >= 26 && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    try {

                        // versionName must be a plain decimal. For example "7.0" becomes 7.0 and
                        // takes the line-number path, while a value like "7.0.1" throws
                        // NumberFormatException, which is outside this catch.
                        String versao = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                        // Verificar o IMEI conforme a versão do APP, a partir da versão 6.0 utiliza getLine1Number()
                        if (Double.valueOf(versao) >= 6.0d) {

                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                                String number = tel.getLine1Number();

                                // A partir do Android 6.0 ou superior
                                if (versionCode >= 23 && StringUtils.isBlank(number)) {
                                    // Falls back to the SIM subscriptions only when getLine1Number
                                    // gave a blank value. The loop keeps the number of the last
                                    // subscription in the list, and a null list skips it.
                                    List<SubscriptionInfo> subscription = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfoList();
                                    for (int i = 0; subscription != null && i < subscription.size(); i++) {
                                        SubscriptionInfo info = subscription.get(i);
                                        number = info.getNumber();
                                    }
                                }

                                // A non-null but empty number is saved as empty, so the identifier
                                // is still missing and the lookup repeats on the next job run.
                                if (number != null)
                                    Utils.putPreferencia(String.class,this, "IMEI", number);
                            }

                        } else {

                            if (Utils.getPreferencia(String.class,this, "IMEI").equals("")) {
                                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                    // Path for app versions below 6.0. The device id needs
                                    // READ_PHONE_STATE and is kept only when non-null.
                                    String imei = tel.getDeviceId();
                                    if (imei != null)
                                        Utils.putPreferencia(String.class,this, "IMEI", imei);
                                }
                            }

                        }


                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // Verifica se pode continuar nesta infeliz thread
                if (Utils.getPreferencia(String.class,this, "IMEI").equals("") == false) {

                    // Preferences are read again at launch so a number saved in this same call is
                    // used. CONFIGURACAO is passed through unchanged, and the shared pool lets
                    // this task overlap the registro task.
                    new ThreadSincroniza(this, Utils.getPreferencia(String.class,this, "IMEI"), Utils.getPreferencia(Boolean.class,this, "CONFIGURACAO"))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }
        }
    }

    /**
     * Inicia a tarefa de registro de ponto
     */
    private void iniciaRegistroPontoService() {
        // This log line is written before the USAR_REGISTRO_PONTO check, so it appears even when
        // no task is started.
        PromoterLog.log(getApplicationContext(), "RegistroPonto", "WorkManager iniciou REGISTRO SERVICE");

        if (Utils.getPreferencia(Boolean.class,this, "USAR_REGISTRO_PONTO")) {

            AsyncTask<Void, Void, Void> taskRegistro = new RegistroPontoAsyncTask(this);

            // A new RegistroPontoAsyncTask is always PENDING here, so the test passes and it is
            // executed each time the preference is true.
            if ((taskRegistro.getStatus() == AsyncTask.Status.PENDING && taskRegistro.getStatus() == AsyncTask.Status.RUNNING) == false) {
                taskRegistro.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

}

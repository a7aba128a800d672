/*
 * Platform JobScheduler job, scheduled by LocationWorker under id 101 on API levels above 23, that
 * runs a location update. It shows the foreground notification when UtilsGPS allows tracking, then
 * starts LocationAndroidXAsyncTask with this service and params.
 */
package br.com.cylavo.promoter.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.util.Log;

import br.com.cylavo.promoter.asynctask.LocationAndroidXAsyncTask;
import br.com.cylavo.promoter.utils.UtilsGPS;

public class LocationJobService extends JobService {

    private static final String TAG = LocationJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "WorkManager chegou LocationJobService");

        if (UtilsGPS.podeFazerRastreamento(this)){
            UtilsGPS.criarNotificacaoPrimeiroPlano(this, false);
        }

        // Here the JobService and params go in the third and fourth arguments, while the
        // dispatcher version fills the fifth and sixth instead.
        LocationAndroidXAsyncTask backgroundTask = new LocationAndroidXAsyncTask(getApplicationContext(), null, this, params, null, null, false);
        backgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // true tells JobScheduler the work continues asynchronously, so the job holds until
        // jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}

/*
 * Firebase JobDispatcher job that runs a location update on API 23 and below. It posts a
 * foreground notification when UtilsGPS allows tracking, then hands the application context, this
 * service and params to LocationAndroidXAsyncTask on the thread pool.
 */
package br.com.cylavo.promoter.service;

import android.os.AsyncTask;
import android.util.Log;

import br.com.cylavo.promoter.asynctask.LocationAndroidXAsyncTask;
import br.com.cylavo.promoter.utils.UtilsGPS;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class LocationJobDispatcherService extends JobService {
    private static final String TAG = LocationJobDispatcherService.class.getSimpleName();

    private AsyncTask backgroundTask;

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.i(TAG, "WorkManager chegou LocationJobDispatcherService");

        if (UtilsGPS.podeFazerRastreamento(this)){
            UtilsGPS.criarNotificacaoPrimeiroPlano(this, false);
        }

        // This service and params fill the fifth and sixth constructor slots, where
        // LocationJobService passes its own in the third and fourth.
        new LocationAndroidXAsyncTask(getApplicationContext(), null, null, null, this, params, false)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Returning true keeps the job open after onStartJob returns, until jobFinished is called
        // for these params.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}

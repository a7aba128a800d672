/*
 * WorkManager worker that performs no sync work itself but schedules the job that does. On API
 * levels above 23 it registers IniciaServicesJobService with JobScheduler under id 102, needing
 * any network and persisted across reboots, unless that id is already pending. On older levels it
 * schedules IniciaServicesJobDispatcherService through FirebaseJobDispatcher. Any exception during
 * scheduling makes the worker report failure.
 */
package br.com.cylavo.promoter.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.cylavo.promoter.PromoterLog;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;

public class IniciaServicesWorker extends Worker {

    private static final String TAG = IniciaServicesWorker.class.getSimpleName();

    public IniciaServicesWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Result doWork() {

        PromoterLog.log(getApplicationContext(), "Sincronismo","Iniciando IniciaServicesWorker");

        try {
            final int versionCode = Build.VERSION.SDK_INT;

            // Greater than M means API 24 or higher, so this branch also satisfies the N
            // requirement for getPendingJob.
            if (versionCode > Build.VERSION_CODES.M) {
                JobScheduler mJobScheduler = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                ComponentName conexionServiceJob = new ComponentName(getApplicationContext(), IniciaServicesJobService.class);
                // Id 102 identifies this job in JobScheduler, where LocationWorker uses 101.
                // Scheduling again under the same id replaces the earlier job.
                JobInfo jobInfo = new JobInfo.Builder(102, conexionServiceJob)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true)
                        .build();

                // If no JobScheduler service is returned, nothing is scheduled but the worker
                // still reports success.
                if (mJobScheduler != null) {
                    // Não reagenda se o job já estiver pendente
                    if (versionCode >= Build.VERSION_CODES.N && mJobScheduler.getPendingJob(102) != null){
                        // An already pending job is left untouched, so repeated worker runs do not
                        // reset its constraints.
                        return Result.success();
                    } else {
                        mJobScheduler.schedule(jobInfo);
                    }
                }
            } else {
                // Path for API 23 and below, which needs Google Play services through
                // GooglePlayDriver.
                final FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));
                final Job job = dispatcher
                        .newJobBuilder()
                        .setService(IniciaServicesJobDispatcherService.class)
                        .setTag("Worker-Service")
                        .setTrigger(Trigger.executionWindow(0, 5))
                        .setReplaceCurrent(true)
                        .build();
                // Window 0 to 5 seconds asks for a run almost immediately. setReplaceCurrent
                // replaces any job with the "Worker-Service" tag, and mustSchedule throws on
                // failure, which the catch turns into Result.failure().
                dispatcher.mustSchedule(job);
            }

            return Result.success();
        } catch (Exception e) {
            // Any exception from JobScheduler or the dispatcher ends up here and is reported to
            // WorkManager without being logged.
            return Result.failure();
        }
    }
}

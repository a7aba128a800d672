/*
 * WorkManager worker that schedules the periodic location job instead of doing location work
 * itself. On API levels above 23 it registers LocationJobService with JobScheduler under id 101,
 * with any network and persistence across reboots, skipping this when the job is already pending.
 * On 23 and below it schedules LocationJobDispatcherService through FirebaseJobDispatcher with a 0
 * to 10 second window. Scheduling exceptions become Result.failure(). showNotification is a
 * separate helper that posts one notification on a "default" channel.
 */
package br.com.cylavo.promoter.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.cylavo.promoterandroid.R;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;

public class LocationWorker extends Worker {
    /**
     * Tag for the dispatcher job; setReplaceCurrent replaces any job already holding this tag.
     */
    private static final String WORKER_LOCATION = "Worker-Location";
    private static final String TAG = LocationWorker.class.getSimpleName();

    public LocationWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Result doWork() {
        Log.i(TAG, "WorkManager chegou doWork JobScheduler/FirebaseJobDispatcher");

        try {
            final int versionCode = Build.VERSION.SDK_INT;

            // Only API 24 and above take this branch, so the later N check always holds here.
            if (versionCode > Build.VERSION_CODES.M) {
                JobScheduler mJobScheduler = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                ComponentName conexionServiceJob = new ComponentName(getApplicationContext(), LocationJobService.class);
                // Job id 101 is distinct from the 102 used by IniciaServicesWorker, so the two
                // jobs do not replace each other.
                JobInfo jobInfo = new JobInfo.Builder(101, conexionServiceJob)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true)
                        .build();

                // A null scheduler means nothing is scheduled, yet the method still falls through
                // to success.
                if (mJobScheduler != null) {
                    // Não reagenda se o job já estiver pendente
                    if (versionCode >= Build.VERSION_CODES.N && mJobScheduler.getPendingJob(101) != null){
                        return Result.success();
                    } else {
                        mJobScheduler.schedule(jobInfo);
                    }
                }
            } else {
                // Pre-API-24 fallback that depends on Google Play services through
                // GooglePlayDriver.
                final FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));
                final Job job = dispatcher
                        .newJobBuilder()
                        .setService(LocationJobDispatcherService.class)
                        .setTag(WORKER_LOCATION)
                        .setTrigger(Trigger.executionWindow(0, 10))
                        .setReplaceCurrent(true)
                        .build();
                // mustSchedule throws when scheduling fails, and the catch below turns that into
                // Result.failure().
                dispatcher.mustSchedule(job);
            }

            Log.i(TAG, "WorkManager chegou trabalhando...");
            return Result.success();
        } catch (Exception e) {
            return Result.failure();
        }
    }

    /**
     * Posts one notification with the given title and text. Because the notification id is fixed
     * at 1, each call replaces the notification from the previous call.
     */
    private void showNotification(String title, String text) {
        String channelId = "default";
        String description = "Default";

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Needed on Android 8.0 and above, where a notification without a channel is not
            // shown. Creating a channel that already exists does not create a second one.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, description, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_launcher);

        Notification notification = builder.build();
        // Id 1 is shared by every notification from this method, so at most one is visible at a
        // time.
        notificationManager.notify(1, notification);
    }
}

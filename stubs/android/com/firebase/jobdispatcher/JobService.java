// Stand-in for com.firebase:firebase-jobdispatcher, which no registry serves: a started Service
// that runs onStartJob for every start command sent by FirebaseJobDispatcher, and stops when the
// job is finished (onStartJob returning false, or jobFinished).
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tag = intent != null ? intent.getStringExtra(EXTRA_TAG) : null;
        JobParameters parameters = new JobParameters(tag, startId);
        if (!onStartJob(parameters)) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (needsReschedule) {
            startService(new Intent(this, getClass()).putExtra(EXTRA_TAG, job.tag));
        }
        stopSelf(job.startId);
    }
}

// Stand-in for com.firebase:firebase-jobdispatcher, which no registry serves: scheduling a job
// starts its JobService with Context.startService, at the start of the trigger's window (at once
// for a window opening at 0). The window is not repeated.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class FirebaseJobDispatcher {

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        final Intent intent = new Intent(context, job.service).putExtra(JobService.EXTRA_TAG, job.tag);
        if (job.trigger.windowStart <= 0) {
            if (context.startService(intent) == null) {
                throw new IllegalStateException("Serviço não encontrado: " + job.service.getName());
            }
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startService(intent);
                }
            }, job.trigger.windowStart * 1000L);
        }
    }
}

// Stand-in for com.firebase:firebase-jobdispatcher, which no registry serves: the driver only
// carries the Context that FirebaseJobDispatcher starts the job services with.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}

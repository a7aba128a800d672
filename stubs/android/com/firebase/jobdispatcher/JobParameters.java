// Stand-in for com.firebase:firebase-jobdispatcher, which no registry serves: the parameters of
// one run of a JobService (the job's tag and the start id of the command that began the run).
package com.firebase.jobdispatcher;

public final class JobParameters {

    final String tag;
    final int startId;

    JobParameters(String tag, int startId) {
        this.tag = tag;
        this.startId = startId;
    }
}

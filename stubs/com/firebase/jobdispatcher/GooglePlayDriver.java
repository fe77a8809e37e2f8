/*
 * Stand-in for firebase-jobdispatcher's GooglePlayDriver. Without Play services, it starts the
 * job's JobService at once with the job's tag, as the scheduler would when the job's (empty)
 * constraints are met.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public final class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public int schedule(Job job) {
        Intent intent = new Intent(context, job.getService());
        intent.putExtra(JobService.EXTRA_TAG, job.getTag());
        context.startService(intent);
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}

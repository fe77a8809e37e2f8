/*
 * Stand-in for firebase-jobdispatcher's JobService: a Service that runs onStartJob for each start
 * it gets from a driver, and stops itself when the job says it has no more work.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.tag";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String tag = intent == null ? null : intent.getStringExtra(EXTRA_TAG);
        boolean moreWork = onStartJob(new JobParameters() {
            @Override
            public String getTag() {
                return tag;
            }
        });
        if (!moreWork) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.elverix.gluon.feature.main;

import com.elverix.gluon.common.push.PushTokenManager;

/**
 * Runnable that uploads any push token still waiting to be sent.
 */
final class MainActivity$1 implements Runnable {
    final MainActivity activity;

    MainActivity$1(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        PushTokenManager.uploadPendingToken();
    }
}

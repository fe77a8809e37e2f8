package com.elverix.gluon.common.util;

import android.os.SystemClock;

/**
 * The server's clock in milliseconds: the server time GameConfigSync last estimated, moved on by
 * the device's monotonic clock. Until the first estimate it is the device clock.
 */
public final class ServerTime {

    /** Server time in ms at startElapsedRealtime; 0 until GameConfigSync sets it. */
    public static volatile long startTimeMillis;
    public static volatile long startElapsedRealtime;

    private ServerTime() {}

    public static long now() {
        long start = startTimeMillis;
        if (start <= 0) {
            return System.currentTimeMillis();
        }
        return start + (SystemClock.elapsedRealtime() - startElapsedRealtime);
    }
}

/*
 * Reports connectivity through the system ConnectivityManager, preferring the active network and
 * falling back to any other connected one. isConnected first consults a static cached state and
 * queries the system only when none is set, whereas isNetworkConnected always queries.
 */
package com.elverix.gluon.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elverix.gluon.base.GluonApplication;

public class NetworkUtils {

    private static NetworkUtils.NetworkState cachedState;
    private static boolean online;

    public final static class NetworkState {
        public boolean connected;
    }

    /**
     * The cache is re-read under the class lock before its flag is returned; when it is null, the
     * live query below decides.
     */
    public static boolean isConnected() {
        if (cachedState != null) {
            synchronized (NetworkUtils.class) {
                if (cachedState != null) {
                    return cachedState.connected;
                }
            }
        }

        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns null when there is no connectivity service or an exception occurs. Otherwise it
     * returns the active network, replaced by the first connected entry of getAllNetworkInfo when
     * the active one is missing or disconnected.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        NetworkInfo netInfo = null;
        try {
            Context ctx = GluonApplication.instance.getApplicationContext();
            ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null)
                return null;

            netInfo = conn.getActiveNetworkInfo();
            // Fall back to any other connected network
            if (netInfo == null || !netInfo.isConnected()) {
                NetworkInfo[] netInfoAll = conn.getAllNetworkInfo();
                if (netInfoAll != null) {
                    for (int i = 0; i < netInfoAll.length; i++) {
                        if (netInfoAll[i] != null && netInfoAll[i].isConnected()) {
                            netInfo = netInfoAll[i];
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return netInfo;
    }
}

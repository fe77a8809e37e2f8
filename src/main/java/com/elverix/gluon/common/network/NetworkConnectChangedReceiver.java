/*
 * Turns connectivity broadcasts into onConnected and onDisconnected calls on registered listeners,
 * held in the one shared instance returned by getInstance. onReceive checks
 * NetworkUtils.isNetworkConnected and updates isConnected to decide which callback to fire.
 */
package com.elverix.gluon.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.NetworkUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    public interface ConnectivityListener {
        void onConnected();

        void onDisconnected();
    }

    private static NetworkConnectChangedReceiver INSTANCE = new NetworkConnectChangedReceiver();

    /**
     * Copy-on-write lets addListener and removeListener run while onReceive iterates, without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ConnectivityListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts true, so the first disconnected broadcast after creation does notify listeners.
     */
    private boolean isConnected = true;

    public static NetworkConnectChangedReceiver getInstance() {
        return INSTANCE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLogger.debug("NetworkConnectChangedRe", "");
        // Unlike the disconnect branch, onConnected fires on every connected broadcast, even when
        // already connected.
        if (NetworkUtils.isNetworkConnected()) {
            isConnected = true;
            FileLogger.debug("NetworkConnectChangedRe", "");
            for (ConnectivityListener listener : listeners) {
                listener.onConnected();
            }
        } else {
            FileLogger.debug("NetworkConnectChangedRe", "");
            // Notify only on the transition from connected to disconnected.
            if (isConnected) {
                isConnected = false;
                for (ConnectivityListener listener : listeners) {
                    listener.onDisconnected();
                }
            }
        }
    }

    public final void addListener(final ConnectivityListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(final ConnectivityListener listener) {
        listeners.remove(listener);
    }
}

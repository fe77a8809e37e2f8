/*
 * Reacts to connectivity-change broadcasts by rebuilding the cached network snapshot that
 * NetworkUtils answers its queries from. A TaskChain is built around one NetworkState object: a
 * pre action clears the cache, the main task fills the state by querying the system, and a post
 * action stores that same state as the new cache. The whole chain is posted to the main thread
 * instead of running inside onReceive.
 */
package com.elverix.framework.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elverix.framework.utils.concurrent.task.TaskChain;
import com.elverix.gluon.common.i.MainThreadUtil;

public class NetworkStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A null context or intent ends handling with no change to the cache.
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        // Only the connectivity action is handled; any other action leaves the cache untouched.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Final and shared by the runnables: the main task writes its fields and the post
            // action publishes this same object.
            final NetworkUtils.NetworkState state = new NetworkUtils.NetworkState();
            TaskChain.Builder builder = TaskChain.create(new Runnable() {
                @Override
                public final void run() {
                    // Each of these getters returns cached fields while NetworkUtils' cache is
                    // non-null, so they only reach the system while the cache is cleared.
                    state.info = NetworkUtils.getActiveNetworkInfo(context);
                    state.connected = NetworkUtils.isConnected(context);
                    state.type = NetworkUtils.getNetworkType(context);
                    state.available = NetworkUtils.isAvailable(context);
                    state.wifi = NetworkUtils.isOnWifi(context);
                    state.typeName = NetworkUtils.getNetworkName(context);
                }
            });
            // Drop the cached state so the task above reads fresh values
            TaskChain.setPreAction(builder.chain, new Runnable() {
                @Override
                public final void run() {
                    NetworkUtils.setCache((NetworkUtils.NetworkState) null);
                }
            });
            TaskChain.setPostAction(builder.chain, new Runnable() {
                @Override
                public final void run() {
                    // Once published, later NetworkUtils queries are answered from this object
                    // without asking the ConnectivityManager.
                    NetworkUtils.setCache(state);
                }
            });
            TaskChain chain = builder.chain;
            // The chain is handed over as a Runnable, so none of its steps run on the broadcast
            // call itself.
            MainThreadUtil.postToMainThread(chain);
        }
    }
}

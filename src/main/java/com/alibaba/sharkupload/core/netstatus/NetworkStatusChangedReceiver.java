/*
 * Broadcast receiver that passes each broadcast's context to NetworkStatusMonitor so the cached
 * network type is detected again.
 */
package com.alibaba.sharkupload.core.netstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkStatusMonitor.onNetworkChanged(context);
    }

    /**
     * Marker interface with no methods; NetworkStatusMonitor keeps registered instances in its
     * listener list.
     */
    public interface StatusListener {
    }

}

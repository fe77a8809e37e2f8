/*
 * Callbacks from GameSyncCore, posted to the main thread, for retry waits, retry signals and lost
 * network.
 */
package com.elverix.gluon.common.service.farmgame.sync;

public interface SyncListener {

    public void onRetry();

    public void onReset();

    public void onNoNetwork();

}

/*
 * Request callback that records failure in a caller-owned one-element array. An error sets flag[0]
 * to 0, and success leaves it unchanged.
 */
package com.elverix.gluon.feature.othergames;

import com.elverix.gluon.common.network.RequestCallback;

import java.util.Map;

public final class GameRequestCallback implements RequestCallback {

    final GameRequestState state;
    /**
     * An array, so the caller sees the value written here.
     */
    final int[] flag;

    public GameRequestCallback(GameRequestState state, int[] flag) {
        this.state = state;
        this.flag = flag;
    }

    @Override
    public void onSuccess(int requestId, String response, int duration, Map<String, Object> extras) {
    }

    @Override
    public void onError(int requestId, Exception e, Map<String, Object> extras) {
        flag[0] = 0;
    }
}

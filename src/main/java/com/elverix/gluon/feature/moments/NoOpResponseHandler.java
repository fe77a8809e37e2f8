/*
 * Implements RequestCallback with success and error methods that ignore every argument, for
 * requests whose outcome needs no handling. It only keeps a reference to the MomentRepository
 * passed to its constructor.
 */
package com.elverix.gluon.feature.moments;

import com.elverix.gluon.common.network.RequestCallback;

import java.util.Map;

/**
 * The No-Operation response handler.
 * It does nothing.
 */
final class NoOpResponseHandler implements RequestCallback {
    NoOpResponseHandler(MomentRepository repository) {
        this.repository = repository;
    }

    /**
     * 发起请求的MomentRepository
     */
    final MomentRepository repository;

    @Override
    public void onSuccess(int requestCode, String response, int total, Map<String, Object> ext) {
    }

    @Override
    public void onError(int requestCode, Exception exception, Map<String, Object> ext) {
    }
}

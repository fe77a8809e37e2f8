/*
 * Passes only the error map of a failed FarmGameService callback to
 * FarmPresenter.handleErrorReason. The reason code and message arguments are ignored.
 */
package com.elverix.gluon.feature.game;

import com.elverix.gluon.common.service.VarargsEventSink;

import java.util.Map;

final class ErrorReasonSink extends VarargsEventSink {
    final FarmPresenter presenter;

    ErrorReasonSink(FarmPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onEvent(int reason, String message, Map<String, Object> r) {
        presenter.handleErrorReason(r);
    }
}

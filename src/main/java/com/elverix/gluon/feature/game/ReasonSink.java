/*
 * Error-only sink. Success is ignored and failure maps go to handleErrorReason. FarmPresenter uses
 * it when reaping friend plots at index 15 and above.
 */
package com.elverix.gluon.feature.game;

import com.elverix.gluon.common.service.EventSink;

import java.util.Map;

final class ReasonSink implements EventSink {
    final FarmPresenter presenter;

    ReasonSink(FarmPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onEvent(Object... args) {
    }

    @Override
    public void onEvent(int reason, String message, Map<String, Object> r) {
        presenter.handleErrorReason(r);
    }
}

/*
 * Wraps an optional EventSink. Success arguments pass straight through. On failure,
 * FarmPresenter.handleErrorReason runs first, and the wrapped callback then receives the same
 * reason, message and map. With a null callback the sink only reports errors.
 */
package com.elverix.gluon.feature.game;

import com.elverix.gluon.common.service.EventSink;

import java.util.Map;

final class ForwardingSink implements EventSink {
    final FarmPresenter presenter;
    final EventSink callback;

    ForwardingSink(FarmPresenter presenter, EventSink callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void onEvent(Object... args) {
        if (callback != null) {
            callback.onEvent(args);
        }
    }

    @Override
    public void onEvent(int reason, String message, Map<String, Object> r) {
        presenter.handleErrorReason(r);
        if (callback != null) {
            callback.onEvent(reason, message, r);
        }
    }
}

/*
 * Wraps an EventSink. Failure events go first to the farm presenter's handleErrorReason and are
 * then forwarded. Success events go straight through, and a null next is skipped.
 */
package com.elverix.gluon.feature.game.storage;

import com.elverix.gluon.common.service.EventSink;

import java.util.Map;

final class ForwardingEventSink implements EventSink {

    final EventSink next;
    final StoragePresenter presenter;

    ForwardingEventSink(StoragePresenter presenter, EventSink next) {
        this.presenter = presenter;
        this.next = next;
    }

    @Override
    public void onEvent(Object... args) {
        if (next != null) next.onEvent(args);
    }

    @Override
    public void onEvent(int code, String message, Map<String, Object> ext) {
        if (presenter.farmPresenter != null) presenter.farmPresenter.handleErrorReason(ext);
        if (next != null) {
            next.onEvent(code, message, ext);
        }
    }
}

/*
 * Callback for the initial farm load. Success re-reads and redraws the farm through
 * onStaminaChanged. Failure goes to handleErrorReason, which may show the no-network toast or the
 * retry dialog.
 */
package com.elverix.gluon.feature.game;

import com.elverix.gluon.common.service.EventSinkBase;

import java.util.Map;

final class LoadSink extends EventSinkBase {
    final FarmPresenter presenter;

    LoadSink(FarmPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onEvent(Object... args) {
        presenter.onStaminaChanged();
    }

    @Override
    public void onEvent(int reason, String message, Map<String, Object> r) {
        presenter.handleErrorReason(r);
    }
}

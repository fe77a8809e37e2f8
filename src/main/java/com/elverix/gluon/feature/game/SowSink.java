/*
 * Result sink for a sow request. Success redraws the lands through the presenter's view, sets the
 * shared flag to true and dispatches the EVENT_SOW guide event. Failure passes the map to
 * handleErrorReason and sets the flag to false, so the caller's AtomicBoolean holds the last
 * outcome.
 */
package com.elverix.gluon.feature.game;

import com.elverix.gluon.common.overlay.GuideEvent;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.service.EventSink;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class SowSink implements EventSink {
    final FarmPresenter presenter;
    final AtomicBoolean flag;

    SowSink(FarmPresenter presenter, AtomicBoolean flag) {
        this.presenter = presenter;
        this.flag = flag;
    }

    @Override
    public void onEvent(Object... args) {
        presenter.farmView.refreshLands();

        flag.set(true);

        GuideManager.getInstance().dispatchEvent(GuideEvent.create(FarmPresenter.EVENT_SOW));
    }

    @Override
    public void onEvent(int reason, String message, Map<String, Object> r) {
        presenter.handleErrorReason(r);
        flag.set(false);
    }
}

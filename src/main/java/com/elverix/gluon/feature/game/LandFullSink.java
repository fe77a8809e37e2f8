/*
 * Failure sink. It clears a caller-owned AtomicBoolean, then shows the fs_land_full toast when the
 * map's "reason" equals -4. Success does nothing and leaves the flag unchanged.
 */
package com.elverix.gluon.feature.game;

import com.uc.gluon.R;
import com.elverix.gluon.common.service.EventSink;
import com.elverix.gluon.common.widgets.ToastUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class LandFullSink implements EventSink {
    final FarmPresenter presenter;
    final AtomicBoolean flag;

    LandFullSink(FarmPresenter presenter, AtomicBoolean flag) {
        this.presenter = presenter;
        this.flag = flag;
    }

    @Override
    public void onEvent(Object... args) {
    }

    @Override
    public void onEvent(int reason, String message, Map<String, Object> r) {
        flag.set(false);
        if (r == null) {
            return;
        }
        if (r.containsKey("reason")) {
            // There is no instanceof check here, unlike in handleErrorReason, so the value must be
            // a non-null Integer.
            int v = (int) r.get("reason");
            if (v == -4) {
                ToastUtils.showResource(R.string.fs_land_full);
            }
        }
    }
}

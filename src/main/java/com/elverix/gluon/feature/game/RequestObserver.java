/*
 * Observer that redraws the FarmReceiveView's request whenever the observed value changes,
 * ignoring the value itself.
 */
package com.elverix.gluon.feature.game;

import androidx.lifecycle.Observer;

final class RequestObserver implements Observer {
    final FarmReceiveView receiveView;

    RequestObserver(FarmReceiveView receiveView) {
        this.receiveView = receiveView;
    }

    @Override
    public final void onChanged(Object data) {
        this.receiveView.showRequest();
    }
}

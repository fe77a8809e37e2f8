/*
 * Touch listener that declines the FarmReceiveView's shown request when a right swipe is detected
 * on its view.
 */
package com.elverix.gluon.feature.game;

final class DeclineSwipeListener extends FarmReceiveView.SwipeTouchListener {
    final FarmReceiveView receiveView;

    DeclineSwipeListener(FarmReceiveView receiveView) {
        this.receiveView = receiveView;
    }

    @Override
    public final void onSwipeRight() {
        this.receiveView.declineRequest();
    }
}

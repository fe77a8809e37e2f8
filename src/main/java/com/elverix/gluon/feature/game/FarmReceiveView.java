/*
 * Shows one incoming help request at a time, taken from farmController.peekCrop(): a bouncing
 * arrow, a panel with the requester, the good and a countdown, plus accept and close actions.
 * Accepting calls service.queryShop; declining, by close button, countdown end or a right swipe,
 * calls service.queryWarehouse, and each success calls showRequest again to show whatever peekCrop
 * returns next. currentRequest holds the request on screen, and declineRequest acts on it rather
 * than on peekCrop. The countdown and arrow tasks are posted on their views, and showRequest
 * removes them before posting again.
 */
package com.elverix.gluon.feature.game;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.ServerTime;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.farmdata.GameProfile;

import java.util.Map;

public final class FarmReceiveView implements View.OnClickListener {
    ImageView arrowImage;
    ImageView iconImage;
    TextView tipText;
    TextView nameText;
    TextView countdownText;
    FrameLayout tipPanel;
    ImageView requesterAvatar;
    ImageView helperAvatar;
    GameProfile farmController;
    FarmGameService service;
    FarmPresenter landFullHandler;
    /**
     * Arrow bounce distance in pixels; the arrow swings between one and two of these above its
     * rest position.
     */
    private int bounceOffset = (int) DensityUtil.dpToPx(5.0F);
    /**
     * Request now on screen; while peekCrop keeps returning it, showRequest leaves everything as
     * it is.
     */
    private GridKey currentRequest = null;

    /**
     * Posted 3 s after each redraw in showRequest; stops the bounce and hides the arrow.
     */
    private Runnable hideArrowTask = new Runnable() {
        @Override
        public void run() {
            if (arrowImage != null) {
                arrowImage.animate().cancel();
                arrowImage.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Seconds left on the shown request, set by showRequest and counted down by countdownTask.
     */
    private long remainingSeconds = 0;

    /**
     * Runs once a second and reposts itself until the count reaches zero, then declines. A start
     * of 125 shows 02:05, then 02:04 on the first tick; a start already at or below zero declines
     * on the first tick.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            if (remainingSeconds <= 0) {
                declineRequest();
            } else {
                if (countdownText != null) {
                    countdownText.setText(String.format("%02d:%02d", remainingSeconds / 60, remainingSeconds % 60));
                    countdownText.postDelayed(this, 1000);
                }
            }
        }
    };

    public final void showRequest() {
        GridKey request = farmController.peekCrop();
        // Equal requests, by reference or by equals, return early so repeated observer calls do
        // not restart the arrow or the countdown.
        if (request == currentRequest || (request != null && request.equals(currentRequest))) {
            return;
        }
        if (currentRequest != null && currentRequest.equals(request)) {
            return;
        }

        currentRequest = request;

        // The bounce restarts for every new request, a null one included, which still shows the
        // arrow while the panel is hidden.
        arrowImage.animate().cancel();
        arrowImage.removeCallbacks(hideArrowTask);
        arrowImage.setVisibility(View.VISIBLE);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(arrowImage, "translationY", -bounceOffset, -bounceOffset * 2);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setRepeatCount(-1); // 无限循环
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.setDuration(1000);
        objectAnimator.start();

        arrowImage.postDelayed(hideArrowTask, 3000);

        // The old countdown is removed before a new one is posted, so two ticks never run side by
        // side.
        countdownText.removeCallbacks(countdownTask);

        if (request == null) {
            tipPanel.setVisibility(View.GONE);
        } else {
            tipPanel.setVisibility(View.VISIBLE);
            // anim
            tipPanel.clearAnimation();
            tipPanel.startAnimation(AnimationUtils.loadAnimation(tipPanel.getContext(), R.anim.view_right_to_left));
            // icon
            ImageLoader.loadUrl(request.image, requesterAvatar);
            // name
            nameText.setText(request.title);
            // tip
            GoodType good = GameConfig.getInstance().getGoodById(request.column + "");
            // request.layer fills the first placeholder of the tip string and the seed name the
            // second; with no matching good the icon and tip keep their previous content.
            if (good != null) {
                ImageLoader.loadUrlNoPlaceholder(good.productIcon, helperAvatar);
                tipText.setText(String.format(GluonApplication.instance.getString(R.string.receive_help_tip),  request.layer, good.seedName));
            }

            // a request stays open for one hour after its time
            remainingSeconds = (request.time + 3600000L - ServerTime.now()) / 1000;
            // Example: a request time five minutes ago gives (3600000 - 300000) / 1000 = 3300 s,
            // shown as 55:00.
            countdownText.setText(String.format("%02d:%02d", remainingSeconds / 60, remainingSeconds % 60));
            countdownText.postDelayed(countdownTask, 1000);
        }
    }

    /**
     * The close button declines; the good, time and hand views accept the request peekCrop returns
     * at the moment of the tap.
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.receive_close_btn) {
            declineRequest();
        } else if (id == R.id.receive_good || id == R.id.receive_time || id == R.id.receive_hand) {
            GridKey request = farmController.peekCrop();
            if (request == null) {
                return;
            }

            // Accepting is refused when request.layer plus the items already held would exceed
            // energy: layer 3 with 8 items and energy 10 gives 11 > 10, so checkWarehouseSpace
            // runs instead.
            if (request.layer + farmController.items.size() > farmController.energy) {
                landFullHandler.checkWarehouseSpace();
                return;
            }

            EventSinkBase listener = new EventSinkBase() {

                @Override
                public void onEvent(Object... data) {
                    showRequest();
                }

                @Override
                public void onEvent(int code, String message, Map<String, Object> data) {
                    ToastUtils.show("receive fail,please retry");
                }
            };
            // peekCrop is read again here; success shows the next request, failure only shows a
            // toast.
            service.queryShop(farmController.peekCrop().row, listener);
        }
    }

    /**
     * Does nothing when no request is shown; on success the next request is shown, and a failure
     * gives no feedback and leaves the same request on screen.
     */
    final void declineRequest() {
        GridKey request = currentRequest;
        if (request == null) {
            return;
        }

        service.queryWarehouse(request.row, new EventSinkBase() {
            @Override
            public void onEvent(Object... data) {
                showRequest();
            }

            @Override
            public void onEvent(int code, String message, Map<String, Object> data) {

            }
        });
    }
    /**
     * Reports a right fling: on release or cancel, the horizontal velocity, in pixels per second
     * and capped at the maximum fling velocity, must beat both the minimum fling velocity and 50,
     * and the finger must have moved over 100 pixels since the down event. A fast enough move from
     * x 40 to x 200 calls onSwipeRight; the same move to the left calls nothing but still returns
     * true.
     */
    abstract static class SwipeTouchListener implements View.OnTouchListener {
        private MotionEvent downEvent;
        private int minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
        private int maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        private VelocityTracker velocityTracker;

        public abstract void onSwipeRight();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            boolean handled = false;
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                // Each down keeps its own copy of the event, recycling the copy from the previous
                // gesture.
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(event);
            } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                final VelocityTracker tracker = velocityTracker;
                int pointerId = event.getPointerId(0);
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                tracker.getYVelocity(pointerId);
                float velocityX = tracker.getXVelocity(pointerId);
                FileLogger.debug("FarmReceiveView", "Math.abs(velocityX)=" + Math.abs(velocityX) + ",mMinimumFlingVelocity=" + minFlingVelocity);
                if (Math.abs(velocityX) > minFlingVelocity) {
                    try {
                        float diffX = event.getX() - downEvent.getX();
                        FileLogger.debug("FarmReceiveView", "diffX=" + diffX + ",velocityX=" + velocityX);
                        if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 50) {
                            if (diffX > 0) {
                                // right scroll
                                onSwipeRight();
                            }
                            handled = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The tracker is released after every gesture and obtained again on the next
                // event.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

            }
            return handled;
        }
    }
}

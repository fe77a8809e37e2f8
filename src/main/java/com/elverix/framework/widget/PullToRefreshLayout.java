/*
 * ViewGroup that turns a downward pull on a scrollable target into a refresh gesture, showing
 * progress with a CircularLoadingView pinned at its top center. A small state machine drives it: 0
 * idle, 1 dragging, 2 refreshing. onInterceptTouchEvent waits for a mostly vertical pull past the
 * touch slop while the target cannot scroll up, then onTouchEvent grows, moves and fades in the
 * arc with the pull. Releasing past the threshold calls the OnRefreshListener and plays an entry
 * animation followed by an endless spin until setRefreshing(false) or detachment resets it.
 * setPullTargetView must be called before touches arrive.
 */
package com.elverix.framework.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullToRefreshLayout extends ViewGroup {
    /**
     * -1 until an ACTION_DOWN records a pointer; findPointerIndex returns a negative index for an
     * unknown id, so such moves are skipped.
     */
    private int activePointerId = -1;
    private int indicatorSize;
    /**
     * Shrinks the indicator from scale 1 to 0 when a refresh ends; cancelled when a new drag or
     * refresh starts.
     */
    private ValueAnimator resetAnimator;
    /**
     * Current entry or spin animation; replaced by the spin once the entry finishes, and cancelled
     * and cleared on reset.
     */
    Animator refreshAnimator = null;
    private View pullTarget = null;
    private SwipeRefreshLayout.OnRefreshListener refreshListener = null;
    private CircularLoadingView loadingView;
    /**
     * Set while dragging once progress goes past 1; on release it decides whether a refresh
     * starts.
     */
    private boolean thresholdReached = false;
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    /**
     * Movement accumulated since the last reset; the X total only serves to check that the pull is
     * more vertical than sideways.
     */
    private float totalDragX = 0.0f;
    private float totalDragY = 0.0f;
    /**
     * Indicator travel at full progress, 50dp; the finger must move twice this far because
     * progress uses half the drag.
     */
    private float maxPullDistance = 0.0f;
    /**
     * Resting translation of the indicator while refreshing.
     */
    private float refreshOffset = 0.0f;
    /**
     * 0 idle, 1 dragging, 2 refreshing.
     */
    int state = 0;
    private int touchSlop;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, (byte) 0);
    }

    /**
     * The byte parameter only gives this constructor its own signature; its value is never read.
     */
    public PullToRefreshLayout(Context context, AttributeSet attributeSet, byte unused) {
        super(context, attributeSet, 0);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.maxPullDistance = (float) dpToPx(context, 50.0f);
        this.refreshOffset = (float) dpToPx(context, 36.0f);
        this.indicatorSize = dpToPx(context, 40.0f);
        this.resetAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
        this.resetAnimator.setDuration(250);
        this.resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                PullToRefreshLayout.this.loadingView.setScaleX(floatValue);
                PullToRefreshLayout.this.loadingView.setScaleY(floatValue);
            }
        });
        this.loadingView = new CircularLoadingView(context);
        // Hidden until a drag fades it in; the -90 rotation makes an arc that starts at angle 0
        // begin at the top instead of the right.
        this.loadingView.setAlpha(0.0f);
        this.loadingView.setRotation(-90.0f);
        addView(this.loadingView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children get the same specs this layout received; onLayout still sizes the indicator to
        // indicatorSize.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    public void setArcColor(int color) {
        this.loadingView.setCircleColor(color);
    }

    public void setPullTargetView(View view) {
        this.pullTarget = view;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            // 8 is View.GONE, and gone children are not laid out.
            if (childAt.getVisibility() != 8) {
                if (childAt.equals(this.loadingView)) {
                    int width = right - left;
                    int size = this.indicatorSize;
                    // A square of indicatorSize centered horizontally at the top: width 1080 with
                    // size 120 gives left 480 and right 600.
                    childAt.layout((width - size) / 2, 0, (width + size) / 2, size);
                } else {
                    // Every other child fills the whole layout.
                    childAt.layout(0, 0, right - left, bottom - top);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        View view = this.pullTarget;
        if (view != null) {
            boolean shouldIntercept = false;
            // While the target can still scroll up it keeps the gesture, and the drag totals
            // restart, so a pull only counts from the moment the content reaches its top.
            if ((view instanceof ScrollChecker) && ((ScrollChecker) view).canChildScrollUp()) {
                return resetDrag(motionEvent);
            }
            if (ViewCompat.canScrollVertically(this.pullTarget, -1)) {
                return resetDrag(motionEvent);
            }
            // No new pull starts while one is under way or a refresh is running.
            if (this.state != 0) {
                return false;
            }
            int actionMasked = motionEvent.getActionMasked();
            // 0 is ACTION_DOWN and 2 is ACTION_MOVE; other actions only reach the state check
            // below.
            if (actionMasked != 0) {
                if (actionMasked == 2) {
                    int findPointerIndex = motionEvent.findPointerIndex(this.activePointerId);
                    if (findPointerIndex >= 0) {
                        float y = motionEvent.getY(findPointerIndex);
                        float x = motionEvent.getX(findPointerIndex);
                        this.totalDragY += y - this.lastY;
                        this.totalDragX += x - this.lastX;
                        this.lastY = y;
                        this.lastX = x;
                        float dragY = this.totalDragY;
                        // Start dragging once the pull is mostly vertical and past the touch slop
                        if (dragY > ((float) this.touchSlop) && dragY > Math.abs(this.totalDragX)) {
                            // Stops a running shrink so the indicator can grow again with the new
                            // pull.
                            this.resetAnimator.cancel();
                            this.state = 1;
                        }
                    }
                }
            } else {
                resetDrag(motionEvent);
            }
            // Returning true takes the rest of the gesture from the target, so later moves arrive
            // in onTouchEvent.
            if (this.state == 1) {
                shouldIntercept = true;
            }
            return shouldIntercept;
        }
        // Any touch that arrives with no target set ends here.
        throw new NullPointerException("mTarget is null, call setPullTargetView for set");
    }

    /**
     * Takes the pointer on ACTION_DOWN, keeps the last position current and the drag totals at
     * zero: at a gesture's start and while the target can scroll up.
     */
    private boolean resetDrag(MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == 0) {
            this.activePointerId = motionEvent.getPointerId(0);
        }
        int index = motionEvent.findPointerIndex(this.activePointerId);
        if (index >= 0) {
            this.lastY = motionEvent.getY(index);
            this.lastX = motionEvent.getX(index);
        }
        this.totalDragY = 0.0f;
        this.totalDragX = 0.0f;
        // Always false, so callers can return it directly as "do not intercept".
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Outside a drag, only ACTION_DOWN is handled here; every other event gets the default
        // View handling.
        if (this.state != 1 && motionEvent.getActionMasked() != 0) {
            return super.onTouchEvent(motionEvent);
        }
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked == 2) {
            int findPointerIndex = motionEvent.findPointerIndex(this.activePointerId);
            if (findPointerIndex >= 0) {
                float y = motionEvent.getY(findPointerIndex);
                this.totalDragY += y - this.lastY;
                this.lastY = y;
                // Half the finger travel relative to maxPullDistance: with maxPullDistance 100
                // pixels, a 150-pixel drag gives 0.75, so sweep 202.5, translation 75, scale 0.875
                // and alpha 0.75.
                float progress = (this.totalDragY * 0.5f) / this.maxPullDistance;
                // Past 1 the values clamp and the release will start a refresh; pulling back under
                // 1 clears the flag again.
                if (progress > 1.0f) {
                    this.thresholdReached = true;
                    progress = 1.0f;
                } else {
                    this.thresholdReached = false;
                }
                float sweep = progress * 270.0f;
                this.loadingView.setStart(0.0f);
                this.loadingView.setSweep(sweep);
                this.loadingView.setTranslationY(this.maxPullDistance * progress);
                CircularLoadingView circularLoadingView = this.loadingView;
                float scale = (progress * 0.5f) + 0.5f;
                circularLoadingView.setScaleX(scale);
                this.loadingView.setScaleY(scale);
                this.loadingView.setAlpha(progress);
            }
            return true;
        } else if (actionMasked != 5) {
            if (actionMasked == 6) {
                int actionIndex = motionEvent.getActionIndex();
                if (motionEvent.getPointerId(actionIndex) == this.activePointerId) {
                    // The active pointer went up, continue with the other one
                    int newIndex = actionIndex == 0 ? 1 : 0;
                    this.activePointerId = motionEvent.getPointerId(newIndex);
                    // Taking lastY from the remaining pointer keeps totalDragY from jumping on its
                    // next move.
                    this.lastY = motionEvent.getY(newIndex);
                }
            }
        } else {
            // A newly pressed finger takes over the drag; lastY restarts from it so the pull goes
            // on without a jump.
            int pointerIndex = motionEvent.getActionIndex();
            this.activePointerId = motionEvent.getPointerId(pointerIndex);
            this.lastY = motionEvent.getY(pointerIndex);
            return true;
        }
        switch (motionEvent.getActionMasked()) {
            case 1:
            case 3:
                // 1 is ACTION_UP and 3 is ACTION_CANCEL; both end the pull the same way.
                if (this.thresholdReached) {
                    this.thresholdReached = false;
                    this.state = 2;
                    SwipeRefreshLayout.OnRefreshListener listener = this.refreshListener;
                    if (listener != null) {
                        listener.onRefresh();
                    }
                    // The clamp means sweep was 270 here, so the entry animation starts from the
                    // arc as drawn: over 600ms it slides to refreshOffset, spins start from 0 to
                    // 360 and shrinks sweep from 270 to 0.
                    float translationY = this.loadingView.getTranslationY();
                    float offset = this.refreshOffset;
                    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this.loadingView, "translationY", new float[]{translationY, offset});
                    ObjectAnimator startAnimator = ObjectAnimator.ofFloat(this.loadingView, "start", new float[]{0.0f, 360.0f});
                    ObjectAnimator sweepAnimator = ObjectAnimator.ofFloat(this.loadingView, "sweep", new float[]{270.0f, 0.0f});
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(translateAnimator).with(startAnimator).with(sweepAnimator);
                    animatorSet.setDuration(600);
                    this.refreshAnimator = animatorSet;
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animator) {
                            // Cancelling an AnimatorSet also reports its end, so this state check
                            // keeps a cancelled entry animation from starting the spin.
                            if (PullToRefreshLayout.this.state == 2) {
                                PullToRefreshLayout pullToRefreshLayout = PullToRefreshLayout.this;
                                pullToRefreshLayout.refreshAnimator = pullToRefreshLayout.startLoopAnimation();
                            }
                        }
                    });
                    animatorSet.start();
                } else {
                    // Under the threshold the indicator is only hidden; state is cleared before
                    // cancelling so the end listener sees idle.
                    this.loadingView.setAlpha(0.0f);
                    this.state = 0;
                    Animator animator = this.refreshAnimator;
                    if (animator != null) {
                        animator.cancel();
                        this.refreshAnimator = null;
                    }
                }
                return true;
            default:
                // Any other action, ACTION_DOWN included, is consumed so the rest of the gesture
                // comes here.
                return true;
        }
    }

    /**
     * Builds and starts an endless 1320ms cycle; the caller must keep the returned set in order to
     * cancel it.
     */
    private Animator startLoopAnimation() {
        ObjectAnimator startAnimator = ObjectAnimator.ofFloat(this.loadingView, "start", new float[]{0.0f, 360.0f});
        startAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public final float getInterpolation(float input) {
                // Start holds at 0 for the first 320ms, then rises linearly to 1 at 1320ms: at
                // 660ms it is 0.34, or 122.4 degrees.
                float elapsed = input * 1320.0f;
                if (elapsed <= 320.0f) {
                    return 0.0f;
                }
                return (elapsed - 320.0f) / 1000.0f;
            }
        });
        // -1 is ValueAnimator.INFINITE, so the cycle runs until cancelled.
        startAnimator.setRepeatCount(-1);
        ObjectAnimator sweepAnimator = ObjectAnimator.ofFloat(this.loadingView, "sweep", new float[]{0.0f, 360.0f});
        sweepAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public final float getInterpolation(float input) {
                // Sweep grows to 0.32 (115.2 degrees) by 320ms, holds until 1000ms, then shrinks
                // back to 0 at 1320ms, so the arc lengthens while the start rests and shortens as
                // the start catches up.
                float elapsed = input * 1320.0f;
                if (elapsed < 320.0f) {
                    return elapsed / 1000.0f;
                }
                if (elapsed < 1000.0f) {
                    return 0.32f;
                }
                return (1320.0f - elapsed) / 1000.0f;
            }
        });
        sweepAnimator.setRepeatCount(-1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(startAnimator).with(sweepAnimator);
        // The set's duration applies to both children, giving each cycle 1320ms.
        animatorSet.setDuration(1320);
        animatorSet.start();
        return animatorSet;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    private void resetState() {
        // Only a visible indicator is shrunk; state is set to idle before cancelling so the entry
        // animation's end listener does not start the spin.
        if (this.state != 0) {
            this.resetAnimator.start();
        }
        this.state = 0;
        Animator animator = this.refreshAnimator;
        if (animator != null) {
            animator.cancel();
            this.refreshAnimator = null;
        }
    }

    public void setRefreshing(boolean refreshing) {
        // true only acts when idle, jumping straight to the refreshing pose; during a drag or
        // refresh the call is ignored.
        if (!refreshing) {
            resetState();
        } else if (this.state == 0) {
            this.resetAnimator.cancel();
            this.state = 2;
            this.loadingView.setTranslationY(this.refreshOffset);
            this.loadingView.setAlpha(1.0f);
            this.loadingView.setScaleX(1.0f);
            this.loadingView.setScaleY(1.0f);
            this.refreshAnimator = startLoopAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator so it does not keep running once the view has left the
        // window.
        resetState();
    }

    private static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 50dp at density 2.75 is 137.5 + 0.5 = 138.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Optional interface through which a pull target reports whether its content can scroll up; it
     * is checked before ViewCompat.canScrollVertically.
     */
    interface ScrollChecker {
        boolean canChildScrollUp();
    }
}

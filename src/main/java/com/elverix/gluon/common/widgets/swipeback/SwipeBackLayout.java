/*
 * Frame layout that lets the user drag its content child along one configured edge; past a
 * distance threshold the content settles out of view, otherwise it returns to its start. Each
 * touch passes through onInterceptTouchEvent, which waits until accumulated movement passes a
 * threshold, picks horizontal or vertical from the displacement since the down point, and asks the
 * TouchTracker's interceptor whether the scrollable child under the finger still scrolls back.
 * Only then does the layout take the gesture and feed it to a ViewDragHelper. DragCallback clamps
 * movement to the edge's direction and chooses the settle target on release; computeScroll runs
 * the settling frames, and onDraw paints an optional gradient shadow beside the moving edge.
 */
package com.elverix.gluon.common.widgets.swipeback;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class SwipeBackLayout extends FrameLayout {
    /**
     * Scroll-capable descendants found by findScrollableViews; rebuilt on every addView and
     * searched in order for the view under a touch.
     */
    private ArrayList<View> scrollableViews;

    /**
     * Copy of the gesture's down event, moved to each later event's location; it is replayed into
     * the drag helper when interception starts, so the helper sees a down before the moves, and
     * then cleared.
     */
    private MotionEvent lastEvent;

    private DragEdge dragEdge = DragEdge.LEFT;

    /**
     * Distance in pixels the content must exceed on release to settle out; at 0, any nonzero
     * offset closes it.
     */
    private float finishAnchor = 0f;

    private ViewDragHelper dragHelper;

    private View content;

    private SwipeBackListener listener;

    private SwipeTransform transform;

    /**
     * -1 means no progress has been reported yet; offsets lie between 0 and 1, so the first
     * computed offset always differs from it.
     */
    private float lastOffset = -1;

    private boolean dragging = false;

    /**
     * Result of the last onInterceptTouchEvent call; onTouchEvent forwards move events to the
     * helper only while it is true.
     */
    private boolean intercepted = false;

    private ArrayList<Object> ignoredViews = new ArrayList<>();

    private TouchTracker touchTracker;

    private Drawable shadow;

    /**
     * Shadow thickness in pixels, also added to the settle distance so the shadow leaves the
     * layout together with the content.
     */
    private int shadowSize;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default, and the shadow is painted in onDraw, so drawing must
        // be enabled.
        setWillNotDraw(false);
        scrollableViews = new ArrayList<>();
        // Sensitivity 1 keeps the helper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        touchTracker = new TouchTracker(new TouchTracker.TouchInterceptor() {
            @Override
            public boolean shouldIntercept(MotionEvent event, View target, boolean horizontalDecision) {
                // Stays true when no scrollable view is under the finger, so the decision then
                // rests only on axis and edge.
                boolean canIntercept = true;

                if (target instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) target;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                    boolean nonOverScroll = false;

                    // With any other layout manager nonOverScroll stays false, so such a
                    // RecyclerView never blocks the drag.
                    if (layoutManager instanceof LinearLayoutManager
                            || layoutManager instanceof StaggeredGridLayoutManager) {
                        // canScroll…(-1) asks whether the list can still move toward its start; if
                        // it can, the list keeps the gesture. E.g. a vertical list scrolled down
                        // to item 20 returns true, so a vertical swipe is not intercepted.
                        nonOverScroll = horizontalDecision
                                ? recyclerView.canScrollHorizontally(-1)
                                : recyclerView.canScrollVertically(-1);
                    }

                    canIntercept = !nonOverScroll;
                } else {
                    if (target != null) {
                        int left = target.getLeft();
                        int right = target.getRight();
                        int top = target.getTop();
                        int bottom = target.getBottom();

                        float x = event.getX();
                        float y = event.getY();

                        // The scroll check applies only when the event point lies within the
                        // target's left/top/right/bottom bounds; otherwise canIntercept stays
                        // true.
                        if (x >= left && x <= right && y >= top && y <= bottom) {
                            // 子视图还能向左滚动时不拦截
                            if (horizontalDecision) {
                                canIntercept = !target.canScrollHorizontally(-1);
                            } else {
                                canIntercept = !target.canScrollVertically(-1);
                            }
                        }
                    }
                }

                // The gesture axis must match the edge: a horizontal decision can start only a
                // LEFT or RIGHT drag, a vertical one only TOP or BOTTOM. E.g. with dragEdge TOP, a
                // horizontal swipe returns false whatever canIntercept is.
                return (horizontalDecision
                        ? dragEdge != DragEdge.TOP && dragEdge != DragEdge.BOTTOM
                        : dragEdge != DragEdge.LEFT && dragEdge != DragEdge.RIGHT)
                        && canIntercept;
            }
        });
    }

    /**
     * 设置拖拽的方向
     *
     * @param s the edge
     */
    public void setDragEdge(DragEdge s) {
        // Read on every intercept decision, clamp and release, and by setShadow when it picks the
        // gradient orientation, so set the edge before calling setShadow.
        this.dragEdge = s;
    }

    /**
     * 设置拖动距离判定值
     *
     * @param anchor the anchor
     */
    public void setFinishAnchor(float anchor) {
        this.finishAnchor = anchor;
    }

    @Deprecated
    public void setOnPullToBackListener(SwipeBackLayout.SwipeBackListener listener) {
        this.listener = listener;
    }

    /**
     * 设置拖拽监听器
     *
     * @param listener the listener
     */
    public void setOnSwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the content view to show.
     */
    public void setContentView(View view) {
        // The content always fills this layout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // With a null view the old content is only removed, and the content field keeps its
        // earlier value.
        if (null != content) {
            this.removeView(content);
        }

        if (null != view) {
            // A view can have only one parent, so it is detached from its current one before being
            // added here.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            this.addView(view, layoutParams);
            this.content = view;
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every added child triggers a rescan of the whole tree, and scrollableViews is rebuilt
        // from scratch.
        super.addView(child, index, params);
        scrollableViews.clear();
        findScrollableViews(this);
    }

    /**
     * Depth-first walk in which a recognised scrollable view is recorded but not descended into,
     * and any other ViewGroup is searched recursively; a RecyclerView inside a ScrollView is
     * therefore never listed on its own.
     */
    private void findScrollableViews(ViewGroup parent) {
        if (parent.getChildCount() > 0) {
            int childSize = parent.getChildCount();
            int i = 0;
            while (i < childSize) {
                View currentView = parent.getChildAt(i);
                if (currentView instanceof AbsListView
                        || currentView instanceof ScrollView
                        || currentView instanceof ViewPager
                        || currentView instanceof WebView
                        || currentView instanceof RecyclerView) {
                    scrollableViews.add(currentView);
                } else if (currentView instanceof ViewGroup) {
                    findScrollableViews((ViewGroup) currentView);
                }
                i++;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (transform != null) {
            Rect clip = new Rect();
            switch (dragEdge) {
                case LEFT:
                    clip.set(content.getLeft() - shadowSize, content.getTop(), content.getRight(), content.getBottom());
                    break;
                case TOP:
                    clip.set(content.getLeft(), content.getTop() - shadowSize, content.getRight(), content.getBottom());
                    break;
                case RIGHT:
                    clip.set(content.getLeft(), content.getTop(), content.getRight() + shadowSize, content.getBottom());
                    break;
                case BOTTOM:
                    clip.set(content.getLeft(), content.getTop(), content.getRight(), content.getBottom() + shadowSize);
                    break;
                default:
                    break;
            }
        }
        canvas.restore();
        // The layout's own drawing runs first, so the shadow is painted on top of it.
        super.onDraw(canvas);
        // The strip sits just outside the content's moving edge and spans the layout's full height
        // or width; e.g. LEFT with content left at 300 and shadowSize 20 gives horizontal bounds
        // 280 to 300.
        if (shadow != null && content != null) {
            switch (dragEdge) {
                case LEFT:
                    int left = content.getLeft();
                    shadow.setBounds(left - shadowSize, 0, left, getHeight());
                    break;
                case TOP:
                    int top = content.getTop();
                    shadow.setBounds(0, top - shadowSize, getWidth(), top);
                    break;
                case RIGHT:
                    int right = content.getRight();
                    shadow.setBounds(right, 0, right + shadowSize, getHeight());
                    break;
                case BOTTOM:
                    int bottom = content.getBottom();
                    shadow.setBounds(0, bottom, getWidth(), bottom + shadowSize);
                    break;
                default:
                    break;
            }
            shadow.draw(canvas);
        }
    }

    public void setTransform(SwipeTransform transform) {
        this.transform = transform;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The event is copied because the system recycles the original after dispatch.
            lastEvent = MotionEvent.obtain(ev);
        }

        if (null != this.lastEvent) {
            lastEvent.setLocation(ev.getX(), ev.getY());
        }

        Rect currentRect = new Rect();
        View swipeTarget = null;

        for (int i = 0; i < scrollableViews.size(); i++) {

            View view = scrollableViews.get(i);

            // Bounds come from getX/getY and the view's size, so any translation of the view is
            // included.
            currentRect.set((int) view.getX(), (int) view.getY(),
                    (int) view.getX() + view.getWidth(),
                    (int) view.getY() + view.getHeight());

            if (currentRect.contains((int) ev.getX(), (int) ev.getY())) {
                swipeTarget = view;
                break;
            }
        }

        boolean shouldIntercept = false;
        TouchTracker tracker = touchTracker;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // startX/startY stay fixed for the axis decision, while downX/downY move with each
                // MOVE to measure step sizes.
                tracker.startX = ev.getX();
                tracker.startY = ev.getY();
                tracker.downX = tracker.startX;
                tracker.downY = tracker.startY;
                tracker.accumX = 0f;
                tracker.accumY = 0f;
                // 新手势开始时同样重置判定状态
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.intercepting = false;
                tracker.decided = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                // Once a decision is made it holds for the rest of the gesture, until the next
                // DOWN, UP or CANCEL resets it.
                if (tracker.decided) {
                    shouldIntercept = tracker.intercepting;
                    break;
                }
                float eventX = ev.getX();
                float eventY = ev.getY();
                float dx = eventX - tracker.downX;
                float dy = eventY - tracker.downY;
                // Step sizes are summed per axis until either sum exceeds threshold, and the
                // deciding move itself is not added. E.g. with a 60px threshold and 25px steps the
                // sums go 25, 50, 75, and the fourth move decides.
                if (tracker.accumX > TouchTracker.threshold || tracker.accumY > TouchTracker.threshold) {
                    tracker.decided = true;
                    // The axis comes from the total displacement since DOWN, not from the sums:
                    // e.g. start (100,100) and now (160,130) gives 60 against 30, so horizontal.
                    boolean horizontal = Math.abs(tracker.startX - eventX) > Math.abs(tracker.startY - eventY);
                    if (tracker.interceptor.shouldIntercept(ev, swipeTarget, horizontal)) {
                        tracker.intercepting = true;
                        shouldIntercept = true;
                    }
                } else {
                    tracker.accumX += Math.abs(dx);
                    tracker.accumY += Math.abs(dy);
                }
                // Updated on the deciding move too, so the next step is measured from this point.
                tracker.downX = eventX;
                tracker.downY = eventY;
                break;
            }

            default:
                break;
        }

        intercepted = shouldIntercept;

        // On the first intercepting event the stored down copy is replayed, then the current event
        // is both offered to and processed by the helper so the drag starts right here.
        if (intercepted) {
            if (lastEvent != null) {
                dragHelper.shouldInterceptTouchEvent(lastEvent);
                lastEvent = null;
            }
            dragHelper.shouldInterceptTouchEvent(ev);
            dragHelper.processTouchEvent(ev);
        }

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves reach the helper only after interception, while downs, ups and cancels always do,
        // so the helper can finish or reset a gesture. Returning true keeps this layout receiving
        // the rest of the gesture.
        if (intercepted || event.getAction() != MotionEvent.ACTION_MOVE) {
            dragHelper.processTouchEvent(event);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling(true) advances the helper's scroller by one frame and returns true
        // while settling continues; each frame posts another invalidate so computeScroll runs
        // again.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(getThis());
            if (dragging) {
                onDragProgress(content.getLeft(), content.getTop());
            }
        } else {
            if (dragging) {
                resetDragState();
            }
        }
    }

    private void resetDragState() {
        dragging = false;
        lastOffset = -1;
    }

    /**
     * 处理拖拽回调
     *
     * @param left 内容视图左边位置
     * @param top  内容视图顶部位置
     */
    private void onDragProgress(int left, int top) {
        float offset;
        if (dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT) {
            // Progress is the content's distance from 0 as a fraction of the layout size, capped
            // at 1; e.g. left 270 in a 1080-wide layout gives 0.25. Only a value that differs from
            // the last one is posted.
            offset = Math.abs((float) left) / getWidth();
        } else {
            offset = Math.abs((float) top) / getHeight();
        }
        if (offset > 1) {
            offset = 1;
        }
        if (offset != lastOffset) {
            lastOffset = offset;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        SwipeBackListener current = listener;
                    }
                }
            });

        }
    }

    /**
     * 给拖拽层生成阴影
     *
     * @param size the size
     */
    public void setShadow(int size) {
        // Clearing the field first makes the null check below always pass, so every call builds a
        // new drawable.
        this.shadow = null;
        this.shadowSize = size;

        GradientDrawable.Orientation orientation;
        int[] colors = new int[]{0x33000000, 0x11000000, 0};

        // Below JELLY_BEAN no shadow is created and only shadowSize is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (shadow == null) {
                // The first colour sits at the gradient's start, next to the content, and the last
                // (0, fully transparent) at the outer side; e.g. LEFT uses RIGHT_LEFT because the
                // strip lies to the content's left.
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                if (dragEdge == DragEdge.LEFT) {
                    orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                } else if (dragEdge == DragEdge.TOP) {
                    orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                } else if (dragEdge == DragEdge.RIGHT) {
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                } else if (dragEdge == DragEdge.BOTTOM) {
                    orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                }
                ShadowDrawable gradient = new ShadowDrawable(orientation, colors);
                gradient.setGradientRadius(90);
                gradient.setSize(60, 60);
                shadow = gradient;
            }
        }
    }

    public interface SwipeTransform {

    }

    public interface SwipeBackListener {

    }

    /**
     * Connects ViewDragHelper to this layout: it decides what may be dragged and how far, and
     * where the content settles on release.
     */
    final class DragCallback extends ViewDragHelper.Callback {

        /**
         * Set when a release settles the content out; the next idle state then resets the drag
         * state.
         */
        private boolean closing = false;

        private int capturedLeft;

        private int capturedTop;

        @Override
        public final boolean tryCaptureView(View child, int pointerId) {
            if (ignoredViews.size() > 0) {
                for (Object view : ignoredViews) {
                }
            }
            return true;
        }

        @Override
        public final void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            closing = false;
        }

        @Override
        public final int clampViewPositionVertical(View child, int top, int dy) {
            int result = 0;
            if (dragEdge == DragEdge.TOP || dragEdge == DragEdge.BOTTOM) {
                if (dragEdge == DragEdge.TOP && top > 0) {
                    int top1 = getPaddingTop();
                    int bottom = getHeight();
                    result = Math.min(Math.max(top, top1), bottom);
                } else if (dragEdge == DragEdge.BOTTOM && top < 0) {
                    int top1 = -getHeight();
                    int bottom = getPaddingTop();
                    result = Math.min(Math.max(top, top1), bottom);
                } else {
                    result = 0;
                }
            } else {
                result = 0;
            }
            // Redraws only when the content is off its start, so the shadow follows it.
            if (result != 0) {
                invalidate();
            }
            return result;
        }

        @Override
        public final int clampViewPositionHorizontal(View child, int left, int dx) {
            int result = 0;
            int left1;
            int right;
            if (dragEdge == DragEdge.RIGHT || dragEdge == DragEdge.LEFT) {
                if (dragEdge == DragEdge.LEFT && left > 0) {
                    left1 = getPaddingLeft();
                    right = getWidth();
                    result = Math.min(Math.max(left, left1), right);
                } else if (dragEdge == DragEdge.RIGHT && left < 0) {
                    left1 = -getWidth();
                    right = getPaddingLeft();
                    result = Math.min(Math.max(left, left1), right);
                } else {
                    result = 0;
                }
            } else {
                result = 0;
            }

            if (result != 0) {
                invalidate();
            }
            return result;
        }

        @Override
        public final void onViewDragStateChanged(int state) {
            // State 0 is ViewDragHelper.STATE_IDLE, reached when a drag or settle ends.
            if (state == 0) {
                if (closing) {
                    resetDragState();
                }
                if (ignoredViews.size() > 0) {
                    for (Object view : ignoredViews) {
                    }
                }
            }
        }

        @Override
        public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The last reported position is what onViewReleased compares with finishAnchor.
            capturedLeft = left;
            capturedTop = top;
            onDragProgress(left, top);
        }

        @Override
        public final void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Past finishAnchor the content settles one layout size plus shadowSize away in the
            // drag direction, otherwise back to 0. E.g. LEFT, width 1080, shadowSize 20, released
            // at 400 with anchor 300, settles at 1100.
            if (dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT) {
                int measuredWidth = getWidth() + shadowSize;
                if (Math.abs(capturedLeft) > finishAnchor) {
                    closing = true;
                    dragHelper.settleCapturedViewAt(dragEdge != DragEdge.LEFT ? -measuredWidth : measuredWidth, 0);
                } else {
                    //不超过就回原来位置
                    dragHelper.settleCapturedViewAt(0, 0);
                }
            } else {
                int measuredHeight = getHeight() + shadowSize;
                if (Math.abs(capturedTop) > finishAnchor) {
                    closing = true;
                    dragHelper.settleCapturedViewAt(0, dragEdge != DragEdge.TOP ? -measuredHeight : measuredHeight);
                } else {
                    dragHelper.settleCapturedViewAt(0, 0);
                }
            }
            // Starts the per-frame loop that computeScroll keeps going.
            ViewCompat.postInvalidateOnAnimation(getThis());
        }

        @Override
        public final int getViewHorizontalDragRange(View child) {
            // Any value above 0 lets the helper treat the child as draggable on this axis and pass
            // its touch-slop check; the real limits come from the clamp methods.
            return 1;
        }

        @Override
        public final int getViewVerticalDragRange(View child) {
            return 1;
        }
    }

    /**
     * Per-gesture state for the intercept decision, kept between successive onInterceptTouchEvent
     * calls.
     */
    static final class TouchTracker {

        /**
         * 20dp converted with the system display metrics once, when the class loads.
         */
        static final int threshold = SwipeBackLayout.getDefaultShadowSize();

        float startX;

        float startY;

        float downX;

        float downY;

        float accumX;

        float accumY;

        boolean intercepting;

        /**
         * Becomes true once the threshold is crossed; from then on, intercepting holds the answer
         * until the gesture is reset.
         */
        boolean decided;

        TouchInterceptor interceptor;

        interface TouchInterceptor {
            boolean shouldIntercept(MotionEvent ev, View target, boolean horizontalDecision);
        }

        TouchTracker(TouchInterceptor interceptor) {
            this.interceptor = interceptor;
        }
    }

    /**
     * <code>GradientDrawable</code> for <code>SwipeBackLayout</code>'s drop shadow.
     */
    public static final class ShadowDrawable extends GradientDrawable {

        public ShadowDrawable(GradientDrawable.Orientation orientation,
                              int[] colors) {
            super(orientation, colors);
        }
    }

    /**
     * Converts 20dp to pixels with the system display metrics and truncates; e.g. 60 at density
     * 3.0.
     */
    public static int getDefaultShadowSize() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f,
                Resources.getSystem().getDisplayMetrics());
    }

    private SwipeBackLayout getThis() {
        // Gives inner classes and callbacks a direct reference to the layout.
        return this;
    }

    public enum DragEdge {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }
}

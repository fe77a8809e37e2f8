/*
 * FrameLayout that lets a listener intercept touches before any child sees them and draw extra
 * content on the layout's own canvas.
 */
package com.elverix.gluon.common.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class DecoratorLayout extends FrameLayout
{
    private DecoratorLayoutListener listener;

    public DecoratorLayout(Context context)
    {
        super(context);
        // Because the layout is clickable, it consumes touches its children leave unhandled, so
        // those touches do not reach views beneath it.
        setClickable(true);
        setWillNotDraw(false); // 否则 FrameLayout 不会调用 onDraw
    }

    public final void setOnDecoratorLayoutListener(DecoratorLayoutListener listener)
    {
        this.listener = listener;
    }

    @Override public final boolean dispatchTouchEvent(MotionEvent ev)
    {
        // A true result stops dispatch here, so neither the children nor the layout's own touch
        // handling get the event.
        if (listener != null && listener.handleTouch(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (listener != null) {
            // This draws during onDraw, which runs before the children are drawn, so overlay
            // content ends up beneath the child views.
            listener.drawOverlay(canvas);
        }
    }

    public interface DecoratorLayoutListener
    {
        /**
         * 处理当前事件
         * @return 是否消耗当前事件
         *         如果返回 false，事件会继续向下分发
         */
        boolean handleTouch(MotionEvent ev);

        /**
         * 把自己需要的内容绘制进来
         */
        void drawOverlay(Canvas canvas);
    }
}

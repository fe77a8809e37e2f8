/*
 * A RelativeLayout whose whole drawing, background and children included, is clipped to a rounded
 * rectangle. The clip path is rebuilt on each layout from the measured size and the current
 * radius, and is then applied in draw.
 */
package com.elverix.gluon.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.uc.gluon.R;

public class RoundRectRelativeLayout extends RelativeLayout {

    private float radius = 0f;

    private float initialRadius;

    private Path clipPath;

    private RectF bounds;

    public RoundRectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundRectLayout);
        // The radius comes from the RoundRectLayout attribute at index 2, in pixels, and defaults
        // to 0.
        radius = ta.getDimension(2, 0);
        initialRadius = radius;
        ta.recycle();
        setWillNotDraw(false);
        bounds = new RectF();
        clipPath = new Path();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The path is rebuilt only in onLayout, so a new radius appears once the next layout pass
        // runs.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath.rewind();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CCW);
        clipPath.close();
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipPath != null) {
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
    }
}

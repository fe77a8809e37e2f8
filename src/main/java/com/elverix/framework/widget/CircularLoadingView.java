/*
 * Custom View that draws one stroked arc with round caps inside a white circular background, and
 * serves as the spinning indicator of the pull-to-refresh layout. The arc's start and sweep angles
 * are @Keep properties so ObjectAnimator can drive them by the names "start" and "sweep", each
 * setter triggering a redraw. On API 21 and later the background is an oval lifted by elevation;
 * on older releases it is a RingDrawable that paints its own radial shadow on a software layer,
 * with padding reserved for that shadow.
 */
package com.elverix.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.View;

import androidx.annotation.Keep;
import androidx.core.view.ViewCompat;

public class CircularLoadingView extends View {

    /**
     * Multiplier applied to both the stroke width and the arc radius; fixed at 1 here.
     */
    private int strokeScale = 1;
    private Paint fillPaint = null;
    private Paint arcPaint = null;

    /**
     * Reused on every draw so onDraw does not allocate new bounds.
     */
    private RectF arcBounds = new RectF();
    private float outerRadiusDp = 20.0f;
    /**
     * Arc radius in dp before scaling; onDraw converts it to pixels on each draw.
     */
    private float innerRadiusDp = 9.0f;
    private float startAngle = 0.0f;
    /**
     * Degrees as Canvas.drawArc takes them, measured clockwise from the positive x axis; the
     * default 270 draws three quarters of a circle.
     */
    private float sweepAngle = 270.0f;
    /**
     * Shadow width in pixels, shared with RingDrawable, which insets the white disc by this
     * amount.
     */
    int shadowRadius;

    private static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 9dp at density 1.5 gives 13.5 + 0.5 = 14.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public CircularLoadingView(Context context) {
        super(context);
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(-1);
        this.fillPaint.setShadowLayer((float) dpToPx(getContext(), 4.0f), 0.0f, (float) dpToPx(getContext(), 2.0f), Color.argb(10, 0, 0, 0));
        this.arcPaint = new Paint();
        this.arcPaint.setAntiAlias(true);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setColor(Color.parseColor("#FF2B2B"));
        this.arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // 3dp times strokeScale; at density 2 that is 6 pixels.
        this.arcPaint.setStrokeWidth((float) (dpToPx(getContext(), 3.0f) * this.strokeScale));
        float density = getContext().getResources().getDisplayMetrics().density;
        int shadowOffsetY = (int) (1.75f * density);
        int shadowOffsetX = (int) (0.0f * density);
        // Truncated, not rounded: 3.5dp at density 1.5 gives 5 pixels.
        this.shadowRadius = (int) (3.5f * density);
        ShapeDrawable shapeDrawable = null;
        boolean useElevation;
        if (Build.VERSION.SDK_INT >= 21) {
            useElevation = true;
        } else {
            useElevation = false;
        }
        if (useElevation) {
            shapeDrawable = new ShapeDrawable(new OvalShape());
            // The system draws the shadow for an elevated view, so this path sets no padding.
            ViewCompat.setElevation((View) this, density * 3.0f);
        } else {
            // Older platforms get a software-drawn shadow ring instead
            RingDrawable ringDrawable = new RingDrawable(this.shadowRadius);
            shapeDrawable = new ShapeDrawable(ringDrawable);
            // Layer type 1 is LAYER_TYPE_SOFTWARE; the background paint's shadow layer set next
            // relies on software rendering to appear on shapes.
            setLayerType(1, shapeDrawable.getPaint());
            shapeDrawable.getPaint().setShadowLayer((float) this.shadowRadius, (float) shadowOffsetX, (float) shadowOffsetY, 503316480);
            int padding = this.shadowRadius;
            // Padding equal to the shadow width keeps content inside the ring's white disc.
            setPadding(padding, padding, padding, padding);
        }
        // Both paths share a white fill; on the older path RingDrawable draws it as the inner
        // circle.
        shapeDrawable.getPaint().setColor(-1);
        setBackgroundDrawable(shapeDrawable);
    }

    public void setCircleColor(int color) {
        // There is no invalidate here, so the new color shows on the next redraw.
        this.arcPaint.setColor(color);
    }

    @Keep
    public void setStart(float start) {
        this.startAngle = start;
        invalidate();
    }

    @Keep
    public float getStart() {
        return this.startAngle;
    }

    @Keep
    public void setSweep(float sweep) {
        this.sweepAngle = sweep;
        invalidate();
    }

    @Keep
    public float getSweep() {
        return this.sweepAngle;
    }

    @Override
    @SuppressLint({"DrawAllocation"})
    protected void onDraw(Canvas canvas) {
        // Integer halves: an 81-pixel-wide view centers at 40.
        float centerX = (float) (getWidth() / 2);
        float centerY = (float) (getHeight() / 2);
        dpToPx(getContext(), this.outerRadiusDp);
        // At density 2, 9dp gives 18 pixels, so in an 80-pixel view the bounds run from 22 to 58
        // on both axes.
        float radius = ((float) dpToPx(getContext(), this.innerRadiusDp)) * ((float) this.strokeScale);
        this.arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // useCenter is false, so only the stroked curve is drawn, with no wedge lines to the
        // center.
        canvas.drawArc(this.arcBounds, this.startAngle, this.sweepAngle, false, this.arcPaint);
    }

    /**
     * Oval shape that first fills a radial shadow disc at the full view size, then draws the white
     * disc inset by shadowRadius with the ShapeDrawable's paint.
     */
    final class RingDrawable extends OvalShape {
        private RadialGradient shader;
        private Paint shadowPaint = new Paint();

        RingDrawable(int radius) {
            CircularLoadingView.this.shadowRadius = radius;
            // At construction the shape's rect is still empty, so this shader is only a
            // placeholder until onResize supplies the real width.
            updateShader((int) rect().width());
        }

        @Override
        protected final void onResize(float width, float height) {
            super.onResize(width, height);
            // Rebuilds the gradient on each resize so its center follows the new size.
            updateShader((int) width);
        }

        @Override
        public final void draw(Canvas canvas, Paint paint) {
            int width = CircularLoadingView.this.getWidth();
            int height = CircularLoadingView.this.getHeight();
            int halfWidth = width / 2;
            float centerX = (float) halfWidth;
            float centerY = (float) (height / 2);
            // The outer radius is half the view width: width 80 with shadowRadius 7 gives a shadow
            // disc of radius 40 and a white disc of radius 33.
            canvas.drawCircle(centerX, centerY, centerX, this.shadowPaint);
            canvas.drawCircle(centerX, centerY, (float) (halfWidth - CircularLoadingView.this.shadowRadius), paint);
        }

        private void updateShader(int size) {
            // Gradient centered on the shape's middle with radius shadowRadius; CLAMP repeats the
            // last color beyond that radius.
            this.shader = new RadialGradient((float) (size / 2), (float) (size / 2), (float) CircularLoadingView.this.shadowRadius, new int[]{1023410176, 0}, null, Shader.TileMode.CLAMP);
            this.shadowPaint.setShader(this.shader);
        }
    }
}

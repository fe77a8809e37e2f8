/*
 * An image view that clips its drawn image to a rounded rectangle of the configured radius. A
 * solid-colour background from the layout is swapped for a rounded drawable with the same colour
 * and radius, so the background corners match the image.
 */
package com.elverix.gluon.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.uc.gluon.R;

@SuppressWarnings("unused")
public class RoundImageView extends AppCompatImageView {

    private float radius = 0;
    private Path clipPath = new Path();
    private RectF bounds = new RectF();
    // Set by the super constructor through setBackground, so it has no initializer
    private Drawable backgroundDrawable;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if (null != attrs) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            // Reads the radius as a dimension in pixels; it stays 0, meaning square corners, when
            // the attribute is missing.
            radius = ta.getDimension(0, 0);
            ta.recycle();
        }
        setWillNotDraw(false);
        if (backgroundDrawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) backgroundDrawable;
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(radius);
            gradientDrawable.setColor(colorDrawable.getColor());
            backgroundDrawable = gradientDrawable;
        }
        // Calls the superclass directly because the setBackground override below only records the
        // drawable without showing it.
        super.setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * Affects only the clip used on the next draw; the background keeps the corner radius it got
     * in the constructor, and no redraw is requested.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void setBackground(Drawable background) {
        this.backgroundDrawable = background;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // The clip covers only the image drawn by super.onDraw; View draws the background before
        // onDraw, so the background is not clipped here.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}

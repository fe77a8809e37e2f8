/*
 * A FrameLayout meant to be drawn under the status bar. It holds a full-size CENTER_CROP
 * background image and an inner content frame pushed down by the status bar height. addView is
 * overridden, so children added to it, including those inflated from XML, go into the content
 * frame while the background stays behind them. The constructor adds its own two children through
 * super.addView to skip that redirect.
 */
package com.elverix.gluon.common.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.elverix.gluon.common.util.DensityUtil;

public class ImmerseFrameLayout extends FrameLayout {
    private AppCompatImageView backgroundImageView;
    private FrameLayout contentLayout;
    private int statusBarHeight;

    public ImmerseFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, (byte) 0);
    }

    /**
     * The byte parameter only gives this constructor its own signature; its value is not used.
     */
    public ImmerseFrameLayout(Context context, AttributeSet attrs, byte ignored) {
        super(context, attrs, 0);
        backgroundImageView = new AppCompatImageView(context);
        backgroundImageView.setId(backgroundImageView.hashCode());
        contentLayout = new FrameLayout(context);
        contentLayout.setId(contentLayout.hashCode());
        backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        super.addView(backgroundImageView, -1, layoutParams);
        statusBarHeight = 0;
        // Below KitKat the offset stays 0, since translucent status bars start at KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = resolveStatusBarHeight(context);
        }
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = statusBarHeight;
        super.addView(contentLayout, -1, layoutParams2);
    }

    /**
     * 0 below KitKat, otherwise the resolved status bar height in pixels.
     */
    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        contentLayout.addView(child, index, params);
    }

    public AppCompatImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    /**
     * Reads the framework's internal status_bar_height dimension id by reflection and resolves it
     * to pixels for this context. If any step throws, 25dp in pixels is used instead.
     */
    private static int resolveStatusBarHeight(Context context) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            return context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) DensityUtil.dpToPx(25);
    }
}

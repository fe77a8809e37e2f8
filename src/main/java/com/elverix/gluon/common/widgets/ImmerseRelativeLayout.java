/*
 * Works like the frame version on a RelativeLayout: it holds a background image and an inner
 * RelativeLayout offset by the status bar height, and addView sends every child to the inner
 * layout. Here the background takes its height from its own content and its bottom edge is aligned
 * with the content layout's bottom, instead of filling the whole view.
 */
package com.elverix.gluon.common.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.elverix.gluon.common.util.DensityUtil;

import java.lang.reflect.Field;

public class ImmerseRelativeLayout extends RelativeLayout {
    private AppCompatImageView backgroundImageView;
    private RelativeLayout contentLayout;

    public ImmerseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        backgroundImageView = new AppCompatImageView(context);
        backgroundImageView.setId(backgroundImageView.hashCode());
        contentLayout = new RelativeLayout(context);
        // The content layout needs an id before the background's ALIGN_BOTTOM rule can name it;
        // the id is its hashCode.
        contentLayout.setId(contentLayout.hashCode());
        backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_BOTTOM, contentLayout.getId());
        super.addView(backgroundImageView, -1, layoutParams);
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = resolveStatusBarHeight(context);
        }
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = statusBarHeight;
        // Added after the background, so the content draws on top of it.
        super.addView(contentLayout, -1, layoutParams2);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        contentLayout.addView(child, index, params);
    }

    public AppCompatImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    /**
     * Resolves the framework's internal status_bar_height dimension by reflection, and falls back
     * to 25dp in pixels on any failure.
     */
    private static int resolveStatusBarHeight(Context context) {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) DensityUtil.dpToPx(25);
    }
}

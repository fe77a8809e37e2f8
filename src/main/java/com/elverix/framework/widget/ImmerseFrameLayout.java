/*
 * Frame layout that stacks a full-size, center-cropped background image under a content layer
 * pushed down by the status bar height. Its own two layers are attached through super.addView in
 * the constructor. Every later addView call, including those made while inflating a layout, lands
 * in the content layer instead, so children never sit directly over the background.
 */
package com.elverix.framework.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.elverix.framework.utils.ScreenUtils;

public class ImmerseFrameLayout extends FrameLayout {

    private int statusBarHeight;
    private FrameLayout contentLayer;
    private AppCompatImageView backgroundImage;

    public ImmerseFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.backgroundImage = new AppCompatImageView(context);
        // Ids come from each object's hash code, so both layers carry an id.
        this.backgroundImage.setId(this.backgroundImage.hashCode());
        this.contentLayer = new FrameLayout(context);
        this.contentLayer.setId(this.contentLayer.hashCode());
        this.backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first so it stays beneath the content layer; index -1 appends.
        super.addView(this.backgroundImage, -1, new LayoutParams(-1, -1));
        this.statusBarHeight = 0;
        // Below API 19 the margin stays 0 and content starts at the top edge.
        if (Build.VERSION.SDK_INT >= 19) {
            this.statusBarHeight = readStatusBarHeight(context);
        }
        // Full width and wrap-content height, shifted down by the status bar height through its
        // top margin.
        LayoutParams layoutParams = new LayoutParams(-1, -2);
        layoutParams.topMargin = this.statusBarHeight;
        super.addView(this.contentLayer, -1, layoutParams);
    }

    public int getStatusBarHeight() {
        return this.statusBarHeight;
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams layoutParams) {
        // Every addView overload of ViewGroup ends here, so all children go into the content
        // layer; the constructor calls super.addView to get past this.
        this.contentLayer.addView(view, index, layoutParams);
    }

    public AppCompatImageView getBackgroundImageView() {
        return this.backgroundImage;
    }

    // Reads the system status bar height through the internal dimen resources
    private static int readStatusBarHeight(Context context) {
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object instance = dimenClass.newInstance();
            // The reflected static field holds a resource id; its boxed value is turned back into
            // an int through toString and parseInt.
            int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(instance).toString());
            return context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
            return ScreenUtils.getStatusBarHeight();
        }
    }
}

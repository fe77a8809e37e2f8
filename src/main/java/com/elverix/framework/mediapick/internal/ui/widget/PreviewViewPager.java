/*
 * A ViewPager subclass that adds no behavior of its own.
 */
package com.elverix.framework.mediapick.internal.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the full-size picture preview.
 */
public class PreviewViewPager extends ViewPager {

    public PreviewViewPager(Context context) {
        super(context);
    }

    /**
     * The form used when the view is inflated from a layout.
     */
    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

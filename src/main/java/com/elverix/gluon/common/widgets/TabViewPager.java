/*
 * A ViewPager whose swiping can be turned off, either through a layout attribute or through
 * setSlideEnable. The same flag also decides whether setCurrentItem scrolls smoothly or jumps.
 */
package com.elverix.gluon.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.uc.gluon.R;

public class TabViewPager extends ViewPager {

    private boolean slideEnabled = true;

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (null != attrs) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TabViewPager);
            // Index 0 of the TabViewPager attributes; swiping stays on when the attribute is
            // absent.
            slideEnabled = ta.getBoolean(0, true);
            ta.recycle();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        // With swiping off, page changes jump straight to the target page without the scroll
        // animation.
        super.setCurrentItem(item, slideEnabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps the pager from taking touches, so they stay with its children.
        if (!slideEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setSlideEnable(boolean slideEnable) {
        this.slideEnabled = slideEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slideEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

}

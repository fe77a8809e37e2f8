/*
 * Page-change listener base whose scroll callbacks are final no-ops, so subclasses can override
 * only onPageSelected, which does nothing by default.
 */
package com.elverix.gluon.common.widgets;

import androidx.viewpager.widget.ViewPager;

public abstract class SimplePageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageSelected(int value) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageScrollStateChanged(int value) {

    }

}

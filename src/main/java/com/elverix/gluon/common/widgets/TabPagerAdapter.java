/*
 * Supplies a ViewPager with views that were built in advance, pairing each view with its tab title
 * by list index. Pages can only be appended. instantiateItem attaches the stored view to the
 * pager's container and returns that view as the page key. isViewFromObject compares keys by
 * identity, and destroyItem detaches the view without discarding it, so the same view is reused
 * next time.
 */
package com.elverix.gluon.common.widgets;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class TabPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>(2);
    private List<String> titles = new ArrayList<>(2);

    public final void addPage(View view, String title) {
        views.add(view);
        titles.add(title);
        // Tells the pager the page count changed so the new page and its title appear.
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return views.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}

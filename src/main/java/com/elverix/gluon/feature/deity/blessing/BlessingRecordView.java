/*
 * Inflates a two-tab record screen with a back button. The first tab is the blessing history list,
 * driven by this package's BlessingPresenter, and the second is the card view, driven by the card
 * package's BlessingPresenter. Both presenters get onCreate(null) while this view is being built,
 * so each starts its own loading at once. Their views are then added as pages to a
 * TabPagerAdapter, and the TabLayout is bound to the pager.
 */
package com.elverix.gluon.feature.deity.blessing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.tabs.TabLayout;
import com.uc.gluon.R;
import com.elverix.gluon.common.widgets.TabPagerAdapter;
import com.elverix.gluon.common.widgets.TabViewPager;
import com.elverix.gluon.feature.deity.blessing.card.BlessingView;
import com.elverix.gluon.feature.deity.blessing.card.BlessingPresenter;

/**
 * 供奉记录 / 卡片 View
 */
public final class BlessingRecordView extends FrameLayout implements View.OnClickListener {

    private TabViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Fully qualified because the imported name BlessingPresenter refers to the card package's
     * class.
     */
    private com.elverix.gluon.feature.deity.blessing.BlessingPresenter blessingPresenter;
    private BlessingPresenter cardPresenter;

    public BlessingRecordView(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.activity_worship_record, this);
        viewPager = findViewById(R.id.tab_view_pager);
        tabLayout = findViewById(R.id.tab_layout);

        findViewById(R.id.ivBack).setOnClickListener(this);

        // This presenter reads deity_id from the context's intent extras, so the context must be
        // an Activity whose intent carries extras.
        blessingPresenter = new com.elverix.gluon.feature.deity.blessing.BlessingPresenter(new BlessingListView(getContext()));
        blessingPresenter.onCreate(null);

        cardPresenter = new BlessingPresenter(new BlessingView(getContext()));
        cardPresenter.onCreate((Bundle) null);

        TabPagerAdapter adapter = new TabPagerAdapter();
        adapter.addPage(blessingPresenter.view, "Blessings");
        adapter.addPage(cardPresenter.view, "Cards");

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ivBack) {
            ((Activity) getContext()).finish();
        }
    }
}

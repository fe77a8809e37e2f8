/*
 * Root layout of the friend game screen. After inflation it builds a farm page and a pasture page,
 * registers their presenters as tabs of a FriendGamePresenter, and binds both pages to a ViewPager
 * and TabLayout so that paging switches the active tab. The presenter fills the header views. The
 * energy area opens the friend's profile, the home button closes the host activity, and toasts
 * from the farm appear in a bubble tip.
 */
package com.elverix.gluon.feature.friends;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.uc.gluon.R;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.widgets.BubbleTipView;
import com.elverix.gluon.common.widgets.SimplePageChangeListener;
import com.elverix.gluon.common.widgets.TabPagerAdapter;
import com.elverix.gluon.feature.contacts.profile.FriendProfileActivity;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.FarmView;
import com.elverix.gluon.feature.game.PastureView;

public class FriendGameView extends RelativeLayout implements View.OnClickListener, FarmView.GameViewCallback {

	/**
	 * Package-visible so FriendGamePresenter can fill the header.
	 */
	ImageView avatarView;
	TextView nameView;
	TextView levelView;

	private LinearLayout energyLayout;
	private BubbleTipView bubbleTip;

	private FriendGamePresenter presenter;
	private PastureView pastureView;
	/**
	 * Package-visible so FriendGameActivity can reach the farm presenter when handling back.
	 */
	FarmView farmView;

	public FriendGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		farmView = (FarmView) inflate(getContext(), R.layout.view_farm, null);
		farmView.setGameViewCallback(this);
		pastureView = (PastureView) inflate(getContext(), R.layout.layout_pasture, null);
		presenter = new FriendGamePresenter(this);
		// Tab order must match the adapter's page order below, because page positions are passed
		// straight to switchTab.
		presenter.addTab(farmView.getPresenter());
		presenter.addTab(pastureView.getPresenter());
		// Starts on the farm page, which is also the pager's first page.
		presenter.switchTab(0);
		TabPagerAdapter adapter = new TabPagerAdapter();
		adapter.addPage(farmView, getResources().getString(R.string.tab_world_farm));
		adapter.addPage(pastureView, getResources().getString(R.string.tab_world_pasture));

		TabLayout tabLayout = findViewById(R.id.tab_layout);
		ViewPager viewPager = findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(new SimplePageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (presenter != null) {
					presenter.switchTab(position);
				}
			}
		});

		energyLayout = findViewById(R.id.layout_energy);
		avatarView = findViewById(R.id.iv_avatar);
		nameView = findViewById(R.id.tvUserName);
		levelView = findViewById(R.id.tvLevel);
		energyLayout.setOnClickListener(this);
		findViewById(R.id.ivHome).setOnClickListener(this);
		bubbleTip = (BubbleTipView) findViewById(R.id.bubbleTipView);
	}

	public FriendGamePresenter getPresenter() {
		return presenter;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_energy:
				// Opens the friend's profile only once the presenter has found the friend; the
				// current user's id goes in as mIdentify.
				if (this.presenter.friend != null) {
					new IntentBuilder.Builder()
							.setTarget(FriendProfileActivity.class)
							.putExtra("userId", presenter.friend.userId)
							.putExtra("userName", presenter.friend.title)
							.putExtra("mIdentify", UserManager.getInstance().getUserId())
							.putExtra("relation", 3)
							.start();
				}
				break;
			// Closes the host; the cast needs this view's context to be the activity itself, as it
			// is when FriendGameActivity inflates it.
			case R.id.ivHome:
				((Activity) getContext()).finish();
				break;
		}
	}



	@Override
	public final void onRefresh() {

	}

	@Override
	public final void onClose() {


	}

	@Override
	public final void onAction() {

	}

	@Override
	public final void onToast(String s) {
		// Farm messages are shown in the bubble tip rather than a system toast.
		bubbleTip.setMessageText(s);
		bubbleTip.show();
	}
}

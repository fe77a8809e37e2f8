/*
 * Friends tab of the main screen, with three pages: friends, friend requests and rank. Each page
 * has a presenter that owns its view, and the presenters are registered in a TabSwitcher in the
 * same order as the pager pages, so a TabLayout position selects or pauses the matching presenter.
 * The view listens to FriendRequestModel for the unread request count, shows it on the requests
 * tab and mirrors it onto the main tab bar. The listener is added in the constructor and removed
 * in onDetachedFromWindow.
 */
package com.elverix.gluon.feature.friends;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.uc.gluon.R;
import com.elverix.framework.lifecycle.LifecycleCallbacks;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.base.TabSwitcher;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.widgets.TabPagerAdapter;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.contacts.FindFriendsActivity;
import com.elverix.gluon.feature.contacts.SearchFriendsActivity;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.friends.request.FriendRequestModel;
import com.elverix.gluon.feature.friends.request.FriendRequestPresenter;
import com.elverix.gluon.feature.friends.request.FriendRequestView;
import com.elverix.gluon.feature.friends.rank.RankPresenter;
import com.elverix.gluon.feature.friends.rank.RankView;

public final class FriendsTabView extends FrameLayout implements View.OnClickListener, FriendRequestModel.UnreadCountListener {
	public FriendsPresenter friendsPresenter;
	public FriendRequestPresenter requestPresenter;
	public RankPresenter rankPresenter;
	private TabSwitcher tabSwitcher;

	private TextView requestCountView;
	public TabLayout tabLayout;

	public FriendsTabView(Context context) {
		super(context);
		inflate(context, R.layout.layout_friend, this);
		findViewById(R.id.ivSearch).setOnClickListener(this);
		findViewById(R.id.ivAdd).setOnClickListener(this);
		requestCountView = findViewById(R.id.tvFriendRequestCount);

		// Order is 0 friends, 1 requests, 2 rank; the position checks below depend on it, and it
		// must match the pages added to the adapter.
		friendsPresenter = new FriendsPresenter(new FriendsView(getContext()));
		requestPresenter = new FriendRequestPresenter(new FriendRequestView(getContext()));
		rankPresenter = new RankPresenter(new RankView(getContext()));

		tabSwitcher = new TabSwitcher();
		tabSwitcher.addTab(friendsPresenter);
		tabSwitcher.addTab(requestPresenter);
		tabSwitcher.addTab(rankPresenter);

		TabPagerAdapter adapter = new TabPagerAdapter();
		adapter.addPage(friendsPresenter.view, GluonApplication.instance.getString(R.string.world_friends));
		adapter.addPage(requestPresenter.view, GluonApplication.instance.getString(R.string.world_friends_request));
		adapter.addPage(rankPresenter.rankView, GluonApplication.instance.getString(R.string.friends_rank));
		final ViewPager viewPager = findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		tabLayout = findViewById(R.id.tabLayoutFriend);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int position = tab.getPosition();
				tabSwitcher.selectTab(position);
				// Opening the requests tab reloads requests if any are unread, then hides both
				// badges and clears the count; refreshRequests must run before clearUnread because
				// it loads only while the count is above zero.
				if (position == 1) {
					refreshRequests();
					requestCountView.setVisibility(GONE);
					postBadge(false, "");
					FriendRequestModel.getInstance().clearUnread();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				tabSwitcher.pauseTab(tab.getPosition());
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		// All three presenters are created with no extras, then page 0 is made current.
		friendsPresenter.onCreate(null);
		requestPresenter.onCreate(null);
		rankPresenter.onCreate(null);
		tabSwitcher.switchTab(0);
		FriendRequestModel.getInstance().addUnreadListener(this);
		// Applies any unread count that is already pending when the view is built.
		if (FriendRequestModel.getInstance().getUnreadCount() > 0) {
			onUnreadCount(FriendRequestModel.getInstance().getUnreadCount());
			requestCountView.setVisibility(View.VISIBLE);
		}
		setId(R.id.friend_view_new);
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.ivSearch) {
			new IntentBuilder.Builder()
					.setTarget(SearchFriendsActivity.class)
					.start();
			ReportHelper.report("friends_search_click");
		} else if (view.getId() == R.id.ivAdd) {
			new IntentBuilder.Builder().setTarget(FindFriendsActivity.class)
					.putExtra("mIdentify", UserManager.getInstance().getUserId())
					.start();
			ReportHelper.report("friends_addfriends_click");
		}
	}

	@Override
	public final void onUnreadCount(int count) {
		// Zero or below hides both badges; otherwise counts up to 99 show as they are and larger
		// ones are capped, so 42 shows 42 and 150 shows 99+, and the main tab bar gets the same
		// text.
		if (count <= 0) {
			requestCountView.setVisibility(GONE);
			postBadge(false, "");
		} else {
			requestCountView.setVisibility(View.VISIBLE);
			if (count <= 99) {
				requestCountView.setText(String.valueOf(count));
			} else {
				requestCountView.setText("99+");
			}
			postBadge(true, requestCountView.getText().toString());

			// A change in the count while the requests page is open reloads it at once.
			if (tabLayout.getSelectedTabPosition() == 1) {
				refreshRequests();
			}
		}
	}

	private void refreshRequests() {
		if (FriendRequestModel.getInstance().getUnreadCount() > 0) {
			// Loads page 1 only while some requests are unread.
			requestPresenter.loadRequests(1);
		}
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		FriendRequestModel.getInstance().removeUnreadListener(this);
	}

	public final void selectTab(final int index) {
		// index must be 0, 1 or 2, the positions of the three pages; selecting the tab runs the
		// tab listener above.
		if (tabLayout == null) {
			return;
		}
		TabLayout.Tab tab = tabLayout.getTabAt(index);
		tab.select();
	}

	/**
	 * Supplies a count on demand; FriendListView calls it on retry.
	 */
	interface TabCountProvider {
		int getCount();
	}

	private void postBadge(final boolean isShow, final String text) {
		// post defers the lookup: in the constructor this view is not yet attached, so getRootView
		// could not reach the main tab bar; the posted runnable runs once the view is attached.
		post(() -> updateBadge(isShow, text));
	}

	// Shows the unread count on the friends entry of the main tab bar
	private void updateBadge(final boolean isShow, final String text) {
		// Skipped when no main tab bar is found; otherwise tab 1 of that bar must have a custom
		// view that contains v_red_dot.
		TabLayout playTabLayout = getRootView().findViewById(R.id.main_tab_layout);
		if (playTabLayout != null) {
			TabLayout.Tab tab = playTabLayout.getTabAt(1);
			TextView textView = tab.getCustomView().findViewById(R.id.v_red_dot);
			textView.setVisibility(isShow ? View.VISIBLE : View.GONE);
			textView.setText(text);
		}
	}

	public final LifecycleCallbacks getCurrentPresenter() {
		// Returns whichever presenter the switcher last made current.
		return tabSwitcher.getCurrent();
	}
}

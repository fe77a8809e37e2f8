/*
 * Builds the main screen from five tab pages, each owned by a presenter, and stacks their views
 * inside one container with all of them hidden. A TabLayout drives the switching. Tab position N
 * indexes both the tabViews list and the TabSwitcher, because views and presenters are added in
 * the same order. Selecting a tab hides and pauses the old page, then shows and selects the new
 * one. Construction ends by selecting tab 2. The static showRedDot toggles a badge on any tab from
 * anywhere in the same window.
 */
package com.elverix.gluon.feature.main;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.uc.gluon.R;
import com.elverix.framework.utils.statusbar.StatusBarHelper;
import com.elverix.gluon.base.TabSwitcher;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.friends.FriendTabPresenter;
import com.elverix.gluon.feature.friends.FriendsTabView;
import com.elverix.gluon.feature.game.GamePresenter;
import com.elverix.gluon.feature.game.GameView;
import com.elverix.gluon.feature.messages.MessagePresenter;
import com.elverix.gluon.feature.moments.MomentFeedPresenter;
import com.elverix.gluon.feature.moments.MomentPresenter;
import com.elverix.gluon.feature.moments.MomentsView;
import com.elverix.gluon.feature.me.MeMomentsPage;
import com.elverix.gluon.feature.me.MeMomentsView;

import java.util.ArrayList;
import java.util.List;

public final class MainView extends FrameLayout implements GameView.ViewSwitchListener {
    /**
     * Holds the five presenters in tab order; selectTab, pauseTab and getCurrent all work by that
     * position.
     */
    private TabSwitcher tabLayoutPresenter;
    GamePresenter gamePresenter;
    private MomentFeedPresenter momentFeedPresenter;
    private FriendTabPresenter friendTabPresenter;
    private MessagePresenter messagePresenter;
    private MeMomentsPage meMomentsPage;
    private FrameLayout container;
    /**
     * Index equals tab position: 0 moments feed, 1 friends, 2 game, 3 messages, 4 the "me" moments
     * page.
     */
    private List<View> tabViews;
    TabLayout tabLayout;

    public final TabSwitcher getTabLayoutPresenter() {
        return this.tabLayoutPresenter;
    }

    public MainView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_main, this);
        container = (FrameLayout) findViewById(R.id.container);
        // Each presenter is created around a new page view; messagePresenter is instead bound to
        // the user id taken from UserManager at construction time.
        momentFeedPresenter = new MomentFeedPresenter(new MomentsView(getContext()));
        friendTabPresenter = new FriendTabPresenter(new FriendsTabView(getContext()));
        gamePresenter = new GamePresenter(new GameView(getContext()));
        messagePresenter = new MessagePresenter(getContext(), UserManager.getInstance().getUserId());
        meMomentsPage = new MeMomentsPage(new MeMomentsView(getContext()));
        // Lets the game page switch tabs itself through onViewSwitch.
        gamePresenter.gameView.setViewSwitchCallback(this);
        this.tabViews = new ArrayList(5);
        this.tabViews.add(momentFeedPresenter.getView());
        this.tabViews.add(friendTabPresenter.view);
        this.tabViews.add(gamePresenter.gameView);
        this.tabViews.add(messagePresenter.view);
        this.tabViews.add(meMomentsPage.momentsView);
        // The addTab order must match the tabViews order, or a tab would show one page while a
        // different presenter is selected.
        tabLayoutPresenter = new TabSwitcher();
        tabLayoutPresenter.addTab(momentFeedPresenter);
        tabLayoutPresenter.addTab(friendTabPresenter);
        tabLayoutPresenter.addTab(gamePresenter);
        tabLayoutPresenter.addTab(messagePresenter);
        tabLayoutPresenter.addTab(meMomentsPage);
        // Every page is attached at once and stacked in the FrameLayout; only visibility decides
        // which one is on screen.
        for (View view : this.tabViews) {
            container.addView(view);
            view.setVisibility(View.INVISIBLE);
        }
        tabLayout = (TabLayout) findViewById(R.id.main_tab_layout);
        tabLayout.setUnboundedRipple(false);
        // Sets the initial status bar before any tab is selected; these arguments match the ones
        // used for tab 2, the tab selected at the end.
        StatusBarHelper.setStatusBarColor((Activity) getContext(), 0, true, true);
        // onTabUnselected hides and pauses the tab being left, onTabSelected shows and selects the
        // new one, and onTabReselected handles reselecting.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabUnselected(TabLayout.Tab fVar) {
                ((View) tabViews.get(fVar.getPosition())).setVisibility(View.INVISIBLE);
                tabLayoutPresenter.pauseTab(fVar.getPosition());
            }

            @Override
            public final void onTabSelected(TabLayout.Tab fVar) {
                // Sets the status bar and reports a show event for each tab. Tabs 0, 1 and 3 pass
                // -1 and tab 2 passes 0. Tab 4 leaves the status bar untouched, so it keeps
                // whatever the previous tab set.
                switch (fVar.getPosition()) {
                    case 0:
                        StatusBarHelper.setStatusBarColor((Activity) getContext(), -1, true, true);
                        ReportHelper.report("tab_actives_show");
                        break;
                    case 1:
                        StatusBarHelper.setStatusBarColor((Activity) getContext(), -1, true, true);
                        ReportHelper.report("tab_friends_show");
                        break;
                    case 2:
                        StatusBarHelper.setStatusBarColor((Activity) getContext(), 0, true, true);
                        ReportHelper.report("tab_farm_show");
                        break;
                    case 3:
                        StatusBarHelper.setStatusBarColor((Activity) getContext(), -1, true, true);
                        ReportHelper.report("tab_notifications_show");
                        break;
                    case 4:
                        ReportHelper.report("tab_profile_show");
                        break;
                }

                ((View) tabViews.get(fVar.getPosition())).setVisibility(View.VISIBLE);
                // The page is made visible before its presenter is selected, so the presenter
                // starts with its view already shown.
                tabLayoutPresenter.selectTab(fVar.getPosition());
            }

            @Override
            public final void onTabReselected(TabLayout.Tab fVar) {
                // Reselecting a tab scrolls its list back and reloads it
                switch (fVar.getPosition()) {
                    case 0:
                        ((MomentPresenter) tabLayoutPresenter.getCurrent()).refresh();
                        return;
                    case 1:
                        FriendsTabView homeView = ((FriendTabPresenter) tabLayoutPresenter.getCurrent()).view;
                        // The friends page has its own inner tabs. Position 0 reloads the friends
                        // count, 1 reloads requests from page 1, and any other position reloads
                        // the rank list.
                        if (homeView.tabLayout.getSelectedTabPosition() == 0) {
                            homeView.friendsPresenter.view.listView.recyclerView.scrollToPosition(0);
                            homeView.friendsPresenter.view.listView.showLoadingView();
                            homeView.friendsPresenter.getCount();
                        } else if (homeView.tabLayout.getSelectedTabPosition() == 1) {
                            homeView.requestPresenter.view.listView.recyclerView.scrollToPosition(0);
                            homeView.requestPresenter.view.listView.showLoadingView();
                            homeView.requestPresenter.loadRequests(1);
                        } else {
                            homeView.rankPresenter.rankView.rankList.recyclerView.scrollToPosition(0);
                            homeView.rankPresenter.rankView.rankList.showLoadingView();
                            homeView.rankPresenter.loadRank();
                        }
                        return;
                    case 3:
                        MessagePresenter messagePresenter = (MessagePresenter) tabLayoutPresenter.getCurrent();
                        messagePresenter.view.listView.recyclerView.scrollToPosition(0);
                        messagePresenter.view.listView.showLoadingView();
                        // After the list returns to the top and shows its loading view,
                        // getAdjustedPosition is called with 1.
                        messagePresenter.getAdjustedPosition(1);
                        return;
                    case 4:
                        ((MeMomentsPage) tabLayoutPresenter.getCurrent()).refresh();
                        break;
                }
            }
        });
        // The selection listener is already attached, so this runs the full onTabSelected path for
        // tab 2: status bar, report, visibility and presenter selection.
        selectFarmTab();
    }

    /**
     * Assumes the layout defines at least three tabs; getTabAt(2) returning null would throw here.
     */
    final void selectFarmTab() {
        if (tabLayout != null) {
            tabLayout.getTabAt(2).select();
        }
    }

    @Override
    public final void onViewSwitch(int index) {
        // index is a tab position; selecting it goes through the same listener as a user tap.
        tabLayout.getTabAt(index).select();
    }

    /**
     * Posting defers the update to the view's UI queue, so it can be called before layout or from
     * code that does not own the tab bar.
     */
    public static void showRedDot(final View view, final int i, final boolean z) {
        view.post(() -> applyRedDot(view, i, z));
    }

    private static void applyRedDot(View view, int i, boolean z) {
        // Looks the tab bar up from the window's root view, so any view in the same window works.
        // If the tab bar is not in that hierarchy, the call silently does nothing.
        TabLayout tabLayout = (TabLayout) view.getRootView().findViewById(R.id.main_tab_layout);
        if (tabLayout != null) {
            // The tab's custom view must contain v_red_dot inside a RelativeLayout, or the cast or
            // the lookup fails.
            TextView textView = (TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.v_red_dot);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.width = (int) DensityUtil.dpToPx(10.0f);
            layoutParams.height = (int) DensityUtil.dpToPx(10.0f);
            layoutParams.topMargin = (int) DensityUtil.dpToPx(12.0f);
            layoutParams.rightMargin = (int) DensityUtil.dpToPx(12.0f);
            textView.setLayoutParams(layoutParams);
            // 0 is View.VISIBLE and 8 is View.GONE, so false removes the dot from layout entirely.
            textView.setVisibility(z ? 0 : 8);
        }
    }
}

/*
 * Drives the moment feed screen and tracks unseen posts. After each first-page load it records the
 * newest post's modifyTime. While the screen is not started, a difference from the last seen time
 * sets a pending-refresh flag and the main-screen red dot. Push messages of type 5 from other
 * users set both and reload. On start the pending reload runs, the dot clears, and the newest time
 * is saved to preferences.
 */
package com.elverix.gluon.feature.moments;

import android.os.Bundle;

import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.push.FcmService;
import com.elverix.gluon.common.push.MessageListener;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.main.MainView;

import java.util.List;

/**
 * Presenter for Moment list fragment view
 */
public final class MomentFeedPresenter extends MomentPresenter implements MessageListener {

    private boolean hasPendingRefresh;
    private MomentsView feedView;
    private long lastFeedTime = 0;
    private long latestModifyTime = 0;

    public MomentFeedPresenter(MomentsView view) {
        super(view, 1);
        this.feedView = view;
    }

    @Override
    public final void onCreateContent(Bundle bundle) {
        super.onCreateContent(bundle);
        // Restores the last seen modifyTime that onStartContent saved.
        lastFeedTime = PrefsUtil.getLong(GluonApplication.instance, "moment_feed_last_time", 0L);
        FcmService.addListener(this);
    }

    @Override
    public final void onStartContent() {
        super.onStartContent();
        if (hasPendingRefresh) {
            getStatus(1);
        }
        setRefreshing(false);
        // Marks the newest known post as seen and persists it so the comparison survives restarts.
        lastFeedTime = latestModifyTime;
        PrefsUtil.putLong(GluonApplication.instance, "moment_feed_last_time", lastFeedTime);
    }

    @Override
    public final void onDestroyContent() {
        super.onDestroyContent();
        FcmService.removeListener(this);
    }

    @Override
    public final void onMomentsLoaded(List<MomentPost> moments, List<GameProfile> visitors, int type) {
        super.onMomentsLoaded(moments, visitors, type);
        // Only loads of type 0 or 1 move latestModifyTime, and moments.get(0) is taken as the
        // newest post.
        if ((type == 0 || type == 1)
                && moments != null && !moments.isEmpty()) {
            MomentPost latest = moments.get(0);
            latestModifyTime = latest.modifyTime;
        }

        boolean paused = getLifecycle().getCurrentState() != androidx.lifecycle.Lifecycle.State.STARTED;
        // Example: with a saved lastFeedTime of 100, a paused load whose first post has modifyTime
        // 150 shows the dot; once started, lastFeedTime becomes 150.
        if (paused) {
            if (moments != null && moments.size() > 0
                    && latestModifyTime != lastFeedTime) {
                setRefreshing(true);
            }
        } else {
            lastFeedTime = latestModifyTime;
            setRefreshing(false);
        }
    }

    /**
     * 当其他用户发布新帖子时，显示红点并重新加载列表。
     *
     * @param messageType Message type
     * @param params      Message content
     */
    @Override
    public final void onMessage(int messageType, final String params) {
        if (messageType == 5
                && !UserManager.getInstance().getUserId().equals(params)) {
            setRefreshing(true);
            getStatus(1);
        }
    }

    @Override
    public final void onPostAdded(MomentPost post) {
        feedView.dismissProgress();
        // Only posts owned by the current user are added to the view; others merely dismiss the
        // progress.
        if (UserManager.getInstance().getUserId().equals(post.ownUserId)) {
            feedView.addNewMoment(post);
        }
    }

    private void setRefreshing(boolean refreshing) {
        // Keeps the flag and red dot index 0 in step; onStartContent reads the flag to decide
        // whether to reload.
        hasPendingRefresh = refreshing;
        MainView.showRedDot(getView(), 0, refreshing);
    }
}

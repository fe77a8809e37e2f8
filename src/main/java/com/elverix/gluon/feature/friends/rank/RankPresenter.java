/*
 * Connects RankView, RankLoader and the current user's FriendService. It holds the selected game
 * type, rank type and date, asks the loader for data when content starts or a filter changes, and
 * pushes results or errors back to the view. A filter change shows a cached list at once, or else
 * a loading view, and then always reloads. Each reply is checked against the filter in force when
 * it arrives, so a late reply for an earlier selection is dropped. Row actions become friend
 * requests, and the list is redrawn when the friend service reports changes.
 */
package com.elverix.gluon.feature.friends.rank;

import android.os.Bundle;

import com.uc.gluon.R;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.deity.model.WorshipProgress;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.List;
import java.util.Map;

public final class RankPresenter extends LifecycleComponent implements FriendService.FriendListListener, RankLoader.LoadCallback, RankView.ViewCallback {

    public RankView rankView;

    private RankLoader rankLoader;

    private FriendService userService;

    /**
     * These defaults equal RankView's own fields (game 1, rank type 2, date 1); the two copies are
     * kept in step only through onFilterChanged.
     */
    private int gameType = 1;

    private int rankType = 2;

    private int rankDate = 1;

    public RankPresenter(RankView view) {
        rankView = view;
        // From here on, the view's filter, load and item events are handled by this presenter.
        rankView.setViewCallback(this);
        rankLoader = new RankLoader();
        userService = ObjectRegistry.Holder.get().getWithKey(FriendService.class, UserManager.getInstance().getUserId());
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // Paired with removeListener in onDestroyContent, so the friend service stops calling into
        // this presenter once it is destroyed.
        userService.addListener(this);
    }

    @Override
    public void onStartContent() {
        // Reloads each time content starts, so coming back to the screen refreshes the ranks.
        loadRank();
    }

    @Override
    public void onStopContent() {

    }

    @Override
    public void onDestroyContent() {
        userService.removeListener(this);
    }

    @Override
    public int loadRank() {
        // Snapshot of the filter when the request is made, compared with the live fields when the
        // reply arrives. Here a success is checked only against rankDate; game and rank type are
        // checked in onRankLoaded. Example: a request is sent with date 5, the user picks date 7
        // before the reply, and the reply is ignored.
        final int game = gameType;
        final int type = rankType;
        final int date = rankDate;
        return rankLoader.loadRank(gameType, rankDate, rankType, new RankLoader.LoadCallback() {
            @Override
            public void onRankLoaded(int gameType, int rankType, List<WorshipProgress> ranks) {
                if (rankDate == date) {
                    RankPresenter.this.onRankLoaded(gameType, rankType, ranks);
                }
            }

            @Override
            public void onError() {
                if (gameType == game && rankType == type && rankDate == date) {
                    RankPresenter.this.onError();
                }
            }
        });
    }

    @Override
    public void onFilterChanged(int game, int type, int date) {
        gameType = game;
        rankType = type;
        rankDate = date;
        // Built the same way as RankLoader's cache keys: without rankDate for game types 1 and 2,
        // and with it otherwise.
        List<WorshipProgress> tempList = rankLoader.rankCache.get(
                (gameType == 2 || gameType == 1)
                        ? (gameType + "" + rankType) : (gameType + "" + rankType + "" + rankDate));
        if (null == tempList || tempList.isEmpty()) {
            rankView.rankList.showLoadingView();
        } else {
            rankView.showRanks(tempList);
        }
        // Reloads even on a cache hit, so fresh data replaces the cached list when it arrives.
        loadRank();
    }

    @Override
    public void onFriendRequest(WorshipProgress progress) {
        // The row's state is set and the list redrawn before the network call, so the change shows
        // at once: setTime(3) on the accept path and setTime(1) on the send path. A failure only
        // shows a toast.
        if (progress.target.stage == 2) {
            progress.setTime(3);
            rankView.rankList.refresh();
            userService.acceptFriendRequest(progress.target.userId, new EventSinkBase() {
                @Override
                public void onEvent(int code, String msg, Map<String, Object> params) {
                    ToastUtils.show(GluonApplication.instance.getString(R.string.add_friend_fail));
                }

                @Override
                public void onEvent(Object... params) {

                }
            });
        } else {
            progress.setTime(1);
            rankView.rankList.refresh();
            userService.sendFriendRequest(progress.target.userId, new CallbackAdapter() {

                @Override
                public void onResult(Object result) {
                }

                @Override
                public void onLog(int type, String msg, Object... param) {
                    ToastUtils.show(GluonApplication.instance.getString(R.string.add_friend_fail));
                }
            });
        }
    }

    @Override
    public void onFriendCount(int friendCount, int baseFriendCount) {
    }

    @Override
    public void onFriendsUpdated(Map<String, GameProfile> updated) {
        // Changes to friend data redraw the current rows without reloading.
        rankView.rankList.refresh();
    }

    @Override
    public void onNewFriends(Map<String, GameProfile> newFriends) {
        rankView.rankList.refresh();
    }

    @Override
    public void onRankLoaded(int gameType, int rankType, List<WorshipProgress> ranks) {
        // Replies for a game or rank type that is no longer selected are dropped. rankDate is
        // compared by the per-request callback in loadRank.
        if (this.gameType == gameType && this.rankType == rankType) {
            rankView.showRanks(ranks);
        }
    }

    @Override
    public void onError() {
        // Reached only for a failed request whose filter is still selected.
        rankView.rankList.showErrorMessage(GluonApplication.instance.getString(R.string.network_error));
    }
}

/*
 * List screen for rank entries, built on CommonListView with a RecyclerView inside.
 * onFinishInflate wires the adapter, a linear layout, a named feed pool whose progress is the
 * listener's item count, and the item actions. Taps open another user's profile, add taps go to
 * the RankItemListener, and push-rank taps open one of two activities depending on the item's
 * startTime. setItems replaces and addItems appends, and both hide the loading view.
 * setListViewCallback must run before anything reads the item count, because the listener is used
 * without a null check.
 */
package com.elverix.gluon.feature.friends.rank;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.callback.ProgressProvider;
import com.elverix.framework.lifecycle.LifecycleCallbacks;
import com.elverix.framework.list.CommonListView;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.util.ResourceUtils;
import com.elverix.gluon.feature.contacts.profile.FriendProfileActivity;
import com.elverix.gluon.feature.deity.DeityActivity;
import com.elverix.gluon.feature.deity.model.WorshipProgress;
import com.elverix.gluon.feature.messages.FeedPool;
import com.elverix.gluon.feature.othergames.GameListActivity;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.List;

public class RankListView extends CommonListView<WorshipProgress> {
    private RankAdapter adapter;
    private RankItemListener listener;
    public RecyclerView recyclerView;

    public interface RankItemListener {
        int getItemCount();

        void onItemAction(WorshipProgress worshipProgress);
    }

    @Override
    public final boolean onRetry(int i) {
        // Returns true only when the listener reports zero items.
        return this.listener.getItemCount() == 0;
    }

    @Override
    public final boolean startLoopAnimation() {
        RankAdapter rankAdapter = this.adapter;
        // True when there is no adapter yet or it holds no rows; showError reuses this to restyle
        // the error view only for an empty list.
        return rankAdapter == null ? true : rankAdapter.getItemCount() <= 0;
    }

    public LifecycleCallbacks getPresenter() {
        return null;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        FeedPool.FeedPoolBuilder feedPoolBuilder = new FeedPool.FeedPoolBuilder();
        feedPoolBuilder.name = "friend-request-fool";
        feedPoolBuilder.dataSource = new ProgressProvider() {
            @Override
            public final int getProgress() {
                // Reads the listener at call time, so it must be set by then.
                return listener.getItemCount();
            }
        };
        feedPoolBuilder.build();
        RankViewHolder.RankItemActionListener itemActionListener = new RankViewHolder.RankItemActionListener() {
            @Override
            public final void onItemClick(View view, WorshipProgress worshipProgress) {
                // Tapping one's own entry does nothing; other users' entries open their profile
                // with id and title.
                if (!worshipProgress.target.userId.equals(UserManager.getInstance().getUserId())) {
                    new IntentBuilder.Builder().setTarget(FriendProfileActivity.class).putExtra("userId", worshipProgress.target.userId).putExtra("userName", worshipProgress.target.title).start();
                }
            }

            @Override
            public final void onAddClick(WorshipProgress worshipProgress) {
                listener.onItemAction(worshipProgress);
            }

            @Override
            public final void onPushRankClick(WorshipProgress worshipProgress) {
                // startTime 3 opens DeityActivity and any other value opens GameListActivity;
                // RankViewHolder uses the same test to pick its count text.
                if (worshipProgress.startTime == 3) {
                    DeityActivity.start();
                } else {
                    GameListActivity.start();
                }
            }
        };
        this.adapter = new RankAdapter(itemActionListener);
        getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.adapter);
        // The loading view shows from inflation until setItems or addItems hides it.
        showLoadingView();
        setPullTargetView(this.recyclerView);
        setCancelPullRefresh(true);
    }

    @Override
    public final void setItems(List<WorshipProgress> list) {
        // Clearing and notifying first matters because addItems ignores an empty list, so an empty
        // result still leaves the list empty instead of showing old rows.
        this.adapter.items.clear();
        this.adapter.notifyDataSetChanged();
        this.adapter.addItems(list);
        hideLoadingView();
    }

    @Override
    public final void addItems(List<WorshipProgress> list) {
        this.adapter.addItems(list);
        hideLoadingView();
    }

    public void setListViewCallback(RankItemListener rankItemListener) {
        this.listener = rankItemListener;
    }

    @Override
    public final void resetState() {
        super.resetState();
        // Replaces the base empty view's colors, message and icon when those views exist.
        if (this.emptyView != null) {
            this.emptyView.setBackgroundColor(ResourceUtils.getColorById(R.color.color_FFF2F2F2));
            TextView textView = (TextView) this.emptyView.findViewById(R.id.tv_msg);
            if (textView != null) {
                textView.setTextColor(ResourceUtils.getColorById(R.color.leave_send_gray));
                textView.setText(GluonApplication.instance.getString(R.string.rank_empty));
            }
            ImageView imageView = (ImageView) this.emptyView.findViewById(R.id.ivEmptyIcon);
            if (imageView != null) {
                imageView.setImageResource(R.drawable.leave_empty);
            }
        }
    }

    @Override
    public final void showError(int i, String str) {
        super.showError(i, str);
        // A failure while rows are shown keeps the base error view unchanged.
        if (startLoopAnimation() && this.errorView != null) {
            ImageView imageView = (ImageView) this.errorView.findViewById(R.id.ivEmptyMessage);
            if (imageView != null) {
                imageView.setImageResource(R.drawable.load_fail);
            }
            TextView textView = (TextView) this.errorView.findViewById(R.id.tvEmptyMessage);
            if (textView != null) {
                textView.setText(GluonApplication.instance.getString(R.string.net_server_error));
            }
        }
    }

    @Override
    public final void showLoadingView() {
        super.showLoadingView();
        if (this.loadingView2 != null) {
            this.loadingView2.setBackgroundColor(ResourceUtils.getColorById(R.color.white));
        }
    }

    public final void refresh() {
        this.adapter.notifyDataSetChanged();
    }

    public RankListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}

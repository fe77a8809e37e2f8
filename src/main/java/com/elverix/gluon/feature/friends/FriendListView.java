/*
 * Lists the user's friends on top of CommonListView. It sets up a vertical RecyclerView backed by
 * FriendListAdapter, makes it the pull target, and opens a friend's game when a row is tapped.
 * Data arrives through setItems or refreshList. The base class's empty, error and loading states
 * are restyled for this list, and retries go to the TabCountProvider given through
 * setViewCallback.
 */
package com.elverix.gluon.feature.friends;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.list.CommonListView;
import com.elverix.framework.lifecycle.LifecycleCallbacks;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.util.ResourceUtils;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.List;

public class FriendListView extends CommonListView<GameProfile> {
	public RecyclerView recyclerView;
	private FriendListAdapter adapter;
	private FriendsTabView.TabCountProvider viewCallback;

	public FriendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		recyclerView = findViewById(R.id.recyclerView);
		adapter = new FriendListAdapter();
		getContext();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		adapter.listener = new FriendListAdapter.FriendClickListener() {
			@Override
			public void onItemClick(GameProfile item) {
				// Opens the tapped friend's game as the current user, then reports which kind of
				// row was tapped, keyed on combo being 1.
				FriendGameActivity.startFriendGame(item.userId, UserManager.getInstance().getUserId());
				if (item.combo == 1) {
					ReportHelper.report("friends_item_crop_click");
				} else {
					ReportHelper.report("friends_item_click");
				}
			}
		};
		setPullTargetView(recyclerView);
		setCancelPullRefresh(true);
	}

	@Override
	public final void setItems(List<GameProfile> items) {
		adapter.setFriends(items);
	}

	@Override
	public final void addItems(List<GameProfile> items) {

	}

	@Override
	public final boolean startLoopAnimation() {
		// True when nothing is shown yet, meaning no adapter or zero rows; showError uses it so
		// that only an empty list gets the restyled error view.
		return adapter == null || adapter.getItemCount() <= 0;
	}

	@Override
	public final boolean onRetry(int reason) {
		// setViewCallback must have been called before a retry; the count is requested and the
		// retry always reports true.
		viewCallback.getCount();
		return true;
	}

	public LifecycleCallbacks getPresenter() {
		return null;
	}

	public final void refreshList(List<GameProfile> list) {
		// Before onFinishInflate the adapter is null and the call does nothing; otherwise the new
		// list replaces the rows and the empty, error and loading views are hidden.
		if (adapter != null) {
			adapter.setFriends(list);
			hideEmptyView();
			hideErrorView();
			hideLoadingView();
		}
	}

	@Override
	public final void resetState() {
		super.resetState();
		// Restyles the base empty view after super resets it; each child is looked up and skipped
		// if absent.
		if (emptyView != null) {
			emptyView.setBackgroundColor(ResourceUtils.getColorById(R.color.color_FFF2F2F2));
			TextView textView = emptyView.findViewById(R.id.tv_msg);
			if (textView != null) {
				textView.setTextColor(ResourceUtils.getColorById(R.color.leave_send_gray));
				textView.setText(GluonApplication.instance.getString(R.string.friend_empty));
			}
			ImageView imageView = (ImageView) emptyView.findViewById(R.id.ivEmptyIcon);
			if (imageView != null) {
				imageView.setImageResource(R.drawable.leave_empty);
			}
		}
	}

	@Override
	public final void showError(int reason, String reasonText) {
		super.showError(reason, reasonText);
		// When rows are already on screen, the base error display is left as it is.
		if (startLoopAnimation() && null != errorView) {
			ImageView imageView = (ImageView) this.errorView.findViewById(R.id.ivEmptyMessage);
			if (null != imageView) {
				imageView.setImageResource(R.drawable.load_fail);
			}

			TextView textView = (TextView) this.errorView.findViewById(R.id.tvEmptyMessage);
			if (null != textView) {
				textView.setText(GluonApplication.instance.getString(R.string.net_server_error));
			}
		}

	}

	@Override
	public final void showLoadingView() {
		super.showLoadingView();
		// loadingView2 comes from the base class and may be absent.
		if (loadingView2 != null) {
			loadingView2.setBackgroundColor(ResourceUtils.getColorById(R.color.white));
		}
	}

	public void setViewCallback(FriendsTabView.TabCountProvider viewCallback) {
		this.viewCallback = viewCallback;
	}
}

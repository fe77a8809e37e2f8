/*
 * Frame layout holding the friend list and a friend-count label, which stays hidden until
 * showFriends receives a non-null list. showFriends passes the list to the list view and writes
 * its size into the friend_count format string.
 */
package com.elverix.gluon.feature.friends;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.feature.farmdata.GameProfile;

import java.util.List;

public final class FriendsView extends FrameLayout implements View.OnClickListener {
    private VisibilityChangedListener visibilityListener;
    public FriendListView listView;
    TextView countView;

    public FriendsView(Context context) {
        super(context);
        inflate(context, R.layout.layout_friend_myfriend, this);
        this.listView = (FriendListView) findViewById(R.id.fl_content);
        this.countView = (TextView) findViewById(R.id.tvFriendCount);
        // Hidden with GONE until a count is known.
        this.countView.setVisibility(8);
    }

    public final void showFriends(List<GameProfile> list) {
        FriendListView friendListView = this.listView;
        if (friendListView != null) {
            friendListView.refreshList(list);
            // A null list still goes to refreshList but leaves the count label untouched.
            if (list != null) {
                this.countView.setText(String.format(GluonApplication.instance.getString(R.string.friend_count), new Object[]{Integer.valueOf(list.size())}));
                this.countView.setVisibility(0);
            }
        }
    }

    @Override
    public final void onClick(View view) {
    }

    @Override
    public final void onWindowVisibilityChanged(int i) {
        super.onWindowVisibilityChanged(i);
    }

    public final void setOnVisibilityChangedListener(VisibilityChangedListener visibilityChangedListener) {
        this.visibilityListener = visibilityChangedListener;
    }

    public final void setViewCallback(FriendsTabView.TabCountProvider tabCountProvider) {
        // FriendsPresenter passes itself here, so the list view reaches its getCount.
        this.listView.setViewCallback(tabCountProvider);
    }

    public interface VisibilityChangedListener {
    }
}

package com.elverix.gluon.feature.friends.request;

import android.content.Context;
import android.widget.FrameLayout;

import com.uc.gluon.R;

/**
 * The requests page of the friends tab: the list of friend requests.
 */
public final class FriendRequestView extends FrameLayout {

    public FriendRequestListView listView;

    public FriendRequestView(Context context) {
        super(context);
        inflate(context, R.layout.layout_friend_request, this);
        listView = findViewById(R.id.fl_content);
    }
}

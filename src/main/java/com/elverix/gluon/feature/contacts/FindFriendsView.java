/*
 * Builds the find-friends screen: back, search and find-contacts buttons above a contact list that
 * uses a mode 2 adapter. A tap on a row's add button either accepts a fan or sends a friend
 * request, and updates the row's stage right away. A tap on the row itself opens the friend's
 * profile screen for a result. When the list reports that it is empty, the view asks the presenter
 * to load contacts.
 */
package com.elverix.gluon.feature.contacts;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.uc.gluon.R;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.util.ViewUtils;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.contacts.profile.FriendProfileActivity;
import com.elverix.gluon.feature.farmdata.GameProfile;

public final class FindFriendsView extends LinearLayout implements FindListView.Requester {

    FindListView contactList;

    FriendListAdapter adapter;

    private FindFriendsPresenter presenter;

    public FindFriendsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.activity_find_friends, this);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_search).setOnClickListener(clickListener);
        findViewById(R.id.layout_find_contacts).setOnClickListener(clickListener);
        contactList = findViewById(R.id.fl_content);
        contactList.setRequester(this);
        // Mode 2 makes rows with no rank read as fans or from contacts.
        adapter = new FriendListAdapter(getContext(), 2);
        adapter.listener = new FriendListAdapter.ItemListener() {
            @Override
            public void onAddClick(GameProfile data) {
                // stage 2: the contact is a fan, accepting makes them a friend (3);
                // otherwise a friend request is sent (1)
                if (data.stage == 2) {
                    // No callback is passed here, so the stage becomes 3 without waiting for the
                    // outcome.
                    presenter.model.service.acceptFriendRequest(data.userId, null);
                    data.stage = 3;
                } else {
                    FriendsModel model = presenter.model;
                    // Unlike acceptance, a sent request reports back through FriendAddCallback,
                    // but the stage is set to 1 before that reply arrives.
                    model.service.sendFriendRequest(data.userId, new FriendAddCallback(model));
                    data.stage = 1;
                }
                // Every row is redrawn so that the new stage replaces the add button with the
                // added label.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClick(GameProfile data) {
                // The tapped profile is stored on the presenter before the profile screen opens
                // under request code 9829. The current stage is passed as relation.
                presenter.selectedContact = data;
                new IntentBuilder.Builder().setTarget(FriendProfileActivity.class)
                        .putExtra("mIdentify", presenter.userId).putExtra("userName", data.title)
                        .putExtra("userId", data.userId).putExtra("relation", data.stage)
                        .setRequestCode(9829).start();
            }
        };
        contactList.setAdapter(adapter);
    }

    public void setPresenter(FindFriendsPresenter presenter) {
        this.presenter = presenter;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    ((Activity) ViewUtils.getActivity(v)).finish();
                    break;
                case R.id.iv_search:
                    new IntentBuilder.Builder().setTarget(SearchFriendsActivity.class).start();
                    break;
                case R.id.layout_find_contacts:
                    // The presenter only has to be present for this click to act; launchForResult
                    // itself is a static call.
                    if (presenter != null) {
                        FindFriendsPresenter.launchForResult();
                    }
                    break;
            }
        }
    };

    /**
     * Only a failure is shown, as a toast. Success changes nothing on screen.
     */
    public static void onAddResult(boolean result) {
        if (!result) {
            ToastUtils.show("add fail");
        }
    }

    @Override
    public boolean isEmptyState() {
        // Returns true after asking the presenter to load contacts, or false when no presenter has
        // been attached yet.
        if (presenter != null) {
            presenter.loadContacts();
            return true;
        }
        return false;
    }
}

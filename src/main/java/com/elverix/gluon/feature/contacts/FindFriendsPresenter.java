/*
 * Drives the find-friends screen. After a permission request it asks FriendsModel for related
 * users, with or without the phone contacts, and shows the result. As a FriendService listener it
 * also updates row stages when friendships change. The listener is added in onCreateContent and
 * removed in onDestroyContent, and contacts keeps the last shown list so updates reach the same
 * row objects.
 */
package com.elverix.gluon.feature.contacts;

import android.app.Activity;
import android.os.Bundle;

import com.uc.gluon.R;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.g.PermissionManager;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FindFriendsPresenter extends LifecycleComponent implements
        FriendService.FriendListListener, ContactsCallbacks.ContactsCallback {

    private FindFriendsView view;

    private List<GameProfile> contacts;

    FriendsModel model;
    String userId;
    private FriendService service;
    GameProfile selectedContact;

    public FindFriendsPresenter(Activity activity, String userId) {
        // Starts empty so that an update arriving before any load has nothing to iterate.
        this.contacts = new ArrayList(0);
        selectedContact = null;

        this.userId = userId;
        view = new FindFriendsView(activity);
        activity.setContentView(view);
        view.setPresenter(this);

        model = new FriendsModel();
        model.presenter = this;
        // The load callback reports straight to this presenter, not through model.presenter.
        model.callback = new FriendLoadCallback(model, this);
        // The service may be null, so adding and removing the listener are both guarded.
        service = ObjectRegistry.Holder.get().getWithKey(FriendService.class, UserManager.getInstance().getUserId());
    }

    @Override
    public final void onCreateContent(Bundle savedInstanceState) {
        if (service != null) {
            service.addListener(this);
        }
        loadContacts();
    }

    @Override
    public final void onStartContent() {
    }

    @Override
    public final void onStopContent() {
    }

    @Override
    public final void onDestroyContent() {
        if (service != null) {
            service.removeListener(this);
        }
    }

    /**
     * Granting the permission includes the phone contacts. Denying it still fetches related users,
     * only without phone data.
     */
    public final void loadContacts() {
        PermissionManager.getInstance().request(new PermissionManager.PermissionCallback() {
            @Override
            public final void onGranted() {
                FindFriendsPresenter.this.model.loadFriends(true);
            }

            @Override
            public final void onDenied() {
                FindFriendsPresenter.this.model.loadFriends(false);
            }
        });
    }

    @Override
    public final void onContactsLoaded(List<GameProfile> contacts) {
        // Kept so onFriendsUpdated can update row states; may become null.
        this.contacts = contacts;
        view.contactList.setData(contacts);
    }

    @Override
    public final void onError() {
        view.contactList.showErrorMessage(view.getResources().getString(R.string.network_error));
    }

    @Override
    public final void onAddResult(boolean result) {
        FindFriendsView.onAddResult(result);
    }

    /**
     * Starts ContactListActivity through IntentBuilder with a request code set.
     */
    public static void launchForResult() {
        new IntentBuilder.Builder().setTarget(ContactListActivity.class)
                .setRequestCode(9830)
                .start();
    }

    @Override
    public final void onFriendsUpdated(Map<String, GameProfile> updated) {
        // Rows are matched by user id. Example: an update {u1 → stage 2} sets stage 2 on the row
        // whose userId is u1 and leaves the other rows alone.
        if (contacts == null || updated == null || updated.isEmpty()) {
            return;
        }
        for (GameProfile friend : contacts) {
            if (updated.containsKey(friend.userId)) {
                friend.stage = updated.get(friend.userId).stage;
            }
        }

        // The view's adapter may be unset, so the redraw is skipped in that case.
        if (view.adapter != null) {
            view.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onNewFriends(Map<String, GameProfile> newFriends) {
    }

    @Override
    public final void onFriendCount(int friendCount, int requestFriendCount) {
    }

}

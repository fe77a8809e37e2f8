/*
 * Loads related users for the find-friends screen through the current user's FriendService. The
 * phone contacts are passed in when loadContacts is true, and null otherwise. Results go to
 * callback, which the presenter sets before calling loadFriends.
 */
package com.elverix.gluon.feature.contacts;

import android.app.Activity;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.network.ListLoadCallback;
import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.List;

public final class FriendsModel {

    ContactsCallbacks.ContactsCallback presenter;

    FriendService service;
    CallbackAdapter<List<GameProfile>> callback;

    public FriendsModel() {
        service = ObjectRegistry.Holder.get().getWithKey(FriendService.class, UserManager.getInstance().getUserId());
    }

    public final void loadFriends(boolean loadContacts) {
        // Nothing happens until a presenter is attached.
        if (presenter == null) {
            return;
        }

        Activity activity = ActivityTracker.instance.getCurrentActivity();
        // ContactManager needs a live activity as its context. Without one, a null list is
        // reported and the service is never called, even when contacts were not wanted.
        if (activity == null || activity.isFinishing()) {
            presenter.onContactsLoaded(null);
            return;
        }

        if (loadContacts) { //need load contacts and request existing user
            ContactManager.getInstance().loadContacts(activity, new ListLoadCallback<ContactEntry>() {
                @Override
                public void onData(List<ContactEntry> data, int total) {
                    // The formatted contacts from ContactManager are passed to the service.
                    if (service != null) {
                        service.fetchRelatedUsers(data, callback);
                    }
                }

                @Override
                public void onFinish() {
                    // If the contacts cannot be read, the service is still asked with null, so the
                    // screen gets users without phone matching.
                    if (service != null) {
                        service.fetchRelatedUsers(null, callback);
                    }
                }
            });
        } else {
            service.fetchRelatedUsers(null, callback);
        }
    }
}

/*
 * Drives the friend search screen. It sets a new search view as the activity's content, sends
 * queries to the friend service through the model, and shows the returned profiles or a network
 * error. Between create and destroy it also listens to the friend service, so that the relation
 * stage of each shown result follows friend updates.
 */
package com.elverix.gluon.feature.contacts;

import android.app.Activity;
import android.os.Bundle;

import com.uc.gluon.R;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ContactsPresenter extends LifecycleComponent
        implements FriendService.FriendListListener, ContactsCallbacks.ContactsCallback {

    private SearchFriendsView view;

    private List<GameProfile> contacts = new ArrayList<>(0);

    private FriendService service;

    ContactsModel model;

    public ContactsPresenter(Activity activity) {
        view = new SearchFriendsView(activity);
        activity.setContentView(view);
        view.setPresenter(this);
        model = new ContactsModel();
        // The search and add callbacks reach this presenter only through this field, and search()
        // does nothing while it is null.
        model.listener = this;
        // This is looked up separately from the model's own service, under the same key, and is
        // used only for listener registration.
        service = ObjectRegistry.Holder.get().getWithKey(FriendService.class,
                UserManager.getInstance().getUserId());
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // The listener is added here and removed in onDestroyContent. If the registry has no
        // service for this user, the presenter gets no friend updates.
        if (service != null) {
            service.addListener(this);
        }
    }

    @Override
    public void onStartContent() {
    }

    @Override
    public void onStopContent() {
    }

    @Override
    public void onDestroyContent() {
        if (service != null) {
            service.removeListener(this);
        }
    }

    public void search(String name) {
        // The query is dropped without notice unless both the listener and the model's service are
        // set.
        if (model.listener != null && model.service != null) {
            model.service.searchUsers(name, new ContactsSearchCallback(model));
        }
    }

    @Override
    public void onContactsLoaded(List<GameProfile> contacts) {
        // The list is kept so that onFriendsUpdated can patch its profiles in place.
        this.contacts = contacts;
        view.showResults(this.contacts);
    }

    @Override
    public void onError() {
        view.resultList.showErrorMessage(view.getResources().getString(R.string.network_error));
    }

    @Override
    public void onAddResult(boolean result) {
        SearchFriendsView.onAddResult(result);
    }

    @Override
    public void onFriendCount(int count, int start) {
    }

    @Override
    public void onFriendsUpdated(Map<String, GameProfile> updated) {
        if (contacts == null || updated == null || updated.isEmpty()) {
            return;
        }
        // Profiles are matched by userId, and only the stage is copied across. For example, a
        // shown profile with stage 1 whose id maps to a profile with stage 3 becomes stage 3, and
        // the adapter then redraws.
        for (GameProfile p : contacts) {
            if (updated.containsKey(p.userId)) {
                GameProfile item = updated.get(p.userId);
                p.stage = item.stage;
            }
        }
        if (view.adapter != null) {
            view.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNewFriends(Map<String, GameProfile> newFriends) {
    }
}

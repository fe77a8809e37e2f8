/*
 * Joins the contact-list view and model, then requests permission on create.
 * ContactPermissionListener drives the loading after that. Results come back here through
 * ContactsCallback and either fill the list or show an error.
 */
package com.elverix.gluon.feature.contacts;

import android.app.Activity;
import android.os.Bundle;

import com.uc.gluon.R;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.gluon.common.g.PermissionManager;
import com.elverix.gluon.feature.farmdata.GameProfile;

import java.util.List;

public final class ContactListPresenter extends LifecycleComponent implements ContactsCallbacks.ContactsCallback {

    ContactListView view;
    ContactListModel model;

    /**
     * Callbacks only report when model.presenter is set, so it is assigned here, before
     * onCreateContent starts any loading.
     */
    public ContactListPresenter(Activity activity) {
        view = new ContactListView(activity);
        activity.setContentView(view);
        view.setPresenter(this);
        model = new ContactListModel();
        model.presenter = this;
    }

    @Override
    public final void onCreateContent(Bundle savedInstanceState) {
        PermissionManager.getInstance().request(new ContactPermissionListener(this));
    }

    @Override
    public final void onStartContent() {
    }

    @Override
    public final void onStopContent() {
    }

    @Override
    public final void onDestroyContent() {
    }

    @Override
    public final void onContactsLoaded(List<GameProfile> contacts) {
        // The list may be null when no activity was available or no contacts were read.
        view.contactList.setData(contacts);
    }

    @Override
    public final void onError() {
        view.contactList.showErrorMessage(view.getResources().getString(R.string.network_error));
    }

    @Override
    public final void onAddResult(boolean result) {
        // The static helper only shows a toast when the request failed.
        ContactListView.showAddResult(result);
    }
}

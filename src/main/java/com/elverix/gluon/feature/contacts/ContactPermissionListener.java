/*
 * Continues the contact-list flow after the permission request. On grant it loads phone contacts
 * into the model through ContactLoadCallback, using the current foreground activity. On denial it
 * shows the empty state.
 */
package com.elverix.gluon.feature.contacts;

import android.app.Activity;

import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.g.PermissionManager;

final class ContactPermissionListener implements PermissionManager.PermissionCallback {
    final ContactListPresenter presenter;

    ContactPermissionListener(ContactListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onGranted() {
        ContactListModel model = presenter.model;
        if (model.presenter != null) {
            Activity activity = ActivityTracker.instance.getCurrentActivity();
            // With no live activity to query from, a null list is reported instead.
            if (activity != null && !activity.isFinishing()) {
                ContactManager.getInstance().loadContacts(activity, new ContactLoadCallback(model));
            } else {
                model.presenter.onContactsLoaded(null);
            }
        }
    }

    @Override
    public final void onDenied() {
        presenter.view.showEmpty();
    }
}

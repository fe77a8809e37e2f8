/*
 * Delivers the friend service's result list to the presenter it was built with, as loaded
 * contacts, and reports any log event as an error. Both are skipped when that presenter is null.
 */
package com.elverix.gluon.feature.contacts;

import com.elverix.gluon.common.service.CallbackAdapter;

import java.util.List;

final class FriendLoadCallback extends CallbackAdapter {
    final FriendsModel model;
    final ContactsCallbacks.ContactsCallback presenter;


    FriendLoadCallback(FriendsModel model, ContactsCallbacks.ContactsCallback presenter) {
        super();
        this.model = model;
        this.presenter = presenter;
    }

    @Override
    public final void onResult(Object obj) {
        List result = (List) obj;
        ContactsCallbacks.ContactsCallback presenter = this.presenter;
        if (presenter != null) {
            presenter.onContactsLoaded(result);
        }
    }

    @Override
    public final void onLog(int what, String message, Object... extra) {
        ContactsCallbacks.ContactsCallback presenter = this.presenter;
        if (presenter != null) {
            presenter.onError();
        }
    }
}

/*
 * Passes the boolean result of a friend request to the contacts model's listener, if one is set.
 * Log reports are ignored, so a failed request never reaches the listener.
 */
package com.elverix.gluon.feature.contacts;

import com.elverix.gluon.common.service.CallbackAdapter;

final class ContactsAddCallback extends CallbackAdapter {
    final ContactsModel model;

    ContactsAddCallback(ContactsModel model) {
        super();
        this.model = model;
    }

    @Override
    public void onResult(Object result) {
        Boolean added = (Boolean) result;
        if (model.listener != null) {
            model.listener.onAddResult(added.booleanValue());
        }
    }

    @Override
    public void onLog(int code, String message, Object... args) {}
}

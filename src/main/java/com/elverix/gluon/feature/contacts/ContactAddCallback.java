/*
 * Forwards the boolean outcome of a friend request sent from the contact list to the model's
 * presenter, if one is attached, and ignores log events.
 */
package com.elverix.gluon.feature.contacts;

import com.elverix.gluon.common.service.CallbackAdapter;

final class ContactAddCallback extends CallbackAdapter {
    final ContactListModel model;

    ContactAddCallback(ContactListModel model) {
        super();
        this.model = model;
    }

    @Override
    public final void onResult(Object obj) {
        // Unboxing a null result below would throw a NullPointerException.
        Boolean result = (Boolean) obj;
        if (this.model.presenter != null) {
            this.model.presenter.onAddResult(result.booleanValue());
        }
    }

    @Override
    public final void onLog(int what, String message, Object... extra) {
    }
}

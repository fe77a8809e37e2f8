/*
 * Returns the outcome of a user search to the contacts model's listener. A result is cast to a
 * list and handed to onContactsLoaded. Any log report counts as a failure and raises onError.
 */
package com.elverix.gluon.feature.contacts;

import com.elverix.gluon.common.service.CallbackAdapter;

import java.util.List;

final class ContactsSearchCallback extends CallbackAdapter {
    final ContactsModel model;

    ContactsSearchCallback(ContactsModel model) {
        super();
        this.model = model;
    }

    @Override
    public void onResult(Object result) {
        List list = (List) result;
        if (model.listener != null) {
            model.listener.onContactsLoaded(list);
        }
    }

    @Override
    public void onLog(int code, String message, Object... args) {
        if (model.listener != null) {
            model.listener.onError();
        }
    }
}

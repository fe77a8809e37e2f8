/*
 * Holds the friend service, looked up in the object registry under the current user's id, and the
 * listener that the search and add callbacks notify.
 */
package com.elverix.gluon.feature.contacts;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.feature.farmdata.UserManager;

public final class ContactsModel {

    FriendService service;

    ContactsCallbacks.ContactsCallback listener;

    public ContactsModel() {
        service = ObjectRegistry.Holder.get()
                .getWithKey(FriendService.class, UserManager.getInstance().getUserId());
    }

}

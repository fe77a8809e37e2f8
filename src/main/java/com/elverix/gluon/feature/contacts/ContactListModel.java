/*
 * State shared by the contact-list presenter and its callbacks: the presenter to notify, and the
 * friend service looked up for the current user id, which may be null.
 */
package com.elverix.gluon.feature.contacts;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.feature.farmdata.UserManager;

public final class ContactListModel {
    ContactsCallbacks.ContactsCallback presenter;
    FriendService contactService;

    public ContactListModel() {
        contactService = ObjectRegistry.Holder.get().getWithKey(FriendService.class, UserManager.getInstance().getUserId());
    }
}

/*
 * Turns the phone contacts read by ContactManager into GameProfile rows, then asks the friend
 * service which of those numbers belong to existing users. The rows and a phone-to-name map go to
 * ContactServiceCallback, which merges the answer. A null or empty read reports null to the
 * presenter, and a failed read reports an error.
 */
package com.elverix.gluon.feature.contacts;

import com.elverix.gluon.common.network.ListLoadCallback;
import com.elverix.gluon.feature.farmdata.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ContactLoadCallback implements ListLoadCallback<ContactEntry> {
    final ContactListModel model;

    ContactLoadCallback(ContactListModel model) {
        this.model = model;
    }

    @Override
    public final void onData(List<ContactEntry> phoneContacts, int page) {
        if (phoneContacts != null && !phoneContacts.isEmpty()) {
            ContactListModel model = this.model;
            // If the presenter or the service is missing, the data is dropped and nothing is
            // reported.
            if (phoneContacts != null && !phoneContacts.isEmpty() && model.presenter != null && model.contactService != null) {
                Map<String, String> phoneNames = new HashMap();
                final List<GameProfile> defaultFriendList = new ArrayList();

                for (ContactEntry contact : phoneContacts) {
                    GameProfile entry = new GameProfile();
                    entry.setTitle(contact.name);
                    entry.channel = contact.phone;
                    defaultFriendList.add(entry);
                    // When two contacts share a number, the later name wins. ContactManager has
                    // already dropped repeated formatted numbers.
                    phoneNames.put(contact.phone, contact.name);
                }

                final Map<String, String> existsUsers = new HashMap();
                model.contactService.listPotentialFriends(phoneContacts, new ContactServiceCallback(model, phoneNames, existsUsers, defaultFriendList));
            }
        } else {
            model.presenter.onContactsLoaded(null);
        }
    }

    @Override
    public final void onFinish() {
        // ContactManager calls this when the contacts query returned no cursor.
        this.model.presenter.onError();
    }
}

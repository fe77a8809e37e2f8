/*
 * Merges the service's list of existing users with the phone contacts. Matched users take their
 * phone-book names, the phone-only rows for those numbers are removed, and every returned user is
 * placed at the top before the list goes to the presenter.
 */
package com.elverix.gluon.feature.contacts;

import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.feature.farmdata.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ContactServiceCallback extends CallbackAdapter {
    final ContactListModel model;
    final Map nameByPhone;
    final Map existsUsers;
    final List defaultFriendList;

    ContactServiceCallback(ContactListModel model, Map nameByPhone, Map existsUsers, List defaultFriendList) {
        super();
        this.model = model;
        this.nameByPhone = nameByPhone;
        this.existsUsers = existsUsers;
        this.defaultFriendList = defaultFriendList;
    }

    @Override
    public final void onResult(Object obj) {
        List contacts = (List) obj;
        if (contacts != null && (!contacts.isEmpty())) {
            List friends;
            int index = 0;
            // Each returned user whose channel matches a phone number takes that contact's name
            // and is recorded in existsUsers.
            while (index < contacts.size()) {
                if (this.nameByPhone.containsKey(((GameProfile) contacts.get(index)).channel)) {
                    ((GameProfile) contacts.get(index)).setTitle((String) this.nameByPhone.get(((GameProfile) contacts.get(index)).channel));
                    this.existsUsers.put(((GameProfile) contacts.get(index)).channel, ((GameProfile) contacts.get(index)).channel);
                }
                index++;
            }
            friends = new ArrayList();
            // Example: phone rows A (91-1) and B (91-2), and the service returns one user with
            // channel 91-2. The row for 91-2 is dropped and the result is [user named B, A].
            if (this.existsUsers.size() > 0) {
                for (GameProfile friend : (List<GameProfile>) this.defaultFriendList) {
                    if (!this.existsUsers.containsKey(friend.channel)) {
                        friends.add(friend);
                    }
                }
                // The list is cleared and refilled in place because the field is final and is the
                // same list reported below.
                this.defaultFriendList.clear();
                this.defaultFriendList.addAll(friends);
            }
            // Every returned user, matched or not, goes first in the order the service gave.
            this.defaultFriendList.addAll(0, contacts);
        }
        this.model.presenter.onContactsLoaded(this.defaultFriendList);
    }

    @Override
    public final void onLog(int what, String message, Object... extra) {
        // A log event reports the phone rows as built, without any merging.
        this.model.presenter.onContactsLoaded(this.defaultFriendList);
    }
}

/*
 * Declares the listener through which the search and add callbacks report results, errors and add
 * outcomes to the screen.
 */
package com.elverix.gluon.feature.contacts;

import com.elverix.gluon.feature.farmdata.GameProfile;

import java.util.List;

public final class ContactsCallbacks {

    public interface ContactsCallback {
        void onContactsLoaded(List<GameProfile> contacts);

        void onAddResult(boolean result);

        void onError();
    }
}

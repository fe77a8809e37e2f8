/*
 * Reads the device's phone contacts from the contacts provider and rewrites each number as a
 * country code, a hyphen and the number. It drops repeated numbers and returns the list through a
 * ListLoadCallback. On the first load it also fills a photo cache keyed by formatted number. The
 * single shared instance is created lazily, so the cache lasts as long as that instance.
 */
package com.elverix.gluon.feature.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.network.ListLoadCallback;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactManager {
    private static volatile ContactManager instance;
    private Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    Map<String, Bitmap> photoCache;

    private ContactManager() {
    }

    /**
     * Double-checked locking: the volatile field lets other threads see a fully built instance,
     * and the lock stops two from being created.
     */
    public static ContactManager getInstance() {
        if (instance == null) {
            synchronized (ContactManager.class) {
                if (instance == null) {
                    instance = new ContactManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs synchronously on the calling thread. If no cursor comes back, including a denied
     * permission that is logged, it calls onFinish. Otherwise it calls onData with the whole list
     * as page 1.
     */
    public final void loadContacts(Context context, ListLoadCallback<ContactEntry> listLoadCallback) {
        Cursor phoneCursor = null;
        try {
            phoneCursor = context.getContentResolver().query(phoneUri,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null,
                    null,
                    null);
        } catch (SecurityException e) {
            FileLogger.error("ContactManager", e.getMessage());
        }

        if (phoneCursor == null) {
            listLoadCallback.onFinish();
            return;
        }

        List<ContactEntry> contacts = new ArrayList<>();
        Map<String, String> idIndex = new HashMap<>();
        while (phoneCursor.moveToNext()) {
            // The column indexes follow the projection order: contact id, display name, number.
            String contactId = phoneCursor.getString(0);
            String name = phoneCursor.getString(1);
            String phone = phoneCursor.getString(2);

            if (TextUtils.isEmpty(phone)) {
                continue;
            }

            if (!TextUtils.isEmpty(phone)) {
                //format phone
                phone = phone.replace(" ", "");
                phone = phone.replace("+", "");
                // 91 is the default. The current user's profile, when found, may replace it
                // through resolveChannel.
                String countryCode = "91";
                GameProfile player = ObjectRegistry.Holder.get().get(UserStore.class).getUser(UserManager.getInstance().getUserId());
                if (player != null) {
                    countryCode = player.resolveChannel(countryCode);
                }
                // Numbers longer than the national length keep only their trailing digits: 11 for
                // 86 and 10 for 91. Any other code keeps the whole number.
                if ("86".equals(countryCode) && phone.length() > 11) {
                    phone = phone.substring(phone.length() - 11);
                }
                if ("91".equals(countryCode) && phone.length() > 10) {
                    phone = phone.substring(phone.length() - 10);
                }
                phone = countryCode + "-" + phone;
            }

            // Repeats are matched on the formatted number across all contacts. containsValue scans
            // the whole map for each row. A second number under the same contact id overwrites
            // that id's entry, so loadPhotos maps the photo to the last number.
            if (!idIndex.containsValue(phone)) {
                idIndex.put(contactId, phone);
            } else {
                continue;
            }

            ContactEntry contact = new ContactEntry();
            contact.name = name;
            contact.phone = phone;

            contacts.add(contact);
        }

        // loadPhotos needs the id-to-number map, so it runs before the map is cleared.
        loadPhotos(context, idIndex);
        idIndex.clear();

        phoneCursor.close();

        listLoadCallback.onData(contacts, 1);
    }

    /**
     * Only the first call fills the cache, so photos for contacts added later are never picked up.
     * A photo whose contact id is not in idIndex is stored under a null key. Only rows with a
     * non-empty blob are decoded.
     */
    private void loadPhotos(Context context, Map<String, String> idIndex) {
        if (photoCache == null) {
            photoCache = new HashMap<>();
            Cursor cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Photo.PHOTO}, null,
                    null, null);
            while (cursor != null && cursor.moveToNext()) {
                byte[] photoBytes = cursor.getBlob(1);
                if (photoBytes != null && photoBytes.length > 0) {
                    String phone = idIndex.get(cursor.getString(0));
                    Bitmap bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                    photoCache.put(phone, bitmap);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

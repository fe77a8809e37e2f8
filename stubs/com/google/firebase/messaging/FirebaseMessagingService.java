/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (a push host this machine
 * lacks). The platform side of a push is the caller: whoever delivers a message calls
 * onMessageReceived, and a new token arrives through onNewToken, as the messaging library would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

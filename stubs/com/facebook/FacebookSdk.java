// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (facebook-core): only the
// members the app calls. Initialisation just records the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}

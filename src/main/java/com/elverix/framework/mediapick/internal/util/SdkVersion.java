package com.elverix.framework.mediapick.internal.util;

import android.os.Build;

/**
 * Platform checks of the media picker.
 */
public final class SdkVersion {

    private SdkVersion() {
    }

    /**
     * True from KitKat (API 19) on, where picked content may come as a document Uri.
     */
    public static boolean supportsDocumentUri() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}

/*
 * Lazily creates one shared instance under a class lock; clear drops the static reference and its
 * context so the next getInstance call builds a fresh object.
 */
package com.elverix.framework.login.ui.vrcode.authcode;

import android.content.Context;

public final class AuthCodeManager {
    private static AuthCodeManager instance;
    private Context   context;

    // Singleton.
    private AuthCodeManager() {
    }

    // Get instance.
    public static synchronized AuthCodeManager getInstance() {
        if (instance == null) {
            instance = new AuthCodeManager();
        }
        return instance;
    }

    public final void clear() {
        if (instance != null) {
            instance = null;
            context = null;
        }
    }
}

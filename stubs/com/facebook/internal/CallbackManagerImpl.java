// Stand-in for the Facebook Android SDK's com.facebook.internal.CallbackManagerImpl. The stand-in
// LoginManager answers without an activity of its own, so no activity result belongs to it.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

// Stand-in for the Facebook Android SDK's com.facebook.CallbackManager.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}

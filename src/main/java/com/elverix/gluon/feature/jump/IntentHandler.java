package com.elverix.gluon.feature.jump;

import android.content.Intent;

public interface IntentHandler {
    // set in a result when no further handler needs to see the intent
    int FLAG_DONE = 1;

    /**
     * Returns a bit set, and 0 means not handled. Test FLAG_DONE with a bitwise AND.
     */
    int handle(Intent intent);
}

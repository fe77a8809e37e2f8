/*
 * First link of the dispatch chain; it returns 0 for every intent, never setting FLAG_DONE, so
 * dispatch always moves on to its successor.
 */
package com.elverix.gluon.feature.jump;

import android.content.Context;
import android.content.Intent;

public final class DefaultIntentHandler extends AbstractIntentHandler {
    public DefaultIntentHandler(Context context) {
        super(context);
    }

    @Override
    public final int handle(Intent intent) {
        return 0;
    }
}

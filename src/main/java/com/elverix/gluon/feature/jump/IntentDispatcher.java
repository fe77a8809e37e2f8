/*
 * Builds a fixed chain of two handlers, default then push, and exposes it as one IntentHandler
 * whose result is whatever the last handler reached returned.
 */
package com.elverix.gluon.feature.jump;

import android.content.Context;
import android.content.Intent;

public final class IntentDispatcher implements IntentHandler {
    private AbstractIntentHandler chain;

    public IntentDispatcher(Context context) {
        DefaultIntentHandler defaultIntentHandler = new DefaultIntentHandler(context);
        PushIntentHandler pushIntentHandler = new PushIntentHandler(context);
        // The order matters: dispatch starts at the default handler, which always passes the
        // intent on, so the push handler decides the outcome.
        defaultIntentHandler.next = pushIntentHandler;

        chain = defaultIntentHandler;
    }

    @Override
    public final int handle(Intent intent) {
        return chain.dispatch(intent);
    }
}

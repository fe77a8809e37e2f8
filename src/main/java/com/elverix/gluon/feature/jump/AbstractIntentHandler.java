package com.elverix.gluon.feature.jump;

import android.content.Context;
import android.content.Intent;

public abstract class AbstractIntentHandler implements IntentHandler {
    AbstractIntentHandler next;
    Context context;

    public AbstractIntentHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns the result of the last handler that ran. That is the first one that set FLAG_DONE,
     * or else the tail of the chain.
     */
    public final int dispatch(Intent intent) {
        int result;

        AbstractIntentHandler handler = this;

        // walk the chain until a handler marks the intent as done or the chain ends
        for (; ; ) {
            result = handler.handle(intent);
            if ((result & IntentHandler.FLAG_DONE) > 0 || handler.next == null) {
                break;
            } else {
                handler = handler.next;
            }
        }
        return result;
    }
}

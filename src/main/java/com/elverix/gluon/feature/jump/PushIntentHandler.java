package com.elverix.gluon.feature.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.feature.main.MainActivity;

public final class PushIntentHandler extends AbstractIntentHandler {
    PushIntentHandler(Context context) {
        super(context);
    }

    /**
     * Only the push action is claimed. A null intent, an empty action or any other action returns
     * 0 so the chain continues.
     */
    @Override
    public final int handle(Intent intent) {
        if (intent != null) {
            if (TextUtils.isEmpty(intent.getAction())) {
                return 0;
            }

            String action = intent.getAction();
            if (!action.equals("com.uc.gluon.intent.action.push")) {
                return 0;
            }
            intent.getExtras();

            // Main screen is opened only when no tracked activity is showing, or the top one is
            // finishing. The entrance activity handling the intent is tracked too, and is no screen.
            if (ActivityTracker.instance.getCurrentActivity() == null
                    || ActivityTracker.instance.getCurrentActivity().isFinishing()
                    || ActivityTracker.instance.getCurrentActivity() == context) {
                MainActivity.launch();
            }
            // Evaluates to 17: the FLAG_DONE bit plus bit 16.
            return IntentHandler.FLAG_DONE | 16;
        } else {
            return 0;
        }
    }
}

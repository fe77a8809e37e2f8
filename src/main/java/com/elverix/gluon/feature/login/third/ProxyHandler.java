/*
 * Base for provider sign-in handlers run by ThirdProxyActivity: start begins the sign-in, activity
 * results are forwarded to the handler, and release runs on destroy, where the default does
 * nothing.
 */
package com.elverix.gluon.feature.login.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ProxyHandler {
    protected Activity activity;

    public abstract void start(Bundle params);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void release() {
    }

    public ProxyHandler(Activity activity) {
        this.activity = activity;
    }
}

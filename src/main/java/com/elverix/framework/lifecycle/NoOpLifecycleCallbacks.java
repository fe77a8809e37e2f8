/*
 * Implements every lifecycle hook as a final empty method, so subclasses cannot attach behaviour
 * to these hooks.
 */
package com.elverix.framework.lifecycle;

import android.os.Bundle;

public abstract class NoOpLifecycleCallbacks implements LifecycleCallbacks {

    @Override
    public final void onCreate(Bundle process) {

    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {

    }

    @Override
    public final void onDestroy() {

    }
}

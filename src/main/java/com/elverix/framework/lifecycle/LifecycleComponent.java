/*
 * Adapts the four LifecycleCallbacks hooks into an AndroidX LifecycleRegistry so the object can
 * act as a LifecycleOwner. Each hook is final and delegates to an abstract content method. Create
 * and start move the registry before the subclass code runs. Stop and destroy run the subclass
 * code first, so observers still see an active lifecycle while teardown work happens.
 */
package com.elverix.framework.lifecycle;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public abstract class LifecycleComponent implements LifecycleOwner, LifecycleCallbacks {

    private LifecycleRegistry registry = new LifecycleRegistry(this);

    @Override
    public final void onCreate(Bundle process) {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        onCreateContent(process);
    }

    @Override
    public final void onStart() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        onStartContent();
    }

    @Override
    public final void onStop() {
        onStopContent();
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    public final void onDestroy() {
        onDestroyContent();
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    @Override
    public final Lifecycle getLifecycle() {
        return registry;
    }

    abstract protected void onCreateContent(Bundle process);

    abstract protected void onStartContent();

    abstract protected void onStopContent();

    abstract protected void onDestroyContent();
}

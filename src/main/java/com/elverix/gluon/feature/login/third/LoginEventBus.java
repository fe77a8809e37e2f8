/*
 * Pairs a lifecycle owner driven by hand with a map of listeners keyed by LoginEvent type, so
 * LoginController can observe the login state for the life of its screen.
 */
package com.elverix.gluon.feature.login.third;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.HashMap;

public final class LoginEventBus {
    public LifecycleHolder lifecycleOwner = new LifecycleHolder();
    /**
     * Values are cast on read according to their key: a LoginCallback under type 1, a
     * LoginListener under type 2.
     */
    public HashMap<Integer, Object> listeners = new HashMap<>();

    public interface LoginListener {

    }

    public interface LoginCallback {
        void onSuccess();

        void onCancel();

        void onError();
    }

    public static final class LifecycleHolder implements LifecycleOwner {
        /**
         * Starts in INITIALIZED; whoever owns the bus moves it through its events.
         */
        public LifecycleRegistry registry = new LifecycleRegistry(this);

        LifecycleHolder() {

        }

        @Override
        public final Lifecycle getLifecycle() {
            return registry;
        }
    }

}

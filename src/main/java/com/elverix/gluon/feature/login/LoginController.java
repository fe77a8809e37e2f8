package com.elverix.gluon.feature.login;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.e;
import androidx.lifecycle.g;
import androidx.lifecycle.m;

import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.gluon.common.dialog.DialogFactory;
import com.elverix.gluon.common.dialog.LoadingDialog;
import com.elverix.gluon.common.login.LoginStateHolder;
import com.elverix.gluon.feature.login.third.LoginEvent;
import com.elverix.gluon.feature.login.third.LoginEventBus;

import java.util.Iterator;
import java.util.Map;

/**
 * Bridges login events from LoginStateHolder to the listeners that LoginView registers on its
 * event bus.
 */
public final class LoginController extends LifecycleComponent {
    LoginView view;
    LoadingDialog dialog;
    LoginEventBus eventBus;

    public LoginController(Context context) {
        // The back-reference is required: the view's click listener ignores clicks while
        // controller is null.
        view = new LoginView(context);
        view.controller = this;
        dialog = (LoadingDialog) DialogFactory.newLoadingBuilder(context).setCancelable(true).prepare().build();

        eventBus = new LoginEventBus();
    }

    @Override
    public final void onCreateContent(Bundle savedInstanceState) {
        final LoginEventBus bus = eventBus;
        // The bus owner is given ON_CREATE, then ON_START, before the observer is attached to it.
        bus.lifecycleOwner.registry.a(e.a_2.ON_CREATE);
        bus.lifecycleOwner.registry.a(e.a_2.ON_START);

        LoginStateHolder.Holder.instance.loginState.a(bus.lifecycleOwner, new m<LoginEvent>() {
            @Override
            public final void a(LoginEvent event) {
                if (event == null) {
                    return;
                }
                // Listeners are looked up by event type. The stored value must match the type cast
                // below, or a ClassCastException is thrown.
                switch (event.type) {
                    case LoginEvent.TYPE_FACEBOOK:
                        LoginEventBus.LoginCallback callback = (LoginEventBus.LoginCallback) bus.listeners.get(event.type);
                        if (callback == null) {
                            return;
                        }
                        // Any code other than these three is ignored.
                        switch (event.code) {
                            case LoginEvent.CODE_SUCCESS: {
                                callback.onSuccess();
                                return;
                            }
                            case LoginEvent.CODE_ERROR: {
                                callback.onError();
                                return;
                            }
                            case LoginEvent.CODE_CANCEL: {
                                callback.onCancel();
                                return;
                            }
                            default:
                                break;
                        }
                        return;
                    case LoginEvent.TYPE_GOOGLE:
                        LoginEventBus.LoginListener listener = (LoginEventBus.LoginListener) bus.listeners.get(event.type);
                        if (listener == null) {
                            return;
                        }
                        // Here the payload must be an Integer, since a null or a different type
                        // fails on the cast. Other codes, including the unset 0, reach the outer
                        // default and do nothing.
                        switch (event.code) {
                            case LoginEvent.CODE_ERROR:
                                int error = (int) event.payload;
                                return;
                            case LoginEvent.CODE_CANCEL:
                                return;
                            default:
                                break;
                        }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public final void onStartContent() {

    }

    @Override
    public final void onStopContent() {

    }

    @Override
    public final void onDestroyContent() {
        dialog.dismiss();
        final LoginEventBus bus = eventBus;

        // Mirrors the start order: ON_STOP before ON_DESTROY.
        bus.lifecycleOwner.registry.a(e.a_2.ON_STOP);
        bus.lifecycleOwner.registry.a(e.a_2.ON_DESTROY);
        LiveData<LoginEvent> liveData = LoginStateHolder.Holder.instance.loginState;
        g owner = bus.lifecycleOwner;
        LiveData.a("removeObservers");
        // Only observers bound to this bus's owner are removed. Observers of other owners on the
        // shared loginState stay attached.
        Iterator<Map.Entry<m<? super LoginEvent>, LiveData<LoginEvent>.b>>
                iterator = liveData.c.iterator();
        while (iterator.hasNext()) {
            Map.Entry<m<? super LoginEvent>, LiveData<LoginEvent>.b> entry = iterator.next();
            if (entry.getValue().a(owner)) {
                liveData.b(entry.getKey());
            }
        }
    }
}

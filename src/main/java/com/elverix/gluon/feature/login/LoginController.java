/*
 * Drives the login screen: it owns the LoginView, a loading dialog and a LoginEventBus, registers
 * itself as a LoginRouter callback, and turns events on the shared login state into calls on
 * listeners kept in the bus. The bus lifecycle is moved to started in onCreateContent and to
 * destroyed in onDestroyContent, so the state observer is active only between those two calls. A
 * finished login closes the hosting activity.
 */
package com.elverix.gluon.feature.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginParam;
import com.elverix.gluon.common.dialog.DialogFactory;
import com.elverix.gluon.common.dialog.LoadingDialog;
import com.elverix.gluon.common.login.LoginStateHolder;
import com.elverix.gluon.feature.login.third.LoginEvent;
import com.elverix.gluon.feature.login.third.LoginEventBus;

public final class LoginController extends LifecycleComponent implements LoginRouter.LoginCallback {
    LoginView view;
    LoadingDialog dialog;
    LoginEventBus eventBus;
    /**
     * The Facebook login in progress; LoginActivity hands it its activity results.
     */
    LoginParam facebookSession;

    public LoginController(Context context) {
        view = new LoginView(context);
        // The back reference lets the view's click handlers reach the dialog and the Facebook
        // session; until it is set, clicks are dropped.
        view.controller = this;
        // A back press can cancel the loading dialog, but a touch outside it cannot.
        dialog = (LoadingDialog) DialogFactory.newLoadingBuilder(context).setBackCancelable(true).disableCancelOnTouchOutside().get();

        eventBus = new LoginEventBus();
    }

    @Override
    public final void onCreateContent(Bundle savedInstanceState) {
        // Registers for onLoginFinished; the callback is removed again in onDestroyContent so the
        // router does not call into a destroyed screen.
        ObjectRegistry.Holder.get().get(LoginRouter.class).addCallback(this);
        final LoginEventBus bus = eventBus;
        // LiveData delivers only to owners that are at least STARTED, so both events are sent
        // before observe; if the state already holds a value, the new observer receives it at
        // once.
        bus.lifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        bus.lifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_START);

        LoginStateHolder.Holder.instance.loginState.observe(bus.lifecycleOwner, new Observer<LoginEvent>() {
            @Override
            public final void onChanged(LoginEvent event) {
                // The shared state can hold null, and such events are ignored.
                if (event == null) {
                    return;
                }
                switch (event.type) {
                    case LoginEvent.TYPE_FACEBOOK:
                        // Listeners are looked up by event type, and a Facebook event is dropped
                        // when no LoginCallback is registered for it. For example, type 1 with
                        // code 3 calls callback.onCancel().
                        LoginEventBus.LoginCallback callback = (LoginEventBus.LoginCallback) bus.listeners.get(event.type);
                        if (callback == null) {
                            return;
                        }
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
                                // Codes other than success, error and cancel are ignored.
                                break;
                        }
                        return;
                    case LoginEvent.TYPE_GOOGLE:
                        // Google events are read only when a LoginListener is registered under
                        // type 2; an error event's payload is cast to int, so it must hold an
                        // Integer.
                        LoginEventBus.LoginListener listener = (LoginEventBus.LoginListener) bus.listeners.get(event.type);
                        if (listener == null) {
                            return;
                        }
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
        ObjectRegistry.Holder.get().get(LoginRouter.class).removeCallback(this);
        // Dismissing here keeps the dialog from outliving the activity window.
        dialog.dismiss();
        final LoginEventBus bus = eventBus;

        // Moving the bus lifecycle to destroyed detaches its observers; removeObservers then
        // clears any still bound to this owner.
        bus.lifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        bus.lifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        LoginStateHolder.Holder.instance.loginState.removeObservers(bus.lifecycleOwner);
    }

    /**
     * A login finished, from this screen or from the phone login it opened: the landing closes.
     */
    @Override
    public final void onLoginFinished() {
        ((Activity) view.rootView.getContext()).finish();
    }
}

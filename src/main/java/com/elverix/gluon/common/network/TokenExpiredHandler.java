/*
 * Watches reply codes for an expired login token and prompts the user to log in again. As
 * ActivityLifecycleCallbacks it keeps currentActivity pointing at the latest created or resumed
 * activity. As a ResponseCodeListener it gets each success code from GluonRequest's
 * DispatchingCallback, so it works only when registered both ways. On -7 it schedules a confirm
 * dialog on the main thread; confirming logs out, starts login from the current activity and
 * finishes that activity. The isIntercepting flag is the shared state that keeps replies arriving
 * together from stacking dialogs.
 */
package com.elverix.gluon.common.network;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.uc.gluon.R;
import com.elverix.framework.login.flow.LoginRouter;
import com.elverix.framework.login.ui.account.FillPhoneActivity;
import com.elverix.framework.login.ui.country.SelectCountryActivity;
import com.elverix.framework.login.ui.password.PasswordLoginActivity;
import com.elverix.framework.login.ui.vrcode.VerifyPhoneCodeActivity;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.gluon.base.ActivityBoundDialog;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.ConfirmDialogBuilder;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.service.login.LoginConfigFactory;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TokenExpiredHandler implements Application.ActivityLifecycleCallbacks, GluonRequest.ResponseCodeListener {
    /**
     * Holds a strong reference to the latest created or resumed activity until that same instance
     * is destroyed.
     */
    private Activity currentActivity = null;
    /**
     * Weak, so the handler does not keep the dialog alive; it starts empty, so get() returns null
     * until a dialog has been shown.
     */
    private WeakReference<ActivityBoundDialog> dialogRef = new WeakReference<>(null);
    /**
     * True while a dialog is pending. It is cleared when a new activity is created over a
     * showing dialog, when a login token is received, or when the logout fails.
     */
    private AtomicBoolean isIntercepting = new AtomicBoolean(false);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.currentActivity = activity;
        ActivityBoundDialog dialog = this.dialogRef.get();
        // A dialog built on the old activity is dismissed and the flag cleared, so the next -7 can
        // prompt over the new activity, which is already current by then.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            this.isIntercepting.compareAndSet(true, false);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity: if A is resumed, B is created and then A is destroyed,
        // currentActivity stays B.
        if (this.currentActivity == activity) {
            this.currentActivity = null;
        }
    }

    // Status -7 means the login token has expired; ask the user to log in again unless a login screen is already shown.
    @Override
    public void onStatusCode(int statusCode) {
        if (statusCode == -7) {
            // The registry may hold no LoginListener; then no prompt is shown.
            LoginListener loginListener = ObjectRegistry.Holder.get().get(LoginListener.class);
            // Only a logged-in user (a guest too) is prompted; with no one logged in there is no dialog.
            if (loginListener != null && loginListener.isLoggedIn(UserManager.getInstance().getUserId())) {
                Activity activity = this.currentActivity;
                // For a missing or finishing activity the code is ignored and the flag is left
                // untouched.
                if (activity != null && !activity.isFinishing()) {
                    // Exact class match: the four login screens suppress the prompt, but a
                    // subclass of one of them would not.
                    if (!this.currentActivity.getClass().equals(FillPhoneActivity.class)
                            && !this.currentActivity.getClass().equals(SelectCountryActivity.class)
                            && !this.currentActivity.getClass().equals(PasswordLoginActivity.class)
                            && !this.currentActivity.getClass().equals(VerifyPhoneCodeActivity.class)) {
                        // Only the caller that flips the flag from false to true schedules a
                        // dialog. If three -7 replies arrive together, one dialog is shown; the
                        // other two find the flag true and return.
                        if (this.isIntercepting.compareAndSet(false, true)) {
                            FileLogger.debug("NetworkTokenListener", "onInterceptor curActivity=" + this.currentActivity);
                            // The dialog is built on the main thread, where currentActivity is
                            // read again and may have changed since the checks above.
                            MainThreadUtil.runOnMainThread(() -> showExpiredDialog(loginListener));
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the current user's title from UserStore into the tip text; the right button is the
     * only listener set, and it leads to refreshTokenAndLogin.
     */
    private void showExpiredDialog(LoginListener loginListener) {
        // The last activity may have been destroyed since the check in onStatusCode.
        if (this.currentActivity == null) {
            this.isIntercepting.set(false);
            return;
        }
        ActivityBoundDialog dialog = new ConfirmDialogBuilder(this.currentActivity).setTitle(GluonApplication.instance.getString(R.string.gluon_token_expired_tip_title)).setContent(String.format(GluonApplication.instance.getString(R.string.gluon_token_expired_tip_content), ObjectRegistry.Holder.get().get(UserStore.class).getUser(UserManager.getInstance().getUserId()).title)).setRightText(GluonApplication.instance.getString(R.string.gluon_token_expired_tip_btn_right)).setRightListener((dialogInterface, view) -> refreshTokenAndLogin(loginListener, dialogInterface, view)).get();
        // Kept so onActivityCreated can dismiss it when a new activity appears.
        this.dialogRef = new WeakReference<>(dialog);
        dialog.show();
    }

    private void refreshTokenAndLogin(LoginListener loginListener, DialogInterface dialog, View v) {
        // The dialog closes before logout starts, but isIntercepting stays true until one of the
        // logout callbacks clears it.
        dialog.dismiss();
        // logout reports onResult only on failure; it clears the flag so a later -7 can show the
        // dialog again.
        loginListener.logout(UserManager.getInstance().getUserId(), new LoginListener.ResultCallback() {
            @Override
            public void onTokenReceived(String token, String uuid) {
                // Cleared first, so a -7 reply during the login flow can prompt again.
                TokenExpiredHandler.this.isIntercepting.compareAndSet(true, false);
                // Login is started from the current activity, which is then finished unless it is
                // already finishing or gone.
                ObjectRegistry.Holder.get().get(LoginRouter.class).startLogin(TokenExpiredHandler.this.currentActivity, LoginConfigFactory.createLoginConfig());
                if (!(TokenExpiredHandler.this.currentActivity == null || TokenExpiredHandler.this.currentActivity.isFinishing())) {
                    TokenExpiredHandler.this.currentActivity.finish();
                }
            }

            @Override
            public void onResult(int status, boolean isAuth, boolean isSuccess, String errorMsg) {
                TokenExpiredHandler.this.isIntercepting.compareAndSet(true, false);
            }
        });
    }
}

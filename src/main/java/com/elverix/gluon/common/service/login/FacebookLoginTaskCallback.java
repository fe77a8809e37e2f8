/*
 * Sits between FacebookLoginCallback and the caller's ResultCallback during a Facebook login,
 * reaching that caller through the FacebookLoginListener held by its task. Failures are forwarded
 * unchanged. On a successful login it may first start a Graph "me" request whose NameFetchCallback
 * later writes the Facebook name into the user's profile.
 */
package com.elverix.gluon.common.service.login;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener.ResultCallback;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.feature.farmdata.GameProfile;

final class FacebookLoginTaskCallback implements ResultCallback {

    final FacebookLoginTask facebookLoginTask;

    FacebookLoginTaskCallback(FacebookLoginTask facebookLoginTask) {
        this.facebookLoginTask = facebookLoginTask;
    }

    @Override
    public final void onResult(int i, boolean z, boolean z1, String str) {
        if (this.facebookLoginTask.facebookLoginListener.resultCallback != null) {
            this.facebookLoginTask.facebookLoginListener.resultCallback.onResult(i, z, z1, str);
        }
    }

    @Override
    public final void onTokenReceived(String str, String str2) {
        GraphRequest graphRequest;
        LoginService accountStateService = this.facebookLoginTask.facebookLoginListener.loginService;
        AccessToken accessToken = this.facebookLoginTask.accessToken;
        UserStore accountService = ObjectRegistry.Holder.get().get(UserStore.class);
        // Without a UserStore, or for a user it does not know, no name fetch starts, but the
        // caller is still told of the login.
        if (accountService != null) {
            GameProfile info = accountService.getUser(str);
            // Fetch the Facebook name for profiles that do not have it yet.
            if (!(info == null || 1 == info.stars)) {
                // Profiles whose stars value is 1 skip the request; e.g. stars 0 starts an
                // asynchronous fetch that does not delay the callback below.
                graphRequest = GraphRequest.newMeRequest(accessToken, new NameFetchCallback(accountStateService, str));
                graphRequest.executeAsync();
            }
        }
        // Runs right after the request is queued, so the caller hears of the login before the name
        // arrives.
        if (this.facebookLoginTask.facebookLoginListener.resultCallback != null) {
            this.facebookLoginTask.facebookLoginListener.resultCallback.onTokenReceived(str, str2);
        }
    }
}

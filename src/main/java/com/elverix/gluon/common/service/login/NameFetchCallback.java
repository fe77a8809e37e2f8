/*
 * Receives the Graph "me" response that FacebookLoginTaskCallback starts. When the response
 * carries a non-empty name, it sends that name as a profile update through the UserStateService
 * registered under the user's id. A null response, a missing or empty name, or no registered
 * service ends the callback without effect.
 */
package com.elverix.gluon.common.service.login;

import android.text.TextUtils;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.user.UserProfileUpdate;
import com.elverix.gluon.common.service.session.UserStateService;

import org.json.JSONObject;

final class NameFetchCallback implements GraphRequest.GraphJSONObjectCallback {

    final LoginService loginService;
    final String identify;

    NameFetchCallback(LoginService b, String s) {
        this.loginService = b;
        this.identify = s;
    }

    @Override
    public final void onCompleted(JSONObject jSONObject, GraphResponse response) {
        if (jSONObject != null && jSONObject.has("name")) {
            String name = jSONObject.optString("name");
            if (!TextUtils.isEmpty(name)) {
                UserStateService accountStateService = ObjectRegistry.Holder.get().getWithKey(UserStateService.class, this.identify);
                if (accountStateService != null) {
                    // Passes 0 with the name and a null callback, so the outcome of the update is
                    // not observed here.
                    accountStateService.updateProfile(new UserProfileUpdate(name, 0), null);
                }
            }
        }
    }
}

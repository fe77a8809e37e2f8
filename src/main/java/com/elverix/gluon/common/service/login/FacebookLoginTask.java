/*
 * Continues a Facebook login once LoginService.fetchDmpId has finished. On success it sends the
 * server login with the Facebook token and user id; on failure it reports through
 * FacebookLoginListener.onFailure. The server reply goes to a FacebookLoginCallback whose
 * ResultCallback is a FacebookLoginTaskCallback wrapping this task, which is how that callback
 * reaches the listener and token.
 */
package com.elverix.gluon.common.service.login;

import com.facebook.AccessToken;
import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.registry.auth.LoginParam;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.service.EventSinkBase;

import java.util.Map;

final class FacebookLoginTask extends EventSinkBase {
    final FacebookLoginListener facebookLoginListener;
    final AccessToken accessToken;

    FacebookLoginTask(FacebookLoginListener obj, AccessToken accessToken) {
        facebookLoginListener = obj;
        this.accessToken = accessToken;
    }

    @Override
    public final void onEvent(Object... objArr) {
        // Clears the activity-result listener before the request, because the SDK part of the
        // login is finished.
        this.facebookLoginListener.loginParam.listener = null;
        LoginService accountStateService = facebookLoginListener.loginService;
        // Only the openId and userId of this LoginParam are read below, as open_id and
        // facebook_id; the activity comes from the original parameter.
        LoginParam loginParam = LoginParam.forOpenId(this.facebookLoginListener.loginParam.activity, this.accessToken.getToken(), this.accessToken.getUserId());
        String url = ApiUrlBuilder.buildApiUrl("user/login");
        RequestParams params =new RequestParams();
        params.put("login_type", "20");
        params.put("open_id", loginParam.openId);
        params.put("facebook_id", loginParam.userId);
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(0)
                .setUrl(url);
        builder.params = params;
        builder.setCallback(new FacebookLoginCallback(accountStateService, new FacebookLoginTaskCallback(this)))
                .build()
                .sendOnMainThread();
    }

    /**
     * Called by fetchDmpId on a failed id request with code 0 and an empty message, which ends the
     * login.
     */
    @Override
    public final void onEvent(int i, String str, Map<String, Object> map) {
        this.facebookLoginListener.onFailure(i, str);
    }
}

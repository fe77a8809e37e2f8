/*
 * Keeps the FCM token in preferences under "fcm_token" and sends it to the push collect endpoint.
 * FcmService calls saveToken and then uploadToken for each new token. uploadPendingToken retries
 * from the saved value, first fetching a token from FirebaseInstanceId when none is stored. A
 * confirmed upload stores its time under "push_last_token_upload", which uploadPendingToken uses
 * as a throttle. Responses reach the callback through TokenUploadRequest.
 */
package com.elverix.gluon.common.push;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.iid.FirebaseInstanceId;
import com.elverix.framework.http.RequestCallback;
import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.http.request.ApiRequest;
import com.elverix.framework.utils.thread.task.DelayedTaskRunner;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.appconfig.AppConfig;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.work.WorkService;
import com.elverix.gluon.feature.debug.DebugSettings;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public final class PushTokenManager {

    /**
     * The throttle is 6000 ms: an upload confirmed 4 s ago returns here, and one confirmed 7 s ago
     * goes on. With no stored time, the default of -1 makes the difference larger than the limit,
     * so the first call goes ahead.
     */
    public static void uploadPendingToken() {
        long lastTime = PrefsUtil
            .getLong(GluonApplication.getAppContext(), "push_last_token_upload", -1L);
        if (System.currentTimeMillis() - lastTime < 6000L) {
            return;
        }
        try {
            // When this fetches and saves a token, it also uploads it, and the same token is then
            // uploaded again below.
            fetchTokenIfMissing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String token = getSavedToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        uploadToken(token);
    }

    private static void fetchTokenIfMissing() {
        if (!TextUtils.isEmpty(getSavedToken())) {
            return;
        }
        // Firebase is queried only when nothing is saved; a null or empty result is just logged.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            saveToken(token);
            uploadToken(token);
        } else {
            FileLogger.debug("FCM_Message", "old token is null");
        }
    }

    /**
     * The given token is stored even when it is empty, but WorkService is stopped only for a
     * non-empty one. The log shows Firebase's current token, not the argument.
     */
    public static void saveToken(String token) {
        FileLogger.debug("FCM_Message", "save token = " + FirebaseInstanceId.getInstance().getToken());
        PrefsUtil.putString(GluonApplication.getAppContext(), "fcm_token", token);
        if (!TextUtils.isEmpty(token)) {
            WorkService.stop(GluonApplication.getAppContext());
        }
    }

    public static String getSavedToken() {
        return PrefsUtil.getString(GluonApplication.getAppContext(), "fcm_token", "");
    }

    public static void uploadToken(final String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        FileLogger.debug("FCM_Message", "FCM token: " + token);
        final RequestCallback callback = new RequestCallback() {
            @Override
            public final void onSuccess(String response) {
                FileLogger.debug("FCM_Message", "sendRegistrationToServer success " + response);
                try {
                    // Only a JSON response with status 1 records the time. Any other status, or an
                    // unparsable response, leaves it unchanged, so this upload does not throttle
                    // later calls.
                    if (new JSONObject(response).optInt("status") == 1) {
                        PrefsUtil.putLong(
                            GluonApplication.getAppContext(),
                            "push_last_token_upload", System.currentTimeMillis()
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onFailure(int errorCode, Exception exception) {
                FileLogger.info(
                    "FCM_Message",
                    "sendRegistrationToServer fail " + errorCode + exception.toString()
                );
            }
        };
        RequestParams params = new RequestParams();
        params.put("appType", "YOUR_APP_ID");
        // Base64.DEFAULT wraps long output and ends it with a newline, and that newline is part of
        // the sent value.
        params.put("regIds", Base64.encodeToString(token.getBytes(), Base64.DEFAULT));
        params.put("types", "fcm");
        addCommonParams(params);
        ApiRequest.Builder builder = new ApiRequest.Builder();
        builder.method = 1;
        ApiRequest.Builder urlBuilder = builder.setUrl(ApiUrlBuilder.host(DebugSettings.isDevMode()
            ? "https://api.test.example"
            : "https://api.example") + "/gateway/v1/push/collect");
        urlBuilder.params = params;
        urlBuilder.callback = callback;
        new TokenUploadRequest(urlBuilder).execute();
    }

    /**
     * clientid and uuid are fresh random UUIDs on each call, so they differ from each other and
     * from one upload to the next; _tm is the current time in milliseconds.
     */
    private static void addCommonParams(RequestParams params) {
        params.put("brand", android.os.Build.BRAND);
        params.put("os_ver", String.valueOf(Build.VERSION.SDK_INT));
        params.put("utdid", AppConfig.getSetting("utdid", ""));
        params.put("clientid", UUID.randomUUID().toString());
        params.put("ver", "1.9.2.0");
        params.put("app", "YOUR_APP_ID");
        params.put("_tm", String.valueOf(System.currentTimeMillis()));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("vc", "1920");
        params.put("sub_app", "YOUR_APP_ID");
        params.put("sver", "beta");
        params.put("entry", "app");
        params.put("entry1", "");
        params.put("entry2", "");
        params.put("appname", "YOUR_APP_ID");
        params.put("country", "india");
        params.put("prov", "");
        params.put("city", "");
        params.put("lat", "");
        params.put("lon", "");
        params.put("location_time", "");
        params.put("isp", "");
        params.put("adapter", "");
        params.put("encrypt", "1");
        params.put("uuid", String.valueOf(UUID.randomUUID()));
    }

    /**
     * Overrides handleResponse to pass the raw response to the builder's callback onSuccess. The
     * call is posted through DelayedTaskRunner rather than made inline, and the response is not
     * inspected here.
     */
    static final class TokenUploadRequest extends ApiRequest {

        public TokenUploadRequest(ApiRequest.Builder builder) {
            super(builder);
        }

        @Override
        public final void handleResponse(final String response) {
            DelayedTaskRunner.post(2, new Runnable() {
                @Override
                public final void run() {
                    TokenUploadRequest.this.callback.onSuccess(response);
                }
            });
        }
    }
}

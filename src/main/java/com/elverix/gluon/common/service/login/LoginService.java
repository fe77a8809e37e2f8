/*
 * Singleton implementation of LoginListener that runs every login flow, logout, verification-code
 * requests and the logged-in check. login dispatches on LoginParam.type. Most flows first fetch an
 * id through fetchDmpIdAsync and then post a "user/login" request whose reply is handled by a
 * per-flow RequestCallback class. Those callbacks and loginByToken share two pieces of state here:
 * the loggedIn flag, which they set on success and logout clears, and the listeners list, each of
 * which gets onSuccess with the user id on login and onFailure on logout. Results reach the caller
 * through ResultCallback or StateCallback.
 */
package com.elverix.gluon.common.service.login;

import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.elverix.framework.EnvironmentHolder;
import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.auth.LoginListener;
import com.elverix.framework.registry.auth.LoginParam;
import com.elverix.framework.registry.auth.LoginParam.ActivityResultListener;
import com.elverix.framework.utils.HashUtils;
import com.elverix.framework.utils.PayloadUtils;
import com.elverix.framework.utils.thread.task.DelayedTaskRunner;
import com.elverix.gluon.base.EnvironmentParams;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.appconfig.AppConfig;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.user.GluonUserService;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginService implements LoginListener {

    /**
     * Package-private so the login callbacks can set it after a successful login. Only the removal
     * path in logout sets it back to false.
     */
    AtomicBoolean loggedIn;
    /**
     * Copy-on-write, so iteration in the login callbacks and notifyLogout works on a stable
     * snapshot even if the public list is changed meanwhile.
     */
    public CopyOnWriteArrayList<PhoneCallback> listeners;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static LoginService instance = new LoginService();

    private LoginService() {
        listeners = new CopyOnWriteArrayList<>();
        loggedIn = new AtomicBoolean(false);
    }

    public static LoginService getInstance() {
        return instance;
    }

    @Override
    public final void login(final LoginParam loginParam, final ResultCallback resultCallback) {
        FileLogger.info("LoginService", "login param=" + loginParam);
        // Types without a case, for example 5, are ignored and the callback is never invoked.
        switch (loginParam.type) {
            case 0:
                loginByVerificationCode(loginParam, resultCallback);
                return;
            case 1:
                loginByPhonePassword(loginParam, resultCallback);
                return;
            case 20:
                loginByFacebook(loginParam, resultCallback);
                return;
            case 8:
                // Token login needs no parameters; it works from the last cached profile.
                loginByToken(resultCallback);
                return;
            case 10:
                loginAnonymously(loginParam, resultCallback);
                return;
            default:
                return;
        }
    }

    /**
     * Initialises the SDK on first use; each call creates a fresh CallbackManager, registers a new
     * FacebookLoginListener with it and requests the email and public_profile permissions.
     */
    private void loginByFacebook(LoginParam loginParam, ResultCallback resultCallback) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(loginParam.activity.getApplicationContext());
            AppEventsLogger.activateApp(loginParam.activity.getApplication());
        }
        final CallbackManager callbackManager = new CallbackManagerImpl();
        // The activity must forward its onActivityResult through loginParam.listener, otherwise
        // the CallbackManager never sees the SDK's result and the FacebookLoginListener is never
        // called.
        loginParam.listener = new ActivityResultListener() {
            @Override
            public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                return callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        };
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginListener(this, loginParam, callbackManager, resultCallback));
        LoginManager.getInstance().logInWithReadPermissions(loginParam.activity, Arrays.asList(new String[]{"email", "public_profile"}));
    }

    /**
     * Defers the fetch through MainThreadUtil.runOrPost; the outcome arrives only through the
     * callback's onEvent methods.
     */
    void fetchDmpIdAsync(final EventSinkBase callback) {
        MainThreadUtil.runOrPost(new Runnable() {
            public final void run() {
                fetchDmpId(callback);
            }
        });
    }

    // Success continues with onEvent(), any failure with onEvent(0, "", null).
    private void fetchDmpId(final EventSinkBase callback) {
        // AppConfig.init runs first because the device ids below are read from its settings, each
        // defaulting to an empty string.
        AppConfig.init();
        FormBody.Builder builder = new FormBody.Builder();
        // Only the utdid passes through PayloadUtils.encode; the + "" turns a null result into the
        // text "null" rather than a null form value.
        builder.add("utdid", PayloadUtils.encode(AppConfig.getSetting("utdid", "")) + "");
        builder.add("androidId", AppConfig.getSetting("android_id", ""));
        builder.add("gid", AppConfig.getSetting("gaid", ""));
        Request request = new Request.Builder().url(ApiUrlBuilder.host("https://gateway.example") + "/gateway/v1/ucenter/getDmpId").method("POST", builder.build()).build();
        // A new OkHttpClient is built for each call and the request is enqueued, so both callbacks
        // run on OkHttp's threads, not the caller's.
        new OkHttpClient.Builder().build().newCall(request).enqueue(new Callback() {
            @Override
            public final void onFailure(Call call, IOException iOException) {
                callback.onEvent(0, "", null);
            }

            @Override
            public final void onResponse(Call call, Response response) throws IOException {
                // Any 2xx response counts as success, even when the body is not JSON or has no
                // "data"; then no id is stored but onEvent() still continues the login.
                if (response.isSuccessful()) {
                    try {
                        String string = new JSONObject(response.body().string()).optString("data");
                        if (!TextUtils.isEmpty(string)) {
                            // A non-empty id is kept in AppConfig and, when an environment is
                            // present, in its shared HTTP parameters.
                            AppConfig.putSetting("dmpid", string);
                            EnvironmentParams httpEnvironmentParams = (EnvironmentParams) EnvironmentHolder.getInstance().getEnvironment();
                            if (httpEnvironmentParams != null) {
                                httpEnvironmentParams.put("dmpid", string);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onEvent(new Object[0]);
                    return;
                }
                // A non-2xx response is closed here because its body is never read, then reported
                // as a failure with code 0.
                response.close();
                callback.onEvent(0, "", null);
            }
        });
    }

    private void loginAnonymously(final LoginParam loginParam, final ResultCallback callback) {
        // Both onEvent variants send the same request, so the anonymous login goes ahead whether
        // or not the id fetch succeeded.
        EventSinkBase dmpIdTask = new EventSinkBase() {
            @Override
            public final void onEvent(Object... objects) {
                String url = ApiUrlBuilder.buildApiUrl("user/login");
                RequestParams params = new RequestParams();
                params.put("login_type", "10");
                GluonRequest.Builder builder = new GluonRequest.Builder()
                        .setMethod(0)
                        .setUrl(url);
                builder.params = params;
                builder.setCallback(new ExtraLoginCallback(LoginService.this, callback))
                        .build().sendOnMainThread();
            }

            @Override
            public final void onEvent(int code, String msg, Map<String, Object> map) {
                String url = ApiUrlBuilder.buildApiUrl("user/login");
                RequestParams params = new RequestParams();
                params.put("login_type", "10");
                GluonRequest.Builder builder = new GluonRequest.Builder()
                        .setMethod(0)
                        .setUrl(url);
                builder.params = params;
                builder.setCallback(new ExtraLoginCallback(LoginService.this, callback))
                        .build().sendOnMainThread();
            }
        };
        fetchDmpIdAsync(dmpIdTask);
    }

    /**
     * Shared by the login callbacks to report success with the user id and profile title; they
     * call it from a task posted to the main thread.
     */
    static void notifyLoginResult(final ResultCallback resultCallback, final GameProfile profile) {
        if (resultCallback != null) {
            resultCallback.onTokenReceived(profile.userId, profile.title);
        }
    }

    private void loginByPhonePassword(final LoginParam loginParam, final ResultCallback callback) {
        final String phone = loginParam.phone;
        final String org = loginParam.password;
        // The emptiness check below tests the hash rather than the raw password, so what counts as
        // empty depends on HashUtils.hash; only the hash is sent, as pwd.
        final String hash = HashUtils.hash(org);
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(hash)) {
            EventSinkBase dmpIdTask = new EventSinkBase() {
                @Override
                public final void onEvent(Object... objects) {
                    String url = ApiUrlBuilder.buildApiUrl("user/login");
                    RequestParams params = new RequestParams();
                    params.put("phone", phone);
                    params.put("pwd", hash);
                    params.put("login_type", "1");
                    GluonRequest.Builder builder = new GluonRequest.Builder()
                            .setMethod(0)
                            .setUrl(url);
                    builder.params = params;
                    builder.setCallback(new PasswordLoginCallback(LoginService.this, callback))
                            .build().sendOnMainThread();
                }

                @Override
                public final void onEvent(int code, String msg, Map<String, Object> map) {
                    // A failed id fetch still sends the password login.
                    onEvent();
                }
            };
            fetchDmpIdAsync(dmpIdTask);
        } else if (callback != null) {
            // A missing phone or empty hash is reported at once with code 0, without any request.
            callback.onResult(0, false, false, "information wrong");
        }
    }

    private void loginByToken(ResultCallback callback) {
        // Token login succeeds locally first: the cached profile is registered, stored and
        // announced before the server is contacted.
        GameProfile profile = UserManager.getInstance().getLastCacheUser();
        if (profile == null) {
            FileLogger.error("LoginService", "loginByToken cache is null");
            if (callback != null) {
                callback.onResult(0, false, false, "cache is null");
            }
            return;
        }
        // Both precondition failures report the same "cache is null" message and leave loggedIn
        // unchanged.
        UserStore accountService = ObjectRegistry.Holder.get().get(UserStore.class);
        if (accountService == null) {
            FileLogger.error("LoginService", "loginByToken accountService is null");
            if (callback != null) {
                callback.onResult(0, false, false, "cache is null");
            }
            return;
        }
        FileLogger.error("LoginService", "loginByToken success uid=" + profile.userId);
        // Unlike the network login callbacks, no friend count is set and the profile is not cached
        // again in UserManager.
        ObjectRegistry.Holder.get().putWithKey(UserStateService.class, profile.userId, new GluonUserService(profile.userId));
        accountService.putUser(profile.userId, profile);
        loggedIn.compareAndSet(false, true);
        for (PhoneCallback success : listeners) {
            success.onSuccess(profile.userId);
        }
        if (callback != null) {
            // The caller's success is reported directly on the current thread, not posted to the
            // main thread as the callbacks do.
            callback.onTokenReceived(profile.userId, profile.title);
        }
        // Only the phone field of the LoginParam built from the cached channel and token is sent;
        // the reply goes to CachedLoginCallback, which reports to no caller.
        LoginParam param = LoginParam.forToken(profile.channel, profile.token);
        String url = ApiUrlBuilder.buildApiUrl("user/login");
        RequestParams params = new RequestParams();
        params.put("phone", param.phone);
        params.put("login_type", "8");
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(1)
                .setUrl(url);
        builder.params = params;
        builder.setCallback(new CachedLoginCallback(this))
                .build().sendOnMainThread();
    }

    private void loginByVerificationCode(final LoginParam param, final ResultCallback callback) {
        final String phone = param.phone;
        final String verCode = param.verCode;
        // Both phone and code must be non-empty; otherwise code 0 with "information wrong" is
        // reported at once.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verCode)) {
            EventSinkBase dmpIdTask = new EventSinkBase() {
                @Override
                public final void onEvent(Object... objects) {
                    String url = ApiUrlBuilder.buildApiUrl("user/login");
                    RequestParams params = new RequestParams();
                    params.put("phone", param.phone);
                    params.put("vercode", param.verCode);
                    params.put("login_type", "0");
                    GluonRequest.Builder builder = new GluonRequest.Builder()
                            .setMethod(0)
                            .setUrl(url);
                    builder.params = params;
                    builder.setCallback(new VerifyCodeLoginCallback(LoginService.this, callback))
                            .build().sendOnMainThread();
                }

                @Override
                public final void onEvent(int code, String msg, Map<String, Object> map) {
                    // A failed id fetch still sends the same verification-code login as the
                    // success path.
                    String url = ApiUrlBuilder.buildApiUrl("user/login");
                    RequestParams params = new RequestParams();
                    params.put("phone", param.phone);
                    params.put("vercode", param.verCode);
                    params.put("login_type", "0");
                    GluonRequest.Builder builder = new GluonRequest.Builder()
                            .setMethod(0)
                            .setUrl(url);
                    builder.params = params;
                    builder.setCallback(new VerifyCodeLoginCallback(LoginService.this, callback))
                            .build().sendOnMainThread();
                }
            };
            fetchDmpIdAsync(dmpIdTask);
        } else if (callback != null) {
            callback.onResult(0, false, false, "information wrong");
        }
    }

    @Override
    public final void logout(final String identify, ResultCallback callback) {
        FileLogger.debug("LoginService", "logout identify=" + identify);
        UserStore accountService = ObjectRegistry.Holder.get().get(UserStore.class);
        // An empty identify or a missing UserStore reports code 0 with an empty message, and
        // nothing is cleared.
        if (accountService == null || TextUtils.isEmpty(identify)) {
            if (callback != null) {
                callback.onResult(0, false, false, "");
            }
            return;
        }
        // Only users known to UserStore can be logged out; the profile is read for its title and
        // is not removed from the store here.
        GameProfile info = accountService.getUser(identify);
        if (info == null) {
            if (callback != null) {
                callback.onResult(0, false, false, "");
            }
            return;
        }
        // Session state is cleared only when identify is the current user: the stored user_id is
        // emptied, loggedIn goes from true to false and UserManager's id is reset. Logging out
        // another stored user leaves all three alone.
        if (TextUtils.equals(identify, UserManager.getInstance().getUserId())) {
            FileLogger.debug("UserManager", "cleanCacheUser identify=" + UserManager.getInstance().userId);
            PrefsUtil.putString(GluonApplication.instance, "user_id", "");
            loggedIn.compareAndSet(true, false);
            UserManager.getInstance().setUserId("");
        }
        if (callback != null) {
            // Success is reported through onTokenReceived with the logged-out user's id and title,
            // the same call a login uses.
            callback.onTokenReceived(identify, info.title);
        }
        // Listeners are told afterwards through DelayedTaskRunner rather than inline, after the
        // caller has been told.
        DelayedTaskRunner.post(1, new Runnable() {
            public final void run() {
                notifyLogout(identify);
            }
        });
    }

    private void notifyLogout(String identify) {
        for (PhoneCallback failure : listeners) {
            failure.onFailure(identify);
        }
    }

    @Override
    public final void requestCode(final String phone, String token, final StateCallback callback) {
        // The token is optional and sent only when non-empty, while the phone is always sent.
        String url = ApiUrlBuilder.buildApiUrl("user/vercode");
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        params.put("phone", phone);
        GluonRequest.Builder builder = new GluonRequest.Builder()
                .setMethod(0)
                .setUrl(url);
        builder.params = params;
        builder.setCallback(new RequestCallback() {
                    @Override
                    public final void onSuccess(final int code, final String msg, int from, Map<String, Object> map) {
                        // Any code other than 1 is routed to onError with msg as the exception
                        // message, which that path parses as JSON.
                        if (code != 1) {
                            onError(code, new Exception(msg), null);
                            return;
                        }
                        // A success body that is not JSON, or lacks the fields, leaves both flags
                        // false, which notifyState turns into registered and needs-verification
                        // both true.
                        boolean isNew = false;
                        boolean hasPwd = false;
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            isNew = jsonObject.optInt("is_new") == 1;
                            hasPwd = jsonObject.optInt("has_pwd") == 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final boolean isNewStatus = isNew;
                        final boolean hasPasswordStatus = hasPwd;
                        MainThreadUtil.runOnMainThread(new Runnable() {
                            public void run() {
                                notifyState(callback, phone, isNewStatus, hasPasswordStatus, msg);
                            }
                        });
                    }

                    @Override
                    public final void onError(int code, Exception e, Map<String, Object> map) {
                        boolean isNew = false;
                        boolean isBlacklisted = false;
                        boolean isForbidden = false;
                        boolean hasPwd = false;
                        try {
                            // If the message is not JSON or has no "output" object, the Throwable
                            // catch leaves all four flags false, even for codes 4002 and 4003,
                            // because those are assigned only after output is read.
                            JSONObject output = new JSONObject(e.getMessage()).optJSONObject("output");
                            isNew = output.optInt("is_new") == 1;
                            isBlacklisted = code == 4002;
                            isForbidden = code == 4003;
                            hasPwd = output.optInt("has_pwd") == 1;
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        final int errCode = code;
                        final boolean finalBlacklisted = isBlacklisted;
                        final boolean finalForbidden = isForbidden;
                        final boolean finalIsNew = isNew;
                        final boolean finalHasPwd = hasPwd;
                        MainThreadUtil.runOnMainThread(new Runnable() {
                            public void run() {
                                notifyStateAll(callback, errCode, finalForbidden, finalBlacklisted, finalIsNew, finalHasPwd, e);
                            }
                        });
                    }
                }).build().sendOnMainThread();
    }

    // The screens read "registered" as an account exists (is_new 0) and "needs verification" as
    // it has no password (has_pwd 0), so only a code can log it in.
    private static void notifyState(StateCallback callback, String phone, boolean isNew, boolean hasPwd, String msg) {
        if (callback != null) {
            // e.g. a body with is_new 1 and has_pwd 1 gives onState(false, false), and one with
            // both 0 gives onState(true, true).
            callback.onState(!isNew, !hasPwd);
        }
    }

    private static void notifyStateAll(StateCallback callback, int code, boolean isForbidden, boolean isBlacklisted,
            boolean isNew, boolean hasPwd, Exception e) {
        // 4003 is a refused send and 4002 a phone that may get no more codes; a password login
        // can take over when it has a password (has_pwd 1), a password registration when it is
        // new (is_new 1).
        if (callback != null) {
            // The argument order differs from the parameter order: forbidden, blacklisted, hasPwd,
            // then isNew; e.g. code 4003 with output has_pwd 1 and no is_new gives
            // onStateAll(true, false, true, false).
            callback.onStateAll(isForbidden, isBlacklisted, hasPwd, isNew);
        }
    }

    @Override
    public final boolean isLoggedIn(String identify) {
        FileLogger.debug("LoginService", "isLogin=" + loggedIn.get() + ",identify=" + identify);
        // identify is only logged; the answer is the single shared flag, not a check of that user.
        return loggedIn.get();
    }
}

package com.elverix.framework.registry.auth;

/**
 * Login backend contract; the callbacks report results asynchronously.
 */
public interface LoginListener {
    boolean isRegistered(String phoneNo);

    void sendCode(String phoneNo, ResultCallback callback);

    void verify(String phoneNo, String verCode, StateCallback callback);

    void login(LoginParam loginParam, ResultCallback callback);

    /**
     * Receives the result code and, separately, any issued token.
     */
    interface ResultCallback {
        void onResult(int resultCode, boolean isTokenValid, boolean isRegistered, String info);

        void onTokenReceived(String token, String userId);
    }

    interface StateCallback {
        void onState(boolean isTokenValid, boolean isRegistered);

        void onStateAll(boolean isTokenValid, boolean isRegistered, boolean hasLogin, boolean isPasswordReset);
    }

    public interface PhoneCallback {
        void onSuccess(String phoneNo);

        void onFailure(String info);
    }
}

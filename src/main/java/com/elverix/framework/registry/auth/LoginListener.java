package com.elverix.framework.registry.auth;

/**
 * Login backend contract; the callbacks report results asynchronously.
 */
public interface LoginListener {
    /**
     * True while a user is logged in.
     */
    boolean isLoggedIn(String userId);

    /**
     * Logs the given user out; the callback's onTokenReceived gets that user's id.
     */
    void logout(String userId, ResultCallback callback);

    /**
     * Requests an SMS code for "countryCode-phone"; verCode is the app-specific SMS token.
     */
    void requestCode(String phoneNo, String verCode, StateCallback callback);

    void login(LoginParam loginParam, ResultCallback callback);

    /**
     * Receives the result code and, separately, the logged-in user.
     */
    interface ResultCallback {
        /**
         * isTokenValid: the code (-8) or password (-11) was wrong; isRegistered: the password
         * login needs help (-12).
         */
        void onResult(int resultCode, boolean isTokenValid, boolean isRegistered, String info);

        void onTokenReceived(String userId, String userName);
    }

    /**
     * Answer of a code request (requestCode).
     */
    interface StateCallback {
        /**
         * The code was sent. registered: the phone has an account; needsVerification: it has no
         * password, so only a code logs it in.
         */
        void onState(boolean registered, boolean needsVerification);

        /**
         * The code was not sent. sendFailed: the server refused this send; limitReached: the
         * phone may get no more codes; the last two say which password screen can take over.
         */
        void onStateAll(boolean sendFailed, boolean limitReached, boolean canLoginWithPassword, boolean canRegisterWithPassword);
    }

    public interface PhoneCallback {
        void onSuccess(String phoneNo);

        void onFailure(String info);
    }
}

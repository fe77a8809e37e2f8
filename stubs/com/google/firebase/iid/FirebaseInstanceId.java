/*
 * Stand-in for Firebase's FirebaseInstanceId: the device's push token. With no push host here, the
 * token is whatever the push side last handed out through setToken (null before that).
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

// Stand-in for the Facebook Android SDK's com.facebook.AccessToken: the token string, the Facebook
// user id and the granted permissions of the last sign-in of the stand-in LoginManager.
package com.facebook;

import java.util.Set;

public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}

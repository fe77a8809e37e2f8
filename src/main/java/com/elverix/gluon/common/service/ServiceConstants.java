package com.elverix.gluon.common.service;

/**
 * Modes passed to FriendService.fetchFriendDetail. Only LOCAL_CACHE changes what it does: the
 * cached profile in the database answers before any request.
 */
public final class ServiceConstants {

    public static final int DEFAULT_KEY = 0;

    public static final int LOCAL_CACHE = 1;

    public static final int ADD_FRIEND_TYPE = 2;

    public static final int DEFAULT_SCOPE = 3;

    private ServiceConstants() {
    }
}

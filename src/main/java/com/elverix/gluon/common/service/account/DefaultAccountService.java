/*
 * Keeps game profiles in memory, in a ConcurrentHashMap keyed by session. Putting a profile under
 * an existing session replaces the old one.
 */
package com.elverix.gluon.common.service.account;

import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.farmdata.GameProfile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DefaultAccountService implements UserStore {
    private Map<String, GameProfile> accounts = new ConcurrentHashMap<>();

    @Override
    public final GameProfile getUser(String session) {
        // ConcurrentHashMap.get throws on a null key, so a null session returns null here instead.
        if (session == null) {
            return null;
        }
        GameProfile user = accounts.get(session);
        return user;
    }

    @Override
    public final void putUser(String session, GameProfile account) {
        // Logs every call, including calls that are then ignored because an argument is null,
        // which the map would reject.
        FileLogger.error("DefaultAccountService",
            "putAccount identify=" + session + ",user=" + account);
        if (session == null || account == null) {
            return;
        }
        accounts.put(session, account);
    }
}

/*
 * Keeps the current user id in a lazily created singleton and caches whole profiles across
 * launches. cacheUser stores the profile's userId in preferences and its JSON in the user-info
 * store. getLastCacheUser reads that id back, looks up the record and parses it, so it returns
 * what the most recent cacheUser call saved.
 */
package com.elverix.gluon.feature.farmdata;

import android.text.TextUtils;

import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.db.UserInfoManager;
import com.elverix.gluon.common.db.entity.CacheRecord;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.GameJsonParser;

public class UserManager {

    private static volatile UserManager instance;
    public String userId = "";

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Get user id.
     */
    public synchronized String getUserId() {
        return userId;
    }

    /**
     * Set user id.
     */
    public synchronized void setUserId(final String userId) {
        // An empty id is logged as an error but still stored, and getUserId returns it unchanged.
        if (TextUtils.isEmpty(userId)) {
            FileLogger.error("UserManager", "setCurrentIdentify userId is null");
        }

        this.userId = userId;
    }

    /**
     * Cache user data.
     */
    public static void cacheUser(GameProfile profile) {
        FileLogger.debug("UserManager", "cacheCurrentUser userId=" + profile.userId);
        PrefsUtil.putString(GluonApplication.instance, "user_id", profile.userId);
        String json = GameJsonParser.userToJson(profile);
        UserInfoManager.getInstance().saveDetail(profile.userId, json);
    }

    /**
     * Get the last cached user.
     */
    public static GameProfile getLastCacheUser() {
        // With no cached id, the default is used for the lookup. A missing record or an empty
        // detail yields null instead of a profile.
        String userId = PrefsUtil.getString(GluonApplication.instance, "user_id", "");
        CacheRecord userInfo = UserInfoManager.getInstance().findByUserId(userId);
        FileLogger.debug("UserManager", "getLastCacheUser userId=" + userId + ",userInfo=" + userInfo);
        if (userInfo == null || TextUtils.isEmpty(userInfo.detail)) {
            return null;
        }
        return GameJsonParser.parseUser(userInfo.detail);
    }
}

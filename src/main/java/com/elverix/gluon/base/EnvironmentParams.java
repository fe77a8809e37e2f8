/*
 * Supplies the common request parameters for the framework's EnvironmentParams interface. The
 * first getParams call fills a shared map with app and device values. Every call then copies that
 * map and adds per-call values: a network_type code, the current user_id, and the user's token
 * when UserStore has a profile with one. Callers get a fresh map each time, so their edits never
 * reach the cache. put writes straight into the cache.
 */
package com.elverix.gluon.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.appconfig.AppConfig;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.common.service.session.UserStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EnvironmentParams implements com.elverix.framework.EnvironmentParams {
    /**
     * The cache of fixed values. Writes and whole-map copies happen inside synchronized(params).
     */
    private final Map<String, String> params = new HashMap<>(13);

    public final void put(String key, String value) {
        synchronized (params) {
            params.put(key, value);
        }
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> data = new HashMap<>();
        // "ds" is the last key written in the fill block, so its presence marks the cache as
        // filled. The second check inside the lock stops two threads from both filling it.
        if (!params.containsKey("ds")) {
            synchronized (params) {
                if (!params.containsKey("ds")) {
                    AppConfig.init();
                    // Generated once, at the first fill, so the uuid stays the same for every call
                    // on this instance.
                    params.put("uuid", String.valueOf(UUID.randomUUID()));
                    params.put("appver", AppConfig.getSetting("appver", "1.01"));
                    params.put("appver_code", AppConfig.getSetting("appver_code", "0"));
                    params.put("appid", AppConfig.getAppId());
                    params.put("osver", String.valueOf(Build.VERSION.SDK_INT));
                    params.put("gid", AppConfig.getSetting("gaid", ""));
                    params.put("android_id", AppConfig.getSetting("android_id", ""));
                    params.put("ss", DensityUtil.getScreenWidth() + "x" + DensityUtil.getScreenHeight());
                    params.put("mi", Build.MODEL);
                    // When no dmpid setting exists, the utdid setting is used instead, so dmpid
                    // and ds then hold the same value.
                    String utdid = AppConfig.getSetting("dmpid", AppConfig.getSetting("utdid", ""));
                    params.put("dmpid", utdid);
                    params.put("ds", AppConfig.getSetting("utdid", ""));
                }
            }
        }

        synchronized (params) {
            data.putAll(params);
        }
        // 0: 无网络, 1: wifi, 2: 2G, 3: 3G, 4: 4G, 5: 其他
        Context context = GluonApplication.instance;
        // Stays 1 only when the active network is available and the wifi network is connected or
        // connecting.
        int networkType = 1;
        if (context == null) {
            networkType = 0;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                networkType = 0;
            } else {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // No active network, or one that is not available, gives 0.
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo.State state;
                    // If wifi info is missing, has no state, or is in any other state, the active
                    // network is treated as mobile and classed by the telephony network type.
                    if (wifiInfo == null || (state = wifiInfo.getState()) == null
                            || state != NetworkInfo.State.CONNECTED && state != NetworkInfo.State.CONNECTING) {
                        // Telephony codes are grouped into 2, 3 or 4 as listed; any code not
                        // listed falls to 5.
                        switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
                            case 1:
                            case 2:
                            case 4:
                            case 7:
                            case 11:
                                networkType = 2;
                                break;
                            case 3:
                            case 5:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 12:
                            case 14:
                            case 15:
                                networkType = 3;
                                break;
                            case 13:
                                networkType = 4;
                                break;
                            default:
                                networkType = 5;
                                break;
                        }
                    }
                } else {
                    networkType = 0;
                }
            }
        }
        data.put("network_type", String.valueOf(networkType));
        String userId = UserManager.getInstance().getUserId();
        // user_id is added whatever UserManager returns; token is added only below, when a profile
        // with a non-empty token is found.
        data.put("user_id", userId);
        UserStore accountService = ObjectRegistry.Holder.get().get(UserStore.class);
        if (accountService != null) {
            GameProfile profile = accountService.getUser(userId);
            // A missing profile or an empty token leaves token out of the map and logs an error,
            // but the map is still returned.
            if (profile != null && !TextUtils.isEmpty(profile.token)) {
                data.put("token", profile.token);
            } else {
                FileLogger.error("GluonEnvironment", "user is null uid=" + userId);
            }
        } else {
            FileLogger.error("GluonEnvironment", "accountService is null uid=" + userId);
        }

        return data;
    }

}

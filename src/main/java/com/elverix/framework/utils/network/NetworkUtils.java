/*
 * Answers network questions (connected, Wi-Fi, availability, a numeric type, a name) either from a
 * shared cached NetworkState snapshot or, when none is set, by inspecting the active NetworkInfo.
 * The connected, Wi-Fi, availability, type and name queries first check the static cache with an
 * unlocked peek and a re-check under the class lock, and a non-null cache skips the system lookup
 * entirely. The Wi-Fi, availability and type answers derive from resolveNetworkName, which turns
 * the connected network into a string such as "wifi", "no_network" or a lower-cased mobile
 * extra-info name, and compare against those strings.
 */
package com.elverix.framework.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;

public class NetworkUtils {

    private static boolean initialized;
    /**
     * Snapshot set through setCache; while non-null it answers every cached query, so its values
     * stay in effect until it is replaced or cleared with null.
     */
    private static NetworkState cache;

    /**
     * Plain holder for one set of query results; its public fields are filled one by one by the
     * connectivity receiver.
     */
    public static final class NetworkState {
        public NetworkInfo info;
        public boolean connected;
        public int type;
        public boolean available;
        public boolean wifi;
        public String typeName;
    }

    public static void setCache(NetworkState networkState) {
        // Writes take the class lock, the same lock the readers re-check under.
        synchronized (NetworkUtils.class) {
            cache = networkState;
        }
    }

    public static boolean isOnWifi(Context context) {
        return isWifi(context);
    }

    private static boolean isWifi(Context context) {
        boolean wifi = true;
        // Unlocked peek first, then a re-check under the lock, so the cached field is only read
        // after cache is seen non-null while holding the lock.
        if (cache != null) {
            synchronized (NetworkUtils.class) {
                if (cache != null) {
                    return cache.wifi;
                }
            }
        }
        // Without a cache, Wi-Fi means the resolved name is exactly "wifi"; "no_network" or any
        // mobile name gives false.
        if (!"wifi".equals(resolveNetworkName(context))) {
            wifi = false;
        }
        return wifi;
    }

    public static boolean isAvailable(Context context) {
        if (cache != null) {
            synchronized (NetworkUtils.class) {
                if (cache != null) {
                    return cache.available;
                }
            }
        }
        String name = resolveNetworkName(context);
        // Without a cache this is true only for names other than "wifi", "unknown" and
        // "no_network": "cmnet" gives true, while a Wi-Fi connection gives false.
        return !"wifi".equals(name) && !"unknown".equals(name) && !"no_network".equals(name);
    }

    public static int getNetworkType(Context context) {
        if (cache != null) {
            synchronized (NetworkUtils.class) {
                if (cache != null) {
                    return cache.type;
                }
            }
        }
        String name = resolveNetworkName(context);
        // Resolved names "-1" and "0" map to 99. Otherwise "wifi" in any letter case gives 2, and
        // any other name gives 0 when a proxy host is found and 1 when not; for example "3gnet"
        // with no proxy host yields 1.
        if (!"-1".equals(name) && !"0".equals(name)) {
            return !"wifi".equalsIgnoreCase(name) ? !hasProxy(context) ? 1 : 0 : 2;
        }
        return 99;
    }

    public static boolean isConnected(Context context) {
        if (cache != null) {
            synchronized (NetworkUtils.class) {
                if (cache != null) {
                    return cache.connected;
                }
            }
        }
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        try {
            // "connectivity" is the system service name for ConnectivityManager; a null context
            // throws here and the catch turns that into a null result.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
            if (connectivityManager == null) {
                return null;
            }
            networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return networkInfo;
            }
            // Fall back to any other network that is connected
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    if (allNetworkInfo[i] != null && allNetworkInfo[i].isConnected()) {
                        return allNetworkInfo[i];
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when nothing is connected, returning the active but unconnected info (possibly
        // null), or after an exception, returning whatever had been assigned before it.
        return networkInfo;
    }

    public static String getNetworkName(Context context) {
        return resolveNetworkName(context);
    }

    private static String resolveNetworkName(Context context) {
        if (cache != null) {
            synchronized (NetworkUtils.class) {
                if (cache != null) {
                    return cache.typeName;
                }
            }
        }
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        // No network info at all, not even an unconnected one, gives "no_network".
        if (activeNetworkInfo == null) {
            return "no_network";
        }
        int type = activeNetworkInfo.getType();
        // Type 1 is ConnectivityManager.TYPE_WIFI and type 0 is TYPE_MOBILE; every type other than
        // mobile is also reported as "wifi" below.
        if (activeNetworkInfo.getType() == 1) {
            return "wifi";
        }
        // Lower-casing lets the substring checks below match in any case; a null extra info
        // becomes "unknown".
        String extraInfo = activeNetworkInfo.getExtraInfo() != null ? activeNetworkInfo.getExtraInfo().toLowerCase() : "unknown";
        if (type != 0) {
            return "wifi";
        }
        // The first substring match in this order wins, so extra info "foo.3gnet" returns "3gnet";
        // with no match the lower-cased extra info itself is returned.
        if (extraInfo.contains("cmwap")) {
            return "cmwap";
        }
        if (extraInfo.contains("cmnet")) {
            return "cmnet";
        }
        if (extraInfo.contains("uniwap")) {
            return "uniwap";
        }
        if (extraInfo.contains("uninet")) {
            return "uninet";
        }
        if (extraInfo.contains("3gwap")) {
            return "3gwap";
        }
        if (extraInfo.contains("3gnet")) {
            return "3gnet";
        }
        if (extraInfo.contains("ctwap")) {
            return "ctwap";
        }
        if (extraInfo.contains("ctnet")) {
            return "ctnet";
        }
        return extraInfo;
    }

    private static boolean hasProxy(Context context) {
        if (context == null) {
            return false;
        }
        String host = null;
        try {
            // API 11 and later read the http.proxyHost system property; older releases ask
            // android.net.Proxy through getHost. Any exception leaves host null, which counts as
            // no proxy.
            host = Build.VERSION.SDK_INT >= 11 ? System.getProperty("http.proxyHost") : getHost(context);
        } catch (Exception e) {
        }
        // Only a null host means no proxy.
        return host != null;
    }

    private static String getHost(Context context) {
        String host = null;
        if (context != null) {
            host = Proxy.getHost(context);
            // On Wi-Fi, a proxy host containing "10.0.0" is replaced by an empty string instead of
            // being returned as is.
            if (isWifi(context) && host != null && host.indexOf("10.0.0") != -1) {
                host = "";
            }
        }
        return host;
    }
}

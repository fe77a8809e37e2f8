/*
 * Detects the device's connection type (none, Wi-Fi, 2G, 3G or 4G) through ConnectivityManager and
 * TelephonyManager and caches it in static fields. The broadcast receiver drives onNetworkChanged,
 * which always detects again, while getStatus detects lazily only when nothing is cached yet. Each
 * detection also rewrites currentNetId as a side effect, with the Wi-Fi SSID, a cell string or a
 * sentinel. Listeners are kept in a static list alongside this state.
 */
package com.alibaba.sharkupload.core.netstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.alibaba.sharkupload.core.netstatus.NetworkStatusChangedReceiver.StatusListener;
import com.alibaba.sharkupload.core.util.AppContextHolder;
import com.alibaba.upload.log.Logger;

import java.util.ArrayList;

/**
 * 网络变化
 */
public final class NetworkStatusMonitor {

    /**
     * Rewritten by every detectStatus call: the Wi-Fi SSID, the "mcc:mnc:lac:cellId" string from
     * getCellId, or this sentinel when there is neither a Wi-Fi nor a mobile connection.
     */
    private static String currentNetId = "UPLOAD_NO_NET_ID";
    /**
     * Null until the first detection; getStatus fills it lazily and onNetworkChanged overwrites it
     * on every broadcast.
     */
    private static NetworkType currentStatus;

    /**
     * Plain list, so the same listener added twice is stored twice and each remove call drops one
     * occurrence.
     */
    private static ArrayList<StatusListener> listeners = new ArrayList<>();

    public static void addListener(StatusListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public static void removeListener(StatusListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Uses the receiver's context rather than the application from AppContextHolder.
     */
    public static void onNetworkChanged(Context context) {
        // 网络状态发生变化
        currentStatus = detectStatus(context);

        Logger.getInstance();
        new StringBuilder("网络状态发送变化 当前为=").append(currentStatus);

        for (StatusListener listener : listeners) {
        }
    }

    /**
     * 获取当前网络状态
     *
     * @return 当前网络状态
     */
    public static NetworkType getStatus() {
        // A call made before any broadcast probes once through the application context; later
        // calls return the cached value until the next broadcast replaces it.
        if (currentStatus == null) {
            // 主动探测当前网络连接情况
            currentStatus = detectStatus(AppContextHolder.getApplication());
            Logger.getInstance();
            new StringBuilder("网络状态当前为=").append(currentStatus);
        }
        return currentStatus;
    }

    /**
     * 探测当前网络状态
     */
    private static NetworkType detectStatus(Context context) {
        // A null info, from no active network or a failed lookup, counts as no network.
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null) {
            currentNetId = "UPLOAD_NO_NET_ID";
            return NetworkType.STATUS_NONET;
        }
        int type = networkInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            currentNetId = getWifiSsid();
            return NetworkType.STATUS_WIFI;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            int subtype = networkInfo.getSubtype();
            currentNetId = getCellId();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Roaming matters only for LTE, EVDO_0 and CDMA; e.g. roaming LTE matches none of the
            // listed cases and falls to the last branch as STATUS_2G, as does every unlisted
            // mobile subtype.
            if (subtype == TelephonyManager.NETWORK_TYPE_LTE && !tm.isNetworkRoaming()) {
                return NetworkType.STATUS_4G;
            } else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS
                    || subtype == TelephonyManager.NETWORK_TYPE_HSDPA
                    || (subtype == TelephonyManager.NETWORK_TYPE_EVDO_0 && !tm.isNetworkRoaming())) {
                return NetworkType.STATUS_3G;
            } else if (subtype == TelephonyManager.NETWORK_TYPE_GPRS
                    || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                    || (subtype == TelephonyManager.NETWORK_TYPE_CDMA && !tm.isNetworkRoaming())) {
                return NetworkType.STATUS_2G;
            } else {
                return NetworkType.STATUS_2G;
            }
        }
        // Connection types other than Wi-Fi and mobile end here and are reported as no network.
        currentNetId = "UPLOAD_NO_NET_ID";
        return NetworkType.STATUS_NONET;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // Any exception during the lookup is caught below and reported as null, which detectStatus
        // treats as no network.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return null;
            }
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // When the legacy call yields null, a second lookup through the active Network object
            // is tried.
            if (info == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Android 6.0 及以上调用该api
                info = connectivityManager
                        .getNetworkInfo(connectivityManager.getActiveNetwork());
            }
            return info;
        } catch (Exception e) {
            Logger.getInstance();
        }
        return null;
    }

    private static String getWifiSsid() {
        try {
            WifiManager wm = (WifiManager) AppContextHolder.getApplication()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            Logger.getInstance();
            new StringBuilder("wifi ssid:bssid ").append(wifiInfo.getSSID()).append(":")
                    .append(wifiInfo.getBSSID());
            return wifiInfo.getSSID();
        } catch (Throwable e) {
            // Any failure, e.g. a null WifiManager, yields this placeholder instead of
            // propagating.
            return "emptyssid";
        }
    }

    /**
     * Each part that cannot be read stays 0; e.g. operator "12345" gives mcc 123 and mnc 45, and
     * with no readable cell location the result is "123:45:0:0".
     */
    private static String getCellId() {
        TelephonyManager tlph = null;
        int mcc = 0;
        int mnc = 0;
        try {
            tlph = (TelephonyManager) AppContextHolder.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tlph.getNetworkOperator();
            mcc = Integer.parseInt(networkOperator.substring(0, 3));
            mnc = Integer.parseInt(networkOperator.substring(3));
        } catch (Throwable e) {
        }
        int lac = 0;
        int cellId = 0;
        try {
            // An mnc of 2 selects the CDMA location fields; any other value, including 0 after a
            // failed parse, takes the GSM cast, and a failed cast or a null tlph is swallowed
            // below.
            if (mnc == 2) {
                CdmaCellLocation loc = (CdmaCellLocation) tlph.getCellLocation();
                lac = loc.getNetworkId();
                cellId = loc.getBaseStationId();
            } else {
                GsmCellLocation loc = (GsmCellLocation) tlph.getCellLocation();
                lac = loc.getLac();
                cellId = loc.getCid();
            }
        } catch (Throwable e) {
        }
        StringBuffer sb = new StringBuffer();
        sb.append(mcc).append(":").append(mnc).append(":");
        sb.append(lac).append(":").append(cellId);
        return sb.toString();
    }

    /**
     * detectStatus reports STATUS_2G for every mobile subtype it does not classify as 3G or 4G.
     */
    public enum NetworkType {
        STATUS_NONET,
        STATUS_WIFI,
        STATUS_4G,
        STATUS_3G,
        STATUS_2G
    }

}

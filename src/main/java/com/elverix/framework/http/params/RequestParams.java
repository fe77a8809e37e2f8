/*
 * Collects request parameters in a TreeMap, so keys always come out in sorted order.
 * buildQueryString merges in the environment parameters from EnvironmentHolder, which replace any
 * same-named keys, and joins the pairs as key=value&key=value. computeSign hashes that string with
 * a suffix through HashUtils, and getSignedParams stores the hash under "sign" and returns a copy
 * of the map. Both paths write into the shared map, so the environment keys, and after signing the
 * sign key, remain in the instance. For example, put("b","2") then put("a","1") hashes "a=1&b=2…"
 * when no environment keys exist.
 */
package com.elverix.framework.http.params;

import com.elverix.framework.EnvironmentHolder;
import com.elverix.framework.utils.HashUtils;

import java.util.Map;
import java.util.TreeMap;

public class RequestParams {
    /**
     * Sorted order makes the signed string the same however the puts were ordered, which the hash
     * depends on.
     */
    private Map<String, String> params = new TreeMap<>();

    public final void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * Appends with & when url already has a query: "/list?x=0" becomes "/list?x=0&a=1". Values are
     * URL-encoded, so a JSON value such as operate/set's data makes a valid URL.
     */
    public final String buildUrl(String url) {
        buildQueryString();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> kv : this.params.entrySet()) {
            sb.append(kv.getKey()).append("=").append(android.net.Uri.encode(kv.getValue())).append("&");
        }
        // Drops the trailing "&". For example, "a=1&b=2&" becomes "a=1&b=2".
        String paramsStr = sb.substring(0, sb.length() - 1);
        if (!url.contains("?")) {
            url = url + "?" + paramsStr;
        } else {
            url = url + "&" + paramsStr;
        }
        return url;
    }

    public final Map<String, String> getSignedParams() {
        String sign = computeSign();
        params.put("sign", sign);
        return new TreeMap<String, String>(params);
    }

    private String computeSign() {
        String queryString = buildQueryString();
        String dataToHash = queryString + "&YOUR_SIGN_SECRET";
        String sign = HashUtils.hash(dataToHash);
        return sign;
    }

    private String buildQueryString() {
        Map<String, String> environmentInfo = EnvironmentHolder.getInstance().getEnvironment().getParams();
        this.params.putAll(environmentInfo);

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> kv : this.params.entrySet()) {
            sb.append(kv.getKey()).append("=").append(kv.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

}

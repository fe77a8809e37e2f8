/*
 * Wraps an upload request as a string-keyed property map, with chaining typed accessors over fixed
 * keys such as service_key, server_url, params and callback.
 */
package com.alibaba.upload;

import com.alibaba.upload.callback.UploadCallback;
import com.alibaba.upload.log.Booleans;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传请求的包装。
 */

public class UploadRequest {


    /**
     * Every typed accessor reads and writes this one map, so subclasses can add their own keys
     * through setProperty.
     */
    protected HashMap<String, Object> properties = new HashMap<String, Object>();

    public final UploadRequest setServiceKey(String value) {
        setProperty("service_key", value);
        return this;
    }

    public final String getServiceKey() {
        return (String) getProperty("service_key");
    }

    public final String getServerUrl() {
        return (String) getProperty("server_url");
    }

    public final UploadRequest setServerUrl(String url) {
        setProperty("server_url", url);
        return this;
    }

    public final UploadRequest setParams(Map<String, String> params) {
        setProperty("params", params);
        return this;
    }

    public final Map<String, String> getParams() {
        // This is an unchecked cast: whatever was stored under params is returned without checking
        // its entry types.
        return (Map) getProperty("params");
    }

    public final UploadRequest setCallback(UploadCallback callback) {
        setProperty("callback", callback);
        return this;
    }

    public final UploadCallback getCallback() {
        return (UploadCallback) getProperty("callback");
    }

    public final void cancel() {
        setProperty("canceled", true);
    }

    /**
     * Cancellation is only a flag. This is true only after cancel has stored Boolean true, and it
     * is false while the key is absent.
     */
    public final boolean isCanceled() {
        return Booleans.asBoolean(getProperty("canceled"));
    }

    /**
     * 基础实现
     */

    public final UploadRequest setProperty(String key, Object value) {
        // A duplicate key overwrites the earlier value, and a null value is stored and reads back
        // as null.
        properties.put(key, value);
        return this;
    }

    public final Object getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public String toString() {
        return "UploadRequest{" +
                "mPropertyMap=" + properties +
                '}';
    }
}

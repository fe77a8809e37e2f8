/*
 * Holds upload results in a private map behind setters that chain. Only the body and the status
 * code have getters.
 */
package com.alibaba.upload;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传响应的包装类
 */

public final class UploadResponse {

    private HashMap<String, Object> properties = new HashMap<String, Object>();

    public final UploadResponse setResponseBody(String body) {
        // The setter and getter share this exact key string, so changing only one of them breaks
        // the lookup.
        putValue("network_reponse_string_body", body);
        return this;
    }

    public final String getResponseBody() {
        return (String) getValue("network_reponse_string_body");
    }

    public final UploadResponse setHeaders(Map<String, String> map) {
        putValue("network_header", map);
        return this;
    }

    public final UploadResponse setResponseCode(int code) {
        putValue("network_response_code", code);
        return this;
    }

    public final int getResponseCode() {
        // Unboxing a missing code throws NullPointerException, so setResponseCode must have run
        // first.
        return (int) getValue("network_response_code");
    }

    public final UploadResponse setExtra(Object extra) {
        putValue("upload_extra", extra);
        return this;
    }

    //---------------- 内部方法 ------------------

    private UploadResponse putValue(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    private Object getValue(String key) {
        return properties.get(key);
    }

}

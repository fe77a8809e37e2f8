/*
 * Stores configuration as a chaining string-keyed option map. UploadManager.setConfig reads the
 * debug and log_proxy options from it.
 */
package com.alibaba.upload.config;

import java.util.HashMap;

/**
 * 负责各种配置
 */
public final class UploadConfig {

    private HashMap<String, Object> properties = new HashMap<String, Object>();

    public final UploadConfig setOption(String key, Object value) {
        // A repeated key replaces the earlier value.
        properties.put(key, value);
        return this;
    }

    public final Object getOption(String key) {
        return properties.get(key);
    }

    @Override
    public final String toString() {
        return "UploadConfig{" +
                "mPropertyMap=" + properties +
                '}';
    }
}

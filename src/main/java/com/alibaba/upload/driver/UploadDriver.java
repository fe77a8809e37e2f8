/*
 * Keeps one observer per service key. configure passes a config to every registered observer, and
 * execute gives a request to the observer of its key, calling onPrepare only after that observer's
 * onFinish returns true.
 */
package com.alibaba.upload.driver;

import com.alibaba.upload.UploadEngine;
import com.alibaba.upload.UploadObserver;
import com.alibaba.upload.UploadRequest;
import com.alibaba.upload.UploadResponse;
import com.alibaba.upload.config.UploadConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes each request by its service key to the UploadObserver set for that key. A request no
 * observer takes fails at once with code 65535.
 */
public class UploadDriver implements UploadEngine {

    /**
     * ConcurrentHashMap rejects null keys and values, so setOption with either null throws
     * NullPointerException.
     */
    private final Map<String, UploadObserver> observers = new ConcurrentHashMap<>();

    /**
     * A second call with the same key replaces the earlier observer.
     */
    public final void setOption(String serviceKey, UploadObserver observer) {
        observers.put(serviceKey, observer);
    }

    @Override
    public void configure(UploadConfig config) {
        for (UploadObserver observer : observers.values()) {
            observer.reload(config);
        }
    }

    @Override
    public void execute(UploadRequest request) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        UploadObserver observer = request.getServiceKey() == null ? null : observers.get(request.getServiceKey());
        if (observer != null && observer.onFinish(request)) {
            observer.onPrepare(request);
        } else if (request.getCallback() != null) {
            UploadResponse response = new UploadResponse();
            response.setResponseCode(65535);
            response.setResponseBody("no handler for service key " + request.getServiceKey());
            request.getCallback().onFailure(response);
        }
    }
}

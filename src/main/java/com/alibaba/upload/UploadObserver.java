package com.alibaba.upload;

import com.alibaba.upload.config.UploadConfig;

/**
 * The type parameter lets an observer work with a request subclass directly.
 */
public interface UploadObserver<T extends UploadRequest> {
    /**
     * Handles a request that onFinish accepted.
     */
    void onPrepare(T request);

    /**
     * Whether this observer takes the request.
     */
    boolean onFinish(T request);

    void init(UploadConfig uploadConfig);

    void reload(UploadConfig uploadConfig);
}

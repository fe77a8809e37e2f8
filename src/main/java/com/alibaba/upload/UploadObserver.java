package com.alibaba.upload;

import com.alibaba.upload.config.UploadConfig;

/**
 * The type parameter lets an observer work with a request subclass directly.
 */
public interface UploadObserver<T extends UploadRequest> {
    void onStart(T request);

    void onPrepare(UploadConfig uploadConfig);

    void onFinish(UploadConfig uploadConfig);

    boolean shouldRetry(T request);
}

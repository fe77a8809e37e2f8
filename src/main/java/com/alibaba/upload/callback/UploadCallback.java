/*
 * Receives an upload's outcome as a response, on success or on failure.
 */
package com.alibaba.upload.callback;

import com.alibaba.upload.UploadResponse;

/**
 * 上传回调
 */

public interface UploadCallback {
    void onSuccess(UploadResponse response);
    void onFailure(UploadResponse response);
}

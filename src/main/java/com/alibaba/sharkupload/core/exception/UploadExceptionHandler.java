/*
 * Callback contract through which upload errors are delivered as UploadException instances.
 */
package com.alibaba.sharkupload.core.exception;

/**
 * 错误回调
 */
public interface UploadExceptionHandler {

    void onException(UploadException exception);
}

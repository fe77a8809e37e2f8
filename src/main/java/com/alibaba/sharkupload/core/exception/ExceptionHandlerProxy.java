/*
 * Forwards each reported upload error to the public handler field, which must be assigned before
 * the first call.
 */
package com.alibaba.sharkupload.core.exception;

public final class ExceptionHandlerProxy implements UploadExceptionHandler {

    public UploadExceptionHandler handler;


    @Override
    public final void onException(UploadException exception) {
        handler.onException(exception);
    }
}

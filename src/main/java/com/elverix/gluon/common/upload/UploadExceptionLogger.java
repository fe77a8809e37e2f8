/*
 * Handles every upload exception only by printing its stack trace; it is registered as the
 * module's exception handler.
 */
package com.elverix.gluon.common.upload;

import com.alibaba.sharkupload.core.exception.UploadException;
import com.alibaba.sharkupload.core.exception.UploadExceptionHandler;

public final class UploadExceptionLogger implements UploadExceptionHandler {
    @Override
    public final void onException(UploadException uploadException) {
        uploadException.printStackTrace();
    }
}

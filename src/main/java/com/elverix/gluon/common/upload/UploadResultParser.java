/*
 * Passes each upload result through unchanged and reads its body from responseBody, which
 * OkHttpUploader fills with the output string it extracts.
 */
package com.elverix.gluon.common.upload;

import com.alibaba.sharkupload.core.task.UploadClient;
import com.alibaba.sharkupload.core.task.response.ResponseProcessor;

public final class UploadResultParser implements ResponseProcessor {
    @Override
    public final UploadClient.UploadResult process(UploadClient.UploadResult uploadResult) {
        return uploadResult;
    }

    @Override
    public final String parseBody(UploadClient.UploadResult uploadResult) {
        return uploadResult.responseBody;
    }
}

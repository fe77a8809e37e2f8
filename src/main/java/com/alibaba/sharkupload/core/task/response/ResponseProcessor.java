/*
 * Post-processing hook: process maps an UploadResult to a result, and parseBody extracts a string
 * from one.
 */
package com.alibaba.sharkupload.core.task.response;

import com.alibaba.sharkupload.core.task.UploadClient;

public interface ResponseProcessor {

    UploadClient.UploadResult process(UploadClient.UploadResult result);

    String parseBody(UploadClient.UploadResult result);

}

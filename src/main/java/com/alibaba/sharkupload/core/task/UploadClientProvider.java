/*
 * Supplies the UploadClient that performs upload requests.
 */
package com.alibaba.sharkupload.core.task;

public interface UploadClientProvider {
    UploadClient getUploadClient();
}

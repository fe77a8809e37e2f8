/*
 * Hands out a fresh OkHttpUploader on each call, and every uploader shares the one default-built
 * OkHttpClient that this factory creates.
 */
package com.elverix.gluon.common.upload.http;

import com.alibaba.sharkupload.core.task.UploadClient;
import com.alibaba.sharkupload.core.task.UploadClientProvider;

import okhttp3.OkHttpClient;

public final class OkHttpUploaderFactory implements UploadClientProvider {
    private OkHttpClient client = new OkHttpClient.Builder().build();

    @Override
    public final UploadClient getUploadClient() {
        return new OkHttpUploader(this.client);
    }
}

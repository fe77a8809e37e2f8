/*
 * Callbacks for an upload task's start and for each progress update with the uploaded size.
 */
package com.alibaba.sharkupload.core.progress;

import com.alibaba.sharkupload.core.UploadTask;

/**
 * 获取到进度会话信息
 */
public interface ProgressListener {

    public void onStart(UploadTask task);

    public void onProgress(UploadTask task, long uploadedSize);
}

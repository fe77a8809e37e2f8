/*
 * Single check whose boolean result reports whether uploading is available.
 */
package com.alibaba.sharkupload.core.task.check;

/**
 * 检查上传是否可用
 */
public interface UploadAvailability {

    boolean isAvailable();

}

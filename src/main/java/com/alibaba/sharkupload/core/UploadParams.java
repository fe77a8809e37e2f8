/*
 * Upload request whose file key is built on first use and cached as the "filekey" property. The
 * key combines the server URL, the absolute file path and the file's MD5. Building it needs an
 * existing file, a non-empty URL and a non-empty MD5; otherwise it throws an UploadException.
 */
package com.alibaba.sharkupload.core;

import android.text.TextUtils;

import com.alibaba.sharkupload.core.history.model.FileKey;
import com.alibaba.sharkupload.core.exception.UploadException;
import com.alibaba.sharkupload.core.util.FileMd5Util;
import com.alibaba.upload.UploadRequest;

import java.io.File;

public class UploadParams extends UploadRequest {

    /**
     * The first call hashes the whole file and stores the key, so later calls return the cached
     * key without reading the file again; a key set through setFileKey skips hashing entirely.
     */
    public final FileKey getFileKey() {
        FileKey fileKey = (FileKey) getProperty("filekey");
        if (fileKey == null) {

            File file = new File(getFilePath());
            String serverUrl = getServerUrl();
            if (!file.exists() || TextUtils.isEmpty(serverUrl)) {
                throw UploadException.fromCode(65441);
            }
            String md5 = FileMd5Util.getMd5(file);
            if (TextUtils.isEmpty(md5)) {
                throw UploadException.fromCode(65441);
            }
            fileKey = new FileKey(serverUrl, file.getAbsolutePath(), md5);
            setFileKey(fileKey);
        }

        return fileKey;
    }

    public final UploadParams setFileKey(FileKey fileKey) {
        // Returns this so calls can be chained.
        setProperty("filekey", fileKey);
        return this;
    }

    public final String getFilePath() {
        // Reads the "filepath" property; it is null when none was set.
        return (String) getProperty("filepath");
    }

}

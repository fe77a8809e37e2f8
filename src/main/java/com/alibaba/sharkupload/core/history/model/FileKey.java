/*
 * Identifies an upload by its md5 and server address for use as a hash key; the path is carried
 * along but takes no part in equality.
 */
package com.alibaba.sharkupload.core.history.model;

import android.text.TextUtils;

/**
 * 文件的key，用来唯一标示一个文件
 */
public class FileKey {

    public final String serverUrl;
    public final String filePath;
    public final String fileMd5;

    @Override
    public int hashCode() {
        // Hashing only the md5 matches equals, since equal keys share an md5; keys that differ
        // only by server share a bucket.
        return fileMd5.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (null != o && o instanceof FileKey) {
            if (this == o) {
                return true;
            }
            // Keys with the same md5 and server but different paths are equal, so they share one
            // cached history.
            return TextUtils.equals(fileMd5, FileKey.class.cast(o).fileMd5) &&
                    TextUtils.equals(serverUrl, FileKey.class.cast(o).serverUrl);
        } else {
            return false;
        }
    }

    public FileKey(String serverUrl, String filePath, String fileMd5) {
        this.serverUrl = serverUrl;
        this.filePath = filePath;
        this.fileMd5 = fileMd5;
    }

    @Override
    public String toString() {
        return "FileKey{" +
                "serverUrl='" + serverUrl + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileMD5='" + fileMd5 + '\'' +
                '}';
    }
}

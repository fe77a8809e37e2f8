/*
 * Contract for the component that performs one upload request: execute takes an UploadInfo with
 * the server URL, file path, start position, size, index, MD5, form parameters and callback, and
 * returns an UploadResult with success and finish flags, response code, headers, body and any
 * throwable.
 */
package com.alibaba.sharkupload.core.task;

import java.util.HashMap;
import java.util.Map;

public interface UploadClient {

    // 执行上传
    UploadResult execute(UploadInfo uploadInfo);

    final class UploadInfo {
        public String serverUrl;
        public String filePath;
        public long startPosition;
        public long size;
        /**
         * Starts as an empty map so callers can add form parameters without a null check.
         */
        public HashMap<String, String> params = new HashMap<>();
        public int index; //chunk的index
        public String fileMD5;
        public Object extra;
        public UploadCallbackBase callback;

        /**
         * Prints every field except callback.
         */
        @Override
        public final String toString() {
            return "UploadInfo{"
                    + "serverUrl=\'" + serverUrl + '\'' +
                    ", filePath=\'" + filePath + '\'' +
                    ", startPosition=" + startPosition +
                    ", size=" + size +
                    ", params=" + params +
                    ", index=" + index +
                    ", fileMD5='" + fileMD5 + '\'' +
                    ", extra=" + extra +
                    '}';
        }
    }

    abstract class UploadCallbackBase {
    }

    final class UploadResult {
        /**
         * Both flags are overwritten by the constructor; headers and responseBody start empty
         * rather than null.
         */
        public boolean isSuccess = false;
        public boolean isFinish = false;
        public int responseCode;
        public Map<String, String> headers = new HashMap<String, String>();
        public String responseBody = "";
        public Throwable throwable;

        public UploadResult(boolean isSuccess, boolean isFinish) {
            this.isSuccess = isSuccess;
            this.isFinish = isFinish;
        }

        @Override
        public final String toString() {
            return "UploadResult{"
                    + "isSuccess=" + isSuccess
                    + ", isFinish=" + isFinish
                    + ", responseCode=" + responseCode
                    + ", headers=" + headers
                    + ", responseBody='" + responseBody + '\'' +
                    ", throwable=" + throwable +
                    '}';
        }
    }
}

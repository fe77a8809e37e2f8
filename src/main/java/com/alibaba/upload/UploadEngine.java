/*
 * Contract for an upload backend: it accepts a configuration, then executes requests.
 */
package com.alibaba.upload;

import com.alibaba.upload.config.UploadConfig;

public interface UploadEngine {
    void configure(UploadConfig config);

    void execute(UploadRequest request);
}

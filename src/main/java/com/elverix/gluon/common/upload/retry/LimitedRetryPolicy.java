package com.elverix.gluon.common.upload.retry;

import com.alibaba.sharkupload.core.UploadParams;
import com.alibaba.sharkupload.core.netstatus.NetworkStatusMonitor;
import com.alibaba.sharkupload.core.traffic.SpeedCounter;

/**
 * getSpeed returns 0 up to maxRetries times and -1 after that. It also returns -1, without
 * counting, while the request is canceled or there is no network.
 */
public final class LimitedRetryPolicy extends SpeedCounter {
    private int maxRetries = 3;
    private int retryCount = 0;

    public LimitedRetryPolicy(UploadParams uploadParams, int maxRetries) {
        super(uploadParams);
        this.maxRetries = maxRetries;
    }

    @Override
    public final long getSpeed() {
        if (task.isCanceled()) {
            return -1;
        }
        if (NetworkStatusMonitor.getStatus() == NetworkStatusMonitor.NetworkType.STATUS_NONET) {
            return -1;
        }
        int count = this.retryCount;
        if (count >= this.maxRetries) {
            return -1;
        }
        // Counted only when 0 is returned. With maxRetries 3, calls one to three return 0 and the
        // fourth returns -1.
        this.retryCount = count + 1;
        return 0;
    }
}

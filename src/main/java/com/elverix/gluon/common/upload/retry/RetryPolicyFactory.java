/*
 * Creates a new LimitedRetryPolicy for each upload, so retry counts are never shared; the cap is
 * the fixed maxRetries of 3.
 */
package com.elverix.gluon.common.upload.retry;

import com.alibaba.sharkupload.core.UploadParams;
import com.alibaba.sharkupload.core.traffic.SpeedCounter;
import com.alibaba.sharkupload.core.traffic.SpeedCounterFactory;

public final class RetryPolicyFactory implements SpeedCounterFactory {
    private int maxRetries = 3;

    @Override
    public final SpeedCounter create(UploadParams uploadParams) {
        return new LimitedRetryPolicy(uploadParams, this.maxRetries);
    }
}

/*
 * Base for speed counters, which keep the upload parameters they were built for and report a speed
 * through getSpeed.
 */
package com.alibaba.sharkupload.core.traffic;

import com.alibaba.sharkupload.core.UploadParams;

/**
 * 流量统计器
 */
public abstract class SpeedCounter {

    protected UploadParams task;

    public SpeedCounter(UploadParams task) {
        this.task = task;
    }

    /**
     * get connection speed
     */
    public abstract long getSpeed();
}

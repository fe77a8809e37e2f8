/*
 * Builds a speed counter for the given upload parameters.
 */
package com.alibaba.sharkupload.core.traffic;

import com.alibaba.sharkupload.core.UploadParams;

/**
 * 流量统计器创建器
 */
public interface SpeedCounterFactory {
    public SpeedCounter create(UploadParams task);
}

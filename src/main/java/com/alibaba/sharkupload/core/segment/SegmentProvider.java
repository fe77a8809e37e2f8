package com.alibaba.sharkupload.core.segment;

import com.alibaba.sharkupload.core.history.model.FileKey;
import com.alibaba.sharkupload.core.history.model.FileSegment;
import com.alibaba.sharkupload.core.netstatus.NetworkStatusChangedReceiver.StatusListener;

/**
 * 负责创建分片，确定分片的大小，起始位置等
 */
public interface SegmentProvider extends StatusListener {

    /**
     * 创建一个分片
     */
    public FileSegment createSegment(FileKey key);
}

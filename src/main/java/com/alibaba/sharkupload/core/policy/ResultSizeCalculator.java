/*
 * Strategy returning a long size for a file key given a history provider; being a StatusListener,
 * an instance can be registered with NetworkStatusMonitor.
 */
package com.alibaba.sharkupload.core.policy;

import com.alibaba.sharkupload.core.history.HistoryProvider;
import com.alibaba.sharkupload.core.history.model.FileKey;
import com.alibaba.sharkupload.core.netstatus.NetworkStatusChangedReceiver;

/**
 * 分块策略算法抽象
 */
public interface ResultSizeCalculator extends NetworkStatusChangedReceiver.StatusListener {
    long computeSize(FileKey fileKey, HistoryProvider historyProvider);
}

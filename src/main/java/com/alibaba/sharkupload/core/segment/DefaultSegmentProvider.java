/*
 * Creates the next chunk of a file by asking a size calculator for its length and placing it right
 * after the bytes the history says are uploaded.
 */
package com.alibaba.sharkupload.core.segment;

import com.alibaba.sharkupload.core.history.HistoryProvider;
import com.alibaba.sharkupload.core.history.model.FileHistory;
import com.alibaba.sharkupload.core.history.model.FileKey;
import com.alibaba.sharkupload.core.history.model.FileSegment;
import com.alibaba.sharkupload.core.policy.ResultSizeCalculator;

public final class DefaultSegmentProvider implements SegmentProvider {

    private ResultSizeCalculator sizeCalculator;
    private HistoryProvider historyProvider;

    public DefaultSegmentProvider(ResultSizeCalculator sizeCalculator, HistoryProvider historyProvider) {
        this.sizeCalculator = sizeCalculator;
        this.historyProvider = historyProvider;
    }

    @Override
    public final FileSegment createSegment(FileKey key) {
        FileSegment segment = new FileSegment(key);
        segment.size = sizeCalculator.computeSize(key, historyProvider);
        // getHistory creates and caches a history on first use. A fresh one gives start 0 and
        // index 0; after two 262144-byte segments it gives start 524288 and index 2.
        FileHistory fileHistory = historyProvider.getHistory(key);
        segment.startPosition = fileHistory.uploadedSize;
        segment.index = fileHistory.lastUploadIndex + 1;
        return segment;
    }
}

/*
 * Picks the next chunk size for a file as its remaining bytes, fileSize minus uploadedSize from
 * the history provider, capped at maxSize.
 */
package com.elverix.gluon.common.upload.size;

import com.alibaba.sharkupload.core.history.HistoryProvider;
import com.alibaba.sharkupload.core.history.model.FileHistory;
import com.alibaba.sharkupload.core.history.model.FileKey;
import com.alibaba.sharkupload.core.policy.ResultSizeCalculator;

public final class MaxSizeDecisionStrategy implements ResultSizeCalculator {
    private long maxSize = 100000;

    public MaxSizeDecisionStrategy(long maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public final long computeSize(FileKey fileKey, HistoryProvider historyProvider) {
        FileHistory history = historyProvider.getHistory(fileKey);
        long remaining = history.fileSize - history.uploadedSize;
        long limit = this.maxSize;
        // For example, fileSize 250000, uploaded 200000 and maxSize 100000 give 50000; with
        // nothing uploaded yet, they give 100000.
        return remaining > limit ? limit : history.fileSize - history.uploadedSize;
    }
}

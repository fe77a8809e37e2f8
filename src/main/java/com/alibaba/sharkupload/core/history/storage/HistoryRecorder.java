/*
 * Saving turns a history into its entity form; a null history is ignored.
 */
package com.alibaba.sharkupload.core.history.storage;

import com.alibaba.sharkupload.core.history.model.FileHistory;

public final class HistoryRecorder {

    public HistoryTarget target;

    public static void save(FileHistory fileHistory) {
        if (null != fileHistory) {
            fileHistory.toEntity();
        }
    }
}

/*
 * Looks up a file's upload history by key, as HistoryManager does for DefaultSegmentProvider.
 */
package com.alibaba.sharkupload.core.history;

import com.alibaba.sharkupload.core.history.model.FileHistory;
import com.alibaba.sharkupload.core.history.model.FileKey;

public interface HistoryProvider {
    public FileHistory getHistory(FileKey key);
}

/*
 * Adds the lookup key and this session's finished segments to the stored history fields; toEntity
 * copies the stored fields into a plain FileHistoryEntity for saving.
 */
package com.alibaba.sharkupload.core.history.model;

import java.util.ArrayList;

public final class FileHistory extends FileHistoryEntity {
    public FileKey key;
    /**
     * Segments finished in this session, appended by HistoryManager.endRecord.
     */
    public ArrayList<FileSegment> segments = new ArrayList<FileSegment>();

    /**
     * Builds a new entity on each call; key and segments are not copied, and any field not
     * assigned below keeps its default.
     */
    public final FileHistoryEntity toEntity() {
        FileHistoryEntity entity = new FileHistoryEntity();
        entity.historyId = this.historyId;
        entity.filePath = this.filePath;
        entity.costTime = this.costTime;
        entity.fileMd5 = this.fileMd5;
        entity.fileSize = this.fileSize;
        entity.uploadResult = this.uploadResult;
        entity.serverUrl = this.serverUrl;
        entity.lastUpdateTime = this.lastUpdateTime;
        entity.retryCount = this.retryCount;
        entity.uploadedSize = this.uploadedSize;
        return entity;
    }
}

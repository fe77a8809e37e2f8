/*
 * Describes one chunk of a file: where it starts, its size and index, and the time and speed
 * filled in when it finishes.
 */
package com.alibaba.sharkupload.core.history.model;

public final class FileSegment {

    public FileSegment(FileKey key) {
        this.fileKey = key;
    }

    public FileKey fileKey;
    public int index;
    public long size;
    /**
     * Milliseconds between HistoryManager.startRecord and endRecord.
     */
    public long costTime;
    /**
     * Bytes per millisecond, set by endRecord.
     */
    public float uploadSpeed;
    /**
     * Byte offset, taken from the history's uploadedSize at creation.
     */
    public long startPosition;

    @Override
    public final String toString() {
        return "FileSegment{" +
                "fileKey=" + fileKey +
                ", index=" + index +
                ", size=" + size +
                ", costTime=" + costTime +
                ", uploadspeed=" + uploadSpeed +
                ", startPosition=" + startPosition +
                '}';
    }
}

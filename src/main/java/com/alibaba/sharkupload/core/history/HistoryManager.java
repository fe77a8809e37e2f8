/*
 * Keeps each file's chunked-upload progress in an LRU cache and times each chunk from startRecord
 * to endRecord, or drops the timing through cancelRecord. endRecord adds a finished chunk's size,
 * time and index to the file's history. getHistory returns that history, and
 * DefaultSegmentProvider reads it to place the next chunk. isUploadComplete judges completion from
 * the same counters, and every public method synchronizes on the manager.
 */
package com.alibaba.sharkupload.core.history;

import android.text.TextUtils;

import androidx.collection.LruCache;

import com.alibaba.sharkupload.core.exception.UploadException;
import com.alibaba.sharkupload.core.history.model.FileHistory;
import com.alibaba.sharkupload.core.history.model.FileKey;
import com.alibaba.sharkupload.core.history.model.FileSegment;
import com.alibaba.sharkupload.core.history.storage.HistoryRecorder;
import com.alibaba.upload.log.Logger;

import java.io.File;
import java.util.HashMap;

/**
 * 分片过程中信息保存，检索
 */
public final class HistoryManager implements HistoryProvider {

    /**
     * LruCache counts each entry as one by default, so at most 60 file histories are kept. An
     * evicted history is rebuilt by getHistory with its counters back at zero.
     */
    public LruCache<FileKey, FileHistory> cache = new LruCache<FileKey, FileHistory>(60);
    /**
     * FileSegment does not override equals, so entries are matched by instance. The same object
     * must go to startRecord and then to endRecord or cancelRecord.
     */
    public HashMap<FileSegment, Long> startTimes = new HashMap<FileSegment, Long>();

    private HistoryRecorder recorder;

    public HistoryManager(HistoryRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * 将分片本次的开始时间记录到startTimes
     */
    public synchronized void startRecord(FileSegment segment) {
        startTimes.put(segment, System.currentTimeMillis());
    }

    /**
     * 分片上传结束后，重置计时、上传速度等参数，
     *
     * @param segment 分片
     *                startRecord与endRecord一一对应
     */
    public synchronized void endRecord(FileSegment segment) {
        // Needs a prior startRecord with the same object; otherwise remove returns null and
        // unboxing it throws NullPointerException.
        long startTime = startTimes.remove(segment);
        long endTime = System.currentTimeMillis();

        segment.costTime = endTime - startTime;
        // Speed is bytes per millisecond, e.g. 524288 bytes in 400 ms gives 1310.72; a zero cost
        // time is treated as 1 ms, so speed equals size.
        segment.uploadSpeed = segment.costTime != 0 ? (1.0f * segment.size) / (1.0f * segment.costTime)
                : segment.size * 1.0f;

        FileHistory fileHistory = getHistory(segment.fileKey);
        fileHistory.uploadedSize += segment.size;
        fileHistory.costTime += segment.costTime;
        fileHistory.lastUploadIndex = segment.index;
        fileHistory.segments.add(segment);
        Logger.getInstance();
        new StringBuilder("endRecord() 分片大小=").append(segment.size).append(",起始位置=")
                .append(segment.startPosition).append(",上传耗时=").append(segment.costTime).append(",上传速度=")
                .append(segment.uploadSpeed).append(",key").append(segment.fileKey);
        HistoryRecorder.save(fileHistory);
    }


    public synchronized void cancelRecord(FileSegment segment) {
        // Only the timing is dropped and the history is untouched, so the next segment created
        // reuses the same start position and index.
        startTimes.remove(segment);
    }

    public synchronized void removeHistory(FileKey fileKey) {
        cache.remove(fileKey);
    }

    /**
     * 获取分片上传记录
     *
     * @param key 对应的文件唯一标示
     * @return 之前该文件的分片上传记录
     */
    @Override
    public synchronized FileHistory getHistory(FileKey key) {
        FileHistory history = cache.get(key);
        if (history != null) {
            return history;
        }
        // On a miss a fresh record starts with nothing uploaded, lastUploadIndex at its default -1
        // and an empty uploadResult; fileSize comes from File.length, which is 0 for a missing
        // file.
        history = new FileHistory();
        history.key = key;
        history.costTime = 0;
        history.uploadedSize = 0;
        history.filePath = key.filePath;
        history.uploadResult = "";
        history.serverUrl = key.serverUrl;
        history.retryCount = 0;
        File file = new File(key.filePath);
        history.fileSize = file.length();
        history.filePath = file.getAbsolutePath();
        history.fileMd5 = key.fileMd5;
        history.lastUpdateTime = System.currentTimeMillis();
        cache.put(key, history);
        HistoryRecorder.save(history);
        return history;
    }

    /**
     * 判断指定文件是否已经上传完成
     *
     * @return 分片是否已经上传完成
     */
    public synchronized boolean isUploadComplete(FileKey key) {
        FileHistory fileHistory = getHistory(key);
        if (fileHistory.uploadedSize == 0) {
            return false;
        } else if (fileHistory.uploadedSize == fileHistory.fileSize) {
            // All bytes were sent but no server address was returned, so the history leaves the
            // cache before the throw and a retry starts from zero.
            if (TextUtils.isEmpty(fileHistory.uploadResult)) {
                removeHistory(key);
                throw new UploadException(65442, "上传成功，但是没有返回文件服务端地址");
            } else {
                return true;
            }
        }
        return false;
    }
}

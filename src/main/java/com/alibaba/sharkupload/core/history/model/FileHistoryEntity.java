/*
 * Holds the per-file upload state that HistoryManager updates and saves: identity fields, byte
 * counters, the last finished segment index and the accumulated cost time. isUploadComplete
 * compares uploadedSize with fileSize, and createSegment reads uploadedSize and lastUploadIndex.
 */
package com.alibaba.sharkupload.core.history.model;

/**
 * lastUploadIndex starts at -1 so that the first segment created gets index 0.
 */
public class FileHistoryEntity{

    /**
     * 记录id
     */
    public int historyId;

    /**
     * 文件提交上传时所带的md5值，用于后续查询等操作的key
     */
    public String fileMd5;

    /**
     * 本地文件路径
     */
    public String filePath;

    /**
     * 上传服务器地址
     */
    public String serverUrl;

    /**
     * 上传成功返回的服务器地址
     */
    public String uploadResult;

    /**
     * 文件总大小
     */
    public long fileSize;

    /**
     * 已上传字节数
     */
    public long uploadedSize;

    /**
     * 上一次成功上传的分片的索引
     */
    public int lastUploadIndex = -1;


    /**
     * 已花费时间
     */
    public float costTime;

    /**
     * 重试次数
     */
    public int retryCount;

    /**
     * 上次更新时间
     */
    public long lastUpdateTime;

    @Override
    public String toString() {
        // Labels retryCount as totalRetryCount in the output.
        return "FileHistoryEntity{" +
                "id=" + historyId +
                ", fileMD5='" + fileMd5 + '\'' +
                ", filePath='" + filePath + '\'' +
                ", serverUrl='" + serverUrl + '\'' +
                ", uploadResult='" + uploadResult + '\'' +
                ", fileSize=" + fileSize +
                ", uploadedSize=" + uploadedSize +
                ", lastUploadIndex=" + lastUploadIndex +
                ", costTime=" + costTime +
                ", totalRetryCount=" + retryCount +
                ", lastUpdateTime=" + lastUpdateTime +
                '}';
    }
}

/*
 * Uploads one file as a series of segments, one segment per loop pass. Each pass asks the segment
 * provider for the next segment, opens a history record for it, tells the traffic watcher thread
 * about it, and sends it through the upload client. A success closes the record and a failure
 * cancels it. The loop ends when the history reports the file complete, when state is 6, when
 * there is no network, or when a segment fails. A complete history then leads to saving, state 4
 * and the success callback; otherwise the retry policy's value chooses failure, an immediate
 * reschedule or a delayed one.
 */
package com.alibaba.sharkupload.core;

import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sharkupload.core.exception.ExceptionHandlerProxy;
import com.alibaba.sharkupload.core.exception.UploadException;
import com.alibaba.sharkupload.core.history.HistoryManager;
import com.alibaba.sharkupload.core.history.model.FileHistory;
import com.alibaba.sharkupload.core.history.model.FileKey;
import com.alibaba.sharkupload.core.history.model.FileSegment;
import com.alibaba.sharkupload.core.history.storage.HistoryRecorder;
import com.alibaba.sharkupload.core.netstatus.NetworkStatusMonitor;
import com.alibaba.sharkupload.core.progress.ProgressListener;
import com.alibaba.sharkupload.core.segment.DefaultSegmentProvider;
import com.alibaba.sharkupload.core.task.UploadClient;
import com.alibaba.sharkupload.core.task.response.ResponseProcessor;
import com.alibaba.sharkupload.core.traffic.SpeedCounter;
import com.alibaba.sharkupload.core.traffic.TrafficWatcher;
import com.alibaba.upload.UploadResponse;
import com.alibaba.upload.debug.DebugFlags;
import com.alibaba.upload.log.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public final class SegmentedUploadTask extends UploadTask {

    /**
     * Process-wide totals that this class changes only in writeReportHtml: totalSpeed adds file
     * sizes, totalUploadMillis adds cost times and uploadCount counts reports, so the report's
     * averages span every file reported since the process started.
     */
    public static long   totalUploadMillis;
    public static float  totalSpeed;
    public static int    uploadCount;

    @Override
    public final Object getKey() {
        return loadFileKey();
    }

    /**
     * Set near the start of execute; the history calls and writeReportHtml all key on it.
     */
    private FileKey fileKey;
    /**
     * Holds the last client response, a failure result built by onError, or a cached success;
     * onFail and the success callback read it after the loop.
     */
    @SuppressWarnings("rawtypes")
    private UploadClient.UploadResult uploadResult;

    /**
     * Segment of the current pass; it is kept after the loop so the failure branch can pass it to
     * the traffic watcher.
     */
    private FileSegment currentSlice;

    /**
     * One request object is reused for every segment: the file fields are filled once and the
     * position fields are overwritten on each pass.
     */
    private UploadClient.UploadInfo uploadRequest = new UploadClient.UploadInfo();
    @SuppressWarnings("rawtypes")
    private UploadClient.UploadCallbackBase uploadCallback = new UploadClient.UploadCallbackBase() {
    };

    public SegmentedUploadTask(UploadParams request, ProgressListener nl, ResponseProcessor parser,
                       DefaultSegmentProvider sizeDecider, SpeedCounter counter, UploadClient filter,
                       HistoryRecorder recorder, HistoryManager taskFactory,
                       ExceptionHandlerProxy proxy) {
        super(request, nl, parser, sizeDecider, counter, filter, recorder, taskFactory, proxy);
    }

    @Override
    public final void execute() {
        try {
            File file = new File(request.getFilePath());

            // A missing or empty file throws into the outer catch, which runs onError and then
            // onFail.
            if (!file.exists() || file.length() == 0) {
                throw new UploadException(65440, "文件不存在或者长度为0,PATH="
                    + request.getFilePath());
            }

            // This may read the whole file to compute its MD5 and can throw UploadException, which
            // is handled by the outer catch and ends in onFail.
            fileKey = request.getFileKey();

            uploadRequest.filePath = request.getFilePath();
            uploadRequest.serverUrl = request.getServerUrl();
            uploadRequest.callback = uploadCallback;
            uploadRequest.extra = request.getProperty("extra");
            // Extra params are copied only when present, so an empty map adds nothing.
            if (request.getParams() != null && !request.getParams().isEmpty()) {
                uploadRequest.params.putAll(request.getParams());
            }

            // 开始上传文件
            if (DebugFlags.enabled) {
                // In debug builds the stored history is dropped, so every run uploads the file
                // from its first byte.
                taskFactory.removeHistory(fileKey);
            }
            Logger.getInstance();
            new StringBuilder("upload() 开始上传文件 filepath=").append(uploadRequest.filePath).append(",md5=")
                    .append(fileKey.fileMd5).append(",hash=").append(hashCode());

            // The segment provider listens for network changes only while segments are sent; the
            // finally block unregisters it on every exit.
            NetworkStatusMonitor.addListener(sizeDecider);
            s:
            while (true) {
                // Completion is checked before any segment is made, so a file already finished in
                // an earlier run sends nothing and goes straight to the success branch.
                if (taskFactory.isUploadComplete(fileKey) || state == 6) {
                    break;
                }

                // With no network the loop ends while the history is incomplete, which leads to
                // the retry branch.
                if (NetworkStatusMonitor.getStatus() == NetworkStatusMonitor.NetworkType.STATUS_NONET) {
                    Logger.getInstance();
                    new StringBuilder("upload() 上传文件无网络 md5=").append(fileKey.fileMd5);
                    break;
                }

                currentSlice = sizeDecider.createSegment(fileKey);
                // A zero-size segment would never advance the upload position, so it is treated as
                // a fatal error.
                if (currentSlice.size == 0) {
                    Logger.getInstance();
                    new StringBuilder("upload() 分片决策异常，分片大小不能为0 md5=").append(fileKey.fileMd5);
                    throw UploadException.fromCode(65444);
                }

                uploadRequest.startPosition = currentSlice.startPosition;
                uploadRequest.size = currentSlice.size;
                uploadRequest.index = currentSlice.index;
                uploadRequest.fileMD5 = fileKey.fileMd5;
                Logger.getInstance();
                new StringBuilder("upload() 分片 md5=").append(uploadRequest.fileMD5).append(",分片大小=")
                        .append(uploadRequest.size).append(",分片起始位置=").append(uploadRequest.startPosition)
                        .append(",hash=").append(hashCode());

                // Each startRecord here is closed by either cancelRecord on failure or endRecord
                // on success.
                taskFactory.startRecord(currentSlice);

                // 通知流量监控线程当前分片
                TrafficWatcher watcher = TrafficWatcher.getInstance();
                FileSegment segment = currentSlice;
                // The watcher's handler thread is created lazily under the watcher's lock, so
                // concurrent tasks create at most one.
                if (watcher.enabled) {
                    Object lock = watcher.lock;
                    synchronized (lock) {
                        if (watcher.handler == null) {
                            HandlerThread thread = new HandlerThread("TrafficWatcher", 10);
                            thread.start();
                            watcher.handler = watcher.new WatcherHandler(thread.getLooper());
                        }
                        Message message = watcher.handler.obtainMessage(TrafficWatcher.MSG_WHAT_PART_ADDED);
                        message.obj = segment;
                        // The new message is not queued yet, so this drops only older pending
                        // part-added messages and the watcher sees the latest segment.
                        watcher.handler.removeMessages(TrafficWatcher.MSG_WHAT_PART_ADDED);
                        watcher.handler.sendMessageDelayed(message, 0L);
                    }
                }

                try {
                    // A throw from the client becomes a failure result through onError; the record
                    // is cancelled and the labelled break leaves the loop for the retry branch.
                    uploadResult = uploadFilter.execute(uploadRequest);
                } catch (Throwable ex) {
                    onError(ex);
                    taskFactory.cancelRecord(currentSlice);
                    break s;
                }

                // A null or unsuccessful result forwards any throwable to the exception
                // dispatcher, cancels the record and leaves the loop.
                if (uploadResult == null || !uploadResult.isSuccess) {
                    if (uploadResult != null && uploadResult.throwable != null) {
                        exceptionDispatcher.onException(new UploadException(uploadResult.throwable));
                    }
                    taskFactory.cancelRecord(currentSlice);
                    break;
                }

                boolean parseFinish = false;
                // 解析文件上传结果
                if (uploadResult.isFinish && uploadResult.isSuccess) {
                    // Only a final successful response is parsed for a file id; an empty id leaves
                    // parseFinish false and the history result unset.
                    String fileId = resultParser.parseBody(uploadResult);
                    if (!TextUtils.isEmpty(fileId)) {
                        parseFinish = true;
                        FileHistory history = taskFactory.getHistory(fileKey);
                        history.uploadResult = fileId;
                    }
                }
                // 覆盖解析出来的分片大小
                if (parseFinish) {
                    // 解析出来的分片结束位置
                    long slicEnd2 = taskFactory.getHistory(fileKey).fileSize;
                    // When the server reports the final part, the segment is stretched to the file
                    // end: with a history file size of 1000 and a start of 800 the size becomes
                    // 200, whatever the provider chose.
                    long slicEnd1 = currentSlice.startPosition;
                    currentSlice.size = slicEnd2 - slicEnd1;
                }

                TrafficWatcher.getInstance().watch(currentSlice);

                // Closing the record here is what the completion check at the top of the next pass
                // reads.
                taskFactory.endRecord(currentSlice);
            }
            if (taskFactory.isUploadComplete(fileKey)) {
                // The history can be complete even though the last response was not a final
                // success, for example when an earlier run finished the file. The result is then
                // the cached one: code 1 with the body the history kept.
                if (uploadResult == null || !uploadResult.isFinish || !uploadResult.isSuccess) {
                    uploadResult = new UploadClient.UploadResult(true, true);
                    uploadResult.responseCode = 1;
                    uploadResult.responseBody = taskFactory.getHistory(fileKey).uploadResult;
                }
                Logger.getInstance();
                new StringBuilder("onSuccess() 上传成功 耗时=").append(taskFactory.getHistory(fileKey).costTime)
                        .append(",文件大小=").append(taskFactory.getHistory(fileKey).fileSize)
                        .append(",result=").append(uploadResult).append(",hash=").append(hashCode());

                // 保存上传结果
                HistoryRecorder.save(taskFactory.getHistory(fileKey));

                // 上传成功返回结果
                state = 4;
                // state is set to 4 before the scheduler is notified.
                scheduler.onStart(this);
                // 如果回调函数非null,则回调返回上传结果
                if (request.getCallback() != null) {
                    // The callback receives the result after resultParser.process, not the raw
                    // client result.
                    UploadClient.UploadResult uploadData = resultParser.process(uploadResult);
                    UploadResponse response = new UploadResponse();
                    response.setHeaders(uploadData.headers);
                    response.setResponseCode(uploadData.responseCode);
                    response.setResponseBody(uploadData.responseBody);
                    request.getCallback().onSuccess(response);
                }
                writeReportHtml();
            } else {
                Logger.getInstance();
                new StringBuilder("upload() 分片上传失败 md5=").append(fileKey.fileMd5).append(",hash=")
                        .append(hashCode());

                // The retry value picks the branch: -1 fails, 0 reschedules at once, and any other
                // value, such as 3000, is passed as the delay to scheduler.onProgress.
                long delayInterval = retryPolicy.getSpeed();

                TrafficWatcher.getInstance().watch(currentSlice);

                // -1代表不进行重试，通知外界上传失败
                if (-1L == delayInterval) {
                    Logger.getInstance();
                    new StringBuilder("upload() 不重试 md5=").append(fileKey.fileMd5).append(",hash=")
                            .append(hashCode());
                    // 上传失败通知外界
                    onFail();
					return;
                }
                // 0代表马上重试
                if (0L == delayInterval) {
                    Logger.getInstance();
                    new StringBuilder("upload() 马上重试 md5=").append(fileKey.fileMd5).append(",hash=")
                            .append(hashCode());
                    // An immediate retry is handed to the scheduler with a delay of 0 rather than
                    // looping inside this call.
                    scheduler.onStart(this);
                    scheduler.onProgress(this, 0L);
					return;
                }
                Logger.getInstance();
                new StringBuilder("upload() 延迟重试 delay=").append(delayInterval).append(",md5=")
                        .append(uploadRequest.fileMD5).append(",hash=").append(hashCode());

                scheduler.onStart(this);
                scheduler.onProgress(this, delayInterval);
				return;

            }
        } catch (UploadException ex) {
            onError(ex);
            onFail();
        } catch (Exception ex) {
            onError(ex);
            onFail();
        } catch (java.lang.Error ex) {
            // Errors are handled like exceptions, so the caller's callback still gets onFailure.
            onError(ex);
            onFail();
        } finally {
            NetworkStatusMonitor.removeListener(sizeDecider);
        }
    }

    private FileKey loadFileKey() {
        FileKey key = null;
        try {
            key = request.getFileKey();
        } catch (UploadException e) {
        }
        return key;
    }

    // 生成上传报告
    private void writeReportHtml() {
        // Reports are written only when the debug flag is on.
        if (!DebugFlags.enabled) {
            return;
        }

        FileHistory record = taskFactory.getHistory(fileKey);

        Logger.getInstance();

        StringBuilder sb = new StringBuilder();

        sb.append("<html>");
        sb.append("<head><meta charset=\"utf-8\"></head>");
        sb.append("<h1>");
        sb.append("文件md5:").append(record.fileMd5);
        sb.append("<br>文件大小:").append(record.fileSize);
        sb.append("<br>上传总时间:").append(record.costTime);
        sb.append("<br>文件地址").append(record.filePath);
        sb.append("<br>上传结果:").append(record.uploadResult);
        sb.append("</h1>");
        sb.append("<table border=\"1px\">");

        sb.append("<tr>");
        sb.append("<td>序号</td>");
        sb.append("<td>起始位置</td>");
        sb.append("<td>大小</td>");
        sb.append("<td>耗时</td>");
        sb.append("<td>速度</td>");
        sb.append("<td>增长率</td>");
        sb.append("</tr>");

        // One table row per recorded segment, in history order.
        for (int i = 0; i < record.segments.size(); i++) {
            sb.append("<tr>");
            FileSegment slice = record.segments.get(i);
            sb.append("<td>");
            sb.append(slice.index);
            sb.append("</td>");

            sb.append("<td>");
            sb.append(slice.startPosition);
            sb.append("</td>");

            sb.append("<td>");
            sb.append(slice.size);
            sb.append("</td>");

            sb.append("<td>");
            sb.append(slice.costTime);
            sb.append("</td>");

            sb.append("<td>");
            sb.append(slice.uploadSpeed);
            sb.append("</td>");

            // The growth rate is the relative speed change, divided by the relative size change
            // when the size changed: sizes 100 to 200 and speeds 10 to 15 give 0.5 / 1.0 = 0.5,
            // while equal sizes with speeds 10 to 12 give 0.2.
            double zengzhanglv = 0;
            // 0号分片无法计算增长率
            if (i != 0) {
                FileSegment preSlice = record.segments.get(i - 1);

                long sizeGrow = slice.size - preSlice.size;
                float speedGrow = slice.uploadSpeed - preSlice.uploadSpeed;
                if (sizeGrow == 0) {
                    zengzhanglv = 1.0 * speedGrow / preSlice.uploadSpeed;
                } else {
                    zengzhanglv = 1.0 * speedGrow / preSlice.uploadSpeed
                            / (1.0 * sizeGrow / preSlice.size);
                }
            }
            sb.append("<td>");
            sb.append(zengzhanglv);
            sb.append("</td>");

            sb.append("</tr>");
        }

        sb.append("</table>");

        // Two files of 1000 and 3000 bytes taking 100 and 300 give an average time of 400 / 2 =
        // 200 and an average speed of 4000 / 400 = 10.0; the time average uses integer division.
        totalSpeed = totalSpeed + record.fileSize;
        totalUploadMillis = (long)(totalUploadMillis + record.costTime);
        uploadCount ++;
        sb.append("平均时间:" + (totalUploadMillis / uploadCount) + ",平均速度:" + (totalSpeed / totalUploadMillis));
        sb.append("</html>");

        // Reports go to uploaddata/upload_data.html on external storage; the writer opens in
        // append mode, so each successful upload adds another report to the same file.
        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/uploaddata";

        String str = sb.toString();
        if (str != null && str.length() > 0) {
            File destDir = new File(filepath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            File destFile = new File(filepath, "upload_data.html");
            if (!destFile.exists()) {
                try {
                    destFile.createNewFile();
                } catch (IOException e) {
                    Logger.getInstance();
                }
            }
            FileWriter filerWriter = null;
            BufferedWriter bufWriter = null;
            try {
                filerWriter = new FileWriter(destFile, true);

                bufWriter = new BufferedWriter(filerWriter);
                bufWriter.write(str);
                bufWriter.flush();
                bufWriter.close();
            } catch (FileNotFoundException e) {
                // 写入失败时忽略
            } catch (IOException e) {
                // 写入失败时忽略
            } finally {

                // Both writers are closed again in finally so a failed write still releases the
                // file; errors from close are only printed.
                if (filerWriter != null) {
                    try {
                        filerWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (bufWriter != null) {
                    try {
                        bufWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        Logger.getInstance();
        new StringBuilder("存入文件:").append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append("/uploaddata/").append("upload_data.html");
    }

    /**
     * Replaces any previous result, so onFail reports this throwable as the response extra.
     */
    private void onError(Throwable ex) {
        Logger.getInstance();
        new StringBuilder("上传过程抛出异常 ").append(hashCode());
        // Both flags are false, so onFail copies the default code and body from this result and
        // passes the throwable as the extra.
        uploadResult = new UploadClient.UploadResult(false, false);
        uploadResult.throwable = ex;
        exceptionDispatcher.onException(new UploadException(ex));
    }

    private void onFail(){
        // 上传失败，无重试
        Logger.getInstance();
        new StringBuilder("onFail() 上传失败,hash=").append(hashCode());
        // state is set to 5 and the scheduler notified even when there is no callback.
        state = 5;
        scheduler.onStart(this);
        if (request.getCallback() == null) {
            return;
        }
        UploadResponse response = new UploadResponse();
        if (uploadResult != null) {
            response.setHeaders(uploadResult.headers);
            response.setResponseCode(uploadResult.responseCode);
            response.setResponseBody(uploadResult.responseBody);
            response.setExtra(uploadResult.throwable);
        } else {
            // Without any result, the failure response gets the fixed code 65443 and a text body
            // instead.
            response.setResponseCode(65443);
            response.setResponseBody("uploadResult is null,unkown error");
        }
        request.getCallback().onFailure(response);
    }
}

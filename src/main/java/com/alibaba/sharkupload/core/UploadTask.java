/*
 * Base for scheduled upload tasks: it holds the request and collaborators given to the constructor
 * and takes its identity from the request. It also keeps a package-visible state that
 * DefaultScheduler moves from INIT to ENQUEUE and RUNNING, or to CANCEL. run delegates to execute,
 * and getKey supplies the key the dispatchers use to keep same-key tasks in order.
 */
package com.alibaba.sharkupload.core;

import com.alibaba.sharkupload.core.exception.ExceptionHandlerProxy;
import com.alibaba.sharkupload.core.history.HistoryManager;
import com.alibaba.sharkupload.core.history.storage.HistoryRecorder;
import com.alibaba.sharkupload.core.progress.ProgressListener;
import com.alibaba.sharkupload.core.segment.DefaultSegmentProvider;
import com.alibaba.sharkupload.core.segment.SegmentProvider;
import com.alibaba.sharkupload.core.task.UploadClient;
import com.alibaba.sharkupload.core.task.response.ResponseProcessor;
import com.alibaba.sharkupload.core.traffic.SpeedCounter;

public abstract class UploadTask<T> implements Runnable {

    /**
     * 任务状态
     */
    int state = INIT;

    /**
     * 初始状态
     */
    static final int INIT = 0;

    /**
     * 进入调度器
     */
    static final int ENQUEUE = 2;

    /**
     * 正在执行
     */
    static final int RUNNING = 3;

    /**
     * 取消
     */
    static final int CANCEL = 6;

    /**
     * 实现
     */
    protected abstract void execute();

    /**
     * 获取key
     */
    public abstract T getKey();

    @Override
    public void run() {
        // Executors call run; subclasses supply the work in execute.
        execute();
    }

    /**
     * 上传请求
     */
    protected UploadParams request;

    /**
     * 任务调度器
     */
    protected ProgressListener scheduler;

    /**
     * 结果解析器
     */
    protected ResponseProcessor resultParser;

    /**
     * 分片大小决策
     */
    protected SegmentProvider sizeDecider;

    /**
     * 重试策略
     */
    protected SpeedCounter retryPolicy;

    /**
     * uploader
     */
    protected UploadClient uploadFilter;

    /**
     * uploader file history store
     */
    protected HistoryRecorder fileHistoryStore;

    /**
     * file history manager
     */
    protected HistoryManager taskFactory;

    /**
     * 异常处理
     */
    protected ExceptionHandlerProxy exceptionDispatcher;

    /**
     * constructor
     *
     * @param listener callback
     */
    protected UploadTask(UploadParams request, ProgressListener listener, ResponseProcessor parser, DefaultSegmentProvider factory, SpeedCounter policy, UploadClient filter, HistoryRecorder recorder, HistoryManager manager, ExceptionHandlerProxy proxy) {
        this.request = request;
        this.scheduler = listener;
        this.resultParser = parser;
        // Stored under the SegmentProvider interface, so subclasses see only that type.
        this.sizeDecider = factory;
        this.retryPolicy = policy;
        this.uploadFilter = filter;
        this.fileHistoryStore = recorder;
        this.taskFactory = manager;
        this.exceptionDispatcher = proxy;
    }

    /**
     * get request
     */
    public final UploadParams getRequest() {
        return request;
    }

    // Hashable

    @Override
    public int hashCode() {
        // Hashing and equality by request let runningTasks.remove and the cancel lookup match a
        // task through any UploadTask instance wrapping an equal request.
        return request.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // object must be an instance of this task's runtime class or a subclass; only then are the
        // two requests compared.
        if (object != null && getClass().isInstance(object)) {
            return request.equals(((UploadTask) UploadTask.class.cast(object)).request);
        }
        return false;
    }
}

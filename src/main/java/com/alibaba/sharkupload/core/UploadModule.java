/*
 * Turns each prepared request into a SegmentedUploadTask and submits it through MainThreadExecutor
 * to a TaskDispatcher that runs same-key tasks one after another. init reads collaborators from
 * UploadConfig options once, and reload applies the same options again; an absent option keeps the
 * current value. The segment size, retry and uploader factories have no default, so they must be
 * supplied before onPrepare builds a task.
 */
package com.alibaba.sharkupload.core;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.alibaba.sharkupload.core.executor.MainThreadExecutor;
import com.alibaba.sharkupload.core.executor.TaskExecutor;
import com.alibaba.sharkupload.core.exception.ExceptionHandlerProxy;
import com.alibaba.sharkupload.core.exception.UploadException;
import com.alibaba.sharkupload.core.exception.UploadExceptionHandler;
import com.alibaba.sharkupload.core.history.HistoryManager;
import com.alibaba.sharkupload.core.history.model.FileKey;
import com.alibaba.sharkupload.core.history.storage.HistoryRecorder;
import com.alibaba.sharkupload.core.history.storage.HistoryTarget;
import com.alibaba.sharkupload.core.netstatus.NetworkStatusChangedReceiver;
import com.alibaba.sharkupload.core.progress.ProgressListener;
import com.alibaba.sharkupload.core.segment.DefaultSegmentProvider;
import com.alibaba.sharkupload.core.policy.CalculatorProvider;
import com.alibaba.sharkupload.core.task.UploadClientProvider;
import com.alibaba.sharkupload.core.task.check.UploadAvailability;
import com.alibaba.sharkupload.core.task.response.ResponseProcessor;
import com.alibaba.sharkupload.core.traffic.SpeedCounterFactory;
import com.alibaba.sharkupload.core.util.AppContextHolder;
import com.alibaba.upload.UploadObserver;
import com.alibaba.upload.UploadRequest;
import com.alibaba.upload.config.UploadConfig;
import com.alibaba.upload.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 上传客户端
 */
public final class UploadModule implements UploadObserver {

	/**
	 * 监听程序网络断开与恢复事件的广播
	 */
	private static NetworkStatusChangedReceiver networkReceiver;

	// 结果解析
	private ResponseProcessor resultParser;

	// 任务调度器
	private ProgressListener scheduler;

	// 重试策略工厂
	private SpeedCounterFactory retryPolicyFactory;

	// 分片长度计算实现
	private CalculatorProvider sizeDecisionFactory;

	// uploader factory impl
	private UploadClientProvider uploaderFactory;

	// do upload filter
	private UploadAvailability uploadFilter;

	// 历史文件记录
	private HistoryRecorder fileHistoryStore = new HistoryRecorder();

	// 异常处理代理
	private ExceptionHandlerProxy exceptionDispatcher = new ExceptionHandlerProxy();

	// 历史记录管理
	private HistoryManager taskFactory = new HistoryManager(fileHistoryStore);

	// 接受上传请求
	private TaskDispatcher taskDispatcher = new TaskDispatcher();

	/**
	 * init sets this only after every option is applied, and a second init then throws; reload has
	 * no such check.
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);

	@Override
	public final void onPrepare(UploadRequest request) {
		// The cast rejects a request of another type with ClassCastException; null passes the cast
		// and is caught by the check below.
		final UploadParams data = (UploadParams) request;
		if (data == null) {
			throw UploadException.fromCode(65281);
		}
		// The task captures the collaborators current at this moment; a later reload changes what
		// new tasks get but not this task.
		UploadTask<FileKey> task = new SegmentedUploadTask(data, scheduler, resultParser, new DefaultSegmentProvider(sizeDecisionFactory.getCalculator(), taskFactory), retryPolicyFactory.create(data), uploaderFactory.getUploadClient(), fileHistoryStore, taskFactory, exceptionDispatcher);
		TaskDispatcher dispatcher = this.taskDispatcher;
		Logger.getInstance();
		new StringBuilder("过滤任务,hash=").append(task.hashCode());
		// Submission itself runs on the executor, so onPrepare returns before the task is queued
		// or started.
		MainThreadExecutor.getInstance().execute(new TaskSubmission(dispatcher, task));
	}

	@Override
	public final boolean onFinish(UploadRequest request) {
		// Returns false for null and for a request of another type.
		return UploadParams.class.isInstance(request);
	}

	/**
	 * 依赖Android SDK初始化
	 *
	 * @param context 入参
	 */
	public UploadModule(Application context) {
		// The Application is kept globally; init reads it back to register the network receiver.
		AppContextHolder.setApplication(context);
	}

	@Override
	public final void init(UploadConfig config) {
		if (initialized.get()) {
			throw UploadException.fromCode(65280);
		}
		Context context = AppContextHolder.getApplication();
		// networkReceiver is static, so registration happens once per process. Since it is
		// assigned before registering, a failed registration is not retried by later init calls.
		if (networkReceiver == null) {
			networkReceiver = new NetworkStatusChangedReceiver();
			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				context.registerReceiver(networkReceiver, intentFilter);
			} catch (Throwable e) {
				Logger.getInstance();
			}
		}
		// shark thread executor
		TaskExecutor threadPool = (TaskExecutor) config.getOption("ISharkThreadPool");
		if (threadPool != null) {
			// Sets the delegate on the instance from MainThreadExecutor.getInstance(), which
			// TaskSubmission, TaskCompletion and DefaultScheduler.dispatchTask also use.
			MainThreadExecutor.getInstance().delegate = threadPool;
		}
		// history dao
		HistoryTarget fileHistoryDao = (HistoryTarget) config.getOption("IFileHistoryDao");
		if (fileHistoryDao != null) {
			// The HistoryRecorder is shared by this module and every task, so swapping its target
			// affects tasks already built.
			fileHistoryStore.target = fileHistoryDao;
		}
		// uploader factory
		UploadClientProvider uploaderFactory = (UploadClientProvider) config.getOption("ISharkUploaderFactory");
		if (uploaderFactory != null) {
			this.uploaderFactory = uploaderFactory;
		}
		// exception handler
		UploadExceptionHandler exceptionHandler = (UploadExceptionHandler) config.getOption("IUploadExceptionHandler");
		if (exceptionHandler != null) {
			// Set on the shared proxy, so tasks already built start using the new handler as well.
			exceptionDispatcher.handler = exceptionHandler;
		}
		// upload filter
		UploadAvailability uploadFilter = (UploadAvailability) config.getOption("IUploadFilter");
		if (uploadFilter != null) {
			this.uploadFilter = uploadFilter;
			// Copied into the dispatcher so TaskCompletion can consult it for tasks already
			// running.
			taskDispatcher.filter = this.uploadFilter;
		}
		// dispatcher
		ProgressListener scheduler = (ProgressListener) config.getOption("IScheduler");
		if (scheduler != null) {
			this.scheduler = scheduler;
			// TaskCompletion reports each finished task through dispatcher.scheduler, while new
			// tasks also receive this listener in their constructor.
			taskDispatcher.scheduler = this.scheduler;
		}
		// size decision factory
		CalculatorProvider calculateFactory = (CalculatorProvider) config.getOption("ISizeDecisionStrategyFactory");
		if (calculateFactory != null) {
			// Read on each onPrepare through getCalculator, giving each new task's segment
			// provider its own calculator.
			this.sizeDecisionFactory = calculateFactory;
		}
		// result parser
		ResponseProcessor parsers = (ResponseProcessor) config.getOption("IUploadResultParser");
		if (parsers != null) {
			this.resultParser = parsers;
		}
		// retry factory
		SpeedCounterFactory factory = (SpeedCounterFactory) config.getOption("IUploaderRetryPolicyFac");
		if (factory != null) {
			this.retryPolicyFactory = factory;
		}
		initialized.set(true);
	}

	@Override
	public final void reload(UploadConfig config) {
		// shark thread executor
		TaskExecutor threadPool = (TaskExecutor) config.getOption("ISharkThreadPool");
		if (threadPool != null) {
			MainThreadExecutor.getInstance().delegate = threadPool;
		}
		// history dao
		HistoryTarget fileHistoryDao = (HistoryTarget) config.getOption("IFileHistoryDao");
		if (fileHistoryDao != null) {
			fileHistoryStore.target = fileHistoryDao;
		}
		// uploader factory
		UploadClientProvider uploaderFactory = (UploadClientProvider) config.getOption("ISharkUploaderFactory");
		if (uploaderFactory != null) {
			this.uploaderFactory = uploaderFactory;
		}
		// exception handler
		UploadExceptionHandler exceptionHandler = (UploadExceptionHandler) config.getOption("IUploadExceptionHandler");
		if (exceptionHandler != null) {
			exceptionDispatcher.handler = exceptionHandler;
		}
		// upload filter
		UploadAvailability uploadFilter = (UploadAvailability) config.getOption("IUploadFilter");
		if (uploadFilter != null) {
			this.uploadFilter = uploadFilter;
			taskDispatcher.filter = this.uploadFilter;
		}
		// dispatcher
		ProgressListener scheduler = (ProgressListener) config.getOption("IScheduler");
		if (scheduler != null) {
			this.scheduler = scheduler;
			taskDispatcher.scheduler = this.scheduler;
		}
		// size decision factory
		CalculatorProvider calculateFactory = (CalculatorProvider) config.getOption("ISizeDecisionStrategyFactory");
		if (calculateFactory != null) {
			this.sizeDecisionFactory = calculateFactory;
		}
		// result parser
		ResponseProcessor parsers = (ResponseProcessor) config.getOption("IUploadResultParser");
		if (parsers != null) {
			this.resultParser = parsers;
		}
		// retry factory
		SpeedCounterFactory factory = (SpeedCounterFactory) config.getOption("IUploaderRetryPolicyFac");
		if (factory != null) {
			this.retryPolicyFactory = factory;
		}
	}

}

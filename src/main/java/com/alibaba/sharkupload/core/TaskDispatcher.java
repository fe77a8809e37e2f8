package com.alibaba.sharkupload.core;

import com.alibaba.sharkupload.core.progress.ProgressListener;
import com.alibaba.sharkupload.core.task.check.UploadAvailability;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Queue;

/**
 * 按key排队分发上传任务
 */
public final class TaskDispatcher {

	/**
	 * 正在处理的队列
	 */
	final LinkedHashSet<UploadTask> runningTasks = new LinkedHashSet<UploadTask>();

	/**
	 * 等待队列
	 */
	final Map<Object, Queue<UploadTask>> pendingQueues = new HashMap<Object, Queue<UploadTask>>();

	/**
	 * internal monitor
	 */
	Object lock = new Object();

	/**
	 * 任务调度器
	 */
	ProgressListener scheduler = null;

	/**
	 * 上传过滤器
	 */
	UploadAvailability filter = null;

}

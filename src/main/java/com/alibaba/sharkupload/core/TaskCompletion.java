/*
 * Runs on MainThreadExecutor after TaskSubmission admits a task. With an upload filter set, it may
 * cache the file MD5 and clears the request's file key. Then, under dispatcher.lock, it removes
 * the task from runningTasks and starts the next task waiting on the same key in a new
 * TaskCompletion. Finally it passes the task to the scheduler with onProgress(task, 0L).
 */
package com.alibaba.sharkupload.core;

import android.text.TextUtils;

import com.alibaba.sharkupload.core.executor.MainThreadExecutor;
import com.alibaba.sharkupload.core.history.model.FileKey;
import com.alibaba.sharkupload.core.util.FileMd5Util;

import java.io.File;
import java.util.Queue;

// 完成任务
final class TaskCompletion implements Runnable {

	/**
	 * 任务队列
	 */
	final TaskDispatcher dispatcher;

	/**
	 * 任务实例
	 */
	final UploadTask task;

	TaskCompletion(TaskDispatcher dispatch, UploadTask item) {
		this.dispatcher = dispatch;
		this.task = item;
	}

	@Override
	public final void run() {
		// key is read before the filter step clears the request's file key, so the queue lookup
		// below uses the key the task was admitted under.
		FileKey key = (FileKey) task.getKey();
		if (dispatcher.filter != null) {
			if (!dispatcher.filter.isAvailable() && key != null
					&& !TextUtils.equals(task.getRequest().getFilePath(), key.fileMd5)) {
				FileMd5Util.cacheMd5(new File(task.getRequest().getFilePath()), key.fileMd5);
			}
			// 清空请求上的key后重新获取
			task.getRequest().setFileKey(null);
			task.getKey();
		}
		synchronized (dispatcher.lock) {// 从处理队列中移除
			dispatcher.runningTasks.remove(task);

			// 若没有key，直接释放
			if (key == null) {
				dispatcher.scheduler.onProgress(task, 0L);
				return;
			}

			// read from waiting queue
			Queue<UploadTask> waitingQueue = dispatcher.pendingQueues.get(key);
			if (waitingQueue == null || waitingQueue.isEmpty()) {
				dispatcher.pendingQueues.remove(key);
				dispatcher.scheduler.onProgress(task, 0L);
				return;
			}
			final UploadTask next = waitingQueue.poll();
			if (next != null) {// 执行下一个同key任务
				dispatcher.runningTasks.add(next);
				MainThreadExecutor.getInstance().execute(new TaskCompletion(dispatcher, next));
			} else {// 移除key
				dispatcher.pendingQueues.remove(key);
			}
			dispatcher.scheduler.onProgress(task, 0L);
		}
	}

}

/*
 * Runs on MainThreadExecutor to admit a task into a TaskDispatcher under dispatcher.lock. A
 * null-key task, or the first task for its key, joins runningTasks and runs in a TaskCompletion. A
 * later task whose key is present waits in that key's FIFO queue until TaskCompletion starts it.
 */
package com.alibaba.sharkupload.core;

import com.alibaba.sharkupload.core.executor.MainThreadExecutor;

import java.util.LinkedList;
import java.util.Queue;

// 提交任务：同key的任务排队，否则直接执行
final class TaskSubmission implements Runnable {

	/**
	 * 任务队列
	 */
	final TaskDispatcher dispatcher;

	/**
	 * 任务实例
	 */
	final UploadTask task;

	TaskSubmission(TaskDispatcher dispatch, UploadTask item) {
		this.dispatcher = dispatch;
		this.task = item;
	}

	@Override
	public final void run() {
		Object key = task.getKey();
		synchronized (dispatcher.lock) {
			// 没有key，直接执行
			if (key == null) {
				dispatcher.runningTasks.add(task);
				MainThreadExecutor.getInstance().execute(new TaskCompletion(dispatcher, task));
				return;
			}

			// 若已有同key任务，加入等待队列，否则直接执行
			if (dispatcher.pendingQueues.containsKey(key)) {
				Queue<UploadTask> waitingQueue = dispatcher.pendingQueues.get(key);
				if (waitingQueue == null) {
					waitingQueue = new LinkedList<UploadTask>();
					dispatcher.pendingQueues.put(key, waitingQueue);
				}
				waitingQueue.add(task);
			} else {
				dispatcher.runningTasks.add(task);
				// The null value marks the key busy until TaskCompletion removes it.
				dispatcher.pendingQueues.put(key, null);
				MainThreadExecutor.getInstance().execute(new TaskCompletion(dispatcher, task));
			}
		}
	}

}

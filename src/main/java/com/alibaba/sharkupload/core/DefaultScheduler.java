/*
 * Serializes upload tasks that share a key on one background HandlerThread. onProgress posts an
 * add message delayed by its count in milliseconds, onStart posts an end message, and
 * SchedulerHandler admits, queues, promotes or cancels tasks on that thread. A task whose non-null
 * key is already in pendingQueues waits in that key's FIFO queue. It starts when a task with that
 * key ends or is cancelled. The thread is created on first send and stopped once nothing has run
 * or waited for 600,000 ms; lock guards the handler field.
 */
package com.alibaba.sharkupload.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.alibaba.sharkupload.core.executor.MainThreadExecutor;
import com.alibaba.sharkupload.core.progress.ProgressListener;
import com.alibaba.sharkupload.core.task.check.UploadAvailability;
import com.alibaba.upload.UploadRequest;
import com.alibaba.upload.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * 采用独立MQ进行任务调度
 */
public final class DefaultScheduler implements ProgressListener {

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
	final Object lock = new Object();

	/**
	 * 插入任务
	 */
	private final static int ID_ADD_TASK = 0xd0d0f00a;

	/**
	 * 结束任务
	 */
	private final static int ID_END_TASK = 0xd0d0f00b;

	/**
	 * 取消任务
	 */
	private final static int ID_CANCEL_TASK = 0xd0d0f00c;

	/**
	 * 空闲时停止调度线程
	 */
	private final static int ID_STOP_EPOLL = 0xdeadbeef;

	// 调度线程的Handler，空闲时释放
	Handler handler = null;

	/**
	 * count becomes the delay in milliseconds, so onProgress(task, 0L) from TaskCompletion queues
	 * the add message for immediate handling.
	 */
	@Override
	public final void onProgress(UploadTask request, long count) {
		sendMessage(request, count, ID_ADD_TASK);
	}

	/**
	 * 上传任务结束
	 *
	 * @param UploadTask 上传任务
	 */
	@Override
	public final void onStart(UploadTask UploadTask) {
		// Posts an end message with no delay; deleteTask then drops the task and starts the next
		// task waiting on its key.
		sendMessage(UploadTask, 0, ID_END_TASK);
	}

	/**
	 * 发送消息
	 */
	private void sendMessage(UploadTask mRequest, long mDelay, int mWhat) {
		synchronized (lock) {
			if (handler == null) {
				final HandlerThread thread = new HandlerThread("DefaultScheduler", Process.THREAD_PRIORITY_BACKGROUND);
				thread.start();
				handler = new SchedulerHandler(thread.getLooper());
			}
			final Message msg = handler.obtainMessage(mWhat);
			ScheduledMessage message = new ScheduledMessage();
			message.task = mRequest;
			message.filter = null;
			message.delayMillis = mDelay;
			msg.obj = message;
			// Removing a queued stop keeps the thread alive while work arrives, instead of letting
			// an earlier idle stop quit the looper.
			handler.removeMessages(ID_STOP_EPOLL);
			handler.sendMessageDelayed(msg, mDelay);
		}
	}

	/**
	 * 调度消息处理
	 */
	final class SchedulerHandler extends Handler {

		public SchedulerHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Runs on the scheduler thread, one message at a time, so runningTasks and pendingQueues
		 * are changed here without taking lock.
		 */
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case ID_ADD_TASK:
					insertTask((ScheduledMessage) msg.obj);
					break;
				case ID_END_TASK:
					deleteTask((ScheduledMessage) msg.obj);
					break;
				case ID_STOP_EPOLL:
					synchronized (lock) {
						if (handler != null) {
							Logger.getInstance();
							handler.getLooper().quit();
							handler = null;
						}
					}
					break;
				// Finds the task by request equality, first in runningTasks, then in each pending
				// queue, and marks it CANCEL and removes it. For its key it then drops an empty
				// queue or starts the queue's head.
				case ID_CANCEL_TASK:
					try {
						UploadTask cancelTask = ((ScheduledMessage) msg.obj).task;
						Logger.getInstance();
						new StringBuilder("取消任务,hash=").append(cancelTask.hashCode());
						UploadRequest cancelItem = cancelTask.getRequest();
						cancelItem.cancel();
						UploadTask temp = null;
						// 从运行状态中移除
						for (Iterator<UploadTask> it = runningTasks.iterator(); it.hasNext(); ) {
							UploadTask next = it.next();
							if (cancelItem.equals(next.getRequest())) {
								next.state = UploadTask.CANCEL;
								temp = next;
								it.remove();
								break;
							}
						}

						// 从等待队列中移除
						if (temp == null) {
							for (Map.Entry<Object, Queue<UploadTask>> entry : pendingQueues.entrySet()) {
								Queue<UploadTask> queue = entry.getValue();
								if (queue != null) {
									for (Iterator<UploadTask> it = queue.iterator(); it.hasNext(); ) {
										UploadTask next = it.next();
										if (cancelItem.equals(next.getRequest())) {
											next.state = UploadTask.CANCEL;
											temp = next;
											it.remove();
											break;
										}
									}
									if (temp != null) {
										break;
									}
								}
							}
						}

						// 触发下一次请求
						if (temp != null) {
							Object key = temp.getKey();
							if (key != null) {
								Queue<UploadTask> waitingQueue = pendingQueues.get(key);
								if (waitingQueue == null || waitingQueue.isEmpty()) {
									pendingQueues.remove(key);
								} else {
									final UploadTask next = waitingQueue.poll();
									runningTasks.add(next);
									dispatchTask(next);
								}
							}
						}

						// With nothing running or waiting, a stop is scheduled 600 * 1000 =
						// 600,000 ms (ten minutes) ahead; any later sendMessage removes it before
						// sending.
						if (pendingQueues.isEmpty() && runningTasks.isEmpty()) {
							synchronized (lock) {
								if (handler != null) {// 需要在一定的时间内stop掉
									Message message = handler.obtainMessage(ID_STOP_EPOLL);
									handler.sendMessageDelayed(message, 600 * 1000);
								}
							}
						}
					} catch (Exception e) {
						// 调度异常直接忽略
					}
					break;
				default:
					break;
			}
		}

		/**
		 * 移除任务
		 *
		 * @param ScheduledMessage 任务
		 */
		final void deleteTask(ScheduledMessage ScheduledMessage) {
			try {
				// runningTasks.remove goes through UploadTask.equals, which compares requests, so
				// any task wrapping an equal request removes the entry.
				UploadTask request = ScheduledMessage.task;
				Logger.getInstance();
				new StringBuilder("结束任务,hash=").append(request.hashCode());
				// 从运行状态中移除
				runningTasks.remove(request);

				Object key = request.getKey();
				if (key == null) {
					// insertTask never records a null-key task in either collection, so there is
					// nothing to promote; this return also skips arming the idle stop.
					return;
				}
				// read from waiting queue
				Queue<UploadTask> waitingQueue = pendingQueues.get(key);
				// Example: A and B share key K; A started and put (K, null), then B created K's
				// queue. When A ends, B is removed, tracked and dispatched; when B ends, the queue
				// is empty and K is removed.
				if (waitingQueue == null || waitingQueue.isEmpty()) {
					pendingQueues.remove(key);
				} else {
					final UploadTask next = waitingQueue.remove();
					runningTasks.add(next);
					dispatchTask(next);
				}
				if (pendingQueues.isEmpty() && runningTasks.isEmpty()) {
					synchronized (lock) {
						if (handler != null) {// 需要在一定的时间内stop掉
							Message message = handler.obtainMessage(ID_STOP_EPOLL);
							handler.sendMessageDelayed(message, 600 * 1000);
						}
					}
				}
			} catch (Exception e) {
				// 调度异常直接忽略
			}
		}

		/**
		 * 投递任务
		 *
		 * @param scheduledMessage ScheduledMessage instance
		 */
		final void insertTask(ScheduledMessage scheduledMessage) {
			try {
				UploadTask request = scheduledMessage.task;
				Logger.getInstance();
				new StringBuilder("插入任务,hash=").append(request.hashCode());
				// A task already marked CANCEL, or whose request reports being cancelled, is
				// dropped before any state or collection changes.
				if (request.state == UploadTask.CANCEL || request.getRequest().isCanceled()) {
					return;
				}

				request.state = UploadTask.ENQUEUE;
				Object key = request.getKey();
				if (key == null) {
					dispatchTask(request);
					return;
				}

				// 若队列中包含,直接插入，否则插入运行队列
				if (pendingQueues.containsKey(key)) {
					// containsKey is needed, not get: a key mapped to null marks a running task
					// with nothing waiting yet, so the first waiter creates the LinkedList.
					Queue<UploadTask> waitingQueue = pendingQueues.get(key);
					if (waitingQueue == null) {
						waitingQueue = new LinkedList<UploadTask>();
						pendingQueues.put(key, waitingQueue);
					}
					waitingQueue.add(request);
				} else {
					runningTasks.add(request);
					pendingQueues.put(key, null);
					dispatchTask(request);
				}
			} catch (Exception e) {
				// 调度异常直接忽略
			}
		}

	}

	// 投递任务到线程池执行
	static void dispatchTask(UploadTask task) {
		// State moves from INIT to ENQUEUE in insertTask and to RUNNING here; the executor then
		// calls run, which calls execute.
		task.state = UploadTask.RUNNING;
		MainThreadExecutor.getInstance().execute(task);
	}

	static final class ScheduledMessage {

		/**
		 * 任务
		 */
		UploadTask task;

		/**
		 * filter
		 */
		UploadAvailability filter;

		/**
		 * 延迟毫秒数
		 */
		long delayMillis;

	}

}

/*
 * Owns the shared thread pool that runs background futures and tells a listener whenever work
 * leaves its queue. The pool's bounded work queue overrides its retrieval and removal methods to
 * call queueListener after each one. When a worker takes the next runnable, TaskDispatcher
 * therefore learns there is room and can submit more. Insertion is not overridden, so adding work
 * sends no notice. queueSize exposes the current backlog, which callers compare against their
 * limits.
 */
package com.elverix.gluon.common.i;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Thread names are numbered from 1, e.g. "ElveRix #1".
            return new Thread(r, "ElveRix #" + counter.getAndIncrement());
        }
    };

    /**
     * Capacity is 128. Because the core and maximum pool sizes are equal, no extra threads are
     * created when the queue fills, and a further execute is rejected by the pool's default
     * handler.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128) {
        @Override
        public boolean remove(Object object) {
            boolean ret = super.remove(object);
            if (queueListener != null)
            {
                queueListener.onQueueChanged();
            }
            return ret;
        }

        @Override
        public boolean removeAll(Collection<?> collection) {
            if (collection == null)
            {
                return false;
            }
            boolean ret = super.removeAll(collection);
            if (queueListener != null)
            {
                queueListener.onQueueChanged();
            }
            return ret;
        }

        @Override
        public void clear() {
            super.clear();
            if (queueListener != null)
            {
                queueListener.onQueueChanged();
            }
        }

        @Override
        public Runnable peek() {
            // Even peek notifies the listener, so merely looking at the queue also schedules a
            // drain.
            Runnable ret = super.peek();
            if (queueListener != null)
            {
                queueListener.onQueueChanged();
            }
            return ret;
        }

        @Override
        public Runnable poll() {
            Runnable ret = super.poll();
            if (queueListener != null)
            {
                queueListener.onQueueChanged();
            }
            return ret;
        }

        @Override
        public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
            Runnable ret = super.poll(timeout, unit);
            if (queueListener != null)
            {
                queueListener.onQueueChanged();
            }
            return ret;
        }

        @Override
        public Runnable take() throws InterruptedException {
            // Idle pool workers block here or in the timed poll, so each task a worker picks up
            // produces one notification.
            Runnable ret = super.take();
            if (queueListener != null)
            {
                queueListener.onQueueChanged();
            }
            return ret;
        }

        @Override
        public Runnable remove() {
            Runnable ret = super.remove();
            if (queueListener != null)
            {
                queueListener.onQueueChanged();
            }
            return ret;
        }
    };

    /**
     * Default {@link Executor} for background tasks.
     */
    static final Executor executor;

    interface QueueListener {
        void onQueueChanged();
    }

    static {
        // On 4 processors, for example, this gives 5 core and 5 maximum threads, and idle threads
        // are kept for 60 seconds.
        ThreadPoolExecutor threadPoolExecutor =
                new ThreadPoolExecutor(
                        PoolConfig.CORE_POOL_SIZE,
                        PoolConfig.MAX_POOL_SIZE,
                        60, TimeUnit.SECONDS,
                        workQueue,
                        threadFactory);
        // Lets even core threads exit after 60 idle seconds, so an idle pool shrinks to zero
        // threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        executor = threadPoolExecutor;
    }

    static int queueSize() {
        return workQueue.size();
    }

    /**
     * Stays null until TaskDispatcher is first created. Every notification checks for null before
     * calling it.
     */
    static QueueListener queueListener;

    static void setQueueListener(QueueListener listener)
    {
        queueListener = listener;
    }
}

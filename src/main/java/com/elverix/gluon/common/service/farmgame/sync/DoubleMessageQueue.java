/*
 * Two-stage job queue with one background worker. submit runs Handler2.onSubmit for each job on
 * the caller's thread while holding a shared lock, then moves the job to a delivered queue and
 * wakes the worker. The worker takes jobs one at a time, calls onProcess outside the lock, and
 * calls onIdle when nothing is left. A null job never reaches the worker: it only triggers
 * onNullItem on the submitting thread. start must be called before submit, which otherwise throws.
 */
package com.elverix.gluon.common.service.farmgame.sync;

import com.elverix.gluon.common.util.FileLogger;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DoubleMessageQueue<E> {
    private static final String TAG = "DoubleMessageQueue";
    /**
     * Holds jobs only while a submit call runs, because each call drains it before returning.
     */
    private Deque<E> pending = new LinkedList<>();
    /**
     * Filled by submit and emptied by the worker. It is guarded by lock, except for the worker's
     * unlocked emptiness pre-check.
     */
    private Queue<E> delivered = new LinkedList<>();
    private final Object lock = new Object();
    public ExecutorService executor;
    public volatile boolean started = false;
    /**
     * Set when the executor is shut down; the worker, interrupted by the shutdown, then ends.
     */
    public volatile boolean closed = false;
    private Worker<E> worker;
    private Handler2<E> handler;

    public DoubleMessageQueue(Handler2<E> h) {
        handler = h;
    }

    /**
     * One worker runs on a one-thread executor, so onProcess calls never overlap and follow the
     * order in which jobs were delivered.
     */
    public final DoubleMessageQueue start() {
        worker = new Worker(lock, pending, delivered, handler);
        executor = Executors.newFixedThreadPool(1);
        executor.execute(worker);
        started = true;
        return this;
    }

    public final DoubleMessageQueue submit(E job) {
        if (!started) {
            throw new RuntimeException("can not submit task before DoubleMessageQueue start!");
        }

        // Holding lock through the drain makes onSubmit calls from different threads run one after
        // another. It also stops the worker from taking a job while a drain is half done.
        synchronized (lock) {

            //null 只在队列为空时加入，用于触发 onNullItem
            if (job != null || pending.isEmpty()) {
                // The loop below empties pending before each call returns, so pending is empty
                // here whenever the previous call completed, and a null job is then queued.
                pending.offer(job);
            }

            while (!pending.isEmpty()) {
                E p = pending.poll();

                // A null entry ends here: it invokes onNullItem and is never offered to delivered.
                if (p == null) {
                    if (handler != null) {
                        handler.onNullItem();
                    }
                } else {
                    // onSubmit finishes before the job becomes visible to the worker, so a job's
                    // onProcess always comes after its onSubmit.
                    handler.onSubmit(p);
                    delivered.offer(p);
                }

            }

            // Wakes a worker blocked in lock.wait. This also happens when only a null job was
            // submitted and nothing was delivered.
            lock.notifyAll();
        }
        return this;
    }

    public interface Handler2<E> {

        public void onSubmit(E obj);

        public void onProcess(E obj);

        public void onNullItem();

        public void onIdle();

    }

    /**
     * Shares the outer queue's lock and delivered queue through its constructor arguments, so both
     * sides synchronize on the same monitor.
     */
    final static class Worker<E> implements Runnable {
        private final Object lock;
        private Deque<E> pending;

        private Queue<E> delivered;
        private Handler2<E> handler;

        public Worker(Object l, Deque<E> p, Queue<E> d, Handler2<E> h) {
            lock = l;
            pending = p;
            delivered = d;
            handler = h;
        }

        @Override
        public final void run() {
            while (!Thread.interrupted()) {
                E obj = null;

                synchronized (lock) {
                    // An interrupt during wait comes from shutdownNow (the queue is closed), and
                    // ends the worker.
                    while (delivered.isEmpty()) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            FileLogger.errorArgs(TAG);
                            return;
                        }
                    }
                    // The job is taken under lock, then the lock is released so onProcess can run
                    // while submit keeps accepting jobs.
                    obj = delivered.poll();
                }

                //处理对象
                try {
                    if (handler != null) {
                        handler.onProcess(obj);
                    }
                } catch (Exception e) {
                    // Exceptions from onProcess are logged and swallowed, so the loop goes on to
                    // the next job.
                    FileLogger.errorArgs(TAG);
                }

                //如果没有新对象，检测空闲
                if (delivered.isEmpty()) {
                    // The first check runs without the lock to keep it cheap. The recheck under
                    // lock makes sure no submit slipped a job in before onIdle runs, and onIdle
                    // itself runs while holding lock.
                    synchronized (lock) {
                        if (delivered.isEmpty()) {
                            handler.onIdle();
                        }
                    }
                }
            }
        }
    }
}

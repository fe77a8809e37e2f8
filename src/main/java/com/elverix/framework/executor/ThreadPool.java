/*
 * Keeps one process-wide fixed pool of ten threads that runs submitted runnables. Callers reach it
 * only through Holder.get(), because the constructor is private. Holder's static field creates the
 * pool once, the first time the class is used.
 */
package com.elverix.framework.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPool {

    private ExecutorService pool = Executors.newFixedThreadPool(10);

    private ThreadPool() {
    }

    public final void execute(final Runnable runnable) {
        pool.submit(runnable);
    }

    public static final class Holder {
        private static final ThreadPool INSTANCE = new ThreadPool();

        public static ThreadPool get() {
            return INSTANCE;
        }
    }
}

/*
 * Singleton TaskExecutor that hands every runnable to its delegate, so the thread that runs the
 * work depends on the delegate, which must be set before execute.
 */
package com.alibaba.sharkupload.core.executor;

/**
 * 将任务转交给 delegate 执行的单例执行器
 */
public final class MainThreadExecutor implements TaskExecutor {

    public TaskExecutor delegate;

    private static MainThreadExecutor instance = new MainThreadExecutor();

    public static MainThreadExecutor getInstance() {
        return instance;
    }

    private MainThreadExecutor() {

    }

    @Override
    public final void execute(Runnable runnable) {
        delegate.execute(runnable);
    }
}

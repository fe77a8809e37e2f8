package com.alibaba.sharkupload.core.executor;

/**
 * 任务执行器
 */
public interface TaskExecutor {

    /**
     * 执行任务
     *
     * @param runnable 任务
     */
    void execute(Runnable runnable);
}

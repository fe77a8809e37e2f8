/*
 * Runs each upload task on the pool that ThreadPool.Holder.get() returns at the time of that call.
 */
package com.elverix.gluon.common.upload;

import com.alibaba.sharkupload.core.executor.TaskExecutor;
import com.elverix.framework.executor.ThreadPool;

public final class SharkThreadPoolAdapter implements TaskExecutor {
    @Override
    public final void execute(Runnable runnable) {
        ThreadPool.Holder.get().execute(runnable);
    }
}

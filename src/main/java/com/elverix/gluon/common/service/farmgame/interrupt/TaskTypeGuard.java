package com.elverix.gluon.common.service.farmgame.interrupt;

import com.elverix.gluon.common.service.farmgame.operation.SyncMyFarmOperation;
import com.elverix.gluon.common.service.farmgame.operation.forced.SyncUserOperation;
import com.elverix.gluon.common.service.farmgame.sync.ExclusiveFilter;
import com.elverix.gluon.common.service.farmgame.b.task.Task;

import java.lang.ref.WeakReference;

/**
 * The last task is held weakly, so once it is garbage-collected the guard clears itself instead of
 * keeping it alive.
 */
public final class TaskTypeGuard implements ExclusiveFilter {
    WeakReference<Task> lastTask = null;

    // Blocks only a sync task of the same class as the last remembered one.
    @Override
    public final boolean blocks(Task other) {
        // Any non-sync task resets the guard, so only back-to-back sync tasks can be blocked.
        if (!(other instanceof SyncMyFarmOperation || other instanceof SyncUserOperation)) {
            lastTask = null;
            return false;
        }

        final Task last = lastTask == null ? null : lastTask.get();
        // Exact runtime classes are compared, so a subclass does not count as the same type. A
        // sync task that passes is remembered as the last one.
        if (last == null || !last.getClass().equals(other.getClass())) {
            lastTask = new WeakReference<>(other);
            return false;
        }

        return true;
    }
}

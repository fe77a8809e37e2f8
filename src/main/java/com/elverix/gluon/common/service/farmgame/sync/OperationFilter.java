/*
 * Predicate checked by GameSyncCore.applyFilters; returning true rejects the Task.
 */
package com.elverix.gluon.common.service.farmgame.sync;

import com.elverix.gluon.common.service.farmgame.b.task.Task;

public interface OperationFilter {
    public boolean blocks(Task op);
}

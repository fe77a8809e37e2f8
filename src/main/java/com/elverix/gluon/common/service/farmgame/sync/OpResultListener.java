/*
 * Callback interface for per-Task success and failure outcomes.
 */
package com.elverix.gluon.common.service.farmgame.sync;

import com.elverix.gluon.common.service.farmgame.b.task.Task;

public interface OpResultListener {
    void onSuccess(Task op);

    void onFailure(Task op);
}

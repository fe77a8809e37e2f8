package com.elverix.gluon.common.service.farmgame.sync;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;

/**
 * Reports the outcome of a single operation as success or failure.
 */
public interface OpResultListener {
    void onSuccess(Operation op);

    void onFailure(Operation op);
}

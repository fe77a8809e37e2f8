/*
 * Task whose check needs only a non-null farm; it succeeds locally with 1 and returns 0 remotely
 * without sending any request.
 */
package com.elverix.gluon.common.service.farmgame.operation;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.feature.game.Farm;

public final class SyncMyFarmOperation extends TypedTask {
    /**
     * Read only by toString.
     */
    private String mIdentify;

    @Override
    public final boolean checkPrecondition(Operation operation) {
        return ((Farm) operation) != null;
    }

    public SyncMyFarmOperation(String str, String str2) {
        super(str2);
        this.mIdentify = str;
        this.cancelled = true;
    }

    @Override
    public final String toString() {
        return "SyncMyFarmOperation{mIdentify='" + this.mIdentify + '\'' + '}';
    }

    @Override
    public final int applyLocal(Operation operation) {
        return 1;
    }

    @Override
    public final int executeRemote(Operation operation) {
        // No server call is made here; the remote result is always 0.
        return 0;
    }
}

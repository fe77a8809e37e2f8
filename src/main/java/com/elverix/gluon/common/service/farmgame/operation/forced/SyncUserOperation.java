/*
 * A task with no effect on game state: its precondition only checks that the profile is present,
 * applyLocal returns 1, and executeRemote returns 0 without sending any request.
 */
package com.elverix.gluon.common.service.farmgame.operation.forced;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.feature.farmdata.GameProfile;

public final class SyncUserOperation extends TypedTask {

    public SyncUserOperation(String message) {
        super(message);
        this.paused = true;
    }

    @Override
    public boolean checkPrecondition(Operation op) {
        // A null operation casts to null and fails the check; a non-GameProfile operation throws
        // ClassCastException.
        return ((GameProfile) op) != null;
    }

    @Override
    public int applyLocal(Operation op) {
        return 1;
    }

    @Override
    public int executeRemote(Operation op) {
        return 0;
    }

    @Override
    public String toString() {
        return "SyncUserOperation{}";
    }
}

/*
 * Drops a pending record from the profile without contacting the server: applyLocal and
 * executeRemote both remove it locally and always report 1.
 */
package com.elverix.gluon.common.service.farmgame.operation.temporary;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.game.GridKey;

public final class WasteTemporaryItemOperation extends TypedTask {
    private int recordId;

    @Override
    public final boolean checkPrecondition(Operation operation) {
        return true;
    }

    @Override
    public final int applyLocal(Operation operation) {
        return discard((GameProfile) operation);
    }

    @Override
    public final int executeRemote(Operation operation) {
        return discard((GameProfile) operation);
    }

    public WasteTemporaryItemOperation(int i, String str) {
        super(str);
        this.recordId = i;
        this.cancelled = true;
    }

    private int discard(GameProfile gameProfile) {
        GridKey removeCrop = gameProfile.removeCrop(this.recordId);
        if (removeCrop != null) {
            // A removed record also adds userId_row to the shared static blockedKeys, for example
            // u1_7 for user u1 and row 7; an unknown recordId changes nothing.
            GameProfile.blockedKeys.add(gameProfile.userId + "_" + removeCrop.row);
        }
        return 1;
    }

    @Override
    public final String toString() {
        return "WasteTemporaryItemOperation{recordId=" + this.recordId + '}';
    }
}

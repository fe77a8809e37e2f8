/*
 * A task that adds a fixed number of gems to the GameProfile passed in as the operation; the local
 * and remote paths both call applyGold on the same profile with no server request, and each
 * returns 1.
 */
package com.elverix.gluon.common.service.farmgame.operation.forced;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.feature.farmdata.GameProfile;

public final class OperateGoldOperation extends TypedTask {
    private int gold;
    private int operateType;       //1add 2 sub

    public OperateGoldOperation(int count, String message) {
        super(message);

        this.gold = count;
        // A new instance always starts in mode 1, so applying it adds gems rather than spending
        // them.
        this.operateType = 1;
        this.paused = true;
    }

    @Override
    public boolean checkPrecondition(Operation op) {
        return true;
    }

    @Override
    public int applyLocal(Operation op) {
        // Throws ClassCastException if the operation is not a GameProfile.
        return applyGold((GameProfile) op);
    }

    @Override
    public int executeRemote(Operation op) {
        return applyGold((GameProfile) op);
    }

    private int applyGold(GameProfile profile) {
        if (operateType == 1) {
            profile.addGems(gold);
        } else if (operateType == 2) {
            profile.spendGems(gold);
        }

        return 1;
    }

    @Override
    public String toString() {
        return "OperateGoldOperation{" +
                "gold = " + gold +
                ",operateType = " + operateType +
                "}";
    }
}

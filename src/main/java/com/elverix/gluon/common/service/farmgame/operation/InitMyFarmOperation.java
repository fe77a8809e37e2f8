/*
 * Stands for setting up the player's own farm and changes no state. checkPrecondition only
 * requires the second operation, cast to Farm, to be non-null. applyLocal returns 1 and
 * executeRemote returns 0, and neither does anything else. The constructor sets the inherited
 * cancelled flag, and only toString uses the stored identity.
 */
package com.elverix.gluon.common.service.farmgame.operation;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.PairTask;
import com.elverix.gluon.feature.game.Farm;

public final class InitMyFarmOperation extends PairTask {
    private String identify;

    @Override
    public final boolean checkPrecondition(Operation earlier, Operation target) {
        Farm farm = (Farm) target;
        if (farm == null) {
            return false;
        }
        return true;
    }

    public InitMyFarmOperation(String ownerIdentify, String name, String stamp) {
        super(name, stamp);
        identify = ownerIdentify;
        cancelled = true;
    }

    @Override
    public final String toString() {
        return "InitMyFarmOperation{mIdentify='" + identify + "'}";
    }

    @Override
    public final int applyLocal(Operation earlier, Operation target) {
        return 1;
    }

    @Override
    public final int executeRemote(Operation earlier, Operation target) {
        return 0;
    }
}

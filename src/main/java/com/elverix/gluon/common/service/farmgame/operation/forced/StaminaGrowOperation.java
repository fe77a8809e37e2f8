/*
 * A task that raises a GameProfile's stamina by calling incrementStamina three times; the remote
 * path does the same and then caches the profile through UserManager, with no server request, and
 * both paths return 1.
 */
package com.elverix.gluon.common.service.farmgame.operation.forced;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

public final class StaminaGrowOperation extends TypedTask {

    public StaminaGrowOperation(String message) {
        super(message);

        this.paused = true;
    }

    @Override
    public boolean checkPrecondition(Operation op) {
        return true;
    }

    @Override
    public int applyLocal(Operation op) {
        GameProfile profile = (GameProfile) op;

        // Three increments per run; this loop count is the only place the amount is set, and
        // executeRemote repeats it.
        for (int i = 0; i < 3; i++) {
            profile.incrementStamina();
        }
        return 1;
    }

    @Override
    public int executeRemote(Operation op) {
        GameProfile profile = (GameProfile) op;

        for (int i = 0; i < 3; i++) {
            profile.incrementStamina();
        }
        UserManager.getInstance().cacheUser(profile);
        return 1;
    }

    @Override
    public String toString() {
        // Reports the inherited paused flag under the key force.
        return "StaminaGrowOperation{" +
                "force=" + paused +
                '}';
    }
}

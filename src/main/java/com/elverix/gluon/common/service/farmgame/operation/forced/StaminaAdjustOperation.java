/*
 * A task that sets a GameProfile's stamina to a given value; the local path only sets it, while
 * the remote path also logs the value and stores the profile through UserManager.cacheUser,
 * without any server request.
 */
package com.elverix.gluon.common.service.farmgame.operation.forced;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

public final class StaminaAdjustOperation extends TypedTask {
    /**
     * Passed to setStamina as is rather than added to the current value, so 5 requests a stamina
     * of 5 whatever the profile held before.
     */
    private int stamina = 0;

    public StaminaAdjustOperation(int newStamina, String reason) {
        super(reason);

        this.stamina = newStamina;
        this.paused = true;
    }

    @Override
    public boolean checkPrecondition(Operation op) {
        return true;
    }

    @Override
    public int applyLocal(Operation op) {
        ((GameProfile) op).setStamina(stamina);
        return 1;
    }

    @Override
    public int executeRemote(Operation op) {
        GameProfile profile = (GameProfile) op;

        FileLogger.debug("StaminaAdjustOperation", "StaminaAdjustOperation stamina=" + stamina);
        profile.setStamina(stamina);
        // Caching comes after the change so the stored profile carries the new stamina.
        UserManager.getInstance().cacheUser(profile);
        return 1;
    }

    @Override
    public String toString() {
        return "StaminaAdjustOperation{" +
                "stamina=" + stamina +
                '}';
    }
}

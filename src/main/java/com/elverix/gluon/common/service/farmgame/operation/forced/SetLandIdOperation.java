/*
 * A task that writes landId into the slotIndex of the Farm land found at position landIndex; the
 * local and remote paths both apply it directly with no server request and return 1.
 */
package com.elverix.gluon.common.service.farmgame.operation.forced;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.feature.game.Farm;

public final class SetLandIdOperation extends TypedTask {
    private int landId;
    private int landIndex;

    /**
     * which is the land position later passed to findLandByPosition, and landId is the value
     * stored in that land's slotIndex.
     */
    public SetLandIdOperation(int landId, int which, String message) {
        super(message);
        this.landId = landId;
        this.landIndex = which;
        this.paused = true;
    }

    @Override
    public boolean checkPrecondition(Operation profile) {
        return true;
    }

    @Override
    public int applyLocal(Operation profile) {
        // The operation must be a Farm here, unlike the tasks that cast to GameProfile, or the
        // cast throws ClassCastException.
        return applyLandId((Farm) profile);
    }

    @Override
    public int executeRemote(Operation profile) {
        return applyLandId((Farm) profile);
    }

    private int applyLandId(Farm profile) {
        profile.findLandByPosition(landIndex).slotIndex = landId;
        return 1;
    }

    @Override
    public String toString() {
        return "SetLandIdOperation{" +
                "landId=" + landId +
                ", mLandIndex=" + landIndex +
                '}';
    }
}

/*
 * Opens a friend's farm by storing an empty Farm owned by ownerId in the OperationRegistry, under
 * the key "id_friend_farm" plus that id. checkPrecondition always passes. applyLocal registers the
 * farm and returns 1. executeRemote replaces the entry through update with another fresh Farm and
 * returns 0, without calling the server. The constructor sets the inherited paused and cancelled
 * flags.
 */
package com.elverix.gluon.common.service.farmgame.operation;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.operation.OperationRegistry;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.feature.game.Farm;

public final class EnterFriendFarmOperation extends TypedTask {
    private String identify;
    private String ownerId;
    private OperationRegistry farmStore;

    @Override
    public final boolean checkPrecondition(Operation earlier) {
        return true;
    }

    public EnterFriendFarmOperation(String ownerIdentify, String ownerId, OperationRegistry farmStore, String name) {
        super(name);
        this.identify = ownerIdentify;
        this.ownerId = ownerId;
        this.farmStore = farmStore;
        paused = true;
        cancelled = true;
    }

    @Override
    public final String toString() {
        return "EnterFriendFarmOperation{mIdentify='" + identify + "', ownerId='" + ownerId + "'}";
    }

    @Override
    public final int executeRemote(Operation earlier) {
        Farm farm = new Farm();
        farm.owner = ownerId;
        farmStore.update("id_friend_farm" + ownerId, farm);
        return 0;
    }

    @Override
    public final int applyLocal(Operation earlier) {
        Farm farm = new Farm();
        farm.owner = ownerId;
        farmStore.register("id_friend_farm" + ownerId, farm);
        return 1;
    }
}

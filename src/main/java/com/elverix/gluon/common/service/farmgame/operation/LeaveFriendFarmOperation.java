/*
 * Closes a friend's farm by dropping the registry entry under "id_friend_farm" plus ownerId, the
 * same key EnterFriendFarmOperation creates. applyLocal calls remove and executeRemote calls
 * removeAll on that key; both return 1 and neither calls the server. checkPrecondition always
 * passes. The constructor sets the inherited paused flag but, unlike the enter operation, not
 * cancelled.
 */
package com.elverix.gluon.common.service.farmgame.operation;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.operation.OperationRegistry;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;

public final class LeaveFriendFarmOperation extends TypedTask {
    private String identify;
    private String ownerId;
    private OperationRegistry farmStore;

    @Override
    public final boolean checkPrecondition(Operation earlier) {
        return true;
    }

    public LeaveFriendFarmOperation(String ownerIdentify, String ownerId, OperationRegistry farmStore, String name) {
        super(name);
        this.identify = ownerIdentify;
        this.ownerId = ownerId;
        this.farmStore = farmStore;
        paused = true;
    }

    @Override
    public final String toString() {
        return "LeaveFriendFarmOperation{mIdentify='" + identify + "', ownerId='" + ownerId + "'}";
    }

    @Override
    public final int executeRemote(Operation earlier) {
        farmStore.removeAll("id_friend_farm" + ownerId);
        return 1;
    }

    @Override
    public final int applyLocal(Operation earlier) {
        farmStore.remove("id_friend_farm" + ownerId);
        return 1;
    }
}

/*
 * A task that puts one seed-form copy of a configured good into a GameProfile's storage;
 * applyLocal and executeRemote both run applyStorage on the same profile with no server request
 * and return 1.
 */
package com.elverix.gluon.common.service.farmgame.operation.forced;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;

public final class OperateStorageOperation extends TypedTask {
    private String goodId;
    private int operateType;       //1add 2 sub

    public OperateStorageOperation(String goodId, String message) {
        super(message);

        this.goodId = goodId;
        // A new instance always starts in mode 1, so applying it adds the item.
        this.operateType = 1;
        this.paused = true;
    }

    @Override
    public boolean checkPrecondition(Operation op) {
        return true;
    }

    @Override
    public int applyLocal(Operation op) {
        return applyStorage((GameProfile) op);
    }

    @Override
    public int executeRemote(Operation op) {
        return applyStorage((GameProfile) op);
    }

    private int applyStorage(GameProfile profile) {
        if (operateType == 1) {
            // Looks the good up by goodId in the GameConfig singleton and converts it to its seed
            // form before wrapping it in a CropItem, so each call adds a single item.
            GoodType good = GoodType.copyAsSeed(GameConfig.getInstance().getGoodById(goodId));
            profile.addItem(new CropItem(GoodType.copyAsSeed(good)));
        } else if (operateType == 2) {
            profile.removeItemByName(goodId);
        }

        return 1;
    }

    @Override
    public String toString() {
        return "OperateStorageOperation{" +
                "goodId = " + goodId +
                ",operateType = " + operateType +
                "}";
    }
}

/*
 * Moves a pending record from the profile's crops into its items as a fully grown crop.
 * checkPrecondition finds the record by its row and checks capacity. executeRemote sends a
 * "receive" request with the record id and applies the same local move only on a 1 answer.
 * applyLocal makes the move without any request.
 */
package com.elverix.gluon.common.service.farmgame.operation.temporary;

import com.elverix.gluon.common.service.farmgame.FarmServerSync;
import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.common.service.farmgame.operation.RequestParams;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;
import com.elverix.gluon.feature.game.GridKey;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReceiveTemporaryItemOperation extends TypedTask {
    private int recordId;

    @Override
    public final boolean checkPrecondition(Operation operation) {
        GridKey gridKey;
        GameProfile gameProfile = (GameProfile) operation;
        // Linear search: the first GridKey whose row equals recordId is used.
        Iterator<GridKey> it = gameProfile.crops.iterator();
        while (true) {
            if (!it.hasNext()) {
                gridKey = null;
                break;
            }
            gridKey = it.next();
            if (gridKey.row == this.recordId) {
                break;
            }
        }
        // layer counts against free places: energy 20 with 18 items accepts layer 2 (20 ≤ 20) and
        // refuses layer 3.
        return gridKey != null && gridKey.layer + gameProfile.items.size() <= gameProfile.energy;
    }

    @Override
    public final int applyLocal(Operation operation) {
        return collectItem((GameProfile) operation);
    }

    @Override
    public final int executeRemote(Operation operation) {
        GameProfile gameProfile = (GameProfile) operation;
        RequestParams requestParams = new RequestParams();
        requestParams.action = "receive";
        requestParams.params = buildReceiveParams(this.recordId);
        // No extras map is passed, so no server reason reaches this task's extras.
        int syncOperation = FarmServerSync.syncOperation(requestParams, null);
        if (syncOperation == 1) {
            collectItem(gameProfile);
        }
        return syncOperation;
    }

    /**
     * Does not set cancelled.
     */
    public ReceiveTemporaryItemOperation(int i, String str) {
        super(str);
        this.recordId = i;
    }

    private int collectItem(GameProfile gameProfile) {
        // The record is removed before its good is looked up, so an unknown good id returns 4 with
        // the record already gone; removeCrop's result is used without a null check.
        GridKey removeCrop = gameProfile.removeCrop(this.recordId);
        GoodType goodById = GameConfig.getInstance().getGoodById("" + removeCrop.column);
        if (goodById == null) {
            return 4;
        }
        // Exactly one item is added whatever the record's layer: a grow-type copy of the good, set
        // to full progress.
        CropItem cropItem = new CropItem(GoodType.copyAsGrow(goodById));
        cropItem.setProgress(1.0f);
        gameProfile.addItem(cropItem);
        return 1;
    }

    private static String buildReceiveParams(int i) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("record_id", i);
            return jSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public final String toString() {
        return "ReceiveTemporaryItemOperation{recordId=" + this.recordId + '}';
    }
}

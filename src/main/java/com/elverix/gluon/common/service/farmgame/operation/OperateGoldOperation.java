/*
 * Adds or spends the player's gems according to operateType: -1 spends gold, 1 adds it, and any
 * other value changes nothing yet still reports 1. applyLocal changes the profile at once.
 * executeRemote sends a request to the "user/ef" API and applies the same change only if the
 * result is 1. The RequestParams used here is the framework HTTP class, not the farm sync class in
 * this package.
 */
package com.elverix.gluon.common.service.farmgame.operation;

import com.elverix.framework.http.params.RequestParams;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.GoldOperations;

public final class OperateGoldOperation extends TypedTask {
    private int gameId;
    private int operateType;
    private int gold;

    @Override
    public final boolean checkPrecondition(Operation earlier) {
        GameProfile profile = (GameProfile) earlier;
        // Only spending is checked; adding, or any other type, always passes, and a failure
        // records no reason.
        if (operateType == -1 && profile.gems < gold) {
            return false;
        }
        return true;
    }

    @Override
    public final int applyLocal(Operation earlier) {
        GameProfile profile = (GameProfile) earlier;
        if (operateType == -1) {
            profile.spendGems((long) gold);
        } else if (operateType == 1) {
            profile.addGems((long) gold);
        }
        return 1;
    }

    @Override
    public final int executeRemote(Operation earlier) {
        GameProfile profile = (GameProfile) earlier;
        int gameId = this.gameId;
        int operateType = this.operateType;
        int gold = this.gold;
        // the request callback writes its status into this holder
        int[] resultHolder = {1};
        FileLogger.debug("UserEFRequester",
                "operateGold start, gmid = " + gameId + ", type = " + operateType + ", gold = " + gold);
        // The game id, amount and type go as string parameters gmid, wt and op, and setMethod(0)
        // picks the request method.
        String url = ApiUrlBuilder.buildApiUrl("user/ef");
        RequestParams params = new RequestParams();
        params.put("gmid", String.valueOf(gameId));
        params.put("wt", String.valueOf(gold));
        params.put("op", String.valueOf(operateType));
        GluonRequest.Builder builder = new GluonRequest.Builder().setMethod(0).setUrl(url);
        builder.params = params;
        builder.setCallback(new GoldOperations.BaseCallback(resultHolder, operateType, gold, gameId)).build().send();
        // The result is read as soon as send returns; it stays 1 unless the callback has written
        // another value into the holder by then.
        int result = resultHolder[0];
        if (result == 1) {
            if (this.operateType == -1) {
                profile.spendGems((long) this.gold);
            } else if (this.operateType == 1) {
                profile.addGems((long) this.gold);
            }
        }
        return result;
    }

    public OperateGoldOperation(int gameId, int operateType, int gold, String name) {
        super(name);
        this.gameId = gameId;
        this.operateType = operateType;
        this.gold = gold;
        paused = true;
    }
}

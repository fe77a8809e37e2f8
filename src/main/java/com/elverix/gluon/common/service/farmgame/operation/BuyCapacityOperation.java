/*
 * Buys extra warehouse capacity with gems for one player profile. checkPrecondition rejects bad
 * input, a warehouse that is already full or would overflow, and too few gems, and records a
 * reason through putExtra. applyLocal raises the energy value and spends the gems at once.
 * executeRemote sends a "warehouse_unlock" request and makes the same changes only when the sync
 * returns 1. The capacity ceiling comes from GameConfig for the profile's level.
 */
package com.elverix.gluon.common.service.farmgame.operation;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.farmgame.FarmServerSync;
import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.game.GameConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class BuyCapacityOperation extends TypedTask {
    private int unitPrice = 0;
    private int unlockSize = 0;
    private String identify;
    private UserStateService farmService;

    @Override
    public final boolean checkPrecondition(Operation earlier) {
        GameProfile profile = (GameProfile) earlier;
        // A non-positive size or a negative price is rejected before any profile data is read; a
        // price of zero passes, so that purchase costs nothing.
        if (unlockSize <= 0 || unitPrice < 0) {
            putExtra("reason", 10000);
            return false;
        }
        int currentEnergy = profile.energy;
        int maxEnergy = GameConfig.getInstance().getWarehouseCapacity(profile.level);
        // Both the current value and the value after the purchase must stay within the level's
        // ceiling: energy 40, ceiling 50 and unlockSize 15 gives 55, which fails with 10001.
        if (currentEnergy >= maxEnergy || currentEnergy + unlockSize > maxEnergy) {
            putExtra("reason", 10001);
            return false;
        }
        // Total cost is size times unit price, so 10 units at price 3 need at least 30 gems.
        if (unlockSize * unitPrice > profile.gems) {
            putExtra("reason", -2);
            return false;
        }
        return true;
    }

    @Override
    public final int applyLocal(Operation earlier) {
        GameProfile profile = (GameProfile) earlier;
        // The local apply writes the new value through the UserStateService fetched in the
        // constructor, while the gems come off the profile.
        farmService.setEnergy(profile.energy + unlockSize);
        profile.spendGems((long) (unitPrice * unlockSize));
        return 1;
    }

    @Override
    public final int executeRemote(Operation earlier) {
        GameProfile profile = (GameProfile) earlier;
        RequestParams requestParams = new RequestParams();
        requestParams.action = "warehouse_unlock";
        requestParams.params = buildUnlockJson(unlockSize);
        int syncTaskResult = FarmServerSync.syncOperation(requestParams, null);
        if (syncTaskResult == 1) {
            profile.setEnergy(profile.energy + unlockSize);
            profile.spendGems((long) (unitPrice * unlockSize));
        }
        return syncTaskResult;
    }

    public BuyCapacityOperation(String ownerIdentify, int priceEnergy, int unlockSize, String name) {
        super(name);
        identify = ownerIdentify;
        unitPrice = priceEnergy;
        this.unlockSize = unlockSize;
        // The service is looked up once, keyed by the owner identity.
        farmService = ObjectRegistry.Holder.get().getWithKey(UserStateService.class, identify);
    }

    /**
     * Returns an empty string if the JSON cannot be built.
     */
    private static String buildUnlockJson(int unlockSize) {
        try {
            JSONObject json = new JSONObject();
            json.put("unlock_size", unlockSize);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final String toString() {
        return "BuyCapacityOperation{unlockSize=" + unlockSize + ", mIdentify='" + identify + "'}";
    }
}

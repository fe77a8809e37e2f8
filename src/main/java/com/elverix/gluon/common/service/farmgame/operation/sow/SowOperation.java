/*
 * Plants a seed from the profile's items on one of the user's plots. checkPrecondition rejects an
 * unusable plot with reason -4, and a missing or type-2 seed with 10003. applyLocal plants,
 * removes the seed, adds experience through UserStateService and spends stamina. executeRemote
 * first sends a "sow" request and repeats those steps only after a success that carries a
 * modify_time. It then saves the farm and profile, and passes the server's stamina to
 * FarmGameService on the main thread when it differs.
 */
package com.elverix.gluon.common.service.farmgame.operation.sow;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.service.farmgame.FarmServerSync;
import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.PairTask;
import com.elverix.gluon.common.service.farmgame.operation.RequestParams;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.Farm;
import com.elverix.gluon.feature.game.FarmManager;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.PlotSlot;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SowOperation extends PairTask {
    private String uid;
    private int landId;
    /**
     * Sent as land_type; a value of 1 also marks the task cancelled in the constructor.
     */
    private int landType;
    private String seedId;
    /**
     * Looked up once at construction, keyed by the user id current at that moment.
     */
    private UserStateService userStateService;

    @Override
    public final boolean checkPrecondition(Operation operation, Operation operation2) {
        int i;
        Farm farm = (Farm) operation;
        GameProfile gameProfile = (GameProfile) operation2;
        PlotSlot findLandById = farm.findLandById(this.landId);
        // The plot must exist and be unlocked, active and empty.
        if (findLandById == null || !findLandById.unlocked || findLandById.hasCrop() || !findLandById.active) {
            i = -4;
        } else {
            CropItem findItemByName = gameProfile.findItemByName(this.seedId);
            // Goods of type 2 are refused as seeds, the same as a seed the profile does not hold.
            if (findItemByName == null || findItemByName.goodType.type == 2) {
                i = 10003;
            } else {
                return true;
            }
        }
        putExtra("reason", Integer.valueOf(i));
        return false;
    }

    @Override
    public final int applyLocal(Operation operation, Operation operation2) {
        Farm farm = (Farm) operation;
        GameProfile gameProfile = (GameProfile) operation2;
        CropItem findItemByName = gameProfile.findItemByName(this.seedId);
        // A failed plant returns 0 before anything else changes, so the seed and stamina are kept.
        if (!farm.plantCrop(farm.findLandById(this.landId).kind, findItemByName)) {
            return 0;
        }
        gameProfile.removeItemByName(this.seedId);
        // Experience is computed from the stamina before it is spent below; when updateState
        // returns true, plot states are refreshed for the profile's level.
        if (this.userStateService.updateState(GameConfig.getInstance().getExpGain(gameProfile.level, findItemByName.getSortRank(), gameProfile.stamina))) {
            farm.updateLandStates(gameProfile.level);
        }
        gameProfile.decrementStamina();
        return 1;
    }

    @Override
    public final int executeRemote(Operation operation, Operation operation2) {
        return sow((Farm) operation, (GameProfile) operation2);
    }

    public SowOperation(String str, int i, int i2, String str2, String str3, String str4) {
        super(str3, str4);
        this.uid = str;
        this.landId = i;
        this.landType = i2;
        this.seedId = str2;
        this.userStateService = ObjectRegistry.Holder.get().getWithKey(UserStateService.class, UserManager.getInstance().getUserId());
        if (i2 == 1) {
            this.cancelled = true;
        }
    }

    private int sow(Farm farm, GameProfile gameProfile) {
        RequestParams requestParams = new RequestParams();
        requestParams.action = "sow";
        requestParams.params = buildSowParams(this.uid, this.seedId, this.landId);
        Map<String, Object> hashMap = new HashMap<>(2);
        int syncOperation = FarmServerSync.syncOperation(requestParams, hashMap);
        if (syncOperation == 1) {
            // A success with no message, or with no non-zero modify_time, is downgraded to 4 and
            // nothing is applied locally; a missing message is parsed as {}, so the modify_time
            // check below also catches that case.
            if (!hashMap.containsKey("message")) {
                syncOperation = 4;
            }
            // The local stamina stays only if parsing fails; a parsed message without stamina
            // yields 0 from optInt.
            int i = gameProfile.stamina;
            long j = 0;
            try {
                JSONObject jSONObject = new JSONObject(hashMap.get("message") != null ? (String) hashMap.get("message") : "{}");
                j = jSONObject.optLong("modify_time");
                i = jSONObject.optInt("stamina");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (j == 0) {
                syncOperation = 4;
            }
            if (syncOperation == 1) {
                CropItem findItemByName = gameProfile.findItemByName(this.seedId);
                PlotSlot findLandById = farm.findLandById(this.landId);
                // The server's modify_time is stored on the plot before planting.
                findLandById.expireAt = j;
                if (!farm.plantCrop(findLandById.kind, findItemByName)) {
                    // Returns 0 without copying the server's reason into the extras.
                    return 0;
                }
                gameProfile.removeItemByName(this.seedId);
                // Same experience rule as applyLocal, but applied through the profile's addScore
                // instead of UserStateService.
                if (gameProfile.addScore(GameConfig.getInstance().getExpGain(gameProfile.level, findItemByName.getSortRank(), gameProfile.stamina))) {
                    farm.updateLandStates(gameProfile.level);
                }
                gameProfile.decrementStamina();
                FarmManager.InstanceHolder.getInstance();
                // The farm and the profile are both persisted only on this success path.
                FarmManager.saveCurrentFarm(farm);
                UserManager.getInstance();
                UserManager.cacheUser(gameProfile);
                // Compared after the local decrement: local stamina 5 becomes 4, so a server value
                // of 4 sends nothing and a value of 3 sends 3.
                if (gameProfile.stamina != i) {
                    // Copied into an effectively final local so the lambda can capture it.
                    int stamina = i;
                    MainThreadUtil.runOnMainThread(() -> notifyLevel(stamina));
                }
            }
        }
        // Copied for every outcome that carries one, including success; the extras take no null.
        if (hashMap.get("reason") != null) {
            putExtra("reason", hashMap.get("reason"));
        }
        return syncOperation;
    }

    /**
     * Writes the given stamina to the current user's FarmGameService; does nothing if none is
     * registered.
     */
    private static void notifyLevel(int i) {
        FarmGameService farmGameService = ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, UserManager.getInstance().getUserId());
        if (farmGameService != null) {
            farmGameService.setStamina(i);
        }
    }

    /**
     * An instance method because land_type comes from the field; returns an empty string if a
     * JSONException occurs.
     */
    private String buildSowParams(String str, String str2, int i) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("uid", str);
            jSONObject.put("goods_id", str2);
            jSONObject.put("land_id", i);
            jSONObject.put("land_type", this.landType);
            return jSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public final String toString() {
        return "SowOperation{landId=" + this.landId + ", seedId=" + this.seedId + ", mUid='" + this.uid + ", landType='" + this.landType + '\'' + '}';
    }
}

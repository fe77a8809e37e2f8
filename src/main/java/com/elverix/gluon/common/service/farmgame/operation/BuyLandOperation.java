/*
 * Unlocks a farm plot for the player by paying its gem cost, working on a Farm and a GameProfile
 * together. landType chooses how the plot is found: 0 by landId, 1 by landIndex. checkPrecondition
 * validates the plot and the gems and records a reason. applyLocal unlocks at once. executeRemote
 * sends "land_unlock", and on a result of 1 it unlocks locally and saves the farm through
 * FarmManager; for position-based plots it also tells FarmGameService, on the main thread, the id
 * the server returned.
 */
package com.elverix.gluon.common.service.farmgame.operation;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.farmgame.FarmServerSync;
import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.PairTask;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.FarmManager;
import com.elverix.gluon.feature.game.Farm;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.PlotSlot;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BuyLandOperation extends PairTask {
    private int landId;
    private String identify;
    private int landType;
    private int landIndex;

    @Override
    public final boolean checkPrecondition(Operation earlier, Operation target) {
        Farm farm = (Farm) earlier;
        GameProfile profile = (GameProfile) target;
        // Only landType 0 compares the plot's required level with the player level; any landType
        // other than 0 or 1 skips every check and passes.
        if (landType == 0) {
            PlotSlot l = farm.findLandById(landId);
            // A missing plot, one already unlocked, and one not active all fail with the same
            // reason 10002.
            if (l == null || l.unlocked || !l.active) {
                putExtra("reason", 10002);
                return false;
            }
            if (l.level > profile.level) {
                putExtra("reason", 10001);
                return false;
            }
            // The price depends only on the plot kind, looked up in GameConfig.
            long price = GameConfig.getInstance().getLandCost(l.kind);
            if (profile.gems < price) {
                putExtra("reason", -2);
                return false;
            }
        } else if (landType == 1) {
            PlotSlot l = farm.findLandByPosition(landIndex);
            if (l == null || l.unlocked || !l.active) {
                putExtra("reason", 10002);
                return false;
            }
            long price = GameConfig.getInstance().getLandCost(l.kind);
            if (profile.gems < price) {
                putExtra("reason", -2);
                return false;
            }
        }
        return true;
    }

    @Override
    public final int applyLocal(Operation earlier, Operation target) {
        Farm farm = (Farm) earlier;
        GameProfile profile = (GameProfile) target;
        int res = unlockLocally(farm, profile);
        return res;
    }

    @Override
    public final int executeRemote(Operation earlier, Operation target) {
        Farm farm = (Farm) earlier;
        GameProfile profile = (GameProfile) target;
        int res = unlockRemotely(farm, profile);
        return res;
    }

    public BuyLandOperation(String ownerIdentify, int landId, int landType, int landIndex, String name, String stamp) {
        super(name, stamp);
        this.landId = landId;
        identify = ownerIdentify;
        this.landType = landType;
        this.landIndex = landIndex;
    }

    private int unlockLocally(Farm farm, GameProfile profile) {
        // The local unlock finds the plot by landId for landType 0, otherwise by landIndex.
        PlotSlot l = landType == 0 ? farm.findLandById(landId) : farm.findLandByPosition(landIndex);
        // spendGems decides the outcome: when it returns true the plot is marked unlocked and 1 is
        // returned, otherwise 0 is returned and the plot is left as it was.
        if (profile.spendGems((long) GameConfig.getInstance().getLandCost(l.kind))) {
            l.unlocked = true;
            return 1;
        }
        return 0;
    }

    private int unlockRemotely(Farm farm, GameProfile profile) {
        RequestParams requestParams = new RequestParams();
        requestParams.action = "land_unlock";
        // The request carries landId, landType and landIndex whichever type is in use.
        requestParams.params = toLandJson(identify, landId);
        Map<String, Object> environmentMap = new HashMap<>();
        // The sync call fills environmentMap, which is read afterwards for the server's "message".
        int syncTaskResult = FarmServerSync.syncOperation(requestParams, environmentMap);
        if (syncTaskResult == 1) {
            unlockLocally(farm, profile);
            FarmManager.InstanceHolder.getInstance();
            FarmManager.saveCurrentFarm(farm);
            if (this.landType == 1) {
                String message = (String) environmentMap.get("message");
                try {
                    // A missing message is parsed as an empty object, so
                    // getJSONObject("land_info") throws and the method returns 4, after the local
                    // unlock and the save have already run.
                    JSONObject json = new JSONObject(message != null ? message : "{}");
                    int serverLandId = json.getJSONObject("land_info").optInt("id");
                    // The field is copied into a local so the lambda posted to the main thread
                    // uses the value as of this call.
                    int capturedLandIndex = this.landIndex;
                    MainThreadUtil.runOnMainThread(() -> notifyLandUnlocked(serverLandId, capturedLandIndex));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return 4;
                }
            }
        }
        return syncTaskResult;
    }

    private static void notifyLandUnlocked(int landId, int landIndex) {
        // The service is looked up by the current user id from UserManager, not by the identify
        // field; if none is registered, no notice is sent.
        FarmGameService farmService = ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, UserManager.getInstance().getUserId());
        if (farmService != null) {
            farmService.unlockLand(landId, landIndex);
        }
    }

    private String toLandJson(String identify, int landId) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", identify);
            json.put("land_id", landId);
            json.put("land_type", landType);
            json.put("land_index", landIndex);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final String toString() {
        return "BuyLandOperation{mLandId=" + landId + ", mLandType=" + landType + ", mLandIndex=" + landIndex + ", mIdentify='" + identify + "'}";
    }
}

/*
 * Harvests the crop from one plot into the player's items, working on a Farm and a GameProfile.
 * checkPrecondition requires an unlocked plot with a crop and free item space. applyLocal harvests
 * at once. executeRemote sends a "receipt" request, retrying while the server reports the crop as
 * not mature, and on a result of 1 it harvests locally and saves the farm through FarmManager.
 * isOwnLand picks the land_type sent to the server.
 */
package com.elverix.gluon.common.service.farmgame.operation;

import com.elverix.gluon.common.service.farmgame.FarmServerSync;
import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.PairTask;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.Farm;
import com.elverix.gluon.feature.game.FarmManager;
import com.elverix.gluon.feature.game.PlotSlot;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReapOperation extends PairTask {
    private String reapUid;
    public int landId;
    public boolean isOwnLand;

    @Override
    public final boolean checkPrecondition(Operation earlier, Operation target) {
        Farm farm = (Farm) earlier;
        GameProfile profile = (GameProfile) target;
        PlotSlot p = farm.findLandById(landId);
        if (p == null || !p.hasCrop() || !p.unlocked) {
            putExtra("reason", -6);
            return false;
        }
        CropItem c = p.crop;
        // The crop is set to full progress and growing type before the space check, so this change
        // stays even when that check then fails with -3.
        c.setProgress(1.0F);
        c.setTypeGrowing();
        // energy serves as the item limit: with energy 20 and 20 items held, the reap fails.
        if (profile.items.size() >= profile.energy) {
            putExtra("reason", -3);
            return false;
        }
        return true;
    }

    @Override
    public final int applyLocal(Operation earlier, Operation target) {
        Farm farm = (Farm) earlier;
        GameProfile profile = (GameProfile) target;
        int res = addReapedGoods(farm, profile);
        return res;
    }

    @Override
    public final int executeRemote(Operation earlier, Operation target) {
        Farm farm = (Farm) earlier;
        GameProfile profile = (GameProfile) target;
        int res = reapRemotely(farm, profile);
        return res;
    }

    public ReapOperation(boolean ownLand, String reapUid, int landId, String name, String stamp) {
        super(name, stamp);
        isOwnLand = ownLand;
        this.reapUid = reapUid;
        this.landId = landId;
        cancelled = true;
    }

    private int addReapedGoods(Farm farm, GameProfile profile) {
        PlotSlot g = farm.findLandById(landId);
        // The crop is taken through harvestCrop using the plot's kind, not its id.
        CropItem t = farm.harvestCrop(g.kind);
        profile.addItem(t);
        return 1;
    }

    private int reapRemotely(Farm farm, GameProfile profile) {
        RequestParams requestParams = new RequestParams();
        requestParams.action = "receipt";
        // modify_time is the plot's expireAt value.
        requestParams.params = toReapJson(reapUid, landId, farm.findLandById(landId).expireAt);
        // At most four requests are made, and the last result is kept; 4 is only the starting
        // value.
        final int MAXIMUM = 4;
        final int DEFAULT = 4;
        int result = DEFAULT;
        Map<String, Object> environmentMap = new HashMap<>(2);
        // while the server reports the crop as not yet mature (-5), wait its remaining time and retry
        for (int i = 0; i < MAXIMUM; i++) {
            result = FarmServerSync.syncOperation(requestParams, environmentMap);
            // Only a result of 4 with reason -5 and a message goes on to retry; any other outcome
            // ends the loop at once.
            if (result != 4 || environmentMap.get("reason") == null || (int) environmentMap.get("reason") != -5 || environmentMap.get("message") == null) {
                break;
            } else {
                try {
                    String message = (String) environmentMap.get("message");
                    JSONObject json = new JSONObject(message);
                    // remain_time is in seconds and the wait is capped at five seconds:
                    // remain_time 3 waits 3000 ms, and remain_time 12 waits 5000 ms.
                    int delay = json.optInt("remain_time", 0) * 1000;
                    // The map is cleared so the next attempt's reason and message are not mixed
                    // with this one's.
                    environmentMap.clear();
                    FileLogger.error("ReapOperation", "reap GOOD MATURE NOTMATURE retry delay=".concat(String.valueOf(delay)));
                    Thread.sleep(Math.min(delay, 5000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // A final result of 4 with reason -9 passes the server's message on as this operation's
        // reason.
        if (result == 4 && environmentMap.get("reason") != null && (int) environmentMap.get("reason") == -9 && environmentMap.get("message") != null) {
            putExtra("reason", environmentMap.get("message"));
        }
        if (result == 1) {
            addReapedGoods(farm, profile);
            FarmManager.InstanceHolder.getInstance();
            FarmManager.saveCurrentFarm(farm);
        }
        return result;
    }

    private String toReapJson(String uid, int landId, long modifyTime) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("land_id", landId);
            json.put("modify_time", modifyTime);
            json.put("land_type", isOwnLand ? 0 : 1);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final String toString() {
        return "ReapOperation{landId=" + landId + ", mReapUid='" + reapUid + "'}";
    }
}

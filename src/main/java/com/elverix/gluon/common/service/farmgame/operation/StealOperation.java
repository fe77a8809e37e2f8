/*
 * Takes a grown crop from another user's plot into the local profile. checkPrecondition checks the
 * plot and the profile's free capacity. executeRemote sends a "receipt" request and, only when the
 * server answers 1, runs the same harvest that applyLocal runs without a server. A -5 answer can
 * lead to one delayed resend. A -9 answer that carries a message is kept in the extras together
 * with its reason, and locally found failures are reported through the "reason" extra.
 */
package com.elverix.gluon.common.service.farmgame.operation;

import com.elverix.gluon.common.service.farmgame.FarmServerSync;
import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.PairTask;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.Farm;
import com.elverix.gluon.feature.game.PlotSlot;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class StealOperation extends PairTask {
    private String mIdentify;
    public int landId;
    /**
     * Owner of the plot, sent as uid in the receipt request.
     */
    private String ownerId;

    @Override
    public final boolean checkPrecondition(Operation operation, Operation operation2) {
        int i;
        Farm farm = (Farm) operation;
        GameProfile gameProfile = (GameProfile) operation2;
        // A null farm fails without any reason extra, unlike the two failures below.
        if (farm == null) {
            return false;
        }
        PlotSlot slot = farm.findLandById(this.landId);
        // A missing, empty or locked plot gives reason -6.
        if (slot == null || !slot.hasCrop() || !slot.unlocked) {
            i = -6;
        } else {
            CropItem item = slot.crop;
            // Once the plot check passes, its crop is marked fully grown and of growing type
            // before the capacity test, so this also happens when the answer turns out to be -3.
            item.setProgress(1.0f);
            item.setTypeGrowing();
            int size = gameProfile.items.size();
            // At least one free place is needed: with energy 10, holding 9 items passes and
            // holding 10 gives -3.
            if (size < gameProfile.energy) {
                return true;
            }
            i = -3;
        }
        putExtra("reason", Integer.valueOf(i));
        return false;
    }

    @Override
    public final int applyLocal(Operation operation, Operation operation2) {
        return collectGoods((Farm) operation, (GameProfile) operation2);
    }

    @Override
    public final int executeRemote(Operation operation, Operation operation2) {
        Farm farm = (Farm) operation;
        GameProfile gameProfile = (GameProfile) operation2;
        RequestParams requestParams = new RequestParams();
        requestParams.action = "receipt";
        PlotSlot findLandById = farm.findLandById(this.landId);
        // The slot is read without a null check, so the plot must still exist; land_index carries
        // the slot's kind and modify_time its expireAt.
        requestParams.params = buildReceiptJson(this.ownerId, this.landId, findLandById.kind, findLandById.crop.getName(), findLandById.expireAt);
        Map<String, Object> hashMap = new HashMap<>(2);
        // This start value is always overwritten, because the loop runs at least once.
        int syncOperation = 4;
        // At most two requests: after a -5 answer with a message, wait its remain_time (capped at 5 s) and send again
        for (int attempt = 0; attempt < 2; attempt++) {
            syncOperation = FarmServerSync.syncOperation(requestParams, hashMap);
            // Any other outcome, or a -5 without a message, ends the loop after the first answer.
            if (syncOperation != 4 || hashMap.get("reason") == null || ((Integer) hashMap.get("reason")).intValue() != -5 || hashMap.get("message") == null) {
                break;
            }
            try {
                // remain_time is in seconds: 3 becomes 3000 ms, and 12 becomes 12000 and is cut to
                // 5000 below; a missing key gives 0, so the resend happens at once.
                int i = new JSONObject((String) hashMap.get("message")).optInt("remain_time", 0) * 1000;
                // Cleared so that the second answer's extras are not mixed with the first.
                hashMap.clear();
                FileLogger.error("StealOperation", "steal GOOD MATURE NOTMATURE retry delay=" + i);
                Thread.sleep((long) Math.min(i, 5000));
            } catch (InterruptedException e) {
                // Restores the interrupt flag and skips the resend, so the -5 result is returned
                // as it is.
                Thread.currentThread().interrupt();
                break;
            } catch (Throwable th) {
                // Other failures, such as a message that is not JSON, are printed and the second
                // request is still sent.
                th.printStackTrace();
            }
        }
        // Only a -9 with a message is exposed through the extras; other server reasons are not
        // copied.
        if (syncOperation == 4 && hashMap.get("reason") != null && ((Integer) hashMap.get("reason")).intValue() == -9 && hashMap.get("message") != null) {
            putExtra("reason", hashMap.get("reason"));
            putExtra("message", hashMap.get("message"));
        }
        // The local harvest happens only after the server confirms with 1.
        if (syncOperation == 1) {
            collectGoods(farm, gameProfile);
        }
        return syncOperation;
    }

    public StealOperation(String str, String str2, int i, String str3, String str4) {
        super(str3, str4);
        this.mIdentify = str;
        this.landId = i;
        this.ownerId = str2;
        this.cancelled = true;
    }

    /**
     * Shared by the local and remote paths: adds whatever harvestCrop returns for the slot's kind
     * and always reports 1. It does not check for a missing slot itself.
     */
    private int collectGoods(Farm farm, GameProfile gameProfile) {
        PlotSlot findLandById = farm.findLandById(this.landId);
        gameProfile.addItem(farm.harvestCrop(findLandById.kind));
        return 1;
    }

    /**
     * Builds the receipt body; returns an empty string if a JSONException occurs.
     */
    private static String buildReceiptJson(String str, int i, int i2, String str2, long j) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("uid", str);
            jSONObject.put("land_id", i);
            jSONObject.put("land_index", i2);
            jSONObject.put("goods_id", str2);
            jSONObject.put("modify_time", j);
            return jSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public final String toString() {
        return "StealOperation{landId=" + this.landId + ", mIdentify='" + this.mIdentify + "', ownerId='" + this.ownerId + '\'' + '}';
    }
}

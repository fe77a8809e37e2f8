/*
 * Buys a number of seeds with gems and adds them to the player's items. checkPrecondition looks up
 * the good in GameConfig and checks the player's level, free item space and gems. applyLocal
 * spends and adds at once. executeRemote sends a "buy" request and does the same only when the
 * sync returns 1. The goods type sent is always 1, set by the constructor.
 */
package com.elverix.gluon.common.service.farmgame.operation;

import com.elverix.gluon.common.service.farmgame.FarmServerSync;
import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;

import org.json.JSONException;
import org.json.JSONObject;

public final class BuySeedOperation extends TypedTask {
    private String seedId;
    private int goodsType;
    private String identify;
    private int seedCount;

    @Override
    public final boolean checkPrecondition(Operation earlier) {
        GameProfile profile = (GameProfile) earlier;
        GoodType p = GameConfig.getInstance().getGoodById(seedId);
        // sortRank is compared with the player level here, and an unknown seed id fails with the
        // same reason 10001.
        if (p == null || p.sortRank > profile.level) {
            putExtra("reason", 10001);
            return false;
        }
        // energy acts as the item limit: with energy 20 and 15 items held, buying 6 needs 21 slots
        // and fails with -3, while buying 5 passes.
        if (profile.energy < seedCount + profile.items.size()) {
            putExtra("reason", -3);
            return false;
        }
        if (p.price * seedCount > profile.gems) {
            putExtra("reason", -2);
            return false;
        }
        return true;
    }

    @Override
    public final int applyLocal(Operation earlier) {
        GameProfile profile = (GameProfile) earlier;
        int res = addSeedsLocally(profile);
        return res;
    }

    @Override
    public final int executeRemote(Operation earlier) {
        GameProfile profile = (GameProfile) earlier;
        RequestParams rq = new RequestParams();
        rq.action = "buy";
        rq.params = buildBuyJson(identify, seedId, goodsType, seedCount);
        int code = FarmServerSync.syncOperation(rq, null);
        if (code == 1) {
            addSeedsLocally(profile);
        }
        return code;
    }

    public BuySeedOperation(String ownerIdentify, String sgn, int cnt, String name) {
        super(name);
        identify = ownerIdentify;
        seedId = sgn;
        goodsType = 1;
        seedCount = cnt;
    }

    private int addSeedsLocally(GameProfile profile) {
        GoodType g = GameConfig.getInstance().getGoodById(seedId);
        g = GoodType.copyAsSeed(g);
        // The price comes from the seed copy of the good; if spendGems returns false, nothing is
        // added and 0 is returned.
        if (profile.spendGems((long) (g.price * seedCount))) {
            for (int i = 0; i < seedCount; i++) {
                // copyAsSeed is called again for each item, so each CropItem gets its own result
                // rather than sharing g.
                profile.addItem(new CropItem(GoodType.copyAsSeed(g)));
            }
            return 1;
        }
        return 0;
    }

    private static String buildBuyJson(String identify, String seedId, int goodsType, int seedCount) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", identify);
            json.put("goods_id", seedId);
            json.put("goods_num", seedCount);
            json.put("goods_type", goodsType);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final String toString() {
        return "BuySeedOperation{mSeedId=" + seedId + ", mSeedCount=" + seedCount + ", mIdentify='" + identify + "'}";
    }
}

/*
 * Sells a number of the player's goods of one kind. checkPrecondition checks that enough matching
 * items exist. applyLocal removes them through consumeItems at once. executeRemote sends a "sell"
 * request and does the same only when the sync returns 1. goodsType 2 selects complete items and
 * any other value selects incomplete ones, both when checking and when consuming. The constructor
 * sets the inherited finished flag.
 */
package com.elverix.gluon.common.service.farmgame.operation;

import android.text.TextUtils;

import com.elverix.gluon.common.service.farmgame.FarmServerSync;
import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SellOperation extends TypedTask {
    private String goodsId;
    private int count;
    private int goodsType;
    private String identify;

    @Override
    public final boolean checkPrecondition(Operation earlier) {
        GameProfile profile = (GameProfile) earlier;
        GoodType g = GameConfig.getInstance().getGoodById(goodsId);
        if (g == null) {
            putExtra("reason", 10000);
            return false;
        }
        // An item matches when its name equals the good's name and its completion state equals
        // matureOnly.
        boolean matureOnly = (goodsType == 2);
        int cnt = count;
        List<CropItem> items = new LinkedList<>();
        for (CropItem c : profile.items) {
            if (!TextUtils.equals(c.getName(), g.name) || c.isComplete() != matureOnly) {
                continue;
            }
            items.add(c);
            // The scan stops once enough items are found, so a larger stock still counts as
            // exactly cnt.
            if (items.size() >= cnt) {
                break;
            }
        }
        // Too few matches fail without a reason: asking for 3 with two matching items returns
        // false. A count of 0 passes only when no item matches, since the first match is added
        // before the size is checked.
        if (items.size() != cnt) {
            return false;
        }
        return true;
    }

    @Override
    public final int applyLocal(Operation earlier) {
        GameProfile profile = (GameProfile) earlier;
        int ret = sellLocally(profile);
        return ret;
    }

    @Override
    public final int executeRemote(Operation earlier) {
        GameProfile profile = (GameProfile) earlier;
        RequestParams requestParams = new RequestParams();
        requestParams.action = "sell";
        requestParams.params = buildSellJson(identify, goodsId, goodsType, count);
        int code = FarmServerSync.syncOperation(requestParams, null);
        if (code == 1) {
            sellLocally(profile);
        }
        return code;
    }

    public SellOperation(String ownerIdentify, String sgn, int type, int qty, String name) {
        super(name);
        goodsId = sgn;
        count = qty;
        goodsType = type;
        identify = ownerIdentify;
        finished = true;
    }

    private int sellLocally(GameProfile profile) {
        GoodType g = GameConfig.getInstance().getGoodById(goodsId);
        // The mature flag follows the same goodsType == 2 rule as the check, and the good is
        // looked up again from GameConfig.
        profile.consumeItems(g, (goodsType == 2), count, true);
        return 1;
    }

    private static String buildSellJson(String identify, String goodsId, int goodsType, int count) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", identify);
            json.put("goods_id", goodsId);
            json.put("goods_type", goodsType);
            json.put("goods_num", count);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final String toString() {
        return "SellOperation{goodsId=" + goodsId + ", count=" + count + ", goodsType=" + goodsType + ", mIdentify='" + identify + "'}";
    }
}

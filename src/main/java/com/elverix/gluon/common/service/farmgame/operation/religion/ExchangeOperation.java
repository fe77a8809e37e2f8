/*
 * A task that trades materials for a religion good. The constructor loads the material recipe for
 * goodId from GameConfig.religionFormulas, executeRemote sends it to the server as the exchange
 * action, and only on a result of 1 does applyExchange add the good and deduct the materials from
 * the GameProfile. applyLocal skips the server and applies the exchange directly. The request body
 * and the local deduction both scale each material's cardCount by count, so the amounts sent and
 * deducted match.
 */
package com.elverix.gluon.common.service.farmgame.operation.religion;

import com.elverix.gluon.common.service.farmgame.FarmServerSync;
import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.common.service.farmgame.operation.RequestParams;
import com.elverix.gluon.feature.deity.blessing.CardInfo;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExchangeOperation extends TypedTask {
    private String              goodId;
    private int                 count;
    /**
     * Each entry names a material by title and the cardCount needed for one exchanged good; it is
     * looked up once in the constructor and shared by buildExchangeJson and applyExchange.
     */
    private List<CardInfo>      religionDataList;

    public ExchangeOperation(String goodId, int count, String message) {
        super(message);
        this.goodId = goodId;
        this.count = count;
        religionDataList = GameConfig.getInstance()
                                     .religionFormulas
                                     .get(this.goodId);
    }

    @Override
    public boolean checkPrecondition(Operation profile) {
        return true;
    }

    @Override
    public int applyLocal(Operation profile) {
        return applyExchange((GameProfile) profile);
    }

    @Override
    public int executeRemote(Operation profile) {
        int        result;
        RequestParams params;
        HashMap<String,Object> responseMap = new HashMap<>();

        params = new RequestParams();
        params.action = "exchange";
        params.params = buildExchangeJson();
        // Any result other than 1 is returned unchanged and leaves the profile untouched;
        // responseMap is filled by the call but not read here.
        result = FarmServerSync.syncOperation(params, responseMap);
        if (result == 1) {
            applyExchange((GameProfile) profile);
        }
        return result;
    }

    /**
     * Adds count exchanged goods as products, then consumes count times each material's
     * cardCount, as the request sends them. Always returns 1.
     */
    private int applyExchange(GameProfile profile) {
        GoodType good = GameConfig.getInstance().getGoodById(goodId);

        for (int i = 0; i < count; i++) {
            profile.addItem(new CropItem(GoodType.copyAsProduct(good)));
        }
        for (CardInfo data : religionDataList) {
            GoodType material = GoodType.copyAsProduct(GameConfig
                    .getInstance().getGoodById(data.title));
            // Materials whose product copy is null are skipped, and nothing is deducted for them.
            if (material != null) {
                profile.consumeItems(material, true, data.cardCount * count, false);
            }
        }
        return 1;
    }

    private String buildExchangeJson() {
        String json = "";

        try {
            JSONArray array = new JSONArray();

            for (int i = 0; i < religionDataList.size(); i++) {
                JSONObject object = new JSONObject();

                object.put("goods_id", String.valueOf(religionDataList.get(i).title));
                // Example: count 3 with a cardCount of 2 sends goods_num 6, the same amount
                // applyExchange deducts.
                object.put("goods_num", religionDataList.get(i).cardCount * count);
                array.put(object);
            }

            JSONObject object = new JSONObject();

            object.put("religion_goods_id", goodId);
            object.put("religion_goods_num", count);
            object.put("material_list", array);

            json = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "ExchangeOperation{" +
                "goodId='" + goodId + '\'' +
                ", religionDataList=" + religionDataList +
                ", count=" + count +
                '}';
    }
}

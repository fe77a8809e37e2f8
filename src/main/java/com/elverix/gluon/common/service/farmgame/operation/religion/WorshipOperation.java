/*
 * A two-operand task that offers one religion good from a player's inventory. checkPrecondition
 * requires the item to be present; applyLocal removes it, awards experience through the
 * UserStateService registered under the identify key, refreshes farm land states when that service
 * reports a change, and spends one stamina. executeRemote first sends a worship request, and only
 * on result 1 does it copy the server message into the task extras and repeat the removal, adding
 * experience with addScore, refreshing land states every time and caching the profile. Both paths
 * return 4 when the item cannot be removed.
 */
package com.elverix.gluon.common.service.farmgame.operation.religion;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.farmgame.FarmServerSync;
import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.PairTask;
import com.elverix.gluon.common.service.farmgame.operation.RequestParams;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.Farm;
import com.elverix.gluon.feature.game.GameConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class WorshipOperation extends PairTask {
    private int religionId;
    private String religionGoodsId;

    private String mIdentify;
    /**
     * Flat experience for players below level 2; higher levels take the gain computed by
     * GameConfig instead.
     */
    private int magicExperience = 60;

    private UserStateService userService;

    public WorshipOperation(String identify, int religionId, String goodsId, String message, String tag) {
        super(message, tag);

        this.mIdentify = identify;
        this.religionId = religionId;
        this.religionGoodsId = goodsId;
        // Resolved once from the ObjectRegistry with identify as the key, and used only by
        // applyLocal.
        this.userService = ObjectRegistry.Holder.get().getWithKey(UserStateService.class, identify);
        this.cancelled = true;
    }

    @Override
    public boolean checkPrecondition(Operation profile, Operation farm) {
        GameProfile      player = (GameProfile) profile;
        return player.findItem(religionId, religionGoodsId) != null;
    }

    @Override
    public int applyLocal(Operation profile, Operation farm) {
        GameProfile player = (GameProfile) profile;
        Farm landFarm = (Farm) farm;

        if (player.removeItem(religionId, religionGoodsId)) {
            long experience;
            // Level and stamina are read before experience is added and before stamina is
            // decremented. Example: level 1 gives 60, while level 5 asks getExpGain with level 5
            // and the current stamina.
            int copyLevel = player.level;

            if (copyLevel < 2) {
                experience = magicExperience;
            } else {
                experience = GameConfig.getInstance().getExpGain(player.level, copyLevel, player.stamina);
            }
            // Land states are refreshed only when updateState returns true, and they use the level
            // read after that update.
            if (userService.updateState(experience)) {
                landFarm.updateLandStates(player.level);
            }
            player.decrementStamina();
        } else {
            // the worshipped goods are not in the inventory
            return 4;
        }
        return 1;
    }

    @Override
    public int executeRemote(Operation profile, Operation farm) {
        GameProfile player = (GameProfile) profile;
        Farm landFarm = (Farm) farm;
        int result;

        RequestParams params = new RequestParams();
        params.action = "worship";
        params.params = buildWorshipJson(mIdentify, religionId, religionGoodsId);

        Map<String, Object> response = new HashMap<>(2);

        result = FarmServerSync.syncOperation(params, response);
        if (result == 1) {
            long experience;

            // The server message is stored before the inventory check, so it is kept even when the
            // result becomes 4.
            putExtra("message", response.get("message"));

            if (player.removeItem(religionId, religionGoodsId)) {
                int copyLevel = player.level;

                if (copyLevel < 2) {
                    experience = magicExperience;
                } else {
                    experience = GameConfig.getInstance().getExpGain(player.level, copyLevel, player.stamina);
                }

                player.addScore(experience);
                landFarm.updateLandStates(player.level);
                player.decrementStamina();
                UserManager.getInstance().cacheUser(player);
            } else {
                // the worshipped goods are not in the inventory
                result = 4;
            }
        }
        return result;
    }

    /**
     * uid carries the identify string passed to the constructor; on a JSONException the stack
     * trace is printed and the empty initial value is returned.
     */
    private static String buildWorshipJson(String uid, int religionId, String religionGoodsId) {
        String json = "";

        try {
            JSONObject object = new JSONObject();

            object.put("uid", uid);
            object.put("religion_id", religionId);
            object.put("religion_goods_id", religionGoodsId);
            json = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "WorshipOperation{" +
                "religionId=" + religionId +
                ", religionGoodsId='" + religionGoodsId + '\'' +
                ", mIdentify='" + mIdentify + '\'' +
                ", magicExperience=" + magicExperience +
                ", userService=" + userService +
                '}';
    }
}

/*
 * Moves farm data between the game and the copy stored for the signed-in user. saveCurrentFarm
 * writes a farm as JSON under the current user id, but only when the farm has no owner or belongs
 * to that user. fillSlots reshapes a farm for display: the stage 0 lands in their order, then five
 * slots of kinds 15 to 19 set to stage 1.
 */
package com.elverix.gluon.feature.game;

import android.text.TextUtils;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.db.UserInfoManager;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据 和 当前地里的数据交互
 */
public final class FarmManager {

    private HashMap<String, Farm> farms = new HashMap<>();

    private FarmManager() {}

    /**
     * Saves only when owner is null or equals the current user id; an empty-string owner passes
     * the first check but fails the second, so it is not saved.
     */
    public static void saveCurrentFarm(Farm farm) {
        if (farm == null) {
            return;
        }

        String userId = UserManager.getInstance().getUserId();

        if (!TextUtils.isEmpty(farm.owner) && !farm.owner.equals(userId)) {
            return;
        }

        if (farm.owner == null || TextUtils.equals(farm.owner, userId)) {
            FileLogger.debug("FarmManager", "saveCurUserFarm farm.getOwner() = " + farm.owner + " , userId = " + userId);
            saveFarm(userId, farm);
        }
    }

    private static void saveFarm(String userId, Farm farm) {
        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        String farmJson = GameJsonParser.farmToJson(farm);
        userInfoManager.saveFarm(userId, farmJson);
    }

    /**
     * 去掉占位土地，补齐全部地块,返回展示的farm
     */
    public static Farm fillSlots(String userId, Farm farm) {
        if (farm == null) {
            return null;
        }

        List<PlotSlot> lands = farm.lands;

        // Lands of any other stage are dropped unless their kind is 15 to 19. landMap keys by
        // kind, so with duplicate kinds the last one wins.
        List<PlotSlot> normalLands = new ArrayList<>();
        Map<Integer, PlotSlot> landMap = new HashMap<>();
        for (PlotSlot slot : lands) {
            landMap.put(slot.kind, slot);
            if (slot.stage == 0) { // 普通花园
                normalLands.add(slot);
            }
        }

        UserStateService userStateService = ObjectRegistry.Holder.get().getWithKey(UserStateService.class, 
            UserManager.getInstance().getUserId());
        List<PlotSlot> fsLands = new ArrayList<>(5);
        // 5个FS农场
        for (int index = 0; index < 5; index++) {
            int kind = 15 + index;
            PlotSlot slot = landMap.get(kind);
            if (slot != null) {
                // there's something in server
            } else { // 服务端没有的地块，自己补齐
                slot = new PlotSlot(kind, "");
                // A slot the server did not send gets an unlock state only on the signed-in user's
                // own farm: active once the friend count reaches GameConfig's requirement for that
                // kind. A friend's farm keeps the new PlotSlot's default.
                if (userId.equals(UserManager.getInstance().getUserId())) {
                    int friendCount = GameConfig.getInstance().getFsLandFriendReward(kind);
                    slot.active = userStateService.getFriendCount(UserManager.getInstance().getUserId()) >= friendCount; // 好友数达到要求则解锁
                }
            }
            // Server slots are forced to stage 1 as well. With 15 ordinary lands the result holds
            // 20, and the five slots sit at positions 15 to 19, where LandListView.setItems puts
            // them in its fourth column.
            slot.stage = 1;
            fsLands.add(slot);
        }
        normalLands.addAll(fsLands);

        // recycle
        lands.clear();
        landMap.clear();
        fsLands.clear();

        // The old list was emptied above and farm now holds the new one, so a caller still holding
        // the old farm.lands sees an empty list; the same Farm object is returned.
        farm.lands = normalLands;
        return farm;
    }

    public static final class InstanceHolder {
        /**
         * Created eagerly when the holder class is loaded.
         */
        private static FarmManager instance = new FarmManager();

        public static FarmManager getInstance() {
            return instance;
        }
    }
}

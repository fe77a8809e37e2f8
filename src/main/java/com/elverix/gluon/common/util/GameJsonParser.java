/*
 * Converts between server JSON and the game's model objects: goods definitions, farm plots with
 * any growing crop, user profiles and blessing records, plus serializers for users and farms.
 * Parsing a plot consults the registry for the current user's profile and friends to decide
 * whether the plot is active, and GameConfig to resolve a crop's goods, so these must be available
 * before parseFarm runs. Missing keys fall back to org.json defaults of 0 or the empty string. A
 * malformed document or a missing required array or object makes the method return null.
 */
package com.elverix.gluon.common.util;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.feature.deity.blessing.BlessingData;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.Farm;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;
import com.elverix.gluon.feature.game.PlotSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameJsonParser {
    /**
     * Copies server keys into fields whose names differ from the keys, so the mapping here, not
     * the field names, defines each value; a null object returns null.
     */
    public static GoodType parseGoods(JSONObject json) {
        if (json == null) return null;

        GoodType goods = new GoodType();
        goods.name = json.optString("id");
        goods.seedName = json.optString("name");
        goods.type = json.optInt("goods_type");
        goods.price = json.optInt("seed_price");
        goods.seedSellPrice = json.optInt("seed_sell_price");
        goods.duration = json.optInt("product_price");
        // Only a positive lifecycle sets growthRate, which leaves the default otherwise and avoids
        // dividing by zero; with lifecycle 3600 the rate is 1/3600.
        if (json.optLong("lifecycle") > 0) {
            goods.growthRate = 1.0f / json.optLong("lifecycle");
        }
        goods.setSeedIcon(json.optString("seed_thumbnail"));
        goods.setGrowIcon(json.optString("grow_thumbnail"));
        goods.setProductIcon(json.optString("product_thumbnail"));
        goods.sortRank = json.optInt("user_level_limit");
        goods.unlockText = json.optString("desc");
        goods.sortLevel = json.optInt("goods_index");
        goods.sellPrice = json.optInt("is_display");
        goods.cost = json.optInt("religion_id");
        return goods;
    }

    /**
     * Builds one plot keyed by land_index and stamped with the given userId, then decides whether
     * it is active and places any crop.
     */
    private static PlotSlot parseFarmLand(String userId, JSONObject json) {
        if (json == null) return null;

        PlotSlot land = new PlotSlot(json.optInt("land_index"), userId);
        land.slotIndex = json.optInt("id");
        land.unlocked = json.optInt("is_own") == 1;
        land.level = json.optInt("level_limit");
        land.expireAt = json.optLong("modify_time");
        land.tag = json.optString("user_id");
        land.stage = json.optInt("land_type");
        land.label = json.optString("sow_uid");
        land.icon = json.optString("uid_avatar");
        land.badge = json.optString("uid_name");
        // Fetches the signed-in user's profile; both the store and the profile are dereferenced,
        // so both must be present.
        GameProfile currentUser = ObjectRegistry.getInstance().get(UserStore.class)
                .getUser(UserManager.getInstance().getUserId());
        int currentUserLevel = currentUser.level;
        // A land is active when owned, or when its owner has reached the level limit
        if (currentUser.userId.equals(json.optString("user_id"))) {
            land.active = land.unlocked || currentUserLevel >= land.level;
        } else {
            // Other plots use the owner's level from the current user's friend list; an owner
            // missing from that list makes the plot inactive.
            GameProfile userInfo = ObjectRegistry.getInstance()
                    .getWithKey(FriendService.class, UserManager.getInstance().getUserId())
                    .getFriend(json.optString("user_id"));
            if (userInfo != null) {
                land.active = land.unlocked || userInfo.level >= land.level;
            } else {
                land.active = false;
            }
        }
        // goods_info is read only when it is present and is an object. Its id is looked up in
        // GameConfig, and the crop is built from a seed copy of that definition.
        if (json.has("goods_info") && json.optJSONObject("goods_info") != null) {
            GoodType goods = GameConfig.getInstance()
                    .getGoodById(json.optJSONObject("goods_info").optString("id"));
            CropItem cropItem = new CropItem(GoodType.copyAsSeed(goods));
            // modify_time is multiplied by 1000 before being subtracted from ServerTime.now(), and
            // the next step divides the difference by 1000 again.
            cropItem.timestamp = json.optLong("modify_time") * 1000;
            float percent = ServerTime.now() - cropItem.timestamp;
            // Progress is growthRate times the difference over 1000, capped at 1. With growthRate
            // 1/3600, a difference of 1800000 gives 0.5, and 7200000 gives 2, which is capped to
            // 1.0.
            float progress = (float) (goods.growthRate * percent / 1000);
            cropItem.setProgress(progress > 1.0f ? 1.0f : progress);
            land.tryPlace(cropItem);
        }
        return land;
    }

    /**
     * Both farm_info and farm_fs must exist as arrays, or the JSONException path returns null;
     * entries that are not objects come back null and are skipped.
     */
    public static Farm parseFarm(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Farm farm = new Farm();
            List<PlotSlot> slots = new ArrayList<PlotSlot>();
            JSONArray landsArray = jsonObject.getJSONArray("farm_info");
            if (landsArray.length() > 0) {
                for (int i = 0; i < landsArray.length(); i++) {
                    // Each plot receives farm.farmName as its user id, taken from the freshly
                    // constructed Farm.
                    PlotSlot subLand = parseFarmLand(farm.farmName, landsArray.optJSONObject(i));
                    if (subLand != null) {
                        slots.add(subLand);
                    }
                }
            }

            landsArray = jsonObject.getJSONArray("farm_fs");
            if (landsArray.length() > 0) {
                for (int i = 0; i < landsArray.length(); i++) {
                    PlotSlot subLand = parseFarmLand(farm.farmName, landsArray.optJSONObject(i));
                    if (subLand != null) {
                        slots.add(subLand);
                    }
                }
            }
            // Orders the merged plots by kind ascending; the sort is stable, so plots of equal
            // kind keep their farm_info-then-farm_fs order.
            Collections.sort(slots, (s1, s2) -> Integer.compare(s1.kind, s2.kind));
            farm.lands = slots;
            return farm;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the string is not a JSON object; absent keys leave "" or 0 in the profile.
     */
    public static GameProfile parseUser(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            GameProfile user = new GameProfile();
            user.sessionId = jsonObject.optString("short_id");
            user.userId = jsonObject.optString("user_id");
            user.token = jsonObject.optString("token");
            user.setTitle(jsonObject.optString("username"));
            user.setUid(jsonObject.optString("avatar"));
            user.channel = jsonObject.optString("phone");
            user.icon = jsonObject.optString("country");
            user.avatar = jsonObject.optString("birthday");
            user.version = jsonObject.optString("location");
            user.country = jsonObject.optString("client_id");
            user.language = jsonObject.optString("open_id");
            user.locale = jsonObject.optString("religion_id");
            user.extra = jsonObject.optString("utdid");
            user.exp = jsonObject.optInt("login_type");
            user.mapLevel = jsonObject.optInt("gender");
            user.setLevel(jsonObject.optInt("user_level"));
            user.setScore(jsonObject.optLong("user_exp"));
            user.setEnergy(jsonObject.optInt("warehouse_limit"));
            user.setGems(jsonObject.optLong("coin"));
            user.stage = jsonObject.optInt("relation");
            user.stars = jsonObject.optInt("is_new");
            user.combo = jsonObject.optInt("is_farm_reap");
            user.setStamina(jsonObject.optInt("stamina"));
            user.mode = jsonObject.optInt("friend_num");
            user.rank = jsonObject.optInt("related_num");
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes keys that mirror parseUser except is_new, is_farm_reap and friend_num, so those
     * fields read 0 after a round trip. A JSONException is printed and the partly filled object is
     * returned.
     */
    public static String userToJson(GameProfile user) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", user.userId);
            json.put("short_id", user.sessionId);
            json.put("username", user.title);
            json.put("token", user.token);
            json.put("avatar", user.uid);
            json.put("phone", user.channel);
            json.put("country", user.icon);
            json.put("birthday", user.avatar);
            json.put("location", user.version);
            json.put("client_id", user.country);
            json.put("open_id", user.language);
            json.put("religion_id", user.locale);
            json.put("utdid", user.extra);
            json.put("login_type", user.exp);
            json.put("gender", user.mapLevel);
            json.put("user_level", user.level);
            json.put("user_exp", user.score);
            json.put("warehouse_limit", user.energy);
            json.put("coin", user.gems);
            json.put("relation", user.stage);
            json.put("stamina", user.stamina);
            json.put("related_num", user.rank);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * goods_info carries only the crop name and its timestamp; a null crop yields null.
     */
    private static JSONObject goodsToJson(CropItem crop) {
        if (crop == null) return null;

        JSONObject json = new JSONObject();
        try {
            json.put("id", crop.getName());
            json.put("modify_time", crop.timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String farmToJson(Farm farm) {
        // A null farm or an empty plot list serializes as an empty string rather than as empty
        // arrays.
        if (farm == null || farm.lands == null || farm.lands.isEmpty()) return "";
        JSONArray farm_info = new JSONArray();
        JSONArray farm_fs = new JSONArray();
        for (PlotSlot land : farm.lands) {
            // Plots without a positive slot index are skipped. Only stage 0 (farm_info) and stage
            // 1 (farm_fs) are written, and any other stage is dropped.
            if (land.slotIndex <= 0) continue;
            JSONObject jsonObject = landToJson(land);
            if (jsonObject == null) continue;
            if (land.stage == 0) {
                farm_info.put(jsonObject);
            } else if (land.stage == 1) {
                farm_fs.put(jsonObject);
            }
        }
        // The wrapper is concatenated by hand around the two array strings, giving
        // {"farm_info":[...],"farm_fs":[...]}.
        StringBuffer jsonBuffer = new StringBuffer();
        jsonBuffer.append("{")
                .append("\"farm_info\":").append(farm_info.toString()).append(",")
                .append("\"farm_fs\":").append(farm_fs.toString())
                .append("}");
        return jsonBuffer.toString();
    }

    /**
     * Writes the active flag under "unlocked" beside is_own, a key parseFarmLand does not read. A
     * JSONException returns null, and farmToJson then skips the plot.
     */
    private static JSONObject landToJson(PlotSlot land) {
        if (land == null) return null;
        try {
            JSONObject json = new JSONObject();
            json.put("id", land.slotIndex);
            json.put("land_index", land.kind);
            json.put("is_own", land.unlocked ? 1 : 0);
            json.put("unlocked", land.active ? 1 : 0);
            json.put("modify_time", land.expireAt);
            json.put("user_id", land.tag);
            json.put("level_limit", land.level);
            json.put("land_type", land.stage);
            json.put("sow_uid", land.label);
            json.put("uid_avatar", land.icon);
            if (land.crop != null) {
                json.put("goods_info", goodsToJson(land.crop));
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requires religion_text_info, religion_card_info and its card_img string; any of these
     * missing throws and returns null, while the other keys fall back to 0 or "". modify_time is
     * multiplied by 1000 into the timestamp.
     */
    public static BlessingData parseBlessing(JSONObject json) {
        try {
            JSONObject religionInfo = json.getJSONObject("religion_text_info");
            BlessingData data = new BlessingData();
            BlessingData.BlessingContent contentInfo = new BlessingData.BlessingContent();
            contentInfo.id = religionInfo.optInt("religion_id");
            contentInfo.timestamp = json.optLong("modify_time") * 1000;
            contentInfo.message = religionInfo.optString("religion_text");
            data.content = contentInfo;
            JSONObject cardInfo = json.getJSONObject("religion_card_info");
            BlessingData.DeityInfo deityInfo = new BlessingData.DeityInfo();
            deityInfo.name = cardInfo.getString("card_img");
            data.deity = deityInfo;
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Stand-in server paths of the farm game service (FarmServerSync, the operations, GameConfigSync):
 * operate/set (action + data: sow, receipt, buy, sell, land_unlock, warehouse_unlock, worship,
 * exchange, receive), farm/getfarminfo, warehouse/getlist, user/ef, rank/uminigameranking,
 * gaming/config (the plain src/main/assets/default_farm.json the client also ships; system
 * property gluon.assets names another assets folder) and religion/queryformula.
 *
 * It keeps per user, in GameServer.state, the farm ("farm.<uid>": farm_info and farm_fs lands),
 * the warehouse ("warehouse.<uid>": seed/product/religion goods id -> count) and the temporary
 * gifts ("temp.<uid>"), and the user in GameServer.users (user() gives a new user's fields;
 * SocialPaths answers user/detail with that record and the viewer's relation). An action only
 * records what it is sent (a crop planted, a good moved, a land owned); the game rules (prices,
 * experience, capacity) are the client's. It refuses what its own records make impossible:
 * sowing a planted land (-4), reaping an empty land (-6, with last_uid), spending goods it does
 * not hold (-4). A receipt on another user's land counts a steal ("steals.<thief>.<owner>",
 * MainPaths' friend/versus reads it); a worship is recorded and blessed by DeityPaths.worship.
 * Tests put data with user(), farm(), warehouse() and addGoods().
 */
package com.elverix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

public final class FarmPaths {

    /** Normal lands of a new farm; the first OWNED_LANDS are owned. */
    static final int LANDS = 15;
    static final int OWNED_LANDS = 4;

    public static void register(GameServer s) {
        s.route("gaming/config", req -> {
            JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("gluon.assets", "src/main/assets"), "default_farm.json")),
                    StandardCharsets.UTF_8));
            config.put("config_timestamp", System.currentTimeMillis() / 1000);
            return config;
        });
        s.route("religion/queryformula", req -> {
            JSONArray formulas = new JSONArray();
            String[][] pairs = {{"8", "1"}, {"9", "2"}, {"10", "3"}, {"12", "4"}, {"13", "5"}};
            for (String[] pair : pairs) {
                formulas.put(new JSONObject().put("religion_goods_id", pair[0]).put("material_factor",
                        new JSONArray().put(new JSONObject().put("goods_id", pair[1]).put("goods_num", 2))));
            }
            return new JSONObject().put("religion_formula", formulas);
        });
        s.route("farm/getfarminfo", req -> {
            JSONObject farm = farm(s, req.param("uid"));
            return new JSONObject(farm.toString());
        });
        s.route("warehouse/getlist", req -> {
            String uid = req.param("uid");
            JSONObject stock = warehouse(s, uid);
            JSONObject answer = new JSONObject();
            for (String kind : new String[]{"seed", "product", "religion"}) {
                JSONArray list = new JSONArray();
                JSONObject goods = stock.getJSONObject(kind);
                for (Iterator<String> it = goods.keys(); it.hasNext(); ) {
                    String id = it.next();
                    list.put(new JSONObject().put("goods_info", new JSONObject().put("id", id))
                            .put("goods_num", goods.getInt(id)));
                }
                answer.put(kind, list);
            }
            return new JSONObject().put("warehouse", answer).put("temp", temp(s, uid));
        });
        s.route("user/ef", req -> {
            JSONObject user = user(s, req.userId());
            int gold = req.intParam("wt", 0) * req.intParam("op", 0);
            user.put("coin", user.optLong("coin") + gold);
            return null;
        });
        s.route("rank/uminigameranking", req -> {
            s.state.put("ranking." + req.param("game_type") + "." + req.userId(), req.intParam("ranking", 0));
            return null;
        });
        s.route("operate/set", req -> operate(s, req.userId(), req.param("action"),
                new JSONObject(req.param("data", "{}"))));
    }

    private static Object operate(GameServer s, String me, String action, JSONObject data) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject user = user(s, me);
        switch (action) {
            case "sow": {
                JSONObject land = land(s, data.getString("uid"), data.getInt("land_id"));
                if (land.has("goods_info")) {
                    throw new GameServer.ApiError(-4, "land is planted");
                }
                take(s, me, "seed", data.getString("goods_id"), 1);
                land.put("goods_info", new JSONObject().put("id", data.getString("goods_id")));
                land.put("modify_time", now).put("sow_uid", me).put("uid_name", user.optString("username"));
                user.put("stamina", Math.max(0, user.optInt("stamina") - 1));
                return new JSONObject().put("modify_time", now).put("stamina", user.optInt("stamina"));
            }
            case "receipt": {
                JSONObject land = land(s, data.getString("uid"), data.getInt("land_id"));
                if (!land.has("goods_info")) {
                    throw new GameServer.ApiError(-6, new JSONObject().put("last_uid", land.optString("last_uid")).toString());
                }
                addGoods(s, me, "product", land.getJSONObject("goods_info").getString("id"), 1);
                if (!data.getString("uid").equals(me)) {
                    s.state.merge("steals." + me + "." + data.getString("uid"), 1, (a, b) -> (Integer) a + (Integer) b);
                }
                land.remove("goods_info");
                land.put("last_uid", me).put("modify_time", now);
                return new JSONObject();
            }
            case "buy":
                addGoods(s, me, "seed", data.getString("goods_id"), data.getInt("goods_num"));
                return new JSONObject();
            case "sell":
                take(s, me, data.getInt("goods_type") == 2 ? "product" : "seed", data.getString("goods_id"),
                        data.getInt("goods_num"));
                return new JSONObject();
            case "land_unlock": {
                String owner = data.optString("uid", me);
                if (data.optInt("land_type") == 1) {
                    JSONArray fs = farm(s, owner).getJSONArray("farm_fs");
                    int id = 1000 + data.getInt("land_index");
                    fs.put(newLand(owner, id, data.getInt("land_index"), 1, true, 0));
                    return new JSONObject().put("land_info", new JSONObject().put("id", id));
                }
                land(s, owner, data.getInt("land_id")).put("is_own", 1);
                return new JSONObject();
            }
            case "warehouse_unlock":
                user.put("warehouse_limit", user.optInt("warehouse_limit") + data.getInt("unlock_size"));
                return new JSONObject();
            case "worship":
                take(s, me, "religion", data.getString("religion_goods_id"), 1);
                user.put("stamina", Math.max(0, user.optInt("stamina") - 1));
                return DeityPaths.worship(s, me, data.optInt("religion_id"));
            case "exchange": {
                JSONArray materials = data.getJSONArray("material_list");
                for (int i = 0; i < materials.length(); i++) {
                    JSONObject m = materials.getJSONObject(i);
                    take(s, me, "product", m.getString("goods_id"), m.getInt("goods_num"));
                }
                addGoods(s, me, "religion", data.getString("religion_goods_id"), data.getInt("religion_goods_num"));
                return new JSONObject();
            }
            case "receive": {
                JSONArray temp = temp(s, me);
                for (int i = 0; i < temp.length(); i++) {
                    JSONObject record = temp.getJSONObject(i);
                    if (record.getInt("record_id") == data.getInt("record_id")) {
                        temp.remove(i);
                        addGoods(s, me, "product", record.getString("goods_id"), record.getInt("goods_num"));
                        return new JSONObject();
                    }
                }
                throw new GameServer.ApiError(-4, "no such record");
            }
            default:
                throw new GameServer.ApiError(-1, "unknown action " + action);
        }
    }

    /** The user record, with the fields a new user has until something sets them. */
    public static JSONObject user(GameServer s, String uid) throws Exception {
        JSONObject user = s.user(uid);
        synchronized (user) {
            if (!user.has("user_id")) {
                user.put("user_id", uid).put("user_level", 0).put("user_exp", 0).put("coin", 0)
                        .put("warehouse_limit", 18).put("stamina", 100).put("friend_num", 0);
            }
        }
        return user;
    }

    /** The farm of uid: LANDS normal lands (ids 1..LANDS), the first OWNED_LANDS owned. */
    public static synchronized JSONObject farm(GameServer s, String uid) throws Exception {
        JSONObject farm = (JSONObject) s.state.get("farm." + uid);
        if (farm == null) {
            JSONArray lands = new JSONArray();
            for (int i = 0; i < LANDS; i++) {
                lands.put(newLand(uid, i + 1, i, 0, i < OWNED_LANDS, i < OWNED_LANDS ? 0 : i - OWNED_LANDS + 1));
            }
            farm = new JSONObject().put("farm_info", lands).put("farm_fs", new JSONArray());
            s.state.put("farm." + uid, farm);
        }
        return farm;
    }

    /** Goods by kind (seed, product, religion): goods id -> count. */
    public static synchronized JSONObject warehouse(GameServer s, String uid) throws Exception {
        JSONObject stock = (JSONObject) s.state.get("warehouse." + uid);
        if (stock == null) {
            stock = new JSONObject().put("seed", new JSONObject()).put("product", new JSONObject())
                    .put("religion", new JSONObject());
            s.state.put("warehouse." + uid, stock);
        }
        return stock;
    }

    /** Gifts waiting in the temporary warehouse: record_id, goods_id, goods_num, ts, uid_name, uid_avatar. */
    public static synchronized JSONArray temp(GameServer s, String uid) {
        return (JSONArray) s.state.computeIfAbsent("temp." + uid, k -> new JSONArray());
    }

    public static synchronized void addGoods(GameServer s, String uid, String kind, String id, int count)
            throws Exception {
        JSONObject goods = warehouse(s, uid).getJSONObject(kind);
        goods.put(id, goods.optInt(id) + count);
    }

    private static synchronized void take(GameServer s, String uid, String kind, String id, int count)
            throws Exception {
        JSONObject goods = warehouse(s, uid).getJSONObject(kind);
        if (goods.optInt(id) < count) {
            throw new GameServer.ApiError(-4, "not enough goods " + id);
        }
        if (goods.optInt(id) == count) {
            goods.remove(id);
        } else {
            goods.put(id, goods.optInt(id) - count);
        }
    }

    private static JSONObject land(GameServer s, String owner, int landId) throws Exception {
        JSONObject farm = farm(s, owner);
        for (String key : new String[]{"farm_info", "farm_fs"}) {
            JSONArray lands = farm.getJSONArray(key);
            for (int i = 0; i < lands.length(); i++) {
                if (lands.getJSONObject(i).getInt("id") == landId) {
                    return lands.getJSONObject(i);
                }
            }
        }
        throw new GameServer.ApiError(-4, "no land " + landId);
    }

    private static JSONObject newLand(String owner, int id, int index, int type, boolean own, int level)
            throws Exception {
        return new JSONObject().put("id", id).put("land_index", index).put("land_type", type)
                .put("is_own", own ? 1 : 0).put("level_limit", level).put("user_id", owner)
                .put("modify_time", 0);
    }
}

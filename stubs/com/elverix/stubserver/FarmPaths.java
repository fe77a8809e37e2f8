/*
 * Stand-in server paths of the farm game service (FarmServerSync, the operations, GameConfigSync):
 * operate/set (action + data: sow, receipt, buy, sell, land_unlock, warehouse_unlock, worship,
 * exchange, receive), farm/getfarminfo, warehouse/getlist, user/ef, rank/uminigameranking,
 * gaming/config (the plain src/main/assets/default_farm.json the client also ships; system
 * property gluon.assets names another assets folder) and religion/queryformula.
 *
 * It keeps per user, in GameServer.state, the farm ("farm.<uid>": farm_info and farm_fs lands),
 * the warehouse ("warehouse.<uid>": seed/product/religion goods id -> count) and the temporary
 * gifts ("temp.<uid>"), and the user in GameServer.users (user() gives a new user's fields,
 * newUser() also the starting seeds; SocialPaths answers user/detail with that record and the
 * viewer's relation). An action records what it is sent (a crop planted, a good moved, a land
 * owned) and keeps the user's gold, experience and level as the client computes them from the
 * served config: buy, sell, land_unlock and warehouse_unlock pay or earn their prices, a sow or a
 * worship earns experience, and the level follows GameConfig.getExpForLevel. Stamina grows as the
 * client's hourly alarm grows it ("stamina_time" holds when it was last counted). A user reaching
 * level 2 gets a friend request from the config's robot, whose farm starts with ripe crops. It
 * refuses what its own records make impossible: sowing a planted land (-4), reaping an empty land
 * (-6, with last_uid), spending goods it does not hold (-4) or gold it does not have (-2). A
 * receipt on another user's land counts a steal ("steals.<thief>.<owner>", MainPaths'
 * friend/versus reads it) and tells the owner (MessagePaths); a worship is recorded and blessed by
 * DeityPaths.worship. A mini-game rank keeps each user's best score. The config lists one served
 * placeholder tone as every deity's music. Tests put data with user(), farm(), warehouse() and
 * addGoods().
 */
package com.elverix.stubserver;

import com.elverix.gluon.common.util.ExpressionEvaluator;
import com.elverix.gluon.feature.game.GameConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Iterator;

public final class FarmPaths {

    /** Normal lands of a new farm; the first OWNED_LANDS are owned. */
    static final int LANDS = 15;
    static final int OWNED_LANDS = 5;
    /** A new user's gold, and the seeds (of the first good) for the guide's first five lands. */
    static final int START_COIN = 100;
    static final int START_SEEDS = 5;
    static final String MUSIC = "deity_music.wav";

    public static void register(GameServer s) {
        s.route("gaming/config", req -> {
            JSONObject config = config();
            config.put("config_timestamp", System.currentTimeMillis() / 1000);
            String music = s.putFile(MUSIC, tone());
            JSONArray deities = new JSONArray(asset("default_deity.json"));
            JSONArray tracks = new JSONArray();
            for (int i = 0; i < deities.length(); i++) {
                tracks.put(new JSONObject().put("religion_id", deities.getJSONObject(i).getInt("id"))
                        .put("religion_music", music));
            }
            return config.put("religion_music_list", tracks);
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
            s.state.merge("ranking." + req.param("game_type") + "." + req.userId(), req.intParam("ranking", 0),
                    (a, b) -> Math.max((Integer) a, (Integer) b));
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
                int rank = good(data.getString("goods_id")).optInt("user_level_limit");
                addExp(s, user, expGain(user.optInt("user_level"), rank, user.optInt("stamina")));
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
                String crop = land.getJSONObject("goods_info").getString("id");
                JSONObject good = good(crop);
                addGoods(s, me, "product", crop, 1);
                if (!data.getString("uid").equals(me)) {
                    s.state.merge("steals." + me + "." + data.getString("uid"), 1, (a, b) -> (Integer) a + (Integer) b);
                    MessagePaths.notify(s, data.getString("uid"), me, MessagePaths.FARM,
                            "stole your " + good.optString("name"), new JSONObject()
                                    .put("product_thumbnail", good.optString("product_thumbnail"))
                                    .put("goods_info_id", crop).put("land_id", land.getInt("id")));
                }
                land.remove("goods_info");
                land.put("last_uid", me).put("modify_time", now);
                return new JSONObject();
            }
            case "buy":
                pay(user, (long) good(data.getString("goods_id")).getInt("seed_price") * data.getInt("goods_num"));
                addGoods(s, me, "seed", data.getString("goods_id"), data.getInt("goods_num"));
                return new JSONObject();
            case "sell": {
                boolean products = data.getInt("goods_type") == 2;
                take(s, me, products ? "product" : "seed", data.getString("goods_id"), data.getInt("goods_num"));
                JSONObject good = good(data.getString("goods_id"));
                pay(user, -(long) data.getInt("goods_num") * good.getInt(products ? "product_price" : "seed_sell_price"));
                return new JSONObject();
            }
            case "land_unlock": {
                String owner = data.optString("uid", me);
                int index = data.getInt("land_index");
                pay(user, evaluate(config().getString(index >= LANDS ? "fs_land_price_func" : "land_func"), index));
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
                pay(user, (long) evaluate(config().getString("warehouse_func"), user.optInt("user_level"))
                        * data.getInt("unlock_size"));
                user.put("warehouse_limit", user.optInt("warehouse_limit") + data.getInt("unlock_size"));
                return new JSONObject();
            case "worship":
                take(s, me, "religion", data.getString("religion_goods_id"), 1);
                // the client's WorshipOperation: a fixed 60 below level 2, else the gain of no level difference
                int level = user.optInt("user_level");
                addExp(s, user, level < 2 ? 60 : expGain(level, level, user.optInt("stamina")));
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

    /**
     * The user record, with the fields a new user has until something sets them (the experience
     * that level 1 begins at), its stamina grown since it was last read.
     */
    public static JSONObject user(GameServer s, String uid) throws Exception {
        JSONObject user = s.user(uid);
        synchronized (user) {
            long now = System.currentTimeMillis() / 1000;
            if (!user.has("user_id")) {
                user.put("user_id", uid).put("user_level", 1).put("user_exp", GameConfig.getExpForLevel(1))
                        .put("coin", START_COIN).put("warehouse_limit", 18).put("stamina", 100).put("friend_num", 0);
            }
            // as the client's hourly alarm (StaminaGrowOperation): 3 at each hour that begins, up to 100
            long hours = now / 3600 - user.optLong("stamina_time", now) / 3600;
            if (hours > 0 && user.optInt("stamina") < 100) {
                user.put("stamina", (int) Math.min(100, user.optInt("stamina") + 3 * hours));
            }
            user.put("stamina_time", now);
        }
        return user;
    }

    /** A user that a login creates: the record user() gives and the starting seeds. */
    public static JSONObject newUser(GameServer s, String uid) throws Exception {
        JSONObject user = user(s, uid);
        addGoods(s, uid, "seed", config().getJSONArray("goods_info_list").getJSONObject(0).getString("id"), START_SEEDS);
        return user;
    }

    /** The served config: the plain default_farm.json of the assets folder. */
    static JSONObject config() throws Exception {
        return new JSONObject(asset("default_farm.json"));
    }

    private static String asset(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("gluon.assets", "src/main/assets"), name)),
                StandardCharsets.UTF_8);
    }

    /** The config's good of this id. */
    private static JSONObject good(String id) throws Exception {
        JSONArray goods = config().getJSONArray("goods_info_list");
        for (int i = 0; i < goods.length(); i++) {
            if (goods.getJSONObject(i).getString("id").equals(id)) {
                return goods.getJSONObject(i);
            }
        }
        throw new GameServer.ApiError(10000, "no good " + id);
    }

    private static int evaluate(String formula, int x) {
        return ExpressionEvaluator.evaluate(formula, Collections.singletonMap("x", x));
    }

    /** Takes the price from the user's gold (a negative price pays the user); -2 when the gold is short. */
    private static void pay(JSONObject user, long price) throws Exception {
        if (user.optLong("coin") < price) {
            throw new GameServer.ApiError(-2, "not enough coin");
        }
        user.put("coin", user.optLong("coin") - price);
    }

    /**
     * The experience of an action as GameConfig.getExpGain computes it: act_exp through the
     * level_exp_func range of the level difference, then, unless that gave 1, through the
     * stamina_exp_func range of the stamina.
     */
    private static int expGain(int level, int rank, int stamina) throws Exception {
        JSONObject config = config();
        int exp = range(config.getString("level_exp_func"), level - rank, config.getInt("act_exp"), 1);
        return exp == 1 ? exp : range(config.getString("stamina_exp_func"), stamina, exp, exp);
    }

    private static int range(String ranges, int value, int x, int otherwise) throws Exception {
        JSONObject formulas = new JSONObject(ranges);
        for (Iterator<String> it = formulas.keys(); it.hasNext(); ) {
            String key = it.next();
            GameConfig.FormulaRange range = GameConfig.FormulaRange.parse(key, formulas.getString(key));
            if (range.matches(value)) {
                return range.evaluate(Collections.singletonMap("x", x));
            }
        }
        return otherwise;
    }

    /** Adds the experience and the levels it reaches; reaching level 2, the robot asks to be friends. */
    private static void addExp(GameServer s, JSONObject user, long exp) throws Exception {
        long total = user.optLong("user_exp") + exp;
        int level = user.optInt("user_level");
        while (total >= GameConfig.getExpForLevel(level + 1)) {
            level++;
        }
        if (user.optInt("user_level") < 2 && level >= 2) {
            JSONObject robot = user(s, config().getString("default_robot_id"));
            if (robot.optString("username").isEmpty()) {
                robot.put("username", "Farm Helper");
            }
            SocialPaths.request(s, robot.getString("user_id"), user.getString("user_id"), "Hello! Let's be farm friends.");
        }
        user.put("user_exp", total).put("user_level", level);
    }

    /** One second of a plain 440 Hz tone, 8 kHz 8-bit mono WAV: the placeholder deity music. */
    private static byte[] tone() {
        int rate = 8000;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        ascii(wav, "RIFF");
        le(wav, 36 + rate, 4);
        ascii(wav, "WAVEfmt ");
        le(wav, 16, 4);
        le(wav, 1, 2);
        le(wav, 1, 2);
        le(wav, rate, 4);
        le(wav, rate, 4);
        le(wav, 1, 2);
        le(wav, 8, 2);
        ascii(wav, "data");
        le(wav, rate, 4);
        for (int i = 0; i < rate; i++) {
            wav.write(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return wav.toByteArray();
    }

    private static void ascii(ByteArrayOutputStream out, String text) {
        for (char c : text.toCharArray()) {
            out.write(c);
        }
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    /** The farm of uid: LANDS normal lands (ids 1..LANDS), the first OWNED_LANDS owned. */
    public static synchronized JSONObject farm(GameServer s, String uid) throws Exception {
        JSONObject farm = (JSONObject) s.state.get("farm." + uid);
        if (farm == null) {
            JSONArray lands = new JSONArray();
            boolean robot = uid.equals(config().getString("default_robot_id"));
            for (int i = 0; i < LANDS; i++) {
                JSONObject land = newLand(uid, i + 1, i, 0, i < OWNED_LANDS, i < OWNED_LANDS ? 0 : i - OWNED_LANDS + 1);
                if (robot && i < OWNED_LANDS) {
                    // sown long ago: ripe for a visiting new friend to steal
                    land.put("goods_info", new JSONObject().put("id", "1")).put("sow_uid", uid)
                            .put("modify_time", System.currentTimeMillis() / 1000 - 86400);
                }
                lands.put(land);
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

/*
 * Holds the farm game's tunable rules and catalogs in one process-wide instance: cost, capacity
 * and reward formulas evaluated per level with cached results, experience curves, the goods
 * catalog, deities and religion formulas. loadConfig and loadReligionFormula fill the fields from
 * saved preferences, with a bundled asset as fallback for the main config, and GameConfigSync
 * calls them again after saving fresh server data. Each formula getter binds x to its argument,
 * evaluates the expression string, caches the result and falls back to a fixed number if
 * evaluation throws. Deities are loaded lazily from a bundled asset, and their music is scheduled
 * for download at most once per process.
 */
package com.elverix.gluon.feature.game;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.uc.gluon.R;
import com.elverix.framework.utils.HashUtils;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.network.FileDownloader;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.service.farmgame.item.FarmItem;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.ExpressionEvaluator;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.common.util.ResourceUtils;
import com.elverix.gluon.feature.deity.blessing.CardInfo;
import com.elverix.gluon.feature.othergames.GameStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存放游戏配置，可以动态调整
 */
public class GameConfig {
    /**
     * Read without locking in getInstance, so volatile makes a fully constructed instance visible
     * to other threads.
     */
    private static volatile GameConfig instance;

    //仓库
    private String warehouseFunc = "250";
    /**
     * Keyed by formula text plus level, so a changed formula yields new keys instead of old
     * results; guarded by synchronizing on the map itself.
     */
    private final Map<String, Integer> warehouseCache = new HashMap<>();

    /**
     * Default capacity formula; with x = 8 it gives (8/4)*2+18 = 22, which is then capped by
     * warehouseMax.
     */
    private String warehouseNumLimitFunc = "(x/4)*2+18";
    private final Map<String, Integer> warehouseNumLimitCache = new HashMap<>();

    //土地
    private int warehouseMax = 50;
    /**
     * Base experience passed as x into the level-difference formulas in getExpGain.
     */
    private int actExp = 4;
    /**
     * Default land expansion cost; 6 plots cost (6-4)*2000 = 4000. Only sizes below 15 use it.
     */
    private String landFunc = "(x-4)*2000";
    private final Map<String, Integer> landCache = new HashMap<>();
    public int adCoins = 100;
    public int deityDefaultRankType = 2;
    /**
     * Empty until loadConfig parses levelExpFunc, so getExpGain returns 1 before the first load.
     * Copy-on-write lets getExpGain iterate while loadConfig clears and refills it without a
     * ConcurrentModificationException.
     */
    private List<FormulaRange> levelExpRanges = new CopyOnWriteArrayList<>();
    /**
     * JSON object mapping interval keys to formulas, parsed by FormulaRange.parse with x = actExp;
     * also the fallback when the config lacks level_exp_func.
     */
    private String levelExpFunc = "{\n" +
            "        \"(,3]\": \"x\",\n" +
            "        \"(3,6]\": \"x/2\",\n" +
            "        \"(6,]\": \"1\"\n" +
            "    }";
    /**
     * Ranges over stamina whose formulas rescale the level-based experience, with x being that
     * experience.
     */
    private List<FormulaRange> staminaExpRanges = new CopyOnWriteArrayList<>();
    /**
     * Default: stamina at or below 0 gives 1, above 0 up to 80 keeps the value, above 80 up to 100
     * doubles it.
     */
    private String staminaExpFunc = "{\n" +
            "        \"(,0]\": \"1\",\n" +
            "        \"(0,80]\": \"x\",\n" +
            "        \"(80,100]\": \"x*2\"\n" +
            "    }";
    //朋友的土地
    private final SparseIntArray fsLandFriendCache = new SparseIntArray();
    /**
     * Unlike the map caches, these are keyed by level or size alone, without the formula text.
     */
    private final SparseIntArray fsLandPriceCache = new SparseIntArray();
    /**
     * Default friend-help reward; level 20 pays (20-15)*25 = 125 coins.
     */
    private String fsLandFriendFunc = "(x-15)*25";
    /**
     * Default price for land sizes 15 and up; 16 plots cost (16-15)*25000 = 25000.
     */
    private String fsLandPriceFunc = "(x-15)*25000";

    //机器人
    public String defaultRobotId = "10000000005";

    /**
     * Starts true so only the first loadConfig carrying a music list wins the compareAndSet and
     * schedules the preload.
     */
    private AtomicBoolean musicPreloaded = new AtomicBoolean(true);

    // 神
    private final Map<Integer, FarmItem> deities = new HashMap<>();

    /**
     * Keyed by good name; iteration order is the sorted order rebuilt by loadConfig, which
     * getAvailableGoods carries into its result.
     */
    public Map<String, GoodType> goods = new LinkedHashMap<>();

    //祭祀配方
    public Map<String, List<CardInfo>> religionFormulas = new HashMap<>();

    private GameConfig() {

    }

    public static GameConfig getInstance() {
        if (instance == null) {
            synchronized (GameConfig.class) {
                if (instance == null) {
                    instance = new GameConfig();
                }
            }
        }
        return instance;
    }

    public final Map<String, GoodType> getGoods() {
        // Type 0 accepts every type, and Integer.MAX_VALUE as the level meets any int sortRank.
        return getAvailableGoods(0, Integer.MAX_VALUE);
    }

    /**
     * Builds a new map, in catalog order, of goods whose type equals type (any type when type is
     * 0) and whose sortRank is at most level.
     */
    public final Map<String, GoodType> getAvailableGoods(int type, int level) {
        Map<String, GoodType> map = new LinkedHashMap<>();
        for (Map.Entry<String, GoodType> entry : goods.entrySet()) {
            if (type == 0 || entry.getValue().type == type) {
                if (isGoodUnlocked(entry.getKey(), level)) {
                    GoodType good = getGoodById(entry.getKey());
                    map.put(entry.getKey(), good);
                }
            }
        }

        return map;
    }

    public final GoodType getGoodById(String id) {
        // goods is a public field that can be replaced, hence the null guard; an unknown id also
        // yields null.
        if (goods == null) {
            return null;
        }
        return goods.get(id);
    }

    /**
     * 获得扩增土地费用
     */
    public final int getLandCost(int landSize) {
        // Sizes from 15 on are priced by the friend-land price formula instead of landFunc.
        if (landSize >= 15) {
            return getFsLandPrice(landSize);
        }
        String key = landFunc + landSize;
        synchronized (landCache) {
            if (landCache.containsKey(key)) {
                return landCache.get(key);
            }
        }

        Map<String, Integer> args = new HashMap<>(1);
        args.put("x", landSize);
        // Returned and cached when the expression throws.
        int value = 100;
        try {
            value = ExpressionEvaluator.evaluate(landFunc, args);
        } catch (Throwable e) {
        }
        // The lock is released during evaluation, so two threads may evaluate the same key; the
        // later put overwrites the earlier one.
        synchronized (landCache) {
            landCache.put(key, value);
        }
        return value;
    }

    private int getFsLandPrice(int landSize) {
        if (fsLandPriceCache.indexOfKey(landSize) > 0) {
            return fsLandPriceCache.get(landSize);
        }
        Map<String, Integer> args = new HashMap<>(1);
        args.put("x", landSize);
        // A failed evaluation stores and returns 0.
        int value = 0;
        try {
            value = ExpressionEvaluator.evaluate(fsLandPriceFunc, args);
        } catch (Throwable e) {
            //ignore
        }
        fsLandPriceCache.put(landSize, value);
        return value;
    }

    /**
     * 获得扩增仓库的费用
     */
    public final int getWarehouseCost(int level) {
        String key = warehouseFunc + level;
        synchronized (warehouseCache) {
            if (warehouseCache.containsKey(key)) {
                return warehouseCache.get(key);
            }
        }
        Map<String, Integer> args = new HashMap<>(1);
        args.put("x", level);
        // With the default formula "250" every level costs 250; 2000 is returned and cached only
        // if evaluation throws.
        int value = 2000;
        try {
            value = ExpressionEvaluator.evaluate(warehouseFunc, args);
        } catch (Throwable e) {
        }
        synchronized (warehouseCache) {
            warehouseCache.put(key, value);
        }
        return value;
    }

    /**
     * 根据级别计算的货物容量
     */
    public final int getWarehouseCapacity(int level) {
        String key = warehouseNumLimitFunc + level;
        synchronized (warehouseNumLimitCache) {
            if (warehouseNumLimitCache.containsKey(key)) {
                return warehouseNumLimitCache.get(key);
            }
        }
        Map<String, Integer> args = new HashMap<>(1);
        args.put("x", level);
        int value = 0;
        try {
            value = ExpressionEvaluator.evaluate(warehouseNumLimitFunc, args);
        } catch (Throwable e) {
        }
        synchronized (warehouseNumLimitCache) {
            // The cap is applied before caching, so the cache holds capped values; level 80 gives
            // (80/4)*2+18 = 58, returned as 50 with the default warehouseMax.
            value = Math.min(warehouseMax, value);
            warehouseNumLimitCache.put(key, value);
            return value;
        }
    }

    /**
     * 获得帮助朋友收获后奖励的金币
     */
    public final int getFsLandFriendReward(int level) {
        if (fsLandFriendCache.indexOfKey(level) > 0) {
            return fsLandFriendCache.get(level);
        }
        Map<String, Integer> args = new HashMap<>(1);
        args.put("x", level);
        // A failed evaluation stores and returns 0.
        int value = 0;
        try {
            value = ExpressionEvaluator.evaluate(fsLandFriendFunc, args);
        } catch (Throwable e) {
            //ignore
        }
        fsLandFriendCache.put(level, value);
        return value;
    }

    /**
     * Experience for one action: the first level range containing level - oldLevel is evaluated
     * with x = actExp, then possibly rescaled by stamina. With defaults, actExp 4, a difference of
     * 2 and stamina 90 give 4 and then 4*2 = 8.
     */
    public final long getExpGain(int level, int oldLevel, int stamina) {
        int diff = level - oldLevel;
        //等级作为的然后再叠加体力的乘积

        int exp = 1;
        for (FormulaRange range : levelExpRanges) {
            if (range.matches(diff)) {
                Map<String, Integer> args = new HashMap<>();
                args.put("x", actExp);
                exp = range.evaluate(args);
                break;
            }
        }

        // A result of 1 skips the stamina step, whether a range produced it (a difference of 7 by
        // default) or no level range matched; if no stamina range matches, the level result
        // stands.
        if (exp != 1) {
            for (FormulaRange range : staminaExpRanges) {
                if (range.matches(stamina)) {
                    Map<String, Integer> args = new HashMap<>();
                    args.put("x", exp);
                    exp = range.evaluate(args);
                    break;
                }
            }
        }

        return exp;
    }

    /**
     * 根据经验获得级别
     */
    public static int getLevelByExp(long exp) {
        // Levels 0 to 2 use fixed thresholds 40 and 100; from 210 on the level is the truncated
        // inverse of getExpForLevel, so 250 gives sqrt(25+4) - 2 ≈ 3.39, hence 3, and 320 gives
        // exactly 4.
        if (exp < 40) {
            return 0;
        } else if (exp >= 40 && exp < 100) {
            return 1;
        } else if (exp >= 100 && exp < 210) {
            return 2;
        } else {
            return (int) (Math.sqrt((exp / 10.0f) + 4) - 2);
        }
    }

    private boolean isGoodUnlocked(String id, int currentLevel) {
        // id must be a key of goods; a good unlocks once currentLevel reaches its sortRank.
        return currentLevel >= goods.get(id).sortRank;
    }

    /**
     * Uses the saved server config, or the bundled default_farm.json when none is saved, and does
     * nothing if both are empty. A JSONException stops parsing where it occurs: fields already
     * assigned keep their new values and the rest keep their previous ones.
     */
    final void loadConfig() {
        String json = PrefsUtil.getString(GluonApplication.instance, "game_config_key", "");
        if (TextUtils.isEmpty(json)) {
            json = ResourceUtils.readAssetText(GluonApplication.instance, "default_farm.json");
        }
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            warehouseFunc = jsonObject.optString("warehouse_func");
            landFunc = jsonObject.optString("land_func");
            warehouseNumLimitFunc = jsonObject.optString("warehouse_num_limit_func");
            warehouseMax = jsonObject.optInt("warehouse_max");
            fsLandFriendFunc = jsonObject.optString("fs_land_friend_func");
            // These two caches are keyed without formula text, so they are emptied whenever their
            // formulas are replaced.
            fsLandFriendCache.clear();
            fsLandPriceFunc = jsonObject.optString("fs_land_price_func");
            fsLandPriceCache.clear();
            GameStore.setMaxFreeTime(jsonObject.optInt("othergame_max_free_time"));

            // ad_coins, ad_max_times and deity_default_rank_type apply only when present, so a
            // config lacking them keeps the current values.
            if (jsonObject.has("ad_coins")) {
                adCoins = jsonObject.getInt("ad_coins");
            }

            if (jsonObject.has("ad_max_times")) {
                int adMaxTimes = jsonObject.getInt("ad_max_times");
                PrefsUtil.putInt(GluonApplication.instance, "admob_max_watch_times", adMaxTimes);
            }

            if (jsonObject.has("deity_default_rank_type")) {
                deityDefaultRankType = jsonObject.getInt("deity_default_rank_type");
            }

            defaultRobotId = jsonObject.optString("default_robot_id");

            actExp = jsonObject.optInt("act_exp");

            // A config without level_exp_func reuses the current string, initially the built-in
            // default; the value must itself be JSON object text with interval keys.
            levelExpFunc = jsonObject.optString("level_exp_func", levelExpFunc);
            JSONObject levelExpJson = new JSONObject(levelExpFunc);
            // Cleared just before refilling; a getExpGain running in this gap sees fewer ranges
            // and may return 1.
            levelExpRanges.clear();
            Iterator<String> keys = levelExpJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                levelExpRanges.add(FormulaRange.parse(key, levelExpJson.getString(key)));
            }

            staminaExpFunc = jsonObject.optString("stamina_exp_func", staminaExpFunc);
            JSONObject staminaExpJson = new JSONObject(staminaExpFunc);
            staminaExpRanges.clear();
            keys = staminaExpJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                staminaExpRanges.add(FormulaRange.parse(key, staminaExpJson.getString(key)));
            }

            // Both lists merge into goods keyed by name, so a religion good sharing a name with a
            // regular good replaces it.
            goods.clear();
            JSONArray goodsInfoArray = jsonObject.optJSONArray("goods_info_list");
            if (goodsInfoArray != null && goodsInfoArray.length() > 0) {
                for (int i = 0; i < goodsInfoArray.length(); i++) {
                    GoodType goodType = GameJsonParser.parseGoods(goodsInfoArray.getJSONObject(i));
                    goods.put(goodType.name, goodType);
                }
            }

            JSONArray religionGoodsArray = jsonObject.optJSONArray("religion_goods_list");
            if (religionGoodsArray != null && religionGoodsArray.length() > 0) {
                for (int i = 0; i < religionGoodsArray.length(); i++) {
                    GoodType goodType = GameJsonParser.parseGoods(religionGoodsArray.getJSONObject(i));
                    goods.put(goodType.name, goodType);
                }
            }

            // Deities must exist before the music list is applied, since the URLs are attached to
            // the loaded FarmItem objects.
            loadDeities();

            JSONArray religionMusicArray = jsonObject.optJSONArray("religion_music_list");
            if (religionMusicArray != null && religionMusicArray.length() > 0) {
                for (int i = 0; i < religionMusicArray.length(); i++) {
                    JSONObject religionMusicJsonObject = religionMusicArray.optJSONObject(i);
                    if (religionMusicJsonObject != null) {
                        int id = religionMusicJsonObject.optInt("religion_id");
                        FarmItem deity = deities.get(id);
                        if (deity != null) {
                            String musicUrl = religionMusicJsonObject.optString("religion_music");
                            // The music URL is kept in iconUrl, which preDownloadBgMusic later
                            // uses as the download source.
                            deity.iconUrl = musicUrl;
                        }
                    }
                }

                // Schedules the preload 5 seconds later on the main thread, only for the first
                // music list processed in this process.
                if (musicPreloaded.compareAndSet(true, false)) {
                    final GameConfig config = this;
                    MainThreadUtil.postToMainThreadDelayed(config::schedulePreloadBgMusic, 5000);
                }
            }

            if (goods.size() > 0) {
                // Sorted through a list and reinserted because a LinkedHashMap cannot be sorted in
                // place; its iteration order then follows the sort.
                List<Map.Entry<String, GoodType>> goodsEntryList = new LinkedList<>(goods.entrySet());
                // Sorts by sortRank descending, then sortLevel descending. Goods equal in both
                // keep their relative order.
                Collections.sort(goodsEntryList, (lhs, rhs) -> GoodType.compareGoods(true, lhs.getValue(), rhs.getValue()));
                goods.clear();
                for (Map.Entry<String, GoodType> entry : goodsEntryList) {
                    goods.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted with a delay from loadConfig, it hands the download pass to runOnMainThread.
     */
    private void schedulePreloadBgMusic() {
        final GameConfig config = this;
        MainThreadUtil.runOnMainThread(config::preDownloadBgMusic);
    }

    private void preDownloadBgMusic() {
        FileLogger.info("GameConfig", "tryPreDownloadBgMusic download start");
        for (Map.Entry<Integer, FarmItem> entry : deities.entrySet()) {
            FarmItem value = entry.getValue();
            if (value != null) {
                // Fallback name for when the URL cannot be parsed or hashed; otherwise the name
                // combines sortOrder with a hash of the URL path, so a changed path gets a new
                // file.
                String savePath = "deity" + value.sortOrder + ".mp3";
                try {
                    savePath = value.sortOrder + HashUtils.hash(Uri.parse(value.iconUrl).getPath()) + ".mp3";
                } catch (Throwable gonnaHappen) {
                    FileLogger.errorArgs("GameConfig");
                }
                File localFile = new File(GluonApplication.instance.getFilesDir(), savePath);
                // A non-empty existing file counts as already downloaded; an empty one is fetched
                // again.
                if (localFile.exists() && localFile.length() > 0) {
                    continue;
                }

                // Outcomes are only logged; nothing retries a failed download in this pass.
                FileDownloader.download(value.iconUrl, localFile.getAbsolutePath(), new FileDownloader.DownloadListener() {
                    @Override
                    public void onSuccess(String url, String destFilePath) {
                        FileLogger.info("GameConfig", "tryPreDownloadBgMusic download success url=" + url + " ,destFilePath=" + destFilePath);
                    }

                    @Override
                    public void onFailure(String url) {
                        FileLogger.error("GameConfig", "tryPreDownloadBgMusic download fail url=" + url);
                    }

                    @Override
                    public void onProgress(long curSize, long totalSize) {

                    }
                });
            }
        }
    }

    /**
     * Rebuilds religionFormulas from the saved server response and changes nothing if none is
     * saved. A missing religion_formula array throws before the clear, keeping old formulas; an
     * error later leaves the map partly rebuilt.
     */
    final void loadReligionFormula() {
        String json = PrefsUtil.getString(GluonApplication.instance, "religion_formula_config", "");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray formulaList = jsonObject.getJSONArray("religion_formula");
            religionFormulas.clear();
            for (int i = 0; i < formulaList.length(); i++) {
                JSONObject formulaJson = formulaList.getJSONObject(i);
                String goodsId = formulaJson.optString("religion_goods_id");
                JSONArray materialFactorList = formulaJson.getJSONArray("material_factor");
                List<CardInfo> formulaInfos = new ArrayList<>();
                for (int j = 0; j < materialFactorList.length(); j++) {
                    JSONObject materialFactor = materialFactorList.getJSONObject(j);
                    CardInfo formulaInfo = new CardInfo();
                    formulaInfo.title = materialFactor.optString("goods_id");
                    formulaInfo.cardCount = materialFactor.optInt("goods_num");
                    // Materials with a count of 0 or less are dropped, so a formula can end with
                    // an empty list; a repeated religion_goods_id replaces the earlier entry.
                    if (formulaInfo.cardCount > 0) {
                        formulaInfos.add(formulaInfo);
                    }
                }
                religionFormulas.put(goodsId, formulaInfos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads deities on first use, copies them under the lock and sorts by FarmItem's natural
     * order; the caller gets its own list.
     */
    public final List<FarmItem> getDeities() {
        loadDeities();
        List<FarmItem> deityList;
        synchronized (deities) {
            deityList = new ArrayList<>(deities.values());
        }
        Collections.sort(deityList);
        return deityList;
    }

    /**
     * Looks up by sortOrder after the lazy load; null if no deity has that value.
     */
    public final FarmItem getDeity(int sortOrder) {
        loadDeities();
        synchronized (deities) {
            return deities.get(sortOrder);
        }
    }

    /**
     * Double-checked: the cheap isEmpty() test skips the load once filled. If the asset is empty
     * or fails to parse, the map stays empty and the next call tries again.
     */
    private void loadDeities() {
        if (!deities.isEmpty()) {
            return;
        }
        synchronized (deities) {
            //check again
            if (!deities.isEmpty()) {
                return;
            }

            String json = ResourceUtils.readAssetText(GluonApplication.instance, "default_deity.json");
            if (TextUtils.isEmpty(json)) {
                return;
            }
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int id = jsonObject.optInt("id");
                    String name = jsonObject.optString("name");
                    String pic = jsonObject.optString("pic");
                    String pic2 = jsonObject.optString("pic2");
                    String religion = jsonObject.optString("religion");
                    String music = jsonObject.optString("music");
                    String greeting = jsonObject.optString("greeting");
                    String date = jsonObject.optString("date");
                    String detail = jsonObject.optString("detail");
                    String shareText = jsonObject.optString("share_text");
                    FarmItem deity = new FarmItem(id, name, pic, pic2, religion, music, greeting, date, detail, shareText);
                    bindDeityResources(deity);
                    // Keyed by sortOrder, the key the music list's religion_id is looked up
                    // against. A JSONException after some entries keeps those entries, so the map
                    // is non-empty and later calls do not reload.
                    deities.put(deity.sortOrder, deity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks plate, flower and deity drawables by sortOrder and stores their resource ids in
     * rowIndex, columnIndex and stage; 5 and any value without a branch keep the Ganesha defaults.
     */
    private static void bindDeityResources(FarmItem deity) {
        int plateSrc = R.drawable.plateganesha;
        int flowerSrc = R.drawable.flowerganesha;
        int deitySrc = R.drawable.deity_ganesha;

        if (deity.sortOrder == 1) {
            plateSrc = R.drawable.platevishnu;
            flowerSrc = R.drawable.flowervishnu;
            deitySrc = R.drawable.deity_vishnu;
        } else if (deity.sortOrder == 2) {
            plateSrc = R.drawable.platemaalakshmi;
            flowerSrc = R.drawable.flowermaalakshmi;
            deitySrc = R.drawable.deity_maalakshmi;
        } else if (deity.sortOrder == 3) {
            plateSrc = R.drawable.plateshiva;
            flowerSrc = R.drawable.flowershiva;
            deitySrc = R.drawable.deity_shiva;
        } else if (deity.sortOrder == 4) {
            plateSrc = R.drawable.platehanuman;
            flowerSrc = R.drawable.flowerhanuman;
            deitySrc = R.drawable.deity_hanuman;
        } else if (deity.sortOrder == 5) {
            //ganesha
        } else if (deity.sortOrder == 6) {
            plateSrc = R.drawable.platedurga;
            flowerSrc = R.drawable.flowerdurga;
            deitySrc = R.drawable.deity_durga;
        } else if (deity.sortOrder == 7) {
            plateSrc = R.drawable.platekrishna;
            flowerSrc = R.drawable.flowerkrishna;
            deitySrc = R.drawable.deity_krishna;
        } else if (deity.sortOrder == 8) {
            plateSrc = R.drawable.plateram;
            flowerSrc = R.drawable.flowerram;
            deitySrc = R.drawable.deity_ram;
        } else if (deity.sortOrder == 9) {
            plateSrc = R.drawable.platebaba;
            flowerSrc = R.drawable.flowerbaba;
            deitySrc = R.drawable.deity_baba;
        } else if (deity.sortOrder == 10) {
            plateSrc = R.drawable.platesaraswati;
            flowerSrc = R.drawable.flowersaraswati;
            deitySrc = R.drawable.deity_saraswati;
        }
        deity.rowIndex = plateSrc;
        deity.columnIndex = flowerSrc;
        deity.stage = deitySrc;
    }

    /**
     * Integer interval, each end open or closed, paired with a formula and built from keys such as
     * "(3,6]"; an empty bound means unbounded.
     */
    public static final class FormulaRange {
        private boolean leftClosed = true;
        private boolean rightClosed = true;
        private int min;
        private int max;
        private String formula = "1";

        private FormulaRange(int min, boolean leftClosed, int max, boolean rightClosed, String formula) {
            this.min = min;
            this.leftClosed = leftClosed;
            this.max = max;
            this.rightClosed = rightClosed;
            this.formula = formula;
        }

        /**
         * "(0,80]" matches 80 because 0 < 80 and 80 <= 80, but not 0.
         */
        public final boolean matches(int value) {
            boolean isInRange = leftClosed ? min <= value : min < value;
            if (rightClosed) {
                isInRange = isInRange && value <= max;
            } else {
                isInRange = isInRange && value < max;
            }
            return isInRange;
        }

        public final int evaluate(Map<String, Integer> keyValues) {
            return ExpressionEvaluator.evaluate(formula, keyValues);
        }

        /**
         * "(3,6]" gives min 3 exclusive and max 6 inclusive, read from the first and last
         * characters. "(,3]" splits into an empty first part, leaving min at Integer.MIN_VALUE;
         * "(6,]" splits into one part because split drops trailing empty strings, hence the length
         * check, leaving max at Integer.MAX_VALUE. A non-integer bound throws
         * NumberFormatException.
         */
        public static FormulaRange parse(String key, String formula) {
            String content = key.substring(1, key.length() - 1);
            String[] arr = content.split(",");
            int min = Integer.MIN_VALUE;
            if (!TextUtils.isEmpty(arr[0])) {
                min = Integer.valueOf(arr[0]);
            }
            int max = Integer.MAX_VALUE;
            if (arr.length > 1) {
                if (!TextUtils.isEmpty(arr[1])) {
                    max = Integer.valueOf(arr[1]);
                }
            }
            return new FormulaRange(min,
                    key.charAt(0) == '[',
                    max,
                    key.charAt(key.length() - 1) == ']',
                    formula);
        }
    }

    /**
     * Total experience for a level: 40 and 100 for levels 1 and 2, then 10*(level+2)^2 - 40, e.g.
     * 210 for level 3 and 320 for level 4, matching the thresholds in getLevelByExp.
     */
    public static long getExpForLevel(long level) {
        if (level == 1) {
            return 40;
        } else if (level == 2) {
            return 100;
        } else {
            return 10L * (level + 2) * (level + 2) - 40;
        }
    }
}

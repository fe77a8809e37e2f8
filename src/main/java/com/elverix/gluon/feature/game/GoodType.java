/*
 * Describes one kind of good with its prices, sort keys and three icon paths, plus a type constant
 * marking it as seed, growing crop or product. The copyAs helpers build a separate object with
 * every field except type and then set the type, so one definition can yield seed, growing and
 * product variants of the same good. Icon setters rewrite known remote icon file names to bundled
 * asset URLs. Equality uses name, type and seedName only, and compareGoods orders goods by sort
 * rank and then sort level.
 */
package com.elverix.gluon.feature.game;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * 商品类型定义
 */
public final class GoodType {
    /**
     * Values of the type field; a freshly built or copied instance has type 0 until one of these
     * is assigned.
     */
    public static final int SEED_TYPE = 1;
    public static final int GROWING_TYPE = 2;
    public static final int COMMODITY_TYPE = 3;

    /**
     * name and seedName start as empty strings, and hashCode calls hashCode on both.
     */
    public String name = "";
    public float growthRate;
    public String seedName = "";
    public int price;
    public int level;
    public int duration;
    public int sortRank;
    public String unlockText;
    public int sortLevel;
    public int sellPrice;
    public int seedSellPrice;
    public int cost;
    public int type; // refer to above

    /**
     * Assign these through the setters so known file names are mapped to asset paths; copyOf
     * relies on the setters.
     */
    public String seedIcon;
    public String growIcon;
    public String productIcon;

    public final void setSeedIcon(String seedIcon) {
        this.seedIcon = normalizeIconPath(seedIcon);
    }

    public final void setGrowIcon(String growIcon) {
        this.growIcon = normalizeIconPath(growIcon);
    }

    public final void setProductIcon(String productIcon) {
        this.productIcon = normalizeIconPath(productIcon);
    }

    /**
     * Maps known icon file names to the bundled asset paths.
     */
    private static String normalizeIconPath(String iconPath) {
        if (iconPath.contains("/1_grow.png")) {
            return "file:///android_asset/1_grow.png";
        } else if (iconPath.contains("/1_product.png")) {
            return "file:///android_asset/1_product.png";
        } else if (iconPath.contains("/1_seed.png")) {
            return "file:///android_asset/1_seed.png";
        } else if (iconPath.contains("/2_grow.png")) {
            return "file:///android_asset/2_grow.png";
        } else if (iconPath.contains("/2_product.png")) {
            return "file:///android_asset/2_product.png";
        } else if (iconPath.contains("/2_seed.png")) {
            return "file:///android_asset/2_seed.png";
        } else if (iconPath.contains("/3_grow.png")) {
            return "file:///android_asset/3_grow.png";
        } else if (iconPath.contains("/3_product.png")) {
            return "file:///android_asset/3_product.png";
        } else if (iconPath.contains("/3_seed.png")) {
            return "file:///android_asset/3_seed.png";
        } else if (iconPath.contains("/4_grow.png")) {
            return "file:///android_asset/4_grow.png";
        } else if (iconPath.contains("/4_product.png")) {
            return "file:///android_asset/4_product.png";
        } else if (iconPath.contains("/4_seed.png")) {
            return "file:///android_asset/4_seed.png";
        } else if (iconPath.contains("/5_grow.png")) {
            return "file:///android_asset/5_grow.png";
        } else if (iconPath.contains("/5_product.png")) {
            return "file:///android_asset/5_product.png";
        } else if (iconPath.contains("/5_seed.png")) {
            return "file:///android_asset/5_seed.png";
        } else if (iconPath.contains("/6_grow.png")) {
            return "file:///android_asset/6_grow.png";
        } else if (iconPath.contains("/6_product.png")) {
            return "file:///android_asset/6_product.png";
        } else if (iconPath.contains("/6_seed.png")) {
            return "file:///android_asset/6_seed.png";
        } else if (iconPath.contains("/8_grow.png")) {
            return "file:///android_asset/8_grow.png";
        } else if (iconPath.contains("/8_product.png")) {
            return "file:///android_asset/8_product.png";
        } else if (iconPath.contains("/8_seed.png")) {
            return "file:///android_asset/8_seed.png";
        } else if (iconPath.contains("/9_grow.png")) {
            return "file:///android_asset/9_grow.png";
        } else if (iconPath.contains("/9_product.png")) {
            return "file:///android_asset/9_product.png";
        } else if (iconPath.contains("/9_seed.png")) {
            return "file:///android_asset/9_seed.png";
        } else if (iconPath.contains("/10_grow.png")) {
            return "file:///android_asset/10_grow.png";
        } else if (iconPath.contains("/10_product.png")) {
            return "file:///android_asset/10_product.png";
        } else if (iconPath.contains("/10_seed.png")) {
            return "file:///android_asset/10_seed.png";
        } else if (iconPath.contains("/12_grow.png")) {
            return "file:///android_asset/12_grow.png";
        } else if (iconPath.contains("/12_product.png")) {
            return "file:///android_asset/12_product.png";
        } else if (iconPath.contains("/12_seed.png")) {
            return "file:///android_asset/12_seed.png";
        } else if (iconPath.contains("/13_grow.png")) {
            return "file:///android_asset/13_grow.png";
        } else if (iconPath.contains("/13_product.png")) {
            return "file:///android_asset/13_product.png";
        } else if (iconPath.contains("/13_seed.png")) {
            return "file:///android_asset/13_seed.png";
        }

        return iconPath;
    }

    /**
     * 比较两个类型是否相同 名字 、类型 、种子图标
     */
    @Override
    public final int hashCode() {
        // Combines the same three fields that equals compares, so equal instances hash equally; a
        // null name or seedName throws NullPointerException here.
        return name.hashCode() + type + seedName.hashCode();
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        // instanceof already rejects null, and the identity check short-circuits same-instance
        // comparisons.
        if (obj == null || !(obj instanceof GoodType)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        GoodType goodType = (GoodType) obj;
        // TextUtils.equals treats two nulls as equal. Prices, icons, sort keys and level are
        // ignored, so a seed copy and a product copy of one good differ only by type.
        return TextUtils.equals(goodType.name, this.name)
                && (goodType.type == this.type)
                && TextUtils.equals(goodType.seedName, this.seedName);
    }

    /**
     * @return 复制并设定商品类型为种子
     */
    public static GoodType copyAsSeed(GoodType goodType) {
        GoodType gt = copyOf(goodType);
        gt.type = SEED_TYPE;
        return gt;
    }

    /**
     * @return 复制并设定商品类型为作物
     */
    public static GoodType copyAsGrow(GoodType goodType) {
        GoodType gt = copyOf(goodType);
        gt.type = GROWING_TYPE;
        return gt;
    }

    /**
     * @return 复制并设定商品类型为收获物
     */
    public static GoodType copyAsProduct(GoodType goodType) {
        // Example: copyAsProduct on a seed definition returns a new object with the same name and
        // prices and type COMMODITY_TYPE, leaving the argument unchanged.
        GoodType gt = copyOf(goodType);
        gt.type = COMMODITY_TYPE;
        return gt;
    }

    /**
     * @return 新的实例
     */
    private static GoodType copyOf(GoodType goodType) {
        // Copies field by field except type, which the calling copyAs method sets. Icons go
        // through the setters, so they are normalized again and must be non-null.
        GoodType gt = new GoodType();
        gt.name = goodType.name;
        gt.growthRate = goodType.growthRate;
        gt.seedName = goodType.seedName;
        gt.price = goodType.price;
        gt.level = goodType.level;
        gt.duration = goodType.duration;
        gt.sortRank = goodType.sortRank;
        gt.unlockText = goodType.unlockText;
        gt.sortLevel = goodType.sortLevel;
        gt.setSeedIcon(goodType.seedIcon);
        gt.setGrowIcon(goodType.growIcon);
        gt.setProductIcon(goodType.productIcon);
        gt.sellPrice = goodType.sellPrice;
        gt.seedSellPrice = goodType.seedSellPrice;
        gt.cost = goodType.cost;
        return gt;
    }

    public static void sortGoods(List<GoodType> goodTypes) {
        // Uses compareGoods without store ordering: ascending rank, then descending level.
        Collections.sort(goodTypes, (GoodType a, GoodType b) ->
        {
            return compareGoods(false, a, b);
        });
    }

    /**
     * Equal ranks order by level descending through Integer.compare. Otherwise forStore picks the
     * rank direction: false puts the lower rank first, true the higher. Example: ranks 2 and 5
     * with forStore false return -1, so the rank-2 good comes first; with forStore true the rank-5
     * good does. When ranks differ the result is only -1 or 1.
     */
    static int compareGoods(boolean forStore, GoodType a, GoodType b) {
        int rankA = a.sortRank;
        int rankB = b.sortRank;
        if (rankA == rankB) {
            return Integer.compare(b.sortLevel, a.sortLevel);
        } else {
            if (forStore) {
                return rankA - rankB > 0 ? -1 : 1;
            }
            return rankB - rankA > 0 ? -1 : 1;
        }
    }
}

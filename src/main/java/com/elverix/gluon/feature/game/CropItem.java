/*
 * Wraps one GoodType as a crop whose float progress drives both a LiveData stream and the icon
 * shown: below 0.5 the seed icon, from 0.5 up to but not including 1 the grow icon, and at 1 or
 * more the product icon. Most getters read through to the GoodType and return a fallback when it
 * is null, but the two icon getters throw instead. groupByName buckets a list of crops by name and
 * orders the buckets by their first crop's sort rank, then its sort level, both descending.
 */
package com.elverix.gluon.feature.game;

import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作物
 */
public final class CropItem {

    public GoodType goodType;
    public float progress;
    public long timestamp;
    long lastUpdate;

    public CropItem(GoodType goodType) {
        this.goodType = goodType;
        // progressLive is created here, so observe works right after construction; postValue
        // delivers the initial 0 later, on the main thread.
        progressLive = new MutableLiveData<>();
        progressLive.postValue(0.0f);
    }

    public final boolean isComplete() {
        return progress >= 1;
    }

    private boolean isHalfway() {
        return progress >= 0.5 && progress < 1;
    }

    /**
     * The field changes at once and the LiveData later through postValue, so observers see the new
     * value only after the field already holds it.
     */
    public final void setProgress(float progress) {
        this.progress = progress;
        this.progressLive.postValue(progress);
    }

    public final float getPrice() {
        return goodType != null ? goodType.growthRate : -1;
    }

    public final String getName() {
        return goodType != null ? goodType.name : "";
    }

    public final int getType() {
        return goodType != null ? goodType.type : -1;
    }

    /**
     * Mutates the referenced GoodType in place, so every other holder of the same GoodType object
     * sees the type change as well.
     */
    public final void setTypeGrowing() {
        if (goodType != null) {
            goodType.type = GoodType.GROWING_TYPE;
        }
    }

    public final String getSeedIcon() {
        return goodType != null ? goodType.seedName : "";
    }

    public final int getSortRank() {
        return goodType != null ? goodType.sortRank : 0;
    }

    private int getSortLevel() {
        return goodType != null ? goodType.sortLevel : 0;
    }

    /**
     * Example: progress 0.7 is not complete but is halfway, so the grow icon is returned; progress
     * 0.3 returns the seed icon.
     */
    public final String getCurrentIcon() {
        if (goodType == null) {
            throw new NullPointerException("GoodType is null");
        }
        if (this.isComplete()) {
            return goodType.productIcon;
        } else if (this.isHalfway()) {
            return goodType.growIcon;
        } else {
            return goodType.seedIcon;
        }
    }

    public final String getProductIcon() {
        if (goodType == null) {
            throw new NullPointerException("GoodType is null");
        }
        return goodType.productIcon;
    }

    public final int getCost() {
        return goodType != null ? goodType.cost : 0;
    }

    MutableLiveData<Float> progressLive;

    /**
     * observeForever keeps the observer attached regardless of any lifecycle until it is removed
     * from progressLive.
     */
    public final void observe(Observer<Float> observer) {
        this.progressLive.observeForever(observer);
    }

    /**
     * group by name of good type
     **/
    public static List<List<CropItem>> groupByName(List<CropItem> items) {
        List<List<CropItem>> result = new ArrayList<>();
        // Null or empty input yields a new empty list.
        if (items == null || items.size() == 0) {
            result.clear();
            return result;
        }
        int i = 0;
        // Maps each name to the index of its bucket in result, so buckets start in first-seen
        // order; crops with a null GoodType all share the empty-name bucket.
        Map<String, Integer> names = new HashMap<>();
        for (CropItem cropItem : items) {
            // group by name
            String name = cropItem.getName();
            if (!names.containsKey(name)) {
                result.add(new ArrayList<>());
                names.put(name, i++);
            }
            result.get(names.get(name)).add(cropItem);
        }
        // compare by rank first, then by level if the ranks are the same.
        Collections.sort(result, (listA, listB)
                -> {
            // Each bucket is compared by its first crop. Returning 1 when B's value is larger puts
            // B first, so higher ranks lead and, within a rank, higher levels lead; e.g. ranks 5
            // and 3 put the rank-5 bucket first. Equal rank and level return 0, and the stable
            // sort keeps first-seen order.
            if (listA.get(0).getSortRank() == listB.get(0).getSortRank()) {
                if (listB.get(0).getSortLevel() - listA.get(0).getSortLevel() > 0) {
                    return 1;
                } else if (listB.get(0).getSortLevel() - listA.get(0).getSortLevel() < 0) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                if (listB.get(0).getSortRank() - listA.get(0).getSortRank() > 0) {
                    return 1;
                } else {
                    return -1;
                }

            }
        });
        return result;
    }
}

/*
 * Holds one player's profile as plain public fields, with LiveData mirrors for the values the UI
 * watches, plus an item list and a crop list. Setters and mutators update the field first and then
 * post the new value, so observers get it asynchronously on the main thread. copyFrom rebuilds
 * this profile from another one: it resets item progress and skips crops whose userId_row key is
 * in the shared blockedKeys set. Both execute and clone go through copyFrom. Adding score can
 * raise the level through checkLevelUp, and spending gems refuses to drive the balance below the
 * amount held.
 */
package com.elverix.gluon.feature.farmdata;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;
import com.elverix.gluon.feature.game.GridKey;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class GameProfile implements Operation {
    /**
     * Shared by all profiles and safe to touch from several threads. Keys have the form userId +
     * "_" + row, and copyFrom drops any incoming crop whose key is listed.
     */
    public static final Set<String> blockedKeys = Collections
            .synchronizedSet(new HashSet<String>());

    public String icon;
    public String avatar;
    public String userId;
    public int rank;
    public String token = "";
    public int level;
    public long score;
    public String country;
    public String language;
    public int exp;
    public int combo;
    public int stars = 0;
    public int mode = 0;
    public int mapLevel;
    public String locale;
    public String channel;
    public String uid;

    public String extra;
    public String title;

    public int energy;
    public int stamina;

    public String sessionId;

    public long gems;
    public int stage;
    public String version;

    /**
     * observable for level, score, gems and items
     */
    public MutableLiveData<Integer> levelData = new MutableLiveData<>();
    public MutableLiveData<Long> scoreData = new MutableLiveData<>();
    public MutableLiveData<String> gemsData = new MutableLiveData<>();
    public MutableLiveData<Integer> energyData = new MutableLiveData<>();
    public MutableLiveData<List<CropItem>> itemsData = new MutableLiveData<>();
    public MutableLiveData<Integer> staminaData = new MutableLiveData<>();
    public MutableLiveData<String> titleData = new MutableLiveData<>();
    public MutableLiveData<String> uidData = new MutableLiveData<>();
    public MutableLiveData<List<GridKey>> cropsData = new MutableLiveData<>();

    @Override
    public final void execute(Object o) {
        // Throws ClassCastException when given anything other than a GameProfile.
        copyFrom((GameProfile) o);
    }

    public void setTitle(final String title) {
        this.title = title;
        titleData.postValue(title);
    }

    public void setUid(final String uid) {
        this.uid = uid;
        uidData.postValue(uid);
    }

    public void setLevel(final int level) {
        this.level = level;
        levelData.postValue(level);
    }

    public void setScore(final long score) {
        this.score = score;
        scoreData.postValue(score);
    }

    public void setGems(final long gems) {
        this.gems = gems;
        // Gems are published as a string, so gemsData observers receive text rather than a number.
        gemsData.postValue(Long.toString(gems));
    }

    /**
     * Returns the part of channel before the first dash; for example, "abc-01" gives "abc". An
     * empty channel, or one without a dash, returns defaultChannel.
     */
    public String resolveChannel(final String defaultChannel) {
        if (TextUtils.isEmpty(channel)) {
            return defaultChannel;
        }
        int index = channel.indexOf("-");
        if (index == -1) {
            return defaultChannel;
        }
        return channel.substring(0, index);
    }

    public void addGems(final long value) {
        this.gems += value;
        gemsData.postValue(Long.toString(this.gems));
    }

    public boolean spendGems(final long value) {
        // A short balance returns false and leaves gems and observers untouched; for example, gems
        // 5 and value 8 returns false.
        if (this.gems < value) {
            return false;
        }
        this.gems -= value;
        gemsData.postValue(Long.toString(this.gems));
        return true;
    }

    /**
     * do add score
     *
     * @param value int score.
     * @return true when level up, false otherwise.
     */
    public boolean addScore(final long value) {
        this.score += value;
        scoreData.postValue(this.score);
        return checkLevelUp();
    }

    /**
     * check up if current score exepcts next level or not.
     *
     * @return true when new levels can be reached.
     */
    private boolean checkLevelUp() {
        // 每次add score的时候检查当前score是否到达下一等级要求
        // 下一等级的分数
        long next = GameConfig.getInstance().getExpForLevel(level + 1);
        // Raises at most one level per call. If a single gain passes several thresholds, the
        // remaining levels are granted by later addScore calls.
        if (score >= next) {
            level++;
            levelData.postValue(level);
            return true;
        }
        return false;
    }

    /**
     * itemsData posts this same list object, so observers see the live list rather than a snapshot
     * of it.
     */
    public List<CropItem> items = new LinkedList<>();

    public void observeItems(final Observer<List<CropItem>> observer) {
        // observeForever keeps the observer registered with no lifecycle owner until it is removed
        // explicitly. The post delivers the current list right away.
        itemsData.observeForever(observer);
        itemsData.postValue(items);
    }

    public void addItem(final CropItem good) {
        items.add(good);
        itemsData.postValue(items);
    }

    public CropItem findItemByName(final String name) {
        for (CropItem item : items) {
            // Matches only unfinished items whose goodType type is 1; the first match in list
            // order wins.
            if (item != null && !item.isComplete()) {
                if (item.goodType.type == 1 &&
                        TextUtils.equals(name, item.getName())) {
                    return item;
                }
            }
        }
        return null;
    }

    public boolean removeItem(final int row, final String name) {
        // When nothing matches, remove(null) finds nothing to drop in a list without null entries;
        // only a found item triggers a post and a true result.
        CropItem item = findItem(row, name);
        items.remove(item);
        if (item != null) {
            itemsData.postValue(items);
            return true;
        }

        return false;
    }

    public CropItem findItem(final int row, final String name) {
        for (CropItem item : items) {
            if (item != null) {
                // For type 3 items, row is compared with getCost(), so the cost value serves as
                // the row number here.
                if (item.goodType.type == 3) {
                    if (row == item.getCost() && TextUtils.equals(item.getName(), name)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public int countItems(final int row) {
        int count = 0;
        for (CropItem item : items) {
            // Uses the same match as findItem without the name: every type 3 item whose getCost()
            // equals row.
            if (item != null && item.goodType.type == 3) {
                if (row == item.getCost()) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Remove item by name. Only first item matching the name will be
     * removed.
     *
     * @param userCrop String crop to be removed.
     */
    public void removeItemByName(final String userCrop) {
        CropItem item = findItemByName(userCrop);
        items.remove(item);
        if (item != null) {
            itemsData.postValue(items);
        }
    }

    public void setEnergy(final int energy) {
        this.energy = energy;
        energyData.postValue(this.energy);
    }

    public boolean consumeItems(final GoodType goodType, final boolean consumed,
                                final int count, final boolean addGems) {
        List<CropItem> temp = new LinkedList<>();
        for (CropItem item : items) {
            // Collects up to count items that have this name and whose completion state equals
            // consumed. Example: count 3 with only 2 matches gives false and removes nothing.
            if (!TextUtils.equals(item.getName(), goodType.name)) {
                continue;
            }

            if (item.isComplete() != consumed) {
                continue;
            }

            temp.add(item);
            if (temp.size() >= count) {
                break;
            }
        }

        if (temp.size() == count) {
            items.removeAll(temp);
            itemsData.postValue(items);

            if (addGems) {
                // Complete items pay goodType.duration each, and incomplete ones pay seedSellPrice
                // each; for example, 3 complete items at duration 10 add 30 gems.
                addGems(count * (consumed ? goodType.duration : goodType.seedSellPrice));
            }
            return true;
        }

        return false;
    }

    public void decrementStamina() {
        // Stamina never drops below 0 here and never rises above 100 in incrementStamina;
        // setStamina accepts any value.
        if (stamina == 0) {
            return;
        }

        --stamina;

        staminaData.postValue(stamina);
    }

    public void incrementStamina() {
        if (stamina >= 100) {
            return;
        }

        ++stamina;

        staminaData.postValue(stamina);
    }

    public void setStamina(final int stamina) {
        this.stamina = stamina;
        staminaData.postValue(stamina);
    }

    public List<GridKey> crops = new LinkedList<>();

    /**
     * Returns the first crop in list order without removing it, or null when the list is empty.
     */
    public GridKey peekCrop() {
        if (crops.isEmpty()) {
            return null;
        }
        return crops.get(0);
    }

    /**
     * Removes only the first crop whose row matches and returns it, or returns null when none
     * matches.
     */
    public GridKey removeCrop(final int row) {
        GridKey ret = null;
        for (GridKey key : crops) {
            if (key.row == row) {
                ret = key;
                break;
            }
        }
        if (ret != null) {
            crops.remove(ret);
        }
        return ret;
    }

    /**
     * Setter calls post to LiveData, while fields assigned directly notify no one.
     */
    public void copyFrom(final GameProfile other) {
        setUid(other.uid);
        this.avatar = other.avatar;
        this.country = other.country;
        this.icon = other.icon;
        setScore(other.score);
        this.mapLevel = other.mapLevel;
        this.userId = other.userId;
        this.stars = other.stars;
        this.combo = other.combo;
        setLevel(other.level);
        this.version = other.version;
        this.exp = other.exp;
        setGems(other.gems);
        setTitle(other.title);
        this.channel = other.channel;
        this.language = other.language;
        this.stage = other.stage;
        this.locale = other.locale;
        this.sessionId = other.sessionId;
        setEnergy(other.energy);
        setStamina(other.stamina);

        this.mode = other.mode;
        // An empty incoming token keeps the current one.
        if (!TextUtils.isEmpty(other.token)) {
            this.token = other.token;
        }

        this.extra = other.extra;

        // Items are rebuilt from their goodType rather than copied. Type 2 items come back
        // complete with progress 1.0, and every other type restarts at 0. Each addItem call posts
        // the list.
        if (other.items != null) {
            this.items.clear();
            for (CropItem item : other.items) {
                CropItem newItem = new CropItem(item.goodType);
                if (item.goodType.type == 2) {
                    newItem.setProgress(1.0f);
                } else {
                    newItem.setProgress(0.0f);
                }
                addItem(newItem);
            }
        }

        if (other.crops != null) {
            this.crops.clear();
            for (GridKey crop : other.crops) {
                GridKey key = new GridKey();
                key.row = crop.row;
                key.image = crop.image;
                key.layer = crop.layer;
                key.title = crop.title;
                key.time = crop.time;
                key.column = crop.column;

                // this.userId was already copied from the incoming profile above, so the key
                // refers to the incoming user.
                String k = this.userId + "_" + key.row;
                if (!blockedKeys.contains(k)) {
                    this.crops.add(key);
                    // Posts once per added crop; LiveData coalesces posts made before the main
                    // thread runs, so observers usually see only the final list.
                    cropsData.postValue(this.crops);
                }
            }
        }
    }

    @Override
    public Object clone() {
        // The clone gets its own LiveData objects and its own item and crop lists, and no
        // observers carry over.
        GameProfile profile = new GameProfile();
        profile.copyFrom(this);
        return profile;
    }
}

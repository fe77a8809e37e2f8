/*
 * Holds a farm's lands and lets the game plant into and reap from them by list position, while the
 * lookups match slotIndex or kind instead. copyFrom rebuilds every land and crop as new objects,
 * and both execute and clone go through it, so a received or cloned farm shares no PlotSlot or
 * CropItem with its source.
 */
package com.elverix.gluon.feature.game;

import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.util.ServerTime;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.ArrayList;
import java.util.List;

public final class Farm implements Operation {
    public List<PlotSlot> lands = new ArrayList<>(0);
    public String owner;
    public String farmName;

    /**
     * Refuses an inactive, locked or occupied land and a crop that is already complete; otherwise
     * stamps the crop with server time, writes the current user id into the land's label and
     * places it. index is a position in lands, not a slotIndex.
     */
    public final boolean plantCrop(int index, CropItem crop) {
        PlotSlot land = lands.get(index);
        if (!land.active) {
            return false;
        }
        if (!land.unlocked) {
            return false;
        }
        if (land.hasCrop()) {
            return false;
        }
        if (crop.isComplete()) {
            return false;
        }

        crop.timestamp = ServerTime.now();
        land.label = UserManager.getInstance().getUserId();
        land.tryPlace(crop);
        return true;
    }

    /**
     * Empties the land at list position index and returns what it held, which is null for an empty
     * land.
     */
    public final CropItem harvestCrop(int index) {
        PlotSlot land = lands.get(index);
        CropItem crop = land.crop;
        land.crop = null;
        return crop;
    }

    /**
     * Only stage 0 lands are touched, and active can go either way: a locked land of level 8
     * becomes active at currentLevel 8 and inactive again at currentLevel 5, while an unlocked one
     * stays active.
     */
    public final void updateLandStates(int currentLevel) {
        for (int i = 0; i < lands.size(); i++) {
            if (lands.get(i).stage == 0) {
                lands.get(i).active = lands.get(i).unlocked || lands.get(i).level <= currentLevel;
            }
        }
    }

    public final PlotSlot findLandById(int id) {
        if (lands != null) {
            for (PlotSlot land : lands) {
                if (land != null && land.slotIndex == id) {
                    return land;
                }
            }
        }

        return null;
    }

    public final PlotSlot findLandByPosition(int position) {
        if (lands != null) {
            for (PlotSlot land : lands) {
                if (land == null) {
                    continue;
                }

                if (land.kind == position) {
                    return land;
                }
            }
        }
        return null;
    }

    @Override
    public final void execute(Object data) {
        copyFrom((Farm) data);
    }

    /**
     * other must not be this farm, because lands is cleared before other.lands is read; new lands
     * are named with this farm's farmName, not the source's.
     */
    public final void copyFrom(Farm other) {
        lands.clear();
        for (PlotSlot land : other.lands) {
            PlotSlot newLand = new PlotSlot(land.kind, farmName);
            newLand.slotIndex = land.slotIndex;
            newLand.stage = land.stage;
            newLand.active = land.active;
            newLand.unlocked = land.unlocked;
            newLand.level = land.level;
            newLand.expireAt = land.expireAt;
            newLand.tag = land.tag;
            newLand.label = land.label;
            newLand.icon = land.icon;
            newLand.badge = land.badge;

            if (land.crop != null) {
                CropItem crop = new CropItem(land.crop.goodType);
                crop.setProgress(land.crop.progress);
                crop.timestamp = land.crop.timestamp;
                crop.lastUpdate = land.crop.lastUpdate;
                newLand.tryPlace(crop);
            }

            lands.add(newLand);
        }
    }

    public final boolean hasReapableLand() {
        if (lands == null || lands.isEmpty()) {
            return false;
        }

        for (PlotSlot land : lands) {
            if (land.hasCrop() && land.crop.isComplete()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only lands and crops are carried over; owner and farmName stay null on the copy, so its
     * lands are built with a null name.
     */
    @Override
    public final Object clone() {
        Farm farm = new Farm();
        farm.copyFrom(this);
        return farm;
    }
}

/*
 * Holds one plot's display state and at most one crop.
 */
package com.elverix.gluon.feature.game;

public final class PlotSlot {

    private final String id;
    public int kind;
    public CropItem crop;
    public boolean unlocked;
    public String icon;
    public int level;
    public String label;
    public long expireAt = 0;
    public String tag = "";
    public boolean active;
    public int slotIndex;
    public int stage;
    public String badge;

    public PlotSlot(int kind, String id) {
        this.kind = kind;
        this.id = id;
    }

    public final boolean hasCrop() {
        return crop != null;
    }

    /**
     * Placing needs a non-null crop and a slot that is both active and unlocked; an existing crop
     * is replaced, not rejected.
     */
    public final boolean tryPlace(CropItem crop) {
        if (crop == null) return false;
        if (!active || !unlocked) return false;
        this.crop = crop;
        return true;
    }

    /**
     * Available means unlocked and empty; active is not checked here, so an available slot can
     * still refuse tryPlace.
     */
    public final boolean isAvailable() {
        return unlocked && crop == null;
    }
}

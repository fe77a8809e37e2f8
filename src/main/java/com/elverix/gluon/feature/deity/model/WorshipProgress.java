/*
 * Mutable progress record for a GameProfile target, holding a start time, a count and a position.
 */
package com.elverix.gluon.feature.deity.model;

import com.elverix.gluon.feature.farmdata.GameProfile;

public final class WorshipProgress {
    public GameProfile target;
    public int startTime;
    public int count = 0;
    public int position;

    public WorshipProgress(GameProfile target, int startTime, int count) {
        this.target = target;
        this.startTime = startTime;
        this.count = count;
    }

    /**
     * Writes the value into the shared target's stage field, not into this object, so target must
     * be non-null.
     */
    public final void setTime(int time) {
        this.target.stage = time;
    }
}

/*
 * A timed entry for EffectManager: advance adds each delta to elapsed, and the item expires once
 * elapsed passes startTime plus duration. getProgress returns elapsed minus startTime over
 * duration, floored at zero.
 */
package com.elverix.gluon.feature.othergames.g2048;

final class TimedItem extends GridPosition {
    final int value;
    final long startTime;
    private final long duration;
    long elapsed;
    public final int[] data;

    public TimedItem(int row, int column, int value, long duration, long startTime, int[] data) {
        super(row, column);

        this.value = value;
        this.duration = duration;
        this.startTime = startTime;
        this.data = data;
    }

    public final void advance(long delta) {
        elapsed += delta;
    }

    public final boolean isExpired() {
        return duration + startTime < elapsed;
    }

    public final double getProgress() {
        double elapsedTime = (double) (elapsed - startTime);
        Double.isNaN(elapsedTime);
        double intEx = duration;
        Double.isNaN(intEx);
        // Example: startTime 50, duration 100, elapsed 100 gives 0.5; elapsed 20 gives 0, because
        // of the floor, and the result is not capped at 1.
        return Math.max(0.0d, elapsedTime * 1.0d / intEx);
    }
}

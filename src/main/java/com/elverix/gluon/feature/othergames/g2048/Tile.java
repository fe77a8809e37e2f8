package com.elverix.gluon.feature.othergames.g2048;

/**
 * A numbered tile on the 2048 board. merged is set when the tile was made by a merge during the
 * current move, so it takes part in no second merge before the next move.
 */
public class Tile extends GridPosition {

    public final int value;
    boolean merged;

    public Tile(int row, int column, int value) {
        super(row, column);
        this.value = value;
    }
}

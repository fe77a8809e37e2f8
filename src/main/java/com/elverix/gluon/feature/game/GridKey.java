/*
 * Identifies a grid cell by row, column and layer; title, image and time are ignored by equals and
 * hashCode. The hash sums the three coordinates, so equal keys always hash equally.
 */
package com.elverix.gluon.feature.game;

import androidx.annotation.Nullable;

public final class GridKey {

    public String title;
    public String image;
    public long time;

    public int row;
    public int column;
    public int layer;

    @Override
    public final int hashCode() {
        return row + column + layer;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (!(other instanceof GridKey)) {
            return false;
        }

        GridKey that = (GridKey) other;
        return that.row == this.row
                && that.column == this.column
                && that.layer == this.layer;
    }
}

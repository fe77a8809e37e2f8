package com.elverix.gluon.feature.othergames.g2048;

import java.util.ArrayList;

/**
 * The 4x4 board as cells[row][column] (null for an empty cell), and the board before the last move
 * in undoCells.
 */
public final class Grid {

    public final Tile[][] cells = new Tile[4][4];
    public final Tile[][] undoCells = new Tile[4][4];

    boolean isInside(int row, int column) {
        return row >= 0 && row < cells.length && column >= 0 && column < cells[0].length;
    }

    ArrayList<GridPosition> emptyCells() {
        ArrayList<GridPosition> empty = new ArrayList<>();
        for (int row = 0; row < cells.length; row++) {
            for (int column = 0; column < cells[0].length; column++) {
                if (cells[row][column] == null) {
                    empty.add(new GridPosition(row, column));
                }
            }
        }
        return empty;
    }

    void clear() {
        for (int row = 0; row < cells.length; row++) {
            for (int column = 0; column < cells[0].length; column++) {
                cells[row][column] = null;
                undoCells[row][column] = null;
            }
        }
    }

    /**
     * Copies a board tile by tile, so that moving the tiles of one leaves the other as it was.
     */
    static void copy(Tile[][] from, Tile[][] to) {
        for (int row = 0; row < from.length; row++) {
            for (int column = 0; column < from[0].length; column++) {
                Tile tile = from[row][column];
                to[row][column] = tile == null ? null : new Tile(row, column, tile.value);
            }
        }
    }
}

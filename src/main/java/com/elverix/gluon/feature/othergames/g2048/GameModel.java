package com.elverix.gluon.feature.othergames.g2048;

import android.content.Context;
import android.view.View;

import com.elverix.gluon.feature.othergames.host.GameActionListener;

import java.util.ArrayList;
import java.util.Random;

/**
 * The rules of 2048 on a 4x4 grid. A move slides every tile as far as it goes in one direction;
 * two equal tiles that meet merge once per move into their sum, which is added to the score. A new
 * tile (a 2, one time in ten a 4) appears only after a move that moved something. Reaching 2048
 * wins; a full board with no equal neighbours loses. Either end is reported once to the listener.
 */
public final class GameModel {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_WON = 1;
    public static final int STATE_LOST = -1;
    static final int WIN_VALUE = 2048;

    // Effect kinds kept in effects: a tile appearing, sliding (data = the cell it came from) and
    // growing out of a merge.
    static final int EFFECT_SPAWN = -1;
    static final int EFFECT_MOVE = 0;
    static final int EFFECT_MERGE = 1;
    static final long MOVE_TIME = 100;
    static final long SPAWN_TIME = 150;

    public final Grid grid = new Grid();
    public final EffectManager effects = new EffectManager();
    public long score;
    public long highScoreTemp;
    public long undoScore;
    public boolean canUndo;
    public int gameState = STATE_NORMAL;
    public int undoGameState = STATE_NORMAL;

    GameActionListener listener;
    final Random random = new Random();
    private final Context context;
    private final View view;

    GameModel(Context context, View view) {
        this.context = context;
        this.view = view;
        highScoreTemp = GameStorage.getHighScore(context);
    }

    void newGame() {
        grid.clear();
        effects.clear();
        score = 0;
        undoScore = 0;
        canUndo = false;
        gameState = STATE_NORMAL;
        undoGameState = STATE_NORMAL;
        addRandomTile(0);
        addRandomTile(0);
        view.invalidate();
    }

    public boolean isActive() {
        return gameState == STATE_NORMAL;
    }

    /**
     * @param direction 0 up, 1 right, 2 down, 3 left
     */
    public void move(int direction) {
        if (!isActive()) {
            return;
        }
        effects.clear();
        Tile[][] cells = grid.cells;
        Tile[][] before = new Tile[4][4];
        Grid.copy(cells, before);
        long scoreBefore = score;
        int rowStep = direction == 0 ? -1 : direction == 2 ? 1 : 0;
        int columnStep = direction == 1 ? 1 : direction == 3 ? -1 : 0;
        for (Tile[] line : cells) {
            for (Tile tile : line) {
                if (tile != null) {
                    tile.merged = false;
                }
            }
        }

        boolean moved = false;
        boolean won = false;
        // Tiles nearest the side they move towards go first, so each one meets settled tiles.
        for (int i = 0; i < 4; i++) {
            int row = rowStep == 1 ? 3 - i : i;
            for (int j = 0; j < 4; j++) {
                int column = columnStep == 1 ? 3 - j : j;
                Tile tile = cells[row][column];
                if (tile == null) {
                    continue;
                }
                int toRow = row;
                int toColumn = column;
                while (grid.isInside(toRow + rowStep, toColumn + columnStep)
                        && cells[toRow + rowStep][toColumn + columnStep] == null) {
                    toRow += rowStep;
                    toColumn += columnStep;
                }
                int nextRow = toRow + rowStep;
                int nextColumn = toColumn + columnStep;
                Tile next = grid.isInside(nextRow, nextColumn) ? cells[nextRow][nextColumn] : null;
                if (next != null && next.value == tile.value && !next.merged) {
                    Tile merged = new Tile(nextRow, nextColumn, tile.value * 2);
                    merged.merged = true;
                    cells[row][column] = null;
                    cells[nextRow][nextColumn] = merged;
                    score += merged.value;
                    won |= merged.value == WIN_VALUE;
                    effects.add(nextRow, nextColumn, EFFECT_MOVE, MOVE_TIME, 0, new int[]{row, column});
                    effects.add(nextRow, nextColumn, EFFECT_MERGE, SPAWN_TIME, MOVE_TIME, null);
                    moved = true;
                } else if (toRow != row || toColumn != column) {
                    cells[row][column] = null;
                    tile.row = toRow;
                    tile.column = toColumn;
                    cells[toRow][toColumn] = tile;
                    effects.add(toRow, toColumn, EFFECT_MOVE, MOVE_TIME, 0, new int[]{row, column});
                    moved = true;
                }
            }
        }
        if (!moved) {
            return;
        }

        Grid.copy(before, grid.undoCells);
        undoScore = scoreBefore;
        undoGameState = gameState;
        canUndo = true;
        addRandomTile(MOVE_TIME);
        if (score > highScoreTemp) {
            highScoreTemp = score;
            GameStorage.saveHighScore(context, score);
        }
        if (won) {
            gameState = STATE_WON;
        } else if (!movesAvailable()) {
            gameState = STATE_LOST;
        }
        view.invalidate();
        if (!isActive() && listener != null) {
            listener.onGameOver(gameState == STATE_WON, score);
        }
    }

    /**
     * Takes back the last move, once.
     */
    public void revertUndoState() {
        if (!canUndo) {
            return;
        }
        Grid.copy(grid.undoCells, grid.cells);
        score = undoScore;
        gameState = undoGameState;
        canUndo = false;
        effects.clear();
        view.invalidate();
    }

    boolean movesAvailable() {
        Tile[][] cells = grid.cells;
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                Tile tile = cells[row][column];
                if (tile == null
                        || (row < 3 && cells[row + 1][column] != null && cells[row + 1][column].value == tile.value)
                        || (column < 3 && cells[row][column + 1] != null && cells[row][column + 1].value == tile.value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addRandomTile(long delay) {
        ArrayList<GridPosition> empty = grid.emptyCells();
        if (empty.isEmpty()) {
            return;
        }
        GridPosition cell = empty.get(random.nextInt(empty.size()));
        int value = random.nextInt(10) < 9 ? 2 : 4;
        grid.cells[cell.row][cell.column] = new Tile(cell.row, cell.column, value);
        effects.add(cell.row, cell.column, EFFECT_SPAWN, SPAWN_TIME, delay, null);
    }
}

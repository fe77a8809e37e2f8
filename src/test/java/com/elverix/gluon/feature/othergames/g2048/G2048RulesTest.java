/*
 * Unit tests of the 2048 rules that use the GameModel inside a bare G2048View, with no activity.
 * Each test writes a board into the model's grid, calls move with a direction code, and reads the
 * cells, the score, canUndo and gameState. The view's action listener records the last reported
 * result, so the lose and win tests can check both the win flag and the score. In these tests, 3
 * slides tiles toward column 0 and 1 slides them toward column 3.
 */
package com.elverix.gluon.feature.othergames.g2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class G2048RulesTest {

    private GameModel game;
    /**
     * Stays null until the listener reports a result.
     */
    private Boolean reportedWin;
    /**
     * -1 until a score is reported, so a reported 0 can be told apart from no report.
     */
    private long reportedScore = -1;

    @Before
    public void setUp() {
        // Each test builds a new view, so every test starts from a new model holding its two
        // starting tiles.
        G2048View view = new G2048View(RuntimeEnvironment.getApplication());
        view.setGameActionListener((win, score) -> {
            reportedWin = win;
            reportedScore = score;
        });
        game = view.game;
    }

    /** rows of values, 0 = empty */
    private void board(int[][] rows) {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                game.grid.cells[r][c] = rows[r][c] == 0 ? null : new Tile(r, c, rows[r][c]);
            }
        }
    }

    /**
     * Returns 0 for an empty cell, the same encoding that board uses.
     */
    private int value(int r, int c) {
        Tile tile = game.grid.cells[r][c];
        return tile == null ? 0 : tile.value;
    }

    private int tiles() {
        int n = 0;
        for (Tile[] row : game.grid.cells) {
            for (Tile tile : row) {
                n += tile == null ? 0 : 1;
            }
        }
        return n;
    }

    @Test
    public void newGameHasTwoTiles() {
        assertEquals(2, tiles());
        assertTrue(game.isActive());
    }

    @Test
    public void eachTileMergesOncePerMoveAndTheScoreAddsTheMerges() {
        board(new int[][]{{2, 2, 2, 2}, {2, 2, 4, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}});
        game.move(3);
        assertEquals(4, value(0, 0));
        assertEquals(4, value(0, 1));
        // 2+2 makes 4, which does not merge again with the 4 beside it in the same move.
        assertEquals(4, value(1, 0));
        assertEquals(4, value(1, 1));
        // 12 comes from 4 + 4 in the first row plus 4 in the second. Five tiles remain: four
        // merged tiles and the one added after the move.
        assertEquals(12, game.score);
        assertEquals(5, tiles());

        // Sliding toward column 0 again merges 4 + 4 in each row, so 12 + 8 + 8 = 28.
        game.move(3);
        assertEquals(8, value(0, 0));
        assertEquals(8, value(1, 0));
        assertEquals(28, game.score);
    }

    @Test
    public void aNewTileComesOnlyAfterAMoveThatMovedSomething() {
        board(new int[][]{{2, 4, 0, 0}, {8, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}});
        // The tiles already sit against column 0 and row 0, so neither move changes anything: no
        // tile is added and nothing can be undone.
        game.move(3);
        game.move(0);
        assertEquals(3, tiles());
        assertFalse(game.canUndo);

        // Sliding toward column 3 moves 2,4 to columns 2 and 3 and 8 to column 3, and one new tile
        // makes 4.
        game.move(1);
        assertEquals(4, tiles());
        assertEquals(4, value(0, 3));
        assertEquals(8, value(1, 3));
    }

    @Test
    public void undoTakesBackOneMove() {
        board(new int[][]{{2, 2, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}});
        // 2 + 2 merges into 4 at (0,3), which scores 4.
        game.move(1);
        assertEquals(4, game.score);
        game.revertUndoState();
        assertEquals(0, game.score);
        // Undo also removes the tile added after the move, leaving only the original two.
        assertEquals(2, tiles());
        assertEquals(2, value(0, 0));
        assertEquals(2, value(0, 1));
        assertNull(game.grid.cells[0][3]);
        assertFalse(game.canUndo);
        // A second undo has no saved move to restore, and the board keeps its 2 tiles.
        game.revertUndoState();
        assertEquals(2, tiles());
    }

    @Test
    public void aFullBoardWithNoMoveLosesAndIsReported() {
        board(new int[][]{{8, 16, 32, 64}, {16, 32, 64, 128}, {8, 16, 32, 64}, {0, 256, 512, 1024}});
        // The move fills the bottom row's empty first cell, and the added tile brings the count to
        // 16. With no equal neighbours left the game is lost, and the reported score is 0 because
        // nothing merged.
        game.move(3);
        assertEquals(16, tiles());
        assertEquals(GameModel.STATE_LOST, game.gameState);
        assertFalse(game.isActive());
        assertEquals(Boolean.FALSE, reportedWin);
        assertEquals(0, reportedScore);
        // An ended game takes no further move.
        game.move(1);
        // 1024 stays at (3,2), where the losing move put it.
        assertEquals(1024, value(3, 2));
    }

    @Test
    public void reaching2048WinsAndKeepsTheBestScore() {
        board(new int[][]{{1024, 1024, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}});
        // 1024 + 1024 merges into 2048. That wins the game, reports 2048, and stores 2048 as the
        // high score in GameStorage.
        game.move(3);
        assertEquals(GameModel.STATE_WON, game.gameState);
        assertEquals(Boolean.TRUE, reportedWin);
        assertEquals(2048, reportedScore);
        assertEquals(2048, GameStorage.getHighScore(RuntimeEnvironment.getApplication()));
    }
}

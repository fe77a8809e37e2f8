/*
 * Robolectric tests of the 2048 screen, run for a signed-in user. The first test works on the
 * G2048View found in the activity. It writes cell values straight into its GameModel, swipes and
 * taps with synthetic touch events, uses the activity's key handler, and recreates the activity.
 * It then forces a board that gets stuck and checks the game-over views, the gold, the high score,
 * and the coin and ranking reports on the server. The second test checks that back during play
 * asks for confirmation and that confirming shows the game-over screen.
 */
package com.elverix.gluon.feature.othergames.g2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elverix.gluon.common.dialog.CenterTipsDialog;
import com.elverix.gluon.feature.othergames.LoggedInTest;
import com.elverix.gluon.feature.othergames.TestLogin;
import com.elverix.stubserver.FarmPaths;
import com.uc.gluon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class G2048ActivityTest extends LoggedInTest {


    @Before
    public void logIn() throws Exception {
        newUser("g2048");
        TestLogin.logIn(server, uid);
    }

    /**
     * The board is the first child of the first child of the content view, so this lookup depends
     * on how the layout nests the view.
     */
    private static G2048View board(G2048Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (G2048View) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /**
     * Overwrites all 16 cells, with 0 leaving a cell empty; the score and undo state are not
     * touched.
     */
    private static void set(GameModel game, int[][] rows) {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                game.grid.cells[r][c] = rows[r][c] == 0 ? null : new Tile(r, c, rows[r][c]);
            }
        }
    }

    /**
     * Both timestamps come from uptime, and the event is recycled once it has been dispatched.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A down event, one move to the end point, and an up at that same point.
     */
    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Polls up to 100 times, 50 ms apart, idling the main looper each time. On timeout it returns
     * quietly and leaves the failure to the asserts that follow.
     */
    private void waitFor(String path) throws InterruptedException {
        for (int i = 0; i < 100 && server.hits(path) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Job: swipes move and merge, undo takes one move back, the board survives a recreate, a stuck board ends and reports. */
    @Test
    public void playsUndoesSurvivesRecreateAndReportsTheEnd() throws Exception {
        ActivityController<G2048Activity> controller = Robolectric.buildActivity(G2048Activity.class).setup();
        G2048View view = board(controller.get());
        // Touch coordinates below are given in dp and scaled by density into pixels.
        float density = view.getResources().getDisplayMetrics().density;
        set(view.game, new int[][]{{2, 2, 4, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}});

        // A 160 dp swipe to the left with a 10 dp drift downward acts as a left move: the row
        // 2,2,4 becomes 4,4, and merging the two 2s scores 4.
        swipe(view, 200 * density, 300 * density, 40 * density, 310 * density);
        assertEquals(4, view.game.grid.cells[0][0].value);
        assertEquals(4, view.game.grid.cells[0][1].value);
        assertEquals(4, view.game.score);

        // The undo button is the right one of the three boxes above the board.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() - 20 * density, 100 * density);
        // Down and up at the same point, 20 dp in from the right edge and 100 dp down, make a tap
        // on the undo box.
        touch(view, MotionEvent.ACTION_UP, view.getWidth() - 20 * density, 100 * density);
        // Undo restores the first cell's 2 and the score of 0 from before the swipe.
        assertEquals(2, view.game.grid.cells[0][0].value);
        assertEquals(0, view.game.score);

        // The left key repeats the move through the activity, so the score is 4 again and undo
        // becomes possible.
        controller.get().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // Cell values are copied before recreate, with 0 for an empty cell, so they can be
        // compared with the rebuilt board.
        int[][] before = new int[4][4];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                Tile tile = view.game.grid.cells[r][c];
                before[r][c] = tile == null ? 0 : tile.value;
            }
        }
        // recreate rebuilds the activity, so the board is looked up again and the old view
        // reference is dropped.
        controller.recreate();
        view = board(controller.get());
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                Tile tile = view.game.grid.cells[r][c];
                assertEquals(before[r][c], tile == null ? 0 : tile.value);
            }
        }
        // The score and the ability to undo also come back after recreate.
        assertEquals(4, view.game.score);
        assertTrue(view.game.canUndo);

        set(view.game, new int[][]{{8, 16, 32, 64}, {16, 32, 64, 128}, {8, 16, 32, 64}, {0, 256, 512, 1024}});
        // Left slides 256, 512 and 1024 into the bottom row's empty first cell, and a new tile
        // fills the last cell. No row or column then has equal neighbours, so the game ends.
        controller.get().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertFalse(view.game.isActive());
        // The game-over views are searched from the decor view.
        View over = controller.get().getWindow().getDecorView().findViewById(R.id.go_home);
        assertNotNull(over);
        assertEquals("25", ((android.widget.TextView) controller.get().getWindow().getDecorView().findViewById(R.id.tvGlod)).getText().toString());
        // The high score stays at the 4 from the earlier merge, because the move onto the stuck
        // board merges nothing.
        assertEquals(4, GameStorage.getHighScore(controller.get()));

        waitFor("user/ef");
        waitFor("rank/uminigameranking");
        assertEquals(100 + 25, FarmPaths.user(server, uid).optLong("coin"));
        // The ranking entry for key 1 and this uid holds the final score of 4.
        assertEquals(4, server.state.get("ranking.1." + uid));
    }

    /** Job: back during a game asks first; yes ends the game on the game-over screen. */
    @Test
    public void quittingAsksFirst() {
        G2048Activity activity = Robolectric.buildActivity(G2048Activity.class).setup().get();
        // Back during play must not finish the activity; it shows a CenterTipsDialog instead.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        CenterTipsDialog dialog = (CenterTipsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((Button) dialog.findViewById(R.id.btn_right)).performClick();
        // btn_right confirms. After one second of looper time, the game-over screen with go_home
        // is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.getWindow().getDecorView().findViewById(R.id.go_home).getVisibility());
    }
}

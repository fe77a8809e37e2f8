/*
 * Robolectric tests of the Flappy Bird screen, run for a user signed in through LoggedInTest and
 * TestLogin. The first test drives GameView by hand. It taps, places one pipe so that a single
 * draw scores it, then draws frames with no pipes until the game-over screen shows. It then checks
 * the saved best score, the gold shown, and the coin and ranking reports the server received. The
 * second test ends a round and destroys the activity straight away, then checks that ScoreStore
 * still holds the score. Between steps the main looper is idled so that posted UI work runs.
 */
package com.elverix.gluon.feature.othergames.flappybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlappyBirdActivityTest extends LoggedInTest {


    /**
     * Each test gets a new user with an "fb" prefix, signed in with its farm loaded before any
     * activity starts.
     */
    @Before
    public void logIn() throws Exception {
        newUser("fb");
        TestLogin.logIn(server, uid);
    }

    /** Job: a tap flaps, passing a pipe scores, the ground ends the round; best score, gold and rank are kept. */
    @Test
    public void flapsScoresDiesAndReports() throws Exception {
        // setup runs the activity through create, start and resume; idling then runs what it
        // posted while starting.
        FlappyBirdActivity activity = Robolectric.buildActivity(FlappyBirdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_play).performClick();
        GameView game = activity.findViewById(R.id.game_view);
        // playHeight must already be set after the play click, because the pipe's y below is
        // computed from it.
        assertTrue(game.playHeight > 0);
        // An offscreen bitmap the size of the view lets the test call draw on its own to step the
        // game.
        Canvas canvas = new Canvas(Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888));

        long now = SystemClock.uptimeMillis();
        // A down event near the top-left corner; the tap must give the bird upward speed, which is
        // negative.
        MotionEvent tap = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        game.dispatchTouchEvent(tap);
        assertTrue(game.birdVelocity < 0);

        // A pipe one step from leaving the bird's window, its gap around the bird.
        game.pipes.clear();
        // The pipe's x is 1.5 dp past this value: half the view width, less half of dpToPx(50),
        // less 50 px. Its y is playHeight minus birdY minus half of dpToPx(120).
        float left = game.getWidth() / 2f - game.dpToPx(50) / 2 - 50;
        game.pipes.add(new Vector2D(left + game.dpToPx(1) * 1.5f, game.playHeight - game.birdY - game.dpToPx(120) / 2));
        game.draw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
        // One draw and one idle are enough for the score label to read 1.
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_view_score)).getText().toString());

        // Without taps the bird falls to the ground.
        for (int i = 0; i < 400 && activity.findViewById(R.id.flGameOver).getVisibility() != View.VISIBLE; i++) {
            // Pipes are cleared before every frame so that nothing blocks or scores. The loop
            // stops once game over is visible, or after 400 frames of 20 ms each.
            game.pipes.clear();
            game.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // One more second of looper time runs whatever the game-over path posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flGameOver).getVisibility());
        assertEquals(1, ScoreStore.loadBestScore(activity));
        // A round scoring 1 shows 25 gold, the same amount the coin check below expects on the
        // server.
        assertEquals("25", ((TextView) activity.findViewById(R.id.tvGlod)).getText().toString());

        // Polls up to 100 times, 50 ms apart, until the server has seen both the user/ef request
        // and the ranking request.
        for (int i = 0; i < 100 && (server.hits("user/ef") == 0 || server.hits("rank/uminigameranking") == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The expected balance is the new user's 100 coins plus the round's 25 gold.
        assertEquals(100 + 25, FarmPaths.user(server, uid).optLong("coin"));
        // The ranking entry for key 2 and this uid holds the round's score of 1.
        assertEquals(1, server.state.get("ranking.2." + uid));
    }

    /** A round that ends as its screen closes still keeps the best score. */
    @Test
    public void aRoundEndingAsTheScreenClosesKeepsTheBestScore() throws Exception {
        ActivityController<FlappyBirdActivity> screen = Robolectric.buildActivity(FlappyBirdActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is taken straight from the activity so that game over can be triggered
        // without playing a round.
        FlappyBirdFragment fragment = (FlappyBirdFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
        ((TextView) screen.get().findViewById(R.id.tv_view_score)).setText("2");
        // With the score label set to 2, game over starts, and the activity is then paused,
        // stopped and destroyed straight away.
        fragment.showGameOver();
        screen.pause().stop().destroy();
        // Idling after destroy runs what the game-over path posted; the best score of 2 must still
        // be saved to the application's store.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, ScoreStore.loadBestScore(RuntimeEnvironment.getApplication()));
    }
}

/*
 * Robolectric test of the mini-game list for a signed-in user with 500 coins. It checks that both
 * games are listed with their scores and that Flappybird opens directly. Once today's free 2048
 * plays are used up, the user pays 50 coins through PayGoldDialog before 2048 starts. The coins
 * are checked on the server after it has received the user/ef request.
 */
package com.elverix.gluon.feature.othergames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elverix.gluon.common.util.DateUtils;
import com.elverix.gluon.common.util.ServerTime;
import com.elverix.gluon.feature.game.pay.PayGoldDialog;
import com.elverix.gluon.feature.othergames.flappybird.FlappyBirdActivity;
import com.elverix.gluon.feature.othergames.g2048.G2048Activity;
import com.elverix.stubserver.FarmPaths;
import com.uc.gluon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest extends LoggedInTest {


    @Before
    public void logIn() throws Exception {
        // 500 coins, so the 50-coin entry leaves 450.
        newUser("gl").put("coin", 500);
        TestLogin.logIn(server, uid);
    }

    /** Job: the list shows both games with their gold; a free play opens the game, then the entry is paid in gold. */
    @Test
    public void listsGamesOpensThemAndPaysTheEntry() throws Exception {
        GameStore.addFlappybirdGold(9000);
        GameListActivity activity = Robolectric.buildActivity(GameListActivity.class).setup().get();
        // Runs the list's posted work so its rows are bound.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals("2048", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("6500", ((TextView) list.getChildAt(0).findViewById(R.id.tvHighScore)).getText().toString());
        assertEquals("Flappybird", ((TextView) list.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        // The Flappybird row shows the stored gold, which must still be at least the 9000 added.
        assertEquals(String.valueOf(GameStore.getFlappybirdGold()), ((TextView) list.getChildAt(1).findViewById(R.id.tvHighScore)).getText().toString());
        assertTrue(GameStore.getFlappybirdGold() >= 9000);

        // A free play starts the game at once, with no dialog.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlappyBirdActivity.class.getName(), started.getComponent().getClassName());

        // The free plays of today are used up: the entry costs 50 gold.
        GameStore.setG2048LastDay(DateUtils.formatDate(ServerTime.now()));
        GameStore.setG2048FreeTime(0);
        list.getChildAt(0).performClick();
        PayGoldDialog pay = (PayGoldDialog) ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        pay.payButton.performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(G2048Activity.class.getName(), started.getComponent().getClassName());
        // Waits up to 100 rounds of 50 ms for the server to receive user/ef, which the coin check
        // depends on.
        for (int i = 0; i < 100 && server.hits("user/ef") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // 500 less the 50-coin entry.
        assertEquals(450, FarmPaths.user(server, uid).optLong("coin"));
    }
}

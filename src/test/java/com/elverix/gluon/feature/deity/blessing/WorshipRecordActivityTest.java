/*
 * Robolectric tests of WorshipRecordActivity, opened for the signed-in user and deity 1, covering
 * collected blessing cards, prize claiming and the list of worship records. Each test seeds cards
 * or worships through DeityPaths before opening the screen, because the screen loads them when it
 * starts. find scopes each RecyclerView by first locating its enclosing BlessingView or
 * BlessingListView. bind creates and binds a row off-screen so its views can be read and clicked.
 */
package com.elverix.gluon.feature.deity.blessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.feature.deity.blessing.card.BlessingView;
import com.elverix.gluon.feature.deity.blessing.card.CardInfoDialog;
import com.elverix.gluon.feature.deity.blessing.card.CardShareDialog;
import com.elverix.gluon.feature.deity.blessing.card.PrizeBoxDialog;
import com.elverix.gluon.feature.othergames.LoggedInTest;
import com.elverix.gluon.feature.othergames.TestLogin;
import com.elverix.stubserver.DeityPaths;
import com.elverix.stubserver.FarmPaths;
import com.uc.gluon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The blessing jobs of the worship record screen (cards, prizes, records) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorshipRecordActivityTest extends LoggedInTest {

    /**
     * Session service, read to see the gem total change after a prize claim.
     */
    private FarmGameService farm;

    @Before
    public void logIn() throws Exception {
        // Gives every media source a 1000 ms duration with no preparation delay, so any player the
        // screens create can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Starts with 500 coins; the prize test expects 600 after the claim.
        newUser("w").put("user_level", 5).put("coin", 500);
        farm = TestLogin.logIn(server, uid);
    }

    /**
     * The screen reads whose records to show from "mIdentify" and which deity from "deity_id".
     */
    private WorshipRecordActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorshipRecordActivity.class)
                .putExtra("mIdentify", uid).putExtra("deity_id", 1);
        return Robolectric.buildActivity(WorshipRecordActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search that returns the first view of the type or null, so the caller nests
     * calls to reach the list inside a given section.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Uses the row's own view type, so rows of different layouts are created with the matching
        // holder.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(list.getContext()),
                adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /** Job: the cards held show; a full set draws a prize that lands in the warehouse and the gold; a card's info opens. */
    @Test
    public void fullSetClaimsAPrize() throws Exception {
        // Cards 1 to 3 once each and card 4 twice; with these the card list shows three rows.
        for (int card = 1; card <= 3; card++) {
            DeityPaths.giveCard(server, uid, card, 1);
        }
        DeityPaths.giveCard(server, uid, 4, 2);
        WorshipRecordActivity activity = open();
        RecyclerView cards = find(find(activity.getWindow().getDecorView(), BlessingView.class), RecyclerView.class);
        TestLogin.waitFor(() -> cards.getAdapter().getItemCount() == 3);

        // Row 0's holder lays its cards out in rlRoot, with the prize box as the last child.
        RecyclerView.ViewHolder weapons = bind(cards, 0);
        LinearLayout row = weapons.itemView.findViewById(R.id.rlRoot);
        assertEquals("1", ((TextView) row.getChildAt(0).findViewById(R.id.tvCount)).getText().toString());
        // Tapping a card opens its info dialog, whose name field is checked next.
        row.getChildAt(0).performClick();
        assertEquals("Trident", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvName)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CardInfoDialog);

        // The box after the cards draws the set's prize.
        row.getChildAt(row.getChildCount() - 1).performClick();
        TestLogin.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrizeBoxDialog);
        // Gems before the claim; the claim must add exactly 100.
        long gold = farm.getProfile().gems;
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
        // Confirming the prize reaches the server: coins go from 500 to 600, seed "1" reaches 2,
        // then the local profile catches up.
        TestLogin.waitFor(() -> FarmPaths.user(server, uid).optLong("coin") == 600);
        assertEquals(2, FarmPaths.warehouse(server, uid).getJSONObject("seed").optInt("1"));
        TestLogin.waitFor(() -> farm.getProfile().gems == gold + 100);
    }

    /** Job: the records list the user's worships; a record opens its blessing card, which shares. */
    @Test
    public void listsTheWorshipsAndSharesABlessing() throws Exception {
        // Two worships, of deities 1 and 2, give two records; row 0 is the newest.
        DeityPaths.worship(server, uid, 1);
        DeityPaths.worship(server, uid, 2);
        WorshipRecordActivity activity = open();
        RecyclerView records = find(find(activity.getWindow().getDecorView(), BlessingListView.class), RecyclerView.class);
        TestLogin.waitFor(() -> records.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder newest = bind(records, 0);
        assertTrue(((TextView) newest.itemView.findViewById(R.id.tvMessage)).getText().toString().contains("Discus"));
        // Tapping a record opens its blessing card, and sharing from the card opens
        // CardShareDialog once the main looper idles.
        newest.itemView.findViewById(R.id.rlRoot).performClick();
        BlessingCardDialog card = (BlessingCardDialog) ShadowDialog.getLatestDialog();
        card.findViewById(R.id.tvShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CardShareDialog);
    }
}

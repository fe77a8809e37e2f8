/*
 * These Robolectric tests drive the farm screen against an in-process GameServer. Each test seeds
 * its user and warehouse through FarmPaths, opens the farm through FarmTab.openFarm, clicks views,
 * and then checks both what the screen shows and what the server now holds. Every test uses its
 * own user id, and logOut runs after each one, so a test never starts inside an earlier test's
 * session. gold() reads the logged-in user's gems from the registry's UserStore, so a test can
 * compare gold before and after an action. StartApp.settle follows each click so asynchronous
 * calls and dialogs can finish before the asserts.
 */
package com.elverix.gluon.feature.game.storage;

import static com.elverix.gluon.feature.game.FarmTab.farm;
import static com.elverix.gluon.feature.game.FarmTab.tapDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.StartApp;
import com.elverix.gluon.common.dialog.WarnDialog;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.FarmTab;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.pay.PayGoldDialog;
import com.elverix.gluon.feature.game.shop.ProductIntroDialog;
import com.elverix.gluon.feature.game.shop.ReligionExchangeDialog;
import com.elverix.gluon.feature.game.shop.ShopView;
import com.elverix.gluon.feature.levelup.LevelUpDialog;
import com.elverix.gluon.feature.levelup.LevelUpShareDialog;
import com.elverix.stubserver.FarmPaths;
import com.elverix.stubserver.GameServer;
import com.uc.gluon.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Storage, shop, pay gold, religion exchange, level-up and free coins, from the farm tab. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * JUnit builds a new instance for each test method, so this initializer runs once per test.
     */
    private final GameServer server = GameServer.start();

    /**
     * Runs after each test so the next test's openFarm does not inherit this login.
     */
    @After
    public void logOut() {
        FarmTab.logOut();
    }

    /**
     * Opens the farm for the given user on this test's server, starting from the given coin and
     * level.
     */
    private Activity openFarm(String uid, int coin, int level) throws Exception {
        return FarmTab.openFarm(server, uid, coin, level);
    }

    /**
     * Looks up the current user id in UserManager and reads that user's gems from the UserStore
     * held in the object registry.
     */
    private static long gold() {
        return ObjectRegistry.Holder.get().get(UserStore.class).getUser(UserManager.getInstance().getUserId()).gems;
    }

    @Test
    public void storageListsGoodsSellsAndExpands() throws Exception {
        // The user has 3 of product 1 and 2 of seed 2, so the warehouse holds 5 goods across two
        // categories.
        FarmPaths.addGoods(server, "store-u1", "product", "1", 3);
        FarmPaths.addGoods(server, "store-u1", "seed", "2", 2);
        FarmPaths.user(server, "store-u1").put("warehouse_limit", 18);
        Activity screen = openFarm("store-u1", 1000, 8);
        screen.findViewById(R.id.ivStorage).performClick();
        StartApp.settle(500);
        StorageView storage = farm(screen).storagePopup.storageView;
        // The capacity label counts goods in both categories over the server's limit: 3 + 2 = 5,
        // so it reads "5/18".
        assertEquals("5/" + FarmPaths.user(server, "store-u1").getInt("warehouse_limit"),
                ((TextView) storage.findViewById(R.id.tv_capacity)).getText().toString());
        RecyclerView rows = storage.getStorageListView().findViewById(R.id.recyclerView);
        // Two goods are stored but only one row is listed, and its count of 3 matches product 1,
        // so the list opens on a single category.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());

        // Tapping pay and confirming the dialog sells the whole row of 3.
        long before = gold();
        row.findViewById(R.id.layout_pay).performClick();
        tapDialogButton(1000);
        // The expected gain is the count times the good's duration value from GameConfig, for
        // example 3 × duration.
        assertEquals(before + 3L * GameConfig.getInstance().getGoodById("1").duration, gold());
        // optInt returns 0 both when the count is zero and when the key is removed, so either
        // outcome of the sale passes.
        assertEquals(0, FarmPaths.warehouse(server, "store-u1").getJSONObject("product").optInt("1"));

        // expanding the storage by one place
        storage.findViewById(R.id.layout_capacity).performClick();
        // Confirming the expansion raises the server's limit by exactly one, from 18 to 19.
        tapDialogButton(1000);
        assertEquals(19, FarmPaths.user(server, "store-u1").getInt("warehouse_limit"));

        // with the seed picker opened too, a closed screen leaves the profile's goods unfollowed
        farm(screen).hideStorage();
        // Tapping the first land opens the seed picker, which observes the profile's itemsData.
        FarmTab.lands(screen).get(0).performClick();
        StartApp.settle(300);
        GameProfile user = ObjectRegistry.Holder.get().get(UserStore.class).getUser("store-u1");
        assertTrue(user.itemsData.hasObservers());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The lifecycle is driven by hand in the order the system uses (pause, stop, destroy), so
        // the screen's teardown code runs.
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnDestroy(screen);
        // Both itemsData and energyData must have released every observer once the activity is
        // destroyed.
        assertFalse(user.itemsData.hasObservers() || user.energyData.hasObservers());
    }

    @Test
    public void shopBuyLowersGoldAndALockedSeedIsRefused() throws Exception {
        // At level 1 at least the last shop good is still locked, which the end of this test
        // relies on.
        Activity screen = openFarm("store-u2", 1000, 1);
        screen.findViewById(R.id.iv_store).performClick();
        StartApp.settle(500);
        ShopView shop = farm(screen).getShopView();
        RecyclerView rows = shop.recyclerView;
        // A RecyclerView only creates child views during layout, so without measure and layout,
        // getChildAt would return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        View first = rows.getChildAt(0);
        // Tapping a row's description opens ProductIntroDialog, whose name must match the row's
        // name.
        first.findViewById(R.id.tv_desc).performClick();
        StartApp.settle(300);
        ProductIntroDialog intro = (ProductIntroDialog) ShadowDialog.getLatestDialog();
        assertEquals(((TextView) first.findViewById(R.id.tv_name)).getText().toString(),
                ((TextView) intro.findViewById(R.id.tvName)).getText().toString());
        // Confirming the intro closes it and leaves a WarnDialog with a count editor as the latest
        // dialog.
        intro.findViewById(R.id.tvOK).performClick();
        StartApp.settle(300);
        assertFalse(intro.isShowing());
        // the count editor keeps to 1..99; three are bought
        EditText count = ((WarnDialog) ShadowDialog.getLatestDialog()).seedEdit;
        // Typing 150 is clamped to the upper bound, 99.
        count.setText("150");
        assertEquals("99", count.getText().toString());
        count.setText("3");
        long before = gold();
        tapDialogButton(1000);
        JSONObject seeds = FarmPaths.warehouse(server, "store-u2").getJSONObject("seed");
        // The test does not name the good in the first row, so it reads the bought seed's id back
        // from the warehouse's first key.
        String bought = seeds.keys().next();
        assertEquals(3, seeds.getInt(bought));
        // Gold falls by the count times the good's price from GameConfig.
        assertEquals(before - 3L * GameConfig.getInstance().getGoodById(bought).price, gold());

        RecyclerView.Adapter adapter = rows.getAdapter();
        // The last item is bound into a fresh view holder of view type 0 instead of laying out the
        // whole list to reach it.
        RecyclerView.ViewHolder last = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(last, adapter.getItemCount() - 1);
        View locked = last.itemView;
        // A locked row hides its pay button and shows the lock icon.
        assertEquals(View.GONE, locked.findViewById(R.id.layout_pay).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.ivLockIcon).getVisibility());
        // The latest dialog is remembered so the test can show that tapping a locked row opens no
        // new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        locked.findViewById(R.id.tv_desc).performClick();
        StartApp.settle(300);
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void payGoldTakesTheEntryFee() throws Exception {
        Activity screen = openFarm("store-u3", 500, 2);
        // The dialog is built directly and given a game id, a fee and a result listener before
        // show().
        PayGoldDialog pay = new PayGoldDialog(screen);
        pay.gameId = 1;
        pay.goldCost = 200;
        // The single-element array lets the lambda record the result, since a lambda cannot assign
        // a local variable.
        boolean[] paid = new boolean[1];
        pay.resultListener = suc -> paid[0] = suc;
        pay.show();
        pay.findViewById(R.id.tvPay).performClick();
        StartApp.settle(1000);
        assertTrue(paid[0]);
        // Gold falls from the 500 given at openFarm by the 200 fee, leaving 300.
        assertEquals(300, gold());
    }

    @Test
    public void religionExchangeTakesMaterials() throws Exception {
        FarmPaths.addGoods(server, "store-u4", "product", "1", 4);
        Activity screen = openFarm("store-u4", 100, 3);
        // Opens the exchange for religion item "8" directly, without going through the shop.
        ReligionExchangeDialog exchange = new ReligionExchangeDialog(screen, "8");
        exchange.show();
        // Setting the seek bar to 2 asks for two religion items; the asserts show that this uses
        // all 4 of product 1, two per item.
        exchange.seekBar.setProgress(2);
        tapDialogButton(1000);
        assertEquals(0, FarmPaths.warehouse(server, "store-u4").getJSONObject("product").optInt("1"));
        assertEquals(2, FarmPaths.warehouse(server, "store-u4").getJSONObject("religion").optInt("8"));
    }

    @Test
    public void levelUpDialogShowsItsCards() throws Exception {
        Activity screen = openFarm("store-u5", 100, 3);
        // Tapping the level label opens LevelUpDialog as the latest dialog.
        screen.findViewById(R.id.tvLevel).performClick();
        StartApp.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LevelUpDialog);
        RecyclerView pages = dialog.findViewById(R.id.iv_reward);
        // iv_reward is a RecyclerView whose adapter must hold at least one card.
        assertTrue(pages.getAdapter().getItemCount() > 0);

        // its share dialog hands the captured card to the share sheet
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.share_btn).performClick();
        StartApp.settle(300);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof LevelUpShareDialog);
        RecyclerView targets = share.findViewById(R.id.share_icon_layout);
        targets.measure(0, 0);
        // The share targets are laid out 3000 wide so each target gets a view and the last child
        // is the "more" entry.
        targets.layout(0, 0, 3000, 300);
        View more = targets.getChildAt(targets.getChildCount() - 1);
        assertEquals("more", ((TextView) more.findViewById(R.id.title)).getText().toString());
        more.performClick();
        StartApp.settle(500);
        // The started activity is a chooser, and the intent it wraps is the ACTION_SEND carrying
        // an image.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        // Handing the card to the chooser also dismisses the share dialog.
        assertFalse(share.isShowing());
    }

    @Test
    public void earnFreeCoinsWatchesTheAdAndKeepsTheCount() throws Exception {
        Activity screen = openFarm("store-u6", 100, 3);
        // The plus button next to the gold opens the free-coins dialog.
        screen.findViewById(R.id.iv_gold_add).performClick();
        StartApp.settle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.findViewById(R.id.recycleView);
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        long before = gold();
        // The item at index 1 is the one that watches an ad for coins.
        items.getChildAt(1).performClick();
        StartApp.settle(1000);
        assertFalse(dialog.isShowing());
        // Gold rises by exactly the configured adCoins.
        assertEquals(before + GameConfig.getInstance().adCoins, gold());
        // The watch count is kept in preferences, so one watch leaves it at 1.
        assertEquals(1, PrefsUtil.getInt(GluonApplication.instance, "admob_watch_times", 0));
    }
}

/*
 * Drives FarmGameService end to end against the test GameServer. Each test seeds server JSON for a
 * fresh user through FarmPaths, logs that user in and loads the farm with load(), then calls the
 * service as the farm screens do. It checks the local profile and lands first, and the server's
 * copy after waitFor. Answers land in the shared result field through sink(): tests read it
 * straight after a call when the service answers before returning, and poll it when the answer
 * comes back from the server. waitFor idles the Robolectric main looper so callbacks posted to it
 * get to run.
 */
package com.elverix.gluon.common.service.farmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.db.UserInfoManager;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.VarargsEventSink;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.service.session.GameLifecycle;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.service.user.GluonUserService;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GameConfigSync;
import com.elverix.gluon.feature.game.PlotSlot;
import com.elverix.stubserver.FarmPaths;
import com.elverix.stubserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The farm jobs through FarmGameService as the farm screens call it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GluonApplication.class)
public class FarmGameServiceTest {

    /**
     * Combined with the clock, makes each test's user id differ, so tests sharing one server do
     * not see each other's users.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();
    /**
     * Started once for the whole class; tests keep apart by using new user ids, not a new server.
     */
    private static GameServer server;
    private String uid;
    /**
     * Set only by load(); logOut reads null here as "this test never logged in".
     */
    private FarmGameService farm;
    /** The last event a sink got: "ok" or the failure's reason extra. */
    private final AtomicReference<Object> result = new AtomicReference<>();

    @BeforeClass
    public static void startServer() {
        server = GameServer.start();
    }

    @Before
    public void newUser() throws Exception {
        // A fresh id per test: "7", the counter, then the low five digits of nanoTime; for example
        // "7" + "3" + "41822" gives "7341822".
        uid = "7" + NEXT.incrementAndGet() + System.nanoTime() % 100000;
        // The baseline most assertions count from: level 1, user_exp 50, coin 500, stamina 50 and
        // warehouse_limit 20 on the server, plus the three seeds of goods "1" added next.
        FarmPaths.user(server, uid).put("username", "Ann").put("user_level", 1).put("user_exp", 50)
                .put("coin", 500).put("stamina", 50).put("warehouse_limit", 20);
        FarmPaths.addGoods(server, uid, "seed", "1", 3);
    }

    /** Logs the user in as the server has it, then loads the own farm as the farm screen does. */
    private void load() throws Exception {
        // What a login callback does with the user it gets, then the app's login listener.
        GameProfile me = GameJsonParser.parseUser(FarmPaths.user(server, uid).toString());
        UserManager.getInstance().cacheUser(me);
        UserManager.getInstance().setUserId(uid);
        ObjectRegistry.Holder.get().putWithKey(UserStateService.class, uid, new GluonUserService(uid));
        ObjectRegistry.Holder.get().get(UserStore.class).putUser(uid, me);
        ((GluonApplication) RuntimeEnvironment.getApplication()).onSuccess(uid);
        // The lookup comes after onSuccess, which is expected to have registered a FarmGameService
        // under the same uid as the objects put in place above.
        farm = ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, uid);
        farm.initFarm(sink());
        // initFarm answers asynchronously; the farm counts as loaded once all 20 lands are
        // present, and every test waits for that before its first call.
        waitFor(() -> farm.getGame().lands.size() == 20);
    }

    @After
    public void logOut() {
        // JUnit makes a new instance per test, so farm is non-null only when this test called
        // load(); only then is the login listener told the session ended.
        if (farm != null) {
            ((GluonApplication) RuntimeEnvironment.getApplication()).onFailure(uid);
        }
    }

    /**
     * Clears result before handing out a new sink, so a later read tells whether this call has
     * answered yet. The failure overload stores the reason extra (for example -4), or "failed"
     * when there is none; the varargs overload stores "ok".
     */
    private EventSinkBase sink() {
        result.set(null);
        return new EventSinkBase() {
            @Override
            public void onEvent(int type, String msg, Map<String, Object> extras) {
                result.set(extras.containsKey("reason") ? extras.get("reason") : "failed");
            }

            @Override
            public void onEvent(Object... args) {
                result.set("ok");
            }
        };
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls for up to 60 s. Each pass idles the main looper so posted callbacks run, then sleeps
     * 10 ms to let background requests reach the server; fail() throws, which ends the loop on
     * timeout.
     */
    private static void waitFor(Condition done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private JSONObject serverLand(String owner, int id) throws Exception {
        // Land ids start at 1 and farm_info at 0, so land 1 is element 0. Tests write through the
        // returned object to change the server's land.
        return FarmPaths.farm(server, owner).getJSONArray("farm_info").getJSONObject(id - 1);
    }

    private int stock(String owner, String kind, String goodsId) throws Exception {
        // optInt gives 0 for a goods id missing from that kind, so sold-out and never-held goods
        // both read 0.
        return FarmPaths.warehouse(server, owner).getJSONObject(kind).optInt(goodsId);
    }

    /**
     * Matches by goods id and completion flag: seeds and exchange results count as not complete,
     * while reaped and stolen products count as complete.
     */
    private int count(String goodsId, boolean complete) {
        int n = 0;
        for (CropItem item : farm.getProfile().items) {
            if (item.getName().equals(goodsId) && item.isComplete() == complete) {
                n++;
            }
        }
        return n;
    }

    /** Sows a ripe crop of goodsId on the server's land id (as planted two lifecycles ago). */
    private void ripeOnServer(String owner, int id, String goodsId) throws Exception {
        // goods_info, modify_time and sow_uid together make the land read as planted by its owner.
        serverLand(owner, id).put("goods_info", new JSONObject().put("id", goodsId))
                .put("modify_time", System.currentTimeMillis() / 1000 - 120).put("sow_uid", owner);
    }

    @Test
    public void loadsOwnFarmFromServerAndCachesIt() throws Exception {
        load();
        GameProfile me = farm.getProfile();
        // The three server seeds come back as not complete items, and energy carries
        // warehouse_limit 20.
        assertEquals(3, count("1", false));
        assertEquals(20, me.energy);
        assertTrue(farm.getGame().findLandById(1).unlocked);
        assertFalse(farm.getGame().findLandById(6).unlocked);
        assertNotNull(UserInfoManager.findByUserId(uid).farm);
    }

    @Test
    public void sowsOnFreeLandAndRefusesLockedOrPlanted() throws Exception {
        load();
        farm.sowSeed(1, "1", sink());
        PlotSlot land = farm.getGame().findLandById(1);
        assertTrue(land.hasCrop());
        // Checked without waiting, so the sow is applied locally before sowSeed returns: seeds go
        // from 3 to 2 and stamina from 50 to 49.
        assertEquals(2, count("1", false));
        assertEquals(49, farm.getProfile().stamina);
        assertEquals(52, farm.getProfile().score);   // level 1 over rank 0, stamina 50: act_exp 2
        // The server side follows later; its seed stock drops from 3 to 2 once the land shows
        // goods_info.
        waitFor(() -> serverLand(uid, 1).has("goods_info"));
        assertEquals(2, stock(uid, "seed", "1"));

        // Half a lifecycle later (wheat: 60 s) the reloaded land is half grown.
        serverLand(uid, 1).put("modify_time", System.currentTimeMillis() / 1000 - 30);
        // Progress is read only after startGrowing reloads the land; the 0.4 to 0.6 window leaves
        // room for the seconds the test itself takes around 30/60 = 0.5.
        farm.startGrowing();
        waitFor(() -> farm.getGame().findLandById(1).crop.progress > 0.4f);
        assertTrue(farm.getGame().findLandById(1).crop.progress < 0.6f);

        farm.sowSeed(1, "1", sink());
        // Both refusals, for planted land 1 and locked land 6, come back as -4 at once, with no
        // server round trip awaited.
        assertEquals(-4, result.get());
        farm.sowSeed(6, "1", sink());
        assertEquals(-4, result.get());
    }

    @Test
    public void reapsRipeCropAndRefusesWhenWarehouseIsFull() throws Exception {
        // With limit 4 and three seeds held, one reaped product fills the warehouse: 3 + 1 = 4.
        FarmPaths.user(server, uid).put("warehouse_limit", 4);
        ripeOnServer(uid, 2, "2");
        ripeOnServer(uid, 3, "2");
        load();
        farm.reapCrop(2, 1, sink());
        // Reaping answers through the server, so the test waits for "ok" instead of reading result
        // at once.
        waitFor(() -> "ok".equals(result.get()));
        assertEquals(1, count("2", true));
        assertFalse(farm.getGame().findLandById(2).hasCrop());
        assertEquals(1, stock(uid, "product", "2"));

        // A second product would make 5 items against a limit of 4, so this reap fails with -3 and
        // land 3 keeps its crop on the server.
        farm.reapCrop(3, 2, sink());
        waitFor(() -> result.get() != null);
        assertEquals(-3, result.get());
        assertTrue(serverLand(uid, 3).has("goods_info"));
    }

    @Test
    public void buysAndSellsGoodsLandAndCapacity() throws Exception {
        // The gold trace that follows: 2700 - 2 x 10 = 2680, + 60 = 2740, - 2000 = 740, - 2 x 250
        // = 240.
        FarmPaths.user(server, uid).put("user_level", 8).put("coin", 2700);
        FarmPaths.addGoods(server, uid, "product", "2", 1);
        load();
        farm.buyItem("1", 2, sink());
        assertEquals(2680, farm.getProfile().gems);
        assertEquals(5, count("1", false));
        farm.buyItem("2", 15, sink());   // 6 held + 15 > capacity 20
        assertEquals(-3, result.get());
        farm.buyItem("6", 14, sink());   // 14 x 300 > 2680
        assertEquals(-2, result.get());

        farm.sellItem("2", 2, 1, sink());
        assertEquals(2740, farm.getProfile().gems);   // + product_price 60
        assertEquals(0, count("2", true));

        farm.buyLand(6, 0, 5, sink());   // land index 5 costs (5-4)*2000
        assertTrue(farm.getGame().findLandById(6).unlocked);
        farm.buyLand(7, 0, 6, sink());   // costs 4000
        // The 740 left after buying land 6 is short of 4000, so the refusal is -2.
        assertEquals(-2, result.get());
        farm.buyLand(15, 0, 14, sink());   // level 11 needed: not active yet
        assertEquals(10002, result.get());

        int unitPrice = GameConfig.getInstance().getWarehouseCost(8);
        // buyCapacity gets the unit price for level 8; two slots lift energy from 20 to that
        // level's cap of 22.
        farm.buyCapacity(unitPrice, 2, sink());   // up to (8/4)*2+18 = 22, at 250 a slot
        assertEquals(22, farm.getProfile().energy);
        assertEquals(240, farm.getProfile().gems);
        farm.buyCapacity(unitPrice, 1, sink());
        // A third slot would pass 22, so the call is refused with 10001.
        assertEquals(10001, result.get());
        // The local purchases reach the server later; these polls wait for the new warehouse_limit
        // and the ownership of land 6 before the remaining totals are compared.
        waitFor(() -> FarmPaths.user(server, uid).optInt("warehouse_limit") == 22);
        waitFor(() -> serverLand(uid, 6).optInt("is_own") == 1);
        // the server kept the same gold
        assertEquals(240, FarmPaths.user(server, uid).getLong("coin"));
        assertEquals(5, stock(uid, "seed", "1"));
        assertEquals(0, stock(uid, "product", "2"));
    }

    @Test
    public void exchangesMaterialsForCountReligionGoods() throws Exception {
        // Five products of goods "1" cover two exchanges of 2 each, 2 x 2 = 4, leaving 1.
        FarmPaths.addGoods(server, uid, "product", "1", 5);
        load();
        // The exchange is tried only once the config fetched in the background holds the formula
        // for "8".
        waitFor(() -> GameConfig.getInstance().religionFormulas.containsKey("8"));
        // The exchange goes through the GameLifecycle registered under the same uid, not through
        // FarmGameService.
        GameLifecycle lifecycle = ObjectRegistry.Holder.get().getWithKey(GameLifecycle.class, uid);
        lifecycle.queryFriend("8", 2, sink());   // 2 x (2 of good 1)
        assertEquals(2, count("8", false));
        assertEquals(1, count("1", true));
        waitFor(() -> stock(uid, "religion", "8") == 2);
        assertEquals(1, stock(uid, "product", "1"));
    }

    @Test
    public void stealsRipeCropOnFriendsFarm() throws Exception {
        // Appending "1" makes a second user id for this test; the server gives it a profile at
        // level 3 and a ripe crop "3" on land 1.
        String friend = uid + "1";
        FarmPaths.user(server, friend).put("user_level", 3);
        ripeOnServer(friend, 1, "3");
        load();
        // The friend is added to FriendService before refreshFriendFarm loads that farm; the empty
        // sink ignores the answer, and the test polls for 20 lands instead.
        ObjectRegistry.Holder.get().getWithKey(FriendService.class, uid)
                .addFriend(GameJsonParser.parseUser(FarmPaths.user(server, friend).toString()));
        farm.refreshFriendFarm(friend, new VarargsEventSink() {
            @Override
            public void onEvent(int type, String msg, Map<String, Object> extras) {
            }
        });
        waitFor(() -> farm.getGameByUser(friend) != null && farm.getGameByUser(friend).lands.size() == 20);
        // The steal answers through the server; after "ok" the product counts as complete locally,
        // the friend's server land is empty and the own stock is 1.
        farm.stealCrop(friend, 1, sink());
        waitFor(() -> "ok".equals(result.get()));
        assertEquals(1, count("3", true));
        assertFalse(serverLand(friend, 1).has("goods_info"));
        assertEquals(1, stock(uid, "product", "3"));
        // refreshFriend drops the cached friend farm, so getGameByUser returns null afterwards.
        farm.refreshFriend(friend);
        assertNull(farm.getGameByUser(friend));
    }

    @Test
    public void logicalFailureReloadsServerCopyAndNetworkFailureWaitsForResume() throws Exception {
        ripeOnServer(uid, 2, "2");
        load();
        // Removing the crop only on the server makes the reap succeed locally and then fail
        // remotely.
        serverLand(uid, 2).remove("goods_info");   // reaped elsewhere
        farm.reapCrop(2, 1, sink());
        assertEquals(1, count("2", true));         // the local step reaps at once
        waitFor(() -> count("2", true) == 0);      // the server's -6 brings its copy back
        assertFalse(farm.getGame().findLandById(2).hasCrop());

        // From here every operate/set answers HTTP 500, so the sow cannot reach the server.
        server.route("operate/set", req -> {
            throw new GameServer.HttpStatus(500);
        });
        farm.sowSeed(1, "1", sink());
        // The failed sow leaves the service full; while it is, buyItem is refused at once with
        // 10004.
        waitFor(() -> farm.isFull());
        farm.buyItem("1", 1, sink());
        assertEquals(10004, result.get());
        // After the routes are registered again and resume is called, the held sow is expected to
        // reach the server, and isFull is expected to clear.
        FarmPaths.register(server);
        farm.resume();
        waitFor(() -> serverLand(uid, 1).has("goods_info"));
        waitFor(() -> !farm.isFull());
    }

    /** The hourly alarm that the config sync sets. */
    private static PendingIntent hourlyAlarm() throws Exception {
        StaminaGrowManager.getInstance().isGrowing.set(false);   // as in a fresh process
        GameConfigSync.getInstance().fetchConfigInBackground();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // The next scheduled alarm's PendingIntent; sending it runs what the hourly alarm would.
        return alarms.getNextScheduledAlarm().operation;
    }

    @Test
    public void staminaAlarmAddsItsStepUpToTheCap() throws Exception {
        // Each send adds 3: 95 becomes 98, then 98 + 3 = 101 is capped at 100.
        FarmPaths.user(server, uid).put("stamina", 95);
        load();
        PendingIntent hourly = hourlyAlarm();
        hourly.send();
        waitFor(() -> farm.getProfile().stamina == 98);
        hourly.send();
        waitFor(() -> farm.getProfile().stamina == 100);
    }

    @Test
    public void theServerGrowsStaminaAsTheAppDoesSoASowEarnsAlike() throws Exception {
        FarmPaths.user(server, uid).put("stamina", 80);
        load();
        hourlyAlarm().send();
        waitFor(() -> farm.getProfile().stamina == 83);
        // the same hour began on the server
        FarmPaths.user(server, uid).put("stamina_time", System.currentTimeMillis() / 1000 - 3600);
        farm.sowSeed(1, "1", sink());
        waitFor(() -> serverLand(uid, 1).has("goods_info"));
        JSONObject user = FarmPaths.user(server, uid);
        // The sow costs 1 stamina on the server (83 to 82); at stamina 83 act_exp 2 doubles to 4,
        // so user_exp becomes 50 + 4 = 54 on both sides.
        assertEquals(54, farm.getProfile().score);   // stamina 83: x*2
        assertEquals(54, user.getLong("user_exp"));
        assertEquals(82, user.getInt("stamina"));
    }

    @Test
    public void miniGameGoldAndScoreReachTheServer() throws Exception {
        load();
        // updateLevel adds the 30 gold locally at once, 500 + 30 = 530. reportEvent's score 77 is
        // then expected in server state under ranking.1.<uid>, and the gold under coin.
        farm.updateLevel(2, 1, 30);
        assertEquals(530, farm.getProfile().gems);
        farm.reportEvent(1, 77);
        waitFor(() -> FarmPaths.user(server, uid).optLong("coin") == 530);
        waitFor(() -> Integer.valueOf(77).equals(server.state.get("ranking.1." + uid)));
    }
}

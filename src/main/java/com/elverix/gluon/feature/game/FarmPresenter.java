/*
 * Presents one farm screen: the current user's own farm, or a friend's farm when the launching
 * intent carries a non-empty "userId" extra. onCreateContent registers this presenter with a
 * per-user FarmGameService, and on the own farm with a UserStateService; onDestroyContent removes
 * both registrations. Service results come back through small sink classes into handleErrorReason
 * and onStaminaChanged, and onStaminaChanged reloads landData and pushes it to FarmView. A Handler
 * loop recomputes crop growth every 500 ms. User actions check gems and storage locally, confirm
 * through DialogBuilder dialogs, then call the service, while tutorial steps are queued and
 * advanced on the GuideManager singleton.
 */
package com.elverix.gluon.feature.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.uc.gluon.R;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.audio.AudioPlayer;
import com.elverix.gluon.common.dialog.DialogBuilder;
import com.elverix.gluon.common.dialog.WarnDialog;
import com.elverix.gluon.common.overlay.GuideEvent;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.common.service.EventSink;
import com.elverix.gluon.common.service.ServiceConstants;
import com.elverix.gluon.common.service.farmgame.interrupt.ReapInterruptFeature;
import com.elverix.gluon.common.service.farmgame.interrupt.StealInterruptFeature;
import com.elverix.gluon.common.service.farmgame.sync.OpResultListener;
import com.elverix.gluon.common.service.farmgame.sync.OperationFilter;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.DevChecker;
import com.elverix.gluon.common.util.ServerTime;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.levelup.LevelUpDialog;
import com.elverix.gluon.feature.friends.FriendGameActivity;
import com.elverix.gluon.feature.game.guide.GuideAddFriend;
import com.elverix.gluon.feature.game.guide.GuideBuilder;
import com.elverix.gluon.feature.game.guide.GuideShopBuy;
import com.elverix.gluon.feature.game.guide.GuideStep1;
import com.elverix.gluon.feature.game.guide.GuideStep13;
import com.elverix.gluon.feature.game.guide.GuideStep2;
import com.elverix.gluon.feature.game.guide.GuideStep27;
import com.elverix.gluon.feature.game.guide.GuideStep28;
import com.elverix.gluon.feature.game.guide.GuideStep3;
import com.elverix.gluon.feature.game.guide.GuideStep4;
import com.elverix.gluon.feature.game.guide.GuideStore;
import com.elverix.gluon.feature.game.shop.ShopAdapter;
import com.elverix.gluon.feature.game.storage.StoragePopup;
import com.elverix.gluon.feature.game.versus.VersusModel;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * onCreateContent registers this class as the FarmGameService stamina listener on every farm. It
 * registers as the UserStateService user-change listener only on the own farm, which is why
 * onDestroyContent null-checks sessionService.
 */
public final class FarmPresenter extends LifecycleComponent implements FarmGameService.StaminaListener, UserStateService.UserChangeListener {
    /**
     * Package-visible so that SowSink can dispatch it. The reap event names stay private because
     * only reap() dispatches them.
     */
    static final String EVENT_SOW = "EVENT_NAME_SOW";
    private static final String EVENT_REAP = "EVENT_NAME_REAP";
    private static final String EVENT_REAP_SUCCESS = "EVENT_NAME_REAP_SUCCESS";
    private static final String EVENT_REAP_FAIL = "EVENT_NAME_REAP_FAIL";

    /**
     * Holds the game shown on screen, replaced on each onStaminaChanged call. It stays null until
     * a game and a profile are both found, and refreshLandProgress and showLandTips skip their
     * work while it is null.
     */
    Farm landData;

    private Context context;
    /**
     * The interrupt feature is registered both as a service event and as an OpResultListener. It
     * is created only on a friend farm (steal) or on an own farm that is already growing (reap),
     * so on an own farm that still needs initFarm it stays null.
     */
    public OperationFilter farmGameListener;
    /**
     * 区分好友家园，空字符串为我的家园
     */
    String friendUserId = "";

    /**
     * Drives the 500 ms progress loop. Created in onCreateContent and nulled together with
     * refreshRunnable in onDestroyContent.
     */
    private Handler refreshHandler;

    FarmView farmView;
    private Activity activity;
    private Runnable refreshRunnable;
    private WarnDialog resultDialog;
    private GameProfile myFarmData;
    /**
     * Captured once at construction. It keys both services and the UserStore lookups, including on
     * a friend's farm.
     */
    private String currentUserId;
    private VersusModel versusModel = new VersusModel();
    /**
     * Besides the lazily created reap sound, this player supplies the purchase sound (playLose)
     * and the level-up sound.
     */
    private SoundPlayer reapSoundPlayer;
    /**
     * A single load-failure dialog, built on first use and reused after that, so repeated failures
     * never stack several dialogs.
     */
    private WarnDialog retryDialog;
    private AudioPlayer bgMusicPlayer;

    /**
     * The cast requires the view's context to be an Activity. myFarmData is the current user's own
     * profile even when a friend's farm is shown.
     */
    public FarmPresenter(FarmView farmView) {
        this.farmView = farmView;
        activity = (Activity) farmView.getContext();
        // getStringExtra returns null when the extra is absent. isFriendFarm treats null and ""
        // alike, so a missing extra means the own farm.
        friendUserId = activity.getIntent().getStringExtra("userId");
        currentUserId = UserManager.getInstance().getUserId();
        myFarmData = ObjectRegistry.Holder.get().get(UserStore.class).getUser(currentUserId);

        reapSoundPlayer = new SoundPlayer(activity);
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        // Every dialog builder in this class uses this context, so dialogs can only be built after
        // onCreateContent has run.
        context = farmView.getContext();
        refreshHandler = new Handler();
        refreshRunnable = () -> refreshLandProgress();
        // Starts the progress loop at once; refreshLandProgress reposts itself after each pass.
        refreshHandler.post(refreshRunnable);
        // service
        farmService = ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, currentUserId);
        // A full service shows the retry dialog right away, but setup carries on so that listeners
        // are still registered.
        if (farmService.isFull()) {
            showLoadFailDialog();
        }
        // listeners
        farmService.addListener(this);
        if (isFriendFarm()) {
            // A friend refresh failure is routed through ErrorReasonSink to handleErrorReason. The
            // friend's game is read later by onStaminaChanged through getGameByUser.
            farmService.refreshFriendFarm(friendUserId, new ErrorReasonSink(this));
            farmGameListener = new StealInterruptFeature(activity, farmView, farmService);
            farmService.addEvent(farmGameListener);
            farmService.addObserver((OpResultListener) farmGameListener);
        } else {
            sessionService = ObjectRegistry.Holder.get().getWithKey(UserStateService.class, currentUserId);
            sessionService.addListener(this);
            // When the farm is not yet growing, whatever the service already holds is drawn first.
            // initFarm then calls onStaminaChanged again through LoadSink once loading succeeds.
            if (!farmService.isGrowing()) {
                onStaminaChanged();
                farmService.initFarm(new LoadSink(this));
            } else {
                farmGameListener = new ReapInterruptFeature(activity, farmView, farmService);
                farmService.addEvent(farmGameListener);
                farmService.addObserver((OpResultListener) farmGameListener);
                onStaminaChanged();
            }
        }

        if (isFriendFarm()) {
            ObjectRegistry reg = ObjectRegistry.Holder.get();
            FriendService friendService = reg.getWithKey(FriendService.class, UserManager.getInstance().getUserId());
            GameProfile friendData = friendService.getFriend(friendUserId);
            if (friendData != null && myFarmData != null) {
                // Shows the versus header straight away with "0" scores and no winner.
                // loadPkRanking replaces it when the real scores arrive.
                farmView.updatePkResult(myFarmData, friendData, "0", "0", "");
            }
        }

        loadPkRanking();

        // Tutorial guides
        if (!GuideStore.isGuideShown(myFarmData.userId) || DevChecker.isMonkeyBuild()) {
            return;
        }
        if (!isFriendFarm()) {
            // Below level 2, each tutorial scene is added only if it is not already queued, so
            // re-entering the screen never duplicates steps. If the guide has not ended, a final
            // step is queued, GuideStore.guideFlag is set and the guide advances. That flag keeps
            // popups open in onStopContent and suppresses the reap result dialog.
            if (myFarmData.level < 2) {
                Activity aty = activity;
                FarmView farmView = this.farmView;
                StoragePopup storagePopup = farmView.getStoragePopupWindow();
                if (!GuideManager.getInstance().hasScene("1")) {
                    GuideStep1 step = new GuideStep1("1", aty);
                    GuideManager.getInstance().addStep(step);
                }

                if (!GuideManager.getInstance().hasScene("2")) {
                    GuideStep2 step = new GuideStep2("2", aty);
                    GuideManager.getInstance().addStep(step);
                }
                if (!GuideManager.getInstance().hasScene("3")) {
                    GuideStep3 step = new GuideStep3("3", aty);
                    GuideManager.getInstance().addStep(step);
                }

                if (!GuideManager.getInstance().hasScene("4")) {
                    GuideStep4 step = new GuideStep4("4", aty, farmView);
                    GuideManager.getInstance().addStep(step);
                }

                if (!GuideManager.getInstance().hasScene("5")) {
                    GuideBuilder.addSeedGuide("5", aty, farmView, 5);
                }

                if (!GuideManager.getInstance().hasScene("6")) {
                    GuideBuilder.addLandGuide("6", aty, farmView, 6);
                }
                if (!GuideManager.getInstance().hasScene("7")) {
                    GuideBuilder.addStorageGuide("7", aty, farmView, storagePopup, R.string.guide_8_tip, 7);
                }
                if (!GuideManager.getInstance().hasScene("8")) {
                    GuideShopBuy step = new GuideShopBuy("8", aty, farmView.getShopWindow(), farmView);
                    GuideManager.getInstance().addStep(step);
                }
                if (!GuideManager.getInstance().hasScene("9")) {
                    GuideBuilder.addSeedGuide("9", aty, farmView, 9);
                }

                if (!GuideManager.getInstance().hasScene("10")) {
                    GuideBuilder.addLandGuide("10", aty, farmView, 10);
                }
                if (GuideManager.getInstance().isEnded()) {
                    return;
                }
                if (!GuideManager.getInstance().hasScene("makeClickPlate")) {
                    GuideStep13 step13 = new GuideStep13("makeClickEnterDeityBtn", aty);
                    GuideManager.getInstance().addStep(step13);
                    GuideStore.guideFlag = true;
                }
                GuideManager.getInstance().advance();
            } else if (myFarmData.level == 2 && !GuideManager.getInstance().isEnded()) {
                if (GuideManager.getInstance().hasScene("makeLeaveFriendFarm")) {
                    return;
                }
                if (GuideManager.getInstance().hasScene("makeClickGoToFriendFarmBtn")) {
                    FriendService friendService = ObjectRegistry.Holder.get().getWithKey(FriendService.class, currentUserId);
                    if (friendService != null) {
                        // The robot profile is fetched as an add-friend request, and the friend
                        // farm opens only on success. onLog is empty, so a failed fetch leaves the
                        // user on this farm with no message.
                        friendService.fetchUser(GameConfig.getInstance().defaultRobotId, ServiceConstants.ADD_FRIEND_TYPE, new CallbackAdapter<GameProfile>() {
                            @Override
                            public void onResult(GameProfile result) {
                                FriendGameActivity.startFriendGame(GameConfig.getInstance().defaultRobotId, myFarmData.userId);
                            }

                            @Override
                            public void onLog(int code, String msg, Object... args) {

                            }
                        });
                    }
                    return;
                }

                GuideBuilder.startFarmGuides(activity, farmView);
            }
        }
        // On a friend's farm at level 2, the steal and leave steps are queued once each. The guide
        // advances only if it is running, the go-to-friend step is present and hasScene reports
        // the leave step absent.
        if (isFriendFarm() && myFarmData.level == 2) {
            Activity aty = activity;
            FarmView farmView = this.farmView;
            if (!GuideManager.getInstance().hasScene("makeStealFruit")) {
                GuideStep27 step27 = new GuideStep27("makeStealFruit", aty, farmView);
                GuideManager.getInstance().addStep(step27);
            }

            if (!GuideManager.getInstance().hasScene("makeLeaveFriendFarm")) {
                GuideStep28 step28 = new GuideStep28("makeLeaveFriendFarm", aty, farmView);
                GuideManager.getInstance().addStep(step28);
            }

            if (!GuideManager.getInstance().isEnded()) {
                if (!GuideManager.getInstance().hasScene("makeClickGoToFriendFarmBtn") || GuideManager.getInstance().hasScene("makeLeaveFriendFarm")) {
                    return;
                }
                GuideManager.getInstance().advance();
            }
        }
    }

    /**
     * Runs only on a friend's farm. It fetches both users' scores, redraws the versus header and
     * dispatches "EVENT_NAME_PK" with the user's own score stored in the event's timestamp field.
     * It is called again after every steal attempt, so the header follows each result.
     */
    private void loadPkRanking() {
        if (!isFriendFarm()) {
            return;
        }
        versusModel.fetchScores(currentUserId, friendUserId, new CallbackAdapter<Map<String, Long>>() {
            @Override
            public void onResult(Map<String, Long> result) {
                @SuppressWarnings("unchecked")
                Map<String, Long> scoreMap = (Map<String, Long>) result;
                ObjectRegistry reg = ObjectRegistry.Holder.get();
                FriendService friendService = reg.getWithKey(FriendService.class, UserManager.getInstance().getUserId());

                GameProfile friend = friendService.getFriend(friendUserId);
                // If either profile is missing when the scores arrive, the header keeps its
                // previous values.
                if (friend == null || myFarmData == null) {
                    return;
                }
                // Both user ids must be keys in the map, because each Long is unboxed into a long.
                long myScore = scoreMap.get(myFarmData.userId);
                long friendScore = scoreMap.get(friend.userId);
                String winner;
                // For example, 120 against 80 makes the current user the winner, and 80 against 80
                // gives an empty winner id.
                if (myScore > friendScore) {
                    winner = myFarmData.userId;
                } else if (myScore < friendScore) {
                    winner = friend.userId;
                } else {
                    winner = "";
                }
                farmView.updatePkResult(myFarmData, friend, String.valueOf(myScore), String.valueOf(friendScore), winner);
                GuideEvent event = GuideEvent.create("EVENT_NAME_PK");
                event.timestamp = myScore;
                GuideManager.getInstance().dispatchEvent(event);
            }

            @Override
            public void onLog(int code, String msg, Object... args) {

            }
        });
    }

    /**
     * True when friendUserId is non-empty; a null value counts as the own farm.
     */
    public boolean isFriendFarm() {
        return !TextUtils.isEmpty(friendUserId);
    }

    @Override
    public void onStartContent() {
        // Shows a level-up dialog that onUserChanged deferred while another activity was in front,
        // and only on the own farm.
        if (pendingRefresh && !isFriendFarm()) {
            showLevelUpDialog(myFarmData);
            pendingRefresh = false;
        }

        // myFarm
        if (!isFriendFarm() && myFarmData.level == 2
                && GuideStore.isGuideShown(myFarmData.userId)
                && !DevChecker.isMonkeyBuild()
                && !GuideManager.getInstance().isEnded()
                && GuideManager.getInstance().hasScene("makeLeaveFriendFarm")
                && !GuideManager.getInstance().hasScene("makeInvite")) {
            // This block handles a return from a friend's farm during the level-2 guide, once the
            // leave step is queued and the invite step is not. It queues the sell and invite
            // steps, then returns without starting background music.
            Activity aty = activity;
            FarmView farmView = this.farmView;
            StoragePopup storagePopup = farmView.getStoragePopupWindow();
            if (!GuideManager.getInstance().hasScene("makeSellFruit2")) {
                GuideBuilder.addStorageGuide("makeSellFruit2", aty, farmView, storagePopup, R.string.guide_25_tip, 19);
            }

            if (!GuideManager.getInstance().hasScene("makeInvite")) {
                GuideAddFriend step = new GuideAddFriend("makeInvite", aty, farmView);
                GuideManager.getInstance().addStep(step);
            }
            if (GuideManager.getInstance().isEnded()) {
                return;
            }

            if (!GuideManager.getInstance().hasScene("makeLeaveFriendFarm")) {
                return;
            }

            if (GuideManager.getInstance().hasScene("makeInvite")) {
                return;
            }
            GuideManager.getInstance().advance();
            return;
        }
        if (activity != null) {
            getBgMusicPlayer().start();
        }
    }

    /**
     * Creates the background player on first use, so onStartContent and onStopContent always start
     * and pause the same instance.
     */
    private AudioPlayer getBgMusicPlayer() {
        if (bgMusicPlayer == null) {
            bgMusicPlayer = new AudioPlayer(activity, R.raw.farm_bg_music, true);
        }
        return bgMusicPlayer;
    }

    @Override
    public void onStopContent() {
        FarmView farmView = this.farmView;
        // Popups are dismissed only while no guide is running. During the guide they stay open
        // across a stop and restart.
        if (!GuideStore.guideFlag) {
            if (farmView.seedPopup != null && farmView.seedPopup.isShowing()) {
                farmView.seedPopup.dismiss();
            }
            if (farmView.storagePopup != null && farmView.storagePopup.isShowing()) {
                farmView.storagePopup.dismiss();
            }
            if (farmView.shopPopup != null && farmView.shopPopup.isShowing()) {
                farmView.shopPopup.dismiss();
            }
        }
        if (activity != null) {
            getBgMusicPlayer().pause();
        }
    }

    @Override
    public void onDestroyContent() {
        // Unregisters everything that onCreateContent added to the service, including the
        // interrupt feature under both of its roles.
        if (farmService != null) {
            farmService.removeListener(this);
            farmService.removeEvent(farmGameListener);
            farmService.removeObserver((OpResultListener) farmGameListener);
        }
        if (refreshHandler != null) {
            // Stops the progress loop. Nulling the handler and the runnable drops their last
            // references.
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
            refreshHandler = null;
        }
        if (isFriendFarm()) {
            // On leaving a friend's farm, the service is asked to refresh that friend, and the
            // guide receives "friendDestroy".
            farmService.refreshFriend(friendUserId);
            GuideManager.getInstance().dispatchEvent(GuideEvent.create("friendDestroy"));
        }
        if (sessionService != null) {
            sessionService.removeListener(this);
        }
        // Popups are destroyed last, after every listener that might still touch the view has been
        // removed.
        farmView.destroyPopups();
    }

    /**
     * Returns false and opens a storage dialog when the current user's item count has reached
     * user.energy, which this class uses as the storage size. Otherwise it sends one of three
     * requests and returns true as soon as the request is sent, not when the server succeeds.
     * Friend plots at index 15 and above are reaped through reapFriendCrop. Other friend plots are
     * stolen. Own plots go through reapCrop.
     */
    public boolean reap(int index) {
        GameProfile user = ObjectRegistry.Holder.get().get(UserStore.class).getUser(UserManager.getInstance().getUserId());
        if (user.items.size() >= user.energy) {
            checkWarehouseSpace();
            return false;
        }

        // Reap sound is created on first use
        if (reapSoundPlayer.spareSound == null) {
            reapSoundPlayer.spareSound = new AudioPlayer(reapSoundPlayer.activity, R.raw.reapsound, false);
        }
        reapSoundPlayer.spareSound.start();

        if (index >= 15 && isFriendFarm()) {
            PlotSlot land = landData.lands.get(index);
            farmService.reapFriendCrop(friendUserId, land.slotIndex, new ReasonSink(this));
            // Lands are redrawn right after sending, before any result arrives; later changes
            // reach the view through the service listeners.
            farmView.refreshLands();
            return true;
        }

        PlotSlot land = landData.lands.get(index);
        if (isFriendFarm()) {
            GuideEvent event = GuideEvent.create(EVENT_REAP);
            // The guide event carries the plot's slotIndex, not the list index, so guide steps can
            // match the plot that was tapped.
            event.type = land.slotIndex;
            GuideManager.getInstance().dispatchEvent(event);
            farmService.stealCrop(friendUserId, land.slotIndex, new EventSink() {
                @Override
                public void onEvent(Object... args) {
                    // Reloads the versus scores after a steal attempt, on success and on failure
                    // alike.
                    loadPkRanking();
                    GuideManager.getInstance().dispatchEvent(GuideEvent.create(EVENT_REAP_SUCCESS));
                }

                @Override
                public void onEvent(int reason, String message, Map<String, Object> p) {
                    handleErrorReason(p);
                    loadPkRanking();

                    GuideEvent event = GuideEvent.create(FarmPresenter.EVENT_REAP_FAIL);
                    event.type = land.slotIndex;
                    GuideManager.getInstance().dispatchEvent(event);
                }

            });
        } else {
            GuideEvent event = GuideEvent.create(EVENT_REAP);
            event.type = land.slotIndex;
            GuideManager.getInstance().dispatchEvent(event);
            // The service receives both the plot's slotIndex and its position in the lands list.
            farmService.reapCrop(land.slotIndex, index, new EventSink() {
                @Override
                public void onEvent(Object... args) {
                    GuideManager.getInstance().dispatchEvent(GuideEvent.create(EVENT_REAP_SUCCESS));
                }

                @Override
                public void onEvent(int reason, String message, Map<String, Object> p) {
                    GuideEvent event = GuideEvent.create(FarmPresenter.EVENT_REAP_FAIL);
                    event.type = land.slotIndex;
                    GuideManager.getInstance().dispatchEvent(event);
                    handleErrorReason(p);
                }

            });
        }
        farmView.refreshLands();
        return true;
    }

    /**
     * Chooses between two dialogs. Below the level's warehouse capacity it offers an expansion; at
     * or above it, it offers to sell goods. For example, with a capacity of 100 and energy of 80,
     * the expansion dialog opens.
     */
    public void checkWarehouseSpace() {
        GameProfile user = ObjectRegistry.Holder.get().get(UserStore.class).getUser(UserManager.getInstance().getUserId());
        int cap = GameConfig.getInstance().getWarehouseCapacity(user.level);
        if (user.energy < cap) {
            showNoSpaceDialog();
        } else {
            showSellGoodsDialog();
        }
    }

    /**
     * Runs as the seek bar moves. It stores the chosen count in countRef so the confirm handler
     * reads the latest value, then prices it. For example, a unit price of 5 and a count of 4 cost
     * 20; with 15 gems the error tip shows a shortfall of 5.
     */
    private static void refreshWarehouseCost(AtomicInteger countRef, int unitPrice, GameProfile user, WarnDialog dialog, int count, boolean attachRight) {
        countRef.set(count);
        int cost = unitPrice * count;
        dialog.setButtonText(String.format(GluonApplication.instance.getString(R.string.gluon_pay_tip), cost));
        long total = cost;
        if (total > user.gems) {
            dialog.showErrorTip(String.format(GluonApplication.instance.getString(R.string.gluon_lack_of_coins2), total - user.gems));
            dialog.isActivityAlive();
            return;
        }
        dialog.hideErrorTip();
        dialog.dismissIfActive();
    }

    /**
     * A count of 0 sends nothing. Otherwise it buys count units at unitPriceA each. ForwardingSink
     * runs handleErrorReason before this callback dismisses the dialog. The success text reads
     * countA at callback time, so it shows the count that was actually confirmed.
     */
    private void onWarehouseCountChanged(AtomicInteger countA, int unitPriceA, WarnDialog dialogA) {
        int countV;
        int total = unitPriceA;
        if (countA.get() == 0) {
            return;
        }
        countV = countA.get();
        EventSink callback = new EventSink() {
            @Override
            public void onEvent(Object... args) {
                dialogA.showPaySuccess(String.format(GluonApplication.instance.getString(R.string.gluon_total_cost), total * countA.get()), "Buy: Storage " + countA.get());
            }

            @Override
            public void onEvent(int reason, String message, Map<String, Object> p) {
                dialogA.dismiss();
            }
        };
        if (farmService != null) {
            farmService.buyCapacity(total, countV, new ForwardingSink(this, callback));
        }
    }

    /**
     * Unlocked or inactive plots are ignored. From index 16 upward, the previous plot must already
     * be unlocked, so index 17 needs 16 and index 16 needs 15. The price comes from GameConfig per
     * index, and the confirm dialog opens only if the user's gems cover it.
     */
    public void tryBuyLand(int index) {
        final PlotSlot land = landData.lands.get(index);
        if (land.unlocked || !land.active) {
            return;
        }

        if (index > 15) {
            boolean prevUnlocked = landData.lands.get(index - 1).unlocked;
            // Lands are unlocked in order
            if (!prevUnlocked) {
                ToastUtils.showResource(R.string.fs_land_dont_buy_message);
                return;
            }
        }

        GameProfile user = ObjectRegistry.Holder.get().get(UserStore.class).getUser(UserManager.getInstance().getUserId());
        final long price = GameConfig.getInstance().getLandCost(index);
        if (user.gems < price) {
            showLackOfCoinsDialog();
            return;
        }
        DialogBuilder builder = new DialogBuilder(context);
        builder.imageRes = R.drawable.land_unlock;
        builder.headline = GluonApplication.instance.getString(R.string.world_land_buy_title);
        builder.contentText = String.valueOf(price);
        builder.buttonText = GluonApplication.instance.getString(R.string.world_pay);
        builder.clickListener = new WarnDialog.WarnConfirmListener() {
            @Override
            public void onClick(WarnDialog dialog) {
                buyLand(land, price, dialog);
            }
        };
        WarnDialog warnDialog = builder.build();
        warnDialog.show();
    }

    /**
     * Sends the plot's slotIndex, stage and kind. On success it redraws the lands and shows the
     * paid price on the same dialog. On failure only handleErrorReason runs, and the dialog is
     * left as it is.
     */
    private void buyLand(final PlotSlot land, final long price, final WarnDialog dialog) {
        farmService.buyLand(land.slotIndex, land.stage, land.kind, new EventSink() {
            @Override
            public void onEvent(Object... args) {
                farmView.refreshLands();
                dialog.showPaySuccess(String.format(GluonApplication.instance.getString(R.string.gluon_total_cost), price), "Buy: Land 1");
            }

            @Override
            public void onEvent(int reason, String message, Map<String, Object> p) {
                handleErrorReason(p);
            }
        });
    }

    private void showNoSpaceDialog() {
        DialogBuilder builder = new DialogBuilder(context);
        builder.title = GluonApplication.instance.getString(R.string.gluon_no_space);
        builder.message = GluonApplication.instance.getString(R.string.gluon_add_space_tip);
        builder.buttonText = GluonApplication.instance.getString(R.string.gluon_add_space);
        builder.clickListener = new WarnDialog.WarnConfirmListener() {
            @Override
            public void onClick(WarnDialog dialog) {
                onAddSpaceConfirm(dialog);
            }
        };
        WarnDialog warnDialog = builder.build();
        warnDialog.show();
    }

    /**
     * Closes the prompt, then rechecks the capacity in case storage is already at the level cap.
     * The seek bar allows between 1 and cap minus energy extra units, so a cap of 100 with energy
     * of 80 allows up to 20. The first affordability check prices the starting count of 1, which
     * is why price equals unitPrice.
     */
    private void onAddSpaceConfirm(WarnDialog dialog) {
        dialog.dismiss();
        GameProfile user = ObjectRegistry.Holder.get().get(UserStore.class).getUser(UserManager.getInstance().getUserId());
        int gem = user.energy;
        int unitPrice = GameConfig.getInstance().getWarehouseCost(user.level);
        int cap = GameConfig.getInstance().getWarehouseCapacity(user.level);
        if (gem >= cap) {
            ToastUtils.showResource(R.string.world_warehouse_capacity_full);
            return;
        }
        AtomicInteger countWrapper = new AtomicInteger(1);
        DialogBuilder builder = new DialogBuilder(context);
        builder.title = GluonApplication.instance.getString(R.string.world_warehouse_expansion);
        DialogBuilder seekBuilder = builder.setSeekRange(cap - gem, countWrapper.get());
        seekBuilder.showBadge = true;
        seekBuilder.buttonText = String.format(GluonApplication.instance.getString(R.string.gluon_pay_tip), countWrapper.get() * unitPrice);
        seekBuilder.leftListener = (seekDialog, count, attachRight) -> refreshWarehouseCost(countWrapper, unitPrice, user, seekDialog, count, attachRight);
        seekBuilder.clickListener = new WarnDialog.WarnConfirmListener() {
            @Override
            public void onClick(WarnDialog dialog) {
                onWarehouseCountChanged(countWrapper, unitPrice, dialog);
            }
        };
        WarnDialog warnDialog = seekBuilder.build();
        long price = unitPrice;
        if (price > user.gems) {
            warnDialog.showErrorTip(String.format(GluonApplication.instance.getString(R.string.gluon_lack_of_coins2), price - user.gems));
            warnDialog.isActivityAlive();
        }
        warnDialog.show();
    }

    /**
     * Closes the dialog and resets the farm view's tips.
     */
    private void onFindFriendsConfirm(WarnDialog dialog) {
        dialog.dismiss();
        farmView.resetTips();
    }

    private void showSellGoodsDialog() {
        DialogBuilder builder = new DialogBuilder(context);
        builder.title = GluonApplication.instance.getString(R.string.gluon_no_space);
        builder.message = GluonApplication.instance.getString(R.string.gluon_sell_my_goods_tip);
        builder.buttonText = GluonApplication.instance.getString(R.string.gluon_sell_my_goods);
        builder.clickListener = new WarnDialog.WarnConfirmListener() {
            @Override
            public void onClick(WarnDialog dialog) {
                onSellGoodsConfirm(dialog);
            }
        };
        WarnDialog warnDialog = builder.build();
        warnDialog.show();
    }

    /**
     * Confirming the sell prompt closes it and refreshes the storage view.
     */
    private void onSellGoodsConfirm(WarnDialog dialog) {
        dialog.dismiss();
        farmView.refreshStorage();
    }

    public void showLackOfCoinsDialog() {
        DialogBuilder builder = new DialogBuilder(context);
        builder.title = GluonApplication.instance.getString(R.string.gluon_lack_of_coins);
        builder.message = GluonApplication.instance.getString(R.string.gluon_lack_of_coins_tip);
        // This dialog reuses the sell-goods button text, and confirming it also refreshes storage.
        builder.buttonText = GluonApplication.instance.getString(R.string.gluon_sell_my_goods);
        builder.clickListener = new WarnDialog.WarnConfirmListener() {
            @Override
            public void onClick(WarnDialog dialog) {
                onLackOfCoinsConfirm(dialog);
            }
        };
        WarnDialog warnDialog = builder.build();
        warnDialog.show();
    }

    private void onLackOfCoinsConfirm(WarnDialog dialog) {
        dialog.dismiss();
        farmView.refreshStorage();
    }

    /**
     * Storage is checked before coins. If energy cannot hold the current items plus amount, the
     * user gets the expansion dialog when still below the level cap, and the sell dialog
     * otherwise; both branches on items.isEmpty open the same sell dialog. Otherwise the cost is
     * good.price × amount; for example, 10 × 3 = 30 against 25 gems is too much. Then the
     * lack-of-coins dialog opens if the user has items, and the find-friends dialog opens if not.
     * The passed dialog may be null, and every branch checks it before use.
     */
    public void buyItem(final String goodId, final int amount, final WarnDialog dialog) {
        GameProfile user = ObjectRegistry.Holder.get().get(UserStore.class).getUser(UserManager.getInstance().getUserId());

        if (user.energy < user.items.size() + amount) {
            if (user.energy < GameConfig.getInstance().getWarehouseCapacity(user.level)) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                showNoSpaceDialog();
            } else {
                if (!user.items.isEmpty()) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    showSellGoodsDialog();
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showSellGoodsDialog();
                }
            }
        } else {
            GoodType good = GameConfig.getInstance().getGoodById(goodId);
            int cost = good.price * amount;
            if (cost > user.gems) {
                if (!user.items.isEmpty()) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    showLackOfCoinsDialog();
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    DialogBuilder builder = new DialogBuilder(context);
                    builder.title = GluonApplication.instance.getString(R.string.gluon_lack_of_coins);
                    builder.message = GluonApplication.instance.getString(R.string.gluon_find_friends_tip);
                    builder.buttonText = GluonApplication.instance.getString(R.string.gluon_find_friends);
                    builder.clickListener = new WarnDialog.WarnConfirmListener() {
                        @Override
                        public void onClick(WarnDialog dialog) {
                            onFindFriendsConfirm(dialog);
                        }
                    };
                    WarnDialog warnDialog = builder.build();
                    warnDialog.show();
                }
            } else {
                reapSoundPlayer.playLose();
                farmService.buyItem(goodId, amount, new EventSink() {
                    @Override
                    public void onEvent(Object... args) {
                        if (dialog != null) {
                            // The total is recomputed from GameConfig when the success arrives,
                            // not taken from the cost checked before sending.
                            GoodType good = GameConfig.getInstance().getGoodById(goodId);
                            dialog.showPaySuccess(String.format(GluonApplication.instance.getString(R.string.gluon_total_cost), good.price * amount), "Item: " + amount);
                        }
                    }

                    @Override
                    public void onEvent(int reason, String message, Map<String, Object> p) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (!handleErrorReason(p)) {
                            return;
                        }
                    }
                });
            }
        }
    }

    /**
     * A one-shot flag. showLandTips clears it on its first call on a friend's farm, before
     * checking the data, so tips are tried at most once per presenter.
     */
    private boolean tipsPending = true;

    private void showLandTips() {
        if (!tipsPending || !isFriendFarm()) {
            return;
        }
        tipsPending = false;
        boolean hasLand = false;
        boolean hasGrowingLand = false;

        Farm farmData = landData;
        if (farmData == null || farmData.lands == null) {
            return;
        }

        // An empty, unlocked plot at stage 1 marks the farm as plantable. A stage-1 plot with a
        // crop whose label equals the current user id marks a crop to collect, and that tip wins
        // when both apply.
        for (PlotSlot ld : farmData.lands) {
            if (ld.stage == 1 && ld.crop == null && ld.unlocked) {
                hasLand = true;
            }
            if (ld.stage == 1 && ld.crop != null && UserManager.getInstance().getUserId().equals(ld.label)) {
                hasGrowingLand = true;
            }
        }

        if (hasGrowingLand) {
            farmView.showToast(GluonApplication.instance.getString(R.string.fs_land_dont_forget_collect));
        } else if (hasLand) {
            farmView.showToast(GluonApplication.instance.getString(R.string.fs_land_grow_crops));
        }
    }

    /**
     * Package-visible. It is set in onCreateContent, so the action methods that call it need that
     * method to have run first.
     */
    FarmGameService farmService;

    /**
     * Stays null on a friend's farm, because only the own-farm branch fetches it.
     */
    private UserStateService sessionService;

    /**
     * Set when the user changes while another activity is in front. onStartContent clears it after
     * showing the deferred level-up dialog.
     */
    private boolean pendingRefresh = false;

    /**
     * Loads the shown profile and game (the friend's or the user's own) and redraws only when both
     * are present, after updating the land states for that user's level. It always ends with
     * showLandTips, which acts only once, and only on a friend's farm.
     */
    @Override
    public void onStaminaChanged() {
        GameProfile user;
        if (isFriendFarm()) {
            ObjectRegistry reg = ObjectRegistry.Holder.get();
            FriendService friendService = reg.getWithKey(FriendService.class, UserManager
                    .getInstance().getUserId());
            user = friendService.getFriend(friendUserId);
            landData = farmService.getGameByUser(friendUserId);
        } else {
            user = ObjectRegistry.Holder.get().get(UserStore.class).getUser(currentUserId);
            landData = farmService.getGame();
        }
        if (landData != null && user != null) {
            landData.updateLandStates(user.level);
            farmView.applyFarm(landData);
        }
        showLandTips();
    }

    /**
     * Returns false only when "reason" holds an Integer other than the two handled codes. A null
     * map, a missing key or a non-Integer value returns true without any UI. Code 10004 shows the
     * retry dialog.
     */
    public boolean handleErrorReason(Map<String, Object> params) {
        if (params == null) {
            return true;
        }
        if (params.containsKey("reason") && params.get("reason") instanceof Integer) {
            int reason = (int) params.get("reason");
            if (reason == 10005) {//网络非法 （没有网络连接）
                showNoNetworkToast();
            }
            else if (reason == 10004) {
                showLoadFailDialog();
            }
            else {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public void onNoNetwork() {
        showNoNetworkToast();
    }

    private static void showNoNetworkToast() {
        ToastUtils.showLong(GluonApplication.instance.getString(R.string.gluon_no_network_connection));
    }

    /**
     * Closes any dialog the farm view has open, then builds the non-cancelable retry dialog once;
     * its button calls farmService.resume. A reused dialog gets its button text reset, and it is
     * shown only if not already visible. onReset dismisses it.
     */
    public void showLoadFailDialog() {
        farmView.dismissDialog();

        if (retryDialog == null) {
            DialogBuilder builder = new DialogBuilder(context);
            builder.message = GluonApplication.instance.getString(R.string.gluon_load_fail);
            builder.buttonText = GluonApplication.instance.getString(R.string.gluon_retry);
            builder.clickListener = new WarnDialog.WarnConfirmListener() {
                @Override
                public void onClick(WarnDialog dialog) {
                    farmService.resume();
                }
            };
            retryDialog = builder.build();
            retryDialog.setCancelable(false);
        } else {
            retryDialog.setButtonText(GluonApplication.instance.getString(R.string.gluon_retry));
        }
        if (!retryDialog.isShowing()) {
            retryDialog.show();
        }
    }

    @Override
    public void onRetry() {
        showLoadFailDialog();
    }

    @Override
    public void onUserChanged(GameProfile user) {
        // Reloads the shop list so it reflects the changed user, but only if the shop view exists.
        if (farmView.shopView != null) {
            ((ShopAdapter) farmView.shopView.recyclerView.getAdapter()).loadItems();
        }
        if (user.level == 2) {
            GameConfigSync.getInstance().fetchReligionFormula(true);
        }
        // If this activity is not in front, the dialog is deferred through pendingRefresh until
        // onStartContent.
        if (ActivityTracker.instance.getCurrentActivity() != activity) {
            pendingRefresh = true;
            return;
        }
        showLevelUpDialog(user);
    }

    /**
     * During the guide at level 2, the farm guides start once the dialog is dismissed. Below level
     * 2, the dialog is put in its guide mode before show.
     */
    private void showLevelUpDialog(GameProfile user) {
        LevelUpDialog popup = new LevelUpDialog(farmView.getContext(), user.level, user.uid, user.sessionId);
        // Only during a running guide at level 2 or below, for a guided user on a non-monkey
        // build, is the dialog changed; otherwise it shows plainly.
        if (GuideStore.guideFlag && user.level <= 2 && GuideStore.isGuideShown(myFarmData.userId) && !DevChecker.isMonkeyBuild()) {
            if (user.level == 2) {
                popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GuideBuilder.startFarmGuides(activity, farmView);
                    }
                });
            } else {
                popup.showGuide();
            }
        }
        reapSoundPlayer.playLevelUp();
        popup.show();
    }

    /**
     * Removes any pending post first, so the loop never runs twice at once. For active, incomplete
     * crops it computes the age in whole seconds as (now − timestamp) / 1000 and sets progress to
     * getPrice() × age, capped at 1. For example, a rate of 0.01 at 50 s gives 0.5, and at 150 s
     * it gives 1.5, capped to 1.0.
     */
    private void refreshLandProgress() {
        refreshHandler.removeCallbacks(refreshRunnable);
        Farm gameData = landData;
        if (gameData != null) {
            for (PlotSlot ld : gameData.lands) {
                if (!ld.active || !ld.hasCrop()) {
                    continue;
                }
                CropItem lct = ld.crop;
                if (!lct.isComplete()) {
                    long cur = ServerTime.now();
                    long age = (cur - lct.timestamp) / 1000;
                    float progress = lct.getPrice() * age;
                    if (progress > 1.0f) {
                        progress = 1.0f;
                    }
                    lct.setProgress(progress);
                }
            }
        }
        // Reposts itself, so the loop runs until onDestroyContent removes the callback.
        refreshHandler.postDelayed(refreshRunnable, 500);
    }

    @Override
    public void onReset() {
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
        }
    }

    /**
     * Shows nothing while a guide runs, while a result dialog is already showing, or while the
     * activity is finishing. Always returns true.
     */
    public boolean showReapResult(int success, int failed) {
        if (!GuideStore.guideFlag) {
            if ((resultDialog == null || !resultDialog.isShowing()) && !((Activity) context).isFinishing()) {
                DialogBuilder builder = new DialogBuilder(context);
                builder.message = "Success : " + success + "\nFail : " + failed;
                builder.buttonText = "OK";
                builder.clickListener = new WarnDialog.WarnConfirmListener() {
                    @Override
                    public void onClick(WarnDialog dialog) {
                        dismissDialog(dialog);
                    }
                };
                resultDialog = builder.build();
                resultDialog.setCancelable(false);
                resultDialog.show();
            }
        }
        return true;
    }

    private static void dismissDialog(WarnDialog dialog) {
        dialog.dismiss();
    }
}

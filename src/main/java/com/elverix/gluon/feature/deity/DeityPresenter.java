/*
 * Drives a deity-worship screen for the player found under serviceKey, pulling its services and
 * profile from the object registry. start registers listeners, observes the profile's items to
 * refresh the held count, and then either loads an overview of all deities (first run) or loads
 * one deity and shows it. Showing a deity sets currentDeity, fetches and plays its audio, loads
 * its ranking and recomputes the previous and next positions in deityList for navigation. View
 * callbacks play sounds, worship with a matching held item or offer an exchange, add calendar
 * events and open record or share screens. A worship reply message is kept in worshipMessage until
 * onDismiss2 turns it into a blessing card; release undoes what start registered.
 */
package com.elverix.gluon.feature.deity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.uc.gluon.R;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.utils.HashUtils;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.audio.AudioPlayer;
import com.elverix.gluon.common.dialog.DialogBuilder;
import com.elverix.gluon.common.dialog.WarnDialog;
import com.elverix.gluon.common.network.FileDownloader;
import com.elverix.gluon.common.overlay.GuideEvent;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.g.PermissionManager;
import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.farmgame.item.FarmItem;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.service.session.GameLifecycle;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.CalendarHelper;
import com.elverix.gluon.common.util.DevChecker;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.widgets.TextSeekBar;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.deity.blessing.BlessingCardDialog;
import com.elverix.gluon.feature.deity.blessing.BlessingData;
import com.elverix.gluon.feature.deity.blessing.WorshipRecordActivity;
import com.elverix.gluon.feature.deity.model.WorshipProgress;
import com.elverix.gluon.feature.deity.view.dialog.DeityShareDialog;
import com.elverix.gluon.feature.deity.view.dialog.DeitySwitchDialog;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;
import com.elverix.gluon.feature.game.guide.GuideBuilder;
import com.elverix.gluon.feature.game.guide.GuideStore;
import com.elverix.gluon.feature.game.shop.ReligionExchangeDialog;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for deity module
 */
public final class DeityPresenter extends DeityContract.Presenter implements FarmGameService.StaminaListener, FriendService.FriendListListener,
        DeityContract.Screen.ViewListener, DeitySwitchDialog.OnDeitySelectedListener {
    Activity activity;
    GameProfile gameState;
    FarmGameService worshipService;
    /**
     * Null until a deity is loaded, selected or navigated to; most view callbacks return early
     * while it is null.
     */
    FarmItem currentDeity;
    /**
     * JSON message from the last successful worship reply, kept until onDismiss2 parses it;
     * parseBlessing resets it to empty whether or not parsing succeeds.
     */
    String worshipMessage;
    /**
     * Ranking type for leaderboard requests: it starts at the configured default and each
     * loadBlessings call stores the type it was given, so later reloads reuse it.
     */
    int worshipLevel;
    /**
     * Set by pause and cleared by resume; while true, finished audio lookups or downloads do not
     * set a source on the player.
     */
    boolean paused = false;
    /**
     * Number of blessing cards that may still carry the guide overlay; starting at 1 means only
     * the first card shown during the guide gets it.
     */
    int guideStepsLeft = 1;
    private String serviceKey;
    private GameLifecycle deityService;
    private FriendService friendService;
    /**
     * Single background-music player, created lazily by getPlayer and then reused for every deity.
     */
    private AudioPlayer bgmPlayer;
    /**
     * Built once by onRetry and reused; onReset dismisses it.
     */
    private WarnDialog loadDialog;
    /**
     * Sound-effect players are created on first use and kept; onRule and onRank each hold their
     * own player for the same bell sound.
     */
    private AudioPlayer shankhPlayer = null;
    private AudioPlayer templeBellPlayer = null;
    private AudioPlayer templeBellAltPlayer = null;
    /**
     * Kept so release can remove the same observer that start registered.
     */
    private Observer observer;
    private List<FarmItem> deityList;
    /**
     * currentIndex is the position of currentDeity in deityList; prevIndex and nextIndex wrap
     * around the list ends and stay -1 until updateNeighbors first runs.
     */
    private int currentIndex = 0;
    private int prevIndex = -1;
    private int nextIndex = -1;

    /**
     * Whether background music is wanted: onPageChange toggles it, showDeity turns it back on, and
     * resume restarts playback only while it is true.
     */
    private boolean musicOn = true;

    /**
     * Services are looked up by serviceKey and may be null, which start and release check for
     * friendService and worshipService; the navigation code expects deityList to be non-empty.
     */
    public DeityPresenter(Activity activity, String serviceKey, DeityContract.Screen view, DeityContract.Model model) {
        super(view, model);
        this.serviceKey = serviceKey;
        this.activity = activity;
        deityService = ObjectRegistry.Holder.get().getWithKey(GameLifecycle.class, this.serviceKey);
        worshipService = ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, this.serviceKey);
        friendService = ObjectRegistry.Holder.get().getWithKey(FriendService.class, this.serviceKey);
        gameState = ObjectRegistry.Holder.get().get(UserStore.class).getUser(this.serviceKey);
        worshipLevel = GameConfig.getInstance().deityDefaultRankType;

        deityList = GameConfig.getInstance().getDeities();
    }

    @Override
    public void start() {
        // Clears any dialog the view is showing before the screen is set up.
        view.dismissDialog();
        // 从哪个神像开始游戏
        Intent intent = activity.getIntent();
        // Stays 0 when there is no intent or the extra is absent; the value is handed unchanged to
        // model.loadDeity.
        int individualDeityId = 0;
        if (intent != null) {
            individualDeityId = intent.getIntExtra("KEY_INTENT_DEITY_ID", 0);
        }
        if (friendService != null) {
            friendService.addListener(this);
        }
        if (worshipService != null) {
            worshipService.addListener(this);
        }
        // Ignores item changes until a deity is current, then shows how many profile items match
        // that deity's sortOrder.
        observer = new Observer() {
            @Override
            public void onChanged(Object data) {
                if (currentDeity == null) {
                    return;
                }
                int count = gameState.countItems(currentDeity.sortOrder);
                view.showDeity(count);
            }
        };

        gameState.observeItems(observer);

        // The first-run flag is cleared before the work, so this branch runs once; it shows the
        // all-deities overview through onClose instead of loading a single deity.
        if (model.isFirstService()) {
            model.markFirstServiceDone();
            onClose();
            // The deity guide starts only for players below level 2, when GuideStore reports the
            // guide as shown, and never on monkey builds.
            if (gameState.level < 2 && GuideStore.isGuideShown(gameState.userId) && !DevChecker.isMonkeyBuild()) {
                GuideBuilder.startDeityGuides(activity, view);
            }
        } else {
            // 显示当前神
            model.loadDeity(individualDeityId, new CallbackAdapter() {
                @Override
                public void onResult(Object result) {
                    FarmItem deity = (FarmItem) result;
                    showDeity(deity);
                    if (gameState.level < 2 && GuideStore.isGuideShown(gameState.userId)
                            && !DevChecker.isMonkeyBuild()) {
                        GuideBuilder.startDeityGuides(activity, view);
                    }
                }

                @Override
                public void onLog(int errno, String errMsg, Object... data) {
                }
            });
        }
    }

    private void showDeity(FarmItem deity) {
        // currentDeity is set first because updateNeighbors, the item observer and later callbacks
        // all read it.
        currentDeity = deity;
        view.showShareCard(deity.id, deity.stage, deity.rowIndex, deity.columnIndex, gameState.countItems(deity.sortOrder));
        view.showContent();
        musicOn = true;

        // 音乐
        AudioPlayer player = getPlayer("");
        if (player.player != null && player.player.isPlaying()) {
            player.player.stop();
        }
        // The tag is the deity's sortOrder as text and becomes part of the cached file name; the
        // deity's iconUrl is the URL the audio is downloaded from.
        final String tag = "" + deity.sortOrder;
        final String url = deity.iconUrl;
        MainThreadUtil.runOrPost(() -> downloadAudio(tag, url));
        // 排行
        loadBlessings(deity, worshipLevel);

        // 更新描述
        view.showError(deity.description);
        view.showToast(deity.id);

        // 定位前一个和后一个
        updateNeighbors();
    }

    /**
     * 排名
     */
    private void loadBlessings(FarmItem deity, int type) {
        // A null deity skips the request, so neither the loading state nor worshipLevel changes.
        if (deity == null) {
            return;
        }
        this.worshipLevel = type;
        // The spinner is turned off in both the result and the error path.
        view.setLoading(true);
        model.loadLeaderboard("" + deity.sortOrder, type, new CallbackAdapter() {
            @Override
            public void onResult(Object data) {
                List result = (List) data;
                if (result != null && result.size() > 0 && ((WorshipProgress) result.get(0)).position == -1) {
                    // The first entry is the user's own record with this deity (position -1; a
                    // reply without it has none). It is taken out so that only ranking rows reach
                    // showLeaderboard. Otherwise the detail is skipped and the list passed on
                    // unchanged.
                    WorshipProgress deityLevel = (WorshipProgress) result.remove(0);
                    view.showDeityDetail(deityLevel);
                }
                // The result, possibly null or emptied by the removal above, is passed to the view
                // as is.
                view.setLoading(false);
                view.showLeaderboard(result);
            }

            @Override
            public void onLog(int errno, String errMsg, Object... data) {
                view.setLoading(false);
            }
        });
    }

    @Override
    public void release() {
        // Undoes the registrations made in start: both service listeners and the item observer.
        if (worshipService != null) {
            worshipService.removeListener(this);
        }
        if (friendService != null) {
            friendService.removeListener(this);
        }
        if (gameState != null) {
            gameState.itemsData.removeObserver(observer);
        }

        // The global guide flag is cleared only once the player has reached level 2, so for lower
        // levels the guide stays active after the screen closes.
        if (GuideStore.guideFlag && gameState.level >= 2) {
            GuideStore.guideFlag = false;
        }
    }

    @Override
    public void resume() {
        // Playback restarts only when a player already exists and music was not switched off; its
        // inner player may be null when no source has been set.
        paused = false;
        if (bgmPlayer != null && musicOn) {
            AudioPlayer player = getPlayer("");
            if (player.player != null && !player.player.isPlaying()) {
                player.player.start();
            }
        }
    }

    @Override
    public void pause() {
        // The flag also stops audio that finishes downloading later from being started.
        paused = true;
        getPlayer("").pause();
    }

    @Override
    public boolean handleBackPress() {
        // During the guide, players below level 2 cannot leave with back; the press is consumed
        // (true) and a tip is shown.
        if (GuideStore.guideFlag && gameState.level < 2) {
            ToastUtils.showResource(R.string.guide_back_tip);
            return true;
        }
        return false;
    }

    // region audio
    private void downloadAudio(String tag, String url) {
        // The default name is used when parsing or hashing the URL throws: tag "5" gives
        // "deity5.mp3"; otherwise the name is the tag followed by the hash of the URL path, so a
        // different URL produces a different cache file.
        String fileName = "deity" + tag + ".mp3";
        try {
            String name = HashUtils.hash(Uri.parse(url).getPath());
            fileName = tag + name + ".mp3";
        } catch (Throwable th) {
            FileLogger.warn("DeityPresenter", th.toString());
        }
        final File finalFile = new File(activity.getFilesDir(), fileName);
        // A cached non-empty file is played without downloading; a zero-length file counts as
        // missing and is downloaded again.
        if (finalFile.exists() && finalFile.length() > 0) {
            MainThreadUtil.runOnMainThread(() -> playAudio(finalFile));
            return;
        }
        // Progress is ignored, success hops to the main thread before touching the player, and
        // failure is only logged with no retry.
        FileDownloader.download(url, finalFile.getAbsolutePath(), new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(long progress, long max) {

            }

            @Override
            public void onSuccess(final String url, final String destFilePath) {
                FileLogger.info("DeityPresenter", "download success url=" + url + ",destFilePath=" + destFilePath);
                MainThreadUtil.runOnMainThread(() -> playDownloaded(destFilePath));
            }

            private void playDownloaded(String path) {
                // paused is checked when the download completes, not when it starts.
                if (paused) {
                    return;
                }
                getPlayer(path).setSource(Uri.fromFile(new File(path)));
            }

            @Override
            public void onFailure(final String url) {
                FileLogger.error("DeityPresenter", "download fail url=" + url);
            }
        });
    }

    private void playAudio(File file) {
        // A file skipped here is not remembered, so resume does not start it later.
        if (paused) {
            return;
        }
        getPlayer(file.getAbsolutePath()).setSource(Uri.fromFile(file));
    }

    /**
     * The argument is used only when the player is first created; later calls return the same
     * instance and ignore it, which is why playAudio and playDownloaded change tracks through
     * setSource.
     */
    AudioPlayer getPlayer(String source) {
        if (bgmPlayer == null) {
            bgmPlayer = new AudioPlayer(activity, Uri.fromFile(new File(source)));
        }

        return bgmPlayer;
    }

    // endregion audio

    // region callbacks from view
    @Override
    public void onWorship() {
        // Worshipping from this view only closes the activity.
        activity.finish();
    }

    @Override
    public void onShare() {
        // The conch sound player is created on first use and then reused.
        if (shankhPlayer == null) {
            shankhPlayer = new AudioPlayer(activity, R.raw.shankhsound);
        }
        shankhPlayer.start();
    }

    @Override
    public void onRule() {
        if (templeBellPlayer == null) {
            templeBellPlayer = new AudioPlayer(activity, R.raw.hindutemplebell);
        }
        templeBellPlayer.start();
    }

    @Override
    public void onRank() {
        if (templeBellAltPlayer == null) {
            templeBellAltPlayer = new AudioPlayer(activity, R.raw.hindutemplebell);
        }
        templeBellAltPlayer.start();
    }

    @Override
    public void onClose() {
        view.hideRank();
        model.loadAllDeities(new CallbackAdapter() {
            @Override
            public void onResult(Object data) {
                List result = (List) data;
                view.showUserRanking(gameState, result);
            }

            @Override
            public void onLog(int errno, String errMsg, Object... data) {
            }
        });

    }

    @Override
    public void onPageChange() {
        // The return value of togglePlayback decides the state: true sets musicOn and shows the
        // content view, false clears musicOn and shows the rule view.
        if (getPlayer("").togglePlayback()) {
            musicOn = true;
            view.showContent();
        } else {
            musicOn = false;
            view.showRule();
        }
    }

    @Override
    public void onRefresh() {

        // Nothing happens without a current deity; otherwise both calendar permissions are
        // requested before an event is written.
        if (currentDeity == null) return;
        PermissionManager.getInstance().requestPermissions(
                new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"},
                new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The event is built from the deity's category (passed twice) and
                        // subCategory, and a toast reports whether CalendarHelper succeeded.
                        MainThreadUtil.runOrPost(() -> addCalendarEvent());
                    }

                    private void addCalendarEvent() {
                        if (CalendarHelper.addCalendarEvent(activity, currentDeity.category, currentDeity.category,
                                currentDeity.subCategory)) {
                            ToastUtils.showLong("add event success");
                            return;
                        }
                        ToastUtils.showLong("add event fail");
                    }

                    @Override
                    public void onDenied() {
                        ToastUtils.showLong(activity.getString(R.string.me_profile_call_calendar_failure));
                    }
                });
    }

    @Override
    public void onSearch() {
        // Needs both deityService and a current deity. It first looks for a held item of type 3
        // whose cost equals the deity's sortOrder; if none is held it looks for a configured good
        // with that cost and offers an exchange, and if neither exists nothing happens.
        if (deityService != null && currentDeity != null) {
            int deityId = currentDeity.sortOrder;
            CropItem item = null;
            for (CropItem crop : gameState.items) {
                if (crop != null && crop.getType() == 3 && deityId == crop.getCost()) {
                    item = crop;
                    break;
                }
            }
            if (item == null) {
                GoodType exchangeGood = null;
                GameConfig gameConfig = GameConfig.getInstance();
                int ln = currentDeity.sortOrder;
                if (gameConfig.goods != null) {
                    for (GoodType good : gameConfig.goods.values()) {
                        if (good != null && good.cost == ln) {
                            exchangeGood = good;
                            break;
                        }
                    }
                }
                if (exchangeGood != null) {
                    final ReligionExchangeDialog dialog = new ReligionExchangeDialog(activity, exchangeGood.name);
                    // While the guide runs, the exchange dialog is locked: close, quantity buttons
                    // and seek bar are disabled and it cannot be cancelled, so the player must
                    // complete the exchange.
                    if (GuideStore.guideFlag) {
                        dialog.setupWindow(dialog.getContext(), dialog.getWindow());
                        dialog.closeButton.setEnabled(false);
                        TextSeekBar textSeekBar = dialog.seekBar;
                        textSeekBar.subButton.setEnabled(false);
                        textSeekBar.addButton.setEnabled(false);
                        textSeekBar.seekBar.setEnabled(false);

                        dialog.findViewById(R.id.guide_hand).setVisibility(View.VISIBLE);
                        dialog.setCancelable(false);

                        // 显示手指动画
                        CenterInside gifDrawableImageViewTarget = new CenterInside();
                        Glide.with(GluonApplication.instance)
                                .load(Integer.valueOf(R.drawable.ic_guide_hand))
                                .optionalTransform(gifDrawableImageViewTarget)
                                .optionalTransform(WebpDrawable.class,
                                        new WebpDrawableTransformation(gifDrawableImageViewTarget))
                                .into((ImageView) dialog.findViewById(R.id.guide_hand));

                        // The guide overlay is added filling fl_content; fl_content is then
                        // centered and stretched to full height, and its first child is centered.
                        FrameLayout layout = dialog.findViewById(R.id.fl_content);

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.TOP;
                        View manLayout = dialog.getLayoutInflater().inflate(R.layout.view_guide_man_only, null);
                        layout.addView(manLayout, params);

                        TextView text = layout.findViewById(R.id.guide_content);

                        text.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_17_tip)));

                        ((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.CENTER;
                        ((FrameLayout.LayoutParams) layout.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
                        ((FrameLayout.LayoutParams) layout.getChildAt(0).getLayoutParams()).gravity = Gravity.CENTER;
                        // Dismissing the locked dialog dispatches the exchange event to the guide,
                        // which advances it to the next step.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                GuideManager.getInstance().dispatchEvent(GuideEvent.create("EVENT_NAME_EXCHANGE"));
                            }
                        });
                    }
                    dialog.show();
                }
            } else {
                // Worship sends the deity's sortOrder and the held item's name; the result
                // callback stores the reply message, reloads the ranking, shows the ranking and
                // tells the guide that worship happened.
                view.hideRule();
                deityService.waterCrop(currentDeity.sortOrder, item.getName(), new EventSinkBase() {
                    @Override
                    public void onEvent(Object... args) {
                        if (args != null && args.length > 0) {
                            // args[0] is cast to a ConcurrentHashMap; an empty or missing message
                            // leaves the previous worshipMessage in place.
                            Map<String, Object> info = (ConcurrentHashMap<String, Object>) args[0];
                            String message = (String) info.get("message");
                            if (!TextUtils.isEmpty(message)) {
                                worshipMessage = message;
                            }
                        }
                        loadBlessings(currentDeity, worshipLevel);
                        view.showRank();
                        GuideManager.getInstance().dispatchEvent(GuideEvent.create("EVENT_NAME_WORSHIP"));
                    }

                    @Override
                    public void onEvent(int errno, String errMsg, Map<String, Object> info) {
                        // On error only the ranking is shown again; no message is stored and the
                        // ranking is not reloaded.
                        view.showRank();
                    }
                });
            }
        }
    }

    @Override
    public void onTabSelected() {
        if (currentDeity == null) {
            return;
        }
        // Opens the worship record screen for the logged-in user and the current deity's
        // sortOrder.
        new IntentBuilder.Builder().setTarget(WorshipRecordActivity.class)
                .putExtra("mIdentify", UserManager.getInstance().getUserId())
                .putExtra("deity_id", currentDeity.sortOrder).start();
    }

    @Override
    public void onRetry2() {
        if (currentDeity == null) {
            return;
        }
        // The share dialog gets the current deity and is skipped when there is none.
        new DeityShareDialog(activity, currentDeity).show();
    }

    @Override
    public void onDismiss2() {
        if (!TextUtils.isEmpty(worshipMessage)) {
            // The message is copied into a final local before posting because parseBlessing clears
            // the field.
            final String message = worshipMessage;
            MainThreadUtil.runOrPost(() -> parseBlessing(message));
        }
        if (currentDeity != null) {
            // Refreshes the held count, which the worship may have changed.
            int count = gameState.countItems(currentDeity.sortOrder);
            view.showDeity(count);
        }

    }

    // endregion callbacks from view

    @Override
    public void onRankUserClick(WorshipProgress item) {
        if (item == null) {
            return;
        }

        if (friendService == null) {
            return;
        }
        // Targets with stage 1 or 3 are ignored; stage 2 accepts a pending request and marks the
        // row with 3, and any other stage sends a request and marks it with 1; both hide the empty
        // view on success.
        if (item.target.stage != 3 && item.target.stage != 1) {
            if (item.target.stage == 2) {
                // 添加好友
                friendService.acceptFriendRequest(item.target.userId, new EventSinkBase() {

                    @Override
                    public void onEvent(Object... args) {
                        item.setTime(3);
                        view.hideEmptyView();
                    }

                    @Override
                    public void onEvent(int errno, String errMsg, Map<String, Object> info) {
                        ToastUtils.show(GluonApplication.instance.getString(R.string.add_friend_fail));
                    }
                });
                return;
            }
            // 邀请好友
            friendService.sendFriendRequest(item.target.userId, new CallbackAdapter() {
                @Override
                public void onLog(int errno, String errMsg, Object... data) {
                    ToastUtils.show(GluonApplication.instance.getString(R.string.add_friend_fail));
                }

                @Override
                public void onResult(Object result) {
                    item.setTime(1);
                    view.hideEmptyView();
                }
            });
        }
    }

    @Override
    public void onDataLoaded(List<FarmItem> dataList) {
        // With no deity chosen yet the first loaded one is selected; an empty list with no current
        // deity shows nothing.
        if (currentDeity == null && !dataList.isEmpty()) {
            onDeitySelected(dataList.get(0));
        }

        if (currentDeity != null) {
            showDeity(currentDeity);
        }
    }

    @Override
    public void onDeityChanged(int type) {
        // The new type is stored by loadBlessings, so later reloads keep it.
        loadBlessings(currentDeity, type);
    }

    @Override
    public void onLike() {
        // 前一个
        view.hideRank();
        // Steps back with wrap-around: in a list of 5, index 0 becomes 4. onDeitySelected saves
        // the choice and showDeity renders it.
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = deityList.size() - 1;
        }

        currentDeity = deityList.get(currentIndex);

        onDeitySelected(currentDeity);
        showDeity(currentDeity);
    }

    @Override
    public void onFollow() {
        // 后一个
        view.hideRank();
        // Steps forward with wrap-around: in a list of 5, index 4 becomes 0.
        currentIndex++;
        if (currentIndex >= deityList.size()) {
            currentIndex = 0;
        }

        currentDeity = deityList.get(currentIndex);

        onDeitySelected(currentDeity);
        showDeity(currentDeity);
    }

    @Override
    public void onDeitySelected(FarmItem deity) {
        // Saves the deity's sortOrder through the model and recomputes neighbours but renders
        // nothing; callers that need the screen updated call showDeity.
        currentDeity = deity;
        model.setLastDeityId(currentDeity.sortOrder);
        updateNeighbors();
    }

    @Override
    public void onFriendCount(int used, int max) {

    }

    @Override
    public void onNoNetwork() {

        // A missing connection shows a toast and makes the ranking visible again.
        ToastUtils.showLong(GluonApplication.instance.getString(R.string.gluon_no_network_connection));
        view.showRank();

    }

    @Override
    public void onRetry() {
        // The dialog cannot be cancelled, so only its retry button, handled by DeityRetryListener,
        // closes it; later calls just reset the button text and show it again if it is hidden.
        if (loadDialog == null) {
            DialogBuilder builder = new DialogBuilder(activity);
            builder.message = GluonApplication.instance.getString(R.string.gluon_load_fail);
            builder.buttonText = GluonApplication.instance.getString(R.string.gluon_retry);
            builder.clickListener = new DeityRetryListener(this);
            loadDialog = builder.build();
            loadDialog.setCancelable(false);
        } else {
            loadDialog.setButtonText(GluonApplication.instance.getString(R.string.gluon_retry));
        }

        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }

        view.showRank();
    }

    private void parseBlessing(final String blessing) {
        // worshipMessage is cleared after the JSON parses and also on JSONException, so each
        // message is handled at most once.
        try {
            JSONObject object = new JSONObject(blessing);
            worshipMessage = "";
            final BlessingData blessingData = GameJsonParser.parseBlessing(object);
            // The card is shown only when the configuration knows the deity id named in the
            // blessing content.
            final FarmItem deity = GameConfig.getInstance().getDeity(blessingData.content.id);

            if (deity != null) {
                // 显示祈福卡
                MainThreadUtil.runOnMainThread(() -> showBlessingDialog(blessingData, deity));
            }
        } catch (JSONException e) {
            worshipMessage = "";
            e.printStackTrace();
        }

    }

    private void showBlessingDialog(BlessingData blessingData, FarmItem deity) {
        BlessingCardDialog dialog = new BlessingCardDialog(activity, blessingData, deity);
        // The guide hand and guide text are shown only while the guide flag is set and
        // guideStepsLeft is above zero, and each such card uses up one step.
        if (GuideStore.guideFlag && guideStepsLeft > 0) {
            guideStepsLeft--;
            dialog.findViewById(R.id.guide_hand).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.guide_man_layout).setVisibility(View.VISIBLE);
            TextView content = dialog.findViewById(R.id.guide_content);
            content.setText(R.string.guide_19_tip);

            CenterInside gifDrawableImageViewTarget = new CenterInside();
            Glide.with(GluonApplication.instance)
                    .load(Integer.valueOf(R.drawable.ic_guide_hand))
                    .optionalTransform(gifDrawableImageViewTarget)
                    .optionalTransform(WebpDrawable.class,
                            new WebpDrawableTransformation(gifDrawableImageViewTarget))
                    .into((ImageView) dialog.findViewById(R.id.guide_hand));

        }

        dialog.show();
    }

    @Override
    public void onReset() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    /**
     * 根据当前神对象更新邻居神像信息
     */
    private void updateNeighbors() {
        // Finds currentDeity's position by sortOrder; if no entry matches, currentIndex keeps its
        // previous value.
        for (int i = 0; i < deityList.size(); i++) {
            if (currentDeity.sortOrder == deityList.get(i).sortOrder) {
                currentIndex = i;
                break;
            }
        }

        // Neighbours wrap at both ends: with 5 deities, index 0 gives prev 4 and next 1, index 4
        // gives prev 3 and next 0, and index 2 gives 1 and 3. With one deity, the modulo makes
        // both 0.
        if (currentIndex == 0) {
            prevIndex = deityList.size() - 1;
            nextIndex = (currentIndex + 1) % deityList.size();
        } else if (currentIndex == deityList.size() - 1) {
            nextIndex = 0;
            prevIndex = currentIndex - 1;
        } else {
            nextIndex = currentIndex + 1;
            prevIndex = currentIndex - 1;
        }

        // The view receives the stage values of the previous and next deities.
        view.showProgress(deityList.get(prevIndex).stage, deityList.get(nextIndex).stage);
    }

    @Override
    public void onStaminaChanged() {

    }

    @Override
    public void onFriendsUpdated(Map<String, GameProfile> updated) {
        // Any change in the friend list only hides the view's empty state.
        GameProfile friend = updated.values().iterator().next();
        view.hideEmptyView();
    }

    @Override
    public void onNewFriends(Map<String, GameProfile> newFriends) {
        // New friends likewise only hide the empty state.
        view.hideEmptyView();
    }
}

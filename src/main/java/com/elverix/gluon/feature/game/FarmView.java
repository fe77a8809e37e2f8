/*
 * Drives the main farm screen: a 4-by-5 grid of plots sized from the background height, tap
 * handling that sows, harvests, buys or explains a closed plot, and the seed, shop and storage
 * popups. FarmPresenter performs the actions while this view keeps the selection in selectedLand,
 * which the seed picker, growth bubble, sow animation and next-plot search read or move. Plot data
 * arrives through applyFarm, but plots get a pixel size only after the first layout, which
 * reapplies the stored farm. Own farms also bind a receive tip panel to the owner's crop data;
 * friend farms show a PK panel.
 */
package com.elverix.gluon.feature.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.uc.gluon.R;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.audio.AudioPlayer;
import com.elverix.gluon.common.dialog.DialogBuilder;
import com.elverix.gluon.common.dialog.DialogFactory;
import com.elverix.gluon.common.dialog.WarnDialog;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.AnimInterpolator;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.util.TimeFormatUtils;
import com.elverix.gluon.common.util.ViewUtils;
import com.elverix.gluon.common.widgets.DimPopupWindow;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.contacts.ContactListActivity;
import com.elverix.gluon.feature.contacts.profile.FriendProfileActivity;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.guide.GuideStore;
import com.elverix.gluon.feature.game.shop.ProductIntroDialog;
import com.elverix.gluon.feature.game.shop.ShopView;
import com.elverix.gluon.feature.game.storage.SeedListView;
import com.elverix.gluon.feature.game.storage.StorageDataLoader;
import com.elverix.gluon.feature.game.storage.StoragePopup;
import com.elverix.gluon.feature.game.storage.StorageView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 主农场界面
 *
 */
public class FarmView extends LinearLayout implements LandView.OnLandClickListener {

    private ImageView farmBg;
    private LandListView landListView;

    private View landProgressLayout;
    // good info
    private View goodInfoLayout;
    private ImageView avatarView;
    private ImageView goodView;
    private TextView userNameText;
    private ProgressBar progressBar;
    private TextView progressTimeText;
    // storage
    private StorageView storageView;
    // seed list
    private SeedListView seedView;
    public PopupWindow seedPopup;
    private StorageDataLoader seedPresenter;

    private FarmPresenter presenter;
    public StoragePopup storagePopup;
    DimPopupWindow shopPopup;
    ShopView shopView;

    private Dialog dialog;
    private WarnDialog lockDialog;

    /**
     * Index of the chosen plot in lands and in the land views, taken from PlotSlot.kind; -1 means
     * nothing is selected yet, so findNextLand then scans from index 0.
     */
    private int selectedLand = -1;

    private AnimatorSet animatorSet;
    /**
     * Last farm passed to applyFarm, kept so the first layout pass can apply it again once
     * landSize is known.
     */
    private Farm farmData;

    private List<PlotSlot> lands;

    private Activity activity;
    public GameViewCallback gameViewCallback;
    /**
     * Side length in pixels of one square plot, 0 until the background's first layout computes it;
     * every bubble and animation offset is a multiple of it.
     */
    private int landSize;


    /**
     * Profile of the signed-in user; its level and stamina feed the sow experience value and its
     * crop data drives the receive tip panel.
     */
    private GameProfile owner;

    RelativeLayout pkLayout;
    RelativeLayout pkLayoutSmall;
    TextView experienceText;
    private ImageView pkCloseBtn;
    /**
     * Plot kinds that already showed the sow tip, so each plot shows it at most once for the life
     * of this view.
     */
    private SparseIntArray soldLandIds;

    /**
     * Controls the receive tip panel; its fields are filled in onFinishInflate, and only on the
     * user's own farm.
     */
    private FarmReceiveView receiveController = new FarmReceiveView();
    /**
     * Stays null on a friend's farm, which is what makes the attach and detach hooks skip the
     * crop-data binding there.
     */
    private RequestObserver receiveObserver;
    private SeedShowListener seedShowListener;
    /**
     * Receives the selected crop's growth fraction from 0 to 1; showGrowBubble attaches it and
     * onLandClick detaches it from the previous plot before the selection changes.
     */
    private final Observer<Float> growthListener = new Observer<Float>() {
        @Override
        public final void onChanged(Float value) {
            updateProgress(value);
        }
    };

    public FarmView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast assumes the view is inflated with an Activity context; the sow sound and the
        // popup checks both rely on it.
        activity = (Activity) getContext();
        landProgressLayout = findViewById(R.id.rlLandProgress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressTimeText = (TextView) findViewById(R.id.tvProgressTime);
        landListView = (LandListView) findViewById(R.id.flFarm);
        landListView.setListener(this);
        farmBg = (ImageView) findViewById(R.id.ivFarmBg);
        // The presenter must exist before the PK and receive-panel setup below, because both
        // branches ask it whether this is a friend's farm.
        presenter = new FarmPresenter(this);

        owner = ObjectRegistry.Holder.get()
                .get(UserStore.class).getUser(UserManager.getInstance().getUserId());

        // Plot size depends on the measured background height, which is only known after layout,
        // so sizing waits for the first global layout pass and then unregisters.
        farmBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 地块竖着排列 单个地块尺寸由背景高度求出
                farmBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int bottomHeight = (int) DensityUtil.dpToPx(16);
                // Five rows share the height left after a 13dp top inset and a 16dp bottom strip;
                // e.g. a 1029px background with those insets at 39px and 48px gives (1029 - 39 -
                // 48) / 5 = 188px per plot, integer division dropping the remainder.
                landSize = (farmBg.getMeasuredHeight() - (int) DensityUtil.dpToPx(13) - bottomHeight) / 5;
                landListView.setLandViewSize(landSize);
                // 获取到高度之后 再设置landListView的布局参数
                FrameLayout.LayoutParams landListViewParams =
                        (FrameLayout.LayoutParams) landListView.getLayoutParams();
                landListViewParams.height = landSize * 5;
                landListViewParams.width = landSize * 4;
                landListView.setLayoutParams(landListViewParams);
                // Re-applies the stored farm now that plots have a size; if no farm has arrived
                // yet, applyFarm returns at once and its later call does the work.
                applyFarm(farmData);
            }
        });
        // pk
        pkLayout = (RelativeLayout) findViewById(R.id.pk_layout);
        pkLayoutSmall = (RelativeLayout) findViewById(R.id.pk_layout_small);
        pkCloseBtn = (ImageView) findViewById(R.id.pk_close_btn);

        // PK panels are used only on a friend's farm; the large panel starts visible and one
        // shared listener swaps it with the compact one.
        if (presenter.isFriendFarm()) {
            PkLayoutClickListener mPkLayoutOnClickListener = new PkLayoutClickListener(this);
            pkLayout.setOnClickListener(mPkLayoutOnClickListener);
            ViewUtils.expandTouchArea(pkCloseBtn, 30, 30, 30, 30);
            pkLayoutSmall.setOnClickListener(mPkLayoutOnClickListener);
            pkLayoutSmall.setVisibility(GONE);
            pkLayout.setVisibility(VISIBLE);
        } else {
            pkLayout.setVisibility(GONE);
        }
        // friend tip bar
        if (!presenter.isFriendFarm()) {
            FarmReceiveView receiver = receiveController;
            GameProfile profile = owner;
            FarmPresenter farmPresenter = presenter;
            // The game service is looked up by the current user id, so the panel acts on the
            // signed-in user's farm.
            receiver.service = ObjectRegistry.Holder.get()
                    .getWithKey(FarmGameService.class, UserManager.getInstance().getUserId());
            receiver.landFullHandler = farmPresenter;
            receiver.tipPanel = (FrameLayout) findViewById(R.id.farm_receive_layout);
            ImageView closeBtn = (ImageView) receiver.tipPanel.findViewById(R.id.receive_close_btn);
            receiver.requesterAvatar = (ImageView) receiver.tipPanel.findViewById(R.id.iv_friend_head);
            receiver.nameText = (TextView) receiver.tipPanel.findViewById(R.id.iv_friend_name);
            receiver.tipText = (TextView) receiver.tipPanel.findViewById(R.id.friend_tip);
            receiver.helperAvatar = (ImageView) receiver.tipPanel.findViewById(R.id.receive_good);
            receiver.countdownText = (TextView) receiver.tipPanel.findViewById(R.id.receive_time);
            receiver.arrowImage = (ImageView) receiver.tipPanel.findViewById(R.id.receive_hand);
            // The close button, helper avatar, countdown and arrow all report to the controller as
            // their single click listener.
            closeBtn.setOnClickListener(receiver);
            receiver.helperAvatar.setOnClickListener(receiver);
            receiver.countdownText.setOnClickListener(receiver);
            receiver.arrowImage.setOnClickListener(receiver);
            ViewUtils.expandTouchArea(closeBtn, 20, 20, 20, 20);
            receiver.farmController = profile;
            receiver.tipPanel.setOnTouchListener(new DeclineSwipeListener(receiver));
            receiveObserver = new RequestObserver(receiver);
            // Pushing profile.crops right after subscribing makes the observer run immediately
            // with the current crops.
            profile.cropsData.observeForever(receiveObserver);
            profile.cropsData.setValue(profile.crops);
        }

        experienceText = (TextView) findViewById(R.id.tvAddExperience);

        goodInfoLayout = findViewById(R.id.llFarmGoodInfo);
        avatarView = (ImageView) findViewById(R.id.ivAvatar);
        goodView = (ImageView) findViewById(R.id.ivGood);
        userNameText = (TextView) findViewById(R.id.tvUserName);

        avatarView.setOnClickListener(view -> openFriendProfile(view));
        goodView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the product intro for the crop on the selected plot, so selectedLand must
                // point at a plot with a crop, as it does while the good-info panel is visible.
                new ProductIntroDialog(getContext(), lands.get(selectedLand)
                        .crop.goodType, 2).show();

            }
        });
        soldLandIds = new SparseIntArray();

    }

    /**
     * 打开朋友界面
     * @param view
     */
    private void openFriendProfile(View view) {
        // The plot's label and badge are passed to the profile screen as the friend's user id and
        // display name.
        PlotSlot plotSlot = lands.get(selectedLand);
        new IntentBuilder.Builder().setTarget(FriendProfileActivity.class)
                .putExtra("userId", plotSlot.label)
                .putExtra("userName", plotSlot.badge).start();
    }

    public FarmPresenter getPresenter() {
        return presenter;
    }

    /**
     * Fills both the compact and the full PK panels with avatars and steal counts, then marks the
     * winner; it does nothing on the user's own farm or when either profile is missing.
     */
    public final void updatePkResult(GameProfile pk_my_data, GameProfile pk_friend_data, String pk_my_cell, String pk_friend_cell, String pk_winnerId) {
        if (!presenter.isFriendFarm()) {
            return;
        }
        if (pk_my_data == null || pk_friend_data == null) {
            return;
        }
        com.elverix.gluon.common.image.ImageLoader.loadUrl(pk_my_data.uid, (ImageView) findViewById(R.id.my_head_small));
        com.elverix.gluon.common.image.ImageLoader.loadUrl(pk_friend_data.uid, (ImageView) findViewById(R.id.friend_head_small));
        ((TextView) findViewById(R.id.my_steal_small)).setText(pk_my_cell);
        ((TextView) findViewById(R.id.friend_steal_small)).setText(pk_friend_cell);
        com.elverix.gluon.common.image.ImageLoader.loadUrl(pk_my_data.uid, (ImageView) findViewById(R.id.my_head));
        com.elverix.gluon.common.image.ImageLoader.loadUrl(pk_friend_data.uid, (ImageView) findViewById(R.id.friend_head));
        // Avatars load from each profile's uid, and the friend's shown name is a fixed label
        // picked by mapLevel == 1 rather than taken from the profile.
        String pkName = pk_friend_data.mapLevel == 1 ? GluonApplication.instance.getString(R.string.pk_name_male) : GluonApplication.instance.getString(R.string.pk_name_female);
        TextView google_pk_friend_name = (TextView) findViewById(R.id.friend_name);
        TextView google_pk_my_name = (TextView)  findViewById(R.id.my_name);
        google_pk_friend_name.setText(pkName);

        TextView google_pk_my_steal = findViewById(R.id.my_steal);
        google_pk_my_steal.setText(pk_my_cell);
        TextView google_pk_friend_steal = findViewById(R.id.friend_steal);
        google_pk_friend_steal.setText(pk_friend_cell);
        // 胜者id与我相同即为我；与朋友相同即为朋友
        if (TextUtils.equals(pk_winnerId, pk_my_data.userId)) {
            findViewById(R.id.my_winner_icon).setVisibility(VISIBLE);
            findViewById(R.id.friend_winner_icon).setVisibility(GONE);
            google_pk_friend_steal.setAlpha(0.3f);
            google_pk_friend_name.setAlpha(1f);
            google_pk_my_steal.setAlpha(1f);
            google_pk_my_name.setAlpha(0.3f);
            findViewById(R.id.ring_left).setVisibility(GONE);
            findViewById(R.id.ring_right).setVisibility(VISIBLE);
        } else if (TextUtils.equals(pk_winnerId, pk_friend_data.userId)) {
            findViewById(R.id.friend_winner_icon).setVisibility(VISIBLE);
            findViewById(R.id.my_winner_icon).setVisibility(GONE);
            google_pk_friend_name.setAlpha(0.3f);
            google_pk_my_name.setAlpha(1f);
            google_pk_my_steal.setAlpha(0.3f);
            google_pk_friend_steal.setAlpha(1f);
            findViewById(R.id.ring_left).setVisibility(VISIBLE);
            findViewById(R.id.ring_right).setVisibility(GONE);
        } else {
            // Neither id matched, so all four texts drop to 0.3 alpha and neither winner icon nor
            // ring shows.
            findViewById(R.id.my_winner_icon).setVisibility(GONE);
            findViewById(R.id.friend_winner_icon).setVisibility(GONE);
            google_pk_my_name.setAlpha(0.3f);
            google_pk_friend_name.setAlpha(0.3f);
            google_pk_my_steal.setAlpha(0.3f);
            google_pk_friend_steal.setAlpha(0.3f);
            findViewById(R.id.ring_left).setVisibility(GONE);
            findViewById(R.id.ring_right).setVisibility(GONE);
        }
    }

    /**
     * Stores the farm, hands its plot list to the grid and shows a one-time sow tip on qualifying
     * plots; a null farm is ignored, and an empty plot list leaves the grid's existing data in
     * place.
     */
    public final void applyFarm(Farm farm) {
        if (farm == null) {
            return;
        }
        this.farmData = farm;
        this.lands = farm.lands;
        if (null != lands && !lands.isEmpty()) {
            this.landListView.setData(lands);
        }

        // The loop walks the grid's land views rather than lands, so it covers whatever plots the
        // grid currently holds.
        List<LandView> landViewList = this.landListView.getLandViews();
        for (int i = 0; i < landViewList.size(); i++) {
            PlotSlot land = landViewList.get(i).getLand();
            // 未种植、已解锁、不属于自己并且没有提示过的土地 显示一次提示
            if (land.stage == 1
                    && !land.hasCrop()
                    && land.unlocked
                    && !UserManager.getInstance().getUserId().equals(land.tag)
                    && soldLandIds.indexOfKey(land.kind) < 0) {
                // Recording the kind makes later applyFarm calls skip this plot, e.g. plot 4 shows
                // its tip on the first refresh only.
                landViewList.get(i).sowTipView.show();
                soldLandIds.put(land.kind, land.kind);
            }
        }
    }

    /**
     * Asks every land view to redraw from its own plot data without replacing that data.
     */
    public final void refreshLands() {
        List<LandView> landViewList = this.landListView.getLandViews();
        if (null != landViewList) {
            for (LandView landView : landViewList) {
                landView.refresh();
            }
        }
    }

    /**
     * 设置当前选中的土地index
     * @param selectLandIndex
     */
    private void setCurrentSelectLand(int selectLandIndex) {
        // Shows the selection frame on exactly one plot and hides it on all others; an index
        // outside the list, such as -1, hides it everywhere.
        List<LandView> landViewList = this.landListView.getLandViews();

        if (null == landViewList || landViewList.isEmpty()) {
            return;
        }
        for (int i = 0; i < landViewList.size(); i++) {
            landViewList.get(i).setSelectLandVisibility(
                    i == selectLandIndex ? VISIBLE : GONE);
        }
    }

    /**
     * 寻找下一个可以种植的土地
     * 首先从选中地块往后找
     * 找不着就从头找
     *
     * @return 返回下一个要种植的土地的信息
     */
    public final PlotSlot findNextLand() {
        // Own farms only take plots below index 15 and friend farms only those at 15 or above; the
        // second pass stops before the current index, so the current plot is never returned.
        // Example on an own farm: with selectedLand 13 and no later plot qualifying, the first
        // pass fails and the second returns plot 0 if it is available.
        PlotSlot next = null;
        boolean found = false;
        for (int i = selectedLand + 1; i < landListView.getLandViews().size(); i++) {
            if (null != lands.get(i) && lands.get(i).isAvailable()) {
                if (!(!presenter.isFriendFarm() && lands.get(i).kind >= 15)
                        && !(presenter.isFriendFarm() && lands.get(i).kind < 15)) {
                    selectedLand = i;
                    next = lands.get(selectedLand);
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            for (int i = 0; i < selectedLand; i++) {
                if (null != lands.get(i) && lands.get(i).isAvailable()) {
                    if (!(!presenter.isFriendFarm() && lands.get(i).kind >= 15)
                            && !(presenter.isFriendFarm() && lands.get(i).kind < 15)) {
                        selectedLand = i;
                        next = lands.get(selectedLand);
                        found = true;
                        break;
                    }
                }
            }
        }

        // Only a successful search moves the highlight; otherwise selectedLand stays as it was and
        // null is returned.
        if (found) {
            setCurrentSelectLand(selectedLand);
        }

        return next;
    }

    private void showGrowBubble() {
        if (lands == null || lands.isEmpty() || lands.size() <= selectedLand) {
            return;
        }

        if (!lands.get(selectedLand).hasCrop()) {
            return;
        }
        // Centres the four-plot-wide grid on screen: a 1080px screen with 188px plots starts the
        // first column at (1080 - 752) / 2 = 164px.
        int firstLandLeftMargin = (DensityUtil.getScreenWidth() - landSize * 4) / 2;

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) landProgressLayout.getLayoutParams();
        // 根据地块所在的行列计算气泡的偏移量
        if (selectedLand < 15) {
            // Plots 0 to 14 fill three columns row by row, so plot 7 is row 2, column 1, giving a
            // top margin of 188 * 3 - dpToPx(13) and a left margin of 164 + 188 for 188px plots.
            layoutParams.topMargin =
                    landSize * (selectedLand / 3 + 1) - (int) DensityUtil.dpToPx(13);

            layoutParams.leftMargin =
                    firstLandLeftMargin + landSize * (selectedLand % 3);
        } else {
            // Plots 15 and up form the fourth column, one per row, so plot 17 gets the same top
            // margin as plot 7; only these plots also show the plot's badge, icon and current crop
            // icon.
            layoutParams.topMargin =
                    landSize * (selectedLand - 15 + 1) - (int) DensityUtil.dpToPx(13);

            layoutParams.leftMargin =
                    firstLandLeftMargin + landSize * 3;
            // 显示用户信息
            userNameText.setText(lands.get(selectedLand).badge);
            ImageLoader.loadUrl(lands.get(selectedLand).icon, avatarView);

            ImageLoader.loadUrlNoPlaceholder(lands.get(selectedLand).crop.getCurrentIcon(), goodView);
            if (!presenter.isFriendFarm()) {
                goodInfoLayout.setVisibility(VISIBLE);
            }

        }

        landProgressLayout.setVisibility(VISIBLE);

        // requestLayout applies the changed margins, and bringToFront keeps the bubble drawn above
        // the plots.
        landProgressLayout.requestLayout();
        landProgressLayout.bringToFront();

        // From here growthListener receives this crop's progress and keeps the bar and countdown
        // current until another plot is tapped.
        lands.get(selectedLand).crop.observe(growthListener);
        //statistics
        ReportHelper.report("myfarm_grow_click");
    }


    private void hideBubbles() {
        landProgressLayout.setVisibility(GONE);
        goodInfoLayout.setVisibility(GONE);
    }

    /**
     * Get shop panel view
     *
     * @return shop panel view
     */
    public ShopView getShopView() {
        // Built once and reused; the buy callback forwards to the presenter and closes the popup
        // straight away.
        if (shopView != null) {
            return shopView;
        }
        shopView = (ShopView) inflate(
                getContext(), R.layout.layout_shop, null);
        shopView.setShopActionProcessor(
                new ShopView.ShopActionListener() {
                    @Override
                    public void onClose() {
                        shopPopup.dismiss();
                    }

                    @Override
                    public void onBuy(String itemName, int quantity,
                                      WarnDialog dialog) {
                        presenter.buyItem(itemName, quantity, dialog);
                        shopPopup.dismiss();
                    }

                    @Override
                    public void onProductClick(GoodType goodType) {
                    }

                    @Override
                    public void onShowIntro(String itemName) {

                    }
                }
        );
        shopView.refreshList();
        return shopView;
    }

    public final void showShop() {
        getShopWindow();
        showPopupAtBottom(shopPopup);
    }

    public DimPopupWindow getShopWindow() {
        // The popup is rebuilt when it is missing or its content no longer contains layout_root;
        // the cached ShopView is reused either way.
        if (shopPopup == null || shopPopup.getContentView() == null
                || shopPopup.getContentView().findViewById(R.id.layout_root) == null) {
            ShopView shopView = getShopView();
            RelativeLayout rl = new RelativeLayout(shopView.getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // A view may have only one parent, so the shop view is detached from its previous
            // wrapper before joining the new one, which would otherwise throw.
            if (shopView.getParent() != null) {
                ((ViewGroup) shopView.getParent()).removeView(shopView);
            }
            rl.addView(shopView, lp);
            // The wrapper fills the window width and its bottom-aligned rule keeps the panel at
            // the screen bottom.
            shopPopup = new DimPopupWindow(rl, ViewGroup.LayoutParams.MATCH_PARENT);
            shopPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
        return shopPopup;
    }

    /**
     * Get storage panel sub-view
     *
     * @return storage view
     */
    public StorageView getStorageView() {
        if (storageView != null) {
            return storageView;
        }
        storageView =
                (StorageView) LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_storage, null);

        return storageView;
    }


    public final void showStorage() {
        getStoragePopupWindow();
        // Data is loaded and the view refreshed only when the popup actually showed, not while the
        // activity is finishing.
        if (showPopupAtBottom(this.storagePopup)) {
            storagePopup.storageView.getPresenter().loadData();
            storagePopup.storageView.refresh();
        }
    }

    public StoragePopup getStoragePopupWindow() {
        if (storagePopup == null || storagePopup.getContentView() == null || storagePopup.getContentView()
                .findViewById(R.id.layout_root) == null) {
            StorageView storageView = getStorageView();
            RelativeLayout rl = new RelativeLayout(storageView.getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl.addView(storageView, lp);
            // Taps on the wrapper outside the panel close the popup, except while the guide flag
            // is set.
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (storagePopup != null && !GuideStore.guideFlag) {
                        storagePopup.dismiss();
                    }
                }
            });
            storagePopup = new StoragePopup(presenter, rl, storageView);
            // The storage loader gets this view and its onCreate as soon as the popup is built;
            // destroyPopups later calls the matching onDestroy.
            storagePopup.storageView.getPresenter().farmView = this;
            storagePopup.storageView.getPresenter().onCreate(null);
        }
        return storagePopup;
    }

    /**
     * Ends the storage and seed loaders that the popups started, as the profile outlives them.
     */
    public final void destroyPopups() {
        if (storagePopup != null) {
            storagePopup.storageView.getPresenter().onDestroy();
        }
        if (seedPresenter != null) {
            seedPresenter.onDestroy();
        }
    }

    public final void hideStorage() {
        if (storagePopup != null) {
            StoragePopup storagePopup = this.storagePopup;
            storagePopup.dismiss();
        }
    }

    public final void refreshStorage() {
        // Reopening the popup reloads its data before switching back to the default tab;
        // getStoragePopupWindow has built the popup, so the field is set here.
        showStorage();
        storagePopup.storageView.showDefaultTab();
    }

    /**
     * Get seed list view
     *
     * @return seed list view
     */
    public SeedListView getSeedView() {
        if (seedView != null) {
            return seedView;
        }
        seedView = new SeedListView(getContext());
        return seedView;
    }

    public final void showSeedPicker() {
        getSeedWindow();

        // The show listener and loadData run only when the popup really appeared.
        if (showPopupAtBottom(seedPopup)) {
            if (seedShowListener != null) {
                seedShowListener.onSeedShown();
            }
            seedPresenter.loadData();
        }
    }

    public PopupWindow getSeedWindow() {
        if (seedPopup == null) {
            seedPresenter = new StorageDataLoader(getSeedView());
            seedPresenter.listener = new SeedListView.SeedListCallback() {
                @Override
                public final void onSeedSelected(CropItem cropItem) {
                    FarmPresenter farmPresenter = presenter;
                    int landIndex = selectedLand;
                    String seedName = cropItem.getName();
                    // Starts true and is handed to the sink together with the presenter; after a
                    // friend sow it is overwritten from the service flags, so animating and
                    // advancing happen only while the service is neither ready nor full, and on
                    // the own farm its value after sowSeed decides.
                    AtomicBoolean sowSucceed = new AtomicBoolean(true);
                    if (farmPresenter.isFriendFarm()) {
                        farmPresenter.farmService.sowFriendSeed(farmPresenter.friendUserId,
                                farmPresenter.landData.lands.get(landIndex).slotIndex, seedName,
                                new LandFullSink(farmPresenter, sowSucceed));
                        farmPresenter.farmView.refreshLands();
                        sowSucceed.set(!farmPresenter.farmService.isReady()
                                && !farmPresenter.farmService.isFull());
                    } else {
                        farmPresenter.farmService.sowSeed(farmPresenter.landData.lands.get(landIndex).slotIndex, seedName,
                                new SowSink(farmPresenter, sowSucceed));
                    }
                    // The animation reads selectedLand before findNextLand moves it, so the
                    // experience text rises over the plot just sown.
                    if (sowSucceed.get()) {
                        // show animation
                        showSowAnimation(cropItem, selectedLand);
                        // 寻找下一个地块
                        PlotSlot plotSlot = findNextLand();
                        // 找不到下一个可以种植的土地 关闭窗口
                        if (null == plotSlot) {
                            // With nowhere left to sow, the highlight is cleared and the picker
                            // closes; otherwise it stays open on the next plot.
                            clearSelectedLand();
                            seedPopup.dismiss();
                        }
                    }
                }

                @Override
                public final void onShopClick() {
                    showShop();
                }
            };
            // Created non-focusable, so the picker does not take input focus, and taps on the farm
            // reach onTouchEvent, which dismisses it.
            seedPopup = new PopupWindow(seedPresenter.contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // onCreate runs once, when the popup is first built; destroyPopups ends the loader.
            seedPresenter.onCreate((Bundle) null);
        }
        return seedPopup;
    }

    @Override
    public final void onLandClick(PlotSlot landData) {
        if (landData == null) {
            return;
        }
        // 隐藏气泡
        hideBubbles();
        // 取消对上一块土地的观察
        if (selectedLand >= 0 && lands != null && !lands.isEmpty()
                && lands.size() > selectedLand
                && lands.get(selectedLand).hasCrop()) {
            // The previous crop stops feeding growthListener before selectedLand switches to the
            // tapped plot's kind, so the bubble never shows another plot's progress.
            lands.get(selectedLand).crop.progressLive.removeObserver(growthListener);
        }
        // 设置新的landId
        selectedLand = landData.kind;
        // 好友农场
        if (presenter.isFriendFarm()) {
            // 未开通的地块：隐藏种植弹窗
            if (landData.stage == 0) {
                // On a friend's farm, a stage 0 plot with a crop falls through to the shared
                // handling below; without a crop the tap ends here.
                hideAllPopups();
                if (!landData.hasCrop()) {
                    return;
                }
            } else if (landData.stage == 1) {
                // Every stage 1 tap on a friend's farm ends inside this branch; other stages
                // continue to the shared checks.
                if (!landData.active) { // 未购买
                    return;
                }

                // 已解锁 且 已开通的土地
                if (landData.hasCrop()) {
                    // 暂且隐藏种植窗口
                    hideAllPopups();
                    // 不是自己种下的 直接返回文案
                    if (!UserManager.getInstance().getUserId().equals(landData.label)) {
                        // Plots planted by someone else only get a toast; the user's own crop here
                        // is harvested when complete or shows its growth bubble.
                        gameViewCallback.onToast(GluonApplication.instance.getString(R.string.fs_land_sowed));
                    } else {
                        if (landData.crop.isComplete()) {
                            harvestLand();
                        } else {
                            showGrowBubble();
                            // 清除所有选中状态
                            clearAllLandSelection();
                        }
                    }
                } else {
                    selectLand();
                }
                return;
            }
        }
        // 可用
        if (landData.active) {
            // Shared path: an active, unlocked plot is harvested or shows its bubble when planted,
            // while an empty one opens the seed picker below index 15 and gives an invite toast
            // from 15 up.
            if (landData.unlocked) {
                // 已解锁 已种植
                if (landData.hasCrop()) {
                    // 暂且隐藏种植窗口
                    hideAllPopups();
                    //  收割
                    if (landData.crop.isComplete()) {
                        harvestLand();
                    } else {
                        showGrowBubble();
                    }
                } else {
                    if (selectedLand < 15) {
                        selectLand();
                    } else {
                        // 自由地块 不处理种植 只提示邀请好友
                        hideAllPopups();
                        gameViewCallback.onToast(GluonApplication.instance.getString(R.string.fs_land_invite));
                    }

                }
            } else {
                // 土地处于可用状态 但是未解锁时 点击 触发buy land逻辑
                hideAllPopups();
                // An active but locked plot starts the purchase flow through the presenter.
                presenter.tryBuyLand(selectedLand);
                hideBubbles();
            }
        } else {
            hideAllPopups();
            hideBubbles();
            // 土地不可用 只返回提示信息
            if (landData.stage == 0) { //等级不够
                // Inactive plots explain themselves: stage 0 means the level is too low, and any
                // other stage shows the invite dialog.
                ToastUtils.showResource(R.string.land_unlock_level);
            } else { // 地块被锁定 需要引导邀请好友
                // 弹出dialog信息框
                int landIndex = landData.kind;
                // The dialog is built once and reused; its text is rewritten on every tap because
                // the friend reward depends on the plot index.
                if (null == lockDialog) {
                    DialogBuilder builder = new DialogBuilder(getContext());
                    builder.message = String.format(GluonApplication.instance.getString(R.string.fs_land_lock_tip),
                            GameConfig.getInstance().getFsLandFriendReward(landIndex));
                    builder.buttonText = GluonApplication.instance.getString(R.string.fs_land_invite_friend);
                    builder.clickListener = clickedDialog -> openContacts(clickedDialog);
                    lockDialog = builder.build();
                    lockDialog.setCancelable(true);
                    lockDialog.setTitle(GluonApplication.instance.getString(R.string.fs_land_invite_friend));
                }
                // 整理文案
                lockDialog.setContent(String.format(GluonApplication.instance.getString(R.string.fs_land_lock_tip),
                        GameConfig.getInstance().getFsLandFriendReward(landIndex)));
                // Skipping show when already visible keeps repeated taps from stacking the dialog.
                if (!lockDialog.isShowing()) {
                    lockDialog.show();
                }
            }
        }
    }

    /**
     * hide seed select
     */
    public final void hideSeedPopup() {
        if (seedPopup != null && seedPopup.isShowing()) {
            seedPopup.dismiss();
        }
    }

    /**
     * Closes the seed picker and clears every plot's highlight, leaving selectedLand itself
     * unchanged.
     */
    private void hideAllPopups() {
        if (seedPopup != null && seedPopup.isShowing()) {
            seedPopup.dismiss();
        }
        clearAllLandSelection();
    }

    /**
     * onRefresh (the storage-space bubble) fires only when the presenter reports a successful reap.
     */
    private boolean harvestLand() {
        boolean result = presenter.reap(selectedLand);

        if (result) {
            if (gameViewCallback != null) {
                gameViewCallback.onRefresh();
            }
        }

        return result;
    }

    private void selectLand() {
        // 自己的农场 土地为锁定时 无效点击
        if (!presenter.isFriendFarm() && selectedLand >= 15) {
            return;
        }
        // 设置当前选中的土地为选中状态
        setCurrentSelectLand(selectedLand);
        // 弹出种植窗口
        showSeedPicker();
        // 隐藏气泡
        hideBubbles();

        ReportHelper.report("myfarm_land_click");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 收起种植窗口
        if (seedPopup != null && seedPopup.isShowing()) {
            seedPopup.dismiss();
        }
        //选中的土地取消选中效果,取消灰色背景
        clearSelectedLand();
        // 隐藏气泡
        hideBubbles();
        // After closing the picker and clearing the highlight and bubbles, handling still falls
        // through to LinearLayout, whose return value decides whether the rest of the gesture
        // arrives.
        return super.onTouchEvent(event);
    }

    /**
     * Unlike clearAllLandSelection, this hides only the one frame at selectedLand, and the range
     * check covers -1 and indices past the grid.
     */
    private void clearSelectedLand() {
        List<LandView> landViewList = landListView.getLandViews();
        // 空判断 以及索引检查
        if (landViewList == null || landViewList.isEmpty()
                || selectedLand < 0 || selectedLand >= landViewList.size()) {
            return;
        }
        LandView landView = landViewList.get(selectedLand);
        if (null != landView) {
            landView.setSelectLandVisibility(GONE);
        }
    }

    private void clearAllLandSelection() {
        List<LandView> landViewList = landListView.getLandViews();
        // 空判断
        if (landViewList == null || landViewList.isEmpty()) {
            return;
        }
        for (int i = 0; i < landViewList.size(); i++) {
            LandView landView = landViewList.get(i);
            if (null != landView) {
                landView.setSelectLandVisibility(GONE);
            }
        }
    }

    public final boolean showPopupAtBottom(PopupWindow popupWindow) {
        // Refuses when the popup is missing or the activity is finishing, and reports that so
        // callers skip their data loading.
        Activity activity = (Activity) getContext();
        if (popupWindow == null || activity == null || activity.isFinishing()) {
            return false;
        }
        popupWindow.showAtLocation(this, Gravity.BOTTOM, 0, 0);
        return true;
    }

    public final boolean showDialog() {
        Activity activity = (Activity) getContext();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (dialog == null) {
            // The loading dialog is created once and reused across calls.
            dialog = DialogFactory.newLoadingBuilder(getContext()).get();
            dialog.setCancelable(true);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return true;
    }

    public final boolean performAction(int cellIndex, int type) {
        return presenter.showReapResult(cellIndex, type);
    }

    public final boolean dismissDialog() {
        // Returns true only when a visible dialog was actually dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    public void setGameViewCallback(GameViewCallback gameViewCallback) {
        this.gameViewCallback = gameViewCallback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding follows attachment so a detached view stops receiving crop updates; only the own
        // farm has an observer to bind.
        if (receiveObserver != null) {
            owner.cropsData.observeForever(receiveObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (receiveObserver != null) {
            owner.cropsData.removeObserver(receiveObserver);
        }
        super.onDetachedFromWindow();
    }

    public void setOnSeedShowLisenter(SeedShowListener seedShowListener) {
        this.seedShowListener = seedShowListener;
    }

    /**
     * Show a toast
     *
     * @param msg toast message
     */
    public final void showToast(String msg) {
        // Reads gameViewCallback without a null check, so setGameViewCallback must have been
        // called first.
        gameViewCallback.onToast(msg);
    }

    /**
     * Clear all tooltips
     */
    public final void resetTips() {
        gameViewCallback.onClose();
    }

    private void openContacts(WarnDialog dialog) {
        ContactListActivity.launch();
        lockDialog.dismiss();
    }

    private void updateProgress(float progress) {
        // Ignores updates until lands exist and selectedLand lies within them.
        if (lands == null || lands.isEmpty() || lands.size() <= selectedLand) {
            return;
        }

        if (lands.get(selectedLand).hasCrop()) {
            // Remaining time is (1 / price) times the unfinished fraction, truncated to long; e.g.
            // a price of 0.001 at progress 0.25 gives 1000 * 0.75 = 750 before formatting.
            float beans = 1.0f / this.lands.get(selectedLand).crop.getPrice();
            long remainTime = (long) (beans * (1.0f - progress));

            progressTimeText.setText(TimeFormatUtils.formatDuration(remainTime, ":"));
            // The bar works in whole percent, so progress 0.42 shows as 42 of 100.
            progressBar.setProgress((int) (progress * 100));
            progressBar.setMax(100);

            if (progress >= 1) {
                hideBubbles();
            }
        }
    }

    /**
     * show sow animation
     */
    private void showSowAnimation(CropItem prop, int selectedLand) {
        // Cancelling the previous set keeps a still-running animation from fighting the new one
        // over the same label.
        if (null != animatorSet) {
            animatorSet.cancel();
        }

        SoundPlayer gameSound = new SoundPlayer(activity);
        AudioPlayer soundPlayer = new AudioPlayer(gameSound.activity, R.raw.sowsound, false);
        soundPlayer.releaseOnComplete = true;
        soundPlayer.start();
        // The label is centred over the plot and raised half a plot, reusing the bubble's row and
        // column maths; getWidth() is its width from the last layout, 0 before its first.
        int firstLandLeftMargin = (DensityUtil.getScreenWidth() - landSize * 4) / 2;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) experienceText.getLayoutParams();
        // 动画文字位置显示在土地中央偏上的位置
        if (selectedLand < 15) {
            layoutParams.topMargin =
                    landSize * (selectedLand / 3 + 1) - (int) DensityUtil.dpToPx(13)
                            - landSize / 2;
            layoutParams.leftMargin =
                    firstLandLeftMargin + landSize * (selectedLand % 3)
                            + landSize / 2 - experienceText.getWidth() / 2;
        } else {
            layoutParams.topMargin =
                    landSize * (selectedLand - 15 + 1) - (int) DensityUtil.dpToPx(13)
                            - landSize / 2;
            layoutParams.leftMargin =
                    firstLandLeftMargin + landSize * 3
                            + landSize / 2 - experienceText.getWidth() / 2;
        }
        experienceText.requestLayout();

        experienceText.setVisibility(VISIBLE);

        // 显示获得的经验
        experienceText.setText("+" + GameConfig.getInstance()
                .getExpGain(owner.level, prop.getSortRank(), owner.stamina));

        // The label moves up one plot height while fading from opaque to clear over one second.
        ObjectAnimator trans = ObjectAnimator.ofFloat(experienceText,
                "translationY", 0, -landSize);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(experienceText,
                "alpha", 1, 0);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(trans, alpha);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new AnimInterpolator());
        animatorSet.start();
        // Registered after start, which still works because the set has not ended yet; the
        // listener hides the label so it stays hidden until the next sow.
        animatorSet.addListener(new HideExperienceListener(this));

    }

    public interface GameViewCallback {
        void onToast(String toastString);

        void onClose();

        void onRefresh();

        void onAction();
    }

    /**
     * Notified each time the seed picker actually appears on screen.
     */
    public interface SeedShowListener {
        void onSeedShown();
    }
}

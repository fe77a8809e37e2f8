/*
 * Builds the game screen's header and a two-page pager holding a farm view and a pasture view,
 * each with its own presenter in an inner TabSwitcher that follows the selected page. Header
 * widgets are package-visible, and the observers in this package write level, experience, gold,
 * name, avatar, energy and deity count into them. Header clicks open dialogs, the shop, storage or
 * the deity screen and report an analytics event. FarmView gets this view as its callback and
 * reaches it through onRefresh, onToast, onClose and onAction; the last two and the energy click
 * are forwarded as numeric codes to an optional ViewSwitchListener.
 */
package com.elverix.gluon.feature.game;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.uc.gluon.R;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.TabSwitcher;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.ViewUtils;
import com.elverix.gluon.common.widgets.BubbleTipView;
import com.elverix.gluon.common.widgets.EnergyView;
import com.elverix.gluon.common.widgets.SimplePageChangeListener;
import com.elverix.gluon.common.widgets.TabPagerAdapter;
import com.elverix.gluon.common.widgets.WarehouseSpaceView;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.deity.DeityActivity;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.levelup.EarnFreeCoinsDialog;
import com.elverix.gluon.feature.levelup.LevelUpDialog;

/**
 * 世界
 */

public class GameView extends RelativeLayout implements View.OnClickListener, FarmView.GameViewCallback
{

    /**
     * Holds the farm and pasture presenters in the same order as the pager pages, so a page
     * position maps directly to a tab index.
     */
    private TabSwitcher tabPresenter;
    public FarmView farm;
    private PastureView pasture;

    /**
     * Starts hiding the warehouse space view.
     */
    public Runnable restartAnimation = new Runnable() {
        @Override
        public final void run() {
            warehouseSpaceView.hideAnimator.start();
        }
    };

    TextView levelText;
    TextView experienceText;
    TextView moneyText;
    private ImageView goldAddButton;
    ProgressBar progressBar;
    ImageView deityIcon;
    TextView deityCountText;
    private WarehouseSpaceView warehouseSpaceView;
    private ImageView storageIcon;
    private LinearLayout energyLayout;
    ImageView avatarImage;
    TextView nameText;
    EnergyView energyView;
    private BubbleTipView bubbleTip;

    private ViewSwitchListener viewSwitchListener;

    public GameView(@NonNull Context context) {
        super(context);

        inflate(getContext(), R.layout.layout_game, this);

        // Inflated with a null root so they are not attached here; the TabPagerAdapter adds them
        // to the pager.
        farm = (FarmView) inflate(getContext(), R.layout.view_farm, null);
        farm.setGameViewCallback(this);

        pasture = (PastureView) inflate(getContext(), R.layout.layout_pasture, null);

        tabPresenter = new TabSwitcher();
        // Farm is added first, matching page 0 in the adapter below.
        tabPresenter.addTab(farm.getPresenter());
        tabPresenter.addTab(pasture.getPresenter());

        TabPagerAdapter adapter = new TabPagerAdapter();
        adapter.addPage(farm, getResources().getString(R.string.tab_world_farm));
        adapter.addPage(pasture, getResources().getString(R.string.tab_world_pasture));

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setUnboundedRipple(true);
        tabLayout.setTabIndicatorFullWidth(false);

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the inner presenters in step with swipes and tab taps; position 1 is the pasture
        // page and is reported separately.
        viewPager.addOnPageChangeListener(new SimplePageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                if (tabPresenter != null) {
                    tabPresenter.switchTab(position);
                }
                if(position==1){
                    ReportHelper.report("myfarm_ranch_click");
                }
            }
        });

        // The farm presenter is switched on directly for the initial page.
        tabPresenter.switchTab(0);

        levelText = findViewById(R.id.tvLevel);
        levelText.setOnClickListener(this);
        experienceText = findViewById(R.id.tvExperience);
        experienceText.setOnClickListener(this);
        moneyText = findViewById(R.id.tv_money);
        goldAddButton = findViewById(R.id.iv_gold_add);
        goldAddButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.layout_level).setOnClickListener(this);
        findViewById(R.id.layout_gold).setOnClickListener(this);
        findViewById(R.id.iv_store).setOnClickListener(this);
        deityIcon = findViewById(R.id.iv_deity);
        deityIcon.setOnClickListener(this);
        deityCountText = findViewById(R.id.iv_deity_count);
        warehouseSpaceView = findViewById(R.id.warehouseSpaceView);
        storageIcon = findViewById(R.id.ivStorage);
        storageIcon.setOnClickListener(this);
        energyLayout = findViewById(R.id.layout_energy);
        energyLayout.setOnClickListener(this);
        avatarImage = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.name);
        energyView = findViewById(R.id.energy_view);
        bubbleTip = findViewById(R.id.bubbleTipView);

        // Compares height to width, and the width check avoids dividing by zero. Example: 1080 by
        // 2340 gives about 2.17, above 1.85, so the bubble tip's top margin becomes 85 dp.
        boolean isFullScreenIphoneX = DensityUtil.getScreenWidth() > 0
                && DensityUtil.getScreenHeight() * 1.0 / DensityUtil.getScreenWidth() > 1.85;
        if (isFullScreenIphoneX) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) bubbleTip.getLayoutParams();
            layoutParams.topMargin = (int) DensityUtil.dpToPx(85);
            bubbleTip.setLayoutParams(layoutParams);
        }

        bubbleTip.setScaleStartPoint(2);
    }

    /**
     * Counts items whose GoodType is COMMODITY_TYPE. A count of zero always hides the text; a
     * positive count sets the text but makes it visible only for a level above zero, and otherwise
     * the existing visibility stays. Example: three products at level 0 set the text to 3 while it
     * stays hidden if GamePresenter hid it.
     */
    void setDeityIconCount(GameProfile user) {
        if (user == null) return;

        int deityCount = 0;
        for (CropItem item : user.items) {
            if (item != null && item.goodType.type == GoodType.COMMODITY_TYPE) {
                ++deityCount;
            }
        }

        if (deityCount == 0) {
            deityCountText.setVisibility(View.GONE);
            return;
        }
        if (user.level > 0) {
            deityCountText.setVisibility(View.VISIBLE);
        }

        deityCountText.setText(String.valueOf(deityCount));
    }

    @NonNull
    public TabSwitcher getTabLayoutPresenter() {
        return tabPresenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivStorage:
                farm.showStorage();
                ReportHelper.report("myfarm_warehouse_click");
                break;
            case R.id.iv_deity:
                DeityActivity.start();
                ReportHelper.report("myfarm_god_click");
                break;
            case R.id.iv_gold_add:
            case R.id.layout_gold:
                // Returns without opening the dialog or reporting when ViewUtils.isFastClick is
                // true.
                if(ViewUtils.isFastClick()){
                    return;
                }
                EarnFreeCoinsDialog coinsDialog = new EarnFreeCoinsDialog(getContext());
                coinsDialog.show();
                ReportHelper.report("myfarm_earncoin_click");
                break;
            case R.id.iv_store:
                farm.showShop();
                ReportHelper.report("myfarm_shop_click");
                break;
            // A tap on the level layout itself does nothing; only the level and experience texts
            // open the dialog.
            case R.id.layout_level:
                break;
            case R.id.tvLevel:
            case R.id.tvExperience:
                // The profile is fetched from the UserStore at tap time rather than from a stored
                // reference.
                UserStore userStore = ObjectRegistry.Holder.get().get(UserStore.class);
                GameProfile profile = userStore.getUser(UserManager.getInstance().getUserId());
                new LevelUpDialog(getContext(),profile.level, profile.uid, profile.sessionId).show();
                ReportHelper.report("myfarm_level_click");
                break;
            case R.id.layout_energy:
                if (viewSwitchListener != null) {
                    // The code 4, like 1 in onClose and 2 in onAction, is interpreted only by the
                    // listener; with no listener set, only the report is sent.
                    viewSwitchListener.onViewSwitch(4);
                }
                ReportHelper.report("myfarm_profile_click");
                break;
        }
    }

    /**
     * Applies the animator's current value to both axes so the icon scales uniformly.
     */
    private void scaleStorageIcon(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        storageIcon.setScaleX(scale);
        storageIcon.setScaleY(scale);
    }

    /**
     * Shows the warehouse space and hides it again after two seconds.
     */
    @Override
    public final void onRefresh() {
        UserStore userStore = ObjectRegistry.Holder.get().get(UserStore.class);
        GameProfile userData = userStore.getUser(UserManager.getInstance().getUserId());
        // The label shows the number of items over the profile's energy value, e.g. 12 items and
        // energy 50 give Space:12/50.
        final int cornCount = userData.items.size();
        final int capacity = userData.energy;
        warehouseSpaceView.setText("Space:" + cornCount + "/" + capacity);
        // While animating, only the pending hide is cancelled, so repeated refreshes keep the
        // space view open without replaying the show animation or the pulse.
        if (warehouseSpaceView.animating) {
            MainThreadUtil.removeFromMainThread(restartAnimation);
        } else {
            warehouseSpaceView.setVisibility(View.VISIBLE);
            warehouseSpaceView.animating = true;
            warehouseSpaceView.showAnimator.start();

            // Pulses the storage icon from 1.0 to 1.2 and back over 500 ms.
            ValueAnimator va = ValueAnimator.ofFloat(1.0f, 1.2f, 1.0f);
            va.addUpdateListener((ValueAnimator.AnimatorUpdateListener) animation -> GameView.this.scaleStorageIcon(animation));
            va.setDuration(500);
            va.start();
        }
        // Runs on both paths, so the view hides 2000 ms after the latest refresh.
        MainThreadUtil.postToMainThreadDelayed(restartAnimation, 2000l);
    }

    @Override
    public final void onToast(String tip) {
        bubbleTip.setMessageText(tip);
        bubbleTip.show();
    }

    @Override
    public final void onClose() {
        if (viewSwitchListener != null) {
            viewSwitchListener.onViewSwitch(1);
        }
    }

    @Override
    public final void onAction() {
        if (viewSwitchListener != null) {
            viewSwitchListener.onViewSwitch(2);
        }
    }

    public void setViewSwitchCallback(ViewSwitchListener viewSwitchCallback) {
        // Passing null disables all three forwarded codes.
        viewSwitchListener = viewSwitchCallback;
    }

    public interface ViewSwitchListener {
        void onViewSwitch(int what);
    }

}

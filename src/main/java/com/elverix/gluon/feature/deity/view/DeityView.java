/*
 * Builds and runs an Activity's deity worship screen as the contract's Screen. A presenter set
 * through setListener pushes data in and gets user actions back through its callbacks.
 * dismissDialog must run before the other methods: it sets the content view, binds every view
 * field, builds the two-page pager (a ranking list with period tabs, and a story page) and
 * installs the scroll listeners that most later calls rely on. Clicks are routed by view id to
 * presenter callbacks. hideRule and showRank start and stop a plate animation along a built path,
 * and the item bar is inflated from a view stub on the first scroll change.
 */
package com.elverix.gluon.feature.deity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.util.ResourceUtils;
import com.elverix.gluon.common.util.ViewUtils;
import com.elverix.gluon.common.widgets.TabPagerAdapter;
import com.elverix.gluon.common.widgets.TabViewPager;
import com.elverix.gluon.common.service.farmgame.item.FarmItem;
import com.elverix.gluon.feature.contacts.profile.FriendProfileActivity;
import com.elverix.gluon.feature.deity.DeityContract;
import com.elverix.gluon.feature.deity.model.WorshipProgress;
import com.elverix.gluon.feature.deity.view.dialog.DeitySwitchDialog;
import com.elverix.gluon.feature.deity.view.widget.CurtainView;
import com.elverix.gluon.feature.deity.view.widget.NestedScrollWebView;
import com.elverix.gluon.feature.editprofile.EditProfileActivity;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.GameConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One instance serves one activity; every view field stays null until dismissDialog binds it, and
 * only activity and currentUserId are set by the constructor.
 */
public final class DeityView implements View.OnClickListener, View.OnTouchListener,
    DeityContract.Screen, BelieverAdapter.BelieverActionListener {

  private ImageView backBtn;

  private TextView shareBtn;

  private TextView fukaBtn;

  private TextView calendarBtn;

  private TextView bgMusicBtn;

  /**
   * Opened by the gate image listener in showShareCard and reset in place by hideRank.
   */
  CurtainView curtainView;

  private TextView deityNameView;

  private ImageView plateView;

  private ImageView bgImage;

  private ImageView nameIconView;

  /**
   * Null until the first scroll change inflates meViewStub; showDeityDetail skips filling the bar
   * while it is null.
   */
  RelativeLayout itemBar;

  ImageView deityItemIcon;

  TextView serveCountView;

  TextView blessingView;

  TextView itemNameView;

  private TextView allTab;

  private TextView dailyTab;

  private TextView weeklyTab;

  private TextView monthlyTab;

  private ImageView conchBtn;

  private ImageView bellBtn1;

  private ImageView bellBtn2;

  private ImageView prevIcon;

  private ImageView nextIcon;

  private TextView tributeCountView;

  private TabLayout tabLayout;

  TabViewPager tabViewPager;

  /**
   * Created in code rather than found in the layout, then placed under the tab bar on the first
   * pager page.
   */
  RecyclerView rankList;

  ViewStub meViewStub;

  private BelieverAdapter rankAdapter;

  private NestedScrollView scrollView;

  NestedScrollWebView detailWebView;

  FrameLayout storyContainer;

  /**
   * Holds the last URL passed to showError, so a story web view created later can load it.
   */
  String detailUrl;

  /**
   * Inflated once by getShareButton and returned on every later call.
   */
  private View switchDialogView;

  private DeitySwitchDialog switchDialog;

  /**
   * Built by the first hideRule call; later calls only restart it.
   */
  private PathRevealAnimator plateAnimator;
  Activity activity;

  private DeityContract.Screen.ViewListener presenter;

  /**
   * Notified after presenter on plate clicks and on switch dialog dismissal, only when non-null.
   */
  private DeityContract.Screen.ViewListener secondPresenter;

  private View emptyView;

  private String currentUserId;

  /**
   * True while the plate animation runs; showTributeCount checks it so the count stays hidden
   * during a tribute.
   */
  private boolean isTributing = false;

  /**
   * Last value given to showDeityDetail, replayed when the item bar is first inflated.
   */
  WorshipProgress currentDeity;

  private View loadingView;

  /**
   * Only stores arguments; mIdentify becomes currentUserId, which is later handed to
   * BelieverAdapter.
   */
  public DeityView(Activity activity, String mIdentify) {
    this.activity = activity;
    currentUserId = mIdentify;
  }

  @Override
  public ViewGroup getRootContainer() {
    return (ViewGroup) scrollView.getParent();
  }

  @Override
  public void dismissDialog() {
    // setContentView has to come first because findView searches the activity's current content,
    // and every binding below would return null without it.
    activity.setContentView(R.layout.activity_deity);
    backBtn = findView(R.id.back_btn);
    shareBtn = findView(R.id.share_btn);
    fukaBtn = findView(R.id.fuka_btn);
    bgMusicBtn = findView(R.id.bg_music_btn);
    calendarBtn = findView(R.id.calendar_btn);
    deityNameView = findView(R.id.deity_name);
    plateView = findView(R.id.plate);
    bgImage = findView(R.id.deity_bg);
    tabLayout = findView(R.id.tab_layout);
    scrollView = findView(R.id.nested_scrollview);
    tabViewPager = findView(R.id.tab_view_pager);
    meViewStub = findView(R.id.deity_me_view_stub);
    nameIconView = findView(R.id.deity_name_icon);
    rankList = new RecyclerView(activity);
    storyContainer = new FrameLayout(activity);
    curtainView = findView(R.id.curtain_view);
    tributeCountView = findView(R.id.deity_tribute_count);
    prevIcon = findView(R.id.ivPrevDeity);
    nextIcon = findView(R.id.ivNextDeity);
    deityNameView.setOnClickListener(this);
    plateView.setOnClickListener(this);
    backBtn.setOnClickListener(this);
    shareBtn.setOnClickListener(this);
    fukaBtn.setOnClickListener(this);
    calendarBtn.setOnClickListener(this);
    bgMusicBtn.setOnClickListener(this);
    nameIconView.setOnClickListener(this);
    prevIcon.setOnClickListener(this);
    nextIcon.setOnClickListener(this);
    // The pager is the screen height less 122 dp; for a 2000 px screen where 122 dp converts to
    // 366 px, it is 1634 px tall.
    tabViewPager.getLayoutParams().height = DensityUtil.getScreenHeight() - DensityUtil
        .dpToPx(activity, 122);
    conchBtn = findView(R.id.conch_btn);
    conchBtn.setOnClickListener(this);
    bellBtn1 = findView(R.id.bell_btn1);
    bellBtn1.setOnClickListener(this);
    bellBtn2 = findView(R.id.bell_btn2);
    bellBtn2.setOnClickListener(this);
    // These five image buttons dim while pressed through onTouch, which returns false so their
    // click handlers still fire.
    bellBtn1.setOnTouchListener(this);
    bellBtn2.setOnTouchListener(this);
    conchBtn.setOnTouchListener(this);
    prevIcon.setOnTouchListener(this);
    nextIcon.setOnTouchListener(this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    rankList.setLayoutManager(layoutManager);
    rankAdapter = new BelieverAdapter(this, currentUserId);
    rankList.setAdapter(rankAdapter);
    rankList.setNestedScrollingEnabled(false);
    LinearLayout allRankLayout = new LinearLayout(activity);
    allRankLayout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout tabBar = new LinearLayout(activity);
    tabBar.setOrientation(LinearLayout.HORIZONTAL);
    allTab = createTabView(GluonApplication.instance.getString(R.string.deity_all_timr),
        v -> selectAllTab(tabBar, v));
    dailyTab = createTabView(GluonApplication.instance.getString(R.string.deity_daily),
        v -> selectDailyTab(tabBar, v));
    weeklyTab = createTabView(GluonApplication.instance.getString(R.string.deity_weekly),
        v -> selectWeeklyTab(tabBar, v));
    monthlyTab = createTabView(GluonApplication.instance.getString(R.string.deity_monthly),
        v -> selectMonthlyTab(tabBar, v));
    // Values 0 to 3 select the all, daily, weekly or monthly tab; any other value leaves every tab
    // unselected.
    int defaultRankType = com.elverix.gluon.feature.game.GameConfig.getInstance()
        .deityDefaultRankType;
    allTab.setSelected(defaultRankType == 0);
    dailyTab.setSelected(defaultRankType == 1);
    weeklyTab.setSelected(defaultRankType == 2);
    monthlyTab.setSelected(defaultRankType == 3);
    // One LayoutParams is shared by all four tabs; zero width with weight 1 splits the bar evenly,
    // and "all" is added last even though its rank type is 0.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
        (int) DensityUtil.dpToPx(28f));
    layoutParams.leftMargin = (int) DensityUtil.dpToPx(6f);
    layoutParams.rightMargin = (int) DensityUtil.dpToPx(6f);
    layoutParams.topMargin = (int) DensityUtil.dpToPx(8f);
    layoutParams.bottomMargin = (int) DensityUtil.dpToPx(8f);
    layoutParams.weight = 1f;
    tabBar.addView(dailyTab, layoutParams);
    tabBar.addView(weeklyTab, layoutParams);
    tabBar.addView(monthlyTab, layoutParams);
    tabBar.addView(allTab, layoutParams);
    allRankLayout.addView(tabBar);
    // The empty view, rank list and loading view are stacked in one FrameLayout, with later
    // children drawn on top, so the loading view covers the list while visible; the invite button
    // goes through the same presenter call as the share button.
    emptyView = ViewUtils.inflate(activity, R.layout.layout_deity_rank_empty);
    emptyView.findViewById(R.id.tvInvite).setOnClickListener(this::onShareClick);
    emptyView.setVisibility(View.GONE);
    FrameLayout contentLayout = new FrameLayout(activity);
    contentLayout.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));
    contentLayout.addView(rankList);
    loadingView = ViewUtils.inflate(getRootContainer().getContext(), R.layout.state_common_loading);
    loadingView.setBackgroundColor(ResourceUtils.getColorById(R.color.white));
    contentLayout.addView(loadingView);
    allRankLayout.addView(contentLayout, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    TabPagerAdapter adapter = new TabPagerAdapter();
    // Page 0 is the ranking page and page 1 the story page.
    adapter.addPage((View) allRankLayout, "Worshippers");
    adapter.addPage((View) storyContainer, "Story");
    tabViewPager.setAdapter(adapter);
    tabLayout.setupWithViewPager(tabViewPager);
    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.gluon_color_FF63B56D));
    tabLayout.setTabTextColors(ContextCompat.getColor(activity, R.color.black),
        ContextCompat.getColor(activity, R.color.black));
    // The story web view is created on the first onPageSelected call, or the first onPageScrolled
    // call with a nonzero third argument. tryToInstallDeityDetailWebView does nothing once the view
    // exists.
    ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int i) {

      }

      @Override
      public void onPageScrolled(int i, float v, int i1) {
        // The third argument is the pixel offset, nonzero only once a drag between pages has
        // started; the listener removes itself so creation is attempted through it at most once.
        if (i1 != 0) {
          tryToInstallDeityDetailWebView();
          tabViewPager.removeOnPageChangeListener(this);
        }
      }

      @Override
      public void onPageSelected(int i) {
        tryToInstallDeityDetailWebView();
        tabViewPager.removeOnPageChangeListener(this);
      }
    };
    tabViewPager.addOnPageChangeListener(changeListener);
    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // A positive change means the content moved down: with oldScrollY 100 and scrollY 140 the
        // bar is shown, and any non-positive change hides it as INVISIBLE, keeping its space.
        if (scrollY - oldScrollY > 0) {
          if (itemBar == null) {
            // Inflating in either branch means the first scroll in any direction builds the bar
            // and fills it from currentDeity.
            itemBar = (RelativeLayout) meViewStub.inflate();
            deityItemIcon = itemBar.findViewById(R.id.deity_item_icon);
            serveCountView = itemBar.findViewById(R.id.deity_item_num);
            blessingView = itemBar.findViewById(R.id.tvBlessing);
            itemNameView = itemBar.findViewById(R.id.deity_item_name);
            blessingView.setOnClickListener(DeityView.this);
            showDeityDetail(currentDeity);
          }
          itemBar.setVisibility(View.VISIBLE);
        } else {
          if (itemBar == null) {
            itemBar = (RelativeLayout) meViewStub.inflate();
            deityItemIcon = itemBar.findViewById(R.id.deity_item_icon);
            serveCountView = itemBar.findViewById(R.id.deity_item_num);
            blessingView = itemBar.findViewById(R.id.tvBlessing);
            itemNameView = itemBar.findViewById(R.id.deity_item_name);
            blessingView.setOnClickListener(DeityView.this);
            showDeityDetail(currentDeity);
          }
          itemBar.setVisibility(View.INVISIBLE);
        }
        // True once scrolled to the bottom; with content 3000 px tall, viewport 1800 px and
        // scrollY 1200 the check holds, so the inner list and web view may take over nested
        // scrolling.
        if (v.getChildAt(0).getHeight() <= scrollY + v.getHeight()) {
          rankList.setNestedScrollingEnabled(true);
          if (detailWebView != null) {
            detailWebView.setNestedScrollingEnabled(true);
          }
        } else {
          rankList.setNestedScrollingEnabled(false);
          if (detailWebView != null) {
            detailWebView.setNestedScrollingEnabled(false);
          }
        }
      }
    });

    rankList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      // The first onScrolled is ignored, since RecyclerView also reports a scroll after layout and
      // not only after a drag.
      private boolean skipFirstScroll = true;
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (skipFirstScroll) {
          skipFirstScroll = false;
          return;
        }

        // While the list can still scroll down, nested scrolling is switched off and turned back
        // on 10 ms later.
        if (recyclerView.canScrollVertically(1)) {
          rankList.setNestedScrollingEnabled(false);
          MainThreadUtil.postToMainThreadDelayed(() -> {
            rankList.setNestedScrollingEnabled(true);
          }, 10L);
        }
      }
    });
  }

  /**
   * Creates the story web view at most once; if construction throws, the field stays null and the
   * method returns without adding anything.
   */
  private void tryToInstallDeityDetailWebView() {
    if (detailWebView == null) {
      FileLogger.info("DeityView", "tryToInstallDeityDetailWebView() called");
      try {
        detailWebView = new NestedScrollWebView(activity);
      } catch (Throwable t) {
        detailWebView = null;
        return;
      }
      detailWebView.setNestedScrollingEnabled(false);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      params.bottomMargin = DensityUtil.dpToPx(activity, 56);
      storyContainer.addView(detailWebView, params);
      // detailUrl is whatever showError stored before this point.
      detailWebView.loadUrl(detailUrl);
    }
  }

  @Override
  public void hideEmptyView() {
    if (rankAdapter != null) {
      rankAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void showDeityDetail(WorshipProgress deity) {
    // Stored even while the item bar is absent, so the scroll listener can apply it after
    // inflating the bar.
    currentDeity = deity;
    if (itemBar != null && deity != null) {
      ImageLoader.loadUrl(deity.target.uid, deityItemIcon);
      serveCountView.setText(String.format(GluonApplication.instance.getString(R.string.gluon_serve_count), deity.count));
      itemNameView.setText(deity.target.title);
    }
  }

  @Override
  public void setListener(DeityContract.Screen.ViewListener listener) {
    presenter = listener;
  }

  @Override
  public void showLeaderboard(List<WorshipProgress> topWorshipper) {
    // The input is copied and one null entry is appended, so three worshippers give four adapter
    // items and an empty input still gives one; the empty check below therefore uses the input
    // list.
    rankAdapter.items = topWorshipper == null ? new ArrayList<>() : new ArrayList<>(topWorshipper);
    rankAdapter.items.add(null);
    rankAdapter.notifyDataSetChanged();
    if (topWorshipper == null || topWorshipper.isEmpty()) {
      emptyView.setVisibility(View.VISIBLE);
      rankList.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      rankList.setVisibility(View.VISIBLE);
      // Stops any fling left over from the previous data.
      rankList.stopScroll();
    }
  }

  @Override
  public void showContent() {
    // showContent and showRule only switch the background music button's label between two
    // strings.
    bgMusicBtn.setText(R.string.audio);
  }

  @Override
  public void showRule() {
    bgMusicBtn.setText(R.string.audio_close);
  }

  @Override
  public void showToast(String title) {
    // Sets the deity title text.
    deityNameView.setText(title);
  }

  @Override
  public void showError(String url) {
    // Stores the URL before loading it, so it still applies when the web view is created after
    // this call.
    detailUrl = url;
    if (detailWebView != null) {
      detailWebView.loadUrl(url);
    }
  }

  @Override
  public void showShareCard(String title, int gate, int shade, int gatePosition,
      int deity) {
    showDeity(deity);
    deityNameView.setText(title);
    // bgImage loads gate with gateListener attached. The listener's onResourceReady opens the
    // curtain at gatePosition while curtainView is non-null.
    RequestBuilder<Drawable> requestBuilder = Glide.with(GluonApplication.instance).load(Integer.valueOf(gate));
    requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
    RequestListener<Drawable> gateListener = new RequestListener<Drawable>() {
      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false from either callback lets Glide go on to set or clear the image as
        // usual.
        return false;
      }

      @Override
      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (curtainView != null) {
          curtainView.openGate(gatePosition);
        }
        return false;
      }
    };
    // clearOnDetach cancels and releases the request when bgImage is detached from its window.
    requestBuilder.listener(gateListener).into(bgImage).clearOnDetach();
    Glide.with(GluonApplication.instance).load(Integer.valueOf(shade))
        .into(plateView)
        .clearOnDetach();
  }

  /**
   * Searches the activity's current content view, so it only works after setContentView in
   * dismissDialog.
   */
  private <T extends View> T findView(int id) {
    return activity.findViewById(id);
  }

  @Override
  public void showProgress(int current, int target) {
    // current and target are drawable resource ids for the previous and next deity arrows.
    Glide.with(GluonApplication.instance).load(Integer.valueOf(current))
        .into(prevIcon)
        .clearOnDetach();
    Glide.with(GluonApplication.instance).load(Integer.valueOf(target))
        .into(nextIcon)
        .clearOnDetach();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.share_btn) {
      // Each id maps to one presenter callback; tvBlessing triggers the same call as the fuka
      // button.
      presenter.onRetry2();
    } else if (id == R.id.bg_music_btn) {
      presenter.onPageChange();
    } else if (id == R.id.calendar_btn) {
      presenter.onRefresh();
    } else if (id == R.id.fuka_btn) {
      presenter.onTabSelected();
    } else if (id == R.id.deity_name || id == R.id.deity_name_icon) {
      presenter.onClose();
    } else if (id == R.id.back_btn) {
      presenter.onWorship();
    } else if (id == R.id.conch_btn) {
      presenter.onShare();
    } else if (id == R.id.bell_btn1) {
      presenter.onRule();
    } else if (id == R.id.bell_btn2) {
      presenter.onRank();
    } else if (id == R.id.plate) {
      presenter.onSearch();
      if (secondPresenter != null) {
        secondPresenter.onSearch();
      }
    } else if (id == R.id.tvBlessing) {
      presenter.onTabSelected();
    } else if (id == R.id.ivPrevDeity) {
      // isFastClick drops rapid repeat taps so a double tap does not step two deities.
      if (!ViewUtils.isFastClick()) {
        presenter.onLike();
      }
    } else if (id == R.id.ivNextDeity) {
      if (!ViewUtils.isFastClick()) {
        presenter.onFollow();
      }
    }
  }

  @Override
  public void hideRule() {
    if (plateAnimator != null) {
      plateAnimator.animator.setRepeatCount(Animation.INFINITE);
      plateAnimator.animator.start();
      return;
    }
    // The path runs from the plate's current spot horizontally to the centered x, around an oval
    // loop above the plate, then straight back to the start.
    Path mPath = new Path();
    float plateStartX = plateView.getX();
    float plateStartY = plateView.getY();
    int plateWidth = plateView.getWidth();
    plateView.getHeight();
    int screenWidth = DensityUtil.getScreenWidth();
    mPath.moveTo(plateStartX, plateStartY);
    mPath.lineTo((screenWidth - plateWidth) / 2f, plateStartY);
    // oval loop above the plate
    Path oval = new Path();
    Matrix matrix = new Matrix();
    // The rect spans x from 30 to screenWidth − plateWidth − 30 and y from 300 to 10 px above the
    // plate; with screenWidth 1080 and plateWidth 120 that is 900 by 290 px.
    RectF mOval = new RectF(30f, plateStartY - 300f,
        screenWidth - plateWidth - 30, plateStartY - 10);
    // Scaling by h/w and w/h about the center swaps the sides, so the 900 by 290 rect becomes 290
    // wide and 900 tall.
    matrix.postScale(mOval.height() / mOval.width(), mOval.width() / mOval.height(),
        mOval.centerX(), mOval.centerY());
    matrix.mapRect(mOval);
    oval.addOval(mOval, Path.Direction.CW);
    matrix.reset();
    // Rotating the tall oval by 90 degrees makes it wide again, and mapRect returns its 900 by 290
    // bounds.
    matrix.postRotate(90f, mOval.centerX(), mOval.centerY());
    matrix.mapRect(mOval);
    // The shift is plateStartY − bottom, which is 10 px here, so the loop's lowest point touches
    // the plate's top edge.
    matrix.postTranslate(0, plateStartY - mOval.bottom);
    oval.transform(matrix);
    mPath.addPath(oval);
    mPath.lineTo(plateStartX, plateStartY);
    plateAnimator = new PathRevealAnimator(mPath);
    plateAnimator.listeners.add(new PathRevealAnimator.PathUpdateListener() {
      float[] mPos = new float[2];
      float[] mTan = new float[2];

      @Override
      public void onPathUpdate(PathRevealAnimator controller, float fraction) {
        // A negative fraction skips the lookup and reuses the previous position in mPos.
        if (!(fraction < 0f)) {
          fraction = Math.min(1f, fraction);
          float mDistance = fraction * controller.totalLength;
          // segmentEnds holds cumulative lengths; with ends 300, 2100 and 2400, fraction 0.5 gives
          // 1200, the insertion point 1 selects segment 1, and the point is 900 px into it.
          int start = Collections
              .binarySearch(controller.segmentEnds, mDistance);
          if (start < 0) {
            start = -(start + 1);
          }
          controller.measure.setPath(
              controller.segments.get(start),
              false);
          final float segmentStart =
              start == 0 ? 0 : controller.segmentEnds.get(start - 1);
          final float distanceWithinSegment = mDistance - segmentStart;
          controller.measure
              .getPosTan(distanceWithinSegment, mPos, mTan);
        }
        plateView.setX(mPos[0]);
        plateView.setY(mPos[1]);
      }
    });
    plateAnimator.animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        // At start the tribute count is hidden, the plate is drawn on a hardware layer and taps on
        // it are blocked.
        isTributing = true;
        hideTributeCount();
        plateView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        plateView.setEnabled(false);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        isTributing = false;
        plateView.setLayerType(View.LAYER_TYPE_NONE, null);
        plateView.setEnabled(true);
        presenter.onDismiss2();
      }
    });
    plateAnimator.animator.setRepeatCount(Animation.INFINITE);
    // Each loop of the path takes 5 seconds.
    plateAnimator.animator.setDuration(5000L);
    plateAnimator.animator.start();
  }

  @Override
  public void showRank() {
    // Setting the repeat count to 0 lets the current loop finish and then end the animation.
    if (plateAnimator != null) {
      plateAnimator.animator.setRepeatCount(0);
    }
  }

  @Override
  public void hideRank() {
    if (curtainView != null) {
      if (!curtainView.laidOut || !curtainView.opened) {
        return;
      }
      FileLogger.debug("CurtainView", "closeGate() called inStart=" + curtainView.opened);
      curtainView.openAnimator.cancel();
      curtainView.rightCurtain.setX(curtainView.rightStartX);
      curtainView.leftCurtain.setX(curtainView.leftStartX);
      if (curtainView.curtainBitmap != null) {
        curtainView.curtainBitmap.recycle();
        curtainView.curtainBitmap = null;
      }
      curtainView.opened = false;
      curtainView.invalidate();
    }
  }

  @Override
  public void showDeity(int deity) {
    if (tributeCountView != null) {
      if (deity == 0) {
        hideTributeCount();
        return;
      }
      tributeCountView.setText(String.valueOf(deity));
      showTributeCount();
    }
  }

  private void showTributeCount() {
    // Keeps the count hidden while a tribute animation runs.
    if (tributeCountView != null && !isTributing) {
      tributeCountView.setVisibility(View.VISIBLE);
    }
  }

  public void hideTributeCount() {
    if (tributeCountView != null) {
      tributeCountView.setVisibility(View.GONE);
    }
  }

  @Override
  public View getShareButton() {
    if (switchDialogView != null) {
      return switchDialogView;
    }
    switchDialogView = LayoutInflater.from(activity)
        .inflate(R.layout.dialog_switch_deity, null);
    return switchDialogView;
  }

  @Override
  public void showUserRanking(GameProfile user, List<FarmItem> deityList) {
    if (switchDialog == null) {
      switchDialog = new DeitySwitchDialog(activity, getShareButton(), user, deityList, presenter);
      switchDialog.setOnDismissListener(dialogInterface -> {
        if (presenter != null) {
          presenter.onDataLoaded(deityList);
        }
        if (secondPresenter != null) {
          secondPresenter.onDataLoaded(deityList);
        }
      });
    }
    switchDialog.show();
  }

  @Override
  public DeitySwitchDialog getDialog() {
    return switchDialog;
  }

  @Override
  public void onItemClick(WorshipProgress progress) {
    // Ignores items without data, including the null entry that showLeaderboard appends.
    if (progress == null) {
      return;
    }
    if (progress.target == null) {
      return;
    }
    // Tapping your own entry opens profile editing with request code 100; any other entry opens
    // that user's profile page with their id, title and stage.
    if (TextUtils.equals(progress.target.userId, UserManager.getInstance().getUserId())) {
      new IntentBuilder.Builder()
          .setRequestCode(100)
          .putExtra("mIdentify", progress.target.userId)
          .setTarget(EditProfileActivity.class)
          .start();
    } else {
      new IntentBuilder.Builder()
          .setTarget(FriendProfileActivity.class)
          .putExtra("userId", progress.target.userId)
          .putExtra("userName", progress.target.title)
          .putExtra("mIdentify", UserManager.getInstance().getUserId())
          .putExtra("relation", progress.target.stage)
          .start();
    }
  }

  @Override
  public void onAddClick(WorshipProgress progress) {
    if (presenter != null) {
      presenter.onRankUserClick(progress);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    int action = event.getAction();
    if (!(v instanceof ImageView)) {
      return false;
    }
    ImageView imageView = (ImageView) v;
    Drawable drawable = imageView.getDrawable();
    if (drawable == null) {
      return false;
    }
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(0.8f, 0.8f, 0.8f, 1.0f);
        drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        drawable.clearColorFilter();
        break;
    }
    return false;
  }

  /**
   * Builds a weighted tab text view; the wrapper checks the listener for null so a tab without one
   * does nothing.
   */
  private TextView createTabView(String title, View.OnClickListener listener) {
    TextView tabView = new TextView(activity);
    tabView.setBackgroundResource(R.drawable.selector_btn_deity_rank_btn);
    tabView.setText(title);
    tabView.setGravity(Gravity.CENTER);
    tabView.setTextColor(ResourceUtils.getColorById(R.color.white));
    tabView.setTextSize(14);
    tabView.setOnClickListener(v -> {
      if (listener != null) {
        listener.onClick(v);
      }
    });
    return tabView;
  }

  /**
   * Re-tapping the selected tab does nothing; otherwise only the tapped child of the passed tab
   * bar is marked selected and the presenter asks for rank type 0.
   */
  private void selectAllTab(LinearLayout allRankLayout, View v) {
    if (v.isSelected()) {
      return;
    }
    for (int i = 0; i < allRankLayout.getChildCount(); i++) {
      TextView child = (TextView) allRankLayout.getChildAt(i);
      child.setSelected(child == v);
    }
    if (presenter != null) {
      presenter.onDeityChanged(0);
    }
  }

  /**
   * Same as selectAllTab but for rank type 1.
   */
  private void selectDailyTab(LinearLayout allRankLayout, View v) {
    if (v.isSelected()) {
      return;
    }
    for (int i = 0; i < allRankLayout.getChildCount(); i++) {
      TextView child = (TextView) allRankLayout.getChildAt(i);
      child.setSelected(child == v);
    }
    if (presenter != null) {
      presenter.onDeityChanged(1);
    }
  }

  /**
   * Same as selectAllTab but for rank type 2.
   */
  private void selectWeeklyTab(LinearLayout allRankLayout, View v) {
    if (v.isSelected()) {
      return;
    }
    for (int i = 0; i < allRankLayout.getChildCount(); i++) {
      TextView child = (TextView) allRankLayout.getChildAt(i);
      child.setSelected(child == v);
    }
    if (presenter != null) {
      presenter.onDeityChanged(2);
    }
  }

  /**
   * Same as selectAllTab but for rank type 3.
   */
  private void selectMonthlyTab(LinearLayout allRankLayout, View v) {
    if (v.isSelected()) {
      return;
    }
    for (int i = 0; i < allRankLayout.getChildCount(); i++) {
      TextView child = (TextView) allRankLayout.getChildAt(i);
      child.setSelected(child == v);
    }
    if (presenter != null) {
      presenter.onDeityChanged(3);
    }
  }

  @Override
  public void setLoading(boolean visible) {
    loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Invite from the empty ranking view; same presenter call as the share button.
   */
  private void onShareClick(View view) {
    presenter.onRetry2();
  }
}

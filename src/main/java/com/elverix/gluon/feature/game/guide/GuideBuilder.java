/*
 * Builds the onboarding steps for the deity screen and the farm screen as anonymous GuideOverlay
 * subclasses and queues them on the shared GuideManager. A start method adds a step only when
 * GuideManager has no record of that step's scene tag. It may then call advance once, when an
 * earlier scene is recorded but the last scene of its group is not. Most steps follow one pattern.
 * onContentReady sets the tip text and requests target views. The targets-animated callbacks
 * anchor the hand or guide figure once sizes are known. A click, a cancel or a GuideEvent then
 * calls advance. loadGuideHand loads the hand image both for these steps and for the step classes
 * in this package.
 */
package com.elverix.gluon.feature.game.guide;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.uc.gluon.R;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.overlay.AnchorHelper;
import com.elverix.gluon.common.overlay.GuideEvent;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.overlay.GuideOverlay;
import com.elverix.gluon.common.overlay.LayerHelper;
import com.elverix.gluon.common.overlay.ViewReadyHelper;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.ResourceUtils;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.deity.DeityContract;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.friends.FriendGameActivity;
import com.elverix.gluon.feature.friends.FriendsTabView;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.FarmView;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.LandListView;
import com.elverix.gluon.feature.game.LandView;
import com.elverix.gluon.feature.game.PlotSlot;
import com.elverix.gluon.feature.game.storage.SeedListView;
import com.elverix.gluon.feature.game.storage.StoragePopup;

import java.util.Iterator;

public final class GuideBuilder {
   /**
    * Only the select-deity scene is recorded here, before its step is added. The temple-lead and
    * plate steps are added whenever their own tags are unrecorded, in the order select deity,
    * temple lead, click plate.
    */
   public static void startDeityGuides(Activity activity, DeityContract.Screen deityView) {
      if (!GuideManager.getInstance().hasScene("makeSelectDeity")) {
         GuideManager.getInstance().recordScene("makeSelectDeity");
         addSelectDeityGuide("makeSelectDeity", activity, deityView);
      }

      if (!GuideManager.getInstance().hasScene("makeTempleLead")) {
         addTempleLeadGuide("makeTempleLead", activity, deityView);
      }

      if (!GuideManager.getInstance().hasScene("makeClickPlate")) {
         addClickPlateGuide("makeClickPlate", activity, deityView);
      }

      // advance is called once only when the guide is still running, makeClickEnterDeityBtn is
      // recorded and makeClickPlate is not. With both recorded, or neither, nothing is advanced.
      if (!GuideManager.getInstance().isEnded()) {
         if (GuideManager.getInstance().hasScene("makeClickEnterDeityBtn")) {
            if (!GuideManager.getInstance().hasScene("makeClickPlate")) {
               GuideManager.getInstance().advance();
            }
         }
      }
   }

   /**
    * Adds the friend button, agree-friend and friend-request steps in that order. Each is skipped
    * when its tag is recorded, and no scene is recorded by this method.
    */
   public static void startFarmGuides(Activity activity, FarmView farmView) {
      if (!GuideManager.getInstance().hasScene("makeClickFriendBtn")) {
         addFriendBtnGuide("makeClickFriendBtn", activity);
      }

      if (!GuideManager.getInstance().hasScene("makeClickAddFriendBtn")) {
         addAgreeFriendGuide("makeClickAddFriendBtn", activity, farmView);
      }

      if (!GuideManager.getInstance().hasScene("makeClickGoToFriendFarmBtn")) {
         addFriendRequestGuide("makeClickGoToFriendFarmBtn", activity, farmView);
      }

      // Same pattern as the deity group: one advance when makeClickPlate is recorded but
      // makeClickGoToFriendFarmBtn is not, and only while the guide has not ended.
      if (!GuideManager.getInstance().isEnded()) {
         if (GuideManager.getInstance().hasScene("makeClickPlate")) {
            if (!GuideManager.getInstance().hasScene("makeClickGoToFriendFarmBtn")) {
               GuideManager.getInstance().advance();
            }
         }
      }

      // startAfterTemple is dispatched on every call, including calls that added no step.
      GuideManager.getInstance().dispatchEvent(GuideEvent.create("startAfterTemple"));
   }

   /**
    * Highlights the plate on the deity screen with the hand centred on it and places the guide
    * figure above the tab layout. A worship event ends the step.
    */
   private static void addClickPlateGuide(String tag, Activity activity, DeityContract.Screen deityView) {
      GuideOverlay step = new GuideOverlay(tag, activity, R.layout.view_guide_man_with_hand) {
         private ImageView guideHand;
         private RelativeLayout manLayout;
         private View plateView;
         private View tabLayout;

         @Override
         public final void onPrepare() {
            this.consumeMove = true;
         }

         @Override
         public final void onContentReady(View contentView) {
            ReportHelper.reportGuideStep(13);
            this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
            this.manLayout = (RelativeLayout)contentView.findViewById(R.id.guide_man_layout);
            TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
            tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_16_tip)));
            this.manLayout = (RelativeLayout)contentView.findViewById(R.id.guide_man_layout);
            this.plateView = deityView.getRootContainer().findViewById(R.id.plate);
            // The plate, hand and figure are requested together, so the callback receives all
            // three with sizes known and can place both views in one pass.
            this.addTargets(this.plateView, this.guideHand, this.manLayout);
         }

         @Override
         public final void onTargetsAnimated(View... views) {
            if (views[0] == this.plateView) {
               if (views[1] == this.guideHand && views[2] == this.manLayout) {
                  loadGuideHand(this.guideHand);
                  AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(16);
                  // Centres the hand on the plate. A 200x100 plate with an 80x80 hand gives
                  // offsetY = (80-100)/2 = -10 and offsetX = (200-80)/2 = 60.
                  params.offsetY = (this.guideHand.getHeight() - this.plateView.getHeight()) / 2;
                  params.offsetX = (this.plateView.getWidth() - this.guideHand.getWidth()) / 2;
                  AnchorHelper.anchor(this.plateView, this.guideHand, params);
                  this.addTarget(this.plateView);
                  this.tabLayout = deityView.getRootContainer().findViewById(R.id.tab_layout);
                  params = new AnchorHelper.AnchorParams(8);
                  // Lifts the figure by the tab layout's height plus 12dp. A 150px tab layout at
                  // 3x density gives offsetY = -150 - 36 = -186.
                  params.offsetY = -this.tabLayout.getHeight() - DensityUtil.dpToPx(GluonApplication.instance, 12.0F);
                  AnchorHelper.anchor(this.tabLayout, this.manLayout, params);
               }
            }
         }

         @Override
         public final void onGuideEvent(GuideEvent event) {
            // Only EVENT_NAME_WORSHIP advances. EVENT_NAME_EXCHANGE just swaps the tip to
            // guide_18_tip and keeps the step on screen.
            if (TextUtils.equals(event.name, "EVENT_NAME_WORSHIP")) {
               GuideManager.getInstance().advance();
            }

            if (TextUtils.equals(event.name, "EVENT_NAME_EXCHANGE")) {
               TextView tv = (TextView)this.contentView.findViewById(R.id.guide_content);
               tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_18_tip)));
            }

         }
      };
      GuideManager.getInstance().addStep(step);
   }

   /**
    * Covers the deity screen with a 70% black background, registers its header views and buttons
    * through addDrawView, and anchors a bubble and four tips to the buttons. No target or advance
    * is set up here; dismissOnClick is the exit this step sets.
    */
   private static void addTempleLeadGuide(String tag, Activity activity, DeityContract.Screen deityView) {
      GuideOverlay step = new GuideOverlay(tag, activity, R.layout.view_guide_15) {
         private View bgMusicButton;
         private View calendarButton;
         private View deityName;
         private View deityNameIcon;
         private View shareButton;
         private View backButton;
         private View fukaButton;
         private View tabLayout;

         @Override
         public final void onPrepare() {
            this.dismissOnClick = true;
            // The colour may change after the decorator already exists, so it is asked to redraw.
            // When it is still null, there is nothing to redraw yet.
            this.backgroundColor = ResourceUtils.getColorById(R.color.black_70);
            if (this.decorator != null) {
               this.decorator.postInvalidate();
            }

         }

         @Override
         public final void onContentReady(View contentView) {
            ReportHelper.reportGuideStep(12);
            TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
            tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_15_tip)));
            // Every lookup goes through deityView.getRootContainer(), so the deity screen's layout
            // must be inflated before this step's content is ready.
            this.deityNameIcon = deityView.getRootContainer().findViewById(R.id.deity_name_icon);
            this.deityName = deityView.getRootContainer().findViewById(R.id.deity_name);
            this.tabLayout = deityView.getRootContainer().findViewById(R.id.tab_layout);
            this.backButton = deityView.getRootContainer().findViewById(R.id.back_btn);
            this.shareButton = deityView.getRootContainer().findViewById(R.id.share_btn);
            this.bgMusicButton = deityView.getRootContainer().findViewById(R.id.bg_music_btn);
            this.calendarButton = deityView.getRootContainer().findViewById(R.id.calendar_btn);
            this.fukaButton = deityView.getRootContainer().findViewById(R.id.fuka_btn);
            this.addDrawView(this.deityNameIcon);
            this.addDrawView(this.deityName);
            this.addDrawView(this.tabLayout);
            this.addDrawView(this.backButton);
            this.addDrawView(this.shareButton);
            this.addDrawView(this.bgMusicButton);
            this.addDrawView(this.calendarButton);
            this.addDrawView(this.fukaButton);
            LinearLayout bubbleLayout = (LinearLayout)contentView.findViewById(R.id.bubble_top);
            AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(5);
            // The offsets are read at once, not after a layout wait. offsetY is the back button's
            // height, for example 48px, and offsetX is 33dp, which is 99px at 3x density.
            params.offsetY = this.backButton.getHeight();
            params.offsetX = DensityUtil.dpToPx(GluonApplication.instance, 33.0F);
            AnchorHelper.anchor(this.backButton, bubbleLayout, params);
            TextView tip1 = (TextView)contentView.findViewById(R.id.tip_1);
            anchorTip(this.shareButton, tip1);
            TextView tip2 = (TextView)contentView.findViewById(R.id.tip_2);
            anchorTip(this.bgMusicButton, tip2);
            TextView tip3 = (TextView)contentView.findViewById(R.id.tip_3);
            anchorTip(this.calendarButton, tip3);
            TextView tip4 = (TextView)contentView.findViewById(R.id.tip_4);
            anchorTip(this.fukaButton, tip4);
         }

         // Shifts the tip by the button's width on X; a 48px button gives offsetX -48. The tip's
         // own width places it, so it is anchored once it is laid out.
         private static void anchorTip(View button, View textView) {
            AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(6);
            // The button's width is read here, before the wait, so the buttons must already be
            // laid out when onContentReady runs; only the tip's placement is deferred.
            params.offsetX = -button.getWidth();
            ViewReadyHelper.waitForLayout(textView, new ViewReadyHelper.Callback<View>() {
               @Override
               public void onReady(View tip) {
                  AnchorHelper.anchor(button, tip, params);
               }
            });
         }
      };
      GuideManager.getInstance().addStep(step);
   }

   /**
    * Runs this step on the deity dialog. It shows the dialog if needed, makes it non-cancelable,
    * and points the hand at the share button.
    */
   private static void addSelectDeityGuide(String tag, Activity activity, DeityContract.Screen deityView) {
      GuideOverlay step = new GuideOverlay(tag, activity, deityView.getDialog(), R.layout.view_guide_14) {
         private ImageView guideHand;
         private View shareButton;

         @Override
         public final void onPrepare() {
            // Showing the dialog first covers the case where the step starts before it is open.
            // setCancelable(false) stops back presses and outside taps from dismissing it during
            // the step.
            if (!deityView.getDialog().isShowing()) {
               deityView.getDialog().show();
            }

            deityView.getDialog().setCancelable(false);
         }

         @Override
         public final void onContentReady(View contentView) {
            ReportHelper.reportGuideStep(12);
            this.shareButton = deityView.getShareButton();
            this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
            TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
            tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_14_tip)));
            this.addTargets(new View[]{this.shareButton});
         }

         @Override
         public final void onTargetsAnimated(View... views) {
            if (views[0] == this.shareButton) {
               this.addTarget(this.shareButton);
               loadGuideHand(this.guideHand);
               AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(16);
               // The hand offsets are half the button's size, so a 120x60 share button gives
               // offsetX 60 and offsetY 30.
               params.offsetX = this.shareButton.getWidth() / 2;
               params.offsetY = this.shareButton.getHeight() / 2;
               AnchorHelper.anchor(this.shareButton, this.guideHand, params);
            }

         }

         // Cancelling is what finishes this step: it has no click handler, and its event handler
         // only calls the superclass.
         @Override
         public final void onCancel() {
            GuideManager.getInstance().advance();
         }

         @Override
         public final void onGuideEvent(GuideEvent event) {
            super.onGuideEvent(event);
         }
      };
      GuideManager.getInstance().addStep(step);
   }

   /**
    * Builds a sell step over the storage popup. tipResId picks the tip text and step picks the
    * reported step number, so callers can reuse it with different values.
    */
   public static void addStorageGuide(String tag, Activity activity, FarmView farmView, StoragePopup storagePopup, final int tipResId, final int step) {
      GuideOverlay sellStep = new GuideOverlay(tag, activity, storagePopup) {
         private ImageView guideHand;
         private View payLayout;
         private View bgView;

         @Override
         public final void show() {
            this.bgView = LayoutInflater.from(GluonApplication.instance).inflate(R.layout.view_guide_bg_only, (ViewGroup)null, false);
            LayerHelper.addToActivity(activity, this.bgView);
            super.show();
         }

         @Override
         public final void onPrepare() {
            // When the passed popup is not showing, the farm view's popup is fetched and shown at
            // the bottom. Data is reloaded and the view refreshed only if showPopupAtBottom
            // returns true and that popup still reports not showing.
            if (!storagePopup.isShowing()) {
               farmView.getStoragePopupWindow();
               if (farmView.showPopupAtBottom(farmView.storagePopup)) {
                  if (!farmView.storagePopup.isShowing()) {
                     farmView.storagePopup.storageView.getPresenter().loadData();
                     farmView.storagePopup.storageView.refresh();
                  }
               }
            }

         }

         @Override
         public final void onContentReady(View contentView) {
            ReportHelper.reportGuideStep(step);
            LayerHelper.removeFromParent(this.bgView);
            this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
            TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
            tv.setText(Html.fromHtml(GluonApplication.instance.getString(tipResId)));
            // The pay layout is found by id inside the popup's content view once the callback
            // reports that view ready.
            this.addTargetsWithIds(new View[]{storagePopup.getContentView()}, new int[]{R.id.layout_pay});
         }

         @Override
         public final void onTargetsAnimatedWithIds(View[] views, int[] ids) {
            if (views[0] == storagePopup.getContentView() && ids[0] == R.id.layout_pay) {
               this.payLayout = views[0].findViewById(ids[0]);
               this.addTarget(this.payLayout);
               this.addTargets(new View[]{this.guideHand});
            }
         }

         @Override
         public final void onTargetsAnimated(View... views) {
            if (views[0] == this.guideHand) {
               loadGuideHand(this.guideHand);
               AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(16);
               // Centres the hand on the pay layout. A 300x90 layout gives offsetX 150 and offsetY
               // 45.
               params.offsetX = this.payLayout.getWidth() / 2;
               params.offsetY = this.payLayout.getHeight() / 2;
               AnchorHelper.anchor(this.payLayout, this.guideHand, params);
            }

         }

         @Override
         public final void onTargetClick(View view) {
            // Clicking pay builds a GuideSellConfirm for the storage list's sell dialog.
            // insertStep is called before advance, so the confirm step is in the queue when the
            // guide moves on.
            if (view == this.payLayout) {
               Activity activity2 = activity;
               FarmView farmView1 = farmView;
               StoragePopup confirmWindow = farmView1.getStoragePopupWindow();
               GuideSellConfirm confirmStep = new GuideSellConfirm("", activity2, farmView1.getStorageView().getStorageListView().getSellDialog(), confirmWindow, farmView1);
               GuideManager.getInstance().insertStep(confirmStep);
               GuideManager.getInstance().advance();
            }

         }
      };
      GuideManager.getInstance().addStep(sellStep);
   }

   /**
    * Runs on the seed picker. It opens the picker if needed, selects the first empty land, points
    * the hand at the seed icon and makes the seed list the target. It advances after a sow event
    * once no unlocked empty plot is left.
    */
   public static void addSeedGuide(String tag, Activity activity, FarmView farmView, final int step) {
      GuideOverlay seedStep = new GuideOverlay(tag, activity, farmView.getSeedWindow()) {
         private View contentLayout;
         private View guideManLayout;
         private ImageView guideHand;
         private LandListView landList;
         private SeedListView seedView;
         private View seedIcon;
         private View bgView;

         @Override
         public final void onPrepare() {
            if (!this.popupWindow.isShowing()) {
               farmView.showSeedPicker();
            }

            // A fresh bgView is added on every prepare and is removed only from onCancel, 300 ms
            // after the cancel.
            this.bgView = LayoutInflater.from(GluonApplication.instance).inflate(R.layout.view_guide_bg_only, (ViewGroup)null, false);
            LayerHelper.addToActivity(activity, this.bgView);
         }

         @Override
         public final void onContentReady(View contentView) {
            ReportHelper.reportGuideStep(step);
            this.guideManLayout = contentView.findViewById(R.id.guide_man_layout);
            this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
            TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
            tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_5_tip)));
            this.seedView = farmView.getSeedView();
            // The seed icon and the hand are requested together, so both are sized when the
            // callback places the hand.
            this.addTargetsWithIds(new View[]{this.seedView, contentView}, new int[]{R.id.iv_seed, R.id.guide_hand});
         }

         @Override
         public final void onTargetsAnimatedWithIds(View[] views, int[] ids) {
            if (views[0] == this.seedView && ids[0] == R.id.iv_seed) {
               if (views[1] == this.contentView && ids[1] == R.id.guide_hand) {
                  this.landList = (LandListView)farmView.findViewById(R.id.flFarm);
                  Iterator seedIcon = this.landList.getLandViews().iterator();

                  // select the first land without a crop
                  while(seedIcon.hasNext()) {
                     LandView clickView = (LandView)seedIcon.next();
                     PlotSlot land = clickView.getLand();
                     // A land whose PlotSlot is null is skipped. If every land has a crop, no land
                     // is clicked.
                     if (land != null && !land.hasCrop()) {
                        clickView.performClick();
                        break;
                     }
                  }

                  this.seedIcon = this.seedView.findViewById(R.id.iv_seed);
                  loadGuideHand(this.guideHand);
                  AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(16);
                  params.offsetX = this.seedIcon.getWidth() / 2;
                  params.offsetY = this.seedIcon.getHeight() / 2;
                  AnchorHelper.anchor(this.seedIcon, this.guideHand, params);
                  this.contentLayout = this.seedView.findViewById(R.id.layout_content);
                  params = new AnchorHelper.AnchorParams(8);
                  // Lifts the figure above the content layout by its height plus 12dp. A 400px
                  // layout at 2x density gives offsetY = -400 - 24 = -424.
                  params.offsetY = -this.contentLayout.getHeight() - DensityUtil.dpToPx(GluonApplication.instance, 12.0F);
                  AnchorHelper.anchor(this.contentLayout, this.guideManLayout, params);
                  // Only the seed list becomes a target; the seed icon just carries the hand.
                  this.addTarget(this.seedView.findViewById(R.id.recyclerView));
               }
            }
         }

         @Override
         public final void onGuideEvent(GuideEvent event) {
            if (TextUtils.equals("EVENT_NAME_SOW", event.name)) {
               // The game model is fetched from the registry under the current user id each time a
               // sow event arrives.
               FarmGameService farmService = (FarmGameService)ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, UserManager.getInstance().getUserId());
               boolean finished = true;
               Iterator goodId = farmService.getGame().lands.iterator();

               // finished once no unlocked empty plot is left
               while(goodId.hasNext()) {
                  PlotSlot shopGoods = (PlotSlot)goodId.next();
                  // A plot counts as open only if it is unlocked, at stage 0 and has no crop. With
                  // plots [unlocked stage-0 empty, locked empty], the first one keeps finished
                  // false.
                  if (shopGoods.unlocked && shopGoods.stage == 0 && !shopGoods.hasCrop()) {
                     finished = false;
                     break;
                  }
               }

               if (finished) {
                  GuideManager.getInstance().advance();
               }
            }

         }

         @Override
         public final void onCancel() {
            // bgView is removed 300 ms after the cancel, on the main thread, not at once.
            MainThreadUtil.postToMainThreadDelayed(() -> {
               this.hideBackground();
            }, 300L);
         }

         private void hideBackground() {
            LayerHelper.removeFromParent(this.bgView);
         }
      };
      GuideManager.getInstance().addStep(seedStep);
   }

   /**
    * Highlights every planted land. When a land can be reaped, it switches the tip to guide_7_tip
    * and hides the hand. It advances once the profile holds exactly five items with goodType.type
    * 2.
    */
   public static void addLandGuide(String tag, Activity activity, FarmView farmView, final int step) {
      GuideOverlay lastGuide = new GuideOverlay(tag, activity, R.layout.view_guide_4_6) {
         private ImageView guideHand;
         private LandListView landList;

         @Override
         public final void onContentReady(View contentView) {
            ReportHelper.reportGuideStep(step);
            this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
            TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
            tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_6_tip)));
            this.addTargetsWithIds(new View[]{farmView}, new int[]{R.id.ivLand});
            // Two requests are made. The one-view request drives the land targets and the item
            // count; the two-view request places the hand. The callback tells them apart by
            // views.length.
            this.addTargetsWithIds(new View[]{farmView, contentView}, new int[]{R.id.ivLand, R.id.guide_hand});
         }

         @Override
         public final void onTargetsAnimatedWithIds(View[] views, int[] ids) {
            int reapCount;
            if (views.length == 1 && views[0] == farmView && ids[0] == R.id.ivLand) {
               this.landList = (LandListView)farmView.findViewById(R.id.flFarm);
               farmView.hideSeedPopup();
               Iterator goodsCount = this.landList.getLandViews().iterator();

               while(goodsCount.hasNext()) {
                  LandView good = (LandView)goodsCount.next();
                  if (good.getLand().hasCrop()) {
                     // Every land with a crop becomes a target. Targets are later removed or
                     // restored one slot at a time by the reap events.
                     this.addTarget(good);
                  }
               }

               if (((FarmGameService)ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, UserManager.getInstance().getUserId())).getGame().hasReapableLand()) {
                  TextView init = (TextView)this.contentView.findViewById(R.id.guide_content);
                  init.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_7_tip)));
                  // 8 is View.GONE. Once a land can be reaped, the hand is hidden and the text
                  // alone guides the player.
                  this.guideHand.setVisibility(8);
               }

               reapCount = 0;
               Iterator shopGoods = ((FarmGameService)ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, UserManager.getInstance().getUserId())).getProfile().items.iterator();

               while(shopGoods.hasNext()) {
                  CropItem shopGoods1 = (CropItem)shopGoods.next();
                  if (shopGoods1.goodType.type == 2) {
                     ++reapCount;
                  }
               }

               // The check is equality, so a count of 5 advances while 4 or 6 does not. The same
               // count is run again on each EVENT_NAME_REAP_SUCCESS.
               if (reapCount == 5) {
                  GuideManager.getInstance().advance();
               }
            }

            if (views.length == 2 && views[0] == farmView && ids[0] == R.id.ivLand) {
               if (views[1] == this.contentView && ids[1] == R.id.guide_hand) {
                  this.landList = (LandListView)farmView.findViewById(R.id.flFarm);
                  // The hand goes on the first land view, centred by half its width and height.
                  // For example, 180x120 gives offsets 90 and 60.
                  LandView clickView = (LandView)this.landList.getLandViews().get(0);
                  farmView.hideSeedPopup();
                  loadGuideHand(this.guideHand);
                  AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(16);
                  params.offsetX = clickView.getWidth() / 2;
                  params.offsetY = clickView.getHeight() / 2;
                  AnchorHelper.anchor(clickView, this.guideHand, params);
               }
            }

         }

         @Override
         public final void onGuideEvent(GuideEvent event) {
            int reapCount;
            // The tip switches on EVENT_NAME_CANREAP only if the game reports a reapable land at
            // that moment.
            if (TextUtils.equals(event.name, "EVENT_NAME_CANREAP") && ((FarmGameService)ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, UserManager.getInstance().getUserId())).getGame().hasReapableLand()) {
               TextView init = (TextView)this.contentView.findViewById(R.id.guide_content);
               init.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_7_tip)));
               this.guideHand.setVisibility(8);
            }

            if (TextUtils.equals(event.name, "EVENT_NAME_REAP")) {
               Iterator shopGoods = this.landList.getLandViews().iterator();

               while(shopGoods.hasNext()) {
                  LandView landView = (LandView)shopGoods.next();
                  // For reap events, event.type carries the slot index. The matching land view is
                  // dropped as a target on EVENT_NAME_REAP and added back on EVENT_NAME_REAP_FAIL.
                  if (landView.getLand().slotIndex == event.type) {
                     this.removeTarget(landView);
                     break;
                  }
               }
            }

            if (TextUtils.equals(event.name, "EVENT_NAME_REAP_FAIL")) {
               Iterator shopGoods = this.landList.getLandViews().iterator();

               while(shopGoods.hasNext()) {
                  LandView landView = (LandView)shopGoods.next();
                  if (landView.getLand().slotIndex == event.type) {
                     this.addTarget(landView);
                     break;
                  }
               }
            }

            if (TextUtils.equals(event.name, "EVENT_NAME_REAP_SUCCESS")) {
               reapCount = 0;
               Iterator shopGoods = ((FarmGameService)ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, UserManager.getInstance().getUserId())).getProfile().items.iterator();

               while(shopGoods.hasNext()) {
                  CropItem shopGoods1 = (CropItem)shopGoods.next();
                  if (shopGoods1.goodType.type == 2) {
                     ++reapCount;
                  }
               }

               if (reapCount == 5) {
                  GuideManager.getInstance().advance();
               }
            }

         }
      };
      GuideManager.getInstance().addStep(lastGuide);
   }

   /**
    * Points the hand at one tab in the main tab layout and advances when that tab is clicked.
    */
   private static void addFriendBtnGuide(String tag, Activity activity) {
      GuideOverlay step = new GuideOverlay(tag, activity, R.layout.view_guide_man_with_hand) {
         private ImageView guideHand;
         private ViewGroup mainTabLayout;
         private View tabView;

         @Override
         public final void onContentReady(View contentView) {
            ReportHelper.reportGuideStep(14);
            this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
            loadGuideHand(this.guideHand);
            TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
            tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_22_tip)));
            this.mainTabLayout = (ViewGroup)activity.findViewById(R.id.main_tab_layout);
            this.addTargets(this.mainTabLayout, this.guideHand);
         }

         @Override
         public final void onTargetsAnimated(View... views) {
            if (views.length == 2 && views[0] == this.mainTabLayout && views[1] == this.guideHand) {
               // The tab is chosen by position: child 1 of the layout's child 0. A change in that
               // order changes which view this step highlights.
               this.tabView = ((ViewGroup)this.mainTabLayout.getChildAt(0)).getChildAt(1);
               this.addTarget(this.tabView);
               AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(16);
               // offsetX is 10dp, which is 30px at 3x density. No vertical offset is set.
               params.offsetX = DensityUtil.dpToPx(activity, 10.0F);
               AnchorHelper.anchor(this.tabView, this.guideHand, params);
            }

         }

         @Override
         public final void onTargetClick(View view) {
            if (view == this.tabView) {
               GuideManager.getInstance().advance();
            }

         }
      };
      GuideManager.getInstance().addStep(step);
   }

   /**
    * Walks from the friends panel to the first friend request in three waits: the panel, then the
    * added tab, then the request list. Clicking the first request row advances the guide and opens
    * the farm of the configured default robot.
    */
   private static void addFriendRequestGuide(String tag, Activity activity, FarmView farmView) {
      GuideOverlay step = new GuideOverlay(tag, activity, R.layout.view_guide_man_with_hand) {
         private ImageView guideHand;
         private FriendsTabView friendsTabView;
         private View addedView;
         private RecyclerView requestList;
         private View itemView;

         @Override
         public final void onPrepare() {
            farmView.resetTips();
         }

         @Override
         public final void onContentReady(View contentView) {
            ReportHelper.reportGuideStep(16);
            this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
            this.addTargetsWithIds(new View[]{activity.getWindow().getDecorView()}, new int[]{R.id.friend_view_new});
         }

         @Override
         public final void onTargetsAnimatedWithIds(View[] views, int[] ids) {
            // The else-if chain makes each callback serve one stage, told apart by which view and
            // id arrived. requestList is null until onTargetsAnimated sets it.
            if (views[0] == activity.getWindow().getDecorView() && ids[0] == R.id.friend_view_new) {
               this.friendsTabView = (FriendsTabView)activity.findViewById(R.id.friend_view_new);
               this.friendsTabView.selectTab(1);
               this.addTargetsWithIds(new View[]{this.friendsTabView}, new int[]{R.id.tvAdded});
            } else if (views[0] == this.friendsTabView && ids[0] == R.id.tvAdded) {
               this.addedView = views[0].findViewById(ids[0]);
               TextView tv = (TextView)this.contentView.findViewById(R.id.guide_content);
               // The tip is first set from guide_24_tip through Html.fromHtml. When the friend
               // service and the default robot's profile are both found, it is replaced by the
               // same string formatted with the profile's title.
               tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_24_tip)));
               FriendService friendService = ObjectRegistry.Holder.get().getWithKey(FriendService.class, UserManager.getInstance().getUserId());
               if (friendService != null) {
                  GameProfile friendProfile = friendService.getFriend(GameConfig.getInstance().defaultRobotId);
                  if (friendProfile != null) {
                     String tip = String.format(GluonApplication.instance.getString(R.string.guide_24_tip), friendProfile.title);
                     TextView tv2 = (TextView)this.contentView.findViewById(R.id.guide_content);
                     tv2.setText(tip);
                  }
               }

               this.addTargets(new View[]{this.guideHand});
            } else if (views[0] == this.requestList && ids[0] == R.id.layout_info) {
               // getChildAt(0) is the first child view currently attached to the RecyclerView, not
               // necessarily adapter position 0.
               this.itemView = this.requestList.getChildAt(0);
               this.addTarget(this.itemView);
            }

         }

         @Override
         public final void onTargetsAnimated(View... views) {
            if (views[0] == this.guideHand) {
               loadGuideHand(this.guideHand);
               AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(16);
               params.offsetY = this.addedView.getHeight() / 2;
               AnchorHelper.anchor(this.addedView, this.guideHand, params);
               // The request list is requested only after the hand is placed on the added tab,
               // which starts the third stage.
               this.requestList = (RecyclerView)this.friendsTabView.findViewById(R.id.rvFriendRequest);
               this.addTargetsWithIds(new View[]{this.requestList}, new int[]{R.id.layout_info});
            }

         }

         @Override
         public final void onTargetClick(View view) {
            if (view == this.itemView) {
               // advance runs before the friend farm activity is started.
               GuideManager.getInstance().advance();
               FriendGameActivity.startFriendGame(GameConfig.getInstance().defaultRobotId, UserManager.getInstance().getUserId());
            }

         }
      };
      GuideManager.getInstance().addStep(step);
   }

   /**
    * Shows the hand on the add button in tab 1 of the friends panel. A click on the button only
    * hides the hand and drops the target; the step advances on EVENT_NAME_AGREE_FRIEND.
    */
   private static void addAgreeFriendGuide(String tag, Activity activity, FarmView farmView) {
      GuideOverlay step = new GuideOverlay(tag, activity, R.layout.view_guide_man_with_hand) {
         private ImageView guideHand;
         private FriendsTabView friendsTabView;
         private View addButton;

         @Override
         public final void onPrepare() {
            farmView.resetTips();
         }

         @Override
         public final void onContentReady(View contentView) {
            ReportHelper.reportGuideStep(15);
            this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
            TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
            tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_23_tip)));
            this.addTargetsWithIds(new View[]{activity.getWindow().getDecorView()}, new int[]{R.id.friend_view_new});
         }

         @Override
         public final void onTargetsAnimatedWithIds(View[] views, int[] ids) {
            if (views[0] == activity.getWindow().getDecorView() && ids[0] == R.id.friend_view_new) {
               this.friendsTabView = (FriendsTabView)activity.findViewById(R.id.friend_view_new);
               this.friendsTabView.selectTab(1);
               this.addButton = this.friendsTabView.findViewById(R.id.flAdd);
               // If flAdd is not found yet, the step waits for it together with the hand. If it
               // already exists, only the hand is waited on.
               if (this.addButton == null) {
                  this.addTargetsWithIds(new View[]{this.friendsTabView, this.contentView}, new int[]{R.id.flAdd, R.id.guide_hand});
               } else {
                  this.addTargetsWithIds(new View[]{this.contentView}, new int[]{R.id.guide_hand});
               }
            } else if (views.length > 1 && views[0] == this.friendsTabView && ids[0] == R.id.flAdd) {
               if (views[1] == this.contentView && ids[1] == R.id.guide_hand) {
                  this.addButton = views[0].findViewById(ids[0]);
                  this.scheduleShowHand();
               }
            } else {
               if (views.length == 1) {
                  if (views[0] == this.contentView && ids[0] == R.id.guide_hand) {
                     this.scheduleShowHand();
                  }
               }

            }
         }

         private void scheduleShowHand() {
            // The hand is placed 500 ms later on the main thread. addButton must be non-null by
            // then, since showHand reads its height.
            MainThreadUtil.postToMainThreadDelayed(() -> {
               this.showHand();
            }, 500L);
         }

         private void showHand() {
            this.addTarget(this.addButton);
            loadGuideHand(this.guideHand);
            AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(16);
            params.offsetY = this.addButton.getHeight() / 2;
            AnchorHelper.anchor(this.addButton, this.guideHand, params);
         }

         @Override
         public final void onTargetClick(View view) {
            if (view == this.addButton) {
               // After the click, the step stays up until the agree-friend event arrives; 8 is
               // View.GONE.
               this.guideHand.setVisibility(8);
               this.removeTarget(this.addButton);
            }

         }

         @Override
         public final void onGuideEvent(GuideEvent event) {
            if (TextUtils.equals(event.name, "EVENT_NAME_AGREE_FRIEND")) {
               GuideManager.getInstance().advance();
            }

         }
      };
      GuideManager.getInstance().addStep(step);
   }

   // Loads the animated hand image; the same transformation is also applied to animated WebP frames.
   static void loadGuideHand(ImageView guideHand) {
      CenterInside transformation = new CenterInside();
      // Glide is given the application context, so the request follows the application's
      // lifecycle, not the activity showing the hand.
      Glide.with(GluonApplication.instance).load(Integer.valueOf(R.drawable.ic_guide_hand)).optionalTransform(transformation)
            .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation)).into(guideHand);
   }
}

/*
 * Guides the player to the pay area in the shop popup. onPrepare opens the shop if it is closed.
 * onContentReady requests the pay layout inside the shop view. When it arrives it becomes the
 * target and the hand is requested, then centred on it. Clicking pay queues a GuideBuyConfirm step
 * for the shop's current buy dialog and advances.
 */
package com.elverix.gluon.feature.game.guide;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.WarnDialog;
import com.elverix.gluon.common.overlay.AnchorHelper;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.overlay.GuideOverlay;
import com.elverix.gluon.common.widgets.DimPopupWindow;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.game.FarmView;

public final class GuideShopBuy extends GuideOverlay {
   private ImageView guideHand;
   private View shopButton;
   final FarmView farmView;

   public GuideShopBuy(String tag, Activity activity, PopupWindow popupWindow, FarmView farmView) {
      super(tag, activity, popupWindow);
      this.farmView = farmView;
   }

   @Override
   public final void onPrepare() {
      if (!this.farmView.getShopWindow().isShowing()) {
         this.farmView.showShop();
      }

   }

   @Override
   public final void onContentReady(View contentView) {
      ReportHelper.reportGuideStep(8);
      this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
      TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
      tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_9_tip)));
      // The pay layout is found by id inside the shop view once the callback reports that view
      // ready.
      this.addTargetsWithIds(new View[]{this.farmView.getShopView()}, new int[]{R.id.layout_pay});
   }

   @Override
   public final void onTargetsAnimatedWithIds(View[] views, int[] ids) {
      if (views[0] == this.farmView.getShopView() && ids[0] == R.id.layout_pay) {
         this.shopButton = views[0].findViewById(ids[0]);
         this.addTarget(this.shopButton);
         // The hand is requested only after shopButton is set, because placing it reads the
         // button's size.
         this.addTargets(new View[]{this.guideHand});
      }

   }

   @Override
   public final void onTargetsAnimated(View... views) {
      if (views[0] == this.guideHand) {
         GuideBuilder.loadGuideHand(this.guideHand);
         AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(16);
         // Centres the hand on the pay layout. A 300x90 layout gives offsetX 150 and offsetY 45.
         params.offsetX = this.shopButton.getWidth() / 2;
         params.offsetY = this.shopButton.getHeight() / 2;
         AnchorHelper.anchor(this.shopButton, this.guideHand, params);
      }

   }

   @Override
   public final void onTargetClick(View view) {
      if (view == this.shopButton) {
         Activity activity2 = this.activity;
         FarmView farmView1 = this.farmView;
         DimPopupWindow confirmWindow = farmView1.getShopWindow();
         WarnDialog confirmDialog = farmView1.getShopView().getCurBuyDialog();
         // The current buy dialog is passed twice: once as the overlay's host dialog and once as
         // the WarnDialog whose quantity the confirm step fixes. insertStep comes before advance,
         // so the confirm step is queued when the guide moves on.
         GuideBuyConfirm confirmStep = new GuideBuyConfirm("", activity2, confirmDialog, confirmWindow, farmView1, confirmDialog);
         GuideManager.getInstance().insertStep(confirmStep);
         GuideManager.getInstance().advance();
      }

   }
}

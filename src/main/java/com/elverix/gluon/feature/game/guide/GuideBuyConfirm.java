/*
 * Guides the buy confirmation dialog that the shop step inserts into the queue. It locks the
 * dialog, fixes its quantity field at "5" and disables it, and points the hand at the dialog's
 * bottom button. Clicking the button only hides the hand. The step finishes when the overlay is
 * cancelled: the storage is hidden and the guide advances.
 */
package com.elverix.gluon.feature.game.guide;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.uc.gluon.R;
import com.elverix.gluon.common.dialog.WarnDialog;
import com.elverix.gluon.common.overlay.AnchorHelper;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.overlay.GuideOverlay;
import com.elverix.gluon.feature.game.FarmView;

final class GuideBuyConfirm extends GuideOverlay {
   /**
    * shopWindow is only checked in onPrepare; when it is not showing, the farm view's storage is
    * shown.
    */
   final PopupWindow shopWindow;
   final FarmView farmView;
   final WarnDialog buyDialog;
   private View buyButton;
   private ImageView guideHand;

   GuideBuyConfirm(String tag, Activity activity, Dialog dialog, PopupWindow shopWindow, FarmView farmView, WarnDialog buyDialog) {
      super(tag, activity, dialog, R.layout.view_guide_hand_only2);
      this.shopWindow = shopWindow;
      this.farmView = farmView;
      this.buyDialog = buyDialog;
   }

   @Override
   public final void onPrepare() {
      if (!this.shopWindow.isShowing()) {
         this.farmView.showStorage();
      }

      // setCancelable(false) keeps back presses and outside taps from dismissing the buy dialog
      // during this step.
      this.buyDialog.setCancelable(false);
   }

   @Override
   public final void onContentReady(View contentView) {
      this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
      this.buyButton = this.dialog.findViewById(R.id.bottom_btn_layout);
      this.addTargets(this.buyButton, this.guideHand);
   }

   @Override
   public final void onTargetsAnimated(View... views) {
      if (views[0] == this.buyButton && views[1] == this.guideHand) {
         WarnDialog warnDialog = this.buyDialog;
         if (warnDialog.seedEdit != null) {
            // The quantity is written as "5" and the field disabled, so the player cannot change
            // it while the step is up.
            warnDialog.seedEdit.setText("5");
         }

         warnDialog.seedEdit.setEnabled(false);
         this.addTarget(this.buyButton);
         GuideBuilder.loadGuideHand(this.guideHand);
         AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(16);
         // Centres the hand on the button. A 240x80 button gives offsetX 120 and offsetY 40.
         params.offsetX = this.buyButton.getWidth() / 2;
         params.offsetY = this.buyButton.getHeight() / 2;
         AnchorHelper.anchor(this.buyButton, this.guideHand, params);
      }

   }

   @Override
   public final void onTargetClick(View view) {
      if (view == this.buyButton) {
         // A click only hides the hand (8 is View.GONE); onCancel is what ends the step.
         this.guideHand.setVisibility(8);
      }

   }

   @Override
   public final void onCancel() {
      this.farmView.hideStorage();
      GuideManager.getInstance().advance();
   }
}

/*
 * Guides the sell dialog that the storage step inserts into the queue. It keeps the storage open,
 * makes the sell dialog non-cancelable and centres the hand on the dialog's bottom button. A click
 * hides the hand. The step finishes on cancel, which hides the storage and advances the guide.
 */
package com.elverix.gluon.feature.game.guide;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.uc.gluon.R;
import com.elverix.gluon.common.overlay.AnchorHelper;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.overlay.GuideOverlay;
import com.elverix.gluon.feature.game.FarmView;
import com.elverix.gluon.feature.game.storage.StoragePopup;

final class GuideSellConfirm extends GuideOverlay {
   final StoragePopup storagePopup;
   final FarmView farmView;
   private View sellButton;
   private ImageView guideHand;

   GuideSellConfirm(String tag, Activity activity, Dialog dialog, StoragePopup storagePopup, FarmView farmView) {
      super(tag, activity, dialog, R.layout.view_guide_hand_only2);
      this.storagePopup = storagePopup;
      this.farmView = farmView;
   }

   @Override
   public final void onPrepare() {
      if (!this.storagePopup.isShowing()) {
         this.farmView.showStorage();
      }

      // The sell dialog is reached again through the farm view's storage list and made
      // non-cancelable, so back presses and outside taps cannot close it.
      this.farmView.getStorageView().getStorageListView().getSellDialog().setCancelable(false);
   }

   @Override
   public final void onContentReady(View contentView) {
      this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
      this.sellButton = this.dialog.findViewById(R.id.bottom_btn_layout);
      this.addTargets(this.sellButton, this.guideHand);
   }

   @Override
   public final void onTargetsAnimated(View... views) {
      if (views[0] == this.sellButton && views[1] == this.guideHand) {
         this.addTarget(this.sellButton);
         GuideBuilder.loadGuideHand(this.guideHand);
         AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(16);
         // Centres the hand on the sell button. A 240x80 button gives offsetX 120 and offsetY 40.
         params.offsetX = this.sellButton.getWidth() / 2;
         params.offsetY = this.sellButton.getHeight() / 2;
         AnchorHelper.anchor(this.sellButton, this.guideHand, params);
      }

   }

   @Override
   public final void onTargetClick(View view) {
      if (view == this.sellButton) {
         // 8 is View.GONE. The click alone does not advance; onCancel does.
         this.guideHand.setVisibility(8);
      }

   }

   @Override
   public final void onCancel() {
      this.farmView.hideStorage();
      GuideManager.getInstance().advance();
   }
}

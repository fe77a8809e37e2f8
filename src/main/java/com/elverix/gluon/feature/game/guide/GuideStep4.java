/*
 * Points the hand at the first land on the farm and reports step 4. The land is made the click
 * target. The guide advances when the farm view next reports the seed popup shown.
 */
package com.elverix.gluon.feature.game.guide;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.text.Html;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.overlay.AnchorHelper;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.overlay.GuideOverlay;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.game.FarmView;
import com.elverix.gluon.feature.game.LandListView;
import com.elverix.gluon.feature.game.LandView;

public final class GuideStep4 extends GuideOverlay {
   private ImageView guideHand;
   private LandListView landList;
   final FarmView farmView;

   public GuideStep4(String tag, Activity activity, FarmView farmView) {
      super(tag, activity, R.layout.view_guide_4_6);
      this.farmView = farmView;
   }

   @Override
   public final void onContentReady(View contentView) {
      ReportHelper.reportGuideStep(4);
      this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
      TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
      tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_4_tip)));
      // The land view and the hand are requested together, so both are sized when the hand is
      // placed.
      this.addTargetsWithIds(new View[]{this.farmView, contentView}, new int[]{R.id.ivLand, R.id.guide_hand});
   }

   @Override
   public final void onTargetsAnimatedWithIds(View[] views, int[] ids) {
      if (views[0] == this.farmView && ids[0] == R.id.ivLand) {
         if (views[1] == this.contentView && ids[1] == R.id.guide_hand) {
            this.landList = (LandListView)this.farmView.findViewById(R.id.flFarm);
            // get(0) needs the land list to hold at least one view; the first land is always the
            // one used.
            LandView clickView = (LandView)this.landList.getLandViews().get(0);
            clickView.performClick();
            // The land is clicked in code and the seed popup is hidden right after, so any popup
            // that click opens is closed before the hand appears.
            this.farmView.hideSeedPopup();
            GuideBuilder.loadGuideHand(this.guideHand);
            AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(16);
            params.offsetX = clickView.getWidth() / 2;
            // Centres the hand on the land. A 180x120 land gives offsetX 90 and offsetY 60.
            params.offsetY = clickView.getHeight() / 2;
            AnchorHelper.anchor(clickView, this.guideHand, params);
            this.farmView.setOnSeedShowLisenter(new FarmView.SeedShowListener() {
               @Override
               public final void onSeedShown() {
                  // The listener clears itself before advancing, so later seed popups do not
                  // advance the guide again.
                  GuideStep4.this.farmView.setOnSeedShowLisenter((FarmView.SeedShowListener)null);
                  GuideManager.getInstance().advance();
               }
            });
            // The land becomes the target only after the listener is set, so a tap that opens the
            // seed popup is already caught.
            this.addTarget(clickView);
         }
      }

   }
}

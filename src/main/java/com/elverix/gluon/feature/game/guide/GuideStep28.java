/*
 * Lets the player use the farm first and then shows a PK tip. Once the PK layout and figure are
 * ready, the figure is hidden and the land view is requested. When that arrives, the farm list
 * becomes the target and a click listener goes on the figure's parent. The first tap there swaps
 * the farm target for the figure with the PK score; the next tap advances.
 */
package com.elverix.gluon.feature.game.guide;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.overlay.AnchorHelper;
import com.elverix.gluon.common.overlay.GuideEvent;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.overlay.GuideOverlay;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.game.FarmView;

public final class GuideStep28 extends GuideOverlay {
   View farmList;
   View guideMan;
   View manLayout;
   private View manParent;
   View pkLayout;
   /**
    * pkScore holds event.timestamp from the latest EVENT_NAME_PK. It stays 0 until such an event
    * arrives.
    */
   long pkScore;
   final FarmView farmView;

   public GuideStep28(String tag, Activity activity, FarmView farmView) {
      super(tag, activity, R.layout.view_guide_man_only);
      this.farmView = farmView;
   }

   @Override
   public final void onContentReady(View contentView) {
      ReportHelper.reportGuideStep(18);
      this.guideMan = contentView;
      this.manLayout = contentView.findViewById(R.id.guide_man_layout);
      // manParent is kept so the click listener can be attached to it after the land wait
      // finishes.
      this.manParent = (View)this.manLayout.getParent();
      this.pkLayout = this.farmView.findViewById(R.id.pk_layout);
      this.addTargets(this.pkLayout, this.manLayout);
   }

   @Override
   public final void onTargetsAnimated(View... views) {
      if (views[0] == this.pkLayout && views[1] == this.manLayout) {
         // 8 is View.GONE. Hiding the figure here is what makes the first tap take the tip branch.
         this.manLayout.setVisibility(8);
         this.addTargetsWithIds(new View[]{this.farmView}, new int[]{R.id.ivLand});
      }

   }

   @Override
   public final void onTargetsAnimatedWithIds(View[] views, int[] ids) {
      if (views[0] == this.farmView && ids[0] == R.id.ivLand) {
         this.farmList = this.farmView.findViewById(R.id.flFarm);
         this.addTarget(this.farmList);
         this.manParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
               // first tap shows the PK tip, the next one finishes the step
               if (GuideStep28.this.manLayout.getVisibility() == 8) {
                  GuideStep28.this.removeTarget(GuideStep28.this.farmList);
                  GuideStep28.this.manLayout.setVisibility(0);
                  AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(9);
                  // Lifts the figure by the PK layout's height plus 24dp. A 90px layout at 3x
                  // density gives offsetY = -90 - 72 = -162.
                  params.offsetY = -GuideStep28.this.pkLayout.getHeight() - DensityUtil.dpToPx(GluonApplication.instance, 24.0F);
                  AnchorHelper.anchor(GuideStep28.this.pkLayout, GuideStep28.this.manLayout, params);
                  TextView tv = (TextView)GuideStep28.this.guideMan.findViewById(R.id.guide_content);
                  // The tip is formatted with pkScore as it stands at tap time, so a PK event that
                  // arrives later does not update the shown text.
                  tv.setText(String.format(GluonApplication.instance.getString(R.string.guide_28_tip), GuideStep28.this.pkScore));
               } else {
                  GuideManager.getInstance().advance();
               }

            }
         });
      }

   }

   @Override
   public final void onGuideEvent(GuideEvent event) {
      if (TextUtils.equals("EVENT_NAME_PK", event.name)) {
         // Only the newest PK event's timestamp is kept; earlier ones are overwritten.
         this.pkScore = event.timestamp;
      }

   }
}

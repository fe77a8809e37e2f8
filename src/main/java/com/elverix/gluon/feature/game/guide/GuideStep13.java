/*
 * Points the hand at the deity icon found in the activity, reports step 11, and advances when the
 * icon is clicked.
 */
package com.elverix.gluon.feature.game.guide;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.overlay.AnchorHelper;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.overlay.GuideOverlay;
import com.elverix.gluon.feature.analytics.ReportHelper;

public final class GuideStep13 extends GuideOverlay {
   private ImageView guideHand;
   private View deityView;

   public GuideStep13(String tag, Activity activity) {
      super(tag, activity, R.layout.view_guide_man_with_hand);
   }

   @Override
   public final void onContentReady(View contentView) {
      ReportHelper.reportGuideStep(11);
      this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
      GuideBuilder.loadGuideHand(this.guideHand);
      TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
      tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_13_tip)));
      this.deityView = this.activity.findViewById(R.id.iv_deity);
      // The icon is requested together with the hand for placement, and it is also made a click
      // target at once. It is therefore clickable before the hand is anchored.
      this.addTargets(this.deityView, this.guideHand);
      this.addTarget(this.deityView);
   }

   @Override
   public final void onTargetsAnimated(View... views) {
      // Checking the length guards the views[1] access. Only a two-view callback with this exact
      // pair places the hand.
      if (views.length == 2 && views[0] == this.deityView && views[1] == this.guideHand) {
         AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(16);
         // Centres the hand on the icon. A 100x100 icon gives offsets 50 and 50.
         params.offsetX = this.deityView.getWidth() / 2;
         params.offsetY = this.deityView.getHeight() / 2;
         AnchorHelper.anchor(this.deityView, this.guideHand, params);
      }

   }

   @Override
   public final void onTargetClick(View view) {
      if (view == this.deityView) {
         GuideManager.getInstance().advance();
      }

   }
}

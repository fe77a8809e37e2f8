package com.elverix.gluon.feature.game.guide;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.overlay.GuideOverlay;
import com.elverix.gluon.feature.analytics.ReportHelper;

/**
 * Second onboarding step, reported as 2; a tap anywhere dismisses it.
 */
public final class GuideStep2 extends GuideOverlay {
   private ImageView guideHand;

   public GuideStep2(String tag, Activity activity) {
      super(tag, activity, R.layout.view_guide_2);
   }

   @Override
   public final void onContentReady(View contentView) {
      ReportHelper.reportGuideStep(2);
      TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
      tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_2_tip)));
      this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
      GuideBuilder.loadGuideHand(this.guideHand);
   }

   /**
    * Set before the content is shown, so the first tap already dismisses the overlay.
    */
   @Override
   public final void onPrepare() {
      this.dismissOnClick = true;
   }
}

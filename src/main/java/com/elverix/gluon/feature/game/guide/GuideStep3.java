/*
 * Shows the third tip with the hand on its own layout and reports step 3. A tap on the gift layout
 * plays the win sound and advances the guide.
 */
package com.elverix.gluon.feature.game.guide;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.overlay.GuideOverlay;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.game.SoundPlayer;

public final class GuideStep3 extends GuideOverlay {
   private ImageView guideHand;

   public GuideStep3(String tag, Activity activity) {
      super(tag, activity, R.layout.view_guide_3);
   }

   @Override
   public final void onContentReady(View contentView) {
      ReportHelper.reportGuideStep(3);
      this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
      GuideBuilder.loadGuideHand(this.guideHand);
      TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
      tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_3_tip)));
      // The lambda calls onGiftClick through this captured reference to the step.
      final GuideStep3 step = this;
      LinearLayout ic_guide_gift_layout = (LinearLayout)contentView.findViewById(R.id.ic_guide_gift_layout);
      ic_guide_gift_layout.setOnClickListener((view) -> {
         step.onGiftClick(view);
      });
   }

   private void onGiftClick(View view) {
      (new SoundPlayer(this.activity)).getWinPlayer().start();
      // A new SoundPlayer is built on every tap, and its win player is started before advance
      // runs.
      GuideManager.getInstance().advance();
   }
}

/*
 * Shows the guide figure above the PK layout with the guide_27_tip text. A tap on the parent of
 * the overlay content hides the figure and requests the goods view. When that arrives, the farm
 * list becomes the target. The step advances on EVENT_NAME_REAP_SUCCESS.
 */
package com.elverix.gluon.feature.game.guide;

import android.app.Activity;
import android.text.Html;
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

public final class GuideStep27 extends GuideOverlay {
   View manLayout;
   private View farmList;
   private View guideRoot;
   private View pkLayout;
   final FarmView farmView;

   public GuideStep27(String tag, Activity activity, FarmView farmView) {
      super(tag, activity, R.layout.view_guide_man_only);
      this.farmView = farmView;
   }

   @Override
   public final void onContentReady(View contentView) {
      ReportHelper.reportGuideStep(17);
      this.guideRoot = contentView;
      this.manLayout = contentView.findViewById(R.id.guide_man_layout);
      this.pkLayout = this.farmView.findViewById(R.id.pk_layout);
      // The PK layout and the figure are requested together, so both are sized when the figure is
      // anchored.
      this.addTargets(this.pkLayout, this.manLayout);
      TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
      tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_27_tip)));
   }

   @Override
   public final void onTargetsAnimated(View... views) {
      if (views[0] == this.pkLayout && views[1] == this.manLayout) {
         AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(9);
         // Lifts the figure by the PK layout's height plus 12dp. A 90px layout at 3x density gives
         // offsetY = -90 - 36 = -126.
         params.offsetY = -this.pkLayout.getHeight() - DensityUtil.dpToPx(GluonApplication.instance, 12.0F);
         AnchorHelper.anchor(this.pkLayout, this.manLayout, params);
         ((View)this.guideRoot.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
               GuideStep27.this.manLayout.setVisibility(8);
               // 8 is View.GONE. The figure is hidden before the farm is highlighted.
               GuideStep27.this.addTargetsWithIds(new View[]{GuideStep27.this.farmView}, new int[]{R.id.iv_goods});
            }
         });
      }

   }

   @Override
   public final void onTargetsAnimatedWithIds(View[] views, int[] ids) {
      if (views[0] == this.farmView && ids[0] == R.id.iv_goods) {
         // iv_goods only signals that the farm is ready; the target itself is the whole farm list.
         this.farmList = this.farmView.findViewById(R.id.flFarm);
         this.addTarget(this.farmList);
      }

   }

   @Override
   public final void onGuideEvent(GuideEvent event) {
      if (TextUtils.equals("EVENT_NAME_REAP_SUCCESS", event.name)) {
         GuideManager.getInstance().advance();
      }

   }
}

/*
 * Guides the player to the add icon on the friends panel through a chain of layout waits.
 * onContentReady asks for the panel, found under the window's decor view. When it arrives, tab 0
 * is selected and the add icon inside the panel is requested. The icon then becomes the click
 * target, and the hand image is requested and anchored to it. Clicking the icon calls
 * GuideManager.advance().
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
import com.elverix.gluon.feature.friends.FriendsTabView;
import com.elverix.gluon.feature.game.FarmView;

public final class GuideAddFriend extends GuideOverlay {
   private ImageView guideHand;
   private View addIcon;
   private FriendsTabView friendsTab;
   final FarmView farmView;

   public GuideAddFriend(String tag, Activity activity, FarmView farmView) {
      super(tag, activity, R.layout.view_guide_man_with_hand);
      this.farmView = farmView;
   }

   @Override
   public final void onPrepare() {
      this.farmView.resetTips();
   }

   @Override
   public final void onContentReady(View contentView) {
      ReportHelper.reportGuideStep(20);
      this.guideHand = (ImageView)contentView.findViewById(R.id.guide_hand);
      TextView tv = (TextView)contentView.findViewById(R.id.guide_content);
      tv.setText(Html.fromHtml(GluonApplication.instance.getString(R.string.guide_26_tip)));
      // The panel is not held directly: it is reached by id under the decor view, and
      // onTargetsAnimatedWithIds picks up from these exact arguments.
      this.addTargetsWithIds(new View[]{this.activity.getWindow().getDecorView()}, new int[]{R.id.friend_view_new});
   }

   @Override
   public final void onTargetsAnimatedWithIds(View[] views, int[] ids) {
      // Each branch matches the view and id this step passed, so one callback serves both waits.
      // friendsTab stays null until the first branch has run.
      if (views[0] == this.activity.getWindow().getDecorView() && ids[0] == R.id.friend_view_new) {
         this.friendsTab = (FriendsTabView)this.activity.findViewById(R.id.friend_view_new);
         this.friendsTab.selectTab(0);
         this.addTargetsWithIds(new View[]{this.friendsTab}, new int[]{R.id.ivAdd});
      }

      if (views[0] == this.friendsTab && ids[0] == R.id.ivAdd) {
         this.addIcon = views[0].findViewById(R.id.ivAdd);
         this.addTarget(this.addIcon);
         // The hand is requested only after addIcon is set, because placing it reads the icon's
         // height.
         this.addTargets(new View[]{this.guideHand});
      }

   }

   @Override
   public final void onTargetsAnimated(View... views) {
      if (views[0] == this.guideHand) {
         GuideBuilder.loadGuideHand(this.guideHand);
         AnchorHelper.AnchorParams params = new AnchorHelper.AnchorParams(16);
         // The offset is half the icon's height, so a 60px icon gives offsetY 30.
         params.offsetY = this.addIcon.getHeight() / 2;
         AnchorHelper.anchor(this.addIcon, this.guideHand, params);
      }

   }

   @Override
   public final void onTargetClick(View view) {
      if (view == this.addIcon) {
         GuideManager.getInstance().advance();
      }

   }
}

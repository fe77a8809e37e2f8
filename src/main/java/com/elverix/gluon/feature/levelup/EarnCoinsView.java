/*
 * Shows a brief full-screen coin-reward overlay on whichever activity is currently tracked.
 * `show()` attaches the view to that activity's decor view and plays the win sound. It then
 * schedules `hide()` on the main thread one second later. `hide()` fades the view and detaches it
 * when the fade ends, so the overlay is visible for about two seconds in total.
 */
package com.elverix.gluon.feature.levelup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.uc.gluon.R;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.overlay.anim.AnimationEndAdapter;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.feature.game.SoundPlayer;

public final class EarnCoinsView {

  public View view ;

  public EarnCoinsView(Context context) {
    // Inflated without a parent, so the `-1, -1` (MATCH_PARENT) sizes passed to `addView` in
    // `show()` decide its layout.
    view = LayoutInflater.from(context).inflate(R.layout.layout_earn_coins_view, null);
    // Returning true consumes every touch, so taps cannot reach the activity underneath while the
    // overlay is attached.
    view.setOnTouchListener((v, event) -> true);
  }

  public final void show() {
    final Activity activity = ActivityTracker.instance.getCurrentActivity();
    if (activity == null || activity.isFinishing()) {
      return;
    }
    ((ViewGroup) activity.getWindow().getDecorView()).addView(view, -1, -1);
    // A new SoundPlayer is created on every call rather than kept between shows.
    SoundPlayer mSoundPlayer = new SoundPlayer(activity);
    mSoundPlayer.getWinPlayer().start();
    // Starts the one-second hold before the fade; `hide()` then takes another 1000 ms, so removal
    // happens about 2000 ms after `show()`.
    MainThreadUtil.postToMainThreadDelayed(this::hide, 1000L);
  }

  private void hide() {
    final Activity activity = ActivityTracker.instance.getCurrentActivity();
    if (activity == null || activity.isFinishing()) {
      return;
    }
    // Fades from full opacity down to 30% rather than to zero, and the view is removed at that
    // point in `onAnimationEnd`.
    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.3f);
    animation.setDuration(1000L);
    animation.setAnimationListener(new AnimationEndAdapter() {
      @Override
      public final void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(view);
      }
    });
    this.view.startAnimation(animation);
  }
}

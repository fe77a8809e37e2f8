/*
 * Hosts the game screen for a friend's farm and pasture. It inflates FriendGameView, takes that
 * view's tab presenter and forwards the activity lifecycle to it: create with the intent extras,
 * start on resume, stop on pause, destroy on destroy. startFriendGame builds the intent that opens
 * it. onBackPressed chooses between finishing, resuming an interrupted steal, or refusing with a
 * tip while the guide blocks leaving.
 */
package com.elverix.gluon.feature.friends;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.uc.gluon.R;
import com.elverix.framework.utils.statusbar.StatusBarHelper;
import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.base.TabSwitcher;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.service.farmgame.interrupt.StealInterruptFeature;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.FarmPresenter;
import com.elverix.gluon.feature.game.guide.GuideStore;

public class FriendGameActivity extends BaseActivity {
	private FriendGameView gameView;
	private TabSwitcher presenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarHelper.setStatusBarColor(this, Color.TRANSPARENT, true, true);
		// The presenter is created in FriendGameView.onFinishInflate, so it exists once inflation
		// returns; the extras are expected to carry the userId that startFriendGame puts.
		gameView = (FriendGameView) LayoutInflater.from(this).inflate(R.layout.activity_friends_game, null);
		presenter = gameView.getPresenter();
		presenter.onCreate(getIntent().getExtras());
		setContentView(gameView);
	}

	@Override
	public void onResume() {
		super.onResume();
		presenter.onStart();
	}

	@Override
	public void onPause() {
		// The presenter is stopped before super.onPause, mirroring onResume, where it starts after
		// super.
		presenter.onStop();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		presenter.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back is refused with a tip only when the guide has been shown for this user and either
		// guideFlag is set or GuideManager has not ended; otherwise it is handled below.
		if (!(GuideStore.isGuideShown(UserManager.getInstance().getUserId()) && (GuideStore.guideFlag || !GuideManager.getInstance().isEnded()))) {
			FarmPresenter farmPresenter = gameView.farmView.getPresenter();
			boolean backHandled = false;
			if (farmPresenter.isFriendFarm()) {
				StealInterruptFeature stealInterruptFeature = (StealInterruptFeature) farmPresenter.farmGameListener;
				if (stealInterruptFeature != null) {
					// On a friend's farm with steals still pending, back resumes the farm and
					// keeps the activity open; in all other cases the activity finishes.
					if (!stealInterruptFeature.stealingIds.isEmpty()) {
						stealInterruptFeature.resumeFarm();
						backHandled = true;
					}
				}
			}
			if (backHandled) {
				return;
			}
			finish();
		} else {
			ToastUtils.showResource(R.string.guide_back_tip);
		}
	}

	public static void startFriendGame(final String userId, final String identify) {
		//finish the current game activity before launching a new one
		for (Activity activity : ActivityTracker.instance.activities) {
			if (activity instanceof FriendGameActivity && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// The new instance's presenter reads userId to look up the friend shown in the header.
		new IntentBuilder.Builder()
				.setTarget(FriendGameActivity.class)
				.putExtra("mIdentify", identify)
				.putExtra("userId", userId)
				.start();
	}
}

/*
 * Wraps one rewarded-video ad object in a lazily created singleton that also serves as the ad's
 * listener. loadRewardedAd picks an ad unit id from the debug network type and requests an ad, and
 * most listener callbacks only log. onRewarded sets the rewarded flag, and onRewardedVideoAdClosed
 * reads it. When the flag is set, closing shows an EarnCoinsView with the configured coin amount,
 * reports the action and updates a per-day watch counter in preferences. The flag is then cleared,
 * so a later close without a reward grants nothing.
 */
package com.elverix.gluon.feature.analytics;

import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.util.DateUtils;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.ServerTime;
import com.elverix.gluon.feature.debug.DebugSettings;
import com.elverix.gluon.feature.levelup.EarnCoinsView;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.othergames.GameStore;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdMobManager implements RewardedVideoAdListener {

    private static volatile AdMobManager instance;
    public RewardedVideoAd rewardedAd;

    public AtomicBoolean loading = new AtomicBoolean(false);

    public boolean pendingShow;

    /**
     * Double-checked locking: the volatile instance field makes the fully constructed object
     * visible to threads that pass the first null check without locking.
     */
    public static AdMobManager getInstance() {
        if (instance == null) {
            synchronized (GameConfig.class) {
                if (instance == null) {
                    instance = new AdMobManager();
                }
            }
        }
        return instance;
    }

    public boolean rewarded;

    private AdMobManager() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(GluonApplication.instance);
    }

    public void loadRewardedAd() {
        // A network type of 1 selects the first ad unit id; any other value selects the second.
        boolean isProd = DebugSettings.getDebugNetworkType() == 1;

        String s = isProd ? "YOUR_REWARDED_AD_UNIT_ID" : "ca-app-pub-3940256099942544/5224354917";
        rewardedAd.loadAd(s, new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        FileLogger.debug("AdMobManager", "onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        FileLogger.debug("AdMobManager", "onRewardedVideoAdOpened");

    }

    @Override
    public void onRewardedVideoStarted() {
        FileLogger.debug("AdMobManager", "onRewardedVideoStarted");

    }

    @Override
    public void onRewardedVideoAdClosed() {
        FileLogger.debug("AdMobManager", "onRewardedVideoAdClosed");
        rewardedAd.pause(GluonApplication.instance);
        if (rewarded) {
            EarnCoinsView view = new EarnCoinsView(GluonApplication.instance);
            String msg = String.
                    format(GluonApplication.instance.getString(R.string.earn_coins_ad_result_msg),
                            GameConfig.getInstance().adCoins);
            if (view.view != null) {
                ((TextView) view.view.findViewById(R.id.tvMessage)).setText(msg);
            }
            view.show();
            GameStore.reportAction(3, GameConfig.getInstance().adCoins);

            // Both the stored date and today's server date go through DateUtils.formatDate, so
            // equal strings mean the same day. Example: the stored date equals today and times was
            // 2, so times becomes 3. On a new day or on first run, the date is replaced and the
            // count restarts at 1.
            String last = PrefsUtil.getString(GluonApplication.instance, "admob_watch_date", "");
            String now = DateUtils.formatDate(ServerTime.now());
            if (!TextUtils.isEmpty(last) && last.equals(now)) {
                int times = PrefsUtil.getInt(GluonApplication.instance, "admob_watch_times", 0);
                times++;
                PrefsUtil.putInt(GluonApplication.instance, "admob_watch_times", times);
            } else {
                PrefsUtil.putString(GluonApplication.instance, "admob_watch_date", now);
                PrefsUtil.putInt(GluonApplication.instance, "admob_watch_times", 1);
            }
        }
        // Cleared on every close, rewarded or not, so the next ad starts unrewarded.
        rewarded = false;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Only records the reward here; the coin dialog, the report and the counters wait until
        // the ad closes.
        rewarded = true;
        FileLogger.debug("AdMobManager", "onRewarded");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        FileLogger.debug("AdMobManager", "onRewardedVideoAdFailedToLoad code = " + i);

    }

    @Override
    public void onRewardedVideoCompleted() {
        FileLogger.debug("AdMobManager", "onRewardedVideoCompleted");

    }

}

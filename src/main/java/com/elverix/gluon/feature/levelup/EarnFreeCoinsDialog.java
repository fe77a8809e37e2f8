/*
 * Offers two ways to earn coins: opening the game list, or watching a rewarded ad that is capped
 * per day. The cap is tracked in preferences under `admob_watch_date`, `admob_watch_times` and
 * `admob_max_watch_times`. The constructor resets the count when the recorded date is not today's
 * server date. It then builds the two rows, disabling the ad row once the cap is reached. Row taps
 * go through the view holder, which debounces them and forwards them to the row's own click
 * listener. The dialog registers for connectivity changes in the constructor and unregisters in
 * `dismiss()`. A rewarded-ad load is started both when the dialog is shown and on every reconnect.
 */
package com.elverix.gluon.feature.levelup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.utils.network.NetworkUtils;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.FrameDialog;
import com.elverix.gluon.common.network.NetworkConnectChangedReceiver;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.util.DateUtils;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.ServerTime;
import com.elverix.gluon.common.util.ViewUtils;
import com.elverix.gluon.common.widgets.SpaceItemDecoration;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.analytics.AdMobManager;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.othergames.GameListActivity;

import java.util.ArrayList;
import java.util.List;

public final class EarnFreeCoinsDialog extends FrameDialog implements View.OnClickListener,
    NetworkConnectChangedReceiver.ConnectivityListener {

  private Context context;
  private RecyclerView recyclerView;
  private EarnItemAdapter adapter;

  public EarnFreeCoinsDialog(Context context) {
    super(context);
    // Kept for the connectivity check in `onWatchAdClick`.
    this.context = context;
    setContent(getLayoutInflater().inflate(R.layout.dialog_earn_free_coins, null));
    recyclerView = findViewById(R.id.recycleView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
        LinearLayoutManager.VERTICAL, false);
    // Gives 8 dp of spacing between the rows.
    int padding = (int) DensityUtil.dpToPx(8.0f);
    recyclerView.addItemDecoration(new SpaceItemDecoration(padding));
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);

    //重置广告次数
    String date = PrefsUtil.getString(GluonApplication.instance, "admob_watch_date", "");
    // Today is taken from server time, so changing the device clock does not move the daily reset.
    String today = DateUtils.formatDate(ServerTime.now());
    // The count is zeroed only when a date was recorded and it differs from today. An empty date
    // leaves the count alone, and the stored date itself is not rewritten here.
    if (!TextUtils.isEmpty(date) && !date.equals(today)) {
      PrefsUtil.putInt(GluonApplication.instance, "admob_watch_times", 0);
    }

    //数据源
    List<EarnItem> list = new ArrayList<>();
    EarnItem gameEarnItem = new EarnItem();
    // Type 1 marks the game-list row, matching the field note on `EarnItem.type`.
    gameEarnItem.type = 1;
    gameEarnItem.iconResId = R.drawable.earn_coins_game;
    gameEarnItem.text = GluonApplication.instance.getString(R.string.earn_coins_game_msg);
    gameEarnItem.enabled = true;
    gameEarnItem.clickListener = this::openGameList;
    list.add(gameEarnItem);

    EarnItem adEarnItem = new EarnItem();
    adEarnItem.type = 2;
    adEarnItem.iconResId = R.drawable.earn_coins_ad;
    // The earn-coins text is formatted with the coin amount configured in GameConfig.
    adEarnItem.text = String
        .format(GluonApplication.instance.getString(R.string.earn_coins_ad_msg),
            GameConfig.getInstance().adCoins);
    // The default of -1 means no cap is stored. Only a positive cap adds the progress line; for
    // example, 2 watched with a cap of 5 appends "\n(2/5)".
    int maxWatchTimes = PrefsUtil.getInt(GluonApplication.instance,
        "admob_max_watch_times", -1);
    if (maxWatchTimes > 0) {
      adEarnItem.text +=
          "\n(" + PrefsUtil
              .getInt(GluonApplication.instance, "admob_watch_times", 0) + "/"
              + maxWatchTimes + ")";
    }
    adEarnItem.enabled = true;
    adEarnItem.clickListener = this::onWatchAdClick;
    // Re-reads the same key with a looser test (>= 0). A cap of 0 therefore also disables the row
    // once today's date is recorded, because a watch count of 0 already satisfies 0 >= 0.
    int maxTimes = PrefsUtil.getInt(GluonApplication.instance, "admob_max_watch_times", -1);
    if (maxTimes >= 0) {
      String recordDate = PrefsUtil
          .getString(GluonApplication.instance, "admob_watch_date", "");
      String currentDate = DateUtils.formatDate(ServerTime.now());
      // The row is disabled only when the recorded date is today. For example, a cap of 5 with 5
      // watches recorded today makes the row show "Done"; a date from another day keeps the row
      // enabled.
      if (!TextUtils.isEmpty(recordDate) && recordDate.equals(currentDate)) {
        int watchTimes = PrefsUtil
            .getInt(GluonApplication.instance, "admob_watch_times", 0);
        if (watchTimes >= maxTimes) {
          adEarnItem.enabled = false;
        }
      }
    }
    list.add(adEarnItem);

    adapter = new EarnItemAdapter(list);
    recyclerView.setAdapter(adapter);
    findViewById(R.id.flClose).setOnClickListener(this);
    // Paired with `removeListener` in `dismiss()`, so every way of closing the dialog also ends
    // the connectivity callbacks.
    NetworkConnectChangedReceiver.getInstance().addListener(this);
  }

  private void openGameList(View view) {
    GameListActivity.start();
    // Closes the dialog once the game list has been started.
    dismiss();
  }

  /**
   * Has three outcomes: offline shows a network-error toast, an unloaded ad shows a loading toast,
   * and a loaded ad is shown. Only the last outcome dismisses the dialog, so the user can retry
   * after either toast.
   */
  private void onWatchAdClick(View view) {
    boolean canShowRewardAd = false;
    AdMobManager mgr = AdMobManager.getInstance();
    if (!NetworkUtils.isConnected(context)) {
      ToastUtils.showResource(R.string.network_error);
    } else if (!mgr.rewardedAd.isLoaded()) {
      ToastUtils.showResource(R.string.admob_loadding);
    } else {
      // Routes the reward callbacks to the manager before showing the ad, and clears its
      // `pendingShow` flag because the ad is being shown now.
      mgr.rewardedAd.setRewardedVideoAdListener(mgr);
      mgr.rewardedAd.resume(GluonApplication.instance);
      mgr.rewardedAd.show();
      mgr.pendingShow = false;
      canShowRewardAd = true;
    }

    if (canShowRewardAd) {
      dismiss();
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.flClose) {
      dismiss();
    }
  }

  @Override
  public void show() {
    // Starts loading the rewarded ad as soon as the dialog appears, so it may be ready by the time
    // the user taps the ad row.
    super.show();
    AdMobManager.getInstance().loadRewardedAd();
  }

  @Override
  public void dismiss() {
    super.dismiss();
    NetworkConnectChangedReceiver.getInstance().removeListener(this);
  }

  /**
   * Binds rows by position from the list it receives; the list is not changed after construction.
   */
  public final class EarnItemAdapter extends RecyclerView.Adapter {

    private List<EarnItem> items;

    EarnItemAdapter(List<EarnItem> list) {
      this.items = list;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      // The view type is ignored, so both rows use the same item layout.
      return new EarnItemViewHolder(viewGroup);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
      if (vh instanceof EarnItemViewHolder) {
        EarnItemViewHolder holder = (EarnItemViewHolder) vh;
        EarnItem item = items.get(position);
        // The holder keeps the bound item so that a tap acts on the row's current data even after
        // the view has been recycled.
        holder.item = item;
        if (item != null) {
          holder.textView.setText(item.text);
          holder.iconView.setImageResource(item.iconResId);
          // The `enabled` flag chooses both the button background and its label, "Go" or "Done".
          holder.goButton
              .setBackgroundResource(
                  item.enabled ? R.drawable.selector_btn_friends_invite
                      : R.drawable.shape_earn_coins_disable);
          holder.goButton.setText(item.enabled ? "Go" : "Done");
        }
      }
    }

    @Override
    public final int getItemCount() {
      return items.size();
    }

    final class EarnItemViewHolder extends RecyclerView.ViewHolder {

      EarnItem item;
      ImageView iconView;
      TextView textView;
      TextView goButton;

      public EarnItemViewHolder(ViewGroup viewGroup) {
        // Inflated without a parent, so the row root's XML layout_ attributes are not applied, and
        // RecyclerView supplies its default params.
        super(LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.item_earn_free_coins, null, false));
        iconView = itemView.findViewById(R.id.ivIcon);
        textView = itemView.findViewById(R.id.tvText);
        goButton = itemView.findViewById(R.id.tvGo);
        itemView.setOnClickListener(this::onItemClick);
      }

      /**
       * Drops rapid repeat taps through `ViewUtils.isFastClick`. Taps on a disabled row do
       * nothing, so a capped ad row cannot start an ad.
       */
      private void onItemClick(View view) {
        if (ViewUtils.isFastClick()) {
          return;
        }
        if (item.enabled) {
          if (item.clickListener != null) {
            item.clickListener.onClick(view);
          }
        }
      }
    }

  }

  /**
   * Plain row model; the private constructor means rows are only created by the enclosing dialog.
   */
  static final class EarnItem {

    public int type; //1-game. 2-rewarded ad.
    public int iconResId;
    public String text;
    public boolean enabled;
    public View.OnClickListener clickListener;

    private EarnItem() {
    }
  }

  @Override
  public void onConnected() {
    // Retries the rewarded-ad load whenever connectivity returns while the dialog is registered;
    // disconnects are ignored.
    AdMobManager.getInstance().loadRewardedAd();
  }

  @Override
  public void onDisconnected() {
  }
}

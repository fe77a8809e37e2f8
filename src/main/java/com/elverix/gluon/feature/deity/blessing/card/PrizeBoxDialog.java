/*
 * Shows a list of won prizes as icon tiles and claims them when OK is tapped. The constructor
 * builds one 80dp tile per prize and prepares a loading dialog on the current activity; onClick
 * shows that dialog and hands the list to PrizeClaimer. On success, the FarmGameService for the
 * current user is updated with the prizes, the optional ResultCallback receives the prize id, and
 * both dialogs close. On failure, both close and a toast shows the server message or a network
 * error.
 */
package com.elverix.gluon.feature.deity.blessing.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.DialogFactory;
import com.elverix.gluon.common.dialog.FrameDialog;
import com.elverix.gluon.common.dialog.LoadingDialog;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;

import java.util.List;

public final class PrizeBoxDialog extends FrameDialog implements View.OnClickListener {

  private LinearLayout prizeRoot;
  private TextView okButton;
  List<Prize> prizes;
  /**
   * Optional and set by callers through this package-visible field. It is called only after a
   * successful claim.
   */
  ResultCallback callback;
  private LoadingDialog loadingDialog;
  private LayoutInflater inflater;
  private int iconSize;

  public PrizeBoxDialog(Context context, List<Prize> prizes) {
    super(context);
    this.prizes = prizes;

    setContent(getLayoutInflater().inflate(R.layout.dialog_card_box, null));
    setDimAmount(0.9f);

    okButton = findViewById(R.id.tvOK);
    okButton.setOnClickListener(this);
    prizeRoot = findViewById(R.id.llPrizeRoot);

    inflater = LayoutInflater.from(getContext());
    // Tile side in pixels, shared by every tile's layout params.
    iconSize = (int) DensityUtil.dpToPx(80f);
    // 创建每个道具的view
    for (int i = 0; i < this.prizes.size(); i++) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);

      View prizeView = inflater.inflate(R.layout.layout_blessing_prize_item_view, null);
      TextView countView = prizeView.findViewById(R.id.tvCount);
      ImageView iconView = prizeView.findViewById(R.id.ivImage);
      // Type 1 is looked up as a game good, and any other type is drawn as gold. A type 1 prize
      // with no matching good gets no tile, so fewer tiles than prizes can appear.
      if (this.prizes.get(i).type == 1) {
        countView.setText("x" + this.prizes.get(i).count);
        GoodType good = GameConfig.getInstance().getGoodById(this.prizes.get(i).itemId);
        if (good != null) {
          ImageLoader.loadUrlNoPlaceholder(good.productIcon, iconView);
          prizeRoot.addView(prizeView, params);
        }
      } else {
        countView.setText("x" + this.prizes.get(i).count);
        iconView.setImageResource(R.drawable.ic_world_gold);
        prizeRoot.addView(prizeView, params);
      }
    }

    // Built against the tracked current activity rather than this dialog's context. Back press can
    // cancel it, but touches outside cannot.
    loadingDialog =
        (LoadingDialog)
            DialogFactory.newLoadingBuilder(ActivityTracker.instance.getCurrentActivity())
                .setBackCancelable(true)
                .disableCancelOnTouchOutside()
                .get();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tvOK:
        {
          // This check skips show when the loading dialog is already visible; each tap still
          // starts a new claim request.
          if (!loadingDialog.isShowing()) {
            loadingDialog.show();
          }

          new PrizeClaimer()
              .claim(
                  prizes,
                  new PrizeClaimer.ClaimCallback() {
                    @Override
                    public void onSuccess(String prizeId) {
                      dismissIfActive();
                      // 更新用户道具缓存
                      FarmGameService farmGame =
                          ObjectRegistry.Holder.get()
                              .getWithKey(
                                  FarmGameService.class, UserManager.getInstance().getUserId());
                      // Here only type 2 counts as gold and is added once with its count. Every
                      // other type calls useItem once per unit, so a count of 3 makes three calls.
                      for (int i = 0; i < prizes.size(); i++) {
                        if (prizes.get(i).type == 2) {
                          farmGame.addGold(prizes.get(i).count);
                        } else {
                          for (int j = 0; j < prizes.get(i).count; j++) {
                            farmGame.useItem(prizes.get(i).itemId);
                          }
                        }
                      }

                      if (callback != null) {
                        callback.onResult(true, prizeId);
                      }
                      dismiss();
                    }

                    @Override
                    public void onFailure(String msg) {
                      // The loading dialog closes first so it does not stay over the activity
                      // after this dialog is gone.
                      dismissIfActive();
                      dismiss();

                      if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                      } else {
                        ToastUtils.show(GluonApplication.instance.getString(R.string.network_error));
                      }
                    }
                  });
        }
        break;
    }
  }

  /**
   * Closes only the loading dialog, and does nothing when it is already hidden.
   */
  public void dismissIfActive() {
    if (loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  public interface ResultCallback {
    void onResult(boolean success, String prizeId);
  }
}

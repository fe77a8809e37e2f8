/*
 * Shows a confirmation dialog that spends the user's gems on the game identified by gameId.
 * Callers set gameId, goldCost and, optionally, resultListener before the user taps pay. The click
 * checks the gem balance in the cached profile, dismisses the dialog, asks the per-user
 * FarmGameService to apply the cost, and then reports true to the listener.
 */
package com.elverix.gluon.feature.game.pay;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.dialog.DialogFactory;
import com.elverix.gluon.common.dialog.FrameDialog;
import com.elverix.gluon.common.dialog.LoadingDialog;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

public final class PayGoldDialog extends FrameDialog implements View.OnClickListener {
    private Context context;
    public TextView messageView;
    private LoadingDialog loadingDialog;
    public TextView payButton;

    public int gameId;
    public int goldCost;
    public ResultCallback resultListener;

    public interface ResultCallback {
        void onResult(boolean suc);
    }

    public PayGoldDialog(Context context) {
        super(context);
        this.context = context;
        setContent(getLayoutInflater().inflate(R.layout.dialog_pay_gold, null));
        findViewById(R.id.iv_close).setOnClickListener(this);
        payButton = (TextView) findViewById(R.id.tvPay);
        payButton.setOnClickListener(this);
        // The whole bottom area acts as the pay button as well.
        findViewById(R.id.bottom_btn_layout).setOnClickListener(this);
        messageView = (TextView) findViewById(R.id.tvMessage);
        loadingDialog = (LoadingDialog) DialogFactory.newLoadingBuilder(
                ActivityTracker.instance.getCurrentActivity()).setBackCancelable(true).disableCancelOnTouchOutside().get();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPay:
            case R.id.bottom_btn_layout:
                // gameId must be set to a positive value before pay is tapped; otherwise the click
                // throws instead of sending anything.
                if (gameId <= 0) {
                    throw new IllegalArgumentException("gmid is null");
                }
                UserStore store = ObjectRegistry.Holder.get().get(UserStore.class);
                GameProfile user = store.getUser(UserManager.getInstance().getUserId());
                // With no cached profile for the current user, the click does nothing and the
                // dialog stays open.
                if (user != null) {
                    // Example: with 40 gems and goldCost 50, the shortage toast shows and the
                    // dialog stays open; 50 gems passes, since an equal balance is enough.
                    if (user.gems < goldCost) {
                        ToastUtils.showResource(R.string.gluon_lack_of_coins_small);
                        return;
                    }
                    dismiss();
                    FarmGameService service = ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, UserManager.getInstance().getUserId());
                    // The listener is told true as soon as this call returns; nothing here reads
                    // an outcome from the service.
                    service.updateLevel(gameId, -1, goldCost);
                    if (resultListener != null) {
                        resultListener.onResult(true);
                    }
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }

    }
}

/*
 * Tracks the purchase dialog's slider. Each change stores the chosen amount in count and puts the
 * price in the pay button text. It then shows or hides a shortfall tip against the user's gems.
 */
package com.elverix.gluon.feature.game.storage;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.WarnDialog;

import java.util.concurrent.atomic.AtomicInteger;

final class BuyProgressListener implements WarnDialog.ProgressChangeListener {

    final StoragePresenter presenter;
    final int unitPrice;
    final AtomicInteger count;

    BuyProgressListener(StoragePresenter presenter, AtomicInteger count, int unitPrice) {
        this.presenter = presenter;
        this.count = count;
        this.unitPrice = unitPrice;
    }

    @Override
    public void onProgressChanged(WarnDialog dialog, int progress, boolean fromUser) {
        count.set(progress);
        dialog.setButtonText(String.format(GluonApplication.instance.getString(R.string.gluon_pay_tip), unitPrice * progress));
        long needPay = progress * unitPrice;
        // With unitPrice 20, progress 5 and 60 gems, needPay is 100 and the tip reports a
        // shortfall of 40.
        if (needPay > presenter.userData.gems) {
            dialog.showErrorTip(String.format(GluonApplication.instance.getString(R.string.gluon_lack_of_coins2), needPay - presenter.userData.gems));
            dialog.isActivityAlive();
        } else {
            dialog.hideErrorTip();
            dialog.dismissIfActive();
        }
    }

}

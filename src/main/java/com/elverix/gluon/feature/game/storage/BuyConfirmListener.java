/*
 * Handles the confirm tap of a storage-capacity purchase dialog. It asks the presenter's game
 * service to buy count units at unitPrice. On success it shows a paid message; on failure it
 * closes the dialog. Results pass through a ForwardingEventSink, so failures reach the farm
 * presenter first.
 */
package com.elverix.gluon.feature.game.storage;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.WarnDialog;
import com.elverix.gluon.common.service.EventSink;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class BuyConfirmListener implements WarnDialog.WarnConfirmListener {

    final StoragePresenter presenter;
    final int unitPrice;
    final AtomicInteger count;

    BuyConfirmListener(StoragePresenter presenter, AtomicInteger count, int unitPrice) {
        this.presenter = presenter;
        this.count = count;
        this.unitPrice = unitPrice;
    }

    @Override
    public void onClick(WarnDialog dialog) {
        // A zero count returns early, and a null service skips the request, so the dialog stays
        // open and nothing is sent.
        if (count.get() == 0) return;
        if (presenter.storageService != null) {
            presenter.storageService.buyCapacity(unitPrice, count.get(), new ForwardingEventSink(presenter, new EventSink() {
                @Override
                public void onEvent(Object... args) {
                    // count is read again here, at callback time, rather than at the click;
                    // unitPrice 10 with count 3 shows a total of 30.
                    dialog.showPaySuccess(
                            String.format(GluonApplication.instance.getString(R.string.gluon_total_cost), unitPrice * count.get()),
                            "Buy: Storage " + BuyConfirmListener.this.count.get());
                }

                @Override
                public void onEvent(int code, String message, Map<String, Object> ext) {
                    dialog.dismiss();
                }
            }));
        }
    }

}

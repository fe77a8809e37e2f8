/*
 * Receives the result of a sell request for one good. On success it shows the total earned in the
 * given dialog. On failure it dismisses the dialog and passes the error extras to the farm
 * presenter. The dialog may be null, in which case only the error handling runs.
 */
package com.elverix.gluon.feature.game.storage;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.WarnDialog;
import com.elverix.gluon.common.service.EventSink;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;

import java.util.Map;

final class SellEventSink implements EventSink {

    final WarnDialog dialog;
    final String goodId;
    final boolean useDuration;
    final int count;
    final StoragePresenter presenter;

    SellEventSink(StoragePresenter presenter, WarnDialog dialog, String goodId, boolean useDuration, int count) {
        this.presenter = presenter;
        this.dialog = dialog;
        this.goodId = goodId;
        this.useDuration = useDuration;
        this.count = count;
    }

    @Override
    public void onEvent(Object... args) {
        if (dialog != null) {
            // The good is looked up again by id when the result arrives, so goodId has to resolve
            // in GameConfig at that point, because its fields are read right after.
            GoodType goodType = GameConfig.getInstance().getGoodById(goodId);
            // The per-unit figure is the duration when useDuration is set, otherwise seedSellPrice.
            // With seedSellPrice 5 and count 3 the dialog shows 15.
            int value = useDuration ? goodType.duration : goodType.seedSellPrice;
            dialog.showPaySuccess(
                    String.format(GluonApplication.instance.getString(R.string.gluon_total_sell), value * count),
                    "Item: " + count);
        }
    }

    @Override
    public void onEvent(int code, String message, Map<String, Object> ext) {
        // Unlike ForwardingEventSink, this closes the dialog before the farm presenter sees the
        // error.
        if (dialog != null) dialog.dismiss();
        if (presenter.farmPresenter != null) presenter.farmPresenter.handleErrorReason(ext);
    }
}

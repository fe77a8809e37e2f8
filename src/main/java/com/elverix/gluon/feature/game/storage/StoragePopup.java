/*
 * A full-width dimmed popup that hosts a StorageView, hands it the farm presenter and lets its
 * close icon dismiss the popup. Every dismissal, whether from the icon or otherwise, stops the
 * view's presenter through the dismiss listener, so each opening is paired with a stop.
 */
package com.elverix.gluon.feature.game.storage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.uc.gluon.R;
import com.elverix.gluon.common.widgets.DimPopupWindow;
import com.elverix.gluon.feature.game.FarmPresenter;

public final class StoragePopup extends DimPopupWindow {

    public StorageView storageView;

    public StoragePopup(FarmPresenter farmPresenter, View parent, final StorageView storageView) {
        super(parent, ViewGroup.LayoutParams.MATCH_PARENT);
        this.storageView = storageView;

        storageView.setFarmPresenter(farmPresenter);

        View closeView = storageView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                storageView.getPresenter().onStop();
            }
        });
    }

}

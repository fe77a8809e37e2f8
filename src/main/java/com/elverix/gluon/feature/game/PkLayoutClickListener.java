/*
 * Toggles the friend-farm PK result between its full and compact panels: a click on the full panel
 * shows the compact one and the reverse, chosen by the clicked view's id; clicks from any other
 * view do nothing.
 */
package com.elverix.gluon.feature.game;

import android.view.View;

import com.uc.gluon.R;

final class PkLayoutClickListener implements View.OnClickListener {
    final FarmView farmView;

    PkLayoutClickListener(FarmView farmView) {
        this.farmView = farmView;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.pk_layout) {
            this.farmView.pkLayoutSmall.setVisibility(View.VISIBLE);
            this.farmView.pkLayout.setVisibility(View.GONE);
        } else if (view.getId() == R.id.pk_layout_small) {
            this.farmView.pkLayoutSmall.setVisibility(View.GONE);
            this.farmView.pkLayout.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Handles the retry button of DeityPresenter's load-failure dialog by calling resume on the
 * presenter's worshipService.
 */
package com.elverix.gluon.feature.deity;

import com.elverix.gluon.common.dialog.WarnDialog;

/**
 * Click listener for retry button
 */
final class DeityRetryListener implements WarnDialog.WarnConfirmListener {
    final DeityPresenter presenter;

    DeityRetryListener(DeityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(WarnDialog dialog) {
        this.presenter.worshipService.resume();
    }
}

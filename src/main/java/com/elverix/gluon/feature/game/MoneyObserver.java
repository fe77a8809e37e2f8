/*
 * Writes each pushed gold string unchanged into the view's money text; GamePresenter converts the
 * count to a string first.
 */
package com.elverix.gluon.feature.game;

import androidx.lifecycle.Observer;

final class MoneyObserver implements Observer<String> {

    final GameView view;

    MoneyObserver(GameView view) {
        this.view = view;
    }

    @Override
    public final void onChanged(String moneyText) {
        view.moneyText.setText(moneyText);
    }
}

/*
 * Pushes each stamina value into the view's EnergyView; a null value fails when unboxed for
 * setEnergy.
 */
package com.elverix.gluon.feature.game;

import androidx.lifecycle.Observer;

final class EnergyObserver implements Observer<Integer> {

    final GameView view;

    EnergyObserver(GameView view) {
        this.view = view;
    }

    @Override
    public final void onChanged(Integer s) {
        view.energyView.setEnergy(s);
    }
}

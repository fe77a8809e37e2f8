/*
 * Writes each pushed title string into the view's name text; GamePresenter feeds it from
 * titleData.
 */
package com.elverix.gluon.feature.game;

import androidx.lifecycle.Observer;

final class NicknameObserver implements Observer<String> {

    final GameView view;

    NicknameObserver(GameView view) {
        this.view = view;
    }

    @Override
    public final void onChanged(String nick) {
        view.nameText.setText(nick);
    }
}

/*
 * Updates the level text from each pushed level and shows the deity icon once the profile's level
 * is positive; it never hides the icon, leaving that to GamePresenter.
 */
package com.elverix.gluon.feature.game;

import android.view.View;

import androidx.lifecycle.Observer;

import com.elverix.gluon.feature.farmdata.GameProfile;

final class LevelTextObserver implements Observer<Integer> {

    final GameView view;
    final GameProfile profile;

    LevelTextObserver(GameView view, GameProfile profile) {
        this.view = view;
        this.profile = profile;
    }

    @Override
    public final void onChanged(Integer level) {
        if (profile.level > 0) {
            view.deityIcon.setVisibility(View.VISIBLE);
        }
        view.levelText.setText(String.format("Lv%d", level));

    }
}

/*
 * Reacts to any change of the profile's item list by recounting deity items through
 * GameView.setDeityIconCount; the list passed in is ignored and the count is read from the profile
 * itself.
 */
package com.elverix.gluon.feature.game;

import androidx.lifecycle.Observer;

import com.elverix.gluon.feature.farmdata.GameProfile;

import java.util.List;

final class DeityCountObserver implements Observer<List<CropItem>> {

    final GameView view;
    final GameProfile profile;

    DeityCountObserver(GameView view, GameProfile profile) {
        this.view = view;
        this.profile = profile;
    }

    @Override
    public final void onChanged(List<CropItem> s) {
        view.setDeityIconCount(profile);
    }
}

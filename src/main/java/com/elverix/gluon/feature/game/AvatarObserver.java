/*
 * Forwards each string pushed through the profile's uidData LiveData to ImageLoader, which loads
 * it into the view's avatar image.
 */
package com.elverix.gluon.feature.game;

import androidx.lifecycle.Observer;

import com.elverix.gluon.common.image.ImageLoader;

final class AvatarObserver implements Observer<String> {

    final GameView view;

    AvatarObserver(GameView view) {
        this.view = view;
    }

    @Override
    public final void onChanged(String iconUrl) {
        ImageLoader.loadUrl(iconUrl, view.avatarImage);
    }
}

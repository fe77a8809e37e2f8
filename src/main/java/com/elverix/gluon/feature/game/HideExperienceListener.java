/*
 * Hides the farm view's experience label once the sow animation ends, so the shifted, faded text
 * stays hidden until the next sow shows it again.
 */
package com.elverix.gluon.feature.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideExperienceListener extends AnimatorListenerAdapter {
    final FarmView farmView;

    HideExperienceListener(FarmView farmView) {
        super();
        this.farmView = farmView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        this.farmView.experienceText.setVisibility(View.GONE);
    }
}

package com.elverix.gluon.common.overlay.anim;

import android.view.animation.Animation;

/**
 * An AnimationListener whose methods do nothing, for listeners that need only some of them.
 */
public class AnimationEndAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
}

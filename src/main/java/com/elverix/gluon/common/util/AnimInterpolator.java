/*
 * Cubic ease-in-out curve: the input is doubled, the first half rises as 0.5n³ and the second half
 * mirrors it, ending at 1.
 */
package com.elverix.gluon.common.util;

import android.view.animation.Interpolator;

public final class AnimInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float n) {
        if ((n /= 0.5F) < 1.0F) {
            return 0.5F * n * n * n;
        }
        return 0.5F * ((n -= 2.0F) * n * n + 2.0F);
    }
}

/*
 * Click handler set on a guide's decorator when dismissOnClick is true; each click advances the
 * shared GuideManager.
 */
package com.elverix.gluon.common.overlay;

import android.view.View;

final class ContentClickListener implements View.OnClickListener {
    final GuideOverlay guide;
    ContentClickListener(GuideOverlay guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(View v) {
        GuideManager.getInstance().advance();
    }
}

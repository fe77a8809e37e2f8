/*
 * Moves a target view so that one of its edges, or its center, lines up with an anchor view, using
 * translation only. Both screen rectangles come from GuideUtils.getScreenRect, and the gap between
 * them plus the offset becomes the translation.
 */
package com.elverix.gluon.common.overlay;

import android.graphics.Rect;
import android.view.View;

public final class AnchorHelper
{
    // gravity 位标志：1 左对齐，2 右对齐，4 顶部对齐，8 底部对齐，0x10 居中
    public static void anchor(View anchorTarget, View target, AnchorParams params)
    {
        Rect anchorRect = GuideUtils.getScreenRect(anchorTarget);
        Rect targetRect = GuideUtils.getScreenRect(target);

        // Example: anchor left 100, target left 40 and offsetX 5 give translationX 65. Later
        // checks overwrite earlier ones on the same axis, so right beats left, bottom beats top,
        // and 0x10 beats both.
        if ((params.gravity & 1) != 0) target.setTranslationX(anchorRect.left - targetRect.left + params.offsetX);
        if ((params.gravity & 2) != 0) target.setTranslationX(anchorRect.right - targetRect.right + params.offsetX);
        if ((params.gravity & 4) != 0) target.setTranslationY(anchorRect.top - targetRect.top + params.offsetY);
        if ((params.gravity & 8) != 0) target.setTranslationY(anchorRect.bottom - targetRect.bottom + params.offsetY);

        if ((params.gravity & 0x10) != 0)
        {
            target.setTranslationX(anchorRect.centerX() - targetRect.centerX() + params.offsetX);
            target.setTranslationY(anchorRect.centerY() - targetRect.centerY() + params.offsetY);
        }
    }

    public static final class AnchorParams
    {
        public int gravity = 5; // 左 | 顶部
        public int offsetX, offsetY;

        public AnchorParams(int gravity)
        {
            this.gravity = gravity;
        }
    }
}

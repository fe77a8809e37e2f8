/*
 * Adds overlay views to a parent ViewGroup in stacked layers and tags each one with its layer
 * index, so later insertions can find their place among the children. Untagged children count as
 * layer 0, positive layers go after them in child order and negative layers go before them.
 */
package com.elverix.gluon.common.overlay;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.uc.gluon.R;

public final class LayerHelper
{
    public static void addToActivity(Activity activity, View overlay)
    {
        View decorView = activity.getWindow().getDecorView();
        // Uses default params: layer 1, match-parent size and no margins.
        addLayer(decorView, overlay, new LayerParams());
    }

    public static void removeFromParent(View overlay)
    {
        if (overlay == null) {
            return;
        }

        ViewParent parent = overlay.getParent();
        if (parent == null) {
            return;
        }

        ViewGroup parentViewGroup = (ViewGroup) overlay.getParent();
        parentViewGroup.removeView(overlay);
    }

    static void addLayer(View parent, View overlay, final LayerParams params)
    {
        if (!(parent instanceof ViewGroup)) {
            throw new RuntimeException("parent must be a ViewGroup");
        }

        // Layer 0 is rejected because untagged children count as that layer.
        if (params.index == 0) {
            throw new RuntimeException("invlaid layer index");
        }

        ViewGroup parentViewGroup = (ViewGroup) parent;
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(params.width, params.height);
        lp.setMargins(params.margins.left, params.margins.top, params.margins.right, params.margins.bottom);
        parentViewGroup.addView(overlay, findInsertIndex(params, parentViewGroup), lp);
        overlay.setTag(R.id.decorate_layer_index, params.index);
    }

    private static int findInsertIndex(final LayerParams params, ViewGroup parentViewGroup)
    {
        int count = parentViewGroup.getChildCount();
        int insertIndex;

        for (insertIndex = 0; insertIndex < count; insertIndex++)
        {
            Object tag = parentViewGroup.getChildAt(insertIndex).getTag(R.id.decorate_layer_index);
            int viewIndex = tag == null ? 0 : (int) tag;

            // Positive layers insert after children of the same layer, negative layers before
            // them. Example: with tags [0, 1, 3], index 2 stops at position 2, before the 3, and
            // index -1 stops at position 0, before the untagged child.
            if ((params.index > 0 && viewIndex > params.index) ||
                (params.index < 0 && viewIndex >= params.index))
            {
                break;
            }
        }

        // If no stopping point is found, the view is appended, which addView expresses as index
        // -1.
        return insertIndex == count ? -1 : insertIndex;
    }

    public static final class LayerParams
    {
        public int index = 1;
        public Rect margins = new Rect();
        public int width = FrameLayout.LayoutParams.MATCH_PARENT;
        public int height = FrameLayout.LayoutParams.MATCH_PARENT;
    }
}

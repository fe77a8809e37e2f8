/*
 * Gives every RecyclerView item the same spacing on all four sides, but items after the first get
 * no top spacing, so the gap between two stacked items is a single bottom space.
 */
package com.elverix.gluon.common.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int left, top, right, bottom;

    public SpaceItemDecoration(int space) {
        this(space, space, space, space);
    }

    private SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        outRect.left = left;
        outRect.top = top;
        outRect.right = right;
        outRect.bottom = bottom;
        // Position 0 keeps its top space; a view with no adapter position gets -1 and keeps it as
        // well.
        if (position > 0) {
            outRect.top = 0;
        }
    }
}

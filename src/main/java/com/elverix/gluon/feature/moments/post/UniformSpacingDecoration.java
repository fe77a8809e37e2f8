/*
 * Gives every item in a RecyclerView equal spacing on the left, right and bottom, with top spacing
 * only for the item at adapter position 0.
 */
package com.elverix.gluon.feature.moments.post;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class UniformSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public UniformSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        rect.left = this.spacing;
        rect.right = this.spacing;
        rect.bottom = this.spacing;
        // only the first item also gets spacing on top
        if (recyclerView.getChildAdapterPosition(view) == 0) {
            rect.top = this.spacing;
        }
    }
}

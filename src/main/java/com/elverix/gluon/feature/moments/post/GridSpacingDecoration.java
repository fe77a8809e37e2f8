/*
 * Spaces and paints dividers between the cells of a grid or staggered-grid RecyclerView. A builder
 * reads the spacing from the pic_margin dimension and creates the decoration. getItemOffsets
 * splits the horizontal spacing across the columns and adds a bottom gap below every row, skipping
 * the last row unless the last divider is included. onDraw paints the divider color into those
 * gaps, using the same span count and edge tests as the offsets.
 */
package com.elverix.gluon.feature.moments.post;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.uc.gluon.R;

/**
 * Bottom gaps come from dividerSize and column gaps from horizontalSpacing; both are painted with
 * one ColorDrawable.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int dividerSize;
    private boolean includeLastDivider;
    private int horizontalSpacing;

    public static final class GridSpacingBuilder {
        /**
         * Defaults to -1, which as an ARGB color int is opaque white.
         */
        public int color;
        private Context context;
        /**
         * Passed to the decoration as includeLastDivider; true by default, so the last row also
         * gets a bottom gap.
         */
        public boolean includeEdge;
        private int horizontalSpacing;
        private Resources resources;
        private int verticalSpacing;
        public GridSpacingBuilder(Context context) {
            this.context = context;
            this.resources = context.getResources();
            this.includeEdge = true;
            this.verticalSpacing = 0;
            this.horizontalSpacing = 0;
            this.color = -1;
        }

        public final GridSpacingBuilder setHorizontalSpacing() {
            this.horizontalSpacing = this.resources.getDimensionPixelSize(R.dimen.pic_margin);
            return this;
        }

        public final GridSpacingBuilder setVerticalSpacing() {
            this.verticalSpacing = this.resources.getDimensionPixelSize(R.dimen.pic_margin);
            return this;
        }

        /**
         * Spacings left unset stay 0; the vertical spacing becomes the decoration's dividerSize.
         */
        public final GridSpacingDecoration build() {
            return new GridSpacingDecoration(this.verticalSpacing, this.horizontalSpacing, this.color, this.includeEdge);
        }
    }

    private GridSpacingDecoration(int dividerSize, int horizontalSpacing, int color, boolean includeLastDivider) {
        this.dividerSize = dividerSize;
        this.includeLastDivider = includeLastDivider;
        this.horizontalSpacing = horizontalSpacing;
        this.divider = new ColorDrawable(color);
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int spanCount = getSpanCount(recyclerView);
        int bottom = 0;
        int itemCount = recyclerView.getAdapter().getItemCount();
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (position >= 0) {
            int column = position % spanCount;
            int spacing = this.horizontalSpacing;
            if (!isEdgeItem(recyclerView, position, spanCount, itemCount) || this.includeLastDivider) {
                bottom = this.dividerSize;
            }
            rect.set(((column * spacing) / spanCount), 0, spacing - (((column + 1) * spacing) / spanCount), bottom);
        }
    }

    /**
     * Returns -1 for layout managers that are neither kind of grid.
     */
    private static int getSpanCount(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return -1;
    }

    /**
     * Grid layouts and vertical staggered grids test for the last row; horizontal staggered grids
     * test whether the position closes a group of spanCount items; other layouts are never edge
     * items.
     */
    private static boolean isEdgeItem(RecyclerView recyclerView, int position, int spanCount, int itemCount) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return isInLastRow(position, spanCount, itemCount);
        }
        if (!(layoutManager instanceof StaggeredGridLayoutManager)) {
            return false;
        }
        if (((StaggeredGridLayoutManager) layoutManager).getOrientation() == 1) {
            return isInLastRow(position, spanCount, itemCount);
        }
        return (position + 1) % spanCount == 0;
    }

    /**
     * With 7 items and 3 spans the remainder is 1, so only position 6 is in the last row; with 6
     * items, positions 3 to 5 are.
     */
    private static boolean isInLastRow(int position, int spanCount, int itemCount) {
        int remainder = itemCount % spanCount;
        return remainder == 0 ? position >= itemCount - spanCount : position >= itemCount - remainder;
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            // Uses the child's layout position and the adapter item count, as getItemOffsets does.
            if (!isEdgeItem(recyclerView, ((RecyclerView.LayoutParams) childAt.getLayoutParams()).getViewLayoutPosition(), getSpanCount(recyclerView), recyclerView.getAdapter().getItemCount()) || this.includeLastDivider) {
                // Paints a strip of dividerSize height under the child, spanning its width plus
                // its side margins.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                int left = childAt.getLeft() - params.leftMargin;
                int right = childAt.getRight() + params.rightMargin;
                int bottom = params.bottomMargin + childAt.getBottom();
                int dividerBottom = this.dividerSize + bottom;
                this.divider.setBounds(left, bottom, right, dividerBottom);
                this.divider.draw(canvas);
            }
        }
        int childCount2 = recyclerView.getChildCount();
        int index = 0;
        while (index < childCount2) {
            View childAt2 = recyclerView.getChildAt(index);
            // Unlike the pass above, this one uses the adapter position; the last column of each
            // row gets no vertical strip.
            if ((recyclerView.getChildViewHolder(childAt2).getAdapterPosition() + 1) % getSpanCount(recyclerView) != 0) {
                RecyclerView.LayoutParams params2 = (RecyclerView.LayoutParams) childAt2.getLayoutParams();
                int top = childAt2.getTop() - params2.topMargin;
                // The vertical strip also reaches down through the bottom gap, so the strips meet
                // at the corners.
                int bottom2 = params2.bottomMargin + childAt2.getBottom() + this.dividerSize;
                int left2 = params2.rightMargin + childAt2.getRight();
                int right2 = left2 + this.horizontalSpacing;
                // The last visible child gets a strip of zero width.
                if (index == childCount2 - 1) {
                    right2 -= this.horizontalSpacing;
                }
                this.divider.setBounds(left2, top, right2, bottom2);
                this.divider.draw(canvas);
            }
            index++;
        }
    }
}

/*
 * Places every adapter item at a fixed screen position, in groups of five: three tiles in one row,
 * then two in the next row. Each layout pass scraps all attached views and adds every item again.
 * Positions come from the screen size and fixed dp sizes, not from the RecyclerView's own size.
 */
package com.elverix.gluon.feature.deity.view.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elverix.gluon.common.util.DensityUtil;

public class MatrixLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Needed by the dpToPx conversions in onLayoutChildren.
     */
    private Context context;

    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // -2 is WRAP_CONTENT in both directions.
        return new RecyclerView.LayoutParams(-2, -2);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // All views are scrapped first, so each pass rebuilds the whole layout from position 0.
        detachAndScrapAttachedViews(recycler);
        int rowHeight = DensityUtil.dpToPx(context, 145.0f);
        int itemWidth = DensityUtil.dpToPx(context, 90.0f);
        int itemHeight = DensityUtil.dpToPx(context, 150.0f);
        int spacing = DensityUtil.dpToPx(context, (float) 8);
        // This is half the screen width, the vertical centre line that all x positions are
        // measured from.
        int screenWidth = DensityUtil.getScreenWidth() / 2;
        // This is the top offset, half the height left over after four tiles; for example a 2000
        // px screen with 450 px tiles gives (2000 − 1800) / 2 = 100.
        int screenHeight = (DensityUtil.getScreenHeight() - (itemHeight * 4)) / 2;
        for (int position = 0; position < getItemCount(); position++) {
            View viewForPosition = recycler.getViewForPosition(position);
            addView(viewForPosition);
            measureChildWithMargins(viewForPosition, 0, 0);
            Rect decorInsets = new Rect();
            calculateItemDecorationsForChild(viewForPosition, decorInsets);
            // Items come in groups of five: three centred in one row, then two in the next row.
            int itemCount = position % 5;
            int centerX;
            int centerY;
            // centerX holds the left edge; with a 540 px centre line, 270 px tiles and 24 px
            // spacing, slots 0 to 4 start at 111, 405, 699, 258 and 552.
            if (itemCount > 2) {
                if (itemCount == 3) {
                    centerX = (screenWidth - (spacing / 2)) - itemWidth;
                } else {
                    centerX = (spacing / 2) + screenWidth;
                }
                // Group g puts its three-tile row at 2g rows and its two-tile row at 2g+1 rows;
                // since a row is 145 dp and a tile is 150 dp, rows overlap by 5 dp.
                centerY = ((((position / 5) * 2) + 1) * rowHeight) + screenHeight;
            } else {
                if (itemCount == 0) {
                    centerX = (screenWidth - ((itemWidth * 3) / 2)) - spacing;
                } else if (itemCount == 1) {
                    centerX = screenWidth - (itemWidth / 2);
                } else {
                    centerX = (screenWidth + spacing) + (itemWidth / 2);
                }
                centerY = ((position / 5) * rowHeight * 2) + screenHeight;
            }
            int right = centerX + itemWidth;
            int bottom = centerY + itemHeight;
            // Item-decoration insets shrink the tile's box inward on every side.
            viewForPosition.layout(centerX + decorInsets.left, centerY + decorInsets.top, right - decorInsets.right, bottom - decorInsets.bottom);
        }
    }
}

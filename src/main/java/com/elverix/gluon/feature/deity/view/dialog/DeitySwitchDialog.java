/*
 * Shows a full-screen dimmed dialog with one tile per deity, spread over two horizontal rows. Each
 * tile shows the deity's image and a badge with the profile's count of that item. The constructor
 * puts the caller's view into contentFrame before it looks up the two row containers, then fills
 * them in list order. Tapping a tile passes its FarmItem to the listener and dismisses the dialog.
 */
package com.elverix.gluon.feature.deity.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.common.dialog.FrameDialog;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.service.farmgame.item.FarmItem;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.ViewUtils;
import com.elverix.gluon.feature.farmdata.GameProfile;

import java.util.List;

public final class DeitySwitchDialog extends FrameDialog implements View.OnClickListener {

    private List<FarmItem> deities;
    private LinearLayout topLayout, bottomLayout;
    private int itemWidth;
    private int itemHeight;

    public DeitySwitchDialog(Context context, View view, GameProfile gameProfile, List<FarmItem> list, final OnDeitySelectedListener onDeitySelectedListener) {
        super(context);
        ((FrameLayout) findViewById(R.id.fl_content)).getLayoutParams().height = -1;
        deities = list;
        // The caller's view replaces any existing content and fills the frame in both directions.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        contentFrame.removeAllViews();
        contentFrame.addView(view, layoutParams);
        topLayout = (LinearLayout) findViewById(R.id.llDeityTop);
        bottomLayout = (LinearLayout) findViewById(R.id.llDeityBottom);
        // The tile size is converted to pixels once and reused for every tile and for the
        // half-tile indent of the bottom row.
        itemWidth = (int) DensityUtil.dpToPx(100.0f);
        itemHeight = (int) DensityUtil.dpToPx(160.0f);
        populateItems(context, gameProfile, onDeitySelectedListener);
    }

    public interface OnDeitySelectedListener {
        void onDeitySelected(FarmItem farmItem);
    }

    @Override
    public final void onInitWindow(Context context, Window window) {
        super.onInitWindow(context, window);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // -1 for width and height is MATCH_PARENT, gravity 17 is Gravity.CENTER, and 0.7 dims the
        // screen behind the dialog.
        attributes.width = -1;
        attributes.height = -1;
        attributes.gravity = 17;
        attributes.dimAmount = 0.7f;
        window.setAttributes(attributes);
    }

    @Override
    public final void onClick(View view) {
        view.getId();
    }

    private void populateItems(Context context, GameProfile gameProfile, final OnDeitySelectedListener onDeitySelectedListener) {
        for (int i = 0; i < deities.size(); i++) {
            final FarmItem farmItem = deities.get(i);
            View itemView = ViewUtils.inflate(context, R.layout.dialog_item_switch_deity);
            // The tag holds the item's sortOrder, boxed as an Integer.
            itemView.setTag(Integer.valueOf(farmItem.sortOrder));
            ImageView imageView = (ImageView) itemView.findViewById(R.id.deity_item_icon);
            TextView textView = (TextView) itemView.findViewById(R.id.deity_item_count);
            int countItems = gameProfile.countItems(farmItem.sortOrder);
            // A zero count hides the badge with GONE (8); any other count shows it with VISIBLE
            // (0).
            if (countItems == 0) {
                textView.setVisibility(8);
            } else {
                textView.setVisibility(0);
                textView.setText(String.valueOf(countItems));
            }
            ImageLoader.loadResource(farmItem.stage, imageView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            // Items 0-2, 5 and 6 go in the top row, the rest in the bottom row
            if (i <= 2 || i == 5 || i == 6) {
                // Only the first tile in the top row has no left margin, and each later top tile
                // is 8 dp from its neighbour.
                if (i != 0) {
                    layoutParams.leftMargin = (int) DensityUtil.dpToPx(8.0f);
                }
                topLayout.addView(itemView, layoutParams);
            } else {
                layoutParams.leftMargin = (int) DensityUtil.dpToPx(8.0f);
                // With seven deities the top row holds 0, 1, 2, 5 and 6, and the bottom row holds
                // 3 and 4; tile 3 starts half a tile (50 dp) in, so the bottom row sits between
                // the top tiles.
                if (i == 3) {
                    layoutParams.leftMargin = itemWidth / 2;
                }
                bottomLayout.addView(itemView, layoutParams);
            }
            // Each lambda keeps its own farmItem from this loop pass.
            itemView.setOnClickListener(view -> onItemSelected(onDeitySelectedListener, farmItem, view));
        }
    }

    /**
     * The listener may be null; the dialog is dismissed either way.
     */
    private void onItemSelected(OnDeitySelectedListener onDeitySelectedListener, FarmItem farmItem, View view) {
        if (onDeitySelectedListener != null) {
            onDeitySelectedListener.onDeitySelected(farmItem);
        }
        dismiss();
    }
}

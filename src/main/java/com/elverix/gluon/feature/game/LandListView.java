/*
 * Lays the farm's lands out as LandView tiles inside the frame_layout child, placing each by
 * margins instead of building list rows. setItems reuses the existing tiles when the land count is
 * unchanged and rebuilds all of them otherwise, and every tile gets the click listener set through
 * setListener. landViewSize must be set before setItems, as it sizes every tile and every margin.
 */
package com.elverix.gluon.feature.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.uc.gluon.R;
import com.elverix.framework.list.CommonListView;
import com.elverix.framework.lifecycle.LifecycleCallbacks;

import java.util.ArrayList;
import java.util.List;

public class LandListView extends CommonListView<PlotSlot> {

    private List<LandView> landViews;
    private FrameLayout landParentView;
    private LandView.OnLandClickListener listener;

    private int landViewSize;

    public LandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        landViews = new ArrayList<>(15);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        landParentView = (FrameLayout) findViewById(R.id.frame_layout);
        landParentView.setClipChildren(false);
    }

    public void setListener(LandView.OnLandClickListener listener) {
        this.listener = listener;
    }

    public void setLandViewSize(int size) {
        landViewSize = size;
    }

    public int getLandViewSize() {
        return landViewSize;
    }


    public LifecycleCallbacks getPresenter() {
        return null;
    }

    @Override
    public final boolean onRetry(int loadType) {
        return false;
    }

    /**
     * Returns true only until setItems has built the first tile.
     */
    @Override
    public final boolean startLoopAnimation() {
        return landViews.size() <= 0;
    }

    /**
     * Lands arrive only through setItems; appended items are ignored.
     */
    @Override
    public final void addItems(List<PlotSlot> items) {
        //no need to add items
    }

    public List<LandView> getLandViews() {
        return landViews;
    }

    public FrameLayout getLandParentView() {
        return landParentView;
    }

    // Stage 1 lands sit in a fourth column, the others fill a grid of three columns.
    @Override
    public final void setItems(List<PlotSlot> lands) {
        // With an unchanged count each tile is rebound in order and given fresh layout params, so
        // no views are inflated.
        if (lands.size() == landViews.size()) {
            int index = 0;
            for (PlotSlot land : lands) {
                LandView landView = landViews.get(index);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(landViewSize, landViewSize);
                if (land.stage == 1) {
                    params.leftMargin = landViewSize * 3;
                    // Example with landViewSize 100: a stage 1 land at index 16 goes to left 300,
                    // top 100, while another stage at index 7 goes to left 100, top 200. Stage 1
                    // rows count from index 15, so those lands must sit at positions 15 and up.
                    params.topMargin = landViewSize * (index - 15);
                } else {
                    params.leftMargin = landViewSize * (index % 3);
                    params.topMargin = landViewSize * (index / 3);
                }
                landView.setLayoutParams(params);
                landView.bindLand(land);
                landView.setListener(listener);
                index++;
            }
        } else {
            // A different count discards every tile and inflates one new item_farm_land view per
            // land.
            landViews.clear();
            landParentView.removeAllViews();
            int index = 0;
            for (PlotSlot land : lands) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(landViewSize, landViewSize);
                if (land.stage == 1) {
                    params.leftMargin = landViewSize * 3;
                    params.topMargin = landViewSize * (index - 15);
                } else {
                    params.leftMargin = landViewSize * (index % 3);
                    params.topMargin = landViewSize * (index / 3);
                }
                LandView landView = (LandView) inflate(getContext(), R.layout.item_farm_land, null);
                landView.bindLand(land);
                landView.setListener(listener);
                landViews.add(landView);
                landParentView.addView(landView, params);
                index++;
            }
        }
    }
}

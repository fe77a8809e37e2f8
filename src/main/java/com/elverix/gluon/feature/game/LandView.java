/*
 * Draws one land tile and keeps it in step with its crop. bindLand picks the ground and lock
 * images from the land's active, unlocked and stage flags, shows the buy price, the crop icon or
 * nothing, and moves the progress observer to the crop now on the land. onChanged, fed by that
 * crop's progress, reloads the icon and shows or hides the reap hint. Taps hand the bound land to
 * the listener.
 */
package com.elverix.gluon.feature.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.uc.gluon.R;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.overlay.GuideEvent;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.widgets.FsLandSowTipView;
import com.elverix.gluon.common.widgets.LandSelectView;
import com.elverix.gluon.common.widgets.RipeTipView;
import com.elverix.gluon.feature.farmdata.UserManager;

public class LandView extends FrameLayout implements View.OnClickListener, Observer {

    private ImageView landImage;
    private ImageView goodsImage;
    private ImageView lockImage;

    private LinearLayout buyLayout;
    private TextView priceText;

    private LandSelectView selectView;
    private TextView lockLevelText;
    private RipeTipView ripeTipView;
    FsLandSowTipView sowTipView;
    /**
     * Set by bindLand; null before the first bind, and onClick passes it on as is.
     */
    private PlotSlot land;
    /**
     * Crop whose progress this view observes; compared with land.crop to tell when to switch.
     */
    private CropItem observedCrop;
    private OnLandClickListener listener;

    public LandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        landImage = (ImageView) findViewById(R.id.ivLand);
        goodsImage = (ImageView) findViewById(R.id.iv_goods);
        lockImage = (ImageView) findViewById(R.id.ivLock);
        buyLayout = (LinearLayout) findViewById(R.id.layout_tap_to_buy);
        priceText = (TextView) findViewById(R.id.tv_land_price);
        selectView = (LandSelectView) findViewById(R.id.ivSelectLand);
        lockLevelText = (TextView) findViewById(R.id.tvLockLevel);
        ripeTipView = (RipeTipView) findViewById(R.id.ripeTipView);
        sowTipView = (FsLandSowTipView) findViewById(R.id.fsLandSowTipView);
        setOnClickListener(this);
    }

    public PlotSlot getLand() {
        return land;
    }

    public void setSelectLandVisibility(int visibility) {
        selectView.setVisibility(visibility);
    }

    /**
     * Redraws from the bound land, so bindLand must have run first.
     */
    public final void refresh() {
        bindLand(land);
    }

    public final void bindLand(PlotSlot land) {
        this.land = land;
        if (land.active) {
            // Stage 1 has its own unlocked image; every other stage gets the layout's one back, as
            // a reused view may still show a lock.
            if (land.stage == 1) {
                landImage.setImageResource(R.drawable.land_unlock_fs);
            } else {
                landImage.setImageResource(R.drawable.land_unlock);
            }
            lockImage.setVisibility(GONE);
            lockLevelText.setVisibility(GONE);
            ripeTipView.hideHandHint();
            // An active land that is not yet bought shows its price from GameConfig and no crop.
            if (land.unlocked) {
                buyLayout.setVisibility(GONE);
                if (land.hasCrop()) {
                    goodsImage.setVisibility(VISIBLE);
                    ImageLoader.loadUrlNoPlaceholder(land.crop.getCurrentIcon(), goodsImage);
                    // The hand also needs canReap, so a finished crop on someone else's stage 1
                    // land shows none.
                    if (canReap(land)) {
                        ripeTipView.showHandHint();
                    }
                } else {
                    goodsImage.setVisibility(GONE);

                }
            } else {
                buyLayout.setVisibility(VISIBLE);
                priceText.setText(String.valueOf(GameConfig.getInstance().getLandCost(land.kind)));
                goodsImage.setVisibility(GONE);
            }
        } else {
            // Locked stage 1 lands show no level text; other stages show land.level, such as
            // Lv.12.
            if (land.stage == 1) {
                landImage.setImageResource(R.drawable.land_lock_fs);
                lockImage.setImageResource(R.drawable.land_lock_tip_fs);
                lockLevelText.setVisibility(GONE);
            } else {
                landImage.setImageResource(R.drawable.land_lock);
                lockImage.setImageResource(R.drawable.land_lock_tip);
                lockLevelText.setText("Lv." + land.level);
                lockLevelText.setVisibility(VISIBLE);
            }
            lockImage.setVisibility(VISIBLE);
            buyLayout.setVisibility(GONE);
            goodsImage.setVisibility(GONE);
        }

        // Only the crop now on the land is followed: one that left it, reaped into storage or
        // replaced by a reload, no longer holds this view.
        if (observedCrop != land.crop) {
            if (observedCrop != null) {
                observedCrop.progressLive.removeObserver(this);
            }
            observedCrop = land.crop;
            if (land.hasCrop()) {
                land.crop.observe(this);
            }
        }
    }

    public void setListener(OnLandClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onLandClick(land);
        }
    }

    /**
     * Expects a Float progress value. Reaching 1 is not enough on its own: canReap must also hold,
     * and only then is the EVENT_NAME_CANREAP guide event sent and the hint shown; otherwise the
     * hint is hidden.
     */
    @Override
    public void onChanged(Object newProgress) {
        Float progress = (Float) newProgress;
        if (land == null || land.crop == null) {
            return;
        }

        ImageLoader.loadUrlNoPlaceholder(land.crop.getCurrentIcon(), goodsImage);

        if (progress >= 1 && canReap(land)) {
            GuideManager.getInstance().dispatchEvent(GuideEvent.create("EVENT_NAME_CANREAP"));
            ripeTipView.showHandHint();
        } else {
            ripeTipView.hideHandHint();
        }
    }

    public interface OnLandClickListener {
        void onLandClick(PlotSlot land);
    }


    /**
     * ground.crop must not be null. A complete crop is reapable on any stage 0 land; on other
     * stages only when the current user id equals the land's tag or its label, which
     * Farm.plantCrop sets to the planter.
     */
    private static boolean canReap(PlotSlot ground) {
        if (!ground.crop.isComplete()) {
            return false;
        }
        if (ground.stage == 0) {
            return true;
        }
        return UserManager.getInstance().getUserId().equals(ground.tag)
                || UserManager.getInstance().getUserId().equals(ground.label);
    }
}

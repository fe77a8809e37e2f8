/*
 * Collects optional settings for a warning dialog. When build runs, it applies only the settings
 * that were set, each revealing and filling its part of the dialog, then returns the dialog from
 * the parent's get. Unset markers are null for objects, 0 for resource IDs, false for the badge
 * and -1 for range values, so -1 cannot serve as a real bound. build casts the parent's dialog to
 * WarnDialog, matching what createDialog returns, and get is routed through build so handing out
 * the dialog applies the settings.
 */
package com.elverix.gluon.common.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;

import com.uc.gluon.R;
import com.elverix.gluon.base.ActivityBoundDialog;
import com.elverix.gluon.base.DialogCreator;
import com.elverix.gluon.common.image.ImageLoader;

public final class DialogBuilder extends DialogCreator {
    public String headline;
    public String contentText;
    public String buttonText;
    public int imageRes;
    private String imageUrl;
    public String title;
    public String message;
    private String iconUrl;
    public int bannerRes;
    public String bannerUrl;
    public WarnDialog.WarnConfirmListener clickListener;
    /**
     * All three stay -1 until setSeekRange sets them together; build shows the seek bar only when
     * none is -1.
     */
    private int seekMin = -1;
    private int seekMax = -1;
    private int seekProgress = -1;
    public WarnDialog.ProgressChangeListener leftListener;
    /**
     * All three must be set to show the counter field; the bounds, for example 2 and 8, may be
     * given in either order.
     */
    public int countMax = -1;
    public int countMin = -1;
    public int countValue = -1;
    public WarnDialog.WarnDialogListener rightListener;
    public boolean showBadge = false;

    public DialogBuilder(Context context) {
        super(context);
    }

    /**
     * The lower bound is fixed at 1: setSeekRange(10, 4) gives a range of 1 to 10 starting at 4.
     */
    public final DialogBuilder setSeekRange(int max, int progress) {
        seekMin = 1;
        seekMax = max;
        seekProgress = progress;
        return this;
    }

    public final WarnDialog build() {
        if (title != null) {
            ((WarnDialog) dialog).setTitle(title);
        }
        if (message != null) {
            ((WarnDialog) dialog).setContent(message);
        }
        if (iconUrl != null) {
            final WarnDialog warnDialog = (WarnDialog) dialog;
            ImageLoader.loadUrlNoPlaceholder(iconUrl, warnDialog.closeView);
        }
        if (buttonText != null) {
            ((WarnDialog) dialog).setButtonText(buttonText);
        }
        if (clickListener != null) {
            final WarnDialog warnDialog = (WarnDialog) dialog;
            // The bottom button sends its clicks to the dialog, which holds the listener to call.
            warnDialog.bottomButtonLayout.setOnClickListener(warnDialog);
            warnDialog.confirmListener = clickListener;
        }
        if (imageUrl != null) {
            final WarnDialog warnDialog = (WarnDialog) dialog;
            warnDialog.contentLayout.setVisibility(View.VISIBLE);
            warnDialog.leftImageView.setVisibility(View.VISIBLE);
            ImageLoader.loadUrlNoPlaceholder(imageUrl, warnDialog.leftImageView);
        }
        // 0 means unset, since Android resource IDs are never 0.
        if (imageRes != 0) {
            final WarnDialog warnDialog = (WarnDialog) dialog;
            warnDialog.contentLayout.setVisibility(View.VISIBLE);
            warnDialog.leftImageView.setVisibility(View.VISIBLE);
            ImageLoader.loadResource(imageRes, warnDialog.leftImageView);
        }
        if (headline != null) {
            final WarnDialog warnDialog = (WarnDialog) dialog;
            warnDialog.contentLayout.setVisibility(View.VISIBLE);
            warnDialog.rightTitleView.setVisibility(View.VISIBLE);
            warnDialog.rightLayout.setVisibility(View.VISIBLE);
            warnDialog.rightTitleView.setText(headline);
        }
        if (contentText != null) {
            final WarnDialog warnDialog = (WarnDialog) dialog;
            warnDialog.rightPriceLayout.setVisibility(View.VISIBLE);
            warnDialog.contentLayout.setVisibility(View.VISIBLE);
            warnDialog.rightLayout.setVisibility(View.VISIBLE);
            warnDialog.rightPriceView.setText(contentText);
        }
        if (bannerUrl != null) {
            final WarnDialog warnDialog = (WarnDialog) dialog;
            warnDialog.warnImageLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadUrlNoPlaceholder(bannerUrl, warnDialog.warnImage);
        }
        if (bannerRes != 0) {
            final WarnDialog warnDialog = (WarnDialog) dialog;
            warnDialog.warnImageLayout.setVisibility(View.VISIBLE);
            warnDialog.warnImageLayout.setBackgroundResource(bannerRes);
        }
        if (seekMax != -1 && seekProgress != -1 && seekMin != -1) {
            final WarnDialog warnDialog = (WarnDialog) dialog;
            warnDialog.seekLayout.setVisibility(View.VISIBLE);
            warnDialog.progressOffset = seekMin;
            warnDialog.progressLimit = seekMax;
            // Swapping keeps offset at or below limit, so a max below 1 becomes the lower end.
            if (warnDialog.progressLimit < warnDialog.progressOffset) {
                final int progressLimit = warnDialog.progressLimit;
                warnDialog.progressLimit = warnDialog.progressOffset;
                warnDialog.progressOffset = progressLimit;
            }
            int startProgress = seekProgress;
            // Out-of-range progress falls back to the low end: for 1 to 10, progress 15 starts at
            // 1.
            if (seekProgress < warnDialog.progressOffset || seekProgress > warnDialog.progressLimit) {
                startProgress = warnDialog.progressOffset;
            }
            // SeekBar counts from 0, so it gets the span and the offset-adjusted position: for 1
            // to 10 at 4, that is max 9 and progress 3. A span of 0 would give max 0, so a
            // single-value range shows a full bar of 1 and disables the bar and the left button.
            warnDialog.seekBar.setMax((warnDialog.progressLimit == warnDialog.progressOffset) ? 1 : (warnDialog.progressLimit - warnDialog.progressOffset));
            warnDialog.seekBar.setProgress((warnDialog.progressLimit == warnDialog.progressOffset) ? 1 : (startProgress - warnDialog.progressOffset));
            if (warnDialog.progressLimit == warnDialog.progressOffset) {
                warnDialog.seekBar.setEnabled(false);
                warnDialog.seekLeftButton.setEnabled(false);
            }
            // The thumb gets the absolute value, 4 in that example, not the bar position.
            warnDialog.seekBar.setThumb(new WarnDialog.SeekThumbDrawable(warnDialog.getContext(), startProgress, warnDialog.getContext().getResources(), BitmapFactory.decodeResource(warnDialog.getContext().getResources(), R.drawable.dialog_warn_seekbar_btn_bg)));
        }
        if (countMin != -1 && countMax != -1 && countValue != -1) {
            final WarnDialog warnDialog = (WarnDialog) dialog;
            warnDialog.editLayout.setVisibility(View.VISIBLE);
            warnDialog.minValue = countMin;
            warnDialog.maxValue = countMax;
            if (warnDialog.maxValue < warnDialog.minValue) {
                final int maxValue = warnDialog.maxValue;
                warnDialog.maxValue = warnDialog.minValue;
                warnDialog.minValue = maxValue;
            }
            int startCount;
            // For 2 to 8, a value of 10 is replaced by 2 before being written into the field.
            if (countValue < warnDialog.minValue || countValue > warnDialog.maxValue) {
                startCount = warnDialog.minValue;
            } else {
                startCount = countValue;
            }
            WarnDialog.setTextAndSelectEnd(warnDialog.seedEdit, String.valueOf(startCount));
        }
        if (leftListener != null) {
            ((WarnDialog) dialog).progressListener = leftListener;
        }
        // Only a true flag touches the badge; false leaves it as the dialog has it.
        if (showBadge) {
            final WarnDialog warnDialog = (WarnDialog) dialog;
            if (showBadge) {
                warnDialog.moneyIcon.setVisibility(View.VISIBLE);
            } else {
                warnDialog.moneyIcon.setVisibility(View.GONE);
            }
        }
        if (rightListener != null) {
            ((WarnDialog) dialog).listener = rightListener;
        }
        // super.get is needed because this class's get calls build, so calling get here would
        // recurse without end.
        return (WarnDialog) super.get();
    }

    @Override
    public final ActivityBoundDialog createDialog(final Context context) {
        return new WarnDialog(context);
    }

    @Override
    public final ActivityBoundDialog get() {
        return build();
    }
}

package com.elverix.gluon.common.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;

import com.uc.gluon.R;
import com.elverix.gluon.base.ActivityBoundDialog;
import com.elverix.gluon.base.DialogCreator;
import com.elverix.gluon.common.image.ImageLoader;

/**
 * Builder for a WarnDialog. Each public field is optional; build() applies only the ones that were
 * set (non-null, non-zero, or not -1) and leaves the rest of the dialog's layout as it is.
 */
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
     * -1 means "not set". The seek block in build() runs only when all three seek values differ
     * from -1.
     */
    private int seekMin = -1;
    private int seekMax = -1;
    private int seekProgress = -1;
    public WarnDialog.ProgressChangeListener leftListener;
    /**
     * -1 means "not set" for the count editor as well, so -1 can never be used as a real bound or
     * value.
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
     * The lower bound is always fixed at 1. For example, setSeekRange(10, 4) gives a range of
     * 1..10 starting at 4.
     */
    public final DialogBuilder setSeekRange(int max, int progress) {
        seekMin = 1;
        seekMax = max;
        seekProgress = progress;
        return this;
    }

    /**
     * Applies the configured fields to the WarnDialog from createDialog(), in the order below,
     * then returns it. Every cast here relies on createDialog() always producing a WarnDialog.
     */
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
            final WarnDialog warnDialog2 = (WarnDialog) dialog;
            final WarnDialog.WarnConfirmListener warnConfirmListener = clickListener;
            warnDialog2.bottomButtonLayout.setOnClickListener(warnDialog2);
            warnDialog2.confirmListener = warnConfirmListener;
        }
        if (imageUrl != null) {
            final WarnDialog warnDialog3 = (WarnDialog) dialog;
            final String str2 = imageUrl;
            warnDialog3.contentLayout.setVisibility(View.VISIBLE);
            warnDialog3.leftImageView.setVisibility(View.VISIBLE);
            ImageLoader.loadUrlNoPlaceholder(str2, warnDialog3.leftImageView);
        }
        // imageUrl and imageRes both target leftImageView. When both are set, the resource load is
        // issued second.
        if (imageRes != 0) {
            final WarnDialog warnDialog4 = (WarnDialog) dialog;
            final int res = imageRes;
            warnDialog4.contentLayout.setVisibility(View.VISIBLE);
            warnDialog4.leftImageView.setVisibility(View.VISIBLE);
            ImageLoader.loadResource(res, warnDialog4.leftImageView);
        }
        if (headline != null) {
            final WarnDialog warnDialog5 = (WarnDialog) dialog;
            final String str3 = headline;
            warnDialog5.contentLayout.setVisibility(View.VISIBLE);
            warnDialog5.rightTitleView.setVisibility(View.VISIBLE);
            warnDialog5.rightLayout.setVisibility(View.VISIBLE);
            warnDialog5.rightTitleView.setText(str3);
        }
        if (contentText != null) {
            final WarnDialog warnDialog6 = (WarnDialog) dialog;
            final String warnText = contentText;
            warnDialog6.rightPriceLayout.setVisibility(View.VISIBLE);
            warnDialog6.contentLayout.setVisibility(View.VISIBLE);
            warnDialog6.rightLayout.setVisibility(View.VISIBLE);
            warnDialog6.rightPriceView.setText(warnText);
        }
        if (bannerUrl != null) {
            final WarnDialog warnDialog7 = (WarnDialog) dialog;
            final String str4 = bannerUrl;
            warnDialog7.warnImageLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadUrlNoPlaceholder(str4, warnDialog7.warnImage);
        }
        if (bannerRes != 0) {
            final WarnDialog warnDialog8 = (WarnDialog) dialog;
            final int res2 = bannerRes;
            warnDialog8.warnImageLayout.setVisibility(View.VISIBLE);
            warnDialog8.warnImageLayout.setBackgroundResource(res2);
        }
        // All three values must be set. setSeekRange sets them together, so in practice this runs
        // only after it has been called.
        if (seekMax != -1 && seekProgress != -1 && seekMin != -1) {
            final WarnDialog warnDialog9 = (WarnDialog) dialog;
            final int min = seekMin;
            final int max = seekMax;
            final int progress = seekProgress;
            warnDialog9.seekLayout.setVisibility(View.VISIBLE);
            warnDialog9.progressOffset = min;
            warnDialog9.progressLimit = max;
            // Bounds given in reverse order are swapped. For example, setSeekRange(0, x) becomes
            // offset 0, limit 1.
            if (warnDialog9.progressLimit < warnDialog9.progressOffset) {
                final int progressLimit = warnDialog9.progressLimit;
                warnDialog9.progressLimit = warnDialog9.progressOffset;
                warnDialog9.progressOffset = progressLimit;
            }
            int progress2 = progress;
            // An out-of-range start does not go to the nearest bound; it always resets to the
            // lower bound.
            if (progress < warnDialog9.progressOffset || progress > warnDialog9.progressLimit) {
                progress2 = warnDialog9.progressOffset;
            }
            // The SeekBar works in offsets from the lower bound. With range 1..10 and progress 4,
            // the bar gets max 9 and progress 3. A single-value range such as 1..1 would give max
            // 0, so it uses max 1 and progress 1 and disables the controls.
            warnDialog9.seekBar.setMax((warnDialog9.progressLimit == warnDialog9.progressOffset) ? 1 : (warnDialog9.progressLimit - warnDialog9.progressOffset));
            warnDialog9.seekBar.setProgress((warnDialog9.progressLimit == warnDialog9.progressOffset) ? 1 : (progress2 - warnDialog9.progressOffset));
            if (warnDialog9.progressLimit == warnDialog9.progressOffset) {
                warnDialog9.seekBar.setEnabled(false);
                warnDialog9.seekLeftButton.setEnabled(false);
            }
            // The thumb is given the absolute value (4 in the example above), not the bar-relative
            // one.
            warnDialog9.seekBar.setThumb(new WarnDialog.SeekThumbDrawable(warnDialog9.getContext(), progress2, warnDialog9.getContext().getResources(), BitmapFactory.decodeResource(warnDialog9.getContext().getResources(), R.drawable.dialog_warn_seekbar_btn_bg)));
        }
        // The count editor runs only when min, max and value are all set.
        if (countMin != -1 && countMax != -1 && countValue != -1) {
            final WarnDialog warnDialog10 = (WarnDialog) dialog;
            final int min2 = countMin;
            final int max2 = countMax;
            final int value = countValue;
            warnDialog10.editLayout.setVisibility(View.VISIBLE);
            warnDialog10.minValue = min2;
            warnDialog10.maxValue = max2;
            // Bounds given in reverse order are swapped, as for the seek range.
            if (warnDialog10.maxValue < warnDialog10.minValue) {
                final int maxValue = warnDialog10.maxValue;
                warnDialog10.maxValue = warnDialog10.minValue;
                warnDialog10.minValue = maxValue;
            }
            int minValue;
            // An out-of-range value is replaced by the lower bound, not clamped to the nearest
            // one.
            if (value < warnDialog10.minValue || value > warnDialog10.maxValue) {
                minValue = warnDialog10.minValue;
            } else {
                minValue = value;
            }
            WarnDialog.setTextAndSelectEnd(warnDialog10.seedEdit, String.valueOf(minValue));
        }
        if (leftListener != null) {
            ((WarnDialog) dialog).progressListener = leftListener;
        }
        if (showBadge) {
            final WarnDialog warnDialog11 = (WarnDialog) dialog;
            final boolean showBadge = this.showBadge;
            if (showBadge) {
                warnDialog11.moneyIcon.setVisibility(View.VISIBLE);
            } else {
                warnDialog11.moneyIcon.setVisibility(View.GONE);
            }
        }
        if (rightListener != null) {
            ((WarnDialog) dialog).listener = rightListener;
        }
        // Returns the dialog held by the base creator, after the fields above have been applied to
        // it.
        return (WarnDialog) super.get();
    }

    @Override
    public final ActivityBoundDialog createDialog(final Context context) {
        // Always a WarnDialog. Every cast in build() depends on this.
        return new WarnDialog(context);
    }

    @Override
    public final ActivityBoundDialog get() {
        // Routed through build() so that a caller using get() still gets the configured fields
        // applied.
        return build();
    }
}

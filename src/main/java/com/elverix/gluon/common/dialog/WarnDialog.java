/*
 * Shows a multi-purpose dialog whose inflated layout holds a title, content text, an image area, a
 * seek bar with arrow buttons, a numeric field with minus and plus buttons, an error tip and a
 * bottom confirm button. The seek bar draws its current value on a SeekThumbDrawable thumb and
 * reports that value, shifted by progressOffset, to a ProgressChangeListener. A text watcher
 * validates the numeric field: it clamps the value to maxValue, reports value, overflow and empty
 * input to a WarnDialogListener, and enables or disables the bottom button. onClick routes clicks
 * by view id, and showPaySuccess swaps the content for a success message that closes itself after
 * a delay.
 */
package com.elverix.gluon.common.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.uc.gluon.R;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.widgets.RoundImageView;

public final class WarnDialog extends FrameDialog implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private LinearLayout mainContent;

    private TextView titleView;
    private TextView contentView;
    ImageView closeView;
    private TextView bottomBtnText;
    LinearLayout bottomButtonLayout;
    LinearLayout contentLayout;

    LinearLayout rightLayout;

    RoundImageView leftImageView;
    TextView rightTitleView;
    TextView rightPriceView;
    LinearLayout rightPriceLayout;
    private LinearLayout successLayout;
    private TextView successText;
    private LinearLayout paySuccessLayout;
    private TextView paySuccessTip1;
    private TextView paySuccessTip2;

    FrameLayout warnImageLayout;
    ImageView warnImage;
    private ImageView guideHand;

    SeekBar seekBar;
    /**
     * minValue is what the plus button writes into an empty field. maxValue is the upper limit the
     * text watcher clamps the field to.
     */
    int minValue = 0;
    int maxValue = 0;
    /**
     * The shown and reported seek values are progress + progressOffset; e.g. offset 10 and
     * progress 3 give 13. When progressOffset equals progressLimit, the arrow buttons do nothing.
     */
    int progressOffset = 0;
    int progressLimit = 0;

    ImageView seekLeftButton;
    private ImageView seekRightButton;
    LinearLayout seekLayout;
    ImageView moneyIcon;
    private TextView errorTip;

    LinearLayout editLayout;
    private ImageView editSub;
    private ImageView editAdd;
    public EditText seedEdit;

    /**
     * These listeners are read at event time; listener and progressListener are skipped when null.
     */
    WarnConfirmListener confirmListener;
    WarnDialogListener listener;
    ProgressChangeListener progressListener;

    public WarnDialog(Context context) {
        super(context);
        setContent(getLayoutInflater().inflate(R.layout.dialog_warn, null));
        guideHand = (ImageView) findViewById(R.id.guide_hand);
        mainContent = (LinearLayout) findViewById(R.id.main_content);
        titleView = (TextView) findViewById(R.id.warn_title);
        contentView = (TextView) findViewById(R.id.warn_content);
        closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        bottomBtnText = (TextView) findViewById(R.id.bottom_btn_text);

        bottomButtonLayout = (LinearLayout) findViewById(R.id.bottom_btn_layout);
        leftImageView = (RoundImageView) findViewById(R.id.content_img_left);
        rightTitleView = (TextView) findViewById(R.id.content_title_right);
        rightPriceView = (TextView) findViewById(R.id.content_right_price);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        rightPriceLayout = (LinearLayout) findViewById(R.id.content_right_price_layout);
        rightLayout = (LinearLayout) findViewById(R.id.content_right_layout);
        successLayout = (LinearLayout) findViewById(R.id.success_layout);
        successText = (TextView) findViewById(R.id.success_text);
        paySuccessLayout = (LinearLayout) findViewById(R.id.pay_success_layout);
        paySuccessTip1 = (TextView) findViewById(R.id.pay_success_layout_tip1);
        paySuccessTip2 = (TextView) findViewById(R.id.pay_success_layout_tip2);

        warnImageLayout = findViewById(R.id.warn_image_layout);
        warnImage = findViewById(R.id.warn_image);
        seekBar = findViewById(R.id.seek_bar);
        // The dialog is the seek bar's own listener, so the thumb text and the left arrow follow
        // every progress change, including changes made by the arrow buttons.
        seekBar.setOnSeekBarChangeListener(this);
        seekLeftButton = (ImageView) findViewById(R.id.seek_bar_left_btn);
        seekRightButton = (ImageView) findViewById(R.id.seek_bar_right_btn);
        seekLeftButton.setOnClickListener(this);
        seekRightButton.setOnClickListener(this);
        seekLayout = (LinearLayout) findViewById(R.id.seek_bar_layout);
        moneyIcon = findViewById(R.id.money_icon);
        errorTip = findViewById(R.id.warn_error_tip);
        editLayout = (LinearLayout) findViewById(R.id.edit_bar_layout);
        editSub = (ImageView) findViewById(R.id.edit_sub);
        editSub.setOnClickListener(this);
        editAdd = (ImageView) findViewById(R.id.edit_add);
        editAdd.setOnClickListener(this);
        seedEdit = (EditText) findViewById(R.id.ev_seed_num);
        // Runs after every edit of the numeric field, including the edits made by the plus and
        // minus buttons and by this watcher itself.
        seedEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = seedEdit.getText().toString();
                // overflow, empty and i carry the results of the checks below to the listener
                // calls at the end. An empty field is reported with value 0.
                boolean overflow = false;
                boolean empty = false;
                int i = 0;
                if (TextUtils.isEmpty(content)) {
                    empty = true;
                    editSub.setEnabled(false);
                } else {
                    editSub.setEnabled(true);
                    // Strip a single leading zero
                    if (content.length() > 1 && content.charAt(0) == '0') {
                        // For "007" the substring "07" parses to 7 and the field is rewritten to
                        // "7". That setText re-enters this watcher with "7", and this outer pass
                        // then carries on with 7 as well.
                        i = Integer.valueOf(content.substring(1));
                        seedEdit.setText(String.valueOf(i));
                    }else {
                        i = Integer.valueOf(content);
                    }
                    // Clamp to the maximum
                    if (i > maxValue) {
                        // Example: with maxValue 10, an input of "25" sets the field to "10" with
                        // the caret at the end and flags overflow. The nested pass that this
                        // setText starts sees "10" and reports it without overflow; this pass then
                        // reports 10 as well and calls onOverflow. overflow stays false only if i
                        // is 0, which needs a negative maxValue.
                        overflow = i != 0;
                        setTextAndSelectEnd(seedEdit, String.valueOf(maxValue));
                        i = maxValue;
                    }
                    // The minus button never decrements 0 or 1, so it is disabled at those values.
                    if (i == 0 || i == 1) {
                        editSub.setEnabled(false);

                    }

                }
                // The bottom button is re-enabled first and disabled again below for empty input
                // or 0. It therefore ends up enabled for any non-empty value other than 0.
                dismissIfActive();
                if (listener != null) {
                    // When a listener is set, onValueChanged runs before onOverflow and
                    // onEmptyInput.
                    listener.onValueChanged(WarnDialog.this, i);
                }
                if (overflow && listener != null) {
                    listener.onOverflow(WarnDialog.this);
                }
                if (empty) {

                    isActivityAlive();
                    if (listener != null) {
                        listener.onEmptyInput(WarnDialog.this);
                    }
                }else {
                    if (i == 0) {
                        isActivityAlive();

                    }
                }
            }
        });

    }

    public WarnDialog setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public WarnDialog setContent(String content) {
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(content);
        return this;
    }

    public WarnDialog setButtonText(String text) {
        bottomBtnText.setText(text);
        return this;
    }

    /**
     * Enables the bottom button and shows it at full strength, using the first text color resource
     * and the money icon at alpha 255.
     */
    public WarnDialog dismissIfActive() {
        bottomButtonLayout.setEnabled(true);
        bottomBtnText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FF803214));
        moneyIcon.setImageAlpha(255);
        return this;
    }

    /**
     * Does the reverse of dismissIfActive: it disables the bottom button, switches its text to the
     * other color resource and drops the money icon to alpha 77 of 255.
     */
    public WarnDialog isActivityAlive() {
        bottomBtnText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_4D803214));
        moneyIcon.setImageAlpha(77);

        bottomButtonLayout.setEnabled(false);

        return this;
    }

    public WarnDialog hideErrorTip() {
        errorTip.setVisibility(View.GONE);
        return this;
    }

    public WarnDialog showErrorTip(String tip) {
        errorTip.setVisibility(View.VISIBLE);
        errorTip.setText(tip);
        return this;
    }

    /**
     * setText alone leaves the caret at the start. Moving it to the end lets typing continue after
     * the value.
     */
    static void setTextAndSelectEnd(EditText editText, String text) {
        editText.setText(text);
        editText.setSelection(text.length());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only a SeekThumbDrawable thumb can show the value. With any other thumb, the left arrow
        // state and progressListener are left untouched too.
        if (!(seekBar.getThumb() instanceof SeekThumbDrawable)) {
            return;
        }
        SeekThumbDrawable thumb = (SeekThumbDrawable) seekBar.getThumb();
        if (thumb == null) return;
        thumb.value = progress + progressOffset;
        thumb.invalidateSelf();
        // The left arrow is disabled at progress 0; the right arrow's state is not changed here.
        if (progress == 0) {
            seekLeftButton.setEnabled(false);
        }else {

            seekLeftButton.setEnabled(true);
        }
        if (progressListener != null) {
            // fromUser is false for changes made by setProgress, such as those from the arrow
            // buttons.
            progressListener.onProgressChanged(this, progress + progressOffset, fromUser);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Turns the dialog into a success notice. It hides the guide hand, the bottom button and every
     * child of mainContent, then shows paySuccessLayout. Showing the layout after the loop keeps
     * it visible even if it is one of those children.
     */
    public void showPaySuccess(String tip1, String tip2) {
        guideHand.setVisibility(View.GONE);
        bottomButtonLayout.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
        for (int i = 0; i < mainContent.getChildCount(); i++) {
            if (mainContent.getChildAt(i) != null) {
                mainContent.getChildAt(i).setVisibility(View.GONE);
            }
        }
        paySuccessLayout.setVisibility(View.VISIBLE);
        paySuccessTip1.setText(tip1);
        paySuccessTip2.setText(tip2);



        // Closes the notice after the 1500 delay. The isShowing check makes this do nothing if the
        // dialog was already dismissed.
        MainThreadUtil.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 1500);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            if (isShowing()) {
                dismiss();
            }
        }else if (id == R.id.bottom_btn_layout) {
            confirmListener.onClick(this);
        }else if (id == R.id.seek_bar_left_btn) {
            // The arrows step progress by one within 0..max, and setProgress then calls
            // onProgressChanged, which redraws the thumb.
            if (seekBar.getProgress() == 0 || progressOffset == progressLimit) {
                return;
            }
            seekBar.setProgress(seekBar.getProgress() - 1);
        }else if (id == R.id.seek_bar_right_btn) {
            if (seekBar.getProgress() == seekBar.getMax() || progressOffset == progressLimit) {
                return;
            }
            seekBar.setProgress(seekBar.getProgress() + 1);
        }else if (id == R.id.edit_sub) {
            // Minus lowers values of 2 or more by one (e.g. 5 becomes 4), leaves 0 and 1 as they
            // are and ignores an empty field. The new text then goes through the watcher.
            String content = seedEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            int i = Integer.valueOf(content);
            if (i != 0 && i != 1) {
                setTextAndSelectEnd(seedEdit, "" + (i- 1));
            }
        }else if (id == R.id.edit_add) {
            String content = seedEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                // Plus on an empty field starts at minValue.
                setTextAndSelectEnd(seedEdit, "" + minValue);
                return;
            }
            int i = Integer.valueOf(content) + 1;
            // Past maxValue the raw value is still written; e.g. maxValue 10 and "10" give "11".
            // The watcher then clamps the field back to "10", reports overflow and places the
            // caret itself.
            if (i > maxValue) {
                seedEdit.setText("" + i);
            }else {
                setTextAndSelectEnd(seedEdit, "" + i);
            }

        }
    }


    /**
     * Callbacks from the numeric field's text watcher.
     */
    public interface WarnDialogListener {
        void onValueChanged(WarnDialog dialog, int value);
        void onOverflow(WarnDialog dialog);
        void onEmptyInput(WarnDialog dialog);
    }
    /**
     * value already includes progressOffset.
     */
    public interface ProgressChangeListener {
        void onProgressChanged(WarnDialog dialog, int value, boolean fromUser);
    }
    public interface WarnConfirmListener {
        void onClick(WarnDialog dialog);
    }

    /** Seek bar thumb that draws its current value centered on the bitmap. */
    static final class SeekThumbDrawable extends BitmapDrawable {

        /**
         * width follows the bitmap's aspect ratio, scaled to a height of size pixels.
         */
        private int width;
        private int size;
        /**
         * The number drawn on the thumb. onProgressChanged sets it and then calls invalidateSelf
         * to redraw.
         */
        int value;
        private Paint paint;

        public SeekThumbDrawable(Context context, int value, Resources res, Bitmap bitmap) {
            super(res, bitmap);
            this.value = value;
            // Example: with size 48 px and a bitmap 40 wide and 30 high, width = 48 / 30 * 40 = 64
            // px. The text is bold and white at 8 dp.
            this.size = DensityUtil.dpToPx(context, 16.0F);
            this.width = (int) (size*1.0F / bitmap.getHeight() * bitmap.getWidth());
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(DensityUtil.dpToPx(context, 8.0F));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(Color.WHITE);

        }

        @Override
        public void draw(Canvas canvas) {
            // Draws the bitmap first, then the value on top of it.
            super.draw(canvas);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float textH = metrics.bottom - metrics.top;
            // Computes the baseline that centers the text's full font height within size. With
            // size 48, top -22 and bottom 6, the text is 28 high and y = 48 - 10 - 6 = 32, leaving
            // 10 px above and below.
            float y = size - (size- textH)/2F - metrics.bottom;
            float valueWidth = paint.measureText("" + value);
            // Centers the text horizontally within width, then shifts it by the bounds' origin,
            // since the seek bar places the thumb by setting its bounds.
            float x = (width - valueWidth)/2F;
            Rect bounds = getBounds();
            canvas.drawText("" + value,  x + bounds.left, y + bounds.top, paint);

        }

        /**
         * Reports the scaled thumb size rather than the bitmap's own, so the seek bar sizes the
         * thumb to size by width.
         */
        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }
    }
}

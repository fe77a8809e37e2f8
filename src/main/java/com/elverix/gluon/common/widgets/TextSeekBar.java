/*
 * A stepper made of a seek bar between a minus button on the left and a plus button on the right,
 * whose thumb shows the value as text such as 4/10. Drags and button taps both change the seek
 * bar's progress. onProgressChanged then redraws the thumb text and enables the minus button only
 * above zero. The range starts at 0 to 10 with a value of 4.
 */
package com.elverix.gluon.common.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.uc.gluon.R;
import com.elverix.gluon.common.util.DensityUtil;

import java.lang.reflect.Field;

public class TextSeekBar extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public ImageView subButton,addButton;
    public SeekBar seekBar;
    /**
     * 24 dp, which is narrower than the 40 dp side margins given to the seek bar, so each button
     * fits in the gap beside it.
     */
    private int buttonSize = (int) DensityUtil.dpToPx(24);


    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar = new SeekBar(getContext());
            // setSplitTrack exists only from Lollipop on; turning it off draws the track straight
            // through behind the thumb.
            seekBar.setSplitTrack(false);
        } else {
            seekBar = new SeekBar(getContext());
        }

        seekBar.setBackground(null);
        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_drawable));
        seekBar.setThumb(new TextThumbDrawable(getContext(), "0",
                getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.dialog_warn_seekbar_btn_bg)));
        setMaxMinHeight(seekBar);

        //监听拖动
        seekBar.setOnSeekBarChangeListener(this);
        // Side padding leaves room for the thumb at both ends of the track.
        seekBar.setPadding((int) DensityUtil.dpToPx(18), 0, (int) DensityUtil.dpToPx(18), 0);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) DensityUtil.dpToPx(40);
        lp.rightMargin = (int) DensityUtil.dpToPx(40);
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(seekBar, lp);

        subButton = new ImageView(getContext());
        subButton.setImageResource(R.drawable.selector_sub_btn);
        subButton.setOnClickListener(this);
        addButton = new ImageView(getContext());
        addButton.setImageResource(R.drawable.dialog_warn_seekbar_add);
        addButton.setOnClickListener(this);

        lp = new LayoutParams(buttonSize, buttonSize);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        addView(subButton, lp);
        lp = new LayoutParams(buttonSize, buttonSize);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        addView(addButton, lp);

        setMax(10);
        // This change fires onProgressChanged, which replaces the thumb's initial text 0 with
        // 4/10.
        setProgress(4);
    }


    public int getProgress(){
        return seekBar.getProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (!(seekBar.getThumb() instanceof TextThumbDrawable))
            return;
        TextThumbDrawable textThumb = (TextThumbDrawable) seekBar.getThumb();
        if (textThumb == null)
            return;
        // For example, progress 3 with max 10 gives 3/10.
        textThumb.text = "" + progress + "/" + seekBar.getMax();
        textThumb.invalidateSelf();

        if (progress == 0) {
            subButton.setEnabled(false);
        } else {
            subButton.setEnabled(true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        if (v == subButton) {
            if (seekBar.getProgress() > 0)
                seekBar.setProgress(seekBar.getProgress() - 1);
            // The minus button is disabled at 0; the plus button is never disabled, and its clicks
            // are simply ignored at max.
            if (seekBar.getProgress() == 0) {
                subButton.setEnabled(false);
            } else {
                subButton.setEnabled(true);
            }
        }
        if (v == addButton) {
            if (seekBar.getProgress() < seekBar.getMax())
                seekBar.setProgress(seekBar.getProgress() + 1);
        }
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setProgress(int p) {
        seekBar.setProgress(p);
    }

    private void setMaxMinHeight(SeekBar seekBar) {
        try {
            seekBar.setMinimumHeight((int) DensityUtil.dpToPx(6));
            // Two superclasses up from SeekBar is ProgressBar; its mMaxHeight is set to 6 dp so
            // the track is no thicker than that. On any failure the stack trace is printed and the
            // default height stays.
            Field mMaxHeight = seekBar.getClass().getSuperclass().getSuperclass().getDeclaredField("mMaxHeight"); // 获取父类的属性
            mMaxHeight.setAccessible(true);
            mMaxHeight.set(seekBar, (int) DensityUtil.dpToPx(6)); // 设置mMaxHeight属性的值
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static final class TextThumbDrawable extends BitmapDrawable {

        String text;

        private Paint paint;
        private int width;
        private int height;

        public TextThumbDrawable(Context context, String text, Resources res,
                                 Bitmap bitmap) {
            super(res, bitmap);
            this.text = text;
            this.height = DensityUtil.dpToPx(context, 18);
            // The width keeps the bitmap's aspect ratio at the 18 dp height: a 120x80 px bitmap
            // with a height of 54 px gives 54 / 80 * 120 = 81 px.
            this.width = (int) (height * 1f / bitmap.getHeight() * bitmap.getWidth());

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(DensityUtil.dpToPx(context, 10));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(Color.WHITE);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float fontHeight = fm.bottom - fm.top;
            // This baseline centres the text vertically within the thumb height: with height 54,
            // top -30 and bottom 8, fontHeight is 38 and y is 54 - 8 - 8 = 38.
            float y = (float) (height - (height - fontHeight) / 2 - fm.bottom);
            float textWidth = paint.measureText(text);
            // This horizontal offset centres the text over the thumb width and is added to the
            // bounds' left edge when drawing.
            float x = (float) ((width - textWidth) / 2);
            Rect rect = getBounds();
            canvas.drawText(text, rect.left + x, y, paint); // 画文本文字
        }

        @Override
        public int getIntrinsicHeight() {
            // The seek bar sizes the thumb from this reported intrinsic size, not from the
            // bitmap's own size.
            return this.height;
        }

        @Override
        public int getIntrinsicWidth() {
            return this.width;
        }
    }
}

/*
 * A title bar with an optional back arrow at the left and a bold centred title, both as tall as
 * the title_height dimension. Layout attributes choose the title text and whether the back button
 * is built. The public setters then change the title text and alpha or attach a back click
 * listener.
 */
package com.elverix.gluon.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.ResourceUtils;

public class SimpleTitleLayout extends ImmerseFrameLayout {

    private String title;
    private boolean showBackButton = true;
    private AppCompatImageView backButton;
    private int titleHeight;

    private TextView titleView;

    public SimpleTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs, (byte) 0);
        if (null != attrs) {
            TypedArray ta = getContext().obtainStyledAttributes(
                    attrs, R.styleable.SimpleTitleLayout);
            title = ta.getString(1);
            // Defaults to true, so the back button appears unless the layout turns it off.
            showBackButton = ta.getBoolean(0, true);
            ta.recycle();
        }
        setBackgroundColor(ResourceUtils.getColorById(R.color.title));
        titleHeight = (int) ResourceUtils.getDimensionById(R.dimen.title_height);
        if (showBackButton) {
            backButton = new AppCompatImageView(context);
            backButton.setId(R.id.iv_back_id);
            // The button is square, one title height on each side; with 10 dp padding the arrow
            // image sits in the inner area.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(titleHeight, titleHeight);
            backButton.setImageDrawable(GluonApplication.instance.getResources()
                    .getDrawable(R.drawable.ic_back));
            int spacing = (int) DensityUtil.dpToPx(10);
            backButton.setPadding(spacing, spacing, spacing, spacing);
            // With no gravity set, FrameLayout places the button at the top-left, 2 dp from the
            // left edge.
            lp.leftMargin = (int) DensityUtil.dpToPx(2);
            addView(backButton, lp);
        }
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight);
        titleView = new TextView(context);
        titleView.setText(title);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionById(R.dimen.text_title));
        titleView.setTextColor(ResourceUtils.getColorById(R.color.black));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setGravity(Gravity.CENTER);
        lp2.gravity = Gravity.CENTER;
        addView(titleView, lp2);
    }

    public void setTitleAlpha(float alpha) {
        titleView.setAlpha(alpha);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setBackClickListener(View.OnClickListener onClickListener) {
        // Does nothing when the layout turned the back button off, since the button was never
        // created.
        if (backButton != null) {
            backButton.setOnClickListener(onClickListener);
        }
    }
}

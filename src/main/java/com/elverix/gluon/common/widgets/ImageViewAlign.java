/*
 * An ImageView that, in MATRIX scale type, scales its drawable to the view's width and anchors it
 * at the bottom edge, so a taller image is cut off at the top and a shorter one leaves space above
 * it.
 */
package com.elverix.gluon.common.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewAlign extends AppCompatImageView {
    public ImageViewAlign(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Recomputed on every frame change so the matrix follows the new size; other scale types
        // are left alone.
        boolean result = super.setFrame(l, t, r, b);
        if (getScaleType() == ScaleType.MATRIX && getDrawable() != null) {
            Matrix matrix = getImageMatrix();
            matrix.reset();
            float assignedHeight = (float) getHeight();
            float displayWidth = (float) getWidth();
            float imgOrgHeight = (float) getDrawable().getIntrinsicHeight();
            float imgOrgWidth = (float) getDrawable().getIntrinsicWidth();
            // Example: a 500x800 drawable in a 1000x1200 view is moved down 1200-800=400 so its
            // bottom sits at 1200, then scaled 2x about (0, 1200) to 1000x1600 with its top at
            // -400, so its top 400 px are cut off.
            float scale = displayWidth / imgOrgWidth;
            matrix.postTranslate(0, assignedHeight - imgOrgHeight);
            matrix.postScale(scale, scale, 0, assignedHeight);
            setImageMatrix(matrix);
        }
        return result;
    }
}

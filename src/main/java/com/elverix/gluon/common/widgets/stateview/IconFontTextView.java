/*
 * Text view that renders with the iconfont.ttf asset typeface. The first construction loads the
 * font from the application's assets into TypefaceHolder, and every later view reuses that cached
 * typeface instead of reading the asset again.
 */
package com.elverix.gluon.common.widgets.stateview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.util.TypefaceHolder;

public class IconFontTextView extends AppCompatTextView {

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TypefaceHolder.typeface == null) {
            TypefaceHolder.typeface = Typeface.createFromAsset(GluonApplication.instance.getAssets(), "iconfont.ttf");
        }
        setTypeface(TypefaceHolder.typeface);
    }
}

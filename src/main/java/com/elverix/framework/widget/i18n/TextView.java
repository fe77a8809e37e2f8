/*
 * Text view that keeps the resource ids behind its text and hint, and registers its state with the
 * language manager as a weak listener. When drawing, it centres the text and its left drawable
 * horizontally as one block.
 */
package com.elverix.framework.widget.i18n;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.ref.WeakReference;

public class TextView extends AppCompatTextView {
    TextState state = new TextState();

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TextState textState = this.state;
        textState.textView = this;
        textState.context = getContext();
        if (attrs != null) {
            // Resource ids are written as "@<id>" in the raw attribute value
            String attrText = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
            // The length check skips a bare "@"; literal text such as "Hello" fails to parse and
            // leaves the id at 0.
            if (attrText != null && attrText.length() >= 2) {
                try {
                    textState.textResId = Integer.parseInt(attrText.substring(1));
                } catch (NumberFormatException e) {
                }
            }
            String attrHint = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
            if (attrHint != null && attrHint.length() >= 2) {
                try {
                    textState.hintResId = Integer.parseInt(attrHint.substring(1));
                } catch (NumberFormatException e2) {
                }
            }
        }
        // Only a weak reference is added, so the manager's list does not keep this state alive.
        LanguageManager.Holder.instance.listeners.add(new WeakReference(textState));
    }

    public void setTextById(int textId) {
        TextState textState = this.state;
        textState.textResId = textId;
        textState.textView.setText(textId);
    }

    public void setTextWithString(String text) {
        TextState textState = this.state;
        // Zero marks the text as a plain string with no resource behind it.
        textState.textResId = 0;
        textState.textView.setText(text);
    }

    @Override // android.widget.TextView, android.view.View
    protected void onDraw(Canvas canvas) {
        // Index 0 is the left compound drawable; without one, drawing is unchanged.
        Drawable drawable = getCompoundDrawables()[0];
        if (drawable != null) {
            float textWidth = getPaint().measureText(getText().toString());
            int compoundDrawablePadding = getCompoundDrawablePadding();
            float contentWidth = textWidth + drawable.getIntrinsicWidth() + compoundDrawablePadding;
            // Shifts right by half the spare width, e.g. view width 300 and content 200 shift by
            // 50.
            canvas.translate((getWidth() - contentWidth) / 2.0f, 0.0f);
        }
        super.onDraw(canvas);
    }
}

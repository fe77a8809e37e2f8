/*
 * An EditText that reports each release of the back key, seen before the input method handles it,
 * to an optional listener, for example to react when back closes the soft keyboard.
 */
package com.elverix.gluon.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class KeyboardEditText extends AppCompatEditText {

    private OnKeyHideListener keyHideListener;

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
            // The default handling runs first, but its return value is ignored and false is
            // returned, so the key still goes on to the input method.
            super.onKeyPreIme(keyCode, event);
            if (null != keyHideListener) {
                keyHideListener.onKeyHide(keyCode, event);
            }
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnKeyHideListener {
        void onKeyHide(int keyCode, KeyEvent event);
    }

    /**
     * Passing null removes the listener.
     */
    public void setOnKeyBoardHideListener(OnKeyHideListener l) {
        keyHideListener = l;
    }
}

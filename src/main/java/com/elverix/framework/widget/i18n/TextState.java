/*
 * Per-view holder of text and hint resource ids and owning view.
 */
package com.elverix.framework.widget.i18n;

import android.content.Context;

public final class TextState {
    int textResId;
    int hintResId;
    Context context;
    android.widget.TextView textView;
}

/*
 * A WebView created on a context derived from the given one with an empty Configuration override,
 * not on the given context itself.
 */
package com.elverix.gluon.common.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(context.createConfigurationContext(new Configuration()), attrs);
    }
}

/*
 * A page that shows a web address under a title bar in a WebView. The activity sets url after
 * construction, and onCreateContent loads it. The client then updates url each time a page starts
 * loading. The back button calls dispatchBack, so the back listener that was set decides what
 * happens.
 */
package com.elverix.gluon.feature.h5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uc.gluon.R;
import com.elverix.gluon.base.PageDelegate;
import com.elverix.gluon.common.widgets.SimpleTitleLayout;

public final class H5Page extends PageDelegate {

    private View rootView;
    private WebView webView;
    SimpleTitleLayout titleLayout;

    String url;

    public H5Page(Context context) {
        rootView = View.inflate(context, R.layout.layout_h5, null);

        titleLayout = rootView.findViewById(R.id.title_view_container);
        titleLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBack();
            }
        });
        webView = rootView.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Text is scaled to 200 percent, on top of the wide viewport and overview mode that fit
        // the page to the screen width.
        settings.setTextZoom(200);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new H5WebViewClient());
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        if (!TextUtils.isEmpty(url)) {
            // Local log pages are given as plain file paths
            if (url.endsWith("_log.html") && url.contains("gluonlog")) {
                webView.loadUrl("file://" + url);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onStartContent() {

    }

    @Override
    public void onStopContent() {

    }

    @Override
    public void onDestroyContent() {

    }

    final class H5WebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            // Redirects and followed links overwrite url, so it holds the latest started page
            // rather than the one first given.
            H5Page.this.url = url;
        }
    }
}

/*
 * A pull-to-refresh container that switches between its list content and overlay views for the
 * loading, empty and error states; each overlay is inflated lazily. Subclasses supply four things:
 * setItems and addItems for data, startLoopAnimation to choose between overlays and the refresh
 * spinner or a toast, and onRetry to report whether a reload began. Overlay layouts come from XML
 * attributes or setters. Each overlay is inflated once, added as a child and raised with
 * bringChildToFront when shown. The cancelPullRefresh flag controls both the refresh listener and
 * touch interception.
 */
package com.elverix.framework.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.elverix.framework.R;
import com.elverix.framework.widget.PullToRefreshLayout;

import java.util.List;

public abstract class CommonListView<T> extends PullToRefreshLayout {
    protected int errorViewLayout = R.layout.view_default_error;

    protected int emptyViewLayout = R.layout.view_default_empty;

    protected int loadingViewLayout = R.layout.view_default_loading;

    protected View emptyView;

    protected View errorView;

    protected View loadingView2;

    /**
     * When true, pull-to-refresh is active: touches are intercepted by the parent and a refresh
     * listener is installed. Defaults to false.
     */
    protected boolean cancelPullRefresh = false;

    public CommonListView(Context context) {
        super(context);
    }

    /**
     * Reads the three overlay layout ids and the pull flag from the AbstractCommonListView
     * styleable. Missing attributes fall back to the default layouts and false.
     */
    public CommonListView(Context context, AttributeSet attrs, byte b) {
        super(context, attrs, (byte) 0);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AbstractCommonListView, 0, 0);
        try {
            errorViewLayout = a.getResourceId(R.styleable.AbstractCommonListView_errorViewLayout, R.layout.view_default_error);
            emptyViewLayout = a.getResourceId(R.styleable.AbstractCommonListView_emptyViewLayout, R.layout.view_default_empty);
            loadingViewLayout = a.getResourceId(R.styleable.AbstractCommonListView_loadingViewLayout
                    , R.layout.view_default_loading);
            cancelPullRefresh = a.getBoolean(R.styleable.AbstractCommonListView_canPullRefresh, false);
        } finally {
            // Done in finally so the TypedArray is returned even if an attribute lookup throws.
            a.recycle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With pull-to-refresh off, no touch is ever intercepted, so children receive every event
        // and the swipe gesture cannot start.
        if (cancelPullRefresh) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    public CommonListView(Context context, AttributeSet attrs) {
        this(context, attrs, (byte) 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The listener is installed here because the flag read in the constructor only sets the
        // field.
        if (cancelPullRefresh) {
            setCancelPullRefresh(true);
        }
        errorView = null;
        // After inflation the view starts in the loading state, shown either as an overlay or as
        // the spinner.
        showLoadingView();
    }

    /**
     * Clearing the cached view makes the next showError inflate the new layout.
     */
    public void setErrorViewLayout(int layout) {
        this.errorViewLayout = layout;
        this.errorView = null;
    }

    public void setEmptyViewLayout(int layout) {
        this.emptyViewLayout = layout;
        emptyView = null;
    }

    public void setLoadingViewLayout(int layout) {
        this.loadingViewLayout = layout;
        loadingView2 = null;
    }

    public void setCancelPullRefresh(boolean cancelPullRefresh) {
        this.cancelPullRefresh = cancelPullRefresh;
        if (this.cancelPullRefresh) {
            // A pull gesture calls onRetry with mode 1, while retry buttons pass 0. A false result
            // means no reload began, so the spinner is stopped at once.
            setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    if (!onRetry(1)) {
                        CommonListView.this.setRefreshing(false);
                    }
                }
            });
        } else {
            setOnRefreshListener(null);
        }
    }


    /**
     * Hides the empty and loading states first so that only the error is visible.
     */
    public final void showErrorMessage(String message) {
        hideEmptyView();
        hideLoadingView();
        showError(0, message);
    }


    public void setData(List<T> items) {
        setItems(items);
        hideLoadingView();
        hideErrorView();
        hideEmptyView();
        // When startLoopAnimation returns true, the empty overlay is shown over the new items.
        // Otherwise every overlay stays hidden.
        if (startLoopAnimation()) {
            resetState();
        } else {
            hideEmptyView();
        }
    }

    /**
     * Same overlay handling as setData, but items are appended through addItems instead of
     * replaced.
     */
    public void appendData(List<T> items) {
        addItems(items);

        hideLoadingView();
        hideErrorView();
        hideEmptyView();
        if (startLoopAnimation()) {
            resetState();
        } else {
            hideEmptyView();
        }
    }

    abstract protected void setItems(List<T> items);

    abstract protected void addItems(List<T> items);

    /**
     * Selects the presentation: true uses the inflated overlays and shows the empty overlay after
     * data is set; false uses the refresh spinner and a toast for errors.
     */
    abstract protected boolean startLoopAnimation();

    /**
     * Returns true when a reload was started. mode is 1 for pull-to-refresh and 0 for a retry
     * button.
     */
    abstract protected boolean onRetry(int mode);

    protected void resetState() {
        if (this.emptyView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with this as parent but not attached, so it gets this container's layout
            // params, then added explicitly.
            this.emptyView = inflater.inflate(emptyViewLayout, this, false);
            this.addView(emptyView);
            // The retry button is optional in the empty layout.
            View retryBtn = emptyView.findViewById(R.id.bt_retry);
            if (retryBtn != null) {
                retryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (onRetry(0)) {
                            showLoadingView();
                        }
                    }
                });
            }
        }
        emptyView.setVisibility(VISIBLE);
        // Raised so it draws above the list and any other overlay.
        bringChildToFront(emptyView);
        hideErrorView();
    }

    protected final void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    protected final void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    protected void showLoadingView() {
        // With overlays enabled, the loading view is inflated once and raised. Otherwise the
        // built-in refresh spinner is used.
        if (startLoopAnimation()) {
            if (loadingView2 == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                loadingView2 = inflater.inflate(loadingViewLayout, this, false);
                this.addView(loadingView2);
            }
            bringChildToFront(loadingView2);
            loadingView2.setVisibility(VISIBLE);
        } else {
            setRefreshing(true);
        }
    }

    protected void hideLoadingView() {
        if (loadingView2 != null) {
            loadingView2.setVisibility(View.GONE);
        }
        // Stops the spinner in both modes, since showLoadingView may have started it.
        setRefreshing(false);
    }

    protected void showError(final int errorCode, String message) {
        if (startLoopAnimation()) {
            if (errorView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                errorView = inflater.inflate(errorViewLayout, this, false);
                this.addView(errorView);
                // Unlike the empty layout, the error layout must contain a bt_retry view, because
                // this lookup is dereferenced directly.
                errorView.findViewById(R.id.bt_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (onRetry(0)) {
                            // A started retry replaces the error overlay with the loading state.
                            errorView.setVisibility(View.GONE);
                            showLoadingView();
                        }
                    }
                });
            }
            bringChildToFront(errorView);
            errorView.setVisibility(VISIBLE);
        } else {
            // Without overlays, errors appear only as a short toast carrying the message.
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Shows the worship history as a vertical RecyclerView inside CommonListView's loading, empty and
 * error state handling. The constructor wires a BlessingAdapter to this view's records list and
 * opens in the loading state. setItems and addItems edit that list in place and then notify the
 * adapter. Tapping a row opens a BlessingCardDialog when GameConfig knows the record's deity.
 * Retries are handed to a ViewCallback set by the presenter, and the loading, empty and error
 * views get a white background after the base class shows them.
 */
package com.elverix.gluon.feature.deity.blessing;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.lifecycle.LifecycleCallbacks;
import com.elverix.framework.list.CommonListView;
import com.elverix.gluon.common.service.farmgame.item.FarmItem;
import com.elverix.gluon.common.util.ResourceUtils;
import com.elverix.gluon.feature.game.GameConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 供奉历史列表视图
 */
public final class BlessingListView extends CommonListView<BlessingData> {

    private BlessingAdapter adapter;
    /**
     * The adapter holds this same list object, so it must be changed in place and never replaced,
     * or the adapter would stop seeing updates.
     */
    private List<BlessingData> records = new ArrayList<>();
    private ViewCallback viewCallback;

    public BlessingListView(Context context) {
        super(context);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        addView(recyclerView);
        this.adapter = new BlessingAdapter(records);
        adapter.itemClickListener = item -> showDetail(context, item);
        recyclerView.setAdapter(adapter);

        setEmptyViewLayout(R.layout.state_common_empty);
        setErrorViewLayout(R.layout.state_common_error);
        setLoadingViewLayout(R.layout.state_common_loading);
        // The view stays in the loading state until the presenter delivers data or an error.
        showLoadingView();
    }

    private static void showDetail(Context context, BlessingData item) {
        FarmItem deity = GameConfig.getInstance().getDeity(item.content.id);
        // A record whose deity id GameConfig does not know opens no dialog.
        if (deity != null) {
            new BlessingCardDialog(context, item, deity).show();
        }
    }

    public final void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public final LifecycleCallbacks getPresenter() {
        return null;
    }

    @Override
    public final void setData(List<BlessingData> items) {
        super.setData(items);
    }

    @Override
    public final void appendData(List<BlessingData> items) {
        super.appendData(items);
    }

    @Override
    public final void setItems(List<BlessingData> items) {
        // Clears and refills the shared list, then notifyDataSetChanged rebinds every row.
        records.clear();
        records.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void addItems(List<BlessingData> items) {
        // Appends to the existing records, so rows loaded earlier stay in place.
        records.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public final void showNetworkError() {
        super.showErrorMessage(getResources().getString(R.string.network_error));
    }

    @Override
    public final boolean startLoopAnimation() {
        return records.isEmpty();
    }

    @Override
    public final void showLoadingView() {
        super.showLoadingView();
        // The base class may not have created the loading view, so the null check comes before it
        // is recoloured.
        if (loadingView2 != null) {
            loadingView2.setBackgroundColor(ResourceUtils.getColorById(R.color.white));
        }
    }


    @Override
    public final boolean onRetry(int error) {
        // With no callback set, the retry is reported as not handled.
        if (viewCallback != null) {
            return viewCallback.reload();
        }
        return false;
    }

    @Override
    public final void resetState() {
        super.resetState();
        // resetState is also the presenter's fallback for empty or unparsable responses, so the
        // empty view shown then gets a white background as well.
        if (emptyView != null) {
            emptyView.setBackgroundColor(ResourceUtils.getColorById(R.color.white));
        }
    }

    @Override
    public final void showError(int errorCode, String errorMessage) {
        super.showError(errorCode, errorMessage);
        if (errorView != null) {
            errorView.setBackgroundColor(ResourceUtils.getColorById(R.color.white));
        }
    }

    interface ViewCallback {

        boolean reload();

    }

}

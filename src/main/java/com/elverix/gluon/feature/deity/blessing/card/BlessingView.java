/*
 * Shows the card screen as a RecyclerView backed by CardAdapter, inside a list view that has
 * loading, empty and error states. It forwards adapter clicks to the presenter through
 * ViewCallback. A prize-group click requests an exchange, and a single card click opens its info
 * dialog. A card-group click asks for a prize draw only when the group is complete. The presenter
 * pushes data with showCards and errors with showNetworkError, and removes claimed prize groups
 * through exchangeCards.
 */
package com.elverix.gluon.feature.deity.blessing.card;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.list.CommonListView;
import com.elverix.framework.lifecycle.LifecycleCallbacks;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.dialog.DialogFactory;
import com.elverix.gluon.common.dialog.LoadingDialog;
import com.elverix.gluon.common.util.ResourceUtils;

import java.util.List;

public final class BlessingView extends CommonListView<List<Card>> {
    /**
     * The presenter. It is null-checked before every use in this class and read directly by the
     * presenter after a draw.
     */
    ViewCallback viewCallback;
    private CardAdapter adapter;
    private LoadingDialog loadingDialog;

    public BlessingView(Context context) {
        super(context);
        RecyclerView view = new RecyclerView(context);
        view.setLayoutManager(new LinearLayoutManager(context));
        view.setHasFixedSize(true);
        addView(view);
        adapter = new CardAdapter();
        adapter.listener = new CardAdapter.CardAdapterListener() {
            @Override
            public void onPrizeGroupClick(List<Prize> prizes) {
                if (viewCallback != null) {
                    viewCallback.onExchange(prizes);
                }
            }

            @Override
            public void onCardGroupClick(List<Card> cards) {
                if (viewCallback != null) {
                    // A group counts as complete only if no card has a count of 0. Counts [2,1,3]
                    // trigger a draw; [2,0,3] do nothing.
                    boolean allCardsCollected = true;
                    for (Card card : cards) {
                        if (card.count == 0) {
                            allCardsCollected = false;
                        }
                    }
                    if (allCardsCollected) {
                        // Every card in a group shares one type, and groups from the presenter are
                        // never empty, so the first card's type names the whole group.
                        viewCallback.onDrawPrize(cards.get(0).type);
                    }
                }
            }

            @Override
            public void onCardClick(Card card) {
                // The info dialog opens whether or not the card is owned.
                CardInfoDialog dialog = new CardInfoDialog(context, card);
                dialog.show();
            }
        };
        view.setAdapter(adapter);
        // A separate modal dialog that covers draw and exchange requests. It is built on the
        // current tracked activity and can be cancelled with back.
        loadingDialog = (LoadingDialog) DialogFactory.newLoadingBuilder(ActivityTracker.instance.getCurrentActivity())
                .setBackCancelable(true).get();

        setEmptyViewLayout(R.layout.state_common_empty);
        setErrorViewLayout(R.layout.state_common_error);
        setLoadingViewLayout(R.layout.state_common_loading);
        // The view stays in the loading state until the presenter calls showCards or
        // showNetworkError.
        showLoadingView();
    }

    /**
     * Left empty because the adapter's data arrives through showCards instead.
     */
    @Override
    public void setItems(List<List<Card>> pageData) {

    }

    @Override
    public void addItems(List<List<Card>> items) {

    }

    @Override
    public boolean onRetry(int errorType) {
        // With no presenter attached, the retry is reported as not handled.
        if (viewCallback != null) {
            return viewCallback.onLoadingRequested();
        }
        return false;
    }

    @Override
    public boolean startLoopAnimation() {
        return false;
    }

    public void showCards(List<List<Prize>> prizes, List<List<Card>> cards) {
        // The adapter is fed directly, and setData hands the card groups to the base class for its
        // state handling.
        adapter.prizeGroups = prizes;
        adapter.cardGroups = cards;
        adapter.notifyDataSetChanged();
        super.setData(cards);
    }

    public void showNetworkError() {
        super.showErrorMessage(getResources().getString(R.string.network_error));
    }

    public LifecycleCallbacks getPresenter() {
        return null;
    }

    @Override
    public void showLoadingView() {
        super.showLoadingView();
        // Each state view gets a white background after the base class shows it.
        if (loadingView2 != null) {
            loadingView2.setBackgroundColor(ResourceUtils.getColorById(R.color.white));
        }
    }

    @Override
    public void resetState() {
        super.resetState();
        if (emptyView != null) {
            emptyView.setBackgroundColor(ResourceUtils.getColorById(R.color.white));
        }
    }

    @Override
    public void showError(int errorType, String toastMsg) {
        super.showError(errorType, toastMsg);
        if (errorView != null) {
            errorView.setBackgroundColor(ResourceUtils.getColorById(R.color.white));
        }
    }

    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void showLoading() {
        // The isShowing checks make showing and hiding safe to call repeatedly.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void exchangeCards(boolean result, String prizeId) {
        // A failed exchange leaves the prize groups as they were.
        if (result) {
            adapter.removeByPrizeId(prizeId);
        }
    }

    interface ViewCallback {
        boolean onLoadingRequested();
        void onDrawPrize(int type);
        void onExchange(List<Prize> prizes);
    }
}

/*
 * Turns the shared moments presenter into the user's own profile page. It creates a MePresenter
 * around a new MeHeaderView, inserts that header above the moment list on create, hides the title
 * and shows the visitor view. Every lifecycle callback runs the superclass step first and then
 * forwards to MePresenter. As a result, the header reloads the profile and status bar on start and
 * stops reacting to scrolls on stop.
 */
package com.elverix.gluon.feature.me;

import android.os.Bundle;
import android.view.View;

import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.moments.MomentPost;
import com.elverix.gluon.feature.moments.MomentPresenter;
import com.elverix.gluon.feature.moments.MomentsView;

public final class MeMomentsPage extends MomentPresenter {
    public MomentsView momentsView;
    private MePresenter presenter;

    public MeMomentsPage(MomentsView momentListView) {
        super(momentListView, 0);
        this.momentsView = momentListView;
        // The header is built from the moments view's context, which must be an Activity for
        // MeHeaderView's casts to work.
        this.presenter = new MePresenter(new MeHeaderView(momentListView.getContext()));
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        presenter.onCreateContent(savedInstanceState);
        // presenter.header is reachable because MePresenter and this class share a package.
        momentsView.getMomentListView().addHeaderView(presenter.header);
        momentsView.hideTitle();
        momentsView.setVisitorViewVisibility(View.VISIBLE);
    }

    @Override
    public void onStartContent() {
        super.onStartContent();
        presenter.onStart();
    }

    @Override
    public void onStopContent() {
        super.onStopContent();
        presenter.onStop();
    }

    @Override
    public void onDestroyContent() {
        super.onDestroyContent();
        presenter.onDestroy();
    }

    @Override
    public View getView() {
        return momentsView;
    }

    @Override
    public void refresh() {
        // The list is emptied and the loading view shown before canLoadMore is called.
        momentsView.momentList.adapter.clearData();
        momentsView.momentList.showLoadingView();
        canLoadMore();
    }

    @Override
    public void onPostAdded(MomentPost post) {
        momentsView.dismissProgress();
        // 只往自己展示的主页添加新的moment
        if (UserManager.getInstance().getUserId().equals(post.ownUserId)) {
            momentsView.addNewMoment(post);
        }
    }
}

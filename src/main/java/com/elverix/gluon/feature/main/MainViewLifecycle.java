/*
 * Forwards screen content lifecycle events to MainView's TabSwitcher after the superclass runs.
 * Create and destroy go to the whole switcher; start and stop reach only the currently selected
 * tab.
 */
package com.elverix.gluon.feature.main;

import android.os.Bundle;

import com.elverix.gluon.base.TabSwitcher;

public final class MainViewLifecycle extends TabSwitcher {
    MainView mainView;

    public MainViewLifecycle(MainView mainView) {
        this.mainView = mainView;
    }

    @Override
    public final void onCreateContent(Bundle bundle) {
        super.onCreateContent(bundle);
        this.mainView.getTabLayoutPresenter().onCreate(bundle);
    }

    @Override
    public final void onStartContent() {
        super.onStartContent();
        this.mainView.getTabLayoutPresenter().getCurrent().onStart();
    }

    @Override
    public final void onStopContent() {
        super.onStopContent();
        this.mainView.getTabLayoutPresenter().getCurrent().onStop();
    }

    @Override
    public final void onDestroyContent() {
        super.onDestroyContent();
        this.mainView.getTabLayoutPresenter().onDestroy();
    }
}

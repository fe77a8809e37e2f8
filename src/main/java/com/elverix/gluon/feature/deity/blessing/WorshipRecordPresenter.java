package com.elverix.gluon.feature.deity.blessing;

import android.app.Activity;
import android.os.Bundle;

import com.elverix.framework.lifecycle.LifecycleComponent;

/**
 * Presenter of the worship record screen. The record view starts its two page presenters itself,
 * so this one only holds the view for the activity.
 */
public final class WorshipRecordPresenter extends LifecycleComponent {

    private Activity activity;
    BlessingRecordView view;

    public WorshipRecordPresenter(Activity activity, BlessingRecordView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
    }

    @Override
    protected void onStartContent() {
    }

    @Override
    protected void onStopContent() {
    }

    @Override
    protected void onDestroyContent() {
    }
}

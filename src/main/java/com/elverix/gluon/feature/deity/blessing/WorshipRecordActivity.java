/*
 * Hosts the worship record screen. It builds a WorshipRecordPresenter around a new
 * BlessingRecordView and sets that view as the content. It then forwards the lifecycle: create
 * with the intent extras, start on resume, and stop on pause and destroy before the superclass
 * runs.
 */
package com.elverix.gluon.feature.deity.blessing;

import android.os.Bundle;

import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.common.util.ActivityUtils;

/**
 * 供奉记录
 */
public class WorshipRecordActivity extends BaseActivity {

    WorshipRecordPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setup(this);
        presenter = new WorshipRecordPresenter(this, new BlessingRecordView(this));
        setContentView(presenter.view);
        presenter.onCreate(getIntent().getExtras());
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onStart();
    }

    @Override
    public void onPause() {
        presenter.onStop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}

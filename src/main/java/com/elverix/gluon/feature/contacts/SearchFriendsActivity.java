/*
 * Hosts a screen run by ContactsPresenter, which it builds on create and to which it passes
 * resume, pause and destroy. The presenter starts after the superclass resumes and stops before
 * the superclass pauses or is destroyed.
 */
package com.elverix.gluon.feature.contacts;

import android.os.Bundle;

import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.common.util.ActivityUtils;

public class SearchFriendsActivity extends BaseActivity {

    private ContactsPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setup(this);
        presenter = new ContactsPresenter(this);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onStartContent();
    }

    @Override
    public void onPause() {
        presenter.onStopContent();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroyContent();
        super.onDestroy();
    }
}

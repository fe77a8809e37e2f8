/*
 * Screen that lists phone contacts as friend candidates. It builds a ContactListPresenter, which
 * sets the content view, and passes resume, pause and destroy on to it. The presenter starts after
 * the superclass resumes and stops before the superclass pauses or is destroyed.
 */
package com.elverix.gluon.feature.contacts;

import android.os.Bundle;

import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.common.util.ActivityUtils;
import com.elverix.gluon.common.util.IntentBuilder;

public class ContactListActivity extends BaseActivity {

    private ContactListPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setup(this);
        presenter = new ContactListPresenter(this);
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

    /**
     * Opens this screen through IntentBuilder and adds no extras.
     */
    public static void launch() {
        new IntentBuilder.Builder().setTarget(ContactListActivity.class)
                .start();
    }

}

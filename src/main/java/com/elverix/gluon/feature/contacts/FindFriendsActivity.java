/*
 * Hosts the find-friends screen for the current user id. It builds a FindFriendsPresenter, which
 * sets the content view, and passes resume, pause and destroy to it around the superclass calls.
 */
package com.elverix.gluon.feature.contacts;

import android.content.Intent;
import android.os.Bundle;

import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.common.util.ActivityUtils;
import com.elverix.gluon.feature.farmdata.UserManager;

public class FindFriendsActivity extends BaseActivity {

    private FindFriendsPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setup(this);
        presenter = new FindFriendsPresenter(this, UserManager.getInstance().getUserId());
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onStartContent();
    }

    @Override
    public void onPause() {
        // The presenter stops before the superclass pauses, the reverse of onResume, where it
        // starts afterwards.
        presenter.onStopContent();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroyContent();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}

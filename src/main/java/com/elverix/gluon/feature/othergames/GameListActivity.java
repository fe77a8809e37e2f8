/*
 * Hosts the game list screen. It builds the presenter with a fresh GameListView and shows that
 * view as content. It then forwards resume, pause and destroy to the presenter's start, stop and
 * destroy steps.
 */
package com.elverix.gluon.feature.othergames;

import android.os.Bundle;

import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.common.util.ActivityUtils;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.feature.farmdata.UserManager;

public class GameListActivity extends BaseActivity {

    GameListPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityUtils.setup(this);
        super.onCreate(savedInstanceState);
        // The presenter must exist before setContentView, because the view it holds becomes the
        // screen's content.
        presenter = new GameListPresenter(this, new GameListView(this));
        setContentView(presenter.view);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onStart();
    }

    @Override
    public void onPause() {
        // The presenter is stopped before super.onPause and destroyed before super.onDestroy, the
        // reverse of the order used on resume.
        presenter.onStop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Opens this screen with the current user's id in the mIdentify extra; no Context argument is
     * needed here.
     */
    public static void start() {
        new IntentBuilder.Builder()
                .setTarget(GameListActivity.class)
                .putExtra("mIdentify", UserManager.getInstance().getUserId())
                .start();
    }

}

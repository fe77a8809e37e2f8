/*
 * Hosts the deity screen by building a DeityView, a DeityModelImpl and a DeityPresenter, all keyed
 * by the current user id, and then forwarding lifecycle and back-key events to the presenter.
 */
package com.elverix.gluon.feature.deity;

import android.os.Bundle;

import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.feature.deity.view.DeityView;
import com.elverix.gluon.feature.farmdata.UserManager;

public class DeityActivity extends BaseActivity {

    private DeityContract.Presenter presenter;
    private DeityContract.Screen view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new DeityView(this, UserManager.getInstance().getUserId());
        DeityContract.Model model = new DeityModelImpl(UserManager.getInstance().getUserId());
        DeityPresenter deityPresenter = new DeityPresenter(this, UserManager.getInstance().getUserId(), view, model);
        // The presenter is registered as the view's listener before start(), so view events raised
        // while starting already reach it.
        view.setListener(deityPresenter);
        presenter = deityPresenter;
        presenter.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Presenter pause is tied to onStop, paired with resume from onResume.
        presenter.pause();
    }

    @Override
    public void onBackPressed() {
        // A true result means the presenter consumed the key, so the default finish is skipped.
        if (presenter.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        presenter.release();
    }

    /**
     * Static launcher that passes the current user id under the "mIdentify" extra; no Context is
     * taken, IntentBuilder supplies it.
     */
    public static void start() {
        new IntentBuilder.Builder()
                .setTarget(DeityActivity.class)
                .putExtra("mIdentify", UserManager.getInstance().getUserId())
                .start();
    }

}

package com.elverix.gluon.feature.main;

import android.content.Intent;
import android.os.Bundle;

import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.common.push.PushTokenManager;
import com.elverix.gluon.common.util.IntentBuilder;

/**
 * The main screen: hosts MainView's five tabs and drives them through MainViewLifecycle.
 */
public class MainActivity extends BaseActivity {
    private MainView mainView;
    private MainViewLifecycle lifecycle;

    /**
     * Opens the main screen from the current activity, or from the application with NEW_TASK.
     */
    public static void launch() {
        new IntentBuilder.Builder().setTarget(MainActivity.class).start();
    }

    public static void start() {
        launch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainView = new MainView(this);
        setContentView(mainView);
        lifecycle = new MainViewLifecycle(mainView);
        lifecycle.onCreate(savedInstanceState);
        // Uploads any push token still waiting to be sent.
        mainView.post(new Runnable() {
            @Override
            public final void run() {
                PushTokenManager.uploadPendingToken();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycle.onStart();
    }

    @Override
    public void onPause() {
        lifecycle.onStop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        lifecycle.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A notification or a later launch brings the screen back to the farm tab.
        mainView.selectFarmTab();
    }
}

/*
 * Base Activity for the app. Every lifecycle callback logs the class name, and onResume and
 * onPause also forward to the analytics agent. onCreate resolves identify from three sources in
 * turn: the launching intent's "mIdentify" extra, then the saved bundle, then UserManager's
 * current user id. onSaveInstanceState writes identify back under the same key, so a recreated
 * activity finds it. onRequestPermissionsResult completes PermissionRequester's flow: it takes the
 * pending request for the result code and reports to that request's callback whether everything
 * was granted or which permissions were denied.
 */
package com.elverix.gluon.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.elverix.framework.utils.statusbar.StatusBarHelper;
import com.elverix.gluon.common.g.PermissionManager;
import com.elverix.gluon.common.g.PermissionRequester;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.ArrayList;

/**
 * 所有Activity的基础类，支持不同场景的activity进行扩展
 */
public class BaseActivity extends AppCompatActivity {
    protected String identify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, Color.WHITE, true, false);
        if (getIntent() != null) {
            identify = getIntent().getStringExtra("mIdentify");
        }
        FileLogger.debug("mIdentify", "mIdentify=" + identify);
        if (TextUtils.isEmpty(identify)) {
            if (savedInstanceState != null) {
                // 系统被销毁时，从缓存中拿status
                String statusFromBundle = savedInstanceState.getString("mIdentify");
                if (!TextUtils.isEmpty(statusFromBundle)) {
                    identify = statusFromBundle;
                    // Restoring from the bundle also writes the id into UserManager, so later code
                    // that reads UserManager sees the same user as this activity.
                    UserManager.getInstance().setUserId(identify);
                } else {
                    // fallback
                    identify = UserManager.getInstance().getUserId();
                }
            } else {
                // fallback
                identify = UserManager.getInstance().getUserId();
            }
        }

        FileLogger.warn("Activity", this.getClass().getSimpleName() + " onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        FileLogger.warn("Activity", this.getClass().getSimpleName() + " onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        FileLogger.warn("Activity", this.getClass().getSimpleName() + " onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FileLogger.warn("Activity", this.getClass().getSimpleName() + " onRestart");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        FileLogger.warn("Activity", this.getClass().getSimpleName() + " onPause");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileLogger.warn("Activity", this.getClass().getSimpleName() + " onNewIntent intent = " + (intent != null ? intent.toString() : "null"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLogger.warn("Activity", this.getClass().getSimpleName() + " onDestroy");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        FileLogger.warn("Activity", this.getClass().getSimpleName() + " onSaveInstanceState");
        // The activity's own identify is preferred, then UserManager's id; if both are empty
        // nothing is saved, and the next onCreate falls back to UserManager again.
        if (outState != null) {
            if (!TextUtils.isEmpty(identify)) {
                outState.putString("mIdentify", identify);
            } else if (!TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
                outState.putString("mIdentify", UserManager.getInstance().getUserId());
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester requester = PermissionManager.getInstance().requester;
        // Each result consumes its pending request, so a result whose code has no pending entry,
        // or was already handled, gets null and is ignored.
        PermissionRequester.PendingRequest request = requester.pendingRequests.remove(Integer.valueOf(requestCode));
        if (request != null && request.callback != null) {
            // 收集未授予的权限
            ArrayList<String> denied = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                // Any non-zero result counts as denied, since PERMISSION_GRANTED is 0. For
                // example, two permissions with results [0, -1] give a denied list holding only
                // the second permission, and onDenied receives that one.
                if (grantResults[i] != 0) {
                    denied.add(permissions[i]);
                }
            }
            // An empty grantResults array also takes this branch and reports onGranted.
            if (denied.size() <= 0) {
                request.callback.onGranted();
                return;
            }
            String[] deniedArray = new String[denied.size()];
            for (int i = 0; i < denied.size(); i++) {
                deniedArray[i] = denied.get(i);
            }
            request.callback.onDenied(deniedArray);
        }
    }
}

/*
 * Hosts the edit-profile screen. It picks one of two view implementations by the from_login extra,
 * hands that view to an EditProfilePresenter for the current user, and forwards lifecycle calls to
 * the presenter. Image results from the presenter's avatarPicker are routed back here, and the
 * final image path is shown and kept on the presenter for the next save. When the screen was
 * opened from login, back needs two presses within a delay to leave.
 */
package com.elverix.gluon.feature.editprofile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.uc.gluon.R;
import com.elverix.framework.report.EventReporter;
import com.elverix.framework.utils.thread.task.DelayedTaskRunner;
import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.common.util.ActivityUtils;
import com.elverix.gluon.feature.editprofile.contract.EditProfileViewContract;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.List;

public class EditProfileActivity extends BaseActivity {

    private EditProfilePresenter profilePresenter;
    private EditProfileViewContract profileView;
    private boolean fromLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setup(this);
        Intent intent = getIntent();
        fromLogin = intent.getBooleanExtra("from_login", false);
        if (fromLogin) {
            profileView = new EditProfileView(this);
        } else {
            profileView = new EditProfileLayout(this);
        }

        profilePresenter = new EditProfilePresenter(this, UserManager.getInstance().getUserId(), profileView);
        profilePresenter.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter's start and stop follow resume and pause, not the activity's start and
        // stop.
        profilePresenter.onStart();
        if (fromLogin) {
            // Reported on every resume, not just the first.
            EventReporter.report("person_enter");
        }
    }

    @Override
    public void onPause() {
        profilePresenter.onStop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        profilePresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EditProfilePresenter presenter = this.profilePresenter;
        if (presenter.avatarPicker != null) {
            List<String> paths = presenter.avatarPicker.handleActivityResult(requestCode, resultCode, data);
            // An empty result list or an empty first path leaves the avatar unchanged.
            if (!paths.isEmpty() && !TextUtils.isEmpty(paths.get(0))) {
                // Codes other than 23003 hand the picked path to shareLink together with a fresh
                // output path from createAvatarPath.
                if (requestCode != 23003) {
                    presenter.avatarPicker.shareLink(presenter.activity, paths.get(0), presenter.createAvatarPath());
                } else {
                    // 23003 返回的即为最终头像
                    presenter.view.showAvatar(paths.get(0));
                    // saveProfile includes the avatar only when this is non-empty.
                    presenter.avatarPath = paths.get(0);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True during the window after the first back press when the screen was opened from login.
     */
    private boolean exitPending = false;

    @Override
    public void onBackPressed() {
        if (!fromLogin) {
            super.onBackPressed();
            exitPending = false;
        } else {
            if (exitPending) {
                super.onBackPressed();
                exitPending = false;
            } else {
                exitPending = true;
                Toast.makeText(this, getString(R.string.vm_tap_again_to_exit), Toast.LENGTH_SHORT).show();
                // The flag clears after the vm_tap_again_to_exit_delay resource, so a second press
                // after that only shows the toast again.
                DelayedTaskRunner.postDelayed(2, new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, getResources().getInteger(R.integer.vm_tap_again_to_exit_delay));
            }
        }
    }
}

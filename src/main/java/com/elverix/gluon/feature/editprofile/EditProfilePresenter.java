/*
 * Loads the stored profile into the view, starts avatar selection through ShareService, and sends
 * the edited nickname, gender and avatar to UserStateService. The activity sets avatarPath when
 * the final picker result arrives, and saveProfile sends it only when it is set. The update reply
 * is posted to the main thread before it touches the view. Success closes the page and, when
 * opened from login, launches the main screen; failure keeps the page open and shows a toast.
 */
package com.elverix.gluon.feature.editprofile;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.uc.gluon.R;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.service.EventSink;
import com.elverix.gluon.common.service.user.UserProfileUpdate;
import com.elverix.gluon.common.service.session.ShareService;
import com.elverix.gluon.common.service.session.UserStateService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.editprofile.contract.EditProfileViewContract;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.main.MainActivity;

import java.io.File;
import java.util.Map;

public final class EditProfilePresenter extends LifecycleComponent {

    private UserStore userService;
    private UserStateService profileService;
    private String userId;
    private boolean fromLogin;

    Activity activity;
    EditProfileViewContract view;
    ShareService avatarPicker;

    public EditProfilePresenter(Activity activity, String userId, EditProfileViewContract view) {
        this.activity = activity;
        this.userId = userId;
        this.userService = ObjectRegistry.Holder.get().get(UserStore.class);
        // Keyed by UserManager's current id, not by the userId argument.
        this.profileService = ObjectRegistry.Holder.get().getWithKey(UserStateService.class, UserManager.getInstance().getUserId());
        this.view = view;
        this.avatarPicker = ObjectRegistry.Holder.get().get(ShareService.class);
        this.view.setPresenter(this);// 通知view设置相关presenter
    }

    @Override
    public final void onCreateContent(Bundle savedInstanceState) {
        // Read here so that a later successful save knows whether to launch the main screen.
        fromLogin = activity.getIntent().getBooleanExtra("from_login", false);
        view.reset();
        // 显示用户数据
        // The parser keeps the gender in mapLevel and the user name in title.
        GameProfile userInfo = userService.getUser(userId);
        // With no stored profile, the view keeps its defaults.
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.uid)) {
                view.showAvatar(userInfo.uid);
            }
            view.selectGender(userInfo.mapLevel);
            view.setNickname(userInfo.title);
        }
    }

    /**
     * Empty until onActivityResult stores the final image path.
     */
    String avatarPath = "";

    final String createAvatarPath() {
        File avatarDir = GluonApplication.instance.getExternalCacheDir();
        // userId, the current millis and a fixed suffix are joined without separators, so user
        // "u1" at millis 42 gives "u142avatar.jpg"; calls in different milliseconds get different
        // names.
        File avatarFile = new File(avatarDir, userId + System.currentTimeMillis() + "avatar.jpg");
        return avatarFile.getAbsolutePath();
    }

    @Override
    public final void onStartContent() {
    }

    public final void pickAvatarFromGallery() {
        // Without a ShareService in the registry, avatar picking does nothing.
        if (avatarPicker != null) {
            avatarPicker.shareToPlatform(activity);
        }
    }

    public final void takeAvatarPhoto() {
        if (avatarPicker != null) {
            avatarPicker.shareImage(activity, createAvatarPath());
        }
    }

    public final void closePage() {
        // Skips finish when the activity is already finishing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public final void saveProfile(String nickname, int gender) {
        view.showLoading();
        // If avatar path is empty, the avatar must be unchanged.
        UserProfileUpdate update = TextUtils.isEmpty(this.avatarPath) ? new UserProfileUpdate(nickname, gender)
                : new UserProfileUpdate(nickname, gender, avatarPath);

        // The varargs onEvent is the success path, and the code-and-message onEvent is the failure
        // path.
        profileService.updateProfile(update, new EventSink() {
            @Override
            public void onEvent(final Object... args) {
                MainThreadUtil.postToMainThread(this::onSaveSuccess);
            }

            private void onSaveSuccess() {
                // 通知view停止loading动画
                view.hideLoading();
                // 关闭页面
                activity.finish();
                if (fromLogin) {
                    // Launched after finish, and only when the page came from login.
                    MainActivity.launch();
                }
            }

            @Override
            public void onEvent(final int code, final String message, final Map<String, Object> detailMap) {
                MainThreadUtil.postToMainThread(this::onSaveFailure);
            }

            private void onSaveFailure() {
                // Loading is hidden on failure as well, and the page stays open so the user can
                // retry.
                view.hideLoading();
                ToastUtils.showResource(R.string.net_server_error);
            }
        });
    }

    @Override
    public final void onStopContent() {
    }

    @Override
    public final void onDestroyContent() {
    }

}

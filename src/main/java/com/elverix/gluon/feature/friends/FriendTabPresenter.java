/*
 * Lifecycle glue for the friends tab: start and stop are forwarded to the tab view's current
 * presenter. On each start, the current user's profile is read and may open the profile editor as
 * a guide step.
 */
package com.elverix.gluon.feature.friends;

import android.os.Bundle;

import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.overlay.GuideManager;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.DevChecker;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.feature.editprofile.EditProfileActivity;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.guide.GuideStore;

public final class FriendTabPresenter extends LifecycleComponent {
    private GameProfile friend;
    public FriendsTabView view;

    @Override
    public final void onCreateContent(Bundle bundle) {
    }

    @Override
    public final void onStartContent() {
        this.view.getCurrentPresenter().onStart();
        this.friend = ObjectRegistry.Holder.get().get(UserStore.class).getUser(UserManager.getInstance().getUserId());
        // The editor opens only when the user is at level 2, the guide was shown for this user,
        // the build isn't a monkey build, and the guide is still running with a "makeInvite"
        // scene. The end scene is recorded before the activity starts.
        if (this.friend.level == 2 && GuideStore.isGuideShown(this.friend.userId) && !DevChecker.isMonkeyBuild()) {
            ActivityTracker.instance.getCurrentActivity();
            if (!GuideManager.getInstance().isEnded() && GuideManager.getInstance().hasScene("makeInvite")) {
                GuideManager.getInstance().recordScene("ALI_END_SCENE_ID");
                new IntentBuilder.Builder().setTarget(EditProfileActivity.class).putExtra("mIdentify", UserManager.getInstance().getUserId()).putExtra("from_login", Boolean.valueOf(false)).start();
            }
        }
    }

    @Override
    public final void onStopContent() {
        this.view.getCurrentPresenter().onStop();
    }

    @Override
    public final void onDestroyContent() {
    }

    public FriendTabPresenter(FriendsTabView friendsTabView) {
        this.view = friendsTabView;
    }
}

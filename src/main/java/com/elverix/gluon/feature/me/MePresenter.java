/*
 * Keeps the profile header in step with the page lifecycle. On start it reloads the current user's
 * profile into the header and reapplies the status-bar color the header last chose, then enables
 * the header's scroll handling. On stop it disables that handling so scrolls while stopped leave
 * the status bar alone. Create and destroy do nothing, and userId is read only once, at
 * construction.
 */
package com.elverix.gluon.feature.me;

import android.app.Activity;
import android.os.Bundle;

import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.utils.statusbar.StatusBarHelper;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.feature.farmdata.UserManager;

public final class MePresenter extends LifecycleComponent {
    MeHeaderView header;
    private String userId;
    private UserStore userService;

    public MePresenter(MeHeaderView headerView) {
        this.header = headerView;
        this.userId = UserManager.getInstance().getUserId();
        this.userService = ObjectRegistry.Holder.get().get(UserStore.class);
    }

    @Override
    public final void onCreateContent(Bundle savedInstanceState) {
    }

    @Override
    public final void onStartContent() {
        header.setUserInfo(userService.getUser(userId));
        // Restores whatever the header last decided: its stored color if it was scrolled past,
        // otherwise a transparent status bar.
        if (header.scrolledOver) {
            StatusBarHelper.setStatusBarColor(
                (Activity) header.getContext(), header.getScrollOverBgColor(), true, true);
        } else {
            StatusBarHelper.setStatusBarColor((Activity) header.getContext(), 0, false, true);
        }
        // Scroll handling is switched on only after the status bar is restored, so later scrolls
        // start from the restored state.
        header.setBgOverOpen(true);
    }

    @Override
    public final void onStopContent() {
        header.setBgOverOpen(false);
    }

    @Override
    public final void onDestroyContent() {

    }
}

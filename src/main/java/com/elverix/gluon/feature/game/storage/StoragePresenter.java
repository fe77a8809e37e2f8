/*
 * Presenter behind the storage view. On create it looks up the current user's profile and the
 * per-user game service in the object registry, then pushes the profile into the view. The
 * listeners in this package read its userData, storageService and farmPresenter fields directly.
 * Those fields stay null until onCreateContent runs or until farmPresenter is assigned. Destroy
 * releases the view.
 */
package com.elverix.gluon.feature.game.storage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.FarmPresenter;
import com.elverix.gluon.feature.game.FarmView;
import com.elverix.gluon.feature.game.SoundPlayer;

public final class StoragePresenter extends LifecycleComponent {

    public FarmView farmView;
    FarmPresenter farmPresenter;

    Context context;
    private StorageView storageView;
    FarmGameService storageService;

    SoundPlayer gameHelper;
    GameProfile userData;

    public StoragePresenter(Context context, StorageView storageView) {
        this.storageView = storageView;
        this.context = context;
        // The context is cast to Activity, so any other kind of Context throws ClassCastException
        // here.
        gameHelper = new SoundPlayer(((Activity) context));
    }

    @Override
    public void onCreateContent(Bundle savedState) {
        UserStore userStore = ObjectRegistry.Holder.get().get(UserStore.class);
        userData = userStore.getUser(UserManager.getInstance().getUserId());
        storageView.setData(userData);
        // The service is fetched with the user id as its key. If none is registered, the buy
        // listener's null check skips the request.
        storageService = ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, UserManager.getInstance().getUserId());
    }

    /**
     * Shows the current user's goods again, each time the storage opens.
     */
    public void loadData() {
        userData = ObjectRegistry.Holder.get().get(UserStore.class).getUser(UserManager.getInstance().getUserId());
        storageView.setData(userData);
    }

    @Override
    public void onStartContent() {

    }

    @Override
    public void onStopContent() {

    }

    @Override
    public void onDestroyContent() {
        storageView.release();
    }
}

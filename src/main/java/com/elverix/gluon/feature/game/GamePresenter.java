/*
 * Binds the current user's GameProfile to the GameView while this tab content exists.
 * onCreateContent builds one observer per profile LiveData, attaches each with observeForever and
 * then sets that LiveData from the profile's plain field, so the header shows current values at
 * once; onDestroyContent detaches the same instances. Each lifecycle callback is also relayed to
 * the view's inner TabSwitcher for the farm and pasture tabs.
 */
package com.elverix.gluon.feature.game;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.TabSwitcher;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.guide.GuideStore;

/**
 * 世界
 */

public final class GamePresenter extends TabSwitcher {

    public GamePresenter(@NonNull GameView gameView) {
        this.gameView = gameView;
    }

    public GameView gameView;

    /**
     * Kept so onDestroyContent detaches from the same profile; it is nulled afterwards, which
     * turns a second destroy call into a no-op.
     */
    private GameProfile boundProfile;
    /**
     * Observer instances are stored because removeObserver only detaches the exact object that was
     * registered.
     */
    private Observer scoreObserver;
    private Observer gemsObserver;
    private Observer levelObserver;
    private Observer energyObserver;
    private Observer nameObserver;
    private Observer avatarObserver;
    private Observer itemsObserver;

    @Override
    public final void onCreateContent(@Nullable Bundle savedInstanceState) {
        UserStore userStore = ObjectRegistry.Holder.get().get(UserStore.class);
        GameProfile profile = userStore.getUser(UserManager.getInstance().getUserId());
        final GameView view = gameView;
        boundProfile = profile;
        // A level of zero or less with the guide already shown hides the deity icon and its count;
        // LevelTextObserver and setDeityIconCount show them again once the level is positive.
        if (profile.level <= 0 && GuideStore.isGuideShown(profile.userId)) {
            view.deityIcon.setVisibility(View.GONE);
            view.deityCountText.setVisibility(View.GONE);
        }
        scoreObserver = new LevelObserver(view, profile);
        gemsObserver = new MoneyObserver(view);
        levelObserver = new LevelTextObserver(view, profile);
        profile.scoreData.observeForever(scoreObserver);
        // setValue delivers on the calling thread and must run on the main thread; each setValue
        // right after registration pushes the profile's current field through the new observer.
        profile.scoreData.setValue(profile.score);
        profile.gemsData.observeForever(gemsObserver);
        // The gems count becomes a string here because MoneyObserver takes text.
        profile.gemsData.setValue(Long.toString(profile.gems));
        profile.levelData.observeForever(levelObserver);
        profile.levelData.setValue(profile.level);
        itemsObserver = new DeityCountObserver(view, profile);
        profile.observeItems(itemsObserver);
        // Sets the deity count immediately rather than waiting for the items observer.
        view.setDeityIconCount(profile);
        energyObserver = new EnergyObserver(view);
        profile.staminaData.observeForever(energyObserver);
        profile.staminaData.setValue(profile.stamina);
        nameObserver = new NicknameObserver(view);
        profile.titleData.observeForever(nameObserver);
        profile.titleData.setValue(profile.title);
        avatarObserver = new AvatarObserver(view);
        profile.uidData.observeForever(avatarObserver);
        profile.uidData.setValue(profile.uid);

        // The inner tab presenter is created before super.onCreateContent runs.
        gameView.getTabLayoutPresenter().onCreate(savedInstanceState);
        super.onCreateContent(savedInstanceState);
    }

    @Override
    public final void onStartContent() {
        super.onStartContent();
        gameView.getTabLayoutPresenter().onStart();
    }

    @Override
    public final void onStopContent() {
        super.onStopContent();
        gameView.getTabLayoutPresenter().onStop();
    }

    @Override
    public final void onDestroyContent() {
        super.onDestroyContent();
        gameView.getTabLayoutPresenter().onDestroy();
        // boundProfile is null if onCreateContent never ran or destroy already ran, so nothing is
        // removed twice.
        if (boundProfile != null) {
            boundProfile.scoreData.removeObserver(scoreObserver);
            boundProfile.gemsData.removeObserver(gemsObserver);
            boundProfile.levelData.removeObserver(levelObserver);
            boundProfile.staminaData.removeObserver(energyObserver);
            boundProfile.titleData.removeObserver(nameObserver);
            boundProfile.uidData.removeObserver(avatarObserver);
            boundProfile.itemsData.removeObserver(itemsObserver);
            boundProfile = null;
        }
    }
}

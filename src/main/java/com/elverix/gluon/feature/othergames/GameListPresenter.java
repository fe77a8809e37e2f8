/*
 * Connects the activity to GameListView and reloads the game rows from stored values each time its
 * start step runs. The other lifecycle steps do nothing.
 */
package com.elverix.gluon.feature.othergames;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.MainThread;

import com.elverix.framework.lifecycle.LifecycleComponent;

import java.util.List;

public final class GameListPresenter extends LifecycleComponent {

    private Activity activity;
    GameListView view;

    public GameListPresenter(Activity activity, GameListView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    @MainThread
    public final void onCreateContent(Bundle savedInstanceState) {
    }

    @Override
    @MainThread
    public final void onStartContent() {
        // Replaces the whole list and requests a full rebind, so scores updated while a game was
        // open appear on return.
        GameListAdapter adapter = view.adapter;
        List<GameItem> list = GameListView.buildGameList();
        adapter.games.clear();
        adapter.games.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    @MainThread
    public final void onStopContent() {
    }

    @Override
    public final void onDestroyContent() {
    }
}

/*
 * Feeds the seed picker. Once onCreateContent runs, it observes the current user's items and keeps
 * only non-type-3 items with zero progress. It groups those by name into the SeedListView, or
 * shows the view's empty state when none remain. loadData re-posts the stored items so that
 * observer runs again. Seed selections and shop taps come back from the view through this class
 * and are passed on to listener, if one is set.
 */
package com.elverix.gluon.feature.game.storage;

import android.os.Bundle;

import androidx.lifecycle.Observer;

import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.CropItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StorageDataLoader extends LifecycleComponent implements SeedListView.SeedListCallback {
  public SeedListView contentView;
  public SeedListView.SeedListCallback listener;
  private GameProfile owner;
  /**
   * Kept so onDestroyContent can remove this same observer instance from itemsData.
   */
  private Observer<List<CropItem>> itemsObserver;

  public StorageDataLoader(SeedListView contentView) {
    this.contentView = contentView;
    this.contentView.setCallback(this);
  }

  @Override
  public void onCreateContent(Bundle arguments) {
    owner = ObjectRegistry.Holder.get().get(UserStore.class)
        .getUser(UserManager.getInstance().getUserId());
    owner.observeItems(itemsObserver = new Observer<List<CropItem>>() {
      @Override
      public void onChanged(List<CropItem> items) {
        // A null list leaves the view as it was.
        if (items != null) {
          List<CropItem> result = new ArrayList<>();
          Iterator<CropItem> iterator = items.iterator();

          while(iterator.hasNext()) {
            CropItem item = iterator.next();
            // Progress must be exactly 0.0F, so any started item is left out.
            if (item.getType() != 3 && item.progress == 0.0F) {
              result.add(item);
            }
          }

          SeedListView view = contentView;
          List<List<CropItem>> groups = CropItem.groupByName(result);
          if (groups.isEmpty()) {
            view.loadingView.setVisibility(android.view.View.GONE);
            view.emptyView.setVisibility(android.view.View.VISIBLE);
            view.recyclerView.setVisibility(android.view.View.GONE);
            return;
          }
          // A new adapter is built for every change instead of updating the previous one.
          view.seedAdapter = view.new SeedListAdapter(groups);
          view.recyclerView.setAdapter(view.seedAdapter);
          view.recyclerView.setVisibility(android.view.View.VISIBLE);
          view.loadingView.setVisibility(android.view.View.GONE);
          view.emptyView.setVisibility(android.view.View.GONE);
        }
      }
    });
  }

  /**
   * Shows the current user's seeds again, each time the seed picker opens.
   */
  public void loadData() {
    GameProfile user = ObjectRegistry.Holder.get().get(UserStore.class)
        .getUser(UserManager.getInstance().getUserId());
    // postValue hands the value to observers later on the main thread, so the picker updates after
    // this returns, not inside it.
    user.itemsData.postValue(user.items);
  }

  @Override
  public void onStartContent() {
  }

  @Override
  public void onStopContent() {
  }

  /**
   * The profile outlives the picker, so it stops holding the picker here.
   */
  @Override
  public void onDestroyContent() {
    // owner is only set in onCreateContent, so this relies on that having run first.
    owner.itemsData.removeObserver(itemsObserver);
  }

  @Override
  public void onSeedSelected(CropItem seedItem) {
    if (this.listener != null) {
      this.listener.onSeedSelected(seedItem);
    }

  }

  @Override
  public void onShopClick() {
    if (this.listener != null) {
      this.listener.onShopClick();
    }

  }
}

/*
 * Stores each new item list on the StorageView, updates its count/capacity label from the
 * profile's energy, then refreshes the shown tab so the list is filtered again.
 */
package com.elverix.gluon.feature.game.storage;

import androidx.lifecycle.Observer;

import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.game.CropItem;

import java.util.List;

final class ItemsObserver implements Observer<List<CropItem>> {
  final StorageView storageView;
  final GameProfile profile;

  ItemsObserver(StorageView storageView, GameProfile profile) {
    this.storageView = storageView;
    this.profile = profile;
  }

  @Override
  public void onChanged(List<CropItem> items) {
    // Assigned first because both the label and refresh read storageView.goods.
    this.storageView.goods = items;
    this.storageView.capacityView.setText(String.format("%d/%d", this.storageView.goods.size(), this.profile.energy));
    this.storageView.refresh();
  }
}

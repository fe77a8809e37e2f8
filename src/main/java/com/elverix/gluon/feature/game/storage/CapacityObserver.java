/*
 * Rewrites the storage label as item count over the new capacity; for example, 12 goods and 30
 * show "12/30".
 */
package com.elverix.gluon.feature.game.storage;

import androidx.lifecycle.Observer;

final class CapacityObserver implements Observer<Integer> {
  final StorageView storageView;

  CapacityObserver(StorageView storageView) {
    this.storageView = storageView;
  }

  @Override
  public void onChanged(Integer energy) {
    this.storageView.capacityView.setText(String.format("%d/%d", this.storageView.goods.size(), energy));
  }
}

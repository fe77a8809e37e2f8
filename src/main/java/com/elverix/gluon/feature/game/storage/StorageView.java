/*
 * Hosts the warehouse: a three-tab list, a capacity label and a button to buy more capacity.
 * setData attaches ItemsObserver and CapacityObserver to a GameProfile. ItemsObserver stores the
 * goods and calls refresh, which filters them for the selected tab and hands the result to
 * StorageListView: 0 shows completed items, 1 unfinished ones and 2 type 3 items. Selecting a tab
 * sets selectedTab and the list's tabType, then refreshes. showDefaultTab opens tab 0, or moves on
 * to tab 1 when tab 0 would be empty.
 */
package com.elverix.gluon.feature.game.storage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.DialogBuilder;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.FarmPresenter;
import com.elverix.gluon.feature.game.GameConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StorageView extends RelativeLayout {

  private StoragePresenter presenter;
  TextView capacityView;
  private FarmPresenter farmPresenter;
  private TabLayout tabLayout;
  private StorageListView listView;
  /**
   * Tab position that refresh switches on; any value outside 0 to 2 changes nothing.
   */
  private int selectedTab;
  /**
   * Latest goods from the profile, all types together. It starts empty so the filters work before
   * data arrives.
   */
  List<CropItem> goods = new ArrayList<>(0);

  public StorageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    this.presenter = new StoragePresenter(getContext(), this);
    this.capacityView = (TextView) findViewById(R.id.tv_capacity);
    this.listView = (StorageListView) findViewById(R.id.list);
    this.listView.setPresenter(this.presenter);
    // farmPresenter may still be null here; setFarmPresenter passes it on again later.
    this.presenter.farmPresenter = farmPresenter;
    findViewById(R.id.layout_capacity).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (StorageView.this.presenter != null) {
          StoragePresenter storagePresenter = StorageView.this.presenter;
          // The profile's energy field serves as the current capacity.
          int capacity = storagePresenter.userData.energy;
          int unitPrice = GameConfig.getInstance().getWarehouseCost(storagePresenter.userData.level);
          int maxCapacity = GameConfig.getInstance().getWarehouseCapacity(storagePresenter.userData.level);
          // Expansion stops at the level's maximum capacity.
          if (capacity >= maxCapacity) {
            ToastUtils.showResource(R.string.world_warehouse_capacity_full);
            return;
          }
          // When even one unit is unaffordable, a user with items in storage gets the farm
          // presenter's lack-of-coins dialog, and one with none gets a short toast.
          if (storagePresenter.userData.gems < unitPrice) {
            if (!storagePresenter.userData.items.isEmpty()) {
              if (storagePresenter.farmPresenter != null) {
                storagePresenter.farmPresenter.showLackOfCoinsDialog();
              }
              return;
            }
            ToastUtils.showResource(R.string.gluon_lack_of_coins_small);
            return;
          }
          AtomicInteger count = new AtomicInteger(1);
          DialogBuilder builder = new DialogBuilder(storagePresenter.context);
          builder.title = GluonApplication.instance.getString(R.string.world_warehouse_expansion);
          // The slider covers the room left: capacity 80 with a maximum of 100 gives 20. It starts
          // at 1, so the button first shows one unit's price.
          DialogBuilder rangeBuilder = builder.setSeekRange(maxCapacity - capacity, count.get());
          rangeBuilder.showBadge = true;
          rangeBuilder.buttonText = String.format(GluonApplication.instance.getString(R.string.gluon_pay_tip),
              count.get() * unitPrice);
          rangeBuilder.leftListener = new BuyProgressListener(storagePresenter, count, unitPrice);
          rangeBuilder.clickListener = new BuyConfirmListener(storagePresenter, count, unitPrice);
          rangeBuilder.build().show();
        }
      }
    });
    this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
    this.tabLayout.setUnboundedRipple(true);
    this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        selectedTab = tab.getPosition();
        listView.setTabType(selectedTab);
        refresh();
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });
    ImageView bgImageView = (ImageView) findViewById(R.id.iv_bg);
    ViewGroup.LayoutParams params = bgImageView.getLayoutParams();
    // The background is sized to the screen height minus 120dp.
    params.height = DensityUtil.getScreenHeight() - (int) DensityUtil.dpToPx(120);
    bgImageView.setLayoutParams(params);
  }

  /**
   * Follows the profile's goods (ItemsObserver) and capacity (CapacityObserver). Another profile
   * replaces the one followed before; the same one only gets its goods posted again.
   */
  public void setData(GameProfile profile) {
    // Only a different profile causes re-registration, so repeated calls don't stack observers on
    // the same profile.
    if (observedProfile == profile) {
      profile.itemsData.postValue(profile.items);
      return;
    }
    release();
    observedProfile = profile;
    profile.observeItems(itemsObserver = new ItemsObserver(this, profile));
    profile.energyData.observeForever(capacityObserver = new CapacityObserver(this));
  }

  /**
   * Stops following the profile, which outlives this view.
   */
  void release() {
    if (observedProfile != null) {
      observedProfile.itemsData.removeObserver(itemsObserver);
      observedProfile.energyData.removeObserver(capacityObserver);
      observedProfile = null;
    }
  }

  private GameProfile observedProfile;
  private ItemsObserver itemsObserver;
  private CapacityObserver capacityObserver;

  public StoragePresenter getPresenter() {
    return presenter;
  }

  public final void refresh() {
    switch (selectedTab) {
      case 0:
        showInStorage();
        break;
      case 1:
        this.showForSale();
        break;
      case 2:
        this.showWorshipItems();
        break;
      default:
        break;
    }
  }

  private void showForSale() {
    List<CropItem> result = new ArrayList<>();
    Iterator<CropItem> iterator = goods.iterator();

    while(iterator.hasNext()) {
      CropItem item = iterator.next();
      // Unfinished items other than type 3.
      if (item.getType() != 3 && !item.isComplete()) {
        result.add(item);
      }
    }

    this.listView.setData(result);
    // Selecting a different tab goes through onTabSelected, which sets selectedTab and refreshes
    // again. Selecting the tab already shown only counts as a reselect, which does nothing.
    this.tabLayout.getTabAt(1).select();
  }

  private void showInStorage() {
    List<CropItem> result = new ArrayList<>();
    Iterator<CropItem> iterator = this.goods.iterator();

    while(iterator.hasNext()) {
      CropItem item = iterator.next();
      if (item.getType() != 3 && item.isComplete()) {
        result.add(item);
      }
    }

    this.listView.setData(result);
    this.tabLayout.getTabAt(0).select();
    // The flag set by showDefaultTab: when tab 0 comes out empty, the view switches once to the
    // for-sale tab and clears the flag.
    if (pendingTabSwitch && result.isEmpty()) {
      showForSale();
      pendingTabSwitch = false;
    }
  }

  private void showWorshipItems() {
    List<CropItem> result = new ArrayList<>();
    Iterator<CropItem> iterator = this.goods.iterator();

    while(iterator.hasNext()) {
      CropItem item = iterator.next();
      if (item.getType() == 3) {
        result.add(item);
      }
    }

    this.listView.setData(result);
    this.tabLayout.getTabAt(2).select();
  }

  public void setFarmPresenter(FarmPresenter farmPresenter) {
    this.farmPresenter = farmPresenter;
    if (presenter != null) {
      presenter.farmPresenter = farmPresenter;
    }
  }

  public StorageListView getStorageListView() {
    return listView;
  }

  private boolean hasOwnedItems() {
    // Counts completed items of any type, type 3 included.
    for (CropItem item : goods) {
      if (item.isComplete()) {
        return true;
      }
    }

    return false;
  }
  /**
   * Set by showDefaultTab and cleared once an empty tab 0 has switched to tab 1.
   */
  private boolean pendingTabSwitch = false;
  public final void showDefaultTab() {
    selectedTab = 0;
    boolean hasOwned = this.hasOwnedItems();
    if (hasOwned) {
      // If another tab was showing, selecting tab 0 refreshes through onTabSelected; if tab 0 was
      // already selected, nothing is refreshed.
      this.tabLayout.getTabAt(0).select();
    } else {
      pendingTabSwitch = true;
      refresh();
    }

  }
}

/*
 * Shows the warehouse list for one tab of StorageView. setItems groups CropItems by name into
 * StorageListAdapter, one row per group, with the group size as the count. Tapping a row's pay
 * area opens the deity screen for type 3 items; for other items it builds a sell dialog whose
 * slider picks how many of the group to sell, and confirmSell sends the sale through the
 * presenter's storage service. resetState shows an empty view whose text and button depend on
 * tabType. setPresenter must run after onFinishInflate and before setItems, because it needs the
 * RecyclerView and creates the adapter that setItems fills.
 */
package com.elverix.gluon.feature.game.storage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.list.CommonListView;
import com.elverix.framework.lifecycle.LifecycleCallbacks;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.DialogBuilder;
import com.elverix.gluon.common.dialog.WarnDialog;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.util.TimeFormatUtils;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.widgets.SpaceItemDecoration;
import com.elverix.gluon.feature.deity.DeityActivity;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StorageListView extends CommonListView<CropItem> {
  private RecyclerView recyclerView;
  private StorageListAdapter adapter;
  private StoragePresenter presenter;
  private WarnDialog sellDialog;
  /**
   * Tab position set by StorageView: 2 is the worship tab, and any other value uses the seed
   * texts.
   */
  int tabType;

  @Override
  public final void resetState() {
    // The empty view is inflated and added only once; later calls just change its text and button.
    if (this.emptyView == null) {
      this.emptyView = LayoutInflater.from(getContext()).inflate(this.emptyViewLayout, this, false);
      addView(this.emptyView);
    }
    TextView msgView = (TextView) this.emptyView.findViewById(R.id.tv_msg);
    if (msgView != null) {
      if (tabType == 2) {
        msgView.setText(R.string.warehouse_no_religion);
      } else {
        msgView.setText(R.string.world_warehouse_no_seeds);
      }


    }
    Button optButton = (Button) this.emptyView.findViewById(R.id.btn_opt);
    if (optButton != null) {
      if (tabType == 2) {
        optButton.setText(R.string.warehouse_no_religion_btn);
      } else {
        optButton.setText(R.string.store);
      }
      optButton.setOnClickListener(v -> {
        onButtonClick(v);
      });
    }

    this.emptyView.setVisibility(View.VISIBLE);
    // Brought to the front so it draws over the list.
    bringChildToFront(this.emptyView);
  }

  private void onButtonClick(View view) {
    if (tabType == 2) {
      DeityActivity.start();
    } else {
      // Other tabs open the shop through the presenter's farm view and do nothing when none is
      // attached.
      if (presenter.farmView != null) {
        presenter.farmView.showShop();
      }
    }
  }

  public StorageListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    // Orientation 1 is vertical, not reversed.
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 1, false);
    this.recyclerView.setHasFixedSize(true);
    this.recyclerView.setLayoutManager(layoutManager);
    this.recyclerView.addItemDecoration(new SpaceItemDecoration((int) DensityUtil.dpToPx(8)));
  }

  public void setPresenter(StoragePresenter presenter) {
    this.presenter = presenter;
    this.adapter = new StorageListAdapter(this, presenter);
    this.recyclerView.setAdapter(this.adapter);
  }

  @Override
  public final void setItems(List<CropItem> items) {
    this.adapter.groups.clear();
    this.adapter.notifyDataSetChanged();
    // Each inner list becomes one row, and rows read their first element for display.
    this.adapter.groups = CropItem.groupByName(items);
    this.adapter.notifyDataSetChanged();
  }

  @Override
  public final void addItems(List<CropItem> items) {
  }

  public LifecycleCallbacks getPresenter() {
    return null;
  }

  @Override
  public final boolean onRetry(int retryTimes) {
    return false;
  }

  @Override
  public final boolean startLoopAnimation() {
    // True while there is no adapter or no rows, for example before setPresenter or after an empty
    // setItems.
    return this.adapter == null || this.adapter.getItemCount() <= 0;
  }

  private void confirmSell(AtomicInteger amount, String name, boolean isComplete, WarnDialog dialog) {
    // A count of zero sends nothing, and so does a presenter without a storage service.
    if (amount.get() != 0) {
      StoragePresenter storagePresenter = this.presenter;
      int count = amount.get();
      if (storagePresenter.storageService != null) {
        // The sell button stays disabled until the sale answers.
        dialog.isActivityAlive();
        // The sale mode is 2 for completed items and 1 otherwise. SellEventSink receives the
        // dialog, name, completion flag and count to handle the reply.
        storagePresenter.storageService.sellItem(name, isComplete ? 2 : 1, count,
            new SellEventSink(storagePresenter, dialog, name, isComplete, count));
      }
    }
  }

  private static void updateSellCount(AtomicInteger amount, int price, WarnDialog dialog, int value, boolean isFinished) {
    // Runs as the slider moves. The button shows count times unit price in the gluon_sell_tip
    // format, so 3 at a price of 15 shows 45.
    amount.set(value);
    dialog.setButtonText(String.format(GluonApplication.instance.getString(R.string.gluon_sell_tip), amount.get() * price));
  }

  /**
   * The dialog opened most recently by a row, or null before any sell dialog is opened.
   */
  public WarnDialog getSellDialog() {
    return this.sellDialog;
  }

  public void setTabType(int tabType) {
    this.tabType = tabType;
  }

  static final class StorageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One inner list per item name; only non-empty lists render anything.
     */
    List<List<CropItem>> groups;
    private StoragePresenter presenter;
    private StorageListView listView;

    @Override
    public final int getItemCount() {
      return this.groups.size();
    }

    public StorageListAdapter(StorageListView listView, StoragePresenter presenter) {
      this.listView = listView;
      this.groups = new ArrayList<>();
      this.presenter = presenter;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage, parent, false);
      return new StorageItemHolder(listView, view, this.presenter);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
      StorageItemHolder h = (StorageItemHolder) v;
      List<CropItem> items = this.groups.get(position);
      // A null or empty group leaves the holder showing whatever it was last bound with.
      if (items != null && items.size() != 0) {
        h.goods = items;
        CropItem item = items.get(0);
        // Every bound item needs a goodType, since its price is read from it.
        if (item.goodType == null) {
          throw new NullPointerException("GoodType is null");
        }
        // A completed item is priced by duration and any other item by seedSellPrice. The sell dialog
        // uses the same rule.
        h.priceView.setText(String.valueOf(item.isComplete() ?
            item.goodType.duration : item.goodType.seedSellPrice));
        h.nameView.setText(item.getSeedIcon());
        h.levelView.setText(TimeFormatUtils.formatLevel(item.getSortRank()));
        h.countView.setText(String.valueOf(items.size()));
        ImageLoader.loadUrlNoPlaceholder(item.getProductIcon(), h.thumbnail);
        // Type 3 items show "Worship" and hide price and level.
        h.sellView.setText(item.getType() == 3 ? "Worship" : GluonApplication.instance.getString(R.string.world_sell));
        h.priceLayout.setVisibility(item.getType() == 3 ? View.GONE : View.VISIBLE);
        if (item.getType() == 3) {
          h.levelView.setVisibility(View.GONE);
        } else {
          h.levelView.setVisibility(View.VISIBLE);
        }

      }
    }
  }

  static final class StorageItemHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;
    TextView nameView;
    TextView levelView;
    TextView countView;
    TextView priceView;
    /**
     * The group bound most recently. The pay click reads its first element and its size.
     */
    List<CropItem> goods;
    TextView priceGapView;
    TextView sellView;
    View priceLayout;
    private StoragePresenter presenter;
    private StorageListView listView;
    public StorageItemHolder(StorageListView storageListView, View itemView, StoragePresenter presenter) {
      super(itemView);
      this.listView = storageListView;
      this.thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
      this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
      this.levelView = (TextView) itemView.findViewById(R.id.tv_level);
      this.countView = (TextView) itemView.findViewById(R.id.tv_num);
      this.priceView = (TextView) itemView.findViewById(R.id.tv_price);
      this.priceGapView = (TextView) itemView.findViewById(R.id.tvPriceGap);
      this.sellView = (TextView) itemView.findViewById(R.id.tvSell);
      this.priceLayout = itemView.findViewById(R.id.llPrice);
      this.priceGapView.setVisibility(View.GONE);
      this.presenter = presenter;
      itemView.findViewById(R.id.layout_pay).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (goods.get(0).getType() == 3) {   //神灵
            // The deity screen gets the item's cost as the deity id, along with the current user's
            // id.
            new IntentBuilder.Builder().setTarget(DeityActivity.class)
                .putExtra("KEY_INTENT_DEITY_ID", goods.get(0).getCost())
                .putExtra("mIdentify", UserManager.getInstance().getUserId())
                .start();
          } else {
            String type = goods.get(0).getName();
            // The slider's maximum is the whole group and it starts there, so confirming at once
            // sells all of it; a group of 7 starts at 7.
            final int amount = goods.size();
            boolean isComplete = goods.get(0).isComplete();
            Context context = v.getContext();
            // The good is looked up again by name in GameConfig, with the same completed/seed
            // price rule the row uses.
            GoodType goodType = GameConfig.getInstance().getGoodById(type);
            int price = isComplete ? goodType.duration : goodType.seedSellPrice;
            // AtomicInteger is the mutable holder shared by both lambdas: the slider writes it and
            // the confirm button reads it.
            final AtomicInteger currentAmount = new AtomicInteger(amount);
            DialogBuilder builder = new DialogBuilder(context);
            // Completed items show their product icon, others their seed icon.
            builder.bannerUrl = isComplete ? goodType.productIcon : goodType.seedIcon;
            builder.bannerRes = R.drawable.dialog_warn_head_image_bg;
            builder.message = goodType.seedName;
            DialogBuilder rangeBuilder = builder.setSeekRange(amount, currentAmount.get());
            rangeBuilder.showBadge = true;
            rangeBuilder.buttonText = String.format(GluonApplication.instance.getString(R.string.gluon_sell_tip),
                currentAmount.get() * price);
            rangeBuilder.leftListener = (dialog, value, isFinished) -> {
              updateSellCount(currentAmount, price, dialog, value, isFinished);
            };
            rangeBuilder.clickListener = (dialog) -> {
              listView.confirmSell(currentAmount, type, isComplete, dialog);
            };
            // Kept on the list view so getSellDialog can reach it.
            listView.sellDialog = rangeBuilder.build();
            listView.sellDialog.show();
          }


        }
      });
    }
  }
}

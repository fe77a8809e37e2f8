/*
 * Lists the shop goods of one type for the current user and binds each one to an item_shop_seed
 * row. loadItems runs from the constructor: it filters GameConfig's goods by the type passed in
 * and puts the goods the user's level unlocks ahead of the locked ones. onBindViewHolder re-reads
 * the user's level and shows either the pay area or the lock overlay. Each ShopItemHolder keeps
 * the bound good, its pay mode and that level, and turns taps into calls on the ShopActionListener
 * it was given.
 */
package com.elverix.gluon.feature.game.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.ResourceUtils;
import com.elverix.gluon.common.util.TimeFormatUtils;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.feature.deity.blessing.CardInfo;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<GoodType> items;
  private ShopView.ShopActionListener listener;
  private int goodsType;

  public ShopAdapter(int type, ShopView.ShopActionListener listener) {
    items = new ArrayList<>();
    this.goodsType = type;
    this.listener = listener;
    loadItems();
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_seed, parent, false);
    return new ShopItemHolder(view, this.listener);
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
    ShopItemHolder h = (ShopItemHolder) v;
    GoodType item = this.items.get(position);
    // The level is read on every bind, so a level-up shows on the next bind. The holder keeps it
    // because its click handler checks product taps against it.
    h.userLevel = ObjectRegistry.Holder.get().get(UserStore.class)
        .getUser(UserManager.getInstance().getUserId()).level;

    h.priceView.setText(String.valueOf(item.price));
    h.nameView.setText(item.seedName);
    // In Java source "\\n" is the two characters backslash and n, so this removes escape sequences
    // written literally in the text, not real line breaks.
    h.descView.setText(item.unlockText.replace("\\n", ""));

    h.levelView.setText(TimeFormatUtils.formatLevel(item.sortRank));
    // Shows the reciprocal of growthRate cut to a whole number. For example, a rate of 0.25 gives
    // 4, which formatDuration writes with ":" as the separator.
    h.lifecycleView.setText(TimeFormatUtils.formatDuration((long) (1.0f / item.growthRate), ":"));
    ImageLoader.loadUrlNoPlaceholder(item.productIcon, h.thumbnail);

    h.item = item;
    h.payMode = item.type;
    h.priceGapView.setText(String.valueOf(item.duration - item.price));

    // A good is unlocked once the user's level reaches its sortRank: at level 5, sortRank 5 is
    // open and sortRank 6 is locked. The pay area is hidden while locked, so buy and intro taps
    // only come from unlocked rows.
    if (h.userLevel >= item.sortRank) {
      h.payLayout.setVisibility(View.VISIBLE);
      h.lockCover.setVisibility(View.GONE);
      h.lockLayer.setVisibility(View.GONE);
      h.lockIcon.setVisibility(View.GONE);
    } else {
      h.payLayout.setVisibility(View.GONE);
      h.lockCover.setVisibility(View.VISIBLE);
      h.lockLayer.setVisibility(View.VISIBLE);
      h.lockIcon.setVisibility(View.VISIBLE);
    }


    // Type 1 goods are bought and show price, level and growth time. Every other type is exchanged
    // and shows goodGroup instead.
    h.buyButton.setText(item.type == 1 ?
        GluonApplication.instance.getString(R.string.world_buy) :
        GluonApplication.instance.getString(R.string.exchange));
    h.priceLayout.setVisibility(item.type == 1 ? View.VISIBLE : View.GONE);
    h.levelView.setVisibility(item.type == 1 ? View.VISIBLE : View.GONE);
    h.lifecycleView.setVisibility(item.type == 1 ? View.VISIBLE : View.GONE);
    h.goodGroup.setVisibility(item.type == 1 ? View.GONE : View.VISIBLE);
    // The description is made visible again because a recycled holder may have hidden it for a
    // type 3 good.
    h.descView.setVisibility(View.VISIBLE);

    //如果当前是神殿的塔罗牌，则现需要将描述文案隐藏，显示需要材料
    if (item.type == 3) {
      h.descView.setVisibility(View.GONE);
      // Holders are reused, so the material views from an earlier bind are removed before new ones
      // are added.
      h.goodGroup.removeAllViews();
      // Materials come from religionFormulas, keyed by the good's name. A missing or empty entry
      // leaves the group empty.
      List<CardInfo> cards = GameConfig.getInstance().religionFormulas.get(item.name);
      if (cards != null && !cards.isEmpty()) {
        for (int i = 0; i < cards.size(); i++) {
          GoodType cropItem = GameConfig.getInstance().getGoodById(cards.get(i).title);
          // A card whose title matches no good in GameConfig is skipped, both its icon and its
          // count.
          if (cropItem != null) {
            ImageView imageView = new ImageView(h.goodGroup.getContext());
            // Each material adds two children: a 20dp icon with a 4dp left margin, then an "xN"
            // count text (a cardCount of 3 shows "x3").
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DensityUtil.dpToPx(20), (int) DensityUtil.dpToPx(20));
            params.leftMargin = (int) DensityUtil.dpToPx(4);
            ImageLoader.loadUrlNoPlaceholder(cropItem.productIcon, imageView);
            h.goodGroup.addView(imageView,params);

            TextView tvCount = new TextView(h.goodGroup.getContext());
            tvCount.setTextSize(12);
            tvCount.setText("x"+ cards.get(i).cardCount);
            tvCount.setTextColor(ResourceUtils.getColorById(R.color.black_50));
            h.goodGroup.addView(tvCount);
          }
        }
      }
    }
  }

  @Override
  public final int getItemCount() {
    return this.items.size();
  }

  /**
   * Each call clears and refills the list, so calling it again after the level or config changes
   * doesn't duplicate rows.
   */
  public final void loadItems() {
    int userLevel = ObjectRegistry.Holder.get().get(UserStore.class)
        .getUser(UserManager.getInstance().getUserId()).level;
    this.items.clear();
    List<GoodType> lockedItems = new ArrayList<>();
    List<GoodType> unLockedItems = new ArrayList<>();
    for (Map.Entry<String, GoodType> item : GameConfig.getInstance().getGoods().entrySet()) {
      GoodType good = item.getValue();
      // Only goods of this adapter's type with a non-zero sellPrice are listed.
      if (good.type == this.goodsType && good.sellPrice != 0) {
        if (userLevel >= good.sortRank) {
          unLockedItems.add(good);
        } else {
          lockedItems.add(good);
        }
      }
    }
    // Only the locked goods go through sortGoods. Unlocked ones keep the order in which getGoods()
    // iterates.
    GoodType.sortGoods(lockedItems);
    this.items.addAll(unLockedItems);
    this.items.addAll(lockedItems);

    notifyDataSetChanged();
  }

  /**
   * Holds one row's views and handles taps on the thumbnail, description and pay area, which the
   * constructor registers.
   */
  static final class ShopItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView thumbnail;
    FrameLayout payLayout;
    TextView nameView;
    TextView levelView;
    TextView lifecycleView;
    TextView descView;
    TextView priceView;
    GoodType item;
    /**
     * Copy of item.type from the last bind: 1 buys, any other value opens the intro.
     */
    int payMode;
    private ShopView.ShopActionListener listener;
    View lockCover;
    View lockLayer;
    View lockIcon;
    TextView priceGapView;
    View priceLayout;
    LinearLayout goodGroup;
    TextView buyButton;
    int userLevel;

    public ShopItemHolder(View itemView, ShopView.ShopActionListener listener) {
      super(itemView);
      this.listener = listener;
      this.thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
      this.thumbnail.setOnClickListener(this);
      this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
      this.levelView = (TextView) itemView.findViewById(R.id.tv_level);
      this.lifecycleView = (TextView) itemView.findViewById(R.id.tv_lifecycle);
      this.descView = (TextView) itemView.findViewById(R.id.tv_desc);
      this.descView.setOnClickListener(this);
      this.priceView = (TextView) itemView.findViewById(R.id.tv_price);
      this.payLayout = (FrameLayout) itemView.findViewById(R.id.layout_pay);
      this.payLayout.setOnClickListener(this);
      this.lockCover = itemView.findViewById(R.id.lockViewCover);
      this.lockLayer = itemView.findViewById(R.id.viewLockLayer);
      this.lockIcon = itemView.findViewById(R.id.ivLockIcon);
      this.priceGapView = (TextView) itemView.findViewById(R.id.tvPriceGap);
      this.priceGapView.setVisibility(View.GONE);
      this.priceLayout = itemView.findViewById(R.id.llPrice);
      this.goodGroup = (LinearLayout) itemView.findViewById(R.id.llGoodGroup);
      this.buyButton = (TextView) itemView.findViewById(R.id.tvBuy);
    }

    @Override
    public final void onClick(View v) {
      if (v.getId() == R.id.layout_pay) {
        if (this.payMode == 1) {
          // Buys one unit of the good by name, with null as the third argument.
          this.listener.onBuy(this.item.name, 1, null);
        } else {
          this.listener.onShowIntro(this.item.name);
        }

      } else if ((v.getId() == R.id.tv_desc || v.getId() == R.id.iv_thumbnail)
          && this.item.type != 3 && userLevel >= item.sortRank) {  //点商品介绍或图片可以去种子介绍页面 塔罗牌不可以跳转；
        // The level check uses the userLevel stored at the last bind, so taps on a locked row's
        // description and thumbnail do nothing.
        this.listener.onProductClick(this.item);
      }
    }
  }
}

/*
 * Non-cancelable level-up dialog that pages through the rewards unlocked at the given level. At
 * level 1 it shows one temple entry. At higher levels it takes the goods returned by
 * `getAvailableGoods(1, level)`, drops those with a zero sell price, and splits the rest into
 * pages of three. Pages sit in a horizontal RecyclerView with a PagerSnapHelper, and each page is
 * a GridView. PageScrollListener writes `currentPage` once scrolling settles, and the arrow
 * buttons read it to keep one-page scrolls within range. The share button closes this dialog and
 * opens LevelUpShareDialog. `showGuide()` switches to a guide mode where the close button is
 * disabled and the share button simply dismisses.
 */
package com.elverix.gluon.feature.levelup;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.uc.gluon.R;
import com.elverix.framework.utils.ScreenUtils;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.FrameDialog;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LevelUpDialog extends FrameDialog implements View.OnClickListener {

  private Context context;
  private RelativeLayout mainContent;
  private int level;
  private TextView shareButton;
  private TextView levelTipView;
  private RecyclerView rewardRecycler;
  private ImageView guideHand;
  /**
   * Sets the number of rewards per page used when the list is split into pages.
   */
  private int columns = 3;
  /**
   * Starts at 0 and is changed only by the page-change callback, which runs once a scroll settles.
   */
  private int currentPage = 0;
  /**
   * Shared by reference with RewardPageAdapter and fully filled before the adapter is created.
   */
  List<List<GoodType>> pages = new ArrayList<>();
  LinearLayoutManager layoutManager;
  private String avatarUrl = "";
  private String userId;

  public LevelUpDialog(Context context, int level, String avatarUrl, String userId) {
    super(context);
    this.context = context;
    this.userId = userId;
    this.level = level;
    this.avatarUrl = avatarUrl;
    setupViews();
    setCancelable(false);
  }

  private void setupViews() {
    // Level 1 gets a single temple entry. Its `productIcon` marker `"ic_world_god"` makes
    // RewardItemAdapter load a bundled drawable instead of a remote image.
    if (level == 1) {
      GoodType good = new GoodType();
      good.seedName = GluonApplication.instance.getString(R.string.temple);
      good.setProductIcon("ic_world_god");
      good.sellPrice = 1;
      List<GoodType> list = new ArrayList<>();
      list.add(good);
      pages.add(list);
    } else {
      // Copies the map values into a list so that entries can be removed while iterating.
      List<GoodType> rewards = new ArrayList<>(GameConfig.getInstance()
          .getAvailableGoods(1, level).values());

      Iterator<GoodType> iterator = rewards.iterator();
      while (iterator.hasNext()) {
        GoodType goodType = iterator.next();
        // Goods with a zero sell price are removed through the iterator, which avoids a
        // ConcurrentModificationException.
        if (goodType.sellPrice == 0) {
          iterator.remove();
        }
      }
      // Splits the rewards into chunks of `columns` items. For example, 7 rewards become [0,3),
      // [3,6) and [6,7), giving pages of 3, 3 and 1. An empty list produces no pages. Each chunk
      // is copied, so pages do not depend on the `rewards` list.
      for (int i = 0; i < rewards.size();) {
        int size = Math.min(rewards.size(), i + columns);
        pages.add(new ArrayList<>(rewards.subList(i, size)));
        i = size;
      }
    }

    setContentView(R.layout.layout_level_upgrade_dialog);
    mainContent = findViewById(R.id.main_content);
    guideHand = findViewById(R.id.guide_hand);
    guideHand.setVisibility(View.GONE);

    TextView levelView = findViewById(R.id.levelView);
    SpannableString span = new SpannableString("Lv" + level);
    // Shrinks only the two-character "Lv" prefix to 40%, so the number stays at full size.
    span.setSpan(new RelativeSizeSpan(0.4f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    levelView.setText(span);

    shareButton = findViewById(R.id.share_btn);
    shareButton.setOnClickListener(this);

    levelTipView = findViewById(R.id.level_tip);
    levelTipView.setText(String.format(getContext()
        .getResources().getString(R.string.gluon_level_up_tip), level));

    ImageView leftButton = findViewById(R.id.iv_page_btn_left);
    leftButton.setOnClickListener(this);
    ImageView rightButton = findViewById(R.id.iv_page_btn_right);
    rightButton.setOnClickListener(this);

    rewardRecycler = findViewById(R.id.iv_reward);
    // A horizontal list combined with PagerSnapHelper settles on one page per fling.
    layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    rewardRecycler.setLayoutManager(layoutManager);
    SnapHelper pagerSnapHelper = new PagerSnapHelper();
    pagerSnapHelper.attachToRecyclerView(rewardRecycler);

    // Keeps `currentPage` in step with the page the snap helper settles on.
    PageScrollListener listener = new PageScrollListener(pagerSnapHelper,
        new PageScrollListener.OnPageChangedListener() {
          @Override
          public void onPageChanged(int page) {
            currentPage = page;
          }
        });
    rewardRecycler.addOnScrollListener(listener);
    RewardPageAdapter adapter = new RewardPageAdapter(pages);
    rewardRecycler.setAdapter(adapter);

    findViewById(R.id.tvClose).setOnClickListener(this::onCloseClick);
  }

  private void onCloseClick(View view) {
    dismiss();
  }

  /**
   * Must run after construction, because it uses views set up in `setupViews()`. It disables the
   * close button and loads the animated hand into `guideHand` through Glide. It also replaces the
   * share listener, so this button now only dismisses instead of opening the share dialog.
   */
  public final void showGuide() {
    findViewById(R.id.tvClose).setEnabled(false);
    guideHand.setVisibility(View.VISIBLE);
    CenterInside option = new CenterInside();
    RequestBuilder tempRequest = Glide.with(GluonApplication.instance).load(
        R.drawable.ic_guide_hand);
    // Applies CenterInside both to ordinary bitmaps and, through the WebP transformation, to
    // animated WebP frames.
    RequestBuilder mScaleTabTemplate = (RequestBuilder) tempRequest.optionalTransform(option);
    WebpDrawableTransformation mDrawableTransformation = new WebpDrawableTransformation(option);
    ((RequestBuilder) mScaleTabTemplate.optionalTransform(WebpDrawable.class,
        mDrawableTransformation)).into(guideHand);
    shareButton.setText(R.string.guide_11_tip);
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // Each arrow scrolls by exactly one RecyclerView width, which equals one page because pages
    // are MATCH_PARENT wide. The bounds check uses the settled page; for example, with 3 pages and
    // `currentPage` at 2, the right arrow does nothing.
    if (id == R.id.iv_page_btn_left) {
      if (currentPage > 0) {
        rewardRecycler.smoothScrollBy(-rewardRecycler.getWidth(), 0);
      }
    } else if (id == R.id.iv_page_btn_right) {
      if (currentPage < pages.size() - 1) {
        rewardRecycler.smoothScrollBy(rewardRecycler.getWidth(), 0);
      }
    } else if (id == R.id.share_btn) {
      // This dialog is dismissed before the share dialog is shown, so the two never appear
      // together.
      dismiss();
      new LevelUpShareDialog(context, level, avatarUrl, userId).show();
    }
  }


  static final class RewardPageHolder extends RecyclerView.ViewHolder {

    private GridView grid;

    public RewardPageHolder(View view) {
      super(view);
      grid = view.findViewById(R.id.iv_reward_grid);
    }
  }

  static final class RewardPageAdapter extends RecyclerView.Adapter {

    private List<List<GoodType>> pages;

    public RewardPageAdapter(List<List<GoodType>> pages) {
      this.pages = pages;
    }

    @Override
    public final int getItemCount() {
      return pages.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      // With a null root, the attach flag has no effect, so the layout params are set explicitly
      // below: match width and full screen height.
      View root = LayoutInflater.from(viewGroup.getContext()).inflate(
          R.layout.layout_level_upgrade_reward, null, true);
      RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
          RecyclerView.LayoutParams.MATCH_PARENT,
          ScreenUtils.getScreenHeight(viewGroup.getContext()));
      root.setLayoutParams(params);
      return new RewardPageHolder(root);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
      RewardPageHolder holder = (RewardPageHolder) vh;
      // Uses at most 3 columns, and fewer on a short page; for example, a last page with 1 item
      // gets a single column.
      holder.grid.setNumColumns(Math.min(3, pages.get(i).size()));
      // A new grid adapter is created on every bind because pages are recycled between positions.
      RewardItemAdapter adapter = new RewardItemAdapter(pages.get(i));
      holder.grid.setAdapter(adapter);
    }
  }

  static final class RewardItemAdapter extends BaseAdapter {

    private List<GoodType> items;

    public RewardItemAdapter(List<GoodType> items) {
      this.items = items;
    }

    @Override
    public final int getCount() {
      return items.size();
    }

    @Override
    public final Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
      return position;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup viewGroup) {
      // Follows the usual convertView pattern: the holder is stored in the tag on first inflation
      // and read back on reuse.
      RewardItemHolder holder;
      if (convertView == null) {
        holder = new RewardItemHolder();
        convertView = LayoutInflater.from(viewGroup.getContext()).inflate(
            R.layout.layout_level_upgrade_reward_item, null, true);
        holder.icon = convertView.findViewById(R.id.iv_reward_cell_img);
        holder.text = convertView.findViewById(R.id.iv_reward_cell_text);
        convertView.setTag(holder);
      } else {
        holder = (RewardItemHolder) convertView.getTag();
      }
      GoodType item = items.get(i);
      if (item != null) {
        holder.text.setText(item.seedName);
        // The `"ic_world_god"` marker maps to a bundled drawable; any other `productIcon` string
        // is passed to Glide as the image source.
        if (TextUtils.equals("ic_world_god", item.productIcon)) {
          Glide.with(GluonApplication.instance).load(R.drawable.ic_world_god)
              .into(holder.icon);
        } else {
          Glide.with(GluonApplication.instance).load(item.productIcon)
              .into(holder.icon);
        }
      }
      return convertView;
    }
  }

  static final class RewardItemHolder {

    public ImageView icon;
    public TextView text;

    private RewardItemHolder() {
    }
  }
}

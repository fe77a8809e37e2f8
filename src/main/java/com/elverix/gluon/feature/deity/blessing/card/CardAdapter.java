/*
 * Shows two lists in one RecyclerView: prize groups first (view type 1), then card groups (view
 * type 2). Position p at or above prizeGroups.size() maps to cardGroups[p − prizeGroups.size()].
 * Each bind rebuilds the row's children. Card rows show a strip of card tiles plus a box tile that
 * lights up when the group is complete; prize rows show goods and coins with a claim button.
 * Clicks go to CardAdapterListener, which BlessingView sets, and BlessingView also assigns both
 * lists.
 */
package com.elverix.gluon.feature.deity.blessing.card;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;

import java.util.ArrayList;
import java.util.List;

public final class CardAdapter extends RecyclerView.Adapter {

    public interface CardAdapterListener {
        void onPrizeGroupClick(List<Prize> prizes);

        void onCardGroupClick(List<Card> cards);

        void onCardClick(Card card);
    }

    List<List<Prize>> prizeGroups = new ArrayList<>();
    List<List<Card>> cardGroups = new ArrayList<>();
    CardAdapterListener listener;
    LayoutInflater inflater;
    /**
     * Section titles keyed by card type 1 to 3; other types have no entry.
     */
    SparseArray<String> titles;
    /**
     * The tile size, with 66dp converted to pixels once per adapter.
     */
    int cardSize = (int) DensityUtil.dpToPx(66);

    public CardAdapter() {
        inflater = LayoutInflater.from(GluonApplication.instance);
        titles = new SparseArray<>();
        titles.put(1, GluonApplication.instance.getString(R.string.deity_sacred_weapons));
        titles.put(2, GluonApplication.instance.getString(R.string.deity_musical_instruments));
        titles.put(3, GluonApplication.instance.getString(R.string.deity_amulets));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == 1) {
            return new PrizeViewHolder(viewGroup);
        } else {
            return new CardGroupViewHolder(viewGroup);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CardGroupViewHolder) {
            CardGroupViewHolder holder1 = (CardGroupViewHolder) holder;
            // Card rows come after the prize rows. For example, with 2 prize groups, position 3
            // shows card group 1.
            List<Card> cards = cardGroups.get(position - prizeGroups.size());
            // Holders are reused, so any tiles from an earlier bind are removed first.
            holder1.cardRoot.removeAllViews();
            // Tracks the smallest count in the group. 100 is only the starting value, so counts
            // [2,0,5] give 0 and [3,4] give 3.
            int minCount = 100;
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cardSize, cardSize);
                View view = inflater.inflate(R.layout.layout_blessing_card_item_child_view, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCardClick(card);
                        }
                    }
                });
                ImageView imageView = (ImageView) view.findViewById(R.id.ivImage);
                TextView textView = (TextView) view.findViewById(R.id.tvCount);
                View maskView = view.findViewById(R.id.maskView);
                if (cards.get(i).count > 0) {
                    maskView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(String.valueOf(cards.get(i).count));
                } else {
                    maskView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                }

                if (cards.get(i).count < minCount) {
                    minCount = cards.get(i).count;
                }

                ImageLoader.loadUrlNoPlaceholder(cards.get(i).image, imageView);
                holder1.cardRoot.addView(view, layoutParams);
            }
            // The title comes from the first card's type; groups are never empty.
            holder1.titleView.setText(titles.get(cards.get(0).type));
            // The box lights up once every card of the group is collected
            ImageView view = new ImageView(holder1.cardRoot.getContext());
            // With counts [2,0,5], minCount is 0 and the plain box is shown; with [3,4] it is 3
            // and the lit box is shown.
            if (minCount <= 0) {
                view.setImageResource(R.drawable.card_box);
            } else {
                view.setImageResource(R.drawable.card_box_light);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cardSize, cardSize);
            // A 10dp gap separates the box tile from the cards.
            layoutParams.leftMargin = (int) DensityUtil.dpToPx(10);
            holder1.cardRoot.addView(view, layoutParams);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Clicking the box passes the whole group, and BlessingView checks it for
                        // completeness.
                        listener.onCardGroupClick(cards);
                    }
                }
            });

        } else if (holder instanceof PrizeViewHolder) {
            PrizeViewHolder itemHolder = (PrizeViewHolder) holder;
            itemHolder.bindPrizes(prizeGroups.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the prize-group count are prize rows; all later positions are card rows.
        if (position < prizeGroups.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        return prizeGroups.size() + cardGroups.size();
    }

    public void removeByPrizeId(String prizeId) {
        for (int i = 0; i < prizeGroups.size(); i++) {
            // Every entry in a group shares one prizeId, so checking the first entry identifies
            // the group.
            if (prizeGroups.get(i).get(0).prizeId.equals(prizeId)) {
                prizeGroups.remove(i);
            }
        }

        // A full refresh is needed because removals shift every later position.
        notifyDataSetChanged();
    }

    final class CardGroupViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardRoot;
        TextView titleView;

        public CardGroupViewHolder(ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_blessing_card_item_view, null, false));
            cardRoot = (LinearLayout) itemView.findViewById(R.id.rlRoot);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    final class PrizeViewHolder extends RecyclerView.ViewHolder {

        private TextView okView;

        private LinearLayout rootLayout;

        private LinearLayout parentLayout;

        public PrizeViewHolder(ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_blessing_card_prize_item_view, null, false));
            parentLayout = (LinearLayout) itemView.findViewById(R.id.llParent);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rlRoot);
            okView = (TextView) itemView.findViewById(R.id.tvOK);
            // The cast assumes the parent in the inflated layout is a FrameLayout. The width
            // becomes the screen width minus 10dp.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentLayout.getLayoutParams();
            int length = DensityUtil.getScreenWidth() - (int) DensityUtil.dpToPx(10);
            params.width = length;
            parentLayout.setLayoutParams(params);
        }

        public void bindPrizes(final List<Prize> prizes) {
            // The prize tiles are rebuilt on each bind because the holder may have shown another
            // group.
            rootLayout.removeAllViews();
            for (int i = 0; i < prizes.size(); i++) {
                Prize prize = prizes.get(i);
                // -2 is LayoutParams.WRAP_CONTENT for both width and height.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                layoutParams.leftMargin = (int) DensityUtil.dpToPx(8);

                View view = inflater.inflate(R.layout.layout_blessing_card_prize_item_child_view, null);
                // The claim button is re-bound on each pass with the same group, so a click always
                // sends the full list.
                okView.setOnClickListener(v -> onPrizeClick(prizes, v));
                ImageView imageView = (ImageView) view.findViewById(R.id.ivImage);
                TextView textView = (TextView) view.findViewById(R.id.tvCount);

                // Coin entries always show the gold icon and their amount.
                if (prizes.get(i).type == 2) {
                    imageView.setImageResource(R.drawable.ic_world_gold);
                    textView.setText(String.valueOf(prizes.get(i).count));
                    rootLayout.addView(view, layoutParams);
                } else {
                    GoodType goodType = GameConfig.getInstance().getGoodById(prize.itemId);
                    // Goods whose id GameConfig does not know are left out of the row. A count of
                    // 0 hides the count text.
                    if (goodType != null) {
                        if (prizes.get(i).count > 0) {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(String.valueOf(prizes.get(i).count));
                        } else {
                            textView.setVisibility(View.GONE);
                        }

                        ImageLoader.loadUrlNoPlaceholder(goodType.productIcon, imageView);
                        rootLayout.addView(view, layoutParams);
                    }
                }
            }
        }

        private void onPrizeClick(List prizes, View view) {
            if (listener != null) {
                listener.onPrizeGroupClick(prizes);
            }
        }
    }

}

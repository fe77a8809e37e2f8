/*
 * Binds each BlessingData to a row inflated from layout_blessing_item_view, showing the message,
 * the formatted time, the deity image and an optional date header above the row. The adapter keeps
 * a reference to the list it was given rather than a copy, so the owner edits that list and calls
 * a notify method itself. Row taps go through itemClickListener, which is read when the click
 * happens, so it can be set after rows are bound.
 */
package com.elverix.gluon.feature.deity.blessing;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.service.farmgame.item.FarmItem;
import com.elverix.gluon.common.util.DateUtils;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.feature.game.GameConfig;

import java.util.List;

public final class BlessingAdapter extends RecyclerView.Adapter {

    private List<BlessingData> items;
    /**
     * Package-visible so the owning list view can assign it directly; it may stay null, and then
     * taps do nothing.
     */
    OnItemClickListener itemClickListener;

    public BlessingAdapter(List<BlessingData> items) {
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BlessingViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates BlessingViewHolder, so this check just guards the
        // cast.
        if (holder instanceof BlessingViewHolder) {
            ((BlessingViewHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    final class BlessingViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView messageView;
        private TextView timeView;
        private ImageView imageView;
        private RelativeLayout rootLayout;

        public BlessingViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_blessing_item_view, parent, false));

            dateView = (TextView) itemView.findViewById(R.id.tvDate);
            messageView = (TextView) itemView.findViewById(R.id.tvMessage);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rlRoot);
        }

        public final void bind(final BlessingData blessingData) {
            // The listener is set again on every bind because recycled holders must capture the
            // record now shown, not the one they showed before.
            rootLayout.setOnClickListener(v -> handleClick(blessingData, v));
            messageView.setText(blessingData.content.message);
            timeView.setText(DateUtils.formatTime(blessingData.content.timestamp));
            FarmItem deityInfo = GameConfig.getInstance().getDeity(blessingData.content.id);
            // The deity item's name field is passed to the loader as the image URL, and an id that
            // GameConfig does not know skips loading.
            if (deityInfo != null) {
                ImageLoader.loadUrlNoPlaceholder(deityInfo.name, imageView);
            }
            // The cast needs rlRoot's parent in the layout to be a FrameLayout; any other parent
            // type throws ClassCastException here.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            // Both branches set visibility and margin because holders are recycled. For example, a
            // row with dateText shows the header and gets a 30dp top margin, converted by dpToPx,
            // while a row without it hides the header and gets margin 0.
            if (TextUtils.isEmpty(blessingData.content.dateText)) {
                dateView.setVisibility(View.GONE);
                lp.topMargin = 0;
            } else {
                dateView.setText(blessingData.content.dateText);
                dateView.setVisibility(View.VISIBLE);
                lp.topMargin = (int) DensityUtil.dpToPx(30.0F);
            }
            // Setting the params again is what applies the changed top margin to the layout.
            rootLayout.setLayoutParams(lp);
        }

        private void handleClick(final BlessingData blessingData, View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(blessingData);
            }
        }

    }

    public interface OnItemClickListener {
        void onItemClick(BlessingData blessingData);
    }

}

/*
 * Binds one WorshipProgress to a rank row: avatar, name, a count line, a rank badge, and an add
 * button or status label depending on the target's relation to the current user. Clicks on the
 * row, the add button or the push-rank button go to the listener field, which RankAdapter sets
 * after each bind and which may be null. Click handlers are rebuilt on every bind so they capture
 * the item now shown.
 */
package com.elverix.gluon.feature.friends.rank;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.framework.list.ItemViewHolder;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.feature.deity.model.WorshipProgress;
import com.elverix.gluon.feature.farmdata.UserManager;

public final class RankViewHolder extends ItemViewHolder {
    RankItemActionListener listener;
    /**
     * Re-read on every bind, so the own-entry check follows the signed-in user.
     */
    private String currentUserId;
    private TextView rangeView;
    private ImageView iconView;
    private TextView nameView;
    private TextView numView;
    private FrameLayout addButton;
    private TextView addedView;
    private TextView rankPushView;

    @Override
    public final void bindItem(Object obj) {
        // Entry point from the generic holder; the object must be a WorshipProgress or the cast
        // throws.
        bindItem((WorshipProgress) obj);
    }

    private void onAddClicked(WorshipProgress worshipProgress, View view) {
        RankItemActionListener rankItemActionListener = this.listener;
        if (rankItemActionListener != null) {
            rankItemActionListener.onAddClick(worshipProgress);
        }
    }

    private void onItemClicked(WorshipProgress worshipProgress, View view) {
        RankItemActionListener rankItemActionListener = this.listener;
        if (rankItemActionListener != null) {
            // Passes the row view itself, whichever view was clicked.
            rankItemActionListener.onItemClick(this.itemView, worshipProgress);
        }
    }

    private void onPushRankClicked(WorshipProgress worshipProgress, View view) {
        RankItemActionListener rankItemActionListener = this.listener;
        if (rankItemActionListener != null) {
            rankItemActionListener.onPushRankClick(worshipProgress);
        }
    }

    public interface RankItemActionListener {
        void onAddClick(WorshipProgress worshipProgress);

        void onItemClick(View view, WorshipProgress worshipProgress);

        void onPushRankClick(WorshipProgress worshipProgress);
    }

    public RankViewHolder(View view) {
        super(view);
        this.rangeView = (TextView) view.findViewById(R.id.deity_item_range);
        this.iconView = (ImageView) view.findViewById(R.id.deity_item_icon);
        this.nameView = (TextView) view.findViewById(R.id.deity_item_name);
        this.numView = (TextView) view.findViewById(R.id.deity_item_num);
        this.addButton = (FrameLayout) view.findViewById(R.id.flAdd);
        this.addedView = (TextView) view.findViewById(R.id.tvAdded);
        this.rankPushView = (TextView) view.findViewById(R.id.tvPushRank);
    }

    public final void bindItem(final WorshipProgress worshipProgress) {
        this.currentUserId = UserManager.getInstance().getUserId();
        this.itemView.setTag(worshipProgress);
        ImageLoader.loadUrl(worshipProgress.target.uid, this.iconView);
        this.nameView.setText(worshipProgress.target.title);
        // startTime 3 selects the serve-count text and other values the score text; both show
        // count.
        if (worshipProgress.startTime == 3) {
            this.numView.setText(String.format(GluonApplication.instance.getString(R.string.gluon_serve_count), new Object[]{Integer.valueOf(worshipProgress.count)}));
        } else {
            this.numView.setText(String.format(GluonApplication.instance.getString(R.string.rank_score), new Object[]{Integer.valueOf(worshipProgress.count)}));
        }
        // Positions 0 to 2 get the first, second and third badge backgrounds; every other
        // position, including -1, clears the background.
        if (worshipProgress.position == 0) {
            this.rangeView.setBackgroundResource(R.drawable.bg_deity_range_first);
        } else if (worshipProgress.position == 1) {
            this.rangeView.setBackgroundResource(R.drawable.bg_deity_range_second);
        } else if (worshipProgress.position == 2) {
            this.rangeView.setBackgroundResource(R.drawable.bg_deity_range_third);
        } else {
            this.rangeView.setBackground(null);
        }
        // Position -1 shows "-" and reveals the push-rank button; any other 0-based position is
        // shown 1-based, so position 4 reads "5" and the button is hidden.
        if (worshipProgress.position == -1) {
            this.rangeView.setText("-");
            this.rankPushView.setVisibility(0);
        } else {
            TextView textView = this.rangeView;
            StringBuilder sb = new StringBuilder();
            sb.append(worshipProgress.position + 1);
            sb.append("");
            textView.setText(sb.toString());
            this.rankPushView.setVisibility(8);
        }
        // The user's own row shows neither the add button nor a label. Stage 3 shows the "friends"
        // label, stage 1 shows the "request sent" label, and any other stage shows the add button
        // tagged with the item.
        if (TextUtils.equals(worshipProgress.target.userId, this.currentUserId)) {
            this.addButton.setVisibility(8);
            this.addedView.setVisibility(8);
        } else if (worshipProgress.target.stage == 3 || worshipProgress.target.stage == 1) {
            this.addButton.setVisibility(8);
            this.addedView.setVisibility(0);
            if (worshipProgress.target.stage == 3) {
                this.addedView.setText(GluonApplication.instance.getString(R.string.friends));
            } else {
                this.addedView.setText(GluonApplication.instance.getString(R.string.request_send));
            }
        } else {
            this.addButton.setVisibility(0);
            this.addButton.setTag(worshipProgress);
            this.addedView.setVisibility(8);
        }
        // These listeners replace those from any earlier bind, so a recycled row never reports a
        // stale item.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onItemClicked(worshipProgress, view);
            }
        });
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onAddClicked(worshipProgress, view);
            }
        });
        this.rankPushView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onPushRankClicked(worshipProgress, view);
            }
        });
    }
}

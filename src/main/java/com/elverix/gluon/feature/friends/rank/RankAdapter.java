/*
 * Adapter for rank rows of WorshipProgress items. Items only grow through addItems, and
 * RankListView clears the items list directly to replace it. Each bind gives the holder a fresh
 * listener that forwards its three events to the adapter's listener. That listener is read at
 * click time, so while it is null the events are dropped.
 */
package com.elverix.gluon.feature.friends.rank;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.gluon.feature.deity.model.WorshipProgress;

import java.util.ArrayList;
import java.util.List;

public final class RankAdapter extends RecyclerView.Adapter {
    /**
     * Package-visible so RankListView can clear it before adding a new set.
     */
    List<WorshipProgress> items = new ArrayList();
    RankViewHolder.RankItemActionListener listener;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        RankViewHolder rankViewHolder = (RankViewHolder) viewHolder;
        WorshipProgress worshipProgress = this.items.get(i);
        rankViewHolder.bindItem(worshipProgress);
        // A new forwarder per bind; the holder supplies the item, so recycled rows report the item
        // they currently show.
        rankViewHolder.listener = new RankViewHolder.RankItemActionListener() {
            @Override
            public final void onItemClick(View view, WorshipProgress worshipProgress) {
                if (RankAdapter.this.listener != null) {
                    RankAdapter.this.listener.onItemClick(view, worshipProgress);
                }
            }

            @Override
            public final void onAddClick(WorshipProgress worshipProgress) {
                if (RankAdapter.this.listener != null) {
                    RankAdapter.this.listener.onAddClick(worshipProgress);
                }
            }

            @Override
            public final void onPushRankClick(WorshipProgress worshipProgress) {
                if (RankAdapter.this.listener != null) {
                    RankAdapter.this.listener.onPushRankClick(worshipProgress);
                }
            }
        };
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    public final void addItems(List<WorshipProgress> list) {
        // Null or empty input is ignored and triggers no redraw.
        if (list != null && !list.isEmpty()) {
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows are inflated against the parent without attaching; RecyclerView attaches them.
        return new RankViewHolder(((LayoutInflater) viewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.item_deity_believer, viewGroup, false));
    }

    public RankAdapter(RankViewHolder.RankItemActionListener rankItemActionListener) {
        this.listener = rankItemActionListener;
    }
}

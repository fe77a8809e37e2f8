/*
 * Shows a horizontal strip of seed groups inside a frame that also holds error, empty and loading
 * views and a shop button. The adapter binds one group per row, showing its count and the first
 * seed's name and icon. Taps on a row or on the shop button are reported through the callback
 * given to setCallback, which may stay null.
 */
package com.elverix.gluon.feature.game.storage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.feature.game.CropItem;

import java.util.List;

public final class SeedListView extends FrameLayout {

    SeedListAdapter seedAdapter;
    RecyclerView recyclerView;
    View emptyView;
    View errorView;
    View loadingView;

    /**
     * Receiver of seed and shop taps. It is null until setCallback runs, and every tap checks for
     * null, so earlier taps do nothing.
     */
    private SeedListCallback listener;

    public interface SeedListCallback {
        void onSeedSelected(CropItem seed);

        void onShopClick();
    }

    public SeedListView(Context context) {
        super(context);
        inflate(context, R.layout.layout_seed, this);
        errorView = findViewById(R.id.layout_error);
        emptyView = findViewById(R.id.tv_empty);
        loadingView = findViewById(R.id.loadingView);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size lets RecyclerView skip re-measuring itself when items change, because the
        // strip's size does not depend on its contents.
        recyclerView.setHasFixedSize(true);

        findViewById(R.id.iv_shop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onShopClick();
            }
        });
    }

    public void setCallback(SeedListCallback listener) {
        this.listener = listener;
    }

    final class SeedListAdapter extends RecyclerView.Adapter {

        /**
         * Each inner list is one kind of seed. Its size is the count shown, and its first item
         * stands for the whole group.
         */
        private List<List<CropItem>> seedGroups;

        public SeedListAdapter(List<List<CropItem>> seedGroups) {
            this.seedGroups = seedGroups;
        }

        @NonNull
        @Override
        public SeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SeedViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SeedViewHolder h = (SeedViewHolder) holder;
            h.seeds = seedGroups.get(position);
            // A null group leaves the recycled holder's previous text and icon in place, because
            // nothing is cleared here.
            if (h.seeds != null) {
                int count = h.seeds.size();
                String countText = String.valueOf(count);
                // Counts above 99 are capped in the text, so 150 seeds show as 99+.
                if (count > 99) countText = "99+";
                h.countView.setText(countText);
                h.nameView.setText(h.seeds.get(0).getName());
                ImageLoader.loadUrl(h.seeds.get(0).getCurrentIcon(), h.seedIcon);
            }
        }

        @Override
        public int getItemCount() {
            return seedGroups.size();
        }

        final class SeedViewHolder extends RecyclerView.ViewHolder {

            ImageView seedIcon;
            TextView countView;
            TextView nameView;
            /**
             * Holds the group bound most recently, so a tap reports the seed of the row currently
             * on screen.
             */
            List<CropItem> seeds;

            public SeedViewHolder(ViewGroup parent) {
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seed, parent, false));
                seedIcon = itemView.findViewById(R.id.iv_seed);
                countView = itemView.findViewById(R.id.tv_count);
                nameView = itemView.findViewById(R.id.tv_name);

                itemView.setOnClickListener(this::onSeedClick);
            }

            private void onSeedClick(View v) {
                if (listener != null) listener.onSeedSelected(seeds.get(0));
            }
        }
    }
}

/*
 * Binds MeMenuItem entries from BaseListAdapter into item_me_menu rows. Each view holder keeps the
 * item it last bound and passes it to itemClickListener when the row is tapped. The listener is
 * captured when a holder is created, so changing itemClickListener later only affects holders
 * created afterwards. Every row except the last shows a divider.
 */
package com.elverix.gluon.feature.me;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.gluon.base.BaseListAdapter;

public final class MeMenuAdapter extends BaseListAdapter {

    public OnMenuItemClickListener itemClickListener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_me_menu, parent, false);
        return new MeMenuViewHolder(itemView, itemClickListener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MeMenuViewHolder menuHolder = (MeMenuViewHolder) holder;
        MeMenuItem item = (MeMenuItem) getItem(position);

        boolean showDiver = true;
        int dataSize = getSize();

        menuHolder.item = item;
        // A null item leaves the recycled row's previous icon and title in place, and a tap then
        // reports null to the listener.
        if (menuHolder.item != null) {
            menuHolder.iconView.setImageResource(item.iconRes);
            menuHolder.titleView.setText(menuHolder.item.title);
        }
        // The last item has no divider
        if (menuHolder.getAdapterPosition() >= dataSize - 1) {
            showDiver = false;
        }
        menuHolder.dividerView.setVisibility(showDiver ? View.VISIBLE : View.GONE);
    }

    public interface OnMenuItemClickListener {
        void onItemClick(MeMenuItem item);
    }

    static final class MeMenuViewHolder extends RecyclerView.ViewHolder {

        MeMenuItem item;
        ImageView iconView;
        TextView titleView;
        View dividerView;

        private OnMenuItemClickListener listener;

        public MeMenuViewHolder(View itemView,
                                OnMenuItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            iconView = itemView.findViewById(R.id.ivIcon);
            titleView = itemView.findViewById(R.id.tv_title);
            dividerView = itemView.findViewById(R.id.v_divider);

            itemView.setOnClickListener(v -> onItemClicked(v));
        }

        private void onItemClicked(View v) {
            // Without a listener, row taps are ignored.
            if (listener != null) {
                listener.onItemClick(item);
            }
        }
    }
}

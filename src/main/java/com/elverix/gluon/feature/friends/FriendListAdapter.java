/*
 * Shows friend profiles as rows in a RecyclerView. setFriends copies the given profiles into the
 * adapter's own list and redraws. onBindViewHolder fills each row with name, level, gender icon,
 * avatar and a tip icon driven by the profile's combo flag, and stores the profile on the holder.
 * A row tap goes through the holder's click listener to the adapter's listener field, which other
 * code assigns and which may stay null.
 */
package com.elverix.gluon.feature.friends;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.game.GameConfig;

import java.util.ArrayList;
import java.util.List;

public final class FriendListAdapter extends RecyclerView.Adapter {
    /**
     * Receives the tapped row's profile; while it is null, taps are ignored.
     */
    FriendClickListener listener;
    private List<GameProfile> friends = new ArrayList();

    FriendListAdapter() {
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FriendViewHolder(viewGroup);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof FriendViewHolder) {
            FriendViewHolder friendViewHolder = (FriendViewHolder) viewHolder;
            // The holder keeps this profile so its click listener can report it later; a null
            // entry leaves the row's views as a previous bind left them.
            GameProfile gameProfile = this.friends.get(i);
            friendViewHolder.friend = gameProfile;
            if (gameProfile != null) {
                friendViewHolder.nameView.setText(gameProfile.title);
                TextView textView = friendViewHolder.levelView;
                GameConfig.getInstance();
                // The level is derived from the profile's score, so the text reads "Lv " followed
                // by whatever level GameConfig maps that experience to.
                textView.setText("Lv " + GameConfig.getLevelByExp(gameProfile.score));
                // mapLevel 2 shows the female icon and 1 the male icon; any other value hides the
                // icon with GONE so it takes no space.
                if (gameProfile.mapLevel == 2) {
                    friendViewHolder.genderView.setVisibility(0);
                    friendViewHolder.genderView.setImageResource(R.drawable.sex_woman);
                } else if (gameProfile.mapLevel == 1) {
                    friendViewHolder.genderView.setVisibility(0);
                    friendViewHolder.genderView.setImageResource(R.drawable.ic_gender_male);
                } else {
                    friendViewHolder.genderView.setVisibility(8);
                }
                if (!TextUtils.isEmpty(gameProfile.uid)) {
                    ImageLoader.loadUrl(gameProfile.uid, friendViewHolder.avatarView);
                }
                // FriendsPresenter sets combo to 1 when the friend's id is a key in the fetched
                // status map, so the tip shows only for those friends.
                friendViewHolder.reapTipView.setVisibility(gameProfile.combo == 1 ? 0 : 8);
            }
        }
    }

    /**
     * Copies the entries, so later changes to the caller's list don't reach the adapter until the
     * next call.
     */
    public final void setFriends(List<GameProfile> list) {
        this.friends.clear();
        this.friends.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.friends.size();
    }

    public interface FriendClickListener {
        void onItemClick(GameProfile gameProfile);
    }

    final class FriendViewHolder extends RecyclerView.ViewHolder {
        GameProfile friend;
        ImageView reapTipView;
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listener is registered only on itemView; the null check drops taps when no
                // adapter listener is set.
                if (view == FriendViewHolder.this.itemView && FriendListAdapter.this.listener != null) {
                    FriendListAdapter.this.listener.onItemClick(FriendViewHolder.this.friend);
                }
            }
        };
        /**
         * Field initializers run after the super constructor call, so itemView is already set when
         * these lookups happen.
         */
        ImageView avatarView = ((ImageView) itemView.findViewById(R.id.iv_avatar));
        ImageView genderView = ((ImageView) itemView.findViewById(R.id.iv_gender));
        TextView levelView = ((TextView) itemView.findViewById(R.id.tv_level));
        TextView nameView = ((TextView) itemView.findViewById(R.id.tv_name));
        TextView rankView = ((TextView) itemView.findViewById(R.id.tv_rank));

        public FriendViewHolder(ViewGroup viewGroup) {
            // The row is inflated against the parent but not attached. RecyclerView attaches it later.
            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_friends_rank, viewGroup, false));
            itemView.setOnClickListener(this.clickListener);
            this.reapTipView = (ImageView) itemView.findViewById(R.id.ivReapTip);
        }
    }
}

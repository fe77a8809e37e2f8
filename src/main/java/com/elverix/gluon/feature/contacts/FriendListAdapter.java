/*
 * Shows game profiles as friend rows in a RecyclerView. Each row has an avatar, a gender icon, a
 * name, a description line and an add control whose look depends on the relation stage. The mode
 * given at construction changes only the fallback description. Taps on the add area and on the row
 * go to an ItemListener. That listener must be set before view holders are created, because each
 * holder copies it at creation.
 */
package com.elverix.gluon.feature.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.feature.farmdata.GameProfile;

import java.util.ArrayList;
import java.util.List;

public final class FriendListAdapter extends RecyclerView.Adapter {
    private int mode;

    List<GameProfile> contacts;

    ItemListener listener;

    /**
     * Both colour fields are static, so each new adapter overwrites the colours for every
     * instance.
     */
    static int greenColor;

    static int whiteColor;

    public FriendListAdapter(Context context, int mode) {
        super();
        whiteColor = context.getResources().getColor(R.color.white);
        greenColor = context.getResources().getColor(R.color.color_FF5BA165);
        this.mode = mode;
        // The list starts empty, so getItemCount is 0 until the package-visible list is filled.
        this.contacts = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is captured here, so a later change to adapter.listener does not reach
        // holders that already exist.
        return new FriendViewHolder(parent, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FriendViewHolder) holder).bindData(mode, contacts.get(position));
    }

    static final class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatarView;
        ImageView genderView;
        TextView nameView;
        TextView descView;
        TextView addText;
        View addIcon;
        View addLayout;
        TextView addedText;

        /**
         * This is the profile last bound, and a tap on the add area reports it. It therefore
         * follows the row when the view is recycled.
         */
        GameProfile contact;

        int mode;

        ItemListener listener;

        public FriendViewHolder(ViewGroup parent, ItemListener listener) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_add_friends, parent, false));
            this.listener = listener;
            avatarView = itemView.findViewById(R.id.iv_avatar);
            genderView = itemView.findViewById(R.id.iv_gender);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_desc);
            addText = itemView.findViewById(R.id.tv_add);
            addIcon = itemView.findViewById(R.id.ivAddIcon);
            addedText = itemView.findViewById(R.id.tvAdded);
            addLayout = itemView.findViewById(R.id.layout_add);
            itemView.setOnClickListener(this);
            addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick(contact);
                    }
                }
            });
        }

        void bindData(int mode, GameProfile data) {
            this.mode = mode;
            this.contact = data;
            if (contact != null) {
                itemView.setTag(data);
                nameView.setText(data.title);

                // The uid line takes priority over the channel. The rank and mode checks further
                // down may overwrite the description again.
                if (!TextUtils.isEmpty(data.sessionId)) {
                    descView.setText("uid:" + data.sessionId);
                } else {
                    descView.setText(data.channel);
                }
                // The default avatar is set first, so a recycled row does not keep the previous
                // profile's picture when neither image source applies.
                avatarView.setImageResource(R.drawable.default_avatar);
                // When uid is present it is passed to ImageLoader.loadUrl. Otherwise a bitmap
                // cached under channel is used, but only if the cache exists and the bitmap has
                // not been recycled.
                if (!TextUtils.isEmpty(data.uid)) {
                    ImageLoader.loadUrl(data.uid, avatarView);
                } else if (!TextUtils.isEmpty(data.channel)) {
                    ContactManager contactManager = ContactManager.getInstance();
                    Bitmap bitmap = contactManager.photoCache == null ? null : contactManager.photoCache.get(data.channel);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        avatarView.setImageBitmap(bitmap);
                    }
                }

                // mapLevel 2 shows the woman icon, 1 shows the male icon, and any other value
                // hides the icon.
                if (data.mapLevel == 2) {
                    genderView.setVisibility(View.VISIBLE);
                    genderView.setImageResource(R.drawable.sex_woman);
                } else if (data.mapLevel == 1) {
                    genderView.setVisibility(View.VISIBLE);
                    genderView.setImageResource(R.drawable.ic_gender_male);
                } else {
                    genderView.setVisibility(View.GONE);
                }

                // There are three button states. With no userId, a green invite button shows.
                // Stage 0 or 2 shows the white add button with its icon. Any other stage hides the
                // button and shows a label: friends for stage 3 and request sent otherwise, so
                // stage 1 reads request sent.
                if (TextUtils.isEmpty(data.userId)) {
                    addLayout.setVisibility(View.VISIBLE);
                    addedText.setVisibility(View.GONE);
                    addText.setText(R.string.world_friends_invite);
                    addText.setTextColor(greenColor);
                    addLayout.setBackgroundResource(R.drawable.selector_btn_verify_friend);
                    addIcon.setVisibility(View.GONE);
                } else if (data.stage == 0
                        || data.stage == 2) {
                    addLayout.setVisibility(View.VISIBLE);
                    addedText.setVisibility(View.GONE);
                    addText.setText(R.string.contact_add_friends);
                    addText.setTextColor(whiteColor);
                    addLayout.setBackgroundResource(R.drawable.selector_btn_add_friend);
                    addIcon.setVisibility(View.VISIBLE);
                } else {
                    addedText.setVisibility(View.VISIBLE);
                    if (data.stage == 3) {
                        addedText.setText(GluonApplication.instance.getString(R.string.friends));
                    } else {
                        addedText.setText(
                                GluonApplication.instance.getString(R.string.request_send));
                    }
                    addLayout.setVisibility(View.GONE);
                }
                // A nonzero rank replaces the description with the formatted relative-friend text.
                // With rank 0 in mode 2, stage 2 reads as fans and any other stage as from
                // contacts. Other modes keep the uid or channel line.
                if (data.rank != 0) {
                    descView.setText(String.format(GluonApplication.instance
                                    .getString(R.string.relative_friend),
                            data.rank));
                } else {
                    if (this.mode == 2) {
                        if (data.stage == 2) {
                            descView.setText(R.string.friend_your_fans);
                        } else {
                            descView.setText(R.string.friend_from_contacts);
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // This acts only when the clicked view's id is friend_item_layout and it carries the
            // GameProfile tag that bindData sets.
            if (v.getId() == R.id.friend_item_layout) {
                if (null != v.getTag() && v.getTag() instanceof GameProfile) {
                    GameProfile data = (GameProfile) v.getTag();
                    if (null != listener) {
                        listener.onItemClick(data);
                    }
                }
            }
        }
    }

    public interface ItemListener {
        void onAddClick(GameProfile data);

        void onItemClick(GameProfile data);
    }
}

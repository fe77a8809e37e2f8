/*
 * Binds one MessageItem into a recycled message row. It always sets the text and time. The item's
 * type decides which extra widgets appear: an "added" label, an add button, a thumbnail or a level
 * badge. A date header appears above the row when the item has a time label. Clicks on the whole
 * row and on the add button pass the last bound item to a MessageClickListener.
 */
package com.elverix.gluon.feature.messages;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.uc.gluon.R;
import com.elverix.framework.list.ItemViewHolder;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.DateUtils;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.feature.farmdata.UserManager;

public final class MessageViewHolder extends ItemViewHolder {
    private ImageView avatarView;
    private ImageView levelIcon;
    private FrameLayout addContainer;
    private TextView messageView;
    private TextView addedView;
    private TextView dateView;
    private TextView timeView;
    private TextView levelView;
    private RelativeLayout rootLayout;
    private MessageViewHolder.MessageClickListener listener;
    private MessageItem message;

    /**
     * All listed ids must exist in the inflated layout. Both click handlers read the item stored
     * by the latest bindItem, so a click before any bind passes null.
     */
    public MessageViewHolder(View view, MessageViewHolder.MessageClickListener listener) {
        super(view);
        this.listener = listener;
        this.avatarView = view.findViewById(R.id.iv_avatar);
        this.levelIcon = view.findViewById(R.id.ivCrop);
        this.addContainer = view.findViewById(R.id.flAdd);
        this.messageView = view.findViewById(R.id.tvMessage);
        this.addedView = view.findViewById(R.id.tvAdded);
        this.dateView = view.findViewById(R.id.tvDate);
        this.timeView = view.findViewById(R.id.tvTime);
        this.levelView = view.findViewById(R.id.tvUserLevel);
        this.rootLayout = view.findViewById(R.id.rlRoot);
        this.addContainer.setOnClickListener(view1 -> this.onAddClicked(view1));
        view.setOnClickListener(view1 -> this.onItemClicked(view1));
    }

    @Override
    public final void bindItem(Object item) {
        // A null item leaves the row showing whatever it last displayed.
        MessageItem messageInfo = (MessageItem) item;
        if (messageInfo != null) {
            this.message = messageInfo;
            this.messageView.setText(this.message.message);
            this.timeView.setText(DateUtils.formatTime(messageInfo.time));
            // Every optional widget is hidden before the type switch because holders are reused.
            // Without this, a row recycled from a type 1 item could keep its add button.
            this.addContainer.setVisibility(View.GONE);
            this.levelIcon.setVisibility(View.GONE);
            this.addedView.setVisibility(View.GONE);
            this.levelView.setVisibility(View.GONE);
            // Type 0 shows the "added" label. Type 1 shows that label when status is 1 and the add
            // button otherwise. Type 2 adds a thumbnail in levelIcon. Types 3 and 4 show a level
            // badge. Any other type loads no avatar, so avatarView keeps its previous image.
            switch (this.message.type) {
                case 0:
                    ImageLoader.loadUrl(this.message.avatar, this.avatarView);
                    this.addedView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    ImageLoader.loadUrl(this.message.avatar, this.avatarView);
                    if (messageInfo.status == 1) {
                        this.addedView.setVisibility(View.VISIBLE);
                        this.addContainer.setVisibility(View.GONE);
                    } else {
                        this.addContainer.setVisibility(View.VISIBLE);
                        this.addedView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    ImageLoader.loadUrl(this.message.avatar, this.avatarView);
                    ImageLoader.loadUrlNoPlaceholder(this.message.thumbnail, this.levelIcon);
                    this.levelIcon.setVisibility(View.VISIBLE);
                    break;
                case 3:
                case 4:
                    // Level-up messages fall back to the current user's avatar
                    if (TextUtils.isEmpty(this.message.avatar)) {
                        // Writes the current user's uid from UserStore into the item itself, so
                        // later rebinds of this item skip the lookup. getUser's result is
                        // dereferenced directly.
                        message.avatar = ObjectRegistry.Holder.get().get(UserStore.class)
                                .getUser(UserManager.getInstance().getUserId()).uid;
                    }
                    ImageLoader.loadUrl(this.message.avatar, this.avatarView);
                    // Loads a local drawable through Glide so it shares the image loading path
                    // used for the avatar.
                    Glide.with(this.levelIcon).load(Integer.valueOf(R.drawable.message_upgrade_level)).into(this.levelIcon);
                    this.levelIcon.setVisibility(View.VISIBLE);
                    this.levelView.setText(String.valueOf(messageInfo.userLevel));
                    this.levelView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // The row's parent is expected to be a FrameLayout, since these params are cast to
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.rootLayout.getLayoutParams();
            // A null or empty label hides the header and sets the top margin to 0. Otherwise the
            // label is shown and the row is pushed down 30dp to make room for it.
            if (TextUtils.isEmpty(this.message.timeLabel)) {
                this.dateView.setVisibility(View.GONE);
                layoutParams.topMargin = 0;
            } else {
                this.dateView.setText(this.message.timeLabel);
                this.dateView.setVisibility(View.VISIBLE);
                layoutParams.topMargin = (int) DensityUtil.dpToPx(30.0f);
            }

            this.rootLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sends the bound item to the listener; MessageListView then rebinds all rows.
     */
    private void onAddClicked(View view) {
        if (this.listener != null) {
            this.listener.onAddClick(this.message);
        }

    }

    private void onItemClicked(View view) {
        if (this.listener != null) {
            this.listener.onItemClick(this.message);
        }

    }

    /**
     * Implemented by MessageListView, which forwards both events to its own listener.
     */
    public interface MessageClickListener {
        void onAddClick(MessageItem item);

        void onItemClick(MessageItem item);
    }
}

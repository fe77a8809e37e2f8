package com.elverix.gluon.feature.friends.request;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.util.DateUtils;
import com.elverix.gluon.feature.messages.MessageItem;

import java.text.SimpleDateFormat;

/**
 * One friend request: avatar, name, message and time, with an accept button while it is pending
 * (status 0) and an "added" label once accepted.
 */
public final class FriendRequestViewHolder extends RecyclerView.ViewHolder {

    /**
     * Date of an item older than yesterday.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView messageView;
    private final TextView timeView;
    private final View acceptView;
    private final View addedView;
    private MessageItem request;

    FriendRequestViewHolder(ViewGroup parent, FriendRequestListView.RequestListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_request, parent, false));
        avatarView = itemView.findViewById(R.id.iv_avatar);
        nameView = itemView.findViewById(R.id.tv_name);
        messageView = itemView.findViewById(R.id.tv_desc);
        timeView = itemView.findViewById(R.id.tvTime);
        acceptView = itemView.findViewById(R.id.flAdd);
        addedView = itemView.findViewById(R.id.tvAdded);
        itemView.setOnClickListener(v -> {
            if (listener != null && request != null) {
                listener.onRequestClick(request);
            }
        });
        acceptView.setOnClickListener(v -> {
            if (listener != null && request != null) {
                listener.onAcceptClick(request);
            }
        });
    }

    void bind(MessageItem request) {
        this.request = request;
        ImageLoader.loadUrl(request.avatar, avatarView);
        nameView.setText(request.username);
        messageView.setText(request.message);
        timeView.setText(DateUtils.isSameDay(request.time) ? DateUtils.formatTime(request.time) : dateFormat.format(request.time));
        acceptView.setVisibility(request.status == 0 ? View.VISIBLE : View.GONE);
        addedView.setVisibility(request.status == 0 ? View.GONE : View.VISIBLE);
    }
}

/*
 * Binds one MomentPost to a feed row: the avatar, the name and formatted time, the message, capped
 * like and comment counts, a three-column picture grid, and one TextView per comment built from
 * clickable spans. User, comment and like taps go to the ActionListener supplied at construction.
 * Like taps also flip the post's liked flag and count in place, so the model object and the row
 * change before any server reply. The current user id and UserStore are read once in the
 * constructor and used on every bind to decorate the name when another user's post has the current
 * user as ownUserId.
 */
package com.elverix.gluon.feature.moments;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.list.ItemViewHolder;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.DateUtils;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.ResourceUtils;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.friends.request.FriendRequestViewHolder;
import com.elverix.gluon.feature.moments.post.GridSpacingDecoration;
import com.elverix.gluon.feature.moments.post.PostPicAdapter;

import java.util.ArrayList;

public final class MomentViewHolder extends ItemViewHolder implements View.OnClickListener {
    private ImageView avatarView;
    private TextView userNameView;
    private TextView messageView;
    private TextView commentNumView;
    private TextView likeNumView;
    private TextView commentInput;
    private LinearLayout commentList;
    private TextView timeView;
    private ImageView commentIcon;
    private ImageView likeView;
    private int linkColor;
    private MomentPost post;
    private ActionListener listener;
    private LinearLayout contentLayout;
    private RecyclerView picLayout;
    private PostPicAdapter picAdapter;
    /**
     * Passed to picAdapter in the constructor; bindItem clears and refills this same list and then
     * calls notifyDataSetChanged, instead of creating a new adapter.
     */
    private ArrayList<Uri> picUris = new ArrayList<>(0);

    private String currentUserId;
    private UserStore userService;

    /**
     * A null item leaves the row showing whatever was bound before, because every view update sits
     * inside the null check.
     */
    @Override public final void bindItem(Object o) {
        final MomentPost post = (MomentPost) o;
        if (post != null) {
            this.post = post;
            ImageLoader.loadUrl(post.avatar, avatarView);
            String currentUserName = "";
            if (!currentUserId.equals(post.userId) && currentUserId.equals(post.ownUserId)
                    && userService.getUser(currentUserId) != null) {
                currentUserName =
                        " \u25b8 " + userService.getUser(currentUserId).title;
            }
            userNameView.setText(post.username + currentUserName);
            long time = post.modifyTime;

            // Times from the same day show only the clock, yesterday's get a "Yesterday" prefix,
            // and older ones use the shared date format from FriendRequestViewHolder; fromJson has
            // already turned modifyTime into milliseconds.
            if (DateUtils.isSameDay(time)) {
                timeView.setText(DateUtils.formatTime(time));
            } else if (DateUtils.isYesterday(time)) {
                timeView.setText("Yesterday " + DateUtils.formatTime(time));
            } else {
                timeView.setText(FriendRequestViewHolder.dateFormat.format(time));
            }

            if (!TextUtils.isEmpty(post.text)) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(post.text);
            } else {
                messageView.setVisibility(View.GONE);
            }
            // Counts above 999 are capped for display; for example 1000 shows "999+" while 999
            // shows "999".
            if (post.commentNum > 999) {
                commentNumView.setText("999+");
            } else {
                commentNumView.setText(String.valueOf(post.commentNum));
            }

            if (post.likeNum > 999) {
                likeNumView.setText("999+");
            } else {
                likeNumView.setText(String.valueOf(post.likeNum));
            }
            renderComments(post);

            likeView.setImageResource(post.liked ? R.drawable.icon_like : R.drawable.icon_dislike);

            avatarView.setOnClickListener((view) -> onAvatarClick(post, view));

            userNameView.setOnClickListener((view) -> onNameClick(post, view));

            // Adapter position 1 gets the rounded-top background and every other position plain
            // white; a recycled holder needs the reset because it may have shown position 1
            // before.
            if (getAdapterPosition() == 1) {
                contentLayout.setBackgroundResource(R.drawable.bg_round_top_white_bg_6dp);
            } else {
                contentLayout.setBackground(null);
                contentLayout.setBackgroundColor(Color.WHITE);
            }

            // Pictures become Uris in list order, not sorted by imgIndex; an empty or null picList
            // only hides the grid and leaves picUris as it was.
            if (post.picList != null && !post.picList.isEmpty()) {
                picLayout.setVisibility(View.VISIBLE);
                picUris.clear();
                for (MomentPicture pic : post.picList) {
                    picUris.add(Uri.parse(pic.picUrl));
                }
                picAdapter.notifyDataSetChanged();
            } else {
                picLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up each child view once and wires the comment input, the comment icon and the like
     * icon to this holder's onClick. Avatar and name listeners are set in bindItem instead,
     * because they capture the bound post.
     */
    public MomentViewHolder(View itemView, ActionListener listener) {
        super(itemView);
        this.listener = listener;
        avatarView = itemView.findViewById(R.id.ivAvatar);
        userNameView = itemView.findViewById(R.id.tvUserName);
        timeView = itemView.findViewById(R.id.tvTime);
        messageView = itemView.findViewById(R.id.tvMessage);
        commentNumView = itemView.findViewById(R.id.tvCommentNum);
        likeNumView = itemView.findViewById(R.id.tvLikeNum);
        commentList = itemView.findViewById(R.id.llCommentList);
        commentInput = itemView.findViewById(R.id.tvCommentInput);
        commentInput.setOnClickListener(this);
        likeView = itemView.findViewById(R.id.ivLike);
        likeView.setOnClickListener(this);

        linkColor = ResourceUtils.getColorById(R.color.color_FF63B56D);

        commentIcon = itemView.findViewById(R.id.ivComment);
        commentIcon.setOnClickListener(this);
        contentLayout = itemView.findViewById(R.id.llContent);

        picLayout = itemView.findViewById(R.id.pic_layout);
        // Three cells per row in the picture grid.
        picLayout.setLayoutManager(new GridLayoutManager(itemView.getContext(),
                3));
        Context context = itemView.getContext();
        GridSpacingDecoration.GridSpacingBuilder spacingBuilder =
                new GridSpacingDecoration.GridSpacingBuilder(context);
        spacingBuilder.color = Color.WHITE;
        spacingBuilder.includeEdge = false;
        // White spacing between cells but none on the outer edges, because includeEdge is false.
        spacingBuilder.setVerticalSpacing().setHorizontalSpacing();
        GridSpacingDecoration spacingItemDecoration = spacingBuilder.build();
        picLayout.addItemDecoration(spacingItemDecoration);
        picLayout.setHasFixedSize(true);
        picAdapter = new PostPicAdapter(picUris, false);
        picLayout.setAdapter(picAdapter);

        // Read once per holder, so a later change of logged-in user is not seen by holders that
        // already exist.
        currentUserId = UserManager.getInstance().getUserId();
        userService = ObjectRegistry.Holder.get().get(UserStore.class);
    }

    /**
     * Avatar and name taps both report the post's author, never ownUserId.
     */
    private void onAvatarClick(MomentPost item, View view) {
        if (listener != null) {
            listener.onUserClick(item.userId, item.username);
        }
    }

    private void onNameClick(MomentPost item, View view) {
        if (listener != null) {
            listener.onUserClick(item.userId, item.username);
        }
    }

    /**
     * Rebuilds the comment views from scratch on every bind, because the container is reused
     * across posts. Each comment becomes a TextView whose name part is a clickable span; the
     * LinkMovementMethod set below is what lets those spans receive taps.
     */
    private void renderComments(MomentPost post) {
        commentList.removeAllViews();
        if (post.comments == null || post.comments.isEmpty()) {
            return;
        }
        for (int i = 0, size = post.comments.size(); i < size; i++) {
            final MomentComment comment = post.comments.get(i);
            SpannableString spannableString;
            if (TextUtils.isEmpty(comment.uid) || comment.uid.equals("null") || comment.uid.equals(comment.userId) ||
                    TextUtils.isEmpty(post.userId) || post.userId.equals(comment.uid)) {
                spannableString = new SpannableString(
                        comment.username + ": " + comment.text);
                ClickableSpan nameSpan = new ClickableSpan() {
                    @Override public void onClick(View widget) {
                        if (listener != null) {
                            // Type 3 is used for taps on a name inside a comment, while onClick
                            // uses type 2 for the post's own comment controls.
                            listener.onCommentClick(3, comment.postId,
                                    comment.userId, comment.username);
                        }

                    }

                    @Override public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(linkColor);
                    }
                };
                // The span covers the name plus the colon after it; for example, username "Ann"
                // gives span 0..4 over "Ann:".
                spannableString.setSpan(nameSpan, 0, comment.username.length() + 1,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                spannableString = new SpannableString(
                        comment.username + " \u25b8 " + comment.uidUsername + ": " + comment.text);
                ClickableSpan nameSpan = new ClickableSpan() {
                    @Override public void onClick(View widget) {
                        if (listener != null) {
                            listener.onCommentClick(3, comment.postId,
                                    comment.userId, comment.username);
                        }

                    }

                    @Override public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(linkColor);
                    }
                };
                // In the reply form, this first span covers only the commenter's name, 0..length.
                spannableString.setSpan(nameSpan, 0, comment.username.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ClickableSpan nameSpan1 = new ClickableSpan() {
                    @Override public void onClick(View widget) {
                        if (listener != null) {
                            listener.onCommentClick(3, comment.postId,
                                    comment.uid, comment.uidUsername);
                        }
                    }

                    @Override public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(linkColor);
                    }
                };
                // the replied-to name starts after the three-character " \u25b8 " separator
                spannableString.setSpan(nameSpan1, comment.username.length() + 3,
                        comment.username.length() + comment.uidUsername.length() + 4,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            TextView textView = new TextView(commentList.getContext());
            textView.setTextColor(ResourceUtils.getColorById(R.color.black));
            textView.setTextSize(14);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // The dp padding is converted to pixels for the screen density: 5 on the left, 2 on
            // the top and bottom, and 3 on the right.
            textView.setPadding((int) DensityUtil.dpToPx(5f), (int) DensityUtil.dpToPx(2),
                    (int) DensityUtil.dpToPx(3), (int) DensityUtil.dpToPx(2));
            textView.setText(spannableString);
            commentList.addView(textView);
        }
    }

    /**
     * The comment input and the comment icon report type 2 with the post's own author; like taps
     * do anything only when a listener exists.
     */
    @Override public void onClick(View v) {
        if (v.getId() == R.id.tvCommentInput || v.getId() == R.id.ivComment) {
            if (listener != null) {
                listener.onCommentClick(2, post.postId, post.userId, post.username);
            }
        } else if (v.getId() == R.id.ivLike) {
            if (listener != null) {
                // The listener is called before the flip, so it sees the post's previous liked
                // value. The count then moves by one, for example from false with 5 likes to true
                // with 6, and is shown without the 999+ cap used in bindItem.
                listener.onLikeClick(post);
                post.liked = !post.liked;
                if (post.liked) {
                    post.likeNum += 1;
                } else {
                    post.likeNum -= 1;
                }
                likeNumView.setText(String.valueOf(post.likeNum));
                likeView.setImageResource(post.liked ? R.drawable.icon_like : R.drawable.icon_dislike);
            }
        }
    }

    /**
     * Callbacks a row raises. type is 2 from the post's comment controls and 3 from a name span
     * inside a comment, and the reply ids belong to the person being replied to.
     */
    interface ActionListener {
        void onCommentClick(int type, String postId, String replyUserId, String replyUserName);

        void onUserClick(String userId, String username);

        void onLikeClick(MomentPost post);
    }
}

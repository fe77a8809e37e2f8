/*
 * Renders a pull-to-refresh list of MomentPost items under a header holding a visitor avatar strip
 * and a comment input bar. The adapter's single header is a vertical LinearLayout, so extra header
 * and footer views are inserted into that container rather than into the adapter. Item and header
 * clicks become CommentTarget objects or other calls on a LeaveViewCallback. That callback also
 * answers load-more and progress queries, so it must be set before the user interacts or the pool
 * asks for data. Loading, empty and error states come from the base list view and are recolored
 * white here.
 */
package com.elverix.gluon.feature.moments;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.list.CommonListView;
import com.elverix.framework.list.ItemViewHolder;
import com.elverix.framework.list.LoadMoreAdapter;
import com.elverix.framework.list.ValueHolder;
import com.elverix.framework.lifecycle.LifecycleCallbacks;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.util.ResourceUtils;
import com.elverix.gluon.common.widgets.RoundImageView;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.contacts.ContactListActivity;
import com.elverix.gluon.feature.contacts.profile.FriendProfileActivity;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.messages.FeedPool;
import com.elverix.gluon.feature.moments.comment.CommentTarget;
import com.elverix.framework.registry.ObjectRegistry;

import java.util.List;

/**
 * Implements ActionListener so every item holder can report taps back to this view.
 */
public class MomentListView extends CommonListView<MomentPost> implements View.OnClickListener, MomentViewHolder.ActionListener {

    public RecyclerView recyclerView;

    ImageView avatarView;
    private TextView inputText;
    private ImageView sendButton;
    /**
     * Dereferenced without a null check in clicks, onRetry and the pool data source; set it
     * through setLeaveViewCallback.
     */
    private LeaveViewCallback leaveViewCallback;
    private TextView visitorNumText;
    /**
     * Holds the header views shown above the list items.
     */
    private LinearLayout listContainer;
    private RelativeLayout inputView;
    private FrameLayout visitorLayout;
    private TextView visitorEmptyText;

    /**
     * Holds the overlapping visitor avatars built by setVisitors.
     */
    private FrameLayout visitorsContainer;

    public LoadMoreAdapter<MomentPost> adapter;

    public MomentListView(Context context, AttributeSet attrs) {
        super(context, attrs, (byte) 0);
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // Inflated without a parent, so its root layout params are dropped; they are set
        // explicitly below to fill the width.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_leave_header, null);

        visitorLayout = headerView.findViewById(R.id.flVisitor);
        inputView = headerView.findViewById(R.id.rlInputView);
        visitorsContainer = headerView.findViewById(R.id.rlVisitors);
        avatarView = headerView.findViewById(R.id.ivAvatar);
        inputText = headerView.findViewById(R.id.tvInput);
        inputText.setOnClickListener(this);
        sendButton = headerView.findViewById(R.id.ivSend);
        sendButton.setOnClickListener(this);
        visitorNumText = headerView.findViewById(R.id.tvVisitorNum);
        visitorEmptyText = headerView.findViewById(R.id.tvVisitorEmpty);

        headerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listContainer = new LinearLayout(getContext());
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.addView(headerView);

        FeedPool.FeedPoolBuilder poolBuilder = new FeedPool.FeedPoolBuilder();
        poolBuilder.name = "moments-fool";
        // Answers -1 while the adapter holds no posts, otherwise the callback's current progress.
        poolBuilder.dataSource = () -> {
            if (startLoopAnimation()) {
                return -1;
            }
            return leaveViewCallback.getProgress();
        };
        adapter = new LoadMoreAdapter<MomentPost>(poolBuilder.build()) {
            @Override
            public final ItemViewHolder<MomentPost> createItemViewHolder(ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.layout_leave_item_view, parent, false);
                // Each holder reports likes, comments and user taps back to this view as its
                // ActionListener.
                return new MomentViewHolder(view, MomentListView.this);
            }
        };

        // Using the container as the header lets addHeaderView, addFooterView and removeHeaderView
        // change the header without touching the adapter.
        adapter.headerView = listContainer;
        recyclerView.setAdapter(adapter);
        addView(recyclerView);

        setPullTargetView(recyclerView);

        setCancelPullRefresh(true);
        setEmptyViewLayout(R.layout.state_common_empty);
        setErrorViewLayout(R.layout.state_common_error);
        setLoadingViewLayout(R.layout.state_common_loading);
        // The list starts in its loading state until data arrives.
        showLoadingView();
    }

    public final void addHeaderView(View view) {
        // Duplicates are ignored; new views go above the built-in header.
        if (view != null && listContainer.indexOfChild(view) < 0) {
            listContainer.addView(view, 0);
        }
    }

    public final void addFooterView(View view) {
        // Appends after the container's current children, still inside the adapter header.
        if (view != null && listContainer.indexOfChild(view) < 0) {
            listContainer.addView(view, listContainer.getChildCount());
        }
    }

    public final void removeHeaderView(View view) {
        if (view != null) {
            listContainer.removeView(view);
        }
    }

    public final void setVisitors(List<GameProfile> visitors) {
        // With no visitors the avatar strip is hidden and the empty text opens the contact list.
        // The %d count placeholder is stripped from the label instead of showing 0.
        if (visitors == null || visitors.isEmpty()) {
            visitorsContainer.setVisibility(GONE);
            visitorEmptyText.setVisibility(VISIBLE);
            visitorNumText.setText(GluonApplication.instance.getString(R.string.moment_visitor_num).replace("%d", ""));
            visitorEmptyText.setOnClickListener(v -> onEmptyVisitorClick(v));
            return;
        }
        // Rebuilds from scratch on each call so repeated updates do not stack avatars.
        visitorsContainer.removeAllViews();
        for (int i = 0; i < visitors.size(); i++) {
            GameProfile visitor = visitors.get(i);
            RoundImageView avatar = new RoundImageView(getContext());
            avatar.setRadius((int) DensityUtil.dpToPx(20.0F));
            ImageLoader.loadUrl(visitor.uid, avatar);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) DensityUtil.dpToPx(40.0F), (int) DensityUtil.dpToPx(40.0F));
            // Avatars are 40dp wide and shifted 48dp per index, e.g. the third visitor (i = 2)
            // starts 96dp from the left, leaving 8dp gaps.
            params.leftMargin = (int) DensityUtil.dpToPx(48.0F) * i;
            params.bottomMargin = (int) DensityUtil.dpToPx(5.0F);
            // Each avatar captures its own visitor, so a tap opens that visitor's profile.
            avatar.setOnClickListener(v -> openVisitorProfile(visitor, v));
            visitorsContainer.addView(avatar, params);
        }
        // The count comes from the avatars just added, which equals visitors.size().
        visitorNumText.setText(String.format(GluonApplication.instance.getString(R.string.moment_visitor_num), visitorsContainer.getChildCount()));
        visitorsContainer.setVisibility(VISIBLE);
        visitorEmptyText.setVisibility(GONE);
    }

    /**
     * Opens the visitor's profile, unless the visitor is the current user.
     */
    private static void openVisitorProfile(GameProfile profile, View view) {
        // Tapping your own avatar does nothing.
        if (profile.userId.equals(UserManager.getInstance().getUserId())) {
            return;
        }
        new IntentBuilder.Builder().setTarget(FriendProfileActivity.class)
                .putExtra("userId", profile.userId)
                .putExtra("userName", profile.title)
                .start();
    }


    private static void onEmptyVisitorClick(View view) {
        ContactListActivity.launch();
    }

    @Override
    public final void setItems(List<MomentPost> messages) {
        // Replaces all posts, and scrolls to the top only when there is something to show.
        adapter.clearData();
        adapter.loadData(messages);
        if (messages != null && !messages.isEmpty()) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public final void setData(List<MomentPost> messages) {
        super.setData(messages);
        // An empty list hides every state overlay, leaving the header visible instead of the empty
        // view.
        if (messages == null || messages.isEmpty()) {
            hideEmptyView();
            hideLoadingView();
            hideErrorView();
        }
    }

    @Override
    public final void addItems(List<MomentPost> messages) {
        // Appends without clearing, unlike setItems.
        adapter.loadData(messages);
    }

    public final void addFirstMoment(MomentPost post) {
        // A post without a username takes the current user's title, if that profile can be found.
        if (post != null && TextUtils.isEmpty(post.username)) {
            UserStore userStore = ObjectRegistry.Holder.get().get(UserStore.class);
            GameProfile myUser = userStore.getUser(UserManager.getInstance().getUserId());
            if (myUser != null) {
                post.username = myUser.title;
            }
        }
        if (post != null) {
            // The post is wrapped in a ValueHolder and inserted at index 0 of the adapter's items
            // so it appears first.
            ValueHolder<MomentPost> holder = new ValueHolder<>();
            holder.trySet(post);
            adapter.items.add(0, holder);
            adapter.notifyItemRangeInserted(0, 1);
            adapter.notifyDataSetChanged();
        }
        // Scrolls to the top even when post is null.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public final boolean startLoopAnimation() {
        // True while the adapter has no data; the pool data source also reads it.
        return adapter.getDataSize() <= 0;
    }

    @Override
    public final boolean onRetry(int times) {
        // The retry count is ignored; the callback's canLoadMore answer decides.
        return leaveViewCallback.canLoadMore();
    }

    @Override
    public final void showLoadingView() {
        super.showLoadingView();
        // Recolored only if the base class has created it.
        if (loadingView2 != null) {
            loadingView2.setBackgroundColor(ResourceUtils.getColorById(R.color.white));
        }
    }

    @Override
    public final void hideLoadingView() {
        super.hideLoadingView();
    }

    @Override
    public final void resetState() {
        super.resetState();
        // After the base reset, the empty view gets a white background and the notifications_empty
        // text.
        if (emptyView != null) {
            emptyView.setBackgroundColor(ResourceUtils.getColorById(R.color.white));
            TextView text = emptyView.findViewById(R.id.tv_msg);
            if (text != null) {
                text.setText(GluonApplication.instance.getString(R.string.notifications_empty));
            }
        }
    }

    @Override
    public final void showError(int code, String msg) {
        super.showError(code, msg);
        // The error view is likewise recolored white after the base class shows it.
        if (errorView != null) {
            errorView.setBackgroundColor(ResourceUtils.getColorById(R.color.white));
        }
    }

    public void setLeaveViewCallback(LeaveViewCallback callback) {
        leaveViewCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // Both the input text and the send icon open the input with type 1. Position 1 marks the
        // send icon and 0 the text, and each reports its own analytics event.
        if (v.getId() == R.id.tvInput || v.getId() == R.id.ivSend) {
            CommentTarget target = new CommentTarget();
            target.type = 1;
            if (v.getId() == R.id.ivSend) {
                target.position = 1;
                ReportHelper.report("actives_image_click");
            } else {
                target.position = 0;
                ReportHelper.report("actives_enter_click");
            }
            leaveViewCallback.showInputFor(target);
        }
    }

    @Override
    public final void onCommentClick(int position, String text, String userId, String userName) {
        CommentTarget target = new CommentTarget();
        target.userName = userName;
        target.text = text;
        target.targetId = userId;
        // The item's position argument is stored as the target type, not as target.position.
        target.type = position;
        leaveViewCallback.showInputFor(target);
        ReportHelper.report("actives_comment_click");
    }

    @Override
    public final void onLikeClick(MomentPost post) {
        // Liking is left entirely to the callback; this view only reports the event.
        leaveViewCallback.onLikeClicked(post);
        ReportHelper.report("actives_like_click");
    }

    @Override
    public final void onUserClick(String userId, String username) {
        // Profile opening is left to the callback, unlike visitor taps, which start
        // FriendProfileActivity directly.
        leaveViewCallback.openProfile(userId, username);
    }

    public void setInputHint(String hint) {
        inputText.setHint(hint);
    }

    public void setVisitorViewVisibility(int visibility) {
        visitorLayout.setVisibility(visibility);
    }

    public void setInputViewVisibility(int visibility) {
        inputView.setVisibility(visibility);
    }

    /**
     * Callback for user actions in the moment list
     */
    public interface LeaveViewCallback {

        /**
         * Show the input box
         */
        void showInputFor(CommentTarget target);

        /**
         * User click like
         */
        void onLikeClicked(MomentPost post);

        /**
         * Open personal homepage
         */
        void openProfile(String uid, String username);

        /**
         * Whether it is currently possible to load more
         */
        boolean canLoadMore();

        /**
         * Read by the feed pool's data source whenever the list has posts.
         */
        int getProgress();
    }

    public LifecycleCallbacks getPresenter() {
        return null;
    }
}

/*
 * Shows MessageItem rows in a RecyclerView fed by a LoadMoreAdapter over a FeedPool. The presenter
 * replaces the data with setItems or appends with addItems, and each call also hides the loading
 * view. Row clicks come from MessageViewHolder and are forwarded to the MessageListListener set
 * through setMessageViewCallback. The pool's progress provider and onRetry call that listener
 * without a null check, so it must be set before the pool asks for either. Loading, empty and
 * error states reuse shared layouts with messages-specific styling.
 */
package com.elverix.gluon.feature.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.callback.ProgressProvider;
import com.elverix.framework.lifecycle.LifecycleCallbacks;
import com.elverix.framework.list.CommonListView;
import com.elverix.framework.list.ItemViewHolder;
import com.elverix.framework.list.LoadMoreAdapter;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.util.ResourceUtils;

import java.util.List;

public class MessageListView extends CommonListView<MessageItem> implements MessageViewHolder.MessageClickListener {
    public RecyclerView recyclerView;
    LoadMoreAdapter<MessageItem> adapter;
    private MessageListListener callback;

    public LifecycleCallbacks getPresenter() {
        return null;
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs, (byte) 0);
        FeedPool.FeedPoolBuilder builder = new FeedPool.FeedPoolBuilder();
        builder.name = "message-fool";
        // The pool reads its progress from the listener, passing -10001.
        builder.dataSource = new ProgressProvider() {
            @Override
            public final int getProgress() {
                return callback.getAdjustedPosition(-10001);
            }
        };
        FeedPool pool = builder.build();
        adapter = new LoadMoreAdapter<MessageItem>(pool) {
            @Override
            public final ItemViewHolder<MessageItem> createItemViewHolder(ViewGroup group) {
                // Inflated with no parent; every holder reports clicks back to this view.
                View view = ((LayoutInflater) group.getContext().getSystemService("layout_inflater"))
                        .inflate(R.layout.layout_message_item_view, null);
                return new MessageViewHolder(view, MessageListView.this);
            }
        };
        recyclerView = new RecyclerView(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        addView(recyclerView);
        // Pull-to-refresh tracks the RecyclerView. The view starts in the loading state until the
        // first setItems or addItems.
        setPullTargetView(recyclerView);
        setCancelPullRefresh(true);
        setEmptyViewLayout(R.layout.state_common_empty);
        setErrorViewLayout(R.layout.layout_moment_common_empty);
        setLoadingViewLayout(R.layout.state_common_loading);
        showLoadingView();
    }

    @Override
    public final void showLoadingView() {
        super.showLoadingView();
        if (loadingView2 != null) {
            loadingView2.setBackgroundColor(ResourceUtils.getColorById(R.color.white));
        }
    }

    @Override
    public final void resetState() {
        super.resetState();
        if (emptyView != null) {
            emptyView.setBackgroundColor(ResourceUtils.getColorById(R.color.color_FFF2F2F2));
            TextView textView = emptyView.findViewById(R.id.tv_msg);

            if (textView != null) {
                textView.setTextColor(ResourceUtils.getColorById(R.color.leave_send_gray));
                textView.setText(GluonApplication.instance.getString(R.string.notifications_empty));
            }
            ImageView view = emptyView.findViewById(R.id.ivEmptyIcon);
            if (view != null) {
                view.setImageResource(R.drawable.leave_empty);
            }
        }
    }

    @Override
    public final void showError(int code, String msg) {
        super.showError(code, msg);
        if (startLoopAnimation()) {
            if (errorView != null) {
                ImageView errorImgView = errorView.findViewById(R.id.ivEmptyMessage);
                if (errorImgView != null) {
                    errorImgView.setImageResource(R.drawable.load_fail);
                }

                TextView errorMsgView = errorView.findViewById(R.id.tvEmptyMessage);
                if (errorMsgView != null) {
                    errorMsgView.setText(GluonApplication.instance.getString(R.string.net_server_error));
                }
            }
        }
    }

    @Override
    public final boolean startLoopAnimation() {
        return this.adapter.getDataSize() <= 0;
    }

    @Override
    public final void setItems(List<MessageItem> feedList) {
        recyclerView.scrollToPosition(0);
        adapter.clearData();
        adapter.loadData(feedList);
        hideLoadingView();
    }

    @Override
    public final void addItems(List<MessageItem> feedList) {
        adapter.loadData(feedList);
        hideLoadingView();
    }

    @Override
    public final boolean onRetry(int pos) {
        return callback.isAdPosition(pos);
    }

    public void setMessageViewCallback(MessageListListener listener) {
        callback = listener;
    }

    @Override
    public final void onAddClick(MessageItem item) {
        if (callback != null) {
            callback.onAddClick(item);
        }
        // Notify the adapter that its data changed
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(MessageItem item) {
        if (callback != null) {
            callback.onItemClick(item);
        }
    }

    /**
     * Implemented by the owner of the list to receive clicks and to answer the position queries
     * from the pool and onRetry.
     */
    public interface MessageListListener {
        void onItemClick(MessageItem item);

        boolean isAdPosition(int position);

        int getAdjustedPosition(int position);

        void onAddClick(MessageItem item);
    }
}

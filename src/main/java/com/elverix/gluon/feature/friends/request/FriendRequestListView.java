/*
 * Shows friend requests from its own list of MessageItem rows, read by an anonymous RecyclerView
 * adapter. onFinishInflate connects the inflated RecyclerView to that adapter and makes it the
 * pull target. setItems replaces the rows and addItems appends them, and both redraw every row.
 * Pulls and retries go to the listener's onReload, and each row holder gets the listener when the
 * holder is made.
 */
package com.elverix.gluon.feature.friends.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.list.CommonListView;
import com.elverix.gluon.feature.messages.MessageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh list of friend requests; taps and accepts go to the RequestListener.
 */
public final class FriendRequestListView extends CommonListView<MessageItem> {

    public RecyclerView recyclerView;
    RequestListener listener;
    private final List<MessageItem> requests = new ArrayList<>();
    private final RecyclerView.Adapter<FriendRequestViewHolder> adapter = new RecyclerView.Adapter<FriendRequestViewHolder>() {
        @Override
        public FriendRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder keeps the listener it gets here, so if no listener is set before the
            // first rows are made, those holders keep null.
            return new FriendRequestViewHolder(parent, listener);
        }

        @Override
        public void onBindViewHolder(FriendRequestViewHolder holder, int position) {
            holder.bind(requests.get(position));
        }

        @Override
        public int getItemCount() {
            return requests.size();
        }
    };

    public FriendRequestListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.rvFriendRequest);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        setPullTargetView(recyclerView);
        setCancelPullRefresh(true);
    }

    @Override
    protected void setItems(List<MessageItem> items) {
        // Replacing reuses addItems, so a null list still ends with an empty list and a redraw.
        requests.clear();
        addItems(items);
    }

    @Override
    protected void addItems(List<MessageItem> items) {
        // Null adds nothing but still notifies, so setItems(null) clears the rows on screen.
        if (items != null) {
            requests.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the rows after a request changed its status.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean startLoopAnimation() {
        // The loop animation runs only while there are no rows.
        return requests.isEmpty();
    }

    @Override
    protected boolean onRetry(int mode) {
        // With no listener, false means that no load started.
        return listener != null && listener.onReload();
    }

    @Override
    public void showLoadingView() {
        super.showLoadingView();
    }

    interface RequestListener {
        /**
         * Pull or retry: loads the first page again; true when a load started.
         */
        boolean onReload();

        void onRequestClick(MessageItem request);

        void onAcceptClick(MessageItem request);
    }
}

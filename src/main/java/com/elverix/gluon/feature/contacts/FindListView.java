/*
 * Friend-candidate list widget built on CommonListView and backed by a RecyclerView. The owner
 * supplies a FriendListAdapter through setAdapter, and setItems copies each new list into it. It
 * restyles the empty and error views, and leaves retry decisions to an optional Requester.
 */
package com.elverix.gluon.feature.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.list.CommonListView;
import com.elverix.framework.lifecycle.LifecycleCallbacks;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.util.ResourceUtils;
import com.elverix.gluon.feature.farmdata.GameProfile;

import java.util.List;

public class FindListView extends CommonListView<GameProfile> {
    private FriendListAdapter adapter;

    private RecyclerView recyclerView;

    private Requester requester;

    public FindListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The recycler view child exists only once inflation is done. setAdapter uses it, so it
        // must not be called before this runs.
        recyclerView = findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        setEmptyViewLayout(R.layout.state_common_empty);
    }

    public LifecycleCallbacks getPresenter() {
        return null;
    }

    /**
     * Replaces the rows and never appends: the adapter's list is cleared and then refilled. A null
     * list, or no adapter yet, leaves the rows unchanged.
     */
    @Override
    public final void setItems(List<GameProfile> items) {
        if (adapter != null && items != null) {
            adapter.contacts.clear();
            adapter.contacts.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void addItems(List<GameProfile> items) {
        setItems(items);
    }

    /**
     * True while there are no rows or no adapter. showError uses it to restyle the error view only
     * when the list is empty.
     */
    @Override
    public final boolean startLoopAnimation() {
        return adapter == null || adapter.getItemCount() <= 0;
    }

    /**
     * After the base reset, the empty view gets a grey background, grey text with the find-friends
     * empty message, and the empty icon.
     */
    @Override
    public final void resetState() {
        super.resetState();
        if (emptyView != null) {
            emptyView.setBackgroundColor(ResourceUtils.getColorById(R.color.color_FFF2F2F2));
            TextView textView = emptyView.findViewById(R.id.tv_msg);
            if (textView != null) {
                textView.setTextColor(ResourceUtils.getColorById(R.color.leave_send_gray));
                textView.setText(GluonApplication.instance.getString(R.string.contact_find_friends_empty));
            }
            ImageView imageView = emptyView.findViewById(R.id.ivEmptyIcon);
            if (imageView != null) {
                imageView.setImageResource(R.drawable.leave_empty);
            }
        }
    }

    @Override
    public final void showError(int opCode, String message) {
        // The base class shows the error first. The image and text are then replaced only when the
        // list has no rows.
        super.showError(opCode, message);
        if (startLoopAnimation() && errorView != null) {
            ImageView imageView = errorView.findViewById(R.id.ivEmptyMessage);
            if (imageView != null) {
                imageView.setImageResource(R.drawable.load_fail);
            }
            TextView textView = errorView.findViewById(R.id.tvEmptyMessage);
            if (textView != null) {
                textView.setText(GluonApplication.instance.getString(R.string.net_server_error));
            }
        }
    }


    /**
     * Sets a white background and the given string. It leaves the text colour and icon that
     * resetState set.
     */
    protected void setEmptyText(int resId) {
        if (emptyView != null) {
            emptyView.setBackgroundColor(ResourceUtils.getColorById(R.color.white));
            TextView textView = emptyView.findViewById(R.id.tv_msg);
            if (textView != null) {
                textView.setText(GluonApplication.instance.getString(resId));
            }
        }
    }

    /**
     * Uses the requester's answer, and returns false when no requester is set.
     */
    @Override
    public final boolean onRetry(int opCode) {
        if (requester != null) {
            return requester.isEmptyState();
        }
        return false;
    }

    public void setAdapter(FriendListAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public void setRequester(Requester requester) {
        this.requester = requester;
    }

    /**
     * Lets the owner decide whether a retry should go ahead by reporting whether its data is
     * empty.
     */
    public interface Requester {
        boolean isEmptyState();
    }
}

/*
 * A RecyclerView adapter for a paged list with an optional header at position 0 and a footer
 * always in the last position. Item rows are ValueHolder slots, which the adapter appends when its
 * DataSource reports progress. Each slot is filled on first bind by pulling the next element from
 * the DataSource. The adapter registers itself as the DataSource's listener, and progress or
 * errors hide the footer's loading indicator. When scrolling stops at the bottom, the DataSource's
 * size value decides whether the footer shows a spinner or an end-of-page message.
 */
package com.elverix.framework.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.uc.gluon.R;
import com.elverix.framework.callback.DataSource;
import com.elverix.framework.callback.ProgressListener;
import com.elverix.framework.widget.i18n.TextView;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreAdapter<E> extends RecyclerView.Adapter<ItemViewHolder<E>> implements ProgressListener {

    public View headerView;
    private ProgressListener listener;
    public List<ValueHolder<E>> items;
    public DataSource<E> loadMoreController;
    private int footerLayoutRes;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // canScrollVertically(1) is false when the list cannot move further down, meaning
                // the footer end has been reached.
                boolean noScrollDown = !recyclerView.canScrollVertically(1);
                if (noScrollDown) {
                    int loadIfCan = loadMoreController.size();
                    // A size of 0 or 1 shows the loading indicator and hides the text. A size of 2
                    // shows the page_end text and hides the indicator. Any other value changes
                    // nothing.
                    if (loadIfCan == 1 || loadIfCan == 0) {
                        if (footerHolder != null) {
                            footerHolder.itemView.findViewById(com.elverix.framework.R.id.loadingView).setVisibility(View.VISIBLE);
                            if (footerHolder != null) {
                                ((TextView) footerHolder.itemView.findViewById(com.elverix.framework.R.id.tv_loading)).setVisibility(View.GONE);
                            }
                        }
                    } else if (loadIfCan == 2) {
                        if (footerHolder != null) {
                            ((TextView) footerHolder.itemView.findViewById(com.elverix.framework.R.id.tv_loading)).setText(com.elverix.framework.R.string.page_end);
                            ((TextView) footerHolder.itemView.findViewById(com.elverix.framework.R.id.tv_loading)).setVisibility(View.VISIBLE);
                            footerHolder.itemView.setVisibility(View.VISIBLE);
                            hideLoading();
                        }
                    }
                }
            }
        }

        @Override
        public final void onScrolled(RecyclerView rv, int dx, int dy) {

        }
    };
    /**
     * Set when the footer row is created and replaced if it is created again. While null, every
     * footer update is skipped.
     */
    ItemViewHolder<E> footerHolder;

    public LoadMoreAdapter(DataSource<E> loadMoreController) {
        this.loadMoreController = loadMoreController;
        this.footerLayoutRes = R.layout.leave_load_more_footer;
        // Registering here means onProgress and onError are driven by the data source from
        // construction on.
        this.loadMoreController.setListener(this);
        items = new ArrayList<>();
        footerHolder = null;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The RecyclerView must already have a layout manager. With prefetch off, rows are bound
        // only when laid out, not ahead of time; each first bind takes an element from the data
        // source.
        if (layoutManager.isItemPrefetchEnabled()) {
            layoutManager.setItemPrefetchEnabled(false);
        }

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // In a grid, a footer row (type 1) takes the full span count and every other row takes
        // one span.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int position) {
                    return (LoadMoreAdapter.this.getItemViewType(position) == 1) ? gridManager.getSpanCount() : 1;
                }
            });
        }
        // Removed again in onDetachedFromRecyclerView, so a detached adapter no longer reacts to
        // scrolling.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public final void onViewAttachedToWindow(ItemViewHolder<E> holder) {
        super.onViewAttachedToWindow(holder);
        // In a staggered grid the footer is made full-span, matching the span lookup used for
        // GridLayoutManager.
        if (holder.getItemViewType() == 1) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) params;
                lp.setFullSpan(true);
            }
        }
    }

    @Override
    public final void onBindViewHolder(ItemViewHolder<E> holder, int position) {
        // Only item rows are bound; the header and footer rows keep their own views.
        if (holder.getItemViewType() == 0) {
            if (headerView != null) {
                // Item slots start after the header, so the adapter position is shifted back by
                // one to index items.
                position = position - 1;
            }
            ValueHolder<E> eValueHolder = items.get(position);
            // The first bind of a slot pulls the next element, and trySet keeps it, so later binds
            // reuse that element. If get returns null the slot stays empty, bindItem is skipped
            // and the next bind tries again.
            if (eValueHolder.value == null) {
                eValueHolder.trySet((E) loadMoreController.get());
            }
            E e = eValueHolder.value;
            if (e != null) {
                holder.bindItem(e);
            }
        }
    }

    /**
     * View types are 2 for the header, 1 for the footer and 0 for items. For example, with a
     * header and 3 items the count is 5: position 0 is 2, positions 1 to 3 are 0, and position 4
     * is 1 because 4 >= 3 + 1.
     */
    @Override
    public final int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return 2;
        }
        if (position >= items.size() + getHeaderCount()) {
            return 1;
        }
        return 0;
    }

    @Override
    public final int getItemCount() {

        // Always one more than slots plus header, for the footer: 3 items without a header gives
        // 4.
        int headerCount = headerView == null ? 0 : 1;
        return items.size() + 1 + headerCount;
    }

    /**
     * Counts slots, including ones not yet filled from the data source.
     */
    public final int getDataSize() {
        return items.size();
    }

    private int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    /**
     * Hands the list to the data source and returns its result. Slots appear only once it calls
     * onProgress.
     */
    public final boolean loadData(List<E> data) {
        return loadMoreController.addAll(data);
    }

    /**
     * Clears both the data source and the slots so later binds cannot pull stale elements.
     */
    public final void clearData() {
        loadMoreController.clear();
        items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Appends quantity empty slots. An empty list gets a full refresh; otherwise the range is
     * inserted after the header and existing items. For example, with a header, 10 items and
     * quantity 5, rows 11 to 15 are inserted and the footer moves from 11 to 16.
     */
    @Override
    public final void onProgress(int quantity) {
        int preSize = items.size();
        for (int i = 0; i < quantity; i++) {
            items.add(new ValueHolder<E>());
        }
        if (listener != null) {
            listener.onProgress(quantity);
        }
        if (preSize <= 0) {
            this.notifyDataSetChanged();
        } else {
            int headerCount = getHeaderCount();
            int headerOffsetPre = preSize + headerCount;
            this.notifyItemRangeInserted(headerOffsetPre, quantity);
        }
        hideLoading();
    }

    @Override
    public final void onError(Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
        hideLoading();
    }

    /**
     * The footer layout must contain a loadingView, since the lookup is not null-checked.
     */
    public final void hideLoading() {
        if (footerHolder != null) {
            View loadingView = footerHolder.itemView.findViewById(com.elverix.framework.R.id.loadingView);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public final ItemViewHolder<E> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder<E> holder = null;
        switch (viewType) {
            case 0: {
                holder = createItemViewHolder(parent);
                // Item holders receive onCreate with a null Bundle as soon as they are created.
                holder.onCreate(null);
                break;
            }
            case 1: {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A fresh footer view is inflated each time, and the newest holder becomes
                // footerHolder.
                View footerView = inflater.inflate(footerLayoutRes, parent, false);
                footerHolder = (ItemViewHolder<E>) new SimpleItemViewHolder(footerView);
                holder = footerHolder;
                break;
            }
            case 2: {
                if (headerView != null) {
                    // The header row wraps the shared headerView instead of inflating a layout.
                    holder = (ItemViewHolder<E>) new SimpleItemViewHolder(headerView);
                }
                break;
            }
            default: {
                throw new InvalidParameterException("bad view type!");
            }
        }

        return holder;
    }

    /**
     * Called only for item rows (type 0).
     */
    abstract public ItemViewHolder<E> createItemViewHolder(ViewGroup viewGroup);
}

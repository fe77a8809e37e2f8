/*
 * A holder that wraps a view and ignores bindItem; LoadMoreAdapter uses it for header and footer
 * rows.
 */
package com.elverix.framework.list;

import android.view.View;

public final class SimpleItemViewHolder<T> extends ItemViewHolder<T> {
    public SimpleItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(T t) {

    }
}

/*
 * A RecyclerView view holder that also receives lifecycle calls. It forwards each call to a
 * private NoOpLifecycleCallbacks whose hooks do nothing. It records in resumed whether it is
 * between onStart and onStop. Subclasses supply only bindItem.
 */
package com.elverix.framework.list;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elverix.framework.lifecycle.LifecycleCallbacks;
import com.elverix.framework.lifecycle.NoOpLifecycleCallbacks;

public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder implements LifecycleCallbacks {

    /**
     * An anonymous subclass is needed because NoOpLifecycleCallbacks is abstract.
     */
    private NoOpLifecycleCallbacks lifecycleCallbacks = new NoOpLifecycleCallbacks() {
    };

    private boolean resumed = false;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void onCreate(Bundle process) {
        lifecycleCallbacks.onCreate(process);
    }

    @Override
    public final void onStart() {
        resumed = true;
        lifecycleCallbacks.onStart();
    }

    @Override
    public final void onStop() {
        lifecycleCallbacks.onStop();
        resumed = false;
    }

    @Override
    public final void onDestroy() {
        lifecycleCallbacks.onDestroy();
    }

    /**
     * LoadMoreAdapter calls this only with a non-null item.
     */
    public abstract void bindItem(T item);

}

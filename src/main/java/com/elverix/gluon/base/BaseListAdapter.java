/*
 * Base RecyclerView adapter that keeps its rows in one items list, created lazily, and answers
 * counts and lookups from it. clear, addAll and add change only that list, so callers must notify
 * the adapter of changes themselves.
 */
package com.elverix.gluon.base;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<Entity, ViewHolder extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<ViewHolder> {

    protected List<Entity> items;


    public final void clear() {
        if (items != null) {
            items.clear();
        }
    }

    public final void addAll(List<Entity> list) {
        // An empty list is ignored; a null list throws, because its size is read first.
        if (list.size() > 0) {
            if (items != null) {
                items.addAll(list);
            } else {
                // With no list yet, the caller's list is adopted as is, so later add and addAll
                // calls also change that caller's list.
                items = list;
            }
        }
    }

    public final void add(Entity entity) {
        if (entity != null) {
            if (items == null) {
                items = new ArrayList<Entity>();
            }
            items.add(entity);
        }
    }

    /**
     * A missing list or an out-of-range position returns null instead of throwing.
     */
    public final Entity getItem(int position) {
        // Add protection.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public final int getSize() {
        if (items != null) {
            return items.size();
        } else return 0;
    }

    @Override
    public final int getItemCount() {
        if (items != null) {
            return items.size();
        } else return 0;
    }

}

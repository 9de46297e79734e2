/*
 * Generic store for header/footer recycler adapters. It holds the data rows in its own list and
 * answers HeaderFooterAdapter's count and item lookups, with positions counted within the data
 * only.
 */
package com.renvozo.myxj.album2.adapter;

import android.support.v7.widget.RecyclerView;

import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ItemListAdapter<T> extends HeaderFooterAdapter<RecyclerView.ViewHolder> {

    /**
     * Static, so one monitor is shared by every ItemListAdapter instance, including instances of
     * subclasses.
     */
    private static final Object lock = new Object();

    private List<T> items = new ArrayList<>();

    public ItemListAdapter(RecyclerListView recyclerView) {
        super(recyclerView);
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public int indexOf(T item) {
        return items == null ? -1 : items.indexOf(item);
    }

    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the passed collection
     * are not seen; a null collection leaves the list unchanged and sends no notification.
     */
    public void setItems(Collection<T> items) {
        if (this.items == null || items == null) {
            return;
        }
        synchronized (lock) {
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        if (items == null) {
            return;
        }
        synchronized (lock) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }
}

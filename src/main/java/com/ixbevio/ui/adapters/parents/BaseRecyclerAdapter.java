/*
 * Generic RecyclerView adapter that keeps its items in a list built from the constructor array.
 * Its insert and remove helpers change that list and then fire the matching notifyItemInserted or
 * notifyItemRemoved call, so the view updates the affected rows. The unique flag makes inserts
 * skip items already present according to equals. Every position reports TYPE_LIST unless a
 * subclass overrides getItemViewType.
 */
package com.ixbevio.ui.adapters.parents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.ixbevio.utils.CollectionUtils;

import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int TYPE_LIST = 0x00;

    protected final transient String TAG = this.getClass().getSimpleName();

    protected final Context context;
    protected final List<T> values;

    /**
     * Duplicate checks use List.contains, which scans linearly and compares with equals.
     */
    protected boolean unique = false;

    public BaseRecyclerAdapter(@NonNull Context context, @NonNull T[] values) {
        super();

        this.context = context;
        this.values = CollectionUtils.asList(values);
    }

    @Override
    public int getItemCount() {
        return this.values.size();
    }

    /**
     * Out-of-range positions, including negative ones, return null instead of throwing.
     */
    public T getItem(int position) {
        if (position >= 0
                && position < this.values.size()) {
            return this.values.get(position);
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_LIST;
    }


    public int getItemPosition(T item) {
        return this.values.indexOf(item);
    }

    /**
     * Each item goes to the current end. With unique on, appending [c, a] to [a, b] gives [a, b,
     * c].
     */
    public void appendAllItems(T[] items) {
        for (T item : items) {
            this.addItem(item, this.getItemCount());
        }
    }

    public void appendItem(T item) {
        if (this.isUnique() && this.values.contains(item)) {
            return;
        }

        int position = this.getItemCount();

        this.values.add(position, item);
        this.notifyItemInserted(position);
    }

    /**
     * Each item is inserted at position 0, so the array order is reversed: adding [a, b] to [x]
     * gives [b, a, x].
     */
    public void addAllItems(T[] items) {
        for (T item : items) {
            this.addItem(item, 0);
        }
    }

    public void addItem(T item, int position) {
        if (this.isUnique() && this.values.contains(item)) {
            return;
        }

        this.values.add(position, item);
        this.notifyItemInserted(position);
    }

    /**
     * There is no bounds check; an invalid position throws from List.remove before any
     * notification.
     */
    public void removeItem(int position) {
        this.values.remove(position);
        this.notifyItemRemoved(position);
    }

    /**
     * Only the first element equal to the item is removed; a missing item is ignored.
     */
    public void removeItem(T item) {
        int position = this.getItemPosition(item);

        if (position >= 0) {
            this.values.remove(position);
            this.notifyItemRemoved(position);
        }
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }
}

/*
 * ListView adapter with two row kinds: the subclass decides per position through isHeader.
 * getItemViewType maps that decision to TYPE_HEADER or TYPE_ITEM, and getViewTypeCount reports 2.
 * Together these let the ListView hand back a convertView only of the same kind as the position.
 * getView therefore builds a view from getItemView or getHeaderView only when nothing was
 * recycled, then binds the item with updateItem or updateHeader.
 */
package com.ixbevio.ui.adapters.parents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseSectionAdapter<T> extends BaseAdapter<T> {
    public static final int TYPE_ITEM = 0x00;
    public static final int TYPE_HEADER = 0x01;

    public BaseSectionAdapter(Context context, int resourceId, T[] objects) {
        super(context, resourceId, objects);
    }


    /**
     * Replaces BaseAdapter.getView entirely, so the inflater, resourceId and holder tagging there
     * are not used on this path.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        int type = getItemViewType(position);

        switch (type) {
            case TYPE_ITEM:
                if (view == null) {
                    view = this.getItemView();
                }

                this.updateItem(view, this.getItem(position));

                break;

            case TYPE_HEADER:
                if (view == null) {
                    view = this.getHeaderView();
                }

                this.updateHeader(view, this.getItem(position));

                break;
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns; 0 and 1 both lie in
        // the required range 0 to count minus 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        if (this.isHeader(position)) {
            viewType = TYPE_HEADER;
        } else {
            viewType = TYPE_ITEM;
        }

        return viewType;
    }

    protected abstract boolean isHeader(int position);

    protected abstract View getItemView();

    protected abstract View getHeaderView();

    protected abstract void updateItem(View view, Object item);

    protected abstract void updateHeader(View view, Object item);
}

/*
 * Base ListView adapter over ArrayAdapter that inflates one layout per row and keeps a holder
 * object in each row view's tag. In getView, a missing recycled view or alwaysCreateHolder leads
 * to inflating a new row, building its holder with createHolder, tagging the view with it and
 * running setup. Otherwise the existing view and its tagged holder are reused. In both cases
 * update is called last with the row's item. Subclasses supply createHolder, setup and update.
 */
package com.ixbevio.ui.adapters.parents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixbevio.utils.CollectionUtils;

public abstract class BaseAdapter<T> extends ArrayAdapter<T> {
    protected final transient String TAG = this.getClass().getSimpleName();

    /**
     * The field initializer runs after ArrayAdapter's constructor, so getContext() already returns
     * the context passed in.
     */
    protected LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    protected int resourceId;

    /**
     * When true, every getView call inflates a fresh row, so recycled views are never reused.
     */
    protected boolean alwaysCreateHolder = false;

    public BaseAdapter(Context context, int resourceId, T[] objects) {
        this(context, resourceId, objects, false);
    }


    public BaseAdapter(Context context, int resourceId, T[] objects, boolean alwaysCreateHolder) {
        super(context, resourceId, 0, CollectionUtils.asList(objects));

        this.resourceId = resourceId;
        this.alwaysCreateHolder = alwaysCreateHolder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        BaseViewHolder holder;

        // Setup runs only for newly inflated rows, while update runs on every call, so per-item
        // values belong in update.
        if (alwaysCreateHolder || view == null) {
            view = this.inflater.inflate(this.resourceId, parent, false);

            holder = this.createHolder(view);
            view.setTag(holder);

            this.setup(view);
        } else {
            holder = (BaseViewHolder) view.getTag();
            view.setTag(holder);
        }

        this.update(view, this.getItem(position));

        return view;
    }

    public void replaceAll(T... objects) {
        this.clear();
        this.addAll(objects);
    }

    protected void setup(View view) {
    }

    protected void update(View view, T item) {
    }

    /**
     * The default throws, so any subclass whose getView path creates rows must override this.
     */
    protected <H extends BaseViewHolder> H createHolder(View view) {
        throw new RuntimeException("Not implement method BaseAdapter.createHolder");
    }

    public interface BaseViewHolder { }
}

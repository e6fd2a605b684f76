/*
 * Wraps a BaseRecyclerAdapter and hands it view creation, binding, counts, view types, ids,
 * observer registration and item edits, adding an entrance animation to each bound row. Binding
 * lets the wrapped adapter fill the row first, then decides by position whether to run scale and
 * fade animators on the item view. The lastPosition field is shared by binding and
 * setStartPosition. With isFirstOnly set, only positions past the highest one animated so far get
 * the effect, so scrolling back shows rows without replaying it.
 */
package com.ixbevio.ui.adapters.animations;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.utils.ViewUtils;

public class RecyclerAnimationAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
    private BaseRecyclerAdapter<T, VH> adapter;
    private int duration;
    private final float scaleFrom = 0.5f;
    private final float alphaFrom = 0.0f;
    private Interpolator interpolator = new LinearInterpolator();
    /**
     * When true, a bind animates only if its position is above lastPosition; when false, every
     * bind animates.
     */
    private boolean isFirstOnly = true;
    /**
     * Highest adapter position animated so far; starting at -1 lets position 0 animate on the
     * first bind.
     */
    private int lastPosition = -1;

    public RecyclerAnimationAdapter(BaseRecyclerAdapter<T, VH> adapter)
    {
        this.duration = 300;
        this.adapter = adapter;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer)
    {
        // Registering on both the wrapper and the wrapped adapter lets notify calls made by the
        // wrapped adapter reach the observer the RecyclerView attached here.
        super.registerAdapterDataObserver(observer);
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer)
    {
        super.unregisterAdapterDataObserver(observer);
        adapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        adapter.onBindViewHolder(holder, position);

        // Example with isFirstOnly true and lastPosition 4: binding position 5 animates and moves
        // lastPosition to 5, while rebinding position 3 after scrolling back takes the else
        // branch.
        int adapterPosition = holder.getAdapterPosition();
        if (!isFirstOnly || adapterPosition > lastPosition)
        {
            for (android.animation.Animator anim : getAnimators(holder.itemView))
            {
                anim.setDuration(duration).start();
                anim.setInterpolator(interpolator);
            }
            lastPosition = adapterPosition;
        }
        else
        {
            ViewUtils.clear(holder.itemView);
        }
    }

    @Override
    public void onViewRecycled(VH holder)
    {
        adapter.onViewRecycled(holder);

        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount()
    {
        return adapter.getItemCount();
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator)
    {
        this.interpolator = interpolator;
    }

    /**
     * While isFirstOnly is true, positions at or below start do not animate; setStartPosition(5)
     * leaves rows 0 to 5 static.
     */
    public void setStartPosition(int start)
    {
        lastPosition = start;
    }

    public void setFirstOnly(boolean firstOnly)
    {
        isFirstOnly = firstOnly;
    }

    @Override
    public int getItemViewType(int position)
    {
        return adapter.getItemViewType(position);
    }

    public RecyclerView.Adapter<VH> getWrappedAdapter()
    {
        return adapter;
    }

    @Override
    public long getItemId(int position)
    {
        return adapter.getItemId(position);
    }

    public void addAllItems(T[] items)
    {
        adapter.addAllItems(items);
    }

    public void addItem(T item, int position)
    {
        adapter.addItem(item, position);
    }

    public void removeItem(int position)
    {
        adapter.removeItem(position);
    }

    /**
     * Scales both axes from 0.5 to full size and fades alpha from 0 to 1; onBindViewHolder starts
     * whatever array this returns, so an override changes the effect.
     */
    protected android.animation.Animator[] getAnimators(View view)
    {
        return new android.animation.Animator[] {
                ObjectAnimator.ofFloat(view, "scaleX", scaleFrom, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", scaleFrom, 1f),
                ObjectAnimator.ofFloat(view, "alpha", alphaFrom, 1f)
        };
    }

}

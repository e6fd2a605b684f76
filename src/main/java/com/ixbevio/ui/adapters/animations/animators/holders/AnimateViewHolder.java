/*
 * Declares the hooks a view holder implements to prepare and run its own add and remove
 * animations, with the run steps reporting through a ViewPropertyAnimatorListener.
 */
package com.ixbevio.ui.adapters.animations.animators.holders;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;

public interface AnimateViewHolder
{
    void preAnimateAddImpl(RecyclerView.ViewHolder holder);

    void animateAddImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);

    void preAnimateRemoveImpl(RecyclerView.ViewHolder holder);

    void animateRemoveImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);
}

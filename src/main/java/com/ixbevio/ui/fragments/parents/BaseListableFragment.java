/*
 * Base for fragments that show a single RecyclerView with id list, inflated from a layout that
 * subclasses may replace. On a start that isn't a removal, the inherited setup first finds the
 * list, then setupList configures it, then the abstract setupData loads content. Because of this
 * order, list is set before either of them runs. Adapters are stored inside an animating wrapper,
 * and getAdapter unwraps them again. The inner dialog callback reloads data on submit and pops the
 * screen when the dialog closes without a retry.
 */
package com.ixbevio.ui.fragments.parents;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.ixbevio.R;
import com.ixbevio.ui.adapters.animations.RecyclerAnimationAdapter;
import com.ixbevio.ui.adapters.animations.animators.FadeInAnimator;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;

/**
 * Base Listable Fragment which provides default list animation
 */
public abstract class BaseListableFragment extends BaseFragment {

    protected RecyclerView list;

    protected abstract void setupData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    protected void setup() {
        super.setup();

        setupList();
        setupData();
    }

    protected void setupList() {
        // Nested scrolling is turned off, so this list doesn't hand scroll gestures to a
        // nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(list, false);

        list.setItemAnimator(new FadeInAnimator());
        // This tells RecyclerView that adapter changes never change its own size, which lets it
        // skip a full relayout.
        list.setHasFixedSize(true);
        list.setLayoutManager(getLayoutManager());
    }

    @Override
    protected void setupVariables(View view) {
        list = view.findViewById(R.id.list);
    }

    protected RecyclerView.Adapter getRawAdapter() {
        return list.getAdapter();
    }

    @SuppressWarnings("unchecked")
    protected <T, VH extends RecyclerView.ViewHolder> BaseRecyclerAdapter<T, VH> getAdapter() {
        RecyclerView.Adapter adapter = list.getAdapter();

        if (adapter instanceof BaseRecyclerAdapter) {
            return (BaseRecyclerAdapter<T, VH>)adapter;
        } else if (adapter instanceof RecyclerAnimationAdapter) {
            return (BaseRecyclerAdapter<T, VH>)((RecyclerAnimationAdapter)adapter).getWrappedAdapter();
        } else {
            return null;
        }
    }

    protected <T, VH extends RecyclerView.ViewHolder> void setAdapter(BaseRecyclerAdapter<T, VH> adapter) {
        RecyclerAnimationAdapter<T, VH> animationAdapter = new RecyclerAnimationAdapter<>(adapter);

        // Each item animates only the first time it appears, over 500 ms, with a slight overshoot
        // (tension 0.5).
        animationAdapter.setFirstOnly(true);
        animationAdapter.setDuration(500);
        animationAdapter.setInterpolator(new OvershootInterpolator(0.5f));

        list.setAdapter(animationAdapter);
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(getContext(), getColumnCount());
    }

    protected int getColumnCount() {
        return 1;
    }

    protected int getLayout() {
        return R.layout.fragment_listable;
    }

    public final class ListableDataDialogCallback extends DialogFragment.DialogCallback {

        /**
         * Set on submit so that the dismissal which follows keeps this screen.
         */
        private boolean isRetry = false;

        public ListableDataDialogCallback() {
            super(BaseListableFragment.this.getFragmentManager());
        }

        @Override
        public void onSubmitTapped() {
            setupData();

            isRetry = true;
        }

        @Override
        public void onDismissDialog() {
            super.onDismissDialog();

            // For example, submit sets isRetry, and the dismissal then leaves the screen in place.
            // A dismissal with no submit pops it.
            if (!isRetry) {
                popFragment();
            }

            // Cleared here so that a later dismissal without a new submit pops the screen again.
            isRetry = false;
        }

    }

}

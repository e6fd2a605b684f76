package com.ixbevio.ui.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * A container that is either expanded (its full height) or collapsed (zero height).
 * setExpanded switches at once; toggle animates the height over 300 ms and tells the listener
 * first (onPreOpen / onPreClose). The expanded height is the measured content height, unless
 * setLayoutSizeLazy has given one.
 */
public class ExpandableLinearLayout extends LinearLayout {

    private static final int DURATION = 300;

    private boolean expanded;
    private boolean inRecyclerView;
    private int layoutSize = -1;
    private TimeInterpolator interpolator = new LinearInterpolator();
    private ExpandableLayoutListenerAdapter listener;
    private ValueAnimator animator;

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In a list the view is reused for rows of other sizes, so setExpanded gives it the height of
     * its content (wrap_content) instead of a size kept from an earlier row.
     */
    public void setInRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setListener(ExpandableLayoutListenerAdapter listener) {
        this.listener = listener;
    }

    /**
     * The expanded height in pixels, used by the next toggle that opens the view.
     */
    public void setLayoutSizeLazy(int layoutSize) {
        this.layoutSize = layoutSize;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        if (animator != null) animator.cancel();
        this.expanded = expanded;
        int height = 0;
        if (expanded) {
            height = (inRecyclerView || layoutSize < 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutSize;
        }
        setLayoutHeight(height);
    }

    public void toggle() {
        if (animator != null) animator.cancel();
        expanded = !expanded;
        int from = getHeight();
        int to = 0;
        if (expanded) {
            if (listener != null) listener.onPreOpen();
            to = layoutSize >= 0 ? layoutSize : measureContentHeight();
        } else {
            if (listener != null) listener.onPreClose();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setLayoutHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private int measureContentHeight() {
        // A collapsed view keeps its width, so the content is measured at that width.
        int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    private void setLayoutHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) return;
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * Listener with empty callbacks; override the ones needed.
     */
    public static class ExpandableLayoutListenerAdapter {

        /**
         * Called before the view starts to open.
         */
        public void onPreOpen() {
        }

        /**
         * Called before the view starts to close.
         */
        public void onPreClose() {
        }

    }

}

/*
 * A button whose top and bottom padding each carry an extra shadow height at rest, with the
 * padding shifted while a touch is held. The XML padding is captured once, after attributes are
 * parsed, as the base. Every state then sets padding from that base plus or minus the shadow
 * height, so a later external setPadding is overwritten on the next refresh or touch. The view
 * listens to its own touches but returns false, so normal button click handling still runs.
 */
package com.ixbevio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixbevio.R;
import com.ixbevio.utils.ResourcesUtils;

public class ButtonView extends AppCompatButton implements View.OnTouchListener {

    private int mShadowHeight;

    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mPaddingBottom;

    public ButtonView(Context context) {
        this(context, null);
    }

    public ButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Init view
        init();

        // Parse attributes
        parseAttrs(context, attrs);

        // Set on touch listener
        setOnTouchListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Applies the resting padding once the view is inflated from XML.
        refresh();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pressed state keeps the resting top padding but takes the shadow off the bottom
                // instead of adding it. With base 10 and shadow 2, the padding goes from 12/12 to
                // 12/8, so centred content drops by one shadow height.
                setPadding(mPaddingLeft, mPaddingTop + mShadowHeight, mPaddingRight, mPaddingBottom - mShadowHeight);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                setPadding(mPaddingLeft, mPaddingTop + mShadowHeight, mPaddingRight, mPaddingBottom + mShadowHeight);
                break;

            case MotionEvent.ACTION_MOVE:
                Rect rect = new Rect();
                v.getLocalVisibleRect(rect);

                // The press is kept while the finger, shifted three shadow heights up or down,
                // still lands inside the visible rect. With shadow 2 and the finger at y = -5, the
                // check at y + 6 = 1 is inside, so nothing changes. Otherwise the resting padding
                // returns.
                if(rect.contains((int) event.getX(), (int) event.getY() + mShadowHeight * 3) ||
                        rect.contains((int) event.getX(), (int) event.getY() - mShadowHeight * 3)) {
                } else {
                    setPadding(mPaddingLeft, mPaddingTop + mShadowHeight, mPaddingRight, mPaddingBottom + mShadowHeight);
                }
                break;
        }

        // Returning false leaves the event unconsumed, so the button's own pressed and click
        // handling continue.
        return false;
    }

    /**
     * Runs before parseAttrs, so this resource size is the default that the XML shadowHeight
     * attribute can replace.
     */
    private void init() {
        mShadowHeight = ResourcesUtils.getDimensionSize(getContext(), R.dimen.m0_5);
    }

    private void parseAttrs(Context context, AttributeSet attrs) {
        // Check if attributes is null
        if(attrs == null) return;

        // Get attributes
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ButtonView);
        if(array == null) return;

        for(int i = 0; i < array.getIndexCount(); i++) {
            int attr = array.getIndex(i);

            // Parse attributes
            switch(attr) {
                case R.styleable.ButtonView_shadowHeight:
                    // A shadowHeight given in XML overrides the value set by init.
                    mShadowHeight = array.getDimensionPixelSize(attr, R.dimen.m0_5);
                    break;
            }
        }

        // Free attributes
        array.recycle();

        // These are the paddings left after the super constructor applied XML and style
        // attributes. Because of the early returns above, a view built without attributes keeps
        // base paddings of zero.
        mPaddingLeft = getPaddingLeft();
        mPaddingRight = getPaddingRight();
        mPaddingTop = getPaddingTop();
        mPaddingBottom = getPaddingBottom();
    }

    public void refresh() {
        setPadding(mPaddingLeft, mPaddingTop + mShadowHeight, mPaddingRight, mPaddingBottom + mShadowHeight);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Reapplies the resting padding, which also clears any pressed-state padding.
        super.setEnabled(enabled);

        // Refresh
        refresh();
    }

    public int getShadowHeight() {
        return mShadowHeight;
    }

    public void setShadowHeight(int shadowHeight) {
        this.mShadowHeight = shadowHeight;

        // Refresh
        refresh();
    }
}

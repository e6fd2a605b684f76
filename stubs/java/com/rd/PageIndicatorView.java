/*
 * Working replacement of PageIndicatorView (com.rd), written from the app's calls.
 * Draws one dot per page, centred in the view; the selected page's dot is opaque, the others are faded.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * setCount and setSelection keep the selection between 0 and count−1 and redraw. Dots are 14dp
 * apart with a 3dp radius, so three dots in a 100px view at density 1 centre at x = 36, 50 and 64.
 */
public class PageIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mSelection;

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        mCount = Math.max(0, count);
        mSelection = Math.min(mSelection, Math.max(0, mCount - 1));
        invalidate();
    }

    public void setSelection(int selection) {
        if (selection < 0 || selection >= mCount) return;
        mSelection = selection;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (mCount * 14 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (14 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount == 0) return;
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float step = 14 * density;
        float x = (getWidth() - step * (mCount - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelection ? Color.WHITE : Color.argb(110, 255, 255, 255));
            canvas.drawCircle(x + i * step, y, radius, mPaint);
        }
    }
}

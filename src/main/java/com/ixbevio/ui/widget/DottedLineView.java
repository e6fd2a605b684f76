/*
 * Draws a horizontal line through the vertical middle of the view as a row of filled circles in
 * the primary colour. init builds the paint once, with a circle path stamped along whatever it
 * draws, so onDraw only needs a plain line across the full width.
 */
package com.ixbevio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ixbevio.R;
import com.ixbevio.utils.ResourcesUtils;

public class DottedLineView extends View {

    private Paint mPaint;

    public DottedLineView(Context context) {
        this(context, null);
    }

    public DottedLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DottedLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // Create new paint
        mPaint = new Paint();
        mPaint.setColor(ResourcesUtils.getColor(getContext(), R.color.colorPrimary));

        // Get dot size
        int dotSize = getDimension(R.dimen.m0_25);
        // Distance along the line between the start of one stamped dot and the next.
        int dotGap = getDimension(R.dimen.m1);

        mPaint.setStyle(Paint.Style.FILL);

        Path dot = new Path();
        // Circle of radius dotSize centred on the origin, so each dot is 2 * dotSize across and
        // centred on the line.
        dot.addCircle(0.0f, 0.0f, dotSize, Path.Direction.CW);

        // Repeats the dot every dotGap pixels along the line with no starting offset. ROTATE turns
        // each stamp to follow the line's direction.
        mPaint.setPathEffect(new PathDashPathEffect(dot, dotGap, 0.0f, PathDashPathEffect.Style.ROTATE));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Moves the view to a software layer so the path effect is rendered. The version check
            // skips this on releases before Honeycomb, which lack setLayerType.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Get starting point
        float startX = 0;
        // Integer division happens before the conversion to float, so a height of 5 puts the line
        // at y = 2.
        float startY = getHeight() / 2;

        // Get stopping point
        float stopX = getWidth();
        float stopY = getHeight() / 2;

        // Draw line
        canvas.drawLine(startX, startY, stopX, stopY, mPaint);
    }

    // Shortcut methods
    private int getDimension(int resId) {
        try {
            return ResourcesUtils.getDimensionSize(getContext(), resId);
        } catch(Exception e) {
            // Falls back to 24 pixels whenever the dimension lookup throws.
            return 24;
        }
    }
}

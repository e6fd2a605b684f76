package com.ixbevio.ui.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the current time as hours and minutes ("14:05", or "2:05" when the device uses a 12-hour
 * clock). While attached to a window it refreshes itself at the start of every minute.
 */
public class DigitalClock extends TextView {

    private boolean mTicking;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (!mTicking) return;
            updateTime();
            // Next run lands on the next minute boundary.
            long now = System.currentTimeMillis();
            postDelayed(mTicker, DateUtils.MINUTE_IN_MILLIS - (now % DateUtils.MINUTE_IN_MILLIS));
        }
    };

    public DigitalClock(Context context) {
        this(context, null);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);

        updateTime();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mTicking = true;
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mTicking = false;
        removeCallbacks(mTicker);
    }

    private void updateTime() {
        String pattern = DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mm";
        setText(DateFormat.format(pattern, System.currentTimeMillis()));
    }

}

/*
 * Working replacement of CountdownView (cn.iwgang.countdownview), written from the app's calls.
 * A TextView that counts down from the milliseconds given to start(), shows the time left as HH:MM:SS
 * (updated every second) and calls the OnCountdownEndListener once when it reaches zero.
 * A new start() replaces a running countdown.
 */
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CountdownView extends TextView {

    private CountDownTimer mTimer;
    private OnCountdownEndListener mOnCountdownEndListener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millis) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        show(millis);
        mTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                show(0);
                mTimer = null;
                if (mOnCountdownEndListener != null) {
                    mOnCountdownEndListener.onEnd(CountdownView.this);
                }
            }
        };
        mTimer.start();
    }

    private void show(long millis) {
        long seconds = (millis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        mOnCountdownEndListener = listener;
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }
}

package com.ixbevio.app.utils;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every method here, including the timers, does nothing unless AppConfig.Debug is true.
 */
public abstract class AppLog {

    public static final String DEFAULT_PREFIX = "RewardsApp";

    /**
     * Created lazily and not synchronized. It holds one timer per tag.
     */
    private static Map<String,TimingLogger> TIMERS;

    public static void v(String msg) { v(DEFAULT_PREFIX, msg, null); }

    public static void v(String tag, String msg) { v(tag, msg, null); }

    /**
     * In the (tag, Throwable) overloads the tag argument becomes the message and DEFAULT_PREFIX
     * becomes the tag. For example, v("Net", e) logs "Net" under "RewardsApp". The same holds for
     * d, i, w and e.
     */
    public static void v(String tag, Throwable e) { v(DEFAULT_PREFIX, tag, e); }

    public static void v(String tag, String msg, Throwable e) {

        if (!AppConfig.Debug) {
            return;
        }

        // A null message is logged as the text "null" instead of being passed to android.util.Log
        // as null.
        msg = String.valueOf(msg);

        if (e != null) {
            android.util.Log.v(tag, msg, e);
        } else {
            android.util.Log.v(tag, msg);
        }

    }

    public static void d(String msg) { d(DEFAULT_PREFIX, msg, null); }

    public static void d(String tag, String msg) { d(tag, msg, null); }

    public static void d(String tag, Throwable e) { d(DEFAULT_PREFIX, tag, e); }

    public static void d(String tag, String msg, Throwable e) {

        if (!AppConfig.Debug) {
            return;
        }

        msg = String.valueOf(msg);

        if (e != null) {
            android.util.Log.d(tag, msg, e);
        } else {
            android.util.Log.d(tag, msg);
        }

    }

    public static void i(String msg) { i(DEFAULT_PREFIX, msg, null); }

    public static void i(String tag, String msg) { i(tag, msg, null); }

    public static void i(String tag, Throwable e) { i(DEFAULT_PREFIX, tag, e); }

    public static void i(String tag, String msg, Throwable e) {

        if (!AppConfig.Debug) {
            return;
        }

        msg = String.valueOf(msg);

        if (e != null) {
            android.util.Log.i(tag, msg, e);
        } else {
            android.util.Log.i(tag, msg);
        }

    }

    public static void w(String msg) { w(DEFAULT_PREFIX, msg, null); }

    public static void w(String tag, String msg) { w(tag, msg, null); }

    public static void w(String tag, Throwable e) { w(DEFAULT_PREFIX, tag, e); }

    public static void w(String tag, String msg, Throwable e) {

        if (!AppConfig.Debug) {
            return;
        }

        msg = String.valueOf(msg);

        if (e != null) {
            android.util.Log.w(tag, msg, e);
        } else {
            android.util.Log.w(tag, msg);
        }

    }

    public static void e(String msg) { e(DEFAULT_PREFIX, msg, null); }

    public static void e(String tag, String msg) { e(tag, msg, null); }

    public static void e(String tag, Throwable error) { e(DEFAULT_PREFIX, tag, error); }

    public static void e(String tag, String msg, Throwable e) {

        if (!AppConfig.Debug) {
            return;
        }

        msg = String.valueOf(msg);

        if (e != null) {
            android.util.Log.e(tag, msg, e);
        } else {
            android.util.Log.e(tag, msg);
        }

    }

    public static void startTime(String tag, String msg) {

        if (!AppConfig.Debug) {
            return;
        }

        if (TIMERS == null) {
            TIMERS = new HashMap<>();
        }

        msg = String.valueOf(msg);

        TimingLogger logging = new TimingLogger(tag, msg);

        // Starting again with the same tag discards the earlier timer and its splits.
        TIMERS.put(tag, logging);

    }

    public static void stepTime(String tag, String msg) {

        if (!AppConfig.Debug) {
            return;
        }

        if (TIMERS == null) {
            return;
        }

        TimingLogger logger = TIMERS.get(tag);

        if (logger == null) {
            return;
        }

        // Calls for a tag that was never started are ignored.
        logger.addSplit(String.valueOf(msg));

    }

    public static void stopTime(String tag) {

        if (!AppConfig.Debug) {
            return;
        }

        if (TIMERS == null) {
            return;
        }

        TimingLogger logger = TIMERS.get(tag);

        if (logger == null) {
            return;
        }

        // The timer stays in the map after dumping. Further steps for this tag add to the same
        // splits and show up in the next dump.
        logger.dumpToLog();

    }

    /**
     * Records a start mark and labelled splits, then logs the time between consecutive splits.
     */
    private final static class TimingLogger {

        /** The Tag to use when logging */
        private String mTag;

        /** A label to be included in every log */
        private String mLabel;

        /** Stores the time of each split */
        ArrayList<Long> mSplits;

        /** Stores the labels for each split */
        ArrayList<String> mSplitLabels;

        /**
         * Create and initialize a TimingLogger object that will log using the specific tag.
         *
         * @param tag the log tag to use while logging the timings
         * @param label a string to be displayed with each log
         */
        public TimingLogger(String tag, String label) {
            reset(tag, label);
        }

        /**
         * Clear and initialize a TimingLogger object that will log using the specific tag.
         *
         * @param tag the log tag to use while logging the timings
         * @param label a string to be displayed with each log
         */
        public void reset(String tag, String label) {
            mTag = tag;
            mLabel = label;
            reset();
        }

        /**
         * Clear and initialize a TimingLogger object that will log using the specific tag.
         */
        public void reset() {

            if (mSplits == null) {
                mSplits = new ArrayList<Long>();
                mSplitLabels = new ArrayList<String>();
            } else {
                mSplits.clear();
                mSplitLabels.clear();
            }

            // The unlabelled first split is the start mark; dumpToLog treats index 0 as the start.
            addSplit(null);

        }

        /**
         * Add a split for the current time, labeled with splitLabel.
         *
         * @param splitLabel a label to associate with this split.
         */
        public void addSplit(String splitLabel) {
            // elapsedRealtime counts milliseconds since boot, including deep sleep, and is not
            // affected by wall-clock changes.
            long now = SystemClock.elapsedRealtime();
            mSplits.add(now);
            mSplitLabels.add(splitLabel);
        }

        /**
         * Dumps the timings to the log using AppLog.d().
         */
        public void dumpToLog() {
            // Output goes through AppLog.d, so it is also silent when Debug is false.
            AppLog.d(mTag, "================================");
            AppLog.d(mTag, mLabel + ": begin");
            final long first = mSplits.get(0);
            long now = first;
            // Each line shows the gap since the previous split. Splits at 100, 130 and 180 print
            // 30 ms, then 50 ms, then an end total of 80 ms.
            for (int i = 1; i < mSplits.size(); i++) {
                now = mSplits.get(i);
                final String splitLabel = mSplitLabels.get(i);
                final long prev = mSplits.get(i - 1);
                AppLog.d(mTag, mLabel + ":      " + (now - prev) + " ms, " + splitLabel);
            }
            AppLog.d(mTag, mLabel + ": end, " + (now - first) + " ms");
            AppLog.d(mTag, "================================");
        }
    }

}

/*
 * Selectable intervals in milliseconds, each paired with an Android string resource id for its
 * settings label.
 */
package com.ixbevio.models.enums;

import com.ixbevio.R;

public enum Frequency {
    /**
     * The products are computed in int before widening to long; the largest, 12 * 60 * 60 * 1000 =
     * 43,200,000 ms, stays well within int range.
     */
    Every15Min(15 * 60 * 1000, R.string.settings_frequency_every_15_min),
    Every30Min(30 * 60 * 1000, R.string.settings_frequency_every_30_min),
    Every1Hour(60 * 60 * 1000, R.string.settings_frequency_every_1_hour),
    Every12Hours(12 * 60 * 60 * 1000, R.string.settings_frequency_every_12_hours);

    private long time;
    private int translation;

    Frequency(long time, int translation) {
        this.time = time;
        this.translation = translation;
    }

    public long getTime() {
        return time;
    }

    public int getTranslation() {
        return translation;
    }

    /**
     * Matches the exact millisecond value; any other time, such as 0, falls back to Every15Min, so
     * a stored value that matches no constant still gives a valid choice.
     */
    public static Frequency getByTime(long time) {
        if (Frequency.Every15Min.getTime() == time) return Frequency.Every15Min;
        if (Frequency.Every30Min.getTime() == time) return Frequency.Every30Min;
        if (Frequency.Every1Hour.getTime() == time) return Frequency.Every1Hour;
        if (Frequency.Every12Hours.getTime() == time) return Frequency.Every12Hours;
        return Frequency.Every15Min;
    }
}

package com.ixbevio.models.children;

import com.google.gson.annotations.SerializedName;
import com.ixbevio.models.parents.BaseModel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * The lucky gifts of one date.
 */
public class SummaryGifts extends BaseModel {
    private Date date;
    @SerializedName("luckygifts")
    private Gift[] gifts = new Gift[0];

    public Date getDate() {
        return date;
    }

    public Gift[] getGifts() {
        return gifts;
    }

    /**
     * Newest date first; groups without a date go last. The given array is sorted in place and
     * returned.
     */
    public static SummaryGifts[] sort(SummaryGifts[] summaries) {
        Arrays.sort(summaries, new Comparator<SummaryGifts>() {
            @Override
            public int compare(SummaryGifts lhs, SummaryGifts rhs) {
                if (lhs.date == null) return rhs.date == null ? 0 : 1;
                if (rhs.date == null) return -1;
                return rhs.date.compareTo(lhs.date);
            }
        });
        return summaries;
    }
}

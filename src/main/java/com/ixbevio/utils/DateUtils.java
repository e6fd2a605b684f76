package com.ixbevio.utils;

import android.content.Context;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Utils for generic functionally with the {@link Date}.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class DateUtils {
    /* Variables --------------------------------------------------------- */
    private static final String TAG = DateUtils.class.getSimpleName();

    /* Milliseconds */
    public static final long SECOND = 1000;
    public static final long MINUTE = 60 * SECOND;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;
    // MONTH is a fixed 30 days (2,592,000,000 ms); real month lengths are not taken into account.
    public static final long MONTH = 30 * DAY;

    /* Day and month, with a SEPARATOR placeholder replaced by a localized word. */
    public static final String DATE_FORMAT_HUMAN_READABLE = "dd 'SEPARATOR' MMMM";

    /* dd 'de' MMM */
    public static final String DATE_FORMAT_DD_MMM = "dd 'de' MMM";

    /* EEE dd MMM */
    public static final String DATE_FORMAT_EEE_DD_MMM = "EEE dd MMM";

    /* MMMM yyyy */
    public static final String DATE_FORMAT_SHORT = "MMMM yyyy";

    /* dd/MM/yyyy */
    public static final String DATE_FORMAT_MEDIUM = "dd/MM/yyyy";

    /* EEE dd MMM */
    public static final String DATE_FORMAT_LARGE = "EEE dd MMM";

    /* yyyyMM */
    public static final String DATE_FORMAT_TINY = "yyyyMM";

    /* HH:mm 'hs' */
    public static final String DATE_FORMAT_TIME = "HH:mm 'hs'";

    /* yyyy-MM-dd'T'HH:mm:ss.SSS'Z' */
    public static final String DATE_FORMAT_XLARGE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    // Default pattern used by format(Date) and parse(String), so values written by one can be read
    // back by the other.
    public static final String DATE_DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /* Functions --------------------------------------------------------- */
    /*
     * Return true if the day of date comes after the day of otherDate, otherwise false.
     *
     * @param  date        {@link Date} to compare with otherDate.
     * @param  otherDate   {@link Date} used to compare with date.
     * @throws NullPointerException if any of the dates is
     *         {@code null}.
     */
    public static boolean isNextDayOrMore(Date date, Date otherDate) {
        // Both dates are cut to local midnight first, so differences in hours within one calendar
        // day never count; only a later calendar day gives true.
        Date dayBeginning = DateUtils.beginningOfDay(date);
        Date otherDayBeginning = DateUtils.beginningOfDay(otherDate);

        int result = dayBeginning.compareTo(otherDayBeginning);
        return result == 1;
    }

    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so January gives 1 and December gives 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Return the {@link Date} time formatted with {@link #DATE_DEFAULT_FORMAT} on {@code date}.
     *
     * @param date Date to be formatted.
     */
    public static String format(Date date) {
        return format(date, DATE_DEFAULT_FORMAT);
    }

    /**
     * Return the {@link Date} on {@code pattern} formatted on {@code date}.
     *
     * @param date Date to be formatted.
     * @param pattern {@link SimpleDateFormat} pattern.
     */
    public static String format(Date date, String pattern) {
        // A new formatter is made on every call because SimpleDateFormat instances are not
        // thread-safe. It uses the device default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }

    /**
     * Return a human readable text for {@code date}: null when it is at most one hour away
     * from now, the hours when at most one day away, the one day text when at most two days
     * away, otherwise the date formatted DD [SEPARATOR_WORD] MMMM, where SEPARATOR_WORD is the
     * localized {@code date_of} string.
     *
     * @param context {@link Context} used to get the string resource.
     *
     * @param date Date to be formatted.
     */
    public static String formatHumanReadable(Context context, Date date) {
        /* Get now date */
        Date nowDate = new Date();

        /* Get the different time */
        long msDiff = nowDate.getTime() - date.getTime();
        // The absolute value means dates in the future fall into the same buckets as dates in the
        // past.
        msDiff = Math.abs(msDiff);

        /* If 1 hour or less of difference: */
        if (msDiff <= HOUR) {
            // Callers get null, not a string, for anything within one hour either way, and must
            // handle it.
            return null;
        }
        /* If 1 day or less, return the hours */
        else if (msDiff <= DAY) {
            // toHours truncates: 90 minutes gives "1", and exactly 24 hours gives "24".
            String hours = String.valueOf(TimeUnit.MILLISECONDS.toHours(msDiff));
            return ResourcesUtils.getString(context, R.string.date_two_hours_ago, hours);
        }
        /* If 2 days or less, return 'Yesterday' */
        else if (msDiff <= 2 * DAY) {
            // This branch covers more than 24 and up to 48 hours, e.g. a difference of 30 hours.
            return ResourcesUtils.getString(context, R.string.date_one_day_ago);
        }
        /* Else format with the date pattern */
        else {
            // The quoted SEPARATOR is a literal in the pattern and is swapped after formatting.
            // replaceFirst reads $ and \ in the localized word as replacement syntax.
            return format(date, DATE_FORMAT_HUMAN_READABLE)
                    .replaceFirst("SEPARATOR", ResourcesUtils.getString(context, R.string.date_of));
        }
    }

    /**
     * Return an instance of {@link Date} formatted
     * HH:mm 'hs' (hours:minutes followed by "hs")
     * <br/>
     * Example: "04:50 hs"
     *
     * @param date Date to be formatted.
     */
    public static String formatTime(Date date) {
        return format(date, DATE_FORMAT_TIME);
    }

    /**
     * Return an instance of {@link Date} formatted
     * yyyyMM (year with 4 digits and month with 2 digits)
     * <br/>
     * Example: "197901"
     *
     * @param date Date to be formatted.
     */
    public static String formatTiny(Date date) {
        return format(date, DATE_FORMAT_TINY);
    }

    /**
     * Return an instance of {@link Date} formatted
     * MMMM yyyy (month and the year with four digits) on {@code date}.
     *
     * @param date Date to be formatted.
     */
    public static String formatShort(Date date) {
        String formattedDate = DateUtils.format(date, DATE_FORMAT_SHORT);
        return LangUtils.capitalize(formattedDate);
    }

    /**
     * Return an instance of {@link Date} formatted
     * dd/MM/yyyy (day with 2 digits /month with 2 digits / year with 4 digits)
     * <br/>
     * Example: "10/01/1979"
     *
     * @param date Date to be formatted.
     */
    public static String formatMedium(Date date) {
        return DateUtils.format(date, DATE_FORMAT_MEDIUM);
    }

    /**
     * Return an instance of {@link Date} formatted
     * EEE dd MMM (day of week / day with 2 digits / abbreviated month), upper cased and without dots.
     *
     * @param date Date to be formatted.
     */
    public static String formatLong(Date date) {
        String formattedDate = DateUtils.format(date, DATE_FORMAT_LARGE);
        return formattedDate.toUpperCase().replaceAll("\\.", "");
    }

    /**
     * Return an instance of {@link Date} parsed with {@link #DATE_DEFAULT_FORMAT} on {@code dateString}.
     *
     * @param dateString String Date to parse.
     */
    public static Date parse(String dateString) {
        return DateUtils.parse(dateString, DATE_DEFAULT_FORMAT);
    }

    /**
     * Return an instance of {@link Date} parsed with {@code dateFormat} on {@code dateString},
     * or null if it can't be parsed.
     *
     * @param dateString String Date to parse.
     * @param dateFormat {@link SimpleDateFormat} pattern.
     */
    public static Date parse(String dateString, String dateFormat) {
        Date result = null;

        // A default SimpleDateFormat is lenient, so out-of-range fields roll over instead of
        // failing, and text left over after a match is ignored.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
        try {
            result = dateFormatter.parse(dateString);
        }
        catch (ParseException e) {
            // The failure is only logged, and null is returned; callers must check for it.
            AppLog.w(TAG, "Error on parse date: " + dateString + " with pattern: "+ dateFormat);
        }

        return result;
    }

    public static Date parseTiny(String dateString) {
        // The pattern has no day, so the result is the first day of that month at midnight.
        return DateUtils.parse(dateString, DateUtils.DATE_FORMAT_TINY);
    }

    public static Date parseShort(String dateString) {
        return DateUtils.parse(dateString, DateUtils.DATE_FORMAT_SHORT);
    }

    public static Date parseMedium(String dateString) {
        return DateUtils.parse(dateString, DateUtils.DATE_FORMAT_MEDIUM);
    }

    public static Date parseLong(String dateString) {
        // The pattern has no year, so the parsed year is the formatter's default and not the
        // current year.
        return DateUtils.parse(dateString, DateUtils.DATE_FORMAT_LARGE);
    }

    public static Date parseTime(String dateString) {
        // Only hours and minutes are read, so every other field takes the formatter's default.
        return DateUtils.parse(dateString, DateUtils.DATE_FORMAT_TIME);
    }

    /**
     * Return a {@link Date} instance of the beginning of the day of {@code date}.
     *
     * @param date Date to evaluate.
     * @throws NullPointerException if {@code date} is
     *         {@code null}.
     */
    public static Date beginningOfDay(Date date) {
        /* Get the date and set the given date */
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone, so the day boundary is the device's
        // local midnight.
        calendar.setTime(date);

        /* Clear the time */
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Milliseconds are cleared too; otherwise two times on the same day could still compare
        // unequal in isNextDayOrMore.
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }
}

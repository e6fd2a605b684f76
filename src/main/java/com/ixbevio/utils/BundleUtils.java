/*
 * Reads from and writes to an Android Bundle while tolerating a null Bundle: get falls back to a
 * default, and each put does nothing. The put overloads map each value type onto the matching
 * Bundle setter, with Dates stored as formatted strings.
 */
package com.ixbevio.utils;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("UnusedDeclaration")
public abstract class BundleUtils {

    //region - Methods

    public static <T> T get(@Nullable Bundle bundle, String key, T def) {
        // A missing key and a key stored with a null value both return def, e.g. get(bundle,
        // "count", 0) gives 0 when "count" is absent.
        if (bundle == null) {
            return def;
        }
        // The cast to T is erased, so a stored value of another type is not caught in this method;
        // the ClassCastException surfaces where the caller uses the result as T.
        Object value = bundle.get(key);
        if (value == null) {
            return def;
        }
        //noinspection unchecked
        return (T) value;
    }

    public static void put(@Nullable Bundle bundle, String key, String value) {
        if (bundle == null) {
            return;
        }
        bundle.putString(key, value);
    }

    public static void put(@Nullable Bundle bundle, String key, short value) {
        if (bundle == null) {
            return;
        }
        bundle.putShort(key, value);
    }

    /**
     * The boxed overloads unbox value, so a null Short, Integer, Long, Float, Double or Boolean
     * throws NullPointerException instead of storing null. A literal as in put(b, k, 5) binds to
     * the int overload, since exact primitive matches win over boxing.
     */
    public static void put(@Nullable Bundle bundle, String key, Short value) {
        if (bundle == null) {
            return;
        }
        bundle.putShort(key, value);
    }

    public static void put(@Nullable Bundle bundle, String key, int value) {
        if (bundle == null) {
            return;
        }
        bundle.putInt(key, value);
    }

    public static void put(@Nullable Bundle bundle, String key, Integer value) {
        if (bundle == null) {
            return;
        }
        bundle.putInt(key, value);
    }

    public static void put(@Nullable Bundle bundle, String key, long value) {
        if (bundle == null) {
            return;
        }
        bundle.putLong(key, value);
    }

    public static void put(@Nullable Bundle bundle, String key, Long value) {
        if (bundle == null) {
            return;
        }
        bundle.putLong(key, value);
    }

    public static void put(@Nullable Bundle bundle, String key, float value) {
        if (bundle == null) {
            return;
        }
        bundle.putFloat(key, value);
    }

    public static void put(@Nullable Bundle bundle, String key, Float value) {
        if (bundle == null) {
            return;
        }
        bundle.putFloat(key, value);
    }

    public static void put(@Nullable Bundle bundle, String key, double value) {
        if (bundle == null) {
            return;
        }
        bundle.putDouble(key, value);
    }

    public static void put(@Nullable Bundle bundle, String key, Double value) {
        if (bundle == null) {
            return;
        }
        bundle.putDouble(key, value);
    }

    public static void put(@Nullable Bundle bundle, String key, boolean value) {
        if (bundle == null) {
            return;
        }
        bundle.putBoolean(key, value);
    }

    public static void put(@Nullable Bundle bundle, String key, Boolean value) {
        if (bundle == null) {
            return;
        }
        bundle.putBoolean(key, value);
    }

    /**
     * Stores the date as text in yyyy-MM-dd HH:mm:ss form, so reading it back with get yields a
     * String, not a Date.
     */
    public static void put(@Nullable Bundle bundle, String key, Date value) {
        put(bundle, key, value, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Delegates to the String overload, which handles a null bundle; DateUtils.format still runs
     * before that check.
     */
    public static void put(@Nullable Bundle bundle, String key, Date value, String format) {
        put(bundle, key, DateUtils.format(value, format));
    }

    public static void put(@Nullable Bundle bundle, String key, Serializable value) {
        if (bundle == null) {
            return;
        }
        bundle.putSerializable(key, value);
    }

    /**
     * An argument whose static type is both Serializable and Parcelable matches this and the
     * Serializable overload equally, so it needs a cast to choose one.
     */
    public static void put(@Nullable Bundle bundle, String key, Parcelable value) {
        if (bundle == null) {
            return;
        }
        bundle.putParcelable(key, value);
    }

    //endregion

}

/*
 * Fetches Android resources either by integer id or by name. A name is turned into an id with
 * getIdentifier, using the app's own package and a given resource type. Colors, drawables,
 * bitmaps, pixel dimensions and integers are memoized in static maps keyed by the Integer id or
 * the String name, so a resource fetched both ways holds two entries. Entries are never removed
 * here, so the first value seen stays for the life of the process, while strings, arrays and theme
 * attributes are read fresh on each call. Every lookup swaps a null context for the application
 * context, logs failures through AppLog and returns a per-method fallback instead of throwing.
 */
package com.ixbevio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;

import com.ixbevio.R;
import com.ixbevio.app.Application;
import com.ixbevio.app.utils.AppLog;

import java.util.HashMap;
import java.util.Map;

public abstract class ResourcesUtils {
    private static final String TAG = "ResourcesUtils";

    /**
     * Keys are Objects so one map can hold both autoboxed int ids and String names. Pixel sizes
     * and offsets round differently, so each has its own map.
     */
    private static Map<Object, Integer> cacheDimensionsSize = new HashMap();
    private static Map<Object, Integer> cacheDimensionsOffset = new HashMap();
    private static Map<Object, Integer> cacheIntegers = new HashMap();
    private static Map<Object, Integer> cacheColors = new HashMap();
    private static Map<Object, Bitmap> cacheBitmaps = new HashMap();
    private static Map<Object, Drawable> cacheDrawables = new HashMap();

    public static int getColor(Context context, int id) {
        context = getContext(context);

        try {
            // The cache is checked before any resource access, so a color resolved under one
            // context or theme is returned unchanged for every later context.
            if (cacheColors.containsKey(id))
                return cacheColors.get(id);

            int color = ContextCompat.getColor(context, id);

            // -1 is the int form of opaque white (0xFFFFFFFF), so white is never stored and is
            // fetched again on every call.
            if (color != -1)
                cacheColors.put(id, color);

            return color;

        } catch (Resources.NotFoundException e){
            AppLog.e(TAG, "Resource color id " + id + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource color id " + id + " not found", e);

        }

        // This fallback call sits outside the try block, so if colorPrimary itself cannot be
        // resolved, the exception reaches the caller.
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public static int getColor(Context context, String name) {
        return getColor(context, name, R.color.colorPrimary);
    }

      public static int getColor(Context context, String name, int defaultId) {
        context = getContext(context);

        try {
            if (cacheColors.containsKey(name))
                return cacheColors.get(name);

            // getIdentifier yields 0 for an unknown name, and ContextCompat.getColor with 0 throws
            // Resources.NotFoundException. That lands in the catch, and the method returns
            // defaultId's color.
            int id = getIdentifier(context, name, "color");
            int color = ContextCompat.getColor(context, id);

            if (color != -1)
                cacheColors.put(name, color);

            return color;

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource color name " + name + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource color name " + name + " not found", e);

        }

        return ContextCompat.getColor(context, defaultId);
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
     * IllegalArgumentException otherwise. A parsed value is not cached; a null or bad hex falls
     * back to defaultId through the cached id lookup.
     */
    public static int getColorByHex(Context context, String hex, int defaultId) {
        if (hex == null)
            return getColor(context, defaultId);

        try {
            return Color.parseColor(hex);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource color hexadecimal " + hex + " not found", e);
            return getColor(context, defaultId);
        }
    }

    public static Drawable getDrawable(Context context, int id) {
        context = getContext(context);

        try {
            if (cacheDrawables.containsKey(id))
                return cacheDrawables.get(id);

            Drawable drawable = ContextCompat.getDrawable(context, id);

            // Every caller gets the same Drawable instance, so changing its bounds, tint or alpha
            // through one view affects all the others that share it.
            cacheDrawables.put(id, drawable);

            return drawable;

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource drawable id " + id + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource drawable id " + id + " not found", e);
        }

        // Unlike the color lookup, there is no default drawable, so a missing id yields null.
        return null;
    }

    public static Drawable getDrawable(Context context, String name){
        return getDrawable(context, name, null);
    }

    public static Drawable getDrawable(Context context, String name, Drawable defaultDrawable) {
        context = getContext(context);

        try {
            if (cacheDrawables.containsKey(name))
                return cacheDrawables.get(name);

            int id = getIdentifier(context, name, "drawable");
            Drawable drawable = ContextCompat.getDrawable(context, id);

            cacheDrawables.put(name, drawable);

            return drawable;

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource drawable name " + name + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource drawable name " + name + " not found", e);

        }

        return defaultDrawable;
    }

    public static Bitmap getBitmap(Context context, int id) {
        context = getContext(context);

        try {
            if (cacheBitmaps.containsKey(id))
                return cacheBitmaps.get(id);

            // BitmapFactory.decodeResource returns null when the resource cannot be decoded as an
            // image. That null is stored too, so later calls return null from the cache without
            // trying again.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);

            cacheBitmaps.put(id, bitmap);

            return bitmap;

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource bitmap id " + id + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource bitmap id " + id + " not found", e);

        }

        return null;
    }

    public static Bitmap getBitmap(Context context, String name){
        return getBitmap(context, name, null);
    }

    public static Bitmap getBitmap(Context context, String name, Bitmap defaultBitmap) {
        context = getContext(context);

        try {
            if (cacheBitmaps.containsKey(name))
                return cacheBitmaps.get(name);

            // Bitmaps by name are looked up under the "drawable" type, so the name must match a
            // drawable resource.
            int id = getIdentifier(context, name, "drawable");
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);

            cacheBitmaps.put(name, bitmap);

            return bitmap;

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource bitmap name " + name + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource bitmap name " + name + " not found", e);

        }

        return defaultBitmap;
    }

    public static int getDimensionSize(Context context, int id) {
        context = getContext(context);

        try {
            if (cacheDimensionsSize.containsKey(id))
                return cacheDimensionsSize.get(id);

            // getDimensionPixelSize rounds and keeps any non-zero value at least one pixel, while
            // getDimensionPixelOffset truncates. A dimension worth 1.5 px is 2 here and 1 in
            // getDimensionOffset.
            int integer = context.getResources().getDimensionPixelSize(id);

            cacheDimensionsSize.put(id, integer);

            return integer;

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource dimension id " + id + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource dimension id " + id + " not found", e);

        }

        // A failed lookup returns 1 rather than 0.
        return 1;
    }

    public static int getDimensionSize(Context context, String name) {
        return getDimensionSize(context, name, 1);
    }

    public static int getDimensionSize(Context context, String name, int defaultDimension) {
        context = getContext(context);

        try {
            if (cacheDimensionsSize.containsKey(name))
                return cacheDimensionsSize.get(name);

            int id = getIdentifier(context, name, "dimen");
            int integer = context.getResources().getDimensionPixelSize(id);

            cacheDimensionsSize.put(name, integer);

            return integer;

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource dimension name " + name + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource dimension name " + name + " not found", e);

        }

        return defaultDimension;
    }

    public static int getDimensionOffset(Context context, int id) {
        context = getContext(context);

        try {
            if (cacheDimensionsOffset.containsKey(id))
                return cacheDimensionsOffset.get(id);

            // This is the offset counterpart of getDimensionSize: it truncates instead of rounding
            // and keeps its own cache, so the two results never mix under one key.
            int integer = context.getResources().getDimensionPixelOffset(id);

            cacheDimensionsOffset.put(id, integer);

            return integer;

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource dimension offset id " + id + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource dimension offset id " + id + " not found", e);
        }

        return 1;
    }

    public static int getDimensionOffset(Context context, String name) {
        return getDimensionOffset(context, name, 1);
    }

    public static int getDimensionOffset(Context context, String name, int defaultDimension) {
        context = getContext(context);

        try {
            if (cacheDimensionsOffset.containsKey(name))
                return cacheDimensionsOffset.get(name);

            int id = getIdentifier(context, name, "dimen");
            int integer = context.getResources().getDimensionPixelOffset(id);

            cacheDimensionsOffset.put(name, integer);

            return integer;

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource dimension offset name " + name + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource dimension offset name " + name + " not found", e);

        }

        return defaultDimension;
    }

    /**
     * Returns a boxed Integer, either from the cache or autoboxed from the fresh int; a missing id
     * returns 1.
     */
    public static Integer getInteger(Context context, int id) {
        context = getContext(context);

        try {
            if (cacheIntegers.containsKey(id))
                return cacheIntegers.get(id);

            int integer = context.getResources().getInteger(id);

            cacheIntegers.put(id, integer);

            return integer;

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource integer id " + id + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource integer id " + id + " not found", e);

        }

        return 1;
    }

    public static Integer getInteger(Context context, String name) {
        return getInteger(context, name, 1);
    }

    public static Integer getInteger(Context context, String name, int defaultInteger) {
        context = getContext(context);

        try {
            if (cacheIntegers.containsKey(name))
                return cacheIntegers.get(name);

            int id = getIdentifier(context, name, "integer");
            int integer = context.getResources().getInteger(id);

            cacheIntegers.put(name, integer);

            return integer;

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource integer name " + name + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource integer name " + name + " not found", e);

        }

        return defaultInteger;
    }

    public static String getString(Context context, int id) {
        // "UNKNOWN" binds to the varargs overload as a format argument, not as a fallback. It
        // fills a placeholder such as %1$s if the string has one, and a missing id still returns
        // the id's digits.
        return getString(context, id, "UNKNOWN");
    }

    public static String getString(Context context, int id, Object... params) {
        context = getContext(context);

        try {
            // Resources.getString(int, Object...) runs the text through String.format. A pattern
            // that needs more arguments than were given throws, the exception is caught, and the
            // method returns the id as text.
            return context.getResources().getString(id, params);

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource string id " + id + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource string id " + id + " not found", e);

        }

        return String.valueOf(id);
    }

    public static String getString(Context context, String name) {
        // Passes no format arguments, so a string with a %1$s placeholder fails formatting and the
        // caller gets "UNKNOWN" instead of the text.
        return getString(context, name, "UNKNOWN", new Object[0]);
    }

    public static String getString(Context context, String name, String defaultString, Object... params) {
        context = getContext(context);

        try {
            Resources resources = context.getResources();

            // The name is resolved inline here rather than through getIdentifier, with the same
            // package. An unknown name gives an id of 0, which makes getString throw
            // NotFoundException, and the method returns defaultString.
            return resources.getString(resources.getIdentifier(name, "string", context.getPackageName()), params);

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource string name " + name + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource string name " + name + " not found", e);

        }

        return defaultString;
    }

    public static String[] getStringArray(Context context, int id) {
        context = getContext(context);

        try {
            return context.getResources().getStringArray(id);

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource string id " + id + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource string id " + id + " not found", e);

        }

        // A missing id gives an empty array, but the name overloads default to null, so callers of
        // getStringArray(context, name) must check for null.
        return new String[0];
    }

    public static String[] getStringArray(Context context, String name) {
        return getStringArray(context, name, null);
    }

    public static String[] getStringArray(Context context, String name, String[] defaultArray) {
        context = getContext(context);

        try {
            Resources resources = context.getResources();

            return resources.getStringArray(resources.getIdentifier(name, "array", context.getPackageName()));

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource string name " + name + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource string name " + name + " not found", e);

        }

        return defaultArray;
    }

    public static CharSequence getStringHtml(Context context, int id) {
        return getStringHtml(context, id, "UNKNOWN");
    }

    public static CharSequence getStringHtml(Context context, int id, Object... params) {
        context = getContext(context);

        try {
            // Html.fromHtml parses the string after the arguments are formatted in, so arguments
            // that contain markup are rendered as markup too.
            return Html.fromHtml(context.getResources().getString(id, params));

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource string id " + id + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource string id " + id + " not found", e);

        }

        // String.valueOf(id) is itself a CharSequence, so a failure shows the numeric id as plain
        // text.
        return String.valueOf(id);
    }

    public static CharSequence getStringHtml(Context context, String name) {
        return getStringHtml(context, name, "UNKNOWN", new Object[0]);
    }

    public static CharSequence getStringHtml(Context context, String name, String defaultString, Object... params) {
        context = getContext(context);

        try {
            Resources resources = context.getResources();

            return Html.fromHtml(resources.getString(resources.getIdentifier(name, "string", context.getPackageName()), params));

        } catch (Resources.NotFoundException e) {
            AppLog.e(TAG, "Resource string name " + name + " not found", e);

        } catch (Exception e) {
            AppLog.e(TAG, "Resource string name " + name + " not found", e);

        }

        return defaultString;
    }

    public static int getIdentifier(Context context, String name) {
        // The "id" type matches view ids declared with @+id, not other resource kinds.
        return getIdentifier(context, name, "id");
    }

    public static int getIdentifier(Context context, String name, String defType) {
        context = getContext(context);

        Resources resources = context.getResources();

        // Returns 0 when the app package has no resource of that name and type. Callers pass that
        // 0 on to Resources, which then throws NotFoundException.
        return resources.getIdentifier(name, defType, context.getPackageName());
    }

    public static int getAttributeColor(Context context, int attr) {
        context = getContext(context);

        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = context.getTheme();

        // resolveRefs set to true follows references through to the final value. If the theme
        // lacks the attribute, the call returns false, the TypedValue keeps its initial data of 0,
        // and 0 (transparent) is returned.
        theme.resolveAttribute(attr, typedValue, true);

        return typedValue.data;
    }

    private static Context getContext(Context context) {
        // A null context is replaced by the application-wide context from Application.getContext,
        // so callers without a view or activity can still use these helpers.
        if (context == null)
            context = Application.getContext();

        return context;
    }
}

package com.ixbevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixbevio.app.Application;
import com.ixbevio.app.utils.AppLog;

public abstract class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Receives either the error or the bitmap. A failed load may come with a null error.
     */
    public interface ImageCallback {
        void onImage(Throwable error, Bitmap bitmap);
    }

    /**
     * Loads the url through Glide, which caches it. Must be called on the main thread; the
     * callback runs there too.
     */
    public static void download(Context context, String url, final ImageCallback callback) {
        try {
            Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    callback.onImage(null, resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    callback.onImage(e, null);
                }
            });
        } catch (Exception ex) {
            AppLog.e(TAG, "Error on download image " + url, ex);
            callback.onImage(ex, null);
        }
    }

    /**
     * Crops the centre square and clips it to a circle. Null gives null.
     */
    public static Bitmap toCircularBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    /**
     * The bitmap the view shows. A drawable that is not a bitmap is drawn at its own size, or at
     * the view's size when it has none. Null when there is nothing to draw.
     */
    public static Bitmap getBitmapFromView(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : view.getWidth();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes image bytes (JPEG, PNG...). Null when they are not an image.
     */
    public static Bitmap base64ToBitmap(byte[] image) {
        if (image == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /**
     * Wraps base64 JPEG data as a data URI.
     */
    public static String base64ToDataBase64(String base64) {
        return "data:image/jpeg;base64," + base64;
    }

    /**
     * Saves the bitmap to the media store and returns its content URI as text, which another app
     * can read. Null when it cannot be saved.
     */
    public static String saveInTemp(Bitmap bitmap) {
        try {
            Context context = Application.getContext();
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    "share_" + System.currentTimeMillis(), null);
        } catch (Exception ex) {
            AppLog.e(TAG, "Error on save image", ex);
            return null;
        }
    }

    public static void removeAllFromCache() {
        removeAllFromCache(Application.getContext());
    }

    /**
     * Drops Glide's memory cache. Must run on the main thread; failures are only logged.
     */
    public static void removeAllFromCache(Context context) {
        if (context == null) {
            return;
        }
        try {
            Glide.get(context).clearMemory();
        } catch (Exception ex) {
            AppLog.e(TAG, "Error on clear image cache", ex);
        }
    }
}

/*
 * Frame that stacks a Lottie animation above an ImageView, showing the animation while a remote
 * image loads and swapping in the bitmap when it arrives. At construction, prepare reads the
 * styled attributes into fields; initImage then adds the image child, and initAnimation adds the
 * animation child on top and optionally starts it. download fetches the bitmap through ImageUtils.
 * update then picks what is shown: the bitmap, the error drawable or the error animation. It then
 * forwards the result to the optional caller callback. In layout editor mode init returns early,
 * so neither child is created and both fields stay null.
 */
package com.ixbevio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixbevio.R;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.ResourcesUtils;

public class LottieImageView extends FrameLayout {

    private static final String DEFAULT_ANIMATION_NAME = "animations/loading.json";

    /**
     * The array order maps an integer scale-type attribute to ImageView.ScaleType; prepare indexes
     * it directly with any value of 0 or more.
     */
    private static final ImageView.ScaleType[] ScaleTypeArray =  new ImageView.ScaleType[] {
        ImageView.ScaleType.MATRIX,
        ImageView.ScaleType.FIT_XY,
        ImageView.ScaleType.FIT_START,
        ImageView.ScaleType.FIT_CENTER,
        ImageView.ScaleType.FIT_END,
        ImageView.ScaleType.CENTER,
        ImageView.ScaleType.CENTER_CROP,
        ImageView.ScaleType.CENTER_INSIDE
    };

    // ImageView
    private ImageView image;
    /**
     * This default, like the others in this block, is overwritten by prepare whenever init runs.
     */
    private boolean imageAdjustViewBounds = true;
    private Drawable imagePlaceholder;
    private Drawable imageError;
    private ImageView.ScaleType imageScaleType;

    // animation source and size
    private String animationName;
    /**
     * When null, a failed download leaves the animation unchanged instead of switching it.
     */
    private String animationNameError;
    /**
     * prepare replaces these MATCH_PARENT defaults with the attribute value or the m10 dimension,
     * so they apply only in editor mode.
     */
    private int animationWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int animationHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    // LottieAnimationView
    private LottieAnimationView animation;
    private boolean animationAdjustViewBounds = true;
    private boolean animationAutoPlay = true;
    private boolean animationLoop = true;
    private ImageView.ScaleType animationScaleType;

    /**
     * The other two constructors chain here, so init runs exactly once per instance.
     */
    public LottieImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public LottieImageView(Context context) {
        this(context, null);
    }

    public LottieImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void init(Context context, AttributeSet attrs) {
        // Skipping init here keeps the layout preview from loading resources and assets.
        if (isInEditMode()) {
            return;
        }

        prepare(context, attrs);
        
        initImage(context);
        initAnimation(context);
    }

    protected void prepare(Context context, AttributeSet attrs) {
        // Attributes are read by their position within R.styleable.LottieImageView, through the
        // literal indices below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LottieImageView);
        int defaultSize = ResourcesUtils.getDimensionSize(context, R.dimen.m10);
        try {
            // ImageView
            imageAdjustViewBounds = a.getBoolean(1, true);
            imagePlaceholder = a.getDrawable(10);
            imageError = a.getDrawable(9);
            imageScaleType = ImageView.ScaleType.FIT_CENTER;
            // A value of -1 means the attribute is absent, which keeps FIT_CENTER.
            int type = a.getInt(11, -1);
            if (type >= 0) {
                imageScaleType = ScaleTypeArray[type];
            }

            // animation source and size
            animationName = a.getString(0);
            // Without a source attribute, the bundled loading animation asset is used.
            animationName = animationName != null ? animationName : DEFAULT_ANIMATION_NAME;
            animationNameError = a.getString(3);
            // If no width or height is given, the animation gets the m10 dimension rather than
            // filling the frame.
            animationWidth = a.getDimensionPixelSize(7, defaultSize);
            animationHeight = a.getDimensionPixelSize(4, defaultSize);

            // LottieAnimationView
            animationAdjustViewBounds = a.getBoolean(1, true);
            animationAutoPlay = a.getBoolean(2, true);
            animationLoop = a.getBoolean(5, true);
            animationScaleType = ImageView.ScaleType.FIT_CENTER;
            type = a.getInt(6, -1);
            if (type >= 0) {
                animationScaleType = ScaleTypeArray[type];
            }
        } finally {
            // recycle in finally releases the TypedArray even if an attribute lookup throws.
            a.recycle();
        }
    }

    protected void initImage(Context context) {
        image = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        );
        image.setLayoutParams(layoutParams);
        image.setAdjustViewBounds(imageAdjustViewBounds);
        image.setScaleType(imageScaleType);

        // update image
        if (imagePlaceholder != null) {
            // Without a placeholder, the image is GONE so that only the loading animation shows.
            image.setVisibility(View.VISIBLE);
            image.setImageDrawable(imagePlaceholder);
        } else {
            image.setVisibility(View.GONE);
        }
        // The image is added first so it sits below the animation in the frame's drawing order.
        addView(image);
    }

    protected void initAnimation(Context context) {
        // create layout params
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            animationWidth,
            animationHeight,
            Gravity.CENTER
        );

        // create lotties
        animation = new LottieAnimationView(context);
        // The name is resolved as an asset path, for example the default animations/loading.json.
        animation.setAnimation(animationName);
        animation.setLayoutParams(layoutParams);
        animation.setAdjustViewBounds(animationAdjustViewBounds);
        animation.loop(animationLoop);
        animation.setScaleType(animationScaleType);
        if (animationAutoPlay) {
            animation.playAnimation();
        }
        addView(animation);
        animation.bringToFront();

        requestLayout();
        invalidate();
    }

    /**
     * 下载并加载数据
     * @param src 图片地址
     */
    public void download(String src) {
        download(src, null);
    }

    /**
     * 下载并加载数据
     * @param src 图片地址
     * @param callback {@code ImageCallback}
     */
    public void download(final String src, final ImageUtils.ImageCallback callback) {
        // A null source is ignored silently, and the callback is never invoked.
        if (src == null) {
            return;
        }

        // download image
        ImageUtils.download(
            getContext(),
            src,
            new ImageUtils.ImageCallback() {
                @Override
                public void onImage(Throwable e, Bitmap image) {
                    // The wrapper routes the result through update, so the view changes before the
                    // caller's callback runs.
                    update(e, image, callback);
                }
            }
        );
    }

    private void update(Throwable e, Bitmap image, ImageUtils.ImageCallback callback) {
        // A missing bitmap counts as failure even with no Throwable, so the callback may then
        // receive (null, null). If both error resources are set, the second block hides the image
        // again and the error animation wins. If neither is set, the loading animation keeps
        // playing.
        if (e != null || image == null) {
            if (imageError != null) {
                hideAnimation();
                this.image.setImageDrawable(imageError);
                showImage();
            }

            if (animationNameError != null) {
                hideImage();
                animation.setAnimation(animationNameError);
                showAnimation();
            }
            
            if (callback != null) {
                callback.onImage(e, null);
            }
        } else {
            // On success the animation is paused and removed from layout, so only the bitmap
            // shows.
            hideAnimation();
            this.image.setImageBitmap(image);
            showImage();

            if (callback != null) {
                callback.onImage(null, image);
            }
        }
    }

    public void showImage() {
        image.setVisibility(View.VISIBLE);
    }

    public void hideImage() {
        image.setVisibility(View.GONE);
    }


    public void showAnimation() {
        // Playback restarts before the view becomes visible again, undoing the pause from
        // hideAnimation.
        animation.playAnimation();
        animation.setVisibility(View.VISIBLE);
    }

    public void hideAnimation() {
        // Pausing stops frame updates while the animation is hidden.
        animation.pauseAnimation();
        animation.setVisibility(View.GONE);
    }

    /**
     * Callers get the internal ImageView itself and can change its drawable or scale type
     * directly.
     */
    public ImageView getImage() {
        return this.image;
    }
}

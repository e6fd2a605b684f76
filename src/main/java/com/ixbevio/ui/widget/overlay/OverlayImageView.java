/*
 * Turns presses on this image view into an animated overlay that its parent OverlayRelativeLayout
 * draws. The inner touch listener follows one pointer in window coordinates. On down it starts an
 * animation, on move it resizes it, and on up it finishes or rolls back, depending on how far the
 * pointer moved compared with mUnlockThreshold. Each step only changes the shared
 * OverlayProperties and posts to one of three handlers. Each handler moves a value one step per
 * message, posts again until it hits a limit, and calls drawOverlay after every step. Presses
 * inside the view animate the action circle's radius; others animate ring scale and alpha.
 */
package com.ixbevio.ui.widget.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixbevio.R;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

public class OverlayImageView extends ImageView {

    /**
     * START drives a phase forward and CANCEL drives it back; callers remove pending messages of
     * the opposite kind before posting.
     */
    private static final int ANIM_START_MSG = 1;
    private static final int ANIM_CANCEL_MSG = 2;

    private OverlayProperties properties;
    private OverlayRelativeLayout mContainer;

    /**
     * Set from a started press until its up, or until a rollback of the ring scale reaches zero;
     * moves and ups resize or finish the overlay only while it is set.
     */
    private boolean mIsAnimationStarted = false;
    /**
     * Set once the action radius first reaches the idle radius; until then a CANCEL keeps growing
     * it, and it is cleared when the radius shrinks back to zero.
     */
    private boolean mActionButtonStartFinished = false;
    /**
     * When set, RadiusHandler grows the radius ten times faster and past the idle radius, up to
     * MAX_RADIUS, then reports finish.
     */
    private boolean mActionButtonFinishOverlay = false;
    private boolean mOpenApp;
    private boolean mAnimate = true;

    private OverlayAnimationListener mListener;
    /**
     * Drag distance in pixels an up must reach to finish rather than roll back.
     */
    private int mUnlockThreshold = 0;

    private Handler mRadiusHandler = new RadiusHandler();
    private Handler mHandler = new MainHandler();
    private Handler mFadeHandler = new AlphaHandler();

    /**
     * With the scale at 20 when a finish begins, ten START messages bring it to MAX_SCALE.
     */
    private static final float SCALE_DELTA = 2.5f;
    private static final int ANIM_ACTION_COLOR = 0x33FFFFFF;
    private static final float MAX_SCALE = 45.f;
    private static final int DELTA_RADIUS = 2;
    private static final int MAX_RADIUS = 680;
    private static final int MAX_IDLE_RADIUS_RES_ID = R.dimen.m8;

    private static final int UNLOCK_THRESHOLD = 50;


    public OverlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OverlayImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public OverlayImageView(Context context) {
        this(context, null);
    }

    public OverlayImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init(Context context) {
        properties = new OverlayProperties();

        mUnlockThreshold = (int) ViewUtils.px(context, UNLOCK_THRESHOLD);
        properties.actionColor = ANIM_ACTION_COLOR;
        properties.actionRadius = 0.0f;
        properties.radius = ResourcesUtils.getDimensionSize(context, MAX_IDLE_RADIUS_RES_ID);
        properties.scale = ResourcesUtils.getDimensionSize(context, MAX_IDLE_RADIUS_RES_ID);
        properties.color = ResourcesUtils.getColor(context, R.color.white);
        // Ring opacity is capped at the colour's own alpha; the 0..255 alpha that AlphaHandler
        // steps is scaled by this value when drawing.
        properties.maxAlpha = Color.alpha(properties.color);

        setOnTouchListener(new OverlayTouchListener(this));
    }

    /**
     * Records the press point the rings centre on, then starts the phase for openApp:
     * RadiusHandler grows the action circle, or the scale resets to 0 and AlphaHandler fades the
     * rings in. Pending CANCEL messages are dropped first so an earlier rollback cannot work
     * against the new start.
     */
    public void startOverlayAnimation(float x, float y, boolean openApp) {
        properties.x = x;
        properties.y = y;
        mIsAnimationStarted = true;
        mOpenApp = openApp;
        if(mOpenApp) {
            // A press committed before leaves the flag set; this press grows to the idle radius
            // again.
            mActionButtonFinishOverlay = false;
            mRadiusHandler.removeMessages(ANIM_CANCEL_MSG);
            mRadiusHandler.sendEmptyMessage(ANIM_START_MSG);
        } else {
            properties.scale = 0.0f;
            mFadeHandler.removeMessages(ANIM_CANCEL_MSG);
            mFadeHandler.sendEmptyMessage(ANIM_START_MSG);
        }
        if(mListener != null) mListener.onOverlayAnimationStarted();
        drawOverlay();
    }

    /**
     * stop is the larger of the x and y offsets from the press point divided by ViewUtils.px(1);
     * with px(1) = 2, a drag of 30 px right and 10 px down gives 15. In the openApp case the
     * radius grows by stop while it is below the idle radius, and after that it tracks idle plus
     * stop.
     */
    public void updateOverlayScale(float x, float y) {
        float px = ViewUtils.px(getContext(), 1);
        float stop = Math.max(Math.abs(properties.x - x), Math.abs(properties.y - y)) / px;
        if(mOpenApp) {
            float actionButtonResizeRadius = ResourcesUtils.getDimensionSize(getContext(), MAX_IDLE_RADIUS_RES_ID);
            if(properties.actionRadius < actionButtonResizeRadius) {
                properties.actionRadius += stop;
            } else {
                properties.actionRadius = actionButtonResizeRadius + stop;
            }
        }
        else {
            properties.scale = stop;
        }
        drawOverlay();
    }

    /**
     * The flag is set before posting, so RadiusHandler's very next step already grows tenfold.
     */
    public void finishOverlayAnimation(float x, float y) {
        if(mOpenApp) {
            mActionButtonFinishOverlay = true;
            mRadiusHandler.removeMessages(ANIM_CANCEL_MSG);
            mRadiusHandler.sendEmptyMessage(ANIM_START_MSG);
        } else {
            mHandler.removeMessages(ANIM_CANCEL_MSG);
            mHandler.sendEmptyMessage(ANIM_START_MSG);
        }
    }

    /**
     * Removes pending START messages, then the CANCEL chain brings the radius or scale down to
     * zero and reports cancellation.
     */
    public void backOverlayAnimation() {
        if(mOpenApp) {
            mRadiusHandler.removeMessages(ANIM_START_MSG);
            mRadiusHandler.sendEmptyMessage(ANIM_CANCEL_MSG);
        } else {
            mHandler.removeMessages(ANIM_START_MSG);
            mHandler.sendEmptyMessage(ANIM_CANCEL_MSG);
        }
    }

    /**
     * Draws nothing until the parent is an OverlayRelativeLayout; the action centre is recomputed
     * each time as this view's centre in window coordinates.
     */
    private void drawOverlay() {
        if(!isContainerPresent()) return;

        int[] loc = new int[2];
        getLocationInWindow(loc);
        properties.actionCenterX = loc[0] + getWidth() / 2;
        properties.actionCenterY = loc[1] + getHeight() / 2;
        properties.needAlpha = properties.alpha > 0;
        mContainer.drawOverlay(properties);
    }

    /**
     * While the parent is not an OverlayRelativeLayout, the lookup runs again on every call and
     * returns false.
     */
    private boolean isContainerPresent() {
        // Resolve the container from the parent view on first use.
        if (mContainer == null) {
            View parent = (View) getParent();
            if (parent != null && parent instanceof OverlayRelativeLayout) {
                mContainer = (OverlayRelativeLayout) parent;
            }

            return mContainer != null;
        }

        return true;
    }

    /**
     * Inclusive on all four edges, so x exactly at left plus width counts as inside.
     */
    private boolean isViewContains(View view, int x, int y) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);

        int viewX = loc[0];
        int viewY = loc[1];
        int w = view.getWidth();
        int h = view.getHeight();

        return x >= viewX && x <= viewX + w && y >= viewY && y <= viewY + h;
    }

    public void setOverlayAnimationListener(OverlayAnimationListener listener) {
        this.mListener = listener;
    }


    public void setOverlayColor(int color) {
        properties.actionColor = color;
    }

    /**
     * Started fires on each startOverlayAnimation. Finished fires when the radius reaches
     * MAX_RADIUS or the scale reaches MAX_SCALE, or with false on an up when no animation began.
     * Cancelled fires when a rollback reaches zero.
     */
    public interface OverlayAnimationListener {
        void onOverlayAnimationStarted();
        void onOverlayAnimationFinished(boolean openApp);
        void onOverlayAnimationCancelled();
    }

    /**
     * Moves the ring scale by +SCALE_DELTA or -0.5, clamped at 0, and posts the same message again
     * until a limit. Rolling back from scale 20 takes 40 messages; at zero it stops the animation,
     * starts the fade-out and reports cancellation.
     */
    private final class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == ANIM_START_MSG) {
                properties.scale += SCALE_DELTA;
            } else if(msg.what == ANIM_CANCEL_MSG) {
                properties.scale -= 0.5f;
                if(properties.scale < 0.0f) properties.scale = 0f;
            }
            if(msg.what == ANIM_START_MSG && properties.scale >= MAX_SCALE) {
                if(mListener != null) {
                    mListener.onOverlayAnimationFinished(mOpenApp);
                }
            } else if(msg.what == ANIM_CANCEL_MSG && properties.scale <= 0) {
                mIsAnimationStarted = false;
                properties.scale = 0;
                // Stops a fade-in that may still be running, so it cannot keep raising alpha while
                // the fade-out lowers it.
                mFadeHandler.removeMessages(ANIM_START_MSG);
                mFadeHandler.sendEmptyMessage(ANIM_CANCEL_MSG);
                if(mListener != null) mListener.onOverlayAnimationCancelled();
            } else {
                mHandler.sendEmptyMessage(msg.what);
            }
            drawOverlay();
        }
    }

    /**
     * Moves alpha by 10 per message, clamped to 0..255, and stops posting at a bound. From 0, the
     * fade-in reaches 250 after 25 messages and is clamped to 255 on the 26th.
     */
    private final class AlphaHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == ANIM_START_MSG) {
                properties.alpha += 10;
                if(properties.alpha >= 255) {
                    properties.alpha = 255;
                } else {
                    mFadeHandler.sendEmptyMessage(ANIM_START_MSG);
                }
            } else if(msg.what == ANIM_CANCEL_MSG) {
                properties.alpha -= 10;
                if(properties.alpha <= 0) {
                    properties.alpha = 0;
                } else {
                    mFadeHandler.sendEmptyMessage(ANIM_CANCEL_MSG);
                }
            }
            drawOverlay();
        }
    }

    /**
     * START, or a CANCEL before the idle radius was ever reached, grows the radius by deltaRadius
     * up to maxIdleRadius, where it clamps. After a finish it grows by ten deltaRadius until
     * maxRadius and reports to the listener. A CANCEL that arrives during growth first finishes
     * growing to idle, then posts itself again to reach the shrinking branch.
     */
    private final class RadiusHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Context context = getContext();
            float maxRadius = ViewUtils.px(context, MAX_RADIUS);
            float deltaRadius = ViewUtils.px(context, DELTA_RADIUS);
            float maxIdleRadius = ResourcesUtils.getDimensionSize(context, MAX_IDLE_RADIUS_RES_ID);

            if(msg.what == ANIM_START_MSG || (!mActionButtonStartFinished && msg.what == ANIM_CANCEL_MSG)) {
                if(mActionButtonFinishOverlay) {
                    properties.actionRadius += (deltaRadius * 10.0f);
                } else {
                    properties.actionRadius += deltaRadius;
                }

                if(mActionButtonFinishOverlay && properties.actionRadius >= maxRadius) {
                    if(mListener != null) mListener.onOverlayAnimationFinished(mOpenApp);
                }

                if(!mActionButtonFinishOverlay && properties.actionRadius >= maxIdleRadius) {
                    properties.actionRadius = maxIdleRadius;
                    mActionButtonStartFinished = true;
                    // A START at the idle radius stops here, and the circle rests until a move,
                    // finish or rollback.
                    if(msg.what == ANIM_CANCEL_MSG) mRadiusHandler.sendEmptyMessage(ANIM_CANCEL_MSG);
                } else if(properties.actionRadius < maxRadius) {
                    mRadiusHandler.sendEmptyMessage(msg.what);
                }

            } else if(msg.what == ANIM_CANCEL_MSG) {
                properties.actionRadius -= deltaRadius;
                if(properties.actionRadius <= 0) {
                    properties.actionRadius = 0.0f;
                    mActionButtonStartFinished = false;
                    if(mListener != null) mListener.onOverlayAnimationCancelled();
                } else {
                    mRadiusHandler.sendEmptyMessage(ANIM_CANCEL_MSG);
                }
            }
            drawOverlay();
        }
    }

    /**
     * Follows a single pointer by id; mStartX and mStartY hold its down position in window
     * coordinates, used later to measure the drag.
     */
    private class OverlayTouchListener implements OnTouchListener {

        private OverlayImageView mImageView;
        private int mPointerId;
        private float mStartX;
        private float mStartY;

        private static final int INVALID_POINTER_ID = -1;

        public OverlayTouchListener(OverlayImageView imageView) {
            this.mPointerId = INVALID_POINTER_ID;
            this.mImageView = imageView;
        }

        @Override
        @SuppressLint("Accessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(mPointerId != INVALID_POINTER_ID) {
                        // already handling a touch
                        return true;
                    }
                    // In window coordinates, as the bounds and the later pointer positions are.
                    int[] start = {0, 0};
                    mImageView.getLocationInWindow(start);
                    mStartX = motionEvent.getX() + start[0];
                    mStartY = motionEvent.getY() + start[1];
                    mPointerId = motionEvent.getPointerId(0);

                    // openApp is true when the down point lies inside this view; presses elsewhere
                    // animate only while mAnimate is set.
                    boolean openApp = isViewContains(mImageView, (int) mStartX, (int) mStartY);
                    if(mAnimate || openApp) {
                        startOverlayAnimation(mStartX, mStartY, openApp);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (mPointerId == INVALID_POINTER_ID) {
                        // not interested in that move event
                        return true;
                    }
                    // Maps the tracked id to this event's index, because indexes shift as other
                    // pointers go down or up.
                    int pointerIndex = motionEvent.findPointerIndex(mPointerId);
                    if (mIsAnimationStarted) {
                        int[] loc = {0, 0};
                        mImageView.getLocationInWindow(loc);
                        updateOverlayScale((int) motionEvent.getX(pointerIndex) + loc[0],
                                (int) motionEvent.getY(pointerIndex) + loc[1]);
                    }
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                    // The index of the leaving pointer is packed into the action bits; only the
                    // tracked pointer's release falls through to the up handling.
                    int index = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                    int pointerId = motionEvent.getPointerId(index);
                    if (pointerId != mPointerId) {
                        // not interested in this pointer
                        return true;
                    }
                    // fallthrough
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if(mPointerId == INVALID_POINTER_ID) {
                        return true;
                    }
                    int[] loc = {0, 0};
                    mImageView.getLocationInWindow(loc);
                    int pi = motionEvent.findPointerIndex(mPointerId);
                    float x = motionEvent.getX(pi) + loc[0];
                    float y = motionEvent.getY(pi) + loc[1];

                    if(mIsAnimationStarted) {
                        // Raw pixels, as mUnlockThreshold is. With px(50) = 100, a release 100 px
                        // away finishes and one 99 px away rolls back.
                        float stop = Math.max(Math.abs(mStartX - x), Math.abs(mStartY - y));
                        if(stop >= mUnlockThreshold) {
                            finishOverlayAnimation(x, y);
                        } else {
                            backOverlayAnimation();
                        }
                    } else if(mListener != null) {
                        mListener.onOverlayAnimationFinished(false);
                    }

                    // Cleared even though the handler chain posted above keeps running; further
                    // moves are ignored until the next down.
                    mIsAnimationStarted = false;
                    // forget about this touch
                    mPointerId = INVALID_POINTER_ID;
                    return true;
                }
            }
            return false;
        }

    }
}

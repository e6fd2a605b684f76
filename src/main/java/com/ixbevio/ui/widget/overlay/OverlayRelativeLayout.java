/*
 * A RelativeLayout that draws its children and then, on top of them, the overlay in the last
 * OverlayProperties passed to drawOverlay. The overlay is up to six gradient rings around the
 * press point plus a filled action circle. Until drawOverlay is first called it draws only its
 * children. It never intercepts touches, so its children still receive them.
 */
package com.ixbevio.ui.widget.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class OverlayRelativeLayout extends RelativeLayout {

    private OverlayProperties properties;
    private Paint circlePaint;
    private Paint actionPaint;
    private boolean mPrepared = false;

    public OverlayRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OverlayRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public OverlayRelativeLayout(Context context) {
        this(context, null);
    }

    public OverlayRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init() {
        setDrawingCacheEnabled(true);

        actionPaint = new Paint();
        actionPaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
    }

    /**
     * Keeps the caller's object rather than a copy, so field changes the caller makes later appear
     * on each redraw.
     */
    public void drawOverlay(OverlayProperties properties) {
        this.properties = properties;
        mPrepared = true;
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if(!mPrepared) return;

        actionPaint.setColor(properties.actionColor);

        circlePaint.setColor(properties.color);

        // Rings are skipped while alpha is 0; the action circle is drawn on every pass.
        if(properties.needAlpha) drawCircles(canvas);

        canvas.drawCircle(properties.actionCenterX,
                properties.actionCenterY, properties.actionRadius, actionPaint);
    }

    /**
     * Ring i has radius r·(1 + (i+1)²·scale/50). At scale 0 all six equal r; at scale 50 they are
     * 2r, 5r, 10r, 17r, 26r and 37r. Each is filled from transparent at the press point to the
     * ring colour at its edge, with opacity alpha·maxAlpha/255, so an alpha of 255 gives exactly
     * maxAlpha.
     */
    private void drawCircles(Canvas canvas) {
        circlePaint.setAlpha(properties.alpha * properties.maxAlpha / 255);
        for (int i = 0; i < 6; ++i) {
            float radius = properties.radius + properties.radius * (float) Math.pow(i + 1, 2) * (properties.scale / 50.0f);
            circlePaint.setShader(new RadialGradient(properties.x, properties.y,
                    radius, Color.TRANSPARENT, properties.color, Shader.TileMode.MIRROR));
            canvas.drawCircle(properties.x, properties.y, radius, circlePaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}

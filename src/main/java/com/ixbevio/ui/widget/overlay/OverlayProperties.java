/*
 * Mutable state shared by reference: OverlayImageView writes it and OverlayRelativeLayout draws
 * from it.
 */
package com.ixbevio.ui.widget.overlay;

public final class OverlayProperties {

    public float x;
    public float y;
    public float scale;
    public float radius;
    public float actionRadius;
    public float actionCenterX;
    public float actionCenterY;
    public int actionColor;
    public int color;
    public int alpha;
    public int maxAlpha;
    public boolean needAlpha = false;
}

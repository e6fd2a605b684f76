package com.ixbevio.ui.adapters.animations.animators;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator for lists that fill page by page: added rows fade in from transparent and removed
 * rows fade out, each over 300 ms. Moves and changes keep the default animations.
 */
public class FadeInAnimator extends DefaultItemAnimator
{
    public FadeInAnimator()
    {
        // The default item animator already fades adds and removes; the longer duration makes the
        // fade visible.
        setAddDuration(300);
        setRemoveDuration(300);
    }
}

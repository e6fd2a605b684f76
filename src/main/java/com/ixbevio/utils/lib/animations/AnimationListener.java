package com.ixbevio.utils.lib.animations;

/**
 * Told when an Animation has finished.
 */
public interface AnimationListener {

    void onAnimationEnd(Animation animation);

}

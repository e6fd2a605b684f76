package com.ixbevio.utils.lib.animations;

/**
 * Base of the view animations in this package: each is configured fluently, then started with
 * animate().
 */
public abstract class Animation {

    public abstract void animate();

}

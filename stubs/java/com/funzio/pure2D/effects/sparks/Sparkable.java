/*
 * Plain stand-in of the Pure2D renderer (com.funzio.pure2D), which is not rebuilt: no GL, nothing is animated.
 * One spark of a SparkGroup.
 */
package com.funzio.pure2D.effects.sparks;

import com.funzio.pure2D.DisplayObject;
import com.funzio.pure2D.gl.GLColor;

public interface Sparkable extends DisplayObject {

    void setColors(GLColor... colors);

    void setSize(float width, float height);
}

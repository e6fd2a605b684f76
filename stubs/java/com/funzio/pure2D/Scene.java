/*
 * Plain stand-in of the Pure2D renderer (com.funzio.pure2D), which is not rebuilt: no GL, nothing is animated.
 * A scene has a background color and holds the objects added to it.
 */
package com.funzio.pure2D;

import com.funzio.pure2D.gl.GLColor;

public interface Scene {

    void setColor(GLColor color);

    GLColor getColor();

    boolean addChild(DisplayObject child);

    boolean removeChild(DisplayObject child);

    int getNumChildren();

    DisplayObject getChildAt(int index);
}

/*
 * Plain stand-in of the Pure2D renderer (com.funzio.pure2D), which is not rebuilt: no GL, nothing is animated.
 * Keeps its color and its children; a BaseStage shows the color.
 */
package com.funzio.pure2D;

import com.funzio.pure2D.gl.GLColor;

import java.util.ArrayList;
import java.util.List;

public class BaseScene implements Scene {

    private final List<DisplayObject> mChildren = new ArrayList<>();
    private GLColor mColor;

    @Override
    public void setColor(GLColor color) {
        mColor = color;
    }

    @Override
    public GLColor getColor() {
        return mColor;
    }

    @Override
    public boolean addChild(DisplayObject child) {
        return mChildren.add(child);
    }

    @Override
    public boolean removeChild(DisplayObject child) {
        return mChildren.remove(child);
    }

    @Override
    public int getNumChildren() {
        return mChildren.size();
    }

    @Override
    public DisplayObject getChildAt(int index) {
        return mChildren.get(index);
    }
}

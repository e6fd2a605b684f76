/*
 * Plain stand-in of the Pure2D renderer (com.funzio.pure2D), which is not rebuilt: no GL, nothing is animated
 * (lifetimes, speeds and the animation duration are ignored).
 * A group of sparks: the constructor calls setNumSparks with the count it is given, which builds the sparks
 * from the spark class and adds them as children.
 */
package com.funzio.pure2D.effects.sparks;

import com.funzio.pure2D.BaseDisplayObject;
import com.funzio.pure2D.DisplayObject;
import com.funzio.pure2D.gl.GLColor;

import java.util.ArrayList;
import java.util.List;

public class SparkGroup extends BaseDisplayObject {

    protected Class<? extends Sparkable> mSparkClass;
    protected GLColor[] mColors;
    protected int mNumSparks;
    protected int mAnimationStyle;
    private final List<DisplayObject> mChildren = new ArrayList<>();

    public SparkGroup(Class<? extends Sparkable> sparkClass, int numSparks, float minLifetime, float maxLifetime, float minSpeed, float maxSpeed, GLColor... colors) {
        mSparkClass = sparkClass;
        mColors = colors;
        setNumSparks(numSparks);
    }

    public void setNumSparks(int numSparks) {
        for (int i = mNumSparks; i < numSparks; i++) {
            try {
                Sparkable sparkable = mSparkClass.newInstance();
                sparkable.setColors(mColors);
                addChild(sparkable);
            } catch (Exception e) {
            }
        }
        for (int i = mNumSparks; i > numSparks && getNumChildren() > 0; i--) {
            removeChild(0);
        }
        mNumSparks = numSparks;
    }

    public void setAnimationStyle(int style) {
        mAnimationStyle = style;
    }

    public void setAnimationDuration(int duration) {
    }

    public boolean addChild(DisplayObject child) {
        return mChildren.add(child);
    }

    public boolean removeChild(int index) {
        return mChildren.remove(index) != null;
    }

    public int getNumChildren() {
        return mChildren.size();
    }

    public DisplayObject getChildAt(int index) {
        return mChildren.get(index);
    }
}

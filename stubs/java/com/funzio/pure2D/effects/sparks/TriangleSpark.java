/*
 * Plain stand-in of the Pure2D renderer (com.funzio.pure2D), which is not rebuilt: no GL, nothing is drawn.
 * A spark; its colors and size would only matter to the renderer, so they are not kept.
 */
package com.funzio.pure2D.effects.sparks;

import com.funzio.pure2D.BaseDisplayObject;
import com.funzio.pure2D.gl.GLColor;

public class TriangleSpark extends BaseDisplayObject implements Sparkable {

    public TriangleSpark() {
    }

    @Override
    public void setColors(GLColor... colors) {
    }

    @Override
    public void setSize(float width, float height) {
    }
}

/*
 * Plain stand-in of the Pure2D renderer (com.funzio.pure2D), which is not rebuilt: no GL, nothing is animated.
 * The view that hosts a Scene: a plain View that fills itself with the scene's color.
 */
package com.funzio.pure2D;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class BaseStage extends View {

    private Scene mScene;

    public BaseStage(Context context) {
        super(context);
    }

    public BaseStage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScene(Scene scene) {
        mScene = scene;
        invalidate();
    }

    public Scene getScene() {
        return mScene;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mScene != null && mScene.getColor() != null) {
            canvas.drawColor(mScene.getColor().toInt());
        }
    }
}

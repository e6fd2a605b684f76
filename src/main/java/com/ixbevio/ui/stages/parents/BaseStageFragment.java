package com.ixbevio.ui.stages.parents;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.funzio.pure2D.BaseScene;
import com.funzio.pure2D.BaseStage;
import com.funzio.pure2D.Scene;
import com.ixbevio.utils.DeviceUtils;

/**
 * Hosts a Pure2D stage as the fragment's view. Subclasses call super.onCreateView, then color
 * mScene and add their objects to it, placing them with the display sizes.
 */
public abstract class BaseStageFragment extends Fragment {

    protected BaseStage mStage;
    protected Scene mScene;

    // Full display size in pixels, and its half (the display centre).
    protected Point mDisplaySize;
    protected Point mDisplaySizeDiv2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get display size
        mDisplaySize = new Point(DeviceUtils.getWidth(), DeviceUtils.getHeight());
        mDisplaySizeDiv2 = new Point(mDisplaySize.x / 2, mDisplaySize.y / 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the stage with an empty scene
        mStage = new BaseStage(getContext());
        mStage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mScene = new BaseScene();
        mStage.setScene(mScene);

        // Return stage
        return mStage;
    }
}

/*
 * Base class for tutorial pages: it binds an optional Lottie animation from the layout and
 * declares how three views move as the page scrolls. TutorialFragment calls onShowTutorial and
 * onHideTutorial when the visible page changes.
 */
package com.ixbevio.ui.fragments.children.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.cleveroad.slidingtutorial.Direction;
import com.cleveroad.slidingtutorial.PageSupportFragment;
import com.cleveroad.slidingtutorial.TransformItem;
import com.ixbevio.R;

public abstract class TutorialPageFragment extends PageSupportFragment {

    /**
     * Null before onCreateView or when the layout has no img_animation view; both show and hide
     * check for this.
     */
    private LottieAnimationView animation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        animation = view.findViewById(R.id.img_animation);

        return view;
    }

    @Override
    protected TransformItem[] getTransformItems() {
        // Three views move in alternating directions at different factors while the page scrolls;
        // for example the logo moves left to right at 0.2.
        return new TransformItem[]{
                TransformItem.create(R.id.img_logo, Direction.LEFT_TO_RIGHT, 0.2f),
                TransformItem.create(R.id.txt_description, Direction.RIGHT_TO_LEFT, 0.15f),
                TransformItem.create(R.id.con_details, Direction.LEFT_TO_RIGHT, 0.28f)
        };
    }

    public void onShowTutorial() {
        if (animation != null) {
            animation.playAnimation();
        }
    }

    public void onHideTutorial() {
        if (animation != null) {
            animation.pauseAnimation();
            // Rewinding to 0 makes the next onShowTutorial play from the start.
            animation.setProgress(0.0f);
        }
    }
}

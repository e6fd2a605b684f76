/*
 * Renders the level-up backdrop: the inherited scene filled with a resource colour and a group of
 * triangle sparks fading from the effect colour to a transparent copy. onCreate reads both colours
 * before Android calls onCreateView, which tints the scene and then creates the spark group and
 * adds it. The nested group replaces setNumSparks: new sparks are sized from the device
 * dimensions, and removals are handed to the group's event queue for the GL thread.
 */
package com.ixbevio.ui.stages.children;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.funzio.pure2D.effects.sparks.SparkGroup;
import com.funzio.pure2D.effects.sparks.Sparkable;
import com.funzio.pure2D.effects.sparks.TriangleSpark;
import com.funzio.pure2D.gl.GLColor;
import com.ixbevio.R;
import com.ixbevio.ui.stages.parents.BaseStageFragment;
import com.ixbevio.utils.DeviceUtils;
import com.ixbevio.utils.ResourcesUtils;

public class LevelUpBackgroundEffectFragment extends BaseStageFragment {

    private int backgroundColor;
    private int effectColor;

    public static LevelUpBackgroundEffectFragment newInstance() {
        // Create fragment instance
        LevelUpBackgroundEffectFragment fragment = new LevelUpBackgroundEffectFragment();

        // Set fragment arguments
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backgroundColor = ResourcesUtils.getColor(getContext(), R.color.levelUpBackgroundColor);
        effectColor = ResourcesUtils.getColor(getContext(), R.color.levelUpEffectColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Set background color
        mScene.setColor(new GLColor(backgroundColor));

        // Add object
        addObject();

        // Return view
        return view;
    }

    private void addObject() {
        // Get colors
        GLColor top = new GLColor(effectColor);
        // Same colour with alpha set to zero. Together with the opaque top colour, the sparks
        // receive one opaque colour followed by two transparent ones.
        GLColor bottom = new GLColor(top);
        bottom.a = 0f;

        // Create spark group object
        SparkGroup sparks = new LevelUpSparkGroup(TriangleSpark.class, 10, 200f, 250f, 50f, 100f, top, bottom, bottom);
        // According to the constructor's parameter names, the group above holds up to 10 sparks
        // with lifetimes of 200 to 250 and speeds of 50 to 100.
        sparks.setAnimationStyle(2);
        sparks.setAnimationDuration(17500); // 17.5 seconds
        // Centred horizontally and placed 42.5% down the display. A 1920-pixel tall display gives
        // 816.
        sparks.setPosition(mDisplaySizeDiv2.x, (int) (mDisplaySize.y * 0.425));
        mScene.addChild(sparks);
    }

    private static final class LevelUpSparkGroup extends SparkGroup {

        public LevelUpSparkGroup(Class<? extends Sparkable> sparkClass, int maxsparks, float minLifetime, float maxLifetime, float minSpeed, float maxSpeed, GLColor... colors) {
            super(sparkClass, maxsparks, minLifetime, maxLifetime, minSpeed, maxSpeed, colors);
        }

        /**
         * Once sparks are added or removals queued, it stores the requested count and reapplies
         * the current animation style, so the style setup covers the new number of sparks.
         */
        @Override
        public void setNumSparks(final int newNumSparks) {
            // Each new spark is 25% of the device width wide and twice the device height tall, for
            // example 270 by 3840 for 1080 by 1920.
            final float width = DeviceUtils.getWidth() * 0.25f;
            final float height = DeviceUtils.getHeight() * 2;

            // How many do we have to add/remove?
            final int delta = newNumSparks - mNumSparks;
            // Compared with the count stored by the last call, not with how many children exist
            // now. Going from 3 to 10 gives delta 7 and seven new sparks.
            if(delta == 0) {
                // No change
                return;
            } else if(delta > 0) {
                // ADD MORE
                for(int i = 0; i < delta; i++) {
                    try {
                        // Uses the spark class's no-argument constructor. An exception during
                        // creation or setup drops only that spark, and the loop continues.
                        Sparkable sparkable = mSparkClass.newInstance();
                        sparkable.setColors(mColors);
                        sparkable.setSize(width, height);
                        addChild(sparkable);
                    } catch(Exception e) {}
                }
            } else {
                // REMOVE SOME in GL Thread
                queueEvent(new Runnable() {

                    // Deferred to the GL thread, so the surplus children remain until it runs even
                    // though mNumSparks already reports the new count.
                    @Override
                    public void run() {
                        // remove unwanted
                        for(int i = 0; i > delta; i--) {
                            // With a negative delta this runs -delta times, each removing the
                            // child at index 0. A delta of -4 removes four children.
                            removeChild(0);
                        }
                    }
                });
            }

            // Save
            mNumSparks = newNumSparks;

            // Re-init dependencies
            setAnimationStyle(mAnimationStyle);
        }
    }
}

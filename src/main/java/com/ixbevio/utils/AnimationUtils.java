package com.ixbevio.utils;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract holder of static helpers; it is never instantiated.
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class AnimationUtils {

    //region - Fields

    private static final int DEFAULT_ANIMATION_DURATION = 2000;

    //endregion

    //region - Classes

    public static final class BuilderTranslationObjects {

        //region - Fields

        private Context context;
        private List<View> objects;
        private ViewGroup view;
        private int[] destinyCoordinates;

        //endregion

        //region - Methods

        public BuilderTranslationObjects(ViewGroup view, View destiny) {
            // The destination point comes from ViewUtils.getCenter on the destiny view.
            this(view, ViewUtils.getCenter(destiny));
        }

        public BuilderTranslationObjects(ViewGroup view, int[] destinyXY) {
            this.context = view.getContext();
            this.view = view;
            this.objects = new ArrayList<>();
            this.destinyCoordinates = destinyXY;
        }

        public BuilderTranslationObjects addImage(int resId, int widthPx, int heightPx, View from) {
            return addImage(resId, widthPx, heightPx, ViewUtils.getCenter(from));
        }

        /**
         * The image is attached to the container at once and sits at the origin until start()
         * runs.
         */
        public BuilderTranslationObjects addImage(int resId, int widthPx, int heightPx, int[] originXY) {
            ImageView object = new ImageView(context);
            // The view is added to the container before it is positioned.
            view.addView(object, widthPx, heightPx);
            object.setImageBitmap(ResourcesUtils.getBitmap(context, resId));
            object.setX(originXY[0]);
            object.setY(originXY[1]);
            objects.add(object);
            return this;
        }

        public void start() {
            start(DEFAULT_ANIMATION_DURATION);
        }

        /**
         * Animates every view added so far. Each one is removed from both the container and the
         * list when it finishes, so a later start() only moves views added since then. The loop
         * runs over a copy, since restarting a running view ends its animation at once.
         */
        public void start(long duration) {
            for (View object : new ArrayList<>(objects)) {
                // scaleX/scaleY of 1 means the view ends at natural size. rotation(360) gives one
                // full turn starting from zero.
                object.animate().scaleX(1).scaleY(1).rotation(360).translationX(destinyCoordinates[0]).translationY(destinyCoordinates[1]).setListener(new ObjectAnimatorListener(object)).setDuration(duration).start();
            }
        }

        //endregion

        //region - Classes

        private final class ObjectAnimatorListener implements Animator.AnimatorListener {

            //region - Fields

            private View object;

            //endregion

            //region - Methods

            public ObjectAnimatorListener(View object) {
                this.object = object;
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so a cancelled view is cleaned
                // up here as well.
                view.removeView(object);
                objects.remove(object);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            //endregion

        }

        //endregion

    }

    //endregion

}

/*
 * Last tutorial page, which adds a submit button that ends the tutorial. A click records in
 * AppSession that the tutorial was viewed, starts RegisterActivity and finishes the hosting
 * activity.
 */
package com.ixbevio.ui.fragments.children.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.ui.activities.children.register.RegisterActivity;

public class TutorialPage4Fragment extends TutorialPageFragment {

    public TutorialPage4Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and binds the animation first, so the button lookup
        // runs on the inflated view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.findViewById(R.id.btn_submit)
                .setOnClickListener(new TutorialOnClickListener());

        return view;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial_page_4;
    }

    /*
     * Event Listeners
     */

    private final class TutorialOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            FragmentActivity context = (FragmentActivity) getContext();

            // The flag is set before navigation, so it is in place by the time RegisterActivity
            // starts.
            AppSession.putBoolean(AppSession.Key.TutorialViewed, true);

            Intent intent = new Intent(context, RegisterActivity.class);
            startActivity(intent);

            // Finishing the host activity takes the tutorial off the back stack, so pressing back
            // after registering does not return to it.
            context.finish();
        }
    }
}

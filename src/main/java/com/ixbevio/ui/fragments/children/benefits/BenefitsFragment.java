/*
 * Loads the paid benefits from the shared benefit service and shows them in the base class's list,
 * through a benefits adapter that is given no games. A loading indicator is started before the
 * asynchronous request and stopped as soon as the callback runs, on success or failure. A failed
 * request is logged and reported to tracking. A failure and an empty or null result both end in
 * the same error dialog, built with the list-data dialog callback, instead of an empty list.
 */
package com.ixbevio.ui.fragments.children.benefits;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Game;
import com.ixbevio.services.children.app.BenefitService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.BenefitsAdapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;

public class BenefitsFragment extends BaseListableFragment {

    // ----- Factory ----------------------------------------------------------------

    public static BenefitsFragment newInstance() {
        BenefitsFragment fragment = new BenefitsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }


    // ----- Setup ------------------------------------------------------------------

    @Override
    protected void setup() {
        setTitle(R.string.nav_benefits);
        super.setup();
    }

    @Override
    protected void setupData() {
        // The activity is captured once, so the callback builds the adapter with the same context
        // that started the loader.
        final FragmentActivity context = getActivity();
        AppLoader.start(context);

        BenefitService.shared.getPaid(new ServiceCallback<Benefit[]>() {
            @Override
            public void onResponse(Exception error, Benefit[] benefits) {
                // Stopped before any branch, so the loader is dismissed on every outcome,
                // including the early return on error.
                AppLoader.stop();
                if (error != null) {
                    AppLog.e(TAG, "Error occurred when find the benefits", error);
                    AppTracking.error("get_benefits_500", error);
                    setupEmptyStatus();
                    return;
                }
                if (benefits == null || benefits.length == 0) {
                    setupEmptyStatus();
                }
                else {
                    // An empty game array makes the shared adapter show benefits only.
                    Game[] games = {};
                    setAdapter(new BenefitsAdapter(context, benefits, games));
                }
            }
        });
    }

    /**
     * Shared by the error and the empty paths, so the user sees one dialog in both cases.
     */
    protected void setupEmptyStatus() {
        DialogUtils.error(
            getActivity(),
            new ListableDataDialogCallback()
        );
    }


    // ----- Helper Methods ---------------------------------------------------------

    @Override
    protected int getColumnCount() {
        return ResourcesUtils.getInteger(
            getContext(),
            R.integer.benefits_column_count
        );
    }

}

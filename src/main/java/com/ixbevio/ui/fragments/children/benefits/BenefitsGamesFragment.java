/*
 * Games version of the benefits screen: fetches all games from the shared game service and feeds
 * them to the same benefits adapter with an empty benefit array. Its layout adds a frame for an
 * empty state. On a failed or empty fetch, the list is hidden, that frame is shown, and an
 * empty-games fragment is pushed into it under the tag "empty_status"; that fragment's button pops
 * it again. hideGames relies on the frame found in setupVariables, so the frame must be set before
 * the callback reaches the empty path.
 */
package com.ixbevio.ui.fragments.children.benefits;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Game;
import com.ixbevio.services.children.app.GameService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.BenefitsAdapter;
import com.ixbevio.ui.fragments.children.commons.EmptyStatusFragment;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.ResourcesUtils;

public class BenefitsGamesFragment extends BaseListableFragment {

    // ----- Instance Variables -----------------------------------------------------

    private FrameLayout layEmptyStatus;


    // ----- Factory ----------------------------------------------------------------

    public static BenefitsGamesFragment newInstance() {
        BenefitsGamesFragment fragment = new BenefitsGamesFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }


    // ----- Setup ------------------------------------------------------------------

    @Override
    protected void setup() {
        setTitle(R.string.nav_games);
        super.setup();
    }

    @Override
    protected void setupVariables(View layView) {
        super.setupVariables(layView);

        // Looked up in the layout returned by getLayout; hideGames makes it visible when no games
        // can be shown.
        layEmptyStatus = layView.findViewById(R.id.frame_empty_status);
    }

    @Override
    protected void setupData() {
        final FragmentActivity context = getActivity();
        AppLoader.start(context);

        GameService.shared.getAll(new ServiceCallback<Game[]>() {
            @Override
            public void onResponse(Exception error, Game[] games) {
                // Stopped first, so the loader is dismissed on every outcome, including the early
                // return after an error.
                AppLoader.stop();
                if (error != null) {
                    AppLog.e(TAG, "Error occurred when find the games", error);
                    AppTracking.error("get_games_500", error);
                    setupEmptyStatus();
                    return;
                }
                if (games == null || games.length == 0) {
                    setupEmptyStatus();
                }
                else {
                    // Passing no benefits makes the shared adapter show only the games.
                    Benefit[] benefits = {};
                    setAdapter(new BenefitsAdapter(context, benefits, games));
                }
            }
        });
    }

    /**
     * Runs for both a failed request and an empty result. The list is hidden before the
     * empty-state fragment goes into the frame, and that fragment's button simply pops it off
     * again.
     */
    private void setupEmptyStatus() {
        hideGames();
        pushFragment(
            EmptyBenefitsGamesFragment.newInstance(
                this,
                new EmptyStatusFragment.EmptyStatusOnClickListener() {
                    @Override
                    public void onClick(View layView) {
                        popFragment();
                    }
                }
            ),
            R.id.frame_empty_status,
            "empty_status"
        );
    }


    // ----- Helper Methods ---------------------------------------------------------

    private void hideGames() {
        // list comes from the base class; swapping the two visibilities lets the empty-state frame
        // take the list's place on screen.
        list.setVisibility(View.GONE);
        layEmptyStatus.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getColumnCount() {
        return ResourcesUtils.getInteger(
            getContext(),
            R.integer.benefits_column_count
        );
    }

    @Override
    protected int getLayout() {
        // This layout must contain frame_empty_status, which setupVariables looks up.
        return R.layout.fragment_benefits_games;
    }

}

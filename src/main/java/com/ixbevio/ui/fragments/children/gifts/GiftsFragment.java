/*
 * Lists the user's gift summaries in the grid provided by BaseListableFragment. setupData shows a
 * loader and fetches all summaries from GiftService. On success it sorts them and sets a
 * GiftsAdapter. On failure it logs, tracks the error and shows an error dialog with the base
 * class's dialog callback. On a null or empty result it hides the list and pushes an empty-state
 * fragment whose button opens the wallet.
 */
package com.ixbevio.ui.fragments.children.gifts;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.SummaryGifts;
import com.ixbevio.services.children.app.GiftService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.GiftsAdapter;
import com.ixbevio.ui.fragments.children.commons.EmptyStatusFragment;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;

/*
 * Uso: 
 *   Como vista de listado de regalos.
 */
public class GiftsFragment extends BaseListableFragment {

    /* ==================================================================================
     * Properties
     * ================================================================================== */

    private FrameLayout layEmptyStatus;

    /* ==================================================================================
     * Constructor
     * ================================================================================== */

    /**
     * Construye una instancia de la vista actual.
     */
    public static GiftsFragment newInstance() {
        GiftsFragment fragment = new GiftsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /* ==================================================================================
     * Setup
     * ================================================================================== */

    /**
     * Configura la vista.
     */
    @Override
    protected void setup() {
        setTitle(R.string.nav_gifts);
        super.setup();
    }

    /**
     * Configura las variables de la vista.
     */
    @Override
    protected void setupVariables(View view) {
        super.setupVariables(view);
        this.layEmptyStatus = view.findViewById(R.id.frame_empty_status);
    }

    /**
     * Obtiene los regalos disponibles.
     */
    @Override
    protected void setupData() {
        // The activity is captured before the request, so the callback uses it for both the error
        // dialog and the adapter.
        final FragmentActivity context = getActivity();

        AppLoader.start(context);
        GiftService.shared.getAll(new ServiceCallback<SummaryGifts[]>() {
            @Override
            public void onResponse(Exception exception, SummaryGifts[] data) {
                // The loader is stopped before any branch, so it ends on error, on an empty result
                // and on success alike.
                AppLoader.stop();

                if (exception != null) {
                    AppLog.e(TAG, "Error occurred when find the gifts", exception);
                    // The tracking event name identifies this particular failure; the exception is
                    // passed along with it.
                    AppTracking.error("get_gifts_500", exception);
                    DialogUtils.error(context, new ListableDataDialogCallback());
                    return;
                }

                // A null array and a zero-length array are both treated as having no gifts, which
                // shows the empty state instead of an empty grid.
                if (data == null || data.length == 0) {
                    setupEmptyStatus();
                    return;
                }

                // Display order is whatever SummaryGifts.sort returns for the raw service array.
                SummaryGifts[] gifts = SummaryGifts.sort(data);
                setAdapter(new GiftsAdapter(context, gifts));
            }
        });
    }

    /**
     * Configura la vista del estado vacío.
     */
    private void setupEmptyStatus() {
        // The list is hidden and the empty-status frame made visible first, so the pushed fragment
        // has a visible container.
        hideGifts();

        EmptyStatusFragment fragment =
                EmptyGiftsFragment.newInstance(this, new EmptyStatusFragment.EmptyStatusOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The empty-state button leads the user to the wallet screen.
                        startMainFragment(R.id.nav_wallet);
                    }
                });
        // The empty-state fragment goes into the frame bound in setupVariables, under the tag
        // "empty_status".
        pushFragment(
                fragment,
                R.id.frame_empty_status,
                "empty_status"
        );
    }

    /**
     * Oculta los regalos disponibles y muestra la vista del estado vacío.
     */
    private void hideGifts() {
        list.setVisibility(View.GONE);
        layEmptyStatus.setVisibility(View.VISIBLE);
    }

    /* ==================================================================================
     * Getters
     * ================================================================================== */

    @Override
    protected int getColumnCount() {
        // The number of grid columns is read from an integer resource.
        return ResourcesUtils.getInteger(getContext(), R.integer.gifts_column_count);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_gifts;
    }
}

/*
 * Shows the user's interests as a grid they can toggle, with a bold header that counts selected
 * versus total. setupData loads the interests through UserService while a loader is shown. On
 * success it builds a PreferencesAdapter with this fragment as its check listener, so each toggle
 * recounts the header through updateInformation. onStop detaches the listener and sends the
 * adapter's current interests back through UserService.notifyInterests, so changes are pushed only
 * when the fragment stops.
 */
package com.ixbevio.ui.fragments.children.accounts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Interest;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.PreferencesAdapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;

public class PreferencesFragment extends BaseListableFragment implements PreferencesAdapter.OnCheckPreferenceListener {

    /**
     * Header text view, looked up in onCreateView and written first by setupInformation and later
     * by updateInformation.
     */
    private TextView txtTitle;
    /**
     * Stays null until the interests load successfully; onStop relies on that null to skip
     * notifying when nothing was loaded.
     */
    private PreferencesAdapter adapter;

    public static PreferencesFragment newInstance() {
        PreferencesFragment fragment = new PreferencesFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        txtTitle = view.findViewById(R.id.txt_title);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (adapter != null) {
            // The listener is removed first so the adapter stops calling back into a fragment that
            // is no longer in the foreground.
            adapter.removeOnCheckPreferenceListener();

            UserService.shared
                       .notifyInterests(adapter.getInterests());
        }
    }

    @Override
    protected void setup() {
        super.setup();

        setTitle(R.string.preferences_title);

        setupInformation();
    }

    @Override
    protected void setupData() {

        final FragmentActivity context = getActivity();

        // Started here and stopped at the top of the callback, on both the error and success
        // paths.
        AppLoader.start(context);

        UserService.shared
                .getInterests(new ServiceCallback<Interest[]>() {
                    @Override
                    public void onResponse(Exception e, Interest[] result) {

                        AppLoader.stop();

                        if (e != null) {

                            AppLog.e(TAG, "Error occurred when find the interest", e);

                            AppTracking.error("get_interest_500", e);

                            // After a failure the adapter stays null, so onStop sends nothing
                            // back.
                            DialogUtils.error(context, new ListableDataDialogCallback());

                        } else {

                            adapter = new PreferencesAdapter(context, result);
                            adapter.setOnCheckPreferenceListener(PreferencesFragment.this);

                            setAdapter(adapter);

                            // The header reflects selections already present in the loaded data,
                            // not just toggles made on this screen.
                            updateInformation(result);
                        }
                    }
                });
    }

    private void setupInformation() {
        // Initial header with both counts as "0", applied in bold through AppAppearence; later
        // updates call setText directly.
        AppAppearence.apply(getContext(), txtTitle, ResourcesUtils.getString(getContext(), R.string.preferences_subtitle, "0", "0"), Typeface.BOLD);
    }

    /**
     * Counts selected items by a linear scan; for example 5 interests with 2 selected pass "2" and
     * "5" into the format, and an empty array gives "0" and "0".
     */
    private void updateInformation(Interest[] data) {
        int total = data.length;
        int selected = 0;

        for (Interest interest : data) {
            if (interest.isSelected()) {
                selected++;
            }
        }

        txtTitle.setText(ResourcesUtils.getString(getContext(), R.string.preferences_subtitle, String.valueOf(selected), String.valueOf(total)));
    }

    @Override
    protected int getColumnCount() {
        // Column count comes from an integer resource, so it can differ by resource qualifier.
        return ResourcesUtils.getInteger(getContext(), R.integer.preferences_column_count);
    }

    /*
     * Override - OnCheckPreferenceListener
     */

    @Override
    public void onCheck(Interest[] data, Interest actual, boolean isSelected) {
        // Ignores actual and isSelected and recounts the whole array that the adapter passes in.
        updateInformation(data);
    }

    /*
     * Override - BaseListableFragment
     */

    @Override
    protected int getLayout() {
        return R.layout.fragment_preferences;
    }
}

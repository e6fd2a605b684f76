/*
 * Fetches every NGO asynchronously from NGOService and shows them in a grid. setup sets the title
 * and then runs the base setup. setupData shows a loader, requests all NGOs, and on response stops
 * the loader. It then either shows an error dialog or installs the adapter. NGOSFilteredFragment
 * reuses this screen but replaces setupData with a local list.
 */
package com.ixbevio.ui.fragments.children.ngos;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.NGO;
import com.ixbevio.services.children.app.NGOService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.NGOSAdapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;

/**
 * The ngos fragment.
 * */
public class NGOSFragment extends BaseListableFragment
{
    /**
     * Obtiene una instancia de {@link NGOSFragment}.
     * */
    public static NGOSFragment newInstance()
    {
        NGOSFragment fragment = new NGOSFragment();
        Bundle args = new Bundle();
        // An empty bundle still gives getArguments() a non-null value.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setup()
    {
        this.setTitle(R.string.nav_causes);
        super.setup();
    }

    @Override
    protected void setupData()
    {
        final FragmentActivity context = this.getActivity();

        AppLoader.start(context);
        NGOService.shared.getAll(new ServiceCallback<NGO[]>()
        {
            @Override
            public void onResponse(final Exception exception, final NGO[] ngos)
            {
                // Stopped before the branch, so the loader ends on both success and failure.
                AppLoader.stop();

                if(exception != null)
                {
                    AppLog.e(TAG, "Error occurred when find the ngos", exception);
                    AppTracking.error("get_ngos_500", exception);
                    // The dialog uses the base class callback for listable data.
                    DialogUtils.error(context, new ListableDataDialogCallback());

                    return;
                }

                // The returned array goes to the adapter as is, with no null or empty check here.
                setAdapter(new NGOSAdapter(context, ngos));
            }
        });
    }

    /**
     * Devuelve el valor del numero de columnas.
     * */
    @Override
    protected int getColumnCount() { return ResourcesUtils.getInteger(this.getContext(), R.integer.ngos_column_count); }
}

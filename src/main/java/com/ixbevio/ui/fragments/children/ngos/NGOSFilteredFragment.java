/*
 * Lists NGOs taken from an array of cause details passed in the arguments instead of fetching them
 * from the service. setupData keeps only the active NGOs, each once, in the order they first
 * appear. If the details argument is missing, it logs and tracks the error and shows an error
 * dialog.
 */
package com.ixbevio.ui.fragments.children.ngos;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.CauseDetails;
import com.ixbevio.models.children.NGO;
import com.ixbevio.ui.adapters.children.NGOSAdapter;
import com.ixbevio.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class NGOSFilteredFragment extends NGOSFragment
{
    private static final String ARG_DETAILS =  "ARG_DETAILS";

    private CauseDetails details[];

    public static NGOSFilteredFragment newInstance(final CauseDetails[] details)
    {
        NGOSFilteredFragment fragment = new NGOSFilteredFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DETAILS, details);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setup()
    {
        // Null when the argument is absent; setupData handles that case with the error dialog.
        this.details = (CauseDetails[])this.getArguments().getSerializable(ARG_DETAILS);
        super.setup();
    }

    @Override
    protected void setupData()
    {
        final FragmentActivity activity = this.getActivity();

        if(this.details == null)
        {
            AppLog.e(this.TAG, "Error occurred when find the ngos filtered");
            AppTracking.error("get_ngos_500");
            DialogUtils.error(activity, new ListableDataDialogCallback());

            return;
        }

        final List<NGO> ngos = new ArrayList<>();

        // The loader wraps only the local filtering loop, since no request is made.
        AppLoader.start(activity);

        for(final CauseDetails detail : this.details)
        {
            final NGO ngo = detail.getNgo();

            // Inactive NGOs are dropped and duplicates are judged by NGO.equals. For example,
            // details for A, B, A (all active) give A, B. The same details with B inactive give
            // just A.
            if(ngo.isActive() && !ngos.contains(ngo)) ngos.add(ngo);
        }

        AppLoader.stop();

        this.setAdapter(new NGOSAdapter(activity, ngos.toArray(new NGO[ngos.size()])));
    }
}

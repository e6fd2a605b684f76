/*
 * Shows one cause of an NGO as a vertical staggered grid of detail sections, with the current
 * wallet balance highlighted in the title. newInstance stores the NGO and cause in the arguments
 * bundle, setupVariables reads them back into fields, and setupData relies on those fields when it
 * builds the adapter. The set of sections depends on whether the wallet reports donable balances
 * and whether the cause has helpers.
 */
package com.ixbevio.ui.fragments.children.ngos;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Cause;
import com.ixbevio.models.children.NGO;
import com.ixbevio.models.enums.CauseDetail;
import com.ixbevio.ui.adapters.children.CauseAdapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class CauseFragment extends BaseListableFragment
{
    /**
     * Bundle keys shared by newInstance and setupVariables; both must use the same key for each
     * value.
     */
    public static final transient String ARG_NGO =               "ARG_NGO";
    public static final transient String ARG_CAUSE =             "ARG_CAUSE";

    /**
     * Filled from the arguments in setupVariables and read by setupData.
     */
    private NGO ngo;
    private Cause cause;

    public static CauseFragment newInstance(final NGO ngo, final Cause cause)
    {
        CauseFragment fragment = new CauseFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_NGO, ngo);
        args.putSerializable(ARG_CAUSE, cause);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setup()
    {
        this.setupTitle();

        super.setup();
    }

    private void setupTitle()
    {
        try
        {
            // The formatted balance goes into the string resource with a leading space, then the
            // same text is highlighted inside the result.
            final String balance = NumberUtils.formatBalance(AppSession.getWallet().getBalance());
            this.setTitle(AppAppearence.highlightWords(ResourcesUtils.getString(this.getContext(),
                R.string.ngo_cause_title, " " + balance), balance));
        }
        catch(final Exception exception)
        {
            // Any exception while reading the wallet or building the title is only logged, so the
            // screen still opens without the title.
            AppLog.e(this.TAG, "Set title not found.", exception);
        }
    }

    @Override
    protected void setupVariables(final View viewRoot)
    {
        super.setupVariables(viewRoot);

        this.ngo = (NGO)this.getArguments().getSerializable(ARG_NGO);
        this.cause = (Cause)this.getArguments().getSerializable(ARG_CAUSE);
    }

    @Override
    protected void setupData()
    {
        final Double balances[] = AppSession.getWallet().getDonableBalances();
        final List<CauseDetail> details = new ArrayList<>();

        // A null balances array picks the limited header and adds the insufficient-balance
        // section. For example, null balances and a cause with helpers give HEADER_LIMITED,
        // DESCRIPTION, BALANCE_INSUFFICIENT, HELPERS. Non-null balances and no helpers give only
        // HEADER, DESCRIPTION.
        details.add(balances != null ? CauseDetail.HEADER : CauseDetail.HEADER_LIMITED);
        details.add(CauseDetail.DESCRIPTION);

        if(balances == null) details.add(CauseDetail.BALANCE_INSUFFICIENT);

        if(this.cause.hasHelpers()) details.add(CauseDetail.HELPERS);

        // The sections are passed to the adapter in the order they were added above.
        this.setAdapter(new CauseAdapter(this.getContext(), this.ngo, this.cause, details.toArray(new CauseDetail[details.size()])));
    }

    @Override
    protected int getColumnCount() { return ResourcesUtils.getInteger(this.getContext(), R.integer.cause_column_count); }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_cause;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager()
    {
        // The span count comes from getColumnCount, so the integer resource controls the grid
        // width.
        return new StaggeredGridLayoutManager(this.getColumnCount(),
            StaggeredGridLayoutManager.VERTICAL);
    }
}

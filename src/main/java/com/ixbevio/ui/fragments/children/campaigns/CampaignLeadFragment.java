/*
 * Shows a lead form for a campaign as a staggered grid of header, contact and description rows,
 * and posts the contact details to CampaignService when submit is tapped. The submit button is
 * disabled on tap and re-enabled on each path that does not reach success: contact row off screen,
 * invalid form, a false response, or closing the error dialog. Success shows a congratulation
 * dialog whose confirm button pops this fragment. Back goes to the wallet screen instead of the
 * previous fragment.
 */
package com.ixbevio.ui.fragments.children.campaigns;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.models.enums.CampaignLeadDetail;
import com.ixbevio.services.children.app.CampaignService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.animations.RecyclerAnimationAdapter;
import com.ixbevio.ui.adapters.children.CampaignLeadAdapter;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CampaignLeadFragment extends BaseListableFragment {

    public final static transient String ARG_CAMPAIGN = "ARG_CAMPAIGN";

    private RelativeLayout btnSubmit;

    private Campaign campaign;

    public static CampaignLeadFragment newInstance(Campaign campaign) {
        CampaignLeadFragment fragment = new CampaignLeadFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CAMPAIGN, campaign);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // btnSubmit and campaign are read here, from the inflated view and the arguments, rather
        // than in a setupVariables override.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        btnSubmit = view.findViewById(R.id.btn_submit);
        campaign = (Campaign) getArguments().getSerializable(ARG_CAMPAIGN);
        return view;
    }

    @Override
    public boolean onBackPressed() {
        MainActivity main = (MainActivity) getActivity();
        // Back always opens the wallet screen with a fade and returns true to mark the press as
        // handled.
        main.startMainFragment(R.id.nav_wallet, AppConstants.Transition.FADE, true);
        return true;
    }

    @Override
    protected void setup() {
        setTitle(ResourcesUtils.getString(getContext(), R.string.campaigns_lead_title));
        super.setup();
        // Click handling is attached only after the base setup has run.
        setupActions();
    }

    @Override
    protected void setupData() {
        // The order added here is the order shown; send locates the contact row by its type, not
        // by a fixed index.
        List<CampaignLeadDetail> list = new ArrayList<>();
        list.add(CampaignLeadDetail.HEADER);
        list.add(CampaignLeadDetail.CONTACT);
        list.add(CampaignLeadDetail.DESCRIPTION);
        setAdapter(new CampaignLeadAdapter(getContext(), campaign, list.toArray(new CampaignLeadDetail[list.size()])));
    }

    private void setupActions() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once, so more taps cannot start another send while one is under way.
                ViewUtils.disabled(btnSubmit);
                send();
            }
        });
    }

    private void send() {
        // The list adapter is wrapped in an animation adapter, so it is unwrapped to ask where the
        // CONTACT row sits.
        RecyclerAnimationAdapter raw = (RecyclerAnimationAdapter) getRawAdapter();
        CampaignLeadAdapter inner = (CampaignLeadAdapter) raw.getWrappedAdapter();
        int position = inner.getItemPosition(CampaignLeadDetail.CONTACT);

        // The form values live in the bound view holder, so they can be read only while that row
        // is laid out.
        CampaignLeadAdapter.ContactViewHolder contactHolder = (CampaignLeadAdapter.ContactViewHolder) list.findViewHolderForAdapterPosition(position);

        // A contact row scrolled off screen has no bound holder: it is scrolled back into view and
        // the button comes back, so the next tap sends the form shown.
        if (contactHolder == null) {
            list.scrollToPosition(position);
            ViewUtils.enabled(btnSubmit);
            return;
        }
        
        // An invalid form restores the button and shows the error dialog without calling the
        // service.
        if (!contactHolder.isValidForm()) {
            ViewUtils.enabled(btnSubmit);
            sendError();
            return;
        }

        CampaignService.shared.leads(campaign.getId(), contactHolder.getForm(), new ServiceCallback<Boolean>() {
            @Override
            public void onResponse(Exception ex, Boolean success) {
                // A false result restores the button and shows the error dialog; the exception
                // argument is not inspected here.
                if (!success) {
                    ViewUtils.enabled(btnSubmit);
                    sendError();
                    return;
                }
                sendSuccess();
            }
        });
    }

    private void sendSuccess() {
        FragmentActivity current = getActivity();
        String title = ResourcesUtils.getString(current, R.string.campaigns_lead_form_success);
        String btnConfirm = ResourcesUtils.getString(current, R.string.campaigns_lead_form_success_btn_confirm);
        DialogUtils.congratulation(current, title, null, btnConfirm, new CampaignLeadSuccessDialogCallback());
    }

    private void sendError() {
        FragmentActivity current = getActivity();
        String title = ResourcesUtils.getString(current, R.string.campaigns_lead_form_error);
        String btnConfirm = ResourcesUtils.getString(current, R.string.campaigns_lead_form_error_btn_confirm);
        DialogUtils.error(current, title, null, btnConfirm, new CampaignLeadErrorDialogCallback());
    }

    /**
     * Confirming the success dialog pops this fragment; dismissing it leaves the screen as it is.
     */
    private final class CampaignLeadSuccessDialogCallback extends DialogFragment.DialogCallback {
        public CampaignLeadSuccessDialogCallback() {
            super(getFragmentManager());
        }
        
        @Override
        public void onSubmitTapped() {
            CampaignLeadFragment.this.popFragment();
        }

        @Override
        public void onDismissDialog() {
            // Nothing to do.
        }
    }

    /**
     * Confirm and dismiss both go through onDismissDialog, which runs the base dismissal and then
     * re-enables the submit button.
     */
    private final class CampaignLeadErrorDialogCallback extends DialogFragment.DialogCallback {
        public CampaignLeadErrorDialogCallback() {
            super(getFragmentManager());
        }

        @Override
        public void onSubmitTapped() {
            onDismissDialog();
        }

        @Override
        public void onDismissDialog() {
            super.onDismissDialog();
            ViewUtils.enabled(btnSubmit);
        }
    }

    @Override
    protected int getColumnCount() {
        return ResourcesUtils.getInteger(getContext(), R.integer.campaign_lead_column_count);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Replaces the base layout manager with a vertical staggered grid that uses the same
        // column count.
        return new StaggeredGridLayoutManager(getColumnCount(), StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_campaign_lead;
    }

}

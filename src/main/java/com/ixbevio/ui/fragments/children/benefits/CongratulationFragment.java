/*
 * Shows one benefit tier as a staggered grid of detail rows, chosen from the congratulation-detail
 * enum, in one of two views: a confirmation before redeeming, or the result after it. The benefit,
 * the tier and the confirmation flag travel in the argument bundle and are read back into fields,
 * which setupData uses to pick the rows. When a fragment result arrives, the confirmation rows are
 * replaced in place with the post-redeem rows and the new values are written back to the
 * arguments. After that, back navigation opens the wallet screen instead of using the base
 * handling. The title shows the wallet balance, highlighted.
 */
package com.ixbevio.ui.fragments.children.benefits;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Tier;
import com.ixbevio.models.enums.BenefitCongratulationDetail;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.children.BenefitCongratulationAdapter;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class CongratulationFragment extends BaseListableFragment {

    // ----- Constants --------------------------------------------------------------

    public static final transient String ARG_BENEFIT = "ARG_BENEFIT";
    public static final transient String ARG_TIER = "ARG_TIER";
    public static final transient String ARG_IS_CONFIRMATION = "ARG_IS_CONFIRMATION";


    // ----- Instance Variables -----------------------------------------------------

    private Benefit benefit;
    private Tier tier;
    /**
     * Boxed flag read from the arguments; it decides which set of detail rows setupData builds.
     */
    private Boolean isConfirmation;

    /**
     * Becomes true once a fragment result arrives; from then on a back press goes to the wallet
     * screen instead of the base back handling.
     */
    private boolean backToWallet = false;


    // ----- Factory ----------------------------------------------------------------

    public static CongratulationFragment newInstance(Benefit benefit, Tier tier) {
        // Defaults to the post-redeem view, with the confirmation flag set to false.
        return newInstance(benefit, tier, false);
    }

    public static CongratulationFragment newInstance(Benefit benefit, Tier tier, Boolean isConfirmation) {
        CongratulationFragment fragment = new CongratulationFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_BENEFIT, benefit);
        args.putSerializable(ARG_TIER, tier);
        args.putSerializable(ARG_IS_CONFIRMATION, isConfirmation);
        fragment.setArguments(args);

        return fragment;
    }


    // ----- Interface Methods ------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layView = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        benefit = (Benefit) args.getSerializable(ARG_BENEFIT);
        tier = (Tier) args.getSerializable(ARG_TIER);
        // Restores the values stored by newInstance; a missing flag reads as false. All three are
        // replaced from the result bundle in onFragmentResult.
        isConfirmation = args.getBoolean(ARG_IS_CONFIRMATION);

        return layView;
    }

    @Override
    public boolean onFragmentResult(int requestCode, int resultCode, Bundle data) {
        BaseRecyclerAdapter adapter = getAdapter();
        Bundle args = getArguments();

        // The result bundle must use the same keys as the arguments; these values replace the ones
        // shown so far.
        benefit = (Benefit) data.getSerializable(ARG_BENEFIT);
        tier = (Tier) data.getSerializable(ARG_TIER);
        isConfirmation = data.getBoolean(ARG_IS_CONFIRMATION);

        backToWallet = true;
        // Written back, so later reads of getArguments see the redeemed tier rather than the
        // original one.
        args.putSerializable(ARG_BENEFIT, benefit);
        args.putSerializable(ARG_TIER, tier);
        args.putSerializable(ARG_IS_CONFIRMATION, isConfirmation);

        // Drops the confirmation-only rows, while the header at position 0 stays.
        adapter.removeItem(BenefitCongratulationDetail.SAVINGS);
        adapter.removeItem(BenefitCongratulationDetail.CONFIRM);
        adapter.removeItem(BenefitCongratulationDetail.REDEEMERS);

        // Details are inserted right after the header
        int index = 1;
        // Each row that applies is inserted at the next position and index moves on, which
        // reproduces the post-redeem order from setupData. Example: a tier with a code but no
        // availability, locations, redeemers or legal text gives HEADER 0, CODE 1, REDEEM 2,
        // DONATE 3, FRIENDS 4.
        if (tier.getCode() != null) {
            adapter.addItem(BenefitCongratulationDetail.CODE, index++);
        }
        if (tier.getAvailability() != null) {
            adapter.addItem(BenefitCongratulationDetail.AVAILABILITY, index++);
        }
        adapter.addItem(BenefitCongratulationDetail.REDEEM, index++);
        if (tier.hasLocations() || benefit.hasLocations()) {
            adapter.addItem(BenefitCongratulationDetail.MAP, index++);
        }
        adapter.addItem(BenefitCongratulationDetail.DONATE, index++);
        adapter.addItem(BenefitCongratulationDetail.FRIENDS, index++);
        if (tier.hasRedeemers()) {
            adapter.addItem(BenefitCongratulationDetail.REDEEMERS, index++);
        }
        if (tier.getLegal() != null) {
            adapter.addItem(BenefitCongratulationDetail.LEGAL, index++);
        }

        // true reports the result as handled.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Until a fragment result has arrived, the base class handles the back press.
        if (!backToWallet) {
            return super.onBackPressed();
        }
        // The host must be MainActivity, or this cast throws.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.startMainFragment(
            R.id.nav_wallet,
            AppConstants.Transition.FADE,
            true
        );
        // true tells the caller the back press was consumed.
        return true;
    }


    // ----- Setup ------------------------------------------------------------------

    @Override
    protected void setup() {
        setupTitle();
        super.setup();
    }

    private void setupTitle() {
        try {
            // Any failure while reading the session wallet or formatting the balance is caught
            // below, which leaves the title unset.
            String balance = NumberUtils.formatBalance(AppSession.getWallet().getBalance());
            // The balance is passed as the format argument with a leading space, and then
            // highlighted inside the finished title.
            String title = ResourcesUtils.getString(
                getContext(),
                R.string.benefit_title,
                " " + balance
            );
            setTitle(AppAppearence.highlightWords(title, balance));
        }
        catch (Exception error) {
            AppLog.e(TAG, "Set title not found.", error);
        }
    }

    @Override
    protected void setupList() {
        super.setupList();
        // Attached after the base list setup, so map view holders are cleared as they are
        // recycled.
        list.setRecyclerListener(new BenefitCongratulationRecyclerListener());
    }

    @Override
    protected void setupData() {
        List<BenefitCongratulationDetail> details = new ArrayList<>();

        details.add(BenefitCongratulationDetail.HEADER);

        // Confirmation view: if the session user can take this tier, it shows savings (when set),
        // the confirm row and the redeemers (when present). Otherwise only a balance-insufficient
        // row follows the header.
        if (isConfirmation) {
            if (tier.isAvailable(AppSession.getUser())) {
                if (tier.getSavings() != null) {
                    details.add(BenefitCongratulationDetail.SAVINGS);
                }
                details.add(BenefitCongratulationDetail.CONFIRM);
                if (tier.hasRedeemers()) {
                    details.add(BenefitCongratulationDetail.REDEEMERS);
                }
            }
            else {
                details.add(BenefitCongratulationDetail.BALANCE_INSUFFICIENT);
            }
        }
        else {
            // Post-redeem view. This order must stay in step with the insertions in
            // onFragmentResult, which rebuild the same sequence after a confirmation.
            if (tier.getCode() != null) {
                details.add(BenefitCongratulationDetail.CODE);
            }
            if (tier.getAvailability() != null) {
                details.add(BenefitCongratulationDetail.AVAILABILITY);
            }
            details.add(BenefitCongratulationDetail.REDEEM);
            if (tier.hasLocations() || benefit.hasLocations()) {
                details.add(BenefitCongratulationDetail.MAP);
            }
            details.add(BenefitCongratulationDetail.DONATE);
            details.add(BenefitCongratulationDetail.FRIENDS);
            if (tier.hasRedeemers()) {
                details.add(BenefitCongratulationDetail.REDEEMERS);
            }
            if (tier.getLegal() != null) {
                details.add(BenefitCongratulationDetail.LEGAL);
            }
        }

        // The list is turned into an array sized exactly to the rows added.
        setAdapter(new BenefitCongratulationAdapter(
            getContext(),
            benefit,
            tier,
            details.toArray(
                new BenefitCongratulationDetail[details.size()]
            )
        ));
    }


    // ----- Helper Methods ---------------------------------------------------------

    @Override
    protected int getColumnCount() {
        return ResourcesUtils.getInteger(
            getContext(),
            R.integer.benefit_congratulation_column_count
        );
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Uses the resource column count from getColumnCount, laid out vertically.
        return new StaggeredGridLayoutManager(
            getColumnCount(),
            StaggeredGridLayoutManager.VERTICAL
        );
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_benefit_congratulation;
    }


    // ----- Inner Class: RecyclerListener ------------------------------------------

    private static final class BenefitCongratulationRecyclerListener implements RecyclerView.RecyclerListener {

        // ----- Interface Methods ------------------------------------------------------

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Only map holders need clearing; null or any other holder is ignored.
            if (holder == null || !(holder instanceof BenefitCongratulationAdapter.MapViewHolder)) {
                return;
            }
            BenefitCongratulationAdapter.MapViewHolder mapHolder = (BenefitCongratulationAdapter.MapViewHolder) holder;
            mapHolder.clear();
        }

    }

}

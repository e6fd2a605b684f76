/*
 * Lets the signed-in user redeem a referral code. onCreateView binds the description, the code
 * field and the submit button, and setup fills in the title and a description naming the
 * configured reward amount, with the fragment itself acting as the button's click handler. A tap
 * disables the button, rejects an empty code, then sends the code to the service. A success stores
 * the returned user in the session and shows a congratulation dialog whose dismissal re-enables
 * the button and leaves the screen, while a failure shows an error dialog that re-enables the
 * button when dismissed.
 */
package com.ixbevio.ui.fragments.children.friends;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConfig;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.LangUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

/**
 * Referral Fragment
 * 
 * @use      {@link com.ixbevio.ui.fragments.children.friends.ReferralFragment}
 */
public class ReferralFragment
extends BaseFragment
implements View.OnClickListener
{
    // Components
    protected TextView  txtTitle;
    protected EditText  txtCode;
    protected Button btnSubmit;

    /**
     * New Instance Fragment by Arguments
     *
     * @return
     *      Fragment instance
     */
    public static ReferralFragment newInstance() {
        // No values are passed in; the arguments bundle is empty.
        ReferralFragment fragment = new ReferralFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Create view
     *
     * @return
     *      New view
     */
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_referral, container, false);
        // Components
        this.txtTitle  = view.findViewById(R.id.txt_subtitle);
        this.txtCode   = view.findViewById(R.id.txt_code);
        this.btnSubmit = view.findViewById(R.id.btn_submit);

        return view;
    }

    /**
     * Setup view
     *
     * @return
     *      void
     */
    protected void setup()
    {
        this.setupTitle();
        this.setupInformation();
        this.setupActions();
    }

    /**
     * Setup title
     *
     * @return
     *      void
     */
    private void setupTitle()
    {
        Context context = this.getContext();

        // The title comes from an HTML string resource, so it can contain markup.
        this.setTitle(ResourcesUtils.getStringHtml(context, R.string.referral_title));
    }

    /**
     * Setup information
     *
     * @return
     *      void
     */
    private void setupInformation()
    {
        Context context          = this.getContext();
        // The reward amount is read from AppConfig and formatted as a balance, then inserted into
        // the description text.
        String  amount           = NumberUtils.formatBalance(AppConfig.AmountWinOnShareApplication);

        // Title
        AppAppearence.apply(
            context,
            this.txtTitle,
            ResourcesUtils.getStringHtml(context, R.string.referral_description, amount),
            AppAppearence.FONT_NORMAL
        );
        // Input
        AppAppearence.apply(context, this.txtCode, AppAppearence.FONT_NORMAL);
    }

    /**
     * Setup actions
     *
     * @return
     *      void
     */
    private void setupActions()
    {
        AppAppearence.apply(this.getActivity(), this.btnSubmit, AppAppearence.FONT_BOLD);

        this.btnSubmit.setOnClickListener(this);
    }

    /**
     * On click action
     *
     * @return
     *      void
     */
    public void onClick(
        final View view
    ) {
        // Disabled first so a double tap cannot send the code twice; each outcome below re-enables
        // it: an empty code at once, and a failure or success when its dialog is dismissed.
        ViewUtils.disabled(this.btnSubmit);

        final FragmentActivity context = this.getActivity();
        final String           code    = this.txtCode.getText().toString();

        // Validate code
        if(LangUtils.isEmpty(code)) {
            // An empty code is rejected locally without contacting the service.
            DialogUtils.fail(
                context,
                ResourcesUtils.getString(context, R.string.referral_validation_error_subtitle),
                null
            );
            // Flags
            ViewUtils.enabled(this.btnSubmit);

            return;
        }

        // Initialize loader
        AppLoader.start(context);
        // Query
        UserService.shared.referral(
            code,
            new ServiceCallback<User>() {
                public void onResponse(
                    final Exception error,
                    final User      user
                ) {
                    // Stop loader
                    AppLoader.stop();

                    // A missing user counts as a failure even when no error was given, and the
                    // error is then logged as null.
                    if(error != null || user == null) {
                        // Log error
                        AppLog.e(TAG, "There was an error fetching the user.", error);
                        // Handle error
                        AppTracking.error("referral_500", error);
                        // Show dialog
                        DialogUtils.fail(
                            context,
                            ResourcesUtils.getString(context, R.string.referral_error_title),
                            ResourcesUtils.getString(context, R.string.referral_error_description),
                            new DialogFragment.DialogCallback(context.getSupportFragmentManager()) {
                                // Confirming routes through onDismissDialog, so the button is
                                // re-enabled whether the dialog is confirmed or dismissed.
                                public void onSubmitTapped() {
                                    this.onDismissDialog();
                                }

                                public void onDismissDialog() {
                                    ViewUtils.enabled(ReferralFragment.this.btnSubmit);
                                    super.onDismissDialog();
                                }
                            }
                        );

                        return;
                    }

                    // Save user
                    AppSession.setUser(user);
                    // Show dialog
                    DialogUtils.congratulation(
                        context,
                        ResourcesUtils.getString(
                            context,
                            R.string.referral_success_title,
                            NumberUtils.formatBalance(AppConfig.AmountWinOnShareApplication)
                        ),
                        new DialogFragment.DialogCallback(context.getSupportFragmentManager()) {
                            // Confirming does nothing here; re-enabling the button and leaving the
                            // screen happen on dismissal.
                            public void onSubmitTapped() {}

                            // Re-enables the button, lets the base class close the dialog, then
                            // pops this fragment to return to the previous screen.
                            public void onDismissDialog() {
                                ViewUtils.enabled(ReferralFragment.this.btnSubmit);

                                super.onDismissDialog();
                                // Go back
                                ReferralFragment.this.popFragment();
                            }
                        }
                    );
                }
            }
        );
    }
}

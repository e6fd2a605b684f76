/*
 * Screen for buying a benefit tier. It shows the tier and benefit text, builds one input row per
 * form attribute, and on submit sends the typed values through BenefitService.buy. The benefit and
 * tier arrive as serialized arguments read in onCreateView, and every setup step reads them. Rows
 * are tagged with attribute ids so prepareForm can find each EditText again. On success a
 * congratulation dialog leads to causes or wallet; on failure an error dialog offers a retry and
 * re-enables the button when dismissed.
 */
package com.ixbevio.ui.fragments.children.benefits;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Attribute;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Tier;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.BenefitService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

public class BenefitFormFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final transient String ARG_TIER    = "ARG_TIER";
    private static final transient String ARG_BENEFIT = "ARG_BENEFIT";

    private Benefit benefit;
    private Tier tier;
    private TextView txtAmount;
    private TextView txtSubtitle;
    private TextView txtFormTitle;
    private Button btnSubmit;
    /**
     * Container for the generated rows; each row is tagged with its attribute id.
     */
    private TableLayout form;

    public BenefitFormFragment() {
    }

    /*
     * Factory method
     */

    public static BenefitFormFragment newInstance(Benefit benefit, Tier tier) {
        BenefitFormFragment fragment = new BenefitFormFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARG_BENEFIT, benefit);
        args.putSerializable(ARG_TIER, tier);

        fragment.setArguments(args);

        return fragment;
    }

    /*
     * Standard Fragment methods
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_benefit_form, container, false);

        txtAmount    = view.findViewById(R.id.txt_amount);
        txtSubtitle  = view.findViewById(R.id.txt_subtitle);
        txtFormTitle = view.findViewById(R.id.txt_form_title);
        btnSubmit    = view.findViewById(R.id.btn_submit);
        form         = view.findViewById(R.id.form);

        Bundle args = getArguments();

        // setup and the click handler read these fields, so they must be filled here before setup
        // runs.
        benefit = (Benefit) args.getSerializable(ARG_BENEFIT);
        tier = (Tier) args.getSerializable(ARG_TIER);

        return view;
    }

    /*
     * Override BaseFragment
     */

    @Override
    protected void setup() {
        // The benefit action is the title and also the first word of the button label.
        setTitle(benefit.getAction());

        setupHeader();
        setupFormHeader();
        setupFormBody();
        setupAction();
    }

    /*
     * Setup
     */

    private void setupHeader() {
        AppAppearence.apply(getContext(), txtAmount, getTierDescription(), Typeface.ITALIC);
        AppAppearence.apply(getContext(), txtSubtitle, benefit.getSubtitle(), AppAppearence.FONT_NORMAL);
    }

    private void setupFormHeader() {
        AppAppearence.apply(getContext(), txtFormTitle, benefit.getFormTitle(), AppAppearence.FONT_NORMAL);
    }

    private void setupFormBody() {
        Attribute[] attributes = benefit.getFormAttributes();

        // needAddViews makes repeated setup calls add no duplicate rows once the rows already
        // exist in the form.
        if (attributes == null || attributes.length == 0 || !needAddViews()) {
            return;
        }

        for (Attribute attribute : attributes) {
            form.addView(createFormField(attribute));
        }
    }

    private void setupAction() {
        // The label joins action and tier description; for example "Buy" and "10% off" give "Buy
        // 10% off".
        AppAppearence.apply(getContext(), btnSubmit, String.format("%s %s", benefit.getAction(), getTierDescription()), AppAppearence.FONT_NORMAL);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so a second tap cannot start another purchase; only
                // BuyDialogCallback re-enables it, on dismissal after an error.
                ViewUtils.disabled(btnSubmit);
                buy();
            }
        });
    }

    /*
     * Builder
     */

    private TableRow createFormField(Attribute attribute) {
        TableRow field;

        // Maps the attribute's field type to an Android input type; JSON gets multi-line text, and
        // any type not listed falls back to plain single-line text.
        switch (attribute.getField().getType()) {
            case INTEGER:
                field = createFormFieldEdit(attribute, InputType.TYPE_CLASS_NUMBER, true);
                break;

            case DECIMAL:
                field = createFormFieldEdit(attribute, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true);
                break;

            case DATE:
                field = createFormFieldEdit(attribute, InputType.TYPE_CLASS_DATETIME, true);
                break;

            case URL:
                field = createFormFieldEdit(attribute, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, true);
                break;

            case JSON:
                field = createFormFieldEdit(attribute, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, false);
                break;

            default:
                field = createFormFieldEdit(attribute, InputType.TYPE_CLASS_TEXT, true);
                break;
        }

        return field;
    }

    private TableRow createFormFieldEdit(Attribute attribute, int inputType, boolean singleLine) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each row is inflated from row_field_text, and its EditText is found by the "field_edit"
        // tag.
        TableRow field = (TableRow) inflater.inflate(R.layout.row_field_text, null, false);
        EditText edit  = field.findViewWithTag("field_edit");

        // The attribute id tag is what prepareForm and needAddViews use to find the row.
        field.setTag(attribute.getId());

        // Guards a row layout that lacks the tagged EditText.
        if (edit != null) {
            // The attribute value is shown only as a hint, so a field left untouched submits an
            // empty string.
            edit.setHint(attribute.getValue());
            edit.setHintTextColor(ResourcesUtils.getColor(getContext(), R.color.textPrimaryDark));
            edit.setSingleLine(singleLine);
            edit.setInputType(inputType);
        }

        return field;
    }

    /*
     * Request Data
     */

    private void buy() {
        AppLoader.start(getContext());

        BenefitService.shared
                      .buy(benefit.getId(), tier.getId(), prepareForm(), new ServiceCallback<String>() {
                            @Override
                            public void onResponse(Exception exception, String response) {
                                AppLoader.stop();

                                // Success needs both no exception and a non-null response; a null
                                // response with no exception takes the error path with a null
                                // exception.
                                if (exception == null && response != null) {
                                    buySuccess(AppSession.getUser());
                                } else {
                                    AppLog.e(TAG, "There was an error buying benefit tier.", exception);

                                    AppTracking.error("benefit_buy_500", exception);
                                    AppTracking.buy(tier, false);

                                    // BuyDialogCallback retries buy on submit and re-enables the
                                    // button on dismissal.
                                    DialogUtils.error(getActivity(), new BuyDialogCallback());
                                }
                            }
                        });
    }

    private void buySuccess(User user) {
        Context context = getContext();
        String title = getTierDescription();
        String subtitle  = benefit.getTitle();
        String message   = null;
        String action    = null;
        int mainFragment = 0;

        // Non-null donable balances lead to the causes screen with a donate message; otherwise the
        // wallet screen with a null message.
        if (user.getWallet()
                .getDonableBalances() != null) {
            mainFragment = R.id.nav_causes;
            message      = ResourcesUtils.getString(context, R.string.benefit_transaction_success_donate);
            action       = ResourcesUtils.getString(context, R.string.benefit_transaction_success_btn_confirm_donate);
        } else {
            mainFragment = R.id.nav_wallet;
            action       = ResourcesUtils.getString(context, R.string.benefit_transaction_success_btn_confirm);
        }

        AppTracking.buy(tier, true);

        // The headline string is formatted with the tier description and the benefit title.
        DialogUtils.congratulation(getActivity(),
                                   ResourcesUtils.getString(context, R.string.benefit_transaction_success_subtitle, title, subtitle),
                                   message,
                                   action,
                                   new BenefitDialogCallback(mainFragment));
    }

    /**
     * Builds a new array in the same order as getFormAttributes, pairing each attribute id with
     * the text typed in its row. This relies on setupFormBody having added a row for every
     * attribute.
     */
    private Attribute[] prepareForm() {
        Attribute[] attributes = benefit.getFormAttributes();
        TableRow field;
        Attribute attribute;
        Attribute[] result = new Attribute[attributes.length];
        EditText edit;

        for (int index = 0, length = attributes.length; index < length; index++) {
            attribute = attributes[index];
            field = form.findViewWithTag(attribute.getId());
            edit  = field.findViewWithTag("field_edit");

            result[index] = new Attribute(attribute.getId(), edit.getText().toString());
        }

        return result;
    }

    /**
     * False when the benefit or form is not ready or there are no attributes; otherwise the first
     * attribute's row stands for all, and views are needed only when that row is missing.
     */
    private boolean needAddViews() {
        if (benefit == null || form == null) {
            return false;
        }

        Attribute[] attributes = benefit.getFormAttributes();

        if (attributes == null || attributes.length == 0) {
            return false;
        }

        return form.findViewWithTag(attributes[0].getId()) == null;
    }

    /*
     * Helper
     */

    private String getTierDescription() {
        // Same "AR$" swap as BenefitDiscountFragment, used for both the header and the button
        // label.
        String description = tier.getDescription();

        if (AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoUmecoins, false)) {
            description = description.replace("AR$", NumberUtils.currencySymbol());
        }

        return description;
    }

    /*
     * Event Callbacks
     */

    private final class BuyDialogCallback extends DialogFragment.DialogCallback {

        public BuyDialogCallback() {
            super(BenefitFormFragment.this.getFragmentManager());
        }

        @Override
        public void onSubmitTapped() {
            // A retry re-reads the current form values through prepareForm while the button stays
            // disabled.
            buy();
        }

        @Override
        public void onDismissDialog() {
            // Re-enabling the button after the base dismissal lets the user edit the form and
            // submit again.
            super.onDismissDialog();
            ViewUtils.enabled(btnSubmit);
        }
    }

    private final class BenefitDialogCallback extends DialogFragment.DialogCallback {

        /**
         * Navigation id chosen in buySuccess: nav_causes or nav_wallet.
         */
        private int mainFragment;

        public BenefitDialogCallback(int mainFragment) {
            super(BenefitFormFragment.this.getFragmentManager());
            this.mainFragment = mainFragment;
        }

        @Override
        public void onSubmitTapped() {
            // Switches to the causes or wallet screen through BaseFragment.startMainFragment.
            startMainFragment(mainFragment);
        }

        /**
         * Left empty, so dismissing without tapping neither navigates nor re-enables the button.
         */
        @Override
        public void onDismissDialog() {
        }
    }
}

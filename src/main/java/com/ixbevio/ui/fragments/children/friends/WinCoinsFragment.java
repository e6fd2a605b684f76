/*
 * Shows the share-to-win-coins screen: onCreateView binds the image, texts and button, and setup
 * fills in the title, the reward text and the click handlers. Tapping the "how does it work" text
 * opens an info dialog that quotes two reward amounts from AppConfig. Tapping the submit button
 * disables it, shows a loader and asks AppDeeplink for an application link. It then hands AppShare
 * a share text built from the share reward, the user's code and that link. Each deeplink or share
 * result path re-enables the button.
 */
package com.ixbevio.ui.fragments.children.friends;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConfig;
import com.ixbevio.app.utils.AppDeeplink;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppShare;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.LangUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

/**
 * Serves as the click listener for btnSubmit only; the how-it-works text gets its own anonymous
 * listener, so onClick never checks which view was clicked.
 */
public class WinCoinsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Takes no options, but an empty Bundle is still attached so getArguments() returns a Bundle
     * rather than null.
     */
    public static WinCoinsFragment newInstance() {
        WinCoinsFragment fragment = new WinCoinsFragment();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Bound in onCreateView; the setup helpers below dereference them, so they must be bound
     * before setup runs.
     */
    protected ImageView imgStatus;
    protected TextView txtSubtitle;
    protected TextView txtDescription;
    protected TextView txtHowDoesItWork;
    protected Button btnSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_win_coins, container, false);

        // Setup view
        imgStatus = root.findViewById(R.id.img_status);
        txtSubtitle = root.findViewById(R.id.txt_subtitle);
        txtDescription = root.findViewById(R.id.txt_description);
        txtHowDoesItWork = root.findViewById(R.id.txt_how_does_it_work);
        btnSubmit = root.findViewById(R.id.btn_submit);

        return root;
    }

    @Override
    protected void setup() {
        setupTitle();
        setupInformation();
        setupActions();
    }

    private void setupTitle() {
        setTitle(ResourcesUtils.getStringHtml(getContext(), R.string.win_coins_title));
    }

    private void setupInformation() {
        Context context = getContext();

        AppAppearence.apply(context, txtSubtitle, AppAppearence.FONT_BOLD);
        // The description string takes one placeholder, filled with the share reward as formatted
        // by NumberUtils.formatBalance.
        AppAppearence.apply(context, txtDescription, ResourcesUtils.getStringHtml(context, R.string.win_coins_description, NumberUtils.formatBalance(AppConfig.AmountWinOnShareApplication)), AppAppearence.FONT_NORMAL);
        AppAppearence.apply(context, txtHowDoesItWork, AppAppearence.FONT_BOLD);
    }

    private void setupActions() {
        FragmentActivity context = getActivity();

        AppAppearence.apply(context, btnSubmit, ResourcesUtils.getString(context, R.string.win_coins_btn_submit), AppAppearence.FONT_BOLD);
        btnSubmit.setOnClickListener(this);
        txtHowDoesItWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog text takes two amounts in this order: the share reward, then the
                // sign-in bonus reward, each passed through NumberUtils.formatBalance.
                DialogUtils.info(context
                        , ResourcesUtils.getString(context, R.string.win_coins_how_does_it_work_title)
                        , ResourcesUtils.getString(context, R.string.win_coins_how_does_it_work_description, NumberUtils.formatBalance(AppConfig.AmountWinOnShareApplication), NumberUtils.formatBalance(AppConfig.AmountWinOnBonusSigninApplication))
                        , null
                        , ResourcesUtils.getString(context, R.string.win_coins_how_does_it_work_btn_confirm)
                        , null);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Disabled before the asynchronous deeplink request starts; every result path below
        // re-enables it.
        ViewUtils.disabled(btnSubmit);

        final FragmentActivity activity = getActivity();
        AppLoader.start(activity);
        AppDeeplink.application(activity, new AppDeeplink.DeeplinkCallback() {
            @Override
            public void onDeeplink(Uri deeplink) {
                // Stopped before either branch, so the loader ends whether or not a link was
                // produced.
                AppLoader.stop();

                // Without a link no share text can be built, so show the error dialog, re-enable
                // the button and stop here.
                if (deeplink == null) {
                    DialogUtils.error(activity
                            , ResourcesUtils.getString(activity, R.string.win_coins_share_error_subtitle)
                            , ResourcesUtils.getString(activity, R.string.win_coins_share_error_description)
                            , null);
                    ViewUtils.enabled(btnSubmit);
                    return;
                }

                // Share text placeholders, in order: the share reward with the common currency
                // symbol, the user's code or an empty string when that code is null, and the link
                // as a string.
                AppShare.share(activity
                        , ResourcesUtils.getString(activity, R.string.win_coins_share_text
                                , NumberUtils.formatBalance(AppConfig.AmountWinOnShareApplication, NumberUtils.currencySymbolCommon())
                                , LangUtils.defaultIfNull(AppSession.getUser().getCode(), "")
                                , deeplink.toString())
                        , new AppShare.ShareCallback() {
                            @Override
                            public void onComplete() {
                                // On completion, record an invite under the fixed label "unknown",
                                // show a success toast and re-enable the button.
                                AppTracking.invite("unknown");
                                DialogUtils.toast(activity, ResourcesUtils.getString(activity, R.string.win_coins_share_success));
                                ViewUtils.enabled(btnSubmit);
                            }

                            @Override
                            public void onError(Exception ex, boolean dismissed) {
                                ViewUtils.enabled(btnSubmit);

                                // The button is re-enabled in both cases, but the error is logged
                                // only when dismissed is false.
                                if (!dismissed) {
                                    AppLog.e(TAG, "Error occurred when share application", ex);
                                }
                            }
                        });
            }
        });
    }
}

/*
 * Shows a campaign image in a zoom dialog with a floating action button that opens a sheet of
 * campaign actions: like, dislike, share and "more". newInstance packs the image, the campaign and
 * the origin into the arguments. setupVariables finds the views and reads those arguments back,
 * and setupActions then builds the sheet and wires each action from that state. The like, dislike
 * and share handlers disable the buttons through screenEnabled and turn them back on from their
 * async callbacks. The sheet listener darkens the status bar while the sheet is open and restores
 * it on close.
 */
package com.ixbevio.ui.fragments.children.dialogs;

import android.animation.Animator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppShare;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.models.children.CampaignAdvertiser;
import com.ixbevio.services.children.app.CampaignService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.fragments.children.campaigns.CampaignLeadFragment;
import com.ixbevio.ui.fragments.children.commons.WebFragment;
import com.ixbevio.ui.widget.FABView;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

public final class CampaignZoomDialogFragment extends ZoomDialogFragment {
    /**
     * Argument keys: ARG_CAMPAIGN holds the Serializable campaign and ARG_ORIGIN holds the
     * lowercased Origin name.
     */
    protected final static transient String ARG_CAMPAIGN = "ARG_CAMPAIGN";
    protected final static transient String ARG_ORIGIN = "ARG_ORIGIN";

    //region Enums

    public enum Origin {
        Favorite, Ticket, Settings;

        @Override
        public String toString() {
            // Lowercases the constant name, e.g. Favorite becomes "favorite", which is stored
            // under ARG_ORIGIN and later sent as the share tracking origin.
            return this.name().toLowerCase();
        }
    }

    //endregion

    //region Nested

    private final class CampaignZoomMaterialSheetFabEventListener extends MaterialSheetFabEventListener {
        /**
         * The activity whose status bar is recolored while the sheet is visible.
         */
        private Activity activity;
        private int statusBarColor;

        public CampaignZoomMaterialSheetFabEventListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onShowSheet() {
            // Saves the current color before overriding it, so onHideSheet can put the same value
            // back.
            statusBarColor = AppAppearence.getStatusBarColor(activity);
            AppAppearence.setStatusBarColor(activity, ResourcesUtils.getColor(activity, R.color.colorPrimaryDarknes));
        }

        @Override
        public void onHideSheet() {
            AppAppearence.setStatusBarColor(activity, statusBarColor);
        }
    }

    //endregion

    //region Views

    private FABView fabMenu;
    private View fabSheet;
    private View fabOverlay;

    private TextView txtLike;
    private TextView txtDislike;
    private TextView txtShare;
    private TextView txtMore;

    //endregion

    private Campaign campaign;
    /**
     * Built in setupFAB and null before that, which is why onStart, onStop and dismiss check it.
     */
    private MaterialSheetFab fab;
    /**
     * Kept so onStart can attach the same listener again after onStop has cleared it.
     */
    private MaterialSheetFabEventListener fabListener;
    /**
     * The lowercased Origin name, used only as the origin label in share tracking.
     */
    private String origin;

    //region Overrides

    public static ZoomDialogFragment newInstance(final Bitmap image, final Campaign campaign, Origin origin, final ZoomCallback callback) {
        // The image name is derived from the campaign id, e.g. id 42 gives "campaign_42"; campaign
        // and origin must be non-null because getId and toString are called on them.
        CampaignZoomDialogFragment fragment = new CampaignZoomDialogFragment();

        Bundle extras = new Bundle();
        extras.putParcelable(ARG_IMAGE, image);
        extras.putString(ARG_IMAGE_NAME, String.format("campaign_%s", campaign.getId()));
        extras.putSerializable(ARG_CALLBACK, callback);

        extras.putSerializable(ARG_CAMPAIGN, campaign);

        extras.putString(ARG_ORIGIN, origin.toString());

        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener detached in onStop is attached again.
        if (fab != null) {
            fab.setEventListener(fabListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (fab != null) {
            // Cleared while stopped so sheet events do not recolor the activity's status bar;
            // onStart restores it.
            fab.setEventListener(null);
        }
    }

    @Override
    public void dismiss() {
        if (fab != null) {
            // Hides the sheet first so onHideSheet can restore the saved status bar color before
            // the dialog goes away.
            fab.hideSheet();
        }

        super.dismiss();
    }

    //endregion

    @Override
    protected void setupVariables() {
        super.setupVariables();

        View view = getView();

        fabMenu = view.findViewById(R.id.fab_menu);
        fabSheet = view.findViewById(R.id.fab_sheet);
        fabOverlay = view.findViewById(R.id.fab_overlay);

        txtLike = view.findViewById(R.id.fab_sheet_item_like);
        txtDislike = view.findViewById(R.id.fab_sheet_item_dislike);
        txtShare = view.findViewById(R.id.fab_sheet_item_share);
        txtMore = view.findViewById(R.id.fab_sheet_item_more);

        // setupActions and every click handler rely on campaign and origin being set here.
        this.campaign = (Campaign) getArguments().getSerializable(ARG_CAMPAIGN);
        this.origin = getArguments().getString(ARG_ORIGIN);
    }

    @Override
    protected void setupActions() {
        super.setupActions();

        // setupFAB comes first so that fab exists before the sheet item handlers, which call
        // fab.hideSheet.
        setupFAB();
        setupActionLikeAndDislike();
        setupActionMore();
        setupActionShare();
    }

    @Override
    protected void update() {
        // Recolors only the header icons; no other view depends on campaign data here.
        updateColors();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_dialog_zoom_campaign;
    }

    //region On Setup

    protected void setupFAB() {
        FragmentActivity activity = getActivity();

        // The close and download icons are hidden because the FAB sheet carries the actions in
        // this dialog.
        imgClose.setVisibility(View.GONE);
        imgDownload.setVisibility(View.GONE);

        // The two colors passed to the sheet are white and colorPrimary, resolved from the
        // activity's resources.
        fab = new MaterialSheetFab<>(
                fabMenu, /* The FAB */
                fabSheet, /* The sheet */
                fabOverlay, /* The overlay */
                ResourcesUtils.getColor(activity, R.color.white),
                ResourcesUtils.getColor(activity, R.color.colorPrimary)
        );

        // The listener is also stored in fabListener so it can be reattached in onStart.
        fab.setEventListener(fabListener = new CampaignZoomMaterialSheetFabEventListener(activity));
    }

    /**
     * Like and dislike are offered only while campaign.getLiked() is null; any earlier vote
     * removes both items.
     */
    protected void setupActionLikeAndDislike() {
        // check if action has liked or disliked before

        if (campaign.getLiked() != null) {
            hideActionLikeAndDislike();
            return;
        }

        // setup actions

        AppAppearence.apply(getContext(), txtLike, AppAppearence.FONT_NORMAL);
        AppAppearence.apply(getContext(), txtDislike, AppAppearence.FONT_NORMAL);

        txtLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons stay disabled until the service callback in like or dislike enables
                // them again.
                screenEnabled(false);

                fab.hideSheet();
                like();
            }
        });

        txtDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenEnabled(false);

                fab.hideSheet();
                dislike();
            }
        });
    }

    protected void setupActionMore() {
        final String url = campaign.getUrl();

        // "More" stays visible for lead campaigns and for any campaign with a URL. A lead campaign
        // opens the lead screen, and the others open the web screen with the title, URL and code.
        final boolean isCampaignLead = Campaign.Type.LEAD.equals(campaign.getType());

        if (!isCampaignLead && url == null) {
            txtMore.setVisibility(View.GONE);
            return;
        }

        AppAppearence.apply(getContext(), txtMore, AppAppearence.FONT_NORMAL);
        txtMore.setVisibility(View.VISIBLE);

        txtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenEnabled(false);

                fab.hideSheet();

                // An exception thrown while building or starting the intent is only logged, and
                // the finally block closes the dialog in every case.
                try {
                    Activity activity = getActivity();

                    // The click report is sent before the launch, and its outcome only reaches the
                    // log.
                    trackingCampaign(campaign);
                    activity.startActivity(isCampaignLead ? createIntentLead(campaign) : createIntent(campaign.getBestTitle(), url, campaign.getCode()));
                } catch (Exception e) {
                    AppLog.e(TAG, "Unable to launch intent.", e);
                } finally {
                    close();
                }
            }
        });
    }

    protected void setupActionShare() {
        final Context context = getContext();

        AppAppearence.apply(context, txtShare, AppAppearence.FONT_NORMAL);

        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenEnabled(false);

                fab.hideSheet();

                // Shares a bitmap taken from the currently rendered imgZoom view; both callbacks
                // enable the buttons again.
                AppShare.share(getActivity(), campaign, ImageUtils.getBitmapFromView(imgZoom), new AppShare.ShareCallback() {
                    @Override
                    public void onComplete() {
                        screenEnabled(true);

                        // The tracking event carries the campaign id as a string, the title, the
                        // origin label and a fixed "unknown" as its last value.
                        AppTracking.share(campaign.getId().toString(), campaign.getTitle(), origin, "unknown");

                        DialogUtils.toast(context, ResourcesUtils.getString(context, R.string.campaigns_share_success));
                    }

                    @Override
                    public void onError(Exception e, boolean mustHandle) {
                        screenEnabled(true);

                        // The error is logged only when mustHandle is false; otherwise this
                        // callback just enables the buttons again.
                        if (!mustHandle) {
                            AppLog.e(TAG, "Error occurred when share campaign", e);
                        }
                    }
                });
            }
        });
    }

    //endregion

    protected void updateColors() {
        // Tints the close and download icons with the campaign's header text hex color, falling
        // back to white; each icon is null-checked before use.
        Context context = getContext();

        if (imgClose != null) {
            imgClose.setColorFilter(ResourcesUtils.getColorByHex(context, campaign.getColorTextHeader(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

        if (imgDownload != null) {
            imgDownload.setColorFilter(ResourcesUtils.getColorByHex(context, campaign.getColorTextHeader(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Shows the loader and sends the like for this campaign id; the callback stops the loader and
     * enables the buttons before it checks the outcome.
     */
    private void like() {
        AppLoader.start(getContext());

        CampaignService.shared.like(campaign.getId(), new ServiceCallback<Boolean>() {
            @Override
            public void onResponse(Exception exception, Boolean result) {
                AppLoader.stop();
                screenEnabled(true);

                // Either a thrown exception or a false result counts as failure, which is logged,
                // tracked as an error and shown as a generic error toast.
                if (exception != null || !result) {
                    Context context = getContext();

                    AppLog.e(TAG, "Error occurred when like campaign", exception);
                    AppTracking.error("like_campaign_500", exception);

                    DialogUtils.toast(context, R.string.dialog_error_subtitle_generic);
                    return;
                }

                // After a successful vote both vote items are hidden so the dialog cannot send
                // another, and the session's current campaign is updated.
                hideActionLikeAndDislike();
                markCurrentCampaignLikedIfNecesary();
            }
        });
    }

    /**
     * Follows the same flow as like but calls dislike, and on success it also runs
     * markCurrentCampaignLikedIfNecesary.
     */
    private void dislike() {
        AppLoader.start(getContext());

        CampaignService.shared.dislike(campaign.getId(), new ServiceCallback<Boolean>() {
            @Override
            public void onResponse(Exception exception, Boolean result) {
                AppLoader.stop();
                screenEnabled(true);

                if (exception != null || !result) {
                    Context context = getContext();

                    AppLog.e(TAG, "Error occurred when dislike campaign", exception);
                    AppTracking.error("dislike_campaign_500", exception);

                    DialogUtils.toast(context, R.string.dialog_error_subtitle_generic);
                    return;
                }

                hideActionLikeAndDislike();
                markCurrentCampaignLikedIfNecesary();
            }
        });
    }

    protected Intent createIntent(final String title, final String url, final String code) {
        // Resolves the activity that handles the "com.ixbevio.action.START" action and targets it
        // by explicit component, launched with NEW_TASK and CLEAR_TOP.
        ResolveInfo resolveInfo = getActivity().getPackageManager().resolveActivity(new Intent("com.ixbevio.action.START"), 0);

        Intent intent = new Intent();

        intent.setComponent(new ComponentName(
                resolveInfo.activityInfo.packageName,
                resolveInfo.activityInfo.name));

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The extras tell the started activity which fragment class to show and which web content
        // to load; -1 is passed as the related menu value.
        intent.putExtra("EXTRA_SHOW_FRAGMENT_CLASS", WebFragment.class.getName());
        intent.putExtra("EXTRA_SHOW_FRAGMENT_RELATED_MENU", -1);
        intent.putExtra("EXTRA_TITLE_FOR_WEB", title);
        intent.putExtra("EXTRA_CODE_FOR_WEB", code);
        intent.putExtra("EXTRA_URL_FOR_WEB", url);

        return intent;
    }

    protected Intent createIntentLead(Campaign campaign) {
        // Builds the same launch intent as createIntent, but it shows the lead fragment and passes
        // the whole campaign instead of the web fields.
        ResolveInfo resolveInfo = getActivity().getPackageManager().resolveActivity(new Intent("com.ixbevio.action.START"), 0);

        Intent intent = new Intent();

        intent.setComponent(new ComponentName(
                resolveInfo.activityInfo.packageName,
                resolveInfo.activityInfo.name));

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("EXTRA_SHOW_FRAGMENT_CLASS", CampaignLeadFragment.class.getName());
        intent.putExtra("EXTRA_SHOW_FRAGMENT_RELATED_MENU", -1);
        intent.putExtra("EXTRA_CAMPAIGN", campaign);

        return intent;
    }

    private void trackingCampaign(Campaign campaign) {
        // Sends a click report without waiting for it; a failure is only logged as a warning.
        CampaignService.shared.click(campaign.getId(), new ServiceCallback<Boolean>() {
            @Override
            public void onResponse(Exception exception, Boolean result) {
                if (exception != null) {
                    AppLog.w(TAG, "Unable to tracking campaign click.", exception);
                }
            }
        });
    }

    protected void hideActionLikeAndDislike() {
        txtLike.setVisibility(View.GONE);
        txtDislike.setVisibility(View.GONE);
    }

    private void screenEnabled(boolean value) {
        // Enables or disables the FAB and all four sheet items together.
        ViewUtils.enabled(value, fabMenu, txtDislike, txtLike, txtShare, txtMore);
    }

    /**
     * Marks the session's current campaign as liked only when the session has one, it is not liked
     * yet and it equals this dialog's campaign.
     */
    private void markCurrentCampaignLikedIfNecesary() {
        // check if has campaign

        if (!AppSession.hasCurrentCampaign() || AppSession.isCurrentCampaignLiked()) {
            return;
        }

        // check if the campaign has liked

        CampaignAdvertiser currentCampaign = AppSession.getCurrentCampaign();

        if (currentCampaign == null) return;

        Campaign campaign = currentCampaign.getCampaign();

        if (campaign == null) return;

        if (campaign.equals(this.campaign)) {
            AppSession.markCurrentCampaignLike();
        }
    }

    //region Animation


    @Override
    protected Animator.AnimatorListener getZoomEnterAnimatorListener() {
        // Both animation listeners only delegate to their base implementations.
        return new ZoomEnterAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }
        };
    }

    @Override
    protected Animator.AnimatorListener getZoomExitAnimatorListener() {
        return new ZoomExitAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }
        };
    }

    //endregion
}

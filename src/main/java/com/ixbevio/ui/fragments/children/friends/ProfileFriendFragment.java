/*
 * Shows another user's profile from a User passed in the fragment arguments: a downloaded circular
 * avatar that opens a zoom dialog, their level, friend, support and saving totals that open
 * filtered lists, a follow toggle, and two campaign grids. onCreateView binds the views and reads
 * the user, and setup builds every section from that user, so setup must run after onCreateView.
 * The isClickable flag is shared by all tap handlers to drop repeated taps, and a follow request
 * keeps it false until its service callback returns. The interacted campaigns are fetched once,
 * while the popular grid is paged through an endless scroll listener gated by
 * moreCampaignsPopular.
 */
package com.ixbevio.ui.fragments.children.friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.CampaignService;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.animations.RecyclerAnimationAdapter;
import com.ixbevio.ui.adapters.animations.animators.FadeInAnimator;
import com.ixbevio.ui.adapters.children.CampaignsInteractAdapter;
import com.ixbevio.ui.adapters.children.CampaignsPopularAdapter;
import com.ixbevio.ui.fragments.children.benefits.BenefitsFilteredFragment;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.ui.fragments.children.dialogs.ZoomDialogFragment;
import com.ixbevio.ui.fragments.children.ngos.NGOSFilteredFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.ui.widget.EndlessScrollListener;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

/**
 * Profile Friend Fragment
 *
 * @use      {@link ProfileFriendFragment}
 */
public class ProfileFriendFragment
extends BaseFragment
{
    // Tags
    private static final transient String ARG_USER = "ARG_USER";

    /**
     * Profile being shown, read from the arguments in onCreateView; every tap handler and the
     * follow callbacks read it, and follow/unfollow change its follow state in place.
     */
    private User    user;
    private ImageView imgProfile;
    private TextView  txtLevel;
    private RelativeLayout conFriends, conSupport, conSaving;
    private TextView lblFriends, txtFriends, lblSupport, txtSupport, lblSaving, txtSaving;
    private Button   btnFollow;
    private RelativeLayout     conCampaigns;
    private TextView           txtCampaigns;
    private RecyclerView listCampaigns;
    private RelativeLayout conPopular;
    private TextView           txtPopular;
    private RecyclerView listPopular;
    private RelativeLayout       loaderCampaignsPopular;
    /**
     * Gates updatePopular: it is set to true before page 1 is requested and set to false by any
     * successful response, so later endless-scroll calls return at once; an error leaves it true,
     * so a later scroll requests again.
     */
    private transient boolean moreCampaignsPopular = true;

    // Flags
    private transient boolean isClickable = true;

    /**
     * New Instance Fragment by Arguments
     *
     * @return
     *      Fragment instance
     */
    public static ProfileFriendFragment newInstance(
        final User user
    ) {
        // The user goes into the arguments under ARG_USER, and onCreateView reads it back from
        // there instead of from a field.
        ProfileFriendFragment fragment = new ProfileFriendFragment();

        Bundle args = new Bundle();

        args.putSerializable(ARG_USER, user);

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
        // Only binds views and reads the user here; styling, listeners and network requests all
        // happen later in setup.
        View view = inflater.inflate(R.layout.fragment_profile_friend, container, false);

        imgProfile = view.findViewById(R.id.img_profile);
        txtLevel   = view.findViewById(R.id.txt_level);
        // Information
        conFriends  = view.findViewById(R.id.con_friends);
        lblFriends  = view.findViewById(R.id.txt_friends);
        txtFriends  = view.findViewById(R.id.txt_friends_amount);
        conSupport = view.findViewById(R.id.con_data_support);
        lblSupport = view.findViewById(R.id.txt_support);
        txtSupport = view.findViewById(R.id.txt_support_amount);
        conSaving  = view.findViewById(R.id.con_data_saving);
        lblSaving  = view.findViewById(R.id.txt_saving);
        txtSaving  = view.findViewById(R.id.txt_saving_amount);
        // Action
        btnFollow = view.findViewById(R.id.btn_submit);
        // Campaigns
        conCampaigns  = view.findViewById(R.id.con_campaigns);
        txtCampaigns  = view.findViewById(R.id.txt_campaigns);
        listCampaigns = view.findViewById(R.id.list_campaigns);
        // Popular
        conPopular             = view.findViewById(R.id.con_popular);
        txtPopular             = view.findViewById(R.id.txt_popular);
        listPopular            = view.findViewById(R.id.list_popular);
        loaderCampaignsPopular = view.findViewById(R.id.loader_popular);

        // Get the data
        this.user = (User) this.getArguments().getSerializable(ARG_USER);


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
        super.setup();

        // The title is the profile owner's name, which is why setup relies on the user read in
        // onCreateView.
        this.setTitle(this.user.getName());

        // Each section is independent; setupCampaigns and setupPopular start network requests, so
        // they come after the synchronous styling steps.
        this.setupProfile();
        this.setupInformation();
        this.setupActions();
        this.setupCampaigns();
        this.setupPopular();
    }

    /**
     * Setup profile
     *
     * @return
     *      void
     */
    private void setupProfile()
    {
        Context context = this.getContext();
        // Takes whatever image the layout already shows and makes it circular, so the placeholder
        // matches the shape of the downloaded avatar that replaces it later.
        Bitmap imageAvatar = ImageUtils.getBitmapFromView(this.imgProfile);

        this.imgProfile.setImageBitmap(ImageUtils.toCircularBitmap(imageAvatar));

        AppAppearence.apply(context, this.txtLevel, AppAppearence.FONT_BOLD);

        this.setupUser();
    }

    /**
     * Setup User
     *
     * @return
     *      void
     */
    private void setupUser()
    {
        // The level is rendered with its toString form.
        this.txtLevel.setText(this.user.getLevel().toString());

        this.setupImage(this.user.getAvatar());
    }

    /**
     * Setup image
     *
     * @param  urlImage
     *      Image url
     * @return
     *      void
     */
    private void setupImage(
        final String urlImage
    )
    {
        // Runs asynchronously; until it answers, the circular placeholder from setupProfile stays
        // and the image has no click listener, so zoom is only possible once a real avatar has
        // arrived.
        ImageUtils.download(this.getContext(), urlImage, new ImageUtils.ImageCallback() {
            public void onImage(
                final Throwable error,
                final Bitmap    imageBitmap
            ) {
                // The download finishes asynchronously, so the result is applied only if the
                // fragment is not being removed by then. When it is being removed, this falls to
                // the else branch even without an error, and error is then null.
                if(error == null && imageBitmap != null && !isRemoving()) {
                    try {
                        // getChildFragmentManager throws IllegalStateException when the fragment
                        // is no longer attached, and the catch below keeps a late callback from
                        // crashing the app.
                        FragmentManager fm = getChildFragmentManager();

                        // Apply image
                        Bitmap imageCircular = ImageUtils.toCircularBitmap(imageBitmap);
                        // The circular copy is only for display; the zoom listener below gets the
                        // original square bitmap so the dialog shows the full picture.
                        imgProfile.setImageBitmap(imageCircular);
                        // Allow zoom
                        imgProfile.setOnClickListener(
                            new ProfileFriendZoomOnClickListener(
                                fm,
                                imageBitmap,
                                new ProfileFriendZoomDialogCallback(fm)
                            )
                        );
                    } catch(Exception ignored) {
                        AppLog.w(TAG, "This error is handle, but it should not happen.", ignored);
                    }
                } else {
                    // Also reached when the fragment is being removed, in which case nothing is
                    // applied and the message logs a null error.
                    AppLog.e(TAG, "Error occurred when get the user avatar.", error);
                }
            }
        });
    }

    /**
     * Setup information
     *
     * @return
     *      void
     */
    private void setupInformation()
    {
        this.setupInformationFriends();
        this.setupInformationSupport();
        this.setupInformationSaving();
    }

    /**
     * Setup information friends
     *
     * @return
     *      void
     */
    private void setupInformationFriends()
    {
        // Zero friends hides the block with invisible, which keeps its space, unlike support and
        // saving, which use gone and collapse.
        Context context      = this.getContext();
        Long    totalFriends = this.user.getTotalFriends();

        if(totalFriends < 1) {
            ViewUtils.invisible(this.conFriends);

            return;
        }

        AppAppearence.apply(context, this.lblFriends, AppAppearence.FONT_NORMAL);
        AppAppearence.apply(context, this.txtFriends, String.valueOf(totalFriends), AppAppearence.FONT_BOLD);

        this.conFriends.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isClickable is set back to true right after startFragment returns, so it only
                // blocks taps during the call itself or while a follow request is pending.
                if(isClickable && user != null) {
                    isClickable = false;

                    ((MainActivity) getActivity())
                        .startFragment(
                            FriendsFragment.newInstance(user),
                            true,
                            AppConstants.Transition.SLIDE
                        );

                    isClickable = true;
                }
            }
        });
    }

    /**
     * Setup information support
     *
     * @return
     *      void
     */
    private void setupInformationSupport()
    {
        Context context      = this.getContext();
        // Amounts below 1.0 hide the block; for example 0.5 is treated as no support at all, while
        // 1.0 is formatted and shown.
        Double  causesAmount = this.user.getCausesAmount();

        if(causesAmount < 1.0) {
            ViewUtils.gone(this.conSupport);

            return;
        }

        AppAppearence.apply(context, this.lblSupport, AppAppearence.FONT_NORMAL);
        AppAppearence.apply(context, this.txtSupport, NumberUtils.formatBalanceHuman(causesAmount), AppAppearence.FONT_BOLD);

        this.conSupport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The block can be visible while the tap does nothing: navigation also needs the
                // user to have active causes.
                if(
                    isClickable &&
                    user != null &&
                    user.hasCausesActives()
                ) {
                    isClickable = false;

                    ((MainActivity) getActivity())
                        .startFragment(
                            NGOSFilteredFragment.newInstance(user.getCauses()),
                            true,
                            AppConstants.Transition.SLIDE
                        );

                    isClickable = true;
                }
            }
        });
    }

    /**
     * Setup information saving
     *
     * @return
     *      void
     */
    private void setupInformationSaving()
    {
        Context context       = this.getContext();
        Double benefitsAmount = this.user.getBenefitsAmount();

        // Same rule as support: a saving total under 1.0 collapses the block entirely.
        if(benefitsAmount < 1.0) {
            ViewUtils.gone(this.conSaving);

            return;
        }

        AppAppearence.apply(context, this.lblSaving, AppAppearence.FONT_NORMAL);
        AppAppearence.apply(context, this.txtSaving, NumberUtils.formatBalanceHuman(benefitsAmount), AppAppearence.FONT_BOLD);

        this.conSaving.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping only opens the benefits list when the user has active benefits.
                if(
                    isClickable &&
                    user != null &&
                    user.hasBenefitsActives()
                ) {
                    isClickable = false;

                    ((MainActivity) getActivity())
                        .startFragment(
                            BenefitsFilteredFragment.newInstance(user.getBenefits()),
                            true,
                            AppConstants.Transition.SLIDE
                        );

                    isClickable = true;
                }
            }
        });
    }

    /**
     * Setup actions
     *
     * @return
     *      void
     */
    private void setupActions()
    {
        Context context = this.getContext();
        // The signed-in user from the session is compared by id with the viewed user, so on one's
        // own profile the follow button is removed and no listener is set.
        User endUser = AppSession.getUser();

        if(endUser.getId().equals(this.user.getId())) {
            ViewUtils.gone(this.btnFollow);

            return;
        }

        AppAppearence.apply(context, this.btnFollow, AppAppearence.FONT_BOLD);

        // Gives the button its initial follow or unfollow look before any tap.
        this.updateAction(this.user);

        this.btnFollow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isClickable stays false here until follow or unfollow hears back from the
                // service, which blocks a second request while one is in flight.
                if(isClickable && user != null) {
                    isClickable = false;

                    // The current follow state picks the request: a followed user is unfollowed,
                    // any other user is followed.
                    if(user.isFollow()) {
                        unfollow(user);
                    } else {
                        follow(user);
                    }
                }
            }
        });
    }

    /**
     * Setup campaigns
     *
     * @return
     *      void
     */
    private void setupCampaigns()
    {
        Context context = this.getContext();

        AppAppearence.apply(context, this.txtCampaigns, AppAppearence.FONT_NORMAL);

        // Nested scrolling is off so the grid scrolls along with its parent instead of on its own.
        ViewCompat.setNestedScrollingEnabled(this.listCampaigns, false);

        this.listCampaigns.setItemAnimator(new FadeInAnimator());
        this.listCampaigns.setHasFixedSize(true);
        // Column count comes from an integer resource so it can vary by screen configuration.
        this.listCampaigns.setLayoutManager(new GridLayoutManager(
            context,
            ResourcesUtils.getInteger(context, R.integer.profile_friend_campaigns_column_count)
        ));

        // Starts with an empty adapter; updateCampaigns appends the fetched items later, reaching
        // this adapter through the animation wrapper.
        CampaignsInteractAdapter     adapter          = new CampaignsInteractAdapter(context, new Campaign[0]);
        RecyclerAnimationAdapter animationAdapter = new RecyclerAnimationAdapter<>(adapter);

        adapter.setUnique(true);
        // Items animate in over 500 ms with a mild overshoot of tension 0.5.
        animationAdapter.setFirstOnly(true);
        animationAdapter.setDuration(500);
        animationAdapter.setInterpolator(new OvershootInterpolator(0.5f));

        this.listCampaigns.setAdapter(animationAdapter);

        this.updateCampaigns();
    }

    /**
     * Setup popular
     *
     * @return
     *      void
     */
    private void setupPopular()
    {
        Context context = this.getContext();

        AppAppearence.apply(context, this.txtPopular, AppAppearence.FONT_NORMAL);

        ViewCompat.setNestedScrollingEnabled(this.listPopular, false);

        this.listPopular.setItemAnimator(new FadeInAnimator());
        this.listPopular.setHasFixedSize(true);
        this.listPopular.setLayoutManager(new GridLayoutManager(
            context,
            ResourcesUtils.getInteger(context, R.integer.profile_friend_popular_column_count)
        ));
        // The endless listener reports the page just loaded, so page + 1 asks for the next one;
        // updatePopular ignores it once moreCampaignsPopular is false.
        this.listPopular.addOnScrollListener(new EndlessScrollListener((GridLayoutManager) this.listPopular.getLayoutManager()) {
            public void onLoadMore(
                final int          page,
                final int          totalItemsCount,
                final RecyclerView view
            ) {
                ProfileFriendFragment.this.updatePopular(page + 1);
            }
        });

        CampaignsPopularAdapter     adapter          = new CampaignsPopularAdapter(context, new Campaign[0]);
        RecyclerAnimationAdapter animationAdapter = new RecyclerAnimationAdapter<>(adapter);

        // Reset before the first request so a repeated setup starts paging again even after an
        // earlier run turned it off.
        this.moreCampaignsPopular = true;

        adapter.setUnique(true);
        animationAdapter.setFirstOnly(true);
        animationAdapter.setDuration(500);
        animationAdapter.setInterpolator(new OvershootInterpolator(0.5f));

        this.listPopular.setAdapter(animationAdapter);

        // The first popular page is requested right away, independent of any scrolling.
        this.updatePopular(1);
    }

    /**
     * Update campaigns
     *
     * @return
     *      void
     */
    private void updateCampaigns()
    {
        // Start Loader
        AppLoader.start(this.getActivity());
        // Query
        UserService.shared.getCampaignsInteract(
            this.user.getId(),
            1,
            new ServiceCallback<Campaign[]>() {
                // Always asks for page 1 only; no more pages of interacted campaigns are
                // requested.
                public void onResponse(
                    final Exception error,
                    final Campaign[]          campaigns
                ) {
                    // Stop Loader
                    AppLoader.stop();
                    // Verify if has error
                    if(error != null) {
                        // Push log
                        AppLog.e(
                            TAG,
                            "Error occurred when find the campaigns interact",
                            error
                        );
                        // Push tracking
                        AppTracking.error("get_interact_500", error);
                        // Initialize dialog
                        DialogUtils.fail(
                            getActivity(),
                            new ProfileFriendFragment.CampaignsDataDialogCallback()
                        );

                        // On error the section stays until the failure dialog is confirmed, and
                        // its callback then fades out conCampaigns.
                        return;
                    }

                    // An empty or null result fades the whole campaigns section out instead of
                    // leaving an empty grid.
                    if(campaigns == null || campaigns.length == 0) {
                        ViewUtils.fadeOut(conCampaigns);
                    } else {
                        ((CampaignsInteractAdapter) ((RecyclerAnimationAdapter) listCampaigns.getAdapter()).getWrappedAdapter())
                            .appendAllItems(campaigns);
                    }
                }
            }
        );
    }

    /**
     * Update popular
     *
     * @param  page
     *      Page
     * @return
     *      void
     */
    private void updatePopular(
        final int page
    ) {
        // Stops extra endless-scroll requests once a page has come back successfully.
        if(!this.moreCampaignsPopular) {
            return;
        }

        // Failure dialogs are only shown for page 1, so an error on a later page is silent apart
        // from the log and tracking.
        final boolean isFirstPage = (page == 1);
        // Start loader
        ViewUtils.visible(this.loaderCampaignsPopular);

        // Popular campaigns
        final FragmentActivity context = this.getActivity();

        // Query
        CampaignService.shared.getPopular(
            page,
            new ServiceCallback<Campaign[]>() {
                // Unlike updateCampaigns, this uses a small in-section loader rather than the
                // full-screen AppLoader, so the rest of the profile stays usable while it loads.
                public void onResponse(
                    final Exception error,
                    final Campaign[]          campaigns
                ) {
                    // Stop loader
                    ViewUtils.gone(loaderCampaignsPopular);

                    // Verify if has error
                    if(error != null) {
                        // Push log
                        AppLog.e(
                            TAG,
                            "Error occurred when find the campaigns popular",
                            error
                        );
                        // Push tracking
                        AppTracking.error("get_redeemers_500", error);
                        // Initialize dialog
                        if(isFirstPage) {
                            // Confirming the dialog fades out the popular section through
                            // PopularDataDialogCallback.
                            DialogUtils.fail(context, new PopularDataDialogCallback());
                        }

                        // moreCampaignsPopular is left true on error, so a later scroll can try
                        // again.
                        return;
                    }

                    if(campaigns == null || campaigns.length == 0) {
                        // An empty answer also stops paging; on page 1 it is reported with the
                        // same failure dialog as an error.
                        moreCampaignsPopular = false;

                        if(isFirstPage) {
                            // Initialize dialog
                            DialogUtils.fail(context, new PopularDataDialogCallback());

                            return;
                        }
                    } else {
                        // Only a single page of popular campaigns is loaded
                        moreCampaignsPopular = false;

                        ((CampaignsPopularAdapter) ((RecyclerAnimationAdapter) listPopular.getAdapter()).getWrappedAdapter())
                            .appendAllItems(campaigns);
                    }
                }
            }
        );
    }

    /**
     * Update action
     *
     * @param  user
     *      User follow
     * @return
     *      void
     */
    protected void updateAction(
        final User user
    ) {
        // Picks string, background and text color from the follow state: a followed user gets the
        // unfollow label on a gray button with blue text, any other user gets the follow label on
        // a blue button with white text.
        FragmentActivity activity = this.getActivity();

        // Aliases
        int title;
        int background;
        int color;

        if(user.isFollow()) {
            title      = R.string.profile_friend_unfollow;
            background = R.drawable.btn_gray_condensed;
            color      = R.color.blue;
        } else {
            title      = R.string.profile_friend_follow;
            background = R.drawable.btn_blue_condensed;
            color      = R.color.white;
        }

        // Apply background
        ViewUtils.setBackground(activity, this.btnFollow, background);
        // Apply title
        this.btnFollow.setText(ResourcesUtils.getString(activity, title));
        // Apply color
        this.btnFollow.setTextColor(ResourcesUtils.getColor(activity, color));
    }

    /**
     * Send follow
     *
     * @param  user
     *      User following
     * @return
     *      void
     */
    private void follow(
        final User user
    ) {
        // Query
        UserService.shared.follow(
            user.getId(),
            new ServiceCallback<Boolean>() {
                public void onResponse(
                    final Exception error,
                    final Boolean   success
                ) {
                    // On failure the follow state is untouched and the button is unlocked so the
                    // user can retry.
                    if(!success) {
                        showErrorFollow(error);
                        isClickable = true;

                        return;
                    }

                    // Change status
                    user.setFollow(!user.isFollow());
                    // Update action
                    updateAction(user);
                    // Flags
                    isClickable = true;
                }
            }
        );
    }

    /**
     * Send unfollow
     *
     * @param  user
     *      User unfollow
     * @return
     *      void
     */
    private void unfollow(
        final User user
    ) {
        // Mirrors follow: a successful response flips isFollow from true to false and restyles the
        // button, and a failure only shows the error and unlocks taps.
        UserService.shared.unfollow(
            user.getId(),
            new ServiceCallback<Boolean>() {
                public void onResponse(
                    final Exception error,
                    final Boolean   success
                ) {
                    if(!success) {
                        showErrorFollow(error);
                        isClickable = true;

                        return;
                    }

                    // Change status
                    user.setFollow(!user.isFollow());
                    // Update action
                    updateAction(user);
                    // Flags
                    isClickable = true;
                }
            }
        );
    }

    /**
     * Show error dialog when follow get error.
     *
     * @return
     *      void
     */
    private void showErrorFollow(
            final Exception error
    ) {
        // Both follow and unfollow failures end up here, so they share the log text, the tracking
        // key and the dialog message.
        FragmentActivity activity = this.getActivity();

        AppLog.e(this.TAG, "User unfollow error", error);
        // Update tracking
        AppTracking.error("unfollow_500", error);

        // Initialize dialog
        DialogUtils.fail(
                (MainActivity) activity,
                ResourcesUtils.getString(activity, R.string.profile_friend_error_description),
                null,
                ResourcesUtils.getString(activity, R.string.profile_friend_error_btn_confirm),
                null
        );
    }

    /**
     * Zoom On Click Listener
     *
     * @see      {@link View.OnClickListener}
     */
    public final class ProfileFriendZoomOnClickListener
    implements View.OnClickListener
    {
        /**
         * Holds the manager that shows the dialog, the full-size bitmap from the download and the
         * callback that configures the dialog.
         */
        private FragmentManager                              manager;
        private Bitmap                                       image;
        private ZoomDialogFragment.ZoomCallback callback;

        /**
         * Constructor
         *
         * @param  manager
         *      Fragment manager
         * @param  image
         *      Image to zoom
         * @param  callback
         *      Callback
         */
        public ProfileFriendZoomOnClickListener(
            final FragmentManager                              manager,
            final Bitmap                                       image,
            final ZoomDialogFragment.ZoomCallback callback
        ) {
            this.manager  = manager;
            this.image    = image;
            this.callback = callback;
        }

        /**
         * On click action
         *
         * @param  view
         *      View
         * @return
         *      void
         */
        public void onClick(
            final View view
        ) {
            // Without an image there is nothing to zoom, so the tap is ignored.
            if(this.image == null) {
                return;
            }

            // Normalize data
            User user  = ProfileFriendFragment.this.user;
            // Names the image from the profile owner; for a user named Ana this gives
            // profile_picture_Ana.
            String name = "profile_picture_" + user.getName();

            // Get zoom dialog
            ZoomDialogFragment dialog = ZoomDialogFragment.newInstance(this.image, name, this.callback);

            // The avatar view and bitmap are passed to transition so the dialog can animate from
            // imgProfile, and it is shown under the tag dialog.
            dialog.transition(
                getContext(),
                imgProfile,
                this.image
            ).show(this.manager.beginTransaction(), "dialog");
        }
    }

    /**
     * ProfileFriendZoomDialogCallback Callback
     *
     * @see     {@link ZoomDialogFragment.ZoomCallback}
     */
    public static final class ProfileFriendZoomDialogCallback
    extends ZoomDialogFragment.ZoomCallback
    {
        /**
         * Constructor
         *
         * @param  manager
         *      Fragment manager
         */
        public ProfileFriendZoomDialogCallback(
            final FragmentManager manager
        ) {
            // Static, so it holds no reference to the fragment; everything it needs comes through
            // the dialog argument.
            super(manager);
        }

        /**
         * Setup zoom image
         *
         * @param  dialog
         *      Zoom dialog
         * @return
         *      void
         */
        public void onSetupImage(
            final ZoomDialogFragment dialog
        ) {
            // Apply universal setup
            super.onSetupImage(dialog);
            // Fit the image
            dialog.setupImage(ImageView.ScaleType.FIT_CENTER);
            // Flags
            dialog.setupActionClose(true);
            // After the shared base setup the image is fit to the screen and both the close and
            // download actions are turned on.
            dialog.setupActionDownload(true);
        }
    }

    /**
     * Popular data callback
     *
     * @see         {@link DialogFragment.DialogCallback}
     */
    protected final class PopularDataDialogCallback
    extends DialogFragment.DialogCallback
    {
        /**
         * Constructor Callback
         */
        public PopularDataDialogCallback() {
            // Inner class because it takes the fragment's own manager and fades out this
            // fragment's popular section.
            super(ProfileFriendFragment.this.getFragmentManager());
        }

        /**
         * Implement to add callback behavior to submit action
         *
         * @return  void
         */
        public void onSubmitTapped() {
            // Confirming the failure dialog removes the popular section instead of leaving an
            // empty grid.
            ViewUtils.fadeOut(ProfileFriendFragment.this.conPopular);
        }
    }

    /**
     * Campaigns data callback
     *
     * @see         {@link DialogFragment.DialogCallback}
     */
    protected final class CampaignsDataDialogCallback
    extends DialogFragment.DialogCallback
    {
        /**
         * Campaigns data callback
         */
        public CampaignsDataDialogCallback() {
            // Same pattern as PopularDataDialogCallback, but for the interacted campaigns section.
            super(ProfileFriendFragment.this.getFragmentManager());
        }

        /**
         * Implement to add callback behavior to submit action
         */
        public void onSubmitTapped() {
            // Confirming the failure dialog removes the campaigns section.
            ViewUtils.fadeOut(ProfileFriendFragment.this.conCampaigns);
        }
    }
}

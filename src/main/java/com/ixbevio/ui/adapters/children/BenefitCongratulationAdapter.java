/*
 * Renders a benefit tier's purchase or redemption screen as a vertical list of sections, one per
 * BenefitCongratulationDetail entry passed in. getItemViewType reads each entry's type code,
 * onCreateViewHolder inflates the matching layout and holder, and both onBindViewHolder and
 * onViewAttachedToWindow push the adapter's one Benefit and Tier into that holder's update. The
 * holders are inner classes, so they read the adapter's context, benefit and tier directly. Their
 * tap handlers share the static isClickable flag, which blocks further taps until a callback or a
 * new adapter resets it. The confirm section buys the tier through BenefitService and hands the
 * result to MainActivity.
 */
package com.ixbevio.ui.adapters.children;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppDeeplink;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppShare;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Attribute;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Location;
import com.ixbevio.models.children.Tier;
import com.ixbevio.models.children.Wallet;
import com.ixbevio.models.enums.BenefitCongratulationDetail;
import com.ixbevio.services.children.app.BenefitService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.benefits.RedeemersFragment;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.ui.widget.LottieImageView;
import com.ixbevio.utils.DateUtils;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

import java.util.Date;

import me.grantland.widget.AutofitTextView;

/**
 * Adapter for the benefit congratulation details.
 *
 */
public class BenefitCongratulationAdapter extends BaseRecyclerAdapter<BenefitCongratulationDetail, RecyclerView.ViewHolder> {

    /**
     * Static, so one flag is shared by every holder and every adapter instance. The first handled
     * tap in the donate, friends, redeemers, confirm or balance sections sets it false. It becomes
     * true again in the constructor, in the share callbacks, after a successful buy, or when the
     * buy error dialog is dismissed.
     */
    private static boolean isClickable;
    /**
     * Benefit
     */
    private final Benefit benefit;

    /**
     * Tier
     */
    private final Tier tier;

    /**
     * @param context The context
     * @param benefit The benefit
     * @param tier    The tier
     */
    public BenefitCongratulationAdapter(@NonNull Context context, @NonNull Benefit benefit, @NonNull Tier tier, @NonNull BenefitCongratulationDetail[] details) {
        // The details array goes to the base adapter, whose getItem feeds getItemViewType, so the
        // array's order is the order of the sections on screen.
        super(context, details);
        this.benefit = benefit;
        this.tier = tier;
        // Constructing an adapter re-enables taps for all holders, including any left blocked by a
        // previous screen, because the flag is static.
        isClickable = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch compares the code from getItemViewType with one enum entry's getType.
        // Inflating with attachToRoot false leaves attaching the view to RecyclerView.
        if (viewType == BenefitCongratulationDetail.HEADER.getType()) {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_benefit_congratulation_item_header, parent, false));
        } else if (viewType == BenefitCongratulationDetail.CODE.getType()) {
            return new CodeViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_benefit_congratulation_item_code, parent, false));
        } else if (viewType == BenefitCongratulationDetail.AVAILABILITY.getType()) {
            return new AvailabilityViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_benefit_congratulation_item_availability, parent, false));
        } else if (viewType == BenefitCongratulationDetail.REDEEM.getType()) {
            return new RedeemViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_benefit_congratulation_item_redeem, parent, false));
        } else if (viewType == BenefitCongratulationDetail.MAP.getType()) {
            return new MapViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_benefit_congratulation_item_map, parent, false));
        } else if (viewType == BenefitCongratulationDetail.DONATE.getType()) {
            return new DonateViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_benefit_congratulation_item_donate, parent, false));
        } else if (viewType == BenefitCongratulationDetail.FRIENDS.getType()) {
            return new FriendsViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_benefit_congratulation_item_friends, parent, false));
        } else if (viewType == BenefitCongratulationDetail.LEGAL.getType()) {
            return new LegalViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_benefit_congratulation_item_legal, parent, false));
        } else if (viewType == BenefitCongratulationDetail.SAVINGS.getType()) {
            return new SavingsViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_benefit_congratulation_item_savings, parent, false));
        } else if (viewType == BenefitCongratulationDetail.REDEEMERS.getType()) {
            return new RedeemersViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_benefit_congratulation_item_redeemers, parent, false));
        } else if (viewType == BenefitCongratulationDetail.CONFIRM.getType()) {
            return new ConfirmViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_benefit_congratulation_item_confirm, parent, false));
        } else if (viewType == BenefitCongratulationDetail.BALANCE_INSUFFICIENT.getType()) {
            return new BalanceInsufficientViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_benefit_congratulation_item_balance_insufficient, parent, false));
        }
        // A type code matched by none of the twelve branches above yields null, so every details
        // entry is expected to use one of those codes.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The span is set before the data so that each section fills the grid's full width.
        // Sections are never placed side by side.
        updateSpan(holder);
        // Every holder built in onCreateViewHolder extends BaseViewHolder. The check only protects
        // against other holder types.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).update(benefit, tier);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Re-binding on attach refreshes a section each time it scrolls back into view.
        // SavingsViewHolder restarts its count-up animation, and MapViewHolder requests its map
        // again.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).update(benefit, tier);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position's enum entry supplies the code that onCreateViewHolder matches to a layout.
        return getItem(position).getType();
    }

    /**
     * Makes the item span the full width of the grid.
     */
    private void updateSpan(RecyclerView.ViewHolder holder) {
        // The cast throws when the layout manager is not a StaggeredGridLayoutManager, and the
        // setter throws when the view has no layout params. Either failure is logged and the item
        // keeps its default span.
        try {
            if (holder.itemView != null) {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                params.setFullSpan(true);
            }
        } catch (Exception ex) {
            AppLog.w(Log.getStackTraceString(ex));
        }
    }

    /**
     * Common base that lets onBindViewHolder call update without knowing the section type. The
     * empty default means a holder that does not override update, such as DonateViewHolder, only
     * shows its layout's own content.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View view) {
            super(view);
        }

        /**
         * Fill views with the Benefit & Tier details
         *
         * @param benefit Benefit details
         * @param tier    Tier details
         */
        public void update(Benefit benefit, Tier tier) {
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {

        //Header
        private final LottieImageView imgHeader;

        //Details
        private final TextView txtTitle;

        HeaderViewHolder(View view) {
            super(view);
            imgHeader = view.findViewById(R.id.img_header);
            txtTitle = view.findViewById(R.id.txt_title);
            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
        }

        @Override
        public void update(Benefit benefit, Tier tier) {
            // The tier image is preferred. When it is null, the benefit's header image is used.
            String header = tier.getImage();
            String title = tier.getTierDescription();
            // The session setting, which defaults to false, decides whether the literal "AR$" in
            // the tier description is replaced by NumberUtils.currencySymbol(). When it is on,
            // getTierDescription must not be null.
            Boolean hideContent = AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoUmecoins, false);

            header = (header == null) ? benefit.getImageForHeader() : header;
            title = hideContent ? title.replace("AR$", NumberUtils.currencySymbol()) : title;

            imgHeader.download(header);
            txtTitle.setText(title);
        }
    }

    /**
     * Shows the tier's coupon code. Tapping the code container records the coupon as redeemed in
     * AppSession and reports it to BenefitService.
     */
    public class CodeViewHolder extends BaseViewHolder implements View.OnClickListener {

        //Details
        private final RelativeLayout conCode;
        private final TextView txtTitle;
        private final AutofitTextView txtCode;
        private final ImageView imgCode;

        CodeViewHolder(View view) {
            super(view);
            conCode = view.findViewById(R.id.con_code);
            txtTitle = view.findViewById(R.id.txt_title);
            txtCode = view.findViewById(R.id.txt_code);
            imgCode = view.findViewById(R.id.img_code);

            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtCode, AppAppearence.FONT_NORMAL);

            conCode.setOnClickListener(this);
        }

        @Override
        public void update(Benefit benefit, Tier tier) {
            txtCode.setText(tier.getCode());
            // The session key is BenefitTierCouponRedeem, a dot, and the code; for code "ABC" it
            // ends in ".ABC". imgCode shows only while no entry exists under that key, so after
            // the first tap it stays hidden on every later bind.
            ViewUtils.visible(!AppSession.has(AppSession.Key.BenefitTierCouponRedeem + "." + tier.getCode()), imgCode);
        }

        @Override
        public void onClick(View v) {
            if (tier == null) {
                return;
            }
            // An existing session entry means this code was already reported, so repeated taps
            // send nothing.
            if (AppSession.has(AppSession.Key.BenefitTierCouponRedeem + "." + tier.getCode())) {
                return;
            }

            ViewUtils.gone(imgCode);

            // The flag is written before the request, so a second tap is ignored even while the
            // request is in flight. The callback ignores the result, so the flag stays set whether
            // or not tracking succeeds.
            AppSession.putBoolean(AppSession.Key.BenefitTierCouponRedeem + "." + tier.getCode(), true);

            BenefitService.shared.track(benefit.getId(), tier.getId(), tier.getCode(), new ServiceCallback<Boolean>() {
                @Override
                public void onResponse(Exception error, Boolean value) {

                }
            });
        }
    }

    /**
     * Shows which weekdays the tier can be used, as seven day labels indexed by day number 1 to 7,
     * plus an optional expiration line.
     */
    public class AvailabilityViewHolder extends BaseViewHolder {

        //Details
        private final TextView txtTitle;
        private final TextView txtDate1;
        private final TextView txtDate2;
        private final TextView txtDate3;
        private final TextView txtDate4;
        private final TextView txtDate5;
        private final TextView txtDate6;
        private final TextView txtDate7;
        private final TextView txtDescription;
        private TextView[] dates;

        AvailabilityViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtDate1 = view.findViewById(R.id.txt_date_1);
            txtDate2 = view.findViewById(R.id.txt_date_2);
            txtDate3 = view.findViewById(R.id.txt_date_3);
            txtDate4 = view.findViewById(R.id.txt_date_4);
            txtDate5 = view.findViewById(R.id.txt_date_5);
            txtDate6 = view.findViewById(R.id.txt_date_6);
            txtDate7 = view.findViewById(R.id.txt_date_7);
            txtDescription = view.findViewById(R.id.txt_description);
            // The array order maps day number n to dates[n - 1].
            dates = new TextView[]{txtDate1, txtDate2, txtDate3, txtDate4, txtDate5, txtDate6, txtDate7};
            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDate1, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDate2, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDate3, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDate4, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDate5, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDate6, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDate7, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);

            // Every day starts gray here. update only turns days blue.
            toggleTxtDate(txtDate1, false);
            toggleTxtDate(txtDate2, false);
            toggleTxtDate(txtDate3, false);
            toggleTxtDate(txtDate4, false);
            toggleTxtDate(txtDate5, false);
            toggleTxtDate(txtDate6, false);
            toggleTxtDate(txtDate7, false);
        }

        @Override
        public void update(Benefit benefit, Tier tier) {
            Date date = tier.getExpirationDate();
            String availability = tier.getAvailability();
            // Availability is a comma-separated list of day numbers and must not be null for
            // split.
            String[] days = availability.split(",");

            // The description appears only when an expiration date exists, formatted in medium
            // style. Otherwise it is removed from the layout.
            if (date != null) {
                txtDescription.setText(ResourcesUtils.getString(context, R.string.benefit_congratulation_availability_description, DateUtils.formatMedium(date)));
                ViewUtils.visible(txtDescription);
            } else {
                ViewUtils.gone(txtDescription);
            }

            // For "1,3,7", dates[0], dates[2] and dates[6] turn blue. A token that does not parse,
            // such as " 3" with a space, or that falls outside 1–7, such as "8", throws. It is
            // logged and skipped, and the remaining tokens are still applied.
            for (String day : days) {
                try {
                    TextView view = dates[Integer.valueOf(day) - 1];
                    toggleTxtDate(view, true);
                } catch (Exception ex) {
                    AppLog.w(TAG, "Error on check availability", ex);
                }
            }
        }

        /**
         * Toggle the Text of a date to be active or not
         *
         * @param view   The target textview
         * @param active If the day is active
         */
        private void toggleTxtDate(TextView view, boolean active) {
            // Blue marks an available day and gray an unavailable one, both taken from color
            // resources.
            if (active) {
                view.setBackgroundColor(ResourcesUtils.getColor(context, R.color.blue));
            } else {
                view.setBackgroundColor(ResourcesUtils.getColor(context, R.color.gray));
            }
        }
    }

    public class RedeemViewHolder extends BaseViewHolder {

        //Details
        private final TextView txtTitle;
        private final TextView txtDescription;

        RedeemViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtDescription = view.findViewById(R.id.txt_description);

            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);
        }

        @Override
        public void update(Benefit benefit, Tier tier) {
            String text = tier.getHowToRedeem();
            // When getHowToRedeem is null, the description keeps whatever text it already had,
            // which is the layout's own text on a first bind.
            if (text != null) {
                txtDescription.setText(text);
            }
        }
    }

    /**
     * Shows the tier's locations on an embedded map that cannot be panned or zoomed. The map
     * arrives asynchronously, so update requests it and onMapReady draws the markers once it
     * exists.
     */
    public class MapViewHolder extends BaseViewHolder implements OnMapReadyCallback {

        /**
         * Zoom applied when the camera centers on the first location.
         */
        private static final float MAP_ZOOM_LEVEL = 13;

        /**
         * Map View
         */
        private final MapView viewMap;

        /**
         * Details
         */
        private final TextView txtTitle;

        /**
         * Map that will hold the markers.
         */
        private GoogleMap map;

        MapViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            viewMap = view.findViewById(R.id.map);
            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
        }

        /**
         * Callback method that adds Marker's to the map.
         */
        @Override
        public void onMapReady(GoogleMap map) {
            // Initializes the Maps factories before CameraUpdateFactory and
            // BitmapDescriptorFactory are used in addMarkers.
            MapsInitializer.initialize(context);
            this.map = map;

            // Zoom controls and the my-location button are hidden, and scroll, zoom, tilt and
            // rotate gestures are turned off. The map only displays the markers.
            UiSettings settings = this.map.getUiSettings();
            settings.setZoomControlsEnabled(false);
            settings.setMyLocationButtonEnabled(false);
            settings.setScrollGesturesEnabled(false);
            settings.setZoomGesturesEnabled(false);
            settings.setTiltGesturesEnabled(false);
            settings.setRotateGesturesEnabled(false);

            // The map field is set just above, so this call draws the markers. The earlier call
            // from update returned early.
            fillMap();
        }

        /**
         * Fills the map with the tier's locations
         */
        private void fillMap() {
            // update calls fillMap before the async map exists, so the first call does nothing.
            // onMapReady repeats it once the map is available.
            if (map == null) {
                return;
            }

            // The tier's own locations take priority, and the benefit's locations are the
            // fallback.
            Location[] locations = tier.getLocations();
            if (locations == null) {
                locations = benefit.getLocations();
            }

            // clear removes earlier markers and sets MAP_TYPE_NONE, so the normal type must be
            // restored before drawing.
            clear();
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            //Add markers to map
            addMarkers(locations, false);
        }

        /**
         * Adds to the map, all location markers passed as parameter.
         *
         * @param locations  Array of locations
         * @param moveCamera When false, the camera moves to the first location
         */
        private void addMarkers(Location[] locations, boolean moveCamera) {
            // locations must not be null, and the camera step below reads locations[0], so it must
            // not be empty either. Each location becomes one marker, titled by getBestTitle when
            // that is not null.
            for (Location location : locations) {

                final MarkerOptions options = new MarkerOptions();
                final String title = location.getBestTitle();
                final String image = location.getImage();

                //Basic info
                options.position(location.getLatLng());

                //Set title & description
                if (title != null) {
                    options.title(title);
                }

                //Add marker to the map
                final Marker marker = map.addMarker(options);

                //Set the default icon
                if (image != null) {
                     // The icon downloads asynchronously and replaces the default marker icon only
                     // when a bitmap arrives. A failed download leaves the default marker.
                     ImageUtils.download(context, image, new ImageUtils.ImageCallback() {
                        @Override
                        public void onImage(Throwable error, Bitmap icon) {
                            if (icon != null) {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                            }
                        }
                    });
                }
            }

            //Focus on the first location
            if (!moveCamera) {
                // fillMap always passes false, so the camera always jumps to the first location at
                // MAP_ZOOM_LEVEL.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(locations[0].getLatLng(), MAP_ZOOM_LEVEL));
            }
        }

        @Override
        public void update(Benefit benefit, Tier tier) {
            if (viewMap != null) {
                // Each bind recreates the map view and requests the map again, so onMapReady runs
                // after every bind.
                viewMap.onCreate(null);
                viewMap.getMapAsync(this);
            }
            // When a map already exists from an earlier bind, this call redraws the markers
            // immediately with the current locations.
            fillMap();
        }

        /**
         * Removes all the elements from the map.
         */
        public void clear() {
            // Before onMapReady there is no map, so clearing does nothing.
            if (map == null) {
                return;
            }

            map.clear();
            map.setMapType(GoogleMap.MAP_TYPE_NONE);
        }
    }

    /**
     * Offers a button that leaves this screen for the causes section.
     */
    public class DonateViewHolder extends BaseViewHolder implements View.OnClickListener {

        //Details
        private final TextView txtTitle;
        private final TextView txtDescription;
        private final Button btnSubmit;

        DonateViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtDescription = view.findViewById(R.id.txt_description);
            btnSubmit = view.findViewById(R.id.btn_submit);

            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, btnSubmit, AppAppearence.FONT_BOLD);

            btnSubmit.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // After the first accepted tap, the flag stays false here until something else resets
            // it, such as a new adapter.
            if (!isClickable) {
                return;
            }
            isClickable = false;
            ((MainActivity) context).startMainFragment(R.id.nav_causes, AppConstants.Transition.FADE, true);
        }
    }

    /**
     * Lets the user share the tier through a generated deep link. The share text uses the tier
     * description, and the attached image is the tier's or, failing that, the benefit's header
     * image.
     */
    public class FriendsViewHolder extends BaseViewHolder implements View.OnClickListener {

        //Details
        private final TextView txtDescription;
        private final Button btnSubmit;

        FriendsViewHolder(View view) {
            super(view);
            txtDescription = view.findViewById(R.id.txt_description);
            btnSubmit = view.findViewById(R.id.btn_submit);

            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, btnSubmit, AppAppearence.FONT_BOLD);

            btnSubmit.setOnClickListener(this);
        }

        @Override
        public void update(Benefit benefit, Tier tier) {
            String description = ResourcesUtils.getString(context, R.string.benefit_congratulation_friend_description, tier.getTierDescription());
            txtDescription.setText(description);
        }

        @Override
        public void onClick(View view) {
            // The flag is cleared before the async download, so more taps are ignored until the
            // share flow resets it.
            if (tier == null) {
                return;
            }
            if (!isClickable) {
                return;
            }
            isClickable = false;
            // The holder's view context must be a MainActivity for the loader and the share flow.
            MainActivity context = (MainActivity) itemView.getContext();

            String image = tier.getImage();
            image = image == null ? benefit.getImageForHeader() : image;

            // The loader started here is stopped in share's deep-link callback. The download
            // callback passes its bitmap on even after an error, so share can receive null.
            AppLoader.start(context);
            ImageUtils.download(context, image, new ImageUtils.ImageCallback() {
                @Override
                public void onImage(Throwable e, Bitmap bitmap) {
                    share(bitmap);
                }
            });
        }

        /**
         * Shares the tier through a deeplink.
         *
         * @param image Image to share
         */
        private void share(final Bitmap image) {
            // Builds an application deep link, then shares text and image through AppShare.
            final MainActivity context = (MainActivity) itemView.getContext();

            AppDeeplink.application(context, new AppDeeplink.DeeplinkCallback() {
                @Override
                public void onDeeplink(Uri link) {
                    AppLoader.stop();
                    // When no link is produced, an error dialog is shown and taps are re-enabled
                    // so the user can try again.
                    if (link == null) {
                        DialogUtils.error(context,
                                ResourcesUtils.getString(context, R.string.benefit_congratulation_friend_share_error_subtitle),
                                ResourcesUtils.getString(context, R.string.benefit_congratulation_friend_share_error_description),
                                null
                        );
                        isClickable = true;
                        return;
                    }

                    String text = ResourcesUtils.getString(context, R.string.benefit_congratulation_friend_share_text, tier.getTierDescription(), link.toString());

                    // onComplete and onError both re-enable taps, so any outcome unblocks the
                    // screen.
                    AppShare.share(context, text, image, new AppShare.ShareCallback() {
                        @Override
                        public void onComplete() {
                            //Track coupon shared
                            AppTracking.share(tier.getId().toString(), tier.getTierDescription(), "benefit_coupon", "unknown");

                            //Show confirmation toast
                            DialogUtils.toast(context, ResourcesUtils.getString(context, R.string.benefit_congratulation_friend_share_success));

                            // Runs after tracking the share and showing the confirmation toast.
                            isClickable = true;
                        }

                        @Override
                        public void onError(Exception ex, boolean dismiss) {
                            isClickable = true;

                            // Errors flagged as dismiss are not logged. Only the others go to the
                            // error log.
                            if (!dismiss) {
                                AppLog.e(TAG, "Error occurred when share benefit coupon", ex);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the tier's legal text.
     */
    public class LegalViewHolder extends BaseViewHolder {

        //Details
        private final TextView txtTitle;
        private final TextView txtDescription;

        LegalViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtDescription = view.findViewById(R.id.txt_description);

            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);
        }

        @Override
        public void update(Benefit benefit, Tier tier) {
            txtDescription.setText(tier.getLegal());
        }
    }

    /**
     * Shows the tier's savings as an amount that counts up from zero.
     */
    public class SavingsViewHolder extends BaseViewHolder {

        //Details
        private final AutofitTextView txtTitle;
        private final TextView txtAmount;

        SavingsViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtAmount = view.findViewById(R.id.txt_amount);

            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, txtAmount, 2);
        }

        @Override
        public void update(Benefit benefit, Tier tier) {

            //Animate the balance when shows up.
            ValueAnimator animator = ValueAnimator.ofFloat(0, tier.getSavings().floatValue());
            // For savings of 150, the text counts up from 0 to 150 over three seconds. Each frame
            // is formatted by formatBalanceShort with the locale currency symbol. getSavings must
            // not be null, and the animation restarts on every bind and attach.
            animator.setDuration(3000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    txtAmount.setText(
                            NumberUtils.formatBalanceShort(Double.valueOf((float) animation.getAnimatedValue()),
                                    NumberUtils.currencySymbolLocale())
                    );
                }
            });
            animator.start();
        }
    }

    /**
     * Shows how many users redeemed the tier. Tapping the row opens the list of redeemers.
     */
    public class RedeemersViewHolder extends BaseViewHolder implements View.OnClickListener {

        //Title
        private final TextView txtTitle;

        //Title text from the layout, before the redeemers count is appended
        private final String baseTitle;

        RedeemersViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            // The layout's title is captured before any setText, so each update rebuilds from the
            // original text instead of appending the count again.
            baseTitle = txtTitle.getText().toString();
            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_NORMAL);

            //Listeners
            view.setOnClickListener(this);
        }

        @Override
        public void update(Benefit benefit, Tier tier) {
            String text = baseTitle;
            Long totalUsers = tier.getTotalRedeemersUsers();
            // getTotalRedeemersUsers must not be null, since the comparison unboxes it. A count of
            // 0 or 1 uses the person string, and 2 or more uses the people string; for 5 the
            // appended text is "5 " plus that string. stylizeWords then styles only this appended
            // part.
            String titleTarget = totalUsers + " " + ResourcesUtils.getString(context, (totalUsers < 2 ? R.string.person : R.string.people));

            txtTitle.setText(
                    AppAppearence.stylizeWords(context, text + " " + titleTarget, true, true, titleTarget)
            );
        }

        @Override
        public void onClick(View view) {
            if (!isClickable) {
                return;
            }
            isClickable = false;
            // The adapter's context, not the view's, must be a MainActivity. The flag stays false
            // after navigating away.
            MainActivity context = (MainActivity) BenefitCongratulationAdapter.this.context;
            context.startFragment(
                    RedeemersFragment.newInstance(benefit, tier),
                    true,
                    AppConstants.Transition.SLIDE
            );
        }
    }

    /**
     * Asks the user to confirm buying the tier. Submit starts the purchase and cancel leaves the
     * screen, and both are blocked by the shared flag.
     */
    public class ConfirmViewHolder extends BaseViewHolder {

        //Details
        private final TextView txtTitle;
        private final Button btnSubmit;
        private final Button btnCancel;

        ConfirmViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            btnSubmit = view.findViewById(R.id.btn_submit);
            btnCancel = view.findViewById(R.id.btn_cancel);

            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, btnSubmit, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, btnCancel, AppAppearence.FONT_BOLD);

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isClickable) {
                        return;
                    }
                    isClickable = false;
                    buy();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isClickable) {
                        return;
                    }
                    isClickable = false;
                    ((MainActivity) context).popFragment();
                }
            });
        }

        @Override
        public void update(Benefit benefit, Tier tier) {
            // The title is an HTML string that embeds the tier amount formatted by
            // NumberUtils.formatBalance.
            txtTitle.setText(ResourcesUtils.getStringHtml(context, R.string.benefit_congratulation_confirm_title, NumberUtils.formatBalance(tier.getAmount())));
        }

        /**
         * Shows the loader, then buys with an empty attribute array. The response callback always
         * stops the loader before handling the result.
         */
        private void buy() {
            final MainActivity activity = (MainActivity) context;

            AppLoader.start(activity);

            BenefitService.shared.buy(benefit.getId(), tier.getId(), new Attribute[]{}, new ServiceCallback<String>() {
                @Override
                public void onResponse(Exception error, String code) {
                    AppLoader.stop();

                    // Success requires both no error and a non-null code. The code is stored on
                    // the tier, then benefit, tier and a false confirmation flag are bundled and
                    // handed to MainActivity.onFragmentResult.
                    if (error == null && code != null) {
                        tier.setCode(code);

                        Bundle args = new Bundle();
                        args.putSerializable("ARG_BENEFIT", benefit);
                        args.putSerializable("ARG_TIER", tier);
                        args.putSerializable("ARG_IS_CONFIRMATION", false);

                        ((MainActivity) context).onFragmentResult(1, 200, args);
                        isClickable = true;
                        return;
                    }

                    // On failure, the error is logged, a failed purchase is tracked, and an error
                    // dialog is shown. Taps stay blocked until that dialog is dismissed.
                    AppLog.e(TAG, "There was an error buying benefit tier.", error);

                    AppTracking.error("benefit_buy_502", error);
                    AppTracking.buy(tier, false);

                    DialogUtils.error(activity, new BuyDialogCallback());
                }
            });
        }

        /**
         * Connects the buy error dialog to this holder. Submitting retries buy while the flag is
         * still false, which bypasses the tap guard, and dismissing re-enables taps.
         */
        private final class BuyDialogCallback extends DialogFragment.DialogCallback {

            BuyDialogCallback() {
                super(((MainActivity) context).getSupportFragmentManager());
            }

            @Override
            public void onSubmitTapped() {
                buy();
            }

            @Override
            public void onDismissDialog() {
                super.onDismissDialog();

                isClickable = true;
            }
        }
    }

    /**
     * Shown when the wallet cannot cover the tier. The title states the missing amount, and the
     * button leaves the screen.
     */
    public class BalanceInsufficientViewHolder extends BaseViewHolder {

        //Details
        private final TextView txtTitle;
        private final Button btnSubmit;

        BalanceInsufficientViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            btnSubmit = view.findViewById(R.id.btn_submit);

            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, btnSubmit, AppAppearence.FONT_BOLD);

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isClickable) {
                        return;
                    }
                    isClickable = false;

                    ((MainActivity) context).popFragment();
                }
            });
        }

        @Override
        public void update(Benefit benefit, Tier tier) {
            Wallet wallet = AppSession.getWallet();
            // Shortfall is the tier amount minus the session wallet's balance. For 500 and 320 the
            // title shows 180. The wallet, its balance and the tier amount must all be non-null,
            // since the subtraction unboxes them.
            Double amount = tier.getAmount() - wallet.getBalance();
            txtTitle.setText(ResourcesUtils.getStringHtml(context, R.string.benefit_congratulation_balance_insufficient_title, NumberUtils.formatBalance(amount)));
        }
    }
}

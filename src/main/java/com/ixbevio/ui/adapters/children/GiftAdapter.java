/*
 * Shows the detail screen of one gift as a list of cards in a RecyclerView, one card per
 * GiftDetail entry passed in. Each entry's getType() picks the view type, and onCreateViewHolder
 * inflates the matching card layout. Every card holder extends BaseViewHolder and is refreshed
 * through update(gift), both when it is bound and again each time it is attached to the window.
 * All holders read the one Gift given to the constructor, and several cast the adapter's context
 * to FragmentActivity or MainActivity, so the adapter must be built with such an activity. Cards
 * fill some views asynchronously: the QR code, avatars, marker icons and the map.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppDeeplink;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppShare;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Gift;
import com.ixbevio.models.children.Location;
import com.ixbevio.models.children.User;
import com.ixbevio.models.enums.GiftDetail;
import com.ixbevio.services.children.android.location.LocationService;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.widget.LottieImageView;
import com.ixbevio.utils.AsyncUtils;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

import net.glxn.qrgen.android.QRCode;

/**
 * Adapter whose items are GiftDetail values; the gift itself is shared by every row rather than
 * being one item per row.
 */
public class GiftAdapter extends BaseRecyclerAdapter<GiftDetail, RecyclerView.ViewHolder> {

    /**
     * The single gift every card renders; holders and their click listeners read this field
     * directly, so all rows always show the same gift.
     */
    private final Gift gift;

    public GiftAdapter(@NonNull Context context, @NonNull Gift gift, @NonNull GiftDetail[] data) {
        super(context, data);
        this.gift = gift;
    }

    /**
     * Maps the view type from getItemViewType back to a card layout and holder; the seven
     * GiftDetail types checked here are the ones that get a holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == GiftDetail.HEADER.getType()) {
            viewHolder = new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_gift_item_header, parent, false));
        } else if (viewType == GiftDetail.TIME.getType()) {
            viewHolder = new TimeViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_gift_item_time, parent, false));
        } else if (viewType == GiftDetail.CONTACT.getType()) {
            viewHolder = new ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_gift_item_contact, parent, false));
        } else if (viewType == GiftDetail.CODE.getType()) {
            viewHolder = new CodeViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_gift_item_code, parent, false));
        } else if (viewType == GiftDetail.FRIENDS.getType()) {
            viewHolder = new FriendsViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_gift_item_friends, parent, false));
        } else if (viewType == GiftDetail.MAP.getType()) {
            viewHolder = new MapViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_gift_item_map, parent, false));
        } else if (viewType == GiftDetail.SUPPORT.getType()) {
            viewHolder = new SupportViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_gift_item_support, parent, false));
        }

        return viewHolder;
    }

    /**
     * Makes every card span the full width of a staggered grid before refreshing it from the gift,
     * so the list reads as a single column of cards.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        updateSpan(holder);
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder)holder).update(gift);
        }
    }

    /**
     * update runs again on each attach, so scrolling a card back into view restarts its countdown,
     * regenerates the QR code and reloads the map from the current gift.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder)holder).update(gift);
        }
    }

    /**
     * Forces the item to take all columns of a StaggeredGridLayoutManager.
     */
    private void updateSpan(RecyclerView.ViewHolder holder) {
        // The cast fails with a ClassCastException when the RecyclerView uses another layout
        // manager; that is caught and logged, and the item keeps its normal span.
        try {
            if (holder.itemView != null) {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
                params.setFullSpan(true);
            }
        } catch (Exception e) {
            AppLog.w(Log.getStackTraceString(e));
        }
    }

    /**
     * The view type is the GiftDetail's own type number, which is what onCreateViewHolder compares
     * against.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    /**
     * Common base so the adapter can refresh any card with one call; the empty update suits cards
     * whose content is fixed at construction.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void update(Gift gift) {}
    }

    /**
     * Top card with the gift image, title, a type icon and, when allowed, the gift's code.
     */
    public class HeaderViewHolder extends BaseViewHolder {
        private final LottieImageView imgHeader;
        private final ImageView imgType;
        private final TextView txtTitle;
        private final View separator;
        private final RelativeLayout conCode;
        private final TextView txtCode;

        HeaderViewHolder(View itemView) {
            super(itemView);

            imgHeader = itemView.findViewById(R.id.img_header);
            imgType = itemView.findViewById(R.id.img_gift);
            txtTitle = itemView.findViewById(R.id.txt_title);
            separator = itemView.findViewById(R.id.separator);
            conCode = itemView.findViewById(R.id.con_code);
            txtCode = itemView.findViewById(R.id.txt_code);

            setup();
        }

        /**
         * Fonts are applied once at construction, since recycled views keep them between binds.
         */
        private void setup() {
            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
            // txtCode uses appearance value 2, a literal passed where other calls use named
            // AppAppearence constants.
            AppAppearence.apply(context, txtCode, 2);
        }

        @Override
        public void update(Gift gift) {
            // A coin chest changes both the icon and whether the code section is shown.
            boolean isChest = Gift.Type.COIN_CHEST.equals(gift.getType());

            imgHeader.download(gift.getImage());
            txtTitle.setText(gift.getTitle());

            if (isChest) {
                imgType.setImageDrawable(ResourcesUtils.getDrawable(context, R.drawable.ic_chest_fill));
            } else {
                imgType.setImageDrawable(ResourcesUtils.getDrawable(context, R.drawable.ic_gifts_fill));
            }

            // The code is shown only for an active gift that is not a coin chest; in every other
            // case the separator and the code box are hidden together.
            if (gift.isActive() && !isChest) {
                separator.setVisibility(View.VISIBLE);
                conCode.setVisibility(View.VISIBLE);
                txtCode.setText(gift.getCode());
            } else {
                separator.setVisibility(View.GONE);
                conCode.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Card with a countdown until the gift runs out, a share button and a message that replaces
     * the timer once time is up.
     */
    public class TimeViewHolder extends BaseViewHolder implements View.OnClickListener, CountdownView.OnCountdownEndListener {
        private final LinearLayout conTimer;
        private final CountdownView txtTime;
        private final TextView txtShare;
        private final Button btnShare;
        private final LinearLayout conTimeout;
        private final TextView txtMessage;

        TimeViewHolder(View itemView) {
            super(itemView);

            conTimer = itemView.findViewById(R.id.con_time);
            txtTime = itemView.findViewById(R.id.txt_time);
            txtShare = itemView.findViewById(R.id.txt_share);
            btnShare = itemView.findViewById(R.id.btn_share);
            conTimeout = itemView.findViewById(R.id.con_timeout);
            txtMessage = itemView.findViewById(R.id.txt_message);

            AppAppearence.apply(context, txtShare, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, txtMessage, AppAppearence.FONT_NORMAL);

            btnShare.setOnClickListener(this);
            // This holder is its own listener for both the share button and the end of the
            // countdown.
            txtTime.setOnCountdownEndListener(this);
        }

        /**
         * A positive getTime() is handed to the countdown view as the time left; zero or less
         * switches straight to the timeout message.
         */
        @Override
        public void update(Gift gift) {
            long time = gift.getTime();
            if (time > 0) {
                txtTime.start(time);
            } else {
                // The swap happens only while the timer container is shown on screen, so once it
                // is GONE a later update leaves the views unchanged.
                if (conTimer.isShown()) {
                    conTimer.setVisibility(View.GONE);
                    conTimeout.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Builds a share link for the gift, opens the share flow, tracks a completed share and
         * shows a result dialog.
         */
        @Override
        public void onClick(View v) {
            // The adapter's context must be a FragmentActivity here; the dialogs and the share
            // flow are opened against it.
            final FragmentActivity activity = (FragmentActivity)context;
            // The button stays disabled while a share is in progress, to block duplicate shares.
            // A failed link, onComplete and onError all re-enable it.
            ViewUtils.disabled(btnShare);

            AppDeeplink.luckygift(context, gift, new AppDeeplink.DeeplinkCallback() {
                @Override
                public void onDeeplink(Uri uri) {
                    // A null link means no deep link could be built, so the error dialog is shown
                    // and nothing is shared.
                    if (uri == null) {
                        ViewUtils.enabled(btnShare);
                        DialogUtils.error(activity,
                            ResourcesUtils.getString(activity, R.string.gift_share_error_subtitle),
                            ResourcesUtils.getString(activity, R.string.gift_share_error_description),
                            null
                        );
                        return;
                    }

                    // The share text is built from the gift title and the link string.
                    AppShare.share(activity, ResourcesUtils.getString(activity, R.string.gift_share_text, gift.getTitle(), uri.toString()), new AppShare.ShareCallback() {
                        @Override
                        public void onComplete() {
                            ViewUtils.enabled(btnShare);
                            // The share is tracked with the gift id as a string, its title and the
                            // content kind "gift"; the last argument is a fixed "unknown".
                            AppTracking.share(String.valueOf(gift.getId()), gift.getTitle(), "gift", "unknown");

                            // The congratulation dialog waits 1500 ms instead of appearing the
                            // moment the share callback fires.
                            AsyncUtils.delay(1500, new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.congratulation(activity,
                                        ResourcesUtils.getString(activity, R.string.gift_share_success_subtitle),
                                        ResourcesUtils.getString(activity, R.string.gift_share_success_description),
                                        null
                                    );
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e, boolean canceled) {
                            ViewUtils.enabled(btnShare);
                            // A share the user canceled only re-enables the button; the error
                            // dialog is kept for real failures, after the same 1500 ms delay.
                            if (canceled) return;

                            AsyncUtils.delay(1500, new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.error(activity,
                                        ResourcesUtils.getString(activity, R.string.gift_share_error_subtitle),
                                        ResourcesUtils.getString(activity, R.string.gift_share_error_description),
                                        null
                                    );
                                }
                            });
                        }
                    });
                }
            });
        }

        /**
         * Called by the countdown view when it reaches zero; it fades from the timer to the
         * timeout message, and only while the timer is still shown.
         */
        @Override
        public void onEnd(CountdownView cv) {
            if (conTimer.isShown()) {
                ViewUtils.fadeOut(conTimer);
                ViewUtils.fadeIn(conTimeout);
            }
        }
    }
    
    /**
     * Card with three ways to contact the gift's provider: phone, email and WhatsApp.
     */
    public class ContactViewHolder extends BaseViewHolder {
        private final TextView txtTitle;
        private final TextView txtDescription;
        private final ImageView btnCall;
        private final ImageView btnEmail;
        private final ImageView btnWhatsapp;

        ContactViewHolder(View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.txt_title);
            txtDescription = itemView.findViewById(R.id.txt_description);
            btnCall = itemView.findViewById(R.id.btn_call);
            btnEmail = itemView.findViewById(R.id.btn_email);
            btnWhatsapp = itemView.findViewById(R.id.btn_whatsapp);

            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);

            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in and
                    // does not place the call itself.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + gift.getContactPhone()));
                    context.startActivity(callIntent);
                }
            });

            btnEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subject and body are percent-encoded so spaces and accented letters stay
                    // inside the mailto query; the contact address is appended as it is.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + gift.getContactEmail()
                            + "?subject=" + Uri.encode("Reclamar código del relago")
                            + "&body=" + Uri.encode(gift.getContactMessage()))
                    );

                    context.startActivity(emailIntent);
                }
            });

            btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every '+' is removed from the WhatsApp number, so "+34 600" becomes "34
                    // 600"; the message is encoded before it is passed on.
                    String number = gift.getContactWhatsapp().replaceAll("\\+", "");
                    String message = Uri.encode(gift.getContactMessage());
                    // This click requires the context to be a MainActivity.
                    AppShare.whatsapp((MainActivity)context, number, message);
                }
            });
        }
    }

    /**
     * Card showing how to redeem the gift and a QR image of its code.
     */
    public class CodeViewHolder extends BaseViewHolder {
        private final TextView txtReedemInfo;
        private final ImageView imgCode;
        private final int size;

        CodeViewHolder(View itemView) {
            super(itemView);
            txtReedemInfo = itemView.findViewById(R.id.txt_reedem_info);
            imgCode = itemView.findViewById(R.id.img_code);
            // The QR bitmap is square, with the pixel size of dimension m30 on both sides.
            size = ResourcesUtils.getDimensionSize(context, R.dimen.m30);
        }

        @Override
        public void update(Gift gift) {
            txtReedemInfo.setText(gift.getReedemInfo());

            // Building the QR runs through delayInBackground, and the finished bitmap is handed
            // back through AsyncUtils.delay to be set on the ImageView.
            final Gift item = gift;
            AsyncUtils.delayInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap qr = QRCode.from(item.getCode())
                            .withSize(size, size)
                        .bitmap();

                        AsyncUtils.delay(new Runnable() {
                            @Override
                            public void run() {
                                imgCode.setImageBitmap(qr);
                            }
                        });
                    } catch (Exception e) {
                        AppLog.w(TAG, e.getMessage());
                        AppTracking.error("generate_qr_500", e);
                    }
                }
            });
        }
    }

    /**
     * Card naming the friend who gave the gift and the friend who redeemed it, each with a round
     * avatar.
     */
    public class FriendsViewHolder extends BaseViewHolder {
        private final LinearLayout conGifter;
        private final ImageView imgProfileGifter;
        private final TextView txtMessageGifter;
        private final LinearLayout conRedeemer;
        private final ImageView imgProfileRedeemer;
        private final TextView txtMessageRedeemer;

        FriendsViewHolder(View itemView) {
            super(itemView);

            conGifter = itemView.findViewById(R.id.con_gifter);
            imgProfileGifter = itemView.findViewById(R.id.img_profile_gifter);
            txtMessageGifter = itemView.findViewById(R.id.txt_message_gifter);
            conRedeemer = itemView.findViewById(R.id.con_redeemer);
            imgProfileRedeemer = itemView.findViewById(R.id.img_profile_redeemer);
            txtMessageRedeemer = itemView.findViewById(R.id.txt_message_redeemer);

            AppAppearence.apply(context, txtMessageGifter, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, txtMessageRedeemer, AppAppearence.FONT_NORMAL);
        }

        @Override
        public void update(Gift gift) {
            updateGifter(gift);
            updateRedeemer(gift);
        }

        /**
         * Without a gifter the whole gifter row is hidden; otherwise it is made visible again,
         * since a recycled view may have hidden it.
         */
        private void updateGifter(Gift gift) {
            User gifter = gift.getFriendOrigin();
            if (gifter == null) {
                conGifter.setVisibility(View.GONE);
                return;
            }

            final User friend = gifter;
            conGifter.setVisibility(View.VISIBLE);
            txtMessageGifter.setText(ResourcesUtils.getString(context, R.string.gift_friends_gifter, friend.getName()));

            // The avatar arrives in a callback and is cut to a circle; when no bitmap comes back,
            // the view keeps its previous image.
            ImageUtils.download(context, friend.getAvatar(), new ImageUtils.ImageCallback() {
                @Override
                public void onImage(Throwable throwable, Bitmap bitmap) {
                    if (bitmap != null) {
                        imgProfileGifter.setImageBitmap(ImageUtils.toCircularBitmap(bitmap));
                    }
                }
            });
        }

        /**
         * Without a redeemer the redeemer row is hidden; otherwise the row is shown with a message
         * that depends on the gift status.
         */
        private void updateRedeemer(Gift gift) {
            User redeemer = gift.getFriendRedeemer();
            if (redeemer == null) {
                conRedeemer.setVisibility(View.GONE);
                return;
            }

            final User friend = redeemer;

            int message = R.string.gift_friends_redeemer;
            // The status is read from the adapter's gift, the same object bind passes in; a
            // REASSIGNED gift uses the gift_friend text instead of gift_friends_redeemer.
            if (Gift.Status.REASSIGNED.equals(GiftAdapter.this.gift.getStatus())) {
                message = R.string.gift_friend;
            }

            conRedeemer.setVisibility(View.VISIBLE);
            txtMessageRedeemer.setText(ResourcesUtils.getString(context, message, friend.getName()));

            ImageUtils.download(context, friend.getAvatar(), new ImageUtils.ImageCallback() {
                @Override
                public void onImage(Throwable throwable, Bitmap bitmap) {
                    if (bitmap != null) {
                        imgProfileRedeemer.setImageBitmap(ImageUtils.toCircularBitmap(bitmap));
                    }
                }
            });
        }
    }

    /**
     * Card with a static Google map showing the user's position, if known, and every location of
     * the gift; a tap opens the location in a maps app.
     */
    public class MapViewHolder extends BaseViewHolder implements OnMapReadyCallback {
        /**
         * Zoom used for the camera and in the geo: link; as a float it prints as "13.0".
         */
        private static final float MAP_ZOOM_LEVEL = 13F;
        private MapView viewMap;
        /**
         * Set in onMapReady; until then fillMap and clear do nothing.
         */
        private GoogleMap map;

        MapViewHolder(View itemView) {
            super(itemView);
            viewMap = itemView.findViewById(R.id.map);
        }

        /**
         * Receives the map requested in update, turns off the zoom and location buttons and every
         * gesture so the card stays still while the list scrolls, then draws the stored gift.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            MapsInitializer.initialize(context);

            map = googleMap;

            UiSettings settings = map.getUiSettings();
            settings.setZoomControlsEnabled(false);
            settings.setMyLocationButtonEnabled(false);
            settings.setScrollGesturesEnabled(false);
            settings.setZoomGesturesEnabled(false);
            settings.setTiltGesturesEnabled(false);
            settings.setRotateGesturesEnabled(false);

            fillMap();
        }

        /**
         * Redraws the map from the gift stored in the MapView tag, so it always uses the gift set
         * by the latest update.
         */
        public void fillMap() {
            if (map == null) {
                return;
            }

            Gift gift = (Gift)viewMap.getTag();

            // clear sets the map type to none; it is set back to normal just below before the
            // markers are added.
            clear();

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // When the user's position is known, the camera centers on it and a tap opens it;
            // otherwise addMarkers centers on the first location.
            boolean hasCurrent = addCurrentPosition();
            addMarkers(gift.getLocations(), hasCurrent);
        }

        /**
         * Adds a marker at the device's current position and centers the camera there; returns
         * false when location is off, when either coordinate is NaN or when reading it throws.
         */
        public boolean addCurrentPosition() {
            LocationService service = LocationService.getInstance(context);
            Location current = new Location();

            if (!service.isEnabled()) return false;

            try {
                Double latitude = service.getLatitude();
                Double longitude = service.getLongitude();

                if (latitude.isNaN() || longitude.isNaN()) {
                    return false;
                }

                current.setLatitude(latitude);
                current.setLongitude(longitude);
            } catch (Exception e) {
                // A coordinate that cannot be read is no usable fix either.
                return false;
            }

            // A tap on the map will open this current position, not one of the gift's locations.
            LatLng point = current.getLatLng();
            map.addMarker(new MarkerOptions().position(point));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, MAP_ZOOM_LEVEL));
            addListener(current);

            return true;
        }

        /**
         * Adds one marker per gift location, with its best title when there is one and an icon
         * loaded in the background.
         */
        public void addMarkers(Location[] locations, boolean hasCurrent) {
            for (final Location location : locations) {
                MarkerOptions options = new MarkerOptions();
                final String title = location.getBestTitle();
                String icon = location.getImage();

                options.position(location.getLatLng());
                if (title != null) {
                    options.title(title);
                }

                final Marker marker = map.addMarker(options);
                // The marker is added first with the default icon; the downloaded image replaces
                // it later, and a failed download leaves the default.
                if (icon != null) {
                    ImageUtils.download(context, icon, new ImageUtils.ImageCallback() {
                        @Override
                        public void onImage(Throwable throwable, Bitmap bitmap) {
                            if (bitmap != null) {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                            }
                        }
                    });
                }
            }

            // Without a current position, the gift needs at least one location: the camera and the
            // tap target use locations[0].
            if (!hasCurrent) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(locations[0].getLatLng(), MAP_ZOOM_LEVEL));
                addListener(locations[0]);
            }
        }

        /**
         * The map holds one click listener, so each call replaces the one before.
         */
        public void addListener(final Location location) {
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    String latitude = String.valueOf(location.getLatitude());
                    String longitude = String.valueOf(location.getLongitude());
                    // The advertiser description is encoded, so a '#' or '&' in it stays part of
                    // the query.
                    String description = "&q=" + Uri.encode(gift.getAdvertiser().getDescription());

                    // For example, 40.4 and -3.7 give "geo:40.4,-3.7?z=13.0&q=" followed by the
                    // encoded advertiser description.
                    Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?z=" + MAP_ZOOM_LEVEL + description);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    context.startActivity(intent);
                }
            });
        }

        /**
         * onCreate(null) and getMapAsync run each time the card is bound or attached; the gift
         * goes into the view tag so onMapReady can find it later.
         */
        @Override
        public void update(Gift gift) {
            if (viewMap != null) {
                viewMap.onCreate(null);
                viewMap.setTag(gift);
                viewMap.getMapAsync(this);
            }

            // On the first bind the map is still null, so this does nothing and the drawing
            // happens in onMapReady.
            fillMap();
        }

        /**
         * Removes all markers and shapes and hides the base tiles until fillMap sets the type
         * again.
         */
        public void clear() {
            if (map == null) {
                return;
            }

            map.clear();
            map.setMapType(GoogleMap.MAP_TYPE_NONE);
        }
    }

    /**
     * Card with a description and two buttons that switch the main screen to the causes or the
     * benefits section.
     */
    public class SupportViewHolder extends BaseViewHolder {
        private final TextView txtDescription;
        private final Button btnNgos;
        private final Button btnBenefits;

        SupportViewHolder(View itemView) {
            super(itemView);

            txtDescription = itemView.findViewById(R.id.txt_description);
            btnNgos = itemView.findViewById(R.id.btn_ngos);
            btnBenefits = itemView.findViewById(R.id.btn_benefits);
            
            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, btnNgos, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, btnBenefits, AppAppearence.FONT_BOLD);

            // Both buttons require the context to be a MainActivity and open their section with a
            // fade transition.
            btnNgos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)context).startMainFragment(
                        R.id.nav_causes,
                        AppConstants.Transition.FADE,
                        true
                    );
                }
            });

            btnBenefits.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)context).startMainFragment(
                        R.id.nav_benefits,
                        AppConstants.Transition.FADE,
                        true
                    );
                }
            });
        }
    }
}

/*
 * Shows a full-screen page over the device lock screen with a clock, the user's balance and a
 * promoted image from a campaign or a story, and lets the user slide to open it, tap through to
 * the wallet, camera or a gift, or act on the image from a speed-dial menu. onCreate sets the
 * window type and lock-screen flags before the superclass call, then setup inflates the views,
 * disables a keyguard that has no credential, paints the cached balance and asks the campaign
 * service for content. That service callback fills the campaign, story and advertiser fields,
 * which the update methods and the listeners then read. The balance lives in currentBalance and in
 * session keys, and it animates to a new value when a fetched balance differs or a balance-change
 * event reports a higher one. A 25-second countdown, restarted on resume and on menu use,
 * re-enables the keyguard and closes the task, and each listener that starts another activity
 * cancels it first.
 */
package com.ixbevio.ui.activities.children.lockscreen;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.danimahardhika.cafebar.CafeBar;
import com.danimahardhika.cafebar.CafeBarTheme;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppEvent;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppShare;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.models.children.CampaignAdvertiser;
import com.ixbevio.models.children.Gift;
import com.ixbevio.models.children.Story;
import com.ixbevio.models.children.User;
import com.ixbevio.models.children.Wallet;
import com.ixbevio.services.children.android.lockscreen.LockscreenService;
import com.ixbevio.services.children.app.CampaignService;
import com.ixbevio.services.children.app.GiftService;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.parents.BaseActivity;
import com.ixbevio.ui.animations.children.NumberTextAnimation;
import com.ixbevio.ui.fragments.children.campaigns.CampaignLeadFragment;
import com.ixbevio.ui.fragments.children.commons.WebFragment;
import com.ixbevio.ui.fragments.children.gifts.GiftFragment;
import com.ixbevio.ui.widget.DigitalClock;
import com.ixbevio.ui.widget.SlideView;
import com.ixbevio.ui.widget.overlay.OverlayImageView;
import com.ixbevio.ui.widget.overlay.OverlayRelativeLayout;
import com.ixbevio.ui.widget.speeddial.FabSpeedDial;
import com.ixbevio.ui.widget.speeddial.FabSpeedDialMenu;
import com.ixbevio.utils.AsyncUtils;
import com.ixbevio.utils.DateUtils;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

import java.util.Date;

/**
 * One instance lives for one showing of the lock page: the view fields are filled by
 * setupVariables, the content fields only by the setupCampaign callback, and the inner listeners
 * read both through the enclosing activity.
 */
@SuppressWarnings("deprecation")
public class LockscreenActivity extends BaseActivity {

    /**
     * When false, updateTimer returns at once, so no auto-close timer ever runs and cancelTimer
     * finds nothing to cancel.
     */
    private static final boolean COUNT_DOWN_TIMER_ENABLED = true;
    /**
     * The timer ticks every 1000 ms and finishes after 25000 ms; onTick does nothing, so only the
     * finish time matters and the page closes 25 s after the last restart unless the timer is
     * cancelled.
     */
    private static final int COUNT_DOWN_TIMER_INTERVAL = 1 * 1000;
    private static final int COUNT_DOWN_TIMER_FINISH_TIME = 25 * 1000;

    /**
     * Set only when setupSecurity disables a keyguard that has no credential; it is null otherwise
     * and after releaseSecurity, so releaseSecurity knows whether there is anything to re-enable.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    private AppEvent.Listener listener;
    /**
     * The running auto-close timer or null; updateTimer replaces it and cancelTimer clears it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Packed ARGB colors chosen by updateColorText: the header color paints the clock, date and
     * balance, the footer color tints the option and camera icons.
     */
    private int colorTextHeader;
    private int colorTextFooter;

    private OverlayRelativeLayout conLayout;
    private RelativeLayout conAmountClickeable;
    private RelativeLayout conAmount;
    private RelativeLayout conGift;
    private LottieAnimationView imgGift;
    private OverlayImageView imgCamera;
    private ImageView imgOptions;
    private View btnGift;

    private ImageView imgCampaign;
    private TextView txtAmount;
    private TextView txtDate;
    private DigitalClock txtTime;

    private SlideView sliCampaign;

    private FabSpeedDial fabOptions;
    private FloatingActionButton btnOptions;

    /**
     * These stay null until the setupCampaign callback assigns them, so until then share, like,
     * dislike and trackingAdvertiser do nothing and updateColorText falls back to white.
     */
    private CampaignAdvertiser campaignAdvertiser;
    private Campaign campaign;
    /**
     * Balance currently shown in txtAmount; updateAmounts uses it as the start value of the next
     * animation.
     */
    private Double currentBalance;
    private Story story;
    /**
     * The gift shown on the gift button, set by updateGift(Gift); the gift click reads its type
     * and id.
     */
    private Gift gift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the window type and lock-screen flags are already on the
        // window when setup inflates and attaches the content view.
        setupAttachedToWindow();
        super.onCreate(savedInstanceState);
        AppLog.i(TAG, "Lock screen start activity");
        setup();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateBlurs();

        // Re-applied on every resume rather than once, so the navigation and status bars are
        // hidden each time the page comes back.
        hideNavigationButtons();
        // Restarts the full 25-second countdown each time the page returns to the foreground.
        updateTimer();

        if (LockscreenService.screenOn) {
            AppLog.d("SCREEN TURNED ON");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is cancelled here only when LockscreenService reports the screen off; a pause
        // with the screen still on leaves the countdown running.
        if (!LockscreenService.screenOn) {
            AppLog.d("SCREEN TURNED OFF");
            cancelTimer();
        }
    }

    /**
     * Left empty so the back key cannot dismiss the page; it closes through the swipe, tap and
     * timer handlers or when content is missing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with setupEvents in onCreate and onRestart, so a stopped page gets no balance
        // updates and a restart does not leave two live listeners.
        AppEvent.remove(AppEvent.Key.UserBalanceChange, listener);
        // Re-enables the keyguard whenever the page is no longer visible, so leaving it does not
        // keep the device unlocked.
        releaseSecurity();
    }

    /**
     * Sets up again what onStop released, as when the screen turns on while this one is kept.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        setupEvents();
        setupSecurity();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With swipe unlock turned off (the setting defaults to on), touches get normal handling
        // and the tap listener set in setupActions closes the page instead.
        if (!AppSession.getBoolean(AppSession.Key.SettingLockscreenUnlockBySwipe, true)) {
            return super.onTouchEvent(event);
        }
        // The first MOVE event that reaches the activity, meaning no child view consumed it,
        // finishes the page; DOWN, UP and the rest fall through to the default handling.
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_MOVE: {
                finish();
                break;
            }
            default: {
                return super.onTouchEvent(event);
            }
        }
        // Only reached after a MOVE, which is reported as consumed.
        return true;
    }

    /**
     * Order matters: setupVariables must inflate the views before any later step touches them, and
     * updateColorText runs before setupDateTime and setupAmount so they paint in its colors, which
     * are white here because no content is loaded yet.
     */
    public void setup() {
        setupEvents();
        setupVariables();
        setupSecurity();
        updateColorText();
        setupDateTime();
        setupAmount();
        setupActions();
        updateOptions();
        setupCampaign();
    }

    private void setupEvents() {
        // Registered in onCreate and onRestart, and removed in onStop. The listener reference is
        // kept only so it can be removed.
        AppEvent.on(AppEvent.Key.UserBalanceChange, listener = new AppEvent.Listener() {
            @Override
            public void onEvent(Object data) {
                // Deferred through AsyncUtils.delay so updateAmounts, which writes txtAmount, runs
                // apart from the event dispatch.
                AsyncUtils.delay(new Runnable() {
                    @Override
                    public void run() {
                        updateAmounts();
                    }
                });
            }
        });
    }

    private void setupVariables() {

        LayoutInflater inflater = getLayoutInflater();
        // Inflated by hand so each view can be looked up on root before setContentView attaches
        // it.
        View root = inflater.inflate(R.layout.activity_lockscreen, null);

        conLayout = root.findViewById(R.id.lockscreen_layout);
        conAmountClickeable = root.findViewById(R.id.lockscreen_content_amount_clickeable);
        conAmount = root.findViewById(R.id.lockscreen_content_amount);
        conGift = root.findViewById(R.id.lockscreen_content_gift);

        imgGift = root.findViewById(R.id.img_gift);
        btnGift = root.findViewById(R.id.btn_gift);
        imgCampaign = root.findViewById(R.id.img_campaign);

        txtTime = root.findViewById(R.id.txt_time);
        txtDate = root.findViewById(R.id.txt_date);

        txtAmount = root.findViewById(R.id.txt_amount);
        sliCampaign = root.findViewById(R.id.sli_campaign);

        fabOptions = root.findViewById(R.id.fab_options);
        btnOptions = fabOptions.getMainFab();

        imgOptions = root.findViewById(R.id.img_options);
        imgCamera = root.findViewById(R.id.img_camera);

        setContentView(root);
    }

    private void setupSecurity() {
        AppLog.d(TAG, "Disabled lockscreen security.");
        try {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            // From API 16 a keyguard protected by PIN, pattern or password is left in place and
            // keyguardLock stays null; below API 16 isKeyguardSecure does not exist, so the lock
            // is always taken there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && keyguardManager.isKeyguardSecure()) {
                AppLog.d(TAG, "Keyguard is secured by credential, keeping it enabled.");
                return;
            }
            // These deprecated keyguard calls are what the class-level SuppressWarnings covers;
            // the lock object is kept because reenableKeyguard must be called on the same
            // instance.
            keyguardLock = keyguardManager.newKeyguardLock("keyguard");
            AppLog.d(TAG, "Disabled keyguard");
            keyguardLock.disableKeyguard();
        } catch (Exception ex) {
            AppLog.e(TAG, "Failed disabled security for after lockscreen activity.", ex);
            AppTracking.error("lockscreen_security_500", ex);
        }
    }

    /**
     * Both views start in colorTextHeader, which is white at this point; updateColors repaints
     * them once content arrives. The date string is computed once at setup.
     */
    private void setupDateTime() {
        // set time
        txtTime.setTextColor(colorTextHeader);
        // setup date
        Date date = new Date();
        String strDate = DateUtils.formatLong(date);
        AppAppearence.apply(this, txtDate, strDate, AppAppearence.FONT_NORMAL, colorTextHeader);
    }

    /**
     * Shows the cached balance at once, with UserBalance falling back to LockscreenLastBalance and
     * that to INITIAL_BALANCE, then refreshes the user and animates to the fetched value when it
     * differs. Example: a stored 12.5 and a fetched 14.0 animate from 12.5 to 14.0, and 14.0 is
     * saved as LockscreenLastBalance. currentBalance is set before the fetch, so a balance event
     * that arrives first animates from the cached value.
     */
    private void setupAmount() {
        // get last balance
        Double lastBalance = AppSession.getDouble(AppSession.Key.LockscreenLastBalance, AppConstants.User.INITIAL_BALANCE);
        // get balance
        final Double balance = AppSession.getDouble(AppSession.Key.UserBalance, lastBalance);
        // set balance
        currentBalance = balance;
        // set current amount
        AppAppearence.apply(this, txtAmount, NumberUtils.formatBalance(balance, NumberUtils.currencySymbolLocaleSimple()), 2, colorTextHeader);
        // refresh user
        UserService.shared.get(new ServiceCallback<User>() {

            @Override
            public void onResponse(Exception exception, User user) {
                // validate exception
                if (exception != null) {
                    AppLog.e(TAG, "There was an error fetching the user.", exception);
                    AppTracking.error("get_user_lockscreen_500", exception);
                    return;
                }
                // Only the exception is checked before user is read; a missing wallet is tracked
                // as an error, while a missing balance ends without any log.
                Wallet wallet = user.getWallet();
                if (wallet == null) {
                    AppLog.e(TAG, "There was an error on user wallet.", exception);
                    AppTracking.error("get_user_lockscreen_501", exception);
                    return;
                }
                Double newBalance = wallet.getBalance();
                if (newBalance == null) {
                    return;
                }
                // Equal balances leave the text unchanged and skip saving LockscreenLastBalance.
                if (balance.equals(newBalance)) {
                    return;
                }
                // Each frame is formatted through BalanceTextAnimation.parseValue, so the text
                // ends on the formatted newBalance.
                BalanceTextAnimation animation = new BalanceTextAnimation(txtAmount, balance, newBalance);
                animation.startAnimationWithDelay(1000, 3500);
                // store last balance
                AppSession.putDouble(AppSession.Key.LockscreenLastBalance, newBalance);
            }
        });
    }

    /**
     * The slider starts hidden until updateActions learns whether the content has a link or a lead
     * form.
     */
    private void setupActions() {
        // slider
        sliCampaign.setVisibility(View.GONE);
        // options menu
        fabOptions.setVisibility(View.VISIBLE);
        // The speed dial container stays visible so its menu items can appear, while its main
        // button is hidden because imgOptions triggers it.
        btnOptions.setVisibility(View.INVISIBLE);

        fabOptions.addOnMenuItemClickListener(new OptionsOnMenuItemClickListener());
        fabOptions.addOnStateChangeListener(new OptionsOnStateChangeListener());

        imgOptions.setOnClickListener(new OptionsOnClickListener());

        // The camera opens only when the overlay animation reports a swipe, not on a plain tap.
        imgCamera.setOverlayAnimationListener(new CameraOnClickListener(this));

        // amount
        conAmountClickeable.setOnClickListener(new WalletOnClickListener(this));
        // gift
        btnGift.setOnClickListener(new GiftOnClickListener(this));
        // close
        if (!AppSession.getBoolean(AppSession.Key.SettingLockscreenUnlockBySwipe, true)) {
            conLayout.setOnClickListener(new CloseOnClickListener(this));
        }
    }

    private void setupCampaign() {
        CampaignService.shared.get(new ServiceCallback<CampaignAdvertiser>() {
            @Override
            public void onResponse(Exception exception, CampaignAdvertiser item) {
                // validate item
                if (item == null || !item.has()) {
                    // A null item, or one whose has() is false, closes the page at once; the
                    // exception itself is not inspected, only the item.
                    finish();
                    return;
                }
                // All three fields are assigned before update(), which reads them; each method
                // that checks both campaign and story gives the campaign priority.
                campaignAdvertiser = item;
                campaign = item.getCampaign();
                story = item.getStory();
                // update campaign
                update();
            }
        });
    }

    /**
     * TYPE_KEYGUARD_DIALOG with SHOW_WHEN_LOCKED lets the window appear above the lock screen,
     * DISMISS_KEYGUARD asks the system to drop a keyguard without a credential while it shows, and
     * KEEP_SCREEN_ON keeps the display from timing out.
     */
    private void setupAttachedToWindow() {
        Window window = getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        int windowFlags;
        // From Lollipop, FLAG_LAYOUT_NO_LIMITS is added so the layout can extend under the system
        // bars; the other three flags are the same on both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            windowFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        } else {
            windowFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        window.addFlags(windowFlags);
    }

    /**
     * Colors are recomputed first because updateColors paints with them; updateImage only starts
     * the download and the later steps do not wait for it.
     */
    private void update() {
        // update colors
        updateColorText();
        // update image
        updateImage();
        // update colors
        updateColors();
        // update actions
        updateActions();
        // update menu
        updateOptions();
        // update gift
        updateGift();
    }

    /**
     * Hex strings from the campaign, or else the story, are parsed by ResourcesUtils with white as
     * the fallback resource; with neither loaded, both colors are plain white, as on first setup.
     */
    private void updateColorText() {

        if (campaign != null) {
            colorTextHeader = ResourcesUtils.getColorByHex(this, campaign.getColorTextHeader(), R.color.white);
            colorTextFooter = ResourcesUtils.getColorByHex(this, campaign.getColorTextFooter(), R.color.white);
        } else if (story != null) {
            colorTextHeader = ResourcesUtils.getColorByHex(this, story.getColorTextHeader(), R.color.white);
            colorTextFooter = ResourcesUtils.getColorByHex(this, story.getColorTextFooter(), R.color.white);
        } else {
            colorTextHeader = ResourcesUtils.getColor(this, R.color.white);
            colorTextFooter = ResourcesUtils.getColor(this, R.color.white);
        }
    }

    /**
     * Picks the campaign image over the story image and closes the page when neither exists. On a
     * download error or a null bitmap, a campaign, but not a story, is reported as not shown and
     * the page closes; on success the impression is tracked before the bitmap is set.
     */
    private void updateImage() {
        String imageURL;
        // setup image url
        if (campaign != null) {
            imageURL = campaign.getImage();
        } else if (story != null) {
            imageURL = story.getImage();
        } else {
            finish();
            return;
        }
        // load image
        ImageUtils.download(this, imageURL, new ImageUtils.ImageCallback() {

            @Override
            public void onImage(Throwable throwable, Bitmap bitmap) {
                // validate throwable
                if (throwable != null || bitmap == null) {
                    AppLog.e(TAG, "Error occurred when get the campaign image.", throwable);
                    AppTracking.error("campaign_image_500", throwable);
                    if (campaign != null) {
                        AppTracking.campaign(campaignAdvertiser, false);
                    }
                    finish();
                    return;
                }

                if (campaign != null) {
                    AppTracking.campaign(campaignAdvertiser, true);
                } else {
                    AppTracking.story();
                }

                imgCampaign.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Icons use the footer color at full opacity, while the camera overlay uses the same RGB at
     * alpha 51 of 255, about 20 percent. Example: a footer of 0xFF336699 gives an overlay of
     * 0x33336699.
     */
    private void updateColors() {
        int r = Color.red(colorTextFooter);
        int g = Color.green(colorTextFooter);
        int b = Color.blue(colorTextFooter);
        int color = Color.argb(51, r, g, b);
        // views
        txtTime.setTextColor(colorTextHeader);
        txtDate.setTextColor(colorTextHeader);
        // views color
        imgOptions.setColorFilter(colorTextFooter, PorterDuff.Mode.SRC_ATOP);
        imgCamera.setOverlayColor(color);
        imgCamera.setColorFilter(colorTextFooter, PorterDuff.Mode.SRC_ATOP);
    }

    private void updateColorInBackground(View view, int color) {
        Drawable drawable = view.getBackground();
        if (drawable == null) {
            return;
        }
        // validate drawable
        if (drawable instanceof ShapeDrawable) {
            Paint paint = ((ShapeDrawable) drawable).getPaint();
            paint.setColor(color);
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(color);
        }
        drawable.setAlpha(51);
    }

    /**
     * Starts from currentBalance, or from the stored last balance when that is null, and reads the
     * new value from UserBalance with 0 as default. Only a rise animates: 10.0 to 12.0 animates,
     * while 12.0 to 9.0 writes 9.0 straight into the text. In both cases currentBalance and
     * LockscreenLastBalance end at the new value.
     */
    private void updateAmounts() {
        final Double oldBalance = currentBalance != null ? currentBalance : AppSession.getDouble(AppSession.Key.LockscreenLastBalance, AppConstants.User.INITIAL_BALANCE);
        final Double newBalance = AppSession.getDouble(AppSession.Key.UserBalance, 0d);
        // validate balance
        if (oldBalance.compareTo(newBalance) < 0) {
            BalanceTextAnimation animation = new BalanceTextAnimation(txtAmount, oldBalance, newBalance);
            animation.startAnimationWithDelay(50, 3500);
        } else {
            txtAmount.setText(NumberUtils.formatBalance(newBalance, NumberUtils.currencySymbolLocaleSimple()));
        }
        currentBalance = newBalance;
        AppSession.putDouble(AppSession.Key.LockscreenLastBalance, newBalance);
    }

    /**
     * A lead campaign always gets the slider, which opens the lead form; other content gets it
     * only when it has a URL, opened in a web page with its title and, for campaigns, the code.
     * Example: a story without a URL hides and disables the slider, while a non-lead campaign with
     * a URL shows it.
     */
    private void updateActions() {
        boolean isCampaignAsNewsletter = campaign != null;
        // campaign.getType() is only reached when campaign is non-null, because the &&
        // short-circuits.
        boolean isCampaignAsLead = isCampaignAsNewsletter && Campaign.Type.LEAD.equals(this.campaign.getType());
        String sliderTitle = null;
        String actionTitle = null;
        String actionCode = null;
        String actionLink = null;

        if (isCampaignAsNewsletter) {
            sliderTitle = campaign.getSliderTitle();
            actionTitle = campaign.getBestTitle();
            actionCode = campaign.getCode();
            actionLink = campaign.getUrl();
        } else if (story != null) {
            sliderTitle = story.getSliderTitle();
            actionTitle = story.getTitle();
            actionLink = story.getUrl();
        }
        // validate items
        if (!isCampaignAsLead && actionLink == null) {
            // Disabling as well as hiding keeps the slider's finish listener from firing for
            // content that has nowhere to go.
            sliCampaign.setVisibility(View.GONE);
            sliCampaign.setEnabled(false);
        } else {
            sliCampaign.setText(AppAppearence.toHtml(sliderTitle));
            sliCampaign.setVisibility(View.VISIBLE);
            sliCampaign.setEnabled(true);
            // bind
            if (isCampaignAsLead) {
                // A story never reaches this branch, so actionCode stays null in its web launch.
                sliCampaign.setOnFinishListener(new OpenCampaignLeadUSlideOnFinishListener(this, campaign));
            } else {
                sliCampaign.setOnFinishListener(new OpenCampaignURLUSlideOnFinishListener(this, actionTitle, actionLink, actionCode));
            }
        }
    }

    /**
     * A fresh menu is built each time so items can drop out: save and share always appear, while
     * dislike and like appear only until the current campaign is rated. The rating callbacks call
     * this again, which removes both buttons; order values 1 to 4 fix their positions.
     */
    private void updateOptions() {
        FabSpeedDialMenu builder = new FabSpeedDialMenu(this);
        MenuItem item;
        item = builder.add(Menu.NONE, R.id.menu_lockscreen_save, 1, "");
        item.setIcon(R.drawable.ic_lockscreen_save);
        item = builder.add(Menu.NONE, R.id.menu_lockscreen_share, 2, "");
        item.setIcon(R.drawable.ic_lockscreen_share);
        if (!AppSession.isCurrentCampaignLiked()) {
            item = builder.add(Menu.NONE, R.id.menu_lockscreen_dislike, 3, "");
            item.setIcon(R.drawable.ic_lockscreen_dislike);
            item = builder.add(Menu.NONE, R.id.menu_lockscreen_like, 4, "");
            item.setIcon(R.drawable.ic_lockscreen_like);
        }
        fabOptions.setMenu(builder);
    }

    /**
     * GiftService is asked only when it reports a gift; a null item leaves conGift untouched.
     */
    private void updateGift() {
        if (!GiftService.shared.has()) {
            return;
        }
        GiftService.shared.get(new ServiceCallback<Gift>() {
            @Override
            public void onResponse(Exception exception, Gift item) {
                if (item == null) {
                    return;
                }
                updateGift(item);
            }
        });
    }

    /**
     * Chooses the looping chest or gift animation by type, then enables the button and shows the
     * container; the click handler later swaps in the matching opening animation.
     */
    private void updateGift(Gift item) {
        gift = item;
        imgGift.loop(true);
        if (Gift.Type.COIN_CHEST.equals(item.getType())) {
            imgGift.setAnimation("animations/luckyChestLoop.json");
        } else {
            imgGift.setAnimation("animations/luckyGiftLoop.json");
        }
        imgGift.playAnimation();
        btnGift.setEnabled(true);
        btnGift.setClickable(true);
        conGift.setVisibility(View.VISIBLE);
    }

    /**
     * Non-sticky immersive mode hides the navigation and status bars until the user swipes from an
     * edge, and LAYOUT_STABLE keeps the layout from shifting when they reappear.
     */
    private void hideNavigationButtons() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);

    }

    /**
     * Re-enables the keyguard only if setupSecurity disabled it and a keyguard service exists; any
     * exception is only logged as a warning.
     */
    private void releaseSecurity() {
        try {
            // get Keyguard Manager
            if (getSystemService(KEYGUARD_SERVICE) != null) {
                if (keyguardLock == null) {
                    return;
                }
                // re-enable keyguard
                AppLog.d(TAG, "Release lockscreen security.");
                keyguardLock.reenableKeyguard();
            }
        } catch (Exception exception) {
            AppLog.w(TAG, "Release lockscreen security. Keyguard reenable not found.");
        } finally {
            // Cleared even when reenableKeyguard throws, so a second call, such as the timer's
            // followed by onStop's, does nothing.
            keyguardLock = null;
        }
    }

    /**
     * Reports a click for a campaign or a view for a story when the slider completes; failures are
     * only logged, and the launch that follows goes ahead regardless.
     */
    private void trackingAdvertiser() {
        if (campaign != null) {
            CampaignService.shared.click(campaign.getId(), new ServiceCallback<Boolean>() {
                public void onResponse(Exception exception, Boolean item) {
                    // validate exception
                    if (exception != null) {
                        AppLog.w("LockscreenActivity", "Unable to tracking campaign click.", exception);
                    }
                }
            });
        } else if (story != null) {
            CampaignService.shared.viewed(story.getId(), new ServiceCallback<Boolean>() {
                public void onResponse(Exception exception, Boolean item) {
                    // validate exception
                    if (exception != null) {
                        AppLog.w("LockscreenActivity", "Unable to tracking story viewed.", exception);
                    }
                }
            });
        }
    }

    /**
     * Cancelling here means a timer does not keep running after the page closes through finish,
     * whichever handler called it.
     */
    @Override
    public void finish() {
        cancelTimer();
        super.finish();
    }

    /**
     * Any running timer is cancelled first, so each call restarts the full 25 s instead of
     * stacking timers.
     */
    private void updateTimer() {
        if (!COUNT_DOWN_TIMER_ENABLED) {
            return;
        }
        cancelTimer();

        countDownTimer = new CountDownTimer(COUNT_DOWN_TIMER_FINISH_TIME, COUNT_DOWN_TIMER_INTERVAL) {
            public void onTick(long millisUntilFinished) {
            }

            // On expiry the keyguard is re-enabled before closing, then the whole task is
            // finished; if finishAffinity throws, a plain finish is used instead.
            public void onFinish() {
                releaseSecurity();
                try {
                    finishAffinity();
                } catch (Exception e) {
                    finish();
                }
            }
        };

        countDownTimer.start();
    }

    /**
     * Nulling the field means repeated calls do nothing and updateTimer starts from a clean state.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void updateBlurs() {
    }

    /**
     * Animates between two balances as floats and formats every frame the same way as the static
     * balance text, so the moving and final texts match.
     */
    public class BalanceTextAnimation extends NumberTextAnimation {
        public BalanceTextAnimation(TextView textView, Double start, Double end) {
            super(textView, start.floatValue(), end.floatValue());
        }

        protected CharSequence parseValue(float value) {
            return NumberUtils.formatBalance(Double.valueOf(value), NumberUtils.currencySymbolLocaleSimple());
        }
    }

    /**
     * imgOptions is the visible options button: it restarts the countdown and toggles the speed
     * dial by clicking its hidden main button.
     */
    private class OptionsOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            AppTracking.event("lockscreen", "button_settings");
            // refresh
            updateTimer();
            // toggle menu
            btnOptions.performClick();
        }
    }

    /**
     * Turns imgOptions to 360 when the menu opens and back to 0 when it closes, which reads as a
     * spin while leaving the icon looking the same at rest.
     */
    private class OptionsOnStateChangeListener implements FabSpeedDial.OnStateChangeListener {
        public void onStateChange(boolean isMenuOpen) {
            float angle = isMenuOpen ? 360 : 0;
            ViewUtils.rotate(imgOptions, angle, 500);
        }
    }

    /**
     * Known items run their action and then restart the countdown; an unknown id returns without
     * touching the timer.
     */
    private class OptionsOnMenuItemClickListener implements FabSpeedDial.OnMenuItemClickListener {
        public void onMenuItemClick(ImageView fabImageView, @Nullable TextView textView, int itemId) {
            // validate item
            switch (itemId) {
                case R.id.menu_lockscreen_save: {
                    save();
                    break;
                }
                case R.id.menu_lockscreen_share: {
                    share();
                    break;
                }
                case R.id.menu_lockscreen_dislike: {
                    dislike();
                    break;
                }
                case R.id.menu_lockscreen_like: {
                    like();
                    break;
                }
                default:
                    return;
            }
            // refresh
            updateTimer();
        }

        /**
         * Captures what imgCampaign currently draws and sets it as the device wallpaper, so it
         * works for stories too; any exception shows the generic error bar instead of the success
         * one.
         */
        protected void save() {
            try {
                WallpaperManager manager = WallpaperManager.getInstance(LockscreenActivity.this);
                Bitmap bitmap = ImageUtils.getBitmapFromView(imgCampaign);
                manager.setBitmap(bitmap);
                notificate(R.string.campaigns_saved_success);
            } catch (Exception ex) {
                AppLog.e(TAG, "Error occurred when save campaign", ex);
                notificate(R.string.dialog_error_subtitle_generic);
            }
        }

        private void share() {
            // As with like and dislike, only a campaign is shared: a story or a campaign not yet
            // loaded has none.
            if (campaign == null) {
                return;
            }
            // The layout stays disabled until the share callback fires, so repeated taps cannot
            // start a second share.
            ViewUtils.disabled(conLayout);
            Bitmap bitmap = ImageUtils.getBitmapFromView(imgCampaign);
            AppShare.ShareCallback callback = new AppShare.ShareCallback() {
                @Override
                public void onComplete() {
                    ViewUtils.enabled(conLayout);
                    AppTracking.share(campaign.getId().toString(), campaign.getTitle(), "lockscreen", "unknown");
                    notificate(R.string.campaigns_share_success);
                }

                @Override
                public void onError(Exception exception, boolean action) {
                    ViewUtils.enabled(conLayout);
                    // An error with action true gets no log and no message; only errors with
                    // action false are reported to the user.
                    if (!action) {
                        AppLog.e(TAG, "Error occurred when share campaign", exception);
                        notificate(R.string.dialog_error_subtitle_generic);
                    }
                }
            };
            AppShare.share(LockscreenActivity.this, campaign, bitmap, callback);
        }

        private void dislike() {
            if (campaign == null) {
                return;
            }
            // On success the campaign is marked rated, which hides like and dislike when the menu
            // is rebuilt, and the service is asked to refill its campaign stack.
            CampaignService.shared.dislike(campaign.getId(), new ServiceCallback<Boolean>() {
                @Override
                public void onResponse(Exception exception, Boolean item) {
                    // validate exception
                    if (exception != null) {
                        AppLog.e(TAG, "Error occurred when dislike campaign", exception);
                        AppTracking.error("dislike_campaign_500", exception);
                        notificate(R.string.dialog_error_subtitle_generic);
                        return;
                    }
                    // show success
                    notificate(R.string.campaigns_liked_success);
                    // mark current campaign as rated
                    AppSession.markCurrentCampaignLike();
                    // fill campaigns
                    CampaignService.shared.fillStack(true);
                    // setup options
                    updateOptions();
                }
            });
        }

        private void like() {
            if (campaign == null) {
                return;
            }

            // An exception and a false result both count as failure; on success the campaign is
            // marked rated and the menu is rebuilt without the rating items, but unlike dislike
            // the campaign stack is not refilled.
            CampaignService.shared.like(campaign.getId(), new ServiceCallback<Boolean>() {

                @Override
                public void onResponse(Exception exception, Boolean item) {
                    // validate exception
                    if (exception != null || !item) {
                        AppLog.e(TAG, "Error occurred when like campaign", exception);
                        AppTracking.error("like_campaign_500", exception);
                        notificate(R.string.dialog_error_subtitle_generic);
                        return;
                    }
                    // show success
                    notificate(R.string.campaigns_liked_success);
                    // mark current campaign as rated
                    AppSession.markCurrentCampaignLike();
                    // setup options
                    updateOptions();
                }
            });
        }

        /**
         * Builds a floating, auto-dismissing bar on conLayout in the primary color, posted through
         * AsyncUtils.delay like the balance update.
         */
        private void notificate(@StringRes final int messageRes) {
            AsyncUtils.delay(new Runnable() {
                @Override
                public void run() {
                    int colorPrimary = ResourcesUtils.getColor(LockscreenActivity.this, R.color.colorPrimary);
                    CafeBarTheme theme = CafeBarTheme.Custom(colorPrimary);
                    CafeBar.Builder builder = CafeBar.builder(LockscreenActivity.this)
                            .to(conLayout)
                            .theme(theme)
                            .autoDismiss(true)
                            .floating(true)
                            .duration(3000)
                            .maxLines(5)
                            .typeface("helveticaneue_regular.ttf", "helveticaneue_bold.ttf")
                            .fitSystemWindow()
                            .content(messageRes);
                    CafeBar cafeBar = builder.build();
                    View rootView = cafeBar.getView();
                    View parent = (View) rootView.getParent();
                    // The bar's grandparent gets a transparent background and its own view the
                    // primary color, so only the bar itself shows as colored.
                    ViewUtils.setBackgroundColor(LockscreenActivity.this, (View) parent.getParent(), R.color.transparent);
                    ViewUtils.setBackgroundColor(LockscreenActivity.this, rootView, R.color.colorPrimary);
                    // show
                    cafeBar.show();
                }
            });
        }
    }

    /**
     * Static and holds the activity explicitly. It launches whichever activity resolves the app's
     * START action; if nothing resolves, resolveInfo is null, and the exception this raises is
     * caught and logged in onClick.
     */
    private static class WalletOnClickListener implements View.OnClickListener {

        protected LockscreenActivity activity;

        public WalletOnClickListener(LockscreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                AppTracking.event("lockscreen", "button_wallet");
                activity.cancelTimer();
                activity.startActivity(createIntent());
            } catch (Exception ex) {
                AppLog.e("LockscreenActivity", "Unable to launch intent.", ex);
            }
        }

        /**
         * The resolved component is set explicitly, and NEW_TASK with CLEAR_TOP reuses an existing
         * instance of that activity in its task, dropping any activities above it.
         */
        protected Intent createIntent() {
            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(new Intent("com.ixbevio.action.START"), 0);
            Intent intent = new Intent();
            ComponentName component = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        }
    }

    /**
     * Resolves the secure still-image camera action, the one camera apps offer for use over the
     * lock screen, and launches it the same way as the wallet.
     */
    private static final class CameraOnClickListener implements OverlayImageView.OverlayAnimationListener {

        private LockscreenActivity activity;

        public CameraOnClickListener(LockscreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onOverlayAnimationCancelled() {

        }

        @Override
        public void onOverlayAnimationFinished(boolean swiped) {
            // An overlay animation that ended without a swipe does nothing.
            if (!swiped) {
                return;
            }

            try {
                AppTracking.event("lockscreen", "button_camera");
                activity.cancelTimer();
                activity.startActivity(createIntent());
            } catch (Exception ex) {
                AppLog.e("LockscreenActivity", "Unable to launch intent.", ex);
            }
        }

        protected Intent createIntent() {
            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(new Intent(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE), 0);
            Intent intent = new Intent();
            ComponentName component = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        }

        @Override
        public void onOverlayAnimationStarted() {

        }
    }

    /**
     * Uses only the activity field it inherits from WalletOnClickListener; the click closes the
     * page and never launches anything.
     */
    private static final class CloseOnClickListener extends WalletOnClickListener {

        public CloseOnClickListener(LockscreenActivity activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * Fires when the slider is completed: it stops the timer, reports the click or view, and opens
     * the start activity with extras naming the web fragment and carrying the title, code and URL,
     * of which title and code may be null.
     */
    private static final class OpenCampaignURLUSlideOnFinishListener implements SlideView.OnFinishListener {

        protected LockscreenActivity activity;
        protected String title;
        protected String code;
        protected String url;

        public OpenCampaignURLUSlideOnFinishListener(LockscreenActivity activity, String title, String url, String code) {
            this.activity = activity;
            this.title = title;
            this.code = code;
            this.url = url;
        }

        /**
         * Tracking comes before startActivity, so the report is sent even if the launch then fails
         * and is only logged.
         */
        @Override
        public void onFinish() {
            try {
                activity.cancelTimer();
                activity.trackingAdvertiser();
                activity.startActivity(createIntent());
            } catch (Exception ex) {
                AppLog.e("LockscreenActivity", "Unable to launch intent.", ex);
            }
        }

        protected Intent createIntent() {
            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(new Intent("com.ixbevio.action.START"), 0);
            Intent intent = new Intent();
            ComponentName component = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_SHOW_FRAGMENT_CLASS", WebFragment.class.getName());
            intent.putExtra("EXTRA_SHOW_FRAGMENT_RELATED_MENU", -1);
            intent.putExtra("EXTRA_TITLE_FOR_WEB", this.title);
            intent.putExtra("EXTRA_CODE_FOR_WEB", this.code);
            intent.putExtra("EXTRA_URL_FOR_WEB", this.url);
            return intent;
        }
    }

    /**
     * Same launch path as the URL slider, but the extras name the lead fragment and carry the
     * campaign object itself, which putExtra accepts only as Serializable or Parcelable.
     */
    private static final class OpenCampaignLeadUSlideOnFinishListener implements SlideView.OnFinishListener {

        protected LockscreenActivity activity;
        protected Campaign campaign;
        protected String url;
        protected String code;

        public OpenCampaignLeadUSlideOnFinishListener(LockscreenActivity activity, Campaign campaign) {
            this.activity = activity;
            this.campaign = campaign;
        }

        @Override
        public void onFinish() {
            try {
                activity.cancelTimer();
                activity.trackingAdvertiser();
                activity.startActivity(createIntent());
            } catch (Exception ex) {
                AppLog.e("LockscreenActivity", "Unable to launch intent.", ex);
            }
        }

        protected Intent createIntent() {
            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(new Intent("com.ixbevio.action.START"), 0);
            Intent intent = new Intent();
            ComponentName component = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_SHOW_FRAGMENT_CLASS", CampaignLeadFragment.class.getName());
            intent.putExtra("EXTRA_SHOW_FRAGMENT_RELATED_MENU", -1);
            intent.putExtra("EXTRA_CAMPAIGN", campaign);
            return intent;
        }
    }

    /**
     * Not static, because it reads imgGift and gift from the activity. It plays the opening
     * animation that matches the gift type, stores 5 under a session key made of
     * GiftCurrentViewsCount, a dot and the gift id, and after AsyncUtils.delay(500) stops the
     * timer and opens the gift screen.
     */
    private class GiftOnClickListener implements View.OnClickListener {

        protected LockscreenActivity activity;

        public GiftOnClickListener(LockscreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View v) {
            try {
                AppTracking.event("lockscreen", "button_gift");
                imgGift.loop(false);
                if (Gift.Type.COIN_CHEST.equals(gift.getType())) {
                    imgGift.setAnimation("animations/luckyChestOpen.json");
                } else {
                    imgGift.setAnimation("animations/luckyGiftOpen.json");
                }
                imgGift.playAnimation();
                // The key carries the gift id, so each gift keeps its own count in the session.
                AppSession.putInt(AppSession.Key.GiftCurrentViewsCount + "." + gift.getId(), 5);
                AsyncUtils.delay(500, new Runnable() {
                    @Override
                    public void run() {
                        activity.cancelTimer();
                        activity.startActivity(createIntent());
                    }
                });
            } catch (Exception ex) {
                AppLog.e("LockscreenActivity", "Unable to launch intent.", ex);
            }
        }

        /**
         * Same explicit launch as the wallet, with extras naming the gift fragment and -1 as the
         * related menu.
         */
        protected Intent createIntent() {
            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(new Intent("com.ixbevio.action.START"), 0);
            Intent intent = new Intent();
            ComponentName component = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_SHOW_FRAGMENT_CLASS", GiftFragment.class.getName());
            intent.putExtra("EXTRA_SHOW_FRAGMENT_RELATED_MENU", -1);
            return intent;
        }
    }
}

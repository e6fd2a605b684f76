package com.ixbevio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.models.children.Level;
import com.ixbevio.models.children.User;
import com.ixbevio.ui.animations.children.AmountTextAnimation;
import com.ixbevio.ui.animations.children.ProgressBarAnimation;
import com.ixbevio.utils.AsyncUtils;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

/**
 * Hub showing a user's level, balance, experience bar and avatar. It inflates its layout into
 * itself and stays empty until setUser is called.
 */
public class ProfileHubView extends RelativeLayout {
    
    /** Class name used for debug */
    private static final String TAG = "ProfileHubView";
    
    /** Hub views */
    private RelativeLayout conLevel, conBalance, conExperience;
    private LinearLayout conBars;
    private RelativeLayout conHub;
    /** Profile texts */
    private TextView txtBalance, txtExperience;
    /** Level text */
    private TextSwitcher txtLevel;
    /** Experience bar */
    private ProgressBar barExperience;
    /** Profile image */
    private ImageView imgProfile;
    /** User that belongs to this profile hub */
    private User user;
    /** Display options */
    private boolean compress = false, showProfileImage = false, showExperience = true, showBalance = true;
    
    public ProfileHubView(final Context context) {
        this(context, null);
    }
    
    public ProfileHubView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ProfileHubView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    /**
     * Order matters: prepare looks up the child views, and both initUser and initViews use them.
     * In the layout editor nothing is inflated, so every view field stays null.
     */
    protected void init(final Context context, AttributeSet attrs) {
        // If in edit mode, return.
        if (isInEditMode()) {
            return;
        }
        // Inflate layout
        LayoutInflater.from(context).inflate(R.layout.view_profile_hub, this);
        prepare(context, attrs);
        initUser(context);
        initViews();
    }
    
    protected void prepare(final Context context, final AttributeSet attrs) {
        // Prepare attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProfileHubView);
        try {
            // Attributes are read by position, so these indices must follow the order of the
            // ProfileHubView styleable array: 0 compress, 1 balance, 2 experience, 3 profile
            // image.
            this.compress = a.getBoolean(0, false);
            this.showProfileImage = a.getBoolean(3, false);
            this.showExperience = a.getBoolean(2, true);
            this.showBalance = a.getBoolean(1, true);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            a.recycle();
        }
        
        this.conHub = findViewById(R.id.hub);
        this.conLevel = findViewById(R.id.con_profile_level);
        this.txtLevel = findViewById(R.id.txt_profile_level);
        this.conBars = findViewById(R.id.con_profile_bars);
        this.conBalance = findViewById(R.id.con_profile_balance);
        this.txtBalance = findViewById(R.id.txt_profile_balance);
        this.conExperience = findViewById(R.id.con_profile_experience);
        this.barExperience = findViewById(R.id.bar_profile_experience);
        this.txtExperience = findViewById(R.id.txt_profile_experience);
        this.imgProfile = findViewById(R.id.img_profile_profile);
    }
    
    protected void initUser(final Context context) {
        // Apply settings to profile picture
        this.imgProfile.setImageBitmap(ImageUtils.toCircularBitmap(ImageUtils.getBitmapFromView(this.imgProfile)));
        
        // Balance and experience texts
        AppAppearence.apply(context, this.txtBalance, Typeface.BOLD);
        AppAppearence.apply(context, this.txtExperience, Typeface.BOLD);
        // Initialize Level text
        this.txtLevel.setFactory(new ProfileHubViewFactory());
        this.txtLevel.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        this.txtLevel.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        
        // If we have an user, update the view
        if (this.user != null) {
            update();
        }
    }
    
    /**
     * Initilize the view according to parameters set to this view.
     */
    protected void initViews() {
        // Compress if it is needed.
        if (this.compress) {
            compressHub();
        }
        // Show or hide the profile picture
        toggleProfilePicture(this.showProfileImage);
        // Show or hide the experience
        toggleExperience(this.showExperience);
        // Show or hide the balance
        toggleBalance(this.showBalance);
    }
    
    /**
     * Common method that update the view for values on the {@link #user} object.
     */
    protected void update() {
        // Update components values
        updateUser();
        // Requires a non-null user with a level and a wallet. Both steps dereference it.
        updateImage();
    }
    
    /**
     * Update just the profile data, only from {@link #user} object.
     */
    protected void updateUser() {
        // Text and bar both animate up from zero. A goal of 0 makes the percentage float division
        // give Infinity or NaN. With 30 of 120 the bar targets 25.
        final Context context = getContext();
        // Level values
        final Level userLevel = this.user.getLevel();
        final Long experience = userLevel.getExperience();
        final Long necessary = userLevel.getGoal();
        
        // Set level
        this.txtLevel.setText(this.user.getLevel().toString());
        this.txtBalance.setText(AppAppearence.highlight(context, NumberUtils.formatBalance(this.user.getWallet().getBalance())));
        //noinspection UnnecessaryBoxing
        this.txtExperience.setText(AppAppearence.highlight(context, NumberUtils.formatExperience(Float.valueOf(experience).longValue(), necessary)));
        
        // Parse experience text
        new ExperienceTextAnimation(this.txtExperience, 0L, experience, necessary).startAnimationWithDelay(50, 2000);
        // Parse experience percentage
        new ProgressBarAnimation(this.barExperience, 0, 100f * experience / necessary).startAnimationWithDelay(100, 1000);
    }
    
    /**
     * Download the user avatar and show it as a circular image.
     */
    protected void updateImage() {
        final Context context = getContext();
        ImageUtils.download(context, this.user.getAvatar(), new ImageUtils.ImageCallback() {
            @Override
            public void onImage(final Throwable throwable, final Bitmap bitmap) {
                // A null bitmap with no error is logged too. In both cases the image already shown
                // is kept.
                if (throwable != null || bitmap == null) {
                    AppLog.e(TAG, "Error occurred when get the user avatar.", throwable);
                    return;
                }
                imgProfile.setImageBitmap(ImageUtils.toCircularBitmap(bitmap));
            }
        });
    }
    
    /**
     * @return User that belongs to this profile hub
     */
    public User getUser() {
        return this.user;
    }
    
    /**
     * @param user User that belongs to this profile hub
     */
    public void setUser(final User user) {
        // A null user throws in update, because updateUser reads its level.
        this.user = user;
        update();
    }
    
    /**
     * Changes the balance texts
     * 
     * @param from From old balance, from where should start the animation
     * @param to New balance
     */
    public void setBalance(final double from, final double to) {
        // The model takes the new balance at once, but the text animates from the caller's from
        // value, not from the balance stored before.
        this.user.getWallet().setBalance(to);
        new BalanceTextAnimation(this.txtBalance, from, to).startAnimationWithDelay(50, 2000);
    }
    
    /**
     * Adds experience to profile
     * 
     * @param experience Experience to be added
     * @return If experience added made the user level up, returns <b>true</b>, otherwise return <b>false</b>
     */
    public boolean addExperience(long experience) {
        // Old experience and goal are copied into primitives before the add. The later reads go
        // through the same userLevel reference and are expected to show the values after the add.
        final Level userLevel = this.user.getLevel();
        long userExperience = userLevel.getExperience();
        long userGoal = userLevel.getGoal();
        
        boolean result = this.user.addExperience(experience);
        long startAnimation = 100;
        long endAnimation = 1500;
        
        // Make the level up animation if happen
        if (result) {
            // Make level up animation
            new ExperienceTextAnimation(this.txtExperience, userExperience, userGoal, userGoal).startAnimationWithDelay(startAnimation, endAnimation);
            new ProgressBarAnimation(this.barExperience, 100f * userExperience / userGoal, 100f).startAnimationWithDelay(startAnimation, endAnimation);
            // Increase the level text
            showLevelUp(endAnimation);
            
            // Update the point to start the normal update animation
            userExperience = 0;
            // Second phase delay becomes 100 + 1500 = 1600 ms, so it starts when the fill ends.
            startAnimation += endAnimation;
        }
        // Add experience to where is
        new ExperienceTextAnimation(this.txtExperience, userExperience, userLevel.getExperience(), userLevel.getGoal()).startAnimationWithDelay(startAnimation, endAnimation);
        // Without a level up this is the only phase, from the old experience to the new one within
        // the same goal.
        new ProgressBarAnimation(this.barExperience, 100f * userExperience / userLevel.getGoal(), 100f * userLevel.getExperience() / userLevel.getGoal()).startAnimationWithDelay(startAnimation, endAnimation);
        
        return result;
    }
    
    /**
     * Alerts that user leveled up.
     *
     * @param delay Delay to change the level text
     */
    public void showLevelUp(long delay) {
        // Increase the level text
        AsyncUtils.delay(delay, new Runnable() {
            @Override
            public void run() {
                // The user's level is read when the delay ends, not when it was scheduled.
                txtLevel.setText(user.getLevel().toString());
            }
        });
    }
    
    /**
     * Removes the padding on the hub
     */
    private void compressHub() {
        // Only the hub's padding is removed, and nothing here restores it.
        this.conHub.setPadding(0, 0, 0, 0);
    }
    
    /**
     * Change the visibility of the profie picture.
     *
     * @param show If this view should be hidden or visible
     */
    public void toggleProfilePicture(final boolean show) {
        // Get bars layout params
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.conBars.getLayoutParams();
        // Set views visibility
        ViewUtils.visible(show, this.conLevel, this.imgProfile);
        // Set views margins
        params.setMargins(show ? ResourcesUtils.getDimensionOffset(getContext(), R.dimen.hub_content_spacing) : 0, params.topMargin, params.rightMargin, params.bottomMargin);
        // Apply parameters
        this.conBars.setLayoutParams(params);
    }
    
    /**
     * Change the visibility of the experience.
     *
     * @param show If this view should be hidden or visible
     */
    public void toggleExperience(final boolean show) {
        // Kept, so the balance's margin follows it.
        this.showExperience = show;
        // Get experience layout params
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.conExperience.getLayoutParams();
        // Set experience visibility
        ViewUtils.visible(show, this.conExperience, this.barExperience, this.txtExperience);
        // Set experience margins
        params.setMargins(params.leftMargin, params.topMargin, show && this.showBalance ? ResourcesUtils.getDimensionOffset(getContext(), R.dimen.hub_content_spacing) : 0, params.bottomMargin);
        // Apply parameters
        this.conExperience.setLayoutParams(params);
    }
    
    /**
     * Change the visibility of the balance.
     *
     * @param show If this view should be hidden or visible
     */
    public void toggleBalance(final boolean show) {
        // Kept, so the experience's margin follows it.
        this.showBalance = show;
        // Get balance layout params
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.conBalance.getLayoutParams();
        // Set balance visibility
        ViewUtils.visible(show, this.conBalance, this.txtBalance);
        // Set balance margins
        params.setMargins(show && this.showExperience ? ResourcesUtils.getDimensionOffset(getContext(), R.dimen.hub_content_spacing) : 0, params.topMargin, params.rightMargin, params.bottomMargin);
        // Apply parameters
        this.conBalance.setLayoutParams(params);
    }
    
    /**
     * Class to create the text view factory for level
     */
    private final class ProfileHubViewFactory implements ViewSwitcher.ViewFactory {
        /**
         * Called by the TextSwitcher for each of the two text views it swaps between, so both
         * share the same look.
         */
        @Override
        public View makeView() {
            final Context context = getContext();
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            textView.setTextAppearance(context, R.style.AppTheme_Text_XXSmall);
            // Apply look
            AppAppearence.apply(context, textView, Typeface.BOLD, ResourcesUtils.getColor(context, R.color.orange));
            return textView;
        }
    }
    
    /**
     * Class to handle the experience animation
     */
    private static final class ExperienceTextAnimation extends AmountTextAnimation {
        
        /** Necessary value to level up */
        private Long necesary;
        
        /**
         * Creates a new experience animation
         * @param oldExperience Current experience
         * @param experience Experiece to show
         * @param necesary Necessary experience to level up
         */
        public ExperienceTextAnimation(final TextView textView, final Long oldExperience, final Long experience, final Long necesary) {
            // Values are widened to double for the base animation. necesary is kept only for
            // formatting each frame.
            super(textView, oldExperience.doubleValue(), experience.doubleValue());
            this.necesary = necesary;
        }
        
        @Override
        protected CharSequence parseValue(float value) {
            // Frames are truncated, so 49.9 shows as 49.
            return AppAppearence.highlight(this.textView.getContext(), NumberUtils.formatExperience((long)value, this.necesary));
        }
    }
    
    /**
     * Class to handle the balance animation
     */
    private static final class BalanceTextAnimation extends AmountTextAnimation {
    
        /**
         * Creates a new balance animation
         *
         * @param balance Current balance
         * @param newBalance New balance
         */
        public BalanceTextAnimation(final TextView textView, final Double balance, final Double newBalance) {
            super(textView, balance, newBalance);
        }
    
        @Override
        protected CharSequence parseValue(float value) {
            // The animated float is widened to a Double before formatting.
            return AppAppearence.highlight(this.textView.getContext(), NumberUtils.formatBalance((double) value));
        }
    
    }
    
}

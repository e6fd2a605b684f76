package com.ixbevio.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.jinatonic.confetti.ConfettiManager;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.models.children.Level;
import com.ixbevio.models.children.User;
import com.ixbevio.utils.AsyncUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

/**
 * Full overlay shown on level up with title, message, a Lottie star and confetti. A tap dismisses
 * it.
 */
public class ProfileLevelUpView extends RelativeLayout {
    
    /** Views for the level UP */
    private TextView txtTitle, txtMessage;
    /** Animated views */
    private LottieAnimationView viewStar;
    
    /**
     * Confetti animation manager for level up.
     * It is transient because can have only a valid value when level up.
     */
    private transient ConfettiManager confettiManager;
    
    public ProfileLevelUpView(final Context context) {
        this(context, null);
    }
    
    public ProfileLevelUpView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ProfileLevelUpView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    /**
     * In the layout editor nothing is inflated and the view fields stay null.
     */
    protected void init(final Context context, final AttributeSet attrs) {
        // If in edit mode, return.
        if (isInEditMode()) {
            return;
        }
        // Inflate this view
        LayoutInflater.from(context).inflate(R.layout.view_profile_level_up, this);
        prepare();
        // The overload that takes only a context sets the title and message texts. It must run
        // after prepare has found those views.
        init(context);
    }
    
    protected void prepare() {
        this.txtTitle = findViewById(R.id.txt_title);
        this.txtMessage = findViewById(R.id.txt_message);
        this.viewStar = findViewById(R.id.view_star);
    }
    
    protected void init(final Context context) {
        AppAppearence.apply(context, this.txtTitle, ResourcesUtils.getStringHtml(context, R.string.game_level_up_title), Typeface.BOLD);
        AppAppearence.apply(context, this.txtMessage, ResourcesUtils.getStringHtml(context, R.string.game_level_up_message), Typeface.NORMAL);
    }
    
    /**
     * Public call to make the level up alert.
     * @param user User to change the level.
     */
    public void levelUp(final User user) {
        // Change view
        ViewUtils.toggleFade(this, true, false, 750);
        // Show texts
        AsyncUtils.delay(1000, new Runnable() {
            @Override
            public void run() {
                // Show confetti if necessary
                if (confettiManager == null) {
                    confettiManager = ViewUtils.confettiNormal(getContext(), ProfileLevelUpView.this);
                }
                confettiManager.animate();
                // Load star animation
                viewStar.setAnimation(getAnimationForLevel(user.getLevel()));
                // Progress is reset so a replay starts from the first frame.
                viewStar.setProgress(0f);
                viewStar.playAnimation();
                
                // Set listener to detect the user interaction, to hide level alert
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Remove listener
                        setOnClickListener(null);
                        // Stop the confetti
                        confettiManager.terminate();
                        confettiManager = null;
                        // Stop star animation
                        viewStar.setProgress(0f);
                        viewStar.pauseAnimation();
                        // Hide this view
                        ViewUtils.toggleFade(ProfileLevelUpView.this, false, true, 1000);
                    }
                });
            }
        });
    }
    
    private String getAnimationForLevel(final Level level) {
        final int id = level.getId().intValue();
        // For id 3 the asset is "animations/levelUp_2to3.json". Every reachable level id needs a
        // matching file, and id 1 expects "levelUp_0to1.json".
        return "animations/levelUp_" + (id - 1) + "to" + id + ".json";
    }
}

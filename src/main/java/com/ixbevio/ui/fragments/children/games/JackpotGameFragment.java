/*
 * Runs a three-reel slot machine for one Game. Setup builds a JackpotGameManager from the Game
 * argument and the wallet balance, sizes the machine, reels and spin button from the screen size,
 * and binds the profile hub. A tap on spin charges the balance unless the spin is a free shot,
 * adds experience and starts the reel animations. After 3000 ms the manager's play() picks the
 * symbols, and the reels stop one after another. 2500 ms later a win is rewarded according to the
 * first symbol; on a loss the button is simply re-enabled. After each change to the manager state,
 * the hub user and the manager are written to AppSession, and again in onStop.
 */
package com.ixbevio.ui.fragments.children.games;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.jinatonic.confetti.ConfettiManager;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Game;
import com.ixbevio.models.children.Wallet;
import com.ixbevio.services.children.app.GameService;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.ui.stages.children.JackpotBackgroundEffectFragment;
import com.ixbevio.ui.widget.ProfileHubView;
import com.ixbevio.ui.widget.ProfileLevelUpView;
import com.ixbevio.utils.AsyncUtils;
import com.ixbevio.utils.DeviceUtils;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;
import com.ixbevio.utils.gaming.JackpotGameManager;
import com.ixbevio.utils.lib.animations.Animation;
import com.ixbevio.utils.lib.animations.AnimationListener;
import com.ixbevio.utils.lib.animations.BlinkAnimation;

public class JackpotGameFragment extends BaseFragment {

    /**
     * newInstance stores the Game under this key and onCreateView reads it back, so both must use
     * the same string.
     */
    transient private static final String ARG_GAME = "ARG_GAME";

    /**
     * Used for the no-balance error. Submitting and dismissing both go through onDismissDialog,
     * which re-enables the spin button that the click handler disabled; without it the machine
     * would stay locked after a tap the player cannot afford.
     */
    private class JackpotDialogCallback extends DialogFragment.DialogCallback {

        public JackpotDialogCallback() {
            super(JackpotGameFragment.this.getFragmentManager());
        }

        @Override
        public void onSubmitTapped() {
            onDismissDialog();
        }

        @Override
        public void onDismissDialog() {
            super.onDismissDialog();
            ViewUtils.enabled(imgSpin);
        }
    }

    /**
     * The free-shot badge is shown after a normal win and faded out on the next spin; spin() reads
     * its visibility to decide whether that fade is animated.
     */
    private ImageView imgFreeShot;

    private ImageView imgMachine;
    private RelativeLayout conSpinners;
    private ImageView imgSpinner1;
    private ImageView imgSpinner2;
    private ImageView imgSpinner3;
    /**
     * These overlays sit over each reel and stay hidden except while showWinEffectSpinners blinks
     * them.
     */
    private ImageView imgSpinner1Won;
    private ImageView imgSpinner2Won;
    private ImageView imgSpinner3Won;

    private ProfileHubView profileHub;
    private ProfileLevelUpView profileLevelUp;
    /**
     * spin() sets this from the result of addExperience, and showLevelUp clears it, so the
     * level-up view opens at most once for each spin that earned a level.
     */
    private boolean levelUp = false;
    private LinearLayout conShine;

    private ImageView imgSpin;

    /**
     * Created on the first donation or special win and reused for later wins, whichever variant
     * was built first, until onStop terminates it and clears the field.
     */
    transient private ConfettiManager confettiManager;

    private Game game;
    /**
     * Holds the balance, the free-shot state and the last result; each reward path changes it and
     * then saves it with setUserNotify.
     */
    private JackpotGameManager gameManager;

    public static JackpotGameFragment newInstance(Game game) {
        JackpotGameFragment fragment = new JackpotGameFragment();
        Bundle bundle = new Bundle();

        // The Game travels as a Serializable, and onCreateView casts it back.
        bundle.putSerializable(ARG_GAME, game);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideActionBar();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (confettiManager != null) {
            confettiManager.terminate();
            confettiManager = null;
        }

        // A null hub means the view was never created, so there is no user to save; otherwise the
        // final hub user and game state go to the session and the user service is notified.
        if (profileHub != null) {
            AppSession.setUserNotify(profileHub.getUser(), gameManager);
            UserService.shared.notifyGaming();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This restores the action bar that onCreate hid.
        showActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_jackpot, container, false);

        // The background effect is pushed only when savedInstanceState is null, which is the first
        // creation; it is not pushed again when the fragment is re-created.
        if (savedInstanceState == null) {
            pushFragment(JackpotBackgroundEffectFragment.newInstance(), R.id.img_background, "effect_game");
        }

        imgFreeShot = view.findViewById(R.id.img_free_shot);

        imgMachine = view.findViewById(R.id.img_machine);

        conSpinners = view.findViewById(R.id.con_spinners);
        imgSpinner1 = view.findViewById(R.id.img_spinner_1);
        imgSpinner2 = view.findViewById(R.id.img_spinner_2);
        imgSpinner3 = view.findViewById(R.id.img_spinner_3);
        imgSpinner1Won = view.findViewById(R.id.img_spinner_1_won);
        imgSpinner2Won = view.findViewById(R.id.img_spinner_2_won);
        imgSpinner3Won = view.findViewById(R.id.img_spinner_3_won);

        profileHub = view.findViewById(R.id.profile_hub);
        profileLevelUp = view.findViewById(R.id.profile_level_up);
        conShine = view.findViewById(R.id.con_shine);
        imgSpin = view.findViewById(R.id.img_spin);

        // setupGame builds the manager from this field, so it must be set before setup() runs.
        game = (Game) getArguments().getSerializable(ARG_GAME);

        return view;
    }

    @Override
    public boolean onBackPressed() {
        // While the level-up view is open, back closes it through its own click handler and
        // consumes the event.
        if (profileLevelUp.isShown()) {
            profileLevelUp.performClick();
            return true;
        }
        return false;
    }

    /**
     * The reel sizes are derived from the container metrics that setupSpinners computes first;
     * setupHub must bind the user before any spin reads it.
     */
    @Override
    protected void setup() {
        setupGame();
        setupMachine();
        setupSpinners();
        setupHub();
        setupActions();
    }

    private void setupGame() {
        // Game manager
        Wallet wallet = AppSession.getWallet();
        this.gameManager = new JackpotGameManager(game);
        // Reset without the flag, then loaded with the wallet balance; the free-shot badge starts
        // hidden with no fade.
        this.gameManager.reset(false);
        this.gameManager.setBalance(wallet.getBalance());
        this.toggleFreeShot(false, false);

        // Refresh Game from server
        GameService.shared.get(this.game.getId(), new ServiceCallback<Game>() {
            @Override
            public void onResponse(Exception e, Game game) {
                if (game != null) {
                    JackpotGameFragment.this.game = game;
                    JackpotGameFragment.this.gameManager.setGame(JackpotGameFragment.this.game);
                }
            }
        });
    }

    private void setupMachine() {
        RelativeLayout.LayoutParams machine = (RelativeLayout.LayoutParams) imgMachine.getLayoutParams();
        prepareMetricsForContainers(machine, 1038, 909);

        imgMachine.setLayoutParams(machine);
    }

    private void setupSpinners() {
        RelativeLayout.LayoutParams container = (RelativeLayout.LayoutParams) conSpinners.getLayoutParams();
        prepareMetricsForContainers(container, 1038, 909);

        conSpinners.setLayoutParams(container);
        // The bottom padding is 10% of the container height, for example 90 px for a height of
        // 909.
        conSpinners.setPadding(conSpinners.getPaddingLeft(), conSpinners.getPaddingTop(), conSpinners.getPaddingRight(), (container.height * 10 / 100));

        RelativeLayout.LayoutParams spinner1 = (RelativeLayout.LayoutParams) imgSpinner1.getLayoutParams();
        // Each reel and its overlay get the same size, so the overlay covers the reel exactly.
        prepareMetricsForSpinners(spinner1, container.width, container.height);

        imgSpinner1.setLayoutParams(spinner1);

        RelativeLayout.LayoutParams spinner1Won = (RelativeLayout.LayoutParams) imgSpinner1Won.getLayoutParams();
        prepareMetricsForSpinners(spinner1Won, container.width, container.height);

        imgSpinner1Won.setLayoutParams(spinner1Won);

        RelativeLayout.LayoutParams spinner2 = (RelativeLayout.LayoutParams) imgSpinner2.getLayoutParams();
        prepareMetricsForSpinners(spinner2, container.width, container.height);

        // Reels 2 and 3 and their overlays get a left margin of 6% of the container width, for
        // example 6288 / 100 = 62 px for a width of 1048; reel 1 keeps its layout margin.
        spinner2.setMargins((container.width * 6 / 100), spinner2.topMargin, spinner2.rightMargin, spinner2.bottomMargin);

        imgSpinner2.setLayoutParams(spinner2);

        RelativeLayout.LayoutParams spinner2Won = (RelativeLayout.LayoutParams) imgSpinner2Won.getLayoutParams();
        prepareMetricsForSpinners(spinner2Won, container.width, container.height);

        spinner2Won.setMargins((container.width * 6 / 100), spinner2Won.topMargin, spinner2Won.rightMargin, spinner2Won.bottomMargin);

        imgSpinner2Won.setLayoutParams(spinner2Won);

        RelativeLayout.LayoutParams spinner3 = (RelativeLayout.LayoutParams) imgSpinner3.getLayoutParams();
        prepareMetricsForSpinners(spinner3, container.width, container.height);

        spinner3.setMargins((container.width * 6 / 100), spinner3.topMargin, spinner3.rightMargin, spinner3.bottomMargin);

        imgSpinner3.setLayoutParams(spinner3);

        RelativeLayout.LayoutParams spinner3Won = (RelativeLayout.LayoutParams) imgSpinner3Won.getLayoutParams();
        prepareMetricsForSpinners(spinner3Won, container.width, container.height);

        spinner3Won.setMargins((container.width * 6 / 100), spinner3Won.topMargin, spinner3Won.rightMargin, spinner3Won.bottomMargin);

        imgSpinner3Won.setLayoutParams(spinner3Won);
    }

    private void setupHub() {
        profileHub.setUser(AppSession.getUser());
    }

    private void setupActions() {
        RelativeLayout.LayoutParams spin = (RelativeLayout.LayoutParams) imgSpin.getLayoutParams();
        prepareMetricsForButton(spin);

        imgSpin.setLayoutParams(spin);
        imgSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a loss, the end of showSuccess, or the dismissal
                // of the no-balance dialog.
                ViewUtils.disabled(imgSpin);

                AnimationDrawable animationDrawable = (AnimationDrawable) imgSpin.getBackground();

                spin();

                // stop() before start() makes the button animation replay from its first frame
                // even if it is still running.
                animationDrawable.stop();
                animationDrawable.start();
            }
        });
    }

    private void spin() {
        FragmentActivity context = getActivity();

        // When the player cannot play, the error dialog shows and the method returns before
        // anything is charged or counted.
        if (!gameManager.canPlay()) {

            DialogUtils.error(
                    context,
                    ResourcesUtils.getString(context, R.string.game_jackpot_no_balance),
                    new JackpotDialogCallback());
            return;
        }

        AppSession.incrementGameCounter(AppSession.Key.GameJackpotCount);

        // Only a paid spin moves the hub balance from the manager's current balance to its next
        // balance.
        if (!gameManager.isFreeShot()) {
            profileHub.setBalance(gameManager.getBalance(), gameManager.nextBalance());
        }

        levelUp = profileHub.addExperience(gameManager.getExperience());

        AppSession.setUserNotify(profileHub.getUser(), gameManager);
        // The badge fades only if it is currently shown.
        toggleFreeShot(false, imgFreeShot.isShown());

        runSpinners();
    }

    private void runSpinners() {
        runSpinner(imgSpinner1, R.drawable.spinner_jackpot_1);
        runSpinner(imgSpinner2, R.drawable.spinner_jackpot_2);
        runSpinner(imgSpinner3, R.drawable.spinner_jackpot_3);

        // The reels spin for 3000 ms before any result is computed.
        AsyncUtils.delay(3000, new Runnable() {
            @Override
            public void run() {
                stopSpinners();
            }
        });
    }

    private void runSpinner(ImageView imgSpinner, int background) {
        ViewUtils.setBackground(getContext(), imgSpinner, background);

        AnimationDrawable animationDrawable = (AnimationDrawable) imgSpinner.getBackground();
        animationDrawable.stop();
        animationDrawable.start();
    }

    private void stopSpinners() {
        // The result is decided only here, after the spin. Each entry is a drawable resource
        // played as that reel's final animation.
        final int[] result = gameManager.play();
        AppTracking.play("jackpot", gameManager.getPrice(), gameManager.isWin());

        // The reels stop 100, 1000 and 2000 ms from now. The 2500 ms delay below therefore reports
        // the outcome after the last reel has stopped.
        stopSpinner(imgSpinner1, result[0], 100);
        stopSpinner(imgSpinner2, result[1], 1000);
        stopSpinner(imgSpinner3, result[2], 2000);
        AppSession.setUserNotify(profileHub.getUser(), gameManager);

        AsyncUtils.delay(2500, new Runnable() {
            @Override
            public void run() {
                if (gameManager.isWin()) {
                    showSuccess();
                } else {
                    ViewUtils.enabled(imgSpin);
                    showLevelUp();
                }
            }
        });
    }

    private void stopSpinner(final ImageView imgSpinner, final int resource, long delay) {
        AsyncUtils.delay(delay, new Runnable() {
            @Override
            public void run() {
                try {
                    ViewUtils.setBackground(getContext(), imgSpinner, resource);

                    AnimationDrawable animationDrawable = (AnimationDrawable) imgSpinner.getBackground();
                    animationDrawable.stop();
                    animationDrawable.start();
                } catch (Exception e) {
                    // The view may already be gone
                }
            }
        });
    }

    /**
     * Runs only on a win. The finally block re-enables the spin button even if a reward path
     * throws.
     */
    private void showSuccess() {
        // With the view already closed or in the back stack, the prize is still credited below,
        // without the shine and the reel effects.
        boolean visible = this.isVisible();
        try {
            if (visible) {
                showWinEffectShine();
                showWinEffectSpinners();
            }

            // Only the first reel's symbol picks the prize type. Any win whose first symbol is not
            // coin, heart or ixbevio counts as a normal win.
            switch (gameManager.getLastResult()[0]) {
                case R.drawable.spinner_jackpot_coin:
                    showSuccessCoins();
                    break;

                case R.drawable.spinner_jackpot_heart:
                    showWinEffectConfetti(true);
                    showSuccessDonation();
                    break;

                case R.drawable.spinner_jackpot_ixbevio:
                    showWinEffectConfetti(false);
                    showSuccessSpecial();
                    break;

                default:
                    showSuccessNormal();
                    break;
            }

        } catch (Exception e) {

        } finally {
            ViewUtils.enabled(imgSpin);
        }
    }

    /**
     * The win is reported to the server, and the winned key is stored in the session whatever the
     * answer. On failure the error dialog returns early, so the manager is not reset. On success,
     * and only while the fragment is still added, a congratulation dialog opens GameWinnedFragment
     * when submitted.
     */
    private void showSuccessSpecial() {
        final MainActivity context = (MainActivity) getActivity();

        GameService.shared.winned(game.getId(), new ServiceCallback<Boolean>() {
            @Override
            public void onResponse(Exception e, Boolean result) {
                AppSession.putBoolean(game.getWinnedKey(), true);

                if (!result) {
                    AppLog.e(TAG, "Game winned error", e);
                    AppTracking.error("winned_game_500", e);

                    DialogUtils.error(
                            context,
                            ResourcesUtils.getString(context, R.string.game_jackpot_win_special_error_description),
                            null,
                            ResourcesUtils.getString(context, R.string.game_jackpot_win_special_error_btn_confirm),
                            null);
                    return;

                } else if (isAdded()) {

                    DialogUtils.congratulation(
                            context,
                            ResourcesUtils.getString(context, R.string.game_jackpot_win_special_title),
                            game.getTitle(),
                            ResourcesUtils.getString(context, R.string.game_jackpot_win_special_btn_submit),
                            new DialogFragment.DialogCallback(getChildFragmentManager()) {
                                @Override
                                public void onSubmitTapped() {
                                    context.startFragment(GameWinnedFragment.newInstance(game), false, AppConstants.Transition.SLIDE);
                                    forceDismiss();
                                }

                                @Override
                                public void onDismissDialog() {
                                }
                            });
                }

                gameManager.reset(false);
                AppSession.setUserNotify(profileHub.getUser(), gameManager);
            }
        });
    }

    /**
     * The message always shows a fixed amount of 10.0. Then a donation is added and the manager is
     * reset without the flag.
     */
    private void showSuccessDonation() {
        FragmentActivity context = getActivity();

        // A fragment already detached has no activity to show the message on.
        if (context != null) {
            DialogUtils.cafebar(
                    context,
                    ResourcesUtils.getString(context, R.string.game_jackpot_win_donation, NumberUtils.formatBalance(10.0)),
                    R.drawable.ic_heart_fill);
        }

        gameManager.addDonation();
        gameManager.reset(false);
        AppSession.setUserNotify(profileHub.getUser(), gameManager);
    }

    /**
     * The amount credited is the manager's history balance. The hub moves from the current balance
     * to the value returned by addBalance. Only this path resets with the flag set to true.
     */
    private void showSuccessCoins() {
        FragmentActivity context = getActivity();

        // A fragment already detached has no activity to show the message on.
        if (context != null) {
            DialogUtils.cafebar(
                    context,
                    ResourcesUtils.getString(context, R.string.game_jackpot_win_coins, NumberUtils.formatBalance(gameManager.getHistoryBalance())),
                    R.drawable.ic_coins);
        }

        profileHub.setBalance(gameManager.getBalance(), gameManager.addBalance(gameManager.getHistoryBalance()));
        gameManager.reset(true);
        AppSession.setUserNotify(profileHub.getUser(), gameManager);
    }

    /**
     * The badge is shown without a fade and a free shot is added to the manager before the reset.
     */
    private void showSuccessNormal() {
        FragmentActivity context = getActivity();

        toggleFreeShot(true, false);
        gameManager.addFreeShot();

        // A fragment already detached has no activity to show the message on.
        if (context != null) {
            DialogUtils.cafebar(
                    context,
                    ResourcesUtils.getString(context, R.string.game_jackpot_win_normal)
            );
        }
        gameManager.reset(false);
        AppSession.setUserNotify(profileHub.getUser(), gameManager);
    }

    /**
     * Each overlay blinks 5 times over 4000 ms. Only the third one has the listener, and it hides
     * all three; this relies on the three animations having the same duration.
     */
    private void showWinEffectSpinners() {
        imgSpinner1Won.setVisibility(View.VISIBLE);
        imgSpinner2Won.setVisibility(View.VISIBLE);
        imgSpinner3Won.setVisibility(View.VISIBLE);

        AnimationListener listener = new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                imgSpinner1Won.setVisibility(View.GONE);
                imgSpinner2Won.setVisibility(View.GONE);
                imgSpinner3Won.setVisibility(View.GONE);
            }
        };

        (new BlinkAnimation(imgSpinner1Won)).setNumOfBlinks(5).setDuration(4000).animate();
        (new BlinkAnimation(imgSpinner2Won)).setNumOfBlinks(5).setDuration(4000).animate();
        (new BlinkAnimation(imgSpinner3Won)).setNumOfBlinks(5).setDuration(4000).setListener(listener).animate();
    }

    /**
     * The shine appears at once and fades out over 1500 ms after 3500 ms. A pending level-up is
     * shown only then, so on a win that was not visible, showLevelUp is not called and levelUp
     * stays set.
     */
    private void showWinEffectShine() {
        ViewUtils.toggleFade(conShine, true, false, 0);

        AsyncUtils.delay(3500, new Runnable() {
            @Override
            public void run() {
                ViewUtils.toggleFade(conShine, false, true, 1500);
                showLevelUp();
            }
        });
    }

    /**
     * If ViewUtils returns null, nothing animates and the next win tries to build the manager
     * again.
     */
    private void showWinEffectConfetti(final boolean donation) {
        if (confettiManager == null) {

            if (donation) {
                confettiManager = ViewUtils.confettiDonation(getContext(), (ViewGroup) getView());
            } else {
                confettiManager = ViewUtils.confettiNormal(getContext(), (ViewGroup) getView());
            }

            if (confettiManager != null) {
                confettiManager.setEmissionDuration(5000);
                confettiManager.animate();
            }

        } else {
            confettiManager.animate();
        }
    }

    /**
     * Does nothing when no level-up is pending.
     */
    private void showLevelUp() {
        if (levelUp) {
            levelUp = false;

            profileLevelUp.levelUp(profileHub.getUser());
        }
    }

    /**
     * When animated, the fade lasts 250 ms.
     */
    private void toggleFreeShot(boolean show, boolean animated) {
        ViewUtils.toggleFade(imgFreeShot, show, animated, 250);
    }

    /**
     * The margin is twice content_spacing, one for each side. The height scales the width by h/w
     * in whole percent steps. Example: with a screen 1080 wide and a spacing of 16, the width is
     * 1048; 1048 * 100 / 1038 = 100, and 100 * 909 / 100 gives a height of 909.
     */
    private RelativeLayout.LayoutParams prepareMetricsForContainers(RelativeLayout.LayoutParams layoutParams, int w, int h) {
        int margin = ResourcesUtils.getDimensionSize(getContext(), R.dimen.content_spacing) * 2;
        int screenWidth = DeviceUtils.getWidth() - margin;
        int desWidth = screenWidth;
        int desHeight = Math.abs(Math.abs(desWidth * 100 / w) * h / 100);

        layoutParams.width = desWidth;
        layoutParams.height = desHeight;

        return layoutParams;
    }

    /**
     * Sizes a reel at 22% of the container width and 52% of its height. Example: with a container
     * of 1048 x 909, the reel is 230 x 472.
     */
    private RelativeLayout.LayoutParams prepareMetricsForSpinners(RelativeLayout.LayoutParams layoutParams, int parentWidth, int parentHeight) {
        int xp = 22;
        int yp = 52;

        int desWidth = Math.abs(Math.abs(xp) * parentWidth / 100);
        int desHeight = Math.abs(Math.abs(yp) * parentHeight / 100);

        layoutParams.width = desWidth;
        layoutParams.height = desHeight;

        return layoutParams;
    }

    /**
     * The button is 57% of the screen width and 26% of the screen height, and the bottom margin
     * puts its centre at 79% of the screen height. Example: with a height of 1920, the button is
     * 499 high, 79% is 1516, and the bottom margin is 1920 - 1516 - 249 = 155.
     */
    private RelativeLayout.LayoutParams prepareMetricsForButton(RelativeLayout.LayoutParams layoutParams) {
        int screenHeight = DeviceUtils.getHeight();

        int xp = 57;
        int yp = 79;
        int rp = 26;
        int desWidth = Math.abs(Math.abs(xp) * DeviceUtils.getWidth() / 100);
        int desHeight = Math.abs(Math.abs(rp) * screenHeight / 100);
        int desBottom = Math.abs(screenHeight - Math.abs(screenHeight * yp / 100) - (desHeight / 2));

        layoutParams.width = desWidth;
        layoutParams.height = desHeight;
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, desBottom);

        return layoutParams;
    }
}

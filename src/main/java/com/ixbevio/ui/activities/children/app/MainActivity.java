/*
 * Hosts the main screen: a toolbar, a drawer menu with a profile header, and one content frame
 * where section fragments are swapped. The selected menu item lives in the static navigationItemId
 * and currentTag, which setOrigin always changes together; the tag names the fragment in the
 * frame, and loading, back handling and the permission and result relays all find the current
 * fragment by it. onCreate runs the setup steps in a fixed order and then checks for a pending
 * deeplink, which can push a gift screen onto the back stack. Fragment transactions are posted to
 * a Handler and committed allowing state loss.
 */
package com.ixbevio.ui.activities.children.app;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppConfig;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppDeeplink;
import com.ixbevio.app.utils.AppEvent;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppPermission;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.models.children.Gift;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.GiftService;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.parents.BaseActivity;
import com.ixbevio.ui.fragments.children.benefits.BenefitsFragment;
import com.ixbevio.ui.fragments.children.benefits.BenefitsGamesFragment;
import com.ixbevio.ui.fragments.children.benefits.CouponsGroupFragment;
import com.ixbevio.ui.fragments.children.campaigns.CampaignLeadFragment;
import com.ixbevio.ui.fragments.children.commons.WebFragment;
import com.ixbevio.ui.fragments.children.friends.FriendsFragment;
import com.ixbevio.ui.fragments.children.friends.ReferralFragment;
import com.ixbevio.ui.fragments.children.friends.WinCoinsFragment;
import com.ixbevio.ui.fragments.children.games.AchievementsFragment;
import com.ixbevio.ui.fragments.children.gifts.GiftFragment;
import com.ixbevio.ui.fragments.children.gifts.GiftsFragment;
import com.ixbevio.ui.fragments.children.help.HelpFragment;
import com.ixbevio.ui.fragments.children.ngos.NGOSFragment;
import com.ixbevio.ui.fragments.children.settings.SettingsFragment;
import com.ixbevio.ui.fragments.children.wallets.WalletFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.ui.widget.ProfileHubView;
import com.ixbevio.ui.widget.TypefaceSpan;
import com.ixbevio.utils.AsyncUtils;
import com.ixbevio.utils.FragmentUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

public class MainActivity extends BaseActivity implements
    ActivityCompat.OnRequestPermissionsResultCallback, AppDeeplink.DeeplinkCallback {
    
    
    // Variables (static)
    private static final boolean SHOULD_LOAD_WALLET_FRAGMENT_ON_BACK_PRESS = true;
    
    /**
     * The tag is the menu id written as a decimal string, the same form setOrigin builds, so the
     * wallet tag matches what setOrigin(R.id.nav_wallet) produces.
     */
    private static final String TAG_WALLET = String.valueOf(R.id.nav_wallet);
    
    /**
     * Static, so the selection outlives a single activity instance and is shared by every
     * MainActivity in the process.
     */
    private static String currentTag = TAG_WALLET;
    
    private static int navigationItemId = R.id.nav_wallet;
    
    /**
     * Bundle keys for the saved fragment reference and the saved menu id; setupInitialFragment
     * reads them back under the same names.
     */
    private static final String ARG_FRAGMENT = "ARG_FRAGMENT";
    
    private static final String ARG_MENU = "ARG_MENU";
    
    // Variables
    private Toolbar toolbar;
    
    private Handler handler;
    
    private DrawerLayout drawer;
    
    private NavigationView navigationView;
    
    private ProfileHubView profileHub;
    
    private AppEvent.Listener listener;
    
    /**
     * Filled from the saved bundle in setupInitialFragment and written back to the bundle by
     * onSaveInstanceState.
     */
    private transient Fragment fragment;
    
    /**
     * The first startFragment call skips the permission check; every later call sends the user to
     * PermissionsActivity while permissions are still needed.
     */
    private boolean firstTime = true;
    
    
    // BaseActivity
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setup(savedInstanceState);
        handleDeeplink();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AppPermission.isNeedApplyPermissions(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in setupEvents, which runs once per onCreate; the listener
        // field holds the exact instance AppEvent was given. A MainActivity created since holds
        // the deeplink callback now, and keeps it.
        if (AppDeeplink.shared.callback == this) {
            AppDeeplink.shared.removeOnceDeeplinkCallback();
        }
        AppEvent.remove(AppEvent.Key.UserBalanceChange, listener);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a reference under ARG_FRAGMENT, and the menu item under ARG_MENU, so
        // setupInitialFragment can fetch them back from the bundle.
        if (fragment != null)
            getSupportFragmentManager().putFragment(outState, ARG_FRAGMENT, fragment);
        outState.putInt(ARG_MENU, navigationItemId);
    }
    
    // Methods (private)
    
    private void setup(Bundle savedInstanceState) {
        // Order matters: the views must be found before the other steps use them, and the menu and
        // drawer must be set up before the initial fragment is loaded, because loading checks menu
        // items and closes the drawer.
        setupVariables();
        setupEvents();
        setupProfile();
        setupNavigation();
        setupInitialFragment(savedInstanceState);
    }
    
    private void setupVariables() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        // Created in onCreate on the main thread, so posted transactions run on the main thread
        // after the current message finishes.
        handler = new Handler();
        
        drawer = findViewById(R.id.drawer_layout);
        
        navigationView = findViewById(R.id.nav_view);
        
        // The profile widget sits inside the first header view of the navigation drawer.
        profileHub = navigationView.getHeaderView(0).findViewById(R.id.profile_hub);
    }
    
    private void setupEvents() {
        // Paired with the removal in onDestroy, which only happens while this instance is still
        // the registered callback.
        AppDeeplink.shared.addOnceDeeplinkCallback(this);
        
        // Kept in a field so onDestroy can remove this same listener.
        AppEvent.on(AppEvent.Key.UserBalanceChange, listener = new AppEvent.Listener() {
            @Override
            public void onEvent(Object object) {
                AsyncUtils.delay(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the user from the session when the delayed task runs, not from the
                        // event payload.
                        profileHub.setUser(AppSession.getUser());
                    }
                });
            }
        });
    }
    
    private void setupProfile() {
        // On the first run the session user is shown as it is, with no network call; otherwise the
        // user is fetched, and an error or a null user falls back to the session user after
        // logging and tracking the failure.
        if (AppSession.isFirstTime()) {
            setupUser(AppSession.getUser());
            return;
        }
        
        UserService.shared.get(new ServiceCallback<User>() {
            @Override
            public void onResponse(Exception error, User user) {
                if (error != null || user == null) {
                    AppLog.e(TAG, "There was an error fetching the user.", error);
                    AppTracking.error("get_user_main_500", error);
                    setupUser(AppSession.getUser());
                    return;
                }
                
                setupUser(user);
            }
        });
    }
    
    private void setupUser(User user) {
        profileHub.setUser(user);
    }
    
    private void setupNavigation() {
        ActionBarDrawerToggle toggle = new MainActionBarDrawerToggle(this, drawer, toolbar);
        
        navigationView.setNavigationItemSelectedListener(new MainOnNavigationItemSelectedListener());
        
        // syncState sets the toolbar's drawer icon to match the drawer's current open or closed
        // state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        
        // Each item gets a tinted icon and a visibility flag; benefits, friends, causes and games
        // are hidden, and the other eight items are shown.
        setupNavigationItem(R.id.nav_wallet, R.color.blue, true);
        setupNavigationItem(R.id.nav_benefits, R.color.green, false);
        setupNavigationItem(R.id.nav_coupons, R.color.colorPrimary, true);
        setupNavigationItem(R.id.nav_friends, R.color.yellow, false);
        setupNavigationItem(R.id.nav_causes, R.color.yellow, false);
        setupNavigationItem(R.id.nav_games, R.color.red, false);
        setupNavigationItem(R.id.nav_achievements, R.color.yellow, true);
        setupNavigationItem(R.id.nav_gifts, R.color.red, true);
        setupNavigationItem(R.id.nav_settings, R.color.green, true);
        setupNavigationItem(R.id.nav_help, R.color.blue, true);
        setupNavigationItem(R.id.nav_win_coins, R.color.yellow, true);
        setupNavigationItem(R.id.nav_referral, R.color.red, true);
    }
    
    private void setupNavigationItem(int id, int color, boolean display) {
        MenuItem item = navigationView.getMenu().findItem(id);
        CharSequence title = item.getTitle();
        Drawable icon = item.getIcon();
        
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        
        
        // The win-coins title is replaced by an HTML string filled in with the formatted share
        // reward, and the builder is rebuilt from that new text.
        if (R.id.nav_win_coins == id) {
            title = ResourcesUtils.getStringHtml(this, R.string.nav_win_coins,
                NumberUtils.formatBalance(AppConfig.AmountWinOnShareApplication));
            builder = new SpannableStringBuilder(title);
        }
        
        // The span covers the whole title, from 0 to its length.
        builder.setSpan(
            new TypefaceSpan(0), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        item.setTitle(builder);
        // SRC_ATOP paints the color only where the icon already has pixels, keeping its shape.
        icon.setColorFilter(ResourcesUtils.getColor(this, color), PorterDuff.Mode.SRC_ATOP);
        item.setVisible(display);
    }
    
    private void setupInitialFragment(Bundle savedInstanceState) {
        // After recreation the fragment manager already holds the shown fragment, so only the
        // reference is fetched and no load runs. The menu id and tag are set back from the
        // bundle, as the statics start over at the wallet when the process was killed.
        if (savedInstanceState != null) {
            // After recreation the fragment manager already holds the shown fragment, so only the
            // reference is fetched and no load runs. The menu id and tag are set back from the
            // bundle, since the statics start over at the wallet when the process was killed.
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, ARG_FRAGMENT);
            setOrigin(savedInstanceState.getInt(ARG_MENU, navigationItemId));
            return;
        }
        
        // The menu id defaults to the wallet, and the class name is optional; with no class name
        // the fragment stays null and loadFragment builds one from the menu id through
        // getFragment.
        int menuId = getExtra("EXTRA_SHOW_FRAGMENT_RELATED_MENU", R.id.nav_wallet);
        String fragmentClassName = getExtra("EXTRA_SHOW_FRAGMENT_CLASS", null);
        Fragment fragment = null;
        
        if (fragmentClassName != null) {
            if (WebFragment.class.getName().equals(fragmentClassName)) {
                String title = getExtra("EXTRA_TITLE_FOR_WEB", null);
                String code = getExtra("EXTRA_CODE_FOR_WEB", null);
                String url = getExtra("EXTRA_URL_FOR_WEB", null);
                
                // A web screen needs both a title and a URL; the code may be null. When the title
                // or URL is missing, the fragment stays null and the menu's section is loaded
                // instead.
                if (title != null && url != null) {
                    fragment = WebFragment.newInstance(title, url, code);
                }
            }
            else if (CampaignLeadFragment.class.getName().equals(fragmentClassName)) {
                Campaign campaign = getExtra("EXTRA_CAMPAIGN", null);
                
                if (campaign != null) {
                    fragment = CampaignLeadFragment.newInstance(campaign);
                }
            }
            else {
                // Any other class name is instantiated by name through FragmentUtils.
                fragment = FragmentUtils.newInstance(fragmentClassName);
            }
        }
        
        setOrigin(menuId);
        loadFragment(fragment);
    }
    
    private void loadFragment() {
        loadFragment(AppConstants.Transition.FADE);
    }
    
    private void loadFragment(Fragment fragment) {
        loadFragment(fragment, AppConstants.Transition.FADE, false);
    }
    
    private void loadFragment(AppConstants.Transition transition) {
        loadFragment(transition, false);
    }
    
    private void loadFragment(AppConstants.Transition transition, boolean force) {
        loadFragment(getFragment(), transition, force);
    }
    
    /**
     * Every loadFragment overload ends here. Unless forced, a fragment already tagged with
     * currentTag is left in place and only the drawer closes; for example, picking the wallet
     * while the wallet is shown does not reload it. Because commits are posted, a fragment queued
     * but not yet committed is not found by this lookup.
     */
    private void loadFragment(Fragment fragment, AppConstants.Transition transition, boolean force) {
        
        Menu menu = navigationView.getMenu();
        
        if (navigationItemId > 0) {
            menu.findItem(navigationItemId).setChecked(true);
        }
        
        if (!force && (getSupportFragmentManager().findFragmentByTag(currentTag) != null)) {
            drawer.closeDrawers();
            return;
        }
        
        fragment = fragment == null ? getFragment() : fragment;
        startFragment(fragment, false, transition);
        
        drawer.closeDrawers();
        
        // Rebuilds the toolbar's options menu for the new section.
        invalidateOptionsMenu();
    }
    
    /**
     * The permission gate runs first and stops the load, closing the drawer, when a permissions
     * screen is pushed instead.
     */
    public void startFragment(final Fragment fragment, final boolean isBackStackEnabled, final AppConstants.Transition transition) {

        if (!firstTime && AppPermission.isNeedApplyPermissions(this)) {
            pushActivity(PermissionsActivity.class);
            drawer.closeDrawers();
            return;
        }

        firstTime = false;
        
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // Volley-style getters map to the four animation slots in order: enter, exit, pop
                // enter, pop exit.
                transaction.setCustomAnimations(transition.getEnterIn(), transition.getEnterOut(), transition.getExitOut(), transition.getExitIn());
                // currentTag is read when the posted task runs, not when it was posted, so a
                // setOrigin call in between changes the tag used here.
                transaction.replace(R.id.frame, fragment, currentTag);
                
                // A back-stack entry is added for pushed screens such as the deeplinked gift;
                // otherwise the whole back stack is cleared first, so choosing a main section
                // resets history. Any exception from that pop is ignored and the commit still goes
                // ahead.
                if (isBackStackEnabled) {
                    transaction.addToBackStack(null);
                }
                else {
                    try {
                        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    catch (Exception e) {
                    }
                }
                
                // Commits even after the state has been saved, at the cost of this change possibly
                // not being part of the saved state.
                transaction.commitAllowingStateLoss();
                
            }
        };
        
        handler.post(runnable);
        
    }
    
    public void startMainFragment(int menuId, AppConstants.Transition transition) {
        startMainFragment(menuId, transition, false);
    }
    
    public void startMainFragment(int menuId, AppConstants.Transition transition, boolean forceStart) {
        startMainFragment(null, menuId, transition, forceStart);
    }
    
    public void startMainFragment(Fragment fragment, int menuId, AppConstants.Transition transition, boolean forceStart) {
        
        // Selecting the section that is already current does nothing unless forced; forceStart
        // also bypasses the existing-tag check inside loadFragment.
        if (!forceStart && (navigationItemId == menuId)) {
            AppLog.d("WARN: Start main fragment not found, because current_menu_id == main_menu_id is true");
            return;
        }
        
        Menu menu = navigationView.getMenu();
        
        // The old item is unchecked before the new one is checked and recorded by setOrigin.
        if (navigationItemId > 0) {
            menu.findItem(navigationItemId).setChecked(false);
        }
        
        menu.findItem(menuId).setChecked(true);
        
        setOrigin(menuId);
        loadFragment(fragment, transition, forceStart);
        
    }
    
    private Fragment getFragment() {
        
        Fragment fragment;
        
        switch (navigationItemId) {
            // The default label falls through into the wallet case, so any id not listed,
            // including 0, yields a WalletFragment.
            default:
            case R.id.nav_wallet:
                fragment = WalletFragment.newInstance();
                break;
            case R.id.nav_benefits:
                fragment = BenefitsFragment.newInstance();
                break;
            case R.id.nav_coupons:
                fragment = CouponsGroupFragment.newInstance();
                break;
            case R.id.nav_friends:
                fragment = FriendsFragment.newInstance();
                break;
            case R.id.nav_games:
                fragment = BenefitsGamesFragment.newInstance();
                break;
            case R.id.nav_causes:
                fragment = NGOSFragment.newInstance();
                break;
            case R.id.nav_achievements:
                fragment = AchievementsFragment.newInstance();
                break;
            case R.id.nav_gifts:
                fragment = GiftsFragment.newInstance();
                break;
            case R.id.nav_settings:
                fragment = SettingsFragment.newInstance();
                break;
            case R.id.nav_help:
                fragment = HelpFragment.newInstance();
                break;
            case R.id.nav_win_coins:
                fragment = WinCoinsFragment.newInstance();
                break;
            case R.id.nav_referral:
                fragment = ReferralFragment.newInstance();
                break;
        }
        
        return fragment;
    }
    
    
    /**
     * Keeps the id and tag in step; for example, the wallet id produces the same string as
     * TAG_WALLET.
     */
    private void setOrigin(int itemId) {
        navigationItemId = itemId;
        currentTag = String.valueOf(navigationItemId);
    }
    
    /**
     * Runs from onCreate and again from onDeeplink. Both session keys are removed before the null
     * check, so a gift link is used once even when it is incomplete.
     */
    private synchronized void handleDeeplink() {
        if (!AppDeeplink.has()) {
            return;
        }
        
        // Start Gift Fragment from Deeplink
        if (AppSession.has(AppSession.Key.GiftReferrer)) {
            final Long giftId = AppSession.getLong(AppSession.Key.GiftReferrer);
            final Long referrerId = AppSession.getLong(AppSession.Key.UserReferrer);
            
            AppSession.remove(AppSession.Key.GiftReferrer);
            AppSession.remove(AppSession.Key.UserReferrer);
            
            if (giftId == null || referrerId == null) {
                return;
            }
            
            GiftService.shared.getReassigned(giftId, referrerId, new ServiceCallback<Gift>() {
                @Override
                public void onResponse(Exception error, final Gift gift) {
                    // A null gift ends the referral; the error is logged.
                    if (gift == null) {
                        AppLog.e(TAG, "There was an error fetching the reassigned gift.", error);
                        return;
                    }
                    
                    // runOnUiThread runs the start at once on the main thread, or posts it there
                    // from another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Pushed with the back stack enabled, so back returns to the section
                            // underneath.
                            startFragment(GiftFragment.newInstance(gift), true, AppConstants.Transition.SLIDE);
                        }
                    });
                    
                }
            });
            
        }
        
    }
    
    
    // Methods (override)
    
    @Override
    public void onBackPressed() {
        // Back is handled in order: close the drawer, let the visible BaseFragment consume it,
        // then fall back to the default behavior only when the back stack has entries or the
        // wallet is already current. For example, on settings with an empty back stack, back loads
        // the wallet, and a second back on the wallet goes to the default handler.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }
        
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
        
        if (fragment != null && fragment.isVisible()) {
            if (fragment instanceof BaseFragment) {
                boolean handle = ((BaseFragment) fragment).onBackPressed();
                if (handle) {
                    return;
                }
            }
        }
        
        if (!SHOULD_LOAD_WALLET_FRAGMENT_ON_BACK_PRESS || getSupportFragmentManager().getBackStackEntryCount() > 0
            || navigationItemId == R.id.nav_wallet) {
            super.onBackPressed();
        }
        else {
            // loadFragment is not forced here, so a wallet fragment already in the frame is kept.
            setOrigin(R.id.nav_wallet);
            loadFragment();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(
        int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        
        // Permission results reach the activity, so they are passed to the fragment holding the
        // current tag, whether or not it is visible.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        
    }
    
    public void onFragmentResult(int requestCode, int resultCode, Bundle bundle) {
        
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
        
        // Unlike the permission relay, results go only to a visible BaseFragment.
        if (fragment != null && fragment.isVisible()) {
            if (fragment instanceof BaseFragment) {
                boolean handle = ((BaseFragment) fragment).onFragmentResult(
                    requestCode, resultCode, bundle);
                if (handle) {
                    return;
                }
            }
        }
    }
    
    public void changeTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }
    
    public void popFragment() {
        // Goes through the full back logic, so it may close the drawer or switch to the wallet
        // rather than pop a screen.
        onBackPressed();
    }
    
    public void showActionBar() {
        ViewUtils.showActionBar(getSupportActionBar(), toolbar);
    }
    
    public void hideActionBar() {
        ViewUtils.hideActionBar(getSupportActionBar(), toolbar);
    }
    
    @Override
    public void onDeeplink(Uri uri) {
        // The URI is not read; the pending link is taken from AppDeeplink and the session inside
        // handleDeeplink.
        handleDeeplink();
    }
    
    
    // Inner classes
    
    public final class MainOnNavigationItemSelectedListener implements
        NavigationView.OnNavigationItemSelectedListener {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            item.setChecked(true);
            // Not forced, so tapping the current item again only closes the drawer.
            setOrigin(item.getItemId());
            loadFragment();
            return true;
        }
    }
    
    /**
     * Binds the drawer to the toolbar's navigation button, with the open and close strings used
     * for accessibility; the two overrides only call super.
     */
    public static final class MainActionBarDrawerToggle extends ActionBarDrawerToggle {
        
        public MainActionBarDrawerToggle(
            Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
            super(activity, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer);
        }
        
        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }
        
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
        }
    }
    
}

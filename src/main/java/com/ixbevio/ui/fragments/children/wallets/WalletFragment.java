/*
 * Shows the wallet screen: the user's avatar, level and profile hub, the balance in an animated
 * ticker with a currency symbol, and four action tiles handed to the listable base fragment. setup
 * fills the profile from the session user and then the balance. On first run the balance comes
 * from the session and a one-time sign-in bonus dialog may follow; otherwise it comes from a
 * UserService fetch. Last, setup subscribes to balance-change events, which are unsubscribed in
 * onStop. The balance last shown is kept in the fragment arguments under ARG_BALANCE, so later
 * updates animate only when the balance rises.
 */
package com.ixbevio.ui.fragments.children.wallets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.robinhood.ticker.TickerView;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppEvent;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Action;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.ActionAdapter;
import com.ixbevio.ui.fragments.children.accounts.AccountFragment;
import com.ixbevio.ui.fragments.children.dialogs.BonusDialogFragment;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.ui.fragments.children.dialogs.ZoomDialogFragment;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.ui.widget.ProfileHubView;
import com.ixbevio.utils.AsyncUtils;
import com.ixbevio.utils.BundleUtils;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.LangUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class WalletFragment extends BaseListableFragment
{

    /**
     * Key in this fragment's arguments for the balance last set by setupBalance or updateAmounts.
     * updateAmounts compares against it.
     */
    private static final transient String ARG_BALANCE = "ARG_BALANCE";

    public static WalletFragment newInstance()
    {
        // An empty arguments bundle is set because ARG_BALANCE is written to and read from
        // getArguments(), which would otherwise be null.
        WalletFragment fragment = new WalletFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Balance-change subscriber created in setupEvents and kept so that onStop removes the same
     * instance.
     */
    private AppEvent.Listener listener;

    private ImageView imgProfile;
    private TextView txtLevel;
    private ProfileHubView profileHub;

    private TextView txtCurrency;
    private TickerView txtBalance;

    @Override
    public void onStop()
    {
        super.onStop();
        AppEvent.remove(AppEvent.Key.UserBalanceChange, listener );
    }

    @Override
    protected void setup()
    {
        super.setup();

        setTitle( R.string.nav_wallet );
        setupProfile();
        setupBalance();
        setupEvents();
    }

    @Override
    protected void setupVariables( View view )
    {
        super.setupVariables( view );

        imgProfile = view.findViewById(R.id.img_profile);
        txtLevel = view.findViewById(R.id.txt_level);
        profileHub = view.findViewById(R.id.profile_hub);
        txtCurrency = view.findViewById(R.id.txt_currency);
        txtBalance = view.findViewById(R.id.txt_balance);
    }

    @Override
    protected int getColumnCount()
    {
        // The column count comes from an integer resource, so it can vary with the device
        // configuration.
        return ResourcesUtils.getInteger(getContext(), R.integer.wallet_column_count );
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_wallet;
    }

    @Override
    protected void setupData()
    {
        Context context = getContext();

        List<Action> actions = new ArrayList<>();
        // Four tiles are passed to ActionAdapter in this order; only the first uses the
        // two-argument Action constructor, the rest pass an extra true.
        actions.add( new Action(R.drawable.ic_burger_fill, ResourcesUtils.getString(context, R.string.wallet_btn_wallet ) ) );
        actions.add( new Action(R.drawable.ic_coupon_fill, ResourcesUtils.getString(context, R.string.wallet_btn_benefits ), true ) );
        actions.add( new Action(R.drawable.ic_heard_fill, ResourcesUtils.getString(context, R.string.wallet_btn_causes ), true ) );
        actions.add( new Action(R.drawable.ic_cards_fill, ResourcesUtils.getString(context, R.string.wallet_btn_games ), true ) );

        setAdapter( new ActionAdapter(context, actions.toArray( new Action[actions.size()] ) ) );
    }

    private void setupProfile()
    {
        // The bitmap taken from the view's current content is made circular right away, before the
        // real avatar arrives.
        imgProfile.setImageBitmap( ImageUtils.toCircularBitmap( ImageUtils.getBitmapFromView( imgProfile ) ) );
        setupUser();
    }

    private void setupUser()
    {
        // The user comes from the session, not the network, and is dereferenced directly, so a
        // session user must exist here.
        User user = AppSession.getUser();

        txtLevel.setText( LangUtils.toString( user.getLevel() ) );
        profileHub.setUser( user );

        setupImage( user.getAvatar() );
    }

    private void setupImage( String url )
    {
        // The click listener starts with the placeholder bitmap and gets the circular avatar once
        // the download succeeds, so the account transition uses whatever image is on screen.
        final GoToAccountOnClickListener listener = new GoToAccountOnClickListener( ImageUtils.getBitmapFromView( imgProfile ) );
        imgProfile.setOnClickListener( listener );

        ImageUtils.download( getContext(), url, new ImageUtils.ImageCallback()
        {
            @Override
            public void onImage( Throwable error, Bitmap bitmap )
            {
                // A failed download, a null bitmap or a fragment being removed keeps the
                // placeholder and logs the error, which is null when only the bitmap is missing.
                if ( error != null || bitmap == null || isRemoving() )
                {
                    AppLog.e( TAG, "Error occurred when get the user avatar.", error );
                    return;
                }

                try
                {
                    // Updated the image only if the fragment is attached.
                    FragmentManager manager = getChildFragmentManager();

                    // Transform to a circle bitmap.
                    Bitmap transform = ImageUtils.toCircularBitmap( bitmap );
                    imgProfile.setImageBitmap( transform );

                    // If the wallet bitmap will be changed and then you want to update the bitmap on the listener because
                    // if you transition to the account fragment with different bitmap affect the image transition.
                    listener.setImage( transform );
                }
                catch ( Exception exception )
                {
                    // Any exception from the update, including one from a detached fragment, is
                    // logged as a warning instead of escaping the download callback.
                    AppLog.w( TAG, "This error is handle, but it should not happen.", exception );
                }
            }
        } );
    }

    private void setupBalance()
    {
        // On the first run the session user is used without a network call, and the sign-in bonus
        // check happens only on this path. If the later fetch fails, the cached balance is shown.
        if ( AppSession.isFirstTime() )
        {
            User user = AppSession.getUser();
            setupBalance( user );
            showSignedBonusIfNecesary( user );
            return;
        }

        // Outside the first run the user is fetched from UserService.
        UserService.shared.get( new ServiceCallback<User>()
        {
            @Override
            public void onResponse( Exception exception, User user )
            {
                if ( exception != null )
                {
                    AppLog.e( TAG, "There was an error fetching the user.", exception );
                    AppTracking.error( "get_user_500", exception );
                    // With null, setupBalance falls back to the balance stored in the session.
                    setupBalance( null );
                    return;
                }

                setupBalance( user );
            }
        } );
    }

    private void setupBalance( @Nullable User user )
    {
        Context context = getContext();

        // The session balance, or 0.0 if none is stored, is shown first without animation and is
        // the fallback when no wallet is available.
        Double balance = AppSession.getDouble(AppSession.Key.UserBalance, 0.0 );

        // Get the balance without animation. (In order to smooth the animation more noticeable).
        txtBalance.setText( NumberUtils.formatBalanceWithoutCurrency( balance ), false );

        // A fetched wallet replaces the balance. For example, with 10.0 in the session and a
        // wallet of 15.0, 10.0 appears at once and then ticks up to 15.0.
        if ( user != null && user.getWallet() != null )
        {
            balance = user.getWallet().getBalance();
        }

        // The value actually shown is stored so that updateAmounts can compare the next session
        // balance against it.
        BundleUtils.put( getArguments(), ARG_BALANCE, balance );

        txtCurrency.setText(
            AppAppearence.highlight( context, NumberUtils.currencySymbolSimple() )
        );

        // Apply the balance typeface.
        txtBalance.setTypeface( AppAppearence.getTypeface(context, 3) );

        // Change the animation interpolator.
        txtBalance.setAnimationInterpolator( new OvershootInterpolator() );

        // Finally update the balance and allow animation.
        txtBalance.setText( NumberUtils.formatBalanceWithoutCurrency( balance ) );
    }

    private void setupEvents()
    {
        listener = new AppEvent.Listener()
        {
            @Override
            public void onEvent( Object argument )
            {
                // The update is deferred through AsyncUtils.delay rather than run inside the event
                // callback; the event argument is ignored and the balance is read from the
                // session.
                AsyncUtils.delay( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateAmounts();
                    }
                } );
            }
        };

        AppEvent.on(AppEvent.Key.UserBalanceChange, listener );
    }

    /**
     * Animates only on a rise. With a stored 10.0, a new 12.5 ticks and a new 8.0 is set directly.
     * The new balance becomes the stored one.
     */
    private void updateAmounts()
    {
        // With nothing stored the previous value is 0.0, so any positive session balance animates
        // on that update.
        Double prevBalance = BundleUtils.get( getArguments(), ARG_BALANCE, 0.0 );
        Double nextBalance = AppSession.getDouble(AppSession.Key.UserBalance, 0.0 );
        txtBalance.setText( NumberUtils.formatBalanceWithoutCurrency( nextBalance ), prevBalance.compareTo( nextBalance ) < 0 );
        BundleUtils.put( getArguments(), ARG_BALANCE, nextBalance );
    }

    private void showSignedBonusIfNecesary( @Nullable User user )
    {
        // The first-time flag is cleared before the bonus check, so the first-run branch of
        // setupBalance runs only once even when no bonus is due.
        AppSession.putBoolean(AppSession.Key.UserFirstTime, false );

        if ( user == null || !user.getSigninBonus() )
        {
            return;
        }

        // The bonus flag is cleared and the user saved to the session before the dialog shows, so
        // the saved user no longer carries the bonus.
        user.setSigninBonus( false );
        AppSession.setUser( user );

        Context context = getContext();

        // The dialog shows the user's wallet balance, or the session balance when the user has no
        // wallet.
        BonusDialogFragment.newInstance(
            context,
            ResourcesUtils.getString( context, R.string.wallet_signed_bonus_title ),
            NumberUtils.formatBalance( user.getWallet() != null ? user.getWallet().getBalance() : AppSession.getDouble( AppSession.Key.UserBalance, 0.0 ) ),
            ResourcesUtils.getString( context, R.string.wallet_signed_bonus_btn_confirm ),
            new BonusDialogCallback()
        ).show( getFragmentManager(), "dialog" );
    }

    /**
     * Bonus dialog callback bound to this fragment's fragment manager.
     */
    private final class BonusDialogCallback extends DialogFragment.DialogCallback
    {
        BonusDialogCallback()
        {
            super( getFragmentManager() );
        }

        @Override
        public void onSubmitTapped()
        {
            // Submitting is handled exactly like a dismissal, through the base callback's
            // onDismissDialog.
            onDismissDialog();
        }
    }

    /**
     * Opens AccountFragment with a fade, transitioning from imgProfile with the held bitmap;
     * setupImage swaps that bitmap in once the avatar download finishes.
     */
    public final class GoToAccountOnClickListener implements View.OnClickListener
    {

        private Bitmap image;

        GoToAccountOnClickListener( Bitmap image )
        {
            this.image = image;
        }

        @Override
        public void onClick( View view )
        {
            // Nothing to do until the image is available.
            if ( image == null )
            {
                return;
            }

            // Create the account fragment and transition to the image on the account fragment.
            AccountFragment fragment = AccountFragment.newInstance()
                .transition( getContext(), imgProfile, image );

            // Push the account fragment.
            startFragment( fragment, AppConstants.Transition.FADE );
        }

        public void setImage( Bitmap image )
        {
            this.image = image;
        }

    }

    /**
     * Opens a ZoomDialogFragment for a given bitmap, transitioning from imgProfile and naming the
     * image after the session user; it does nothing while the bitmap is null.
     */
    public final class WalletZoomOnClickListener implements View.OnClickListener
    {

        private FragmentManager manager;
        private Bitmap image;
        private ZoomDialogFragment.ZoomCallback callback;

        WalletZoomOnClickListener( FragmentManager manager, Bitmap image, ZoomDialogFragment.ZoomCallback callback )
        {
            this.manager = manager;
            this.image = image;
            this.callback = callback;
        }

        @Override
        public void onClick( View view )
        {
            // Nothing to do until the image is available.
            if ( image == null )
            {
                return;
            }

            User user = AppSession.getUser();

            // The dialog is shown through a new transaction on the manager passed in, not on this
            // fragment's own manager.
            ZoomDialogFragment
                .newInstance( image, "profile_picture_" + user.getName(), callback )
                .transition( getContext(), imgProfile, image )
                .show(manager.beginTransaction(), "dialog" );
        }

    }

    /**
     * Zoom callback that, after the base image setup, fits the image inside the dialog and enables
     * the close and download actions.
     */
    public static final class WalletZoomDialogCallback extends ZoomDialogFragment.ZoomCallback
    {

        public WalletZoomDialogCallback( FragmentManager manager )
        {
            super( manager );
        }

        @Override
        public void onSetupImage( ZoomDialogFragment fragment )
        {
            super.onSetupImage( fragment );

            // Fit the image inside the dialog.
            fragment.setupImage( ImageView.ScaleType.FIT_CENTER );

            // Enable the action close to allow hide or dismiss the dialog.
            fragment.setupActionClose( true );

            // Enable the action download to allow save the image on the galery.
            fragment.setupActionDownload( true );
        }

    }

}

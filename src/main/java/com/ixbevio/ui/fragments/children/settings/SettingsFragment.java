/*
 * Builds the settings screen: a lockscreen-frequency spinner, three navigation rows (favorites,
 * history, terms), two switches, a gift spinner and a version label. setup relies on the views
 * bound in setupVariables, so that binding must happen first. Each setup method then reads the
 * current value from SettingService or AppSession and attaches a listener that writes changes
 * back. The navigation rows disable themselves on tap before pushing a new fragment. The history
 * row first loads today's campaign transactions and shows a retry dialog if the load fails, while
 * the gift switch controls whether the gift list row is shown.
 */
package com.ixbevio.ui.fragments.children.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.models.enums.Frequency;
import com.ixbevio.models.enums.GiftPOC;
import com.ixbevio.services.children.app.SettingService;
import com.ixbevio.services.children.app.WalletService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.SettingsFrequencyAdapter;
import com.ixbevio.ui.adapters.children.SettingsGiftAdapter;
import com.ixbevio.ui.fragments.children.commons.WebFragment;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.ui.fragments.children.wallets.transactions.CampaignsTransactionsFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

import java.util.Date;

public class SettingsFragment extends BaseFragment
{

    public static SettingsFragment newInstance()
    {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Green tint resolved once in setupVariables and applied as a color filter to the icon and
     * chevron of each of the three navigation rows.
     */
    private int colorSettingsTheme;

    private Spinner spiFrequency;

    private RelativeLayout conFavorite;
    private ImageView imgFavorites;
    private ImageView imgFavoritesChevron;

    private RelativeLayout conPrevious;
    private ImageView imgPrevious;
    private ImageView imgPreviousChevron;

    private RelativeLayout conTerms;
    private ImageView imgTerms;
    private ImageView imgTermsChevron;

    private RelativeLayout conUnlockSwipe;
    private Switch swiUnlockSwipe;

    private RelativeLayout conGift;
    private Switch swiGift;
    private RelativeLayout conGiftList;
    private Spinner spiGiftList;

    private TextView txtVersion;

    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.fragment_settings, container, false );
    }

    @Override
    protected void setup()
    {
        // The base setup runs before the row setup methods, which all dereference fields bound in
        // setupVariables; a new control needs its field bound there or its setup method would hit
        // null.
        super.setup();

        // Separate the logic in methods.
        setTitle( R.string.nav_settings );
        setupFrequency();
        setupFavorites();
        setupPrevious();
        setupTerms();
        setupUnlockSwipe();
        setupGift();
        setupGiftList();
        setupVersion();
    }

    @Override
    protected void setupVariables( View view )
    {
        colorSettingsTheme = ResourcesUtils.getColor( getContext(), R.color.green );

        spiFrequency = view.findViewById( R.id.spi_set_frequency );

        conFavorite      = view.findViewById( R.id.set_favorites );
        imgFavorites     = view.findViewById( R.id.img_set_favorites_type );
        imgFavoritesChevron     = view.findViewById( R.id.img_set_favorites_chevron );

        conPrevious      = view.findViewById( R.id.set_previous );
        imgPrevious      = view.findViewById( R.id.img_set_previous_type );
        imgPreviousChevron      = view.findViewById( R.id.img_set_previous_chevron );

        conTerms         = view.findViewById( R.id.set_terms );
        imgTerms         = view.findViewById(R.id.img_set_terms_type);
        imgTermsChevron         = view.findViewById(R.id.img_set_terms_chevron);

        conUnlockSwipe   = view.findViewById( R.id.set_unlock_byswipe );
        swiUnlockSwipe   = view.findViewById( R.id.swi_set_unlock_byswipe);

        conGift          = view.findViewById( R.id.set_gift );
        swiGift          = view.findViewById( R.id.swi_set_gift );

        conGiftList      = view.findViewById( R.id.set_gift_list );
        spiGiftList      = view.findViewById( R.id.spi_set_gift_list );

        txtVersion       = view.findViewById( R.id.txt_version );
    }

    private void setupFrequency()
    {
        SettingsFrequencyAdapter adapter = new SettingsFrequencyAdapter( getContext() );
        adapter.setDropDownViewResource( R.layout.list_settings_frequency );
        spiFrequency.setAdapter( adapter );
        // The stored lockscreen frequency time is mapped back to a spinner position by the
        // adapter, so the spinner opens on the current value.
        spiFrequency.setSelection( adapter.getItemPositionByFrequencyTime( SettingService.shared.getLockscreenFrequency() ) );
        spiFrequency.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View selectedView, int position, long id )
            {
                // The spinner stays disabled while the choice is saved; changeFrequency re-enables
                // it once updateLockscreenFrequency returns.
                ViewUtils.disabled( spiFrequency );
                // The cast relies on every adapter item being a Frequency value.
                changeFrequency( (Frequency) spiFrequency.getItemAtPosition( position ) );
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent )
            { }
        } );
    }

    private void setupFavorites()
    {
        imgFavorites.setColorFilter( colorSettingsTheme );
        imgFavoritesChevron.setColorFilter(colorSettingsTheme);
        conFavorite.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // The row is disabled before navigating, so a second tap cannot start another push
                // while it stays disabled.
                ViewUtils.disabled( conFavorite );
                pushFavorites();
            }
        } );
    }

    private void setupPrevious()
    {
        imgPrevious.setColorFilter( colorSettingsTheme );
        imgPreviousChevron.setColorFilter(colorSettingsTheme);
        conPrevious.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Here the disable also covers the network load in pushHistory; on failure
                // HistoryDialogCallback re-enables the row when the error dialog is dismissed.
                ViewUtils.disabled( conPrevious );
                pushHistory();
            }
        } );
    }

    private void setupTerms()
    {
        imgTerms.setColorFilter( colorSettingsTheme );
        imgTermsChevron.setColorFilter(colorSettingsTheme);
        conTerms.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                ViewUtils.disabled( conTerms );
                pushTerms();
            }
        } );
    }

    private void setupUnlockSwipe()
    {
        AppAppearence.apply(getContext(), swiUnlockSwipe, AppAppearence.FONT_NORMAL );

        conUnlockSwipe.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // A tap anywhere on the row toggles the switch through performClick, which fires
                // the checked-change listener the same way a direct tap on the switch does.
                swiUnlockSwipe.performClick();
            }
        } );

        // Swipe unlock defaults to on when the session holds no value.
        Boolean isChecked = AppSession.getBoolean(AppSession.Key.SettingLockscreenUnlockBySwipe, Boolean.TRUE );
        swiUnlockSwipe.setChecked( isChecked );
        // The checked state is restored before the listener is attached, so restoring it writes
        // nothing back to the session.
        swiUnlockSwipe.setOnCheckedChangeListener( new SettingUnlockSwipeOnCheckedChangeListener() );
    }

    private void setupGift()
    {
        AppAppearence.apply(getContext(), swiGift, AppAppearence.FONT_NORMAL );

        conGift.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                swiGift.performClick();
            }
        } );

        // The demo gift defaults to off when the session holds no value.
        Boolean isChecked = AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoLuckyGift, Boolean.FALSE );
        swiGift.setChecked( isChecked );
        // As with swipe unlock, the listener is attached only after the stored state has been
        // applied.
        swiGift.setOnCheckedChangeListener( new SettingGiftOnCheckedChangeListener() );

        // The gift switch row is shown only to users for whom isIxbevioUser is true.
        ViewUtils.visible( AppSession.isIxbevioUser(), conGift );
    }

    private void setupGiftList()
    {
        SettingsGiftAdapter adapter = new SettingsGiftAdapter( getContext() );
        adapter.setDropDownViewResource( R.layout.list_settings_gift );
        spiGiftList.setAdapter( adapter );
        // The stored gift id, or the default GiftPOC id when none is stored, is mapped to a
        // spinner position by the adapter.
        spiGiftList.setSelection( adapter.getItemPositionById(
            AppSession.getLong(AppSession.Key.SettingLockscreenDemoLuckyGiftId, GiftPOC.Freddo.getId() )
        ) );
        spiGiftList.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View selectedView, int position, long id )
            {
                // Same pattern as the frequency spinner: disabled here and re-enabled by
                // changeGift after the id is stored.
                ViewUtils.disabled( spiGiftList );
                changeGift( (GiftPOC) spiGiftList.getItemAtPosition( position ) );
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent )
            { }
        } );

        Boolean isChecked = AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoLuckyGift, Boolean.FALSE );
        // The list row starts visible only when the session user check passes and the gift switch
        // is on; after that, SettingGiftOnCheckedChangeListener animates it in or out as the
        // switch changes.
        ViewUtils.visible( AppSession.isIxbevioUser() && isChecked, conGiftList );
    }

    private void setupVersion()
    {
        // The version label is formatted into the settings_version string resource from a fixed
        // literal.
        txtVersion.setText( ResourcesUtils.getString(getContext(), R.string.settings_version, "5.0.30" ) );
    }

    private void changeFrequency( Frequency frequency )
    {
        // The Frequency's time value is what gets stored, matching what
        // getItemPositionByFrequencyTime reads back in setupFrequency.
        SettingService.shared.updateLockscreenFrequency( frequency.getTime() );
        ViewUtils.enabled( spiFrequency );
    }

    /**
     * Persists the swipe-unlock choice on every toggle, whether it comes from the switch itself or
     * from a tap on the row.
     */
    private final class SettingUnlockSwipeOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
        {
            AppSession.putBoolean(AppSession.Key.SettingLockscreenUnlockBySwipe, isChecked );
        }
    }

    private final class SettingGiftOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
        {
            // The session value is written before the animation, so setupGiftList reads the new
            // state if the screen is built again.
            AppSession.putBoolean(AppSession.Key.SettingLockscreenDemoLuckyGift, isChecked );

            if ( isChecked )
            {
                // Checking the switch shows the gift list row and unchecking hides it, both
                // through ViewUtils with a 1000L duration argument.
                ViewUtils.appear( conGiftList, 1000L );
            }
            else
            {
                ViewUtils.disappear( conGiftList, 1000L );
            }
        }
    }

    private void changeGift( GiftPOC gift )
    {
        // Only the gift id is stored; setupGiftList maps it back to a position with
        // getItemPositionById.
        AppSession.putLong(AppSession.Key.SettingLockscreenDemoLuckyGiftId, gift.getId() );
        ViewUtils.enabled( spiGiftList );
    }

    private void pushFavorites()
    {
        startFragment( CampaignsLikesFragment.newInstance(), AppConstants.Transition.SLIDE );
    }

    private void pushHistory()
    {
        // The date is captured once and passed both to the query and to
        // CampaignsTransactionsFragment, so both refer to the same day.
        final Date today = new Date();

        // The loader runs for the whole request and is stopped first thing in the callback, on
        // success and failure alike.
        AppLoader.start( getContext() );
        WalletService.shared.getAllByType( Transaction.Type.CAMPAIGNS, today, new ServiceCallback<Transaction[]>()
        {
            @Override
            public void onResponse( Exception exception, Transaction[] transactions )
            {
                AppLoader.stop();

                if ( exception != null )
                {
                    AppLog.e( TAG, "Error occurred when find the transactions.", exception );
                    AppTracking.error( "get_campaign_t_500", exception );
                    // On failure an error dialog is shown; its callback either retries with
                    // pushHistory or re-enables the history row when dismissed.
                    DialogUtils.error( getActivity(), new HistoryDialogCallback() );
                    return;
                }

                startFragment( CampaignsTransactionsFragment.newInstance( transactions, today, true ), AppConstants.Transition.SLIDE );
            }
        } );
    }

    /**
     * Error-dialog callback for the history load, tied to this fragment's fragment manager.
     */
    private final class HistoryDialogCallback extends DialogFragment.DialogCallback
    {
        HistoryDialogCallback()
        {
            super( getFragmentManager() );
        }

        @Override
        public void onSubmitTapped()
        {
            // A retry runs the whole load again, with a new date and a new loader.
            pushHistory();
        }

        @Override
        public void onDismissDialog()
        {
            super.onDismissDialog();
            ViewUtils.enabled( conPrevious );
        }
    }

    private void pushTerms()
    {
        // Opens the terms page in a WebFragment titled with the settings_terms string, passing
        // null as the third argument.
        startFragment( WebFragment.newInstance(
            ResourcesUtils.getString( getContext(), R.string.settings_terms ),
            "https://app.example/terms.html",
            null
        ), AppConstants.Transition.SLIDE );
    }

}

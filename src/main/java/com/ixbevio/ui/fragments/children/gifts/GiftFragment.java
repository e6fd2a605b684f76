/*
 * Shows the detail of one gift as a staggered grid of sections. The gift comes from the arguments
 * bundle read in onCreateView. If none was passed, setup takes GiftService's current gift instead,
 * and if there is none it sends the user to the wallet screen. update() builds the section list
 * from the gift's type, status and data, then installs a new adapter. Each onResume asks the
 * service for fresh details and rebuilds only when the status changed. The gift field is the state
 * that setupData, check() and update() all share.
 */
package com.ixbevio.ui.fragments.children.gifts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Gift;
import com.ixbevio.models.children.User;
import com.ixbevio.models.enums.GiftDetail;
import com.ixbevio.services.children.app.GiftService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.GiftAdapter;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * Uso:
 *   Como vista de detalle de un regalo.
 */
public class GiftFragment extends BaseFragment {

    /* ==================================================================================
     * Properties
     * ================================================================================== */

    private static final transient String ARG_GIFT = "ARG_GIFT";

    /**
     * Gift on screen. It is replaced by the copy from getDetails whenever the returned status
     * differs from this one's.
     */
    private Gift gift;
    private RecyclerView lisContent;
    private StaggeredGridLayoutManager contentManager;

    /* ==================================================================================
     * Constructors
     * ================================================================================== */

    /**
     * Construye una instancia de la vista actual.
     */
    public static GiftFragment newInstance() {
        return newInstance(null);
    }

    /**
     * Construye una instancia de la vista actual.
     */
    public static GiftFragment newInstance(Gift gift) {
        GiftFragment fragment = new GiftFragment();
        Bundle args = new Bundle();
        // The gift is stored only when non-null. So newInstance() leaves the bundle empty,
        // onCreateView reads null, and setupData falls back to the service's current gift.
        if (gift != null) {
            args.putSerializable(ARG_GIFT, gift);
        }
        fragment.setArguments(args);
        return fragment;
    }


    /* ==================================================================================
     * Lifecycle
     * ================================================================================== */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift, container, false);

        this.lisContent = view.findViewById(R.id.lis_content);
        this.gift = (Gift) getArguments().getSerializable(ARG_GIFT);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen refreshes the gift. check() does
        // nothing while gift is still null.
        check();
    }

    /* ==================================================================================
     * Setup
     * ================================================================================== */

    /**
     * Configura los componentes de la vista.
     */
    @Override
    protected void setup() {
        setTitle(R.string.gift_title);
        setupContent();
        setupData();
    }

    private void setupContent() {
        Context context = getContext();
        // The column count comes from an integer resource, so it can vary with the device
        // configuration.
        int columnCount = ResourcesUtils.getInteger(context, R.integer.landing_gift_column_count);
        contentManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        ViewCompat.setNestedScrollingEnabled(lisContent, false);
        lisContent.setItemAnimator(new DefaultItemAnimator());
        lisContent.setHasFixedSize(false);
        lisContent.setLayoutManager(contentManager);
        // Map rows are cleared when they are recycled; see LandingGiftRecyclerListener.
        lisContent.setRecyclerListener(new LandingGiftRecyclerListener());
    }

    private void setupData() {
        // A gift passed in as an argument is shown directly. The service lookup and the session
        // flag below are skipped for it.
        if (gift != null) {
            update();
            return;
        }

        Gift gift = GiftService.shared.getCurrent();
        if (gift == null) {
            // With no argument and no current gift there is nothing to show, so the user is sent
            // to the wallet screen instead.
            startMainFragment(R.id.nav_wallet);
            return;
        }

        // This session flag is cleared only on the path where the gift came from the service, not
        // from the arguments.
        AppSession.putBoolean(AppSession.Key.SettingLockscreenDemoLuckyGift, false);
        this.gift = gift;
        update();
    }


    /* ==================================================================================
     * Methods
     * ================================================================================== */

    /**
     * Verifica en el servicio si existe algún cambio en el estado del regalo.
     */
    private void check() {
        if (gift == null) {
            return;
        }

        //Open
        GiftService.shared.open(gift.getId(), null);

        //Update
        User user = AppSession.getUser();
        // The request uses the gift id, its queue id and the session user's id. The user is read
        // from AppSession at call time.
        GiftService.shared.getDetails(gift.getId(), gift.getIdQueue(), user.getId(), new ServiceCallback<Gift>() {
            @Override
            public void onResponse(Exception exception, Gift gift) {
                // A null result, whether or not an exception came with it, leaves the current gift
                // and view untouched.
                if (gift == null) return;
                // Only a status change triggers a rebuild. If the service returns the same status
                // with other fields changed, the screen keeps the old gift.
                if (gift.getStatus().equals(GiftFragment.this.gift.getStatus())) return;

                GiftFragment.this.gift = gift;
                update();
            }
        });
    }


    /**
     * Actualiza la vista de acuerdo a los cambios existentes.
     */
    private void update() {
        // HEADER always comes first. For example, a coin chest gives [HEADER, SUPPORT]. An active,
        // unredeemed gift with a code but no friends, contact or locations gives [HEADER, TIME,
        // CODE]. A redeemed gift with friends gives [HEADER, FRIENDS].
        List<GiftDetail> details = new ArrayList<>();
        details.add(GiftDetail.HEADER);

        if (Gift.Type.COIN_CHEST.equals(gift.getType())) {
            details.add(GiftDetail.SUPPORT);
        } else {
            if (gift.hasFriends())
                details.add(GiftDetail.FRIENDS);

            // Redeemed gifts stop after HEADER and the optional FRIENDS. TIME, CONTACT, CODE and
            // MAP are never added for them.
            if (!Gift.Status.REDEEMED.equals(gift.getStatus())) {
                // Reassigned gifts skip only TIME. If they are active they can still get contact,
                // code and map sections.
                if (!Gift.Status.REASSIGNED.equals(gift.getStatus())) {
                    details.add(GiftDetail.TIME);
                }

                if (gift.isActive()) {
                    if (gift.hasContact())
                        details.add(GiftDetail.CONTACT);

                    if (gift.hasCode()) {
                        details.add(GiftDetail.CODE);
                    }

                    if (gift.hasLocations()) {
                        details.add(GiftDetail.MAP);
                    }
                }
            }
        }

        // A new adapter is built and set on every update, replacing the previous one instead of
        // changing it in place.
        GiftAdapter adapter = new GiftAdapter(getContext(), gift, details.toArray(new GiftDetail[details.size()]));
        this.lisContent.setAdapter(adapter);
    }

    /* ==================================================================================
     * Inner classes
     * ================================================================================== */

    /**
     * Implementación de un listener para los eventos del RecyclerView.
     */
    private static final class LandingGiftRecyclerListener implements RecyclerView.RecyclerListener {

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Only map view holders have their content cleared on recycle; every other holder type
            // is ignored.
            if (holder != null && holder instanceof GiftAdapter.MapViewHolder) {
                ((GiftAdapter.MapViewHolder) holder).clear();
            }
        }
    }
}

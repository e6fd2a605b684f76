/*
 * Shows a won game as a vertical staggered grid whose GameWinnedAdapter always gets a header, plus
 * contact and map sections only when the game has that data. The game is read from the arguments
 * in onCreateView, and setup configures the RecyclerView before attaching the adapter. A back
 * press opens the wallet section through startMainFragment.
 */
package com.ixbevio.ui.fragments.children.games;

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
import com.ixbevio.models.children.Game;
import com.ixbevio.models.enums.GameDetail;
import com.ixbevio.ui.adapters.children.GameWinnedAdapter;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class GameWinnedFragment extends BaseFragment {

    private static final transient String ARG_GAME = "ARG_GAME";
    private static final transient String ARG_FROM_GAME = "ARG_FROM_GAME";

    /**
     * Uses false for fromGame.
     */
    public static GameWinnedFragment newInstance(Game game) {
        return newInstance(game, false);
    }

    /**
     * The game is stored even when null, but setupData calls methods on it, so a non-null game is
     * required.
     */
    public static GameWinnedFragment newInstance(Game game, Boolean fromGame) {
        GameWinnedFragment fragment = new GameWinnedFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_GAME, game);
        // fromGame is a Boolean unboxed by putBoolean, so passing null here throws a
        // NullPointerException.
        arguments.putBoolean(ARG_FROM_GAME, fromGame);
        fragment.setArguments(arguments);

        return fragment;
    }

    private RecyclerView lisContent;
    private StaggeredGridLayoutManager contentManager;

    private Game game;
    private Boolean fromGame = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same fragment_game layout as GameFragment, so it relies on the same
        // lis_content list id.
        View root = inflater.inflate(R.layout.fragment_game, container, false);

        // Setup view   
        lisContent = root.findViewById(R.id.lis_content);
        game = (Game) getArguments().getSerializable(ARG_GAME);

        return root;
    }

    @Override
    public boolean onBackPressed() {
        // Go to wallet section
        startMainFragment(R.id.nav_wallet, true);

        // Returns true after opening the wallet section.
        return true;
    }

    @Override
    protected void setup() {
        setTitle(R.string.game_title);

        setupContent();
        setupData();
    }

    private void setupContent() {
        Context context = getContext();
        // The column count comes from the landing_game_column_count integer resource, the same one
        // GameFragment uses.
        contentManager = new StaggeredGridLayoutManager(ResourcesUtils.getInteger(context, R.integer.landing_game_column_count), StaggeredGridLayoutManager.VERTICAL);
        ViewCompat.setNestedScrollingEnabled(lisContent, false);
        lisContent.setItemAnimator(new DefaultItemAnimator());
        lisContent.setHasFixedSize(false);
        lisContent.setLayoutManager(contentManager);
    }

    private void setupData() {
        // HEADER is always first; the optional sections follow in a fixed order.
        List<GameDetail> components = new ArrayList<>();
        components.add(GameDetail.HEADER);

        // A game with contact data but no locations gives HEADER, CONTACT; one with both gives
        // HEADER, CONTACT, MAP; one with neither gives HEADER alone.
        if (game.hasContact()) {
            components.add(GameDetail.CONTACT);
        }

        if (game.hasLocations()) {
            components.add(GameDetail.MAP);
        }

        lisContent.setAdapter(new GameWinnedAdapter(getContext(), game, components.toArray(new GameDetail[components.size()])));
    }
}

/*
 * Shows a single game as a vertical staggered grid whose GameAdapter renders a header and an
 * action section. The game is read from the fragment arguments in onCreateView. setup then
 * configures the RecyclerView and attaches an adapter built from that game and the fixed component
 * list.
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
import com.ixbevio.ui.adapters.children.GameAdapter;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class GameFragment extends BaseFragment {

    private static final transient String ARG_GAME = "ARG_GAME";

    /**
     * Stores no game, so getSerializable returns null in onCreateView and GameAdapter receives a
     * null game.
     */
    public static GameFragment newInstance() {
        return newInstance(null);
    }

    public static GameFragment newInstance(Game game) {
        GameFragment fragment = new GameFragment();

        Bundle arguments = new Bundle();
        // A null game is left out of the Bundle; reading the missing key later still yields null.
        if (game != null) {
            arguments.putSerializable(ARG_GAME, game);
        }
        fragment.setArguments(arguments);

        return fragment;
    }

    private RecyclerView lisContent;
    private StaggeredGridLayoutManager contentManager;

    private Game game;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_game, container, false);

        // Setup view   
        lisContent = root.findViewById(R.id.lis_content);
        // The Bundle must hold a Game, or nothing, under ARG_GAME for this cast to succeed.
        game = (Game) getArguments().getSerializable(ARG_GAME);

        return root;
    }

    @Override
    protected void setup() {
        setTitle(R.string.game_title);

        setupContent();
        setupData();
    }

    private void setupContent() {
        Context context = getContext();
        // The column count comes from the landing_game_column_count integer resource; items are
        // laid out vertically in that many columns.
        contentManager = new StaggeredGridLayoutManager(ResourcesUtils.getInteger(context, R.integer.landing_game_column_count), StaggeredGridLayoutManager.VERTICAL);

        // With nested scrolling off the list does not pass scroll events to a scrolling parent,
        // and setHasFixedSize(false) lets adapter changes change the list's size.
        ViewCompat.setNestedScrollingEnabled(lisContent, false);
        lisContent.setItemAnimator(new DefaultItemAnimator());
        lisContent.setHasFixedSize(false);
        lisContent.setLayoutManager(contentManager);
    }

    private void setupData() {
        // Components are listed in display order, always HEADER then ACTION, and turned into an
        // array for the adapter.
        List<GameDetail> components = new ArrayList<>();
        components.add(GameDetail.HEADER);
        components.add(GameDetail.ACTION);
        lisContent.setAdapter(new GameAdapter(getContext(), game, components.toArray(new GameDetail[components.size()])));
    }
}

/*
 * Signed client for the game endpoints: the games list (cached for 3 hours), a single game,
 * achievements (cached for AppCache.BY_MONTH), reporting a win and listing the current user's
 * wins. Reporting a win removes the GamesWinned entry that getWinned's refresh-cache callback
 * stores. The cached lists are requested only when their cache callback says the cache cannot
 * answer.
 */
package com.ixbevio.services.children.app;

import android.content.Context;

import com.ixbevio.app.utils.AppCache;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Achievement;
import com.ixbevio.models.children.Game;
import com.ixbevio.models.children.SummaryTransactions;
import com.ixbevio.services.parents.app.BaseAuthorizeService;
import com.ixbevio.services.parents.app.BaseService;
import com.ixbevio.services.parents.app.ServiceCallback;

import java.util.Map;

public class GameService extends BaseAuthorizeService {

    public static GameService shared;

    public GameService(Context context) {
        super(context);
    }

    /**
     * 10800000 ms is 3 × 60 × 60 × 1000.
     */
    public void getAll(ServiceCallback<Game[]> callback) {
        // Cached for 3 hours
        final BaseService.CacheServiceCallback<Game[]> cacheCallback = new BaseService.CacheServiceCallback<>(
            AppCache.Key.Games,
            Game[].class,
            10800000L,
            callback
        );
        if (cacheCallback.isRequireRequest()) {
            signedGet("/v1.0/games", null, Game[].class, null, cacheCallback);
        }
    }

    public void get(Long id, ServiceCallback<Game> callback) {
        // Not cached; every call goes to the network.
        signedGet("/v1.0/games/" + id, Game.class, callback);
    }

    public void getAchievements(ServiceCallback<Achievement[]> callback) {
        // Cached for 30 days
        final BaseService.CacheServiceCallback<Achievement[]> cacheCallback = new BaseService.CacheServiceCallback<>(
            AppCache.Key.Achievements,
            Achievement[].class,
            AppCache.BY_MONTH,
            callback
        );
        if (cacheCallback.isRequireRequest()) {
            signedGet("/v1.0/achievements", null, Achievement[].class, null, cacheCallback);
        }
    }

    public void winned(Long id, final ServiceCallback<Boolean> callback) {

        // Recorded before the request, whether or not the win is accepted.
        AppTracking.event("gamming", "winned");

        signedPost("/v1.0/games/" + id + "/win", null, Map.class, null, new ServiceCallback<Map>() {
            @Override
            public void onResponse(Exception error, Map response) {

                // Success is judged only by the absence of an error, and the response body is
                // ignored.
                final boolean winned = error == null;
                if (winned) {
                    AppCache.remove(AppCache.Key.GamesWinned);
                }
                callback.onResponse(error, winned);
            }
        });
    }

    /**
     * The request is always sent, and the refresh-cache callback stores its result under
     * GamesWinned.
     */
    public void getWinned(ServiceCallback<SummaryTransactions[]> callback) {
        signedGet("/v1.0/games/winned/user/current", null, SummaryTransactions[].class, null, new BaseService.RefreshCacheServiceCallback<>(
            AppCache.Key.GamesWinned,
            SummaryTransactions[].class,
            callback
        ));
    }
}

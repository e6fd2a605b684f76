/*
 * Client for the user endpoints: registration, device authorization, the current user and its
 * details, achievements, friends, followers and followings, interests, referrals, install referrer
 * data, and campaigns, plus local logout. Several calls keep AppSession and AppCache in step with
 * the server. The current-user fetch saves and broadcasts the fresh user, achievements are written
 * into the session user, and follow and unfollow drop the cached friend list. When the
 * current-user request fails with HTTP 401, the stored user is re-authorized through the shared
 * instance, whose callback stores the returned token. Gaming notification is guarded by session
 * flags so that it is sent until it succeeds and then stops.
 */
package com.ixbevio.services.children.app;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.ixbevio.app.utils.AppCache;
import com.ixbevio.app.utils.AppConfig;
import com.ixbevio.app.utils.AppEvent;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Achievement;
import com.ixbevio.models.children.Attribute;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.models.children.Device;
import com.ixbevio.models.children.DeviceType;
import com.ixbevio.models.children.Friend;
import com.ixbevio.models.children.Interest;
import com.ixbevio.models.children.User;
import com.ixbevio.models.enums.Operator;
import com.ixbevio.services.parents.app.BaseAuthorizeService;
import com.ixbevio.services.parents.app.BaseService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.utils.CollectionUtils;
import com.ixbevio.utils.DeviceUtils;
import com.ixbevio.utils.gaming.GameData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService extends BaseAuthorizeService {
    public static UserService shared;

    public UserService(Context context) {
        super(context);
    }

    /**
     * Uses the unsigned post, and sends the passed user object itself as the body after filling in
     * its device, login type and referrer. The caller's User instance is therefore changed as a
     * side effect.
     */
    public void register(User user, Long loginType, ServiceCallback<User> callback) {
        final String url = "/v1.0/register";
        Class<User> type = User.class;
        Device device = new Device();
        device.setToken(DeviceUtils.getToken());
        // The operator comes from the DeviceOperator session string, and null is passed to byName
        // when none was stored.
        device.setOperator(Operator.byName(
            AppSession.getString(AppSession.Key.DeviceOperator, null)));
            // The device type carries only the screen resolution reported by DeviceUtils.
            DeviceType deviceType = new DeviceType();
            deviceType.setResolutionWidth(DeviceUtils.getWidth());
            deviceType.setResolutionHeight(DeviceUtils.getHeight());
        device.setType(deviceType);
        user.setDevice(device);
        user.setLoginType(loginType);
        // The referrer stays null unless a UserReferrer value was saved earlier in the session.
        user.setReferrer(AppSession.getLong(AppSession.Key.UserReferrer, null));
        post(url, null, type, user, callback);
    }

    /**
     * Without a device, the user is handed back with no error and no request, because the
     * device-id header cannot be built. The device id itself must be non-null, or toString()
     * throws.
     */
    public void authorize(User user, ServiceCallback<User> callback) {
        if (user.getDevice() == null) {
            callback.onResponse(null, user);
            return;
        }
        Class<User> type = User.class;
        Map<String, String> headers = new HashMap<>(1);
        BaseService.RefreshCacheServiceCallback<User> refCallback
            = new RefreshTokenCacheServiceCallback(callback);
        // For example, user 12 with device 5 posts an empty body to /v1.0/authorize/12 with header
        // X-UMW-DEVICE-ID: 5.
        headers.put("X-UMW-DEVICE-ID", user.getDevice().getId().toString());
        String url = "/v1.0/authorize/" + user.getId();
        // The response goes through RefreshTokenCacheServiceCallback, whose save keeps only the
        // returned token in the session.
        post(url, null, type, null, null, headers, refCallback);
    }

    /**
     * Only an explicitly stored false blocks the request. When the UserNotified key is absent, the
     * request is sent as usual.
     */
    public void get(ServiceCallback<User> callback) {
        // If gaming is not notified yet, answer with the session user until it is notified.
        if (AppSession.has(AppSession.Key.UserNotified)
            && !AppSession.getBoolean(AppSession.Key.UserNotified, Boolean.FALSE)) {
            callback.onResponse(null, AppSession.getUser());
            return;
        }
        final String url = "/v1.0/users/current";
        Class<User> type = User.class;
        // Uses session storage instead of a cache key. The subclass reads and saves the user
        // through AppSession and broadcasts each saved copy.
        BaseService.RefreshCacheServiceCallback<User> refCallback
            = new RefreshUserCacheServiceCallback(callback);
        signedGet(url, type, refCallback);
    }

    public void getDetails(ServiceCallback<User> callback) {
        final String url = "/v1.0/users/details";
        Class<User> type = User.class;
        signedGet(url, type, callback);
    }

    /**
     * Achievements are stored twice: inside the session user, and under the UserAchievements cache
     * key through the refresh callback.
     */
    public void getAchievements(ServiceCallback<Achievement[]> callback) {
        final String url = "/v1.0/users/achievements";
        final Class<Achievement[]> type = Achievement[].class;
        final BaseService.RefreshCacheServiceCallback<Achievement[]> refreshCallback
            = new BaseService.RefreshCacheServiceCallback<>(
                AppCache.Key.UserAchievements, type, callback);

        signedGet(url, type, new ServiceCallback<Achievement[]>() {
            @Override
            public void onResponse(Exception error, Achievement[] models) {
                // A session user must exist on success, since setAchievements is called on it
                // directly.
                if (error == null && models != null) {
                    // Update user
                    User user = AppSession.getUser();
                    user.setAchievements(models);
                    AppSession.setUser(user);
                }

                // This runs after the session update, so the cache and the caller see the same
                // array that was stored on the user. Errors are forwarded here too.
                refreshCallback.onResponse(error, models);
            }
        });
    }

    /**
     * The list is kept under UserFriends, which follow and unfollow remove after each successful
     * change.
     */
    public void getFriends(ServiceCallback<Friend[]> callback) {
        final String url = "/v1.0/users/friends";
        final Class<Friend[]> type = Friend[].class;
        BaseService.RefreshCacheServiceCallback<Friend[]> refCallback
            = new BaseService.RefreshCacheServiceCallback<>(
                AppCache.Key.UserFriends, type, callback);
        signedGet(url, type, refCallback);
    }

    public void getFriendDetails(Long id, ServiceCallback<User> callback) {
        final String url = "/v1.0/users/friends/" + id + "/details";
        final Class<User> type = User.class;
        signedGet(url, type, callback);
    }

    /**
     * Obtiene una página de los usuarios que siguen al usuario indicado.
     */
    public void getFollowers(Long id, int page, ServiceCallback<Friend[]> callback) {
        // Pages are 10 items. The page number and size go in the query map, and the body argument
        // is null.
        final int pageSize = 10;
        final Map<String, String> params = new HashMap<>(2);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        final String base = null;
        final Class<Friend[]> responseType = Friend[].class;
        final String url = "/v1.0/users/" + id + "/followers";
        signedGet(url, base, responseType, null, params, callback);
    }

    /**
     * Obtiene una página de los usuarios a los que sigue el usuario indicado.
     */
    public void getFollowings(Long id, int page, ServiceCallback<Friend[]> callback) {
        // Same paging as getFollowers, with only the path segment changed.
        final int pageSize = 10;
        final Map<String, String> params = new HashMap<>(2);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        final String base = null;
        final Class<Friend[]> responseType = Friend[].class;
        final String url = "/v1.0/users/" + id + "/followings";
        signedGet(url, base, responseType, null, params, callback);
    }

    public void updateToken(String token, ServiceCallback<Device> callback) {
        // The PUT body is a Device with nothing set except the new token.
        Device dataBody = new Device();
        dataBody.setToken(token);
        String base = null;
        Class<Device> responseType = Device.class;
        String url = "/v1.0/users/devices/token";
        signedPut(url, base, responseType, dataBody, callback);
    }

    public void follow(Long id, final ServiceCallback<Boolean> callback) {
        String url = "/v1.0/users/" + id + "/follow";
        Class<Friend> responseType = Friend.class;
        String base = null;
        Map<String, Object> paramsBody = null;
        signedPost(url, base, responseType, paramsBody, new ServiceCallback<Friend>() {
            @Override
            public void onResponse(Exception error, Friend model) {
                // Success needs both no error and a Friend in the reply. The caller receives this
                // boolean, never the Friend.
                boolean ok = error == null && model != null;
                if (ok) {
                    // Removing the friend list entry keeps the old list from being served after
                    // the relationship changed.
                    AppCache.remove(AppCache.Key.UserFriends);
                }
                callback.onResponse(error, ok);
            }
        });
    }

    public void unfollow(Long id, final ServiceCallback<Boolean> callback) {
        String url = "/v1.0/users/" + id + "/unfollow";
        Class<Map> responseType = Map.class;
        String base = null;
        Map<String, Object> paramsBody = null;
        signedPost(url, base, responseType, paramsBody, new ServiceCallback<Map>() {
            @Override
            public void onResponse(Exception error, Map model) {
                // Success is judged on the error alone, because the Map reply is never inspected.
                boolean ok = error == null;
                if (ok) {
                    AppCache.remove(AppCache.Key.UserFriends);
                }
                callback.onResponse(error, ok);
            }
        });
    }

    /**
     * Ejecuta la notificación de gaming al servidor cada vez que este servicio es ejecutado.
     * <p/>
     * Luego de que esta notificación sea satisfactoria (guardando el flag de UserNotified en
     * 'true'), de ahí en adelante no se vuelve a ejecutar, salvo que este flag
     * quede nulo nuevamente.
     *
     * @see {@link #get(ServiceCallback)}
     */
    public synchronized void notifyGaming() {
        try {
            // Si ya está notificada no la debe volver a ejecutar.
            if (AppSession.getBoolean(AppSession.Key.UserNotified, Boolean.TRUE)) {
                return;
            }
            // Si aún está notificando, tampoco.
            if (AppSession.has(AppSession.Key.UserNotifying)) {
                return;
            }
            // The UserNotifying flag is set before anything else. It is cleared on each early
            // return, in the catch block, and in the response callback, so an overlapping call
            // returns early while a later one can retry.
            AppSession.putBoolean(AppSession.Key.UserNotifying, Boolean.TRUE);

            String gameData = AppSession.getString(AppSession.Key.UserNotifiedData, null);
            // Si no hay juego, siempre será null para que vuelva a intentar nuevamente.
            if (gameData == null) {
                // UserNotified stays false here, so each later call checks again for saved game
                // data.
                AppSession.remove(AppSession.Key.UserNotifying);
                return;
            }

            // Carga json con los datos del juego.
            GameData gameDataJson = GameData.fromJson(gameData, GameData.class);
            // Data that parses to nothing, or to an object whose has() is false, is marked as
            // notified and discarded, so later calls stop at the first check.
            if (gameDataJson == null || !gameDataJson.has()) {
                AppSession.putBoolean(AppSession.Key.UserNotified, Boolean.TRUE);
                AppSession.remove(AppSession.Key.UserNotifiedData);
                AppSession.remove(AppSession.Key.UserNotifying);
                return;
            }

            // Ejecuta la petición para dejar la aplicación actualizada.
            signedPost("/v1.0/users/notify/gaming", null, User.class, gameDataJson,
                new ServiceCallback<User>() {
                    @Override
                    public void onResponse(Exception error, User model) {
                        boolean ok = error == null && model != null;
                        // Failure stores false, so the next call retries with the same saved data.
                        // Success also clears that data and replaces the session user with the
                        // server's copy.
                        AppSession.putBoolean(AppSession.Key.UserNotified, ok);
                        AppSession.remove(AppSession.Key.UserNotifying);
                        if (ok) {
                            AppSession.remove(AppSession.Key.UserNotifiedData);
                            AppSession.setUser(model);
                        }
                    }
                });
        }
        catch (Exception e) {
            AppSession.remove(AppSession.Key.UserNotifying);
        }
    }

    /**
     * Actualización de datos generales de usuario.
     */
    public void update(Attribute[] attributes, final ServiceCallback<User> callback) {
        // The PUT body is a fresh User carrying only the attributes. The reply goes straight to
        // the caller without updating the session.
        User user = new User();
        user.setAttributes(attributes);
        String base = null;
        Class<User> responseType = User.class;
        String url = "/v1.0/users";
        signedPut(url, base, responseType, user, callback);
    }

    public void getInterests(final ServiceCallback<Interest[]> callback) {
        final Class<Interest[]> type = Interest[].class;
        String base = null;
        Map<String, Object> paramsBody = null;
        String url = "/v1.0/users/interests";
        // Two stages run in sequence. First the user's own interests are fetched, then the full
        // catalogue, and the caller receives the catalogue with each item's selected flag set.
        signedGet(url, base, type, paramsBody,
            new ServiceCallback<Interest[]>() {
                @Override
                public void onResponse(Exception interestUserError, final Interest[] interestsUser) {
                    // Are select user interests.
                    if (interestUserError == null && interestsUser != null) {
                        // Get all interests with cache (24 hours).
                        BaseService.CacheServiceCallback<Interest[]> cache = new BaseService.CacheServiceCallback<>(
                            AppCache.Key.Interests, type, AppCache.BY_DAY,
                            new ServiceCallback<Interest[]>() {
                                @Override
                                public void onResponse(Exception interestsError,
                                    Interest[] interests) {
                                    // All interests are getter.
                                    if (interestsError == null && interests != null) {
                                        // Select all interests by user.
                                        final List<Interest> userInterests = CollectionUtils.asList(interestsUser);
                                        CollectionUtils.forEach(interests, new CollectionUtils.Closure<Interest>() {
                                            @Override
                                            public void execute(Interest value) {
                                                // Matching uses List.contains, which relies on
                                                // Interest's equals. For example, user interests [A]
                                                // and catalogue [A, B] give A selected and B
                                                // unselected.
                                                value.setSelected(userInterests.contains(value));
                                            }
                                        });
                                        // Return models for selection.
                                        callback.onResponse(interestsError, interests);
                                    }
                                    // Error
                                    else {
                                        // A catalogue error is passed on with whatever model came
                                        // with it. The user's interests are not returned in that
                                        // case.
                                        callback.onResponse(interestsError, interests);
                                    }
                                }
                            });

                        // Request if is required.
                        if (cache.isRequireRequest()) {
                            String base = null;
                            Map<String, Object> paramsBody = null;
                            String url = "/v1.0/interests";
                            // Create request.
                            signedGet(url, base, type, paramsBody, cache);
                        }
                    }
                    // User interest error.
                    else {
                        // A failure to read the user's interests ends the flow before the
                        // catalogue is consulted.
                        callback.onResponse(interestUserError, interestsUser);
                    }
                }
            });
    }

    /**
     * Select and unselect current interests user and select new interests.
     */
    public void notifyInterests(Interest[] interests) {
        // Each interest goes into exactly one list according to its selected flag. For example, [A
        // selected, B not] sends B in the POST and A in the PUT.
        List<Long> selected = new ArrayList<>();
        List<Long> unselected = new ArrayList<>();
        /* Select and unselect interests. */
        for (int i = 0; i < interests.length; i++) {
            if (interests[i].isSelected()) {
                selected.add(interests[i].getId());
            }
            else {
                unselected.add(interests[i].getId());
            }
        }
        // Both requests are sent on every call, even when a list is empty. They go out one after
        // the other without waiting for a reply, and their results are ignored, so failures are
        // silent.
        unselectInterests(unselected.toArray(new Long[unselected.size()]));
        selectInterests(selected.toArray(new Long[selected.size()]));
    }

    /**
     * Unselect current interests user.
     */
    private void unselectInterests(Long[] ids) {
        Map<String, Object> paramsBody = new HashMap<>();
        // The ids go under "interests" and are POSTed to the same path that selectInterests PUTs
        // to. Only the HTTP method distinguishes unselecting from selecting.
        paramsBody.put("interests", ids);
        String base = null;
        Class<Map> responseType = Map.class;
        String url = "/v1.0/users/interests";
        signedPost(url, base, responseType, paramsBody,
            new ServiceCallback<Map>() {
                @Override
                public void onResponse(Exception error, Map model) {
                    /* Ignore response. */
                }
            });
    }

    /**
     * Select new interests to current user.
     */
    private void selectInterests(Long[] ids) {
        Map<String, Object> paramsBody = new HashMap<>();
        paramsBody.put("interests", ids);
        String base = null;
        Class<Map> responseType = Map.class;
        String url = "/v1.0/users/interests";
        signedPut(url, base, responseType, paramsBody,
            new ServiceCallback<Map>() {
                @Override
                public void onResponse(Exception error, Map model) {
                    /* Ignore response. */
                }
            });
    }

    /**
     * Sends a referral code.
     */
    public void referral(String code, ServiceCallback<User> callback) {
        final Map<String, Object> paramsBody = new HashMap<>();
        paramsBody.put("code", code);
        final String base = null;
        final Class<User> responseType = User.class;
        final String url = "/v1.0/users/referrals";
        signedPost(url, base, responseType, paramsBody, callback);
    }

    /**
     * Envía datos del install referrer.
     *
     * @param name             Nombre del referrer.
     * @param referrerClickTs  Timestamp de cuando fue click.
     * @param installBeginTs   Timestamp de cuando se inició la instalación.
     */
    public void installReferrer(String name, long referrerClickTs, long installBeginTs) {
        // Fire-and-forget. There is no caller callback, and errors are only logged.
        final Map<String, Object> paramsBody = new HashMap<>();
        paramsBody.put("installReferrer", name);
        // The timestamps are sent exactly as passed, with no unit conversion. The key names call
        // them seconds.
        paramsBody.put("referrerClickTimestampSeconds", referrerClickTs);
        paramsBody.put("installBeginTimestampSeconds", installBeginTs);
        final String base = null;
        final Class<Map> responseType = Map.class;
        final String url = "/v1.0/users/install/referrers";
        signedPost(url, base, responseType, paramsBody, new ServiceCallback<Map>() {
            @Override
            public void onResponse(Exception error, Map model) {
                if (error != null) {
                    AppLog.e("Error on install referrers", error);
                }
            }
        });
    }

    /**
     * Campaigns to interact.
     */
    public void getCampaignsInteract(Long id,
        int page,
        ServiceCallback<Campaign[]> callback) {

        // Pages here are 6 items, unlike the 10 used by the other paged calls.
        int pageSize = 6;
        Map<String, String> params = new HashMap<>(2);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        String base = null;
        Class<Campaign[]> responseType = Campaign[].class;

        String url = "/v1.0/users/" + id + "/campaigns/" + "interact";
        signedGet(url, base, responseType, null, params, callback);
    }

    /**
     * Logout.
     */
    public void logout() {
        // A purely local logout: no request is sent. The session is cleared before the cache.
        AppSession.removeAll();
        AppCache.removeAll();
    }

    // PRIVATES IMPLEMENTS -------------------------------------------------------------------------

    private final class RefreshTokenCacheServiceCallback
        extends BaseService.RefreshCacheServiceCallback<User> {
        public RefreshTokenCacheServiceCallback(ServiceCallback<User> callback) {
            super(null, User.class, false, callback);
        }

        @Override
        protected void save(User model) {
            AppSession.putString(AppSession.Key.UserToken, model.getToken());
        }
    }

    /**
     * Passes a null key and true to the base constructor. The overrides below use the session user
     * in place of the cache.
     */
    private final class RefreshUserCacheServiceCallback extends BaseService.RefreshCacheServiceCallback<User> {
        public RefreshUserCacheServiceCallback(ServiceCallback<User> callback) {
            super(null, User.class, true, callback);
        }

        @Override
        protected void readFromCacheIfExists() {
            // When a session user exists, the caller is answered with it at once. The inherited
            // callback field is then set to null, detaching the caller from this object.
            User user = AppSession.getUser();
            if (user != null) {
                callback.onResponse(null, user);
                callback = null;
            }
        }

        @Override
        public void save(User model) {
            // The session is set before the event, so listeners that read AppSession get the new
            // user.
            AppSession.setUser(model);
            AppEvent.emitUserChange(model);
        }

        @Override
        protected void onResponseError(Exception error) {
            // Only an AuthFailureError whose response status is 401 triggers re-authorization.
            // Other errors are ignored here.
            if (error instanceof AuthFailureError) {
                AuthFailureError volleyError = (AuthFailureError) error;
                if (volleyError.networkResponse != null
                    && volleyError.networkResponse.statusCode == 401) {
                    User user = AppSession.getUser();
                    if (user == null) {
                        // With no stored user there is nothing to re-authorize with.
                        return;
                    }

                    // Authorize the user using it previously stored.
                    shared.authorize(user, new ServiceCallback<User>() {
                        @Override
                        public void onResponse(Exception error, User model) {
                            if (AppConfig.Debug) {
                                if (error != null) {
                                    AppLog.d("Error => " + error);
                                    error.printStackTrace();
                                }
                                AppLog.d("Model => " + (model == null ? "null" : model.getName()));
                            }
                        }
                    });
                }
            }
        }
    }
}

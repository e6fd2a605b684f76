/*
 * Calls the NGO and cause endpoints with the signed helpers of the authorizing base service: a
 * cached list of NGOs, donations to a cause, cause details, and pages of cause helpers. A
 * successful donation also updates shared client state. It clears the session wallet's donation
 * and summary cache entries through WalletService.shared, replaces the session user with the
 * server's copy, emits a user-change event, and patches the cached NGO list in place. If that
 * patch throws, the NGO list is requested again instead.
 */
package com.ixbevio.services.children.app;

import android.content.Context;

import com.ixbevio.app.utils.AppCache;
import com.ixbevio.app.utils.AppEvent;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Cause;
import com.ixbevio.models.children.NGO;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.models.children.User;
import com.ixbevio.models.children.Wallet;
import com.ixbevio.services.parents.app.BaseAuthorizeService;
import com.ixbevio.services.parents.app.BaseService;
import com.ixbevio.services.parents.app.ServiceCallback;

import java.util.HashMap;
import java.util.Map;

public class NGOService extends BaseAuthorizeService {
    public static NGOService shared;

    public NGOService(Context context) {
        super(context);
    }

    /**
     * The cache wrapper is built first so it can decide, from the NGOS entry and a window of
     * 10,800,000 ms (3 × 3,600,000), whether a request is needed. When one is sent, the same
     * wrapper is the response callback, so the result flows back to the caller through it.
     */
    public void getAll(ServiceCallback<NGO[]> callback) {
        // 3 hours.
        long duration = 10800000L;
        Class<NGO[]> type = NGO[].class;
        AppCache.Key key = AppCache.Key.NGOS;

        BaseService.CacheServiceCallback<NGO[]> cache = new BaseService.CacheServiceCallback<>(key, type,
                duration, callback);
        if (cache.isRequireRequest()) {
            String base = null;
            Map<String, Object> paramsBody = null;
            Class<NGO[]> responseType = NGO[].class;
            String url = "/v1.0/ngos";
            signedGet(url, base, responseType, paramsBody,
                    cache);
        }
    }

    /**
     * Both ids go in the path and the amount in the POST body. For example, id 4, idCause 9 and
     * amount 50.0 post {"amount":50.0} to /v1.0/ngos/4/causes/9/donate.
     */
    public void donate(final Long id, final Long idCause, final Double amount,
        final ServiceCallback<User> callback) {
        Map<String, Object> paramsBody = new HashMap<>();
        paramsBody.put("amount", amount);
        String base = null;
        Class<User> responseType = User.class;
        String url = "/v1.0/ngos/" + id + "/causes/" + idCause + "/donate";
        signedPost(url, base, responseType, paramsBody,
            new ServiceCallback<User>() {
                @Override
                public void onResponse(Exception error, User model) {
                    // The side effects below run only when there is no error and a user came back.
                    // On failure, the session and caches are left as they were, and the error
                    // still reaches the caller.
                    if (error == null && model != null) {
                        // Cleaning wallet cache.
                        WalletService.shared.cleanCacheByType(Transaction.Type.DONATIONS);
                        // Update current user session.
                        AppSession.setUser(model);
                        // Emit user update.
                        AppEvent.emitUserChange(model);
                        // Update NGOs cache.
                        try {
                            // This adds the donated amount to the matching cause in the cached NGO
                            // list, so getAll need not hit the network to reflect it.
                            AppCache.updateNGOCause(id, idCause, amount);
                        } catch (Exception e) {
                            AppLog.e(TAG, "Failed update cache for prevent ejecute request.", e);
                            // As a fallback, getAll runs with a callback that ignores the result.
                            // Any request it makes depends on getAll's own cache check.
                            getAll(new BaseService.NoopRefreshCacheServiceCallback<NGO[]>());
                        }
                    }
                    // Emit the user information.
                    callback.onResponse(error, model);
                }
            });
    }

    public void getDetails(Long id, Long idCause, ServiceCallback<Cause> callback) {
        String base = null;
        Map<String, Object> paramsBody = null;
        Class<Cause> responseType = Cause.class;
        String url = "/v1.0/ngos/" + id + "/causes/" + idCause + "/details";
        signedGet(url, base, responseType, paramsBody, callback);
    }

    /**
     * Gets a page of cause helpers.
     */
    public void getHelpers(Long id, Long idCause, int page, ServiceCallback<User[]> callback) {
        // The page size is fixed at 10, and both values are sent as query parameters with no body.
        // For example, page 2 sends page=2 and pageSize=10.
        int pageSize = 10;
        Map<String, String> params = new HashMap<>(2);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        String base = null;
        Class<User[]> responseType = User[].class;
        String url = "/v1.0/ngos/" + id + "/causes/" + idCause + "/helpers/users";
        signedGet(url, base, responseType, null, params, callback);
    }

    // PRIVATES METHODS ----------------------------------------------------------------------------

    private void emulateTransaction(double amount, ServiceCallback<User> callback) {
        User user = AppSession.getUser();
        Wallet wallet = user.getWallet();
        double budget = wallet.getBalance();

        if (budget < amount) {
            Exception error = new Exception("Insufficient Funds");
            callback.onResponse(error, user);
            return;
        }

        budget -= amount;

        wallet.setBalance(budget);
        user.setWallet(wallet);

        AppSession.setUser(user);
        // Emit update.
        AppEvent.emitUserChange(user);

        callback.onResponse(null, AppSession.getUser());
    }
}

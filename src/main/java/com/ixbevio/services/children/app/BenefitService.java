/*
 * Signed client for the benefits backend: the catalogue, filters over it, buying a tier, coupons,
 * tier details, redeemer pages and tracking of viewed codes. The catalogue goes through a
 * 30-minute cache callback that triggers a request only when the cache cannot answer, and getPaid
 * and getMovistar filter that same catalogue. A purchase replaces the session user with the one in
 * the response, emits a user-change event and drops both cached coupon lists, so the next read is
 * not stale.
 */
package com.ixbevio.services.children.app;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixbevio.app.utils.AppCache;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppEvent;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Attribute;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.SummaryTransactions;
import com.ixbevio.models.children.Tier;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.models.children.User;
import com.ixbevio.models.children.Wallet;
import com.ixbevio.models.enums.TrackingType;
import com.ixbevio.services.parents.app.BaseAuthorizeService;
import com.ixbevio.services.parents.app.BaseService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.utils.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class BenefitService extends BaseAuthorizeService {

    /**
     * Shared instance used by callers; it is not assigned in this class, so it is null until other
     * code sets it.
     */
    public static BenefitService shared;

    public BenefitService(Context context) {
        super(context);
    }

    /**
     * 1800000 ms is 30 × 60 × 1000; the request is made only when isRequireRequest reports that
     * the cache cannot serve it.
     */
    public void getAll(ServiceCallback<Benefit[]> callback) {
        // Cached for 30 minutes
        final BaseService.CacheServiceCallback<Benefit[]> cacheCallback = new BaseService.CacheServiceCallback<>(
            AppCache.Key.Benefits,
            Benefit[].class,
            1800000L,
            callback
        );
        if (cacheCallback.isRequireRequest()) {
            signedGet("/v2.0/benefits", null, Benefit[].class, null, cacheCallback);
        }
    }

    public void getPaid(final ServiceCallback<Benefit[]> callback) {
        this.getAll(new ServiceCallback<Benefit[]>() {
            @Override
            public void onResponse(Exception error, Benefit[] response) {
                // Errors, null and empty arrays are passed through unchanged.
                if (error != null || response == null || response.length == 0) {
                    callback.onResponse(error, response);
                } else {
                    // Keeps a benefit when at least one tier is not DISCOUNT. Example: tiers
                    // [DISCOUNT, other] are kept, while [DISCOUNT] alone or no tiers at all are
                    // dropped.
                    final Benefit[] benefits = CollectionUtils.filter(Benefit.class, response, new CollectionUtils.Predicate<Benefit>() {
                        @Override
                        public boolean test(Benefit benefit) {
                            for (Tier tier : benefit.getTiers()) {
                                if (!Tier.Type.DISCOUNT.equals(tier.getType())) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    callback.onResponse(error, benefits);
                }
            }
        });
    }

    public void getMovistar(final ServiceCallback<Benefit> callback) {
        this.getAll(new ServiceCallback<Benefit[]>() {
            @Override
            public void onResponse(Exception error, Benefit[] response) {
                // Unlike getPaid, the caller gets a null benefit here rather than the raw array.
                if (error != null || response == null || response.length == 0) {
                    callback.onResponse(error, null);
                } else {

                    final Benefit[] benefits = CollectionUtils.filter(Benefit.class, response, new CollectionUtils.Predicate<Benefit>() {
                        @Override
                        public boolean test(Benefit benefit) {
                            // Comparing from the constant side works for any Long holding 2 and
                            // gives false for a null id instead of throwing.
                            return Long.valueOf(2L).equals(benefit.getId());
                        }
                    });

                    // Only the first benefit with id 2 is returned; none found gives null with no
                    // error.
                    if (benefits != null && benefits.length != 0) {
                        callback.onResponse(error, benefits[0]);
                    } else {
                        callback.onResponse(error, null);
                    }
                }
            }
        });
    }

    public void getCoupons(ServiceCallback<SummaryTransactions[]> callback) {
        final Wallet wallet = AppSession.getWallet();
        // Without a wallet no request is made, and the callback gets an error at once on the
        // calling thread.
        if (wallet == null) {
            callback.onResponse(new Exception("Wallet not found"), null);
            return;
        }

        // A refresh-cache callback: the request below is always sent, with results kept under
        // WalletsCoupons.
        final BaseService.RefreshCacheServiceCallback<SummaryTransactions[]> cacheCallback = new BaseService.RefreshCacheServiceCallback<>(
            AppCache.Key.WalletsCoupons,
            SummaryTransactions[].class,
            callback
        );

        signedGet("/v1.0/wallets/" + wallet.getId() + "/coupons", null, SummaryTransactions[].class, null, cacheCallback);
    }

    public void buy(Long benefitId, Long tierId, Attribute[] attributes, final ServiceCallback<String> callback) {
        final Map<String, Object> body = new HashMap<>();
        body.put("attributes", attributes);

        // The response map is expected to hold the purchase code and the updated user.
        signedPost("/v2.0/benefits/" + benefitId + "/tiers/" + tierId + "/buy", null, Map.class, body, new ServiceCallback<Map>() {
            @Override
            public void onResponse(Exception error, Map response) {
                if (error != null || response == null) {
                    callback.onResponse(error, null);
                } else {
                    final String code = (String) response.get("code");
                    // The user is rebuilt from the response's user subtree and replaces the
                    // session user before the event fires.
                    final User user = User.fromJsonTree((Map) response.get("user"), User.class);
                    AppSession.setUser(user);
                    AppEvent.emitUserChange(user);
                    // Both coupon caches are dropped before the callback, so a coupon read it
                    // triggers fetches fresh data.
                    WalletService.shared.cleanCacheByType(Transaction.Type.COUPONS);
                    AppCache.remove(AppCache.Key.WalletsCoupons);
                    callback.onResponse(error, code);
                }
            }
        });
    }

    public void getDetails(Long idBenefit, Long idTier, ServiceCallback<Tier> callback) {
        signedGet("/v1.0/benefits/" + idBenefit + "/tiers/" + idTier + "/details", null, Tier.class, null, callback);
    }

    public void getRedeemers(Long idBenefit, Long idTier, int page, ServiceCallback<User[]> callback) {
        final Map<String, String> params = new HashMap<>(2);
        params.put("page", String.valueOf(page));
        // The page size is fixed at 10 and the page number is passed through as given.
        params.put("pageSize", String.valueOf(10));
        signedGet("/v1.0/benefits/" + idBenefit + "/tiers/" + idTier + "/redeemers/users", null, User[].class, null, params, callback);
    }

    public void track(Long idBenefit, Long idTier, String code, final ServiceCallback<Boolean> callback) {

        // Recorded before the request, whether or not the request later succeeds.
        AppTracking.event("coupon_code", "viewed");

        final User user = AppSession.getUser();
        final Map<String, Object> body = new HashMap<>();
        final Map<String, String> description = new HashMap<>();
        // Reads the session user directly. The description map is serialised to a JSON string, so
        // the body's description field carries JSON as a string value.
        description.put("id_user", String.valueOf(user.getId()));
        description.put("id_benefit", String.valueOf(idBenefit));
        description.put("id_benefit_tier", String.valueOf(idTier));
        description.put("code", code);
        body.put("description", AppConstants.GSON.toJson(description, new TypeToken<Map<String, Object>>() {
        }.getType()));

        // The tier id is used as the tracked entity; the callback gets true exactly when there is
        // no error, and the response body is ignored.
        signedPost("/v1.0/track/entity/" + idTier + "/type/" + TrackingType.UserRedeemBenefitCode, null, Map.class, body, new ServiceCallback<Map>() {
            @Override
            public void onResponse(Exception error, Map response) {
                callback.onResponse(error, error == null);
            }
        });
    }

    /**
     * Deducts the tier amount from the session wallet locally, with no purchase request. Example:
     * balance 100 and amount 30 leave 70; an amount of exactly 100 leaves 0; 120 yields an
     * Insufficient Funds error and no change.
     */
    private void emulateTransaction(final Long idBenefit, final Long idTier, final ServiceCallback<String> callback) {
        getAll(new ServiceCallback<Benefit[]>() {
            @Override
            public void onResponse(Exception error, Benefit[] response) {
                final User user = AppSession.getUser();
                final Wallet wallet = user.getWallet();
                final Tier tier = getTier(getBenefit(response, idBenefit).getTiers(), idTier);
                final double balance = wallet.getBalance();
                final double amount = tier.getAmount();
                if (balance < amount) {
                    callback.onResponse(new Exception("Insufficient Funds"), null);
                } else {
                    wallet.setBalance(balance - amount);
                    user.setWallet(wallet);
                    AppSession.setUser(user);
                    AppEvent.emitUserChange(user);
                    callback.onResponse(null, "UMW001");
                }
            }

            // Linear search by id; returns null when no benefit matches.
            private Benefit getBenefit(Benefit[] benefits, Long id) {
                for (Benefit benefit : benefits) {
                    if (id.equals(benefit.getId())) {
                        return benefit;
                    }
                }
                return null;
            }

            // Same linear search over tiers; returns null when no tier matches.
            private Tier getTier(Tier[] tiers, Long id) {
                for (Tier tier : tiers) {
                    if (id.equals(tier.getId())) {
                        return tier;
                    }
                }
                return null;
            }
        });
    }
}

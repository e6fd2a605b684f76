/*
 * Reads transaction data for the session wallet and keeps its cache entries consistent. The
 * summary and the per-type, per-day lists are fetched with signed GETs through refresh-cache
 * callbacks. The summary uses the WalletsSummary key, and each list uses a type-specific key
 * joined to the formatted day. cleanCacheByType rebuilds those keys for the current day and
 * removes them. Both fetches fail at once with a "Wallet not found" error when the session has no
 * wallet. A separate method returns transactions parsed from AppConstants.POC JSON and makes no
 * request.
 */
package com.ixbevio.services.children.app;

import android.content.Context;

import com.ixbevio.app.utils.AppCache;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.SummaryTransactions;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.models.children.Wallet;
import com.ixbevio.services.parents.app.BaseAuthorizeService;
import com.ixbevio.services.parents.app.BaseService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.utils.DateUtils;

import java.util.Date;
import java.util.Map;

/**
 * Service for Wallets Transactions.
 * <p/>
 * Url base: {@code /v1.0/wallets}.
 */
public class WalletService extends BaseAuthorizeService {
    public static WalletService shared;

    public WalletService(Context context) {
        super(context);
    }

    // Public Methods ------------------------------------------------------------------------------

    public void getSummary(ServiceCallback<SummaryTransactions[]> callback) {
        Wallet wallet = AppSession.getWallet();
        if (wallet == null) {
            callback.onResponse(new Exception("Wallet not found"), null);
            return;
        }

        // For example, wallet id 7 requests /v1.0/wallets/7/summary, and the result is kept under
        // WalletsSummary.
        String url = "/v1.0/wallets/" + String.valueOf(wallet.getId()) + "/summary";
        String base = null;
        Map<String, Object> paramsBody = null;
        Class<SummaryTransactions[]> responseType = SummaryTransactions[].class;

        BaseService.RefreshCacheServiceCallback<SummaryTransactions[]> cache
                = new BaseService.RefreshCacheServiceCallback<SummaryTransactions[]>(AppCache.Key.WalletsSummary,
                responseType, callback);

        signedGet(url, base, responseType, paramsBody, cache);
    }

    /**
     * Gets the transactions of the given type for the given day.
     */
    public void getAllByType(Transaction.Type type,
                             Date day,
                             ServiceCallback<Transaction[]> callback) {
        Wallet wallet = AppSession.getWallet();
        if (wallet == null) {
            callback.onResponse(new Exception("Wallet not found"), null);
            return;
        }

        // The same formatted day appears in both the cache key and the URL, so cleanCacheByType
        // can rebuild the key from a date alone. Dates that format identically share one entry.
        String byDay = DateUtils.formatTiny(day);

        // The key joins the AppCache.Key text, a dot, and the day, so each type and day pair gets
        // its own entry.
        String key = getCacheKeyByType(type) + "." + byDay;

        // The type is inserted through its string form. For example, FRIENDS for wallet 7 requests
        // /v1.0/wallets/7/<FRIENDS as text>/<formatted day>.
        String url = "/v1.0/wallets/" + String.valueOf(wallet.getId()) + "/" + type + "/" + byDay;
        String base = null;
        Map<String, Object> paramsBody = null;
        Class<Transaction[]> responseType = Transaction[].class;

        BaseService.RefreshCacheServiceCallback<Transaction[]> cache
                = new BaseService.RefreshCacheServiceCallback<Transaction[]>(key, responseType, callback);

        signedGet(url, base, responseType, paramsBody, cache);
    }

    public void getAllByTypeFromPOC(Transaction.Type type, ServiceCallback<Transaction[]> callback) {
        String json = null;
        switch (type) {
            case CAMPAIGNS:
                json = AppConstants.POC.WalletsCampaignsByDate;
                break;
            case FRIENDS:
                json = AppConstants.POC.WalletsFriendsByDate;
                break;
            case COUPONS:
                json = AppConstants.POC.WalletsCoupons;
                break;
            case BENEFITS:
                json = AppConstants.POC.WalletsBenefitsByDate;
                break;
            // Any type not listed above, DONATIONS among them, uses the donations JSON.
            default:
                json = AppConstants.POC.WalletsDonationsByDate;
        }

        // If the chosen constant is null, an empty array is returned with no error.
        if (json == null) {
            callback.onResponse(null, new Transaction[0]);
            return;
        }

        Transaction[] models = Transaction.fromJson(json, Transaction[].class);
        callback.onResponse(null, models);
    }

    /**
     * Limpia el caché en base a un tipo de transacción.
     *
     * @param type Tipo de trnasacción.
     */
    public void cleanCacheByType(Transaction.Type type) {
        // The summary entry is cleared on every call, because any new transaction can change it.
        AppCache.remove(AppCache.Key.WalletsSummary);
        // Only the entry for today's date is removed. Lists cached for earlier days of the same
        // type stay.
        AppCache.remove(getCacheKeyByType(type) + "." + DateUtils.formatTiny(new Date()));
    }

    // Privates Methods ----------------------------------------------------------------------------

    /**
     * Default type is {@link Transaction.Type#CAMPAIGNS}.
     *
     * @param type Transaction type.
     * @return Wallet {@link AppCache.Key}.
     */
    private AppCache.Key getCacheKeyByType(Transaction.Type type) {
        // This mapping must match the one used when the entries were written. Both getAllByType
        // and cleanCacheByType call it, so their keys agree for every type.
        switch (type) {
            case FRIENDS:
                return AppCache.Key.WalletsFriends;

            case COUPONS:
                return AppCache.Key.WalletsCoupons;

            case BENEFITS:
                return AppCache.Key.WalletsBenefits;

            case DONATIONS:
                return AppCache.Key.WalletsDonations;

            default:
                return AppCache.Key.WalletsCampaigns;
        }
    }
}

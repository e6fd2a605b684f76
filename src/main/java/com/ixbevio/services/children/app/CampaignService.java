package com.ixbevio.services.children.app;

import android.content.Context;

import com.ixbevio.app.utils.AppCache;
import com.ixbevio.app.utils.AppConfig;
import com.ixbevio.app.utils.AppEvent;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Attribute;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.models.children.CampaignAdvertiser;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.models.children.User;
import com.ixbevio.services.parents.app.BaseAuthorizeService;
import com.ixbevio.services.parents.app.BaseService;
import com.ixbevio.services.parents.app.ServiceCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Campaigns and stories for the lock screen. The queue fetched from the server is kept in AppCache
 * under CampaignsQueue, with the time it was fetched under CampaignsQueueTime and the position of
 * the next item to hand out under CampaignsQueueCurrent. The item on screen is the session's
 * current campaign.
 */
public class CampaignService extends BaseAuthorizeService {

    public static CampaignService shared;

    public CampaignService(Context context) {
        super(context);
    }

    /**
     * True while the queue holds items not handed out yet. The current campaign does not count.
     */
    public boolean has() {
        final CampaignAdvertiser[] queue = getQueue();
        return queue != null && AppCache.getInt(AppCache.Key.CampaignsQueueCurrent, 0) < queue.length;
    }

    /**
     * Asks the server for a new queue when forced, or, once the lockscreen frequency chosen in the
     * settings has passed (SettingService), when the queue is used up or was fetched more than an
     * hour ago. There is no callback: a failed request keeps the old queue.
     */
    public void fillStack(boolean force) {
        if (!force && (has() && !isQueueExpired()
                || AppConfig.LockscreenFrequencyEnabled && !SettingService.shared.isLockscreenEnabledForFillStack())) {
            return;
        }

        signedGet("/v1.0/campaigns/queue", null, CampaignAdvertiser[].class, null, new ServiceCallback<CampaignAdvertiser[]>() {
            @Override
            public void onResponse(Exception error, CampaignAdvertiser[] queue) {
                if (error != null || queue == null) {
                    AppLog.e(TAG, "Error occurred when fill the campaigns queue", error);
                    return;
                }

                // A new queue starts from its first item.
                AppCache.putString(AppCache.Key.CampaignsQueue, CampaignAdvertiser.toJson(queue), AppCache.BY_DAY);
                AppCache.putLong(AppCache.Key.CampaignsQueueTime, System.currentTimeMillis(), AppCache.BY_DAY);
                AppCache.putInt(AppCache.Key.CampaignsQueueCurrent, 0, AppCache.BY_DAY);
                // The next queue is due once the lockscreen frequency has passed.
                SettingService.shared.updateLockscreenTime(new Date());
            }
        });
    }

    /**
     * Hands out the next item of the queue and makes it the session's current campaign. With the
     * queue used up, the current campaign is handed out again, or null when there is none.
     */
    public void get(ServiceCallback<CampaignAdvertiser> callback) {
        try {
            final CampaignAdvertiser item;

            if (has()) {
                final int current = AppCache.getInt(AppCache.Key.CampaignsQueueCurrent, 0);
                item = getQueue()[current];
                AppCache.putInt(AppCache.Key.CampaignsQueueCurrent, current + 1, AppCache.BY_DAY);
                AppSession.setCurrentCampaign(item);
            } else {
                item = AppSession.getCurrentCampaign();
            }

            callback.onResponse(null, item);
        } catch (Exception ex) {
            AppLog.e(TAG, "Error occurred when get the campaign from queue", ex);
            callback.onResponse(ex, null);
        }
    }

    /**
     * The answer is the user with the campaign's coins credited, which replaces the session user.
     */
    public void click(Long id, ServiceCallback<Boolean> callback) {
        signedPost("/v1.0/campaigns/" + id + "/click", null, User.class, null, new CreditServiceCallback(callback));
    }

    /**
     * Same as click, for a story.
     */
    public void viewed(Long id, ServiceCallback<Boolean> callback) {
        signedPost("/v1.0/campaigns/stories/" + id + "/viewed", null, User.class, null, new CreditServiceCallback(callback));
    }

    public void like(Long id, ServiceCallback<Boolean> callback) {
        signedPost("/v1.0/campaigns/" + id + "/like", null, Campaign.class, null, new RateServiceCallback(callback));
    }

    public void dislike(Long id, ServiceCallback<Boolean> callback) {
        signedPost("/v1.0/campaigns/" + id + "/dislike", null, Campaign.class, null, new RateServiceCallback(callback));
    }

    /**
     * Sends the lead form of a campaign. The callback always gets a Boolean: true exactly when the
     * post had no error.
     */
    public void leads(Long id, Attribute[] form, final ServiceCallback<Boolean> callback) {
        final Map<String, Object> body = new HashMap<>();
        body.put("attributes", form);

        signedPost("/v1.0/campaigns/" + id + "/leads", null, Map.class, body, new ServiceCallback<Map>() {
            @Override
            public void onResponse(Exception error, Map response) {
                callback.onResponse(error, error == null);
            }
        });
    }

    /**
     * Cached for a day; like and dislike remove the entry.
     */
    public void getAllLikes(ServiceCallback<Campaign[]> callback) {
        final BaseService.CacheServiceCallback<Campaign[]> cacheCallback = new BaseService.CacheServiceCallback<>(
            AppCache.Key.CampaignsLikes,
            Campaign[].class,
            AppCache.BY_DAY,
            callback
        );
        if (cacheCallback.isRequireRequest()) {
            signedGet("/v1.0/campaigns/likes", null, Campaign[].class, null, cacheCallback);
        }
    }

    public void getPopular(int page, ServiceCallback<Campaign[]> callback) {
        final Map<String, String> params = new HashMap<>(2);
        params.put("page", String.valueOf(page));
        // Page size is fixed at 6, as for the campaigns a user interacted with.
        params.put("pageSize", String.valueOf(6));
        signedGet("/v1.0/campaigns/popular", null, Campaign[].class, null, params, callback);
    }

    // PRIVATES METHODS ----------------------------------------------------------------------------

    private CampaignAdvertiser[] getQueue() {
        final String json = AppCache.getString(AppCache.Key.CampaignsQueue);
        return json == null ? null : CampaignAdvertiser.fromJson(json, CampaignAdvertiser[].class);
    }

    private boolean isQueueExpired() {
        final Long time = AppCache.getLong(AppCache.Key.CampaignsQueueTime);
        return time == null || time + AppCache.BY_HOUR < System.currentTimeMillis();
    }

    // PRIVATES IMPLEMENTS -------------------------------------------------------------------------

    /**
     * On success the returned user replaces the session user and the balance change is emitted.
     */
    private static final class CreditServiceCallback implements ServiceCallback<User> {
        private final ServiceCallback<Boolean> callback;

        public CreditServiceCallback(ServiceCallback<Boolean> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Exception error, User model) {
            if (error == null && model != null) {
                AppSession.setUser(model);
                AppEvent.emitUserChange(model);
                WalletService.shared.cleanCacheByType(Transaction.Type.CAMPAIGNS);
            }
            callback.onResponse(error, error == null);
        }
    }

    /**
     * A rating counts as done only with no error and the rated campaign returned. The likes cache
     * is then removed, so the next getAllLikes lists the change.
     */
    private static final class RateServiceCallback implements ServiceCallback<Campaign> {
        private final ServiceCallback<Boolean> callback;

        public RateServiceCallback(ServiceCallback<Boolean> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Exception error, Campaign model) {
            final boolean ok = error == null && model != null;
            if (ok) {
                AppCache.remove(AppCache.Key.CampaignsLikes);
            }
            callback.onResponse(error, ok);
        }
    }
}

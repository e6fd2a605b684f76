/*
 * Fetches, queues and tracks lucky gifts for the current user by combining signed calls to a
 * remote API with state kept in AppSession. fillStack posts a request and pushes each returned
 * gift onto a session stack. get later pops the head of that stack into the current-gift slot (or
 * reuses the current gift), filters it by view count and activity, and counts a view. has reports
 * whether get has something to work with, while open, getReassigned and getDetails call per-gift
 * endpoints and update session flags or the current gift. When the demo setting is on, several
 * methods skip the network and answer from a built-in JSON sample instead.
 */
package com.ixbevio.services.children.app;

import android.content.Context;

import com.ixbevio.app.utils.AppCache;
import com.ixbevio.app.utils.AppConfig;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Gift;
import com.ixbevio.models.children.SummaryGifts;
import com.ixbevio.models.children.User;
import com.ixbevio.services.parents.app.BaseAuthorizeService;
import com.ixbevio.services.parents.app.BaseService;
import com.ixbevio.services.parents.app.ServiceCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service for one user's lucky gifts, built on the authorized request helpers of
 * BaseAuthorizeService (signedGet, signedPost, signedPut, addLocationHeaders). Most of its state
 * lives in AppSession, not in instance fields, so separate instances see the same stack, current
 * gift and counters.
 */
public class GiftService extends BaseAuthorizeService {

    public static GiftService shared;
    public GiftService(Context context){
        super(context);

    }




    /**
     * Loads every gift for the user, grouped into SummaryGifts entries. The response passes
     * through a RefreshCacheServiceCallback, which is given the Gifts cache key, the array type
     * and the caller's callback.
     */
    public void getAll(final ServiceCallback<SummaryGifts[]> callback){



        // In demo mode the parsed sample goes to the callback at once, on the calling thread, with
        // a null error, and no request or cache step takes place.
        if(AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoLuckyGift, false)){

           // One summary group holding four sample gifts with ids 1 to 4. getFromPOCSync parses
           // the same text and looks gifts up by these ids.
           String demoJson = "[{\"date\":\"2017-08-28 00:00:00\",\"luckygifts\":[{\"advertiser\":{\"attributes\":[{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":1,\"value\":\"Ixbevio\"}],\"description\":\"ixbevio\",\"id\":1},\"attributes\":[{\"field\":{\"name\":\"image\",\"type\":\"url\"},\"id\":109,\"value\":\"http://static01.cdn.example/testing/gifts/19-201711.png\"},{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":110,\"value\":\"10% OFF en Axion\"},{\"field\":{\"name\":\"short_title\",\"type\":\"text\"},\"id\":111,\"value\":\"Disfrutá de un descuento de 10% en Axion\"},{\"field\":{\"name\":\"reedem_info\",\"type\":\"text\"},\"id\":112,\"value\":\"para reclamar tu beneficio\"},{\"field\":{\"name\":\"description\",\"type\":\"text\"},\"id\":113,\"value\":\"Disfrutá de un exclusivo descuento del 10% en cualquier estación de servicio Axion, por ser usuario de Ixbevio.\"},{\"field\":{\"name\":\"product_code\",\"type\":\"text\"},\"id\":114,\"value\":\"AXION001\"},{\"field\":{\"name\":\"contact_message\",\"type\":\"text\"},\"id\":133,\"value\":\"Hola. Recibí un regalo, y me comunico con ustedes para solicitarles el correspondiente código\"},{\"field\":{\"name\":\"contact_phone\",\"type\":\"text\"},\"id\":134,\"value\":\"+5491100000000\"},{\"field\":{\"name\":\"contact_email\",\"type\":\"text\"},\"id\":135,\"value\":\"contacto@mail.example\"},{\"field\":{\"name\":\"contact_whatsapp\",\"type\":\"text\"},\"id\":136,\"value\":\"+5491100000000\"}],\"created_at\":\"2017-11-23 20:44:52\",\"deleted_at\":null,\"duration\":60,\"id\":1,\"status\":{\"description\":\"sent\",\"id\":2},\"type\":{\"description\":\"forever\",\"id\":1}},{\"advertiser\":{\"attributes\":[{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":1,\"value\":\"Ixbevio\"}],\"description\":\"ixbevio\",\"id\":1},\"attributes\":[{\"field\":{\"name\":\"image\",\"type\":\"url\"},\"id\":115,\"value\":\"http://static01.cdn.example/testing/gifts/20-201711.png\"},{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":116,\"value\":\"10% de Descuento en Carrefour\"},{\"field\":{\"name\":\"short_title\",\"type\":\"text\"},\"id\":117,\"value\":\"Disfrutá de un 10% OFF en cualquier Carrefour\"},{\"field\":{\"name\":\"reedem_info\",\"type\":\"text\"},\"id\":118,\"value\":\"para reclamar tu beneficio\"},{\"field\":{\"name\":\"description\",\"type\":\"text\"},\"id\":119,\"value\":\"Por ser usuario de Ixbevio, ahora podes disfrutar de un beneficio exclusivo: 10% de descuento en cualquier Carrefour del país (Argentina).\"},{\"field\":{\"name\":\"product_code\",\"type\":\"text\"},\"id\":120,\"value\":\"CARREFOUR001\"},{\"field\":{\"name\":\"contact_message\",\"type\":\"text\"},\"id\":133,\"value\":\"Hola. Recibí un regalo, y me comunico con ustedes para solicitarles el correspondiente código\"},{\"field\":{\"name\":\"contact_phone\",\"type\":\"text\"},\"id\":134,\"value\":\"+5491100000000\"},{\"field\":{\"name\":\"contact_email\",\"type\":\"text\"},\"id\":135,\"value\":\"contacto@mail.example\"},{\"field\":{\"name\":\"contact_whatsapp\",\"type\":\"text\"},\"id\":136,\"value\":\"+5491100000000\"}],\"created_at\":\"2017-11-23 20:46:47\",\"deleted_at\":null,\"duration\":60,\"id\":2,\"status\":{\"description\":\"sent\",\"id\":2},\"type\":{\"description\":\"forever\",\"id\":1}},{\"advertiser\":{\"attributes\":[{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":1,\"value\":\"Ixbevio\"}],\"description\":\"ixbevio\",\"id\":1},\"attributes\":[{\"field\":{\"name\":\"image\",\"type\":\"url\"},\"id\":121,\"value\":\"http://static01.cdn.example/testing/gifts/21-201711.png\"},{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":122,\"value\":\"2x1 en Hoyts (Abasto)\"},{\"field\":{\"name\":\"short_title\",\"type\":\"text\"},\"id\":123,\"value\":\"Disfrutá de un 2x1 en Hoyts de Abasto\"},{\"field\":{\"name\":\"reedem_info\",\"type\":\"text\"},\"id\":124,\"value\":\"para reclamar tu beneficio\"},{\"field\":{\"name\":\"description\",\"type\":\"text\"},\"id\":125,\"value\":\"Por ser usuario de Ixbevio ahora podes disfrutar de un 2x1 en Hoyts de Abasto.\"},{\"field\":{\"name\":\"product_code\",\"type\":\"text\"},\"id\":126,\"value\":\"HOYTS001\"},{\"field\":{\"name\":\"contact_message\",\"type\":\"text\"},\"id\":133,\"value\":\"Hola. Recibí un regalo, y me comunico con ustedes para solicitarles el correspondiente código\"},{\"field\":{\"name\":\"contact_phone\",\"type\":\"text\"},\"id\":134,\"value\":\"+5491100000000\"},{\"field\":{\"name\":\"contact_email\",\"type\":\"text\"},\"id\":135,\"value\":\"contacto@mail.example\"},{\"field\":{\"name\":\"contact_whatsapp\",\"type\":\"text\"},\"id\":136,\"value\":\"+5491100000000\"}],\"created_at\":\"2017-11-23 20:50:29\",\"deleted_at\":null,\"duration\":60,\"id\":3,\"status\":{\"description\":\"sent\",\"id\":2},\"type\":{\"description\":\"forever\",\"id\":1}},{\"advertiser\":{\"attributes\":[{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":1,\"value\":\"Ixbevio\"}],\"description\":\"ixbevio\",\"id\":1},\"attributes\":[{\"field\":{\"name\":\"image\",\"type\":\"url\"},\"id\":127,\"value\":\"http://static01.cdn.example/testing/gifts/22-201711.png\"},{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":128,\"value\":\"1 Kg de Helado GRATIS en Freddo\"},{\"field\":{\"name\":\"short_title\",\"type\":\"text\"},\"id\":129,\"value\":\"Disfrutá de 1kg de helado gratis con la compra de 1 kg\"},{\"field\":{\"name\":\"reedem_info\",\"type\":\"text\"},\"id\":130,\"value\":\"para reclamar tu beneficio\"},{\"field\":{\"name\":\"description\",\"type\":\"text\"},\"id\":131,\"value\":\"Por ser usuario de Ixbevio, podes disfrutar de 1kg de helado completamente GRATIS con la compra de 1 kg.\"},{\"field\":{\"name\":\"product_code\",\"type\":\"text\"},\"id\":132,\"value\":\"FREDDO0003\"},{\"field\":{\"name\":\"contact_message\",\"type\":\"text\"},\"id\":133,\"value\":\"Hola. Recibí un regalo, y me comunico con ustedes para solicitarles el correspondiente código\"},{\"field\":{\"name\":\"contact_phone\",\"type\":\"text\"},\"id\":134,\"value\":\"+5491100000000\"},{\"field\":{\"name\":\"contact_email\",\"type\":\"text\"},\"id\":135,\"value\":\"contacto@mail.example\"},{\"field\":{\"name\":\"contact_whatsapp\",\"type\":\"text\"},\"id\":136,\"value\":\"+5491100000000\"}],\"created_at\":\"2017-11-23 20:52:16\",\"deleted_at\":null,\"duration\":60,\"id\":4,\"status\":{\"description\":\"sent\",\"id\":2},\"type\":{\"description\":\"forever\",\"id\":1}}]}]";
            callback.onResponse(null,  SummaryGifts.fromJson(demoJson, SummaryGifts[].class));
            return;
        }

        // No query parameters or extra arguments are sent. Errors and results reach the caller
        // only through the wrapping callback.
        signedGet("/v1.0/luckygifts/user", null, SummaryGifts[].class, null, new BaseService.RefreshCacheServiceCallback(AppCache.Key.Gifts, SummaryGifts[].class, callback));
    }

    /**
     * Answers true in demo mode. Otherwise it answers true when the session stack is non-empty, or
     * when a current gift exists that is not yet redeemed. View limits and activity are not
     * checked here. For example, an unredeemed current gift that has already reached
     * AppConfig.MaxGiftViews makes this return true, while get still answers with a null gift.
     */
    public boolean has(){

        if(AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoLuckyGift, false)) { return true; }

        return AppSession.hasGiftsStack() || (AppSession.hasCurrentGift() && !AppSession.isCurrentGiftRedeemed());
    }


    /**
     * Delivers the next gift to show. A gift popped from the stack replaces the current gift.
     * Otherwise the existing current gift is reused. A null gift with a null error means there is
     * nothing to show, and a non-null error means an exception was thrown along the way.
     */
    public void get(final ServiceCallback<Gift> callback){

        // Demo mode returns the sample gift chosen by id and marks it received.
        if(AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoLuckyGift, false)) {
            getFromPOC(callback, true);
            return;
        }

        try{

            final Gift gift;

            // The pop happens before the checks below. A stacked gift therefore becomes current
            // even if it is then rejected, and the next call moves on to the following stacked
            // gift.
            if(AppSession.hasGiftsStack()){

                final List<Gift> stack = AppSession.getGiftsStack();
                // Takes the head of the list. Writing the shortened list back with setGiftsStack
                // is what stops the same gift from being popped again.
                gift = stack.remove(0);
                AppSession.setCurrentGift(gift);
                AppSession.setGiftsStack(stack);
            }
            else{
                // With an empty stack this may be null. gift.getId() in the view check then
                // throws, and the catch block reports the exception to the callback.
                gift = AppSession.getCurrentGift();
            }

            // The view limit is checked before activity. Either rejection answers null without
            // counting a view.
            if(isGiftViewsLimited(gift)) {
                callback.onResponse(null, null);
                return;
            }

            if(isGiftExpired(gift)) {
                callback.onResponse(null, null);
                return;
            }

            // Views are counted only for gifts that pass both checks. If MaxGiftViews were 3, the
            // first three calls return the gift, and the fourth finds 3 views and answers null.
            updateGiftViewsCount(gift);

            callback.onResponse(null, gift);

        }
        catch (Exception ex){
            AppLog.e(TAG, "Error occurred when get the luckygift from stack", ex);
            AppTracking.error("get_luckygift_500", ex);
            callback.onResponse(ex, null);
        }
    }

    /**
     * Requests one new gift from the server and queues it on the session stack for a later get. It
     * does nothing in demo mode, so demo sessions never touch the stack.
     */
    public void fillStack(){

        if(AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoLuckyGift, false)) return;

        AppTracking.event("luckygift", "request");

        HashMap<String, String> headers = new HashMap<>();

        // Location headers are added to the request.
        addLocationHeaders(headers);

        // The request has no body. Its only input beyond authorization is the headers map.
        signedPost("/v1.0/luckygifts", null, Gift.class, null, null, headers, new ServiceCallback<Gift>() {
            @Override
            public void onResponse(Exception error, Gift gift) {

                // A failed or empty response leaves the stack unchanged and is not reported
                // anywhere. The error argument is not inspected.
                if(gift == null) return;

                AppSession.addGiftToStack(gift);
            }
        });
    }

    /**
     * Tells the server a gift was opened, at most once per gift id as tracked in the session. The
     * callback may be null, and it receives true either when the gift was already opened or when
     * the request succeeds.
     */
    public void open(Long giftId, final ServiceCallback<Boolean> callback) {

        // Per-gift flag key. For gift id 7 it is the GiftOpen key text followed by ".7".
        final String key = AppSession.Key.GiftOpen + "." + giftId;

        // Only the presence of the key matters, so a stored flag skips the request entirely.
        if(AppSession.has(key)) {

            if(callback != null) {
                callback.onResponse(null, true);
            }

            return;
        }


        signedPost("/v1.0/luckygifts/" + giftId + "/open", null, Map.class, null, new ServiceCallback<Map>() {
            @Override
            public void onResponse(Exception error, Map map) {

                // Success depends only on the absence of an error. The returned map's contents are
                // not read.
                final boolean success = error == null;

                // The flag is stored only on success, so a failed open is attempted again on the
                // next call.
                if(success){
                    AppSession.putBoolean(key, true);
                }

                if(callback != null) {
                    callback.onResponse(error, success);
                }
            }
        });
    }

    /**
     * Returns the session's current gift without popping the stack or counting a view. The
     * fallback does not check the demo setting. With no current gift, it returns the sample gift
     * whose id matches SettingLockscreenDemoLuckyGiftId (default 1), unmarked, or null if no
     * sample id matches.
     */
    public Gift getCurrent() {

        final Gift gift = AppSession.getCurrentGift();

        return  gift == null ? getFromPOCSync(false) : gift;
    }

    /**
     * Reassigns a gift to another receiver by sending a PUT with a body whose "user" entry is a
     * User built from newReceiverId. The updated gift is marked received in the session before it
     * reaches the callback. In demo mode the sample gift is returned and not marked.
     */
    public void getReassigned(Long giftId, Long newReceiverId, final ServiceCallback<Gift> callback){

        if(AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoLuckyGift, false)) {
            getFromPOC(callback, false);
            return;
        }

        Map body = new HashMap<>();
        body.put("user", new User(newReceiverId));

        signedPut("/v1.0/luckygifts/" + giftId, null, Gift.class, body, new ServiceCallback<Gift>() {
            @Override
            public void onResponse(Exception error, Gift gift) {

                // A null gift forwards the error unchanged, and the session is not updated.
                if(gift == null) {
                    callback.onResponse(error, gift);
                    return;
                }

                AppSession.markGiftReceived(gift);
                callback.onResponse(error, gift);
            }
        });
    }

    /**
     * Fetches one gift's details for a given queue entry and receiver. For ids 5, 9 and 12 the
     * path is "/v1.0/luckygifts/5/queue/9/user/12". The demo path returns the sample gift without
     * marking it.
     */
    public void getDetails(Long luckyId, Long luckyQueueId, Long receiverId, final ServiceCallback<Gift> callback){

        if(AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoLuckyGift, false)) {
            getFromPOC(callback, false);
            return;
        }

        signedGet("/v1.0/luckygifts/" + luckyId+ "/queue/" + luckyQueueId + "/user/" + receiverId, null, Gift.class, new ServiceCallback<Gift>() {
            @Override
            public void onResponse(Exception error, Gift gift) {

                if(gift == null) {
                    callback.onResponse(error, gift);
                    return;
                }

                // The current gift is refreshed only when the fetched gift has the same id. This
                // keeps details of some other gift from replacing what get and has rely on.
                final Gift current = AppSession.getCurrentGift();

                if(current != null && gift.getId().equals(current.getId())) {
                    AppSession.setCurrentGift(gift);
                }

                callback.onResponse(error, gift);
            }
        });
    }

    /**
     * Marks the session's current gift as redeemed, which makes has ignore it once the stack is
     * empty.
     */
    public void mark(){

        AppSession.markCurrentGiftRedeem();
    }


    /**
     * Increments the per-gift view counter. The key must be built exactly as in
     * isGiftViewsLimited, or counts and checks would use different entries.
     */
    private void updateGiftViewsCount(Gift gift){
        final String key = AppSession.Key.GiftCurrentViewsCount + "." + gift.getId();
        AppSession.incrementInt(key);
    }

    /**
     * A gift never counted starts at 0. It counts as limited once its views reach or exceed
     * AppConfig.MaxGiftViews.
     */
    private boolean isGiftViewsLimited(Gift gift){
        final String key = AppSession.Key.GiftCurrentViewsCount + "." + gift.getId();
        int views = AppSession.getInt(key, 0);
        return views >= AppConfig.MaxGiftViews;
    }

    /**
     * Expiry is decided entirely by Gift.isActive, and no dates are compared here.
     */
    private boolean isGiftExpired(Gift gift){
        return !gift.isActive();
    }

    /**
     * Calls back synchronously with a null error. The gift may be null when the configured demo id
     * matches no sample gift.
     */
    private void getFromPOC(final ServiceCallback<Gift> callback, final boolean markGift){
        callback.onResponse(null,  getFromPOCSync(markGift));
    }

    /**
     * Builds the demo gift by parsing the sample text on every call and searching it for the id in
     * SettingLockscreenDemoLuckyGiftId, which defaults to 1. The search runs through every group
     * and gift in order and returns the first match. When markGift is true, that gift is recorded
     * as received in the session.
     */
    private Gift getFromPOCSync(final boolean markGift){
        final SummaryGifts[] all = SummaryGifts.fromJson("[{\"date\":\"2017-08-28 00:00:00\",\"luckygifts\":[{\"advertiser\":{\"attributes\":[{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":1,\"value\":\"Ixbevio\"}],\"description\":\"ixbevio\",\"id\":1},\"attributes\":[{\"field\":{\"name\":\"image\",\"type\":\"url\"},\"id\":109,\"value\":\"http://static01.cdn.example/testing/gifts/19-201711.png\"},{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":110,\"value\":\"10% OFF en Axion\"},{\"field\":{\"name\":\"short_title\",\"type\":\"text\"},\"id\":111,\"value\":\"Disfrutá de un descuento de 10% en Axion\"},{\"field\":{\"name\":\"reedem_info\",\"type\":\"text\"},\"id\":112,\"value\":\"para reclamar tu beneficio\"},{\"field\":{\"name\":\"description\",\"type\":\"text\"},\"id\":113,\"value\":\"Disfrutá de un exclusivo descuento del 10% en cualquier estación de servicio Axion, por ser usuario de Ixbevio.\"},{\"field\":{\"name\":\"product_code\",\"type\":\"text\"},\"id\":114,\"value\":\"AXION001\"},{\"field\":{\"name\":\"contact_message\",\"type\":\"text\"},\"id\":133,\"value\":\"Hola. Recibí un regalo, y me comunico con ustedes para solicitarles el correspondiente código\"},{\"field\":{\"name\":\"contact_phone\",\"type\":\"text\"},\"id\":134,\"value\":\"+5491100000000\"},{\"field\":{\"name\":\"contact_email\",\"type\":\"text\"},\"id\":135,\"value\":\"contacto@mail.example\"},{\"field\":{\"name\":\"contact_whatsapp\",\"type\":\"text\"},\"id\":136,\"value\":\"+5491100000000\"}],\"created_at\":\"2017-11-23 20:44:52\",\"deleted_at\":null,\"duration\":60,\"id\":1,\"status\":{\"description\":\"sent\",\"id\":2},\"type\":{\"description\":\"forever\",\"id\":1}},{\"advertiser\":{\"attributes\":[{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":1,\"value\":\"Ixbevio\"}],\"description\":\"ixbevio\",\"id\":1},\"attributes\":[{\"field\":{\"name\":\"image\",\"type\":\"url\"},\"id\":115,\"value\":\"http://static01.cdn.example/testing/gifts/20-201711.png\"},{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":116,\"value\":\"10% de Descuento en Carrefour\"},{\"field\":{\"name\":\"short_title\",\"type\":\"text\"},\"id\":117,\"value\":\"Disfrutá de un 10% OFF en cualquier Carrefour\"},{\"field\":{\"name\":\"reedem_info\",\"type\":\"text\"},\"id\":118,\"value\":\"para reclamar tu beneficio\"},{\"field\":{\"name\":\"description\",\"type\":\"text\"},\"id\":119,\"value\":\"Por ser usuario de Ixbevio, ahora podes disfrutar de un beneficio exclusivo: 10% de descuento en cualquier Carrefour del país (Argentina).\"},{\"field\":{\"name\":\"product_code\",\"type\":\"text\"},\"id\":120,\"value\":\"CARREFOUR001\"},{\"field\":{\"name\":\"contact_message\",\"type\":\"text\"},\"id\":133,\"value\":\"Hola. Recibí un regalo, y me comunico con ustedes para solicitarles el correspondiente código\"},{\"field\":{\"name\":\"contact_phone\",\"type\":\"text\"},\"id\":134,\"value\":\"+5491100000000\"},{\"field\":{\"name\":\"contact_email\",\"type\":\"text\"},\"id\":135,\"value\":\"contacto@mail.example\"},{\"field\":{\"name\":\"contact_whatsapp\",\"type\":\"text\"},\"id\":136,\"value\":\"+5491100000000\"}],\"created_at\":\"2017-11-23 20:46:47\",\"deleted_at\":null,\"duration\":60,\"id\":2,\"status\":{\"description\":\"sent\",\"id\":2},\"type\":{\"description\":\"forever\",\"id\":1}},{\"advertiser\":{\"attributes\":[{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":1,\"value\":\"Ixbevio\"}],\"description\":\"ixbevio\",\"id\":1},\"attributes\":[{\"field\":{\"name\":\"image\",\"type\":\"url\"},\"id\":121,\"value\":\"http://static01.cdn.example/testing/gifts/21-201711.png\"},{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":122,\"value\":\"2x1 en Hoyts (Abasto)\"},{\"field\":{\"name\":\"short_title\",\"type\":\"text\"},\"id\":123,\"value\":\"Disfrutá de un 2x1 en Hoyts de Abasto\"},{\"field\":{\"name\":\"reedem_info\",\"type\":\"text\"},\"id\":124,\"value\":\"para reclamar tu beneficio\"},{\"field\":{\"name\":\"description\",\"type\":\"text\"},\"id\":125,\"value\":\"Por ser usuario de Ixbevio ahora podes disfrutar de un 2x1 en Hoyts de Abasto.\"},{\"field\":{\"name\":\"product_code\",\"type\":\"text\"},\"id\":126,\"value\":\"HOYTS001\"},{\"field\":{\"name\":\"contact_message\",\"type\":\"text\"},\"id\":133,\"value\":\"Hola. Recibí un regalo, y me comunico con ustedes para solicitarles el correspondiente código\"},{\"field\":{\"name\":\"contact_phone\",\"type\":\"text\"},\"id\":134,\"value\":\"+5491100000000\"},{\"field\":{\"name\":\"contact_email\",\"type\":\"text\"},\"id\":135,\"value\":\"contacto@mail.example\"},{\"field\":{\"name\":\"contact_whatsapp\",\"type\":\"text\"},\"id\":136,\"value\":\"+5491100000000\"}],\"created_at\":\"2017-11-23 20:50:29\",\"deleted_at\":null,\"duration\":60,\"id\":3,\"status\":{\"description\":\"sent\",\"id\":2},\"type\":{\"description\":\"forever\",\"id\":1}},{\"advertiser\":{\"attributes\":[{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":1,\"value\":\"Ixbevio\"}],\"description\":\"ixbevio\",\"id\":1},\"attributes\":[{\"field\":{\"name\":\"image\",\"type\":\"url\"},\"id\":127,\"value\":\"http://static01.cdn.example/testing/gifts/22-201711.png\"},{\"field\":{\"name\":\"title\",\"type\":\"text\"},\"id\":128,\"value\":\"1 Kg de Helado GRATIS en Freddo\"},{\"field\":{\"name\":\"short_title\",\"type\":\"text\"},\"id\":129,\"value\":\"Disfrutá de 1kg de helado gratis con la compra de 1 kg\"},{\"field\":{\"name\":\"reedem_info\",\"type\":\"text\"},\"id\":130,\"value\":\"para reclamar tu beneficio\"},{\"field\":{\"name\":\"description\",\"type\":\"text\"},\"id\":131,\"value\":\"Por ser usuario de Ixbevio, podes disfrutar de 1kg de helado completamente GRATIS con la compra de 1 kg.\"},{\"field\":{\"name\":\"product_code\",\"type\":\"text\"},\"id\":132,\"value\":\"FREDDO0003\"},{\"field\":{\"name\":\"contact_message\",\"type\":\"text\"},\"id\":133,\"value\":\"Hola. Recibí un regalo, y me comunico con ustedes para solicitarles el correspondiente código\"},{\"field\":{\"name\":\"contact_phone\",\"type\":\"text\"},\"id\":134,\"value\":\"+5491100000000\"},{\"field\":{\"name\":\"contact_email\",\"type\":\"text\"},\"id\":135,\"value\":\"contacto@mail.example\"},{\"field\":{\"name\":\"contact_whatsapp\",\"type\":\"text\"},\"id\":136,\"value\":\"+5491100000000\"}],\"created_at\":\"2017-11-23 20:52:16\",\"deleted_at\":null,\"duration\":60,\"id\":4,\"status\":{\"description\":\"sent\",\"id\":2},\"type\":{\"description\":\"forever\",\"id\":1}}]}]",
                SummaryGifts[].class);

        final Long giftId = AppSession.getLong(AppSession.Key.SettingLockscreenDemoLuckyGiftId, 1L);

        for(SummaryGifts group : all){

            for(Gift gift : group.getGifts()) {
                if (giftId.equals(gift.getId())) {
                    if (markGift) AppSession.markGiftReceived(gift);
                    return gift;
                }
            }
        }

        // Reached when no sample gift has the configured id. For example, an id of 9 against
        // sample ids 1 to 4 gives null.
        return null;
    }
}

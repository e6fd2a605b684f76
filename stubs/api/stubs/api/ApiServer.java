// The working stand-in of the app's backend (AppConfig.Env's API, which cannot be had here), written
// from the app's own service calls (services/children/app). It keeps its state in memory, loads its
// catalogue from seed.json on the class path and does the work itself: users, tokens, wallets and
// their transactions, the campaign queue, purchases, donations, gifts, games and friends. The app
// reaches it through the system property api.url. Start it in-process with ApiServer.start(0), or
// standalone with main([port]).
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ApiServer {

    /** Transaction.Type ids, written as a bare number; the wallet paths name them case-insensitively. */
    static final String[] TYPES = {null, "CAMPAIGNS", "FRIENDS", "COUPONS", "BENEFITS", "DONATIONS"};
    static final int CAMPAIGNS = 1, FRIENDS = 2, COUPONS = 3, BENEFITS = 4, DONATIONS = 5;
    /** Gift.Status and Gift.Type ids. */
    static final int SENT = 2, REDEEMED = 4, REASSIGNED = 5, COIN_CHEST = 3;
    /** User attribute ids (AppConstants.User.Attribute) and their field names. */
    static final String[] USER_FIELDS = {null, "name", "email", "phone", "gender", "birthday", "avatar"};

    private static final Gson GSON = new GsonBuilder().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final String url;
    private final List<Route> routes = new ArrayList<>();

    // Catalogue (seed.json)
    private final JsonObject seed;
    private final Map<Long, JsonObject> campaigns, stories, benefits, tiers, ngos, causes, games, achievements, interests, gifts;
    private final Map<Long, Long> tierBenefit = new HashMap<>(), causeNgo = new HashMap<>();

    // State
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<Long, List<Long>> redeemers = new HashMap<>(), helpers = new HashMap<>();
    private final Map<Long, Integer> clicks = new HashMap<>(), prizesLeft = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>(), images = new HashMap<>();
    /** Stored as received: leads, contact messages, install referrers and tracking events. */
    public final List<JsonObject> leads = new ArrayList<>(), contacts = new ArrayList<>(),
        installReferrers = new ArrayList<>(), tracks = new ArrayList<>();
    private long sequence = 1000;

    static final class Account {
        long id, walletId, deviceId, level = 1, experience;
        String token, code;
        Long loginType, referrer;
        double balance, historicalBalance;
        boolean signinBonus, referred;
        final Map<String, String> attributes = new LinkedHashMap<>();
        JsonObject device = new JsonObject();
        final Set<Long> followings = new LinkedHashSet<>(), followers = new LinkedHashSet<>(), interests = new LinkedHashSet<>(),
            likes = new LinkedHashSet<>(), dislikes = new HashSet<>(), pendingCampaigns = new HashSet<>(),
            pendingStories = new HashSet<>(), viewedStories = new HashSet<>(), winned = new HashSet<>();
        final List<Long> interactions = new ArrayList<>();
        final Map<String, Integer> served = new HashMap<>();
        final List<JsonObject> transactions = new ArrayList<>(), gifts = new ArrayList<>(), wins = new ArrayList<>();
        final Map<Long, Double> causes = new LinkedHashMap<>(), benefits = new LinkedHashMap<>();
        final Set<String> sessionDays = new HashSet<>();
        int donations, invites, playings;
    }

    /** An answer other than 200, with a short message in {"error": ...}. */
    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    interface Handler {
        Object handle(Call call);
    }

    static final class Route {
        final String method;
        final Pattern pattern;
        final boolean signed;
        final Handler handler;

        Route(String method, String path, boolean signed, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replace(".", "\\.").replace("{}", "([^/]+)"));
            this.signed = signed;
            this.handler = handler;
        }
    }

    /** One request: the signed-in account (null on open routes), path parameters, body, query and headers. */
    static final class Call {
        Account user;
        String[] p;
        JsonObject body;
        Map<String, String> query;
        Headers headers;

        long id(int i) {
            try {
                return Long.parseLong(p[i]);
            } catch (NumberFormatException e) {
                throw new HttpError(404, "Not found: " + p[i]);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Start and stop

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to start the API stand-in", e);
        }
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in listening on " + server.url());
        // The server's threads are daemons, so main keeps the process alive until it is stopped.
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    /** http://localhost:PORT, the value for -Dapi.url. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private ApiServer(int port) throws IOException {
        InetAddress localhost = InetAddress.getByName("localhost");
        http = HttpServer.create(new InetSocketAddress(localhost, port), 0);
        url = "http://localhost:" + http.getAddress().getPort();
        seed = loadSeed(url);
        campaigns = index("campaigns");
        stories = index("stories");
        benefits = index("benefits");
        ngos = index("ngos");
        games = index("games");
        achievements = index("achievements");
        interests = index("interests");
        gifts = index("luckygifts");
        tiers = new LinkedHashMap<>();
        causes = new LinkedHashMap<>();
        for (JsonObject benefit : benefits.values()) {
            for (JsonElement tier : benefit.getAsJsonArray("tiers")) {
                tiers.put(tier.getAsJsonObject().get("id").getAsLong(), tier.getAsJsonObject());
                tierBenefit.put(tier.getAsJsonObject().get("id").getAsLong(), benefit.get("id").getAsLong());
            }
        }
        for (JsonObject ngo : ngos.values()) {
            for (JsonElement cause : ngo.getAsJsonArray("causes")) {
                causes.put(cause.getAsJsonObject().get("id").getAsLong(), cause.getAsJsonObject());
                causeNgo.put(cause.getAsJsonObject().get("id").getAsLong(), ngo.get("id").getAsLong());
            }
        }
        for (JsonObject game : games.values()) {
            prizesLeft.put(game.get("id").getAsLong(), game.has("prizes") ? game.get("prizes").getAsInt() : 0);
        }
        routes();
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "api-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        // Started from a daemon thread, so the dispatcher thread is a daemon too: a server left
        // running never keeps a test JVM from exiting.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private JsonObject loadSeed(String base) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("seed.json is not on the class path");
        }
        String text;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[8192];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                sb.append(buffer, 0, n);
            }
            text = sb.toString().replace("{base}", base);
        }
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        expandAttributes(json);
        return json;
    }

    /** Turns every "attributes": {name: value} of the seed into the app's [{id, field{name,type}, value}]. */
    private void expandAttributes(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                expandAttributes(item);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if (entry.getKey().equals("attributes") && entry.getValue().isJsonObject()) {
                    JsonArray list = new JsonArray();
                    for (Map.Entry<String, JsonElement> attribute : entry.getValue().getAsJsonObject().entrySet()) {
                        JsonElement value = attribute.getValue();
                        if (value.isJsonArray()) {
                            for (JsonElement item : value.getAsJsonArray()) {
                                list.add(attribute(++sequence, attribute.getKey(), null, item.getAsString()));
                            }
                        } else if (value.isJsonObject()) {
                            list.add(attribute(++sequence, attribute.getKey(), value.getAsJsonObject().get("type").getAsString(),
                                value.getAsJsonObject().get("value").getAsString()));
                        } else {
                            list.add(attribute(++sequence, attribute.getKey(), null, value.getAsString()));
                        }
                    }
                    entry.setValue(list);
                } else {
                    expandAttributes(entry.getValue());
                }
            }
        }
    }

    private static JsonObject attribute(long id, String name, String type, String value) {
        JsonObject field = new JsonObject();
        field.addProperty("name", name);
        field.addProperty("type", type != null ? type : value.startsWith("http") ? "url" : "text");
        JsonObject attribute = new JsonObject();
        attribute.addProperty("id", id);
        attribute.add("field", field);
        attribute.addProperty("value", value);
        return attribute;
    }

    private Map<Long, JsonObject> index(String name) {
        Map<Long, JsonObject> result = new LinkedHashMap<>();
        for (JsonElement item : seed.getAsJsonArray(name)) {
            result.put(item.getAsJsonObject().get("id").getAsLong(), item.getAsJsonObject());
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/images/")) {
                send(exchange, 200, "image/png", image(path.substring("/images/".length())));
                return;
            }
            if (method.equals("GET") && path.startsWith("/pages/")) {
                send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>" + path.substring(7) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = new Call();
            call.headers = exchange.getRequestHeaders();
            call.query = query(exchange.getRequestURI().getRawQuery());
            call.body = body(exchange.getRequestBody());
            Object result;
            synchronized (this) {
                result = route(method, path, call);
            }
            send(exchange, 200, "application/json; charset=utf-8", result == null ? new byte[0] : GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8));
        } catch (HttpError e) {
            send(exchange, e.status, "application/json; charset=utf-8", GSON.toJson(object("error", e.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8", GSON.toJson(object("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String method, String path, Call call) {
        boolean pathFound = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathFound = true;
            if (!route.method.equals(method)) {
                continue;
            }
            call.p = new String[matcher.groupCount() + 1];
            for (int i = 1; i <= matcher.groupCount(); i++) {
                call.p[i] = matcher.group(i);
            }
            call.user = account(call.headers.getFirst("Authorization"));
            if (route.signed && call.user == null) {
                throw new HttpError(401, "Missing or unknown bearer token");
            }
            return route.handler.handle(call);
        }
        throw new HttpError(pathFound ? 405 : 404, "No route for " + method + " " + path);
    }

    private Account account(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return tokens.get(authorization.substring("Bearer ".length()).trim());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static JsonObject body(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement json = JsonParser.parseString(text);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "Malformed JSON body");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                result.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new HttpError(400, "Malformed query");
            }
        }
        return result;
    }

    /** A plain solid-colour PNG per name; "TN_" thumbnails share the colour, "_disable" ones are grey. */
    private synchronized byte[] image(String name) throws IOException {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        byte[] cached = images.get(name);
        if (cached != null) {
            return cached;
        }
        String key = name.replaceAll("\\.png$", "").replace("TN_", "");
        Color color = Color.LIGHT_GRAY;
        if (!key.contains("_disable")) {
            JsonObject colors = seed.getAsJsonObject("images");
            String best = null;
            for (String prefix : colors.keySet()) {
                if (key.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            color = best != null ? Color.decode(colors.get(best).getAsString()) : Color.getHSBColor((key.hashCode() & 0xFF) / 255f, 0.6f, 0.85f);
        }
        BufferedImage picture = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                picture.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        images.put(name, out.toByteArray());
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------------
    // Routes (the paths the app's services call)

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    private void routes() {
        routes.add(new Route("POST", "/v1.0/register", false, this::register));
        routes.add(new Route("POST", "/v1.0/authorize/{}", false, this::authorize));
        // The app sends install referrers as soon as it starts, before anyone has signed in.
        routes.add(new Route("POST", "/v1.0/users/install/referrers", false, c -> {
            installReferrers.add(object("user", c.user == null ? null : c.user.id, "referrer", c.body));
            return new JsonObject();
        }));

        // UserService
        on("GET", "/v1.0/users/current", c -> {
            c.user.sessionDays.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            return self(c.user);
        });
        on("GET", "/v1.0/users/details", c -> self(c.user));
        on("GET", "/v1.0/users/achievements", c -> userAchievements(c.user));
        on("GET", "/v1.0/users/friends", c -> friends(c.user, c.user.followings, 1, Integer.MAX_VALUE));
        on("GET", "/v1.0/users/friends/{}/details", c -> profile(find(c.id(1)), c.user, true));
        on("GET", "/v1.0/users/interests", c -> pick(interests, c.user.interests));
        on("PUT", "/v1.0/users/interests", c -> interests(c, true));
        on("POST", "/v1.0/users/interests", c -> interests(c, false));
        on("PUT", "/v1.0/users/devices/token", c -> {
            c.user.device.add("token", c.body.get("token"));
            return c.user.device;
        });
        on("PUT", "/v1.0/users", this::update);
        on("POST", "/v1.0/users/notify/gaming", this::notifyGaming);
        on("POST", "/v1.0/users/referrals", this::referral);
        on("GET", "/v1.0/users/{}/followers", c -> friends(c.user, find(c.id(1)).followers, page(c), size(c, 10)));
        on("GET", "/v1.0/users/{}/followings", c -> friends(c.user, find(c.id(1)).followings, page(c), size(c, 10)));
        on("POST", "/v1.0/users/{}/follow", this::follow);
        on("POST", "/v1.0/users/{}/unfollow", this::unfollow);
        on("GET", "/v1.0/users/{}/campaigns/interact", c -> {
            List<Long> ids = new ArrayList<>(new LinkedHashSet<>(reversed(find(c.id(1)).interactions)));
            return campaignList(c.user, paged(ids, page(c), size(c, 6)));
        });
        on("GET", "/v1.0/interests", c -> pick(interests, interests.keySet()));

        // CampaignService
        on("GET", "/v1.0/campaigns/queue", this::queue);
        on("GET", "/v1.0/campaigns/likes", c -> campaignList(c.user, reversed(new ArrayList<>(c.user.likes))));
        on("GET", "/v1.0/campaigns/popular", this::popular);
        on("POST", "/v1.0/campaigns/stories/{}/viewed", this::viewed);
        on("POST", "/v1.0/campaigns/{}/click", this::click);
        on("POST", "/v1.0/campaigns/{}/like", c -> rate(c, true));
        on("POST", "/v1.0/campaigns/{}/dislike", c -> rate(c, false));
        on("POST", "/v1.0/campaigns/{}/leads", c -> {
            campaign(c.id(1));
            JsonObject lead = object("id", ++sequence, "campaign", c.id(1), "user", c.user.id, "attributes", c.body.get("attributes"), "date", now());
            leads.add(lead);
            return lead;
        });

        // BenefitService
        on("GET", "/v2.0/benefits", c -> benefitList());
        on("POST", "/v2.0/benefits/{}/tiers/{}/buy", this::buy);
        on("GET", "/v1.0/benefits/{}/tiers/{}/details", c -> tierJson(tier(c.id(1), c.id(2))));
        on("GET", "/v1.0/benefits/{}/tiers/{}/redeemers/users", c -> {
            tier(c.id(1), c.id(2));
            return users(c.user, paged(distinct(redeemers.get(c.id(2))), page(c), size(c, 10)));
        });
        on("POST", "/v1.0/track/entity/{}/type/{}", c -> {
            JsonObject track = object("id", ++sequence, "entity", c.id(1), "type", c.p[2], "user", c.user.id, "description", c.body.get("description"), "date", now());
            tracks.add(track);
            return track;
        });
        on("GET", "/v1.0/wallets/{}/coupons", c -> summary(wallet(c).transactions, COUPONS, false));

        // GameService
        on("GET", "/v1.0/games", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject game : games.values()) {
                list.add(gameJson(game, c.user));
            }
            return list;
        });
        on("GET", "/v1.0/games/winned/user/current", c -> summary(c.user.wins, 0, false));
        on("GET", "/v1.0/games/{}", c -> gameJson(game(c.id(1)), c.user));
        on("POST", "/v1.0/games/{}/win", this::win);
        on("GET", "/v1.0/achievements", c -> pick(achievements, achievements.keySet()));

        // GiftService
        on("GET", "/v1.0/luckygifts/user", this::giftsByDay);
        on("POST", "/v1.0/luckygifts", this::nextGift);
        on("POST", "/v1.0/luckygifts/{}/open", this::openGift);
        on("PUT", "/v1.0/luckygifts/{}", this::shareGift);
        on("GET", "/v1.0/luckygifts/{}/queue/{}/user/{}", c -> {
            for (JsonObject entry : find(c.id(3)).gifts) {
                if (entry.get("gift").getAsLong() == c.id(1) && entry.get("queue").getAsLong() == c.id(2)) {
                    return giftJson(entry);
                }
            }
            throw new HttpError(404, "No such gift in that queue");
        });

        // HelpService
        on("POST", "/v1.0/help/contact", c -> {
            contacts.add(object("id", ++sequence, "user", c.user.id, "name", c.body.getAsJsonObject("user") == null ? null
                : c.body.getAsJsonObject("user").get("name"), "attributes", c.body.get("attributes"), "date", now()));
            return null;
        });

        // NGOService
        on("GET", "/v1.0/ngos", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject ngo : ngos.values()) {
                list.add(ngoJson(ngo, true));
            }
            return list;
        });
        on("POST", "/v1.0/ngos/{}/causes/{}/donate", this::donate);
        on("GET", "/v1.0/ngos/{}/causes/{}/details", c -> causeJson(cause(c.id(1), c.id(2))));
        on("GET", "/v1.0/ngos/{}/causes/{}/helpers/users", c -> {
            cause(c.id(1), c.id(2));
            return users(c.user, paged(distinct(helpers.get(c.id(2))), page(c), size(c, 10)));
        });

        // WalletService
        on("GET", "/v1.0/wallets/{}/summary", c -> summary(wallet(c).transactions, 0, true));
        on("GET", "/v1.0/wallets/{}/{}/{}", c -> {
            Account user = wallet(c);
            int type = type(c.p[2]);
            JsonArray list = new JsonArray();
            for (JsonObject transaction : reversed(user.transactions)) {
                if (transaction.get("type").getAsInt() == type && transaction.get("date").getAsString().replace("-", "").startsWith(c.p[3])) {
                    list.add(transaction);
                }
            }
            return list;
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Users

    private Object register(Call c) {
        Map<String, String> attributes = attributes(c.body.getAsJsonArray("attributes"));
        String email = attributes.get("email");
        Long loginType = c.body.has("loginType") && !c.body.get("loginType").isJsonNull() ? c.body.get("loginType").getAsLong() : null;
        Account user = null;
        for (Account known : accounts.values()) {
            if (email != null && email.equalsIgnoreCase(known.attributes.get("email"))) {
                user = known;
            }
        }
        boolean isNew = user == null;
        if (isNew) {
            user = new Account();
            user.id = accounts.size() + 1;
            user.walletId = 500 + user.id;
            user.code = "FRIEND" + user.id;
            accounts.put(user.id, user);
        }
        user.attributes.putAll(attributes);
        user.loginType = loginType;
        JsonObject device = c.body.has("device") && c.body.get("device").isJsonObject() ? c.body.getAsJsonObject("device") : new JsonObject();
        user.deviceId = ++sequence;
        device.addProperty("id", user.deviceId);
        user.device = device;
        Long referrer = c.body.has("referrer") && !c.body.get("referrer").isJsonNull() ? c.body.get("referrer").getAsLong() : null;
        if (isNew && referrer != null && accounts.containsKey(referrer) && referrer != user.id) {
            user.referrer = referrer;
            befriend(user, accounts.get(referrer), reward("signinBonus"));
            user.signinBonus = true;
        }
        issueToken(user);
        JsonObject json = self(user);
        json.addProperty("is_new", isNew);
        return json;
    }

    private Object authorize(Call c) {
        Account user = find(c.id(1));
        String device = c.headers.getFirst("X-UMW-DEVICE-ID");
        if (device == null || !device.equals(String.valueOf(user.deviceId))) {
            throw new HttpError(401, "Unknown device");
        }
        tokens.remove(user.token);
        issueToken(user);
        return self(user);
    }

    private void issueToken(Account user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(user.token, user);
    }

    private Object update(Call c) {
        Map<String, String> attributes = attributes(c.body.getAsJsonArray("attributes"));
        String avatar = attributes.get("avatar");
        if (avatar != null && avatar.startsWith("data:")) {
            String name = "avatar-" + c.user.id + "-" + (++sequence) + ".png";
            try {
                uploads.put(name, Base64.getMimeDecoder().decode(avatar.substring(avatar.indexOf(',') + 1)));
            } catch (IllegalArgumentException e) {
                throw new HttpError(400, "Avatar is not base64");
            }
            attributes.put("avatar", url + "/images/" + name);
        }
        c.user.attributes.putAll(attributes);
        return self(c.user);
    }

    /** Attribute lists as the app sends them: by field name, or by the user attribute id. */
    private static Map<String, String> attributes(JsonArray list) {
        Map<String, String> result = new LinkedHashMap<>();
        if (list == null) {
            return result;
        }
        for (JsonElement item : list) {
            JsonObject attribute = item.getAsJsonObject();
            String name = null;
            if (attribute.has("field") && attribute.getAsJsonObject("field").has("name")) {
                name = attribute.getAsJsonObject("field").get("name").getAsString();
            } else if (attribute.has("id")) {
                long id = attribute.get("id").getAsLong();
                name = id > 0 && id < USER_FIELDS.length ? USER_FIELDS[(int) id] : String.valueOf(id);
            }
            if (name != null && attribute.has("value") && !attribute.get("value").isJsonNull()) {
                result.put(name, attribute.get("value").getAsString());
            }
        }
        return result;
    }

    private Object referral(Call c) {
        String code = c.body.has("code") ? c.body.get("code").getAsString().trim() : "";
        Account owner = null;
        for (Account known : accounts.values()) {
            if (known.code.equalsIgnoreCase(code)) {
                owner = known;
            }
        }
        if (owner == null) {
            throw new HttpError(404, "Unknown referral code");
        }
        if (owner == c.user || c.user.referred) {
            throw new HttpError(409, "Referral not allowed");
        }
        befriend(c.user, owner, reward("referral"));
        return self(c.user);
    }

    /** user joins through owner: both follow each other, user gets bonus, owner gets the referral reward. */
    private void befriend(Account user, Account owner, double bonus) {
        user.referred = true;
        owner.invites++;
        follow(user, owner);
        follow(owner, user);
        credit(user, bonus, FRIENDS, "friend", publicUser(owner, null));
        credit(owner, reward("referral"), FRIENDS, "friend", publicUser(user, null));
    }

    private Object follow(Call c) {
        Account target = find(c.id(1));
        if (target == c.user) {
            throw new HttpError(400, "Users cannot follow themselves");
        }
        follow(c.user, target);
        return object("id", target.id, "user", publicUser(target, c.user));
    }

    private static void follow(Account from, Account to) {
        from.followings.add(to.id);
        to.followers.add(from.id);
    }

    private Object unfollow(Call c) {
        Account target = find(c.id(1));
        c.user.followings.remove(target.id);
        target.followers.remove(c.user.id);
        return new JsonObject();
    }

    private Object interests(Call c, boolean select) {
        JsonArray ids = c.body.getAsJsonArray("interests");
        if (ids != null) {
            for (JsonElement id : ids) {
                if (!interests.containsKey(id.getAsLong())) {
                    throw new HttpError(404, "Unknown interest " + id);
                }
                if (select) {
                    c.user.interests.add(id.getAsLong());
                } else {
                    c.user.interests.remove(id.getAsLong());
                }
            }
        }
        return object("interests", GSON.toJsonTree(c.user.interests));
    }

    private Object notifyGaming(Call c) {
        JsonObject game = game(c.body.getAsJsonObject("game") == null ? -1 : c.body.getAsJsonObject("game").get("id").getAsLong());
        int playings = integer(c.body, "playings"), charges = integer(c.body, "charges"), donations = integer(c.body, "donations");
        double cost = Math.min(charges * game.get("price").getAsDouble(), c.user.balance);
        if (cost > 0) {
            debit(c.user, cost, BENEFITS, "game", gameJson(game, c.user));
        }
        for (int i = 0; i < playings; i++) {
            // One level at most per play, the surplus carried over (Level.addExperience).
            c.user.experience += game.get("experience").getAsLong();
            long goal = goal(c.user.level);
            if (c.user.experience >= goal) {
                c.user.experience -= goal;
                c.user.level++;
            }
        }
        c.user.playings += playings;
        if (donations > 0 && !causes.isEmpty()) {
            // The game's donation prize is paid by the house to the first cause.
            JsonObject progress = causes.values().iterator().next().getAsJsonObject("progress");
            progress.addProperty("balance", progress.get("balance").getAsDouble() + donations * seed.get("gameDonation").getAsDouble());
        }
        return self(c.user);
    }

    // ---------------------------------------------------------------------------------------------
    // Campaigns

    /** The lock screen queue: campaigns not disliked and stories, least served first; each served item may be credited once. */
    private Object queue(Call c) {
        List<String> keys = new ArrayList<>();
        for (Long id : campaigns.keySet()) {
            if (!c.user.dislikes.contains(id)) {
                keys.add("c" + id);
            }
        }
        for (Long id : stories.keySet()) {
            keys.add("s" + id);
        }
        final Account user = c.user;
        Collections.sort(keys, (a, b) -> Integer.compare(user.served.getOrDefault(a, 0), user.served.getOrDefault(b, 0)));
        JsonArray list = new JsonArray();
        for (String key : keys) {
            long id = Long.parseLong(key.substring(1));
            boolean isCampaign = key.charAt(0) == 'c';
            JsonObject item = isCampaign ? campaigns.get(id) : stories.get(id);
            user.served.merge(key, 1, Integer::sum);
            (isCampaign ? user.pendingCampaigns : user.pendingStories).add(id);
            JsonObject wallet = walletJson(user);
            wallet.addProperty("balance", user.balance + item.get("amount").getAsDouble());
            JsonObject entry = object("id", ++sequence, "wallet", wallet);
            entry.add(isCampaign ? "campaign" : "story", isCampaign ? campaignJson(item, user) : storyJson(item, user));
            list.add(entry);
        }
        return list;
    }

    private Object click(Call c) {
        JsonObject campaign = campaign(c.id(1));
        c.user.interactions.add(c.id(1));
        clicks.merge(c.id(1), 1, Integer::sum);
        if (c.user.pendingCampaigns.remove(c.id(1))) {
            credit(c.user, campaign.get("amount").getAsDouble(), CAMPAIGNS, "campaign", campaignJson(campaign, c.user));
        }
        return self(c.user);
    }

    private Object viewed(Call c) {
        JsonObject story = stories.get(c.id(1));
        if (story == null) {
            throw new HttpError(404, "Unknown story");
        }
        c.user.viewedStories.add(c.id(1));
        if (c.user.pendingStories.remove(c.id(1))) {
            credit(c.user, story.get("amount").getAsDouble(), CAMPAIGNS);
        }
        return self(c.user);
    }

    private Object rate(Call c, boolean like) {
        JsonObject campaign = campaign(c.id(1));
        if (like) {
            c.user.likes.remove(c.id(1));
            c.user.likes.add(c.id(1));
            c.user.dislikes.remove(c.id(1));
            c.user.interactions.add(c.id(1));
        } else {
            c.user.dislikes.add(c.id(1));
            c.user.likes.remove(c.id(1));
        }
        return campaignJson(campaign, c.user);
    }

    private Object popular(Call c) {
        List<Long> ids = new ArrayList<>(campaigns.keySet());
        final Map<Long, Integer> score = new HashMap<>();
        for (Long id : ids) {
            int likes = 0;
            for (Account account : accounts.values()) {
                likes += account.likes.contains(id) ? 1 : 0;
            }
            score.put(id, likes + clicks.getOrDefault(id, 0));
        }
        Collections.sort(ids, (a, b) -> Integer.compare(score.get(b), score.get(a)));
        return campaignList(c.user, paged(ids, page(c), size(c, 6)));
    }

    private JsonArray campaignList(Account user, List<Long> ids) {
        JsonArray list = new JsonArray();
        for (Long id : ids) {
            list.add(campaignJson(campaigns.get(id), user));
        }
        return list;
    }

    private JsonObject campaign(long id) {
        JsonObject campaign = campaigns.get(id);
        if (campaign == null) {
            throw new HttpError(404, "Unknown campaign");
        }
        return campaign;
    }

    // ---------------------------------------------------------------------------------------------
    // Benefits, games, gifts, NGOs

    private Object buy(Call c) {
        JsonObject benefit = benefits.get(c.id(1)), tier = tier(c.id(1), c.id(2));
        if (!bool(benefit, "active") || !bool(tier, "active")) {
            throw new HttpError(409, "Tier not available");
        }
        double amount = tier.has("amount") ? tier.get("amount").getAsDouble() : 0;
        if (c.user.balance < amount) {
            throw new HttpError(400, "Insufficient funds");
        }
        Map<String, String> attributes = attributes(tier.getAsJsonArray("attributes"));
        String code = "fixed_code".equals(attributes.get("type")) && attributes.get("code") != null ? attributes.get("code")
            : ("B" + c.id(1) + "T" + c.id(2) + "-" + UUID.randomUUID().toString().substring(0, 6)).toUpperCase();
        JsonObject transaction = debit(c.user, amount, COUPONS, "benefit", benefitJson(benefit), "tier", tierJson(tier));
        transaction.addProperty("code", code);
        transaction.add("form", c.body.get("attributes"));
        redeemers.computeIfAbsent(c.id(2), k -> new ArrayList<>()).add(c.user.id);
        c.user.benefits.merge(c.id(1), amount, Double::sum);
        return object("code", code, "user", self(c.user));
    }

    private JsonObject tier(long benefitId, long tierId) {
        if (!benefits.containsKey(benefitId) || !tiers.containsKey(tierId) || tierBenefit.get(tierId) != benefitId) {
            throw new HttpError(404, "Unknown benefit tier");
        }
        return tiers.get(tierId);
    }

    private JsonArray benefitList() {
        JsonArray list = new JsonArray();
        for (JsonObject benefit : benefits.values()) {
            list.add(benefitJson(benefit));
        }
        return list;
    }

    private Object win(Call c) {
        JsonObject game = game(c.id(1));
        if (c.user.winned.contains(c.id(1)) || prizesLeft.get(c.id(1)) <= 0) {
            throw new HttpError(409, "No prize left for this user");
        }
        c.user.winned.add(c.id(1));
        prizesLeft.merge(c.id(1), -1, Integer::sum);
        // Listed by GET /v1.0/games/winned/user/current, not part of the wallet history.
        c.user.wins.add(object("id", ++sequence, "type", CAMPAIGNS, "amount", 0.0, "date", now(), "game", gameJson(game, c.user)));
        return object("game", c.id(1), "prizesLeft", prizesLeft.get(c.id(1)));
    }

    private JsonObject game(long id) {
        JsonObject game = games.get(id);
        if (game == null) {
            throw new HttpError(404, "Unknown game");
        }
        return game;
    }

    /** Hands out the next catalogue gift the user has not received yet; an empty answer when none is left. */
    private Object nextGift(Call c) {
        for (Long id : gifts.keySet()) {
            boolean received = false;
            for (JsonObject entry : c.user.gifts) {
                received |= entry.get("gift").getAsLong() == id;
            }
            if (!received) {
                JsonObject entry = object("gift", id, "queue", ++sequence, "status", SENT, "date", now());
                c.user.gifts.add(entry);
                return giftJson(entry);
            }
        }
        return null;
    }

    private Object openGift(Call c) {
        JsonObject entry = giftEntry(c.user, c.id(1), false);
        JsonObject gift = gifts.get(c.id(1));
        if (!entry.has("opened")) {
            entry.addProperty("opened", now());
            if (gift.getAsJsonObject("type").get("id").getAsInt() == COIN_CHEST && entry.get("status").getAsInt() == SENT) {
                String amount = attributes(gift.getAsJsonArray("attributes")).get("chest_amount");
                credit(c.user, amount == null ? 0 : Double.parseDouble(amount), CAMPAIGNS);
                entry.addProperty("status", REDEEMED);
            }
        }
        return object("gift", c.id(1), "opened", entry.get("opened"), "balance", c.user.balance);
    }

    /** The signed-in user takes over the gift that body.user (who shared it) holds; the sharer is rewarded. */
    private Object shareGift(Call c) {
        JsonObject user = c.body.getAsJsonObject("user");
        Account origin = find(user == null || !user.has("id") ? -1 : user.get("id").getAsLong());
        if (origin == c.user) {
            throw new HttpError(400, "A gift cannot be shared with its owner");
        }
        JsonObject held = giftEntry(origin, c.id(1), true);
        JsonObject friends = object("id", ++sequence, "origin", publicUser(origin, c.user), "redeemer", publicUser(c.user, origin));
        held.addProperty("status", REASSIGNED);
        held.add("friends", friends);
        JsonObject entry = object("gift", c.id(1), "queue", ++sequence, "status", SENT, "date", now(), "friends", friends);
        c.user.gifts.add(entry);
        credit(origin, reward("giftShare"), FRIENDS, "friend", publicUser(c.user, origin));
        return giftJson(entry);
    }

    private JsonObject giftEntry(Account user, long giftId, boolean sentOnly) {
        for (JsonObject entry : reversed(user.gifts)) {
            if (entry.get("gift").getAsLong() == giftId && (!sentOnly || entry.get("status").getAsInt() == SENT)) {
                return entry;
            }
        }
        throw new HttpError(404, "The user holds no such gift");
    }

    private Object giftsByDay(Call c) {
        Map<String, JsonArray> days = new LinkedHashMap<>();
        for (JsonObject entry : reversed(c.user.gifts)) {
            days.computeIfAbsent(entry.get("date").getAsString().substring(0, 10) + " 00:00:00", k -> new JsonArray()).add(giftJson(entry));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> day : days.entrySet()) {
            list.add(object("date", day.getKey(), "luckygifts", day.getValue()));
        }
        return list;
    }

    private Object donate(Call c) {
        JsonObject cause = cause(c.id(1), c.id(2));
        double amount = c.body.has("amount") ? c.body.get("amount").getAsDouble() : 0;
        if (amount <= 0 || amount > c.user.balance) {
            throw new HttpError(400, amount <= 0 ? "Invalid amount" : "Insufficient funds");
        }
        debit(c.user, amount, DONATIONS, "cause", causeJson(cause));
        JsonObject progress = cause.getAsJsonObject("progress");
        progress.addProperty("balance", progress.get("balance").getAsDouble() + amount);
        helpers.computeIfAbsent(c.id(2), k -> new ArrayList<>()).add(c.user.id);
        c.user.causes.merge(c.id(1), amount, Double::sum);
        c.user.donations++;
        return self(c.user);
    }

    private JsonObject cause(long ngoId, long causeId) {
        if (!ngos.containsKey(ngoId) || !causes.containsKey(causeId) || causeNgo.get(causeId) != ngoId) {
            throw new HttpError(404, "Unknown cause");
        }
        return causes.get(causeId);
    }

    // ---------------------------------------------------------------------------------------------
    // Wallets

    private JsonObject credit(Account user, double amount, int type, Object... related) {
        user.balance += amount;
        user.historicalBalance += amount;
        return record(user, amount, type, related);
    }

    private JsonObject debit(Account user, double amount, int type, Object... related) {
        user.balance -= amount;
        return record(user, -amount, type, related);
    }

    /** Debits are negative, as the app sums amounts for its month totals. */
    private JsonObject record(Account user, double amount, int type, Object... related) {
        JsonObject transaction = object("id", ++sequence, "type", type, "amount", amount, "date", now());
        for (int i = 0; i < related.length; i += 2) {
            transaction.add((String) related[i], (JsonElement) related[i + 1]);
        }
        user.transactions.add(transaction);
        return transaction;
    }

    private Account wallet(Call c) {
        if (c.id(1) != c.user.walletId) {
            throw new HttpError(403, "Not your wallet");
        }
        return c.user;
    }

    private static int type(String name) {
        for (int i = 1; i < TYPES.length; i++) {
            if (TYPES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new HttpError(404, "Unknown transaction type " + name);
    }

    /**
     * Month groups, newest first. With totals, one row per type holding the month's sum (the wallet
     * summary); otherwise the transactions themselves, of the given type or of any when 0.
     */
    private static JsonArray summary(List<JsonObject> transactions, int type, boolean totals) {
        Map<String, Map<Integer, JsonObject>> months = new LinkedHashMap<>();
        Map<String, JsonArray> lists = new LinkedHashMap<>();
        for (JsonObject transaction : reversed(transactions)) {
            int kind = transaction.get("type").getAsInt();
            if (type != 0 && kind != type) {
                continue;
            }
            String month = transaction.get("date").getAsString().substring(0, 7) + "-01 00:00:00";
            if (totals) {
                JsonObject row = months.computeIfAbsent(month, k -> new LinkedHashMap<>()).get(kind);
                if (row == null) {
                    months.get(month).put(kind, row = object("id", kind, "type", kind, "amount", 0.0, "date", month));
                }
                row.addProperty("amount", row.get("amount").getAsDouble() + transaction.get("amount").getAsDouble());
            } else {
                lists.computeIfAbsent(month, k -> new JsonArray()).add(transaction);
            }
        }
        JsonArray result = new JsonArray();
        if (totals) {
            for (Map.Entry<String, Map<Integer, JsonObject>> month : months.entrySet()) {
                result.add(object("date", month.getKey(), "transactions", GSON.toJsonTree(month.getValue().values())));
            }
        } else {
            for (Map.Entry<String, JsonArray> month : lists.entrySet()) {
                result.add(object("date", month.getKey(), "transactions", month.getValue()));
            }
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // JSON views

    private JsonObject self(Account user) {
        JsonObject json = profile(user, null, true);
        json.addProperty("token", user.token);
        json.addProperty("code", user.code);
        json.addProperty("loginType", user.loginType);
        json.addProperty("referrer", user.referrer);
        json.addProperty("signin_bonus", user.signinBonus);
        json.add("wallet", walletJson(user));
        json.add("device", user.device);
        json.add("attributes", userAttributes(user, true));
        return json;
    }

    /** Another user as seen by viewer: name, avatar, level, counts and whether viewer follows them. */
    private JsonObject publicUser(Account user, Account viewer) {
        JsonObject json = object("id", user.id, "attributes", userAttributes(user, false), "level", levelJson(user));
        if (viewer != null) {
            json.addProperty("follow", viewer.followings.contains(user.id));
        }
        json.addProperty("totalFriends", (long) user.followings.size());
        json.addProperty("totalFollowers", (long) user.followers.size());
        json.addProperty("totalFollowings", (long) user.followings.size());
        return json;
    }

    private JsonObject profile(Account user, Account viewer, boolean details) {
        JsonObject json = publicUser(user, viewer);
        if (details) {
            json.add("achievements", userAchievements(user));
            JsonArray causeList = new JsonArray();
            for (Map.Entry<Long, Double> entry : user.causes.entrySet()) {
                causeList.add(object("id", entry.getKey(), "ngo", ngoJson(ngos.get(entry.getKey()), true), "amount", entry.getValue()));
            }
            json.add("causes", causeList);
            JsonArray benefitList = new JsonArray();
            for (Map.Entry<Long, Double> entry : user.benefits.entrySet()) {
                benefitList.add(object("id", entry.getKey(), "benefit", benefitJson(benefits.get(entry.getKey())), "amount", entry.getValue()));
            }
            json.add("benefits", benefitList);
        }
        return json;
    }

    private JsonArray userAttributes(Account user, boolean all) {
        JsonArray list = new JsonArray();
        for (int id = 1; id < USER_FIELDS.length; id++) {
            String value = user.attributes.get(USER_FIELDS[id]);
            if (value != null && (all || id == 1 || id == 6)) {
                list.add(attribute(id, USER_FIELDS[id], id == 6 ? "url" : id == 2 ? "email" : "text", value));
            }
        }
        return list;
    }

    private static JsonObject walletJson(Account user) {
        return object("id", user.walletId, "balance", user.balance, "historicalBalance", user.historicalBalance);
    }

    private JsonObject levelJson(Account user) {
        JsonObject json = object("id", user.level, "experience", user.experience, "goal", goal(user.level));
        for (JsonElement level : seed.getAsJsonArray("levels")) {
            if (level.getAsJsonObject().get("id").getAsLong() == user.level) {
                json.add("title", level.getAsJsonObject().get("title"));
                json.add("description", level.getAsJsonObject().get("description"));
            }
        }
        if (!json.has("title")) {
            json.addProperty("title", "Level " + user.level);
        }
        return json;
    }

    /** Level goal as the app computes it: fibonacci(level) * 100. */
    private static long goal(long level) {
        long value = 0, next = 1;
        for (long i = 0; i < level; i++) {
            long sum = value + next;
            value = next;
            next = sum;
        }
        return value * 100;
    }

    /** Progress in percent while under the goal; reached achievements carry no progress. */
    private JsonArray userAchievements(Account user) {
        JsonArray list = new JsonArray();
        for (JsonObject achievement : achievements.values()) {
            Map<String, String> attributes = attributes(achievement.getAsJsonArray("attributes"));
            String condition = JsonParser.parseString(attributes.get("goal_conditions")).getAsJsonObject().get("type").getAsString();
            long goal = Long.parseLong(attributes.get("goal"));
            int count = condition.equals("donate") ? user.donations : condition.equals("invite") ? user.invites
                : condition.equals("play") ? user.playings : user.sessionDays.size();
            if (count >= goal) {
                list.add(object("id", achievement.get("id"), "isNew", false));
            } else if (count > 0) {
                list.add(object("id", achievement.get("id"), "progress", (int) (count * 100 / goal), "isNew", false));
            }
        }
        return list;
    }

    private JsonObject campaignJson(JsonObject campaign, Account user) {
        JsonObject json = campaign.deepCopy();
        json.addProperty("liked", user != null && user.likes.contains(campaign.get("id").getAsLong()));
        return json;
    }

    private JsonObject storyJson(JsonObject story, Account user) {
        JsonObject json = story.deepCopy();
        json.addProperty("viewed", user.viewedStories.contains(story.get("id").getAsLong()));
        return json;
    }

    private JsonObject benefitJson(JsonObject benefit) {
        JsonObject json = benefit.deepCopy();
        JsonArray list = new JsonArray();
        for (JsonElement tier : benefit.getAsJsonArray("tiers")) {
            list.add(tierJson(tier.getAsJsonObject()));
        }
        json.add("tiers", list);
        return json;
    }

    private JsonObject tierJson(JsonObject tier) {
        JsonObject json = tier.deepCopy();
        json.addProperty("totalRedeemersUsers", (long) distinct(redeemers.get(tier.get("id").getAsLong())).size());
        return json;
    }

    private JsonObject ngoJson(JsonObject ngo, boolean withCauses) {
        JsonObject json = ngo.deepCopy();
        JsonArray list = new JsonArray();
        if (withCauses) {
            for (JsonElement cause : ngo.getAsJsonArray("causes")) {
                list.add(causeJson(cause.getAsJsonObject()));
            }
        }
        json.add("causes", list);
        return json;
    }

    private JsonObject causeJson(JsonObject cause) {
        JsonObject json = cause.deepCopy();
        json.addProperty("totalHelpersUsers", (long) distinct(helpers.get(cause.get("id").getAsLong())).size());
        return json;
    }

    /** winned: the game still has a special prize for this user. */
    private JsonObject gameJson(JsonObject game, Account user) {
        JsonObject json = game.deepCopy();
        long id = game.get("id").getAsLong();
        json.remove("prizes");
        json.addProperty("winned", prizesLeft.get(id) > 0 && !user.winned.contains(id));
        return json;
    }

    private JsonObject giftJson(JsonObject entry) {
        JsonObject json = gifts.get(entry.get("gift").getAsLong()).deepCopy();
        json.addProperty("id_queue", entry.get("queue").getAsLong());
        json.add("status", object("id", entry.get("status")));
        if (entry.has("friends")) {
            json.add("friends", entry.get("friends"));
        }
        return json;
    }

    private JsonArray friends(Account viewer, Collection<Long> ids, int page, int size) {
        JsonArray list = new JsonArray();
        for (Long id : paged(new ArrayList<>(ids), page, size)) {
            list.add(object("id", id, "user", publicUser(accounts.get(id), viewer)));
        }
        return list;
    }

    private JsonArray users(Account viewer, List<Long> ids) {
        JsonArray list = new JsonArray();
        for (Long id : ids) {
            list.add(publicUser(accounts.get(id), viewer));
        }
        return list;
    }

    private static JsonArray pick(Map<Long, JsonObject> catalogue, Collection<Long> ids) {
        JsonArray list = new JsonArray();
        for (Long id : ids) {
            list.add(catalogue.get(id).deepCopy());
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private Account find(long id) {
        Account user = accounts.get(id);
        if (user == null) {
            throw new HttpError(404, "Unknown user " + id);
        }
        return user;
    }

    private double reward(String name) {
        return seed.getAsJsonObject("rewards").get(name).getAsDouble();
    }

    private static int page(Call c) {
        return Math.max(1, Integer.parseInt(c.query.getOrDefault("page", "1")));
    }

    private static int size(Call c, int fallback) {
        return Math.max(1, Integer.parseInt(c.query.getOrDefault("pageSize", String.valueOf(fallback))));
    }

    /** 1-based pages; past the end an empty list, which ends the app's paging. */
    private static <T> List<T> paged(List<T> list, int page, int size) {
        long from = (long) (page - 1) * size;
        return from >= list.size() ? new ArrayList<T>() : list.subList((int) from, (int) Math.min(list.size(), from + size));
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static List<Long> distinct(List<Long> list) {
        return list == null ? new ArrayList<Long>() : new ArrayList<>(new LinkedHashSet<>(list));
    }

    private static boolean bool(JsonObject json, String name) {
        return !json.has(name) || json.get(name).isJsonNull() || json.get(name).getAsBoolean();
    }

    private static int integer(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsInt() : 0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject object(Object... kv) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object value = kv[i + 1];
            json.add((String) kv[i], value == null ? JsonNull.INSTANCE : value instanceof JsonElement ? (JsonElement) value
                : value instanceof Number ? new JsonPrimitive((Number) value) : value instanceof Boolean ? new JsonPrimitive((Boolean) value)
                : new JsonPrimitive(value.toString()));
        }
        return json;
    }

    // ---------------------------------------------------------------------------------------------
    // For tests: the state behind the answers

    /** The balance of the user's wallet, or null for an unknown user. */
    public synchronized Double balance(long userId) {
        Account user = accounts.get(userId);
        return user == null ? null : user.balance;
    }

    /** The coins a served campaign credits when clicked (seed "amount"). */
    public double campaignAmount(long campaignId) {
        return campaign(campaignId).get("amount").getAsDouble();
    }
}

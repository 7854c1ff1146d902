// Stands in for the app's API server ("flap"): a small local HTTP server answering the endpoints the
// app calls from in-memory state (FlapState) and a data file of feed items.
package flipboard.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.InflaterInputStream;

/**
 * The server. Paths are /v1/{group}/{name}/{uid}; the user is the "userid" parameter every request
 * carries (or the {uid} path part). Parameters come from the query string and from a form body;
 * a JSON body is read as it is. Answers are JSON objects, or for feeds and searches a stream of
 * JSON objects one after the other. Static files are served with an ETag and answer 304 to a
 * matching If-None-Match. Every answer carries the X-Flipboard-Server header the app checks.
 */
public class FlapServer implements HttpHandler {
    /** The data file, next to this class on the class path. */
    public static final String DATA_RESOURCE = "feed-items.json";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final JsonObject data;
    private FlapState state;
    private FlapAds ads;
    /** The api endpoints ("group/name") asked so far, in order: the server's access log. */
    private final List<String> accessLog = Collections.synchronizedList(new ArrayList<String>());

    /** A server on the port (0 = a free port) with the data file from the class path. */
    public FlapServer(int port) throws IOException {
        this(port, (String) null);
    }

    /** A server on the port (0 = a free port) with the data file at the path (null = from the class path). */
    public FlapServer(int port, String dataPath) throws IOException {
        InputStream in = dataPath != null ? new FileInputStream(dataPath) : FlapServer.class.getResourceAsStream(DATA_RESOURCE);
        if (in == null) {
            throw new IOException("data file " + DATA_RESOURCE + " is not on the class path");
        }
        try {
            data = FlapJson.read(in).getAsJsonObject();
        } finally {
            in.close();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
    }

    public void start() {
        state = new FlapState(getBaseUrl(), data);
        ads = new FlapAds(getBaseUrl(), data);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** How many times the api endpoint ("group/name") has been asked. */
    public int requestCount(String endpoint) {
        synchronized (accessLog) {
            return Collections.frequency(accessLog, endpoint);
        }
    }

    /** The usage events the app uploaded so far, oldest first. */
    public List<JsonObject> usageEvents() {
        return state.usageEvents();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Starts the server on the port given (default 8080; 0 = a free one) and prints its base URL. */
    public static void main(String[] args) throws IOException {
        FlapServer server = new FlapServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        server.start();
        System.out.println(server.getBaseUrl());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            exchange.getResponseHeaders().set("X-Flipboard-Server", "local");
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = readAll(exchange.getRequestBody());
            if ("deflate".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new InflaterInputStream(new ByteArrayInputStream(body)));
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, List<String>> params = new LinkedHashMap<>();
            parseParams(exchange.getRequestURI().getRawQuery(), params);
            JsonObject jsonBody = null;
            if (body.length > 0 && contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(body, StandardCharsets.UTF_8), params);
            } else if (body.length > 0 && contentType != null && contentType.startsWith("application/json")) {
                jsonBody = FlapJson.parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            String[] parts = path.split("/");
            String last = parts.length > 0 ? FlapState.decode(parts[parts.length - 1]) : "";
            if (state.staticFile(last) != null) {
                sendStatic(exchange, last, first(params, "locale_cg"));
            } else if (parts.length >= 3 && parts[1].equals("s")) {
                String target = state.lengthen(getBaseUrl() + "/s/" + parts[2]);
                if (target == null) {
                    sendJson(exchange, 404, FlapJson.error(404, "No such link"));
                } else {
                    exchange.getResponseHeaders().set("Location", target);
                    exchange.sendResponseHeaders(302, -1);
                }
            } else if (parts.length == 2 && parts[1].equals("usage")) {
                sendJson(exchange, 200, state.recordUsage(first(params, "data")));
            } else if (parts.length == 3 && parts[1].equals("flipmag") && state.flipmagPage(FlapState.decode(parts[2])) != null) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                send(exchange, 200, state.flipmagPage(FlapState.decode(parts[2])).getBytes(StandardCharsets.UTF_8));
            } else if (parts.length >= 3 && parts[1].equals("image") && state.image(parts[2]) != null) {
                exchange.getResponseHeaders().set("Content-Type", state.imageType(parts[2]));
                send(exchange, 200, state.image(parts[2]));
            } else if (parts.length == 3 && parts[1].equals("image") && ads.picture(parts[2]) != null) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, ads.picture(parts[2]));
            } else if (parts.length >= 4 && parts[1].equals("v1") && parts[3].equals("serviceLogin")) {
                // the login page of another service: it sends the browser back to the app when done
                exchange.getResponseHeaders().set("Location", state.connectService(parts.length >= 5 ? FlapState.decode(parts[4]) : first(params, "userid"), first(params, "service")));
                exchange.sendResponseHeaders(302, -1);
            } else if (parts.length >= 4 && parts[1].equals("v1")) {
                String uid = first(params, "userid");
                if (uid == null) {
                    uid = parts.length >= 5 ? FlapState.decode(parts[4]) : "0";
                }
                accessLog.add(parts[2] + "/" + parts[3]);
                Object answer = route(parts[2] + "/" + parts[3], uid, params, jsonBody, body, contentType);
                if (answer == null) {
                    sendJson(exchange, 404, FlapJson.error(404, "No such endpoint: " + path));
                } else if (answer instanceof List) {
                    StringBuilder stream = new StringBuilder();
                    for (Object element : (List<?>) answer) {
                        stream.append(element).append('\n');
                    }
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    send(exchange, 200, stream.toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(exchange, 200, (JsonElement) answer);
                }
            } else {
                sendJson(exchange, 404, FlapJson.error(404, "No such path: " + path));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, FlapJson.error(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /**
     * Calls the state for an endpoint; the answer is a JSON element, a list of JSON objects (a
     * stream), or null for an endpoint this server doesn't know.
     */
    private Object route(String endpoint, String uid, Map<String, List<String>> params, JsonObject jsonBody, byte[] body, String contentType) {
        switch (endpoint) {
            // accounts
            case "flipboard/login":
                return state.login(firstOf(params, "username", "email"), first(params, "password"));
            case "flipboard/createAccount":
                return state.createAccount(first(params, "username"), first(params, "password"), first(params, "email"), first(params, "realName"), first(params, "image"));
            case "flipboard/connectWithSSOWithToken":
            case "flipboard/loginWithService": {
                // a Twitter token holds its user's id and screen name: oauth_token=..&oauth_token_secret=..&user_id=..&screen_name=..
                Map<String, List<String>> token = new LinkedHashMap<>();
                parseParams(first(params, "access_token"), token);
                String serviceUserId = first(params, "serviceUserid");
                return state.loginWithService(first(params, "service"), first(params, "access_token"), serviceUserId != null ? serviceUserId : first(token, "user_id"), first(token, "screen_name"));
            }
            case "flipboard/disconnect":
                return state.disconnect(uid, first(params, "service"));
            case "flipboard/logout":
            case "flipboard/refreshToken":
                return state.userInfo(uid).get("success").getAsBoolean() ? FlapJson.ok() : FlapJson.error(1104, "Unknown user");
            case "flipboard/userInfo":
                return state.userInfo(uid);
            case "flipboard/updateAccountProfile":
                return state.updateAccount(uid, fields(params, "realName", "image", "description", "username", "privateProfile"));
            case "flipboard/updateEmail":
                return state.updateEmail(uid, first(params, "email"));
            case "flipboard/checkUsername":
                return state.checkUsername(first(params, "username"));
            case "flipboard/publicUserInfo":
                return state.publicUserInfo(all(params, "userids"));
            case "flipboard/authenticateWithLayer":
                return state.chatToken(uid, first(params, "nonce"));
            case "flipboard/authorizeToken":
                return state.authorizeToken(uid, first(params, "token"));
            case "flipboard/getState":
                return state.getState(uid);
            case "flipboard/putState":
                return jsonBody == null ? FlapJson.error(400, "The state is missing") : state.putState(uid, jsonBody);
            case "flipboard/registerNotificationToken":
            case "flipboard/unregisterNotificationToken":
                return state.registerPushToken(uid, first(params, "token"), endpoint.startsWith("flipboard/register"));
            // feeds and sections
            case "users/updateFeed":
                return state.updateFeed(uid, split(first(params, "sections")), all(params, "pageKey"), intParam(params, "limit", FlapState.PAGE_SIZE), first(params, "inviteToken"));
            case "static/defaultSections":
                return state.defaultSections();
            case "social/sectionList":
            case "social/shareList":
                return state.sectionList(uid, first(params, "service"), first(params, "pageKey"));
            case "social/sectionSearch":
                return state.search(uid, first(params, "q"), first(params, "categories"));
            case "social/recommendedTopics":
                return state.recommendedTopics(uid, intParam(params, "limit", 0));
            case "social/markRead":
                state.markRead(uid, all(params, "unread"), false);
                return state.markRead(uid, all(params, "read"), true);
            case "social/unreadCount":
                return unreadCount(uid);
            // likes, comments, shares
            case "social/like":
            case "social/unlike":
                return state.like(uid, first(params, "oid"), endpoint.equals("social/like"));
            case "social/activity":
                return state.commentaryFor(uid, all(params, "oid"));
            case "social/reply":
                return state.comment(uid, first(params, "oid"), first(params, "text"), params.get("link"));
            case "social/replyRemove":
                return state.removeComment(uid, first(params, "oid"), first(params, "target"));
            case "social/share":
                return state.share(uid, first(params, "oid"), first(params, "service"), first(params, "text"));
            case "social/flagItem":
                return state.flag(uid, first(params, "oid"), first(params, "commentid"), first(params, "type"));
            case "social/saveToService":
                return state.saveForLater(uid, first(params, "service"), first(params, "url"));
            // people
            case "social/follow":
            case "social/unfollow":
                return state.follow(uid, all(params, "serviceUserid"), first(params, "service"), endpoint.equals("social/follow"));
            case "social/block":
            case "social/unblock":
                return state.block(uid, all(params, "serviceUserid"), first(params, "service"), endpoint.equals("social/block"));
            case "social/blocks":
                return state.people(uid, first(params, "service"), true);
            case "social/getFriends":
                return state.people(uid, first(params, "service"), false);
            case "social/followers":
                return state.followers(first(params, "serviceUserid"));
            // magazines
            case "curator/magazines":
                return state.magazines(uid, firstOf(params, "ownerid", "userid"), false);
            case "curator/contributorMagazines":
                return state.magazines(uid, firstOf(params, "contributorid", "userid"), true);
            case "curator/createMagazine":
                return state.createMagazine(uid, first(params, "title"), first(params, "description"), first(params, "magazineVisibility"), first(params, "magazineCategory"));
            case "curator/editMagazine":
                return state.editMagazine(uid, first(params, "target"), fields(params, "title", "description", "magazineVisibility", "magazineCategory", "magazineContributorsCanInviteOthers"));
            case "curator/moveMagazine":
                return state.moveMagazine(uid, first(params, "target"), first(params, "nextTarget"));
            case "curator/destroyMagazine":
                return state.deleteMagazine(uid, first(params, "target"));
            case "curator/remove":
                return state.removeFromMagazine(uid, first(params, "target"), first(params, "oid"));
            case "curator/promoteToCover":
                return state.promoteToCover(uid, first(params, "target"), first(params, "oid"));
            case "curator/acceptContributorInvite":
                return state.acceptInvite(uid, first(params, "target"), first(params, "token"));
            case "curator/removeContributor":
                return state.removeContributor(uid, first(params, "target"), first(params, "contributorid"));
            case "social/compose":
                return state.compose(uid, first(params, "service"), first(params, "message"), first(params, "url"), first(params, "oid"), all(params, "target"));
            // links and images
            case "social/shortenSection":
                return state.shortenSection(uid, first(params, "sectionid"), first(params, "createAction"));
            case "social/shortenURL":
                JsonObject shortened = FlapJson.ok(state.shorten(first(params, "url")));
                shortened.addProperty("longUrl", first(params, "url"));
                return shortened;
            case "social/lengthenURL":
                String url = state.lengthen(first(params, "url"));
                return url == null ? FlapJson.error(1600, "Not a short link of this server") : FlapJson.ok(url);
            case "social/sourceMagazineURL":
                return state.sourceMagazine(first(params, "url"));
            case "content/flipus":
                return state.itemForUrl(uid, first(params, "url"));
            case "social/imageURL":
                if (body.length == 0) {
                    return FlapJson.error(400, "The image is missing");
                }
                return FlapJson.ok(state.storeImage(body, contentType, first(params, "reserved")));
            case "social/imageUploadURL":
            case "social/reserveURL":
                return FlapJson.ok(state.reserveImage());
            // the ad server ("adserver_baseurl"): placements, and the reports and tracking pings it takes
            case "ads/query":
                return ads.query(first(params, "section_id"), intParam(params, "page", 0), intParam(params, "pages_since_last_ad", 0));
            case "ads/impression":
            case "ads/click":
            case "ads/metric":
            case "ads/track":
                return FlapJson.ok();
            default:
                return null;
        }
    }

    private JsonObject unreadCount(String uid) {
        int count = state.unreadCount(uid);
        JsonObject answer = FlapJson.ok();
        JsonObject bySection = new JsonObject();
        bySection.addProperty(FlapState.NOTIFICATIONS, count);
        answer.add("unreadCounts", bySection);
        return answer;
    }

    private void sendStatic(HttpExchange exchange, String name, String localeCg) throws IOException {
        String content = state.staticFile(name, localeCg);
        String etag = "\"" + FlapState.sha1(content) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, content.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange exchange, int code, JsonElement json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, code, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseParams(String raw, Map<String, List<String>> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = FlapState.decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : FlapState.decode(pair.substring(eq + 1));
            List<String> values = params.get(name);
            if (values == null) {
                values = new ArrayList<>();
                params.put(name, values);
            }
            values.add(value);
        }
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String firstOf(Map<String, List<String>> params, String... names) {
        for (String name : names) {
            if (first(params, name) != null) {
                return first(params, name);
            }
        }
        return null;
    }

    /** All values of a parameter; each value may also hold several, comma-separated. */
    private static List<String> all(Map<String, List<String>> params, String name) {
        List<String> values = new ArrayList<>();
        List<String> given = params.get(name);
        if (given != null) {
            for (String value : given) {
                values.addAll(split(value));
            }
        }
        return values;
    }

    private static List<String> split(String value) {
        if (value == null || value.isEmpty()) {
            return Collections.emptyList();
        }
        return Arrays.asList(value.split(","));
    }

    private static int intParam(Map<String, List<String>> params, String name, int fallback) {
        String value = first(params, name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static Map<String, String> fields(Map<String, List<String>> params, String... names) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String name : names) {
            fields.put(name, first(params, name));
        }
        return fields;
    }
}

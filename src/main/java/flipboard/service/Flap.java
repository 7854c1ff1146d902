/*
 * Builds every API url the same way and bundles the app's small server calls. buildUrl and
 * buildStaticUrl put the base url from preferences first, then a fixed set of device and locale
 * parameters, then the caller's name/value pairs, all through appendParams and appendParam, which
 * pick '?' or '&' and URL-encode both name and value. Each call method makes a one-shot request
 * object, gives it a url and an optional form or JSON body, and submits it. The execute methods
 * here report to their observer from the request's own thread; SaveRequest is the exception and
 * posts its answer to the main thread.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.UserInfo;
import flipboard.model.UserState;
import flipboard.toolbox.Format;
import flipboard.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The client of the app's API server. Requests are Flap$FlapRequest objects that build their url
 * with buildUrl, run on requestExecutor and report to a Flap$TypedResultObserver. The manager
 * (FlipboardManager) is this object.
 */
public abstract class Flap {
    /**
     * Shared by the request classes in this package for their warnings and errors.
     */
    public static final Log log = Log.getLogger("flap");
    /** Default server when the server_baseurl preference is not set. */
    static final String DEFAULT_BASE_URL = "https://prod.service.example";

    /** Runs requests to the app's server. */
    public static final ExecutorService requestExecutor = newExecutor("flap-request", 4);
    /** Runs requests to other servers. */
    public static final ExecutorService networkExecutor = newExecutor("flap-network", 2);

    /**
     * The same object as this, typed as its manager subclass, so prefs, ids and user can be read
     * without casting.
     */
    public final FlipboardManager manager;

    /**
     * A pool of daemon threads named name-1, name-2, ...
     */
    private static ExecutorService newExecutor(final String name, int threads) {
        // Each pool has its own counter, so threads are numbered from 1 per pool, for example
        // flap-request-1 to flap-request-4. Daemon threads do not keep the process alive at exit.
        final AtomicInteger count = new AtomicInteger();
        return Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    protected Flap() {
        // The cast makes being a FlipboardManager a precondition: constructing any other subclass
        // throws ClassCastException.
        this.manager = (FlipboardManager) this;
    }

    /**
     * Sends the request; aggressive requests go out even when data use is restricted.
     */
    static Response executeRequest(Request request, boolean aggressive) throws IOException {
        return NetworkManager.instance.executeRequest(request, aggressive);
    }

    /**
     * The server's base url, without a trailing slash.
     */
    public final String getBaseUrl() {
        // Trailing slashes are stripped one by one so a path that starts with '/' never produces a
        // double slash; a stored value ending in "//" loses both.
        String base = manager.prefs.getString("server_baseurl", DEFAULT_BASE_URL);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * Builds an api url: base + path + "/" + uid, the parameters every request carries, then the
     * given name/value pairs. A null value leaves its pair out; a collection value repeats the name
     * for each element.
     */
    public final String buildUrl(String path, User user, Object... params) {
        // With no user, or a user without uid, "0" is used both in the path and in the userid
        // parameter.
        String uid = user != null && user.uid != null ? user.uid : "0";
        // For uid "42" and path "/v1/social/reserveURL", the url starts base +
        // "/v1/social/reserveURL/42"; the uid is encoded so any reserved character stays inside
        // that path segment.
        StringBuilder url = new StringBuilder(getBaseUrl()).append(path).append('/').append(encode(uid));
        // Common parameters go first, so the first of them gets the '?' and every caller pair
        // after it gets '&'.
        appendCommonParams(url, uid);
        appendParams(url, params);
        return url.toString();
    }

    /**
     * Builds the url of a static file: a path is put after the base url, a full url is used as
     * given; the common parameters and the given pairs are added.
     */
    public final String buildStaticUrl(String fileUrl, User user, Object... params) {
        String uid = user != null && user.uid != null ? user.uid : "0";
        StringBuilder url = new StringBuilder();
        // A full url is kept as given; if it already has a query, appendParam sees its '?' and
        // joins the added pairs with '&'.
        if (fileUrl.startsWith("http://") || fileUrl.startsWith("https://")) {
            url.append(fileUrl);
        } else {
            // A slash is added only when missing, so "files/a.json" and "/files/a.json" both
            // become base + "/files/a.json".
            url.append(getBaseUrl()).append(fileUrl.startsWith("/") ? "" : "/").append(fileUrl);
        }
        appendCommonParams(url, uid);
        appendParams(url, params);
        return url.toString();
    }

    private void appendCommonParams(StringBuilder url, String uid) {
        Locale locale = Locale.getDefault();
        // The full locale text, for example "en_US", is sent as locale, passed to resolveLanguage
        // together with the language part, and used as locale_cg when no content_guide_locale
        // preference is set.
        String localeString = locale.toString();
        // Every key is always listed here, but a null value (flipster outside debug mode, or an
        // unset udid) is skipped by appendParams, so the pair does not appear.
        appendParams(url, new Object[] {
                "userid", uid,
                "udid", manager.udid,
                "tuuid", manager.tuuid,
                "ver", manager.getVersion(),
                "device", manager.getDeviceName(),
                "lang", FlipboardManager.resolveLanguage(locale.getLanguage(), localeString),
                "locale", localeString,
                "screensize", Format.format("%.1f", Float.valueOf(FlipboardApplication.instance.getScreenDiagonal())),
                "locale_cg", manager.prefs.getString("content_guide_locale", localeString),
                "flipster", FlipboardManager.debugMode ? "1" : null
        });
    }

    static void appendParams(StringBuilder url, Object[] params) {
        // Entries are read as name/value pairs; a trailing name without a value is ignored. For
        // example, {"a", 1, "b"} adds only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            Object value = params[i + 1];
            if (value == null) {
                continue;
            }
            // A collection or array repeats the name for each element: "oid" with [x, y] gives
            // oid=x&oid=y, and an empty one adds nothing.
            if (value instanceof Collection) {
                for (Object element : (Collection<?>) value) {
                    appendParam(url, String.valueOf(params[i]), element);
                }
            } else if (value instanceof Object[]) {
                for (Object element : (Object[]) value) {
                    appendParam(url, String.valueOf(params[i]), element);
                }
            } else {
                // Names go through String.valueOf, so any object may act as a name; values are
                // turned into text in appendParam.
                appendParam(url, String.valueOf(params[i]), value);
            }
        }
    }

    private static void appendParam(StringBuilder url, String name, Object value) {
        // Null elements of a collection or array are skipped here, just as null values are skipped
        // in appendParams.
        if (value == null) {
            return;
        }
        // The separator depends on whether the builder already holds a '?', so the order of calls
        // decides which pair gets '?'. URLEncoder uses form encoding, so a space becomes '+', and
        // a '&' or '=' inside a value is escaped.
        url.append(url.indexOf("?") < 0 ? '?' : '&').append(encode(name)).append('=').append(encode(String.valueOf(value)));
    }

    static String encode(String value) {
        try {
            // Every Java platform must support UTF-8, so the catch only turns the checked
            // exception into an unchecked one.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A request for fresh items of sections; add the sections, then submit it.
     */
    public final Flap$UpdateRequest createUpdateRequest(User user, boolean fresh) {
        // Nothing is sent until sections are added and submit is called.
        return new Flap$UpdateRequest(this, user, fresh);
    }

    /**
     * Sends an account call (sign-in, sign-up, ...) to path, posting the name/value pairs as a
     * form, and reports the UserInfo reply. The returned request can be canceled until it runs.
     */
    public final Flap$AccountRequest sendAccountRequest(final String path, User user, Flap$TypedResultObserver<UserInfo> observer, final Object... params) {
        // The url carries only the common parameters; the caller's pairs travel in the form body
        // built by formBody, out of the url.
        return new Flap$AccountRequest(this, user) {
            @Override
            protected String buildRequestUrl() {
                return flap.buildUrl(path, user);
            }

            @Override
            protected String buildRequestBody() {
                return formBody(params);
            }
        }.submit(observer);
    }

    /**
     * Loads one page of the sections a service offers (its folders and feeds).
     */
    public final Flap$SectionListRequest getSectionList(User user, ConfigService service, String pageKey, Flap$SectionListObserver observer) {
        // The request object is returned so the caller can hold it, for example to cancel it.
        Flap$SectionListRequest request = new Flap$SectionListRequest(this, user);
        request.request(service, pageKey, observer);
        return request;
    }

    /**
     * Reports an item, or a comment on it when commentary is given, with the reason type
     * ("inappropriate", "reportUser", "reportComment", ...).
     */
    public final void flagItem(User user, Section section, FeedItem item, Commentary commentary, String type, Flap$TypedResultObserver observer) {
        // The work is handed to a new Flap$FlagRequest, which picks item or comment from
        // commentary.
        new Flap$FlagRequest(this, user).flag(section, item, commentary, type, observer);
    }

    /**
     * Likes or unlikes an item: POST /v1/social/like or /v1/social/unlike (oid, service,
     * sectionid).
     */
    public final void likeUnlike(User user, Section section, FeedItem item, boolean like, Flap$TypedResultObserver<FLObject> observer) {
        // The like and unlike calls differ only in path; sectionid is the section's remote id, or
        // a null value when no section is given.
        new Flap$ObjectRequest(this, user, true).send(buildUrl(like ? "/v1/social/like" : "/v1/social/unlike", user), Flap$FlapRequest.formBody(
                "oid", item.getSocialId(),
                "service", item.service,
                "sectionid", section != null ? section.tocSection.remoteid : null), observer);
    }

    /**
     * Asks for a url to upload an image to: GET /v1/social/imageUploadURL; the url is in "result".
     */
    public final void requestUploadUrl(Flap$TypedResultObserver<FLObject> observer) {
        // Uses manager.user, the signed-in user at call time, rather than a caller-given user.
        new Flap$ObjectRequest(this, manager.user, true).send(buildUrl("/v1/social/imageUploadURL", manager.user), null, observer);
    }

    /**
     * Reserves the public url an image will have once uploaded: GET /v1/social/reserveURL; the
     * url is in "result".
     */
    public final void reserveUrl(Flap$TypedResultObserver observer) {
        new Flap$ObjectRequest(this, manager.user, true).send(buildUrl("/v1/social/reserveURL", manager.user), null, observer);
    }

    /**
     * Renews the user's sign-in token: GET /v1/flipboard/refreshToken.
     */
    public final void refreshToken(Flap$TypedResultObserver observer) {
        // Unlike the other object requests here, this one passes false as the third constructor
        // argument.
        new Flap$ObjectRequest(this, manager.user, false).send(buildUrl("/v1/flipboard/refreshToken", manager.user), null, observer);
    }

    /**
     * Moves one of the user's magazines in front of another (nextTarget null: to the end):
     * POST /v1/curator/moveMagazine (target, nextTarget).
     */
    public final void moveMagazine(User user, String magazineTarget, String nextTarget, Flap$TypedResultObserver observer) {
        new Flap$ObjectRequest(this, user, true).send(buildUrl("/v1/curator/moveMagazine", user), Flap$FlapRequest.formBody("target", magazineTarget, "nextTarget", nextTarget), observer);
    }

    /**
     * Loads the comments, likes and shares of the items: GET /v1/social/activity?oid=...; the reply
     * is a CommentaryResult.
     */
    public final void fetchCommentary(final List<FeedItem> items, final Flap$CommentaryObserver observer) {
        // The user and the ids are taken on the calling thread before submit; execute reads the
        // captured items list later on the request thread.
        final User user = manager.user;
        final List<String> ids = new ArrayList<>();
        for (FeedItem item : items) {
            ids.add(item.getSocialId());
        }
        new Flap$FlapRequest(this, user) {
            @Override
            protected void execute() {
                CommentaryResult result;
                try {
                    // The id list is a collection, so each id becomes its own oid pair; two items
                    // give oid=a&oid=b.
                    result = load(flap.buildUrl("/v1/social/activity", user, "oid", ids), CommentaryResult.class);
                } catch (IOException e) {
                    log.warn("commentary request failed: %s", e.getMessage());
                    notifyFailure(observer, e.getMessage());
                    return;
                }
                // Each requested item takes its own entry, which tells the item's observers.
                if (result.items != null) {
                    for (flipboard.model.CommentaryResult$Item entry : result.items) {
                        // Matching is by social id, so every item sharing an id gets the same
                        // entry and an entry whose id matches no item is ignored; the work is
                        // items × entries.
                        for (FeedItem item : items) {
                            if (item.getSocialId().equals(entry.id)) {
                                item.setCommentary(entry);
                            }
                        }
                    }
                }
                // Success is reported even when the reply has no items list, and from the request
                // thread.
                observer.notifySuccess(result);
            }
        }.submit();
    }

    /**
     * Loads the places an item can be shared to on a service (boards, lists):
     * GET /v1/social/shareList?service=...; the reply is a SectionListResult.
     */
    public final ShareListRequest requestShareList(User user, ConfigService service, Flap$SectionListObserver observer) {
        ShareListRequest request = new ShareListRequest(this, user);
        request.request(service, null, observer);
        return request;
    }

    /**
     * Loads the share targets of a service; cancel() drops a result that has not arrived yet.
     */
    public static class ShareListRequest extends Flap$SectionListRequest {
        ShareListRequest(Flap flap, User user) {
            super(flap, user);
            // Differs from the plain section list only in this path, which is set after the
            // superclass constructor has run.
            path = "/v1/social/shareList";
        }
    }

    /**
     * Saves an item's page to the user's read-later service:
     * POST /v1/social/saveToService (service, url, title); the callback gets whether it was saved.
     */
    public static class SaveRequest extends Flap$FlapRequest {
        /**
         * Set by submit before queuing, because execute reads them later on the request thread.
         */
        String serviceId;
        FeedItem item;
        rx.Observer<Boolean> callback;

        public SaveRequest(Flap flap, User user) {
            super(flap, user, true);
        }

        /**
         * The fields are assigned before submit() so the request thread sees this call's values.
         */
        public final void submit(String serviceId, FeedItem item, rx.Observer<Boolean> callback) {
            this.serviceId = serviceId;
            this.item = item;
            this.callback = callback;
            submit();
        }

        @Override
        protected final void execute() {
            FLObject result;
            try {
                // The page's source url and title go in a form body; the user only appears in the
                // url's common parameters.
                String body = formBody("service", serviceId, "url", item.sourceURL, "title", item.getTitle());
                result = JsonSerializationWrapper.fromJson(load(flap.buildUrl("/v1/social/saveToService", user), body, FORM), FLObject.class);
                // A reply that parses to null is turned into an IOException so it takes the same
                // error path as a network failure.
                if (result == null) {
                    throw new IOException("empty reply");
                }
            } catch (final IOException e) {
                log.warn("save to %s failed: %s", serviceId, e.getMessage());
                // Errors are posted to the main thread as well, so the callback always runs there,
                // whatever the outcome.
                flap.manager.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
                return;
            }
            // the callback shows its confirmation, so it hears the answer on the main thread
            final boolean saved = result.getBoolean("success");
            flap.manager.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Follows the rx Observer order: one value, then completion. Saved is false
                    // when the server answers without success.
                    callback.onNext(Boolean.valueOf(saved));
                    callback.onCompleted();
                }
            });
        }
    }

    /**
     * Takes an item out of a magazine: POST /v1/curator/remove (target, oid).
     */
    public static class RemoveFromMagazineRequest extends Flap$ObjectRequest {
        public RemoveFromMagazineRequest(Flap flap, User user) {
            super(flap, user, true);
        }

        public final void execute(String magazineTarget, FeedItem item, Flap$TypedResultObserver<FLObject> observer) {
            // The item is named by its social id; the magazine by the caller's target string.
            send(flap.buildUrl("/v1/curator/remove", user), formBody("target", magazineTarget, "oid", item.getSocialId()), observer);
        }
    }

    /**
     * Makes an item the cover of a magazine: POST /v1/curator/promoteToCover (target, oid).
     */
    public static class PromoteToCoverRequest extends Flap$ObjectRequest {
        public PromoteToCoverRequest(Flap flap, User user) {
            super(flap, user, true);
        }

        public final void execute(String magazineTarget, FeedItem item, Flap$TypedResultObserver<FLObject> observer) {
            // no item resets the cover
            send(flap.buildUrl("/v1/curator/promoteToCover", user), formBody("target", magazineTarget, "oid", item != null ? item.getSocialId() : null), observer);
        }
    }

    /**
     * Deletes one of the user's magazines: POST /v1/curator/destroyMagazine (target).
     */
    public static class DeleteMagazineRequest extends Flap$ObjectRequest {
        public DeleteMagazineRequest(Flap flap, User user) {
            super(flap, user, true);
        }

        public final void execute(String magazineTarget, Flap$TypedResultObserver<FLObject> observer) {
            send(flap.buildUrl("/v1/curator/destroyMagazine", user), formBody("target", magazineTarget), observer);
        }
    }

    /**
     * Creates a magazine: POST /v1/curator/createMagazine (title, magazineVisibility, imageURL);
     * the reply holds the new magazine under "magazine".
     */
    public static class CreateMagazineRequest extends Flap$ObjectRequest {
        public CreateMagazineRequest(Flap flap, User user) {
            super(flap, user, true);
        }

        public final void createMagazine(String title, Section.MagazineVisibility visibility, String imageUrl, Flap$TypedResultObserver<FLObject> observer) {
            // Visibility is sent as its enum constant's name; a null visibility gives a null form
            // value.
            send(flap.buildUrl("/v1/curator/createMagazine", user), formBody("title", title, "magazineVisibility", visibility != null ? visibility.name() : null, "imageURL", imageUrl), observer);
        }
    }

    /**
     * Changes a magazine's settings: POST /v1/curator/editMagazine (target, magazineVisibility,
     * title, description, magazineCategory, magazineContributorsCanInviteOthers).
     */
    public static class EditMagazineRequest extends Flap$ObjectRequest {
        public EditMagazineRequest(Flap flap, User user) {
            super(flap, user, true);
        }

        public final void send(String magazineTarget, Section.MagazineVisibility visibility, String title, String description, String category, boolean contributorsCanInviteOthers, Flap$TypedResultObserver<FLObject> observer) {
            send(flap.buildUrl("/v1/curator/editMagazine", user), formBody(
                    "target", magazineTarget,
                    "magazineVisibility", visibility != null ? visibility.name() : null,
                    "title", title,
                    "description", description,
                    "magazineCategory", category,
                    "magazineContributorsCanInviteOthers", String.valueOf(contributorsCanInviteOthers)), observer);
        }
    }

    /**
     * Registers or unregisters the device's push token for the user:
     * POST /v1/flipboard/registerNotificationToken or unregisterNotificationToken (token, type).
     */
    public static class NotificationRequest extends Flap$ObjectRequest {
        public NotificationRequest(Flap flap, User user) {
            super(flap, user, false);
        }

        public final void register(String token, Flap$TypedResultObserver observer) {
            // Register and unregister send the same pair, with the token type always "gcm".
            send(flap.buildUrl("/v1/flipboard/registerNotificationToken", user), formBody("token", token, "type", "gcm"), observer);
        }

        public final void unregister(String token, Flap$TypedResultObserver observer) {
            send(flap.buildUrl("/v1/flipboard/unregisterNotificationToken", user), formBody("token", token, "type", "gcm"), observer);
        }
    }

    /**
     * Reads or writes the user's synced state (sections, muted authors, ...). fetchState:
     * GET /v1/flipboard/getState?revision=N; pushState: POST /v1/flipboard/putState with the state
     * as JSON. Both reply with a UserState (success, revision, errormessage).
     */
    public class UserStateRequest extends Flap$FlapRequest {
        /**
         * A null state means a fetch, non-null a push; observer is set on each call and read in
         * execute.
         */
        UserState state;
        int revision;
        Flap$TypedResultObserver observer;

        public UserStateRequest(User user) {
            super(Flap.this, user);
        }

        public final void fetchState(int revision, Flap$TypedResultObserver observer) {
            // Clearing state keeps a previous pushState on the same object from turning this fetch
            // into a put.
            this.state = null;
            this.revision = revision;
            this.observer = observer;
            submit();
        }

        public final void pushState(UserState state, Flap$TypedResultObserver observer) {
            // revision is left as it is; a push never sends it.
            this.state = state;
            this.observer = observer;
            submit();
        }

        @Override
        protected final void execute() {
            UserState result;
            try {
                byte[] reply;
                if (state != null) {
                    // The state is posted as JSON; a fetch sends no body and asks for the given
                    // revision as a query parameter.
                    reply = load(flap.buildUrl("/v1/flipboard/putState", user), JsonSerializationWrapper.toJson(state), JSON);
                } else {
                    reply = load(flap.buildUrl("/v1/flipboard/getState", user, "revision", revision), null, null);
                }
                result = JsonSerializationWrapper.fromJson(reply, UserState.class);
                // A reply that parses to null counts as a failure, like a network error.
                if (result == null) {
                    throw new IOException("empty user state");
                }
            } catch (IOException e) {
                log.warn("user state request failed: %s", e.getMessage());
                notifyFailure(observer, e.getMessage());
                return;
            }
            // A null observer is allowed here; the result is then dropped.
            if (observer != null) {
                observer.notifySuccess(result);
            }
        }
    }

    /**
     * Lists of people the app suggests to follow.
     */
    public enum FollowListType {
        FOLLOWERS,
        SUGGESTED_FOLLOWERS,
        SUGGESTED_FOLLOWERS_FROM_EMAIL
    }

    /**
     * What a failed account request reports: the server's error code and message.
     */
    public static class ErrorData {
        /**
         * Filled from the server's reply when an account request fails; errorMessage may be shown
         * as given.
         */
        public final int errorCode;
        public final String errorMessage;

        public ErrorData(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }
}

// Stands in for the app's API server ("flap"): the in-memory state of the local replacement server.
package flipboard.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Accounts, sections, items, magazines, follows, likes, comments, notifications and user states,
 * kept in memory. Every answer is built from this state. Methods are synchronized: the HTTP server
 * runs requests on several threads.
 */
class FlapState {
    static final String COVER_STORIES = "auth/flipboard/coverstories";
    static final String NOTIFICATIONS = "auth/flipboard/curator%2Fnotifications";
    static final String MAGAZINE_PREFIX = "auth/flipboard/curator%2Fmagazine%2F";
    static final String PROFILE_PREFIX = "flipboard/user%2F";
    static final int PAGE_SIZE = 20;

    final String baseUrl;
    private int nextId = 1000;

    /** Account records by uid: uid, username, passwordHash, email, realName, image, description, privateProfile. */
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /** The user state each user stored last ({"revision": n, "data": {...}}), by uid. */
    private final Map<String, JsonObject> userStates = new HashMap<>();
    /** Sections by remote id; "items" holds item ids, newest first. */
    private final Map<String, JsonObject> sections = new LinkedHashMap<>();
    /** The remote ids of the data file's sections (topics and sources). */
    private final List<String> feedSections = new ArrayList<>();
    /** Feed items by id. */
    private final Map<String, JsonObject> items = new HashMap<>();
    /** Magazine records by magazine target id: the magazine fields plus owner and contributors. */
    private final Map<String, JsonObject> magazines = new LinkedHashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, List<JsonObject>> shares = new HashMap<>();
    /** uid -> "service:userid" keys the user follows (or blocks). */
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final Map<String, Set<String>> blocks = new HashMap<>();
    /** uid -> ids of items the user has read, of comments the user flagged. */
    private final Map<String, Set<String>> readItems = new HashMap<>();
    private final Map<String, Set<String>> flagged = new HashMap<>();
    /** uid -> read-later services the user connected; "uid service" -> URLs saved there. */
    private final Map<String, Set<String>> readLaterAccounts = new HashMap<>();
    private final Map<String, Set<String>> savedForLater = new HashMap<>();
    /** uid -> notification items (newest first) and how many of them are unread. */
    private final Map<String, List<JsonObject>> notifications = new HashMap<>();
    private final Map<String, Integer> unread = new HashMap<>();
    /** Short code -> long URL, and invite token -> magazine target id. */
    private final Map<String, String> shortUrls = new HashMap<>();
    private final Map<String, String> invites = new HashMap<>();
    /** Uploaded images by id, with their content type. */
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> imageTypes = new HashMap<>();
    /** Static files (config.json, services.json...) by name. */
    private final Map<String, String> staticFiles = new HashMap<>();
    /** Locale or language -> remote ids of the sections new users get. */
    private final Map<String, List<String>> defaultSections = new LinkedHashMap<>();
    /** uid -> push tokens the user's devices registered. */
    private final Map<String, Set<String>> pushTokens = new HashMap<>();
    /** Experiments users are put in: test id -> {"groups": n, "client_test": bool}. */
    private final Map<String, JsonObject> experiments = new LinkedHashMap<>();
    /** Usage events the app uploaded, in the order they arrived. */
    private final List<JsonObject> usageEvents = new ArrayList<>();
    /** Sign-in codes of other devices (web logins) -> the user who authorised them. */
    private final Map<String, String> authorizedTokens = new HashMap<>();

    FlapState(String baseUrl, JsonObject data) {
        this.baseUrl = baseUrl;
        load(FlapJson.copy(data));
    }

    /**
     * Reads the data file: {"sections": [{remoteid, title, service, feedType, imageURL, description,
     * "subsections": [{groupId, title, "sections": [remote ids]}], "items": [feed items]}], "defaultSections": {locale: [remote ids]}, "staticFiles": {name: json},
     * "experiments": {test id: {"groups": n, "client_test": bool}}}.
     */
    private void load(JsonObject data) {
        for (JsonElement element : FlapJson.array(data, "sections")) {
            JsonObject section = element.getAsJsonObject();
            JsonArray sectionItems = FlapJson.array(section, "items");
            JsonArray ids = new JsonArray();
            for (JsonElement itemElement : sectionItems) {
                JsonObject item = itemElement.getAsJsonObject();
                String id = FlapJson.string(item, "id");
                // "age" (seconds before the server's start) keeps the items recent on every run
                if (item.has("age")) {
                    item.addProperty("dateCreated", FlapJson.now() - item.remove("age").getAsLong());
                }
                // a flipmag given as a path is served by this server
                if (FlapJson.string(item, "sourceMagazineURL") != null && FlapJson.string(item, "sourceMagazineURL").startsWith("/")) {
                    item.addProperty("sourceMagazineURL", baseUrl + FlapJson.string(item, "sourceMagazineURL"));
                }
                items.put(id, item);
                ids.add(new JsonPrimitive(id));
            }
            section.add("items", ids);
            sections.put(FlapJson.string(section, "remoteid"), section);
            feedSections.add(FlapJson.string(section, "remoteid"));
        }
        if (data.has("defaultSections")) {
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("defaultSections").entrySet()) {
                List<String> ids = new ArrayList<>();
                for (JsonElement id : entry.getValue().getAsJsonArray()) {
                    ids.add(id.getAsString());
                }
                defaultSections.put(entry.getKey(), ids);
            }
        }
        if (data.has("experiments")) {
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("experiments").entrySet()) {
                experiments.put(entry.getKey(), entry.getValue().getAsJsonObject());
            }
        }
        if (data.has("staticFiles")) {
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("staticFiles").entrySet()) {
                if (entry.getKey().equals("config.json") && entry.getValue().isJsonObject()) {
                    // usage events go to this server unless the data file names another host
                    JsonObject config = entry.getValue().getAsJsonObject();
                    if (!config.has("UsageV2Host")) {
                        config.addProperty("UsageV2Host", baseUrl + "/usage");
                    }
                    if (!config.has("BetaUsageV2Host")) {
                        config.addProperty("BetaUsageV2Host", baseUrl + "/usage");
                    }
                }
                String content = entry.getValue().toString();
                staticFiles.put(entry.getKey(), content);
            }
        }
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    // ---- accounts -------------------------------------------------------------------------

    /**
     * Creates an account from an email (or a username) and a password; without a username one is
     * made from the email.
     */
    synchronized JsonObject createAccount(String username, String password, String email, String realName, String image) {
        if (isEmpty(password) || (isEmpty(username) && isEmpty(email))) {
            return FlapJson.error(1100, "An email and a password are required");
        }
        if (!isEmpty(email) && !email.contains("@")) {
            return FlapJson.error(1105, "That email address can't be used");
        }
        if ((!isEmpty(username) && findAccount(username) != null) || (!isEmpty(email) && findAccount(email) != null)) {
            return FlapJson.error(1101, "That username or email is already taken");
        }
        return newAccount(isEmpty(username) ? freeUsername(email.substring(0, email.indexOf('@'))) : username, password, email, realName, image);
    }

    /** The name, or the name with the smallest number after it that no account uses. */
    private String freeUsername(String name) {
        String username = name;
        for (int n = 2; findAccount(username) != null; n++) {
            username = name + n;
        }
        return username;
    }

    /** A new account; without a password it can only be signed in to through its linked service. */
    private JsonObject newAccount(String username, String password, String email, String realName, String image) {
        JsonObject account = new JsonObject();
        String uid = newId();
        account.addProperty("uid", uid);
        account.addProperty("username", username);
        account.addProperty("passwordHash", password == null ? null : sha1(uid + ":" + password));
        account.addProperty("email", email);
        account.addProperty("realName", isEmpty(realName) ? username : realName);
        account.addProperty("image", image);
        account.addProperty("privateProfile", false);
        accounts.put(uid, account);
        sections.put(PROFILE_PREFIX + uid, profileSection(account));
        return userInfo(uid);
    }

    synchronized JsonObject login(String username, String password) {
        JsonObject account = findAccount(username);
        if (account == null || password == null || !sha1(FlapJson.string(account, "uid") + ":" + password).equals(FlapJson.string(account, "passwordHash"))) {
            return FlapJson.error(1102, "The username or password is incorrect");
        }
        return userInfo(FlapJson.string(account, "uid"));
    }

    /**
     * Signs in with an account of another service (its token or its user id): the account linked
     * to that service's user is used, or one is made for it, named as the user is there (its
     * screen name) when the token tells it, else after the service.
     */
    synchronized JsonObject loginWithService(String service, String token, String serviceUserId, String screenName) {
        if (isEmpty(service) || (isEmpty(token) && isEmpty(serviceUserId))) {
            return FlapJson.error(1103, "A service and a token are required");
        }
        String link = service + ":" + (isEmpty(serviceUserId) ? sha1(token) : serviceUserId);
        for (JsonObject account : accounts.values()) {
            if (link.equals(FlapJson.string(account, "linkedService"))) {
                return userInfo(FlapJson.string(account, "uid"));
            }
        }
        JsonObject created = newAccount(freeUsername(isEmpty(screenName) ? service : screenName), null, null, null, null);
        accounts.get(FlapJson.string(created, "userid")).addProperty("linkedService", link);
        return userInfo(FlapJson.string(created, "userid"));
    }

    /**
     * The service's login page, which connects a read-later service of services.json to the user
     * at once; answers where the page sends the app when it is done.
     */
    synchronized String connectService(String uid, String service) {
        boolean readLaterService = false;
        for (JsonElement entry : FlapJson.parse(staticFile("services.json")).getAsJsonObject().getAsJsonArray("readLaterServices")) {
            readLaterService |= entry.getAsJsonObject().get("id").getAsString().equals(service);
        }
        if (!accounts.containsKey(uid) || !readLaterService) {
            return "flipboard://serviceLoginDone?success=false&message=" + encode("This service can't be connected here");
        }
        set(readLaterAccounts, uid).add(service);
        return "flipboard://serviceLoginDone?success=true";
    }

    /** Saves a page to the user's connected read-later service. */
    synchronized JsonObject saveForLater(String uid, String service, String url) {
        if (!set(readLaterAccounts, uid).contains(service)) {
            return FlapJson.error(1500, "No such read-later service is connected");
        }
        set(savedForLater, uid + " " + service).add(url);
        return FlapJson.ok();
    }

    /** Forgets the user's link to another service. */
    synchronized JsonObject disconnect(String uid, String service) {
        JsonObject account = accounts.get(uid);
        if (account == null) {
            return FlapJson.error(1104, "Unknown user");
        }
        if (set(readLaterAccounts, uid).remove(service)) {
            return FlapJson.ok();
        }
        String link = FlapJson.string(account, "linkedService");
        if (service == null || link == null || !link.startsWith(service + ":")) {
            return FlapJson.error(1106, "No such service is connected");
        }
        account.remove("linkedService");
        return FlapJson.ok();
    }

    private JsonObject findAccount(String name) {
        if (name == null) {
            return null;
        }
        for (JsonObject account : accounts.values()) {
            if (name.equalsIgnoreCase(FlapJson.string(account, "username")) || name.equalsIgnoreCase(FlapJson.string(account, "email"))) {
                return account;
            }
        }
        return null;
    }

    /** The signed-in user's info: accounts, magazines, state and whether a table of contents exists. */
    synchronized JsonObject userInfo(String uid) {
        JsonObject account = accounts.get(uid);
        if (account == null) {
            return FlapJson.error(1104, "Unknown user");
        }
        JsonObject info = FlapJson.ok();
        info.addProperty("userid", uid);
        info.addProperty("username", FlapJson.string(account, "username"));
        info.addProperty("privateProfile", FlapJson.bool(account, "privateProfile"));
        JsonObject state = userStates.get(uid);
        JsonArray toc = state == null ? null : tocSections(state);
        info.addProperty("hasToc", toc != null && toc.size() > 0);
        JsonArray services = new JsonArray();
        services.add(userService(account));
        String link = FlapJson.string(account, "linkedService");
        if (link != null) {
            // the service account the user signed in with: "service:its user id"
            JsonObject linked = new JsonObject();
            linked.addProperty("service", link.substring(0, link.indexOf(':')));
            linked.addProperty("userid", link.substring(link.indexOf(':') + 1));
            linked.addProperty("screenname", FlapJson.string(account, "username"));
            linked.addProperty("name", FlapJson.string(account, "realName"));
            services.add(linked);
        }
        info.add("myServices", services);
        JsonArray readLater = new JsonArray();
        for (String service : set(readLaterAccounts, uid)) {
            JsonObject connected = new JsonObject();
            connected.addProperty("service", service);
            connected.addProperty("userid", uid);
            connected.addProperty("screenname", FlapJson.string(account, "username"));
            connected.addProperty("name", FlapJson.string(account, "realName"));
            readLater.add(connected);
        }
        info.add("myReadLaterServices", readLater);
        info.add("magazines", magazineList(uid, uid, false));
        if (state != null) {
            // the state goes along as a list of user states, as the getState call answers it
            JsonArray states = new JsonArray();
            JsonObject userState = FlapJson.ok();
            userState.addProperty("revision", state.get("revision").getAsInt());
            userState.add("state", FlapJson.copy(state));
            states.add(userState);
            info.add("states", states);
        }
        info.add("userState", statistics(uid));
        info.add("experiments", experimentGroups(uid));
        return info;
    }

    /**
     * The group of every experiment for the user: 1 to the experiment's group count, the same for
     * a user on every call (taken from a hash of the test id and the uid).
     */
    private JsonObject experimentGroups(String uid) {
        JsonObject groups = new JsonObject();
        for (Map.Entry<String, JsonObject> entry : experiments.entrySet()) {
            int count = Math.max(1, entry.getValue().has("groups") ? entry.getValue().get("groups").getAsInt() : 1);
            String hash = sha1(entry.getKey() + ":" + uid);
            int group = 1 + (int) (Long.parseLong(hash.substring(0, 8), 16) % count);
            JsonObject assigned = new JsonObject();
            assigned.addProperty("group", String.valueOf(group));
            assigned.addProperty("client_test", FlapJson.bool(entry.getValue(), "client_test"));
            groups.add(entry.getKey(), assigned);
        }
        return groups;
    }

    /** Counts about the user that the app keeps with its state. */
    private JsonObject statistics(String uid) {
        JsonObject statistics = new JsonObject();
        int followers = 0;
        for (Set<String> followed : follows.values()) {
            if (followed.contains("flipboard:" + uid)) {
                followers++;
            }
        }
        statistics.addProperty("followers", followers);
        statistics.addProperty("following", set(follows, uid).size());
        statistics.addProperty("magazines", magazineList(uid, uid, false).size());
        return statistics;
    }

    /** The account as one of the user's linked services (the app's UserService). */
    private JsonObject userService(JsonObject account) {
        JsonObject service = new JsonObject();
        service.addProperty("service", "flipboard");
        service.addProperty("userid", FlapJson.string(account, "uid"));
        service.addProperty("screenname", FlapJson.string(account, "username"));
        service.addProperty("name", FlapJson.string(account, "realName"));
        service.addProperty("email", FlapJson.string(account, "email"));
        service.addProperty("confirmedEmail", FlapJson.string(account, "email") != null);
        service.addProperty("description", FlapJson.string(account, "description"));
        service.addProperty("profileImageURL", FlapJson.string(account, "image"));
        service.add("image", FlapJson.image(FlapJson.string(account, "image")));
        service.addProperty("profileSectionLink", PROFILE_PREFIX + FlapJson.string(account, "uid"));
        return service;
    }

    synchronized JsonObject updateAccount(String uid, Map<String, String> fields) {
        JsonObject account = accounts.get(uid);
        if (account == null) {
            return FlapJson.error(1104, "Unknown user");
        }
        String username = fields.get("username");
        if (username != null && !username.equalsIgnoreCase(FlapJson.string(account, "username")) && findAccount(username) != null) {
            return FlapJson.error(1101, "That username is already taken");
        }
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() == null) {
                continue;
            }
            if (field.getKey().equals("privateProfile")) {
                account.addProperty("privateProfile", Boolean.parseBoolean(field.getValue()));
            } else {
                account.addProperty(field.getKey(), field.getValue());
            }
        }
        sections.put(PROFILE_PREFIX + uid, profileSection(account));
        return userInfo(uid);
    }

    synchronized JsonObject updateEmail(String uid, String email) {
        JsonObject account = accounts.get(uid);
        if (account == null) {
            return FlapJson.error(1104, "Unknown user");
        }
        JsonObject other = findAccount(email);
        if (isEmpty(email) || !email.contains("@") || (other != null && other != account)) {
            return FlapJson.error(1105, "That email address can't be used");
        }
        account.addProperty("email", email);
        return FlapJson.ok(email);
    }

    /**
     * Signs another device (a web login showing the code) in as the user: each code can be
     * authorised once.
     */
    synchronized JsonObject authorizeToken(String uid, String token) {
        if (!accounts.containsKey(uid)) {
            return FlapJson.error(1104, "Unknown user");
        }
        if (isEmpty(token)) {
            return FlapJson.error(1107, "The sign-in code is missing");
        }
        if (authorizedTokens.containsKey(token)) {
            return FlapJson.error(1108, "That sign-in code has already been used");
        }
        authorizedTokens.put(token, uid);
        return FlapJson.ok();
    }

    synchronized JsonObject checkUsername(String username) {
        boolean available = !isEmpty(username) && findAccount(username) == null;
        JsonObject answer = FlapJson.ok();
        answer.addProperty("available", available);
        answer.addProperty("result", available);
        return answer;
    }

    /** Public profiles of the given users, as section list items. */
    synchronized JsonObject publicUserInfo(List<String> userIds) {
        JsonObject answer = FlapJson.ok();
        JsonArray list = new JsonArray();
        for (String userId : userIds) {
            JsonObject account = accounts.get(userId);
            if (account != null) {
                JsonObject profile = profileSection(account);
                profile.remove("items");
                if (profile.get("image") == null || profile.get("image").isJsonNull()) {
                    // a user without a picture still has an image entry, with no URLs
                    profile.add("image", new JsonObject());
                }
                list.add(profile);
            }
        }
        answer.add("items", list);
        return answer;
    }

    private JsonObject profileSection(JsonObject account) {
        String uid = FlapJson.string(account, "uid");
        JsonObject section = sections.get(PROFILE_PREFIX + uid);
        JsonObject profile = new JsonObject();
        profile.addProperty("remoteid", PROFILE_PREFIX + uid);
        profile.addProperty("type", "user");
        profile.addProperty("feedType", "profile");
        profile.addProperty("service", "flipboard");
        profile.addProperty("userid", uid);
        profile.addProperty("username", FlapJson.string(account, "username"));
        profile.addProperty("title", FlapJson.string(account, "realName"));
        profile.addProperty("description", FlapJson.string(account, "description"));
        profile.addProperty("imageURL", FlapJson.string(account, "image"));
        profile.add("image", FlapJson.image(FlapJson.string(account, "image")));
        profile.add("items", section == null ? new JsonArray() : section.get("items"));
        return profile;
    }

    // ---- user state -----------------------------------------------------------------------

    /** The stored state; the app compares its revision with its own. */
    synchronized JsonObject getState(String uid) {
        if (!accounts.containsKey(uid)) {
            return FlapJson.error(1104, "Unknown user");
        }
        JsonObject answer = FlapJson.ok();
        JsonObject state = userStates.get(uid);
        if (state != null) {
            answer.add("state", FlapJson.copy(state));
            answer.addProperty("revision", state.get("revision").getAsInt());
        } else {
            answer.addProperty("revision", 0);
        }
        answer.add("statistics", statistics(uid));
        return answer;
    }

    /**
     * Stores the state the app sends (its whole user state; the part kept is "state"); it gets the
     * next revision, which the answer carries.
     */
    synchronized JsonObject putState(String uid, JsonObject userState) {
        JsonObject state = userState.has("state") && userState.get("state").isJsonObject() ? userState.getAsJsonObject("state") : userState;
        if (!accounts.containsKey(uid)) {
            return FlapJson.error(1104, "Unknown user");
        }
        JsonObject stored = userStates.get(uid);
        int revision = (stored == null ? 0 : stored.get("revision").getAsInt()) + 1;
        JsonObject copy = FlapJson.copy(state);
        copy.addProperty("revision", revision);
        copy.remove("unmodified");
        userStates.put(uid, copy);
        JsonObject answer = FlapJson.ok();
        answer.addProperty("revision", revision);
        return answer;
    }

    private static JsonArray tocSections(JsonObject state) {
        if (!state.has("data") || !state.get("data").isJsonObject()) {
            state.add("data", new JsonObject());
        }
        return FlapJson.array(state.getAsJsonObject("data"), "tocSections");
    }

    /** The user's followed sections as the stored state lists them. */
    private List<String> followedSections(String uid) {
        List<String> ids = new ArrayList<>();
        JsonObject state = userStates.get(uid);
        if (state != null) {
            for (JsonElement element : tocSections(state)) {
                String remoteid = FlapJson.string(element.getAsJsonObject(), "remoteid");
                if (remoteid != null) {
                    ids.add(remoteid);
                }
            }
        }
        return ids;
    }

    /** Adds (or removes) a section in the stored state's list and moves the state to the next revision. */
    private void changeTocSection(String uid, JsonObject section, boolean add) {
        JsonObject state = userStates.get(uid);
        if (state == null) {
            state = new JsonObject();
            state.addProperty("revision", 0);
            userStates.put(uid, state);
        }
        JsonArray toc = tocSections(state);
        String remoteid = FlapJson.string(section, "remoteid");
        for (int i = 0; i < toc.size(); i++) {
            if (remoteid.equals(FlapJson.string(toc.get(i).getAsJsonObject(), "remoteid"))) {
                if (add) {
                    return;
                }
                toc.remove(i);
                state.addProperty("revision", state.get("revision").getAsInt() + 1);
                return;
            }
        }
        if (add) {
            toc.add(section);
            state.addProperty("revision", state.get("revision").getAsInt() + 1);
        }
    }

    // ---- feeds ----------------------------------------------------------------------------

    /**
     * One page of each asked section, as the stream the app reads: for each section a metadata
     * item with the section and the key of the next page, then the section's items.
     */
    synchronized List<JsonObject> updateFeed(String uid, List<String> sectionIds, List<String> pageKeys, int limit, String inviteToken) {
        List<JsonObject> stream = new ArrayList<>();
        for (int s = 0; s < sectionIds.size(); s++) {
            String remoteid = sectionIds.get(s);
            String pageKey = s < pageKeys.size() ? pageKeys.get(s) : null;
            // a private magazine is seen by its owner and contributors only
            JsonObject magazine = remoteid.startsWith(MAGAZINE_PREFIX) ? magazines.get(remoteid.substring(MAGAZINE_PREFIX.length())) : null;
            boolean hidden = magazine != null && !isVisible(magazine, uid);
            List<String> ids = hidden ? new ArrayList<String>() : sectionItems(uid, remoteid);
            int start = isEmpty(pageKey) ? 0 : Math.max(0, Integer.parseInt(pageKey));
            // limit 0 asks for the metadata only
            int end = Math.min(ids.size(), start + Math.max(0, limit));
            JsonObject metadata = new JsonObject();
            metadata.addProperty("type", "metadata");
            metadata.addProperty("sectionID", remoteid);
            if (magazine != null && inviteToken != null && !canPost(magazine, uid)) {
                // the invite to contribute that the magazine's link carried, for the reader to accept
                JsonObject invite = new JsonObject();
                invite.addProperty("magazineTarget", FlapJson.string(magazine, "magazineTarget"));
                invite.addProperty("inviteToken", inviteToken);
                invite.addProperty("title", FlapJson.string(magazine, "title"));
                metadata.add("invite", invite);
            }
            JsonObject section = hidden ? null : sectionInfo(uid, remoteid);
            if (section == null) {
                metadata.addProperty("errormessage", "No such section");
            } else {
                if (section.has("contributors")) {
                    metadata.add("contributors", section.remove("contributors"));
                }
                metadata.add("section", section);
            }
            if (limit > 0) {
                metadata.addProperty("pageKey", end < ids.size() ? String.valueOf(end) : null);
                metadata.addProperty("neverLoadMore", end >= ids.size());
            }
            stream.add(metadata);
            JsonObject owner = section == null ? null : accounts.get(FlapJson.string(section, "userid"));
            if (owner != null && start == 0) {
                // magazines and profiles come with their owner
                JsonObject author = profileSection(owner);
                author.remove("items");
                author.addProperty("type", "author");
                author.addProperty("sectionID", remoteid);
                author.addProperty("authorDisplayName", FlapJson.string(owner, "realName"));
                author.addProperty("authorUsername", FlapJson.string(owner, "username"));
                author.add("authorImage", FlapJson.image(FlapJson.string(owner, "image")));
                stream.add(author);
            }
            JsonObject education = remoteid.equals(COVER_STORIES) && start == 0 && limit > 0 ? educationModule(uid, remoteid) : null;
            if (education != null) {
                // the home feed's first page brings the education module for the user's next step
                stream.add(education);
            }
            // a magazine opens with its cover: the item promoted to it, else its newest item
            String coverId = magazine == null || start > 0 ? null : magazine.has("coverItem") ? FlapJson.string(magazine, "coverItem") : ids.isEmpty() ? null : ids.get(0);
            JsonObject cover = coverId == null ? null : items.get(coverId);
            if (cover != null) {
                // the item promoted to the magazine's cover
                JsonObject coverItem = renderItem(uid, FlapJson.string(cover, "id"));
                coverItem.addProperty("type", "sectionCover");
                coverItem.addProperty("sectionID", remoteid);
                stream.add(coverItem);
            }
            JsonObject data = hidden || start > 0 ? null : sections.get(stripAuth(remoteid));
            if (data != null && data.has("subsections")) {
                // the section's subsections, in titled groups, come as one sidebar item
                stream.add(subsectionsItem(remoteid, data.getAsJsonArray("subsections")));
            }
            for (int i = start; i < end; i++) {
                JsonObject item = renderItem(uid, ids.get(i));
                item.addProperty("sectionID", remoteid);
                stream.add(item);
            }
            if (remoteid.equals(NOTIFICATIONS) && start == 0) {
                unread.put(uid, 0);
            }
        }
        return stream;
    }

    /**
     * A sidebar with the education page box for what the user has not done yet: create an
     * account, connect a service, follow people, then fill in the profile (null when all done).
     */
    private JsonObject educationModule(String uid, String remoteid) {
        JsonObject account = accounts.get(uid);
        String type;
        String title;
        String description;
        if (account == null) {
            type = "pageboxCreateAccount";
            title = "Make it yours";
            description = "Create an account to keep your sections and magazines on all your devices.";
        } else if (FlapJson.string(account, "linkedService") == null) {
            type = "pageboxAddService";
            title = "Bring in your networks";
            description = "Add the social networks you use and read them here.";
        } else if (set(follows, uid).isEmpty()) {
            type = "pageboxFindFriends";
            title = "Find your friends";
            description = "Follow people you know to see what they share.";
        } else if (isEmpty(FlapJson.string(account, "image")) || isEmpty(FlapJson.string(account, "description"))) {
            type = "pageboxCompleteProfile";
            title = "Complete your profile";
            description = "Add a photo and a few words about yourself.";
        } else {
            return null;
        }
        JsonObject hints = new JsonObject();
        hints.addProperty("type", type);
        hints.addProperty("pageIndex", 2);
        JsonArray renderHints = new JsonArray();
        renderHints.add(hints);
        JsonObject group = new JsonObject();
        group.addProperty("groupId", "education");
        group.addProperty("title", title);
        group.addProperty("description", description);
        group.addProperty("usageType", "education");
        group.addProperty("showInline", true);
        group.add("renderHints", renderHints);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject sidebar = new JsonObject();
        sidebar.addProperty("type", "sidebar");
        sidebar.addProperty("sectionID", remoteid);
        sidebar.add("groups", groups);
        return sidebar;
    }

    /** The item ids of a section, newest first, as seen by the given user. */
    private List<String> sectionItems(String uid, String remoteid) {
        if (remoteid.equals(COVER_STORIES)) {
            // The cover stories mix the newest items of the user's sections (of the data file's
            // sections when the user follows none), leaving out those already read and second
            // copies of one link.
            List<String> followed = followedSections(uid);
            Collection<String> from = followed.isEmpty() ? feedSections : followed;
            List<JsonObject> candidates = new ArrayList<>();
            Set<String> seen = new LinkedHashSet<>();
            for (String sectionId : from) {
                if (sectionId.equals(COVER_STORIES)) {
                    continue;
                }
                for (String id : sectionItems(uid, sectionId)) {
                    JsonObject item = items.get(id);
                    String url = FlapJson.string(item, "sourceURL");
                    if (item != null && !set(readItems, uid).contains(id) && seen.add(url == null ? id : url)) {
                        candidates.add(item);
                    }
                }
            }
            Collections.sort(candidates, (a, b) -> Long.compare(date(b), date(a)));
            List<String> ids = new ArrayList<>();
            for (JsonObject item : candidates) {
                ids.add(FlapJson.string(item, "id"));
            }
            return ids;
        }
        List<String> ids = new ArrayList<>();
        if (remoteid.equals(NOTIFICATIONS)) {
            for (JsonObject notification : list(notifications, uid)) {
                ids.add(FlapJson.string(notification, "id"));
            }
            return ids;
        }
        JsonObject section = sections.get(stripAuth(remoteid));
        if (section == null) {
            section = sections.get(remoteid);
        }
        if (section == null) {
            return ids;
        }
        for (JsonElement id : section.getAsJsonArray("items")) {
            ids.add(id.getAsString());
        }
        return ids;
    }

    private static long date(JsonObject item) {
        JsonElement date = item.get("dateCreated");
        return date == null ? 0 : date.getAsLong();
    }

    /** The section fields the app keeps for a section it follows (its TocSection). */
    private JsonObject sectionInfo(String uid, String remoteid) {
        JsonObject info = new JsonObject();
        info.addProperty("remoteid", remoteid);
        if (remoteid.equals(COVER_STORIES) || remoteid.equals(NOTIFICATIONS)) {
            info.addProperty("service", "flipboard");
            info.addProperty("title", remoteid.equals(COVER_STORIES) ? "Cover Stories" : "Notifications");
            return info;
        }
        JsonObject section = sections.get(stripAuth(remoteid));
        if (section == null) {
            section = sections.get(remoteid);
        }
        if (section == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> entry : section.entrySet()) {
            if (!entry.getKey().equals("items") && !entry.getKey().equals("owner") && !entry.getKey().equals("contributors") && !entry.getKey().equals("subsections")) {
                info.add(entry.getKey(), entry.getValue());
            }
        }
        info.addProperty("remoteid", remoteid);
        String author = FlapJson.string(section, "userid");
        if (author != null) {
            info.addProperty("isFollowingAuthor", set(follows, uid).contains("flipboard:" + author));
            info.addProperty("isBlockingAuthor", set(blocks, uid).contains("flipboard:" + author));
        }
        JsonObject owner = author == null ? null : accounts.get(author);
        if (owner != null) {
            // the header names the author (a profile's user, a magazine's owner) and links to the author's profile
            info.addProperty("authorDisplayName", FlapJson.string(owner, "realName"));
            JsonObject link = profileSection(owner);
            link.remove("items");
            link.addProperty("userID", author);
            info.add("profileSectionLink", link);
        }
        String magazineId = FlapJson.string(section, "magazineTarget");
        if (magazineId != null) {
            JsonObject magazine = magazines.get(magazineId);
            info.addProperty("magazineContributorsCanInviteOthers", FlapJson.bool(magazine, "magazineContributorsCanInviteOthers"));
            info.addProperty("private", "privateMagazine".equals(FlapJson.string(magazine, "magazineVisibility")));
            JsonArray contributors = new JsonArray();
            for (JsonElement contributor : magazine.getAsJsonArray("contributors")) {
                contributors.add(commentary(accounts.get(contributor.getAsString()), "contributor"));
            }
            info.add("contributors", contributors);
        }
        return info;
    }

    private static String stripAuth(String remoteid) {
        return remoteid.startsWith("auth/") && !remoteid.startsWith(MAGAZINE_PREFIX) && !remoteid.startsWith(NOTIFICATIONS) ? remoteid.substring(5) : remoteid;
    }

    /** A copy of an item with what this user sees of it: liked, read, counts. */
    private JsonObject renderItem(String uid, String id) {
        JsonObject source = items.get(id);
        if (source == null) {
            source = findNotification(uid, id);
        }
        JsonObject item = FlapJson.copy(source);
        item.addProperty("isLiked", set(likes, id).contains(uid));
        item.addProperty("isRead", set(readItems, uid).contains(id));
        JsonObject commentary = new JsonObject();
        commentary.addProperty("likeCount", set(likes, id).size());
        commentary.addProperty("commentCount", list(comments, id).size());
        commentary.addProperty("shareCount", list(shares, id).size());
        commentary.addProperty("liked", set(likes, id).contains(uid));
        item.add("commentary", commentary);
        return item;
    }

    private JsonObject findNotification(String uid, String id) {
        for (JsonObject notification : list(notifications, uid)) {
            if (id.equals(FlapJson.string(notification, "id"))) {
                return notification;
            }
        }
        return null;
    }

    synchronized JsonObject markRead(String uid, List<String> itemIds, boolean read) {
        for (String id : itemIds) {
            if (read) {
                set(readItems, uid).add(id);
            } else {
                set(readItems, uid).remove(id);
            }
        }
        return FlapJson.ok();
    }

    /** The sections new users start with, per locale or language ("en_US", "en"). */
    synchronized JsonObject defaultSections() {
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, List<String>> entry : defaultSections.entrySet()) {
            JsonArray list = new JsonArray();
            for (String remoteid : entry.getValue()) {
                JsonObject section = sections.get(remoteid);
                if (section != null) {
                    JsonObject info = new JsonObject();
                    info.addProperty("remoteid", remoteid);
                    info.addProperty("title", FlapJson.string(section, "title"));
                    info.addProperty("imageURL", FlapJson.string(section, "imageURL"));
                    info.addProperty("service", FlapJson.string(section, "service"));
                    list.add(info);
                }
            }
            answer.add(entry.getKey(), list);
        }
        return answer;
    }

    synchronized JsonObject registerPushToken(String uid, String token, boolean register) {
        if (!accounts.containsKey(uid) || isEmpty(token)) {
            return FlapJson.error(1104, "Unknown user or token");
        }
        if (register) {
            set(pushTokens, uid).add(token);
        } else {
            set(pushTokens, uid).remove(token);
        }
        return FlapJson.ok();
    }

    /** Topic sections, the ones the user doesn't follow first. */
    synchronized JsonObject recommendedTopics(String uid, int limit) {
        List<String> followed = followedSections(uid);
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject section : sections.values()) {
            if ("topic".equals(FlapJson.string(section, "feedType"))) {
                topics.add(section);
            }
        }
        Collections.sort(topics, (a, b) -> Boolean.compare(followed.contains(FlapJson.string(a, "remoteid")), followed.contains(FlapJson.string(b, "remoteid"))));
        JsonArray list = new JsonArray();
        for (JsonObject section : topics) {
            if (limit > 0 && list.size() >= limit) {
                break;
            }
            JsonObject topic = new JsonObject();
            topic.addProperty("remoteid", FlapJson.string(section, "remoteid"));
            topic.addProperty("title", FlapJson.string(section, "title"));
            topic.addProperty("imageURL", FlapJson.string(section, "imageURL"));
            topic.addProperty("selected", followed.contains(FlapJson.string(section, "remoteid")));
            list.add(topic);
        }
        JsonObject answer = FlapJson.ok();
        answer.add("result", list);
        return answer;
    }

    /**
     * The sections a service offers, one page at a time: for "flipboard" the user's own
     * magazines, for another service the sections of the data file that belong to it, each
     * followed by a folder for each group of its subsections. A folder's page key
     * ("folder:" remote id "/" group id) lists that group's sections.
     */
    synchronized JsonObject sectionList(String uid, String service, String pageKey) {
        List<JsonObject> all = new ArrayList<>();
        // the key of a later page is the list's key with "#" and the position it starts at
        String listKey = pageKey == null || !pageKey.contains("#") ? pageKey : pageKey.substring(0, pageKey.lastIndexOf('#'));
        if (listKey != null && listKey.startsWith("folder:")) {
            String remoteid = listKey.substring("folder:".length(), listKey.lastIndexOf('/'));
            JsonObject section = sections.get(remoteid);
            for (JsonElement group : section == null || !section.has("subsections") ? new JsonArray() : section.getAsJsonArray("subsections")) {
                if (listKey.endsWith("/" + FlapJson.string(group.getAsJsonObject(), "groupId"))) {
                    for (JsonElement id : group.getAsJsonObject().getAsJsonArray("sections")) {
                        if (sections.containsKey(id.getAsString())) {
                            all.add(feed(sections.get(id.getAsString())));
                        }
                    }
                }
            }
        } else if ("flipboard".equals(service)) {
            for (JsonElement magazine : magazineList(uid, uid, false)) {
                all.add(feed(sections.get(FlapJson.string(magazine.getAsJsonObject(), "remoteid"))));
            }
        } else {
            for (JsonObject section : sections.values()) {
                if (service == null || service.equals(FlapJson.string(section, "service"))) {
                    all.add(feed(section));
                    for (JsonElement group : section.has("subsections") ? section.getAsJsonArray("subsections") : new JsonArray()) {
                        JsonObject folder = new JsonObject();
                        folder.addProperty("type", "folder");
                        folder.addProperty("title", FlapJson.string(group.getAsJsonObject(), "title"));
                        folder.addProperty("service", service);
                        folder.addProperty("pageKey", "folder:" + FlapJson.string(section, "remoteid") + "/" + FlapJson.string(group.getAsJsonObject(), "groupId"));
                        all.add(folder);
                    }
                }
            }
        }
        int start = pageKey == null || !pageKey.contains("#") ? 0 : Integer.parseInt(pageKey.substring(pageKey.lastIndexOf('#') + 1));
        int end = Math.min(all.size(), start + PAGE_SIZE);
        JsonArray page = new JsonArray();
        for (int i = start; i < end; i++) {
            page.add(all.get(i));
        }
        JsonObject answer = FlapJson.ok();
        answer.add("results", page);
        answer.addProperty("pageKey", end < all.size() ? listKey + "#" + end : null);
        return answer;
    }

    /** A section as an entry of a section list, which opens the section. */
    private JsonObject feed(JsonObject section) {
        JsonObject item = listItem(section);
        item.addProperty("type", "feed");
        // a magazine's owner: the user whose request created it
        item.addProperty("userid", FlapJson.string(section, "userid"));
        return item;
    }

    /** A sidebar item: groups ({"groupId", "title", "sections": [remote ids]}) of links to the subsections. */
    private JsonObject subsectionsItem(String remoteid, JsonArray subsections) {
        JsonArray groups = new JsonArray();
        for (JsonElement element : subsections) {
            JsonObject group = element.getAsJsonObject();
            JsonArray links = new JsonArray();
            for (JsonElement id : group.getAsJsonArray("sections")) {
                JsonObject subsection = sections.get(id.getAsString());
                if (subsection != null) {
                    links.add(listItem(subsection));
                }
            }
            JsonObject rendered = new JsonObject();
            rendered.addProperty("groupId", FlapJson.string(group, "groupId"));
            rendered.addProperty("title", FlapJson.string(group, "title"));
            rendered.add("items", links);
            groups.add(rendered);
        }
        JsonObject item = new JsonObject();
        item.addProperty("type", "sidebar");
        item.addProperty("sectionID", remoteid);
        item.add("groups", groups);
        return item;
    }

    private JsonObject listItem(JsonObject section) {
        JsonObject item = new JsonObject();
        item.addProperty("type", "section");
        item.addProperty("remoteid", FlapJson.string(section, "remoteid"));
        item.addProperty("title", FlapJson.string(section, "title"));
        item.addProperty("service", FlapJson.string(section, "service"));
        item.addProperty("feedType", FlapJson.string(section, "feedType"));
        item.addProperty("magazineTarget", FlapJson.string(section, "magazineTarget"));
        item.addProperty("description", FlapJson.string(section, "description"));
        item.addProperty("imageURL", FlapJson.string(section, "imageURL"));
        item.add("image", FlapJson.image(FlapJson.string(section, "imageURL")));
        return item;
    }

    /**
     * Search over sections, public magazines and people. Each result has a category: "topic",
     * "source", "magazine" or "profile"; people are also returned in the "mention" category when
     * that is asked for.
     */
    synchronized List<JsonObject> search(String uid, String query, String categories) {
        List<JsonObject> results = new ArrayList<>();
        String q = query == null ? "" : query.toLowerCase(Locale.US);
        boolean mention = categories != null && categories.contains("mention");
        if (!mention) {
            for (JsonObject section : sections.values()) {
                if (section.has("magazineTarget") || section.get("remoteid").getAsString().startsWith(PROFILE_PREFIX)) {
                    continue;
                }
                if (matches(q, FlapJson.string(section, "title"), FlapJson.string(section, "description"))) {
                    JsonObject result = listItem(section);
                    result.addProperty("category", "topic".equals(FlapJson.string(section, "feedType")) ? "topic" : "source");
                    results.add(result);
                }
            }
            for (JsonObject magazine : magazines.values()) {
                if (isVisible(magazine, uid) && matches(q, FlapJson.string(magazine, "title"), FlapJson.string(magazine, "description"))) {
                    JsonObject result = listItem(sections.get(FlapJson.string(magazine, "remoteid")));
                    result.addProperty("category", "magazine");
                    JsonObject owner = accounts.get(FlapJson.string(magazine, "owner"));
                    result.addProperty("magazineAuthor", FlapJson.string(owner, "realName"));
                    results.add(result);
                }
            }
        }
        for (JsonObject account : accounts.values()) {
            if (!FlapJson.string(account, "uid").equals(uid) && matches(q, FlapJson.string(account, "username"), FlapJson.string(account, "realName"))) {
                JsonObject result = profileSection(account);
                result.remove("items");
                result.addProperty("category", mention ? "mention" : "profile");
                results.add(result);
            }
        }
        return results;
    }

    private static boolean matches(String query, String... texts) {
        for (String text : texts) {
            if (text != null && text.toLowerCase(Locale.US).contains(query)) {
                return true;
            }
        }
        return false;
    }

    // ---- likes, comments, shares, flags ---------------------------------------------------

    synchronized JsonObject like(String uid, String itemId, boolean like) {
        JsonObject item = items.get(itemId);
        if (item == null || !accounts.containsKey(uid)) {
            return FlapJson.error(1200, "No such item");
        }
        if (like) {
            if (set(likes, itemId).add(uid)) {
                notifyOwner(item, uid, "liked", "like");
            }
        } else {
            set(likes, itemId).remove(uid);
        }
        return FlapJson.ok(renderItem(uid, itemId));
    }

    /** Adds a comment; each link (JSON, e.g. a mentioned user) goes along as a section link of it. */
    synchronized JsonObject comment(String uid, String itemId, String text, List<String> links) {
        JsonObject item = items.get(itemId);
        JsonObject account = accounts.get(uid);
        if (item == null || account == null) {
            return FlapJson.error(1200, "No such item");
        }
        if (isEmpty(text)) {
            return FlapJson.error(1201, "The comment is empty");
        }
        JsonObject comment = commentary(account, "comment");
        comment.addProperty("id", newId());
        comment.addProperty("text", text);
        if (links != null) {
            JsonArray sectionLinks = new JsonArray();
            for (String link : links) {
                sectionLinks.add(FlapJson.parse(link));
            }
            comment.add("sectionLinks", sectionLinks);
        }
        list(comments, itemId).add(comment);
        notifyOwner(item, uid, "commented on", "comment");
        return FlapJson.ok(comment);
    }

    /** Removes a comment; only its author may. */
    synchronized JsonObject removeComment(String uid, String itemId, String commentId) {
        List<JsonObject> itemComments = list(comments, itemId);
        for (int i = 0; i < itemComments.size(); i++) {
            JsonObject comment = itemComments.get(i);
            if (FlapJson.string(comment, "id").equals(commentId)) {
                if (!uid.equals(FlapJson.string(comment, "userid"))) {
                    return FlapJson.error(1202, "Only the author can remove a comment");
                }
                itemComments.remove(i);
                return FlapJson.ok(comment);
            }
        }
        return FlapJson.error(1203, "No such comment");
    }

    synchronized JsonObject share(String uid, String itemId, String service, String text) {
        JsonObject item = items.get(itemId);
        JsonObject account = accounts.get(uid);
        if (item == null || account == null) {
            return FlapJson.error(1200, "No such item");
        }
        JsonObject share = commentary(account, "share");
        share.addProperty("id", newId());
        share.addProperty("text", text);
        share.addProperty("service", service == null ? "flipboard" : service);
        list(shares, itemId).add(share);
        notifyOwner(item, uid, "shared", "share");
        return FlapJson.ok(share);
    }

    /** Records a flag on an item or one of its comments; a flagged comment is hidden from its flagger. */
    synchronized JsonObject flag(String uid, String itemId, String commentId, String type) {
        if (!items.containsKey(itemId)) {
            return FlapJson.error(1200, "No such item");
        }
        set(flagged, uid).add(commentId == null ? itemId : commentId);
        JsonObject answer = FlapJson.ok();
        answer.addProperty("type", type);
        return answer;
    }

    /** An entry of social activity (like, comment, share, contributor) by the account's user. */
    private JsonObject commentary(JsonObject account, String type) {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", type);
        entry.addProperty("service", "flipboard");
        entry.addProperty("userid", FlapJson.string(account, "uid"));
        entry.addProperty("authorDisplayName", FlapJson.string(account, "realName"));
        entry.addProperty("authorUsername", FlapJson.string(account, "username"));
        entry.add("authorImage", FlapJson.image(FlapJson.string(account, "image")));
        entry.addProperty("dateCreated", FlapJson.now());
        return entry;
    }

    /** The likes, comments and shares of each item, as the app's commentary result. */
    synchronized JsonObject commentaryFor(String uid, List<String> itemIds) {
        JsonArray list = new JsonArray();
        for (String id : itemIds) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id);
            JsonArray commentary = new JsonArray();
            for (String liker : set(likes, id)) {
                JsonObject account = accounts.get(liker);
                if (account != null) {
                    commentary.add(commentary(account, "like"));
                }
            }
            for (JsonObject comment : list(comments, id)) {
                // comments the user flagged, or by users the user blocks, are left out
                if (!set(flagged, uid).contains(FlapJson.string(comment, "id")) && !set(blocks, uid).contains("flipboard:" + FlapJson.string(comment, "userid"))) {
                    commentary.add(comment);
                }
            }
            for (JsonObject share : list(shares, id)) {
                commentary.add(share);
            }
            entry.add("commentary", commentary);
            entry.addProperty("likeCount", set(likes, id).size());
            entry.addProperty("commentCount", list(comments, id).size());
            entry.addProperty("shareCount", list(shares, id).size());
            entry.addProperty("liked", set(likes, id).contains(uid));
            JsonObject profileOwner = id.startsWith(PROFILE_PREFIX) ? accounts.get(id.substring(PROFILE_PREFIX.length())) : null;
            if (profileOwner != null) {
                entry.add("profileMetrics", profileMetrics(FlapJson.string(profileOwner, "uid")));
            }
            list.add(entry);
        }
        JsonObject answer = FlapJson.ok();
        answer.add("items", list);
        return answer;
    }

    private JsonArray profileMetrics(String uid) {
        JsonObject statistics = statistics(uid);
        JsonArray metrics = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : statistics.entrySet()) {
            JsonObject metric = new JsonObject();
            // under the types the profile's metric bar acts on
            metric.addProperty("type", entry.getKey().equals("followers") ? "follower" : entry.getKey().equals("magazines") ? "magazineCount" : entry.getKey());
            metric.addProperty("displayName", entry.getKey());
            metric.addProperty("value", entry.getValue().getAsString());
            metric.addProperty("raw", entry.getValue().getAsInt());
            metrics.add(metric);
        }
        JsonObject articles = new JsonObject();
        articles.addProperty("type", "articles");
        articles.addProperty("displayName", "articles");
        int articleCount = sectionItems(uid, PROFILE_PREFIX + uid).size();
        articles.addProperty("value", String.valueOf(articleCount));
        articles.addProperty("raw", articleCount);
        metrics.add(articles);
        return metrics;
    }

    /** Tells the item's flipper (the user who put it into a magazine) what someone did with it. */
    private void notifyOwner(JsonObject item, String actorUid, String verb, String type) {
        String owner = FlapJson.string(item, "flipperUid");
        if (owner == null || owner.equals(actorUid)) {
            return;
        }
        JsonObject actor = accounts.get(actorUid);
        addNotification(owner, actor, type, FlapJson.string(actor, "realName") + " " + verb + " " + FlapJson.string(item, "title"), item);
    }

    private void addNotification(String uid, JsonObject actor, String notificationType, String text, JsonObject about) {
        JsonObject notification = new JsonObject();
        notification.addProperty("id", "notification-" + newId());
        notification.addProperty("type", "status");
        notification.addProperty("notificationType", notificationType);
        notification.addProperty("service", "flipboard");
        notification.addProperty("text", text);
        notification.addProperty("userid", FlapJson.string(actor, "uid"));
        notification.addProperty("authorDisplayName", FlapJson.string(actor, "realName"));
        notification.addProperty("authorUsername", FlapJson.string(actor, "username"));
        notification.add("authorImage", FlapJson.image(FlapJson.string(actor, "image")));
        notification.addProperty("dateCreated", FlapJson.now());
        // the app opens a notification's first section link (the actor's profile), and the social
        // card of the item that it refers to
        JsonObject actorLink = profileSection(actor);
        actorLink.remove("items");
        actorLink.addProperty("userID", FlapJson.string(actor, "uid"));
        JsonArray sectionLinks = new JsonArray();
        sectionLinks.add(actorLink);
        notification.add("sectionLinks", sectionLinks);
        if (about != null) {
            JsonArray referredByItems = new JsonArray();
            referredByItems.add(FlapJson.copy(about));
            notification.add("referredByItems", referredByItems);
            JsonObject refersTo = new JsonObject();
            refersTo.addProperty("id", FlapJson.string(about, "id"));
            refersTo.addProperty("type", FlapJson.string(about, "type"));
            refersTo.addProperty("title", FlapJson.string(about, "title"));
            refersTo.addProperty("sourceURL", FlapJson.string(about, "sourceURL"));
            notification.addProperty("sourceURL", FlapJson.string(about, "sourceURL"));
            notification.add("refersTo", refersTo);
        }
        list(notifications, uid).add(0, notification);
        unread.put(uid, unreadCount(uid) + 1);
    }

    synchronized int unreadCount(String uid) {
        Integer count = unread.get(uid);
        return count == null ? 0 : count;
    }

    // ---- follows and blocks ---------------------------------------------------------------

    /**
     * Follows users of a service. Following a user of this server also puts the user's profile
     * section into the follower's list of sections.
     */
    synchronized JsonObject follow(String uid, List<String> serviceUserIds, String service, boolean follow) {
        JsonObject account = accounts.get(uid);
        if (account == null) {
            return FlapJson.error(1104, "Unknown user");
        }
        String serviceName = service == null ? "flipboard" : service;
        for (String userId : serviceUserIds) {
            String key = serviceName + ":" + userId;
            JsonObject followed = "flipboard".equals(serviceName) ? accounts.get(userId) : null;
            if (follow) {
                if (set(follows, uid).add(key) && followed != null) {
                    addNotification(userId, account, "follow", FlapJson.string(account, "realName") + " is now following you", null);
                }
            } else {
                set(follows, uid).remove(key);
            }
            if (followed != null) {
                JsonObject toc = profileSection(followed);
                toc.remove("items");
                toc.addProperty("isFollowingAuthor", follow);
                changeTocSection(uid, toc, follow);
            }
        }
        return FlapJson.ok();
    }

    synchronized JsonObject block(String uid, List<String> serviceUserIds, String service, boolean block) {
        if (!accounts.containsKey(uid)) {
            return FlapJson.error(1104, "Unknown user");
        }
        for (String userId : serviceUserIds) {
            if (block) {
                set(blocks, uid).add(service + ":" + userId);
            } else {
                set(blocks, uid).remove(service + ":" + userId);
            }
        }
        return FlapJson.ok();
    }

    /**
     * The users this user blocks on a service (as the result), or follows on it (as "friends":
     * users of this server only, with their numeric ids).
     */
    synchronized JsonObject people(String uid, String service, boolean blocked) {
        JsonArray list = new JsonArray();
        String prefix = (service == null ? "flipboard" : service) + ":";
        for (String key : set(blocked ? blocks : follows, uid)) {
            if (!key.startsWith(prefix)) {
                continue;
            }
            String userId = key.substring(prefix.length());
            JsonObject account = prefix.equals("flipboard:") ? accounts.get(userId) : null;
            if (!blocked && account == null) {
                continue;
            }
            list.add(person(blocked ? userId : FlapJson.string(account, "uid"), prefix.substring(0, prefix.length() - 1), account));
        }
        JsonObject answer = FlapJson.ok();
        answer.add(blocked ? "result" : "friends", list);
        return answer;
    }

    /** The users of this server who follow the user on flipboard (as "friends"). */
    synchronized JsonObject followers(String userid) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Set<String>> entry : follows.entrySet()) {
            JsonObject account = accounts.get(entry.getKey());
            if (account != null && entry.getValue().contains("flipboard:" + userid)) {
                list.add(person(entry.getKey(), "flipboard", account));
            }
        }
        JsonObject answer = FlapJson.ok();
        answer.add("friends", list);
        return answer;
    }

    private static JsonObject person(String id, String service, JsonObject account) {
        JsonObject person = new JsonObject();
        person.addProperty("id", id);
        person.addProperty("service", service);
        if (account != null) {
            person.addProperty("name", FlapJson.string(account, "realName"));
            person.addProperty("username", FlapJson.string(account, "username"));
            person.addProperty("image", FlapJson.string(account, "image"));
        }
        return person;
    }

    // ---- magazines ------------------------------------------------------------------------

    synchronized JsonObject createMagazine(String uid, String title, String description, String visibility, String category) {
        JsonObject account = accounts.get(uid);
        if (account == null) {
            return FlapJson.error(1104, "Unknown user");
        }
        if (isEmpty(title)) {
            return FlapJson.error(1300, "A magazine needs a title");
        }
        String id = newId();
        JsonObject magazine = new JsonObject();
        magazine.addProperty("magazineTarget", id);
        magazine.addProperty("remoteid", MAGAZINE_PREFIX + id);
        magazine.addProperty("service", "flipboard");
        magazine.addProperty("feedType", "magazine");
        magazine.addProperty("title", title);
        magazine.addProperty("description", description);
        magazine.addProperty("magazineVisibility", isEmpty(visibility) ? "publicMagazine" : visibility);
        magazine.addProperty("magazineCategory", category);
        magazine.addProperty("magazineContributorsCanInviteOthers", false);
        magazine.addProperty("magazineIsDefault", false);
        magazine.addProperty("owner", uid);
        magazine.addProperty("userid", uid);
        magazine.addProperty("link", baseUrl + "/@" + FlapJson.string(account, "username") + "/" + id);
        magazine.add("contributors", new JsonArray());
        magazines.put(id, magazine);
        JsonObject section = FlapJson.copy(magazine);
        section.add("items", new JsonArray());
        sections.put(MAGAZINE_PREFIX + id, section);
        JsonObject answer = FlapJson.ok();
        answer.add("magazine", renderMagazine(magazine));
        return answer;
    }

    /** Changes a magazine's title, description, visibility or "contributors can invite". */
    synchronized JsonObject editMagazine(String uid, String magazineId, Map<String, String> fields) {
        JsonObject magazine = magazines.get(magazineId);
        if (magazine == null || !uid.equals(FlapJson.string(magazine, "owner"))) {
            return FlapJson.error(1301, "No such magazine of yours");
        }
        JsonObject section = sections.get(MAGAZINE_PREFIX + magazineId);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() == null) {
                continue;
            }
            if (field.getKey().equals("magazineContributorsCanInviteOthers")) {
                magazine.addProperty(field.getKey(), Boolean.parseBoolean(field.getValue()));
                section.addProperty(field.getKey(), Boolean.parseBoolean(field.getValue()));
            } else {
                magazine.addProperty(field.getKey(), field.getValue());
                section.addProperty(field.getKey(), field.getValue());
            }
        }
        JsonObject answer = FlapJson.ok();
        answer.add("magazine", renderMagazine(magazine));
        return answer;
    }

    /** Moves one of the user's magazines in front of another one (no other one: to the end). */
    synchronized JsonObject moveMagazine(String uid, String magazineId, String nextId) {
        JsonObject magazine = magazines.get(magazineId);
        if (magazine == null || !uid.equals(FlapJson.string(magazine, "owner")) || (nextId != null && !magazines.containsKey(nextId))) {
            return FlapJson.error(1301, "No such magazine of yours");
        }
        List<String> order = new ArrayList<>(magazines.keySet());
        order.remove(magazineId);
        order.add(nextId == null ? order.size() : order.indexOf(nextId), magazineId);
        Map<String, JsonObject> moved = new LinkedHashMap<>();
        for (String id : order) {
            moved.put(id, magazines.get(id));
        }
        magazines.clear();
        magazines.putAll(moved);
        return FlapJson.ok();
    }

    synchronized JsonObject deleteMagazine(String uid, String magazineId) {
        JsonObject magazine = magazines.get(magazineId);
        if (magazine == null || !uid.equals(FlapJson.string(magazine, "owner"))) {
            return FlapJson.error(1301, "No such magazine of yours");
        }
        magazines.remove(magazineId);
        // the magazine's items leave the profiles of those who flipped them
        for (JsonElement id : sections.remove(MAGAZINE_PREFIX + magazineId).getAsJsonArray("items")) {
            JsonObject profile = sections.get(PROFILE_PREFIX + FlapJson.string(items.get(id.getAsString()), "flipperUid"));
            if (profile != null) {
                FlapJson.removeString(profile.getAsJsonArray("items"), id.getAsString());
            }
        }
        return FlapJson.ok();
    }

    /** The magazines a user owns (contributor=false) or contributes to, as the viewer may see them. */
    synchronized JsonArray magazineList(String viewerUid, String ownerUid, boolean contributor) {
        JsonArray list = new JsonArray();
        for (JsonObject magazine : magazines.values()) {
            boolean matches = contributor ? FlapJson.contains(magazine.getAsJsonArray("contributors"), ownerUid) : ownerUid.equals(FlapJson.string(magazine, "owner"));
            if (matches && isVisible(magazine, viewerUid)) {
                list.add(renderMagazine(magazine));
            }
        }
        return list;
    }

    synchronized JsonObject magazines(String viewerUid, String ownerUid, boolean contributor) {
        JsonObject answer = FlapJson.ok();
        answer.add("magazines", magazineList(viewerUid, ownerUid, contributor));
        return answer;
    }

    private boolean isVisible(JsonObject magazine, String viewerUid) {
        return !"privateMagazine".equals(FlapJson.string(magazine, "magazineVisibility")) || canPost(magazine, viewerUid);
    }

    private boolean canPost(JsonObject magazine, String uid) {
        return uid.equals(FlapJson.string(magazine, "owner")) || FlapJson.contains(magazine.getAsJsonArray("contributors"), uid);
    }

    private JsonObject renderMagazine(JsonObject magazine) {
        JsonObject rendered = FlapJson.copy(magazine);
        rendered.remove("owner");
        rendered.remove("contributors");
        JsonObject owner = accounts.get(FlapJson.string(magazine, "owner"));
        if (owner != null) {
            JsonObject author = new JsonObject();
            author.addProperty("userid", FlapJson.string(owner, "uid"));
            author.addProperty("displayName", FlapJson.string(owner, "realName"));
            rendered.add("author", author);
            rendered.addProperty("authorDisplayName", FlapJson.string(owner, "realName"));
        }
        String cover = FlapJson.string(magazine, "coverItem");
        if (cover == null) {
            JsonArray ids = sections.get(FlapJson.string(magazine, "remoteid")).getAsJsonArray("items");
            cover = ids.size() > 0 ? ids.get(0).getAsString() : null;
        }
        JsonObject coverItem = cover == null ? null : items.get(cover);
        if (coverItem != null && coverItem.has("image")) {
            rendered.add("image", coverItem.get("image"));
        }
        return rendered;
    }

    /**
     * Posts (flips) a URL into the target magazines the user may post to; the item of the data
     * file with that URL is reused, another URL becomes a new link item.
     */
    synchronized JsonObject compose(String uid, String service, String message, String url, String oid, List<String> targets) {
        JsonObject account = accounts.get(uid);
        if (account == null) {
            return FlapJson.error(1104, "Unknown user");
        }
        if (service != null && !service.equals("flipboard")) {
            return FlapJson.error(1106, "No " + service + " account is connected");
        }
        String newItemId = null;
        for (String target : targets) {
            // a target is a magazine's id, or its section id as the share list gives it
            target = target.startsWith(MAGAZINE_PREFIX) ? target.substring(MAGAZINE_PREFIX.length()) : target;
            JsonObject magazine = magazines.get(target);
            if (magazine == null || !canPost(magazine, uid)) {
                continue;
            }
            // the item referred to, or one with the same URL, is copied; another URL makes a new item
            JsonObject item = oid == null ? null : items.get(oid);
            for (JsonObject existing : items.values()) {
                if (item == null && url != null && url.equals(FlapJson.string(existing, "sourceURL"))) {
                    item = existing;
                    break;
                }
            }
            JsonObject flipped = item == null ? new JsonObject() : FlapJson.copy(item);
            newItemId = newId();
            flipped.addProperty("id", newItemId);
            if (item == null) {
                flipped.addProperty("type", url == null ? "status" : "post");
                flipped.addProperty("sourceURL", url);
                flipped.addProperty("title", url == null ? message : hostOf(url));
                flipped.addProperty("sourceDomain", url == null ? null : hostOf(url));
                flipped.addProperty("service", "flipboard");
                flipped.addProperty("canLike", true);
                flipped.addProperty("canReply", true);
                flipped.addProperty("canShare", true);
            }
            flipped.addProperty("text", isEmpty(message) ? FlapJson.string(flipped, "text") : message);
            flipped.addProperty("dateCreated", FlapJson.now());
            flipped.addProperty("flipperUid", uid);
            if (item == null) {
                flipped.addProperty("authorDisplayName", FlapJson.string(account, "realName"));
                flipped.addProperty("authorUsername", FlapJson.string(account, "username"));
            }
            items.put(newItemId, flipped);
            prepend(sections.get(MAGAZINE_PREFIX + target), newItemId);
            if (!"privateMagazine".equals(FlapJson.string(magazine, "magazineVisibility"))) {
                prepend(sections.get(PROFILE_PREFIX + uid), newItemId);
            }
        }
        if (newItemId == null) {
            return FlapJson.error(1302, "None of the targets takes posts from this user");
        }
        return FlapJson.ok(newItemId);
    }

    private static void prepend(JsonObject section, String itemId) {
        if (section == null) {
            return;
        }
        JsonArray ids = new JsonArray();
        ids.add(new JsonPrimitive(itemId));
        for (JsonElement id : section.getAsJsonArray("items")) {
            ids.add(id);
        }
        section.add("items", ids);
    }

    synchronized JsonObject removeFromMagazine(String uid, String target, String itemId) {
        // the app names the magazine by its target id or by its section id
        String magazineId = target != null && target.startsWith(MAGAZINE_PREFIX) ? target.substring(MAGAZINE_PREFIX.length()) : target;
        JsonObject magazine = magazines.get(magazineId);
        if (magazine == null || !canPost(magazine, uid)) {
            return FlapJson.error(1301, "No such magazine of yours");
        }
        if (!FlapJson.removeString(sections.get(MAGAZINE_PREFIX + magazineId).getAsJsonArray("items"), itemId)) {
            return FlapJson.error(1200, "No such item in the magazine");
        }
        JsonObject profile = sections.get(PROFILE_PREFIX + FlapJson.string(items.get(itemId), "flipperUid"));
        if (profile != null) {
            FlapJson.removeString(profile.getAsJsonArray("items"), itemId);
        }
        if (itemId.equals(FlapJson.string(magazine, "coverItem"))) {
            magazine.remove("coverItem");
        }
        return FlapJson.ok();
    }

    /** Makes an item of the magazine its cover; no item resets the cover to the newest item. */
    synchronized JsonObject promoteToCover(String uid, String magazineId, String itemId) {
        JsonObject magazine = magazines.get(magazineId);
        if (magazine == null || !canPost(magazine, uid)) {
            return FlapJson.error(1301, "No such magazine of yours");
        }
        if (isEmpty(itemId)) {
            magazine.remove("coverItem");
        } else if (FlapJson.contains(sections.get(MAGAZINE_PREFIX + magazineId).getAsJsonArray("items"), itemId)) {
            magazine.addProperty("coverItem", itemId);
        } else {
            return FlapJson.error(1200, "No such item in the magazine");
        }
        JsonObject answer = FlapJson.ok();
        answer.add("magazine", renderMagazine(magazine));
        return answer;
    }

    /**
     * A short link to a section. Asked with the "inviteToContribute" action, the link carries an
     * invite token that makes whoever accepts it a contributor of the magazine.
     */
    synchronized JsonObject shortenSection(String uid, String sectionId, String createAction) {
        JsonObject section = sections.get(sectionId);
        if (section == null) {
            section = sections.get(stripAuth(sectionId));
        }
        if (section == null) {
            return FlapJson.error(1400, "No such section");
        }
        String longUrl = baseUrl + "/section/" + encode(sectionId);
        if ("inviteToContribute".equals(createAction)) {
            String magazineId = FlapJson.string(section, "magazineTarget");
            JsonObject magazine = magazineId == null ? null : magazines.get(magazineId);
            if (magazine == null || !(uid.equals(FlapJson.string(magazine, "owner")) || (canPost(magazine, uid) && FlapJson.bool(magazine, "magazineContributorsCanInviteOthers")))) {
                return FlapJson.error(1401, "You can't invite contributors to this section");
            }
            String token = sha1(magazineId + ":" + newId());
            invites.put(token, magazineId);
            longUrl = longUrl + "?inviteToken=" + token;
        }
        JsonObject answer = FlapJson.ok(longUrl);
        answer.addProperty("permalink", shorten(longUrl));
        answer.addProperty("sectionLink", longUrl);
        return answer;
    }

    synchronized JsonObject acceptInvite(String uid, String magazineId, String token) {
        JsonObject account = accounts.get(uid);
        String invited = token == null ? null : invites.get(token);
        if (account == null || invited == null || !invited.equals(magazineId) || !magazines.containsKey(magazineId)) {
            return FlapJson.error(1402, "The invite is not valid");
        }
        JsonObject magazine = magazines.get(magazineId);
        JsonArray contributors = magazine.getAsJsonArray("contributors");
        if (!canPost(magazine, uid)) {
            contributors.add(new JsonPrimitive(uid));
            addNotification(FlapJson.string(magazine, "owner"), account, "contributor", FlapJson.string(account, "realName") + " is now a contributor to " + FlapJson.string(magazine, "title"), null);
        }
        JsonObject answer = FlapJson.ok();
        answer.add("magazine", renderMagazine(magazine));
        return answer;
    }

    synchronized JsonObject removeContributor(String uid, String magazineId, String contributorId) {
        JsonObject magazine = magazines.get(magazineId);
        String removed = contributorId == null ? uid : contributorId;
        if (magazine == null || !(uid.equals(removed) || uid.equals(FlapJson.string(magazine, "owner")))) {
            return FlapJson.error(1301, "No such magazine of yours");
        }
        if (!FlapJson.removeString(magazine.getAsJsonArray("contributors"), removed)) {
            return FlapJson.error(1403, "Not a contributor");
        }
        return FlapJson.ok();
    }

    // ---- links and images -----------------------------------------------------------------

    synchronized String shorten(String url) {
        for (Map.Entry<String, String> entry : shortUrls.entrySet()) {
            if (entry.getValue().equals(url)) {
                return baseUrl + "/s/" + entry.getKey();
            }
        }
        String code = Integer.toString(shortUrls.size() + 1, 36);
        shortUrls.put(code, url);
        return baseUrl + "/s/" + code;
    }

    synchronized String lengthen(String url) {
        String prefix = baseUrl + "/s/";
        return url != null && url.startsWith(prefix) ? shortUrls.get(url.substring(prefix.length())) : null;
    }

    /** The item of a URL, for the "flip it" page of a web link. */
    synchronized JsonObject itemForUrl(String uid, String url) {
        for (JsonObject item : items.values()) {
            if (url != null && url.equals(FlapJson.string(item, "sourceURL"))) {
                return FlapJson.ok(renderItem(uid, FlapJson.string(item, "id")));
            }
        }
        return FlapJson.error(1200, "No item for that URL");
    }

    /** The paged HTML article ("flipmag") of an item that has one, or null. */
    synchronized String flipmagPage(String id) {
        JsonObject item = items.get(id);
        return item == null || !item.has("sourceMagazineURL") ? null : FlapFlipmag.page(item);
    }

    /** The magazine an item's URL was flipped from, if it was flipped from one. */
    synchronized JsonObject sourceMagazine(String url) {
        for (JsonObject magazine : magazines.values()) {
            for (JsonElement id : sections.get(FlapJson.string(magazine, "remoteid")).getAsJsonArray("items")) {
                if (url != null && url.equals(FlapJson.string(items.get(id.getAsString()), "sourceURL"))) {
                    JsonObject answer = FlapJson.ok();
                    answer.add("magazine", renderMagazine(magazine));
                    answer.addProperty("sourceMagazineURL", FlapJson.string(magazine, "link"));
                    return answer;
                }
            }
        }
        return FlapJson.error(1200, "No magazine for that URL");
    }

    /** Reserves the public URL an image will have once it is uploaded. */
    synchronized String reserveImage() {
        String id = newId();
        images.put(id, null);
        return baseUrl + "/image/" + id;
    }

    /** Stores an uploaded image under the URL reserved for it, or under a new one. */
    synchronized String storeImage(byte[] data, String contentType, String reserved) {
        String prefix = baseUrl + "/image/";
        String id = reserved != null && reserved.startsWith(prefix) && images.containsKey(reserved.substring(prefix.length())) ? reserved.substring(prefix.length()) : newId();
        images.put(id, data);
        imageTypes.put(id, contentType == null ? "image/jpeg" : contentType);
        return baseUrl + "/image/" + id;
    }

    synchronized byte[] image(String id) {
        return images.get(id);
    }

    synchronized String imageType(String id) {
        return imageTypes.get(id);
    }

    /** A chat identity token for the user, binding the chat service's nonce to the uid. */
    synchronized JsonObject chatToken(String uid, String nonce) {
        if (!accounts.containsKey(uid) || isEmpty(nonce)) {
            return FlapJson.error(1104, "Unknown user");
        }
        JsonObject answer = FlapJson.ok();
        // shaped as the chat service's identity token: a web token whose "prn" claim names the user
        JsonObject claims = new JsonObject();
        claims.addProperty("prn", uid);
        claims.addProperty("nce", nonce);
        java.util.Base64.Encoder base64 = java.util.Base64.getUrlEncoder().withoutPadding();
        answer.addProperty("token", base64.encodeToString("{\"typ\":\"JWS\",\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + "." + sha1(uid + ":" + nonce));
        return answer;
    }

    /** Keeps an uploaded batch of usage events (a JSON array); answers how many were kept. */
    synchronized JsonObject recordUsage(String batch) {
        if (isEmpty(batch)) {
            return FlapJson.error(400, "The events are missing");
        }
        int count = 0;
        for (JsonElement event : FlapJson.parse(batch).getAsJsonArray()) {
            usageEvents.add(event.getAsJsonObject());
            count++;
        }
        JsonObject answer = FlapJson.ok();
        answer.addProperty("count", count);
        return answer;
    }

    synchronized List<JsonObject> usageEvents() {
        return new ArrayList<>(usageEvents);
    }

    String staticFile(String name) {
        return staticFiles.get(name);
    }

    /**
     * A static file as asked: in contentGuide.json the edition of the asked content-guide locale
     * ("locale_cg") is the current one.
     */
    String staticFile(String name, String localeCg) {
        String content = staticFiles.get(name);
        if (!name.equals("contentGuide.json") || localeCg == null) {
            return content;
        }
        JsonObject guide = FlapJson.parse(content).getAsJsonObject();
        for (JsonElement edition : guide.getAsJsonArray("editions")) {
            edition.getAsJsonObject().addProperty("currentEdition", localeCg.equals(FlapJson.string(edition.getAsJsonObject(), "locale")));
        }
        return guide.toString();
    }

    // ---- small helpers --------------------------------------------------------------------

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> value = map.get(key);
        if (value == null) {
            value = new LinkedHashSet<>();
            map.put(key, value);
        }
        return value;
    }

    private static List<JsonObject> list(Map<String, List<JsonObject>> map, String key) {
        List<JsonObject> value = map.get(key);
        if (value == null) {
            value = new ArrayList<>();
            map.put(key, value);
        }
        return value;
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String hostOf(String url) {
        try {
            String host = new URI(url).getHost();
            return host == null ? url : host;
        } catch (Exception e) {
            return url;
        }
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Wraps a server UserService as an account. It is built either from a fresh service description or
 * from the current row of a DatabaseHandler query, where descriptor and metaData are JSON blobs.
 * Accessors read the wrapped service directly, so they need userService to be non-null. save marks
 * the metadata modified and hands the account to the user's saveAccount. Equality compares the
 * JSON form of the service descriptions, while the hash uses service and user id.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.UserService;

/**
 * An account of the user on one service (the app's own "flipboard" account, Twitter, a partner
 * paywall, ...), as the server describes it in a UserService, plus local metadata. Stored in the
 * accounts table. In a service's section list it is the row of the signed-in account.
 */
public class Account implements ContentDrawerListItem {
    /** Row id in the accounts table, -1 before the first save. */
    public int id = -1;
    public UserService userService;
    /** The same object as {@link #userService}. */
    public UserService profile;
    public Account$Meta metadata;
    /** True for accounts from the magazine (read-later) list. */
    public final boolean magazineAccount;

    public Account(UserService userService) {
        this(userService, false);
    }

    public Account(UserService userService, boolean magazineAccount) {
        this.userService = userService;
        this.profile = userService;
        this.magazineAccount = magazineAccount;
        this.metadata = new Account$Meta();
    }

    /**
     * Reads the current row of an accounts query.
     */
    public Account(DatabaseHandler handler) {
        this.id = (int) handler.getLong("id");
        byte[] descriptor = handler.getBlob("descriptor");
        // A missing descriptor leaves userService null; all members except equals, hashCode and
        // toString then need a non-null service.
        this.userService = descriptor == null ? null : JsonSerializationWrapper.fromJson(descriptor, UserService.class);
        this.profile = userService;
        byte[] meta = handler.getBlob("metaData");
        Account$Meta loaded = meta == null ? null : JsonSerializationWrapper.fromJson(meta, Account$Meta.class);
        // Null metadata, from a missing column or a null parse result, is replaced by an empty
        // Meta, so metadata is never null.
        this.metadata = loaded != null ? loaded : new Account$Meta();
        // Accounts read from the database are never magazine accounts.
        this.magazineAccount = false;
    }

    /**
     * "service:userid", the key of User.accounts.
     */
    public final String getKey() {
        // For example, service twitter and userid 42 give twitter:42.
        return userService.service + ":" + userService.userid;
    }

    public final String getService() {
        return userService.service;
    }

    public final String getName() {
        return userService.name;
    }

    public final boolean isSubscribed() {
        // Any non-null subscription level counts as subscribed, even an empty one.
        return userService.subscriptionLevel != null;
    }

    public final boolean isEntitled() {
        return userService.entitled;
    }

    /**
     * Writes the account (with its metadata) to the database.
     */
    public final void save() {
        // Setting modified first makes the save write the row even when the service data is
        // unchanged.
        metadata.modified = true;
        FlipboardManager.instance.user.saveAccount(this);
    }

    @Override
    public int getItemType() {
        return 5;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    /**
     * Partner services sell subscriptions; their articles are behind a paywall.
     */
    public static boolean hasPaywall(String serviceId) {
        if (serviceId == null) {
            return false;
        }
        ConfigService service = FlipboardManager.instance.getConfigService(serviceId);
        // Both fromServer and isSubscriptionService must be true for a paywall.
        return service.fromServer && service.isSubscriptionService;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Account)) {
            return false;
        }
        Account other = (Account) o;
        // Two accounts are equal only when their whole service descriptions serialize to the same
        // JSON; metadata, id and magazineAccount are ignored.
        String mine = userService == null ? null : JsonSerializationWrapper.toJson(userService);
        String theirs = other.userService == null ? null : JsonSerializationWrapper.toJson(other.userService);
        return mine == null ? theirs == null : mine.equals(theirs);
    }

    @Override
    public int hashCode() {
        // Equal accounts serialize to the same JSON and so share service and user id, which keeps
        // this hash consistent with equals.
        return userService == null ? 0 : getKey().hashCode();
    }

    @Override
    public String toString() {
        return "Account[" + (userService == null ? "?" : getKey()) + "]";
    }
}

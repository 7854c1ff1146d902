/*
 * Holds the signed-in user's uid, server-synced state, linked accounts, sections and magazines,
 * and keeps them in step with a local database and the server. The constructor loads these from
 * the database. State edits go through commitStateChange, which applies a StateChanger under lock,
 * snapshots the state and section list into pendingUserState, and has scheduleSync push it after 5
 * s, so quick edits merge into one push. Server state comes in through syncUserState, which
 * deletes, adds and reorders sections to match. Observers receive a Message for each change; those
 * added through addObserver hear one sync result and are then dropped.
 */
package flipboard.service;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import flipboard.abtest.Experiments;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.personal.NotificationsFragment;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$UserBusMessage;
import flipboard.gui.section.SectionFragment$SourceMuted;
import flipboard.gui.section.SectionFragment$ItemHidden;
import flipboard.io.NetworkManager;
import flipboard.io.SectionDataCache;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FirstRunSection;
import flipboard.model.Magazine;
import flipboard.model.MagazineListResult;
import flipboard.model.TocSection;
import flipboard.model.UserInfo;
import flipboard.model.UserService;
import flipboard.model.UserState;
import flipboard.model.flapresponse.UnreadNotificationsResponse;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;
import flipboard.toolbox.RecycleBin;
import flipboard.toolbox.rx.RxBus;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageHelper;
import flipboard.util.Callback;
import flipboard.util.Log;
import flipboard.util.ObserverAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.RetrofitError;
import retrofit.client.Response;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A Flipboard user account. FlipboardManager contains a singleton user.
 */
public class User extends Observable<User, User.Message, Object> implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final Log log = Log.getLogger("service");
    /**
     * Wall-clock millis of the last refreshUserInfo call. It is set before the request goes out,
     * so it marks the attempt, not a successful reply.
     */
    public long lastUserInfoTime;

    /**
     * A mutation run by commitStateChange while it holds lock. Returning false tells the commit
     * nothing changed, so no snapshot is taken and no push is scheduled.
     */
    interface StateChanger {
        boolean changeState();
    }

    /**
     * Messages sent from user to observers.
     */
    public enum Message {
        ACCOUNT_ADDED,
        ACCOUNT_REMOVED,
        SECTION_ADDED,
        SECTION_REMOVED,
        SECTIONS_CHANGED,
        /**
         * SYNC_STARTED, SYNC_SUCCEEDED and SYNC_FAILED are also stored in syncStatus; addObserver
         * starts a server fetch unless the stored value is SYNC_STARTED.
         */
        SYNC_STARTED,
        SYNC_SUCCEEDED,
        SYNC_FAILED,
        MUTED_AUTHORS_CHANGED,
        MAGAZINES_CHANGED,
        FOLLOWING_CHANGED,
        UNREAD_NOTIFICATIONS_UPDATED,
    }

    /**
     * Registered on every section that is loaded or inserted. It handles only RELOGIN, preparing
     * the section off the main thread and then showing a session-expired dialog, at most once
     * while the manager's reloginDialogShown flag stays set.
     */
    final Observer<Section, Section$Message, Object> sectionObserver;

    public final FlipboardManager flipboardManager;

    public String uid;
    public UserState userState;
    public Section coverStories;

    /**
     * True while syncUserState rebuilds the section list. commitStateChange returns false during
     * that time, so the many inserts and deletes the rebuild performs do not each snapshot and
     * schedule a push.
     */
    private boolean syncingSections;

    public long lastRefreshTime;
    public List<Magazine> magazines;
    public List<Magazine> contributorMagazines;
    /**
     * Set only from a positive server count in refreshUnreadCount; nothing in this class lowers
     * it.
     */
    public int unreadNotificationCount;

    /* package */ UserState pendingUserState;
    /* package */ long syncNeededTime;

    /* package */ TimerTask syncTimerTask;
    /**
     * Keyed by Account.getKey(). syncAccounts decides which entries to remove by comparing these
     * keys with service + ":" + userid strings built from the server lists, so any key in another
     * form is removed on each account sync.
     */
    public final Map<String, Account> accounts;

    /**
     * Guards pendingUserState, syncNeededTime and syncTimerTask, shared by commitStateChange,
     * scheduleSync and the timer task. Java monitors are reentrant, so a changer that starts a
     * nested commit on the same thread does not block.
     */
    Object lock = new Object();

    /**
     * Main section list, with cover stories at index 0 once loading is done. Copy-on-write lets
     * other threads iterate while it changes; sortSections swaps in a new list, so a reference
     * taken before a sort keeps pointing at the old one.
     */
    public List<Section> sections;
    /**
     * Sections whose tocSection is a library section live here instead of in sections, so
     * findSection, syncUserState's deletion pass and deleteSection do not see them.
     */
    public List<Section> librarySections;
    /**
     * Sections made by getOrCreateSection when nothing loaded matches. findLoadedSection searches
     * them first; they are not written to the database and not part of pushed state.
     */
    public List<Section> tempSections;
    public boolean privateProfile;
    /**
     * The notifications section is kept outside of the sections list.
     */
    /* package */ Section notificationsSection;

    public final RxBus<SectionFragment$UserBusMessage> messageBus = new RxBus<>();
    /**
     * Observers added through addObserver. Access is synchronized on the list itself, and
     * setSyncStatus unregisters and clears all of them on SYNC_SUCCEEDED or SYNC_FAILED.
     */
    private ArrayList<Observer<User, Message, Object>> observers = new ArrayList<>();
    /**
     * Pool of MutedAuthor lookup keys reused by isAuthorMutedForItem, which runs once per item
     * check.
     */
    private RecycleBin<UserState.MutedAuthor> muteAuthorBin = new RecycleBin<>(1, 3);
    /**
     * 0 when idle. fetchMagazines sets it to 2 for its two requests and each reply, success or
     * failure, decrements it; only a success that brings it to 0 sends MAGAZINES_CHANGED.
     */
    AtomicInteger pendingMagazineRequests;
    /**
     * Mirrors the show_status_updates preference, default true, kept current by
     * onSharedPreferenceChanged. When false, isItemMuted treats every status item as muted.
     */
    private boolean showStatusUpdates;

    /**
     * Last value passed to setSyncStatus; the constructor sets it from whether a stored state was
     * loaded.
     */
    private Message syncStatus;

    /**
     * Creates a new user, which contains lists of all services, subscriptions,
     * personal sections and other user data.
     */
    public User(String uid) {
        accounts = new ConcurrentHashMap<>(30);
        // Copy-on-write lists let the database, background and UI threads iterate sections while
        // other threads add or remove them, without ConcurrentModificationException.
        sections = new CopyOnWriteArrayList<>();
        librarySections = new CopyOnWriteArrayList<>();
        tempSections = new ArrayList<>(5);
        pendingMagazineRequests = new AtomicInteger(0);

        this.flipboardManager = FlipboardManager.instance;
        this.uid = uid;

        sectionObserver = new Observer<Section, Section$Message, Object>() {
            @Override
            public void update(Section observable, Section$Message message, final Object obj) {
                final Section section = observable;
                switch (message) {
                    case RELOGIN:
                        // AsyncTask runs prepareRelogin off the main thread and onPostExecute back
                        // on it, where the dialog can be shown.
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                if (section != null) {
                                    section.prepareRelogin();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                FlipboardManager manager = flipboardManager;
                                String serviceId = (String) obj;
                                // The shown flag is set before the activity check, so when no
                                // activity is resumed the dialog is skipped and still not offered
                                // again while the flag stays set.
                                if (serviceId != null && !manager.reloginDialogShown) {
                                    ConfigService service = manager.getConfigService(serviceId);
                                    manager.reloginDialogShown = true;
                                    FlipboardActivity activity = manager.currentActivity;
                                    if (activity != null && activity.resumed) {
                                        FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                                        fragment.title = Format.format(manager.appContext.getString(R.string.service_session_expired_title_format), service.getName());
                                        fragment.message = Format.format(manager.appContext.getString(R.string.service_session_expired_message_format), service.getName());
                                        fragment.setPositiveText(R.string.cancel_button);
                                        fragment.setNegativeText(R.string.ok_button);
                                        fragment.listener = new FlipboardManager$22(manager, serviceId, activity);
                                        fragment.show(activity.getSupportFragmentManager(), "relogin");
                                    }
                                }
                            }
                        }.execute();
                        break;
                }
            }
        };

        // Makes sure a userstate row exists for a real uid. updateLastRefreshTime and
        // commitStateChange only update rows matched by uid, so without this row their writes
        // would change nothing.
        loadUserState();

        // A uid of "0" means no account yet; such a user has no stored state to read.
        if (isUidSet()) {
            flipboardManager.executeDatabaseTask("userstate", true, new DatabaseHandler() {
                @Override
                public final void execute() {
                    query("SELECT * FROM userstate where uid = ?", uid);
                    if (cursor.moveToNext()) {
                        byte[] stateBytes = getBlob("state");
                        if (stateBytes != null) {
                            userState = JsonSerializationWrapper.fromJson(stateBytes, UserState.class);
                        }
                        // syncNeeded is stored in seconds. A nonzero value means a push was still
                        // pending when the app last stopped, so commitStateChange(null) tries to
                        // rebuild the snapshot; its own checks, such as the section count, decide
                        // whether a push is scheduled.
                        syncNeededTime = getLong("syncNeeded") * 1000;
                        if (syncNeededTime > 0) {
                            commitStateChange(null);
                        }
                        // Also stored in seconds and scaled to millis. loadSections compares it
                        // with the clock to decide whether loaded sections need refreshing.
                        lastRefreshTime = 1000L * getLong("lastRefresh");
                    }
                }
            });
            // onUserStateLoaded runs only when a state blob was read into userState.
            if (userState != null) {
                flipboardManager.onUserStateLoaded(this);
            }
        }

        // Each row becomes an Account built from this handler's cursor and is stored under its
        // key; rows of other uids are not read.
        flipboardManager.executeDatabaseTask("accounts", true, new DatabaseHandler() {
            @Override
            public final void execute() {
                query("SELECT * FROM ACCOUNTS where uid = ?", uid);
                while (cursor.moveToNext()) {
                    Account account = new Account(this);
                    accounts.put(account.getKey(), account);
                }
            }
        });

        // The two lists are filled in locals and assigned to the fields only after runDatabaseTask
        // returns, so readers see either the previous value or the whole result, never a
        // half-filled list.
        FlipboardManager.instance.runInBackground("User:loadMagazines", new Runnable() {
            @Override
            public void run() {
                final List<Magazine> magazines = new ArrayList<Magazine>();
                final List<Magazine> contributorMagazines = new ArrayList<Magazine>();
                flipboardManager.runDatabaseTask("magazines", new DatabaseHandler() {
                    @Override
                    public final void execute() {
                        if (tableExists("magazines")) {
                            // Rows with contributor 0 come first; within each group id order is
                            // kept, and that order carries into the two lists.
                            query("SELECT * FROM MAGAZINES WHERE uid = ? ORDER BY contributor ASC, id ASC", uid);
                            while (cursor.moveToNext()) {
                                Magazine magazine = Magazine.magazineFromDatabaseHandler(this);
                                boolean contributor = getLong("contributor") == 1;
                                if (contributor) {
                                    contributorMagazines.add(magazine);
                                } else {
                                    magazines.add(magazine);
                                }
                            }
                        } else {
                            log.error("Unable to load magazines because table doesn't exist");
                        }
                    }
                });
                User.this.magazines = magazines;
                User.this.contributorMagazines = contributorMagazines;
                // Observers receive the own-magazine list as the payload, not the contributor
                // list.
                notifyObservers(Message.MAGAZINES_CHANGED, User.this.magazines);
            }
        });

        // Load sections.
        loadSections();

        SharedPreferences prefs = flipboardManager.sharedPreferences;
        showStatusUpdates = prefs.getBoolean("show_status_updates", true);
        // onSharedPreferenceChanged keeps showStatusUpdates in step with later edits to the
        // preference.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Either starting value lets the first addObserver start a fetch; only SYNC_STARTED
        // suppresses one.
        syncStatus = hasUserState() ? Message.SYNC_SUCCEEDED : Message.SYNC_FAILED;
        // When the account isFlipboardAccountMissing looks for is absent, the section is not built
        // here; getNotificationsSection builds it once the uid is set and that account exists.
        if (!isFlipboardAccountMissing()) {
            initNotificationsSection();
        }

        // Clear the item array for all sections in the database once
        if (!prefs.getBoolean("has_cleared_old_item_storage", false)) {
            // The flag is written before the background clear runs, so a clear that fails is not
            // tried again on a later start.
            prefs.edit().putBoolean("has_cleared_old_item_storage", true).apply();
            FlipboardManager.instance.runInBackground("User:clearOldItemStorage", new Runnable() {
                @Override
                public void run() {
                    flipboardManager.runDatabaseTask("sections", new DatabaseHandler() {
                        @Override
                        public final void execute() {
                            ContentValues values = new ContentValues();
                            values.put("items", (byte[]) null);
                            // Null where arguments make the update touch every row of the table,
                            // for every uid, not just this user's.
                            int rowsUpdated = database.update(table, values, null, null);
                            if (rowsUpdated <= 0) {
                                Log.mainLog.warn("Unable to clear old item storage");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the account's links for the service, or an immutable empty list when the service is
     * null, no account matches, or the account has no userService or links.
     */
    public final List<UserService.WebLink> getWebLinks(String accountService) {
        List<UserService.WebLink> webLinks = Collections.emptyList();
        if (accountService != null) {
            Account account = getAccountForService(accountService);
            if (account != null && account.userService != null && account.userService.links != null) {
                webLinks = account.userService.links;
            }
        }
        return webLinks;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the status-update preference is tracked; other keys are ignored.
        if (key.equals("show_status_updates")) {
            showStatusUpdates = prefs.getBoolean("show_status_updates", true);
        }
    }

    /**
     * Assigns the real uid once an account exists. "0" is rejected, the same uid again is a no-op,
     * and a different uid once one is set throws. Then it moves stored sections to the new uid,
     * tells the manager, makes sure a userstate row exists and writes the state into it, builds
     * the notifications section and fetches its unread count.
     */
    public final void setUid(String uid) {
        if (uid.equals("0")) {
            throw new IllegalArgumentException("cannot set a user's uid to 0");
        }

        if (isUidSet()) {
            if (this.uid.equals(uid)) {
                return;
            } else {
                throw new IllegalArgumentException(Format.format("warning new uid doesn't match existing: %s vs %s", uid, this.uid));
            }
        }

        this.uid = uid;

        // Sections created while the uid was "0" were stored under that uid. Each row is rewritten
        // by its id so that loadSections, which filters by uid, finds them on the next start.
        flipboardManager.executeDatabaseTask("sections", true, new DatabaseHandler() {
            @Override
            public final void execute() {
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                for (Section section : sections) {
                    if (!update(values, "id = ?", new String[]{String.valueOf(section.id)})) {
                        log.error("failed to update section uid: %s", uid);
                    }
                }
            }
        });

        flipboardManager.onUidSet(this);

        // loadUserState creates the row only if it is missing; saveUserState then writes the
        // in-memory state and syncNeeded into it.
        loadUserState();
        saveUserState();
        initNotificationsSection();
        refreshUnreadCount();
    }

    private void initNotificationsSection() {
        // Not added to sections or tempSections, so findSection never returns it and syncUserState
        // never deletes it.
        notificationsSection = new Section("auth/flipboard/curator%2Fnotifications", null, null, null, false);
        notificationsSection.standalone = true; // doesn't belong in sections list
    }

    public final boolean isFlipboardAccountMissing() {
        return getAccountForService("flipboard") == null;
    }

    public final boolean isUidSet() {
        // Throws on a null uid, unlike hasValidUid, which returns false for it.
        return !uid.equals("0");
    }

    public final Section getNotificationsSection() {
        // Null for a user without a uid or without the account isFlipboardAccountMissing checks;
        // otherwise the section is built on first use and reused after.
        if (!isUidSet() || isFlipboardAccountMissing()) {
            return null;
        }
        if (notificationsSection == null) {
            initNotificationsSection();
        }
        return notificationsSection;
    }

    public final void refreshUnreadCount() {
        // Fetches the unread counts and keeps the one for this section's remote id. Only a
        // positive count is stored and announced, so a drop to zero leaves the old number; errors
        // are ignored by the empty handler.
        if (getNotificationsSection() != null) {
            FlapClient.getNetwork().getUnreadCount("flipboard")
                    .doOnNext(new Action1<UnreadNotificationsResponse>() {
                        @Override
                        public void call(UnreadNotificationsResponse unreadNotificationsResponse) {
                            int unreadCount = unreadNotificationsResponse.getUnreadCount(notificationsSection.tocSection.remoteid);
                            if (unreadCount > 0) {
                                unreadNotificationCount = unreadCount;
                                notifyObservers(Message.UNREAD_NOTIFICATIONS_UPDATED, null);
                            }
                        }
                    }).doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    })
                    .subscribe(new ObserverAdapter());
        }
    }

    /**
     * For example, 3 unread gives 3; with 0 unread, 1 when NotificationsFragment.isEnglish is true
     * and the once-only preference is set, otherwise 0. It reads the manager's current user, not
     * an instance.
     */
    public static int getNotificationsIndicatorCount() {
        // The server's unread count; without unread notifications, 1 while the once-only dot is on.
        int unread = FlipboardManager.instance.user.unreadNotificationCount;
        return unread > 0 ? unread : (NotificationsFragment.isEnglish &&
                FlipboardManager.instance.sharedPreferences.getBoolean("pref_key_show_notifications_unread_indicator_once", false) ? 1 : 0);
    }

    public final boolean hasUserState() {
        return userState != null;
    }

    /**
     * Linear scan of the map's values. If several accounts share a service, the first in
     * ConcurrentHashMap's iteration order wins, and that order is not defined; a null name matches
     * nothing.
     */
    public final Account getAccountForService(String serviceName) {
        for (Account account : accounts.values()) {
            if (account.getService().equals(serviceName)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The read-later service (Pocket, Instapaper, ...) the user has an account for, or null.
     */
    public final ConfigService getReadLaterService() {
        // Returns the first read-later service, in the manager's list order, that the user has an
        // account for.
        for (ConfigService service : flipboardManager.readLaterServices) {
            if (getAccountForService(service.id) != null) {
                return service;
            }
        }
        return null;
    }

    public final boolean hasAccountForService(String service) {
        return getAccountForService(service) != null;
    }


    /**
     * Replaces accounts based on a state sync.
     *
     * @param linkedAccounts   a List<UserService> or null
     * @param magazineAccounts a List<UserService> or null
     */
    public final void syncAccounts(List<UserService> linkedAccounts, List<UserService> magazineAccounts) {
        // Local accounts missing from both server lists are removed first, then every server
        // account is saved again; saveAccount skips the write when nothing changed. For example,
        // local keys {a:1, b:2} with linked list [a:1] and null magazine list remove b:2 and
        // re-save a:1. Two null lists remove every local account.
        final Set<String> accountKeys = new HashSet<>(30);

        if (linkedAccounts != null) {
            for (UserService remoteAccount : linkedAccounts) {
                accountKeys.add(remoteAccount.service + ":" + remoteAccount.userid);
            }
        }

        if (magazineAccounts != null) {
            for (UserService remoteAccount : magazineAccounts) {
                accountKeys.add(remoteAccount.service + ":" + remoteAccount.userid);
            }
        }

        final List<Account> deletedAccounts = new ArrayList<>(accounts.size());
        for (Map.Entry<String, Account> entry : accounts.entrySet()) {
            if (!accountKeys.contains(entry.getKey())) {
                deletedAccounts.add(entry.getValue());
            }
        }

        removeAccounts(deletedAccounts);

        if (linkedAccounts != null) {
            for (UserService remoteAccount : linkedAccounts) {
                saveAccount(new Account(remoteAccount));
            }
        }

        if (magazineAccounts != null) {
            for (UserService remoteAccount : magazineAccounts) {
                Account account = new Account(remoteAccount, true);
                saveAccount(account);
            }
        }
    }

    /**
     * Tries the id as given, then with the "auth/" prefix toggled. For example, "auth/abc" that
     * misses is retried as "abc", and "abc" as "auth/abc". Returns null for a null id or when both
     * miss.
     */
    public final Section findSection(String remoteid) {
        if (remoteid == null) {
            return null;
        } else {
            Section section = findLoadedSection(remoteid);
            if (section == null) {
                if (remoteid.startsWith("auth/")) {
                    remoteid = remoteid.substring(5);
                } else {
                    remoteid = "auth/" + remoteid;
                }
                section = findLoadedSection(remoteid);
            }
            return section;
        }
    }

    /**
     * tempSections win when both lists hold a match. A section also matches by its unreadRemoteid,
     * not only its remoteid.
     */
    private Section findLoadedSection(String remoteid) {
        if (remoteid != null) {
            for (Section section : tempSections) {
                if (remoteid.equals(section.tocSection.remoteid) || remoteid.equals(section.tocSection.unreadRemoteid)) {
                    return section;
                }
            }
            for (Section section : sections) {
                if (remoteid.equals(section.tocSection.remoteid) || remoteid.equals(section.tocSection.unreadRemoteid)) {
                    return section;
                }
            }
        }
        return null;
    }

    /**
     * A section made here goes only into tempSections; it is not saved to the database or included
     * in pushed state.
     */
    public final Section getOrCreateSection(String remoteid) {
        Section section = findSection(remoteid);
        if (section == null) {
            section = new Section(remoteid, null, null, null, false);
            addTempSection(section);
        }
        return section;
    }

    /**
     * Get a magazine given a remoteid.
     *
     * @param remoteid
     * @return the magazine with the given remoteid, or null if there is none
     */
    public final Magazine getMagazineByRemoteId(String remoteid) {
        // Searches own magazines, then contributor ones; every magazine is expected to have a
        // non-null remoteid.
        for (Magazine magazine : getAllMagazines()) {
            if (magazine.remoteid.equals(remoteid)) {
                return magazine;
            }
        }
        return null;
    }

    /**
     * Searches only own magazines; returns null while they have not loaded.
     */
    public final Magazine getMagazineByTarget(String targetUrl) {
        if (magazines != null) {
            for (Magazine magazine : magazines) {
                if (magazine.magazineTarget.equals(targetUrl)) {
                    return magazine;
                }
            }
        }
        return null;
    }

    /**
     * Updates a magazine, notifying user observers that magazines have changed.
     */
    public final void updateMagazine(Magazine magazine) {
        // Replaces the first magazine with the same target at its index, keeping list order.
        // Observers are told even when nothing matched. Expects magazines to be loaded (non-null).
        for (int i = 0; i < magazines.size(); i++) {
            if (magazines.get(i).magazineTarget.equals(magazine.magazineTarget)) {
                magazines.remove(i);
                magazines.add(i, magazine);
                break;
            }
        }

        notifyObservers(Message.MAGAZINES_CHANGED, null);
    }

    /**
     * Adds a magazine, notifying user observers that magazines have changed.
     */
    public final void addMagazine(Magazine magazine) {
        // Inserts at index 0, so the newest comes first. While magazines is still null the
        // magazine is dropped and no one is notified.
        if (magazines != null) {
            magazines.add(0, magazine);
            notifyObservers(Message.MAGAZINES_CHANGED, null);
        }
    }

    /**
     * Saves the account in the database, adding it if it does not exist yet.
     */
    public final void saveAccount(final Account account) {
        // An existing account with the same key keeps its row id and stored metadata. Its row is
        // rewritten only when that metadata is flagged modified or the accounts are not equal;
        // otherwise the handler returns without writing, notifying or refreshing sections. A new
        // account gets its id from insert.
        flipboardManager.executeDatabaseTask("accounts", true, new DatabaseHandler() {
            @Override
            public final void execute() {
                ContentValues values = new ContentValues();

                Account existingAccount = accounts.get(account.getKey());

                values.put("uid", uid);
                values.put("descriptor", JsonSerializationWrapper.toJson(account.userService));

                // deprecated columns
                values.put("service", (byte[]) null);
                values.put("serviceId", (byte[]) null);
                values.put("name", (byte[]) null);
                values.put("screenName", (byte[]) null);
                values.put("email", (byte[]) null);
                values.put("image", (byte[]) null);
                values.put("profile", (byte[]) null);
                values.put("metaData", JsonSerializationWrapper.toJson(account.metadata));

                if (existingAccount != null) {
                    account.id = existingAccount.id;
                    account.metadata = existingAccount.metadata;
                    if (account.metadata.modified || !existingAccount.equals(account)) {
                        update(values, "id = ?", new String[]{String.valueOf(existingAccount.id)});
                        accounts.put(account.getKey(), account);
                    } else {
                        return;
                    }
                } else {
                    account.id = insert(values);
                    accounts.put(account.getKey(), account);
                }

                // Cleared after the write, so the next save rewrites the row only for a new
                // change.
                account.metadata.modified = false;
                notifyObservers(Message.ACCOUNT_ADDED, account);

                // Marks this service's private sections for refresh and triggers one if any
                // matched.
                updateSectionsForAccount(account);
            }
        });
    }

    /**
     * Removes the given accounts from the user's state and the database.
     */
    public final void removeAccounts(final List<Account> accounts) {
        // The parameter shadows the accounts field, hence User.this.accounts below. Each account's
        // row is deleted by id, the map entry is removed by key, and ACCOUNT_REMOVED is sent for
        // each one.
        flipboardManager.executeDatabaseTask("accounts", true, new DatabaseHandler() {
                    @Override
                    public final void execute() {
                        for (Account account : accounts) {
                            delete("id = ?", new String[]{String.valueOf(account.id)});
                            User.this.accounts.remove(account.getKey());
                            notifyObservers(Message.ACCOUNT_REMOVED, account);
                        }
                    }
                }
        );
    }

    /**
     * Calls back for private sections of the service in sections first, then in tempSections.
     */
    private void forEachPrivateSection(String accountService, Callback<Section> callback) {
        for (Section section : sections) {
            if (section.tocSection._private && accountService.equals(section.tocSection.service)) {
                callback.onResult(section);
            }
        }
        for (Section section : tempSections) {
            if (section.tocSection._private && accountService.equals(section.tocSection.service)) {
                callback.onResult(section);
            }
        }
    }

    /**
     * Matches are collected first and removed afterwards, so neither list changes while
     * forEachPrivateSection walks it. tempSections entries are simply dropped; sections entries go
     * through removeSection, which deletes the row, commits and notifies.
     */
    public final void removeSectionsForService(String accountService) {
        final List<Section> sectionsToRemove = new ArrayList<>();
        final List<Section> tempSectionsToRemove = new ArrayList<>();
        forEachPrivateSection(accountService, new Callback<Section>() {
            @Override
            public final void onResult(Section section) {
                if (tempSections.contains(section)) {
                    tempSectionsToRemove.add(section);
                } else {
                    sectionsToRemove.add(section);
                }
            }
        });
        // Have to have separate loops for sections and tempSections because we are removing from both lists.
        for (Section section : tempSectionsToRemove) {
            tempSections.remove(section);
        }
        for (Section section : sectionsToRemove) {
            removeSection(section);
        }
    }

    /**
     * Applies a state change and, when it should reach the server, snapshots it for a push. The
     * changer always runs first, so its edit stays in local memory even when the method then
     * returns false. It returns false with no snapshot when the uid is unset, a section sync is
     * running, the changer reports no change, or the list has at most one section while the state
     * has some. Otherwise it returns true: the snapshot is taken, and when online a push is
     * scheduled and syncNeeded written.
     */
    public final boolean commitStateChange(User.StateChanger changer) {
        // synchronize in case there are two change requests coming from two different threads
        synchronized (lock) {

            // A user whose state was never loaded (a new account, or no account yet) starts from an empty one.
            if (userState == null) {
                userState = new UserState(userState);
            }
            // sanity check
            boolean changed = changer == null || changer.changeState();
            if (!isUidSet()) {
                return false;
            }

            if (syncingSections || !changed) {
                return false;
            }

            // With cover stories alone (size 1) or no sections at all, the local list is treated
            // as not loaded and is not pushed, so an empty list never overwrites the server's; a
            // state without sections (a new account's) has none to lose.
            if (sections.size() <= 1 && userState.hasSections()) {
                log.warn("not sync'ng after state change: there's only %d sections on client!", sections.size());
                return false;
            }

            // clone userState so we can continue to use this one without blocking or race conditions during sync
            pendingUserState = new UserState(userState);
            // Wall-clock millis; written below in seconds and read back by the constructor to
            // resume a push that never finished.
            syncNeededTime = System.currentTimeMillis();

            // set the sections
            for (Section section : sections) {
                if (section != coverStories) {
                    // Cover stories stays local and is never sent in the section list.
                    pendingUserState.addSection(section.tocSection);
                }
            }

            // Offline, the snapshot stays in pendingUserState with no timer and syncNeeded is not
            // written; it goes out once scheduleSync or PendingUserStateRunnable sends it.
            if (!NetworkManager.instance.isNetworkAvailable()) {
                return true;
            }

            // kill the previous sync timer and start a new one
            scheduleSync(5000);
        }

        // changes sync needed time, save it to the database
        flipboardManager.executeDatabaseTask("userstate", true, new DatabaseHandler() {
            @Override
            public final void execute() {
                ContentValues values = new ContentValues();
                // Stored in seconds; the constructor multiplies by 1000 when reading it back.
                values.put("syncNeeded", syncNeededTime / 1000);
                update(values, "uid = ?", new String[]{uid});
            }
        });

        return true;
    }

    /* package */ final void scheduleSync(long delay) {
        synchronized (lock) {

            // Cancelling the previous task means several commits within the delay produce one push
            // of the latest snapshot, sent delay ms after the last commit.
            if (syncTimerTask != null) {
                syncTimerTask.cancel();
            }

            // Without a snapshot there is nothing to push, so no new task is scheduled.
            if (pendingUserState != null) {
                syncTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // If the device is offline when the task fires, it does nothing and the
                        // snapshot stays pending.
                        if (NetworkManager.instance.isNetworkAvailable()) {
                            synchronized (lock) {
                                // A cancelled task that had already started waits here for the
                                // lock; this identity check makes sure only the task scheduled
                                // last pushes.
                                if (this == syncTimerTask) {
                                    // reset sync variables
                                    syncTimerTask = null;
                                    UserState syncState = pendingUserState;
                                    long syncStateTime = syncNeededTime;
                                    // Cleared before the push, so a commit made while the request
                                    // is in flight builds a fresh snapshot and timer of its own.
                                    pendingUserState = null;
                                    syncNeededTime = 0;

                                    Flap flap = FlipboardManager.instance.getFlap();

                                    UserStateSyncObserver observer = new UserStateSyncObserver(User.this, syncState);
                                    flap.new UserStateRequest(User.this).pushState(syncState, observer);
                                }
                            }
                        }
                    }
                };
                flipboardManager.timer.schedule(syncTimerTask, delay);
            }
        }
    }

    /**
     * Adds a one-shot observer and starts fetching the server state unless a fetch is already
     * running. An empty server state pushes the local one, if any; an older revision than the
     * local one pushes local; any other is adopted through syncUserState. A user without a uid
     * just gets SYNC_FAILED, which also drops the observer at once.
     */
    public final void addObserver(Observer<User, Message, Object> observer) {
        Flap flap = FlipboardManager.instance.getFlap();

        if (observer != null) {
            synchronized (observers) {
                observers.add(observer);
                registerObserver(observer);
            }
        }

        if (!isUidSet()) {
            setSyncStatus(Message.SYNC_FAILED);
        } else {
            switch (syncStatus) {
                case SYNC_STARTED:
                    break;

                default:
                    setSyncStatus(Message.SYNC_STARTED);

                    // Sends -1 when there is no local state, the same value getRevision uses.
                    int dataVersion = userState == null ? -1 : userState.getRevision();
                    Flap$TypedResultObserver userObserver = new Flap$TypedResultObserver() {
                        @Override
                        public void notifySuccess(Object object) {
                            UserState userState = (UserState) object;
                            if (userState.success) {
                                if (userState.empty()) {
                                    if (User.this.userState != null) {
                                        commitStateChange(null);
                                    }
                                } else if (userState.getRevision() < getRevision()) {
                                    commitStateChange(null);
                                } else {
                                    syncUserState(userState);
                                }
                                // Sent after the chosen branch, so observers hear success only
                                // after syncUserState has rebuilt the sections.
                                setSyncStatus(Message.SYNC_SUCCEEDED);
                            } else {
                                // A reply flagged unsuccessful takes the same path as a network
                                // failure.
                                notifyFailure(String.valueOf(userState.errormessage));
                            }
                        }

                        @Override
                        public void notifyFailure(String errorMessage) {
                            setSyncStatus(Message.SYNC_FAILED);
                        }
                    };
                    flap.new UserStateRequest(this).fetchState(dataVersion, userObserver);
            }
        }
    }

    /**
     * Only when online and refresh is not blocked: marks every non-placeholder section, records
     * the refresh time and lets the manager run the refresh.
     */
    public final void refresh(boolean justCheckIfNeeded) {
        if (NetworkManager.instance.isNetworkAvailable() && !flipboardManager.isRefreshBlocked()) {
            for (Section section : sections) {
                if (!section.tocSection.isPlaceHolder) {
                    section.needsRefresh = true;
                }
            }
            updateLastRefreshTime();
            flipboardManager.triggerRefresh(justCheckIfNeeded);
        }
    }

    /**
     * Requests only cover stories, and only when online, not blocked, not isOnDemandOnMobile, and
     * the last refresh is at least msec old. For example, msec 600000 with the last refresh 11
     * minutes ago sends a request and returns true.
     */
    public final boolean refreshIfStale(long msec) {
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime >= msec && NetworkManager.instance.isNetworkAvailable() && !flipboardManager.isRefreshBlocked()
                && !NetworkManager.instance.isOnDemandOnMobile()) {
            Flap$UpdateRequest request = flipboardManager.getFlap().createUpdateRequest(this, false);
            request.addSection(coverStories, null, null);
            request.submit();
            updateLastRefreshTime();
            return true;
        }
        return false;
    }

    /**
     * lastRefresh is stored in seconds. The write is an update only, so it depends on
     * loadUserState having created the row.
     */
    public final void updateLastRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
        flipboardManager.executeDatabaseTask("userstate", true, new DatabaseHandler() {
            @Override
            public final void execute() {
                ContentValues values = new ContentValues();
                values.put("lastRefresh", lastRefreshTime / 1000);
                update(values, "uid = ?", new String[]{uid});
            }
        });
    }

    /**
     * Fetches user info for the local revision on an io thread. A non-empty reply replaces the
     * private-profile flag, accounts, magazines and state, and stores experiments. The observer
     * hears success even for an empty reply, and failure with a null message from the error path.
     */
    public final void refreshUserInfo(final Flap$TypedResultObserver observer) {
        lastUserInfoTime = System.currentTimeMillis();
        FlapClient.getNetwork().userInfo(getRevision()).subscribeOn(Schedulers.io()).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (observer != null) {
                    observer.notifyFailure(null);
                }
            }
        }).subscribe(new Action1<UserInfo>() {
            @Override
            public void call(UserInfo temp) {
                UserInfo userInfo = temp.get();
                if (!userInfo.empty()) {
                    User.this.privateProfile = userInfo.privateProfile;
                    User.this.syncAccounts(userInfo.myServices, userInfo.myReadLaterServices);
                    User.this.setMagazines(userInfo.magazines);
                    // syncUserState ignores this state if its revision equals the local one or it
                    // lists no sections.
                    User.this.syncUserState(new UserState(userInfo));
                    Experiments.storeServerExperiments(userInfo.experiments);

                    // userInfo.userState carries statistics; they are saved only when they differ
                    // by equals from the stored ones, on the field userState, which the line above
                    // may just have replaced.
                    if (userInfo.userState != null && !userInfo.userState.equals(userState.statistics)) {
                        userState.statistics = userInfo.userState;
                        saveUserState();
                    }
                }
                if (observer != null) {
                    observer.notifySuccess(null);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * Broadcasts the status to every observer. On success or failure the observers added through
     * addObserver are then unregistered and cleared, so each hears exactly one result; observers
     * registered any other way stay.
     */
    private void setSyncStatus(Message message) {
        syncStatus = message;
        notifyObservers(message, null);

        switch (message) {
            case SYNC_FAILED:
            case SYNC_SUCCEEDED:
                synchronized (observers) {
                    for (Observer<User, Message, Object> observer : observers) {
                        unregisterObserver(observer);
                    }
                    observers.clear();
                }
                break;
        }
    }

    /**
     * Only ensures that a userstate row exists for a real uid; it reads nothing into memory.
     */
    private void loadUserState() {
        if (isUidSet()) {
            flipboardManager.executeDatabaseTask("userstate", true, new DatabaseHandler() {
                @Override
                public final void execute() {
                    query("select uid from userstate where uid = ?", uid);
                    if (!cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("uid", uid);
                        insert(values);
                    }
                }
            });
        }
    }

    /**
     * Saves the user's state and syncNeededTime.
     */
    /* package */ final void saveUserState() {
        if (isUidSet()) {
            flipboardManager.executeDatabaseTask("userstate", true, new DatabaseHandler() {
                @Override
                public final void execute() {
                    ContentValues values = new ContentValues();
                    values.put("state", JsonSerializationWrapper.toJson(userState));
                    values.put("syncNeeded", syncNeededTime / 1000);
                    // Tries an update first and inserts when no row matched, so it works whether
                    // or not loadUserState created the row.
                    if (!update(values, "uid = ?", new String[]{uid})) {
                        values.put("uid", uid);
                        insert(values);
                    }
                }
            });
        }
    }

    /* package */ final int getRevision() {
        // -1 means no local state; it is the revision sent to the server and the one syncUserState
        // and addObserver compare against.
        return userState == null ? -1 : userState.getRevision();
    }

    /* package */ final void updateSectionsForAccount(Account account) {
        // With a null account, turns placeholder sections whose service now has an account into
        // live ones; with an account, marks that service's private sections. A refresh is
        // triggered only if some section changed.
        boolean didAdd = false;
        for (Section section : sections) {
            if (account == null) {
                if (section.tocSection.isPlaceHolder) {
                    if (hasAccountForService(section.tocSection.service)) {
                        section.setPlaceHolder(false);
                        section.needsRefresh = true;
                        didAdd = true;
                    }
                }
            } else if (section.tocSection._private && section.tocSection.service.equals(account.getService())) {
                section.needsRefresh = true;
                didAdd = true;
            }
        }
        if (didAdd) {
            flipboardManager.triggerRefresh(false);
        }
    }

    /* package */ final void syncUserState(UserState userState) {
        // A state with no state object is rejected before anything else; every rejection below is
        // reported as an unwanted performance event and leaves local data as it was.
        if (userState.state == null) {
            FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "invalid_state_in_syncUserState_pre");
            return;
        }
        final int currentRevision = getRevision();

        int serverRevision = userState.getRevision();
        // Same revision means nothing to adopt, but placeholders may now have accounts to use.
        if (serverRevision == currentRevision) {
            updateSectionsForAccount(null);
            return;
        }

        // For example, an unmodified server state at revision 3 against local revision 5 only sets
        // the local revision to 3 and returns.
        if (userState.state.unmodified && userState.getRevision() < currentRevision) {
            FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "syncUserState_unmodified_but_different_revision");
            this.userState.state.revision = userState.state.revision; // Lets increase the revision so that we no longer hit this problem
            return;
        }

        // A state that lists no sections would empty the list, so it is refused.
        if (userState.state.data == null || userState.state.data.tocSections == null || userState.state.data.tocSections.isEmpty()) {
            FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "invalid_state_in_syncUserState_post");
            return;
        }

        this.userState = userState;
        syncNeededTime = 0;

        saveUserState();

        Set<String> remoteIds = new HashSet<>();
        for (TocSection tocSection : userState.state.data.tocSections) {
            remoteIds.add(tocSection.remoteid);
        }

        if (remoteIds.size() == 0) {
            // Do not nuke all sections on a user sync.
            log.warn("refusing to nuke all my sections on a user sync: %s", userState);
            return;
        }

        // Set so that the deletes and inserts below, which each call commitStateChange, do not
        // schedule pushes; finally clears it even if one of them throws.
        syncingSections = true;

        FlipboardManager manager = FlipboardManager.instance;
        try {
            // remove sections that have been deleted
            for (int i = sections.size() - 1; i >= 0; i--) {
                Section section = sections.get(i);
                if (!section.tocSection.isLibrarySection && !remoteIds.contains(section.tocSection.remoteid) && !remoteIds.contains(section.tocSection.remoteid)) {
                    deleteSection(section, false, false, null);
                }
            }

            // add/update sections accordingly
            boolean reorderSections = false;
            boolean updateDisplayAndSave = false;

            // Server sections take positions from 1 because cover stories holds 0.
            int pos = 1;
            for (TocSection sectionMeta : userState.state.data.tocSections) {
                Section section = new Section(sectionMeta);
                // insertSection returns the matching section already in the list instead of
                // adding, so identity with the new object tells whether it was new.
                Section existingSection = insertSection(section, -1, false, false, false, null);

                boolean newSection = existingSection == section;
                updateDisplayAndSave |= newSection;

                // A changed position is saved at once and means the list must be re-sorted below.
                if (existingSection.position != pos) {
                    existingSection.position = pos;
                    saveSection(existingSection);
                    reorderSections = true;
                }
                // A new section that needs a login with no account for it becomes a placeholder;
                // an existing placeholder whose account now exists becomes live and is refreshed.
                // Both checks pass the section's remoteid to hasAccountForService.
                if (newSection && manager.requiresLogin(existingSection.tocSection.remoteid) && !hasAccountForService(existingSection.tocSection.remoteid)) {
                    existingSection.setPlaceHolder(true);
                } else if (!newSection && existingSection.tocSection.isPlaceHolder && hasAccountForService(existingSection.tocSection.remoteid)) {
                    existingSection.setPlaceHolder(false);
                    existingSection.needsRefresh = true;
                    updateDisplayAndSave = true;
                } else if (newSection) {
                    existingSection.needsRefresh = true;
                }
                ++pos;
            }

            // A reorder sorts the list by the positions just set and sends the user itself as
            // payload; otherwise additions send null.
            if (reorderSections) {
                sortSections();
                notifyObservers(Message.SECTIONS_CHANGED, this);
            } else if (updateDisplayAndSave) {
                notifyObservers(Message.SECTIONS_CHANGED, null);
            }

            // New or reactivated sections start a refresh and a fetch of every section.
            if (updateDisplayAndSave) {
                manager.triggerRefresh(false);
                FlipboardManager.instance.fetchSections(sections);
            }

            manager.onUserStateLoaded(this);
        } finally {
            syncingSections = false;
        }
    }

    /**
     * Reads this uid's sections into sections or librarySections, keeps a single cover stories at
     * index 0, and deletes rows that should not survive: library sections older than a week and
     * private sections whose service has no account.
     */
    private void loadSections() {
        final List<Section> privateSections = new ArrayList<>();
        FlipboardManager manager = FlipboardManager.instance;
        // 600000 ms is ten minutes; when the last refresh is at least that old, every loaded
        // section is marked for refresh.
        final boolean needsRefresh = System.currentTimeMillis() - lastRefreshTime >= 600000;
        manager.executeDatabaseTask("sections", true, new DatabaseHandler() {
            @Override
            public final void execute() {
                query("SELECT descriptor,sectionId,title,service,image,tocItem,id,pos,remoteId,private,unreadRemoteId,metaData FROM sections WHERE uid = ?", uid);
                while (cursor.moveToNext()) {
                    final Section section = new Section(this);
                    // Only the first cover stories row is kept; later ones are skipped, and their
                    // rows are not deleted.
                    if (section.isCoverStories()) {
                        if (coverStories != null) {
                            continue;
                        }
                        coverStories = section;
                    } else if (!section.tocSection.isPlaceHolder && section.tocSection._private) {
                        if (!hasAccountForService(section.tocSection.service)) {
                            privateSections.add(section);
                            continue;
                        }
                    }
                    if (section.tocSection.isLibrarySection) {
                        // 604800000 ms is seven days; an older library section is deleted instead
                        // of loaded. It still gets needsRefresh and the observer below.
                        if (System.currentTimeMillis() - section.tocSection.lastUpdated < 604800000L) {
                            librarySections.add(section);
                        } else {
                            FlipboardManager.instance.executeDatabaseTask("sections", true, new DatabaseHandler() {
                                @Override
                                public final void execute() {
                                    delete("id = ?", new String[]{String.valueOf(section.id)});
                                }
                            });
                        }
                    } else {
                        sections.add(section);
                    }
                    section.needsRefresh = needsRefresh;
                    section.registerObserver(sectionObserver);
                }
            }
        });

        if (coverStories == null) {
            // With none stored, a fresh cover stories is created and inserted from a background
            // thread. It is the coverStories instance, so insertSection places it at index 0.
            coverStories = new Section("auth/flipboard/coverstories", "Cover Stories", "", "", false);

            FlipboardManager.instance.runInBackground("User:loadSections", new Runnable() {
                @Override
                public void run() {
                    addSection(coverStories, false, true, null);
                }
            });

            coverStories.needsRefresh = true;
        }

        sortSections();
        // Sorting by stored positions can leave cover stories elsewhere; it is moved to the front
        // and positions renumbered 0, 1, 2 and so on in list order.
        if (coverStories.position != 0) {
            sections.remove(coverStories);
            sections.add(0, coverStories);
            int pos = 0;
            for (Section section : sections) {
                section.position = pos++;
            }
        }

        // Remove private sections whose account is missing.
        if (privateSections.size() > 0) {
            manager.runDatabaseTask("sections", new DatabaseHandler() {
                @Override
                public final void execute() {
                    for (Section section : privateSections) {
                        delete("id = ?", new String[] {String.valueOf(section.id)});
                    }
                }
            });
            // The deleted sections change what the server should hold, so the current state is
            // committed again.
            commitStateChange(null);
        }

        notifyObservers(Message.SECTIONS_CHANGED, this);
    }

    /* package */ final void sortSections() {
        // Sorts by ascending position into a fresh copy-on-write list; Arrays.sort on objects is
        // stable, so equal positions keep their order. Lists of 0 or 1 are left alone.
        if (sections.size() > 1) {
            Section[] directory = new Section[sections.size()];
            sections.toArray(directory);
            Arrays.sort(directory, new Comparator() {
                @Override
                public int compare(Object object1, Object object2) {
                    Section a1 = (Section) object1;
                    Section a2 = (Section) object2;
                    return a1.position - a2.position;
                }
            });
            sections = new CopyOnWriteArrayList<>(directory);
        }
    }

    public final void addTempSection(Section section) {
        tempSections.add(section);
    }

    public final void clearTempSections() {
        tempSections.clear();
    }

    /**
     * Deletes the first section that matches and inserts the new one at that index. With no match
     * pos ends at sections.size() and the new section is appended; a match at index 0 also
     * appends, since insertSection treats 0 as the end.
     */
    public final Section replaceSection(Section section, String source) {
        int pos = 0;
        Section existingSection = null;
        for (Iterator<Section> i = sections.iterator(); i.hasNext(); ++pos) {
            Section existing = i.next();
            if (existing.matches(section)) {
                existingSection = existing;
                break;
            }
        }

        if (existingSection != null) {
            deleteSection(existingSection, false, true, source);
        }

        return insertSection(section, pos, true, true, true, source);
    }

    public final Section addSection(Section section, boolean fromUserAction, boolean needsUiUpdate, String navFrom) {
        // Appends unless the section is cover stories, and returns the matching section already in
        // the list when there is one.
        return insertSection(section, -1, true, fromUserAction, needsUiUpdate, navFrom);
    }

    /**
     * For an author section, marks it followed and notifies at once, then sends a follow request
     * that restores the previous flag on failure. The section is subscribed in either case.
     */
    public final Section followSection(final Section section, final String source) {
        if (section != null && section.isAuthorSection()) {
            final boolean prevFollow = section.tocSection.isFollowingAuthor;
            // Without a userid no request is sent, yet the flag is still set locally below.
            if (section.tocSection.userid != null) {
                List<String> userIds = Collections.singletonList(section.tocSection.userid);
                FlapClient.getNetwork().follow(userIds, section.tocSection.service, null, new FollowUsageCallBack(userIds, section) {
                    @Override
                    public final void onFailure() {
                        section.tocSection.isFollowingAuthor = prevFollow;
                        User.this.notifyObservers(Message.FOLLOWING_CHANGED, section);
                    }

                    @Override
                    public final String getNavFrom() {
                        return source;
                    }
                });
            }
            section.tocSection.isFollowingAuthor = true;
            notifyObservers(Message.FOLLOWING_CHANGED, section);
        }
        return addSection(section, true, true, source);
    }

    /**
     * Returns the matching section already in sections without doing anything else. Otherwise it
     * adds the section inside a commit, writes a new row, caches it, registers the relogin
     * observer and announces it; updatePositions renumbers the list, and needsUiUpdate also starts
     * a fetch.
     */
    private Section insertSection(final Section section, final int pos, boolean updatePositions, final boolean fromUserAction, boolean needsUiUpdate, final String navFrom) {
        for (Iterator<Section> i = sections.iterator(); i.hasNext(); ) {
            Section existing = i.next();
            if (existing.matches(section)) {
                return existing;
            }
        }

        // The list edit runs inside the commit so it is in the pushed snapshot. The commit's
        // result is ignored, so the row below is written even when no sync follows.
        commitStateChange(new StateChanger() {
            @Override
            public final boolean changeState() {
                int addPos;
                // For example, cover stories goes to 0, pos 3 goes to 3, and pos -1 or 0 goes to
                // the end of the list.
                if (section == coverStories) {
                    addPos = 0;
                } else if (pos > 0) {
                    addPos = pos;
                } else {
                    addPos = sections.size();
                }

                // update the section lists
                if (section.tocSection.isLibrarySection) {
                    // Library sections get a position but no place in sections.
                    librarySections.add(section);
                } else {
                    sections.add(addPos, section);
                }
                section.position = addPos;
                return true;
            }
        });

        // Read before saving; items the section already holds are persisted after the row is
        // queued.
        boolean hasCover = section.items != null && section.items.size() > 0;

        this.flipboardManager.executeDatabaseTask("sections", true, new DatabaseHandler() {
            @Override
            public final void execute() {
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                values.put("pos", section.position);
                values.put("descriptor", JsonSerializationWrapper.toJson(section.tocSection));
                values.put("metaData", JsonSerializationWrapper.toJson(section.getMetaData()));

                // The row id returned by insert becomes the id later updates and deletes use. The
                // subscribe event is sent only for a user action whose row was written (id >= 0).
                section.id = insert(values);

                if (section.id >= 0) {
                    if (fromUserAction) {
                        UsageEvent.create(
                                UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.section).set(
                                UsageEvent.CommonEventData.section_id, section.tocSection.remoteid).set
                                (UsageEvent.CommonEventData.nav_from, navFrom).set(
                                UsageEvent.CommonEventData.type, section.tocSection.feedType).submit();
                    }
                }
            }
        });

        SectionDataCache.put(section);

        section.registerObserver(sectionObserver);

        notifyObservers(Message.SECTION_ADDED, section);
        if (updatePositions) {
            updateSectionPositions(sections, needsUiUpdate);
        } else if (needsUiUpdate) {
            notifyObservers(Message.SECTIONS_CHANGED, null);
        }

        if (hasCover) {
            section.persistItems(false);
        }

        // Cover stories and sections already loading are not fetched here.
        if (needsUiUpdate && !section.inProgress.get() && (!section.isCoverStories())) {
            FlipboardManager.instance.fetchSections(Collections.singletonList(section));
        }

        return section;
    }

    /**
     * Adds preselected choices, skipping as many as there are linked accounts; adds
     * login-requiring defaults as placeholders once two choices have been walked; then adds the
     * other defaults. For example, choices [A, B, C] all preselected with linkedAccountsCount 1: A
     * is skipped, B is added, the placeholders follow, then C.
     */
    public final void addFirstRunSections(ConfigFirstLaunch config, int linkedAccountsCount, String source) {
        List<FirstRunSection> defaultSections;
        // Outside tablet mode TopicPickerDefaultSections is used when present; otherwise
        // DefaultSections.
        if (!FlipboardApplication.instance.isTabletMode && config.TopicPickerDefaultSections != null) {
            defaultSections = config.TopicPickerDefaultSections;
        } else {
            defaultSections = config.DefaultSections;
        }
        int pos = 0;
        for (FirstRunSection section : config.SectionsToChooseFrom) {
            if (section.preselected) {
                if (linkedAccountsCount > 0) {
                    --linkedAccountsCount;
                } else {
                    Section gs = new Section(section, section.title);
                    addSection(gs, true, true, source);
                    gs.needsRefresh = true;
                }
            }
            pos++;
            // Placeholders are added only when there are at least two choices, preselected or not.
            if (pos == 2) {
                for (FirstRunSection fs : defaultSections) {
                    if (FlipboardManager.instance.requiresLogin(fs.remoteid)) {
                        Section placeholder = new Section(fs.remoteid, fs.title, fs.remoteid, null, false);
                        placeholder.setPlaceHolder(true);
                        addSection(placeholder, true, true, source);
                    }
                }
            }
        }
        for (FirstRunSection fs : defaultSections) {
            if (!FlipboardManager.instance.requiresLogin(fs.remoteid)) {
                Section section = new Section(fs, fs.title);
                addSection(section, true, true, source);
                section.needsRefresh = true;
            }
        }
    }

    /**
     * Clears the data cache, then removes sections from the end backward inside one commit. Each
     * removeSection starts its own nested commit on the same lock, and the outer commit
     * reschedules the push with the final list. deleteSection refuses cover stories, so it stays.
     */
    public final void removeAllSections() {
        SectionDataCache.clear();
        commitStateChange(new StateChanger() {
            @Override
            public final boolean changeState() {
                for (int i = sections.size() - 1; i >= 0; i--) {
                    removeSection(sections.get(i));
                }
                return true;
            }
        });
    }

    /**
     * Rewrites an existing row by section id with the descriptor, tocItem, position and metadata,
     * and writes null into the old per-field columns. A section whose id matches no row is not
     * inserted.
     */
    public final void saveSection(final Section section) {
        // updates an existing section in the database
        final long start = System.currentTimeMillis();
        flipboardManager.runDatabaseTask("sections", new DatabaseHandler() {
            @Override
            public final void execute() {
                ContentValues values = new ContentValues();
                values.put("descriptor", JsonSerializationWrapper.toJson(section.tocSection));

                values.put("tocItem", section.tocItem == null ? null : JsonSerializationWrapper.toJson(section.tocItem));
                values.put("pos", section.position);
                values.put("metaData", JsonSerializationWrapper.toJson(section.getMetaData()));
                // Cleared once serialised for this write, before the update itself runs.
                section.getMetaData().modified = false;

                // deprecated columns
                values.put("items", (byte[]) null);
                values.put("sectionId", (byte[]) null);
                values.put("title", (byte[]) null);
                values.put("service", (byte[]) null);
                values.put("image", (byte[]) null);
                values.put("remoteId", (byte[]) null);
                values.put("unreadRemoteId", (byte[]) null);
                values.put("private", (byte[]) null);
                values.put("unreadRemoteId", (byte[]) null);

                update(values, "id = ?", new String[]{String.valueOf(section.id)});
            }
        });
    }

    /**
     * Moves a section between list indexes through a commit on a background thread. With adjust,
     * non-negative indexes are shifted up by one to skip cover stories, so 0 becomes 1 and 2
     * becomes 3. Returns false only when either index ends up 0; true means the move was queued,
     * not that it happened.
     */
    public final boolean moveSection(int fromPosition, int toPosition, boolean adjust) {
        if (adjust) {
            if (fromPosition >= 0) {
                fromPosition++;
            }
            if (toPosition >= 0) {
                toPosition++;
            }
        }

        final int from = fromPosition;
        final int to = toPosition;

        if (from == 0 || to == 0) {
            return false;
        }

        FlipboardManager.instance.runInBackground("User:MoveSection", new Runnable() {
            @Override
            public void run() {
                commitStateChange(new StateChanger() {
                    @Override
                    public final boolean changeState() {
                        // Out-of-range indexes make the changer report no change. For example,
                        // with 5 sections, from 1 to 5 removes index 1 and, the list now holding
                        // 4, appends at index 4.
                        if (from < sections.size() && to <= sections.size()) {
                            Section section = sections.remove(from);
                            // a move to the very end (to equals the old size) lands last
                            sections.add(Math.min(to, sections.size()), section);
                            // Renumbers and re-sorts through a nested commit on the same lock.
                            updateSectionPositions(sections, true);
                            return true;
                        }
                        return false;
                    }
                });
            }
        });
        return true;
    }

    /**
     * Numbers the given list from 0 when it starts with cover stories, otherwise from 1, and
     * records sections whose position changed. For example, [cover, A at 2, B at 1] makes A 1 and
     * B 2. Changes are sorted, announced and written to the database a second later.
     */
    public final void updateSectionPositions(final List<Section> insertions, boolean fromUserAction) {
        if (insertions.size() == 0) {
            return;
        }

        final List<Section> sectionsEdited = new ArrayList<>();
        commitStateChange(new StateChanger() {
            @Override
            public final boolean changeState() {
                int newSortOrder = insertions.get(0).isCoverStories() ? 0 : 1;
                boolean sorted = false;
                for (Section section : insertions) {
                    if (section.position != newSortOrder) {
                        section.position = newSortOrder;
                        sectionsEdited.add(section);
                        sorted = true;
                    }
                    newSortOrder++;
                }
                if (sorted) {
                    sortSections();
                }
                // An unchanged order returns false, so the commit schedules no push.
                return sorted;
            }
        });

        if (sectionsEdited.size() > 0) {
            notifyObservers(Message.SECTIONS_CHANGED, null);

            // After a one second delay write the order to disk.
            flipboardManager.postDelayed(1000, new Runnable() {
                @Override
                public void run() {
                    flipboardManager.executeDatabaseTask("sections", true, new DatabaseHandler() {
                        @Override
                        public final void execute() {
                            for (Section section : sectionsEdited) {
                                ContentValues values = new ContentValues();
                                values.put("pos", section.position);
                                update(values, "id = ?", new String[] {String.valueOf(section.id)});
                            }
                        }
                    });
                }
            });
        } else if (fromUserAction) {
            notifyObservers(Message.SECTIONS_CHANGED, null);
        }
    }

    /**
     * Removes the section; for an author section it also clears the follow flag at once and sends
     * an unfollow that restores the prior flag on failure. Returns whether the section was in the
     * list.
     */
    public final boolean unfollowSection(final Section section, String source) {
        boolean didUnsubscribe = deleteSection(section, true, true, source);
        if (section.isAuthorSection()) {
            final boolean needStatus = section.isFollowing();
            List<String> userIds = Collections.singletonList(section.tocSection.userid);
            FlapClient.getNetwork().unfollow(userIds, "flipboard", null, new FlapCallback() {
                @Override
                public final void onSuccess() {
                }

                @Override
                public final void onFailure() {
                    section.tocSection.isFollowingAuthor = needStatus;
                    User.this.notifyObservers(Message.FOLLOWING_CHANGED, section);
                }
            });
            section.tocSection.isFollowingAuthor = false;
            notifyObservers(Message.FOLLOWING_CHANGED, section);
        }
        return didUnsubscribe;
    }

    public final boolean removeSection(Section section) {
        return deleteSection(section, true, true, null);
    }

    /**
     * Finds the section with findSection's "auth/" prefix toggle; false when nothing matches.
     */
    public final boolean removeSectionById(String remoteid) {
        Section section = findSection(remoteid);
        return section != null ? deleteSection(section, true, true, null) : false;
    }

    /**
     * Removes the section from sections inside a commit; when it was there, deletes its row and
     * cache entry, renumbers or just notifies, records that a section was removed, sets its id to
     * 0 and sends SECTION_REMOVED. Cover stories is never removed.
     */
    private boolean deleteSection(final Section section, final boolean updateUi, final boolean fromUserAction, final String navFrom) {
        if (section == coverStories) {
            return false;
        }

        // Whether the section was in the list: commitStateChange answers whether a sync follows,
        // which is false for a user without an account although the section went.
        final boolean[] found = new boolean[1];
        commitStateChange(new StateChanger() {
            @Override
            public final boolean changeState() {
                // Library sections are not in this list, so they are reported as not found.
                int index = sections.indexOf(section);
                if (index < 0) {
                    log.error("failed to find section for deleting: %s", section.tocSection.remoteid);
                    return false;
                }

                sections.remove(index);

                section.unregisterObserver(sectionObserver);

                if (fromUserAction) {
                    UsageEvent.create(UsageEvent.EventAction.unsubscribe, UsageEvent.EventCategory
                            .section).set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                            .set(UsageEvent.CommonEventData.partner_id, section.tocSection.partnerId).set(
                                    UsageEvent.CommonEventData.nav_from, navFrom).set(UsageEvent.CommonEventData.type, section.tocSection.feedType).submit();
                }

                found[0] = true;
                return true;
            }
        });

        if (found[0]) {
            flipboardManager.executeDatabaseTask("sections", true, new DatabaseHandler() {
                @Override
                public final void execute() {
                    delete("id = ?", new String[]{String.valueOf(section.id)});
                }
            });
            SectionDataCache.remove(section);
            if (updateUi) {
                updateSectionPositions(sections, true);
            } else {
                notifyObservers(Message.SECTIONS_CHANGED, null);

            }
            // Set on any removal, including the sync-driven ones from syncUserState;
            // hasRemovedSection reads it.
            FlipboardManager.instance.sharedPreferences.edit().putBoolean("user_has_removed_section", true).apply();
            section.id = 0;
            notifyObservers(Message.SECTION_REMOVED, section);
        }
        return found[0];
    }

    public final static boolean hasRemovedSection() {
        return FlipboardManager.instance.sharedPreferences.getBoolean("user_has_removed_section", false);
    }

    public static boolean isNotInLaunchActivity() {
        return !LaunchActivity.isFirstLaunch();
    }

    /**
     * Sends a mute usage event, builds a MutedAuthor from the item with the display name from
     * ItemDisplayUtil, mutes it for the section's remote id (null when section is null) and tells
     * observers.
     */
    public final void muteAuthor(FeedItem item, Section section) {
        UsageHelper.createItemEvent(UsageEvent.EventCategory.social, UsageEvent.EventAction.mute, section, item, null).submit();
        UserState.MutedAuthor mutedAuthor = new UserState.MutedAuthor();
        mutedAuthor.authorID = item.userid;
        mutedAuthor.authorUsername = item.authorUsername;
        mutedAuthor.authorDisplayName = ItemDisplayUtil.getAuthorDisplayName(item);
        mutedAuthor.serviceName = item.service;
        String sectionId = section != null ? section.tocSection.remoteid : null;
        muteAuthors(Collections.singletonList(mutedAuthor), sectionId);
        notifyObservers(Message.MUTED_AUTHORS_CHANGED, null);
    }

    /**
     * The commit returns whatever UserState.muteAuthors reports, so a push happens only when an
     * author was newly muted.
     */
    public final void muteAuthors(final List<UserState.MutedAuthor> authors, final String sectionId) {
        commitStateChange(new StateChanger() {
            @Override
            public final boolean changeState() {
                boolean state = false;
                if (User.this.userState != null) {
                    state = User.this.userState.muteAuthors(authors, sectionId);
                } else {
                    Log.mainLog.warn("Can't mute user, currentState is null");
                }
                return state;
            }
        });
        // Section caches are invalidated even when nothing was newly muted. The bus message is
        // posted through the manager's post call; it puts a note in place of the author's stories
        // on the pages shown.
        clearSectionCaches();
        FlipboardManager.instance.post(new Runnable() {
            @Override
            public void run() {
                messageBus.post(new SectionFragment$SourceMuted(R.string.author_muted_message));
            }
        });
    }

    /**
     * Same flow as muteAuthors, except observers get MUTED_AUTHORS_CHANGED here instead of a bus
     * message being posted.
     */
    public final void unmuteAuthors(final List<UserState.MutedAuthor> authors, final String sectionId) {
        commitStateChange(new StateChanger() {
            @Override
            public final boolean changeState() {
                boolean state = false;
                if (User.this.userState != null) {
                    state = User.this.userState.unmuteAuthors(authors, sectionId);
                } else {
                    Log.mainLog.warn("Can't unmute user, currentState is null");
                }
                return state;
            }
        });
        clearSectionCaches();
        notifyObservers(Message.MUTED_AUTHORS_CHANGED, null);
    }

    /**
     * Checks if a FeedItem's author or domain has been muted.
     */
    public final boolean isItemMuted(FeedItem item, String sectionId) {
        // Status items are hidden when the preference is off, even without any user state.
        if (!showStatusUpdates && item.isStatus()) {
            return true;
        }

        if (userState == null) {
            return false;
        }

        if (isAuthorMutedForItem(item, sectionId)) {
            return true;
        }

        // The primary and original items are checked too when they are different objects from the
        // item.
        if (item.getPrimaryItem() != item) {
            if (isAuthorMutedForItem(item.getPrimaryItem(), sectionId)) {
                return true;
            }
        }
        if (item.getOriginal() != item) {
            if (isAuthorMutedForItem(item.getOriginal(), sectionId)) {
                return true;
            }
        }

        // Finally, a muted source domain hides the item; an item without a sourceDomain never
        // matches here.
        return item.sourceDomain != null && userState.state != null && userState.state.data != null && userState.state.data.mutedSourceDomains.contains(item.sourceDomain);

    }

    /**
     * Fills a pooled MutedAuthor as the lookup key and returns it to the pool afterwards. A URL
     * hidden through hideItemUrl also counts. Unlike muteAuthor, the display name comes straight
     * from the item's field.
     */
    private boolean isAuthorMutedForItem(FeedItem item, String sectionId) {
        boolean state;
        UserState.MutedAuthor mutedAuthor = muteAuthorBin.obtain(UserState.MutedAuthor.class, UserState.MutedAuthor.class);
        if (mutedAuthor == null) {
            mutedAuthor = new UserState.MutedAuthor();
        }
        mutedAuthor.authorID = item.userid;
        mutedAuthor.authorUsername = item.authorUsername;
        mutedAuthor.authorDisplayName = item.authorDisplayName;
        mutedAuthor.serviceName = item.service;
        state = userState.isAuthorMuted(mutedAuthor, sectionId) || (item.sourceURL != null && userState.isHiddenURL(item.sourceURL));
        muteAuthorBin.recycle(UserState.MutedAuthor.class, mutedAuthor);
        return state;
    }

    /**
     * Items without a sourceURL are ignored. The hidden message is posted inside the changer,
     * while lock is held, only when addHiddenURL reports a newly hidden URL.
     */
    public final void hideItemUrl(final FeedItem item) {
        final String itemUrl = item.sourceURL;
        if (itemUrl != null) {
            commitStateChange(new StateChanger() {
                @Override
                public final boolean changeState() {
                    boolean state;
                    if (userState != null) {
                        state = userState.addHiddenURL(itemUrl);
                    } else {
                        state = false;
                    }
                    if (state) {
                        messageBus.post(new SectionFragment$ItemHidden(item, R.string.toast_url_hidden));
                    }
                    return state;
                }
            });
        }
    }

    /**
     * Only sections are invalidated; tempSections and librarySections keep their items.
     */
    private void clearSectionCaches() {
        for (Section section : sections) {
            section.invalidateItems((Runnable) null);
        }
    }

    public final UserState copyUserState() {
        return new UserState(userState);
    }

    /**
     * Null while no state is loaded, even if accounts exist; otherwise the first subscription
     * service, in the manager's order, that has an account.
     */
    public final ConfigService getSubscriptionService() {
        if (userState != null) {
            for (ConfigService service : flipboardManager.subscriptionServices) {
                if (getAccountForService(service.id) != null) {
                    return service;
                }
            }
        }
        return null;
    }

    public final String getSubscriptionServiceId() {
        ConfigService service = getSubscriptionService();
        return service == null ? null : service.id;
    }

    /**
     * For a server-defined subscription service: no account or not subscribed gives
     * "needsSubscription", subscribed but not entitled gives "needsUpgrade", otherwise
     * "subscribed". Null for other services; getConfigService must find the service.
     */
    public final String getSubscriptionStatus(String accountService) {
        ConfigService service = FlipboardManager.instance.getConfigService(accountService);
        if (service.fromServer && service.isSubscriptionService) {
            Account account = getAccountForService(service.id);
            return account != null ? (account.isSubscribed() ? (account.isEntitled() ? "subscribed" : "needsUpgrade") : "needsSubscription") : "needsSubscription";
        }
        return null;
    }

    /**
     * Entitled wins over subscribed, which wins over a plain account; no account gives
     * "unauthenticated".
     */
    public final String getEntitlementStatus(String accountService) {
        Account account = getAccountForService(accountService);
        return account != null ?
                (account.isEntitled() ? "entitled" : (account.isSubscribed() ? "subscribed" : "authenticated")) :
                "unauthenticated";
    }

    public final String getSubscriptionLevel(String accountService) {
        Account account = getAccountForService(accountService);
        // Null without an account for the service.
        return account != null ? account.userService.subscriptionLevel : null;
    }

    public final boolean hasNoSections() {
        // True only for a user without a uid whose list is empty or starts with cover stories; any
        // user with a uid gets false.
        return !isUidSet() && (sections.isEmpty() || sections.get(0).isCoverStories());
    }

    public final void clearItemsFromSections() {
        // clear the items of all sections
        List<FeedItem> emptyList = new ArrayList<FeedItem>(0);
        for (Section section : sections) {
            section.setTocItem((FeedItem) null);
            section.setItems(emptyList);
            SectionDataCache.remove(section);
        }
    }

    /**
     * Fetches only the first section, in list order, that has no tocItem, then stops.
     */
    public final void refreshFirstUnloadedSection() {
        for (Section section : sections) {
            if (section.tocItem == null) {
                section.fetchUpdate(true, (Callback) null, (Bundle) null);
                break;
            }
        }
    }

    public final List<Magazine> getMagazines() {
        // When not loaded and the uid is real, starts a fetch and returns an empty list at once;
        // MAGAZINES_CHANGED announces the result. With uid "0" and nothing loaded it returns null.
        if (magazines == null && hasValidUid()) {
            fetchMagazines();
            return Collections.emptyList();
        }
        return magazines;
    }

    public final List<Magazine> getAllMagazines() {
        // A new list each call: own magazines first, then contributor ones.
        List<Magazine> allMagazines = new ArrayList<Magazine>();
        if (magazines != null) {
            allMagazines.addAll(magazines);
        }
        if (contributorMagazines != null) {
            allMagazines.addAll(contributorMagazines);
        }
        return allMagazines;
    }

    public final void setMagazines(List<Magazine> magazines) {
        // A null argument keeps the current list.
        if (magazines != null) {
            this.magazines = magazines;
        }
    }

    public final void fetchMagazines() {
        // Atomic compare to see if we're in the middle of fetching magazines for our current user
        // If not, set it to working, otherwise we're probably in the middle of loading,
        // so wait for success
        if (hasValidUid() && pendingMagazineRequests.compareAndSet(0, 2)) {
            FlapClient.getNetwork().getUserMagazines(FlipboardManager.instance.user.uid, new retrofit.Callback<MagazineListResult>() {
                @Override
                public void success(MagazineListResult magazineViewListResult, Response response) {
                    magazines = magazineViewListResult.magazines;
                    // A null server list becomes an empty modifiable list, saved as no rows.
                    if (magazines == null) {
                        magazines = new ArrayList<Magazine>();
                    }
                    saveMagazines(magazines, false);
                    // Only the success that brings the count to 0 notifies; if the other request
                    // fails last, no message is sent.
                    if (pendingMagazineRequests.decrementAndGet() == 0) {
                        notifyObservers(Message.MAGAZINES_CHANGED, magazines);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    pendingMagazineRequests.decrementAndGet();
                }
            });
            FlapClient.getNetwork().getContributorMagazines(FlipboardManager.instance.user.uid, new retrofit.Callback<MagazineListResult>() {
                @Override
                public void success(MagazineListResult magazineViewListResult, Response response) {
                    contributorMagazines = magazineViewListResult.magazines;
                    if (contributorMagazines == null) {
                        // Unlike own magazines, a null here becomes an immutable empty list.
                        contributorMagazines = Collections.emptyList();
                    }
                    saveMagazines(contributorMagazines, true);
                    if (pendingMagazineRequests.decrementAndGet() == 0) {
                        notifyObservers(Message.MAGAZINES_CHANGED, magazines);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    pendingMagazineRequests.decrementAndGet();
                }
            });
        }
    }

    /**
     * Replaces this uid's stored magazines of one kind: deletes the rows whose contributor flag
     * matches, then inserts one row per magazine in list order. The constructor's load reads the
     * flag back with getLong("contributor") == 1.
     */
    public final void saveMagazines(final List<Magazine> magazines, final boolean contributor) {
        FlipboardManager.instance.runDatabaseTask("magazines", new DatabaseHandler() {
            @Override
            protected final void execute() {
                if (tableExists("magazines")) {
                    deleteRows("uid = ? AND contributor = ?", new String[]{uid, contributor ? "1" : "0"});
                    for (int i = 0; i < magazines.size(); i++) {
                        Magazine magazine = magazines.get(i);
                        ContentValues values = new ContentValues();
                        values.put("uid", uid);
                        values.put("contributor", contributor);
                        values.put("descriptor", JsonSerializationWrapper.toJson(magazine));
                        insert(values);
                    }
                } else {
                    log.error("Unable to save magazines because table doesn't exist");
                }
            }
        });
    }

    public final FLObject getPushNotificationSettings() {
        return userState == null ? null : userState.getPushNotificationSettings();
    }

    public final void setPushNotificationSettings(final FLObject settings) {
        // Goes through a commit so the new settings are pushed to the server.
        commitStateChange(new StateChanger() {
            @Override
            public final boolean changeState() {
                boolean state;
                if (userState == null) {
                    state = false;
                } else {
                    userState.setPushNotificationSettings(settings);
                    state = true;
                }
                return state;
            }
        });
    }

    public final boolean hasValidUid() {
        // Like isUidSet, but returns false instead of throwing for a null uid.
        return uid != null && !uid.equals("0");
    }

    public final void logSections() {
    }

    @Override
    public String toString() {
        return Format.format("User[uid=%s: %d sections, %d accounts]", uid, sections.size(), accounts.size());
    }

    public final String getAccountServiceNames() {
        // Comma-separated service names in the map's iteration order, such as "a, b"; an empty
        // string when there are no accounts.
        if (accounts == null || accounts.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<Account> it = accounts.values().iterator();
        while (it.hasNext()) {
            sb.append(it.next().getService());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Receives the result of pushing a user state to the server.
     */
    static class UserStateSyncObserver implements Flap$TypedResultObserver {
        final User user;
        /**
         * The snapshot that was pushed; on success it becomes the live state.
         */
        final UserState state;

        UserStateSyncObserver(User user, UserState state) {
            this.user = user;
            this.state = state;
        }

        @Override
        public void notifySuccess(Object object) {
            UserState userState = (UserState) object;
            // On success the pushed snapshot becomes the live state with the revision from the
            // reply, is saved, and success is reported.
            if (userState.success) {
                user.userState = state;
                user.userState.state.revision = userState.revision;

                user.saveUserState();
                user.setSyncStatus(Message.SYNC_SUCCEEDED);

                // Positions are reset to list indexes, cover stories at 0 and the rest from 1 in
                // list order; nothing is written to the database here.
                for (int i = user.sections.size() - 1; i >= 0; i--) {
                    Section section = user.sections.get(i);
                    if (section.position != i) {
                        section.position = i;
                    }
                }
            } else {
                // refresh data from the user info API
                user.refreshUserInfo(new Flap$TypedResultObserver() {
                    @Override
                    public void notifySuccess(Object object) {
                        // After a rejected push the status follows the user info refresh, whose
                        // observer hears success even for an empty reply.
                        user.setSyncStatus(Message.SYNC_SUCCEEDED);
                    }

                    @Override
                    public void notifyFailure(String errorMessage) {
                        user.setSyncStatus(Message.SYNC_FAILED);
                    }
                });
            }
        }

        @Override
        public void notifyFailure(String errorMessage) {
            // The timer cleared pendingUserState before a push it sent, so nothing is queued again
            // here; the snapshot is lost unless a later commit builds a new one.
            user.setSyncStatus(Message.SYNC_FAILED);
        }
    }
}

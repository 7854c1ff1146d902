/*
 * Holds one feed's state and drives its fetch cycle. fetchUpdate or loadMore starts a fetch, and
 * the update request streams data back through updateFromServer, setAuthorItem, setCoverItem and
 * addSidebarGroups. The fetch ends with finishFetch or failFetch, which clear inProgress, send an
 * end message to observers and run any queued fresh reload. Items live in memory and in a JSON
 * file under the app's files dir, read lazily on first access and rewritten after each finished
 * fetch. The methods here never edit the item list in place; each change swaps in a new list under
 * the section's lock, so a reader holding the old reference keeps a stable list.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.FlipboardApplication;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Commentary;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FirstRunSection;
import flipboard.model.SectionListItem;
import flipboard.model.SidebarGroup;
import flipboard.model.TocSection;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observable;
import flipboard.util.Callback;
import flipboard.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscriber;

/**
 * One feed the app can show: its descriptor (TocSection), the items fetched from the server, the
 * section's cover, sidebar and contributor data, and the fetch state. Observers hear about every
 * fetch through Section$Message values.
 */
public class Section extends Observable<Section, Section$Message, Object> {
    public static final Log log = Log.getLogger("section");
    /** Key of the muted-author list that applies to every section. */
    public static final String defaultSectionIdentifier = "*";
    /** Items asked for per page. */
    static final int PAGE_SIZE = 30;

    /**
     * Who can see a magazine.
     */
    public enum MagazineVisibility {
        publicMagazine,
        privateMagazine
    }

    public final TocSection tocSection;
    /**
     * Never null: every constructor creates one, or falls back to a new one when the stored blob
     * is missing or unreadable.
     */
    private final Section$Meta metadata;

    /** Row id in the sections table; negative until saved. */
    public long id = -1;
    public int position;
    /**
     * Null until a list is loaded, set or fetched, and again after invalidateItems; replaced as a
     * whole rather than edited.
     */
    public List<FeedItem> items;
    /** Items that arrived with the last fetch and are not yet shown. */
    public List<FeedItem> pendingItems;
    public boolean hasNewItems;
    public FeedItem coverItem;
    /** The item shown for this section in the table of contents. */
    public FeedItem tocItem;
    /** The section's own cover image item, as sent by the server. */
    public FeedItem sectionItem;
    /** The owner of a magazine, as sent by the server. */
    public FeedItem authorItem;
    public List<Commentary> contributors;
    public List<SidebarGroup> sidebarGroups;
    public FeedSectionLink feedSectionLink;
    /** How to show the section when it has no items, as the server says. */
    public String noContentDisplayStyle;
    /** Section header data from the server (logo, checkout url, profile link). */
    TocSection headerInfo;

    public boolean needsRefresh;
    public boolean needsCover;
    public boolean holdUpdates;
    public boolean autoMarkRead;
    public boolean compactAttribution;
    public boolean hasFollowButton = true;
    /** A section the app made up on the device; it is never fetched from the server. */
    public boolean isLocal;
    /** False for sections whose items are not stored on the device. */
    public boolean persistent = true;
    /** False for sections kept in the user's list but not shown as tiles. */
    public boolean visible = true;
    /** Not part of the user's section list (the notifications feed). */
    public boolean standalone;
    /** A fresh fetch asked for while another one ran; it runs when that one ends. */
    public Boolean pendingReload;
    /** The invite token of the link the section was opened from; its fetches ask for the invite. */
    public String inviteToken;
    /** How the last page of items was got: "fresh", "more" or "cache". */
    public String strategy;
    /** Elapsed-realtime of the last finished fetch, 0 when never fetched. */
    public long lastUpdated;
    public long lastViewed;
    /**
     * Set by tryStartFetch and cleared by finishFetch, failFetch, resetLoad and
     * setNeedsRefresh(false); compareAndSet lets only one caller start a fetch at a time.
     */
    public final AtomicBoolean inProgress = new AtomicBoolean();

    /**
     * Set when the descriptor or toc item changed; saveChanges writes the row and then clears it.
     */
    private boolean changed;
    /**
     * True once a stored or fetched list is in place; prepareItems reads the items file only while
     * this is false.
     */
    private boolean itemsLoaded;
    /** The items that invalidateItems dropped: cards still on screen find theirs here until a fetch ends. */
    private List<FeedItem> droppedItems;
    /**
     * Callback of the fetch now running; failFetch takes and clears it so it is called at most
     * once, and loadMore and a queued reload start with none.
     */
    private Callback<Object> failureCallback;

    public Section(TocSection tocSection) {
        this.tocSection = tocSection;
        this.metadata = new Section$Meta();
        // Reads lastViewed for the descriptor's remoteid; constructors that pass a new TocSection
        // fill it afterwards and some call init again.
        init();
    }

    public Section(String remoteid, String title, String service, String imageURL, boolean isPrivate) {
        this(new TocSection());
        tocSection.remoteid = remoteid;
        tocSection.title = title;
        tocSection.service = service;
        tocSection.imageURL = imageURL;
        tocSection._private = isPrivate;
        // Second init: the one reached through this(...) ran before remoteid was set, so it read
        // nothing.
        init();
    }

    public Section(FeedSectionLink link) {
        this(new TocSection());
        tocSection.remoteid = link.remoteid;
        tocSection.title = link.title;
        tocSection.feedType = link.feedType;
        tocSection.service = link.service != null ? link.service : "flipboard";
        tocSection.userid = link.userID;
        tocSection.isFollowingAuthor = link.isFollowingAuthor;
        feedSectionLink = link;
        init();
    }

    /**
     * A local section holding only the given item, so screens that look items up by section can
     * show it.
     */
    public Section(FeedItem item) {
        this(new TocSection());
        // The synthetic/ prefix makes isSynthetic and isSpecial true and canBeFollowed false.
        tocSection.remoteid = "synthetic/item/" + item.id;
        tocSection.title = item.title;
        tocSection.service = item.service;
        isLocal = true;
        persistent = false;
        // A mutable copy, so storeItems and removeItem can build new lists from it; itemsLoaded
        // keeps prepareItems from replacing it with a file read.
        items = new ArrayList<>(Collections.singletonList(item));
        itemsLoaded = true;
    }

    /**
     * A local section holding the children of a status item; the given item is the one opened.
     */
    public Section(FeedItem parent, FeedItem item) {
        this(new TocSection());
        tocSection.remoteid = "synthetic/item/" + item.id;
        tocSection.title = item.title;
        tocSection.service = item.service;
        isLocal = true;
        persistent = false;
        items = new ArrayList<>();
        // The opened item comes first, then the parent's other children in their order, skipped by
        // identity: children [a, b, c] with b opened give [b, a, c].
        items.add(item);
        if (parent.items != null) {
            for (FeedItem child : parent.items) {
                if (child != item) {
                    items.add(child);
                }
            }
        }
        itemsLoaded = true;
    }

    public Section(ConfigSection configSection) {
        this(configSection.remoteid, configSection.title, configSection.service, configSection.imageURL, configSection._private);
        tocSection.feedType = configSection.feedType;
        tocSection.magazineTarget = configSection.magazineTarget;
    }

    public Section(FirstRunSection firstRunSection, String title) {
        this(firstRunSection.remoteid, title, firstRunSection.service, firstRunSection.imageURL, firstRunSection._private);
        tocSection.feedType = firstRunSection.feedType;
    }

    /**
     * The user's own profile section for the account.
     */
    public Section(Account account) {
        this("flipboard/user%2F" + account.userService.userid, account.getName(), account.getService(), account.userService.getProfileImage(), false);
        tocSection.userid = account.userService.userid;
        tocSection.feedType = "profile";
    }

    /**
     * Reads a row of the sections table (see User.loadSections for the columns).
     */
    public Section(DatabaseHandler handler) {
        byte[] descriptor = handler.getBlob("descriptor");
        // The descriptor JSON wins when present; a missing blob or a null parse result falls
        // through to the per-column layout below.
        TocSection toc = descriptor != null ? JsonSerializationWrapper.fromJson(descriptor, TocSection.class) : null;
        if (toc == null) {
            // rows from before the descriptor column keep the fields in their own columns
            toc = new TocSection();
            toc.remoteid = handler.getString("remoteId");
            toc.title = handler.getString("title");
            toc.service = handler.getString("service");
            toc.imageURL = handler.getString("image");
            toc._private = handler.getInt("private") != 0;
            toc.unreadRemoteid = handler.getString("unreadRemoteId");
        }
        this.tocSection = toc;
        byte[] meta = handler.getBlob("metaData");
        Section$Meta loadedMeta = meta != null ? JsonSerializationWrapper.fromJson(meta, Section$Meta.class) : null;
        // A missing or unparsable metaData blob leaves default settings, so metadata is never
        // null.
        this.metadata = loadedMeta != null ? loadedMeta : new Section$Meta();
        byte[] tocItemBytes = handler.getBlob("tocItem");
        if (tocItemBytes != null) {
            tocItem = JsonSerializationWrapper.fromJson(tocItemBytes, FeedItem.class);
        }
        // With a row id of 0 or more, saveChanges can write the section back; sections built by
        // other constructors keep -1 and are never written by it.
        id = handler.getLong("id");
        position = handler.getInt("pos");
        init();
    }

    public static Section fromListItem(ContentDrawerListItem item) {
        // The item must be a SectionListItem; any other type makes this cast throw
        // ClassCastException.
        SectionListItem listItem = (SectionListItem) item;
        Section section = new Section(String.valueOf(listItem.remoteid), listItem.getTitle(), listItem.service, null, false);
        section.tocSection.magazineTarget = listItem.magazineTarget;
        section.tocSection.userid = listItem.userid;
        return section;
    }

    private void init() {
        if (tocSection.remoteid != null) {
            // Without a stored value lastViewed stays 0, which showsBadge treats as never viewed,
            // so no item gets a badge.
            lastViewed = FlipboardManager.instance.prefs.getLong("last_viewed_" + tocSection.remoteid, 0);
        }
    }

    // ---- identity ----

    public final String getSectionId() {
        return tocSection.remoteid;
    }

    public final String getTitle() {
        // Falls back to the title from the server's header data; null when neither has one.
        if (tocSection.title != null) {
            return tocSection.title;
        }
        return headerInfo != null ? headerInfo.title : null;
    }

    public final Section$Meta getMetaData() {
        return metadata;
    }

    public final TocSection getHeaderInfo() {
        return headerInfo;
    }

    public final boolean matchesId(String remoteid) {
        // Also matches the section's unread-feed id, so a lookup by either id finds it; a null id
        // never matches.
        return remoteid != null && (remoteid.equals(tocSection.remoteid) || remoteid.equals(tocSection.unreadRemoteid));
    }

    public final boolean matches(Section other) {
        return other != null && matchesId(other.tocSection.remoteid);
    }

    public final boolean matchesLink(FeedSectionLink link) {
        return link != null && matchesId(link.remoteid);
    }

    public final boolean isCoverStories() {
        return "auth/flipboard/coverstories".equals(tocSection.remoteid);
    }

    public final boolean isSynthetic() {
        return tocSection.remoteid != null && tocSection.remoteid.startsWith("synthetic/");
    }

    public final boolean isMagazine() {
        return "magazine".equals(tocSection.feedType) || tocSection.magazineTarget != null;
    }

    public final boolean isMyMagazine() {
        User user = FlipboardManager.instance.user;
        return isMagazine() && user != null && isOwnedBy(user);
    }

    public final boolean isOwnedBy(User user) {
        return user.uid != null && user.uid.equals(tocSection.userid);
    }

    public final boolean isProfileSection() {
        return "profile".equals(tocSection.feedType);
    }

    public final boolean isOwnProfile() {
        User user = FlipboardManager.instance.user;
        return isProfileSection() && user != null && isOwnedBy(user);
    }

    public final boolean isAuthorSection() {
        return isProfileSection() || "user".equals(tocSection.feedType);
    }

    public final boolean isTopic() {
        return "topic".equals(tocSection.feedType);
    }

    public final boolean isSpecial() {
        return isCoverStories() || isSynthetic();
    }

    public final boolean isTabbed() {
        // Cover stories and every id under auth/flipboard/flirt/ show as tabbed sections.
        return isCoverStories() || tocSection.remoteid != null && tocSection.remoteid.startsWith("auth/flipboard/flirt/");
    }

    public final boolean isTopLevel() {
        return !tocSection.isLibrarySection && !isLocal;
    }

    public final boolean isLargeSection() {
        return isCoverStories() || "large".equals(tocSection.brick);
    }

    public final boolean isHiddenFromTiles() {
        return !visible;
    }

    public final boolean isAuthorBlocked() {
        return tocSection.isBlockingAuthor;
    }

    public final boolean hasFlag(String flag) {
        // False until a fetch has brought header data, since headerInfo is null before that.
        return headerInfo != null && headerInfo.flags != null && headerInfo.flags.contains(flag);
    }

    public final boolean hasCustomHeader() {
        return headerInfo != null && (headerInfo.mastheadLogoLight != null || headerInfo.mastheadLogoDark != null);
    }

    /**
     * Emits whether the section has subsections (sidebar groups) to offer.
     */
    public final rx.Observable<Boolean> getSubsectionsAvailable() {
        List<SidebarGroup> groups = sidebarGroups;
        // Reflects sidebarGroups only at the moment of the call; groups added later do not reach
        // this observable.
        return rx.Observable.just(groups != null && !groups.isEmpty());
    }

    public final boolean isFollowedBy(User user) {
        // Author and profile sections use the server's follow flag; other sections count as
        // followed when the user's section list holds one with a matching id, and a null user
        // means not followed.
        if (isAuthorSection()) {
            return tocSection.isFollowingAuthor;
        }
        if (user != null) {
            for (Section section : user.sections) {
                if (section.matches(this)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isFollowing() {
        return isFollowedBy(FlipboardManager.instance.user);
    }

    public final boolean canBeFollowed() {
        return !isLocal && !isSynthetic() && !isCoverStories() && !standalone;
    }

    public final boolean canSubscribe() {
        return canBeFollowed() && !isFollowing();
    }

    public final void setPlaceHolder(boolean placeHolder) {
        tocSection.isPlaceHolder = placeHolder;
    }

    /**
     * false marks the section as up to date, which also ends a fetch begun with tryStartFetch.
     */
    public final void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
        if (!needsRefresh) {
            inProgress.set(false);
        }
    }

    public final void setChanged(boolean changed) {
        this.changed = changed;
    }

    public final String getDensityOverride() {
        return metadata.densityOverride;
    }

    /**
     * The density the section shows items with: the override, else the user's default.
     */
    public final String getDensity() {
        String override = getDensityOverride();
        // A section without an override follows the user's preference, which itself defaults to
        // normal.
        return override != null ? override : FlipboardManager.instance.prefs.getString("pref_key_item_density", "normal");
    }

    public final Intent buildIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, SectionTabletActivity.class);
        // The activity finds the section by this id; extras are added after it, so an extras key
        // sid would replace it.
        intent.putExtra("sid", tocSection.remoteid);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    // ---- items ----

    public final List<FeedItem> getItems() {
        // Callers read the list directly (size, addAll), so it is loaded from the device first.
        prepareItems();
        return items;
    }

    public final void setItems(List<FeedItem> items) {
        // A null list marks the section unloaded again, so the next prepareItems reads the file.
        this.items = items;
        itemsLoaded = items != null;
        changed = true;
    }

    public final void setTocItem(FeedItem item) {
        tocItem = item;
        changed = true;
    }

    public final boolean isLoaded() {
        return itemsLoaded;
    }

    public final boolean hasItems() {
        List<FeedItem> list = items;
        return list != null && !list.isEmpty();
    }

    /**
     * A profile whose header data arrived; its header page is built from that data.
     */
    public final boolean hasGroupedItems() {
        return isProfileSection() && sectionItem != null;
    }

    public final List<FeedItem> getPendingItems() {
        List<FeedItem> list = pendingItems;
        // Never null; with nothing pending the result is an immutable empty list.
        return list != null ? list : Collections.<FeedItem>emptyList();
    }

    public final boolean hasCover() {
        return coverItem != null;
    }

    public final boolean hasCoverPage() {
        // A cover that is still awaited (needsCover) counts as a cover page too.
        return hasCover() || needsCover;
    }

    public final boolean hasUserCover() {
        return coverItem != null && coverItem.isSectionCover();
    }

    public final boolean isEndOfFeed() {
        return metadata.endOfFeed;
    }

    public final FeedItem findItemById(String id) {
        if (id == null) {
            return null;
        }
        // Looks in the current items first, then in the dropped ones, then at the cover item; the
        // first match wins.
        FeedItem found = searchItems(items, id);
        if (found == null) {
            found = searchItems(droppedItems, id);
        }
        if (found == null && coverItem != null && id.equals(coverItem.id)) {
            found = coverItem;
        }
        return found;
    }

    /**
     * Searches the items and the items inside them (albums, statuses).
     */
    private static FeedItem searchItems(List<FeedItem> list, String id) {
        if (list != null) {
            for (FeedItem item : list) {
                if (id.equals(item.id)) {
                    return item;
                }
                FeedItem inner = searchItems(item.items, id);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * Whether the item is hidden for the user (muted author or hidden url).
     */
    public final boolean isHidden(FeedItem item) {
        User user = FlipboardManager.instance.user;
        return user != null && user.isItemMuted(item, tocSection.remoteid);
    }

    /**
     * The unread badge shows on items that arrived after the user last looked at the section.
     */
    public final boolean showsBadge(FeedItem item) {
        // dateCreated is multiplied by 1000 to compare with lastViewed, so it is read as seconds
        // and lastViewed as milliseconds: dateCreated 1000 becomes 1,000,000, which beats
        // lastViewed 999,999 and shows a badge.
        return lastViewed > 0 && item.dateCreated * 1000 > lastViewed && !isCoverStories();
    }

    /**
     * Makes sure the item list exists before a screen reads it: loads the stored items once.
     */
    public final void prepareItems() {
        // Checked without the lock; loadItems checks again under it, so two callers racing here
        // load the list only once.
        if (!itemsLoaded) {
            loadItems();
        }
    }

    /**
     * Loads the items stored on the device (see persistItems).
     */
    private void loadItems() {
        // The file is read outside the lock so a slow read blocks no other section method; if
        // another thread finished a load meanwhile, this result is dropped below.
        List<FeedItem> stored = readStoredItems();
        synchronized (this) {
            if (!itemsLoaded) {
                // with nothing stored the items held so far stay (or the list is empty), and the
                // section still counts as not loaded until a fetch ends
                items = stored != null ? stored : (items != null ? items : new ArrayList<FeedItem>());
                itemsLoaded = stored != null;
                // The strategy becomes cache even when nothing was stored.
                strategy = "cache";
            }
        }
    }

    /**
     * Keeps extra items (such as ads placed in the section) so they can be found by id; they are
     * not written to the device.
     */
    public final void storeItems(List<FeedItem> newItems) {
        synchronized (this) {
            // The new items go into a copy, so a reader holding the previous list never sees it
            // grow.
            List<FeedItem> list = items != null ? new ArrayList<>(items) : new ArrayList<FeedItem>();
            list.addAll(newItems);
            items = list;
        }
    }

    /**
     * Drops the items held for this section and their stored copy, so the next look fetches
     * them again; until a fetch ends, the dropped items can still be found by id.
     */
    public final void invalidateItems(final Runnable done) {
        synchronized (this) {
            if (itemsLoaded) {
                // Only a list that counted as loaded is kept for lookups.
                droppedItems = items;
            }
            items = null;
            pendingItems = null;
            itemsLoaded = false;
            coverItem = null;
            lastUpdated = 0;
            // Clearing the paging state lets the next fetch start from the newest items.
            metadata.pageKey = null;
            metadata.endOfFeed = false;
        }
        // The file is deleted on the calling thread before done is queued, so by the time done
        // runs the next prepareItems finds no stored copy.
        getItemsFile().delete();
        FlipboardManager.instance.runInBackground("Section:invalidateItems", new Runnable() {
            @Override
            public void run() {
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    public final void resetLoad() {
        // Drops a queued reload and the paging state and lets a new fetch start; the items
        // themselves stay.
        pendingReload = null;
        inProgress.set(false);
        metadata.pageKey = null;
        metadata.endOfFeed = false;
    }

    /**
     * Saves the item list to the device, in the background when async is set.
     */
    public final void persistItems(boolean async) {
        // Local and non-persistent sections never write a file.
        if (!persistent || isLocal) {
            return;
        }
        final List<FeedItem> snapshot;
        synchronized (this) {
            // The list is copied under the lock and written outside it, so the slow write holds no
            // lock.
            snapshot = items != null ? new ArrayList<>(items) : null;
        }
        // With no list, nothing is written and any stored file is left as it is.
        if (snapshot == null) {
            return;
        }
        Runnable write = new Runnable() {
            @Override
            public void run() {
                writeStoredItems(snapshot);
            }
        };
        if (async) {
            FlipboardManager.instance.runInBackground("Section:persistItems", write);
        } else {
            write.run();
        }
    }

    /**
     * Writes the row (descriptor, toc item, metadata) when something changed.
     */
    public final void saveChanges() {
        User user = FlipboardManager.instance.user;
        // Rows are written only for a section with a saved row and while a user exists, yet
        // changed is cleared in every case.
        if ((changed || metadata.modified) && user != null && id >= 0) {
            user.saveSection(this);
        }
        changed = false;
    }

    /**
     * Stores the items and then runs done (may be null) on a background thread.
     */
    public final void sync(final Runnable done) {
        FlipboardManager.instance.runInBackground("Section:sync", new Runnable() {
            @Override
            public void run() {
                // persistItems(false) writes on this background thread, so done runs only after
                // the file is written.
                persistItems(false);
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    /**
     * After a service asked for a new login, stored items of the section are no longer valid.
     */
    public final void prepareRelogin() {
        // Drops the items and their file, then marks the descriptor as a placeholder.
        invalidateItems(null);
        setPlaceHolder(true);
    }

    private File getItemsFile() {
        File dir = new File(FlipboardApplication.instance.getFilesDir(), "section_items");
        // The file name is the hex form of the remoteid's String hashCode, so a hash of 255 gives
        // ff.json; a null remoteid hashes the text null.
        return new File(dir, Integer.toHexString(String.valueOf(tocSection.remoteid).hashCode()) + ".json");
    }

    private List<FeedItem> readStoredItems() {
        File file = getItemsFile();
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file length; read may return fewer bytes than
                // asked, hence the loop, and end of stream stops it early.
                byte[] data = new byte[(int) file.length()];
                int offset = 0;
                while (offset < data.length) {
                    int read = in.read(data, offset, data.length - offset);
                    if (read < 0) {
                        break;
                    }
                    offset += read;
                }
                FeedItem[] stored = JsonSerializationWrapper.fromJson(data, FeedItem[].class);
                // Wrapped in an ArrayList because Arrays.asList alone returns a fixed-size list.
                return stored != null ? new ArrayList<>(Arrays.asList(stored)) : null;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A read failure counts as nothing stored, so loadItems leaves the section unloaded.
            log.error(e);
            return null;
        }
    }

    private void writeStoredItems(List<FeedItem> list) {
        File file = getItemsFile();
        // Creates the section_items directory on first write.
        file.getParentFile().mkdirs();
        // The JSON goes to a side file first and is moved over the items file only once fully
        // written; if the move fails a warning is logged and the old file stays.
        File temp = new File(file.getPath() + ".new");
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                out.write(JsonSerializationWrapper.toJson(list.toArray(new FeedItem[list.size()])).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (!temp.renameTo(file)) {
                log.warn("could not store items of %s", tocSection.remoteid);
            }
        } catch (IOException e) {
            log.error(e);
        }
    }

    // ---- fetching ----

    /**
     * Marks the section as fetching. Returns false when a fetch already runs.
     */
    public final boolean tryStartFetch(boolean notify) {
        // Only the caller that flips inProgress from false to true wins; every other caller gets
        // false until the flag is cleared.
        if (!inProgress.compareAndSet(false, true)) {
            return false;
        }
        if (notify) {
            notifyObservers(Section$Message.IN_PROGRESS, Boolean.TRUE);
        }
        return true;
    }

    /**
     * Fetches the newest items from the server. failureCallback (may be null) hears about a failed
     * fetch. Returns false when no fetch was started; while a fetch runs, a fresh one is queued to
     * run after it (true) and a non-fresh one is left to the running fetch (false).
     */
    public final boolean fetchUpdate(boolean fresh, Callback<Object> failureCallback, Bundle usageExtras) {
        if (isLocal) {
            // Local sections have no server feed, so observers get an END_UPDATE with no changes
            // at once.
            notifyObservers(Section$Message.END_UPDATE, endPayload(false, false));
            return false;
        }
        Flap$UpdateRequest request = FlipboardManager.instance.createUpdateRequest(FlipboardManager.instance.user, fresh);
        if (!request.add(this, null, usageExtras)) {
            // the running fetch tells the observers; a fresh reload asked for meanwhile runs after it
            if (fresh) {
                pendingReload = Boolean.TRUE;
                return true;
            }
            return false;
        }
        // Stored only once the section joined the request, so a rejected call never replaces the
        // callback of the running fetch.
        this.failureCallback = failureCallback;
        request.submit();
        return true;
    }

    /**
     * Fetches the next page of older items. Returns true when a fetch was started.
     */
    public final boolean loadMore(boolean userAction, String pageKey, Bundle usageExtras) {
        if (isLocal || isEndOfFeed()) {
            return false;
        }
        // An explicit key wins over the one the last fetch stored.
        String key = pageKey != null ? pageKey : metadata.pageKey;
        // Items but no key means there is no next page; with no items and no key the request is
        // added with a null key.
        if (key == null && hasItems()) {
            return false;
        }
        Flap$UpdateRequest request = FlipboardManager.instance.createUpdateRequest(FlipboardManager.instance.user, false);
        if (userAction) {
            // User-triggered loads get priority 2; other loads keep the request's default.
            request.priority = 2;
        }
        if (!request.add(this, key, usageExtras)) {
            return false;
        }
        this.failureCallback = null;
        request.submit();
        return true;
    }

    /**
     * Emits the stored items once they are read (an empty list when none are stored).
     */
    public final rx.Observable<List<FeedItem>> getItemsObservable() {
        return rx.Observable.create(new rx.Observable.OnSubscribe<List<FeedItem>>() {
            @Override
            public void call(Subscriber<? super List<FeedItem>> subscriber) {
                // Runs on the thread that subscribes, so a file read happens there unless the
                // caller moves the subscription.
                prepareItems();
                List<FeedItem> list = items;
                // Emits a copy, so a later change of the section's list does not affect what the
                // subscriber got.
                subscriber.onNext(list != null ? new ArrayList<>(list) : new ArrayList<FeedItem>());
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits once when no fetch of this section is running any more.
     */
    public final rx.Observable<Object> getMoreItems() {
        return rx.Observable.create(new rx.Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {
                // No fetch running: emits the section at once.
                if (!inProgress.get()) {
                    subscriber.onNext(Section.this);
                    subscriber.onCompleted();
                    return;
                }
                addObserver(new flipboard.toolbox.Observer<Section, Section$Message, Object>() {
                    @Override
                    public void update(Section section, Section$Message message, Object arg) {
                        // The observer removes itself on the first end message, so the subscriber
                        // gets exactly one section and completes.
                        if (message.isEndMessage) {
                            removeObserver(this);
                            subscriber.onNext(section);
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        });
    }

    public final rx.Observable<List<SidebarGroup>> getSidebarGroups() {
        List<SidebarGroup> groups = sidebarGroups;
        // A copy of the groups at call time, or an empty list when none arrived.
        return rx.Observable.just(groups != null ? new ArrayList<>(groups) : new ArrayList<SidebarGroup>());
    }

    // ---- called by Flap$UpdateRequest while a fetch streams in ----

    /**
     * The section's metadata item arrived (title, header, cover and the next page key).
     */
    final void updateFromServer(FeedItem metaItem) {
        if (metaItem.section != null) {
            headerInfo = metaItem.section;
            // a section made from a link learns its author's name here
            if (tocSection.authorDisplayName == null) {
                // Only fills a missing name; a name already set stays.
                tocSection.authorDisplayName = headerInfo.authorDisplayName;
            }
        }
        sectionItem = metaItem;
        // Contributors are compared by their toString text, and a missing previous list always
        // counts as changed; an identical text sends no notification.
        if (metaItem.contributors != null) {
            // only a changed list is told: a page build asks for the metadata again
            boolean changed = contributors == null || !metaItem.contributors.toString().equals(contributors.toString());
            contributors = metaItem.contributors;
            if (changed) {
                notifyObservers(Section$Message.CONTRIBUTORS_CHANGED, null);
            }
        }
        if (metaItem.invite != null) {
            notifyObservers(Section$Message.ACCEPT_INVITE, metaItem.invite);
        }
        // endOfFeed follows from the key: a null pageKey, or neverLoadMore even with a key, marks
        // the end, so loadMore then returns false.
        metadata.pageKey = metaItem.pageKey;
        metadata.endOfFeed = metaItem.neverLoadMore || metaItem.pageKey == null;
    }

    /**
     * The owner of the magazine or profile, as sent by the server.
     */
    final void setAuthorItem(FeedItem item) {
        authorItem = item;
    }

    final void setCoverItem(FeedItem item) {
        coverItem = item;
        notifyObservers(Section$Message.NEW_COVER_ITEM, item);
    }

    final void addSidebarGroups(List<SidebarGroup> groups) {
        // Each new group replaces any existing one on the same page before all new groups are
        // appended: [A, B] plus [B'] where B' is on B's page gives [A, B'].
        List<SidebarGroup> list = sidebarGroups != null ? new ArrayList<>(sidebarGroups) : new ArrayList<SidebarGroup>();
        for (SidebarGroup group : groups) {
            // a fetch of the newest items sends the groups again: the new copy replaces the old one
            for (Iterator<SidebarGroup> i = list.iterator(); i.hasNext(); ) {
                if (i.next().samePage(group)) {
                    i.remove();
                }
            }
        }
        list.addAll(groups);
        sidebarGroups = list;
        notifyObservers(Section$Message.NEW_SIDEBAR_DATA, groups);
    }

    /**
     * The stream of this section ended: the new items become the pending items, a fresh fetch
     * replaces the item list and a page of older items is appended to it.
     */
    final void finishFetch(List<FeedItem> received, boolean olderPage, boolean gotMetadata) {
        boolean refresh = !olderPage;
        synchronized (this) {
            if (!gotMetadata) {
                // without metadata there is no page key, so no older items can be asked for
                metadata.pageKey = null;
                metadata.endOfFeed = true;
            }
            List<FeedItem> list;
            // An older page is appended to the current list; a fresh fetch, or any page when no
            // list exists, replaces it: [a, b] plus older [c] gives [a, b, c], while fresh [x]
            // gives [x].
            if (olderPage && items != null) {
                list = new ArrayList<>(items);
                list.addAll(received);
            } else {
                list = new ArrayList<>(received);
            }
            items = list;
            itemsLoaded = true;
            // The fetch has ended, so items dropped by invalidateItems are no longer kept for
            // lookups.
            droppedItems = null;
            // pendingItems holds the received list itself, not a copy.
            pendingItems = received;
            hasNewItems = !received.isEmpty();
            strategy = olderPage ? "more" : "fresh";
            lastUpdated = SystemClock.elapsedRealtime();
            needsRefresh = false;
            // Marks metadata as modified, so the saveChanges below writes the row with the new
            // paging state.
            metadata.modified = true;
        }
        // Compared by identity: a first received item that is a different object becomes the toc
        // item even when it has the same id.
        boolean newTocItem = refresh && !received.isEmpty() && received.get(0) != tocItem;
        if (newTocItem) {
            tocItem = received.get(0);
            changed = true;
        }
        // Items are written in the background, while the row is written on this thread before
        // observers are told.
        persistItems(true);
        saveChanges();
        if (newTocItem) {
            notifyObservers(Section$Message.NEW_TOC_ITEM, null);
        }
        // inProgress is cleared before END_UPDATE, so observers reacting to it see the section as
        // idle, and a queued fresh reload starts only after they have heard.
        inProgress.set(false);
        notifyObservers(Section$Message.END_UPDATE, endPayload(!received.isEmpty(), refresh));
        runPendingReload();
    }

    /**
     * The fetch failed. A service that needs a new login gets RELOGIN with its id.
     */
    final void failFetch(String message, String reloginService) {
        // Cleared first so a new fetch can start; the callback is taken and nulled before
        // notifying, so it runs at most once.
        inProgress.set(false);
        Callback<Object> callback = failureCallback;
        failureCallback = null;
        if (reloginService != null) {
            notifyObservers(Section$Message.RELOGIN, reloginService);
        } else {
            notifyObservers(Section$Message.EXCEPTION, message);
        }
        if (callback != null) {
            // The callback receives the message for a relogin failure as well.
            callback.onResult(message);
        }
        runPendingReload();
    }

    private void runPendingReload() {
        Boolean reload = pendingReload;
        if (reload != null) {
            pendingReload = null;
            // Only fetchUpdate queues a reload, always as a fresh one, and it runs with no failure
            // callback or usage extras.
            fetchUpdate(reload.booleanValue(), null, null);
        }
    }

    /**
     * Payload of every END_UPDATE: whether items changed, whether this was a refresh, the
     * end-of-feed flag and how the items were got.
     */
    private flipboard.model.FLObject endPayload(boolean changes, boolean refresh) {
        flipboard.model.FLObject payload = new flipboard.model.FLObject();
        payload.put("changes", changes);
        payload.put("refresh", refresh);
        payload.put("EOF", isEndOfFeed());
        payload.put("strategy", strategy);
        return payload;
    }

    // ---- actions sent to the server for this section ----

    /**
     * Asks the server for this section's metadata again (title, header, contributors), without
     * items. The observer (may be null) hears when it is done.
     */
    public final void refreshMeta(Flap$TypedResultObserver observer) {
        if (isLocal) {
            return;
        }
        Flap$UpdateRequest request = FlipboardManager.instance.createUpdateRequest(FlipboardManager.instance.user, false);
        // Asks only for metadata, so no items come back and the item list is not replaced.
        request.metaOnly = true;
        request.observer = observer;
        request.addSection(this, null, null);
        request.submit();
    }

    /**
     * Reports the item as objectionable and takes it out of the section.
     */
    public final void reportItem(FeedItem item) {
        FlipboardManager.instance.flagItem(FlipboardManager.instance.user, this, item, null, "objectionable", null);
        // Removes the item locally right away, then sends END_UPDATE with changes and refresh set
        // so views rebuild without it.
        removeItem(item);
        notifyObservers(Section$Message.END_UPDATE, endPayload(true, true));
    }

    /**
     * Removes a contributor from the magazine; the contributor list changes once the server agrees.
     */
    public final void removeContributor(String magazineTarget, final Commentary contributor, final Flap$TypedResultObserver observer) {
        new Flap$RemoveContributorRequest(FlipboardManager.instance, FlipboardManager.instance.user).remove(magazineTarget, contributor.userid, new Flap$TypedResultObserver<flipboard.model.FLObject>() {
            @Override
            public void notifySuccess(flipboard.model.FLObject result) {
                synchronized (Section.this) {
                    List<Commentary> list = contributors != null ? new ArrayList<>(contributors) : new ArrayList<Commentary>();
                    // Removed by equals on a copy, so readers of the old list are unaffected;
                    // observers are told outside the lock.
                    list.remove(contributor);
                    contributors = list;
                }
                notifyObservers(Section$Message.CONTRIBUTORS_CHANGED, null);
                if (observer != null) {
                    observer.notifySuccess(result);
                }
            }

            @Override
            public void notifyFailure(String message) {
                if (observer != null) {
                    observer.notifyFailure(message);
                }
            }
        });
    }

    final synchronized void removeItem(FeedItem item) {
        // contains and remove use equals; being a synchronized method, this takes the same lock as
        // the synchronized(this) blocks above.
        if (items != null && items.contains(item)) {
            List<FeedItem> list = new ArrayList<>(items);
            list.remove(item);
            items = list;
            changed = true;
        }
    }

    @Override
    public String toString() {
        return "Section[" + tocSection.remoteid + ": " + getTitle() + "]";
    }
}

/*
 * Collects sections, sends one updateFeed call for all of them on a request thread and streams the
 * reply into the matching sections. addSection and add mark each section as fetching,
 * buildRequestUrl turns the list into the query, and execute reads the items one by one and hands
 * each to handleItem. When the stream ends, execute closes every remaining section's fetch with
 * finishFetch, or with failFetch on an I/O error. sectionInfos is the shared state: each entry
 * gathers its section's items and whether metadata arrived, and entries dropped at relogin are
 * removed so the final pass skips them. The request must be filled before submit, because execute
 * reads the list on another thread.
 */
package flipboard.service;

import android.os.Bundle;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.toolbox.Format;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

/**
 * Fetches items of one or more sections in one call:
 * GET {base}/v1/users/updateFeed/{uid}?sections=id1,id2&limit=N[&pageKey=K][&fresh=true][&inviteToken=T].
 * pageKey (the page of older items) is sent only when the request holds a single section; limit
 * 0 asks for the sections' metadata only. The reply is a stream of items, each naming its section
 * in sectionID. An item of type "metadata" carries the section's header (section), next page key
 * (pageKey, neverLoadMore), contributors and a pending invite (invite); "sectionCover" is the
 * section's cover item, "author" its owner, "sidebar" carries sidebar groups (groups), "relogin"
 * says the service (service) needs a new sign-in; all other items are the section's items,
 * newest first.
 */
public class Flap$UpdateRequest extends Flap$FlapRequest {
    /**
     * When true, the url carries fresh=true; when false, the pair is left out because its value is
     * null.
     */
    final boolean fresh;
    /**
     * Keeps insertion order, which becomes the order of ids in the sections parameter; each entry
     * collects its section's received items and gotMetadata flag while the reply streams in.
     */
    final List<Flap$SectionInfo> sectionInfos = new ArrayList<>();
    /** 0 is background work; 2 is a fetch the user waits for. */
    public int priority;
    /** Asks for the sections' metadata only, no items. */
    boolean metaOnly;
    /** Hears when the whole request is done (may be null). */
    Flap$TypedResultObserver observer;
    /** A section of the request was dropped at its relogin item; its later items go nowhere. */
    private boolean droppedAtRelogin;

    /**
     * Nothing is sent here; sections are added afterwards and submit queues the work.
     */
    Flap$UpdateRequest(Flap flap, User user, boolean fresh) {
        super(flap, user);
        this.fresh = fresh;
    }

    /**
     * Adds a section; pageKey names a page of older items (null for the newest). A section that
     * is being fetched already is left out.
     */
    public final Flap$UpdateRequest addSection(Section section, String pageKey, Bundle usageExtras) {
        add(section, pageKey, usageExtras);
        return this;
    }

    /**
     * Adds the section and marks it as fetching; false when it was not added.
     */
    final boolean add(Section section, String pageKey, Bundle usageExtras) {
        // Sections are compared by identity, so adding the same Section object twice leaves a
        // single entry and returns false.
        for (Flap$SectionInfo info : sectionInfos) {
            if (info.section == section) {
                return false;
            }
        }
        // The duplicate check runs first so a repeated add never calls tryStartFetch a second
        // time; metadata-only requests skip tryStartFetch entirely and later skip finishFetch, so
        // they never mark a section as fetching.
        if (!metaOnly && !section.tryStartFetch(true)) {
            return false;
        }
        sectionInfos.add(new Flap$SectionInfo(section, pageKey, usageExtras));
        return true;
    }

    @Override
    public final Flap$FlapRequest submit() {
        // A request with no sections, for example because every added section was already
        // fetching, returns without queuing anything, and its observer hears nothing.
        if (sectionInfos.isEmpty()) {
            return this;
        }
        return super.submit();
    }

    final String buildRequestUrl() {
        // A page key only makes sense for one section, so with two or more sections pageKey is
        // null and appendParams leaves the pair out; inviteToken follows the same rule.
        String pageKey = sectionInfos.size() == 1 ? sectionInfos.get(0).pageKey : null;
        return flap.buildUrl("/v1/users/updateFeed", user,
                "sections", Format.join(",", sectionInfos, new Flap$UpdateRequest$1(this)),
                "limit", metaOnly ? 0 : Section.PAGE_SIZE,
                "pageKey", pageKey,
                "fresh", fresh ? "true" : null,
                "inviteToken", sectionInfos.size() == 1 ? sectionInfos.get(0).section.inviteToken : null);
    }

    @Override
    protected final void execute() {
        // Pool threads are reused, so the old priority is saved here and restored in the finally
        // below. For example, priority 2 gives NORM_PRIORITY 5 + 2 = 7, capped at MAX_PRIORITY 10;
        // priority 0 leaves the thread unchanged.
        Thread thread = Thread.currentThread();
        int oldPriority = thread.getPriority();
        if (priority > 0) {
            thread.setPriority(Math.min(Thread.MAX_PRIORITY, Thread.NORM_PRIORITY + priority));
        }
        try {
            Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(buildRequestUrl()).build(), requestContext);
            // The body stream is opened before the status check so the inner finally closes it for
            // every response code. A 418 becomes the bare message "418", so failFetch and the
            // observer get only that code.
            InputStream in = NetworkManager.instance.wrapBodyStream(response);
            try {
                if (response.code() != 200) {
                    throw new IOException(response.code() == 418 ? "418" : "unexpected http response: " + response.code() + " " + response.message());
                }
                JsonIterator<FeedItem> iterator = JsonSerializationWrapper.iterate(in, FeedItem.class);
                while (iterator.hasNext()) {
                    FeedItem item = iterator.next();
                    // A RuntimeException from one item is logged and saved together with that
                    // item, and the loop goes on, so one bad item does not lose the rest of the
                    // stream.
                    try {
                        handleItem(item);
                    } catch (RuntimeException e) {
                        Flap.log.error(e);
                        ExceptionHandler.saveException(e, new Flap$UpdateRequest$4(this, item));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Sections dropped at relogin have already left sectionInfos, so only the sections
            // still pending are failed here, each with the same message.
            Flap.log.warn("update of %s failed: %s", Format.join(",", sectionInfos, new Flap$UpdateRequest$1(this)), e.getMessage());
            for (Flap$SectionInfo info : sectionInfos) {
                info.section.failFetch(e.getMessage(), null);
            }
            notifyFailure(observer, e.getMessage());
            return;
        } finally {
            thread.setPriority(oldPriority);
        }
        // Sections that got neither metadata nor items are only logged. They still reach
        // finishFetch with an empty list, which ends their fetching state.
        List<Section> withoutData = new ArrayList<>();
        for (Flap$SectionInfo info : sectionInfos) {
            if (!info.gotMetadata && info.received.isEmpty()) {
                withoutData.add(info.section);
            }
            if (!metaOnly) {
                // The second argument is true when a page of older items was asked for;
                // metadata-only requests skip this call because add never started a fetch for
                // them.
                info.section.finishFetch(info.received, info.pageKey != null, info.gotMetadata);
            }
        }
        if (!withoutData.isEmpty()) {
            Flap.log.warn("no data for sections %s", Format.join(",", withoutData, new Flap$UpdateRequest$2(this)));
        }
        if (observer != null) {
            // The success carries no value; the data has already gone into the sections.
            observer.notifySuccess(null);
        }
    }

    private Flap$SectionInfo findInfo(String sectionId) {
        for (Flap$SectionInfo info : sectionInfos) {
            if (info.section.matchesId(sectionId)) {
                return info;
            }
        }
        // a reply for a single section may leave sectionID out; the one left after another was
        // dropped at its relogin gets none of the dropped one's items
        return sectionInfos.size() == 1 && !droppedAtRelogin ? sectionInfos.get(0) : null;
    }

    private void handleItem(FeedItem item) {
        // An item whose sectionID matches no pending section, including one dropped at relogin, is
        // logged and dropped.
        Flap$SectionInfo info = findInfo(item.sectionID);
        if (info == null) {
            Flap.log.warn("item for unknown section %s", item.sectionID);
            return;
        }
        Section section = info.section;
        if ("metadata".equals(item.type)) {
            // Set for any metadata item, even one without a section header, so the section does
            // not count as having got no data.
            info.gotMetadata = true;
            if (item.section != null) {
                // Both branches apply the same Flap$UpdateRequest$3 change; for a section the user
                // follows, it goes through commitStateChange instead of being applied on the spot.
                if (user != null && section.isFollowedBy(user)) {
                    // subscribed sections also change the user's state, which is synced
                    user.commitStateChange(new Flap$UpdateRequest$3(this, section.tocSection, item, info));
                } else {
                    new Flap$UpdateRequest$3(this, section.tocSection, item, info).changeState();
                }
            }
            // Runs for every metadata item, with or without a section header.
            section.updateFromServer(item);
        } else if ("sectionCover".equals(item.type)) {
            section.setCoverItem(item);
        } else if ("author".equals(item.type)) {
            section.setAuthorItem(item);
        } else if ("sidebar".equals(item.type)) {
            if (item.groups != null) {
                section.addSidebarGroups(item.groups);
            }
        } else if ("relogin".equals(item.type)) {
            // The relogin section fails now and is removed, so the final pass neither finishes nor
            // fails it again; setting droppedAtRelogin stops findInfo from giving its later items
            // to the one section left.
            section.failFetch("relogin", item.service);
            sectionInfos.remove(info);
            droppedAtRelogin = true;
        } else if (!metaOnly) {
            // Plain items are collected in stream order, newest first; metadata-only requests
            // discard them.
            info.received.add(item);
        }
    }
}

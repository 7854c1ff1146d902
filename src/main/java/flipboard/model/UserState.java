/*
 * Wraps the server's state document and edits it in place. Before any write, data() creates the
 * state, the data and the section list if they are missing. Reads check each level for null and
 * answer false or null instead of creating anything. Mute lists are either global (sectionId null)
 * or per section, are reached through mutedList, and decide membership with MutedAuthor.equals.
 * The copy constructor prepares a snapshot with an empty section list for the caller to fill, and
 * the UserInfo constructor adopts the first state sent with that answer.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's state as the server keeps it: the sections in the table of contents, muted authors
 * and source domains, hidden items and a few settings, with a revision number that tells newer
 * from older. Also the server's answer to fetching or pushing that state.
 */
public class UserState extends JsonSerializable {

    public boolean success;
    public String errormessage;
    /** The revision the server gave a pushed state. */
    public int revision;
    public UserState$State state;
    /** The user's statistics as last reported by the user info call. */
    public FLObject statistics;

    public UserState() {
    }

    /**
     * A copy to be filled with the current sections and pushed; the other data is copied so the
     * original can go on being changed meanwhile.
     */
    public UserState(UserState other) {
        // A user whose state was never loaded (a fresh install) copies as an empty state.
        statistics = other != null ? other.statistics : null;
        // Always builds a new State, so changing the copy's revision or flags never touches the
        // original.
        state = new UserState$State();
        if (other != null && other.state != null) {
            // The revision and the unmodified flag are copied as they are; a missing state leaves
            // revision 0.
            state.revision = other.state.revision;
            state.unmodified = other.state.unmodified;
            if (other.state.data != null) {
                // Copies the data's containers; the elements stay shared, as UserState$Data
                // describes.
                state.data = new UserState$Data(other.state.data);
            }
        }
        if (state.data == null) {
            state.data = new UserState$Data();
        }
        // The section list is always replaced by an empty one, even when the original had
        // sections. Callers add the current sections with addSection.
        state.data.tocSections = new ArrayList<>();
    }

    /** The state the user info call came with. */
    public UserState(UserInfo userInfo) {
        success = userInfo.success;
        // Only the first state in the list is taken. With none, state stays null and revision
        // stays 0, so empty() reports true.
        if (userInfo.states != null && !userInfo.states.isEmpty()) {
            UserState sent = userInfo.states.get(0);
            // The state object is shared with userInfo, not copied.
            state = sent.state;
            revision = sent.revision;
        }
    }

    public int getRevision() {
        // Prefers the revision inside the state. The top-level revision is used only when no state
        // object exists.
        return state != null ? state.revision : revision;
    }

    /** A successful answer without a state: the server had nothing newer. */
    public boolean empty() {
        // An unmodified answer that carries no data also counts as empty.
        return state == null || state.data == null;
    }

    /** Whether the state lists sections the user follows. */
    public boolean hasSections() {
        return state != null && state.data != null && state.data.tocSections != null && !state.data.tocSections.isEmpty();
    }

    public void addSection(TocSection section) {
        // Goes through data(), so it also works on a UserState built with no state at all.
        data().tocSections.add(section);
    }

    public boolean isHiddenURL(String url) {
        // Uses List.contains, a linear scan with exact string matching.
        return state != null && state.data != null && state.data.hiddenURLs != null && state.data.hiddenURLs.contains(url);
    }

    /** Hides the item with this URL; false when it was hidden already. */
    public boolean addHiddenURL(String url) {
        UserState$Data data = data();
        if (data.hiddenURLs == null) {
            data.hiddenURLs = new ArrayList<>();
        }
        // Duplicates are refused, so this method never adds the same URL twice.
        if (data.hiddenURLs.contains(url)) {
            return false;
        }
        data.hiddenURLs.add(url);
        return true;
    }

    /**
     * Mutes the authors everywhere (sectionId null) or in one section. True when at least one was
     * not muted before.
     */
    public boolean muteAuthors(List<MutedAuthor> authors, String sectionId) {
        // With create true, the list and any missing map, data or state above it are built first,
        // so the loop always has a list to add to.
        List<MutedAuthor> muted = mutedList(sectionId, true);
        boolean changed = false;
        // A duplicate inside authors is added only once, because the second copy finds the first.
        for (MutedAuthor author : authors) {
            // contains uses MutedAuthor.equals. An author with the same id and service but a
            // different display name therefore counts as already muted.
            if (!muted.contains(author)) {
                muted.add(author);
                changed = true;
            }
        }
        return changed;
    }

    /** Unmutes the authors where they were muted. True when at least one was muted. */
    public boolean unmuteAuthors(List<MutedAuthor> authors, String sectionId) {
        // With create false, nothing is built for a missing state, map or list, and the answer is
        // then false.
        List<MutedAuthor> muted = mutedList(sectionId, false);
        // removeAll drops every entry equal to any given author and reports true if the list
        // changed.
        return muted != null && muted.removeAll(authors);
    }

    /** Whether the author is muted everywhere or in the given section. */
    public boolean isAuthorMuted(MutedAuthor author, String sectionId) {
        if (state == null || state.data == null) {
            return false;
        }
        // The global list is checked first; a global mute answers true whatever section is asked
        // about.
        if (state.data.mutedAuthors != null && state.data.mutedAuthors.contains(author)) {
            return true;
        }
        // mutedList with create false never builds state, so asking does not change the object.
        List<MutedAuthor> muted = sectionId != null ? mutedList(sectionId, false) : null;
        return muted != null && muted.contains(author);
    }

    public FLObject getPushNotificationSettings() {
        return state == null || state.data == null ? null : state.data.pushNotificationSettings;
    }

    public void setPushNotificationSettings(FLObject settings) {
        // Creates the missing state levels first; passing null clears the settings.
        data().pushNotificationSettings = settings;
    }

    public List<String> getSelectedShareServices() {
        return state == null || state.data == null ? null : state.data.selectedShareServices;
    }

    /**
     * Makes sure all three levels exist. Every write goes through here, which also replaces a null
     * tocSections with an empty list.
     */
    private UserState$Data data() {
        if (state == null) {
            state = new UserState$State();
        }
        if (state.data == null) {
            state.data = new UserState$Data();
        }
        if (state.data.tocSections == null) {
            state.data.tocSections = new ArrayList<>();
        }
        return state.data;
    }

    private List<MutedAuthor> mutedList(String sectionId, boolean create) {
        // A read (create false) never calls data(), so no levels are built; with no state or no
        // data the answer is null.
        UserState$Data data = create ? data() : state == null ? null : state.data;
        if (data == null) {
            return null;
        }
        if (sectionId == null) {
            // On a read, a missing global list is returned as null.
            if (data.mutedAuthors == null && create) {
                data.mutedAuthors = new ArrayList<>();
            }
            return data.mutedAuthors;
        }
        if (data.mutedAuthorsForSectionIdentifiers == null) {
            if (!create) {
                return null;
            }
            data.mutedAuthorsForSectionIdentifiers = new HashMap<>();
        }
        List<MutedAuthor> muted = data.mutedAuthorsForSectionIdentifiers.get(sectionId);
        if (muted == null && create) {
            muted = new ArrayList<>();
            // The new list is stored in the map before it is returned, so the caller's additions
            // end up in the state.
            data.mutedAuthorsForSectionIdentifiers.put(sectionId, muted);
        }
        return muted;
    }

    /**
     * An author muted by the user; one author is the same user id (or, without one, the same user
     * name, or without either the same display name) on the same service.
     */
    public static class MutedAuthor {

        public String authorID;
        public String authorUsername;
        public String authorDisplayName;
        public String serviceName;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof MutedAuthor)) {
                return false;
            }
            MutedAuthor other = (MutedAuthor) o;
            // The services must match first, with two nulls counting as equal. For example, the
            // same id on services "a" and "b" gives two different authors.
            if (!same(serviceName, other.serviceName)) {
                return false;
            }
            // If either side has an id, the ids alone decide. An id "1" and no id never match,
            // even when the user names are the same.
            if (authorID != null || other.authorID != null) {
                return same(authorID, other.authorID);
            }
            // Without ids, user names decide in the same way. Display names are used only when
            // both authors lack ids and user names.
            if (authorUsername != null || other.authorUsername != null) {
                return same(authorUsername, other.authorUsername);
            }
            return same(authorDisplayName, other.authorDisplayName);
        }

        @Override
        public int hashCode() {
            // Hashes the same field that equals compares, so equal authors hash alike. For
            // example, two authors with the same service and id both hash by that id.
            String key = authorID != null ? authorID : authorUsername != null ? authorUsername : authorDisplayName;
            return (serviceName == null ? 0 : serviceName.hashCode()) * 31 + (key == null ? 0 : key.hashCode());
        }

        private static boolean same(String a, String b) {
            // A null-aware string comparison in which two nulls are equal.
            return a == null ? b == null : a.equals(b);
        }
    }
}

/*
 * Holds the lists and settings inside a state revision. The copy constructor makes a new container
 * for each list and for the map, so a snapshot can be taken while the live lists keep changing.
 * Only the containers are new: the TocSection and MutedAuthor objects inside them are shared with
 * the original.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contents of the user's state.
 */
public class UserState$Data {

    public List<TocSection> tocSections;
    public List<UserState.MutedAuthor> mutedAuthors;
    public Map<String, List<UserState.MutedAuthor>> mutedAuthorsForSectionIdentifiers;
    /**
     * Starts empty rather than null, and the copy constructor keeps it non-null, unlike the other
     * lists.
     */
    public List<String> mutedSourceDomains = new ArrayList<>();
    public List<String> hiddenURLs;
    public List<String> flipboardCompanyFollowPromptBlacklist;
    public List<String> emailAddressesForBugReporting;
    public List<String> selectedShareServices;
    public String prominenceOverrideType;
    public FLObject pushNotificationSettings;

    public UserState$Data() {
    }

    /** A copy whose lists can be changed without touching the original's. */
    UserState$Data(UserState$Data other) {
        // A null list stays null in the copy.
        tocSections = copy(other.tocSections);
        mutedAuthors = copy(other.mutedAuthors);
        if (other.mutedAuthorsForSectionIdentifiers != null) {
            mutedAuthorsForSectionIdentifiers = new HashMap<>();
            // Each per-section list is copied as well, so muting within a section of the copy
            // leaves the original's list alone.
            for (Map.Entry<String, List<UserState.MutedAuthor>> e : other.mutedAuthorsForSectionIdentifiers.entrySet()) {
                mutedAuthorsForSectionIdentifiers.put(e.getKey(), copy(e.getValue()));
            }
        }
        mutedSourceDomains = other.mutedSourceDomains != null ? new ArrayList<>(other.mutedSourceDomains) : new ArrayList<String>();
        hiddenURLs = copy(other.hiddenURLs);
        flipboardCompanyFollowPromptBlacklist = copy(other.flipboardCompanyFollowPromptBlacklist);
        emailAddressesForBugReporting = copy(other.emailAddressesForBugReporting);
        selectedShareServices = copy(other.selectedShareServices);
        prominenceOverrideType = other.prominenceOverrideType;
        pushNotificationSettings = other.pushNotificationSettings != null ? new FLObject(other.pushNotificationSettings) : null;
    }

    /**
     * A shallow copy, meaning a new list holding the same elements; null in gives null out.
     */
    private static <T> List<T> copy(List<T> list) {
        return list != null ? new ArrayList<>(list) : null;
    }
}

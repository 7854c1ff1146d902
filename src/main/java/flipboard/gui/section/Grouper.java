/*
 * Builds the page groups of a section. createGroup picks a layout template for the next page from
 * the remaining feed items and the pages already built. The other factory methods wrap a single
 * real or synthetic item in the backup template. createGroup works on caller-owned state: it
 * removes each item it places from the items list and the chosen sidebar from rightRailItems. It
 * also reads groups to avoid repeating recent templates and to continue item numbering. The backup
 * template is looked up once and cached in a static field shared by all factory methods.
 */
package flipboard.gui.section;

import android.content.res.Configuration;

import flipboard.activities.FLPreferenceFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.FLAdManager$AdAsset;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Grouper {

    /**
     * Logger for template choice; its enabled flag gates the fit-score pass at the end of
     * createGroup.
     */
    public static final Log log = Log.getLogger("templates");
    private static SectionPageTemplate backupTemplate;

    /**
     * Returns null when items is empty, or when no template fits and either isSectionSwipe is
     * false or no items remain. groups must be in page order with the newest page last, because
     * recency is measured from its end.
     */
    public static Group createGroup(Section section, List<FeedItem> items, List<Group> groups, List<SidebarGroup> rightRailItems, int width, int height, boolean isSectionSwipe) {
        Group group = null;
        if (!items.isEmpty()) {
            boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // A template forced from preferences wins whenever it has no more slots than there are
            // items; this branch skips the numbering and the swipe fallback below.
            if (FLPreferenceFragment.forcedSectionTemplate != null && FLPreferenceFragment.forcedSectionTemplate.getNumberOfItems() <= items.size()) {
                group = new Group(section, FLPreferenceFragment.forcedSectionTemplate, items, null, isPortrait, width, height);
                Iterator<FeedItem> morphItems = group.items.iterator();
                while (morphItems.hasNext()) {
                    FeedItem morphItem = morphItems.next();
                    // A list-type item consumes the items in its referredByItems rather than
                    // itself.
                    if (morphItem.isType("list")) {
                        items.removeAll(morphItem.referredByItems);
                    } else {
                        items.remove(morphItem);
                    }
                }
            } else {
                // Enumerated sections put the remaining items on one fixed template. On tablets a
                // resource flag selects between two named templates; phones use the backup
                // template.
                if (section.tocSection.enumerated) {
                    SectionPageTemplate enumeratedSpt;
                    if (FlipboardApplication.instance.isTabletMode) {
                        if (FlipboardApplication.instance.getResources().getBoolean(R.bool.enumerated_list_template)) {
                            enumeratedSpt = FlipboardApplication.instance.findTemplate("NYTMostEmailed");
                        } else {
                            enumeratedSpt = FlipboardApplication.instance.findTemplate("Double team");
                        }
                    } else {
                        enumeratedSpt = getBackupTemplate();
                    }
                    group = new Group(section, enumeratedSpt, items, null, isPortrait, width, height);
                } else {
                    FeedItem item = items.get(0);
                    // An album with sub-items fills a page alone. An empty album is dropped from
                    // items, and since group stays null, the template search below runs on what
                    // remains.
                    if (item.isAlbum()) {
                        // albums use the backup template
                        if (item.items != null && !item.items.isEmpty()) {
                            group = new Group(section, getBackupTemplate(), item, Group$Type.REGULAR);
                        } else {
                            items.remove(item);
                        }
                    }

                    if (group == null) {
                        List<SectionPageTemplate> matchingMagazines = new ArrayList<>();
                        List<SectionPageTemplate> sectionFrontTemplates = FlipboardApplication.instance.matchingTemplates;
                        SidebarGroup rightRailGroup = null;

                        // isFlipmag is true when the section has no service or has one of two
                        // listed service names; on tablets it also drops the backup template from
                        // the candidates.
                        boolean isFlipmag = section.tocSection.service == null || section.tocSection.service.equals("nytimes") || section.tocSection.service.equals("ft");
                        boolean useHighestDensityTemplate = isFlipmag && FlipboardApplication.instance.isTabletMode;
                        for (SectionPageTemplate spt : sectionFrontTemplates) {
                            // Templates marked dontUseNormally are never candidates, and on the
                            // first page (groups empty) only templates allowed as a first page
                            // are.
                            if (!spt.dontUseNormally && (!groups.isEmpty() || spt.isAllowedAsFirstPage(isFlipmag))) {
                                if (!useHighestDensityTemplate || (spt != getBackupTemplate())) {
                                    matchingMagazines.add(spt);
                                }
                            }
                        }

                        boolean primaryAlwaysOnRightRail = false;
                        int size = groups.size();
                        // Picks the first sidebar that may appear on or before this page
                        // (pageIndex <= groups.size()), is shown inline, and has items or is an
                        // edu module. primaryAlwaysOnRightRail is overwritten for each such
                        // candidate, which is why the check after the loop also needs
                        // rightRailGroup to be non-null.
                        for (SidebarGroup rightRailItem : rightRailItems) {
                            if (rightRailGroup != null) {
                                // has been assigned; we're done here
                                break;
                            }
                            SidebarGroup$RenderHints rr = rightRailItem.getPageboxHints();
                            if (rr != null && rr.pageIndex <= size && rightRailItem.showInline) {
                                primaryAlwaysOnRightRail = SidebarGroup$RenderHints.EDU_MODULES.contains(rr.type);
                                if (rightRailItem.hasItems() || primaryAlwaysOnRightRail) {
                                    rightRailGroup = rightRailItem;
                                }
                            }
                        }
                        if (rightRailGroup != null && primaryAlwaysOnRightRail) {
                            // edu modules get their own page, even without items
                            group = new Group(section, rightRailGroup);
                        } else {
                            // Penalties are indexed by distance minus one, where distance 1 is the
                            // most recent page. The scoring loop stops when distance reaches the
                            // array length, so tablets look back four pages and phones three.
                            int[] layoutTypePenaltyForDistanceToSlot;
                            if (FlipboardApplication.instance.isTabletMode) {
                                layoutTypePenaltyForDistanceToSlot = new int[] { 500, 100, 120, 400, 10 };
                            } else {
                                layoutTypePenaltyForDistanceToSlot = new int[] { 50, 15, 5, 5 };
                            }
                            for (SectionPageTemplate potentialSpt : matchingMagazines) {
                                if (potentialSpt.getNumberOfItems() <= items.size()) {
                                    boolean hasConflict = false;
                                    // maxFrequency limits repeats: occurrences is capped at
                                    // groups.size() - 1, and the loop checks the most recent
                                    // occurrences - 1 pages. With 5 pages and occurrences 3, i
                                    // runs 4 and 3; with fewer than two pages nothing is checked.
                                    if (potentialSpt.maxFrequency > 0) {
                                        int occurrences = (int) Math.ceil(1 / potentialSpt.maxFrequency);
                                        occurrences = Math.min(occurrences, groups.size() - 1);
                                        checkInterval: for (int i = groups.size() - 1; i > groups.size() - occurrences; i--) {
                                            Group previousGroup = groups.get(i);
                                            if (previousGroup.template == potentialSpt) {
                                                hasConflict = true;
                                                break checkInterval;
                                            }
                                        }
                                    }

                                    if (hasConflict) {
                                        continue;
                                    }

                                    // Each candidate gets a fresh Group over the whole items list
                                    // plus the chosen sidebar. Its score is then reduced for every
                                    // layout type it shares with a recent page.
                                    Group potentialGroup = new Group(section, potentialSpt, items, rightRailGroup, isPortrait, width, height);
                                    for (int i = groups.size() - 1; i >= 0; i--) {
                                        Group previousGroup = groups.get(i);
                                        int distance = groups.size() - i;
                                        if (distance != layoutTypePenaltyForDistanceToSlot.length) {
                                            for (String potentialType : potentialSpt.types) {
                                                for (String previousType : previousGroup.template.types) {
                                                    if (potentialType.equals(previousType)) {
                                                        int distanceFrom = layoutTypePenaltyForDistanceToSlot[distance - 1];
                                                        // Integer division spreads the penalty over the
                                                        // candidate's types. On a tablet, a two-type
                                                        // template sharing one type with the previous page
                                                        // loses 500 / 2 = 250.
                                                        potentialGroup.score -= (distanceFrom / potentialSpt.types.size());
                                                    }
                                                }
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                    // The strict comparison keeps the earlier candidate on equal
                                    // scores, so the order of matchingMagazines breaks ties.
                                    if (group == null || group.score < potentialGroup.score) {
                                        group = potentialGroup;
                                    }
                                }
                            }
                        }

                        // The chosen sidebar is taken out of rightRailItems so later calls cannot
                        // pick it again.
                        rightRailItems.remove(rightRailGroup);
                    }
                }

                if (group != null) {
                    // continue numbering after the last numbered group
                    int i = groups.size() - 1;
                    int indexGroup = 0;
                    // Walks back to the nearest page with itemIndex above zero. That page covers
                    // itemIndex through itemIndex + items.size() - 1, so a page at 4 with 3 items
                    // gives the new group 7. With no numbered page, numbering starts at 1.
                    while (i >= 0 && (indexGroup == 0)) {
                        Group g = groups.get(i);
                        if (g.itemIndex > 0) {
                            int itemSize = g.items.size() > 0 ? g.items.size() - 1 : 0;
                            indexGroup = g.itemIndex + itemSize;
                        }
                        i--;
                    }
                    group.itemIndex = indexGroup + 1;
                }

                if (group == null && isSectionSwipe && !items.isEmpty()) {
                    // fall back to a single item on the backup template
                    FeedItem item = items.remove(0);
                    group = new Group(section, getBackupTemplate(), item, Group$Type.REGULAR);
                } else {
                    // Removes placed items from the caller's list, using the same list-type rule
                    // as the forced branch; the swipe fallback above has already removed its own
                    // item.
                    if ((group != null) && (group.items != null)) {
                        for (FeedItem morphItem : group.items) {
                            if (morphItem.isType("list")) {
                                items.removeAll(morphItem.referredByItems);
                            } else {
                                items.remove(morphItem);
                            }
                        }
                    }

                    // Diagnostic pass only: scores each placed item against its template area for
                    // the current orientation, using the full screen size. It needs the template
                    // to have at least as many areas as the group has items.
                    if (log.enabled) {
                        if (group != null) {

                            int areaWidth = AndroidUtil.getScreenWidth();
                            int areaHeight = AndroidUtil.getScreenHeight();

                            List<SectionPageTemplate.Area> areas = group.template.getAreas(isPortrait);
                            for (int i = 0; i < group.items.size(); i++) {
                                StringBuilder builder = new StringBuilder();
                                FeedItem renderedItem = group.items.get(i);
                                int fitScore = Group.computeFitScore(areaWidth, areaHeight, areas.get(i), section, renderedItem, isPortrait, builder);
                            }
                        }
                    }
                }
            }
        }
        return group;
    }

    /**
     * Caches the first non-null result of the lookup; a null result is looked up again on the next
     * call.
     */
    static SectionPageTemplate getBackupTemplate() {
        if (backupTemplate == null) {
            backupTemplate = FlipboardApplication.instance.findTemplate("Backup");
        }
        return backupTemplate;
    }

    /**
     * Each call makes a new synthetic item whose id ends with the current time in milliseconds, so
     * calls made in different milliseconds produce different ids.
     */
    public static Group createProfileCoverGroup(Section section) {
        FeedItem item = new FeedItem();
        item.type = "synthetic-client-profile-page";
        item.id = "synthetic-client-profile-page" + "_" + System.currentTimeMillis();
        return new Group(section, getBackupTemplate(), item, Group$Type.PROFILE_COVER);
    }

    /**
     * Builds a two-item page, a synthetic profile item followed by a synthetic summary item, on
     * the profile template instead of the backup template.
     */
    public static Group createProfileGroup(Section section, int width, int height) {
        FeedItem item = new FeedItem();
        item.type = "synthetic-client-profile-page";
        item.id = "synthetic-client-profile-page" + "_" + System.currentTimeMillis();
        List<FeedItem> items = new ArrayList<>(2);
        items.add(item);

        FeedItem item2 = new FeedItem();
        item2.type = "synthetic-client-profile-summary-item";
        item2.id = "synthetic-client-profile-summary-item" + "_" + System.currentTimeMillis();
        items.add(item2);

        boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        return new Group(section, FlipboardUtil.getProfileTemplate(), items, null, isPortrait, width, height);
    }

    public static Group createSectionCoverGroup(Section section, FeedItem item) {
        SectionPageTemplate spt = getBackupTemplate();
        return new Group(section, spt, item, Group$Type.SECTION_COVER);
    }

    public static Group$AdGroup createAdGroup(Section section, FeedItem item, FLAdManager$AdAsset adAsset) {
        SectionPageTemplate spt = getBackupTemplate();
        return new Group$AdGroup(section, spt, item, adAsset);
    }

    /**
     * The app cover item has a fixed id, and this is the only factory here that sets isCover.
     */
    static Group createAppCoverGroup(Section section) {
        FeedItem feedItem = new FeedItem();
        feedItem.type = "synthetic-client-app-cover";
        feedItem.id = "synthetic-client-app-cover";
        Group group = new Group(section, getBackupTemplate(), feedItem, Group$Type.APP_COVER);
        group.isCover = true;
        return group;
    }

    /**
     * Uses a fixed id, so the item of every refresh group has the same id.
     */
    public static Group createRefreshGroup(Section section) {
        FeedItem item = new FeedItem();
        item.type = "synthetic-action-refresh";
        item.id = "synthetic-action-refresh";
        return new Group(section, getBackupTemplate(), item, Group$Type.REFRESH);
    }
}

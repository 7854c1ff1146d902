/*
 * Holds the per-section state for one update. The section, its page key and its usage extras are
 * fixed; received starts empty and collects items as they arrive, and gotMetadata starts false.
 */
package flipboard.service;

import android.os.Bundle;

import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of an update request: the page asked for and the items received for it so far.
 */
class Flap$SectionInfo {
    final Section section;
    /** The page of older items to fetch, null for the newest items. */
    final String pageKey;
    final Bundle usageExtras;
    final List<FeedItem> received = new ArrayList<>();
    boolean gotMetadata;

    Flap$SectionInfo(Section section, String pageKey, Bundle usageExtras) {
        this.section = section;
        this.pageKey = pageKey;
        this.usageExtras = usageExtras;
    }
}

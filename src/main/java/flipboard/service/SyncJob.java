/*
 * Puts an observer on every section and then asks FlipboardManager to fetch them all. When a
 * section sends an end message, its observer removes itself. Only for END_UPDATE with items does
 * it hand each item to ItemUtil.downloadAction. The observers are added before fetchSections runs.
 */
package flipboard.service;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.toolbox.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches sections for reading offline: each section is refreshed, then the images of its items
 * are downloaded into the cache.
 */
public class SyncJob {
    final FlipboardActivity activity;
    final List<Section> sections;

    public SyncJob(FlipboardActivity activity, List<Section> sections) {
        this.activity = activity;
        // The list is copied, so later changes to the caller's list don't change which sections
        // are synced.
        this.sections = new ArrayList<>(sections);
    }

    public final void start() {
        FlipboardManager manager = FlipboardManager.instance;
        for (Section section : sections) {
            section.addObserver(new Observer<Section, Section$Message, Object>() {
                @Override
                public void update(Section sender, Section$Message message, Object arg) {
                    if (message.isEndMessage) {
                        sender.removeObserver(this);
                        if (message == Section$Message.END_UPDATE && sender.items != null) {
                            // The loop runs over a copy, so changes to the section's items during
                            // downloads don't disturb it.
                            for (FeedItem item : new ArrayList<>(sender.items)) {
                                ItemUtil.downloadAction.call(item);
                            }
                        }
                    }
                }
            });
        }
        manager.fetchSections(sections);
    }
}

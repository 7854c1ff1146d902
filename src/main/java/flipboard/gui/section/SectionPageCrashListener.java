/*
 * Builds the crash-report description for the item and view count mismatch that
 * SectionPage.applyItems reports: the page's items as JSON, followed by the number of items and
 * the number of item views.
 */
package flipboard.gui.section;

import flipboard.json.JsonSerializationWrapper;
import flipboard.service.FlCrashListener;

class SectionPageCrashListener extends FlCrashListener {
    final SectionPage page;

    SectionPageCrashListener(SectionPage page) {
        this.page = page;
    }

    @Override
    public final String getDescription() {
        return JsonSerializationWrapper.toJson(page.items) + "\n\nnumber of items = " + page.items.size() + "\n" +
                "number of subViews = " + page.itemViews.size();
    }
}

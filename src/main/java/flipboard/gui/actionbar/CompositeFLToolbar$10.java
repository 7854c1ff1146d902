package flipboard.gui.actionbar;

import flipboard.model.FeedSectionLink;

/**
 * Sets the section link and the source on the follow button, but only for toolbars that have one.
 */
public class CompositeFLToolbar$10 implements CompositeFLToolbar$ApplyFunc {
    final CompositeFLToolbar owner;

    final FeedSectionLink link;

    final String from;

    public CompositeFLToolbar$10(CompositeFLToolbar compositeFLToolbar, FeedSectionLink feedSectionLink, String str) {
        this.owner = compositeFLToolbar;
        this.link = feedSectionLink;
        this.from = str;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        FeedSectionLink link = this.link;
        String from = this.from;
        if (toolbar.hasFollowButton()) {
            toolbar.followButton.setSectionLink(link);
            toolbar.followButton.setFrom(from);
        }
    }
}

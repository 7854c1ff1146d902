/*
 * Section observer that turns section messages into main-thread tasks on the fragment. END_UPDATE
 * posts a tablet-only task. It then either posts a task with the update's "refresh" flag when
 * there are new items, or, with nothing new, dismisses the loading page, inserts the grouped page
 * if grouped items exist and posts a follow-up task. Any pending invite is consumed last.
 * ACCEPT_INVITE only stores the invite for the next END_UPDATE. The cover, sidebar and contributor
 * messages each post their own task.
 */
package flipboard.gui.section;

import flipboard.model.FLObject;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.Section$Message;
import flipboard.toolbox.Observer;

class SectionFragment$2 implements Observer {
    final SectionFragment this$0;

    SectionFragment$2(SectionFragment sectionFragment) {
        this.this$0 = sectionFragment;
    }

    @Override
    public final void update(Object obj, Object obj2, Object obj3) {
        Section$Message message = (Section$Message) obj2;
        SectionFragment fragment = this.this$0;
        if (message == Section$Message.END_UPDATE) {
            if (fragment.isTablet) {
                fragment.flipboardManager.postOnMainThread(new SectionFragment$4(fragment));
            }
            if (fragment.section.hasNewItems) {
                // For END_UPDATE with new items, the third argument must be an FLObject; its
                // "refresh" flag is read before the post.
                boolean z = ((FLObject) obj3).getBoolean("refresh");
                fragment.flipboardManager.postOnMainThread(new SectionFragment$5(fragment, z));
            } else {
                // While an invite is pending, the loading page stays up.
                if (fragment.invite == null && fragment.loadingPage != null) {
                    fragment.loadingPage.dismiss();
                }
                if (fragment.section.hasGroupedItems()) {
                    FlipboardManager.instance.postOnMainThread(new SectionFragment$11(fragment));
                }
                fragment.flipboardManager.postOnMainThread(new SectionFragment$6(fragment));
            }
            if (fragment.invite != null) {
                Invite invite = fragment.invite;
                // The field is cleared before posting, so a later END_UPDATE does not show the
                // same invite twice; the task gets the saved copy.
                fragment.invite = null;
                fragment.flipboardManager.postOnMainThread(new SectionFragment$7(fragment, invite));
            }
        } else if (message == Section$Message.NEW_COVER_ITEM) {
            fragment.flipboardManager.postOnMainThread(new SectionFragment$8(fragment));
        } else if (message == Section$Message.NEW_SIDEBAR_DATA) {
            fragment.flipboardManager.postOnMainThread(new SectionFragment$9(fragment));
            fragment.trackProfileShown();
        } else if (message == Section$Message.ACCEPT_INVITE) {
            // The invite is only stored here and acted on at the next END_UPDATE.
            fragment.invite = (Invite) obj3;
        } else if (message == Section$Message.CONTRIBUTORS_CHANGED && fragment.section.coverItem != null) {
            // the contributors show on the cover page; without a cover item there is none to rebuild
            fragment.flipboardManager.postOnMainThread(new SectionFragment$10(fragment));
        }
    }
}

/*
 * Abstract follow callback that submits one subscribe/social usage event once the follow succeeds.
 * It records the followed user ids, the section's remote id and the screen the follow came from.
 * Subclasses supply the screen by overriding getNavFrom.
 */
package flipboard.service;

import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;

import java.util.List;

/**
 * Callback of a follow call: a successful follow is recorded as a usage event (who was followed,
 * from which section and screen).
 */
public abstract class FollowUsageCallBack extends FlapCallback {
    /**
     * Joined with commas into the event's target_id, so ["a", "b"] is sent as "a,b".
     */
    final List<String> userIds;
    final Section section;

    public FollowUsageCallBack(List<String> userIds, Section section) {
        this.userIds = userIds;
        this.section = section;
    }

    /**
     * The screen the follow was made from.
     */
    public String getNavFrom() {
        // Null unless a subclass overrides it, so nav_from is then sent empty.
        return null;
    }

    @Override
    public void onSuccess() {
        // section_id is null when there is no section or the section has no tocSection.
        UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.social)
                .set(UsageEvent.CommonEventData.target_id, Format.join(",", userIds))
                .set(UsageEvent.CommonEventData.section_id, section == null || section.tocSection == null ? null : section.tocSection.remoteid)
                .set(UsageEvent.CommonEventData.nav_from, getNavFrom())
                .submit();
    }
}

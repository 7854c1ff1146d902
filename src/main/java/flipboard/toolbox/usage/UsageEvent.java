/*
 * Builds analytics events from pooled objects: create takes an instance from the static pool or
 * makes a new one, and init fills in the action, category, product type and a fresh properties map
 * from the usage manager. Callers add values with set, which returns this for chaining, and then
 * submit hands the event to FlipboardUsageManager. recycle returns sent events to the pool, up to
 * POOL_SIZE, and drops their maps. The pool list is guarded by locking on the list itself.
 */
package flipboard.toolbox.usage;

import flipboard.usage.FlipboardUsageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One usage event: an action in a category, the common session and device properties of the
 * usage manager, and the event's own data. Events are pooled: {@link #recycle(List)} hands sent
 * events back for reuse by {@link #create(EventAction, EventCategory)}.
 */
public class UsageEvent {

    /**
     * Constant names become the event_action string, so renaming one changes the value that is
     * uploaded; the same holds for EventCategory.
     */
    public enum EventAction {
        accept_contributor_invite, activated, add_to_cart, compose, crash_report, create, display, display_item,
        display_page, enter, enter_signin, enter_signup, exit, exit_signin, exit_signup, flip, hint,
        hint_dismiss, hint_tap, mute, pagebox_display, pagebox_tap, read_later, save_image, share,
        show_find_friends, show_user_profile, subscribe, system_notification, tap_flip,
        tap_invite_contributor, timing, unsubscribe, unwanted, view_cart, viewed
    }

    public enum EventCategory {
        alert, app, firstlaunch, general, item, magazine, partner, performance, push_message, section, social
    }

    /**
     * Keys for set(CommonEventData, ...), which stores each value under the key's name in
     * event_data.
     */
    public enum CommonEventData {
        display_style, flip_count, item_density_override, item_id, item_partner_id, item_sponsored_campaign,
        item_type, layout_time_spent, magazine_category, magazine_id, magazine_list, magazine_name,
        magazine_type, method, nav_from, number_items, page_num, partner_id, partner_paywall_access_level,
        partner_paywall_status, section_id, server_properties, source, sponsored_campaign, success,
        tap_count, target_id, time_spent, type, url, view_count
    }

    /**
     * This enum and the value enums below are stored by name when they are passed to set.
     */
    public enum EventDataMethod {
        with_caption, without_caption
    }

    public enum EventDataType {
        private_mag, public_mag
    }

    public enum ProductType {
        android
    }

    public enum SectionNavFrom {
        background, content_guide, content_guide_brick, conversation, fast_section_switcher,
        first_time_startup, layout, profile, samsung_my_magazine, startup, toc, topic_tag
    }

    public enum SocialActionNavFrom {
        conversation, cover_page, detail, layout, social_card
    }

    public enum SocialCardNavFrom {
        detail_button, layout_button, layout_item
    }

    public enum DetailItemNavFrom {
        layout
    }

    public enum AppEnterNavFrom {
        system_settings
    }

    public enum InviteFrom {
        magazine_contributors, magazine_menu
    }

    public enum InviteTarget {
        email
    }

    /**
     * Cap on pooled instances: recycle stops adding once the pool holds 20, and later events are
     * left to the garbage collector.
     */
    private static final int POOL_SIZE = 20;
    private static final List<UsageEvent> pool = new ArrayList<>();

    public String event_action;
    public String event_category;
    public String prod_type;
    /** Session and device values, filled in from the usage manager when the event is created. */
    public Map<String, Object> properties;
    /** The values the caller sets on this event. */
    public Map<String, Object> event_data;

    public UsageEvent() {
    }

    public static UsageEvent create(EventAction action, EventCategory category) {
        UsageEvent event = null;
        // Only the removal is locked; init runs outside the lock because the taken event now
        // belongs to this caller alone.
        synchronized (pool) {
            if (!pool.isEmpty()) {
                // Taking from the end means the ArrayList does not shift its elements.
                event = pool.remove(pool.size() - 1);
            }
        }
        if (event == null) {
            event = new UsageEvent();
        }
        event.init(FlipboardUsageManager.getInstance(), action, category);
        return event;
    }

    private void init(UsageManager manager, EventAction action, EventCategory category) {
        event_action = action.name();
        event_category = category.name();
        prod_type = manager.getProductType().name();
        // New maps on every init, because recycle set them to null and a reused event must start
        // with none of its old values.
        properties = new HashMap<>();
        properties.put("time", System.currentTimeMillis());
        properties.put("udid", manager.getUDID());
        properties.put("session_id", manager.getSessionId());
        properties.put("userid", manager.getUserId());
        properties.put("utc_offset", manager.getUtcOffsetMinutes());
        properties.put("ver", manager.getVersion());
        properties.put("app_mode", manager.getAppMode());
        properties.put("activated_version", manager.getActivatedVersion());
        properties.put("experiments", manager.getRunningExperiments());
        properties.put("content_guide_edition", manager.getContentGuideEdition());
        properties.put("network", manager.getNetwork());
        properties.put("carrier", manager.getNetworkOperatorName());
        // The china key is only added when true; otherwise it is absent rather than false.
        if (manager.isChina()) {
            properties.put("china", true);
        }
        event_data = new HashMap<>();
    }

    public UsageEvent set(CommonEventData key, Object value) {
        return set(key.name(), value);
    }

    public UsageEvent set(String key, Object value) {
        // Enums are sent by name.
        event_data.put(key, value instanceof Enum ? ((Enum<?>) value).name() : value);
        return this;
    }

    /**
     * Queues the event for upload; the manager groups and sends it, then recycles it.
     */
    public void submit() {
        FlipboardUsageManager.getInstance().submit(this);
    }

    /**
     * Returns sent events to the pool. They must not be used afterwards.
     */
    public static void recycle(List<UsageEvent> events) {
        synchronized (pool) {
            for (UsageEvent event : events) {
                // break rather than continue: once the pool is full, the rest of the list is
                // skipped. Example: the pool holds 18 and 5 events come back, so 2 are pooled and
                // 3 are not.
                if (pool.size() >= POOL_SIZE) {
                    break;
                }
                // Dropping the maps frees their data while the event sits in the pool; create
                // builds new ones through init.
                event.properties = null;
                event.event_data = null;
                pool.add(event);
            }
        }
    }

    @Override
    public String toString() {
        // Only category, action and event_data are shown; properties are left out.
        return "UsageEvent[" + event_category + "/" + event_action + " " + event_data + "]";
    }
}

/*
 * Opens a section screen the way the app does and reads the server's view of a user over HTTP GET.
 * openSection makes sure the user has the section, then builds, shows and waits for
 * SectionTabletActivity. get builds the /v1/ URL with the uid both in the path and as the userid
 * parameter, and activity narrows a social/activity answer to its first item. pickFromCommentMenu
 * climbs from a comment's text to the row that owns the overflow button and drives its popup menu.
 */
package flipboard.testing;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import flipboard.activities.SectionTabletActivity;
import flipboard.server.FlapServer;
import flipboard.service.FlipboardManager;

/** Test support for the social jobs: a loaded section, server reads, a comment's menu. */
public final class Social {
    public static final String SCIENCE = "flipboard/topic%2Fscience";

    private Social() {
    }

    /** Opens the section screen as the app does and waits until its items are loaded (a fetch ended). */
    public static SectionTabletActivity openSection(String sid) throws Exception {
        // The section is created on the user before the activity starts, so the sid extra names a
        // section the user has.
        FlipboardManager.instance.user.getOrCreateSection(sid);
        ActivityController<SectionTabletActivity> controller = Robolectric.buildActivity(SectionTabletActivity.class,
                new Intent().putExtra("sid", sid)).setup();
        controller.visible();
        SectionTabletActivity activity = controller.get();
        // The fragment's section may still be null right after setup, so both conditions are
        // polled.
        Accounts.waitFor(() -> activity.sectionFragment.section != null && activity.sectionFragment.section.isLoaded());
        return activity;
    }

    /** GETs an endpoint of the server stand-in, as the given user; answers its JSON. */
    public static JsonObject get(FlapServer server, String endpoint, String uid, String query) throws Exception {
        // For endpoint "flipboard/getState", uid "42" and no query, this gives the base URL plus
        // "/v1/flipboard/getState/42?userid=42". A query is appended as given, so it must already
        // be encoded.
        URL url = new URL(server.getBaseUrl() + "/v1/" + endpoint + "/" + uid + "?userid=" + uid + (query == null ? "" : "&" + query));
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** The like, comment and share counts the server has for an item. */
    public static JsonObject activity(FlapServer server, String uid, String itemId) throws Exception {
        // An empty items array makes get(0) throw IndexOutOfBoundsException.
        return get(server, "social/activity", uid, "oid=" + itemId).getAsJsonArray("items").get(0).getAsJsonObject();
    }

    /** Opens the overflow menu of the comment row that shows the text and picks the menu item. */
    public static void pickFromCommentMenu(android.view.View comments, String text, int menuItemId) {
        android.view.View row = (android.view.View) Screens.find(comments, text).getParent();
        // Climbs from the text's parent to the nearest ancestor whose subtree holds an overflow
        // button. Starting low keeps it from reaching a parent that holds several rows.
        while (row.findViewById(flipboard.app.R.id.card_comment_item_overflow) == null) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(flipboard.app.R.id.card_comment_item_overflow).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the menu item, and the main looper then
        // runs what the choice queued.
        org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItemId));
        ShadowLooper.idleMainLooper();
    }
}

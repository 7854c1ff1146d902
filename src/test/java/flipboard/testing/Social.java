package flipboard.testing;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import flipboard.activities.SectionTabletActivity;
import flipboard.gui.section.SectionFragment;
import flipboard.server.FlapServer;
import flipboard.service.FlipboardManager;

/** Test support for the social jobs: a signed-in user on this device, a loaded section, server reads. */
public final class Social {
    public static final String SCIENCE = "flipboard/topic%2Fscience";

    private Social() {
    }

    /** Signs up a new account through the app so the device's user has a server account. */
    public static String signUp(String email) throws Exception {
        java.util.concurrent.atomic.AtomicReference<Object> message = new java.util.concurrent.atomic.AtomicReference<>();
        FlipboardManager.instance.createAccount("secret1", email, "Test Reader", null, "test", (a, m, c) -> message.set(m));
        waitFor(() -> message.get() != null);
        if (message.get() != FlipboardManager.CreateAccountMessage.SUCCEEDED) {
            throw new AssertionError("sign-up: " + message.get());
        }
        return FlipboardManager.instance.user.uid;
    }

    /** Opens the section screen as the app does and waits until its items are loaded. */
    public static SectionTabletActivity openSection(String sid) throws Exception {
        FlipboardManager.instance.user.getOrCreateSection(sid);
        ActivityController<SectionTabletActivity> controller = Robolectric.buildActivity(SectionTabletActivity.class,
                new Intent().putExtra("sid", sid)).setup();
        controller.visible();
        SectionTabletActivity activity = controller.get();
        waitFor(() -> {
            SectionFragment fragment = activity.sectionFragment;
            return fragment.section != null && fragment.section.getItems() != null && !fragment.section.getItems().isEmpty();
        });
        return activity;
    }

    /** GETs an endpoint of the server stand-in, as the given user; answers its JSON. */
    public static JsonObject get(FlapServer server, String endpoint, String uid, String query) throws Exception {
        URL url = new URL(server.getBaseUrl() + "/v1/" + endpoint + "/" + uid + "?userid=" + uid + (query == null ? "" : "&" + query));
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** The like, comment and share counts the server has for an item. */
    public static JsonObject activity(FlapServer server, String uid, String itemId) throws Exception {
        return get(server, "social/activity", uid, "oid=" + itemId).getAsJsonArray("items").get(0).getAsJsonObject();
    }

    /** Idles the main looper until the condition holds (at most 10 s); answers the condition. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    /** Makes an account on the server as another device would; answers its user id. */
    public static String remoteAccount(FlapServer server, String email) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(server.getBaseUrl() + "/v1/flipboard/createAccount/0").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(("email=" + email + "&password=secret1&realName=Other+Reader").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject().get("userid").getAsString();
        }
    }

    /** Taps the button with the text in the dialog shown last. */
    public static void clickInLatestDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof android.widget.Button && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Reads a JSON answer into a boolean for waits; failures count as false. */
    public static boolean check(java.util.concurrent.Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    /** The first view under root showing exactly the text, or null. */
    public static android.view.View findText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the overflow menu of the comment row that shows the text and picks the menu item. */
    public static void pickFromCommentMenu(android.view.View comments, String text, int menuItemId) {
        android.view.View row = (android.view.View) findText(comments, text).getParent();
        while (row.findViewById(flipboard.app.R.id.card_comment_item_overflow) == null) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(flipboard.app.R.id.card_comment_item_overflow).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItemId));
        ShadowLooper.idleMainLooper();
    }
}

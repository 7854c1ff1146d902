/*
 * Checks both ways an item gets saved to a read-later service. In the first test no service is
 * connected yet. SocialHelper.readLater asks the user to sign in, and the chooser starts a login.
 * The login page is fetched outside the web view, and its redirect is handed to the web view's
 * client. Results are then passed back by hand from ServiceLoginActivity to ReadLaterActivity to
 * the section activity, and the test waits for the success toast. The second test connects the
 * service through the server's login endpoint, refreshes the user and saves from the detail
 * screen's toolbar. reader signs up and follows two sections first, and find searches a view tree.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import flipboard.activities.DetailActivity;
import flipboard.activities.ReadLaterActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.SectionFragmentTest;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Social;

public class ReadLaterTest extends AppTest {

    @Test
    public void readLaterConnectsAReadLaterServiceFirstThenSavesTheItemThere() throws Exception {
        reader("saver@example.com");
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        // The first item of the opened section is the one saved.
        FeedItem item = activity.sectionFragment.section.getItems().get(0);

        // no read-later service yet: the user is asked to sign in to one
        SocialHelper.readLater(activity, item);
        idle();
        // Taps the dialog button labelled with the app's login string; the activity this starts is
        // the service chooser read next.
        Screens.clickInDialog(activity.getString(R.string.subscription_login_prompt_login_button_label));
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        ReadLaterActivity readLater = Robolectric.buildActivity(ReadLaterActivity.class, chooser).setup().get();
        // The chooser's list sits under content_frame. Clicking row 0 picks the first service,
        // which must be readinglist.
        ListView services = (ListView) find(readLater.findViewById(R.id.content_frame), v -> v instanceof ListView);
        services.performItemClick(null, 0, 0);
        Intent loginIntent = Shadows.shadowOf(readLater).getNextStartedActivity();
        assertEquals("readinglist", loginIntent.getStringExtra("service"));

        // the service's login page sends the web view back to the app when it is done
        ServiceLoginActivity login = Robolectric.buildActivity(ServiceLoginActivity.class, loginIntent).setup().get();
        WebView web = (WebView) find(login.getWindow().getDecorView(), v -> v instanceof WebView);
        // The page the web view last loaded is fetched outside it with redirects off. The Location
        // header of the answer is then where the page would send the web view.
        HttpURLConnection page = (HttpURLConnection) new URL(Shadows.shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        // Offering that URL to the client is how the web view would meet the redirect. The client
        // must finish the login activity with RESULT_OK.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        Accounts.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());

        // Robolectric does not pass activity results on by itself. Each result is delivered with
        // receiveResult: first the login's result to the chooser, which then finishes, and then
        // the chooser's result code to the section activity.
        Shadows.shadowOf(readLater).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertTrue(readLater.isFinishing());
        Shadows.shadowOf(activity).receiveResult(chooser, Shadows.shadowOf(readLater).getResultCode(), null);
        // The toast's texts are read from its view with Screens.texts. The wait ends only once a
        // toast with the saved message is showing.
        Accounts.waitFor(() -> ShadowToast.getLatestToast() != null
                && Screens.texts(ShadowToast.getLatestToast().getView()).contains("Saved to Reading List"));
    }

    @Test
    public void detailMenuSavesToTheConnectedReadLaterService() throws Exception {
        String uid = reader("saver2@example.com");
        // the service was connected on the web
        HttpURLConnection page = (HttpURLConnection) new URL(server.getBaseUrl() + "/v1/flipboard/serviceLogin/" + uid + "?service=readinglist").openConnection();
        page.setInstanceFollowRedirects(false);
        // A 302 from the server's service-login endpoint for this uid shows the service was
        // connected outside the app.
        assertEquals(302, page.getResponseCode());
        // Refreshing picks up the service connected on the server. The toolbar below is only
        // searched once getReadLaterService is no longer null.
        FlipboardManager.instance.user.refreshUserInfo(null);
        Accounts.waitFor(() -> FlipboardManager.instance.user.getReadLaterService() != null);

        Intent intent = SectionFragmentTest.tapCard(SectionFragmentTest.open(Social.SCIENCE));
        @SuppressWarnings("unchecked")
        DetailActivity detail = Robolectric.buildActivity((Class<? extends DetailActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup().visible().get();
        idle();
        // The window may hold several toolbars, so the search takes the first whose menu has the
        // flip-link item.
        FLToolbar toolbar = (FLToolbar) find(detail.getWindow().getDecorView(), v -> v instanceof FLToolbar && ((FLToolbar) v).getMenu().findItem(R.id.menu_item_flip_link) != null);
        // The item's title names the connected service, so the detail menu now saves there.
        assertEquals("Save to Reading List", toolbar.getMenu().findItem(R.id.menu_item_flip_link).getTitle().toString());
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_flip_link, 0));
        Accounts.waitFor(() -> ShadowToast.getLatestToast() != null
                && Screens.texts(ShadowToast.getLatestToast().getView()).contains("Saved to Reading List"));
    }

    /** A signed-up user who follows sections, so the user has a state. */
    private static String reader(String email) throws Exception {
        // The uid from signUp goes into the login URL in the second test.
        String uid = Accounts.signUp(email);
        FlipboardManager.instance.user.followSection(new Section(Social.SCIENCE, "Science", "flipboard", null, false), "test");
        FlipboardManager.instance.user.followSection(new Section("flipboard/topic%2Ftechnology", "Technology", "flipboard", null, false), "test");
        // The wait returns only once hasUserState is true after the two follows.
        Accounts.waitFor(() -> FlipboardManager.instance.user.hasUserState());
        return uid;
    }

    /**
     * Depth-first search that returns the first matching view in child order, the root included,
     * or null when none matches.
     */
    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package flipboard.activities;

import flipboard.app.R;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.Flap$ReadRequest;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialHelper;

import java.util.ArrayList;

/**
 * Menu handler built by populateToolbarMenu; captures the read-later service and the item at the
 * time the menu was made.
 */
class FeedActivity$1 implements Toolbar.OnMenuItemClickListener {
    final FeedActivity outer;
    final ConfigService service;
    final Section section;
    final FeedItem item;
    final FlipboardActivity activity;

    FeedActivity$1(FeedActivity feedActivity, ConfigService service, Section section, FeedItem item, FlipboardActivity activity) {
        this.outer = feedActivity;
        this.service = service;
        this.section = section;
        this.item = item;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        String pageUri = null;
        boolean success = false;
        switch (menuItem.getItemId()) {
            case R.id.menu_report:
                // The flag dialog is shown only while the activity is resumed; otherwise the click
                // is reported as not handled.
                if (this.activity == null || !this.activity.resumed) {
                    return false;
                }
                SocialHelper.showFlagDialog(this.activity, section, item);
                return true;
            case R.id.menu_item_flip_link:
                // Clear out pending flip when someone invokes this menu before our service
                // login activity returns
                this.outer.feedItem = null;

                // Without a read-later service id the user is asked to log in first; the item is
                // kept in feedItem and saved in onActivityResult.
                if ((this.service != null ? this.service.id : null) != null) {
                    SocialHelper.saveToFlap(item, this.outer);
                } else {
                    FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                    dialog.setTitle(R.string.sign_in_required_title);
                    dialog.setMessage(R.string.read_later_requires_service_message);
                    dialog.setNegativeText(R.string.cancel_button);
                    dialog.setPositiveText(R.string.continue_button);
                    dialog.listener = new FeedActivity$1$1(this);
                    dialog.show(this.activity.getSupportFragmentManager(), "read_later");
                    return true;
                }
                return true;
            case R.id.menu_mark_unread:
                User user = this.outer.flipboardManager.user;
                ArrayList<FeedItem> items = new ArrayList<FeedItem>(1);
                // Updates the item and marks the section changed before the request, so the UI
                // shows unread even if the server call fails.
                this.item.isRead = false;
                this.section.setChanged(true);
                items.add(this.item);
                Flap flap = this.outer.flipboardManager.getFlap();
                String remoteId = this.section.tocSection.remoteid;
                FeedActivity$1$2 observer = new FeedActivity$1$2(this);
                // Always true here, as one item was just added.
                if (items.size() > 0) {
                    new Flap$ReadRequest(flap, user).submit(remoteId, items, observer);
                }
                success = true;
                break;
            case R.id.menu_item_read_later:
                if (this.item.sourceURL != null) {
                    // The first entry in urls takes precedence over sourceURL.
                    if (this.item.urls != null && !this.item.urls.isEmpty()) {
                        pageUri = this.item.urls.get(0);
                    }
                    else {
                        pageUri = this.item.sourceURL;
                    }
                    if (this.item.contentService != null) {
                        Account account = this.outer.flipboardManager.user.getAccountForService(this.item.contentService);
                        // Logged-in content services with cookies open inside the app so the
                        // session is reused; other items go to an external browser.
                        if (account != null && account.userService.cookies != null) {
                            String sectionId = (this.section != null) ? this.section.tocSection.remoteid : null;
                            FlipboardUtil.openUrl(this.outer, pageUri, sectionId);
                            return true;
                        }
                    }
                    Uri pageUriParsed = Uri.parse(pageUri);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, pageUriParsed);
                    browserIntent.putExtra(Browser.EXTRA_APPLICATION_ID, "flipboard");
                    this.activity.startActivity(browserIntent);
                }
                success = true;

        }
        // Returns true whenever a page URI was chosen, and otherwise the success flag; unknown
        // menu ids return false.
        if (pageUri != null) {
            return true;
        }
        else {
            return success;
        }
    }
}

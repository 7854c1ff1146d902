/*
 * Ties a screen to a section named by the intent's "sid" extra and, optionally, to one of that
 * section's items, and keeps the screen registered as an observer on them. onCreate looks for the
 * section among the user's sections, then through the remote service, and finally creates a
 * temporary one; setObservingSection can later switch to another section. onDestroy and
 * onDetachedFromWindow remove the observers, and the observingSection and observingItem flags make
 * sure removal only follows a registration. populateToolbarMenu adds per-item menu entries whose
 * clicks go to ToolbarMenuClickListener. The read-later sign-in it can start reports back through
 * onActivityResult with request code 1.
 */
package flipboard.activities;

import flipboard.app.R;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import flipboard.gui.FLToast;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.flipping.FlippingBitmap;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.remoteservice.RemoteServiceUtil;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.Flap$ReadRequest;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageTracker;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.MeterView;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper$AccessType;
import flipboard.util.MeteringHelper$ExitPath;
import flipboard.util.SocialHelper;

import java.util.ArrayList;

/**
 * Base activity for screens bound to a section and, optionally, one of its items.
 */
public abstract class FeedActivity extends FlipboardActivity
        implements HasCommentaryItem$CommentaryChangedObserver, Observer {

    /**
     * Can stay null when the intent has no usable sid but carries other extras, so onDestroy,
     * getFeedId and the price-tag handler check it before use.
     */
    protected Section section;
    /**
     * Set only when a section was resolved and the intent has an "extra_current_item" string.
     */
    protected String currentItemId;
    public final Log log = Log.getLogger("activities");
    /**
     * Can be null even when currentItemId is set, if the section holds no item with that id.
     */
    protected FeedItem currentItem;
    private FeedItem primaryItem;
    /**
     * True once this screen has been added as an observer of section, so onDestroy and
     * setObservingSection only remove a registration that exists.
     */
    private boolean observingSection;
    /**
     * True once attachToolbar has registered on primaryItem, and checked before that observer is
     * removed on detach.
     */
    private boolean observingItem;

    /**
     * Notifications delivered through this Observer method do nothing here, and because the method
     * is final no subclass can react to them.
     */
    @Override
    public final void update(Object target, Object update, Object value) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate may already have finished the activity, so no section lookup or observer
        // registration happens in that case.
        if (isFinishing()) {
            return;
        }

        Intent intent = getIntent();
        String sectionIdentifier = intent.getStringExtra("sid");

        if (sectionIdentifier != null) {
            // The lookup runs in three steps. For sid "abc", the user's own sections are tried
            // first, then the remote service, and only if both return null is a new section built.
            section = flipboardManager.user.findSection(sectionIdentifier);
            if (section == null) {
                section = RemoteServiceUtil.getSection(sectionIdentifier);
            }
            if (section == null) {
                // The fallback section carries only the id. It is registered as a temporary
                // section with the user, so a string sid always ends with a non-null section.
                section = new Section(sectionIdentifier, null, "flipboard",
                        null, false);
                FlipboardManager.instance.user.addTempSection(section);
            }
        }
        // Getting here means no string sid was found. The screen stays open with a null section as
        // long as the intent carries at least one extra besides "sid", and is finished otherwise.
        if (section == null) {
            // Give up only when the intent carries nothing besides the section id
            if (intent.getExtras() == null ||
                    (intent.hasExtra("sid") && intent.getExtras().size() == 1) ||
                    (!intent.hasExtra("sid") && intent.getExtras().size() == 0)) {
                Log.mainLog.warn("section not found: %s, %s", sectionIdentifier, intent);
                // Reports the missing section as an unwanted performance event before closing.
                FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "FeedActivity_section_null");
                finish();
                return;
            }
        }
        else {
            String itemId = intent.getStringExtra("extra_current_item");
            if (itemId != null) {
                currentItemId = itemId;
                // findItemById can return null, in which case currentItem stays unset while
                // currentItemId keeps the requested id.
                currentItem = section.findItemById(itemId);
            }
            // The flag is set together with the registration, so onDestroy removes this observer
            // only when it was added here.
            observingSection = true;
            section.addObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (section != null && observingSection) {
            section.removeObserver(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always clears this screen's reading item for the section, even when section is
        // null.
        FlipboardManager.instance.setReadingItem(this.section, (FeedItem) null);
        if (primaryItem != null && observingItem) {
            primaryItem.removeObserver(this);
        }
    }

    public final void attachToolbar(FLToolbar toolbar, FeedItem item) {
        // The observer goes on the item's primary item rather than on the item itself, and that is
        // the object removed in onDetachedFromWindow. Both item and its primary item must be
        // non-null.
        primaryItem = item.getPrimaryItem();
        observingItem = true;
        primaryItem.addObserver(this);
        // Menu population uses this activity's section field, not a section derived from the item.
        populateToolbarMenu(toolbar, item, section, this);
    }

    @Override
    public void onCommentaryChanged(final HasCommentaryItem changedItem) {
        // Update flip-this button for the action bar

        boolean liked = false;
        // Any commentary source that is not a FeedItem leaves liked false, so the flip-this entry
        // is unchecked.
        FeedItem feedItem = (changedItem instanceof FeedItem) ? (FeedItem) changedItem : null;
        if (feedItem != null) {
            // The entry is checked only when the user has an account for the item's service and
            // the item is liked. A liked item from a service with no account still shows
            // unchecked.
            if (FlipboardManager.instance.user.getAccountForService(feedItem.service) != null &&
                    feedItem.isLiked()) {
                liked = true;
            }
        }

        FLToolbar toolbar = getToolbar();
        // The toolbar or its menu may not exist yet, and then the change is dropped without error.
        if (toolbar != null && toolbar.getMenu() != null) {
            MenuItem flipThisItem = toolbar.getMenu().findItem(R.id.menu_item_flip_this);
            if (flipThisItem != null) {
                flipThisItem.setChecked(liked);
            }
        }
    }

    @Override
    protected String getFeedId() {
        if (section != null) {
            // Uses the section's remote id when one is bound, and otherwise the superclass's feed
            // id.
            return section.tocSection.remoteid;
        }
        return super.getFeedId();
    }

    /**
     * @return The section currently being navigated
     */
    @Override
    public final Section getSection() {
        return section;
    }

    public final void populateToolbarMenu(final FLToolbar toolbar,
                                          final FeedItem item,
                                          final Section section,
                                          final FlipboardActivity activity) {
        Menu menu = toolbar.getMenu();

        // Items without an id get no entries and no click listener at all.
        if (item.id != null) {
            final ConfigService service = flipboardManager.user.getReadLaterService();
            // The link entry appears only for shareable items. Its title uses the read-later
            // service's display name in the save-to format when there is one, and the
            // new-private-magazine text otherwise.
            if (item.canShareLink) {
                String itemTitle;
                if (service != null && service.displayName() != null) {
                    itemTitle = Format.format(getString(R.string.save_to_service_format), service.displayName());
                }
                else {
                    itemTitle = getString(R.string.new_private_magazine);
                }
                menu.add(0, R.id.menu_item_flip_link, 0, itemTitle);
            }
            menu.add(0, R.id.menu_item_read_later, 0, R.string.read_later);
            menu.add(0, R.id.menu_report, 0, R.string.report_button);
            // Mark-unread is offered only when the item allows both reading and unreading and is
            // currently read.
            if (item.canRead && item.canUnread && item.isRead) {
                menu.add(0, R.id.menu_mark_unread, 0, R.string.mark_as_unread);
            }
            toolbar.inflateOptionalMenu();
            // The listener captures the read-later service as it is now, so a service connected
            // later is not seen until the menu is rebuilt.
            toolbar.addMenuItemClickListener(new ToolbarMenuClickListener(this, service, section, item, activity));
        }
    }

    @Override
    public FlippingBitmap getFlippingBitmap() {
        return null;
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // Request code 1 is the read-later sign-in started by ReadLaterLoginDialogListener. The
        // pending item is cleared before the result is checked so it is used at most once, and it
        // is saved only on RESULT_OK.
        if (request == 1) {
            FeedItem itemRef = feedItem;
            feedItem = null;
            if (result == RESULT_OK && itemRef != null) {
                SocialHelper.saveToFlap(itemRef, this);
            }
        }
        super.onActivityResult(request, result, data);
    }

    public void onFeedItemChanged(final FeedItem item) {
    }

    /**
     * Makes this screen follow the section of the link (for example a magazine whose cover was
     * just changed), instead of the one it followed before.
     */
    public final void setObservingSection(FeedSectionLink link) {
        // A link section not found among the user's sections is built from the link itself and is
        // not added to the user.
        Section linked = flipboardManager.user.findSection(link.remoteid);
        if (linked == null) {
            linked = new Section(link);
        }
        // Re-linking to the section already followed returns early, avoiding a remove-and-add of
        // the same observer.
        if (linked == section) {
            return;
        }
        // Leaves the old section's observer list before the field is replaced; doing it after the
        // swap would unregister from the new section instead.
        if (section != null && observingSection) {
            section.removeObserver(this);
        }
        section = linked;
        observingSection = true;
        section.addObserver(this);
    }

    public void onSignInServiceClicked(View v) {
        // Sign-in and subscribe differ only in the flag passed to startServiceLogin.
        startServiceLogin(v, false);
    }

    public void onSubscribeServiceClicked(View v) {
        startServiceLogin(v, true);
    }

    public void onPriceTagButtonClicked(View view) {
        // The price-tag view carries its FeedItem as its tag. A view without a tag does nothing.
        FeedItem feedItem = (FeedItem)view.getTag();
        if (feedItem != null) {
            Section section = this.section;
            if (!NetworkManager.instance.isNetworkAvailable()) {
                // Offline taps only show an error toast and open nothing.
                FLToast.showError(FeedActivity.this, getString(R.string.no_network_error));
            }
            else {
                if (feedItem.canRead && !feedItem.isRead) {
                    FlipboardManager.instance.setReadingItem(section, feedItem);
                    FlipboardManager.instance.setReadingItem(section, (FeedItem) null);
                }

                UsageTracker.trackItemOpened(feedItem);
                MeteringHelper$AccessType accessType = MeteringHelper.getAccessType(this, feedItem);
                // Example: an item with a sourceMagazineURL and an access type other than NONE
                // opens DetailActivity. A null sourceMagazineURL or access type NONE opens
                // DetailActivityStayOnRotation.
                boolean externalBrowserAllowed = feedItem.sourceMagazineURL != null &&
                        (accessType != MeteringHelper$AccessType.NONE);
                Intent intent = new Intent(this,
                        externalBrowserAllowed ? DetailActivity.class : DetailActivityStayOnRotation.class);
                // The activity can still be open with a null section, so "sid" is sent only when
                // a section is known.
                String sid = section != null ? section.tocSection.remoteid : null;
                String itemId = feedItem.getIdString();
                if (sid != null) {
                    intent.putExtra("sid", sid);
                }
                intent.putExtra("extra_current_item", itemId);
                // Request code 101 is not handled by this class's onActivityResult, so its result
                // goes straight to the superclass.
                startActivityForResult(intent, 101);
            }
        }
    }

    private void startServiceLogin(View v, boolean isSubscribe) {
        // The view's tag is cast to MeterView and used before the instanceof check below, so this
        // method expects that tag to be a MeterView.
        MeterView meterView = (MeterView) v.getTag();
        Intent intent = new Intent(this, ServiceLoginActivity.class);
        intent.putExtra("service", meterView.getService());
        Object viewTag = v.getTag();
        if (viewTag instanceof MeterView) {
            MeterView view = (MeterView) viewTag;
            String viewType = view.getViewType().toString();
            intent.putExtra("extra_nav_from", viewType);
        }
        // The subscribe path adds the "subscribe" extra. Both paths record the exit path on the
        // meter view before the login screen starts.
        if (isSubscribe) {
            intent.putExtra("subscribe", true);
            setExitPath(v, MeteringHelper$ExitPath.subscribe);
        } else {
            setExitPath(v, MeteringHelper$ExitPath.signIn);
        }
        String viewTypeString = meterView.getViewType().toString();
        intent.putExtra("extra_content_discovery_from_source", viewTypeString);
        startActivity(intent);
        // This screen closes once the login screen is launched.
        finish();
    }

    /**
     * Only MeterView tags can take an exit path. Other tags are left untouched.
     */
    private static void setExitPath(View v, MeteringHelper$ExitPath exitPath) {
        Object viewTag = v.getTag();

        if (viewTag instanceof MeterView) {
            ((MeterView) viewTag).setExitPath(exitPath);
        }
    }

    /**
     * In debug mode, clears all metering data.
     * @param view clicked view, holding a String tag for the metering helper
     */
    public void onMeteringLogoClicked(View view) {
        // Outside debug mode the click has no effect.
        if (FlipboardManager.instance.debugMode) {
            getToast().show(R.drawable.toast_icon_success, "All metering data cleared");
            // The view's tag must be a String, and it is handed to the metering helper to choose
            // what it clears.
            MeteringHelper.clearPreferences(this, (String)view.getTag());
            finish();
        }
    }

    /**
     * Holds the values captured when the menu was built: the owning screen, the read-later
     * service, the section, the item and the activity used for dialogs and intents.
     */
    static class ToolbarMenuClickListener implements Toolbar.OnMenuItemClickListener {
        final FeedActivity outer;
        final ConfigService service;
        final Section section;
        final FeedItem item;
        final FlipboardActivity activity;

        ToolbarMenuClickListener(FeedActivity feedActivity, ConfigService service, Section section, FeedItem item, FlipboardActivity activity) {
            this.outer = feedActivity;
            this.service = service;
            this.section = section;
            this.item = item;
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // The result is true when a page URI was chosen, and otherwise the value of success.
            // Ids with no case end with both unset and return false.
            String pageUri = null;
            boolean success = false;
            switch (menuItem.getItemId()) {
                case R.id.menu_report:
                    // The report dialog is shown only for a non-null, resumed activity. Otherwise
                    // the click is reported as not handled.
                    if (this.activity == null || !this.activity.resumed) {
                        return false;
                    }
                    SocialHelper.showFlagDialog(this.activity, section, item);
                    return true;
                case R.id.menu_item_flip_link:
                    // Clear out pending flip when someone invokes this menu before our service
                    // login activity returns
                    this.outer.feedItem = null;

                    // A read-later service with an id saves the item straight away. Without one, a
                    // sign-in dialog is shown whose positive button starts the read-later login.
                    if ((this.service != null ? this.service.id : null) != null) {
                        SocialHelper.saveToFlap(item, this.outer);
                    } else {
                        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                        dialog.setTitle(R.string.sign_in_required_title);
                        dialog.setMessage(R.string.read_later_requires_service_message);
                        dialog.setNegativeText(R.string.cancel_button);
                        dialog.setPositiveText(R.string.continue_button);
                        dialog.listener = new ReadLaterLoginDialogListener(this);
                        dialog.show(this.activity.getSupportFragmentManager(), "read_later");
                        return true;
                    }
                    return true;
                case R.id.menu_mark_unread:
                    User user = this.outer.flipboardManager.user;
                    // The item is marked unread locally and the section flagged as changed before
                    // the request is sent. A failed request is only logged, so the local unread
                    // state stays.
                    ArrayList<FeedItem> items = new ArrayList<FeedItem>(1);
                    this.item.isRead = false;
                    this.section.setChanged(true);
                    items.add(this.item);
                    Flap flap = this.outer.flipboardManager.getFlap();
                    String remoteId = this.section.tocSection.remoteid;
                    MarkUnreadObserver observer = new MarkUnreadObserver(this);
                    if (items.size() > 0) {
                        new Flap$ReadRequest(flap, user).submit(remoteId, items, observer);
                    }
                    success = true;
                    break;
                case R.id.menu_item_read_later:
                    // Items with no sourceURL open nothing but still count as handled. Otherwise
                    // the first entry of urls is preferred, and sourceURL is used only when urls
                    // is null or empty.
                    if (this.item.sourceURL != null) {
                        if (this.item.urls != null && !this.item.urls.isEmpty()) {
                            pageUri = this.item.urls.get(0);
                        }
                        else {
                            pageUri = this.item.sourceURL;
                        }
                        if (this.item.contentService != null) {
                            Account account = this.outer.flipboardManager.user.getAccountForService(this.item.contentService);
                            // When the item's content service has a signed-in account with
                            // cookies, the page opens inside the app with the section id, which is
                            // null when there is no section. Other cases fall back to an external
                            // browser.
                            if (account != null && account.userService.cookies != null) {
                                String sectionId = (this.section != null) ? this.section.tocSection.remoteid : null;
                                FlipboardUtil.openUrl(this.outer, pageUri, sectionId);
                                return true;
                            }
                        }
                        Uri pageUriParsed = Uri.parse(pageUri);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, pageUriParsed);
                        // Tags the browser intent with an application id so the browser can tell
                        // which app sent it.
                        browserIntent.putExtra(Browser.EXTRA_APPLICATION_ID, "flipboard");
                        this.activity.startActivity(browserIntent);
                    }
                    success = true;

            }
            if (pageUri != null) {
                return true;
            }
            else {
                return success;
            }
        }

        /**
         * Runs the positive choice of the read-later sign-in dialog.
         */
        static class ReadLaterLoginDialogListener extends FLDialogAdapter {
            final ToolbarMenuClickListener outer;

            ReadLaterLoginDialogListener(ToolbarMenuClickListener listener) {
                super();
                this.outer = listener;
            }

            @Override
            public final void onPositiveClicked(DialogFragment fragment) {
                // Save current state for when we come back
                this.outer.outer.feedItem = this.outer.item;
                Intent intent = new Intent(this.outer.activity, ReadLaterActivity.class)
                        .putExtra("finishOnSuccessfulLogin", true);

                // Request code 1 must match the code onActivityResult checks for, or the pending
                // item would never be saved.
                this.outer.outer.startActivityForResult(intent, 1);
            }
        }

        /**
         * Success needs no action because the item was already marked unread locally. Failure only
         * logs the item id and does not restore the read flag.
         */
        static class MarkUnreadObserver implements Flap$TypedResultObserver {
            final ToolbarMenuClickListener outer;

            MarkUnreadObserver(ToolbarMenuClickListener listener) {
                this.outer = listener;
            }

            @Override // flipboard.service.Flap$TypedResultObserver
            public void notifySuccess(Object result) {
            }

            @Override // flipboard.service.Flap$TypedResultObserver
            public void notifyFailure(String errorMessage) {
                Log.mainLog.warn("failed to mark unread %s ", new Object[]{this.outer.item.id});
            }
        }
    }
}

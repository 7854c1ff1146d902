/*
 * Shows a user's notifications, split into a "shared with you" group and a general group, or a
 * sign-up or login prompt when the user has no Flipboard account. onCreateView wraps the content
 * in a FrameLayout so it can be swapped out after an account is created. createContentView binds
 * the views, starts a fetch of the notifications section and fills the list. On each END_UPDATE
 * the fragment, as the section's observer, regroups the items in populateList and posts a runnable
 * that hands them to the adapter. Swipe-to-refresh fetches again, onItemClick opens shelves,
 * linked sections or a social card, and onPause drops the observers.
 */
package flipboard.gui.personal;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContentDrawerListItemAdapter;
import flipboard.gui.EmailSubscriptionView;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.util.Callback;

import java.util.ArrayList;
import java.util.List;
import flipboard.service.Section$Message;

public class NotificationsAndSharedWithYouFragment extends FlipboardFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, Observer {
    ListView listView;
    FLTextView emptyStateText;
    SwipeRefreshLayout swipeRefreshLayout;
    ContentDrawerListItemAdapter adapter;
    /**
     * Outer frame created in onCreateView; ReloadContentRunnable replaces its single child.
     */
    FrameLayout container;
    /**
     * The user's notifications section, set in createContentView; it stays null until then, or if
     * the user has no such section.
     */
    private Section section;
    /**
     * True from the moment refreshSection adds this fragment as the section's observer until
     * update or onPause removes it.
     */
    private boolean observingSection = false;
    /**
     * Registered in onResume and removed in onPause, so account creation is only seen between
     * those calls.
     */
    private NotificationsAndSharedWithYouFragment$SectionsAndAccountObserver accountObserver = new NotificationsAndSharedWithYouFragment$SectionsAndAccountObserver(this, (byte) 0);

    /**
     * Static entry point that lets ReloadContentRunnable reach the private createContentView.
     */
    static View inflateContentView(NotificationsAndSharedWithYouFragment fragment, LayoutInflater inflater, ViewGroup container) {
        return fragment.createContentView(inflater, container);
    }

    // rebuilds the content view on the main thread
    static void reloadContentView(NotificationsAndSharedWithYouFragment fragment) {
        FlipboardManager.instance.postToMainThread(new ReloadContentRunnable(fragment));
    }

    @Override
    public final void update(Object p, Object arg, Object param) {
        // Both casts assume this fragment only observes Section objects that send Section$Message
        // values.
        final Section section = (Section) p;
        Section$Message message = (Section$Message) arg;
        // END_UPDATE, EXCEPTION and RELOGIN all end an update. Observation is dropped only when
        // the section has also reached the end of its feed; otherwise the fragment keeps
        // listening.
        boolean updateFinished = message == Section$Message.END_UPDATE || message == Section$Message.EXCEPTION || message == Section$Message.RELOGIN;

        if (updateFinished && section.isEndOfFeed()) {
            section.removeObserver(this);
            observingSection = false;
        }

        if (message == Section$Message.END_UPDATE) {
            // Pending items are passed to processNewItems before the list is rebuilt from
            // section.items.
            List<FeedItem> newItems = section.getPendingItems();
            if (newItems != null && !newItems.isEmpty()) {
                FlipboardManager.processNewItems(section, newItems);
            }
            if (newItems != null && !newItems.isEmpty()) {
                String mostRecentItem = newItems.get(0).id;
            }
            // Every END_UPDATE rebuilds the list from the whole section, not just from the new
            // items.
            populateList(section);
            if (swipeRefreshLayout.isRefreshing() && swipeRefreshLayout.isRefreshing()) {
                // Only a spinner started by a swipe is stopped, and the request goes through the
                // main thread, the same way as the list update.
                FlipboardManager.instance.postToMainThread(new StopRefreshingRunnable(this));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The FrameLayout stays as the fragment's root for the life of its view, so
        // reloadContentView can replace just the inner content.
        this.container = new FrameLayout(getActivity());
        this.container.addView(createContentView(inflater, this.container));
        return this.container;
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        User user = FlipboardManager.instance.user;
        View view = null;
        if (user != null) {
            // Users with an account get the list layout. Others get a prompt chosen by
            // NotificationsFragment.isEnglish: the e-mail subscription view or the login layout.
            if (!user.isFlipboardAccountMissing()) {
                view = inflater.inflate(R.layout.notification_list, container, false);
                // Injection has to come before the swipe layout is configured, because it is what
                // fills swipeRefreshLayout, listView and emptyStateText.
                ButterKnife.inject(this, view);
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setOnRefreshListener(this);
                swipeRefreshLayout.setColorSchemeResources(R.color.brand_red);
                section = FlipboardManager.instance.user.getNotificationsSection();
                // Without a notifications section nothing is fetched, and the list gets no
                // adapter.
                if (section != null) {
                    adapter = new ContentDrawerListItemAdapter((FlipboardActivity) getActivity());
                    // The fetch starts before the first populateList, which shows whatever items
                    // the section already holds; the fetched items arrive later through update.
                    refreshSection();
                    populateList(section);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                }
            } else {
                if (NotificationsFragment.isEnglish) {
                    String title = FlipboardApplication.instance.getString(R.string.notif_email_signup_title);
                    String message = FlipboardApplication.instance.getString(R.string.notif_email_signup_message);

                    view = EmailSubscriptionView.createView((FlipboardActivity) getActivity(), title, message, "notification_list");
                } else {
                    view = inflater.inflate(R.layout.fragment_notifications_account_login, container, false);
                    ((FLTextView) view.findViewById(R.id.account_login_message)).setText(FlipboardApplication.instance.getString(R.string.account_login_personal_message));
                    // The handler object, not the fragment, is the inject target, so the login
                    // layout's click listeners get a handler that points back to this fragment.
                    ButterKnife.inject(new NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler(this), view);
                }
            }
        }
        return view;
    }

    /**
     * Builds the adapter rows from the section's items and posts them to the main thread. With
     * peer-to-peer sharing enabled the order is: shared header, shared items, the shared-with-you
     * shelf, notifications header, other notifications, then a loading row while the feed has
     * more. With sharing disabled only the notification group is shown, and it has no header.
     */
    private void populateList(Section section) {
        boolean isListEmpty = false;
        final Resources resources = FlipboardApplication.instance.getResources();
        List<FeedItem> items = section.items;
        final List sharedWithYouItems = new ArrayList();
        final List notificationItems = new ArrayList();

        if (!FlipboardManager.instance.getConfigSetting().DisablePeerToPeerSharing) {
            sharedWithYouItems.add(new ContentDrawerListItemHeader(resources.getString(R.string.notif_shared_with_you_header_title), null));
            notificationItems.add(new ContentDrawerListItemHeader(resources.getString(R.string.notif_header_title), null));
        }

        User user = FlipboardManager.instance.user;
        if (items != null) {
            for (FeedItem item : items) {
                // Muted items are skipped; the mute check uses the remote id of the section's
                // table-of-contents entry.
                if (user.isItemMuted(item, section.tocSection.remoteid)) {
                    continue;
                }
                // Requires a non-null notificationType. "sharedwith" goes to the shared group, and
                // every other type goes to notifications.
                if (item.notificationType.equals("sharedwith")) {
                    sharedWithYouItems.add(item);
                } else {
                    notificationItems.add(item);
                }
            }
        }

        // The shelf row points at the shared-with-you magazine. If the user does not already have
        // that section, a hidden temporary section with the same remote id is registered first.
        final ConfigSection sharedWithYouShelf = new ConfigSection();
        sharedWithYouShelf.icon = "content_guide_shared_with_you";
        sharedWithYouShelf.remoteid = "auth/flipboard/curator/magazine/sharedwithyou";
        sharedWithYouShelf.setName(resources.getString(R.string.sidebar_item_shared_with_you));
        if (FlipboardManager.instance.user.findSection("auth/flipboard/curator/magazine/sharedwithyou") == null) {
            Section s2 = new Section("auth/flipboard/curator/magazine/sharedwithyou",  "", null, null, false);
            s2.visible = false;
            FlipboardManager.instance.user.addTempSection(s2);
        }
        sharedWithYouItems.add(sharedWithYouShelf);

        // While the feed has more to give, a LoadingMoreItem ends the notification group.
        if (!section.isEndOfFeed()) {
            notificationItems.add(new LoadingMoreItem(this, section));
        }
        // Exactly one row in the notification group counts as empty. For example, with sharing
        // enabled, a finished feed and no notifications, the group holds only its header, so the
        // empty-state text is shown.
        if (notificationItems.size() == 1) {
            isListEmpty = true;
        }

        // The capacity is the sum of both groups, even though the shared group may be left out.
        final List combinedList = new ArrayList(sharedWithYouItems.size() + notificationItems.size());
        // show 'Shared with you' list only if P2P sharing is enabled
        if (!FlipboardManager.instance.getConfigSetting().DisablePeerToPeerSharing) {
            combinedList.addAll(sharedWithYouItems);
        }
        combinedList.addAll(notificationItems);
        // The adapter and the empty-state text are changed only inside this posted runnable.
        FlipboardManager.instance.postToMainThread(new ShowItemsRunnable(this, combinedList, isListEmpty, resources));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Adapter adapter = adapterView.getAdapter();
        ContentDrawerListItem cdli = (ContentDrawerListItem) adapter.getItem(position);
        int itemType = cdli.getItemType();

        // Clicking is ignored on disabled items or certain types.
        if (cdli.isDisabled() || itemType == 1 || itemType == 12) {
            return;
        }
        // handle shelf clicks
        if (itemType == 4) {
            // A type 4 row is cast to ConfigSection and opened as a new temporary section with
            // source "userSectionList"; nothing starts if the fragment is detached.
            ConfigSection shelf = (ConfigSection) cdli;
            Section shelfSection = new Section(shelf);
            FlipboardManager.instance.user.addTempSection(shelfSection);
            android.support.v4.app.FragmentActivity activity = getActivity();
            if (activity != null) {
                Bundle args = new Bundle();
                args.putString("source", "userSectionList");
                startActivity(shelfSection.buildIntent(activity, args));
            }
            return;
        }

        // Any other row is taken to be a FeedItem. Follow notifications and items with no
        // referring items open the first section link, if there is one, as a temporary section.
        // The rest open a social card for the item id, but only while the activity reports its
        // fragments as resumed.
        FeedItem feedItem = (FeedItem) cdli;
        if (((FeedItem) cdli).notificationType.equals("follow") || feedItem.referredByItems == null || feedItem.referredByItems.isEmpty()) {
            if (feedItem.sectionLinks != null && !feedItem.sectionLinks.isEmpty()) {
                FeedSectionLink target = feedItem.sectionLinks.get(0);
                Section newSection = new Section(target);
                FlipboardManager.instance.user.addTempSection(newSection);
                Bundle args = new Bundle();
                args.putString("source", "contentGuide");
                startActivity(newSection.buildIntent(getActivity(), args));
            }
        } else {
            FlipboardActivity activity = (FlipboardActivity) getActivity();
            if (activity != null && activity.fragmentsResumed) {
                startActivity(GenericFragmentActivity.createSocialCardIntent(activity, feedItem.id));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        FlipboardManager.instance.addObserver(accountObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag stops the fragment from removing an observer that update has already removed;
        // here the section is looked up again from the user.
        if (observingSection) {
            FlipboardManager.instance.user.getNotificationsSection().removeObserver(this);
            observingSection = false;
        }

        FlipboardManager.instance.removeObserver(accountObserver);
    }

    /**
     * The observer is registered before the fetch starts, so this fetch's END_UPDATE reaches
     * update; callers must have a non-null section.
     */
    private void refreshSection() {
        section.addObserver(this);
        observingSection = true;
        section.fetchUpdate(true, (Callback) null, (Bundle) null);
    }

    @Override
    public void onRefresh() {
        // With no section there is nothing to fetch, so the spinner that the swipe started is
        // stopped at once.
        if (section == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        refreshSection();
    }

    static class ReloadContentRunnable implements Runnable {
        final NotificationsAndSharedWithYouFragment fragment;

        ReloadContentRunnable(NotificationsAndSharedWithYouFragment f) {
            fragment = f;
        }

        @Override
        public void run() {
            // A detached fragment has no activity, so the reload is skipped.
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                // The new content is built before the old content is removed. Building it injects
                // the views again and, for a user with an account, starts a new fetch.
                View contentView = NotificationsAndSharedWithYouFragment.inflateContentView(fragment, LayoutInflater.from(activity), fragment.container);
                fragment.container.removeAllViews();
                fragment.container.addView(contentView);
            }
        }
    }

    /**
     * The "loading more" row at the end of the notifications while the feed has more to give.
     */
    static class LoadingMoreItem implements ContentDrawerListItem {
        final NotificationsAndSharedWithYouFragment fragment;
        final Section section;

        LoadingMoreItem(NotificationsAndSharedWithYouFragment fragment, Section section) {
            this.fragment = fragment;
            this.section = section;
        }

        @Override
        public int getItemType() {
            return ContentDrawerListItem.LOADING;
        }
    }

    /**
     * Main-thread step of populateList: replaces the adapter's rows, then shows the empty-state
     * text or hides it.
     */
    static class ShowItemsRunnable implements Runnable {
        final NotificationsAndSharedWithYouFragment fragment;
        final List sections;
        final boolean showEmptyState;
        final Resources resources;

        ShowItemsRunnable(NotificationsAndSharedWithYouFragment f, List l, boolean b, Resources r) {
            fragment = f;
            sections = l;
            showEmptyState = b;
            resources = r;
        }

        @Override
        public void run() {
            fragment.adapter.setItems(sections);
            if (showEmptyState) {
                fragment.emptyStateText.setText(resources.getString(R.string.notif_is_empty_title));
                fragment.emptyStateText.setVisibility(View.VISIBLE);
            } else {
                fragment.emptyStateText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Main-thread step that ends the swipe-refresh spinner once an update has arrived.
     */
    static class StopRefreshingRunnable implements Runnable {
        final NotificationsAndSharedWithYouFragment fragment;

        StopRefreshingRunnable(NotificationsAndSharedWithYouFragment f) {
            fragment = f;
        }

        @Override
        public void run() {
            fragment.swipeRefreshLayout.setRefreshing(false);
        }
    }
}

/*
 * Shows the user's notifications in a pull-to-refresh list, or a sign-up or login view when the
 * user's account is missing. onCreateView wraps whatever createContentView picks in a FrameLayout,
 * which RebuildContentRunnable refills after an account is created. With a notifications section,
 * the fragment observes it and starts a fetch, and each END_UPDATE rebuilds the rows through
 * showSectionItems and ShowItemsRunnable on the main thread. A LoadingMoreItem trails the rows
 * until the feed ends. Observers are added in refreshSection and onCreate and removed in update
 * and onDestroy.
 */
package flipboard.gui.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.util.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import flipboard.service.Section$Message;

public class NotificationsFragment extends FlipboardFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, Observer {
    /**
     * Read once when the class loads, so a later locale change does not update it; English users
     * get the email sign-up view, others the login layout.
     */
    public static boolean isEnglish = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());

    ListView listView;
    FLTextView emptyStateText;
    SwipeRefreshLayout swipeRefreshLayout;

    ContentDrawerListItemAdapter adapter;
    private Section section;
    /**
     * True while this fragment is registered on the notifications section; onDestroy checks it
     * before unregistering.
     */
    private boolean observingSections = false;
    /**
     * Root view returned by onCreateView; RebuildContentRunnable clears and refills it in place.
     */
    FrameLayout container;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The wrapper lets RebuildContentRunnable replace the content later without recreating
        // the fragment's root view.
        this.container = new FrameLayout(getActivity());
        View content = createContentView(inflater, this.container);
        if (content != null) {
            this.container.addView(content);
        }
        return this.container;
    }

    /**
     * Returns null when there is no user.
     */
    View createContentView(LayoutInflater inflater, ViewGroup container) {
        if (FlipboardManager.instance.user == null) {
            return null;
        }
        View view;
        if (FlipboardManager.instance.user.isFlipboardAccountMissing()) {
            if (isEnglish) {
                view = EmailSubscriptionView.createView((FlipboardActivity) getActivity(), FlipboardApplication.instance.getString(R.string.notifications_sign_up_title), FlipboardApplication.instance.getString(R.string.notifications_sign_up_message), "notification_list");
            } else {
                view = inflater.inflate(R.layout.notifications_account_login, container, false);
                ((FLTextView) view.findViewById(R.id.account_login_text)).setText(FlipboardApplication.instance.getString(R.string.notifications_empty_message));
                // The handler object, not the fragment, receives the button bindings, so listView,
                // emptyStateText and swipeRefreshLayout stay unset in this branch.
                ButterKnife.inject(new NotificationsFragment$AccountLoginViewClickHandler(this), view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_notifications, container, false);
            ButterKnife.inject(this, view);

            section = FlipboardManager.instance.user.getNotificationsSection();
            // Without a section there is nothing to refresh, so the pull gesture is disabled and
            // the list gets no adapter.
            swipeRefreshLayout.setEnabled(section != null);
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(R.color.theme_accent);

            if (section != null) {
                adapter = new ContentDrawerListItemAdapter((FlipboardActivity) getActivity());
                // refreshSection registers the observer before fetching, so this fetch's
                // END_UPDATE reaches update; the next call meanwhile shows the items the section
                // already holds.
                refreshSection();

                showSectionItems(section);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            }
        }
        return view;
    }

    private void showSectionItems(Section section) {
        final Resources resources = FlipboardApplication.instance.getResources();
        // A null item list counts as empty, which shows the empty-state text.
        List<FeedItem> items = section.items == null ? new ArrayList<FeedItem>() : section.items;
        // Copies into a new list so appending LoadingMoreItem leaves section.items unchanged; for
        // example, 3 items on an unfinished feed give 4 rows, the last a loading row.
        final List list = new ArrayList<>(items.size());
        list.addAll(items);
        // Decided from the real items only, so an empty unfinished feed shows the empty text
        // together with a lone loading row.
        final boolean showEmptyState = items.size() == 0;
        if (!section.isEndOfFeed()) {
            list.add(new LoadingMoreItem(this, section));
        }
        FlipboardManager.instance.postToMainThread(new ShowItemsRunnable(this, list, showEmptyState, resources));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContentDrawerListItem item = (ContentDrawerListItem) parent.getAdapter().getItem(position);
        Intent intent;
        // Rows of type 12 do nothing on click; every other row is cast to FeedItem.
        if (item.getItemType() != 12) {
            FeedItem feedItem = (FeedItem) item;
            // Follow notifications and items with no referring items open the first linked
            // section; the rest open a social card for the item. An item without section links
            // does nothing.
            if (feedItem.notificationType.equals("follow") || feedItem.referredByItems == null || feedItem.referredByItems.isEmpty()) {
                if (feedItem.sectionLinks != null && !feedItem.sectionLinks.isEmpty()) {
                    FeedSectionLink sectionLink = feedItem.sectionLinks.get(0);
                    Section section = new Section(sectionLink);
                    FlipboardManager.instance.user.addTempSection(section);
                    Bundle usageExtras = new Bundle();
                    usageExtras.putString("source", "contentGuide");
                    intent = section.buildIntent(getActivity(), usageExtras);
                    startActivity(intent);
                }
            } else {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                // Skips the launch when there is no activity or it is not resumed.
                if (activity != null && activity.resumed) {
                    intent = GenericFragmentActivity.createSocialCardIntent(activity, feedItem.id);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public final void update(Object source, Object o, Object arg) {
        Section section = (Section) source;
        Section$Message message = (Section$Message) o;
        // END_UPDATE, EXCEPTION and RELOGIN end a fetch; after any of them a feed at its end is no
        // longer observed, while an unfinished feed keeps this observer.
        boolean isChanged = message == Section$Message.END_UPDATE || message == Section$Message.EXCEPTION || message == Section$Message.RELOGIN;
        if (isChanged && section.isEndOfFeed()) {
            section.removeObserver(this); // Stop observing this section.
            observingSections = false;
        }
        // Only END_UPDATE rebuilds the rows and stops the refresh spinner; EXCEPTION and RELOGIN
        // leave both as they are.
        if (message == Section$Message.END_UPDATE) {
            final List<FeedItem> items = section.getPendingItems();
            if (items != null && !items.isEmpty()) {
                FlipboardManager.processNewItems(section, items);
                final String firstItemId = items.get(0).id;
            }
            showSectionItems(section);

            if (swipeRefreshLayout.isRefreshing()) {
                if (swipeRefreshLayout.isRefreshing()) {
                    FlipboardManager.instance.postToMainThread(new StopRefreshingRunnable(this));
                }
            }
        }
    }

    private void refreshSection() {
        // The observer is added before fetchUpdate so the fetch's messages reach update; this is
        // the only place observingSections becomes true.
        section.addObserver(this);
        observingSections = true;
        section.fetchUpdate(true, (Callback) null, (Bundle) null);
    }

    /* Listeners -------------------------------------------------------------------------------*/

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, not onCreateView, so an account created at any time while the
        // fragment lives triggers a rebuild; onDestroy removes it.
        FlipboardManager.instance.addObserver(sectionsAndAccountObserver);
    }

    @Override
    public final void onRefresh() {
        // A pull refetches the section chosen in createContentView; the spinner stops when update
        // sees END_UPDATE.
        refreshSection();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (observingSections) {
            // Looks the section up again from the user rather than using the section field, and
            // clears the flag so a second call does nothing.
            FlipboardManager.instance.user.getNotificationsSection().removeObserver(this);
            observingSections = false;
        }
        FlipboardManager.instance.removeObserver(sectionsAndAccountObserver);
    }

    /**
     * A single instance per fragment, so the object onCreate adds is the same one onDestroy
     * removes.
     */
    private NotificationsFragment$SectionsAndAccountObserver sectionsAndAccountObserver =
            new NotificationsFragment$SectionsAndAccountObserver(this);

    /**
     * Opens the notifications screen and marks notifications read: a nonzero unread count is set
     * to 0 and the user's observers are told, while a count already at 0 sends no message.
     */
    public static void openNotifications(final Activity activity) {
        final Intent intent = new Intent(activity, GenericFragmentActivity.class);
        intent.putExtra("generic_fragment_type", 1);
        intent.putExtra("fragment_title", activity.getString(R.string.notifications_title));
        activity.startActivity(intent);

        User user = FlipboardManager.instance.user;
        if (user.unreadNotificationCount != 0) {
            user.unreadNotificationCount = 0;
            user.notifyObservers(User.Message.UNREAD_NOTIFICATIONS_UPDATED, null);
        }
    }

    static class RebuildContentRunnable implements Runnable {
        final NotificationsFragment fragment;

        RebuildContentRunnable(NotificationsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            FragmentActivity activity = this.fragment.getActivity();
            if (activity != null) {
                // The new content is built before the old one is removed, then takes its place
                // inside the same container.
                View contentView = this.fragment.createContentView(LayoutInflater.from(activity), this.fragment.container);
                this.fragment.container.removeAllViews();
                this.fragment.container.addView(contentView);
            }
        }
    }

    /**
     * The "loading more" row at the end of the notifications while the feed has more to give.
     */
    static class LoadingMoreItem implements ContentDrawerListItem {
        final NotificationsFragment fragment;
        final Section section;

        LoadingMoreItem(NotificationsFragment fragment, Section section) {
            this.fragment = fragment;
            this.section = section;
        }

        @Override
        public int getItemType() {
            return ContentDrawerListItem.LOADING;
        }
    }

    static class ShowItemsRunnable implements Runnable {
        final NotificationsFragment fragment;
        final List items;
        final boolean showEmptyState;
        final Resources resources;

        ShowItemsRunnable(NotificationsFragment fragment, List list, boolean showEmptyState, Resources resources) {
            this.fragment = fragment;
            this.items = list;
            this.showEmptyState = showEmptyState;
            this.resources = resources;
        }

        @Override
        public void run() {
            this.fragment.adapter.setItems(this.items);
            if (this.showEmptyState) {
                this.fragment.emptyStateText.setText(this.resources.getString(R.string.notifications_empty_message));
                // 0 and 8 are View.VISIBLE and View.GONE: the empty text shows only when the
                // section had no items, and otherwise takes no space.
                this.fragment.emptyStateText.setVisibility(0);
                return;
            }
            this.fragment.emptyStateText.setVisibility(8);
        }
    }

    /**
     * Ends the pull-to-refresh spinner once the refreshed notifications are in.
     */
    static class StopRefreshingRunnable implements Runnable {
        final NotificationsFragment fragment;

        StopRefreshingRunnable(NotificationsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.swipeRefreshLayout.setRefreshing(false);
        }
    }
}

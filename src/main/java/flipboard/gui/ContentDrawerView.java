/*
 * Drives a drawer list of content items that the user can drag to reorder and that loads more
 * pages as the user scrolls to its end. A drag moves the item in the adapter and applies the same
 * move to the user's magazines or sections. When the title matches the notifications title,
 * setTitles subscribes to the user's notifications section and to user changes, and
 * setContentDrawerNotificationsItems rebuilds the list in grouped form; onDetachedFromWindow drops
 * both subscriptions. Paging needs serviceId and then pageKey to be set, and pageKey is cleared
 * while a fetch runs, so only one request is active at a time.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.model.SectionListResult;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Observer;
import flipboard.util.Callback;
import flipboard.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class ContentDrawerView extends FLRelativeLayout implements AbsListView.OnScrollListener {
    public EditableListView listView;
    public ContentDrawerListItemAdapter adapter;

    TextView emptyTextView;

    FLBusyView busyView;

    public String title;
    public String subtitle;
    public String serviceId;
    /**
     * Key for the next page of the section list; it is null while a fetch is in flight or after a
     * result came back without a key, and either case stops onScroll from fetching.
     */
    public volatile String pageKey;

    private FLTextIntf titleView;

    Section section;
    Observer<Section, Section$Message, Object> sectionObserver;
    private Observer<User, User.Message, Object> userObserver;

    public boolean hasContent = true;

    public ContentDrawerView(Context context) {
        super(context);
    }

    public ContentDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        listView = (EditableListView) findViewById(R.id.content_drawer_listview);

        // check the alternate id too
        if (listView == null) {
            listView = (EditableListView) findViewById(R.id.content_drawer_switch_listview);
        }

        // The list shows this empty view whenever its adapter has no items.
        listView.setEmptyView(findViewById(R.id.empty));
        emptyTextView = (FLTextView) findViewById(R.id.empty_text);

        busyView = (FLBusyView) findViewById(R.id.empty_busy);

        adapter = new ContentDrawerListItemAdapter((FlipboardActivity) getContext());
        listView.setAdapter(adapter);

        titleView = (FLTextIntf) findViewById(R.id.magazine_title);

        listView.setDragListener(new EditableListView$DragListener() {
            // Hides the dragged item's row during the drag; invalidateViews makes the rows redraw
            // with the changed flag, and onDragEnd reverses it.
            @Override
            public void onDragStart(Object item) {
                ((ContentDrawerListItem)item).setIsInvisible(true);
                listView.invalidateViews();
            }

            @Override
            public void onDragEnd(Object item) {
                ((ContentDrawerListItem)item).setIsInvisible(false);
                listView.invalidateViews();
            }

            @Override
            public void onItemMoved(int originalSectionIndex, int newSectionIndex) {
                // no op
                if (originalSectionIndex == newSectionIndex) {
                    return;
                }

                // only move onto editable items
                if (newSectionIndex < adapter.getCount() && originalSectionIndex < adapter.getCount()
                        && adapter.getListItem(newSectionIndex).canEdit()) {
                    // The adapter is changed first, and the same two indices are then applied to
                    // the user's magazine or section list.
                    ContentDrawerListItem item = adapter.getListItem(originalSectionIndex);
                    adapter.removeItem(item);
                    adapter.insertItem(newSectionIndex, item);

                    // update the user
                    User user = FlipboardManager.instance.user;
                    // item type 4 is a magazine
                    if (4 == item.getItemType()) {
                        // If the user's magazine list isn't loaded, the move isn't applied
                        // locally; the magazines are fetched instead.
                        if (user.magazines != null && user.magazines.size() != 0) {
                            // move the thing
                            Magazine magazine = user.magazines.remove(originalSectionIndex);
                            user.magazines.add(newSectionIndex, magazine);
                            // the server places it before the magazine that now follows it (none: last)
                            ShareHelper.sendMessage(magazine.magazineTarget,
                                    newSectionIndex + 1 < user.magazines.size() ? user.magazines.get(newSectionIndex + 1).magazineTarget : null);
                        } else {
                            user.fetchMagazines();
                        }
                    }
                    else {
                        user.moveSection(originalSectionIndex, newSectionIndex, true);
                    }
                }
            }
        });
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;

        // The scroll listener is attached only once both values are set, so serviceId must be set
        // before the page key.
        if (serviceId != null && pageKey != null) {
            listView.setOnScrollListener(this);
        }
    }

    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    /** Sets the title and subtitle. */
    public final void setTitles(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;

        if (titleView != null) {
            titleView.setText(title);
        }

        // The notifications subscription is made only once, while no section is held yet.
        if (getResources().getString(R.string.notifications_title).equals(title) && section == null) {
            final User user = FlipboardManager.instance.user;
            section = user.getNotificationsSection();
            if (section != null) {
                sectionObserver = new Observer() {
                    public void update(final Object o, final Object arg, Object value) {
                        final Section section = (Section) o;
                        Section$Message message = (Section$Message) arg;
                        final List<FeedItem> items = section.getItems();
                        // END_UPDATE, EXCEPTION and RELOGIN all mark an update as finished.
                        boolean done = (message == Section$Message.END_UPDATE ||
                                message == Section$Message.EXCEPTION ||
                                message == Section$Message.RELOGIN);

                        // Once an update has finished at the end of the feed, the observer
                        // detaches itself and clears the field, so onDetachedFromWindow doesn't
                        // try to remove it again.
                        if (done && section.isEndOfFeed()) {
                            section.removeObserver(this);
                            sectionObserver = null;
                        }

                        // The list is rebuilt on every message, including partial ones, and
                        // notifications are saved only when there are some.
                        setContentDrawerNotificationsItems(items);

                        if (items != null && !items.isEmpty()) {
                            FlipboardManager.instance.saveNotifications(section, items);
                        }
                    }
                };
                section.addObserver(sectionObserver);
                // The fetch starts after the observer is added, so the observer receives the
                // fetch's messages.
                section.fetchUpdate(true, (Callback) null, (Bundle) null);

                userObserver = new Observer() {
                    @Override
                    public void update(Object o, Object arg, Object value) {
                        // Only muted-author changes matter here, since muting filters items in
                        // setContentDrawerNotificationsItems; the list is rebuilt from the
                        // section's current items.
                        switch ((User.Message) arg) {
                            case MUTED_AUTHORS_CHANGED:
                                if (section != null) {
                                    setContentDrawerNotificationsItems(section.items);
                                }
                                break;
                        }
                    }
                };
                user.addObserver(userObserver);
            }
        }
    }

    public void setItems(List<ContentDrawerListItem> items) {
        adapter.setItems(items);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both observers are removed so the section and the user stop calling into a detached
        // view; clearing section also lets setTitles subscribe again after the view is reattached.
        if (section != null && sectionObserver != null) {
            section.removeObserver(sectionObserver);
            section = null;
            sectionObserver = null;
        }
        if (userObserver != null) {
            FlipboardManager.instance.user.removeObserver(userObserver);
            userObserver = null;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (serviceId != null && pageKey != null) {
            boolean fetchMore = false;
            // More is fetched once the last item is visible; for example, 5 visible rows from
            // index 15 out of 20 gives 20 >= 20.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                fetchMore = true;
            }

            if (fetchMore) {
                // reset next
                final String currentPageKey = pageKey;
                // Clearing the key makes later scroll callbacks skip fetching, so the same page
                // isn't requested twice; currentPageKey keeps it for the request and for a retry.
                pageKey = null;

                final ContentDrawerListItemAdapter adapter = this.adapter;
                // show loading state
                adapter.showLoading();
                // The observer may be called off the main thread, so both outcomes post their
                // adapter changes to the main thread.
                FlipboardManager.instance.getFlap().getSectionList(FlipboardManager.instance.user, FlipboardManager.instance.getConfigService(serviceId), currentPageKey, new Flap$SectionListObserver() {
                    @Override
                    public void notifySuccess(Object response) {
                        final SectionListResult result = (SectionListResult) response;
                        FlipboardManager.instance.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result.getItems() != null) {
                                    for (ContentDrawerListItem item : result.getItems()) {
                                        adapter.addItem(item);
                                    }
                                    // remove loading state
                                    adapter.hideLoading();
                                }
                                // pageKey takes the result's key even when no items came back, and
                                // a null key ends paging.
                                pageKey = result.pageKey;
                            }
                        });

                    }

                    @Override
                    public void notifyFailure(String message) {
                        // On failure the old key is put back, so the next scroll to the end asks
                        // for the same page again.
                        FlipboardManager.instance.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // remove loading state
                                adapter.hideLoading();

                                // recover
                                pageKey = currentPageKey;
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** Show this message if there's nothing to see. */
    public final void showEmptyMessage() {
        setEmptyMessage(this.getResources().getString(R.string.nothing_to_see_message, Boolean.valueOf(true), Boolean.valueOf(false)));
    }

    /** Show the specified message if there's nothing to see. */
    public final void setEmptyMessage(final String text) {
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (emptyTextView != null) {
                    emptyTextView.setText(text);
                    AndroidUtil.setVisibility(emptyTextView, View.VISIBLE);
                }
                if (busyView != null) {
                    busyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always reports the touch as handled, so the drawer consumes every touch event it
        // receives.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Builds the notifications list from the given items, skipping muted ones and splitting
     * shared-with items from the rest. The shared-with group, with its header, is included only
     * when peer-to-peer sharing is enabled, and it always ends with a shared-with-you entry. The
     * other group gets a header under the same condition and a loading row while the feed has
     * more. Nothing happens when no section is held, and the adapter is updated on the main
     * thread.
     */
    final void setContentDrawerNotificationsItems(List<FeedItem> actions) {
        if (section != null) {
            Resources res = getResources();
            Section listenToSection = section;
            ContentDrawerListItemAdapter adapter = this.adapter;
            List sharedWith = new ArrayList();
            List otherNotifications = new ArrayList();

            if (!FlipboardManager.instance.getConfig().DisablePeerToPeerSharing) {
                sharedWith.add(new ContentDrawerListItemHeader(res.getString(R.string.shared_with_header), null));
                otherNotifications.add(new ContentDrawerListItemHeader(res.getString(R.string.other_notifications_header), null));
            }


            User user = FlipboardManager.instance.user;
            if (actions != null) {
                for (FeedItem item : actions) {
                    // Muting is checked against the section's remote id, and items whose
                    // notificationType is sharedwith go to the first group.
                    if (!user.isItemMuted(item, listenToSection.tocSection.remoteid)) {
                        // "shared with you" handling goes here:
                        if (item.notificationType.equals("sharedwith")) {
                            sharedWith.add(item);
                        } else { // other notifications
                            otherNotifications.add(item);
                        }
                    }
                }
            }

            // bake in stuff
                ConfigSection sharedWithYou = new ConfigSection();
                sharedWithYou.icon = "content_guide_shared_with_you";
                sharedWithYou.remoteid = "auth/flipboard/curator/magazine/sharedwithyou";
                sharedWithYou.setName(res.getString(R.string.shared_with_you_title));

                // A temporary, non-persistent section with the shared-with-you id is added only
                // when the user doesn't already have one.
                if (FlipboardManager.instance.user.findSection("auth/flipboard/curator/magazine/sharedwithyou") == null) {
                    Section magazineSectionTemp =
                            new Section("auth/flipboard/curator/magazine/sharedwithyou", "", null, null, false);
                    magazineSectionTemp.persistent = false;
                    FlipboardManager.instance.user.addTempSection(magazineSectionTemp);
                }
                sharedWith.add(sharedWithYou);

                // The loading row is added only while the section can still deliver more items.
                if (!listenToSection.isEndOfFeed()) {
                    otherNotifications.add(new ContentDrawerListItem() {
                        @Override
                        public int getItemType() {
                            return ContentDrawerListItem.LOADING;
                        }
                    });
                }

                final List items = new ArrayList(sharedWith.size() + otherNotifications.size());

                if (!FlipboardManager.instance.getConfig().DisablePeerToPeerSharing) {
                    items.addAll(sharedWith);
                }
                items.addAll(otherNotifications);
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(items);
                    }
                });
                // Once the feed has ended, the empty-state message is shown, whether or not any
                // notifications were found.
                if (section == null || section.isEndOfFeed()) {
                    showEmptyMessage();
                }
            }
        }
    }

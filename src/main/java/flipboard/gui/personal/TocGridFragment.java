/*
 * Shows the user's sections as a draggable grid with pull-to-refresh, plus a button that doubles
 * as a drop target for removing sections. onCreateView wires the grid to TocViewAdapter and to
 * listeners that share the fragment's fields. The scroll listener records the visible range, the
 * touch listener tracks whether a drag is over the button, and the adapter acts on both at the
 * drop. The sections come from the user object, which the fragment observes between onCreateView
 * and onDestroyView, rebuilding the grid on SECTIONS_CHANGED. refreshSections requests updates
 * only for stale sections near the visible range.
 */
package flipboard.gui.personal;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;

import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.FLDynamicGridView$OnDragListener;
import flipboard.gui.FLDynamicGridView$ViewAdapter;
import flipboard.service.Flap$UpdateRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TocGridFragment extends FlipboardFragment implements SwipeRefreshLayout.OnRefreshListener, Observer {

    FLDynamicGridView gridView;
    /**
     * RefreshOnScrollListener updates this and visibleItemCount; refreshSections reads both to
     * choose which sections to update.
     */
    int firstVisibleItem;
    int visibleItemCount;
    /**
     * True while a drag is over the button; RemoveButtonTouchListener sets it and the adapter's
     * onItemMoved reads and clears it.
     */
    boolean touchingButton;
    /**
     * Fixed in onCreate; it decides both the adapter's view types and whether populateSections
     * appends the topic-picker tile.
     */
    boolean showTopicPicker;
    SwipeRefreshLayout swipeRefreshLayout;

    ImageButton imageButton;

    @Override
    public final void update(Object observed, Object message, Object extra) {
        User user = (User) observed;
        if ((User.Message) message == User.Message.SECTIONS_CHANGED) {
            // The rebuild is posted rather than run inside the callback; every other user message
            // is ignored.
            FlipboardManager.instance.post(new SectionsChangedRunnable(this, user));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView builds the adapter, because the adapter's view type count
        // depends on it.
        showTopicPicker = FlipboardManager.instance.shouldShowTopicPicker();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(inflater.getContext(), R.layout.fragment_toc_grid, null);
        imageButton = (ImageButton) view.findViewById(R.id.toc_add_button);

        gridView = (FLDynamicGridView) view.findViewById(R.id.toc_grid);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_accent);
        swipeRefreshLayout.setOnRefreshListener(this);

        FLDynamicGridView$ViewAdapter viewAdapter = new TocGridFragment$TocViewAdapter(this, (byte) 0);
        gridView.setViewAdapter(viewAdapter);

        gridView.setOnDragListener(new ShowRemoveButtonDragListener(this));

        gridView.setOnTouchListener(new RemoveButtonTouchListener(this));

        gridView.setOnScrollListener(new RefreshOnScrollListener(this));

        // The grid is filled before the observer is registered, so the observer only sees later
        // changes.
        populateSections(FlipboardManager.instance.user.sections);

        // Paired with the unregister in onDestroyView; without that, the user object would keep
        // calling into a fragment whose views are gone.
        FlipboardManager.instance.user.registerObserver(this);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        FlipboardManager.instance.user.unregisterObserver(this);
    }

    /**
     * Works on a copy, so the user's own list is never modified. It expects at least one section
     * and drops the first one when it is synthetic or cover stories. The topic-picker tile is a
     * new synthetic Section, tagged with the current user's uid and appended at the end.
     */
    void populateSections(List<Section> sections) {
        List<Section> deduppedSections = new ArrayList<Section>(sections);
        Section firstSection = deduppedSections.get(0);
        if (firstSection != null && (firstSection.isSynthetic() || firstSection.isCoverStories())) {
            deduppedSections.remove(0);
        }
        if (showTopicPicker) {
            Section section = new Section("synthetic/topicPicker", null, null, null, true);
            section.tocSection.userid = FlipboardManager.instance.user.uid;
            deduppedSections.add(section);
        }

        gridView.setItems(deduppedSections);
    }

    final void refreshSections(boolean fresh) {
        // fresh is passed through to the update request: onRefresh passes true, while scrolling
        // and section changes pass false.
        Flap$UpdateRequest request = FlipboardManager.instance.createUpdateRequest(FlipboardManager.instance.user, fresh);
        request.priority = 2;
        List<Section> sections = new ArrayList<Section>(FlipboardManager.instance.user.sections);

        // refresh around the visible range, never index 0
        int from = Math.max(firstVisibleItem - 2, 1);
        // The window starts two items before the first visible one and spans the visible count
        // plus two, clipped to the list; e.g. first 5, visible 6, size 20 gives indexes 3 to 10.
        int to = Math.min(from + visibleItemCount + 2, sections.size());
        Log.getLogger("toc");
        long now = SystemClock.elapsedRealtime();
        for (int i = from; i < to; i++) {
            Section s = sections.get(i);
            long lastUpdated = s.lastUpdated;
            // Only sections that have not been updated for more than 600000 ms of elapsed realtime
            // are added; the request is submitted even when none are.
            if (now - lastUpdated > 600000L) {
                Log.getLogger("toc");
                String.format("Refreshing %s: %s", i, s.getTitle());
                request.addSection(s, null, null);
            }
        }

        // Scheduled before the submit; 800 ms later it ends the pull-to-refresh spinner if it is
        // still showing, whatever state the request is in.
        FlipboardManager.instance.postDelayed(800L, new CheckRefreshingRunnable(this));
        request.submit();
    }


    @Override
    public final void onRefresh() {
        // Zeroing lastUpdated makes every section look as old as possible, so each one in the
        // window passes the age test in refreshSections.
        for (Section section : FlipboardManager.instance.user.sections) {
            section.lastUpdated = 0;
        }
        refreshSections(true);
    }

    /**
     * Slides the remove button in while a section tile is being dragged; dropping on it removes the
     * section. Pull-to-refresh is off until the drop (TocViewAdapter.onItemMoved), or it would take the
     * drag's first downward move; it ignores a child's requestDisallowInterceptTouchEvent, so the
     * request goes to its parent, for the phone's tabs, which would take a sideways move.
     */
    static class ShowRemoveButtonDragListener implements FLDynamicGridView$OnDragListener {
        final TocGridFragment fragment;

        ShowRemoveButtonDragListener(TocGridFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDragStarted(Object item) {
            // Resets the icon in case a previous drag left the pressed one, then slides the button
            // to its resting position.
            fragment.imageButton.setImageResource(R.drawable.toc_add_button);
            fragment.swipeRefreshLayout.setEnabled(false);
            fragment.swipeRefreshLayout.getParent().requestDisallowInterceptTouchEvent(true);
            fragment.imageButton.animate().translationX(0).setDuration(225L);
        }
    }

    /**
     * During a drag, tracks whether the finger is over the button by comparing the touch point
     * with the button's right, top and bottom edges. The left edge is not tested. The icon is
     * swapped only when that state changes. The listener returns false, so the grid still gets
     * every event and goes on dragging.
     */
    static class RemoveButtonTouchListener implements android.view.View.OnTouchListener {
        final TocGridFragment fragment;


        RemoveButtonTouchListener(TocGridFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if(this.fragment.gridView.dragging) {
                boolean wasTouchingButton = this.fragment.touchingButton;
                boolean touching;
                if(event.getX() < this.fragment.imageButton.getRight() && event.getY() > this.fragment.imageButton.getTop() && event.getY() < this.fragment.imageButton.getBottom()) {
                    touching = true;
                } else {
                    touching = false;
                }

                this.fragment.touchingButton = touching;
                if(wasTouchingButton != this.fragment.touchingButton) {
                    if(this.fragment.touchingButton) {
                        this.fragment.imageButton.setImageResource(R.drawable.toc_add_button_pressed);
                    } else {
                        this.fragment.imageButton.setImageResource(R.drawable.toc_add_button);
                    }
                }
            }

            return false;
        }
    }

    /**
     * Keeps the fragment's visible range current and calls refreshSections when the grid first
     * shows items and whenever the scroll state changes to 0.
     */
    static class RefreshOnScrollListener implements AbsListView.OnScrollListener {
        final TocGridFragment fragment;


        RefreshOnScrollListener(TocGridFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int oldVisibleItemCount = this.fragment.visibleItemCount;
            this.fragment.firstVisibleItem = firstVisibleItem;
            this.fragment.visibleItemCount = visibleItemCount;
            // The visible count moving from zero to a positive value marks the first layout, which
            // gives an initial refresh without waiting for a scroll.
            if(oldVisibleItemCount == 0 && visibleItemCount > 0) {
                this.fragment.refreshSections(false);
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(scrollState == 0) {
                this.fragment.refreshSections(false);
            }

        }
    }

    /**
     * Runs a posted section change: it rebuilds the grid from the user's current list, then
     * refreshes the new visible window.
     */
    static class SectionsChangedRunnable implements Runnable {
        final TocGridFragment fragment;
        final User user;


        SectionsChangedRunnable(TocGridFragment fragment, User user) {
            this.fragment = fragment;
            this.user = user;
        }

        @Override
        public void run() {
            this.fragment.populateSections(this.user.sections);
            this.fragment.refreshSections(false);
        }
    }

    /**
     * Stops the spinner only if it is spinning, and posts the stop itself as a further
     * StopRefreshingRunnable.
     */
    static class CheckRefreshingRunnable implements Runnable {
        final TocGridFragment fragment;


        CheckRefreshingRunnable(TocGridFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if(this.fragment.swipeRefreshLayout.isRefreshing()) {
                FlipboardManager.instance.post(new StopRefreshingRunnable(this.fragment));
            }

        }
    }

    /**
     * Ends the pull-to-refresh spinner.
     */
    static class StopRefreshingRunnable implements Runnable {
        final TocGridFragment fragment;

        StopRefreshingRunnable(TocGridFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.swipeRefreshLayout.setRefreshing(false);
        }
    }
}

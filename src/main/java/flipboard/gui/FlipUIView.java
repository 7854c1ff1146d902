/*
 * Lays out a vertical panel holding a magazine grid of the current user's magazines, a commentary
 * edit field, share toggles for linked twitter and facebook accounts and, when conversations are
 * enabled, a horizontal friends list. initView sets everything up from FlipboardManager's current
 * user. The friends list is filled asynchronously by a network call, and the result is sorted by
 * per-friend tap counts that were loaded from disk. Those counts live in friendClickCounts, which
 * is shared with FriendsAdapter; the adapter updates and saves them on each tap.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;

import flipboard.app.R;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.json.FlipboardSerializer;
import flipboard.model.Friend;
import flipboard.model.flapresponse.FriendsResponse;
import flipboard.service.Account;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.persist.DiskPersister;
import flipboard.toolbox.persist.MemoryBackedPersister;
import flipboard.toolbox.persist.Persister;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.util.ObserverAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlipUIView extends LinearLayout {
    LinearLayout header;
    FLMentionEditText commentary;
    FLDynamicGridView magazineGrid;
    FLChameleonToggleButton twitterShareToggle;
    FLChameleonToggleButton facebookShareToggle;
    RecyclerView friendsList;
    MagazineGridComponent magazineGridComponent;

    /**
     * Tap count per friend id. It is assigned only in the conversations branch of initView, and
     * FriendsAdapter writes to it.
     */
    Map<Long, Integer> friendClickCounts;
    FlipUIView$FriendsAdapter friendsAdapter;

    /**
     * Created in the same conversations branch; FriendsAdapter saves the counts through it.
     */
    Persister persister;

    public FlipUIView(Context context) {
        super(context);
        initView();
    }

    public FlipUIView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipUIView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from the one- and three-argument constructors (the two-argument one delegates), so it
     * runs once per instance. Inflation and ButterKnife.inject must come first, because the grid,
     * toggles and list fields are null until inject fills them.
     */
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);

        setBackgroundColor(getResources().getColor(R.color.page_background));

        inflate(getContext(), R.layout.flip_ui_view, this);
        ButterKnife.inject(this);

        magazineGridComponent = new MagazineGridComponent(magazineGrid);
        magazineGridComponent.enabled = false;
        magazineGridComponent.setMagazines(FlipboardManager.instance.user.getAllMagazines(), true);

        List<Account> accounts = new ArrayList<>(FlipboardManager.instance.user.accounts.values());
        final User user = FlipboardManager.instance.user;
        // A null userState leaves no service selected, so every toggle starts unchecked.
        final List<String> selectedShareServices = user.userState == null ? null : user.userState.getSelectedShareServices();
        boolean hasTwitter = false;
        boolean hasFacebook = false;
        // Only accounts whose service is twitter or facebook affect the toggles; any other service
        // falls through the switch. A toggle starts checked when its service is among the selected
        // share services.
        for (Account account : accounts) {
            boolean contains = selectedShareServices != null && selectedShareServices.contains(account.getService());
            switch (account.getService()) {
                case "twitter":
                    twitterShareToggle.setChecked(contains);
                    hasTwitter = true;
                    break;
                case "facebook":
                    facebookShareToggle.setChecked(contains);
                    hasFacebook = true;
                    break;
            }
        }

        int offColor = getResources().getColor(R.color.placeholder_gray);
        int textColor = getResources().getColor(R.color.attribution_title_text);

        if (hasTwitter) {
            // Color.parseColor accepts only #RRGGBB or #AARRGGBB, so with the FF alpha prefix the
            // configured tile color must be six hex digits; for example, 336699 becomes #FF336699,
            // fully opaque.
            int onColor = Color.parseColor("#FF" + FlipboardManager.instance.getConfigService("twitter").tocServiceTileColor);
            twitterShareToggle.setColors(offColor, onColor, textColor, onColor);
            twitterShareToggle.setVisibility(VISIBLE);
        } else {
            // With no linked account the toggle is GONE, so it takes no space in the layout.
            twitterShareToggle.setVisibility(GONE);
        }

        if (hasFacebook) {
            int onColor = Color.parseColor("#FF" + FlipboardManager.instance.getConfigService("facebook").tocServiceTileColor);
            facebookShareToggle.setColors(offColor, onColor, textColor, onColor);
            facebookShareToggle.setVisibility(VISIBLE);
        } else {
            facebookShareToggle.setVisibility(GONE);
        }

        friendsAdapter = new FlipUIView$FriendsAdapter(this, getContext());
        // An unset preference falls back to conversationsEnabledByDefault. When the preference is
        // off, the friends list is not configured and no friends are requested.
        if (FlipboardManager.instance.preferences.getBoolean("pref_key_enable_conversations", FlipboardManager.instance.conversationsEnabledByDefault)) {
            // The counts are held in memory over a disk store in the app cache directory, so they
            // survive restarts but are lost when the cache is cleared.
            persister = new MemoryBackedPersister(new DiskPersister(getContext().getCacheDir(), new FlipboardSerializer()));
            //noinspection unchecked
            friendClickCounts = (Map<Long, Integer>) persister.load("friends_click_count", new ClickCountsType(this).getType());
            // When nothing is saved yet, or the cache has been cleared, counting starts from an
            // empty map.
            if (friendClickCounts == null) {
                friendClickCounts = new ArrayMap<>();
            }

            friendsList.setVisibility(VISIBLE);
            // Lays friends out in one horizontal row, not reversed.
            friendsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            friendsList.setItemAnimator(new DefaultItemAnimator());
            friendsList.setAdapter(friendsAdapter);

            // Loads the friends and shows them sorted by click count
            FlapClient.getNetwork().getFriends("flipboard")
                    .compose(BindTransformer.forView(this))
                    .subscribe(new FriendsObserver(this));
        }
    }

    /**
     * Recomputes the grid's column count on every layout as the width divided by the column width,
     * truncated. For example, a width of 1080 with a column width of 320 gives 3 columns, and any
     * width narrower than one column gives 0.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        float columnWidth = getResources().getDimension(R.dimen.flip_ui_column_width);
        int columnCount = (int) (getWidth() / columnWidth);
        magazineGrid.setNumColumns(columnCount);
    }

    /**
     * The tap handler calls this listener without a null check, so set it before friend rows can
     * be tapped.
     */
    public void setOnFriendSelectedListener(FlipUIView$OnFriendSelectedListener listener) {
        friendsAdapter.listener = listener;
    }

    /**
     * Replaces the adapter's list by reference, without copying, and redraws every row;
     * FriendsObserver passes the already sorted response list here.
     */
    public void setFriends(List<Friend> friends) {
        friendsAdapter.friends = friends;
        friendsAdapter.notifyDataSetChanged();
    }

    // Type of the persisted friend click counts
    static class ClickCountsType extends TypeToken<HashMap<Long, Integer>> {
        /**
         * getType on this token yields the HashMap<Long, Integer> type that the persister is given
         * to read the saved counts back.
         */
        final FlipUIView view;

        ClickCountsType(FlipUIView view) {
            this.view = view;
        }
    }

    /**
     * Subscriber for the getFriends call made in initView.
     */
    static class FriendsObserver extends ObserverAdapter {
        final FlipUIView view;

        FriendsObserver(FlipUIView view) {
            this.view = view;
        }

        // Receives the friends response
        @Override
        public final void onNext(Object friendsResponse) {
            // A response with no friends list leaves the current rows as they are.
            if (((FriendsResponse) friendsResponse).friends != null) {
                // The response's own list is sorted in place and then handed to the adapter, so
                // row order is decided here.
                Collections.sort(((FriendsResponse) friendsResponse).friends, new ClickCountComparator(this));
                view.setFriends(((FriendsResponse) friendsResponse).friends);
            }
        }

        // Orders friends by click count, most clicked first
        static class ClickCountComparator implements Comparator {
            final FriendsObserver parent;

            ClickCountComparator(FriendsObserver parent) {
                this.parent = parent;
            }

            @Override
            public int compare(Object o1, Object o2) {
                final Friend f1 = (Friend) o1;
                final Friend f2 = (Friend) o2;
                int f1ClickCount = parent.view.friendClickCounts.containsKey(f1.id) ?
                        parent.view.friendClickCounts.get(f1.id) : 0;
                int f2ClickCount = parent.view.friendClickCounts.containsKey(f2.id) ?
                        parent.view.friendClickCounts.get(f2.id) : 0;
                // For descending order with counts 5 and 2, compare(f1, f2) returns 2 - 5 = -3, so
                // f1 comes first. Friends never tapped count as 0, and because Collections.sort is
                // stable they keep their response order among themselves.
                return f2ClickCount - f1ClickCount;
            }
        }
    }
}

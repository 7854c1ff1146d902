/*
 * Lays out a vertical root with a weighted pager over a fixed 48 dp tab strip and connects them
 * through one TabPagerAdapter. It registers the home and search tab views as hint anchors and
 * follows user messages to badge the notifications tab. These registrations are undone in
 * onDestroy. onPause records the user id and onResume compares it with the current one. When they
 * differ, the home tab's fragment is found by its pager tag and reloaded from the first page.
 */
package flipboard.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.app.R;
import flipboard.gui.HomeFeedFirstLaunchWelcomeDialogFragment;
import flipboard.gui.personal.FLViewPager;
import flipboard.gui.personal.TabPagerAdapter;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.service.HintManager;
import flipboard.service.User;
import flipboard.toolbox.Observer;

/**
 * Root screen on phones: a pager with the home feed, following, search, notifications and profile
 * tabs, and the tab bar under it.
 */
public class MainActivity extends FlipboardActivity {
    FLViewPager viewPager;
    SlidingTabLayout tabLayout;
    TabPagerAdapter adapter;
    /** The user when this screen went to the background: an account made meanwhile gets its home feed. */
    private String pausedUid;

    /**
     * The badge is changed through postOnMainThread because views may only be touched on the main
     * thread. Messages other than an unread-count update are ignored.
     */
    private final Observer<User, User.Message, Object> unreadObserver = new Observer<User, User.Message, Object>() {
        @Override
        public void update(User user, User.Message message, Object arg) {
            if (message == User.Message.UNREAD_NOTIFICATIONS_UPDATED) {
                flipboardManager.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Index 3 is the notifications tab, the fourth of the five pager tabs.
                        tabLayout.updateBadgeCount(3);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the home feed cards' flip buttons open the flip sheet in this screen's bottom sheet
        bottomSheetEnabled = true;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        viewPager = new FLViewPager(this);
        // A fixed id lets the pager's fragments find their container again after recreation.
        viewPager.setId(R.id.pager1);
        // All five tabs stay alive, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
        // Zero height with weight 1 makes the pager take all the height that the tab strip leaves.
        root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        tabLayout = new SlidingTabLayout(this);
        tabLayout.setId(R.id.tabstrip);
        // 48 dp becomes pixels for this screen, for example 144 px at density 3.
        int tabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        root.addView(tabLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight));
        setContentView(root);

        adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Type 0: icon tabs.
        tabLayout.setViewPager(0, viewPager, adapter);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.brand_red));

        // The home and search tabs anchor the tab hints.
        HintManager.instance.registerHintView(tabLayout.getTabView(0), "homeTabHint");
        HintManager.instance.registerHintView(tabLayout.getTabView(2), "searchTabHint");

        // The notifications tab's badge follows the server's unread count.
        flipboardManager.user.registerObserver(unreadObserver);

        // A reader taken straight into the bundled home feed is welcomed once; closing the dialog
        // ends the first launch.
        if (savedInstanceState == null && BundledHomeFeedDialogExperiment.isHomeFeedFirstLaunch()) {
            new HomeFeedFirstLaunchWelcomeDialogFragment().show(getSupportFragmentManager(), "home_feed_welcome");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // notifications may have come in on the server while the app was away
        flipboardManager.user.refreshUnreadCount();
        // Looks up the fragment at pager position 0 by the tag built from the pager id set in
        // onCreate. The result is null if that fragment has not been created yet.
        SectionFragment home = (SectionFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":0");
        // On the first resume pausedUid is still null, so nothing is reloaded. A reload also needs
        // the home fragment and its flip views to exist.
        if (pausedUid != null && !pausedUid.equals(flipboardManager.user.uid) && home != null && home.flipViews != null) {
            // signed up meanwhile: the home feed is loaded again for the account, from its first page
            home.flipViews.flipToStart();
            // the items it shows were the old user's: none counts as known, so its pages are built again
            home.knownItems.clear();
            home.refreshSection();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The uid is recorded on every pause, so each resume compares against the user seen at the
        // last pause.
        pausedUid = flipboardManager.user.uid;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops unread messages from posting work to a
        // destroyed screen's tab strip.
        flipboardManager.user.unregisterObserver(unreadObserver);
        HintManager.instance.unregisterHintView("homeTabHint");
        HintManager.instance.unregisterHintView("searchTabHint");
        super.onDestroy();
    }

    @Override
    public final String getScreenName() {
        return "main";
    }
}

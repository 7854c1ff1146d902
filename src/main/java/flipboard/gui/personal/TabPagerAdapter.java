/*
 * Supplies the five fixed tabs of the main pager: home, following, search, notifications and
 * profile, in that order. getItem makes a fresh fragment for a position, while getPageIconResId,
 * getPageTitle and getBadgeCount give each position's icon, label and badge. instantiateItem and
 * destroyItem keep a map from position to the live fragment so callers can reach it through
 * getCachedFragment.
 */
package flipboard.gui.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import flipboard.activities.FlipboardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.discovery.DiscoveryFragment;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$FLipHintType;
import flipboard.gui.tabs.FragmentPagerAdapterWithIcon;
import flipboard.gui.toc.TocSubTabsFragment;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;

public class TabPagerAdapter extends FragmentPagerAdapterWithIcon {

    @Override
    public final Fragment getItem(int position) {
        FlipboardFragment fragment;
        // Positions here must match getCount, the icons and the titles; any other position throws.
        switch (position) {
        case 0:
            Section sectionForMainTab = null;
            // The topic feed setting takes precedence over cover stories, which a loaded user
            // always has (User makes them when it loads its sections).
            if (FlipboardManager.instance.sharedPreferences.getBoolean("settings_topic_feed", false)) {
                // With the topic feed setting on, each call makes a new section for this fixed
                // feed id and registers it with the user as temporary.
                sectionForMainTab = new Section("auth/flipboard/flirt/tmix", null, null, null, false);
                FlipboardManager.instance.user.addTempSection(sectionForMainTab);
            } else if (FlipboardManager.instance.user.coverStories != null) {
                sectionForMainTab = FlipboardManager.instance.user.coverStories;
            }
            Bundle args = new Bundle(1);
            args.putString("source", UsageEvent.SectionNavFrom.startup.toString());
            // The sixth argument is -1 when the section has no items yet and 1 when it has some;
            // the startup source marks where section navigation began.
            fragment = SectionFragment.newInstance(sectionForMainTab.tocSection.remoteid, false, false, false, SectionFragment$FLipHintType.none, (sectionForMainTab.items == null) ? -1 : 1, args);
            break;
        case 1:
            fragment = new TocSubTabsFragment();
            break;
        case 2:
            fragment = new DiscoveryFragment();
            break;
        case 3:
            fragment = ActivityUtil.createNotificationsFragment();
            break;
        case 4:
            fragment = ActivityUtil.createProfileFragment();
            break;
        default:
            throw new IllegalStateException("Trying to create fragment for invalid position: " + position);
        }
        return fragment;
    }

    @Override
    public final int getCount() {
        return 5;
    }

    @Override
    public final int getPageIconResId(int position) {
        switch (position) {
        case 0:
            return R.drawable.tab_icon_home;
        case 1:
            return R.drawable.tab_icon_following;
        case 2:
            return R.drawable.tab_icon_explore;
        case 3:
            return R.drawable.tab_icon_notifications;
        case 4:
            return R.drawable.tab_icon_profile;
        default:
            return -1;
        }
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        switch (position) {
        case 0:
            // Reads the same preference as getItem, so the label is "Topic Feed" exactly when the
            // topic feed section is shown.
            return FlipboardManager.instance.sharedPreferences.getBoolean("settings_topic_feed", false) ? "Topic Feed" : FlipboardApplication.instance.getResources().getString(R.string.home_tab_title);
        case 1:
            return "Following";
        case 2:
            return "Search";
        case 3:
            return FlipboardApplication.instance.getResources().getString(R.string.notifications_title);
        case 4:
            return FlipboardApplication.instance.getResources().getString(R.string.profile_tab_title);
        default:
            return null;
        }
    }

    @Override
    public final int getBadgeCount(int position) {
        // Search shows a badge of 1 while the one-time discovery flag is set, notifications show
        // the user's indicator count, and every other tab shows 0.
        switch (position) {
        case 2:
            return FlipboardManager.instance.sharedPreferences.getBoolean("pref_key_show_discovery_unread_indicator_once", false) ? 1 : 0;
        case 3:
            return FlipboardManager.instance.user.getNotificationsIndicatorCount();
        default:
            return 0;
        }
    }

    /**
     * Holds only the fragments the pager currently has instantiated, keyed by position.
     */
    private SparseArray<FlipboardFragment> fragments = new SparseArray<FlipboardFragment>();

    public TabPagerAdapter(FragmentManager childFragmentManager) {
        super(childFragmentManager);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        FlipboardFragment fragment = (FlipboardFragment) super.instantiateItem(container, position);
        // Recorded after the superclass returns it, whether it was made fresh or reused from the
        // fragment manager.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a position whose fragment is not currently instantiated.
     */
    public final FlipboardFragment getCachedFragment(int position) {
        return fragments.get(position);
    }
}

/*
 * Shows a tabbed pager of suggested-user lists, one tab per service. onCreateView builds the
 * service list from the build flavor and from whether READ_CONTACTS is granted. An adapter then
 * lazily creates a UserListFragment for each tab, caches it by position, and passes it the uid
 * from this fragment's arguments plus a list type and service. Tabs show icons chosen by service
 * id, and a usage event is submitted on the first view creation of this fragment instance.
 */
package flipboard.gui.section;

import android.Manifest;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.personal.TabStripStatic;
import flipboard.gui.tabs.FragmentPagerAdapterWithIcon;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

import java.util.Arrays;
import java.util.List;

public class SuggestedUsersFragment extends FlipboardFragment {
    /**
     * Tab fragments cached by position. The cache is replaced each time the view is created, so it
     * lasts only for one view.
     */
    SparseArray<Fragment> fragments;
    List<String> serviceIds;
    /**
     * Elapsed realtime of the last view creation; zero means this instance has not built its view
     * yet.
     */
    private long lastShownTime = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A result of 0 is PackageManager.PERMISSION_GRANTED; the email-based tab appears only
        // when contacts can be read.
        boolean readContactsPermission =
                getActivity().getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, getActivity().getPackageName()) == 0;
        // China builds offer Flipboard and Weibo, with the email tab last when permitted. Other
        // builds offer Flipboard, Facebook, Twitter and Google+, with the email tab placed before
        // Google+ when permitted.
        if (FlipboardManager.isChinaBuild) {
            if (readContactsPermission) {
                serviceIds = Arrays.asList("flipboard", "weibo", Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name());
            } else {
                serviceIds = Arrays.asList("flipboard", "weibo");
            }
        } else {
            if (readContactsPermission) {
                serviceIds = Arrays.asList("flipboard", "facebook", "twitter", Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name(), "googleplus");
            } else {
                serviceIds = Arrays.asList("flipboard", "facebook", "twitter", "googleplus");
            }
        }

        fragments = new SparseArray<>();
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_suggested_users, null);
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager1);
        FragmentPagerAdapterWithIcon adapter = new FragmentPagerAdapterWithIcon(getChildFragmentManager()) {
            @Override
            public final Fragment getItem(int position) {
                // The cache hands back the same fragment when getItem is called again for a
                // position already built.
                Fragment fragment = fragments.get(position);
                if (fragment == null) {
                    fragment = new UserListFragment();
                    Bundle fragmentArguments = new Bundle();
                    fragmentArguments.putString("uid", SuggestedUsersFragment.this.getArguments().getString("uid"));
                    String serviceId = serviceIds.get(position);
                    // The email list is chosen by list type alone and gets no serviceId; every
                    // other tab asks for suggested followers of its own service.
                    if (serviceId.equals(Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name())) {
                        fragmentArguments.putString("listType", Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name());
                    } else {
                        fragmentArguments.putString("listType", Flap.FollowListType.SUGGESTED_FOLLOWERS.name());
                        fragmentArguments.putString("serviceId", serviceId);
                    }
                    fragment.setArguments(fragmentArguments);
                    fragments.put(position, fragment);
                }
                return fragment;
            }

            @Override
            public final int getCount() {
                return serviceIds.size();
            }

            @Override
            public final CharSequence getPageTitle(int position) {
                // Tabs have no text title; each is identified by its icon.
                return null;
            }

            @Override
            public final int getPageIconResId(int position) {
                String serviceName = serviceIds.get(position);
                if ("flipboard".equals(serviceName)) {
                    return R.drawable.ic_flipboard;
                } else if ("facebook".equals(serviceName)) {
                    return R.drawable.ic_facebook;
                } else if ("twitter".equals(serviceName)) {
                    return R.drawable.ic_twitter;
                } else if (Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name().equals(serviceName)) {
                    return R.drawable.ic_gmail;
                } else if ("googleplus".equals(serviceName)) {
                    return R.drawable.ic_google_plus;
                } else if ("weibo".equals(serviceName)) {
                    return R.drawable.ic_weibo;
                } else {
                    // An unknown service id gives 0, meaning no icon resource.
                    return 0;
                }
            }
        };
        pager.setAdapter(adapter);
        TabStripStatic tabs = (TabStripStatic) root.findViewById(R.id.tabstrip);
        tabs.setViewPager(adapter, pager);
        // The tab strip is bound to the adapter and pager above, and also receives the pager's
        // page changes.
        pager.setOnPageChangeListener(tabs);

        // The show event goes out only the first time this instance builds its view. navFrom is
        // read from the fragment arguments, so arguments must be set before the view is built.
        if (lastShownTime == 0) {
            String navFrom = getArguments().getString("navFrom");
            UsageEvent.create(UsageEvent.EventAction.show_find_friends, UsageEvent.EventCategory.social).set(UsageEvent.CommonEventData.nav_from, navFrom).submit();
        }
        // The time is stamped after the check, so later view rebuilds of the same instance skip
        // the event.
        lastShownTime = SystemClock.elapsedRealtime();
        return root;
    }
}

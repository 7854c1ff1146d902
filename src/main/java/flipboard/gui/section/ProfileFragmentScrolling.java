/*
 * Shows the current user's profile as one of two layouts. If the user has a "flipboard" account,
 * the layout is a magazine grid whose header is a profile header or a confirm-email header.
 * Otherwise it is a signed-out layout with create-account and login buttons. onCreateView wraps
 * the result of buildView in a FrameLayout so that the page can later be rebuilt in place. Two
 * observers, registered in onCreate and removed in onDestroy, refresh the header and grid when the
 * account or the magazines change, and they post all view work to the main thread. Header metric
 * clicks and grid tile choices open other screens through ActivityUtil.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardActivity$ActivityResultListener;
import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.gui.section.component.MagazineGridComponent$OnMagazineSelectedListener;
import flipboard.gui.section.component.MetricBarComponent;
import flipboard.gui.section.component.MetricBarComponent$OnMetricClickListener;
import flipboard.gui.section.header.ConfirmEmailHeaderView;
import flipboard.gui.section.header.ProfileHeaderView;
import flipboard.model.Magazine;
import flipboard.model.Metric;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent.SectionNavFrom;
import flipboard.util.ActivityUtil;

import java.util.Arrays;
import java.util.List;

public class ProfileFragmentScrolling extends FlipboardFragment
        implements MagazineGridComponent$OnMagazineSelectedListener, MetricBarComponent$OnMetricClickListener {

    /**
     * The header is given these metric types as its clickable ones; they match the three cases
     * handled in onMetricClick.
     */
    private static final List<String> clickableMetricTypes = Arrays.asList("articles", "magazineCount", "follower");

    /**
     * Set by Butter Knife injection in buildView, not by this class directly.
     */
    protected ProfileHeaderView headerView;
    FrameLayout container;
    MagazineGridComponent magazineGridComponent;

    /**
     * The observers are held in fields so that onDestroy can remove the same instances that
     * onCreate added.
     */
    private SectionsAndAccountObserver sectionsAndAccountObserver = new SectionsAndAccountObserver();
    private UserObserver userObserver = new UserObserver();

    public static ProfileFragmentScrolling newInstance() {
        return new ProfileFragmentScrolling();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rebuild or refresh the page when the Flipboard account is created or updated.
        FlipboardManager.instance.addObserver(sectionsAndAccountObserver);

        // refresh the magazine grid when the user's magazines change (registered for the fragment's
        // life: User.addObserver drops its observers once a sync ends)
        FlipboardManager.instance.user.registerObserver(userObserver);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is built inside this FrameLayout so that an account-created message can swap
        // its child for a freshly built view.
        this.container = new FrameLayout(getActivity());
        this.container.addView(buildView(inflater, this.container));
        return this.container;
    }

    private View buildView(LayoutInflater inflater, ViewGroup container) {
        User user = FlipboardManager.instance.user;
        Account accountForService = user.getAccountForService("flipboard");
        // True when a "flipboard" account exists; this selects the signed-in layout with the grid
        // over the signed-out one.
        boolean mode = accountForService != null;
        View view = null;
        if (mode) {
            view = inflater.inflate(R.layout.fragment_profile, container, false);
            // This local shadows the headerView field inside this branch only; the field itself is
            // filled by the injection below.
            View headerView;
            if (ConfirmEmailHeaderView.shouldShow(user)) {
                headerView = inflater.inflate(R.layout.profile_header_confirm_email, null);
                ConfirmEmailHeaderView confirmHeader = (ConfirmEmailHeaderView) headerView.findViewById(R.id.confirm_email_header);
                confirmHeader.setActivity((FlipboardActivity) getActivity());
            } else {
                headerView = inflater.inflate(R.layout.profile_header, null);
            }

            // Injecting into the header layout sets the headerView field and wires the
            // find-friends and settings buttons, so both header layouts must contain those ids.
            ButterKnife.inject(this, headerView);

            FLDynamicGridView grid = (FLDynamicGridView) view.findViewById(R.id.home_magazines_grid_view);
            magazineGridComponent = new MagazineGridComponent(grid);
            // The fragment receives the grid's magazine and create-tile selections.
            magazineGridComponent.selectedListener = this;
            if (!FlipboardManager.instance.getConfigSetting().EnableSuggestedFollows) {
                headerView.findViewById(R.id.profile_button_find_friends).setVisibility(View.GONE);
            }
            // The whole inflated header, confirm-email wrapper included, becomes the grid's
            // scrolling header.
            magazineGridComponent.gridView.setHeaderView(headerView);
        } else {
            view = inflater.inflate(R.layout.fragment_profile_signed_out, container, false);
            // In the signed-out layout, the field and the two buttons are found in the full page
            // view.
            ButterKnife.inject(this, view);
            if (!FlipboardManager.instance.getConfigSetting().EnableSuggestedFollows) {
                view.findViewById(R.id.profile_button_find_friends).setVisibility(View.GONE);
            }
            headerView.setBackgroundColor(Color.WHITE);
            // A second injection on the same view wires the create-account and login buttons to a
            // handler that holds this fragment.
            ButterKnife.inject(new AccountLoginViewClickHandler(), view);
        }
        // Here headerView is the injected field, so both branches set the metric listener and bind
        // the header to the account and uid.
        headerView.setOnMetricClickListener(this);
        headerView.bind(accountForService, user.uid);

        // The grid component exists only once a signed-in layout has been built, so a first
        // signed-out build fills no grid.
        if (magazineGridComponent != null) {
            magazineGridComponent.setMagazines(user.getAllMagazines(), true);
        }

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        FlipboardManager.instance.removeObserver(sectionsAndAccountObserver);
        FlipboardManager.instance.user.unregisterObserver(userObserver);
    }

    @Override
    public List<String> getClickableMetricTypes() {
        return clickableMetricTypes;
    }

    @Override
    public final void onMetricClick(Metric metric) {
        User user = FlipboardManager.instance.user;
        // Users without a "flipboard" account get no action from metric clicks.
        if (user.isFlipboardAccountMissing()) {
            return;
        }

        switch (metric.type) {
            case "articles":
                ActivityUtil.openFlipboardSection((FlipboardActivity) getActivity());
                break;
            case "magazineCount":
                if (magazineGridComponent != null) {
                    FLDynamicGridView grid = magazineGridComponent.gridView;
                    // With a grid header present, this scrolls to the first magazine item so the
                    // tiles sit at the top; with no header, it scrolls to position 0.
                    grid.smoothScrollToPositionFromTop(FLDynamicGridView.FLDynamicGridAdapter.getHeaderView(grid.adapter) == null ? 0 : grid.firstItemPosition,
                            0);
                }
                break;
            case "follower":
                Account accountForService = user.getAccountForService("flipboard");
                // The follower screen is opened only when the user has a uid. It gets the account
                // name and the metric's raw value.
                if (user.uid != null) {
                    ActivityUtil.openFollowers((FlipboardActivity) getActivity(), user.uid, accountForService.getName(), metric.raw);
                }
                break;
        }
    }

    @Override
    public final void onMagazineSelected(Magazine magazine) {
        // A dummy tile starts magazine creation from its title, visibility and link instead of
        // opening a magazine.
        if (magazine.isDummyMagazine) {
            // a placeholder tile is created with its title and visibility, as the flip sheet does
            ActivityUtil.createMagazine((FlipboardActivity) getActivity(), SectionNavFrom.profile.name(), magazine.title, magazine.magazineVisibility,
                    magazine.link, false, 19632, null);
            return;
        }
        ActivityUtil.openMagazine((FlipboardActivity) getActivity(), magazine, SectionNavFrom.profile.name());
    }

    @Override
    public final void onCreateTileSelected() {
        // The request code 19632 passed here is the same one that onResult checks below.
        ActivityUtil.createMagazine((FlipboardActivity) getActivity(), SectionNavFrom.profile.name(),
                false, null, null, 19632,
                new FlipboardActivity$ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 19632 && resultCode == Activity.RESULT_OK) {
                            // After a magazine is created, the grid waits 400 ms and then scrolls
                            // back to position 0.
                            container.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    magazineGridComponent.gridView.smoothScrollToPositionFromTop(0, 0);
                                }
                            }, 400);
                        }
                    }
                });
    }

    class SectionsAndAccountObserver implements Observer {
        @Override
        public final void update(Object observed, Object object, Object arg) {
            // Only the account-updated and account-created messages are acted on; any other
            // message does nothing.
            FlipboardManager.SectionsAndAccountMessage message = (FlipboardManager.SectionsAndAccountMessage) object;
            if (message == FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED) {
                final User user = FlipboardManager.instance.user;
                final Account account = user.getAccountForService("flipboard");
                // The header and container are views, so this work runs on the main thread.
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null container means the view is gone, so nothing is updated.
                        if (container != null) {
                            if (headerView != null) {
                                headerView.bind(account, user.uid);
                            }

                            // hide the "confirm your email address" header when a user successfully confirms
                            ConfirmEmailHeaderView emailHeader = (ConfirmEmailHeaderView) container.findViewById(R.id.confirm_email_header);
                            // after a sign-out the account is gone
                            if (emailHeader != null && account != null) {
                                // Once the email is confirmed, the confirm-email header is hidden
                                // but not removed.
                                if (account.profile.confirmedEmail) {
                                    emailHeader.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
            } else if (message == FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null activity means the fragment is detached, so no rebuild is
                        // attempted.
                        FragmentActivity activity1 = getActivity();
                        if (activity1 != null) {
                            LayoutInflater inflater = LayoutInflater.from(activity1);
                            // The new view is built before the old one is removed, so the page
                            // switches to the layout for the new account state in one step.
                            View view = buildView(inflater, container);
                            container.removeAllViews();
                            container.addView(view);
                        }
                    }
                });
            }
        }
    }

    class UserObserver implements Observer {
        @Override
        public final void update(Object object, Object object1, Object object2) {
            // The observed object is the user whose magazines changed, and it is read from inside
            // the posted runnable.
            final User user = (User) object;
            // Only magazine changes refresh the grid and the header's counts; other user messages are
            // ignored.
            if (object1 == User.Message.MAGAZINES_CHANGED) {
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null grid means no signed-in layout was built, and then neither the
                        // grid nor the header is touched.
                        if (magazineGridComponent != null) {
                            magazineGridComponent.setMagazines(user.getAllMagazines(), true);
                            // The header is rebound as well, so its displayed metrics follow the
                            // new magazine list.
                            headerView.bind(user.getAccountForService("flipboard"), user.uid);
                        }
                    }
                });
            }
        }
    }

    // Injection target for the create-account and login buttons; its view injector binds the clicks.
    class AccountLoginViewClickHandler {
        /**
         * Holds the enclosing fragment so that the injected click handlers can call its
         * getActivity and startActivity.
         */
        final ProfileFragmentScrolling fragment = ProfileFragmentScrolling.this;
    }
}

/*
 * Activity that hosts one fragment, chosen by an integer type from its launching intent, in a
 * single content frame. onCreate reads the type, picks a layout with or without a toolbar, builds
 * the matching fragment from intent extras, sets an optional toolbar title and commits the
 * fragment. getScreenName maps the same type to a screen name string, and the static factories
 * build intents carrying the type. A type with no case, such as 0, leaves the frame empty.
 */
package flipboard.activities;

import flipboard.app.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.List;

import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.debug.NetworkRequestListFragment;
import flipboard.gui.personal.NotificationsFragment;
import flipboard.gui.personal.SocialNetworksFragment;
import flipboard.gui.section.EmptyMagazineFragment;
import flipboard.gui.section.MagazineGridFragment;
import flipboard.gui.section.SuggestedUsersFragment;
import flipboard.gui.section.UserListFragment;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlCrashListener;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import net.hockeyapp.android.ExceptionHandler;

public class GenericFragmentActivity extends FlipboardActivity {
    /**
     * Hosted fragment, null when the type has no case; onDestroy uses it to clear the visibility
     * hint.
     */
    private Fragment fragment;
    /**
     * Read once in onCreate and reused by getScreenName.
     */
    private int fragmentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // Without a type extra, an intent carrying a data URI defaults to 13, the authenticator
        // fragment, and any other intent defaults to 0, which matches no case below.
        fragmentType = intent.getIntExtra("generic_fragment_type", intent.getData() != null ? 13 : 0);

        // fragmentType is assigned before super.onCreate, so any overridable method the base class
        // calls during it already sees the chosen type.
        super.onCreate(savedInstanceState);

        FLToolbar toolbar = null;
        // Types 11, 16 and 17 get no toolbar, so toolbar stays null and the title step below is
        // skipped for them.
        if (fragmentType == 11 || fragmentType == 16 || fragmentType == 17) {
            setContentView(R.layout.activity_generic_fragment_no_toolbar);
        } else {
            setContentView(R.layout.activity_generic_fragment);
            toolbar = (FLToolbar) findViewById(R.id.action_toolbar);
            setSupportActionBar(toolbar);
            if (fragmentType == 12) {
                toolbar.setDividerEnabled(true);
            }
        }

        // The title from the intent is the default; cases 4 and 5 replace it.
        String title = getIntent().getStringExtra("fragment_title");
        switch (fragmentType) {
            case 2:
                fragment = new SocialNetworksFragment();
                fragment.setArguments(getIntent().getExtras());
                break;
            case 1:
                fragment = new NotificationsFragment();
                break;
            case 3:
                fragment = new NetworkRequestListFragment();
                break;
            case 4:
                fragment = new UserListFragment();
                fragment.setArguments(getIntent().getExtras());
                // valueOf needs the listType extra to hold the exact name of an enum constant; a
                // missing or unknown name throws and ends onCreate.
                Flap.FollowListType listType = Flap.FollowListType.valueOf(getIntent().getExtras().getString("listType"));
                int totalFollowersCount = getIntent().getIntExtra("totalFollowersCount", 0);
                title = UserListFragment.getTitle(listType, totalFollowersCount);
                break;
            case 5:
                fragment = new SuggestedUsersFragment();
                fragment.setArguments(getIntent().getExtras());
                title = getString(R.string.find_people_title);
                // touchTrackingEnabled is inherited from the base activity; this case turns it off
                // for the suggested-users screen.
                this.touchTrackingEnabled = false;
                break;
            case 15:
                fragment = LicensesFragment.newInstance();
                break;
            case 11:
                fragment = CategoryPickerFragment.newInstance(true, getIntent().getStringExtra("extra_nav_from"));
                break;
            case 12:
                fragment = new EmptyMagazineFragment();
                break;
            case 13:
                fragment = FlipboardAuthenticatorFragment.newInstance(
                        getIntent().hasExtra("extra_token_uri") ? (Uri) getIntent().getParcelableExtra("extra_token_uri") : getIntent().getData());
                break;
            case 10:
                fragment = MagazineGridFragment.newInstance(getIntent().getStringExtra("extra_section_id"), getIntent().getStringExtra("extra_nav_from"));
                break;
            case 16:
                fragment = MagazineContributorsFragment.newInstance(getIntent().getStringExtra("extra_section_id"));
                break;
            case 14:
                // look up the notification item by its id
                String notificationItemId = getIntent().getStringExtra("item_id");
                FeedItem notificationItem = FlipboardManager.instance.user.getNotificationsSection().findItemById(notificationItemId);
                // A missing item is reported through the HockeyApp exception handler and the
                // activity finishes; the return skips the fragment transaction.
                if (notificationItem == null) {
                    ExceptionHandler.saveException(new IllegalStateException("Unwanted: null item opening social card for notification"), new FlCrashListener());
                    finish();
                    return;
                }
                // Only the first section link and the first referring item are used, so both lists
                // must be non-empty.
                FeedSectionLink sectionLink = notificationItem.sectionLinks.get(0);
                FeedItem item = notificationItem.referredByItems.get(0);
                Section section = new Section(sectionLink);

                // create the fragment representing the social card
                SocialCardFragment socialCardFragment = new SocialCardFragment();
                socialCardFragment.setItem(item);
                socialCardFragment.section = section;
                socialCardFragment.showMainItem = true;
                socialCardFragment.showToolbar = false;

                fragment = socialCardFragment;
                break;
            case 17:
                String link = getIntent().getStringExtra("extra_help_url");
                fragment = WebHelpFragment.newInstance(link);
                break;
        }
        // A null title, as from createSocialCardIntent, leaves the toolbar title unchanged.
        if (title != null && toolbar != null) {
            toolbar.setTitle(title);
        }

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, "generic_fragment_type").commit();
            // The hint stays true until onDestroy clears it.
            fragment.setUserVisibleHint(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early for a missing notification item or when the type
        // matched no case.
        if (fragment != null) {
            fragment.setUserVisibleHint(false);
        }
    }

    /**
     * Called to receive the result from an activity started with startActivityForResult()
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always call super, no matter the fragment type
        super.onActivityResult(requestCode, resultCode, data);

        // Propagate the result to child fragments
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Builds an intent for any fragment type; the title is shown only for types whose layout has a
     * toolbar.
     */
    public static Intent createIntent(Context context, String title, int type) {
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra("fragment_title", title);
        intent.putExtra("generic_fragment_type", type);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // the CategoryPickerFragment handles the back press, so we should delegate
        CategoryPickerFragment cpf = (CategoryPickerFragment) getSupportFragmentManager().findFragmentByTag("generic_fragment_type11");
        // If a category picker is found under that tag and handleBackPress returns true, the press
        // is consumed and the activity stays; otherwise the default back handling runs.
        boolean backPressNotHandledByTopicPickerFragment = (cpf != null ? !cpf.handleBackPress() : true);
        if (backPressNotHandledByTopicPickerFragment) {
            super.onBackPressed();
        }
    }

    /**
     * The type 14 intent carries only the item id, which onCreate looks up in the user's
     * notifications section.
     */
    public static Intent createSocialCardIntent(FlipboardActivity activity, String itemId) {
        Intent intent = new Intent(activity, GenericFragmentActivity.class);
        intent.putExtra("generic_fragment_type", 14);
        intent.putExtra("item_id", itemId);
        return intent;
    }

    @Override
    public final String getScreenName() {
        String screenName;
        // Each case mirrors a fragment type in onCreate; 0 and any unmapped type report
        // unnamed_generic.
        switch (fragmentType) {
            case 11: screenName = "topic_picker"; break;
            case 2:  screenName = "accounts"; break;
            case 15: screenName = "licenses"; break;
            case 1:  screenName = "notifications"; break;
            case 12: screenName = "magazine_empty"; break;
            case 10: screenName = "magazine_grid"; break;
            case 3:  screenName = "request_log"; break;
            case 14: screenName = "social_card"; break;
            case 4:  screenName = "user_list"; break;
            case 16: screenName = "magazine_contributors"; break;
            case 5:  screenName = "suggested_users"; break;
            case 13: screenName = "barcode_authenticator"; break;
            case 17: screenName = "help_web"; break;
            default: screenName = "unnamed_generic";
        }
        return screenName;
    }
}

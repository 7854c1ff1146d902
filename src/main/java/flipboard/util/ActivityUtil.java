/*
 * Static navigation helpers: each builds an Intent with the extras its target screen reads, or a
 * fragment, and starts it from the given activity or context. Many screens go through
 * GenericFragmentActivity.createIntent with a screen number (4, 5, 11, 13, 16). Sections are
 * opened through SocialHelper.openSection after they are looked up in the current user's list. The
 * two createMagazine methods chain: the first shows a title dialog, and the second sends the
 * create request and reports to an ActivityResultListener through manager.post.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardActivity$ActivityResultListener;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.SettingsActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.personal.NotificationsAndSharedWithYouFragment;
import flipboard.gui.personal.NotificationsFragment;
import flipboard.gui.personal.ServiceListFragment;
import flipboard.gui.section.ProfileFragmentScrolling;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.Image;
import flipboard.model.Magazine;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

/**
 * Opening the app's screens: each method builds the intent (or fragment) a screen expects and
 * starts it.
 */
public class ActivityUtil {
    /**
     * A plain notifications list, unlike the combined pane that getNotificationsFragment returns.
     */
    public static FlipboardFragment createNotificationsFragment() {
        return new NotificationsFragment();
    }

    /**
     * The drawers' notifications pane: items shared with you above the notifications.
     */
    public static FlipboardFragment getNotificationsFragment() {
        return new NotificationsAndSharedWithYouFragment();
    }

    public static FlipboardFragment createProfileFragment() {
        return ProfileFragmentScrolling.newInstance();
    }

    /**
     * Back to the root screen (tab pager or table of contents), closing what is above it.
     */
    public static void openHomeOrDrawer(Activity activity) {
        Intent intent = LaunchActivity.getRootIntent(activity);
        // CLEAR_TOP closes the activities above the root in the task, and SINGLE_TOP hands the
        // intent to an existing root instance instead of creating another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * The account sign-up screen; navFrom says where the user came from.
     */
    public static void openCreateAccountWithInvite(Context context, String navFrom) {
        Intent intent = new Intent(context, CreateAccountActivity.class);
        // Unlike openCreateAccount, this starts the screen without a result, an invite or the
        // first-launch flag.
        intent.putExtra("extra_nav_from", navFrom);
        context.startActivity(intent);
    }

    /**
     * The sign-up screen for a result, carrying a magazine invite to accept once signed up.
     */
    public static void openCreateAccount(FlipboardActivity activity, boolean inFirstLaunch, String invite, String navFrom, int requestCode) {
        Intent intent = new Intent(activity, CreateAccountActivity.class);
        intent.putExtra("in_first_launch", inFirstLaunch);
        intent.putExtra("extra_invite", invite);
        intent.putExtra("extra_nav_from", navFrom);
        // The caller's onActivityResult gets requestCode when sign-up ends.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The topic picker, for following topics.
     */
    public static void openTopicPicker(Context context, String navFrom) {
        // Screen number 11 of GenericFragmentActivity; every createIntent call in this class picks
        // its screen by such a number.
        Intent intent = GenericFragmentActivity.createIntent(context, null, 11);
        intent.putExtra("extra_nav_from", navFrom);
        context.startActivity(intent);
    }

    public static void openSection(FlipboardActivity activity, Section section, String navFrom) {
        Bundle extras = new Bundle();
        // The origin goes under "source" in the extras handed to SocialHelper.openSection.
        extras.putString("source", navFrom);
        SocialHelper.openSection(section, activity, extras);
    }

    /**
     * Opens a section by its remote id: the user's own section when followed, else a new one.
     */
    public static void openSection(Context context, String sectionId, Bundle extras) {
        // A section the user already follows is opened as that object; otherwise a new one that is
        // not added to the user is built.
        Section section = FlipboardManager.instance.user.findSection(sectionId);
        if (section == null) {
            // the id names the service before its first "/" (after the "auth/" of a signed-in id)
            String id = sectionId.startsWith("auth/") ? sectionId.substring("auth/".length()) : sectionId;
            // Example: "auth/svc/list/1" is cut to "svc/list/1", giving the service "svc"; "abc"
            // has no slash, so the service falls back to "flipboard". The full id, with any
            // "auth/", stays the section's remote id.
            section = new Section(sectionId, null, id.contains("/") ? id.substring(0, id.indexOf('/')) : "flipboard", null, false);
        }
        SocialHelper.openSection(section, context, extras);
    }

    public static void openMagazine(FlipboardActivity activity, Magazine magazine, String navFrom) {
        Section section = FlipboardManager.instance.user.findSection(magazine.remoteid);
        if (section == null) {
            // A magazine with no service is treated as a flipboard one, and the title comes from
            // the magazine.
            section = new Section(magazine.remoteid, magazine.title, magazine.service != null ? magazine.service : "flipboard", null, false);
            // the magazine's settings, contributors and cover are reached through its target and
            // are offered to its owner
            section.tocSection.magazineTarget = magazine.magazineTarget;
            // Without an author, userid stays unset on the new section.
            if (magazine.author != null) {
                section.tocSection.userid = magazine.author.userid;
            }
        }
        openSection(activity, section, navFrom);
    }

    /**
     * The feed of what the user has flipped: the section of their own account.
     */
    public static void openFlipboardSection(FlipboardActivity activity) {
        Account account = FlipboardManager.instance.user.getAccountForService("flipboard");
        // Without a flipboard account nothing opens, and the caller is not told.
        if (account != null) {
            openSection(activity, new Section(account), "profile");
        }
    }

    /**
     * The list of people following the user.
     */
    public static void openFollowers(FlipboardActivity activity, String uid, String serviceName, int totalFollowersCount) {
        // Screen 4 with the service name as its argument; serviceId is always "flipboard" whatever
        // serviceName is.
        Intent intent = GenericFragmentActivity.createIntent(activity, serviceName, 4);
        intent.putExtra("uid", uid);
        intent.putExtra("serviceId", "flipboard");
        intent.putExtra("listType", "FOLLOWERS");
        intent.putExtra("totalFollowersCount", totalFollowersCount);
        activity.startActivity(intent);
    }

    /**
     * People to follow (find friends) for the user.
     */
    public static void openUserFragment(Activity activity, String uid, String navFrom) {
        // Screen 5; the origin goes under the key "navFrom" here, not the "extra_nav_from" used by
        // the sign-up and topic screens.
        Intent intent = GenericFragmentActivity.createIntent(activity, null, 5);
        intent.putExtra("uid", uid);
        intent.putExtra("navFrom", navFrom);
        activity.startActivity(intent);
    }

    /**
     * One page of a service's sections (lists, folders), shown in place of the current screen's
     * content with Back returning to it.
     */
    public static void openServiceList(FragmentActivity activity, ConfigService service, String remoteid, String title) {
        ServiceListFragment fragment = ServiceListFragment.newInstance(service.id, remoteid, title);
        // Uses the activity's content_frame when its layout has one, else the window's root
        // content view, so this also works in activities without that frame.
        int container = activity.findViewById(R.id.content_frame) != null ? R.id.content_frame : android.R.id.content;
        // addToBackStack makes Back pop this fragment and restore the previous content; commit
        // only schedules the transaction, and it throws if the activity has already saved its
        // state.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Authorising a sign-in on the web or another device, from a token link or a scanned code.
     */
    public static void openWebLoginAuthorization(Context context, Uri tokenUri) {
        Intent intent = GenericFragmentActivity.createIntent(context, null, 13);
        // Screen 13; the token Uri travels as a Parcelable extra.
        intent.putExtra("extra_token_uri", tokenUri);
        context.startActivity(intent);
    }

    /**
     * One page of the settings: 0 general, 1 notifications, 2 advanced, 3 content cache,
     * 4 developer tools, 5 labs, 6 logs, 7 experiments.
     */
    public static void openSettings(Context context, int settingsSection) {
        Intent intent = new Intent(context, SettingsActivity.class);
        // The number is passed as given, with no range check here.
        intent.putExtra("pref_section_key", settingsSection);
        context.startActivity(intent);
    }

    /**
     * Asks for a title and creates a magazine with it (using the image or URL as its cover), then
     * tells the listener with RESULT_OK and the new magazine's id in "extra_created_magazine_id".
     * With inviteContributors the new magazine's contributors screen opens next.
     */
    public static void createMagazine(final FlipboardActivity activity, final String navFrom, final boolean inviteContributors,
                                      final String imageJson, final String url, final int requestCode,
                                      final FlipboardActivity$ActivityResultListener listener) {
        // A single-line field, so Enter cannot put line breaks into the title.
        final EditText titleField = new EditText(activity);
        titleField.setSingleLine(true);
        final FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitle(R.string.edit_magazine_title_title);
        dialog.contentView = titleField;
        dialog.setPositiveText(R.string.ok);
        dialog.setNegativeText(R.string.cancel);
        dialog.listener = new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialogFragment) {
                // An empty or all-space title just returns: nothing is created and the listener is
                // not called.
                String title = titleField.getText().toString().trim();
                if (title.length() == 0) {
                    return;
                }
                // Cover choice: url is used unless imageJson parses to an Image, whose best URL
                // then wins; a failed parse keeps url.
                String imageUrl = url;
                if (imageJson != null) {
                    Image image = JsonSerializationWrapper.fromJson(imageJson, Image.class);
                    if (image != null) {
                        imageUrl = image.getBestUrl();
                    }
                }
                // A magazine created from this dialog is always public.
                createMagazine(activity, navFrom, title, Section.MagazineVisibility.publicMagazine, imageUrl, inviteContributors, requestCode, listener);
            }

            @Override
            public void onNegativeClicked(DialogFragment dialogFragment) {
                // Cancel reports RESULT_CANCELED with no data, so callers can tell it apart from
                // success.
                if (listener != null) {
                    listener.onResult(requestCode, Activity.RESULT_CANCELED, null);
                }
            }
        };
        // Nothing is created until the positive button is tapped.
        dialog.show(activity.getSupportFragmentManager(), "create_magazine");
    }

    /**
     * Creates a magazine with the given title and visibility without asking, and tells the listener
     * as the method above does; the profile's placeholder tiles create theirs this way.
     */
    public static void createMagazine(final FlipboardActivity activity, final String navFrom, String title, Section.MagazineVisibility visibility,
                                      String imageUrl, final boolean inviteContributors, final int requestCode,
                                      final FlipboardActivity$ActivityResultListener listener) {
        final FlipboardManager manager = FlipboardManager.instance;
        final User user = manager.user;
        // Both outcomes reach the listener only inside a runnable given to manager.post.
        new Flap.CreateMagazineRequest(manager, user).createMagazine(title, visibility, imageUrl, new Flap$TypedResultObserver<FLObject>() {
            @Override
            public void notifySuccess(FLObject result) {
                FLObject magazineObj = result.getObject("magazine");
                // The new magazine is read by turning the reply's "magazine" object back into
                // JSON; if the object is absent or does not parse, the failure path runs.
                final Magazine magazine = magazineObj != null ? JsonSerializationWrapper.fromJson(magazineObj.toString(), Magazine.class) : null;
                if (magazine == null) {
                    // The message is null here; notifyFailure does not use it.
                    notifyFailure(null);
                    return;
                }
                // Tracking and adding the magazine to the user happen directly in notifySuccess,
                // before the posted runnable runs.
                FlipboardUtil.trackMagazineCreated(magazine, navFrom);
                user.addMagazine(magazine);
                manager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            Intent data = new Intent();
                            data.putExtra("extra_created_magazine_id", magazine.remoteid);
                            listener.onResult(requestCode, Activity.RESULT_OK, data);
                        }
                        // The contributors screen (16) opens after the listener has run and is
                        // keyed by the new magazine's id.
                        if (inviteContributors) {
                            Intent intent = GenericFragmentActivity.createIntent(activity, magazine.title, 16);
                            intent.putExtra("extra_section_id", magazine.remoteid);
                            activity.startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void notifyFailure(String message) {
                manager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every failure, including an unusable reply, shows the same error toast
                        // before the listener gets RESULT_CANCELED.
                        activity.getToast().show(R.drawable.action_bar_button_toast_error, activity.getString(R.string.flip_failed_error));
                        if (listener != null) {
                            listener.onResult(requestCode, Activity.RESULT_CANCELED, null);
                        }
                    }
                });
            }
        });
    }
}

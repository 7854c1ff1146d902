/*
 * Static helpers that carry out social actions on feed items and sections: liking, sharing through
 * dialogs, email, the composer or an animated flip sheet, opening details, sections and source
 * links, muting, flagging, read-later saving, magazine cover changes and follow prompts. A like
 * runs toggleLike, then maybeShowImplicitShare, then performLikeUnlike, with login dialogs chained
 * in through showServiceLogin and ServiceLoginObserver callbacks. Share paths build a string
 * Bundle with buildReferenceBundle, may shorten its link first, and only then show a dialog or
 * start an intent. All methods share the FlipboardManager singleton, its current user and its
 * preferences, and most need a live FlipboardActivity to host dialogs.
 */
package flipboard.util;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.provider.Browser;
import android.text.Html;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.activities.ComposeActivity;
import flipboard.activities.FLPreferenceFragment;
import flipboard.activities.FeedActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ItemShareOptionsFragment;
import flipboard.activities.ShareActivity;
import flipboard.activities.SocialCardActivity;
import flipboard.activities.SocialCardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLPopoverWindow;
import flipboard.gui.FLToast;
import flipboard.gui.FlipUIController;
import flipboard.gui.SocialFormatter;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.ShareDialogFragment;
import flipboard.gui.flipping.FlippingBitmap;
import flipboard.gui.flipping.ViewScreenshotCreator;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Metric;
import flipboard.service.Account;
import flipboard.service.FLAdManager;
import flipboard.service.FlCrashListener;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.AddFollowPromptBlacklistChange;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemUtil;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.settings.Facebook;
import flipboard.settings.Settings;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.hockeyapp.android.ExceptionHandler;
import flipboard.service.Section$Message;

/**
 * This class contains some helper methods for sharing actions on FeedItems in a consistent way.
 */
public class SocialHelper {
    public static final Log log = Log.getLogger("SocialHelper");
    /**
     * Captured once when the class is initialised; every helper reads the user, config services
     * and preferences through this reference.
     */
    public static final FlipboardManager flipboardManager = FlipboardManager.instance;

    /**
     * Likes/unlikes the given item.
     * Will show the necessary dialogs for the user (eg log in, share to Facebook?, etc.)
     */
    public static void toggleLike(final FeedItem feedItem, final FlipboardActivity activity, final Section section,
                                  final AdNativeImpressionValues adValues) {

        // isLiked is the target state, the inverse of the current one: for an item that is liked
        // now it is false, so the rest of the method performs an unlike.
        final boolean isLiked = !feedItem.isLiked();
        final ConfigService service = flipboardManager.getConfigService(feedItem.socialServiceName());
        // With no network, the pre-toggle state is written back onto the item and only a toast is
        // shown; no request or dialog follows.
        if (!NetworkManager.instance.isNetworkAvailable()) {
            // cannot like/unlike item if no network available
            feedItem.setLiked(!(isLiked));
            FLToast.showMessage(activity, activity.getResources().getString(R.string.offline_like_toast));
            return;
        }

        // Liking is always attempted; unliking only when the service permits it for this item,
        // otherwise the else branch reports failure.
        if (isLiked || feedItem.canUnlike(service)) {
            Account account = flipboardManager.user.getAccountForService(service.id);
            // Without a linked account, an unlike just clears the local flag and stops, while a
            // like first asks the user to log in.
            if (account == null) {
                if (!isLiked) {
                    feedItem.setLiked(false);
                    return;
                }

                FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                dialog.setTitle(R.string.share_social_login_title);
                dialog.message = SocialFormatter.getLikeLoginMessage(activity, service);
                dialog.setNegativeText(R.string.cancel);
                dialog.setPositiveText(R.string.ok);

                dialog.listener = new FLDialogAdapter() {
                    @Override
                    public void onPositiveClicked(DialogFragment d) {
                        // Two dialogs chain here: this prompt, then the service login dialog, then
                        // AccountHelper. The like is replayed with true because this branch is
                        // reached only when liking.
                        showServiceLogin(activity, service, new ServiceLoginObserver() {
                            @Override
                            public void onLoginResult(boolean loggedIn) {
                                if (loggedIn) {
                                    // execute the intended like action for the new integration
                                    maybeShowImplicitShare(service, feedItem, true, activity, section, adValues);
                                }
                            }
                        });
                    }
                };
                dialog.show(activity.getSupportFragmentManager(), "login");
            } else {
                // An account already exists, so the flow goes straight to the Facebook announce
                // check, which in turn performs the like or unlike.
                maybeShowImplicitShare(service, feedItem, isLiked, activity, section, adValues);
            }
        } else {
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setTitle(R.string.unlike_failed_title);
            dialog.message = Format.format(activity.getString(R.string.unlike_failed_message), service.getName());
            dialog.setPositiveText(R.string.ok);
            dialog.show(activity.getSupportFragmentManager(), "error_like");

            // The unlike is not sent, so the item is marked liked again after the error dialog
            // explains why.
            feedItem.setLiked(true);
        }
    }

    /**
     * Asks once whether likes should be announced to Facebook, then performs the like or unlike.
     * The prompt appears only when no answer is stored yet, the item's service is "flipboard", the
     * user has a Flipboard account, a Facebook account is linked and the section is a public
     * magazine. Either button stores a boolean under the key, so the key exists afterwards and the
     * prompt does not return; both buttons continue with performLikeUnlike.
     */
    static void maybeShowImplicitShare(final ConfigService service, final FeedItem feedItem, final boolean isLiked, final FlipboardActivity activity,
                                       final Section section, final AdNativeImpressionValues adValues) {
        final User user = flipboardManager.user;
        Account account = user.getAccountForService("facebook");
        final SharedPreferences sharedPreferences = Settings.getPrefsFor(Facebook.class);
        if (!sharedPreferences.contains("implicit_share_facebook") && feedItem.service.equals("flipboard") && !user.isFlipboardAccountMissing()) {
            // section.tocSection is dereferenced here, so section must be non-null whenever the
            // first condition holds.
            if (account != null && section.tocSection.magazineVisibility == Section.MagazineVisibility.publicMagazine) {
                final FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                dialog.setTitle(R.string.announce_to_facebook_title);
                dialog.setMessage(R.string.announce_to_facebook_message);
                dialog.setPositiveText(R.string.always_announce);
                dialog.setNegativeText(R.string.not_now);

                dialog.listener = new FLDialogAdapter() {
                    @Override
                    public void onPositiveClicked(DialogFragment d) {
                        sharedPreferences.edit().putBoolean("implicit_share_facebook", true).apply();
                        performLikeUnlike(service, feedItem, isLiked, activity, section, adValues);
                    }

                    @Override
                    public void onNegativeClicked(DialogFragment d) {
                        sharedPreferences.edit().putBoolean("implicit_share_facebook", false).apply();
                        performLikeUnlike(service, feedItem, isLiked, activity, section, adValues);
                    }
                };
                dialog.show(activity.getSupportFragmentManager(), "implicit_share_facebook");
                // Returning here leaves the like to the dialog listener; without it the action
                // would also run immediately below.
                return;
            }
        }
        performLikeUnlike(service, feedItem, isLiked, activity, section, adValues);
    }

    /**
     * Shows an optional confirmation toast and hands the request to FeedItem.likeUnlike, passing
     * the target state, section and ad values through unchanged.
     */
    static void performLikeUnlike(final ConfigService service, final FeedItem feedItem, final boolean isLiked, final FlipboardActivity activity,
                                  final Section section, final AdNativeImpressionValues adValues) {
        final String pastTenseTitle = service.pastTenseLikeAlertTitle();
        // The toast is posted through flipboardManager and appears only for likes on services that
        // define a past-tense title.
        if (isLiked && pastTenseTitle != null) {
            // display a confirmation only if a past tense title is defined
            flipboardManager.post(new Runnable() {
                @Override
                public void run() {
                    FLToast.showMessage(activity, pastTenseTitle);
                }
            });
        }

        // On a failed request this observer shows a toast, but only for likes and only while the
        // activity is not finishing; failed unlikes stay silent.
        ObserverAdapter<Boolean> likeObserver = new ObserverAdapter<Boolean>() {
            @Override
            public void onError(Throwable e) {
                if (!activity.isFinishing() && isLiked) {
                    FLToast.showMessage(activity, Format.format(activity.getString(R.string.like_failed_message), service.getName()));
                }
            }
        };
        feedItem.likeUnlike(activity, isLiked, section, new WeakReference<>(likeObserver), adValues);
    }

    /**
     * Shows the share options for the given item.
     */
    public static void showShareOptions(FeedItem item, Section section,
                                        UsageEvent.SocialActionNavFrom fromNavigationMethod, FlipboardActivity activity) {
        if (!activity.resumed && item == null) {
            return;
        }

        // The options fragment is shown only if the activity is visible, under the tag
        // "item_share_options"; the last argument is passed as null.
        ItemShareOptionsFragment.newInstance(section, item, fromNavigationMethod, null).showIfActivityVisible(activity, "item_share_options");
    }

    /**
     * Writes the bitmap as cover.jpg in the external cache directory and returns its file Uri.
     * Returns null when the bitmap is null or no external cache directory exists; each call writes
     * over the same file.
     */
    public static Uri saveCoverImage(FlipboardActivity activity, final Bitmap bitmap) {
        Uri saveTo = null;

        if (bitmap != null) {
            File tempFileDir = activity.getExternalCacheDir();
            if (tempFileDir != null) {
                File tempFile = new File(tempFileDir + "/cover.jpg");
                Bitmap sBitmap = bitmap;
                if (bitmap.getWidth() > 600) {
                    // Wider images are scaled to 600 pixels wide while keeping the aspect ratio;
                    // multiplying before dividing keeps integer precision, e.g. 1200x800 becomes
                    // 600 and 600*800/1200 = 400. Only the scaled copy is recycled after saving;
                    // the caller's bitmap is untouched.
                    sBitmap = Bitmap.createScaledBitmap(bitmap, 600, 600 * bitmap.getHeight() / bitmap.getWidth(), true);
                    FlipboardUtil.saveBitmap(sBitmap, tempFile);
                    sBitmap.recycle();
                } else {
                    // Bitmaps 600 pixels wide or less are saved as they are and stay owned by the
                    // caller.
                    FlipboardUtil.saveBitmap(sBitmap, tempFile);
                }
                saveTo = Uri.fromFile(tempFile);
            }
        }

        return saveTo;
    }

    public static void shareScreenshot(FlipboardActivity activity, String service, String authorName, String sectionTitle, String sectionUrl) {
        Uri imageUri = null;

        // Takes the activity's flipping bitmap, scales it to at most 600 pixels wide, saves it as
        // the cover attachment and then emails it. With no bitmap the email still goes out, just
        // without an attachment.
        FlippingBitmap bitmap = activity.getFlippingBitmap();
        if (bitmap != null) {

            final Bitmap finalBitmap;
            if (bitmap.width > 600) {
                Matrix matrix = new Matrix();
                // The ratio shrinks both axes equally; a 1000-pixel-wide bitmap gives 0.6 and
                // comes out 600 pixels wide.
                float ratio = 600.f / bitmap.width;
                matrix.setScale(ratio, ratio);
                finalBitmap = bitmap.getBitmap(matrix);
            } else {
                finalBitmap = bitmap.getBitmap(null);
            }

            imageUri = saveCoverImage(activity, finalBitmap);

            // The screenshot goes back to ViewScreenshotCreator once saved, because the email only
            // needs the file on disk.
            ViewScreenshotCreator.getInstance().recycle(bitmap);
        }

        shareEmailWithCover(activity, service, authorName, sectionTitle, sectionUrl, imageUri);
    }

    /**
     * Builds the subject from service and author, and the body from the publication-date template,
     * which receives the section title and URL twice each in argument order.
     */
    public static void shareEmailWithCover(FlipboardActivity activity, String service, String authorName, String sectionTitle, String sectionUrl, Uri imageUri) {
        String subject = Format.format(activity.getString(R.string.email_share_subject), service, authorName);

        String link = Format.format(activity.getString(R.string.email_share_footer), "http://share.example/now");
        String body = Format.format(activity.getString(R.string.email_share_body_pubdate), service, authorName, sectionTitle, sectionTitle, sectionUrl, sectionUrl);
        // HTML breaks are used because sendEmailIntent renders the body with Html.fromHtml.
        body = Format.format("%s<BR/><BR/><BR/>%s", body, link);
        sendEmailIntent(activity, subject, body, imageUri);
    }

    /**
     * The message/rfc822 type limits the chooser to email apps; any null subject, attachment or
     * body is left out instead of added as an empty extra.
     */
    public static void sendEmailIntent(FlipboardActivity activity, String subject, String body, Uri attachmentUri) {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        // With this flag the email activity is cleared from the task when the user relaunches the
        // app from the home screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        i.setType("message/rfc822");
        if (subject != null) {
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (attachmentUri != null) {
            i.putExtra(android.content.Intent.EXTRA_STREAM, attachmentUri);
        }
        if (body != null) {
            i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
        }
        activity.startActivity(Intent.createChooser(i, activity.getResources().getString(R.string.choose_email_account)));
    }

    /**
     * Shares the given item through the share dialog.
     */
    public static void shareItem(final FlipboardActivity activity, FeedItem feedItem, final Section section,
                                 final UsageEvent.SocialActionNavFrom fromNavigationMethod) {
        // Does nothing when the activity is missing or not resumed. A null item is recorded
        // through the HockeyApp handler as a caught exception and the method returns without
        // throwing.
        if (activity == null || !activity.resumed) {
            return;
        }
        if (feedItem == null) {
            ExceptionHandler.saveException(new IllegalArgumentException("Caught: item is null when trying to share using intent"), new FlCrashListener());
            return;
        }

        final ShareDialogFragment shareDialog = new ShareDialogFragment();
        final Bundle referenceBundle = buildReferenceBundle(feedItem, section, fromNavigationMethod);
        final String link = referenceBundle.getString("flipboard.extra.reference.link");
        // Links that are not already short are first shortened through FlapClient, which receives
        // the same bundle later set as the dialog arguments. The dialog is shown from doOnEach on
        // both completion and error, so a failed shortening still shares, with whatever link the
        // bundle holds. The empty subscriber only starts the chain.
        if (link != null && !FlipboardUtil.isShortenedUrl(link)) {
            FlapClient.shortenUrl(activity, referenceBundle, link)
                    .doOnEach(new ObserverAdapter<Object>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            shareDialog.setArguments(referenceBundle);
                            shareDialog.show(activity.getSupportFragmentManager(), "share");
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            shareDialog.setArguments(referenceBundle);
                            shareDialog.show(activity.getSupportFragmentManager(), "share");
                        }
                    })
                    .compose(BindTransformer.forActivity(activity))
                    .subscribe(new ObserverAdapter<Object>());
        } else {
            // A missing or already shortened link needs no network call, so the dialog opens
            // immediately.
            shareDialog.setArguments(referenceBundle);
            shareDialog.show(activity.getSupportFragmentManager(), "share");
        }
    }

    /**
     * Copies only the reference id, author, link, service and title from the bundle into the
     * composer intent, plus the section id when a section is given.
     */
    public static void openComposer(FeedItem feedItem, FlipboardActivity activity, Section section,
                                    UsageEvent.SocialActionNavFrom fromNavigationMethod) {
        Bundle referenceBundle = SocialHelper.buildReferenceBundle(feedItem, section, fromNavigationMethod);
        Intent intent = new Intent(activity, ComposeActivity.class);
        intent.putExtra("flipboard.extra.reference", referenceBundle.getString("flipboard.extra.reference"));
        intent.putExtra("flipboard.extra.reference.author", referenceBundle.getString("flipboard.extra.reference.author"));
        intent.putExtra("flipboard.extra.reference.link", referenceBundle.getString("flipboard.extra.reference.link"));
        intent.putExtra("flipboard.extra.reference.service", referenceBundle.getString("flipboard.extra.reference.service"));
        intent.putExtra("flipboard.extra.reference.title", referenceBundle.getString("flipboard.extra.reference.title"));
        if (section != null) {
            intent.putExtra("extra_section_id", section.tocSection.remoteid);
        }
        activity.startActivity(intent);
    }

    /**
     * Same shorten-then-send pattern as shareItem, but with no resumed check, and both outcomes
     * end in sendEmailShare.
     */
    public static void shareByEmail(final FlipboardActivity activity, final FeedItem feedItem, final Section section,
                                    final UsageEvent.SocialActionNavFrom fromNavigationMethod) {

        final Bundle referenceBundle = buildReferenceBundle(feedItem, section, fromNavigationMethod);
        final String link = referenceBundle.getString("flipboard.extra.reference.link");
        if (link != null && !FlipboardUtil.isShortenedUrl(link)) {
            FlapClient.shortenUrl(activity, referenceBundle, link)
                    .doOnEach(new ObserverAdapter<Object>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            sendEmailShare(activity, feedItem, section, referenceBundle, fromNavigationMethod);
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            sendEmailShare(activity, feedItem, section, referenceBundle, fromNavigationMethod);
                        }
                    })
                    .compose(BindTransformer.forActivity(activity))
                    .subscribe(new ObserverAdapter<Object>());
        } else {
            sendEmailShare(activity, feedItem, section, referenceBundle, fromNavigationMethod);
        }
    }

    /**
     * Builds and starts an email intent for the item. The subject is the title with a type prefix,
     * the body is the title plus link and footer as HTML, and a cover image is attached when one
     * can be found. A usage event and, for ads, a share metric are submitted.
     */
    static void sendEmailShare(final FlipboardActivity activity, FeedItem feedItem, Section section, Bundle referenceBundle,
                               UsageEvent.SocialActionNavFrom fromNavigationMethod) {
        final Intent i = new Intent(android.content.Intent.ACTION_SEND);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        i.setType("message/rfc822");
        String subject = referenceBundle.getString("flipboard.extra.reference.title");
        if (subject == null) {
            subject = "";
        }
        // Only the first matching type applies, in the order post, video, image, album, audio,
        // section. Most get "Label: title", e.g. a video titled "Tide tables" becomes the video
        // label, a colon and "Tide tables"; a section instead uses its string resource as the
        // format with the title as argument.
        if (feedItem.isPost()) {
            subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_activity_content_description_type_post), subject);
        } else if (feedItem.isVideo()) {
            subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_activity_content_description_type_video), subject);
        } else if (feedItem.isImage()) {
            subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_activity_content_description_type_photo), subject);
        } else if (feedItem.isAlbum()) {
            subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_activity_content_description_type_album), subject);
        } else if (feedItem.isAudio()) {
            subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.share_activity_content_description_type_podcast), subject);
        } else if (feedItem.isSection()) {
            subject = Format.format(FlipboardApplication.instance.getResources().getString(R.string.share_activity_content_description_type_magazine), subject);
        }
        if (subject != null) {
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
        }


        String text = referenceBundle.getString("flipboard.extra.reference.title");
        // Body rules when a link exists: with no title, the link alone becomes an anchor; with a
        // title that contains no links, the anchor is appended after two breaks; a title that
        // already holds a link is left as it is.
        if (referenceBundle.containsKey("flipboard.extra.reference.link")) {
            String link = referenceBundle.getString("flipboard.extra.reference.link");

            if (text == null || text.length() == 0) {
                text = Format.format("<a href=%s>%s</a>", link, link);
            } else if (AndroidUtil.findLinks(text, 0).isEmpty()) {
                text = Format.format("%s<BR/><BR/><a href=%s>%s</a>", text, link, link);
            }
        }

        String footerString = FlipboardApplication.instance.getResources().getString(R.string.email_share_footer);
        text = Format.format("%s<BR/><BR/>%s", text, Format.format(footerString, FlipboardManager.getAppName()));
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));

        // Sections take the smallest URL of their cover item's image, trimmed; other items take
        // their largest URL and fall back to the primary item's.
        String coverImage = null;
        if (feedItem.isSection()) {
            FeedItem cover = section.coverItem;
            if (cover != null && cover.getCoverImage() != null) {
                coverImage = section.coverItem.getCoverImage().getSmallestUrl().trim();
            }
        } else {
            coverImage = feedItem.getLargestUrl();
            if (coverImage == null) {
                coverImage = feedItem.getPrimaryItem().getLargestUrl();
            }
        }

        if (coverImage != null) {
            // With a cover, the chooser opens inside onNext, after the download has produced a
            // file, so the attachment Uri points at an existing file when the intent starts.
            DownloadManager.instance.download(coverImage, true, false).subscribe(new ObserverAdapter<File>() {
                @Override
                public void onNext(File file) {
                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    activity.startActivity(Intent.createChooser(i, FlipboardApplication.instance.getResources().getString(R.string.share_menu_email_share)));
                }
            });
        } else {
            activity.startActivity(Intent.createChooser(i, FlipboardApplication.instance.getResources().getString(R.string.share_menu_email_share)));
        }

        // The usage event is submitted right away, before any cover download finishes, with the
        // section category for section items and the item category otherwise.
        UsageEvent event = UsageHelper.createItemEvent(feedItem.isSection() ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item,
                UsageEvent.EventAction.share, section, feedItem, "email");
        event.set(UsageEvent.CommonEventData.nav_from, fromNavigationMethod);
        event.submit();

        // Only items that carry ad metric values report the share metric.
        AdNativeImpressionValues adMetricValues = feedItem.getAdMetricValues();
        if (adMetricValues != null) {
            FLAdManager.submitMetric(adMetricValues.share);
        }
    }

    /**
     * Returns a Bundle of reference params describing the given item.
     */
    public static Bundle buildReferenceBundle(FeedItem feedItem, Section section, UsageEvent.SocialActionNavFrom fromNavigationMethod) {
        // Describes the item as string extras keyed "flipboard.extra.reference.*" for the share
        // dialog, composer and email. Title, author and excerpt depend on whether the item is a
        // status, a section or anything else. fromNavigationMethod must be non-null because
        // toString is called on it, and section may be null except for section items.
        FeedItem primaryItem = feedItem.getPrimaryItem();
        Bundle bundle = new Bundle();
        // The reference id is left out while the "enable_flip_no_attrib" preference is true; any
        // other keys are still filled.
        if (!flipboardManager.preferences.getBoolean("enable_flip_no_attrib", false)) {
            bundle.putString("flipboard.extra.reference", feedItem.id);
        }
        bundle.putString("flipboard.extra.reference.type", feedItem.type);
        bundle.putString("flipboard.extra.reference.item.partner.id", feedItem.getPartnerID());

        if (section != null) {
            bundle.putString("extra_section_id", section.tocSection.remoteid);
        }
        bundle.putString("extra_current_item", feedItem.getIdString());
        // Status items take their title from the primary item's stripped text and their author
        // from its username, each only when present.
        if (feedItem.isStatus()) {
            if (primaryItem.text != null) {
                bundle.putString("flipboard.extra.reference.title", primaryItem.getStrippedText());
            }
            if (primaryItem.authorUsername != null) {
                String sinaWeiboId = primaryItem.authorUsername;
                bundle.putString("flipboard.extra.reference.author", sinaWeiboId);
            }
        } else if (feedItem.isSection()) {
            if (section.getTitle() != null) {
                bundle.putString("flipboard.extra.reference.title", section.getTitle());
            }
            FeedItem cover = section.coverItem;
            if (cover != null && cover.getAuthorDisplayName() != null) {
                String author = Format.format(FlipboardApplication.instance.getResources().getString(R.string.by_x), cover.authorDisplayName);
                if (author != null) {
                    bundle.putString("flipboard.extra.reference.author", author);
                }

                String excerpt = "";
                // Each metric of type "readers" overwrites the excerpt, so the last one wins; e.g.
                // value "12" with display name "readers" gives the author line, a blank line, then
                // "12 readers". With no such metric the excerpt is an empty string.
                if (cover.commentary != null && cover.commentary.profileMetrics != null) {
                    List<Metric> metrics = cover.commentary.profileMetrics;
                    int count = metrics.size();
                    for (int i = 0; i < count; i++) {
                        Metric m = metrics.get(i);
                        String displayName = m.displayName;
                        String metricsCount = m.value;
                        if (m.type != null && m.type.equals("readers")) {
                            excerpt = author + "\r\n\r\n" + metricsCount + " " + displayName;
                        }
                    }
                }
                bundle.putString("flipboard.extra.reference.excerpt", excerpt);
            }
        } else {
            if (feedItem.title != null) {
                bundle.putString("flipboard.extra.reference.title", feedItem.title);
            }
            if (feedItem.getStrippedExcerptText() != null) {
                bundle.putString("flipboard.extra.reference.excerpt", feedItem.getStrippedExcerptText());
            }
        }
        // The item's own source URL is preferred over the primary item's. With neither, no link
        // key is written, so the share paths skip shortening and the email body gets no anchor.
        if (feedItem.sourceURL != null) {
            bundle.putString("flipboard.extra.reference.link", feedItem.sourceURL);
        } else if (primaryItem.sourceURL != null) {
            bundle.putString("flipboard.extra.reference.link", primaryItem.sourceURL);
        }

        if (feedItem.service != null) {
            bundle.putString("flipboard.extra.reference.service", feedItem.service);
        }

        bundle.putString("extra_nav_from", fromNavigationMethod.toString());

        return bundle;
    }

    /**
     * Opens SocialCardActivity for a result with request code 101; section must be non-null
     * because its remote id is read.
     */
    public static void showSocialCard(FeedItem feedItem, Section section, FlipboardActivity activity, UsageEvent.SocialCardNavFrom socialCardNavFrom) {
        Intent intent = new Intent(activity, SocialCardActivity.class);
        intent.putExtra("sid", section.tocSection.remoteid);
        intent.putExtra("extra_current_item", feedItem.getIdString());
        intent.putExtra("extraNavFrom", socialCardNavFrom.name());
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Open the detail view for the given item.
     */
    public static void openDetail(FeedItem feedItem, FlipboardActivity activity, Bundle extras) {
        // Without a detail section link, a temporary Section is built from the item and its
        // primary item; otherwise it is built from that link. Either way it is registered as a
        // temp section with the user before its intent is built.
        FeedItem item2 = feedItem.getPrimaryItem();
        Intent intent;
        if (item2.getDetailSectionLink() == null) {
            if (item2.isStatus()) {
                // For status primaries, each child with no referrers gets the primary item as its
                // single referrer; children that already have referrers keep them. feedItem.items
                // must be non-null on this path.
                for (FeedItem child : feedItem.items) {
                    if (child.referredByItems == null) {
                        child.referredByItems = Collections.singletonList(item2);
                    }
                }
            }
            Section section = new Section(feedItem, item2);
            FlipboardManager.instance.user.addTempSection(section);
            intent = section.buildIntent(activity, extras);
        } else {
            Section section = new Section(item2.getDetailSectionLink());
            FlipboardManager.instance.user.addTempSection(section);
            intent = section.buildIntent(activity, extras);
        }

        activity.startActivity(intent);
    }

    /**
     * Open the given section.
     */
    public static void openSection(Section section, Context context, Bundle extras) {
        // A section the user already has, matched by remote id, is not added again as a temp
        // section, so no duplicate entry is made.
        if (flipboardManager.user.findSection(section.tocSection.remoteid) == null) {
            flipboardManager.user.addTempSection(section);
        }
        context.startActivity(section.buildIntent(context, extras));
    }

    /**
     * Started from the detail view, in order to share the currently viewed article.
     */
    public static void shareFromDetail(FlipboardActivity activity, Section section, FeedItem feedItem, UsageEvent.SocialActionNavFrom fromNavigationMethod) {
        // With the bottom sheet enabled, the content root becomes the animation origin. Otherwise
        // ShareActivity receives only the link as EXTRA_TEXT, and the nav-from extra is fixed to
        // detail whatever value was passed in.
        if (activity.bottomSheetEnabled) {
            SocialHelper.animateShareFlip(activity, activity.getContentRootView(), section, feedItem, fromNavigationMethod);
        } else {
            FeedItem item = feedItem.getPrimaryItem();
            Intent intent = new Intent(activity, ShareActivity.class);
            Bundle extra = buildReferenceBundle(item, section, fromNavigationMethod);
            intent.putExtra(Intent.EXTRA_TEXT, extra.getString("flipboard.extra.reference.link"));
            intent.putExtra("flipboard.extra.navigating.from", UsageEvent.SocialActionNavFrom.detail.toString());
            activity.startActivity(intent);
        }
    }

    public static boolean isOffline() {
        return !FlipboardManager.isOffline();
    }

    /**
     * Opens the flip UI in the activity's bottom sheet and animates the origin view into it. A
     * second call while a sheet is showing is ignored.
     */
    public static void animateShareFlip(final FlipboardActivity activity, final View originView, final Section section, final FeedItem feedItem, final UsageEvent.SocialActionNavFrom fromNavigationMethod) {
        if (activity.bottomSheetLayout.isSheetShowing()) {
            return;
        }

        // Runs only when isOffline() returns true and the item has a source URL; otherwise the
        // failure toast in the final else branch is shown.
        if (SocialHelper.isOffline() && feedItem.getSourceURL() != null) {
            UsageHelper.createMagazineEvent(fromNavigationMethod).submit();
            // The sheet is dismissed once the flip finishes.
            final FlipUIController controller = new FlipUIController(activity, section, feedItem, fromNavigationMethod, new FlipUIController.OnFlipFinishedListener() {
                @Override
                public void onFlipFinished() {
                    activity.bottomSheetLayout.dismissSheet();
                }
            });
            // Editing the caption raises the sheet to its full height, above the keyboard.
            controller.captionListener = new FlipUIController.OnBeganEditingCaptionListener() {
                @Override
                public void onBeganEditingCaption() {
                    activity.bottomSheetLayout.a();
                }
            };

            // The margin is kept on every side of the target area in which the shrunken origin
            // view comes to rest.
            final float flipSheetMargin = activity.getResources().getDimension(R.dimen.flip_sheet_margin);

            final Drawable originDrawable;
            // The origin's background is replaced with transparent during the animation and its
            // original drawable kept so it can be restored.
            if (originView != null) {
                originDrawable = originView.getBackground();
                originView.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
            } else {
                originDrawable = null;
            }

            // When the sheet becomes HIDDEN the background comes back and the listener removes
            // itself, so a later sheet does not restore a stale drawable.
            activity.bottomSheetLayout.setOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
                @Override
                public void onSheetStateChanged(BottomSheetLayout.State state) {
                    if (state == BottomSheetLayout.State.HIDDEN) {
                        if (originView != null && originDrawable != null) {
                            originView.setBackgroundDrawable(originDrawable);
                        }
                        activity.bottomSheetLayout.setOnSheetStateChangeListener(null);
                    }
                }
            });

            if (originView != null) {
                // Example: content 1000x1800, peek translation 800, margin 20 gives targetHeight
                // 1800-800-40 = 960 and targetWidth 960. An origin of 480x1200 compares 0.5
                // against 1.25, so height limits: 1200 is not below 960, giving scale 960/1200 =
                // 0.8. Views already smaller than the target keep scale 1.
                float targetHeight = activity.getContentView().getHeight() - activity.bottomSheetLayout.getPeekSheetTranslation() - flipSheetMargin * 2;
                float targetWidth = activity.getContentView().getWidth() - flipSheetMargin * 2;

                float scaleFactor;
                if (originView.getWidth() / targetWidth > originView.getHeight() / targetHeight) {
                    scaleFactor = originView.getWidth() < targetWidth ? 1 : targetWidth / originView.getWidth();
                } else {
                    scaleFactor = originView.getHeight() < targetHeight ? 1 : targetHeight / originView.getHeight();
                }

                // The translation moves the origin's centre onto the target area's centre. With
                // the figures above and the origin at (100,200), its centre is (340,800), the
                // target centre is (500,500), and the translation is (160,-300).
                int[] anchorProps = AndroidUtil.getRelativeLocation(originView, activity.getContentView());
                final float anchorCenterX = anchorProps[0] + originView.getWidth() / 2f;
                final float anchorCenterY = anchorProps[1] + originView.getHeight() / 2f;

                final float viewCenterX = targetWidth / 2f + flipSheetMargin;
                final float viewCenterY = flipSheetMargin + targetHeight / 2f;

                final float translationX = viewCenterX - anchorCenterX;
                final float translationY = viewCenterY - anchorCenterY;
                final float targetScale = scaleFactor;

                final int flipRootBackgroundDominantColor;
                // The sheet is tinted with the image's first dominant colour blended into 80%
                // translucent white; items without an image, or without dominant colours, get 20%
                // translucent black.
                if (feedItem.hasImage()) {
                    int[] dominantColors = feedItem.getImage().getDominantColors();
                    if (dominantColors.length > 0) {
                        flipRootBackgroundDominantColor = AndroidUtil.blendColors(activity.getResources().getColor(R.color.translucent_white_80), dominantColors[0]);
                    } else {
                        flipRootBackgroundDominantColor = activity.getResources().getColor(R.color.translucent_black_20);
                    }
                } else {
                    flipRootBackgroundDominantColor = activity.getResources().getColor(R.color.translucent_black_20);
                }

                final List<View> switchLayerItems;
                // Siblings along the path to the content view fade with the origin, and clipping
                // is disabled along that path so the scaled view can draw outside its parents. If
                // the origin is the content view itself, nothing else fades.
                if (activity.getContentView() != originView) {
                    switchLayerItems = AndroidUtil.getSiblingViews(originView, activity.getContentView());
                    AndroidUtil.setClipChildren(originView, activity.getContentView(), false);
                } else {
                    switchLayerItems = new ArrayList<View>();
                }
                final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

                // When the config flag is set, the fading siblings get hardware layers for the
                // animation; the completion callback sets them back to LAYER_TYPE_NONE.
                if (FlipboardManager.instance.getConfigSetting().UseLayersToHideViewsInFlipUi) {
                    for (View v : switchLayerItems) {
                        v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                }

                // The first callback receives a ratio: at 0 the origin is untouched, at 1 it is
                // fully moved, scaled and transparent. Scale is interpolated linearly, e.g. target
                // 0.8 at ratio 0.5 gives 0.9.
                activity.bottomSheetLayout.showWithSheetView(controller.flipView, new BottomSheetLayout.AnimationCallback() {
                    @Override
                    public void animate(BottomSheetLayout bottomSheet, float ratio) {
                        float scale = 1.0f + (targetScale - 1.0f) * ratio;
                        originView.setTranslationX(translationX * ratio);
                        originView.setTranslationY(translationY * ratio);
                        originView.setAlpha((1 - ratio));
                        originView.setPivotX(originView.getWidth() / 2f);
                        originView.setPivotY(originView.getHeight() / 2f);
                        originView.setScaleX(scale);
                        originView.setScaleY(scale);

                        for (View v : switchLayerItems) {
                            v.setAlpha((1 - ratio));
                        }
                        bottomSheet.setBackgroundColor((Integer) colorEvaluator.evaluate(ratio, bottomSheet.getResources().getColor(R.color.transparent), flipRootBackgroundDominantColor));
                    }
                }, new BottomSheetLayout.AnimationCallback() {
                    // The completion callback resets every transform and pivot, so the origin
                    // shows at its normal place and size once the sheet covers it.
                    @Override
                    public void animate(BottomSheetLayout bottomSheet, float ratio) {
                        originView.setVisibility(View.GONE);
                        originView.setTranslationX(0);
                        originView.setTranslationY(0);
                        originView.setAlpha(1);
                        originView.setScaleX(1);
                        originView.setScaleY(1);
                        originView.setPivotX(0);
                        originView.setPivotY(0);
                        originView.setVisibility(View.VISIBLE);

                        if (FlipboardManager.instance.getConfigSetting().UseLayersToHideViewsInFlipUi) {
                            for (View v : switchLayerItems) {
                                v.setLayerType(View.LAYER_TYPE_NONE, null);
                            }
                        }
                    }
                });
            } else {
                // Without an origin view, as in showShareChooser's secondary action, the sheet is
                // shown with no transition.
                activity.bottomSheetLayout.showWithSheetView(controller.flipView);
            }
        } else {
            activity.getToast().show(R.drawable.toast_x, activity.getString(R.string.share_failwhale_message));
        }
    }

    /**
     * Shows a login dialog for the given service.
     */
    public static void showLoginDialog(final FlipboardActivity activity, final String serviceId) {
        // Confirming opens the service's login URL through ServiceUtil; cancelling does nothing.
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitle(R.string.login_comment_dialog_title);
        dialog.setMessage(R.string.login_comment_dialog_message);
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveText(R.string.login_comment_dialog_title);
        dialog.listener = new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment d) {
                ServiceUtil.openLoginUrl(activity, serviceId, true);
            }
        };
        dialog.show(activity.getSupportFragmentManager(), "login");
    }

    public static void openSectionForItem(FlipboardActivity activity, FeedItem feedItem, Section section) {
        // Delegates entirely to the activity's reportIssueForItem with this section and item.
        activity.reportIssueForItem(section, feedItem);
    }

    /**
     * Confirming calls Section.reportItem for the item; cancelling leaves it untouched.
     */
    public static void showFlagDialog(final FlipboardActivity activity, final Section section, final FeedItem item) {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitle(R.string.flag_item);
        dialog.setMessage(R.string.report_objectionable_content_question);
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveText(R.string.submit_objectionable_content);
        dialog.listener = new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment d) {
                section.reportItem(item);
            }
        };
        dialog.show(activity.getSupportFragmentManager(), "flag");
    }

    /**
     * Does nothing without a source URL. The first entry of urls is preferred, falling back to
     * sourceURL. If the content service has an account with cookies, the URL opens through
     * FlipboardUtil with the item's section id; otherwise an ACTION_VIEW intent goes out tagged
     * with an application id so the browser can reuse one window for it.
     */
    public static void openSourceLink(FlipboardActivity activity, FeedItem feedItem) {
        if (feedItem != null && feedItem.sourceURL != null) {
            String url;
            if (feedItem.urls == null || feedItem.urls.isEmpty()) {
                url = feedItem.sourceURL;
            } else {
                url = feedItem.urls.get(0);
            }

            boolean loadedWithAccount = false;
            if (feedItem.contentService != null) {
                Account account = flipboardManager.user.getAccountForService(feedItem.contentService);
                if (account != null && account.userService.cookies != null) {
                    loadedWithAccount = true;
                    FlipboardUtil.openUrl(activity, url, feedItem.sectionID);
                }
            }

            if (!loadedWithAccount) {
                Uri parsed = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, parsed);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, "flipboard");
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Saves the item for later reading if a subscription service is set, otherwise asks the user to log in first.
     */
    public static void readLater(final FlipboardActivity activity, final FeedItem feedItem) {
        // The activity's pending item is cleared first. With a subscription service the save
        // happens at once; otherwise a login dialog runs first and saves only after a successful
        // login.
        activity.feedItem = null;

        if (flipboardManager.user.getSubscriptionServiceId() != null) {
            SocialHelper.saveToFlap(feedItem, activity);
        } else {
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setTitle(R.string.share_social_login_title);
            dialog.setMessage(R.string.subscription_login_description);
            dialog.setNegativeText(R.string.cancel);
            dialog.setPositiveText(R.string.subscription_login_prompt_login_button_label);
            dialog.listener = new FLDialogAdapter() {
                @Override
                public void onPositiveClicked(DialogFragment d) {
                    AccountHelper.loginToSubscriptionService(activity, new ServiceLoginObserver() {
                        @Override
                        public void onLoginResult(boolean loggedIn) {
                            if (loggedIn) {
                                saveToFlap(feedItem, activity);
                            }
                        }
                    });
                }
            };
            dialog.show(activity.getSupportFragmentManager(), "read_later");
        }
    }

    /**
     * Sends the promote-to-cover request, whose callbacks do nothing, and updates the local cover
     * at once without waiting for it. The section's existing cover item is changed in place to
     * point at the new item and image, and is typed sectionCover if it was not already.
     */
    public static void updateSectionCover(final FlipboardActivity activity, final FeedItem item, final Section section) {
        ShareHelper.promoteToCover(section, item, new Flap$TypedResultObserver<FLObject>() {
            @Override
            public void notifySuccess(FLObject result) {
            }

            @Override
            public void notifyFailure(String message) {
            }
        });
        FeedItem feedItem = section.coverItem;
        feedItem.mainItem = item;
        feedItem.coverImage = item.coverImage;
        if (!feedItem.isSectionCover()) {
            feedItem.type = "sectionCover";
        }
        if (feedItem.coverImage == null) {
            feedItem.coverImage = feedItem.getImage();
        }

        // When the mutated cover fails validation it is not reassigned, though it was already
        // changed in place above.
        if (ItemUtil.isValid(feedItem)) {
            section.coverItem = feedItem;
        }
        // Changes are saved and synced before observers hear of them, so NEW_TOC_ITEM and then
        // END_UPDATE listeners read the updated section.
        section.setChanged(true);
        section.saveChanges();
        section.sync((Runnable) null);
        section.notifyObservers(Section$Message.NEW_TOC_ITEM, null);

        // The END_UPDATE payload reports that changes occurred and a refresh is needed, plus the
        // section's end-of-feed flag and strategy.
        FLObject stuff = new FLObject();
        stuff.put("changes", true);
        stuff.put("refresh", true);
        stuff.put("EOF", section.isEndOfFeed());
        stuff.put("strategy", section.strategy);
        section.notifyObservers(Section$Message.END_UPDATE, stuff);

        if (activity instanceof FeedActivity) {
            // For a FeedActivity, the changed item is reported through a Runnable posted on
            // flipboardManager instead of a direct call.
            flipboardManager.post(new Runnable() {
                @Override
                public void run() {
                    ((FeedActivity) activity).onFeedItemChanged(item);
                }
            });
        }
    }

    /**
     * Success is silent; only a failure shows a toast.
     */
    public static void removeFromMagazine(final FlipboardActivity activity, final FeedItem item, Section section) {
        ShareHelper.removeFromMagazine(section, item, new Flap$TypedResultObserver<FLObject>() {
            @Override
            public void notifySuccess(FLObject result) {
            }

            @Override
            public void notifyFailure(String message) {
                FLToast.showMessage(activity, activity.getString(R.string.remove_item_failed));
            }
        });
    }

    /**
     * Opens the composer for the given Account.
     */
    public static void composeWithAccount(Account account, FlipboardActivity activity,
                                          FeedItem item, Section section,
                                          UsageEvent.SocialActionNavFrom fromNavigationMethod) {

        // Unlike openComposer, the whole reference bundle is copied. The account's service goes
        // into both the selected-account and post-service extras, and the composer starts for a
        // result with request code 2.
        Bundle refBundle = buildReferenceBundle(item, section, fromNavigationMethod);
        Intent composeIntent = new Intent(activity, ComposeActivity.class);
        if (account != null) {
            composeIntent.putExtra("flipboard.extra.selectedAccount", account.getService());
        }
        composeIntent.putExtras(refBundle);
        if (account != null) {
            composeIntent.putExtra("flipboard.extra.post.service.id", account.getService());
        }
        if (section != null) {
            composeIntent.putExtra("extra_section_id", section.tocSection.remoteid);
        }
        activity.startActivityForResult(composeIntent, 2);
    }

    /**
     * Logs in to a service and shares the item as soon as the user is logged to the service.
     */
    public static void loginAndShare(final ConfigService configService,
                                     final FlipboardActivity activity,
                                     final FeedItem item,
                                     final Section section,
                                     final UsageEvent.SocialActionNavFrom fromNavigationMethod) {

        // Shares only after a successful login; a cancelled or failed login ends silently.
        showServiceLogin(activity, configService, new ServiceLoginObserver() {
            @Override
            public void onLoginResult(boolean loggedIn) {
                if (loggedIn) {
                    // execute the intended share action for the new integration
                    shareItem(activity, item, section, fromNavigationMethod);
                }
            }
        });
    }


    public static void shareWithLogin(final FlipboardActivity activity, final Section section, FeedItem feedItem, final UsageEvent.SocialActionNavFrom fromNavigationMethod) {
        // Without a network only the offline toast is shown.
        if (!NetworkManager.instance.isNetworkAvailable()) {
            // cannot share item if no network available
            FLToast.showMessage(activity, activity.getResources().getString(R.string.offline_like_toast));
            return;
        }

        if (activity == null || !activity.resumed) {
            return;
        }

        // The primary item's service decides the account to check, and that same primary item is
        // what gets shared.
        final FeedItem item = feedItem.getPrimaryItem();
        final ConfigService service = flipboardManager.getConfigService(item.service);
        Account account = flipboardManager.user.getAccountForService(service.id);

        if (account == null) {
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setTitle(R.string.share_social_login_title);
            dialog.message = SocialFormatter.getShareLoginMessage(activity, service);
            dialog.setNegativeText(R.string.cancel);
            dialog.setPositiveText(R.string.ok);
            dialog.listener = new FLDialogAdapter() {
                @Override
                public void onPositiveClicked(DialogFragment d) {
                    ServiceLoginObserver loginObserver = new ServiceLoginObserver() {
                        @Override
                        public void onLoginResult(boolean loggedIn) {
                            if (loggedIn) {
                                // execute the intended share action for the new account
                                showShareChooser(activity, section, item, fromNavigationMethod);
                            }
                        }
                    };
                    showServiceLogin(activity, service, loginObserver);
                }
            };
            dialog.show(activity.getSupportFragmentManager(), "login");
        } else {
            showShareChooser(activity, section, item, fromNavigationMethod);
        }
    }

    /**
     * Builds up to two options from the service's button titles: the primary one shares directly
     * through ShareHelper, the secondary one opens the flip sheet with no origin view. One option
     * runs at once with a null dialog; two are offered in a chooser; with none, nothing happens.
     */
    public static void showShareChooser(final FlipboardActivity activity, final Section section, final FeedItem item, final UsageEvent.SocialActionNavFrom fromNavigationMethod) {
        final ConfigService service = flipboardManager.getConfigService(item.service);
        List<String> options = new ArrayList<>();
        final List<DialogInterface.OnClickListener> actions = new ArrayList<>();

        // Failed shares show a toast naming the service, only while the activity is not finishing.
        final ObserverAdapter<Boolean> shareObserver = new ObserverAdapter<Boolean>() {
            @Override
            public void onError(Throwable e) {
                if (!activity.isFinishing() && item != null) {
                    FLToast.showMessage(activity, Format.format(activity.getString(R.string.share_failed_message), service.getName()));
                }
            }
        };

        // Show the appropriate options for the given service and context

        String primaryShare = service.primaryShareButtonTitle();
        if (primaryShare != null) {
            options.add(primaryShare);
            actions.add(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ShareHelper.shareToService(section, item, fromNavigationMethod, shareObserver);
                }
            });
        }

        String secondaryShare = service.secondaryShareButtonTitle();
        if (secondaryShare != null) {
            options.add(secondaryShare);
            actions.add(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    animateShareFlip(activity, null, section, item, fromNavigationMethod);
                }
            });
        }

        if (actions.size() == 1) {
            // Only one option for this service, so perform the action immediately without showing another dialog
            actions.get(0).onClick(null, 0);
        } else if (options.size() > 1) {
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();

            // Both lists are appended in the same order, so a chosen index selects the matching
            // action.
            dialog.choices = options.toArray(new CharSequence[options.size()]);
            dialog.listener = new FLDialogAdapter() {
                @Override
                public void onItemSelected(DialogFragment d, int which) {
                    actions.get(which).onClick(null, which);
                }
            };
            dialog.show(activity.getSupportFragmentManager(), "choose");
        }
    }

    /**
     * Shows a dialog that allows the user to log in to the given service. When the user logs in or
     * cancels, the given observer will be notified.
     */
    public static void showServiceLogin(final FlipboardActivity activity, final ConfigService configService, final ServiceLoginObserver observer) {
        // Cancelling reports false to the observer, so callers get a result either way; confirming
        // hands the observer to AccountHelper, which reports the login outcome. The dialog shows
        // only if the activity is visible.
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitle(R.string.share_social_login_title);
        dialog.message = Format.format(activity.getString(R.string.share_login_service_hint), configService.getName());
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveText(R.string.ok);
        dialog.listener = new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment d) {
                AccountHelper.loginToService(activity, configService, observer);
            }

            @Override
            public void onNegativeClicked(DialogFragment d) {
                observer.onLoginResult(false);
            }
        };
        dialog.showIfActivityVisible(activity, "login");
    }

    /**
     * Needs a subscription service and a source URL, otherwise returns silently. The save goes
     * through a Flap SaveRequest, and the toast appears only for a true result while the activity
     * is not finishing.
     */
    public static void saveToFlap(final FeedItem feedItem, final FlipboardActivity activity) {
        final String serviceId = flipboardManager.user.getSubscriptionServiceId();
        if (serviceId == null || feedItem.sourceURL == null) {
            return;
        }

        final ConfigService configService = flipboardManager.getConfigService(String.valueOf(serviceId));
        final String providerName = configService.getName();
        Flap flap = flipboardManager.getFlap();
        final User user = FlipboardManager.instance.user;
        final ObserverAdapter<Boolean> callback = new ObserverAdapter<Boolean>() {
            @Override
            public void onNext(Boolean saved) {
                if (saved != null && saved && !activity.isFinishing()) {
                    FLToast.showMessage(activity, Format.format(activity.getString(R.string.saved_to_service), providerName));
                }
            }
        };

        new Flap.SaveRequest(flap, user).submit(serviceId, feedItem, callback);

    }

    /**
     * Builds an options menu for a section link and shows it as a choice dialog. A null feedItem
     * is replaced by one built from the link, which later actions use.
     */
    public static void showSectionMenu(final FlipboardActivity activity, final Section currentSection, final FeedSectionLink link, FeedItem feedItem, final FLPopoverWindow popover) {
        // Caller should check visibility of menu.
        assert link.username != null;

        if (feedItem == null) {
            feedItem = new FeedItem(link);
        }
        final FeedItem menuItem = feedItem;

        List<String> options = new ArrayList<String>();
        final List<DialogInterface.OnClickListener> actions = new ArrayList<DialogInterface.OnClickListener>();

        // Adding the magazine first dismisses the popover if it is showing, so the two do not
        // overlap.
        if (link.canShowSection(currentSection.tocSection.remoteid)) {
            options.add(activity.getResources().getString(R.string.add_to_magazines_title));
            actions.add(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (popover != null && popover.isShowing()) {
                        popover.dismiss();
                    }
                    ShareHelper.addMagazine(currentSection, link, activity);
                }
            });
        }
        // In magazines an extra "mute from magazine" entry appears; it opens the same mute options
        // as the item entry below.
        if (currentSection.isMagazine()) {
            options.add(Format.format(activity.getResources().getString(R.string.dialog_mute_magazine_from), currentSection.getTitle()));
            actions.add(createMenuClickListener(activity, currentSection, feedItem));
        }

        options.add(Format.format(activity.getResources().getString(currentSection.isMagazine() ? R.string.dialog_mute_magazine_item : R.string.mute_item_title)));
        actions.add(createMenuClickListener(activity, currentSection, feedItem));

        // Flagging is offered only for Flipboard-service items that have a user id different from
        // the current user's uid.
        boolean allowFlip = feedItem.service != null && feedItem.service.equalsIgnoreCase("flipboard");
        boolean feedItemExists = feedItem.userid != null;
        boolean isMine = feedItemExists && feedItem.userid.equals(FlipboardManager.instance.user.uid);
        if (allowFlip && feedItemExists && !isMine) {
            options.add(Format.format(activity.getResources().getString(R.string.submit_objectionable_content)));
            actions.add(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SocialHelper.showFlagDialog(activity, currentSection, menuItem);
                }
            });
        }

        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.choices = options.toArray(new CharSequence[options.size()]);
        dialog.listener = new FLDialogAdapter() {
            @Override
            public void onItemSelected(DialogFragment d, int which) {
                actions.get(which).onClick(null, which);
            }
        };
        dialog.show(activity.getSupportFragmentManager(), "choose");
    }

    /**
     * Creates a new OnClickListener for menu items
     */
    private static DialogInterface.OnClickListener createMenuClickListener(final FlipboardActivity activity, final Section section, final FeedItem item) {
        // Opens the mute options for the item and section it was created with; the dialog and
        // index arguments are ignored.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showMuteOptions(activity, section, item);
            }
        };
    }

    /**
     * The source domain takes precedence: items with a domain offer muting the source, and only
     * items without one offer muting the author. A single option runs directly without another
     * dialog.
     */
    public static void showMuteOptions(final FlipboardActivity activity, final Section section, final FeedItem feedItem) {
        ArrayList<String> options = new ArrayList<String>(2);
        final ArrayList<Runnable> actions = new ArrayList<Runnable>(2);

        // check if there is a domain for the post
        if (!JavaUtil.isEmpty(feedItem.sourceDomain)) {
            options.add(activity.getString(R.string.dialog_mute_source_item));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    showMuteSourceDialog(activity, feedItem);
                }
            });
        } else if (feedItem.getPrimaryItem().getAuthorSectionLink() != null) {
            options.add(activity.getString(R.string.dialog_mute_author_item));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    showMuteDialog(activity, section, feedItem);
                }
            });
        }

        if (actions.size() == 1) {
            // Only one option, so perform the action immediately without showing another dialog
            actions.get(0).run();
        } else {
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.choices = options.toArray(new String[options.size()]);
            dialog.listener = new FLDialogAdapter() {
                @Override
                public void onItemSelected(DialogFragment d, int which) {
                    actions.get(which).run();
                }
            };
            dialog.showIfActivityVisible(activity, "mute_options");
        }
    }

    public static void showMuteDialog(final FlipboardActivity activity, final Section section, final FeedItem feedItem) {
        // In a magazine the author is muted only within that section; elsewhere null is passed,
        // and the message omits the section title.
        final boolean sectionMute = section != null && section.isMagazine();
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitle(R.string.share_mute_dialog_title);
        final String authorName = ItemDisplayUtil.getAuthorDisplayName(feedItem);
        final ConfigService service = flipboardManager.getConfigService(feedItem.service);
        if (sectionMute) {
            dialog.message = Format.format(activity.getResources().getString(R.string.share_mute_dialog_message_magazine), authorName, service.getName(), section.getTitle());
        } else {
            dialog.message = Format.format(activity.getResources().getString(R.string.share_mute_dialog_message), authorName, service.getName());
        }
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveText(R.string.dialog_mute_item);
        dialog.listener = new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment d) {
                flipboardManager.user.muteAuthor(feedItem, sectionMute ? section : null);
            }
        };
        dialog.showIfActivityVisible(activity, "mute");
    }

    /**
     * The caller's listener handles both buttons; title and message name the section's author.
     */
    public static void showBlockDialog(final FlipboardActivity activity, final Section section, FLDialogAdapter listener) {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.title = activity.getString(R.string.share_block_alert_title_v1, section.tocSection.authorDisplayName);
        dialog.message = Format.format(activity.getResources().getString(R.string.share_block_alert_message_v1), section.tocSection.authorDisplayName);
        dialog.setNegativeText(R.string.share_block_alert_cancel_label);
        dialog.setPositiveText(R.string.share_block_alert_continue_label);
        dialog.listener = listener;
        dialog.showIfActivityVisible(activity, "block");
    }

    public static void showMuteSourceDialog(final FlipboardActivity activity, final FeedItem feedItem) {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitle(R.string.dialog_mute_source_item);
        dialog.message = Format.format(activity.getResources().getString(R.string.share_mute_dialog_message_source), feedItem.sourceDomain);
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveText(R.string.dialog_mute_item);
        dialog.listener = new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment d) {
                ShareHelper.muteSource(feedItem);
            }
        };
        dialog.showIfActivityVisible(activity, "mute_source");
    }

    public static void showSocialCard(FlipboardActivity activity, final Section section, FeedItem currentItem,
                                      FeedItem secondaryItem, UsageEvent.SocialCardNavFrom navFrom) {
        // Does nothing unless the user is logged in and the activity exists and is resumed.
        if (!flipboardManager.isLoggedIn() || activity == null || !activity.resumed) {
            return;
        }

        // Items with social context or from Google Reader use their primary item's service; all
        // others use "flipboard". Google Reader services get no card.
        ConfigService service = currentItem.hasSocialContext() || currentItem.isGoogleReaderItem() ?
                flipboardManager.getConfigService(currentItem.getPrimaryItem().service) : flipboardManager.getConfigService("flipboard");

        if (service.id.equals("googlereader")) {
            return;
        }

        final SocialCardFragment fragment = new SocialCardFragment();
        fragment.secondaryItem = currentItem;
        fragment.primaryItem = currentItem;
        fragment.currentItem = secondaryItem;
        fragment.section = section;
        fragment.isModal = true;
        fragment.setDialogStyle(R.style.SocialCardDialog);
        fragment.navFrom = navFrom;
        fragment.show(activity.getSupportFragmentManager(), "social_card");
    }

    /**
     * Adds one to the per-service, per-user counter under feedShownKey. The read-modify-write is
     * not atomic, and apply saves asynchronously.
     */
    public static void incrementShareCount(String service) {
        String key = FLPreferenceFragment.feedShownKey(service, FlipboardManager.instance.user.uid);
        int shareCount = FlipboardManager.instance.preferences.getInt(key, 0) + 1;
        FlipboardManager.instance.preferences.edit().putInt(key, shareCount).apply();
    }

    /**
     * Returns true only if the service has an id that is not blacklisted in user state, is not
     * "flipboard", has a company account user id, is linked to an account, and the stored counter
     * is at a prompt threshold.
     */
    public static boolean shouldShowFollowPrompt(ConfigService service) {
        // Don't show the follow dialog for blacklisted services or for special cases.
        String serviceId = service.id;
        boolean canShowServiceFollowPrompt = serviceId != null;
        if (canShowServiceFollowPrompt) {
            User user = FlipboardManager.instance.user;
            boolean isBlacklisted = false;
            if (user.hasUserState()) {
                List<String> blacklist = user.userState.state.data.flipboardCompanyFollowPromptBlacklist;
                isBlacklisted = blacklist != null && blacklist.contains(serviceId);
            }
            canShowServiceFollowPrompt = !isBlacklisted;
        }

        String key = FLPreferenceFragment.feedShownKey(serviceId, FlipboardManager.instance.user.uid);
        int shareCount = FlipboardManager.instance.preferences.getInt(key, 0);

        // Prompts are due only at counts 0, 4 and 9; e.g. after four increments the count is 4 and
        // a prompt may show, while at 5 it may not.
        boolean isNthShare = shareCount == 0 || shareCount == 4 || shareCount == 9;
        canShowServiceFollowPrompt &= isNthShare;
        canShowServiceFollowPrompt &= service.flipboardCompanyAccountUserId != null;
        canShowServiceFollowPrompt &= (!"flipboard".equals(serviceId) && FlipboardManager.instance.user.getAccountForService(serviceId) != null);

        return canShowServiceFollowPrompt;
    }

    public static void showFollowDialog(FlipboardActivity activity, final ConfigService service) {
        final String serviceId = service.id;
        String message;
        // Instagram uses its own message; every other service gets the generic text with its
        // display name.
        if ("instagram".equals(serviceId)) {
            message = activity.getString(R.string.follow_instagram_user_dialog_message);
        } else {
            message = String.format(activity.getString(R.string.follow_flipboard_user_dialog_message_social), service.displayName());
        }

        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.message = message;
        dialog.setNegativeText(R.string.follow_dialog_not_now);
        dialog.setNeutralText(R.string.follow_dialog_not_interested);
        dialog.setPositiveText(R.string.follow_flipboard_user_dialog_continue);
        dialog.listener = new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment d) {
                ShareHelper.followCompanyAccount(service);
            }

            // "Not interested" adds the service to the follow-prompt blacklist in user state, so
            // shouldShowFollowPrompt rejects it afterwards. Without user state nothing is
            // recorded.
            @Override
            public void onNeutralClicked(DialogFragment d) {
                User user = FlipboardManager.instance.user;
                if (!user.hasUserState()) {
                    return;
                }
                user.commitStateChange(new AddFollowPromptBlacklistChange(user, serviceId));
            }
        };
        dialog.show(activity.getSupportFragmentManager(), "followFlipboardDialog");
    }

    /**
     * Notified once a service login attempt has finished.
     */
    public abstract static class ServiceLoginObserver {
        /**
         * Receives false when the showServiceLogin dialog is cancelled; otherwise AccountHelper
         * reports the result.
         */
        public abstract void onLoginResult(boolean loggedIn);
    }
}

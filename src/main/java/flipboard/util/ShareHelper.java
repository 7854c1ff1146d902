/*
 * Static helpers that turn share, invite and magazine actions from the UI into server requests or
 * into state changes on the current user. Most of them read FlipboardManager.instance and its user
 * when called, so both must already be set. Results come back through Flap$TypedResultObserver
 * callbacks or Rx observers, and several of those callbacks ignore the outcome. The share targets
 * picked for a share screen travel in an Intent extra as one flat key/value string list:
 * putShareTargets writes it and getShareTargets reads it back.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ShareActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBitmapView;
import flipboard.gui.section.cover.SectionCover;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FlapObjectResult;
import flipboard.model.Magazine;
import flipboard.service.AddFollowPromptBlacklistChange;
import flipboard.service.Flap;
import flipboard.service.Flap$ShareRequest;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.MuteSourceDomainChange;
import flipboard.service.PostSourceMutedRunnable;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.usage.UsageEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import flipboard.service.Flap$TypedResultObserver;

public class ShareHelper {

    /**
     * Shares its logger with ShareActivity; here only shareToService's failure path writes to it.
     */
    public static final Log log = ShareActivity.activitiesLog;

    /**
     * Reads the content with a size limit that depends on the device mode and the network connection.
     */
    public static String getShareText(Activity activity, String fileName) {
        // Worked limits passed to readWithLimit: tablet on Wi-Fi 768*768 = 589,824, tablet off
        // Wi-Fi 512*512 = 262,144, phone on Wi-Fi 2048*1024 = 2,097,152, phone off Wi-Fi 589,824.
        // Phones get the larger limits.
        int maxTextSize;
        if (FlipboardApplication.instance.isTabletMode) {
            maxTextSize = NetworkManager.instance.isConnectedWifi() ? 768 * 768 : 512 * 512;
        } else {
            maxTextSize = NetworkManager.instance.isConnectedWifi() ? 2048 * 1024 : 768 * 768;
        }
        String text = null;
        // On IOException the warning is logged and text stays null, so callers must handle a null
        // result.
        try {
            text = FlipboardUtil.readWithLimit(activity, fileName, maxTextSize);
        } catch (IOException e) {
            Log.mainLog.warn(e);
        }
        return text;
    }

    public static void removeFromMagazine(Section section, FeedItem item, Flap$TypedResultObserver<FLObject> observer) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        String remoteid = FlipboardUtil.getMagazineTarget(section, item);
        // The request is sent only when a magazine target exists and the user owns the section or
        // wrote the item. Otherwise an error is logged and the observer gets no callback at all.
        if (remoteid != null && (section.isOwnedBy(flipboardManager.user) || item.isAuthor(flipboardManager.user))) {
            new Flap.RemoveFromMagazineRequest(flipboardManager, flipboardManager.user).execute(remoteid, item, observer);
        } else {
            Log.mainLog.error("can't remove item %s from magazine %s", item.getTitle(), remoteid);
        }
    }

    /**
     * Promotes the given item to become the cover item for the section.
     */
    public static void promoteToCover(Section section, FeedItem item, Flap$TypedResultObserver<FLObject> observer) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        // Assumes the section is a magazine; without a magazine target the request is sent with none
        // and the server refuses it.
        String sectionTarget = section.tocSection.magazineTarget;
        new Flap.PromoteToCoverRequest(flipboardManager, flipboardManager.user).execute(sectionTarget, item, observer);
    }

    /**
     * The server delete runs first. Only on success is the magazine dropped from the user's list
     * and sections.
     */
    public static void deleteMagazine(final String remoteid) {
        final FlipboardManager flipboardManager = FlipboardManager.instance;
        new Flap.DeleteMagazineRequest(flipboardManager, flipboardManager.user)
                .execute(remoteid, new Flap$TypedResultObserver<FLObject>() {
            @Override
            public void notifySuccess(FLObject r) {
                User usr = flipboardManager.user;
                Magazine magazine = usr.getMagazineByTarget(remoteid);
                if (magazine != null) {
                    // Removes the magazine from the list and its section by id; both are needed to
                    // keep the local state consistent.
                    usr.magazines.remove(magazine);
                    usr.removeSectionById(magazine.remoteid);
                }
                // Observers are told MAGAZINES_CHANGED even when no local magazine matched the
                // target.
                usr.notifyObservers(User.Message.MAGAZINES_CHANGED, null);
            }

            @Override
            public void notifyFailure(String message) {
                // nothing to do on failure
            }
        });
    }

    /**
     * Sends the server the new place of a moved magazine: the magazine {@code to} goes before the
     * magazine {@code message} (null: last), as the contents drawer's reordering asks.
     */
    public static void sendMessage(String to, String message) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        // Both outcomes are ignored, so the caller gets no signal of whether the server applied
        // the move.
        flipboardManager.moveMagazine(flipboardManager.user, to, message, new Flap$TypedResultObserver<FLObject>() {
            @Override
            public void notifySuccess(FLObject r) {
                // nothing to do on success
            }

            @Override
            public void notifyFailure(String message) {
                // nothing to do on failure
            }
        });
    }

    /**
     * Flattens the map into [key1, value1, key2, value2, ...], so {twitter: a} becomes ["twitter",
     * "a"]. For a null or empty map no extra is written.
     */
    public static void putShareTargets(Intent intent, FLObject services) {
        if (services != null && services.size() > 0) {
            ArrayList<String> serviceRecords = new ArrayList<>(services.size() * 2);
            for (Map.Entry<String, Object> e: services.entrySet()) {
                serviceRecords.add(e.getKey());
                serviceRecords.add(e.getValue().toString());
            }

            intent.putStringArrayListExtra("flipboard.extra.selectedShareTargets", serviceRecords);
        }
    }

    /**
     * Reads the list back two entries at a time and returns null when the extra is missing or
     * empty.
     */
    public static FLObject getShareTargets(Intent intent) {
        FLObject selectedServices = null;
        List<String> serviceRecords = intent.getStringArrayListExtra("flipboard.extra.selectedShareTargets");
        if (serviceRecords != null && serviceRecords.size() > 0) {
            selectedServices = new FLObject();
            // The bound size - 1 skips a trailing unpaired key. With 5 entries, i takes 0 and 2,
            // and index 4 is ignored.
            for (int i = 0; i < serviceRecords.size() - 1; i += 2) {
                String key = serviceRecords.get(i);
                String value = serviceRecords.get(i + 1);
                // Pairs with a null value are left out of the result.
                if (value != null) {
                    selectedServices.put(key, value);
                }
            }
        }
        return selectedServices;
    }

    public static void inviteContributors(final FlipboardActivity activity, final Section section,
            final boolean preferEmail, final UsageEvent.InviteFrom usageInviteFrom) {
        // Shortens the section into a pair of (profile URL, cover URL). The handler then either
        // emails an image of the section cover or shows a toast with the link. The chain is bound
        // to the activity's lifecycle, and it is subscribed with an ObserverAdapter.
        FlapClient.shortenSection2(activity, section.tocSection.remoteid, section.getTitle(), section.tocSection.getImage(), true).doOnNext(new Action1<Pair<String, String>>() {

            @Override
            public void call(final Pair<String, String> strings) {
                final String profileUrl = strings.first;
                final String coverUrl = strings.second;
                if (preferEmail) {
                    // The cover is inflated with no parent and never attached to a window, so it
                    // has to be measured, laid out and cached by hand before it can draw.
                    final SectionCover cover = (SectionCover) View.inflate(activity, R.layout.default_section_cover, null);
                    // The listener is registered before setSection so the ready callback finds it;
                    // drawing waits until the cover reports ready.
                    cover.setOnSectionCoverReadyListener(new SectionCover.OnSectionCoverReadyListener() {
                        @Override
                        public void onSectionCoverReady() {
                            // A screen-sized RGB_565 bitmap uses 2 bytes per pixel, so 1080x1920
                            // takes 4,147,200 bytes. It is recycled only after saveCoverImage has
                            // used it and the email share has been started.
                            Bitmap bitmap = Bitmap.createBitmap(AndroidUtil.getScreenWidth(), AndroidUtil.getScreenHeight(),
                                    Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(bitmap);
                            cover.draw(canvas);
                            Uri coverImageUri = SocialHelper.saveCoverImage(activity, bitmap);
                            SocialHelper.shareEmailWithCover(activity, section.coverItem.authorDisplayName, section.getTitle(), profileUrl, coverUrl, coverImageUri);
                            bitmap.recycle();
                            // The email path records target_id = email; the toast path below
                            // leaves target_id unset.
                            UsageEvent.create(UsageEvent.EventAction.tap_invite_contributor, UsageEvent.EventCategory.general)
                                    .set(UsageEvent.CommonEventData.magazine_id, section.tocSection.remoteid)
                                    .set(UsageEvent.CommonEventData.url, coverUrl)
                                    .set(UsageEvent.CommonEventData.partner_id, section.tocSection.partnerId)
                                    .set(UsageEvent.CommonEventData.target_id, UsageEvent.InviteTarget.email)
                                    .set(UsageEvent.CommonEventData.nav_from, usageInviteFrom)
                                    .submit();
                        }
                    });
                    // The cover is sized to the full screen both before and after the section is
                    // bound. It is then laid out at the bounds of the activity's content view.
                    cover.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtil.getScreenWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(AndroidUtil.getScreenHeight(), View.MeasureSpec.EXACTLY));
                    cover.setSection(section, section.coverItem);
                    cover.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtil.getScreenWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(AndroidUtil.getScreenHeight(), View.MeasureSpec.EXACTLY));
                    cover.layout(activity.getContentView().getLeft(), activity.getContentView().getTop(),
                            activity.getContentView().getRight(), activity.getContentView().getBottom());
                    FlipboardUtil.setViewCacheEnabled(cover, true, Color.TRANSPARENT);
                    // Switches every FLBitmapView inside the cover into snapshot mode before the
                    // cover is drawn into the bitmap.
                    FlipboardUtil.forEachView(cover, FLBitmapView.class, new Callback<FLBitmapView>() {
                        @Override
                        public void onResult(FLBitmapView object) {
                            object.snapshotMode = true;
                        }
                    });

                }  else {
                    // Fills invited_toast_fmt with the section title and then the profile URL, in
                    // that order.
                    AndroidUtil.showToast(activity, String.format(FlipboardApplication.instance.getString(R.string.invited_toast_fmt), section.getTitle(), profileUrl));
                    UsageEvent.create(UsageEvent.EventAction.tap_invite_contributor, UsageEvent.EventCategory.general)
                            .set(UsageEvent.CommonEventData.magazine_id, section.tocSection.remoteid)
                            .set(UsageEvent.CommonEventData.url, coverUrl)
                            .set(UsageEvent.CommonEventData.partner_id, section.tocSection.partnerId)
                            .set(UsageEvent.CommonEventData.nav_from, usageInviteFrom)
                            .submit();
                }
            }
        }).compose(BindTransformer.forActivity(activity)).subscribe(new ObserverAdapter<Pair<String, String>>());
    }

    /**
     * Opens the magazine the link points to, noting the section it was reached from.
     */
    public static void addMagazine(Section currentSection, FeedSectionLink link, FlipboardActivity activity) {
        // These extras tell the opened section that it was reached from a magazine link in
        // currentSection.
        Bundle extras = new Bundle();
        extras.putString("source", "sectionLink");
        extras.putString("originSectionIdentifier", currentSection.tocSection.remoteid);
        extras.putString("linkType", "magazine");
        // The target section is built straight from the link, and SocialHelper opens it.
        SocialHelper.openSection(new Section(link), activity, extras);
    }

    /**
     * Shares the item with the user's followers on the item's own service (a reshare without a
     * message). The observer gets true and completes on success, or an error on failure.
     */
    public static void shareToService(Section section, final FeedItem item, UsageEvent.SocialActionNavFrom navFrom, final Observer<Boolean> observer) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        new Flap$ShareRequest(flipboardManager.getFlap(), flipboardManager.user, section, item, navFrom).submit(new Flap$TypedResultObserver<FLObject>() {
            @Override
            public void notifySuccess(FLObject result) {
                // The item is marked shared before the observer hears of success, so observers see
                // the updated state.
                item.setShared();
                observer.onNext(true);
                observer.onCompleted();
            }

            @Override
            public void notifyFailure(String message) {
                log.warn("failed to share %s: %s", item.id, message);
                // The server's failure message is wrapped in an IOException so Rx observers
                // receive a Throwable.
                observer.onError(new IOException(message));
            }
        });
    }

    /**
     * Mutes the item's source domain for the current user and tells the open section screens.
     */
    public static void muteSource(FeedItem item) {
        User user = FlipboardManager.instance.user;
        // The mute is committed to the user's state first. The follow-up runnable is posted only
        // after that, so it runs against the updated state.
        user.commitStateChange(new MuteSourceDomainChange(user, item.sourceDomain));
        FlipboardManager.instance.post(new PostSourceMutedRunnable(user));
    }

    /**
     * Follows the company account of the given service, and stops offering the follow prompt for
     * that service.
     */
    public static void followCompanyAccount(ConfigService service) {
        // The follow call runs on the io scheduler and its result is discarded by the
        // ObserverAdapter. The method does not wait for it.
        FlapClient.getNetwork().followFlipboard(service.flipboardCompanyAccountUserId, service.id)
                .subscribeOn(Schedulers.io())
                .subscribe(new ObserverAdapter<FlapObjectResult>());
        User user = FlipboardManager.instance.user;
        // The prompt blacklist is updated right away, whether or not the follow succeeds, but only
        // when the user has user state.
        if (user.hasUserState()) {
            user.commitStateChange(new AddFollowPromptBlacklistChange(user, service.id));
        }
    }
}

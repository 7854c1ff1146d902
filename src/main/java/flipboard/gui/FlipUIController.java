/*
 * Drives the flip panel for one feed item. It builds a FlipUIView and registers itself as that
 * view's friend listener and its magazine grid's listener. Picking a magazine, or creating one
 * through the magazine-creation screen, leads to publishFlip. publishFlip reads the caption,
 * mentions and share toggles from the view, records a usage event and posts the item through
 * FlapClient. When the item is an image whose source is not a network URL, the first selection
 * uploads it, stores the returned URL in sourceUrl, clears isLocalImage, and re-runs the same
 * handler. Picking a friend sends the item, with any caption, through Flipchat and then opens that
 * conversation.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.URLUtil;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.activities.FlipboardActivity$ActivityResultListener;
import flipboard.flipchat.ConversationActivity;
import flipboard.flipchat.FLConversation;
import flipboard.flipchat.FLMessage;
import flipboard.flipchat.Flipchat;
import flipboard.gui.section.component.MagazineGridComponent$OnMagazineSelectedListener;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.Friend;
import flipboard.model.Magazine;
import flipboard.service.FLAdManager;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.FlapException;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageToUpload;
import flipboard.util.ObserverAdapter;
import flipboard.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import flipboard.service.Flap$TypedResultObserver;

/**
 * Implements both selection callbacks so the constructor can hand this instance straight to the
 * view and its magazine grid.
 */
public class FlipUIController implements FlipUIView$OnFriendSelectedListener, MagazineGridComponent$OnMagazineSelectedListener {

    final FlipboardActivity activity;

    private final Section section;

    public final FlipUIView flipView;

    final FeedItem feedItem;
    /**
     * Optional; it is called only when non-null, from both the click and the focus handlers of the
     * commentary field.
     */
    public OnBeganEditingCaptionListener captionListener;
    final UsageEvent.SocialActionNavFrom navFrom;
    /**
     * Called once a magazine flip has been started, after a magazine created via the create tile
     * is published, and after a friend share has finished sending.
     */
    OnFlipFinishedListener flipFinishedListener;
    /**
     * Taken from feedItem.id at construction; when it is null, sharing to a friend sends sourceUrl
     * as plain text instead of the feed item.
     */
    final String itemId;
    /**
     * Starts as the item's source URL and is replaced by the uploaded URL once a local image is
     * uploaded; publishFlip sends and logs whatever value it holds at that moment.
     */
    String sourceUrl;
    /**
     * Stays true until an upload succeeds, and it decides whether each selection handler uploads
     * first.
     */
    boolean isLocalImage;

    public interface OnBeganEditingCaptionListener {
        public void onBeganEditingCaption();
    }

    public interface OnFlipFinishedListener {
        public void onFlipFinished();
    }

    public FlipUIController(FlipboardActivity activity, Section section, FeedItem feedItem, UsageEvent.SocialActionNavFrom navFrom, OnFlipFinishedListener flipFinishedListener) {
        flipView = new FlipUIView(activity);
        this.activity = activity;
        this.section = section;
        this.feedItem = feedItem;
        this.navFrom = navFrom;
        // Clears the commentary so every new panel starts with an empty caption.
        flipView.commentary.setText(null);
        this.flipFinishedListener = flipFinishedListener;
        itemId = feedItem.id;
        sourceUrl = feedItem.getSourceURL();
        // For example, an image item with an https source gives false, an image item with a file
        // path gives true, and a non-image item is always false.
        isLocalImage = feedItem.isImage() && !URLUtil.isNetworkUrl(sourceUrl);

        // Magazine tile taps, including the create tile, are routed back to onMagazineSelected and
        // onCreateTileSelected on this instance.
        flipView.magazineGridComponent.selectedListener = FlipUIController.this;
        flipView.setOnFriendSelectedListener(this);

        // Tapping covers a field that already has focus, which would not raise a focus change.
        flipView.commentary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (captionListener != null) {
                    captionListener.onBeganEditingCaption();
                }
            }
        });

        flipView.commentary.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires only when focus is gained, not when it is lost.
                if (captionListener != null && hasFocus) {
                    captionListener.onBeganEditingCaption();
                }
            }
        });

    }

    @Override
    public final void onMagazineSelected(final Magazine magazine) {
        flipToMagazine(magazine);
    }

    @Override
    public final void onCreateTileSelected() {
        if (isLocalImage) {
            // local images are uploaded first, then the action is retried with the uploaded URL
            uploadImage(sourceUrl)
                    .compose(BindTransformer.<String>forView(flipView))
                    .compose(activity.<String>newProgressDialogParams().toLifecycleTransformer())
                    .subscribe(new ObserverAdapter<String>() {
                        @Override
                        public final void onNext(String flapUrl) {
                            // The flag is cleared before the recursive call, so the second pass
                            // takes the else branch and the image is not uploaded twice.
                            sourceUrl = flapUrl;
                            isLocalImage = false;
                            onCreateTileSelected();
                        }
                    });
        } else {
            // When the item has an image, its serialized JSON is passed and the URL is nulled, so
            // the creation screen receives exactly one of the two.
            String imageResult = null;
            String url = sourceUrl;
            if (feedItem.getImage() != null) {
                imageResult = JsonSerializationWrapper.toJson(feedItem.getImage());
                url = null;
            }
            ActivityUtil.createMagazine(activity, navFrom.toString(), false, imageResult, url, 2732,
                    new FlipboardActivity$ActivityResultListener() {
                        @Override
                        public final void onResult(int requestCode, int resultCode, Intent intent) {
                            // Only a successful result that carries data is handled. The created
                            // magazine's id is looked up among the user's magazines, and the first
                            // match is published. Cancellation, or an id with no match, publishes
                            // nothing and skips flipFinishedListener.
                            if (resultCode == Activity.RESULT_OK && intent != null) {
                                for (Magazine magazine : FlipboardManager.instance.user.getAllMagazines()) {
                                    if (magazine.remoteid.equals(intent.getStringExtra("extra_created_magazine_id"))) {
                                        publishFlip(magazine);
                                        flipFinishedListener.onFlipFinished();
                                        return;
                                    }
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Works in two steps: it asks the manager for an upload URL, wraps it with the share text as
     * an ImageToUpload, and then flatMaps that into FlapClient.uploadImage, whose String result
     * reaches the caller. A failed URL request arrives as a FlapException through onError.
     */
    private Observable<String> uploadImage(final String url) {
        return Observable.create(new Observable.OnSubscribe<ImageToUpload>() {
            @Override
            public void call(final Subscriber<? super ImageToUpload> subscriber) {
                // Share text is computed once from the original local url, before the request is
                // made.
                final String shareText = ShareHelper.getShareText(activity, url);
                subscriber.onStart();
                FlipboardManager.instance.requestUploadUrl(new Flap$TypedResultObserver<FLObject>() {
                    @Override
                    public void notifySuccess(FLObject result) {
                        // The response's "result" string is passed to ImageToUpload as its first
                        // argument.
                        subscriber.onNext(new ImageToUpload(result.getString("result"), shareText));
                    }

                    @Override
                    public void notifyFailure(String errorMessage) {
                        subscriber.onError(new FlapException(errorMessage));
                    }
                });
            }
        }).flatMap(new Func1<ImageToUpload, Observable<String>>() {
            @Override
            public Observable<String> call(ImageToUpload image) {
                return FlapClient.uploadImage(image);
            }
        });
    }

    final void flipToMagazine(final Magazine magazine) {
        if (isLocalImage) {
            uploadImage(sourceUrl)
                    .compose(BindTransformer.<String>forView(flipView))
                    .compose(activity.<String>newProgressDialogParams().toLifecycleTransformer())
                    .subscribe(new ObserverAdapter<String>() {
                        @Override
                        public final void onNext(String flapUrl) {
                            sourceUrl = flapUrl;
                            isLocalImage = false;
                            flipToMagazine(magazine);
                        }
                    });
        } else {
            // A dummy magazine has to be created on the server first, and the flip is published
            // into the parsed server copy rather than into this placeholder.
            if (magazine.isDummyMagazine) {
                final FlipboardManager manager = FlipboardManager.instance;
                final Flap$TypedResultObserver<FLObject> observer = new Flap$TypedResultObserver<FLObject>() {
                    @Override
                    public void notifySuccess(FLObject result) {
                        // If the response has no magazine object, or it fails to parse, nothing is
                        // published and no error toast is shown.
                        FLObject magazineObj = result.getObject("magazine");
                        if (magazineObj != null) {
                            String idString = magazineObj.toString();
                            final Magazine parsedMagazine = JsonSerializationWrapper.fromJson(idString, Magazine.class);
                            if (parsedMagazine != null) {
                                FlipboardUtil.trackMagazineCreated(parsedMagazine, navFrom.toString());
                                // The new magazine is added to the user's list before publishing,
                                // so it appears alongside the others.
                                manager.user.addMagazine(parsedMagazine);
                                // publishFlip is handed to FlipboardManager.post instead of
                                // running directly inside the network callback.
                                FlipboardManager.instance.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FlipUIController.this.publishFlip(parsedMagazine);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void notifyFailure(String errorMessage) {
                        manager.post(new Runnable() {
                            @Override
                            public void run() {
                                // Chooses the no-network message when the network is unavailable
                                // and the generic failure message otherwise.
                                String error = !NetworkManager.instance.isNetworkAvailable() ? activity.getString(R.string.flip_no_network_error) : activity.getString(R.string.flip_failed_error);
                                activity.getToast().show(R.drawable.toast_icon_error, error);
                            }
                        });
                    }
                };
                // The magazine's link, if any, is sent as the image argument of the create
                // request.
                String image = (magazine.link != null) ? magazine.link.toString() : null;
                new Flap.CreateMagazineRequest(manager, manager.user).createMagazine(magazine.title, magazine.magazineVisibility, image, observer);
            } else {
                publishFlip(magazine);
            }
            // Reached for both dummy and existing magazines right after the request is issued, so
            // for dummy magazines it runs before the create request and the publish complete.
            flipFinishedListener.onFlipFinished();
        }
    }

    final void publishFlip(final Magazine magazine) {

        // Caption and mentions are read from the view at call time, so edits made before this call
        // are included.
        final FLObject[] mentions = flipView.commentary.getMentions();
        final String commentary = flipView.commentary.getStrippedText();

        final UsageEvent event = UsageEvent.create(UsageEvent.EventAction.flip, UsageEvent.EventCategory.item);
        final String remoteId = magazine.getAuthStrippedRemoteId();

        final ArrayList<String> targetIds = new ArrayList<>();
        // Social targets are added only when the caption is non-empty. For example, an empty
        // caption with the Twitter toggle checked adds no "twitter" target.
        if (flipView.commentary.length() > 0) {
            if (flipView.twitterShareToggle.isChecked()) {
                targetIds.add("twitter");
            }
            if (flipView.facebookShareToggle.isChecked()) {
                targetIds.add("facebook");
            }
        }
        // A flip without a section leaves section_id and partner_id unset, and sends a null
        // sectionId further down.
        if (section != null) {
            event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
            event.set(UsageEvent.CommonEventData.partner_id, section.tocSection.partnerId);
        }
        event.set(UsageEvent.CommonEventData.type, magazine.isMagazineVisible() ? UsageEvent.EventDataType.public_mag : UsageEvent.EventDataType.private_mag);
        event.set(UsageEvent.CommonEventData.magazine_name, magazine.title);
        event.set(UsageEvent.CommonEventData.magazine_category, (magazine.magazineCategory == null) ? "" : magazine.magazineCategory);
        event.set(UsageEvent.CommonEventData.magazine_id, remoteId);
        event.set(UsageEvent.CommonEventData.method, (commentary.length() == 0) ? UsageEvent.EventDataMethod.without_caption : UsageEvent.EventDataMethod.with_caption);
        event.set(UsageEvent.CommonEventData.target_id, targetIds);

        // Caption length is logged as number_items and the mention count as tap_count.
        event.set(UsageEvent.CommonEventData.number_items, commentary.length());
        event.set(UsageEvent.CommonEventData.tap_count, mentions.length);
        event.set(UsageEvent.CommonEventData.nav_from, navFrom);
        event.set(UsageEvent.CommonEventData.item_id, itemId);
        event.set(UsageEvent.CommonEventData.url, sourceUrl);
        event.set(UsageEvent.CommonEventData.item_type, feedItem.type);
        event.set(UsageEvent.CommonEventData.item_partner_id, feedItem.getPartnerID());
        event.set(UsageEvent.CommonEventData.item_sponsored_campaign, feedItem.sponsoredCampaign);

        // display_style is recorded only for flips started from the detail view.
        if (UsageEvent.SocialActionNavFrom.detail.equals(navFrom)) {
            String displayStyle = feedItem.getDisplayStyle();
            event.set(UsageEvent.CommonEventData.display_style, displayStyle);
        }

        // The ad flip metric is submitted straight away, whatever the outcome of the compose
        // request.
        final AdNativeImpressionValues adMetricValues = feedItem.getAdMetricValues();
        if (adMetricValues != null) {
            FLAdManager.submitMetric(adMetricValues.flip);
        }

        if (magazine.magazineIsDefault) {
            // For example, a default magazine titled Foo is logged with the magazine type
            // default_Foo.
            String magazineType = AndroidUtil.concat("default_", magazine.title);
            event.set(UsageEvent.CommonEventData.magazine_type, magazineType);
        }

        String sectionId = (section == null) ? null : section.tocSection.remoteid;
        // The magazine target comes first, followed by any social targets, for example
        // [magazineTarget, "twitter", "facebook"].
        List<String> targets = new ArrayList<>();
        targets.add(magazine.magazineTarget);
        targets.addAll(targetIds);

        // The usage event is submitted only when the server reports success. A false success flag
        // is turned into an exception so that it reaches onError and shows the same error toast as
        // a network failure.
        FlapClient.getNetwork().compose(commentary, magazine.service, sourceUrl, sectionId, targets, mentions).map(new Func1<FlapObjectResult<String>, String>() {
            @Override
            public String call(FlapObjectResult<String> result) {
                if (result.success) {
                    event.submit();
                    return result.result;
                } else {
                    throw new RuntimeException("Flap returned false");
                }
            }
        }).compose(BindTransformer.<String>forView(flipView)).subscribe(new ObserverAdapter<String>() {
            @Override
            public final void onError(Throwable throwable) {
                String error = !NetworkManager.instance.isNetworkAvailable() ? activity.getString(R.string.flip_no_network_error) : activity.getString(R.string.flip_failed_error);
                activity.getToast().show(R.drawable.toast_icon_error, error);
            }
        });

        // The preference and the confirmation toast are set as soon as the request is started,
        // without waiting for its result.
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("hasFlippedIntoMagazine", true).apply();
        FLToast.showMessage(activity, String.format(activity.getString(R.string.flipped_into_magazine_format), magazine.title));

    }

    @Override
    public final void onFriendSelected(final Friend friend) {
        // Gets or creates the conversation with this friend by id, behind a progress dialog, and
        // then sends the item into it.
        Flipchat.getOrCreateConversation(String.valueOf(friend.id))
                .compose(activity.<FLConversation>newProgressDialogParams().toLifecycleTransformer())
                .flatMap(new Func1<FLConversation, Observable<FLConversation>>() {
                    @Override
                    public Observable<FLConversation> call(final FLConversation conversation) {
                        // Items without an id are sent as the source URL in a text message;
                        // otherwise the whole feed item is sent.
                        Observable<FLMessage> sendItem = null;
                        if (itemId == null) {
                            sendItem = Flipchat.sendText(conversation, sourceUrl);
                        } else {
                            sendItem = Flipchat.sendFeedItem(conversation, feedItem);
                        }
                        if (flipView.commentary.getText().length() > 0) {
                            // concat sends the caption first and starts the item only after the
                            // caption completes, so the friend sees the caption before the item.
                            sendItem = Observable.concat(Flipchat.sendText(conversation, flipView.commentary.getText().toString()), sendItem);
                        }
                        // Only the last sent message is mapped back to the conversation, so onNext
                        // runs once even when a caption is present.
                        return sendItem.takeLast(1).map(new Func1<FLMessage, FLConversation>() {
                            @Override
                            public FLConversation call(FLMessage message) {
                                return conversation;
                            }
                        });
                    }
                })
                .compose(BindTransformer.<FLConversation>forView(flipView))
                .subscribe(new ObserverAdapter<FLConversation>() {
                    @Override
                    public final void onNext(FLConversation conversation) {
                        // Called once after all messages are sent, with or without a caption.
                        flipFinishedListener.onFlipFinished();
                        activity.startActivity(ConversationActivity.createIntent(activity, conversation));
                    }

                    @Override
                    public final void onError(Throwable e) {
                        // Errors get no extra handling here beyond what ObserverAdapter does, and
                        // the conversation is not opened.
                        super.onError(e);
                    }
                });
    }

}

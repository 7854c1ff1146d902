/*
 * Shows one cover story that fills the space above up to two extra stories and a divider, with a
 * logo at the top. setItem stores a section and a group item. When the view is attached, it
 * observes the section and the user's message bus, and each such signal re-runs updateItem.
 * updateItem scores the first 20 stories for the cover (group members are counted one by one),
 * ranks the remaining posts to fill the two extra slots, and rewrites the group's items with the
 * chosen stories. The layout stacks the extra stories from the bottom up and gives the cover
 * whatever height remains.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.SettingsActivity;
import flipboard.gui.FLViewGroup;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.BindTransformer;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import flipboard.service.Section$Message;

/**
 * Cover view that shows one large cover item and up to two additional items picked from a section.
 */
public class HomeFeedCoverView extends FLViewGroup implements ItemView, Observer {
    // the views below are injected by HomeFeedCoverView$$ViewInjector
    HomeFeedCoverItem coverItem;

    HomeFeedCoverItem additionalItemOne;

    HomeFeedCoverItem additionalItemTwo;

    protected View homeFeedCoverItemDivider;

    protected ImageView logoImageView;

    /**
     * Set by setItem; while it is null, attaching and detaching skip all observing and updating.
     */
    private Section section;
    /**
     * Screen width times height in pixels, set in onFinishInflate; scoreForCover caps an image's
     * pixel count at this value, so an image larger than the screen gains nothing.
     */
    private int screenArea;
    /**
     * Story chosen by updateItem; returned by getItem and excluded when pickAdditionalItems fills
     * the extra slots.
     */
    private FeedItem coverFeedItem;
    // group item whose items are filled with the cover item and the additional items
    private FeedItem coverGroup;

    /**
     * Reacts only to END_UPDATE; the data is read as an FLObject, and its refresh flag decides
     * whether the stories are picked again on the UI thread. Any other message is ignored.
     */
    @Override
    public final void update(Object observed, final Object message, final Object data) {
        final Section section = (Section) observed;
        if ((Section$Message) message == Section$Message.END_UPDATE) {
            FlipboardManager.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean refresh = ((FLObject) data).getBoolean("refresh");
                    if (refresh) {
                        updateItem(section);
                    }
                }
            });
        }
    }

    public HomeFeedCoverView(Context context) {
        super(context);
        // View groups skip their own drawing by default; clearing this flag lets this view draw
        // itself.
        this.setWillNotDraw(false);
    }

    public HomeFeedCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWillNotDraw(false);
    }

    public HomeFeedCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.screenArea = AndroidUtil.getScreenWidth() * AndroidUtil.getScreenHeight();
        // Fills the child view fields; everything below that touches them must come after this
        // call.
        ButterKnife.inject(this);

        // The tap detector and the logo's touch listener are installed in a posted task, so the
        // logo reacts only once the main thread has run it.
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            public void run() {
                // counts quick successive taps on the logo
                final GestureDetector gd = new GestureDetector(HomeFeedCoverView.this.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    // State shared across taps: the time of the previous confirmed tap, and how
                    // many quick taps followed it.
                    long lastTap;
                    int taps;

                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        long now = System.currentTimeMillis();
                        // Taps less than 450 ms apart raise the count, and a slower tap resets it
                        // to 0. For five taps 300 ms apart, the counts are 0, 1, 2, 3 and 4:
                        // toasts appear at 2 and 3, and settings open at 4.
                        if (now - lastTap < 450) {
                            taps++;
                            // From the second quick tap after the first on, a toast says to keep
                            // tapping; the fourth opens settings and starts the count again.
                            if (taps >= 2) {
                                ItemDisplayUtil.displayToastForDebugSetting(getContext());
                                if (taps >= 4) {
                                    ((FlipboardActivity) getContext()).startActivity(
                                            new Intent(getContext(), SettingsActivity.class));
                                    // Clearing both values makes the next tap start a new
                                    // sequence.
                                    lastTap = 0;
                                    taps = 0;
                                    return true;
                                }
                            }
                        } else {
                            taps = 0;
                        }
                        lastTap = now;
                        return false;
                    }
                }, new Handler(Looper.getMainLooper()));

                logoImageView.setOnTouchListener(new OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        gd.onTouchEvent(event);
                        // Returning false leaves the touch to the logo's normal handling; the
                        // detector only watches the events.
                        return false;
                    }
                });
            }
        });
    }

    @Override
    public final void setItem(Section section, FeedItem coverGroup) {
        this.section = section;
        this.coverGroup = coverGroup;
    }

    @Override
    public FeedItem getItem() {
        return coverFeedItem;
    }

    /**
     * Takes the full size from the specs and measures the logo and the three bottom views, then
     * gives the cover exactly the full width and the height left below the bottom views. For a
     * height of 1000 with bottom views measuring 200, 2 and 200, the cover gets 598. The logo is
     * not subtracted, so it sits over the cover.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        this.setMeasuredDimension(width, height);
        measureChildView(logoImageView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(additionalItemOne, widthMeasureSpec, heightMeasureSpec);
        measureChildView(homeFeedCoverItemDivider, widthMeasureSpec, heightMeasureSpec);
        measureChildView(additionalItemTwo, widthMeasureSpec, heightMeasureSpec);
        int top = getTotalMeasuredHeight(additionalItemOne, homeFeedCoverItemDivider, additionalItemTwo);
        this.coverItem.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height - top, View.MeasureSpec.EXACTLY));
    }

    /**
     * The logo is laid out from the top, and its height is not taken from the remaining space.
     * Each layoutFromBottom result moves the bottom edge up, so the second extra story, the
     * divider and the first extra story stack upward, and the cover ends above them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int ph = this.getPaddingLeft();
        int right = r - l - this.getPaddingRight();
        int top = this.getPaddingTop();
        layoutFromTop(logoImageView, top, ph, right, 3);
        int bottom = b - t - this.getPaddingBottom();
        bottom -= layoutFromBottom(additionalItemTwo, bottom, ph, right, 1);
        bottom -= layoutFromBottom(homeFeedCoverItemDivider, bottom, ph, right, 1);
        bottom -= layoutFromBottom(additionalItemOne, bottom, ph, right, 1);
        layoutFromBottom(coverItem, bottom, ph, right, 1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without a prior setItem nothing is observed or shown, so setItem must be called before
        // the view is attached.
        if (section != null) {
            section.addObserver(this);
            updateItem(section);
            // the cover picks its stories again when the user mutes or hides some, so theirs leave it at once
            FlipboardManager.instance.user.messageBus.subject.compose(BindTransformer.forView(this)).subscribe(new Action1<Object>() {
                @Override
                public void call(Object message) {
                    updateItem(section);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (section != null) {
            // Undoes the addObserver call made on attach.
            section.removeObserver(this);
        }
    }

    /**
     * If the section has no list yet, it is prepared in the background and this method runs again
     * on the main thread. An empty list leaves every child view as it was.
     */
    private void updateItem(final Section section) {
        if (section != null) {
            final List<FeedItem> items = section.items;
            if (items == null) {
                FlipboardManager.instance.runInBackground("HomeFeedCoverView:updateItem", new Runnable() {
                    @Override
                    public void run() {
                        section.prepareItems();
                        FlipboardManager.instance.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                updateItem(section);
                            }
                        });
                    }
                });
            } else if (!items.isEmpty()) {
                FeedItem bestCover = null;
                int bestScore = -1;
                int i = 0;
                for (FeedItem item : items) {
                    // i counts the stories scored, group members one by one, so no more than 20
                    // stories are considered in total.
                    if (i >= 20) {
                        break;
                    }
                    if (item.isGroup()) {
                        for (FeedItem cover : item.items) {
                            if (i >= 20) {
                                break;
                            }
                            int score = scoreForCover(cover, i);
                            // Strict greater-than keeps the earlier story on a tie. bestScore
                            // starts at -1 and invalid stories score -1, so an invalid story never
                            // becomes the cover.
                            if (score > bestScore) {
                                bestScore = score;
                                bestCover = cover;
                            }
                            i++;
                        }
                    } else {
                        int score = scoreForCover(item, i);
                        if (score > bestScore) {
                            bestScore = score;
                            bestCover = item;
                        }
                        i++;
                    }
                }

                // Every candidate scoring -1 means none was valid; the first top-level entry not
                // muted is used even if it is a group.
                if (bestCover == null) {
                    // no item qualified as a cover, fall back to the first one
                    bestCover = items.get(0);
                    // If every entry is muted, items.get(0) stays the cover.
                    for (FeedItem item : items) {
                        if (!FlipboardManager.instance.user.isItemMuted(item, section.tocSection.remoteid)) {
                            bestCover = item;
                            break;
                        }
                    }
                }
                coverFeedItem = bestCover;
                coverItem.setItem(section, coverFeedItem);
                // A new list with room for three stories replaces the group's items: the cover
                // first, then each extra story that is shown.
                coverGroup.items = new ArrayList<FeedItem>(3);
                coverGroup.items.add(bestCover);

                // Must run after coverFeedItem is set, because pickAdditionalItems skips that
                // story.
                FeedItem[] additionalItems = pickAdditionalItems(items);
                if (additionalItems[0] != null) {
                    additionalItemOne.setItem(section, additionalItems[0]);
                    additionalItemOne.setVisibility(View.VISIBLE);
                    coverGroup.items.add(additionalItems[0]);
                    // The second slot is filled only when the first is; otherwise it is hidden.
                    if (additionalItems[1] != null) {
                        additionalItemTwo.setItem(section, additionalItems[1]);
                        additionalItemTwo.setVisibility(View.VISIBLE);
                        coverGroup.items.add(additionalItems[1]);
                    } else {
                        additionalItemTwo.setVisibility(View.GONE);
                    }
                } else {
                    additionalItemOne.setVisibility(View.GONE);
                    additionalItemTwo.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A story is valid only if it is not hidden on the cover, not nsfw, allowed on the cover, has
     * an image that is neither a graphic nor marked no-crop, and is not muted in this section.
     * Invalid stories score -1.
     */
    private int scoreForCover(FeedItem item, int pos) {
        boolean valid = !item.hideOnCover && item.nsfw <= 0 && item.canShowOnCover() && item.hasImage() && !item.getImage().isGraphic() && !item.getImage().noCrop() && !FlipboardManager.instance.user.isItemMuted(item, this.section.tocSection.remoteid);

        if (!valid) {
            return -1;
        } else {
            // The first story scores 0, the lowest valid score, so it stays the cover only if no
            // later valid story has an image with more than 0 pixels.
            if (pos == 0) {
                return 0;
            }
            Image coverImage = item.getImage();
            // pos is at most 19 here, so the integer division pos / 20 is 0 and the factor is 1.
            // On a 1080 by 1920 screen (2,073,600 pixels), an image of 1,000,000 pixels scores
            // 1,000,000, and any image above the screen area scores 2,073,600.
            int score = Math.min(this.screenArea, coverImage.getNumPixels()) * (1 - pos / 20);
            if (coverImage.noCrop()) {
                score /= 2; // images that must not be cropped score lower
            }
            return score;
        }
    }

    /**
     * Keeps the two highest-scoring posts that are neither the cover nor muted. Because the
     * comparison uses greater-or-equal, a later post with an equal score displaces the leader, and
     * the old leader moves to second place. Either slot may stay null when too few posts qualify.
     */
    private FeedItem[] pickAdditionalItems(List<FeedItem> items) {
        FeedItem[] candidates = new FeedItem[2];
        int[] scores = new int[2];
        scores[0] = Integer.MIN_VALUE;
        scores[1] = Integer.MIN_VALUE;
        // pos starts at 1 and advances for every entry, including skipped ones, so it reflects the
        // entry's place in the list and not how many were scored.
        int pos = 1;
        // generate a score for each item, while keeping track of the highest and second highest ones
        for (FeedItem item : items) {
            if (item.isGroup()) {
                for (FeedItem nestedItem : item.items) {
                    if (nestedItem.isPost() && !nestedItem.equals(coverFeedItem)
                            && !FlipboardManager.instance.user.isItemMuted(nestedItem, section.tocSection.remoteid)) {
                        int score = scorePost(nestedItem, pos);
                        if (score >= scores[0]) {
                            scores[1] = scores[0];
                            scores[0] = score;
                            candidates[1] = candidates[0];
                            candidates[0] = nestedItem;
                        } else if (score >= scores[1]) {
                            scores[1] = score;
                            candidates[1] = nestedItem;
                        }
                    }
                    pos++;
                }
                // Each group adds one more step after its members, so the next entry's pos also
                // counts the group itself.
                pos++;
            } else {
                if (item.isPost() && !item.equals(coverFeedItem)
                        && !FlipboardManager.instance.user.isItemMuted(item, section.tocSection.remoteid)) {
                    int score = scorePost(item, pos);
                    if (score >= scores[0]) {
                        scores[1] = scores[0];
                        scores[0] = score;
                        candidates[1] = candidates[0];
                        candidates[0] = item;
                    } else if (score >= scores[1]) {
                        scores[1] = score;
                        candidates[1] = item;
                    }
                }
                pos++;
            }
        }
        // [0] should now be the highest
        // [1] is the second highest
        return candidates;
    }

    /**
     * Because the score grows with pos, stories further down the list outrank earlier ones unless
     * their titles are much longer. For example, pos 3 with an image and a 40-character title
     * gives 10 × 3 × 2 − 40 = 20; an empty title takes away 5000 and sinks the story.
     */
    private static int scorePost(FeedItem item, int pos) {
        int score = 10 * pos;
        if (item.hasImage()) {
            score *= 2;
        }
        if (TextUtils.isEmpty(item.title)) {
            score -= 5000;
        } else {
            score -= item.title.length();
        }
        return score;
    }

    /**
     * The listener goes to the three story views, not to the logo, the divider or this group
     * itself.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        coverItem.setOnClickListener(listener);
        additionalItemOne.setOnClickListener(listener);
        additionalItemTwo.setOnClickListener(listener);
    }

    /**
     * Forwarded like the click listener, to the three story views only.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        coverItem.setOnLongClickListener(onLongClickListener);
        additionalItemOne.setOnLongClickListener(onLongClickListener);
        additionalItemTwo.setOnLongClickListener(onLongClickListener);
    }
}

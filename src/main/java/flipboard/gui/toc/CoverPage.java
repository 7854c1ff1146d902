/*
 * Shows the user's cover-stories section as a rotating full-page slideshow. load filters the
 * section's items down to those with a usable image. show puts one of them on screen and posts the
 * next change, and the nextStory runnable advances the index in a loop. The view observes the
 * section, reloading and restarting from the first story when an update ends. The showing flag,
 * set by show and cleared on detach, keeps the cycle and queued reloads from restarting it once
 * the view is gone.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * The app cover: the user's cover stories one after another, each as a full-page picture with its
 * title and source, changing every few seconds while shown.
 */
public class CoverPage extends FrameLayout implements Observer<Section, Section$Message, Object> {
    /** How long each cover story stays up. */
    private static final long STORY_DURATION_MS = 8000;

    /**
     * Not final because it is only created in onFinishInflate. show dereferences it whenever there
     * are stories.
     */
    private FLImageView imageView;
    private final FLTextView titleView;
    private final FLTextView sourceView;
    /**
     * Rebuilt by load; show clamps currentIndex into it.
     */
    private final List<FeedItem> stories = new ArrayList<>();
    private Section section;
    private int currentIndex;
    private boolean showing;

    /**
     * Wraps to the first story after the last: index 4 of 5 stories goes to 0. Checking showing
     * stops the cycle after detach.
     */
    private final Runnable nextStory = new Runnable() {
        @Override
        public void run() {
            if (showing && !stories.isEmpty()) {
                show(true, (currentIndex + 1) % stories.size());
            }
        }
    };

    public CoverPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        // Twice the item padding on three sides and six times it at the bottom keeps the text
        // clear of the page edges.
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding) * 2;
        text.setPadding(padding, padding, padding, padding * 3);
        titleView = new FLTextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        // A black shadow keeps the white text readable over any picture.
        titleView.setShadowLayer(6, 0, 2, Color.BLACK);
        text.addView(titleView);
        sourceView = new FLTextView(context);
        sourceView.setTextColor(Color.WHITE);
        sourceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        sourceView.setShadowLayer(6, 0, 2, Color.BLACK);
        text.addView(sourceView);
        // The text block spans the width and is pinned to the bottom of the page.
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The story picture sits under everything the layout brings (the daydream hides the
        // layout's flipping item image, so the picture is not that view).
        imageView = new FLImageView(getContext());
        // Index 0 puts the picture behind every other child, including the text block added in the
        // constructor.
        addView(imageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Loads the cover stories and starts showing them (as the first page of a section).
     */
    public final void bind() {
        load();
        // The first story appears without a fade.
        show(false, 0);
    }

    /**
     * Takes the stories of the user's cover stories section that can go on a cover, and follows
     * the section for new ones.
     */
    public final void load() {
        Section coverStories = FlipboardManager.instance.user.coverStories;
        // Observation moves from the previous section to the current one, so repeated loads never
        // leave the view subscribed to an old section.
        if (section != null) {
            section.removeObserver(this);
        }
        section = coverStories;
        if (section != null) {
            section.addObserver(this);
        }
        // The list is rebuilt from scratch each time. An item needs cover permission and an image
        // with a valid url.
        stories.clear();
        if (section != null && section.items != null) {
            for (FeedItem item : section.items) {
                Image image = item.getImage();
                if (item.canShowOnCover() && image != null && image.hasValidUrl()) {
                    stories.add(item);
                }
            }
        }
    }

    /**
     * Shows the story at index and keeps changing stories from there. animate fades the new
     * picture in.
     */
    public final void show(boolean animate, int index) {
        showing = true;
        // Any pending change is cancelled first, so repeated calls never stack timers.
        removeCallbacks(nextStory);
        // With nothing to show, the text is cleared and no timer is posted; the picture is left as
        // it was.
        if (stories.isEmpty()) {
            titleView.setText(null);
            sourceView.setText(null);
            return;
        }
        // The index is clamped: with 3 stories, 7 shows story 2 and -1 shows story 0.
        currentIndex = Math.max(0, Math.min(index, stories.size() - 1));
        FeedItem story = stories.get(currentIndex);
        imageView.setFade(animate);
        imageView.setImage(story.getImage());
        titleView.setText(ItemDisplayUtil.getItemText(story));
        sourceView.setText(ItemDisplayUtil.getAttributionText(story));
        // A single story stays up without a timer.
        if (stories.size() > 1) {
            postDelayed(nextStory, STORY_DURATION_MS);
        }
    }

    /**
     * The story shown now, or null.
     */
    public final FeedItem getCurrent() {
        return stories.isEmpty() ? null : stories.get(currentIndex);
    }

    public final Section getSection() {
        return section;
    }

    @Override
    public void update(Section sender, Section$Message message, Object data) {
        // Only the end of an update triggers work. Posting moves the reload onto the view's
        // thread, whichever thread sent the message.
        if (message == Section$Message.END_UPDATE) {
            post(new Runnable() {
                @Override
                public void run() {
                    load();
                    if (showing) {
                        // A cover on screen restarts at the first story, with a fade, once the
                        // list has been rebuilt.
                        show(true, 0);
                    }
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing showing and the timer ends the cycle. Removing the observer stops section
        // updates from reaching a detached view.
        showing = false;
        removeCallbacks(nextStory);
        if (section != null) {
            section.removeObserver(this);
        }
    }
}

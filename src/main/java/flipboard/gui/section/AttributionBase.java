/*
 * Base view for attributions that show like, comment and share buttons with counts for a feed
 * item. The button fields and attributionViews are read here and cleared by removeButtons.
 * layoutRow and measureExactly help place children. A commentary change reaches
 * onCommentaryChanged, which defers the work to updateCounts and updateButtons. updateButtons
 * keeps a snapshot of the last liked, commentary and inversion state so it restyles only what
 * changed. The view observes the original of observedItem's primary item while attached to a
 * window.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.List;

public abstract class AttributionBase extends ViewGroup implements Attribution, HasCommentaryItem$CommentaryChangedObserver {

    protected Section section;
    protected FLImageView imageView;
    protected FLImageView overlayImageView;

    protected FLTextView textView;

    protected AttributionButtonWithText likeButton;
    protected AttributionButtonWithText commentButton;
    protected AttributionButtonWithText shareButton;
    protected List<View> attributionViews;
    protected FeedItem feedItem;

    /**
     * Horizontal gap that layoutRow leaves between neighbouring visible children.
     */
    protected final int spacing = getResources().getDimensionPixelSize(R.dimen.attribution_spacing);
    protected final int padding = getResources().getDimensionPixelSize(R.dimen.item_padding);

    /**
     * Requested inversion; updateButtons compares it with lastInverted to decide whether colors
     * must be reapplied.
     */
    protected boolean inverted;
    protected boolean liked;
    protected boolean hadCommentary;
    protected boolean lastInverted;
    /**
     * False until the first updateButtons call, which forces every button and the text color to be
     * styled once.
     */
    protected boolean initialized;
    protected FlipboardActivity activity;
    protected FeedItem observedItem;

    public AttributionBase(Context context) {
        super(context);
    }

    public AttributionBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes away the buttons of an earlier bind, so a view bound again shows only the new item's.
     */
    protected final void removeButtons() {
        for (View button : attributionViews) {
            removeView(button);
        }
        attributionViews.clear();
        // With the references nulled, the null checks in updateButtons and updateCounts skip
        // buttons that are no longer children.
        likeButton = commentButton = shareButton = null;
    }

    /**
     * Places the views left to right from left, centred vertically within the row, and returns the
     * row height so the caller can advance to the next row.
     */
    protected final int layoutRow(int left, int row, List<View> viewsInRow) {
        // The tallest height counts GONE views too, so a hidden tall view still sets the row
        // height. Example: heights 40 and 20 at row 100 give a row height of 40, and the 20-high
        // view gets top 100 + 20 - 10 = 110.
        int maxHeight = 0;
        for (View view : viewsInRow) {
            maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
        }
        for (View view : viewsInRow) {
            if (view.getVisibility() != GONE) {
                int childTop = row + (maxHeight / 2) - (view.getMeasuredHeight() / 2);
                int right = left + view.getMeasuredWidth();
                view.layout(left, childTop, right, childTop + view.getMeasuredHeight());
                // Only visible children move the cursor, so GONE views leave no gap.
                left = right + spacing;
            }
        }
        return maxHeight;
    }

    /**
     * Measures the view at exactly the width and height in its layout params, which must therefore
     * be set before this call.
     */
    protected static void measureExactly(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        view.measure(
                MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
    }

    protected void updateButtons() {
        // Only a like count above zero counts as having commentary here; comments or shares alone
        // do not.
        boolean hasCommentary = feedItem != null && feedItem.commentary != null && feedItem.commentary.likeCount > 0;
        String commentarySourceService = feedItem.socialServiceName();
        if (commentarySourceService == null) {
            // With no social service on the item, icons come from the "flipboard" config.
            commentarySourceService = "flipboard";
        }
        ConfigService config = FlipboardManager.instance.getConfigService(commentarySourceService);
        // The like button is restyled on the first call or when the liked flag, commentary
        // presence or inversion differs from the stored snapshot; the snapshot is then refreshed.
        if (!initialized || feedItem.isLiked != liked || hadCommentary != hasCommentary || lastInverted != inverted) {
            liked = feedItem.isLiked;
            if (likeButton != null) {
                likeButton.setButtonState(config, AttributionButtonWithText$Type.like, liked, inverted);
            }
            hadCommentary = hasCommentary;
        }

        // Comment and share icons never show as selected, so only inversion changes their look,
        // and the text color follows it too.
        if (!initialized || lastInverted != inverted) {
            if (commentButton != null) {
                commentButton.setButtonState(config, AttributionButtonWithText$Type.comment, false, inverted);
            }
            if (shareButton != null) {
                shareButton.setButtonState(config, AttributionButtonWithText$Type.share, false, inverted);
            }

            textView.setTextColor(getResources().getColor(inverted ? R.color.text_inverted : R.color.title_text));
        }
        initialized = true;
        // Stored last so the next call compares against this call's inversion.
        lastInverted = inverted;
    }

    @Override
    public void onCommentaryChanged(final HasCommentaryItem hasCommentaryItem) {
        // The callback's work is deferred through FlipboardManager.post instead of touching views
        // directly.
        FlipboardManager.instance.post(new Runnable() {
            @Override
            public void run() {
                CommentaryResult$Item commentary = hasCommentaryItem.getCommentary();
                // updateCounts already calls updateButtons, but that happens before isLiked is
                // copied in, so the second call below is needed to show the new liked state.
                updateCounts(commentary);
                if (commentary != null)
                    feedItem.isLiked = commentary.liked;
                updateButtons();
            }
        });
    }

    /**
     * A null commentary leaves the numbers unchanged but still refreshes the button styles.
     */
    protected void updateCounts(CommentaryResult$Item commentary) {
        if (commentary != null) {
            if (commentButton != null)
                commentButton.setNumber(commentary.commentCount);
            if (likeButton != null)
                likeButton.setNumber(commentary.likeCount);
            if (shareButton != null)
                shareButton.setNumber(commentary.shareCount);
        }
        updateButtons();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers on the same object that onDetachedFromWindow unregisters from, so observedItem
        // must stay unchanged while the view is attached for the pair to balance.
        if (observedItem != null)
            observedItem.getPrimaryItem().getOriginal().addObserver(this);
    }

    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (observedItem != null)
            observedItem.getPrimaryItem().getOriginal().removeObserver(this);
    }
}

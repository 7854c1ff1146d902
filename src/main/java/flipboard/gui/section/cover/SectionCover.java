/*
 * Builds a frame with a full-size image and a translucent dark text block at the bottom;
 * setSection then fills the title, description and author from the cover item or the section, and
 * starts the cover picture load. The ready listener fires at most once, either when the picture
 * load reports back or at once when there is no usable picture. setItem, required by ItemView,
 * routes to setSection.
 */
package flipboard.gui.section.cover;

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
import flipboard.gui.item.ItemView;
import flipboard.io.BitmapManager;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;

/**
 * The cover of a section or magazine: the cover picture across the whole page with the section's
 * title, its description and who made it laid over the bottom.
 */
public class SectionCover extends FrameLayout implements ItemView {

    /**
     * Told once the cover has its picture (or has none to wait for), so it can be drawn.
     */
    public interface OnSectionCoverReadyListener {
        void onSectionCoverReady();
    }

    private final FLImageView imageView;
    private final FLTextView titleView;
    private final FLTextView descriptionView;
    private final FLTextView authorView;
    private OnSectionCoverReadyListener readyListener;
    private FeedItem item;

    public SectionCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The placeholder color shows until a picture loads, and stays when there is none.
        setBackgroundResource(R.color.image_placeholder_background);
        imageView = new FLImageView(context);
        imageView.setId(R.id.image);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        // Twice the item padding on every side of the text block.
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding) * 2;
        text.setPadding(padding, padding, padding, padding);
        // Black at alpha 0x66 behind the text keeps white text readable over bright pictures.
        text.setBackgroundColor(0x66000000);
        titleView = new FLTextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        text.addView(titleView);
        descriptionView = new FLTextView(context);
        descriptionView.setTextColor(Color.WHITE);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.addView(descriptionView);
        authorView = new FLTextView(context);
        authorView.setTextColor(Color.WHITE);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.addView(authorView);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Must be set before setSection: without a picture, setSection signals ready at once, and a
     * listener set afterwards never hears of it.
     */
    public final void setOnSectionCoverReadyListener(OnSectionCoverReadyListener listener) {
        this.readyListener = listener;
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        setSection(section, item);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    /**
     * Shows section's cover; coverItem gives the picture and, when it has them, the title and
     * description (else the section's own are used).
     */
    public final void setSection(Section section, FeedItem coverItem) {
        this.item = coverItem;
        // Falls back to the section's title when there is no cover item or its title is null; an
        // empty title is kept as is.
        String title = coverItem != null && coverItem.getTitle() != null ? coverItem.getTitle() : section.getTitle();
        titleView.setText(title);
        String description = coverItem != null ? coverItem.getDescription() : null;
        descriptionView.setText(description);
        // An empty or missing description hides its line, so no blank gap is left; the author line
        // below follows the same rule.
        descriptionView.setVisibility(description != null && description.length() > 0 ? VISIBLE : GONE);
        String author = coverItem != null ? coverItem.getAuthorDisplayName() : null;
        authorView.setText(author);
        authorView.setVisibility(author != null && author.length() > 0 ? VISIBLE : GONE);

        Image image = coverItem != null ? coverItem.getCoverImage() : null;
        // A picture is loaded only when the item has one with a valid URL; otherwise the cover
        // counts as ready without it.
        if (image != null && image.hasValidUrl()) {
            // The listener is in place before setImage starts the load, so the load's result is
            // caught.
            imageView.setListener(new FLImageView.Listener() {
                @Override
                public void onImageLoaded(BitmapManager.Handle result) {
                    notifyReady();
                }
            });
            imageView.setImage(image);
        } else {
            // Clears any picture from an earlier item and signals ready, as there is nothing to
            // wait for.
            imageView.clearImage();
            notifyReady();
        }
    }

    private void notifyReady() {
        // The field is cleared before the call, so only the first signal reaches the listener, and
        // a new listener set during the callback is kept.
        OnSectionCoverReadyListener listener = readyListener;
        if (listener != null) {
            readyListener = null;
            listener.onSectionCoverReady();
        }
    }
}

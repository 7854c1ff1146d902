/*
 * Shows who published a feed item and, in some cases, how long ago. When the item has an author
 * section link, bind builds a name from the link title and the author, linkifies it unless the
 * current section is that link, and decides whether to show the relative time. Without such a link
 * it falls back to ItemDisplayUtil's attribution text. The whole view is hidden when there is
 * nothing to show.
 */
package flipboard.gui.section;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.FLTextUtil;
import flipboard.util.TimeUtil;

public class AttributionPublisher extends FLRelativeLayout implements Attribution {

    FLTextView publisherTextView;
    FLTextView timeSpanTextView;

    public AttributionPublisher(Context context) {
        super(context);
    }

    public AttributionPublisher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttributionPublisher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.inject(this);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        String name = null;
        FeedSectionLink authorSectionLink = item.getAuthorSectionLink();
        if (authorSectionLink != null) {
            name = authorSectionLink.title;
            // A title containing this marker is dropped, so the author alone is used.
            if (name != null && name.contains("cdn.content.example"))
                name = null;

            String author = item.getAuthorDisplayName();
            boolean hasName = !TextUtils.isEmpty(name);
            boolean hasAuthor = !TextUtils.isEmpty(author);
            String from = null;
            // Example: a title and an author that differ are joined with the format string; equal
            // ones show the title once; an empty title leaves only the author, which may be null.
            if (hasName && hasAuthor && !name.equals(author)) {
                from = Format.format(getResources().getString(R.string.attribution_name_and_author_format), name, author);
            } else if (hasName) {
                from = name;
            } else {
                from = author;
            }

            // from is null only when the title is empty and the author is null, so the view is
            // hidden.
            if (from == null) {
                this.setVisibility(View.GONE);
            } else {
                this.setVisibility(View.VISIBLE);

                // Inside the author's own section no link is added, and the author name is
                // preferred over the joined text.
                if (section.matchesLink(authorSectionLink)) {
                    if (hasAuthor) {
                        from = author;
                    }
                    publisherTextView.setText(from);
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("source", "sectionLink");
                    extras.putString("originSectionIdentifier", section.tocSection.remoteid);
                    extras.putString("linkType", "author");
                    // The styled name length is zero when the title is missing or was dropped above.
                    publisherTextView.setText(FLTextUtil.linkifyWithColor(ItemDisplayUtil.styleAuthorText(from, hasName ? name.length() : 0), item.sectionLinks, extras, getResources().getColor(R.color.publisher_link_text)));
                }
            }

            if (!item.hasServiceItem() && !item.hideTimelineDate()) {
                // dateCreated is multiplied by 1000 because it is stored in seconds and
                // formatRelativeTime takes milliseconds.
                CharSequence date = TimeUtil.formatRelativeTime(getContext(), item.dateCreated * 1000L);
                timeSpanTextView.setText(date.toString());
                timeSpanTextView.setVisibility(View.VISIBLE);
            } else {
                timeSpanTextView.setVisibility(View.GONE);
            }
        } else {
            // This branch never changes the time span's visibility, so it keeps whatever an
            // earlier bind or setTimeSpanVisible left.
            CharSequence attribution = ItemDisplayUtil.getAttributionText(item);
            if (attribution != null) {
                publisherTextView.setText(attribution);
                this.setVisibility(View.VISIBLE);
            } else {
                this.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setInverted(boolean isInverted) {
        // no color variations
    }

    /**
     * Overrides the visibility bind chose, so it should be called after bind to take effect.
     */
    public void setTimeSpanVisible(boolean visible) {
        timeSpanTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

/*
 * Fills a section-link card from a FeedItem. ButterKnife binds the view fields once in
 * onFinishInflate. setItem then pushes the item's cover image, title, author, section description,
 * follow state and actions into those views. Each optional row gets its visibility set on both
 * branches, so a view reused for another item never keeps a stale row. setIsFullBleed changes only
 * the content container's padding.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.toolbox.Format;

/**
 * This is the cell view for SectionLink items.
 */
public class SectionLinkItemView extends FrameLayout implements ItemView {
    private FeedItem item;
    public FLImageView image;
    public FLTextView name;
    public FLTextView author;
    public FLTextView description;
    public FollowButton followButton;
    public ItemActionBar itemActionBar;
    public AttributionServiceInfo attributionService;
    public ViewGroup contentContainer;

    public SectionLinkItemView(Context context) {
        super(context);
    }

    public SectionLinkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionLinkItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setItem and setIsFullBleed rely on these fields being non-null, so neither may run
        // before inflation finishes.
        ButterKnife.inject(this);
    }

    @Override
    public final void setItem(Section section, FeedItem item) {
        this.item = item;

        image.setImage(item.getCoverImage());

        attributionService.bind(section, item);
        attributionService.setInverted(true);
        name.setText(item.title);

        // A null author name hides the row with GONE so it takes no layout space. Otherwise the
        // name is inserted into the by_author_format string.
        if (item.authorDisplayName != null) {
            author.setText(Format.format(getResources().getString(R.string.by_author_format), item.authorDisplayName));
            author.setVisibility(VISIBLE);
        } else {
            author.setVisibility(GONE);
        }


        FeedSectionLink sectionLink = item.getDetailSectionLink();

        // The description comes from the item's section, not from the item itself; a missing
        // section and a null description both hide the view.
        String descriptionText = item.section == null ? null : item.section.description;
        if (descriptionText != null) {
            description.setText(descriptionText);
            description.setVisibility(VISIBLE);
        } else {
            description.setVisibility(GONE);
        }

        followButton.centerIcon();
        followButton.setInverted(true);
        // The follow button is bound to the item's detail section link, not to the section passed
        // into setItem.
        followButton.setSectionLink(sectionLink);

        itemActionBar.setInverted(true);
        itemActionBar.setItem(section, item);
    }

    @Override
    public FeedItem getItem() {
        return this.item;
    }

    /**
     * Top padding becomes item_top_margin only when full bleed is requested on a phone. Every
     * other case resets it to 0. Left, right and bottom padding are always set to 0.
     */
    public void setIsFullBleed(boolean isFullBleed) {
        int top = 0;
        if (isFullBleed && FlipboardApplication.instance.isPhone()) {
            top = getResources().getDimensionPixelSize(R.dimen.item_top_margin);
        }
        contentContainer.setPadding(0, top, 0, 0);
    }
}

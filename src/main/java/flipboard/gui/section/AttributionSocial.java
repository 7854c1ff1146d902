/*
 * Shows who posted a social item and on which service, with like, comment and share buttons
 * created for each item. bind resolves the original item, fills the text and service icon, and
 * inflates only the buttons that item allows into attributionViews. updateButtons then styles
 * them, redrawing only what changed since its last run by way of the inherited initialized, liked,
 * hadCommentary and lastInverted fields. onMeasure stacks the text above one button row, and
 * onLayout places them beside the icon.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

import java.util.ArrayList;

public class AttributionSocial extends AttributionBase {
    /**
     * The item whose author, service and abilities the row shows, taken from the primary item's
     * getOriginal.
     */
    FeedItem originalItem;

    public AttributionSocial(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast means this view must be inflated with a FlipboardActivity context, or
        // construction throws ClassCastException.
        activity = (FlipboardActivity) context;
        attributionViews = new ArrayList<View>();

        // The listener reads originalItem when clicked, so this one listener follows every later
        // bind.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialHelper.showSocialCard(AttributionSocial.this.originalItem, section, activity, UsageEvent.SocialCardNavFrom.layout_button);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (FLTextView) findViewById(R.id.section_attribution_text);
        overlayImageView = (FLImageView) findViewById(R.id.section_attribution_overlay_image);
        ButterKnife.inject(this);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.observedItem = item;
        this.section = section;
        setTag(item);
        // Runs before this item's buttons are inflated and added, since each bind creates fresh
        // button views.
        removeButtons();
        feedItem = item.getPrimaryItem();
        originalItem = feedItem.getOriginal();

        // use creator's identity to display this item's attribution
        ConfigService service = FlipboardManager.instance.getConfigService(originalItem.socialServiceName());
        String authorDisplayName = originalItem.getAuthorDisplayName();
        if (authorDisplayName != null) {
            textView.setVisibility(VISIBLE);
            String authorText = Format.format(getResources().getString(R.string.attribution_author_on_service_format), authorDisplayName, service.displayName());
            SpannableString text = new SpannableString(authorText);
            // The bold span covers the first authorDisplayName.length() characters, so it marks
            // just the name only when the format string begins with it; a 5-character name bolds
            // characters 0 to 4.
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, authorDisplayName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(text);
        } else {
            textView.setVisibility(GONE);
        }
        if (!originalItem.service.equals("googlereader") && service.icon64URL != null) {
            overlayImageView.setImage(service.icon64URL);
        } else {
            overlayImageView.setVisibility(GONE);
        }

        // Don't add any attribution views if it's a Flipboard item.
        if (!originalItem.isFlipboardItem()) {
            if (originalItem.canLike) {
                // Inflated without a parent, then added both to this layout and to
                // attributionViews, the list that onMeasure and onLayout treat as one row.
                likeButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_social_button, null);
                likeButton.setId(R.id.section_attribution_like_button);
                addView(likeButton);
                attributionViews.add(likeButton);

                // The click handler reads this tag, so likes go to the original item. The comment
                // button is tagged with the bound item instead.
                likeButton.setTag(originalItem);
                likeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SocialHelper.toggleLike((FeedItem) v.getTag(), activity, section, observedItem.getAdMetricValues());
                        // updateButtons redraws the like button only if isLiked or the
                        // nonzero-like state differs from what it last drew.
                        updateButtons();
                    }
                });
            }

            if (originalItem.canReply) {
                commentButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_social_button, null);
                commentButton.setId(R.id.section_attribution_comment_button);
                attributionViews.add(commentButton);

                commentButton.setTag(item);
                addView(commentButton);
                commentButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SocialHelper.showSocialCard(originalItem, section, activity, UsageEvent.SocialCardNavFrom.layout_button);
                    }
                });
            }

            if (originalItem.canShare(service)) {
                shareButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_social_button, null);
                shareButton.setId(R.id.section_attribution_share_button);
                addView(shareButton);
                attributionViews.add(shareButton);
                shareButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing uses the item as passed to bind, not the original item.
                        SocialHelper.shareWithLogin(activity, section, item, UsageEvent.SocialActionNavFrom.layout);
                    }
                });
            }

            if (originalItem.canReply || originalItem.canLike) {
                updateCounts(originalItem.commentary);
            }
        }

        // Clearing initialized makes updateButtons style every new button, since nothing recorded
        // from the last item applies to them.
        initialized = false;
        updateButtons();
    }

    @Override
    public void setInverted(boolean inverted) {
        // Buttons are restyled only on a real change, and only after bind has set originalItem,
        // which updateButtons reads without a null check.
        if (inverted != this.inverted) {
            this.inverted = inverted;
            if (originalItem != null) {
                updateButtons();
            }
        }
        setBackgroundResource(inverted ? R.drawable.selectable_background_inverted : R.drawable.selectable_background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

        int height = 0;
        // Room is left for the icon and padding on both sides: 400 px offered, a 20 px icon and 8
        // px padding give 364 px. The icon width comes from its previous measurement, since it is
        // measured below.
        int width = maxWidth - this.overlayImageView.getMeasuredWidth() - padding * 2;
		
		/* Measure attribution text */
        if (this.textView.getVisibility() != View.GONE) {
            this.textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, 0));
            height += textView.getMeasuredHeight() + spacing;
        }

		/* Measure service icon */
        if (this.overlayImageView.getVisibility() != View.GONE) {
            // The icon becomes a square whose side equals the text's measured height.
            int metaImageHeight = textView.getMeasuredHeight();
            overlayImageView.measure(MeasureSpec.makeMeasureSpec(metaImageHeight, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(metaImageHeight, MeasureSpec.EXACTLY));
        }

		/* Measure action buttons; they share one row */
        int buttonSize = getResources().getDimensionPixelSize(R.dimen.attribution_button_size);
        int buttonHeight = 0;
        // All buttons share one row of fixed height, so the last visible button's height counts.
        // With no visible buttons the row adds nothing.
        for (View v : attributionViews) {
            if (v.getVisibility() != View.GONE) {
                v.measure(MeasureSpec.makeMeasureSpec(0, 0),
                        MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY));
                buttonHeight = v.getMeasuredHeight();
            }
        }

        // Takes the full offered width. The height is text plus spacing plus the button row: 40 +
        // 8 + 32 = 80 px.
        setMeasuredDimension(maxWidth, height + buttonHeight);
    }

    @Override
    protected final void updateButtons() {
        // Storing hasLikes in hadCommentary means a like count moving to or from zero also redraws
        // the like button.
        boolean hasLikes = originalItem.commentary != null && originalItem.commentary.likeCount > 0;

        String socialService = originalItem.socialServiceName();
        if (socialService == null) {
            socialService = "flipboard";
        }
        ConfigService configService = FlipboardManager.instance.getConfigService(socialService);

        if (!initialized || (originalItem.isLiked != liked) || (hadCommentary != hasLikes) || (lastInverted != inverted)) {
            liked = originalItem.isLiked;
            if (likeButton != null) {
                likeButton.setButtonState(configService, AttributionButtonWithText$Type.like, liked, inverted);
            }
            hadCommentary = hasLikes;
        }

        // always update the look of the buttons when inverted is toggled
        if (!initialized || lastInverted != inverted) {
            if (commentButton != null) {
                commentButton.setButtonState(configService, AttributionButtonWithText$Type.comment, false, inverted);
            }
            if (shareButton != null) {
                shareButton.setButtonState(configService, AttributionButtonWithText$Type.share, false, inverted);
            }
            textView.setTextColor(getResources().getColor(inverted ? R.color.text_inverted : R.color.title_text));
        }
        initialized = true;
        lastInverted = inverted;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = spacing;
        int x = spacing;

        // A hidden icon takes no width. With 8 px spacing and a 20 px icon the text starts at x
        // 36, or at 16 with the icon hidden.
        overlayImageView.layout(x, y, x + (overlayImageView.getVisibility() == View.GONE ? 0 :
                overlayImageView.getMeasuredWidth()), y + overlayImageView.getMeasuredHeight());
        x += overlayImageView.getVisibility() == View.GONE ? 0 : overlayImageView.getMeasuredWidth();
        x += spacing;

        textView.layout(x, y, x + textView.getMeasuredWidth(), y + textView.getMeasuredHeight());
        y += textView.getMeasuredHeight();

        // The button row starts at the text's left edge, directly below it.
        layoutRow(x, y, attributionViews);
    }
}

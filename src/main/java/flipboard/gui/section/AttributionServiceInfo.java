/*
 * Shows the attribution header of a feed item inside a section: avatar with service overlay,
 * author name, relative date, an optional reason line with divider, subtitle link, status text,
 * and a row of like, comment, share and price buttons. bind fills these views from a FeedItem and
 * its primary item and decides which of them are visible. updateButtons hides the social buttons
 * for some items and recolours text, and setInverted switches the colour scheme. onMeasure and
 * onLayout stack the children by hand, so they depend on the visibilities that bind left behind.
 * The public socialCard flag, read during bind and on clicks, switches to a fuller variant with
 * linkified text and without the comment and price buttons.
 */
package flipboard.gui.section;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FLTextUtil;
import flipboard.util.SocialHelper;
import flipboard.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AttributionServiceInfo extends AttributionBase {

    private FLLabelTextView authorLabel;
    private ImageView authorImage;
    /**
     * Author image plus label. The list is built only in bind's reshare case and is laid out as
     * one row by onLayout.
     */
    private List<View> authorViews;
    private FLLabelTextView dateLabel;
    private FLTextView subtitle;
    private FLTextView statusText;
    /**
     * When true, tapping the view does nothing. bind also uses it to show unlimited linkified
     * status text and to drop the comment button, the price button and the reply label.
     */
    public boolean socialCard;
    /**
     * Set in bind when the primary item wraps a different original. While non-null, bind keeps the
     * status text hidden.
     */
    private FeedItem originalItem;
    /**
     * These three fields are assigned by the injector in ButterKnife.inject, so they stay public
     * for it to write.
     */
    public FLTextView reasonTextField;
    public View reasonDivider;
    public FLTextView reply;
    /**
     * Set by updateButtons when the social buttons are hidden. bind reads it to collapse the
     * avatar in compact sections.
     */
    private boolean actionsHidden;

    /**
     * The context is cast to FlipboardActivity, so inflating this view under any other context
     * throws ClassCastException.
     */
    public AttributionServiceInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = ((FlipboardActivity) context);
        // Holds every button that bind adds. onMeasure, onLayout and updateButtons iterate over
        // it.
        attributionViews = new ArrayList<View>();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!socialCard) {
                    SocialHelper.showSocialCard(feedItem, section, activity, UsageEvent.SocialCardNavFrom.layout_button);
                }
            }
        });
    }

    /**
     * Caches the child views by id, and ButterKnife.inject fills reasonTextField, reasonDivider
     * and reply. Later methods use all of these without null checks, so the layout must contain
     * each id.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLImageView) this.findViewById(R.id.avatar_image);
        textView = (FLTextView) this.findViewById(R.id.avatar_header_text);
        overlayImageView = (FLImageView) this.findViewById(R.id.avatar_overlay_image);
        dateLabel = (FLLabelTextView) this.findViewById(R.id.avatar_date_label);
        subtitle = (FLTextView) this.findViewById(R.id.avatar_subtitle_text);
        statusText = (FLTextView) this.findViewById(R.id.avatar_status_text);
        authorImage = (ImageView) this.findViewById(R.id.author_image);
        authorLabel = (FLLabelTextView) findViewById(R.id.author_label);
        ButterKnife.inject(this);
    }

    //attribution has content if there is a service item or a reason
    public final boolean hasAttributionContent() {
        // Reads observedItem, so it works only after bind has set that field.
        return observedItem.hasServiceItem() || observedItem.hasReason();
    }

    /**
     * feedItem becomes item's primary item, which may be a different object from item. Several
     * branches below compare the two, and the buttons act on feedItem while the price, comment tag
     * and share use item.
     */
    @Override
    public final void bind(final Section section, final FeedItem item) {
        observedItem = item;
        this.section = section;
        setTag(item);
        removeButtons();
        feedItem = item.getPrimaryItem();

        //hide the date label when the item asks for it, otherwise show the creation date
        if (item.hideTimelineDate()) {
            dateLabel.setVisibility(View.GONE);
        } else {
            // dateCreated is treated as seconds and converted to milliseconds. The long literal
            // keeps the product from overflowing: for example, 3,000,000 s becomes 3,000,000,000
            // ms, which is above the int maximum of 2,147,483,647.
            String dateString = TimeUtil.formatRelativeTime(getContext(), item.dateCreated * 1000L).toString();
            dateLabel.setText(dateString);
            dateLabel.setVisibility(View.VISIBLE);
        }

        // These extras travel with the reason link, the subtitle link and the linkified
        // social-card status text.
        Bundle extras = new Bundle();
        extras.putString("source", "sectionLink");
        extras.putString("originSectionIdentifier", section.tocSection.remoteid);
        extras.putString("linkType", "magazine");

        // Runs before the branch below because that branch checks whether the reason field became
        // visible.
        setReasonField(extras);

        // With no service item and outside the social card, no buttons are added and the avatar is
        // hidden. The date is also hidden unless a reason line is showing.
        if (!item.hasServiceItem() && !socialCard) {
            imageView.setVisibility(View.GONE);
            if (reasonTextField.getVisibility() == View.GONE) {
                dateLabel.setVisibility(View.GONE);
            }
        }
        else {
            FeedItem origItem = feedItem.getOriginal();
            // Config for the primary item's social service. It may be null, and it feeds the
            // overlay icon and canShare below.
            ConfigService service = FlipboardManager.instance.getConfigService(feedItem.socialServiceName());

            textView.setVisibility(View.VISIBLE);
            FeedSectionLink authorLink = item.getAuthorSectionLink();

            // The author section link is used only when item is its own primary item. In that case
            // the header shows the link's title and image, and no service overlay.
            if (item == feedItem && authorLink != null) {
                textView.setText(authorLink.title);
                if (authorLink.image != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImage(authorLink.image);
                } else {
                    imageView.setVisibility(View.GONE);
                }
                overlayImageView.setVisibility(View.GONE);
            } else {
                boolean isFlipboardService = feedItem.service != null && feedItem.service.equals("flipboard");
                // Reshare case: the primary item wraps a different original from a service other
                // than "flipboard", so a second row names the original author.
                if (!socialCard && origItem != feedItem && !isFlipboardService) {
                    originalItem = origItem;
                    authorLabel.setVisibility(View.VISIBLE);
                    authorLabel.setText(originalItem.getAuthorDisplayName());
                    authorImage.setVisibility(View.VISIBLE);
                    authorViews = Arrays.asList(authorImage, authorLabel);
                    service = FlipboardManager.instance.getConfigService(feedItem.socialServiceName());
                }

                // Uses the placeholder drawable when there is no author image or its URL is not
                // valid.
                if (feedItem.authorImage != null && feedItem.authorImage.hasValidUrl()) {
                    imageView.setImage(feedItem.authorImage);
                } else {
                    imageView.setBitmap(R.drawable.author_image_placeholder);
                }
                textView.setText(feedItem.getAuthorDisplayName());
                // The overlay icon is kept only for a service that is non-null, is not one of the
                // two excluded names, and whose config has an icon32URL.
                if (feedItem.service == null || feedItem.service.equals("googlereader")) {
                    overlayImageView.setVisibility(View.GONE);
                } else {
                    if (isFlipboardService) {
                        overlayImageView.setVisibility(View.GONE);
                    } else {
                        if (service != null && service.icon32URL != null) {
                            overlayImageView.setImage(service.icon32URL);
                        } else {
                            overlayImageView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // This link comes from the primary item rather than from item. A remote id is required
            // because the tap builds a new Section from it and opens that section.
            final FeedSectionLink finalAuthorLink = feedItem.getAuthorSectionLink();
            if (finalAuthorLink != null && finalAuthorLink.remoteid != null) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle extras = new Bundle();
                        extras.putString("source", UsageEvent.SectionNavFrom.layout.toString());
                        extras.putString("originSectionIdentifier", section.tocSection.remoteid);
                        SocialHelper.openSection(new Section(finalAuthorLink), getContext(), extras);
                    }
                });
            }

            // Each bind inflates new buttons; those of an earlier bind were removed above.
            if (feedItem.canLike) {
                // Inflated without a parent and then added, so the button becomes a child that
                // onMeasure and onLayout handle through attributionViews. The tag holds the
                // primary item that toggleLike receives, and updateButtons then refreshes the
                // button states.
                likeButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_service_info_button, null);
                likeButton.setId(R.id.attribution_like_button);
                addView(likeButton);
                attributionViews.add(likeButton);
                likeButton.setTag(feedItem);
                likeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (feedItem.isFlipboardItem()) {
                            HintManager.instance.logHintAction("likeButtonTapped");
                        }
                        SocialHelper.toggleLike((FeedItem) view.getTag(), activity, section, observedItem.getAdMetricValues());
                        updateButtons();
                    }
                });
            }
            if (feedItem.canReply && !socialCard) {
                commentButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_service_info_button, null);
                commentButton.setId(R.id.attribution_comment_button);
                addView(commentButton);
                attributionViews.add(commentButton);
                // Tagged with item rather than feedItem, although the click opens the social card
                // for feedItem.
                commentButton.setTag(item);
                commentButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (feedItem.isFlipboardItem()) {
                            HintManager.instance.logHintAction("commentButtonTapped");
                        }
                        SocialHelper.showSocialCard(feedItem, section, activity, UsageEvent.SocialCardNavFrom.layout_button);
                    }
                });
            }
            // canShare receives the service config, which can be null when no config matched the
            // service name.
            if (feedItem.canShare(service)) {
                shareButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_service_info_button, null);
                shareButton.setId(R.id.attribution_share_button);
                addView(shareButton);
                attributionViews.add(shareButton);
                shareButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SocialHelper.shareWithLogin(activity, section, item,
                                socialCard ? UsageEvent.SocialActionNavFrom.social_card : UsageEvent.SocialActionNavFrom.layout);
                    }
                });
            }
            if (item.itemPrice != null && !socialCard) {
                // Shows the item's price text and carries item as its tag. No click listener is
                // set here.
                FLButton priceButton = (FLButton) View.inflate(activity, R.layout.attribution_price_button, null);
                priceButton.setId(R.id.attribution_price_button);
                priceButton.setText(item.itemPrice);
                addView(priceButton);
                attributionViews.add(priceButton);
                priceButton.setTag(item);
            }
            if (feedItem.canReply || feedItem.canLike) {
                // Runs only when a like or reply is possible and passes the primary item's
                // commentary.
                updateCounts(feedItem.commentary);
            }

            String titleText = feedItem.getPlainText();
            // The status line shows the primary item's plain text, but only when no reshare row
            // was set up and the text is non-empty.
            if (originalItem == null && titleText != null && titleText.length() > 0) {
                if (socialCard) {
                    // 100000 lines acts as no limit, so the social card shows the full linkified
                    // text.
                    statusText.setMaxLines(100000);
                    statusText.setText(FLTextUtil.linkifyWithTheme(titleText, feedItem.sectionLinks, extras, inverted));
                } else {
                    statusText.setText(titleText);
                }
                statusText.setVisibility(View.VISIBLE);
                // The reply label appears only for items whose service is "flipboard"; the check
                // just below also hides it in the social card.
                boolean show = feedItem.service != null && feedItem.service.equals("flipboard");
                reply.setVisibility(show ? View.VISIBLE : View.GONE);
            } else {
                statusText.setVisibility(View.GONE);
                reply.setVisibility(View.GONE);
            }
            if (socialCard) {
                reply.setVisibility(View.GONE);
            }

            setSubtitle(extras);

            if (socialCard && feedItem.sectionLinks != null && feedItem.sectionLinks.size() > 0) {
                for (final FeedSectionLink link : feedItem.sectionLinks) {
                    if (link.type != null && link.type.equals("author")) {
                        break;
                    }
                }

            }

            initialized = false;
            updateButtons();
            // Must follow updateButtons, which sets actionsHidden. In compact sections with hidden
            // actions the avatar is dropped, and the name is dropped too when no status text sits
            // beside it.
            if (section.compactAttribution && !socialCard && actionsHidden) {
                imageView.setVisibility(View.GONE);
                if (statusText.getVisibility() == View.GONE) {
                    textView.setVisibility(View.GONE);
                }
            }
            // hideAvatar overrides every earlier visibility choice for the avatar.
            if (item.hideAvatar) {
                imageView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * sets the subtitle text to the first magazine link of the item
     */
    void setSubtitle(Bundle extras) {
        // Only items from the "flipboard" service get a subtitle. The first link of type magazine
        // decides the result: if it is the current section outside the social card, the method
        // returns without checking later links; otherwise that link's title is shown linkified and
        // the loop stops.
        if (feedItem.service != null && feedItem.service.equals("flipboard") && feedItem.sectionLinks != null && feedItem.sectionLinks.size() > 0) {
            for (final FeedSectionLink link : feedItem.sectionLinks) {
                if (link.type != null && link.type.equals("magazine")) {
                    //dont show subtitle for the current section
                    if (section.matchesLink(link) && !socialCard) {
                        return;
                    }
                    subtitle.setVisibility(View.VISIBLE);
                    String textToLinkify = link.title;
                    if (socialCard) {
                        // The social card uses a fixed link colour, while other views take the
                        // theme colour that follows inverted.
                        subtitle.setText(FLTextUtil.linkifyWithColor(textToLinkify, Collections.singletonList(link), extras, getResources().getColor(R.color.social_card_link)));
                    } else {
                        subtitle.setText(FLTextUtil.linkifyWithTheme(textToLinkify, Collections.singletonList(link), extras, inverted));
                    }
                    break;
                }

            }
        }
    }

    /**
     * set the reason field
     */
    public void setReasonField(Bundle extras) {
        // When hasReason is true, reason.sectionLinks must hold at least one element, because only
        // get(0) is read. A null reason text falls back to that link's referringText. This method
        // only ever makes the field visible.
        if (observedItem.hasReason()) {
            String reasonString = observedItem.reason.text;
            FeedSectionLink reasonLink = observedItem.reason.sectionLinks.get(0);
            //dont show reason string if its the current section
            if (!section.matchesLink(reasonLink)) {
                reasonTextField.setVisibility(VISIBLE);
                if (reasonString == null) {
                    reasonString = reasonLink.referringText;
                }
                reasonTextField.setText(FLTextUtil.linkifyWithTheme(reasonString, Collections.singletonList(reasonLink), extras, inverted));
            }
        }

    }

    @Override
    public void setInverted(boolean inverted) {
        // inverted is stored before updateButtons because that method picks its colours from it.
        // The recolouring runs only when the value changes, while the background is reset on every
        // call.
        if(inverted != this.inverted) {
            this.inverted = inverted;
            updateButtons();
            statusText.setInverted(inverted);
            subtitle.setInverted(inverted);
            reasonTextField.setInverted(inverted);
            reply.setTextColor(getResources().getColor(inverted ? R.color.gray20 : R.color.gray04));
        }
        this.setBackgroundResource(inverted ? R.drawable.atrribution_inverted_background : R.drawable.atrribution_background);    }

    @Override
    protected final void updateButtons() {
        super.updateButtons();
        // for Flipboard items, hide the social buttons
        if (feedItem.isFlipboardItem()) {
            for (final View view : attributionViews) {
                view.setVisibility(View.GONE);
            }
            actionsHidden = true;
        }

        statusText.setTextColor(getResources().getColor(inverted ? R.color.gray21 : R.color.gray08));
        dateLabel.setTextColor(getResources().getColor(inverted ? R.color.gray17 : R.color.gray16));
        reasonDivider.setBackgroundColor(getResources().getColor(inverted ? R.color.black15 : R.color.black01));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always the full spec size; only the height is computed from the children.
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        int totalHeight = 0;
        int topTextHeight = 0;
        int likeButtonBarHeight;
        int dateWidth = 0;
        int textMaxWidth;
        int spacings;

        if (imageView.getVisibility() != GONE) {
            measureExactly(imageView);
        }
        if (overlayImageView.getVisibility() != GONE) {
            measureExactly(overlayImageView);
        }

        // The header row has two gaps without a date and three with one.
        if (dateLabel.getVisibility() == GONE) {
            spacings = 2 * spacing;
        } else {
            dateLabel.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            dateWidth = dateLabel.getMeasuredWidth();
            spacings = 3 * spacing;
        }

        // Width left for the name and subtitle. For example, maxWidth 400, avatar 40, overlay 16,
        // date 50, padding 8 and spacing 4 give 400 - 40 - 16 - 50 - 32 - 12 = 250.
        textMaxWidth = maxWidth - imageView.getMeasuredWidth() - overlayImageView.getMeasuredWidth() - dateWidth - padding * 4 - spacings;

        if (textView.getVisibility() != GONE){
            textView.measure(MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            topTextHeight += textView.getMeasuredHeight();
        }
        if (subtitle.getVisibility() != GONE) {
            subtitle.measure(MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            topTextHeight += subtitle.getMeasuredHeight();
        }
        if (reply.getVisibility() != GONE) {
            reply.measure(MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
        }

        if (statusText.getVisibility() != GONE) {
            // The status text ignores the overlay and date but leaves room for the reply label,
            // which onLayout right-aligns with the bottom of the status line.
            int commentLabelWidth = maxWidth - imageView.getMeasuredWidth() - padding*4 - reply.getMeasuredWidth();
            statusText.measure(MeasureSpec.makeMeasureSpec(commentLabelWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            topTextHeight += statusText.getMeasuredHeight();
        }

        if (authorImage.getVisibility() != GONE && authorLabel.getVisibility() != GONE) {
            authorImage.measure(MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            authorLabel.measure(MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            // The author row is as tall as the taller of its image and label.
            topTextHeight += Math.max(authorLabel.getMeasuredHeight(), authorImage.getMeasuredHeight());
        }


        // The avatar sits beside the text stack, so the header is as tall as whichever of the two
        // is taller.
        totalHeight = topTextHeight;
        if (imageView.getVisibility() != GONE){
            totalHeight = Math.max(imageView.getMeasuredHeight(), topTextHeight);
        }

        // The reason spans the full width. When something is stacked below it, a divider is drawn
        // and two paddings plus the divider thickness are added; otherwise only one padding is
        // added.
        if (reasonTextField.getVisibility() != GONE) {
            reasonTextField.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            if (totalHeight > 0) {
                reasonDivider.setVisibility(View.VISIBLE);
                final int dividerWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth - padding * 2, MeasureSpec.EXACTLY);
                final int thickness = getResources().getDimensionPixelSize(R.dimen.divider_thickness);
                final int dividerThickness = MeasureSpec.makeMeasureSpec(thickness, MeasureSpec.EXACTLY);
                reasonDivider.measure(dividerWidthSpec, dividerThickness);
                totalHeight += padding * 2 + reasonDivider.getMeasuredHeight();
            } else {
                reasonDivider.setVisibility(View.GONE);
                totalHeight += padding;
            }
            totalHeight += (reasonTextField.getMeasuredHeight());
        }

        //only the date label is shown
        if (totalHeight == 0 && dateLabel.getVisibility() != GONE) {
            totalHeight += dateLabel.getMeasuredHeight() + padding;
        }

        // Every button gets the same exact height and a free width, so the bar height is that of
        // the last visible button.
        final int buttonHeight = getResources().getDimensionPixelSize(R.dimen.gridicon_on);
        likeButtonBarHeight = 0;
        for (final View view : attributionViews) {
            if (view.getVisibility() != GONE) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
                likeButtonBarHeight = view.getMeasuredHeight();
            }
        }

        if(textView.getVisibility() == VISIBLE || subtitle.getVisibility() == VISIBLE || imageView.getVisibility() != GONE) {
            totalHeight += padding;
        }

        // Bottom padding is added only when something was measured, so a view with nothing visible
        // measures zero high.
        totalHeight += likeButtonBarHeight + (totalHeight > 0 ? padding : 0);

        setMeasuredDimension(maxWidth, totalHeight);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int currentY = padding;
        int rightEnd = 0;
        // The avatar's right edge uses its height, which assumes a square avatar.
        int leftEnd = padding + imageView.getMeasuredHeight();
        int bottomEnd = padding;
        int bottomRight = 0;

        //layout reason textField if present
        if (reasonTextField.getVisibility() != GONE) {
            reasonTextField.layout(padding, currentY, padding + reasonTextField.getMeasuredWidth(), currentY + reasonTextField.getMeasuredHeight());
            currentY += reasonTextField.getMeasuredHeight();
            currentY += padding;

            if (reasonDivider.getVisibility() != GONE) {

                reasonDivider.layout(padding, currentY, padding + reasonDivider.getMeasuredWidth(), currentY + reasonDivider.getMeasuredHeight());
                currentY += reasonDivider.getMeasuredHeight();
                currentY += padding;
            }
        }
        if (imageView.getVisibility() != GONE) {
            imageView.layout(padding, currentY, leftEnd, currentY + imageView.getMeasuredWidth());
        }


        boolean allGone = true;
        for (final View view : attributionViews) {
            if (view.getVisibility() != GONE) {
                allGone = false;
                break;
            }
        }

        // When only the name line sits beside the avatar and no button is visible, the name is
        // centred on it. For example, an avatar of 40 and a name of 20 move the name down by 10.
        if (allGone && imageView.getVisibility() != GONE && subtitle.getVisibility() == GONE && statusText.getVisibility() == GONE && authorImage.getVisibility() == GONE) {
            currentY += imageView.getMeasuredHeight()/2 - textView.getMeasuredHeight()/2;
        }

        if (imageView.getVisibility() != GONE) {
            bottomEnd += imageView.getMeasuredHeight() + padding;
        }
        // Left edge shared by the name, subtitle, status text, author row and buttons: padding
        // plus avatar plus padding, or just padding when there is no avatar.
        final int textLeft = bottomEnd;
        //layout image textView
        rightEnd = bottomEnd + textView.getMeasuredWidth();
        bottomRight = currentY + textView.getMeasuredHeight();
        textView.layout(bottomEnd , currentY, rightEnd, bottomRight);

        bottomEnd = rightEnd + spacing;
        if (overlayImageView.getVisibility() != GONE) {
            rightEnd = bottomEnd + overlayImageView.getMeasuredWidth();
        }
        // Centres the overlay icon vertically on the name line.
        int overlayTop = currentY + (textView.getMeasuredHeight() - overlayImageView.getMeasuredHeight())/2;
        overlayImageView.layout(bottomEnd, overlayTop, rightEnd, overlayTop + overlayImageView.getMeasuredHeight());

        if (dateLabel.getVisibility() != GONE) {
            int dateLabelTop = currentY;
            // When a reason is shown without a divider, the date moves up to the top padding,
            // level with the reason line.
            if (reasonTextField.getVisibility() != GONE && reasonDivider.getVisibility() == GONE) {
                dateLabelTop = padding;
            }
            dateLabel.layout(width - padding - dateLabel.getMeasuredWidth(), dateLabelTop, width - padding, dateLabelTop + dateLabel.getMeasuredHeight());
        }

        // The subtitle and status text start below the name line, not below the taller avatar.
        currentY = bottomRight;
        if (subtitle.getVisibility() != GONE) {
            bottomRight = currentY + subtitle.getMeasuredHeight();
            subtitle.layout(textLeft, currentY, textLeft + subtitle.getMeasuredWidth(), bottomRight);
            currentY += subtitle.getMeasuredHeight();
        }

        if (statusText.getVisibility() != GONE) {
            bottomRight = currentY + statusText.getMeasuredHeight();
            statusText.layout(textLeft, currentY, textLeft + statusText.getMeasuredWidth(), bottomRight);
            currentY += statusText.getMeasuredHeight();
        }

        if (reply.getVisibility() != GONE) {
            reply.layout(width - padding - reply.getMeasuredWidth(), currentY - reply.getMeasuredHeight(), width - padding, currentY);
        }

        if (authorImage.getVisibility() != GONE && authorLabel.getVisibility() != GONE) {
            // The value returned by layoutRow is added to currentY as the height of the author
            // row, so the buttons start below it.
            currentY += layoutRow(textLeft, currentY, authorViews);
        }

        // The button row starts one spacing below the last text.
        layoutRow(textLeft, currentY + spacing, attributionViews);

    }

    public final void showActionHints(){
        // likeButton and commentButton are the buttons from the most recent bind.
        if (feedItem.isFlipboardItem()) {
            HintManager.instance.showHint(likeButton, "likeButtonInlineActionHint", null);
            HintManager.instance.showHint(commentButton, "commentButtonInlineActionHint", null);
        }
    }

    /**
     * bind raises the limit in the social card, so a cap set here holds only if it is applied
     * after bind.
     */
    public void setStatusMaxLines(int maxLines) {
        statusText.setMaxLines(maxLines);
    }
}

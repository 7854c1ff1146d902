/*
 * A view that sits under a feed item and shows its actions (flip, share, like, comment), a related
 * topic tag, and a line of like, comment and share counts. Construction inflates the layout and
 * one of two action-item stubs, chosen by an Experiments flag. That same flag then decides which
 * views are used in measuring, layout, colors and icons. setItem must run before any click
 * handler, since the handlers read its item and section. setItem also decides whether the bar
 * observes the primary item's commentary, which it does only while attached.
 */
package flipboard.gui.section;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.abtest.Experiments;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialHelper;
import flipboard.util.TopicHelper;

import java.util.ArrayList;
import java.util.List;

public class ItemActionBar extends FLViewGroup implements HasCommentaryItem$CommentaryChangedObserver {
    /**
     * Static and public, so a change applies to every bar whose colors are updated afterwards. It
     * is the topic tag background when the bar is not inverted and outside the standard
     * experiment.
     */
    public static int defaultBackgroundRes = R.drawable.item_action_bar_background;
    public FLChameleonImageView flipButton;
    FLChameleonImageView shareButton;
    public FLChameleonImageView likeButton;
    public FLChameleonImageView commentButton;
    FLTextView activityText;
    LinearLayout actionItemsContainer;
    LinearLayout topicContainer;
    public FLTextView relatedTopicView;
    View divider;

    /**
     * Set by setItem from the item's social service; updateIcons does nothing while it is null.
     */
    private ConfigService configService;
    FeedItem feedItem;
    Section section;
    private boolean inverted;

    private FeedSectionLink sectionLink;

    /**
     * True when the primary item has a social id or its service is the default one. It gates
     * observer registration and the commentary text.
     */
    private boolean socialEnabled;

    /**
     * Action bar of an item, with buttons for flip/like/comment.
     */
    public ItemActionBar(Context context) {
        super(context);
        initView();
    }

    public ItemActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ItemActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Injection must follow stub.inflate so that views brought in by the chosen stub exist when
     * the required lookups run.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_action_bar, this);
        ViewStub stub = (ViewStub) findViewById(Experiments.useStandardItemActions ? R.id.action_items_stub_standard : R.id.action_items_stub_onebox);
        stub.inflate();
        ButterKnife.inject(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Action items and activity text get the full width spec. The topic view gets exactly the
        // width left beside the action items, so 400 minus 150 gives 250. Height is the taller of
        // topic and action items, plus the activity text and the vertical padding.
        int maxWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        measureChildView(this.activityText, widthMeasureSpec, heightMeasureSpec);
        measureChildView(this.actionItemsContainer, widthMeasureSpec, heightMeasureSpec);
        int midTextWidth = maxWidth - getChildWidth(this.actionItemsContainer);
        int textHeight;
        if (Experiments.useStandardItemActions) {
            measureChildView(this.topicContainer, MeasureSpec.makeMeasureSpec(midTextWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            textHeight = getChildHeight(this.topicContainer);
        } else {
            measureChildView(this.relatedTopicView, MeasureSpec.makeMeasureSpec(midTextWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            textHeight = getChildHeight(this.relatedTopicView);
        }
        int height = Math.max(textHeight, getChildHeight(this.actionItemsContainer)) + getChildHeight(this.activityText) + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(maxWidth, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Commentary bar.
        int width = r - l;
        int height = b - t;
        int marginLeft = getPaddingLeft();
        int marginRight = width - getPaddingRight();
        int marginTop = getPaddingTop();
        int marginBottom = height - getPaddingBottom();
        // The activity text is placed against the bottom padding first. The remaining bottom edge
        // becomes the base for the action items, and the topic view fills from the top padding
        // down to that edge.
        int actionBarBottom = marginBottom - layoutFromBottom(this.activityText, marginBottom, marginLeft, marginRight, 5);
        layoutFromBottom(this.actionItemsContainer, actionBarBottom, marginLeft, marginRight, 5);
        if (Experiments.useStandardItemActions) {
            layoutChildAtTop(this.topicContainer, marginLeft, marginTop, actionBarBottom);
        } else {
            layoutChildAtTop(this.relatedTopicView, marginLeft, marginTop, actionBarBottom);
        }
    }

    /**
     * Does nothing when the value is unchanged; otherwise icons, colors and the activity text
     * color are refreshed together.
     */
    public void setInverted(boolean inverted) {
        if (inverted != this.inverted) {
            this.inverted = inverted;

            updateIcons();
            updateColors();
            activityText.setTextColor(getResources().getColor(inverted ? R.color.item_activity_text_inverted : R.color.secondary_text));
        }
    }

    public final void setItem(Section section, FeedItem feedItem) {
        // Items without a social service name are treated as the default service, which is the
        // only one that shows like and comment buttons.
        String serviceName = feedItem.socialServiceName();
        if (serviceName == null) {
            serviceName = "flipboard";
        }

        this.configService = FlipboardManager.instance.getConfigService(serviceName);
        this.flipButton.setTag(feedItem);

        // only enable like/comment for F items
        if (serviceName.equals("flipboard")) {
            likeButton.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.VISIBLE);
        } else {
            likeButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
        }

        // Without share-link permission the flip button is hidden; with it, the share button is
        // shown in the standard experiment.
        if (!feedItem.canShareLink) {
            flipButton.setVisibility(View.GONE);
        } else if (Experiments.useStandardItemActions) {
            shareButton.setVisibility(View.VISIBLE);
        }

        // canLike and canReply can only hide buttons shown by the service check above.
        if (!feedItem.canLike) {
            likeButton.setVisibility(View.GONE);
        }

        if (!feedItem.canReply) {
            commentButton.setVisibility(View.GONE);
        }

        // feedItem must be assigned before updateIcons, which reads its liked state for the like
        // button tint.
        this.feedItem = feedItem;
        this.section = section;

        updateIcons();
        updateColors();

        // When the item has no section links, the topic view, the divider and sectionLink keep
        // whatever an earlier call set.
        if (this.feedItem.sectionLinks != null && !this.feedItem.sectionLinks.isEmpty()) {
            sectionLink = TopicHelper.findTopicLink(this.feedItem);
            int vis;
            if (sectionLink != null) {
                this.relatedTopicView.setText(sectionLink.title);
                vis = View.VISIBLE;
            } else {
                vis = View.GONE;
            }
            this.relatedTopicView.setVisibility(vis);
            if (Experiments.useStandardItemActions) {
                this.divider.setVisibility(vis);
            }
        }

        String primaryServiceName = feedItem.getPrimaryItem().service;
        socialEnabled = feedItem.getPrimaryItem().flipboardSocialId != null || (primaryServiceName != null && primaryServiceName.equals("flipboard"));
        if (socialEnabled) {
            updateCommentary(feedItem.getPrimaryItem());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes on attach because counts may change while the bar is not observing. Detaching
        // removes the observer from feedItem's primary item, so that item must be the same one
        // registered on attach.
        if (socialEnabled) {
            feedItem.getPrimaryItem().addObserver(this);
            updateCommentary(feedItem.getPrimaryItem());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (socialEnabled) {
            feedItem.getPrimaryItem().removeObserver(this);
        }
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem hasCommentaryItem) {
        updateCommentary(hasCommentaryItem);
    }

    /**
     * Collects only positive counts, in like, comment, share order, and joins them with
     * item_activity_format. With no commentary, or with all counts zero, the text is hidden.
     */
    private void updateCommentary(HasCommentaryItem hasCommentaryItem) {
        CommentaryResult$Item commentaryResult = hasCommentaryItem.commentary;
        String activityStringFormat = null;
        if (commentaryResult != null) {
            List<String> comments = new ArrayList<>(3);

            String likeCountString = formatCount(commentaryResult.likeCount, R.string.like_count_singular_format, R.string.like_count_plural_format);
            if (likeCountString != null) {
                comments.add(likeCountString);
            }
            String commentCountString = formatCount(commentaryResult.commentCount, R.string.comment_count_singular_format, R.string.comment_count_plural_format);
            if (commentCountString != null) {
                comments.add(commentCountString);
            }
            String shareCountString = formatCount(commentaryResult.shareCount, R.string.share_count_singular_format, R.string.share_count_plural_format);
            if (shareCountString != null) {
                comments.add(shareCountString);
            }

            if (!comments.isEmpty()) {
                activityStringFormat = Format.format(getResources().getString(R.string.item_activity_format), comments);
            }
        }

        // When the activity line is hidden, the standard item bottom padding comes back; when it
        // shows, the bottom padding drops to zero.
        if (activityStringFormat == null) {
            activityText.setVisibility(View.GONE);
            int bottomPadding = getResources().getDimensionPixelOffset(R.dimen.item_padding);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomPadding);
        } else {
            activityText.setVisibility(View.VISIBLE);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
        }
        activityText.setText(activityStringFormat);
    }

    /**
     * Returns null for zero or negative counts so the caller skips them. A count of 1 uses the
     * singular string, and a count of 3 formats with the plural one.
     */
    private String formatCount(int count, int singularRes, int pluralRes) {
        if (count > 0) {
            return Format.format(count == 1 ? getResources().getString(singularRes) : getResources().getString(pluralRes), count);
        }
        return null;
    }

    /**
     * Text color priority is inverted first, then the experiment's theme resource, then the
     * default. Experiments.themeResId is passed to getColor, so it must name a color resource.
     */
    private void updateColors() {
        int textColorRes;
        if (inverted) {
            textColorRes = R.color.text_inverted;
        } else if (Experiments.useStandardItemActions) {
            textColorRes = Experiments.themeResId;
        } else {
            textColorRes = R.color.item_action_text;
        }
        int textColor = getResources().getColor(textColorRes);

        relatedTopicView.setTextColor(textColor);
        // In the standard experiment the divider carries the color, with a separate divider color
        // when inverted; otherwise the topic tag's background is swapped instead.
        if (Experiments.useStandardItemActions) {
            int dividerColor;
            if (inverted) {
                dividerColor = getResources().getColor(R.color.item_action_divider_inverted);
            } else {
                dividerColor = textColor;
            }
            divider.setBackgroundColor(dividerColor);
        } else {
            int backgroundRes = inverted ? R.drawable.item_action_bar_background_inverted : defaultBackgroundRes;
            relatedTopicView.setBackgroundResource(backgroundRes);
        }
    }

    /**
     * Package-visible so the like listener can refresh tints after a toggle. The like tint follows
     * feedItem.isLiked(), and the two experiment branches differ in drawables and in how the flip
     * button is colored.
     */
    final void updateIcons() {
        if (configService != null) {
            if (Experiments.useStandardItemActions) {
                shareButton.setImageResource(R.drawable.item_action_share);
                FlipboardUtil.tintButton(shareButton, inverted, false);

                likeButton.setImageResource(R.drawable.item_action_like);
                commentButton.setImageResource(R.drawable.item_action_comment);

                flipButton.setImageResource(R.drawable.item_action_flip);
                flipButton.setDefaultColorResource(inverted ? R.color.text_inverted : Experiments.themeResId);
            } else {
                likeButton.setImageResource(R.drawable.item_action_like);
                commentButton.setImageResource(R.drawable.item_action_comment_alt);
                flipButton.setImageResource(R.drawable.item_action_flip_alt);
                FlipboardUtil.tintButton(flipButton, inverted, false);
            }

            FlipboardUtil.tintButton(likeButton, inverted, feedItem.isLiked());
            FlipboardUtil.tintButton(commentButton, inverted, false);
        }
    }

    /**
     * Like the other handlers here, this needs the bar's context to be a FlipboardActivity.
     */
    public void onShareClicked() {
        FlipboardActivity activity = (FlipboardActivity) getContext();
        SocialHelper.showShareOptions(feedItem, section, UsageEvent.SocialActionNavFrom.layout, activity);
    }

    public final void onCommentClicked() {
        HintManager.instance.logHintAction("commentButtonTapped");

        FlipboardActivity activity = (FlipboardActivity) getContext();
        SocialHelper.showSocialCard(feedItem, section, activity, UsageEvent.SocialCardNavFrom.layout_button);
    }

    /**
     * Relies on sectionLink as set by setItem. The local section is the topic's, while
     * this.section is the one the bar shows and supplies originSectionIdentifier. The topic is
     * followed only when the user has no section with its remoteid, and is then opened.
     */
    public final void onTopicClicked() {
        HintManager.instance.logHintAction("topicButtonTapped");

        Section section = new Section(sectionLink);
        Bundle extras = new Bundle();
        extras.putString("source", UsageEvent.SectionNavFrom.topic_tag.name());
        extras.putString("originSectionIdentifier", this.section.tocSection.remoteid);
        Section existingSection = FlipboardManager.instance.user.findSection(section.tocSection.remoteid);
        if (existingSection == null) {
            FlipboardManager.instance.user.followSection(section, UsageEvent.SectionNavFrom.topic_tag.name());
        }
        FlipboardActivity flipboardActivity = (FlipboardActivity) getContext();
        flipboardActivity.startActivity(section.buildIntent(flipboardActivity, extras));
    }
}

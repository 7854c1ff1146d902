/*
 * Shows a pagebox listing suggested profiles or topics, one row each, followed by a trailing row
 * that opens the topic picker or a people screen. setItem stores the section and must run before
 * setPagebox, which builds a FeedItem from the SidebarGroup, works out how many rows fit the
 * screen width and adds that many rows through getRowView. sectionLinks holds one link per item in
 * item order, and getRowView(i) reads link i. Swiping the trailing row reveals one more row per
 * dismissal, while the counters visibleItemCount, hiddenItemCount and revealedItemCount are shared
 * by the swipe callbacks and draw. While attached, the view observes the user and updates the
 * follow state of matching links.
 */
package flipboard.gui.section.item;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.item.PageboxView;
import flipboard.gui.swipe.SwipeDismissTouchListener;
import flipboard.gui.swipe.SwipeableLinearLayout;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import flipboard.service.Flap$TypedResultObserver;

/**
 * Layout for suggested follows.
 */
public class GenericSuggestedFollowItemView extends FrameLayout implements PageboxView, Flap$TypedResultObserver, Observer {
    /**
     * Set by setItem, then replaced by a freshly built item in setPagebox; getRowView reads its
     * image to choose the inverted topic style.
     */
    private FeedItem feedItem;

    /**
     * setPagebox fills this with one link for every filtered item, including items that get no row
     * yet; dismissals and follow updates append more.
     */
    protected ArrayList<FeedSectionLink> sectionLinks = new ArrayList<>();
    /**
     * Keeps 5 only until setPagebox sets it to the number of rows that fit the screen width,
     * capped at the item count.
     */
    private int visibleItemCount = 5;
    private Paint paint;
    int initialVisibleCount = visibleItemCount;
    /**
     * Goes up by one for each dismissal of the trailing row and back to 0 when the user starts
     * touching an item row; draw and onDragToPosition visit only visibleItemCount -
     * hiddenItemCount children.
     */
    int hiddenItemCount;
    /**
     * Counts rows revealed by dismissals since the last setPagebox.
     */
    int revealedItemCount;

    /**
     * True when the first filtered item's feedType is "topic"; it picks the row width, where
     * divider lines start, and the trailing row's text and click target.
     */
    boolean isTopic;
    /**
     * Only setItem assigns this, and setPagebox and both usage events read it.
     */
    Section section;
    /**
     * Copied from the group; sent as the type in usage events and turned into the "source" extra
     * when a section is opened.
     */
    String usageType;
    /**
     * Holds the callback made for the last row built in setPagebox; revealed rows and followed
     * rows reuse it, and the trailing row's callback acts only when the token is this same object.
     */
    SwipeDismissTouchListener.DismissCallback dismissCallback;
    /**
     * Supplies the display style and page index sent with usage events.
     */
    SidebarGroup$RenderHints renderHints;

    /**
     * These four views are bound by the ViewInjector in onFinishInflate and are null before that.
     */
    protected SwipeableLinearLayout suggestedUserList;
    protected FLTextView headerTitle;
    protected FLImageView backgroundImage;
    protected LinearLayout rowContainer;

    public GenericSuggestedFollowItemView(Context context) {
        super(context);
    }

    public GenericSuggestedFollowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Views must be bound first, since draw and setPagebox use them. setWillNotDraw(false) is
     * needed because a FrameLayout otherwise skips its own draw pass, and the divider lines would
     * never appear.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);

        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.suggested_follow_fill));
        paint.setStyle(Paint.Style.FILL);
        // The stroke is 1dp in pixels: on a screen with density 3.0 it is 3px wide.
        paint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws a divider line below each visible row.
        super.draw(canvas);
        // The y position starts at the space above the list, and each row's measured height is
        // added to it. For example, with a 400px view, a 300px list and 100px rows, lines fall at
        // 200, 300 and 400, each moved up by the bottom padding.
        int height = getHeight() - suggestedUserList.getMeasuredHeight();
        int space = getResources().getDimensionPixelSize(R.dimen.item_padding);
        // Topic lines start at item_padding. People lines start after two paddings plus the
        // indent, which matches the people placeholder's left padding.
        int startX = isTopic ? space : space * 2 + getResources().getDimensionPixelSize(R.dimen.suggested_follow_indent);
        // With 5 visible rows and 1 hidden, only 4 lines are drawn.
        for (int i = 0; i < visibleItemCount - hiddenItemCount; i++) {
            int width = getWidth();
            height += suggestedUserList.getChildAt(i).getMeasuredHeight();
            canvas.drawLine(startX, height - getPaddingBottom(), width, height - getPaddingBottom(), paint);
        }
    }

    /**
     * Rebuilds the whole list from the group: it sets the header and background, adds item rows
     * with a shared swipe callback, and then adds the trailing row. If the group yields no items
     * after filtering, the view is hidden instead.
     */
    @Override
    public void setPagebox(SidebarGroup group) {
        usageType = group.usageType;
        // The item passed to setItem is replaced here, so getRowView later sees this item's image.
        feedItem = new FeedItem();
        renderHints = group.getPageboxHints();
        feedItem.image = renderHints.backgroundImage;
        feedItem.type = renderHints.type;
        feedItem.id = group.groupId;
        feedItem.groupId = group.groupId;
        feedItem.title = group.title;
        feedItem.groups = Collections.singletonList(group);
        // With no background image the placeholder is text_inverted. With an image it becomes
        // title_text, and a darkening overlay is placed on top.
        int backgroundPlaceholder = R.color.text_inverted;
        if (feedItem.image != null) {
            backgroundImage.setImage(feedItem.image);
            backgroundPlaceholder = R.color.title_text;
            backgroundImage.setForeground(ResourcesCompat.getDrawable(getResources(), R.color.image_darken_overlay, null));
        }
        backgroundImage.setPlaceholder(ResourcesCompat.getDrawable(getResources(), backgroundPlaceholder, null));
        // section is read here, so setItem must run before setPagebox or this throws.
        if (!section.isTopLevel()) {
            // Sections that are not top level get extra top padding above the rows.
            int topPadding = getResources().getDimensionPixelSize(R.dimen.suggested_follow_top_padding);
            rowContainer.setPadding(0, topPadding, 0, 0);
        }

        // Clearing both lists first keeps a repeat call from stacking duplicate links and rows.
        sectionLinks.clear();
        suggestedUserList.removeAllViews();

        if (feedItem != null && feedItem.groups != null && !feedItem.groups.isEmpty()) {
            // Only the first group's items are used, after filterItems. An empty result sends
            // control to the else branch, which hides the view.
            List<FeedItem> items = FlipboardUtil.filterItems(feedItem.groups.get(0).items);
            if (!items.isEmpty()) {
                if (feedItem.title != null) {
                    headerTitle.setText(feedItem.title.toUpperCase());
                } else {
                    headerTitle.setVisibility(GONE);
                }
                int rightRailAvatarSize = getResources().getDimensionPixelSize(R.dimen.suggested_follow_avatar_size);
                // The usable width is the screen width minus two item_top_margin and one avatar
                // size. For example, 1080 - (2*16 + 48) = 1000, and with a 200px item width that
                // gives 5 rows, cut to 3 if only 3 items exist.
                int paddingAndDivider = getResources().getDimensionPixelSize(R.dimen.item_top_margin) * 2 + rightRailAvatarSize;
                Activity context = (Activity) getContext();
                int screenWidth = AndroidUtil.getScreenWidth(context) - paddingAndDivider;
                boolean adEnabled = FlipboardManager.instance.adEnabled;
                int itemWidth;
                isTopic = "topic".equals(items.get(0).feedType);
                if (isTopic) {
                    itemWidth = getResources().getDimensionPixelSize(R.dimen.suggested_follow_avatar_size);
                } else {
                    itemWidth = getResources().getDimensionPixelSize(R.dimen.suggested_follow_item_width);
                }
                visibleItemCount = screenWidth / itemWidth;
                if (visibleItemCount > items.size()) {
                    visibleItemCount = items.size();
                }
                initialVisibleCount = visibleItemCount;
                // Reset so that dismissal counting and the reveal index start fresh for this
                // group.
                revealedItemCount = 0;
                // A link is made for every item, but only the first visibleItemCount items get a
                // row view here.
                for (int i = 0; i < items.size(); i++) {
                    FeedItem item = items.get(i);
                    FeedSectionLink link = new FeedSectionLink(item);
                    sectionLinks.add(link);
                    if (i < visibleItemCount) {
                        View row = this.getRowView(i, null);
                        // Item rows cannot be dismissed by swiping, because canDismiss returns
                        // false; touching one resets hiddenItemCount.
                        dismissCallback = new SwipeDismissTouchListener.DismissCallback() {
                            @Override
                            public boolean canDismiss(Object token) {
                                return false;
                            }

                            @Override
                            public void onNotifyDismiss(Object token) {
                              
                            }

                            @Override
                            public void onBeginUserInteraction() {
                                hiddenItemCount = 0;
                            }

                            @Override
                            public void onEndUserInteraction() {

                            }

                            // Dims rows from index shouldDim onward while a row is dragged. For 5
                            // rows at ratio 0.5 dragged right, floor(2.5)=2 is capped to 1, so
                            // shouldDim is 4 and only row 4 dims. Dragged left it is min(4,2)=2,
                            // so rows 2 to 4 dim. At ratio 0 every row stays opaque.
                            @Override
                            public void onDragToPosition(boolean dismissRight, float slideRatio) {
                                int shouldDim = -1;
                                if (slideRatio == 0) {

                                } else if (dismissRight) {
                                    if (visibleItemCount > 1) {
                                        shouldDim = (int) Math.min(1, Math.floor(slideRatio * visibleItemCount));
                                    }
                                    shouldDim = visibleItemCount - shouldDim;
                                } else {
                                    shouldDim = (int) Math.min(visibleItemCount - 1, Math.floor(slideRatio  * visibleItemCount));
                                }
                                for (int i = 0; i < visibleItemCount - hiddenItemCount; i++) {
                                    View child = suggestedUserList.getChildAt(i);
                                    if (shouldDim != -1 && i >= shouldDim && i < visibleItemCount) {
                                        // Alpha falls as 1 - 1.2 × ratio, so at 0.5 it is 0.4, and
                                        // it reaches 0 at a ratio of about 0.83.
                                        child.setAlpha(1 - slideRatio * 1.2f);
                                    } else {
                                        child.setAlpha(1);
                                    }
                                }
                            }

                            @Override
                            public View getChildAtPosition(MotionEvent motionEvent) {
                                return null;
                            }
                        };
                        // The row is registered with the swipeable list together with its
                        // callback, which the list passes back as the token.
                        suggestedUserList.addSwipeableView(row, dismissCallback);
                    }
                }

                // Trailing row that leads to more topics or to finding friends
                FLTextView placeholder = new FLTextView(getContext());
                // The trailing row is as tall as one avatar.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rightRailAvatarSize);
                int margin = getResources().getDimensionPixelSize(R.dimen.item_padding);
                placeholder.setPadding(margin, 0, margin, 0);
                placeholder.setLayoutParams(params);
                placeholder.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.suggested_follow_placeholder_text_size));
                placeholder.setGravity(Gravity.CENTER_VERTICAL);
                placeholder.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selectable_background_inverted, null));
                Drawable indicatorArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.suggested_follow_arrow, null);
                indicatorArrow.setBounds(0, 0, indicatorArrow.getIntrinsicWidth(), indicatorArrow.getIntrinsicHeight());
                placeholder.setCompoundDrawables(null, null, indicatorArrow, null);
                if (isTopic) {
                    placeholder.setTextColor(getResources().getColor(R.color.text_inverted));
                    placeholder.setText(R.string.suggested_topics_placeholder);
                } else {
                    // People placeholders are indented to line up with the divider start used in
                    // draw.
                    placeholder.setPadding(margin * 2 + getResources().getDimensionPixelSize(R.dimen.suggested_follow_indent), 0, margin, 0);
                    placeholder.setTextColor(getResources().getColor(R.color.text_light));
                    placeholder.setText(R.string.suggested_people_placeholder);
                }
                // Swiping the trailing row away reveals the next hidden item as a new row.
                suggestedUserList.addSwipeableView(placeholder, new SwipeDismissTouchListener.DismissCallback() {
                    @Override
                    public boolean canDismiss(Object token) {
                        // With 5 visible rows and 8 items, the trailing row stays dismissible
                        // until hiddenItemCount reaches 3. A token from any other callback is
                        // refused.
                        return hiddenItemCount + visibleItemCount < items.size() && token == dismissCallback;
                    }

                    @Override
                    public void onNotifyDismiss(Object token) {
                        // Dismissals whose token is not the shared item callback are ignored, so
                        // no counter changes for them.
                        if (token == dismissCallback) {
                            hiddenItemCount++;
                            revealedItemCount++;
                            // Adds at most one row per dismissal, because the loop always breaks
                            // after its first pass. With 5 visible, 8 items and revealedItemCount
                            // now 1, it adds item 5 at child index 6.
                            for (int i = revealedItemCount + visibleItemCount - 1; i < items.size(); i++) {
                                FeedItem item = items.get(i);
                                FeedSectionLink link = new FeedSectionLink(item);
                                sectionLinks.add(link);
                                View row = getRowView(i, null);
                                // The row is inserted at list index i + 1, and reuses the shared
                                // callback so later dismissals are recognised.
                                suggestedUserList.insertSwipeableView(row, dismissCallback, i + 1);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onBeginUserInteraction() {

                    }

                    @Override
                    public void onEndUserInteraction() {

                    }

                    @Override
                    public void onDragToPosition(boolean dismissRight, float slideRatio) {

                    }

                    @Override
                    public View getChildAtPosition(MotionEvent motionEvent) {
                        // Once hidden plus visible rows cover every item, there is nothing left to
                        // reveal and no child is reported under the touch.
                        if (hiddenItemCount + visibleItemCount >= items.size()) {
                            return null;
                        }
                        return suggestedUserList.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    }
                });
                placeholder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Topic boxes open the topic picker from "pagebox". People boxes open a
                        // GenericFragmentActivity screen of type 5 for the current user's uid.
                        if (isTopic) {
                            ActivityUtil.openTopicPicker(getContext(), "pagebox");
                        } else {
                            getContext().startActivity(GenericFragmentActivity.createIntent(getContext(), null, 5).putExtra("uid", FlipboardManager.instance.user.uid));
                        }
                    }
                });
            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Must run before setPagebox, which reads section right away.
     */
    @Override
    public final void setItem(Section section, FeedItem feedItem) {
        this.feedItem = feedItem;
        this.section = section;
    }

    @Override
    public FeedItem getItem() {
        return null;
    }

    /**
     * Builds a new row or reuses convertView, then binds link position from sectionLinks, so
     * position must be below sectionLinks.size(). The follow button runs a dismiss animation and
     * logs a subscribe event, and tapping the row opens the linked section and logs an enter
     * event.
     */
    public final View getRowView(int position, View convertView) {
        View v = convertView;
        Holder holder;
        if (v == null) {
            // A fresh row gets a Holder stored as its tag, so reuse skips the findViewById
            // lookups.
            v = View.inflate(getContext(), R.layout.suggested_follow_row, null);
            {
                FLImageView contextMenuImage = (FLImageView) v.findViewById(R.id.context_menu_image);
                contextMenuImage.setPlaceholder(ResourcesCompat.getDrawable(getResources(), R.drawable.avatar_placeholder, null));
                ((LinearLayout.LayoutParams)contextMenuImage.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            }
            holder = new Holder();
            holder.titleView = (FLTextView) v.findViewById(R.id.item_suggested_user_full_name);
            holder.descriptionView = (FLTextView) v.findViewById(R.id.item_suggested_user_service_description);
            holder.imageView = (FLImageView) v.findViewById(R.id.context_menu_image);
            holder.followButton = (FollowButton) v.findViewById(R.id.follow_button);
            {
                ((FrameLayout.LayoutParams)holder.followButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            }
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
            // A reused row drops its old image before the new link's image is set.
            holder.imageView.clearImage();
        }
        final View rowView = v;

        FeedSectionLink link = sectionLinks.get(position);
        holder.sectionLink = link;

        // Profiles show their avatar and up to 3 description lines. Topics hide both and show an
        // upper-cased title. Other link kinds only get their follow button set.
        if (link.isProfile()) {
            holder.titleView.setText(link.title);
            if (!JavaUtil.isEmpty(link.description)) {
                holder.descriptionView.setVisibility(VISIBLE);
                holder.descriptionView.setText(link.description);
                holder.descriptionView.setMaxLines(3);
                holder.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                holder.descriptionView.setVisibility(GONE);
            }
            holder.imageView.setVisibility(VISIBLE);
            holder.imageView.setImage(link.image);
        } else if (link.isTopic()) {
            holder.titleView.setText(link.title.toUpperCase());
            holder.imageView.setVisibility(GONE);
            holder.descriptionView.setVisibility(GONE);
            // Topic rows on a background image switch the header, title and follow button to the
            // inverted colours so they read over the darkened image.
            if (feedItem != null && feedItem.image != null) {
                int headerAndHollowButtonColor = getResources().getColor(R.color.text_inverted);
                headerTitle.setTextColor(headerAndHollowButtonColor);
                holder.titleView.setTextSize(13f);
                holder.titleView.setTextColor(headerAndHollowButtonColor);
                holder.titleView.setBackgroundResource(R.drawable.suggested_follow_title_background_inverted);
                holder.followButton.setInverted(true);
            } else {
                holder.titleView.setBackgroundResource(R.drawable.suggested_follow_title_background);
            }
        }
        holder.followButton.setSectionLink(link);
        holder.followButton.setFrom("pagebox");
        holder.followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The animation starts 300ms after the tap.
                Animator final_animator = AnimatorInflater.loadAnimator(view.getContext(), R.animator.suggested_follow_dismiss);
                final_animator.setTarget(rowView);
                final_animator.setStartDelay(300);
                final_animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the animation the row is handed to the list as dismissed, using
                        // the shared callback as its token.
                        suggestedUserList.setDismissedChild(rowView, dismissCallback);
                    }
                });
                final_animator.start();
                UsageEvent.create(UsageEvent.EventAction.pagebox_tap, UsageEvent.EventCategory.section)
                        .set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                        .set(UsageEvent.CommonEventData.display_style, renderHints.type)
                        .set(UsageEvent.CommonEventData.type, usageType)
                        .set(UsageEvent.CommonEventData.number_items, sectionLinks.size())
                        .set(UsageEvent.CommonEventData.page_num, renderHints.pageIndex)
                        .set(UsageEvent.CommonEventData.target_id, link.remoteid)
                        .set(UsageEvent.CommonEventData.method, UsageEvent.EventAction.subscribe)
                        .submit();
            }
        });
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read from the tapped row's Holder at click time, so the section
                // opened matches the row's current binding.
                Holder holder = (Holder) v.getTag();
                Section section = new Section(holder.sectionLink);
                UsageEvent.create(UsageEvent.EventAction.pagebox_tap, UsageEvent.EventCategory.section)
                        .set(UsageEvent.CommonEventData.section_id, GenericSuggestedFollowItemView.this.section.tocSection.remoteid)
                        .set(UsageEvent.CommonEventData.display_style, renderHints.type)
                        .set(UsageEvent.CommonEventData.type, usageType)
                        .set(UsageEvent.CommonEventData.number_items, sectionLinks.size())
                        .set(UsageEvent.CommonEventData.page_num, renderHints.pageIndex)
                        .set(UsageEvent.CommonEventData.target_id, link.remoteid)
                        .set(UsageEvent.CommonEventData.method, UsageEvent.EventAction.enter)
                        .submit();
                // The context is cast to FlipboardActivity before the null check.
                FlipboardActivity context = (FlipboardActivity) v.getContext();
                if (context != null) {
                    Bundle args = new Bundle();
                    args.putString("source", SidebarGroup.getPageboxNavFrom(usageType));
                    SocialHelper.openSection(section, context, args);
                }
            }
        });

        return v;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the removal on detach, so follow updates reach this view
        // only while it is on screen.
        FlipboardManager.instance.user.addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlipboardManager.instance.user.removeObserver(this);
    }

    @Override
    public void notifySuccess(Object object) {

    }

    @Override
    public void notifyFailure(String message) {

    }

    /**
     * Reacts only to FOLLOWING_CHANGED and treats the message as the changed Section. The work is
     * posted to the main thread because it touches the link list and views.
     */
    @Override
    public final void update(Object source, Object type, final Object message) {
        if (((User.Message) type).equals(User.Message.FOLLOWING_CHANGED)) {
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Section section = (Section) message;
                    if (section != null) {
                        FeedSectionLink link = null;
                        boolean found = false;
                        // The loop does not stop at the first match, so every link with the
                        // section's remoteid gets the new follow state.
                        for (int i = 0; i < sectionLinks.size(); i++) {
                            link = sectionLinks.get(i);
                            if (link.remoteid.equals(section.tocSection.remoteid)) {
                                link.isFollowingAuthor = section.isFollowing();
                                found = true;
                            }
                        }
                        // A newly followed section not in the list is put at the end of
                        // sectionLinks, but no row view is created for it.
                        if (!found && section.isFollowing()) {
                            link = new FeedSectionLink(section, "user");
                            sectionLinks.add(link);
                            View newUserLayout = suggestedUserList;
                            // Only the list is redrawn; no row is rebound.
                            newUserLayout.invalidate();
                        }
                    }
                }
            });
        }
    }

    /**
     * Stored as each row's tag; sectionLink is rebound on every getRowView call so clicks act on
     * the current link.
     */
    private static class Holder {
        FeedSectionLink sectionLink;
        FLTextView titleView;
        FLTextView descriptionView;
        FollowButton followButton;
        FLImageView imageView;
    }
}

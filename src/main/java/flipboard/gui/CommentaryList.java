/*
 * Shows the social activity around one feed item in a scrolling list: magazine links, read-more
 * text links, like and shared-with groups, comments and the reply chain. bind stores the item and
 * registers as its commentary observer; when online it both posts a rebuild and fetches fresh
 * commentary, and each later commentary change posts rebuildComments again. rebuildComments strips
 * groups by their Integer tags (0 for comments, 1 for link and like groups, 2 for replies),
 * re-adds the link groups and tallies commentary into label maps. It then posts
 * RenderCommentGroupsRunnable, which calls back into addCommentGroup and addComment. Avatar and
 * magazine thumbnail clicks come back to onClick, and the attached flag lets async callbacks skip
 * work once the view has left its window.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.io.NetworkManager;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.model.UserState;
import flipboard.model.UserState$State;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.util.FLTextUtil;
import flipboard.util.SocialHelper;
import flipboard.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CommentaryList extends ScrollView implements View.OnClickListener, HasCommentaryItem$CommentaryChangedObserver {
    /**
     * The layout used for every group header view, picked once when the class loads, based on the
     * application's tablet mode.
     */
    private static int commentLayoutId;
    FeedItem feedItem;
    /**
     * Set by bind and onAttachedToWindow and cleared on detach; the fetch and delete callbacks do
     * nothing while it is false.
     */
    boolean attached;
    ConfigService service;
    Section section;
    FlipboardActivity activity;
    /**
     * Muted authors taken from a copy of the user state and loaded lazily by addComment; comments
     * whose username matches one of them are not shown.
     */
    private List<UserState.MutedAuthor> mutedAuthors;

    static {
        commentLayoutId = FlipboardApplication.instance.isTabletMode ? R.layout.card_comment_list_group_tablet : R.layout.card_comment_list_group;
    }

    public CommentaryList(Context context) {
        super(context);
    }

    public CommentaryList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set this before bind, because the offline toast and the comment dialogs read this activity.
     */
    public void setActivity(FlipboardActivity activity) {
        this.activity = activity;
    }

    private String getStringById(int i) {
        return getResources().getString(i);
    }

    /**
     * Binds the list to one item and adds the link groups right away from the item as it stands.
     * When offline, an error toast is shown and the progress view is hidden. When online, a
     * rebuild is posted from the current commentary and a fetch is started for just this item; the
     * fetch's observer acts only while the list is attached.
     */
    public final void bind(Section section, ConfigService serviceConfig, FeedItem item) {
        service = serviceConfig;
        feedItem = item;
        this.section = section;
        attached = true;
        feedItem.addObserver(this);

        addTextLinks();
        addMagazineLinks();
        View progressIndicator = findViewById(R.id.card_comment_loading);
        if (!NetworkManager.instance.isNetworkAvailable()) {
            FLToast.showError(activity, getStringById(R.string.offline_warning));
            progressIndicator.setVisibility(View.GONE);
        } else {
            // The posted rebuild renders the commentary the item already has, so it shows before
            // the fetch returns.
            FlipboardManager.instance.runOnUiThread(new ReloadCommentsRunnable(this));
            // Load comments explicitly.
            ArrayList<FeedItem> list = new ArrayList<>();
            list.add(item);
            FlipboardManager.instance.fetchCommentary(list, new CommentaryFetchObserver(this, progressIndicator));
        }
    }

    /**
     * Each change posts a full rebuild of the groups rather than updating single views.
     */
    @Override
    public void onCommentaryChanged(HasCommentaryItem item) {
        FlipboardManager.instance.runOnUiThread(new RefreshCommentsRunnable(this));
    }

    /**
     * Removing before adding leaves a single registration when bind has already added this list,
     * and restores the registration after a detach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (feedItem != null) {
            feedItem.removeObserver(this);
            feedItem.addObserver(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // The observer is removed from feedItem itself, where bind added it.
        if (feedItem != null) {
            feedItem.removeObserver(this);
        }
    }

    /**
     * Adds one comment row under the group tagged groupTagId, creating that group with
     * headerStringId as its title on first use, so all comments with the same tag share one group.
     * Comments by a muted username are skipped entirely. The row's avatar opens the author popover
     * through onClick, and the row is tagged with the comment id so it can be removed later. Its
     * overflow menu offers flag and delete only where each is allowed.
     */
    void addComment(final CommentaryList$Comment comment, final int groupTagId, int headerStringId) {
        // The mute list is read once per view; as long as the user state has none, each call tries
        // again.
        if (mutedAuthors == null) {
            final UserState$State state = FlipboardManager.instance.user.copyUserState().state;
            if (state != null && state.data != null && state.data.mutedAuthors != null) {
                mutedAuthors = state.data.mutedAuthors;
            }
        }
        boolean mutedAuthor = false;
        if (mutedAuthors != null && comment.username != null) {
            // Every muted entry is checked, and a single match is enough to hide the comment.
            for (UserState.MutedAuthor muted : mutedAuthors) {
                mutedAuthor = comment.username.equals(muted.authorUsername) || mutedAuthor;
            }
        }
        if (!mutedAuthor) {
            String authorDisplayName = comment.displayName != null ? comment.displayName : null;
            String authorImage = comment.avatarUrl != null ? comment.avatarUrl : null;
            String text = comment.text != null ? comment.text : null;
            long updatedAt = comment.timestamp;
            ViewGroup commentContainer = (ViewGroup) this.findViewById(R.id.card_comment_list_container);
            // findViewWithTag compares tags with equals, so the boxed groupTagId finds the group
            // created by an earlier call with the same tag.
            View groupView = commentContainer.findViewWithTag(groupTagId);
            if (groupView == null) {
                groupView = View.inflate(getContext(), commentLayoutId, null);
                groupView.setTag(groupTagId);
                ((FLTextIntf) groupView.findViewById(R.id.card_comment_group_title)).setText(this.getResources().getString(headerStringId));
                // Comment groups show no second title; only link groups fill it.
                groupView.findViewById(R.id.card_comment_group_second_title).setVisibility(View.GONE);
                commentContainer.addView(groupView);
            }
            View commentItem = View.inflate(getContext(), R.layout.card_comment_item_v2, null);
            FLImageView imageView = (FLImageView) commentItem.findViewById(R.id.card_comment_item_userpic);
            if (authorImage != null) {
                imageView.setImage(authorImage);
            } else {
                imageView.setBitmap(R.drawable.icon_default_profile);
            }
            imageView.setTag(comment);
            imageView.setOnClickListener(this);

            ((FLTextIntf) commentItem.findViewById(R.id.card_comment_item_author_name)).setText(authorDisplayName);

            if (text == null) {
                text = "";
            }
            // The text is limited to 1500 by JavaUtil.truncate before links are added.
            text = JavaUtil.truncate(text, 1500);
            // These extras travel with links opened from the comment text, marking them as
            // magazine-type section links that came from this section.
            Bundle args = new Bundle();
            args.putString("source", "sectionLink");
            args.putString("originSectionIdentifier", this.section.tocSection.remoteid);
            args.putString("linkType", "magazine");

            TextView textView = ((TextView) commentItem.findViewById(R.id.card_comment_item_text));
            textView.setText(FLTextUtil.linkify(text, comment.sectionLinks, args));

            CharSequence timeAgo = TimeUtil.formatRelativeTime(getContext(), updatedAt);

            ((FLTextIntf) commentItem.findViewById(R.id.card_comment_item_time)).setText(timeAgo);
            ViewGroup list = (ViewGroup) groupView.findViewById(R.id.card_comment_group_item_container);
            groupView.findViewById(R.id.card_comment_group_item_images).setVisibility(View.GONE);
            // The comment id is a String tag, so it cannot clash with the Integer group tags; the
            // flag dialog finds rows by this tag.
            commentItem.setTag(comment.id);
            list.addView(commentItem);

            commentItem.setLongClickable(true);

            ImageView overflowMenuIcon = (ImageView) commentItem.findViewById(R.id.card_comment_item_overflow);

            final PopupMenu commentMenu = new PopupMenu(getContext(), overflowMenuIcon);
            commentMenu.inflate(R.menu.comment_popup_menu);

            // Reporting needs a "flipboard" comment (in any letter case) on an item that has an
            // id, written by someone other than the current user; the user's own flipboard
            // comment, for example, gets no flag item.
            boolean hasReportCommentMenuOption = (comment.serviceName != null && comment.serviceName.equalsIgnoreCase("flipboard")
                    && feedItem.id != null);
            if (hasReportCommentMenuOption && !comment.commentary.userid.equals(FlipboardManager.instance.user.uid)) {
                hasReportCommentMenuOption = true;
            } else {
                hasReportCommentMenuOption = false;
            }

            boolean hasDeleteCommentMenuOption = comment.canDelete;
            // The overflow icon is hidden when neither action applies, so an empty menu is never
            // offered.
            overflowMenuIcon.setVisibility(hasReportCommentMenuOption || hasDeleteCommentMenuOption ? View.VISIBLE : View.GONE);
            if (!hasReportCommentMenuOption) {
                commentMenu.getMenu().removeItem(R.id.menu_action_flag_comment);
            }
            if (!hasDeleteCommentMenuOption) {
                commentMenu.getMenu().removeItem(R.id.menu_action_remove_comment);
            }
            // The listener receives the group's item container, which is the view the flag dialog
            // later removes rows from.
            commentMenu.setOnMenuItemClickListener(new CommentMenuListener(this, comment, list));
            overflowMenuIcon.setOnClickListener(new MenuOpenClickListener(this, commentMenu));
        }
    }

    /**
     * Adds a magazine-link group when the app is not in restricted mode and the item's shares link
     * to magazines. The group is tagged 1 right away so rebuildComments can remove it, but its
     * thumbnails and header are filled and attached later, in the posted
     * ShowMagazineLinksRunnable.
     */
    final void addMagazineLinks() {
        if (!FlipboardManager.restrictedMode) {
            List<FeedSectionLink> links = this.getMagazineLinksForItem(this.feedItem);

            if (links.size() > 0) {
                final ViewGroup commentContainer = (ViewGroup) this.findViewById(R.id.card_comment_list_container);
                final View groupView = View.inflate(getContext(), commentLayoutId, null);
                final ViewGroup list = (ViewGroup) groupView.findViewById(R.id.card_comment_group_item_images);
                groupView.setTag(1);

                FlipboardManager.instance.runOnUiThread(new ShowMagazineLinksRunnable(this, links, list, groupView, commentContainer));
            }
        }
    }

    /**
     * Gathers copies of the magazine links found on the item's share entries. Each copy carries
     * the sharer's display name as its username so the thumbnail can credit them. The method also
     * stores the item in feedItem.
     */
    private List<FeedSectionLink> getMagazineLinksForItem(FeedItem item) {
        if (item == null) {
            return null;
        }
        List<FeedSectionLink> links = new ArrayList<>();
        this.feedItem = item;
        if (item.commentary != null && item.commentary.commentary != null) {
            for (Commentary commentary : item.commentary.commentary) {
                if ("share".equals(commentary.type) && commentary.sectionLinks != null) {
                    for (FeedSectionLink link : commentary.sectionLinks) {
                        if ("magazine".equals(link.type)) {
                            FeedSectionLink copy = link.copy();
                            copy.username = commentary.authorDisplayName;
                            links.add(copy);
                            // stops scanning this share once three links are collected
                            if (links.size() >= 3) {
                                // The break leaves only the inner loop: with two shares of four
                                // magazine links each, the first share gives three links and the
                                // second adds one, for four in total.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return links;
    }

    /**
     * Collects the textLink entries from the original item when there is one, otherwise from the
     * item itself, into a single read-more group; count equals the number of links.
     */
    final void addTextLinks() {
        FeedItem item = (feedItem.original != null ? feedItem.original : feedItem);
        if (item.sectionLinks != null) {
            List<CommentaryList$NonComment> itemsWithPics = null;

            for (FeedSectionLink link: item.sectionLinks) {
                if (link.type != null && link.type.equals("textLink")) {
                    if (itemsWithPics == null) {
                        itemsWithPics = new ArrayList<>();
                    }
                    itemsWithPics.add(new CommentaryList$NonComment(link));
                }
            }

            if (itemsWithPics != null) {
                addCommentGroup(getStringById(R.string.card_comments_empty_readmore), itemsWithPics, itemsWithPics.size());
            }
        }
    }

    /**
     * Builds a group of avatars for non-comment entries. Each item gets a thumbnail of the avatar
     * diameter, all sharing one LayoutParams with a right margin, and its click is routed to
     * onClick. The group is attached, tagged 1, only when at least one item has a display name.
     * Its second title credits the first named authors and the rest of count, which can exceed the
     * number of items because it also counts people who are not listed.
     */
    void addCommentGroup(String groupName, List<CommentaryList$NonComment> items, int count) {
        // A zero or negative count adds nothing, even when items are present.
        if (count <= 0) {
            return;
        }
        if (groupName != null) {
            groupName = JavaUtil.capitalize(groupName);
        } else {
            groupName = "";
        }
        ViewGroup commentContainer = (ViewGroup) this.findViewById(R.id.card_comment_list_container);
        View groupView = View.inflate(getContext(), commentLayoutId, null);
        ViewGroup imageContainer = (ViewGroup) groupView.findViewById(R.id.card_comment_group_item_images);
        Resources r = getResources();
        String firstAuthorName = null;
        String secondAuthorName = null;
        int authorCount = 0;

        int imageDiameter = r.getDimensionPixelSize(R.dimen.card_comment_item_avatar_diameter);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageDiameter, imageDiameter);
        int padding = this.getResources().getDimensionPixelSize(R.dimen.magazine_link_margin);
        params.setMargins(0, 0, padding, 0);

        for (CommentaryList$NonComment item : items) {
            String authorName = item.displayName != null ? item.displayName : null;
            String authorImage = item.avatarUrl != null ? item.avatarUrl : null;

            FLImageView imageView = (FLImageView) View.inflate(getContext(), R.layout.user_thumbnail, null);
            imageView.setLayoutParams(params);
            imageContainer.addView(imageView);
            if (authorImage != null) {
                imageView.setImage(authorImage);
            } else {
                imageView.setBitmap(R.drawable.icon_default_profile);
            }
            imageView.setTag(item);
            imageView.setOnClickListener(this);

            // Only the first two named authors are kept; unnamed items still get thumbnails but
            // are not counted.
            if (authorName != null) {
                if (authorCount == 0) {
                    firstAuthorName = authorName;
                } else if (authorCount == 1) {
                    secondAuthorName = authorName;
                }
                authorCount++;
            }
        }

        if (authorCount > 0) {
            groupView.setTag(1);
            ((FLTextIntf) groupView.findViewById(R.id.card_comment_group_title)).setText(groupName);
            commentContainer.addView(groupView);
            groupView.findViewById(R.id.card_comment_group_item_container).setVisibility(View.GONE);
            groupView.findViewById(R.id.card_comment_group_item_images).setVisibility(View.VISIBLE);
            String secondTitleString = null;
            // Worked cases: count 1 with one name shows that name; count 2 with two names shows
            // both; count 2 with one name gives the first name and 1 with the singular string;
            // count 5 gives the first name and 4 with the plural string.
            if (count == 1 && authorCount == 1) {
                secondTitleString = firstAuthorName;
            } else if (count == 2 && authorCount == 2) {
                secondTitleString = Format.format(getStringById(R.string.card_comments_empty_author_3rd_and_author_4th_item_shared), firstAuthorName, secondAuthorName);
            } else if (count >= 2) {
                if (count - 1 == 1) {
                    secondTitleString = Format.format(getStringById(R.string.card_comments_empty_author_3rd_item_shared), firstAuthorName, count - 1);
                } else {
                    secondTitleString = Format.format(getStringById(R.string.card_comments_empty_author_3rd_items_shared), firstAuthorName, count - 1);
                }
            }
            ((FLTextIntf) groupView.findViewById(R.id.card_comment_group_second_title)).setText(secondTitleString);
        }
    }

    /**
     * Removes every group tagged 0 or 1, then re-adds the link groups. It then tallies commentary
     * from the item and its cross-posts and posts the render. Reply groups tagged 2 are also
     * removed here, so each rebuild adds them once.
     */
    void rebuildComments() {
        View child;
        ViewGroup commentContainer = (ViewGroup) this.findViewById(R.id.card_comment_list_container);
        // Each loop repeats until no view with that tag remains, because findViewWithTag returns
        // one match at a time.
        while ((child = commentContainer.findViewWithTag(0)) != null) {
            commentContainer.removeView(child);
        }
        commentContainer = (ViewGroup) this.findViewById(R.id.card_comment_list_container);
        while ((child = commentContainer.findViewWithTag(1)) != null) {
            commentContainer.removeView(child);
        }
        while ((child = commentContainer.findViewWithTag(2)) != null) {
            commentContainer.removeView(child);
        }

        // The link groups are re-added before the social groups are posted for rendering.
        addMagazineLinks();
        addTextLinks();

        // The item and its cross-posts are tallied together, so their counts add up under shared
        // labels.
        List<FeedItem> socialItems = new ArrayList<>();
        socialItems.add(this.feedItem);
        if (this.feedItem.crossPosts != null) {
            socialItems.addAll(this.feedItem.crossPosts);
        }

        User userObj = FlipboardManager.instance.user;

        Map<String, List<CommentaryList$NonComment>> commentGroupsByLabel = new ArrayMap<>();
        Map<String, List<String>> commentLabelsByType = new ArrayMap<>();
        List<Commentary> comments = new ArrayList<>();
        List<FeedItem> commentReplyChain = new ArrayList<>();
        Map<String, Integer> commentCountByLabel = new ArrayMap<>();

        int totalCommentCount = 0;

        for (FeedItem socialItem : socialItems) {
            CommentaryResult$Item commentary = socialItem.commentary;
            if (commentary != null) {
                // These start as the totals and are lowered once for each listed like or share,
                // which leaves the number of people not listed individually.
                int shareCount = commentary.shareCount;
                int likeCount = commentary.likeCount;
                totalCommentCount += commentary.commentCount;
                if (commentary.inReplyToChain != null) {
                    commentReplyChain.addAll(commentary.inReplyToChain);
                }

                ConfigService itemService = null;
                // itemService is the service of the first entry; an item with no entries falls
                // back to the item's own service below.
                for (Commentary commentEntry : commentary.commentary) {
                    ConfigService entryService = FlipboardManager.instance.getConfigService(commentEntry.service);
                    if (itemService == null) {
                        itemService = entryService;
                    }

                    if (commentEntry.type.equals("comment")) {
                        comments.add(commentEntry);
                        continue;
                    }
                    // A "googlereader" like whose service:userid key is among the user's accounts
                    // is not listed, yet it stays in likeCount.
                    if (commentEntry.type.equals("like") && commentEntry.service.equals("googlereader") && userObj.accounts.get(new StringBuilder().append(commentEntry.service).append(":").append(commentEntry.userid).toString()) != null) {
                        continue;
                    }

                    String label = null;
                    if (commentEntry.type.equals("like")) {
                        // Likes check hideLikesInSocialCard on the bound service here, while the
                        // leftover like count below checks the item's service.
                        label = (service.hideLikesInSocialCard ? null : SocialFormatter.getLikesLabel(getContext(), entryService));
                    } else if (commentEntry.type.equals("share")) {
                        label = entryService.pluralShareItemString();
                    } else if (commentEntry.type.equals("sharedwith")) {
                        label = getResources().getString(R.string.read_more_shared_with_item_v2);
                    }

                    // Entries of any other type get no label, so they are neither listed nor
                    // counted.
                    if (label != null) {
                        List<CommentaryList$NonComment> commentGroupItems;
                        // The first entry with a new label creates its item list and a zero count,
                        // and records the label under its entry type, so labels keep the order in
                        // which they first appear.
                        if (!commentGroupsByLabel.containsKey(label)) {
                            commentGroupItems = new ArrayList<>();
                            commentGroupsByLabel.put(label, commentGroupItems);
                            commentCountByLabel.put(label, 0);
                            String commentType = commentEntry.type;
                            List<String> labels = commentLabelsByType.get(commentType);
                            if (labels == null) {
                                labels = new ArrayList<>();
                                commentLabelsByType.put(commentType, labels);
                            }

                            labels.add(label);
                        }

                        commentGroupItems = commentGroupsByLabel.get(label);
                        commentGroupItems.add(new CommentaryList$NonComment(commentEntry));
                        commentCountByLabel.put(label, commentCountByLabel.get(label) + 1);
                        if (commentEntry.type.equals("like")) {
                            likeCount -= 1;
                        } else if (commentEntry.type.equals("share")) {
                            shareCount -= 1;
                        }
                    }
                }

                if (itemService == null) {
                    itemService = FlipboardManager.instance.getConfigService(socialItem.service);
                }

                // Worked example: shareCount 10 with three listed share entries gives a label
                // count of 3 and a leftover of 7; when the item's share label matches, the count
                // becomes 10.
                String formatString;
                if (shareCount > 0) {
                    formatString = itemService.pluralShareItemString();
                    if (!commentCountByLabel.containsKey(formatString)) {
                        commentCountByLabel.put(formatString, shareCount);
                    } else {
                        commentCountByLabel.put(formatString, commentCountByLabel.get(formatString) + shareCount);
                    }
                }

                if (likeCount > 0 && !itemService.hideLikesInSocialCard) {
                    formatString = SocialFormatter.getLikesLabel(getContext(), itemService);
                    if (!commentCountByLabel.containsKey(formatString)) {
                        commentCountByLabel.put(formatString, likeCount);
                        continue;
                    }
                    commentCountByLabel.put(formatString, commentCountByLabel.get(formatString) + likeCount);
                }
            }
        }

        // Both lists are sorted with their comparators before the render is posted with the
        // collected maps.
        Collections.sort(commentReplyChain, new ReplyChainComparator(this));
        Collections.sort(comments, new CommentComparator(this));
        FlipboardManager.instance.runOnUiThread(new RenderCommentGroupsRunnable(this, commentLabelsByType, commentGroupsByLabel, commentCountByLabel, comments, totalCommentCount, commentReplyChain));
    }

    /**
     * Handles clicks from avatars and magazine thumbnails, which register this list as their
     * listener. An avatar tagged with AuthorDetails opens a popover showing the author's picture,
     * service icon and name, plus, where allowed, a username line, a visit-magazine button and a
     * section menu. A MagazineThumbView tagged with a FeedSectionLink opens that section. Nothing
     * happens while interaction is blocked.
     */
    @Override
    public void onClick(View v) {
        FlipboardManager fm = FlipboardManager.instance;
        if (fm.isInteractionBlocked() || FlipboardManager.instance.isInteractionBlocked()) {
            return;
        }
        if (v instanceof FLImageView && v.getTag() instanceof CommentaryList$AuthorDetails) {
            CommentaryList$AuthorDetails authorDetails = (CommentaryList$AuthorDetails) v.getTag();
            ConfigService service = FlipboardManager.instance.getConfigService(authorDetails.serviceName);
            final FLPopoverWindow mPopover = new FLPopoverWindow(v);
            int color1 = this.getResources().getColor(R.color.popover_background);
            int color2 = this.getResources().getColor(R.color.black);

            mPopover.backgroundColor = color1;
            mPopover.borderColor = color2;

            int popoverWidth = this.getResources().getDimensionPixelSize(R.dimen.card_popovers_detail_width);
            int popoverHeight = this.getResources().getDimensionPixelSize(R.dimen.card_popovers_detail_height);

            mPopover.popoverWidth = popoverWidth;
            mPopover.popoverHeight = popoverHeight;

            // The popover frame's layout params take the width and height from the dimension
            // resources before the popover is shown.
            ViewGroup.LayoutParams layoutParams = mPopover.frame.view.getLayoutParams();
            layoutParams.width = mPopover.popoverWidth;
            layoutParams.height = mPopover.popoverHeight;
            View view = mPopover.content;
            FLImageView iv = (FLImageView) view.findViewById(R.id.popover_detail_image);
            if (authorDetails.avatarUrl != null) {
                iv.setImage(authorDetails.avatarUrl);
            } else {
                iv.setBitmap(R.drawable.icon_default_profile);
            }

            if (service.icon32URL != null) {
                ((FLImageView)view.findViewById(R.id.popover_services_icon_image)).setImage(service.icon32URL);
            }

            if (authorDetails.displayName != null) {
                FLTextIntf text = (FLTextIntf)view.findViewById(R.id.popover_authorname);
                text.setText(authorDetails.displayName);
            }

            final View visitMagazineButton = view.findViewById(R.id.popover_visit_magazine_button);
            // The visit button is wired only when the link can be shown from the current section,
            // identified by its remote id.
            if (authorDetails.sectionLink != null && authorDetails.sectionLink.canShowSection(section.tocSection.remoteid)) {
                View userDetailDetail = view.findViewById(R.id.popover_user_detail);
                userDetailDetail.setVisibility(View.VISIBLE);
                visitMagazineButton.setOnClickListener(new AuthorPopoverClickListener(this, visitMagazineButton, mPopover, authorDetails));
            }

            if (authorDetails.username != null && service.displayUserNameInAvatarPopOver) {
                String userName = authorDetails.username;
                // A leading @ is dropped before formatting, so "@name" and "name" produce the same
                // text.
                if (userName.startsWith("@")) {
                    userName = userName.substring(1);
                }
                ConfigService sv = service;
                userName = Format.format(sv.getProfilePopOverUserNameFormat(), userName);
                FLTextIntf text = (FLTextIntf) view.findViewById(R.id.popover_username);
                text.setText(userName);
            }

            view.findViewById(R.id.popover_bio).setVisibility(View.GONE);

            // The section menu item is added only when the link names a user.
            if (authorDetails.sectionLink != null && authorDetails.sectionLink.username != null) {
                FLToolbar popoverActionBar = (FLToolbar) view.findViewById(R.id.popover_action_bar);
                popoverActionBar.getMenu().add(Menu.NONE, R.id.author_popover_menu_item, Menu.NONE, R.string.magazine_menu_title).setIcon(R.drawable.toolbar_overflow_icon).setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

                popoverActionBar.addMenuItemClickListener(new AuthorPopoverMenuListener(this, authorDetails, mPopover));
            }
            FlipboardManager.markTiming("FLPopoverWindow:show");
            FlipboardManager.instance.popoverShowing = true;
            mPopover.showAtLocation(mPopover.anchor, 0, 0, 0);
            mPopover.setFocusable(true);
            Context context = mPopover.anchor.getContext();
            // The popover is registered with its activity only when the anchor's context is a
            // FlipboardActivity.
            if (context instanceof FlipboardActivity) {
                ((FlipboardActivity) context).registerPopover(mPopover);
            }
        } else if (v instanceof MagazineThumbView && v.getTag() != null) {
            FeedSectionLink link = (FeedSectionLink) v.getTag();
            if (link.remoteid != null) {
                // An existing section of the user with the same remote id is reused; otherwise a
                // new one is built from the link. Links without a remote id are ignored.
                Section section = FlipboardManager.instance.user.findSection(link.remoteid);
                if (section == null) {
                    section = new Section(link);
                }
                Bundle extra = new Bundle();
                extra.putString("source", "authorPopover");
                extra.putString("originSectionIdentifier", this.section.tocSection.remoteid);
                SocialHelper.openSection(section, this.getContext(), extra);
            }
        }
    }
}

/*
 * Horizontal bar in which the only view it builds itself is the summary text, added on the first
 * attachListeners call. The summary reads primaryItem's commentary and configService, so both must
 * be set before attachListeners, setShowReplies or a commentary change. The bar redraws the
 * summary on the UI thread when commentary changes. When detached it removes itself as observer of
 * primaryItem and originalItem.
 */
package flipboard.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;
import flipboard.util.SocialHelper;

/**
 * The social bar of a detail page: the item's social toolbar (like, comment, share...), an
 * optional button back to the section the reader came from, and a summary of the item's likes and
 * comments that opens its social card. The caller (DetailActivity) fills in the item, section and
 * service, registers the bar as an observer of the items and configures the toolbar.
 */
public class SocialBarTablet extends LinearLayout implements HasCommentaryItem$CommentaryChangedObserver, View.OnClickListener {
    public static final Log log = Log.getLogger("socialbar");

    public FeedItem item;
    /** The item the social actions apply to (the original of a reflip). */
    public FeedItem primaryItem;
    public FeedItem originalItem;
    public Section section;
    public ConfigService configService;
    public FLToolbar toolbar;
    /** Whether the likes-and-comments summary is shown (the first flipmag page hides it). */
    public boolean showReplies = true;
    /**
     * Null until the first attachListeners call; until then updateReplies does nothing.
     */
    TextView repliesView;

    public SocialBarTablet(Context context) {
        super(context);
    }

    public SocialBarTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sends clicks on the summary to the listener and shows the current counts. */
    public void attachListeners(View.OnClickListener listener) {
        // Created only once, so a second call just swaps the listener and refreshes the text.
        if (repliesView == null) {
            repliesView = new TextView(getContext());
            repliesView.setGravity(Gravity.CENTER_VERTICAL);
            addView(repliesView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Passing the bar itself sends clicks to its onClick, which opens the social card.
        repliesView.setOnClickListener(listener);
        updateReplies();
    }

    public void setShowReplies(boolean showReplies) {
        this.showReplies = showReplies;
        updateReplies();
    }

    /** Shows "n likes, n comments" of the primary item, or nothing when it has neither. */
    void updateReplies() {
        if (repliesView == null) {
            return;
        }
        // Without commentary the text stays empty and the view is hidden.
        CommentaryResult$Item commentary = primaryItem.commentary;
        StringBuilder text = new StringBuilder();
        if (commentary != null) {
            // Likes are left out when the service config hides them; a count of one uses the
            // singular format and more use the plural.
            if (commentary.likeCount > 0 && !configService.hideLikesInSocialCard) {
                text.append(Format.format(getResources().getString(commentary.likeCount == 1 ? R.string.like_count_singular_format : R.string.like_count_plural_format), commentary.likeCount));
            }
            if (commentary.commentCount > 0) {
                // Example: 1 like and 3 comments give the singular like text, then ", ", then the
                // plural comment text; comments alone get no separator.
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(Format.format(getResources().getString(commentary.commentCount == 1 ? R.string.comment_count_singular_format : R.string.comment_count_plural_format), commentary.commentCount));
            }
        }
        repliesView.setText(text);
        // Hidden both when replies are switched off and when there is nothing to show.
        repliesView.setVisibility(showReplies && text.length() > 0 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Acts only on the summary view and never while FlipboardManager blocks interaction; the
        // context must be a FlipboardActivity.
        if (v == repliesView && !FlipboardManager.instance.isInteractionBlocked()) {
            SocialHelper.showSocialCard(primaryItem, section, (FlipboardActivity) getContext(), UsageEvent.SocialCardNavFrom.detail_button);
        }
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem changedItem) {
        // Commentary changes may be reported off the UI thread, so the view update is posted to
        // it.
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateReplies();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters from both items so they stop notifying, and stop holding, a bar that is off
        // screen; either item may be null.
        if (primaryItem != null) {
            primaryItem.removeObserver(this);
        }
        if (originalItem != null) {
            originalItem.removeObserver(this);
        }
    }

    /**
     * The bar's section button (shown when the detail view was launched from outside the app): opens
     * the section the reader came from and finishes the detail activity.
     */
    public static class SectionButtonClickListener implements View.OnClickListener {
        final SocialBarTablet socialBar;
        final Section section;
        final Bundle extras;

        public SectionButtonClickListener(SocialBarTablet socialBar, Section section, Bundle extras) {
            this.socialBar = socialBar;
            this.section = section;
            this.extras = extras;
        }

        @Override
        public void onClick(View view) {
            // The bar's context must be a FlipboardActivity; the section's intent carries the
            // given extras.
            FlipboardActivity activity = (FlipboardActivity) socialBar.getContext();
            Intent intent = section.buildIntent(activity, extras);
            // putExtra after buildIntent replaces any same-named values already in the intent.
            intent.putExtra("launched_by_flipboard_activity", false);
            intent.putExtra("launched_by_sstream", true);
            activity.startActivity(intent);
            // This must come right after startActivity to apply the section-open animation;
            // finishing afterwards removes the detail page, so Back does not return to it.
            activity.overridePendingTransition(R.anim.section_open_enter, R.anim.section_open_exit);
            activity.finish();
        }
    }
}

/*
 * Binds an ItemActionBar's child views to its fields by resource id and routes their clicks to the
 * bar, following the ButterKnife Injector contract. inject runs once the bar's layout is inflated,
 * and reset clears the same fields. Each click goes through a small debouncing listener that holds
 * the bar and calls one of its handlers. Those handlers run on the UI thread with the bar's
 * feedItem and section as they are at click time.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.HintManager;
import flipboard.util.SocialHelper;

public class ItemActionBar$$ViewInjector<T extends ItemActionBar> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T bar, Object source) {
        View views;
        // findRequiredView throws when the id is missing from the inflated layout; the description
        // string only feeds that error message.
        bar.flipButton = finder.castView((View) finder.findRequiredView(source, R.id.flip_button, "field 'flipButton'"), R.id.flip_button, "field 'flipButton'");
        views = (View) finder.findRequiredView(source, R.id.share, "field 'shareButton' and method 'onShareClicked'");
        bar.shareButton = finder.castView(views, R.id.share, "field 'shareButton' and method 'onShareClicked'");
        views.setOnClickListener(new ShareClickListener(this, bar));
        views = (View) finder.findRequiredView(source, R.id.social_like_button, "field 'likeButton' and method 'onSocialLikeClick'");
        bar.likeButton = finder.castView(views, R.id.social_like_button, "field 'likeButton' and method 'onSocialLikeClick'");
        views.setOnClickListener(new LikeClickListener(this, bar));
        views = (View) finder.findRequiredView(source, R.id.social_comment_button, "field 'commentButton' and method 'onSocialCommentClick'");
        bar.commentButton = finder.castView(views, R.id.social_comment_button, "field 'commentButton' and method 'onSocialCommentClick'");
        views.setOnClickListener(new CommentClickListener(this, bar));
        views = (View) finder.findRequiredView(source, R.id.tag, "field 'relatedTopic'");
        bar.relatedTopicView = finder.castView(views, R.id.tag, "field 'relatedTopic'");
        views.setOnClickListener(new RelatedTopicClickListener(this, bar));
        // The divider is optional and may stay null; the bar dereferences it only under the
        // standard item-actions experiment.
        bar.divider = (View) finder.findOptionalView(source, R.id.divider, null);
        // The activity text line opens the same comment card as the comment button.
        views = (View) finder.findRequiredView(source, R.id.activity_text, "field 'activityText' and method 'onSocialCommentClick'");
        bar.activityText = finder.castView(views, R.id.activity_text, "field 'activityText' and method 'onSocialCommentClick'");
        views.setOnClickListener(new ActivityTextClickListener(this, bar));
        // The required lookups apply to both item-action layouts, so whichever stub ItemActionBar
        // inflated must contain every required id here.
        bar.actionItemsContainer = finder.castView((View) finder.findRequiredView(source, R.id.action_items, "field 'actionItemsContainer'"), R.id.action_items, "field 'actionItemsContainer'");
        // topic_container is optional too. castView of a missing view leaves the field null, and
        // the listener is attached only when the view exists.
        views = (View) finder.findOptionalView(source, R.id.topic_container, null);
        bar.topicContainer = finder.castView(views, R.id.topic_container, "field 'topicContainer'");
        if (views != null) {
            views.setOnClickListener(new TopicContainerClickListener(this, bar));
        }
    }

    /**
     * Clears every field that inject set, leaving the views themselves and their click listeners
     * untouched.
     */
    @Override public void reset(T target) {
        target.flipButton = null;
        target.shareButton = null;
        target.likeButton = null;
        target.commentButton = null;
        target.relatedTopicView = null;
        target.divider = null;
        target.activityText = null;
        target.actionItemsContainer = null;
        target.topicContainer = null;
    }

    /**
     * ButterKnife's DebouncingOnClickListener ignores clicks that arrive before its re-enable,
     * posted back to the main thread after the previous click, has run. A rapid double tap
     * therefore calls doClick once.
     */
    static class ShareClickListener extends DebouncingOnClickListener {
        final ItemActionBar$$ViewInjector injector;
        final ItemActionBar bar;

        ShareClickListener(ItemActionBar$$ViewInjector viewInjector, ItemActionBar itemActionBar) {
            injector = viewInjector;
            bar = itemActionBar;
        }

        @Override public final void doClick(View view) {
            bar.onShareClicked();
        }
    }

    static class LikeClickListener extends DebouncingOnClickListener {
        final ItemActionBar$$ViewInjector injector;
        final ItemActionBar bar;

        LikeClickListener(ItemActionBar$$ViewInjector viewInjector, ItemActionBar itemActionBar) {
            injector = viewInjector;
            bar = itemActionBar;
        }

        /**
         * Unlike the other listeners, this one holds the like handling itself. It logs the hint
         * action, toggles the like with the item's ad metric values, then calls updateIcons so the
         * like button's tint follows isLiked. The bar's context must be a FlipboardActivity or the
         * cast throws.
         */
        @Override public final void doClick(View view) {
            ItemActionBar itemActionBar = bar;
            HintManager.instance.logHintAction("likeButtonTapped");

            FlipboardActivity activity = (FlipboardActivity) itemActionBar.getContext();
            SocialHelper.toggleLike(itemActionBar.feedItem, activity, itemActionBar.section, itemActionBar.feedItem.getAdMetricValues());
            itemActionBar.updateIcons();
        }
    }

    static class CommentClickListener extends DebouncingOnClickListener {
        final ItemActionBar$$ViewInjector injector;
        final ItemActionBar bar;

        CommentClickListener(ItemActionBar$$ViewInjector viewInjector, ItemActionBar itemActionBar) {
            injector = viewInjector;
            bar = itemActionBar;
        }

        @Override public final void doClick(View view) {
            bar.onCommentClicked();
        }
    }

    static class RelatedTopicClickListener extends DebouncingOnClickListener {
        final ItemActionBar$$ViewInjector injector;
        final ItemActionBar bar;

        RelatedTopicClickListener(ItemActionBar$$ViewInjector viewInjector, ItemActionBar itemActionBar) {
            injector = viewInjector;
            bar = itemActionBar;
        }

        @Override public final void doClick(View view) {
            bar.onTopicClicked();
        }
    }

    static class ActivityTextClickListener extends DebouncingOnClickListener {
        final ItemActionBar$$ViewInjector injector;
        final ItemActionBar bar;

        ActivityTextClickListener(ItemActionBar$$ViewInjector viewInjector, ItemActionBar itemActionBar) {
            injector = viewInjector;
            bar = itemActionBar;
        }

        @Override public final void doClick(View view) {
            bar.onCommentClicked();
        }
    }

    /**
     * Calls the same onTopicClicked handler as the related-topic tag listener.
     */
    static class TopicContainerClickListener extends DebouncingOnClickListener {
        final ItemActionBar$$ViewInjector injector;
        final ItemActionBar bar;

        TopicContainerClickListener(ItemActionBar$$ViewInjector viewInjector, ItemActionBar itemActionBar) {
            injector = viewInjector;
            bar = itemActionBar;
        }

        @Override public final void doClick(View view) {
            bar.onTopicClicked();
        }
    }
}

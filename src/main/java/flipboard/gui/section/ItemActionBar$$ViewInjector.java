package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class ItemActionBar$$ViewInjector<T extends ItemActionBar> implements ButterKnife.Injector<T> {
    /**
     * Binds the views of the inflated stub; the topic container lookup can return null, and its
     * listener is then skipped. Each click listener is debounced.
     */
    @Override public void inject(ButterKnife.Finder finder, final T bar, Object source) {
        View views;
        bar.flipButton = finder.castView((View) finder.findRequiredView(source, R.id.flip_button, "field 'flipButton'"), R.id.flip_button, "field 'flipButton'");
        views = (View) finder.findRequiredView(source, R.id.share, "field 'shareButton' and method 'onShareClicked'");
        bar.shareButton = finder.castView(views, R.id.share, "field 'shareButton' and method 'onShareClicked'");
        views.setOnClickListener(new ItemActionBar$$ViewInjector$1(this, bar));
        views = (View) finder.findRequiredView(source, R.id.social_like_button, "field 'likeButton' and method 'onSocialLikeClick'");
        bar.likeButton = finder.castView(views, R.id.social_like_button, "field 'likeButton' and method 'onSocialLikeClick'");
        views.setOnClickListener(new ItemActionBar$$ViewInjector$2(this, bar));
        views = (View) finder.findRequiredView(source, R.id.social_comment_button, "field 'commentButton' and method 'onSocialCommentClick'");
        bar.commentButton = finder.castView(views, R.id.social_comment_button, "field 'commentButton' and method 'onSocialCommentClick'");
        views.setOnClickListener(new ItemActionBar$$ViewInjector$3(this, bar));
        views = (View) finder.findRequiredView(source, R.id.tag, "field 'relatedTopic'");
        bar.relatedTopicView = finder.castView(views, R.id.tag, "field 'relatedTopic'");
        views.setOnClickListener(new ItemActionBar$$ViewInjector$4(this, bar));
        bar.divider = (View) finder.findOptionalView(source, R.id.divider, null);
        views = (View) finder.findRequiredView(source, R.id.activity_text, "field 'activityText' and method 'onSocialCommentClick'");
        bar.activityText = finder.castView(views, R.id.activity_text, "field 'activityText' and method 'onSocialCommentClick'");
        views.setOnClickListener(new ItemActionBar$$ViewInjector$5(this, bar));
        bar.actionItemsContainer = finder.castView((View) finder.findRequiredView(source, R.id.action_items, "field 'actionItemsContainer'"), R.id.action_items, "field 'actionItemsContainer'");
        views = (View) finder.findOptionalView(source, R.id.topic_container, null);
        bar.topicContainer = finder.castView(views, R.id.topic_container, "field 'topicContainer'");
        if (views != null) {
            views.setOnClickListener(new ItemActionBar$$ViewInjector$6(this, bar));
        }
    }

    /**
     * Clears every bound view so the bar holds no stale references.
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
}

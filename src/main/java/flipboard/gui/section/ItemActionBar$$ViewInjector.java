package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

import flipboard.app.R;

public class ItemActionBar$$ViewInjector<T extends ItemActionBar> implements ButterKnife$Injector<T> {
    /**
     * Binds the views of the inflated stub; the topic container lookup can return null, and its
     * listener is then skipped. Each click listener is debounced.
     */
    @Override public void inject(ButterKnife$Finder finder, final T bar, Object source) {
        View views;
        bar.flipButton = ButterKnife$Finder.a((View) finder.a(source, R.id.flip_button, "field 'flipButton'"));
        views = (View) finder.a(source, R.id.share, "field 'shareButton' and method 'onShareClicked'");
        bar.shareButton = ButterKnife$Finder.a(views);
        views.setOnClickListener(new ItemActionBar$$ViewInjector$1(this, bar));
        views = (View) finder.a(source, R.id.social_like_button, "field 'likeButton' and method 'onSocialLikeClick'");
        bar.likeButton = ButterKnife$Finder.a(views);
        views.setOnClickListener(new ItemActionBar$$ViewInjector$2(this, bar));
        views = (View) finder.a(source, R.id.social_comment_button, "field 'commentButton' and method 'onSocialCommentClick'");
        bar.commentButton = ButterKnife$Finder.a(views);
        views.setOnClickListener(new ItemActionBar$$ViewInjector$3(this, bar));
        views = (View) finder.a(source, R.id.tag, "field 'relatedTopic'");
        bar.relatedTopicView = ButterKnife$Finder.a(views);
        views.setOnClickListener(new ItemActionBar$$ViewInjector$4(this, bar));
        bar.divider = (View) finder.a(source, R.id.divider);
        views = (View) finder.a(source, R.id.activity_text, "field 'activityText' and method 'onSocialCommentClick'");
        bar.activityText = ButterKnife$Finder.a(views);
        views.setOnClickListener(new ItemActionBar$$ViewInjector$5(this, bar));
        bar.actionItemsContainer = ButterKnife$Finder.a((View) finder.a(source, R.id.action_items, "field 'actionItemsContainer'"));
        views = (View) finder.a(source, R.id.topic_container);
        bar.topicContainer = ButterKnife$Finder.a(views);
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

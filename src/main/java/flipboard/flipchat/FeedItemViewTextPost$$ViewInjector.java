package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.gui.FLTextView;

/**
 * Binds the three text-post child views and wires the flip button to onFlipClicked; reset clears
 * the fields so a detached view holds no stale children.
 */
public class FeedItemViewTextPost$$ViewInjector<T extends FeedItemViewTextPost> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.topicTag = (TopicTagView) finder.castView((View) finder.findRequiredView(source, 2131886297, "field 'topicTag'"), 2131886297, "field 'topicTag'");
    target.title = (FLTextView) finder.castView((View) finder.findRequiredView(source, 2131886138, "field 'title'"), 2131886138, "field 'title'");
    target.excerpt = (FLTextView) finder.castView((View) finder.findRequiredView(source, 2131886560, "field 'excerpt'"), 2131886560, "field 'excerpt'");
    ((View) finder.findRequiredView(source, 2131886558, "method 'onFlipClicked'")).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onFlipClicked();
        }
      });
  }

  @Override public void reset(T target) {
    target.topicTag = null;
    target.title = null;
    target.excerpt = null;
  }
}

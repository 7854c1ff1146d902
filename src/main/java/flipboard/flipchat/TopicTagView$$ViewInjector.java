/*
 * Binds TopicTagView's title field and tap handler once its layout is inflated, and clears the
 * field on reset. A tap opens the section named by the view's topic link. When the user does not
 * already have that section, it is first added as a temporary one.
 */
package flipboard.flipchat;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;

public class TopicTagView$$ViewInjector<T extends TopicTagView>
  implements ButterKnife.Injector<T>
{
  public TopicTagView$$ViewInjector() {}
  
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source)
  {
    // findRequiredView throws, naming 'title' or 'onClick', if the inflated layout lacks either
    // id.
    target.title = ((FLTextView)finder.castView((View)finder.findRequiredView(source, R.id.topic_tag_title, "field 'title'"), R.id.topic_tag_title, "field 'title'"));
    ((View)finder.findRequiredView(source, R.id.topic_tag, "method 'onClick'")).setOnClickListener(new TopicClickListener(this, target));
  }
  
  @Override
  public void reset(T target)
  {
    target.title = null;
  }

  /**
   * The debouncing base drops taps that follow each other too quickly, so a quick double tap does
   * not open the section twice.
   */
  static class TopicClickListener extends DebouncingOnClickListener
  {
    final TopicTagView$$ViewInjector injector;
    final TopicTagView target;
    TopicClickListener(TopicTagView$$ViewInjector injector, TopicTagView target)
    {
      super();
      this.injector = injector;
      this.target = target;
    }
    @Override
    public final void doClick(View view)
    {
      TopicTagView topicTagView = target;
      HintManager.instance.logHintAction("topicButtonTapped");
      Section section = new Section(topicTagView.feedSectionLink);
      Bundle bundle = new Bundle();
      bundle.putString("source", UsageEvent.SectionNavFrom.topic_tag.name());
      bundle.putString("originSectionIdentifier", topicTagView.section.tocSection.remoteid);
      // Looked up by remote id so a section the user already has is not added again as a temporary
      // one.
      if (FlipboardManager.instance.user.findSection(section.tocSection.remoteid) == null)
      {
        FlipboardManager.instance.user.addTempSection(section);
      }
      // The view's context must be a FlipboardActivity, or this cast throws ClassCastException.
      FlipboardActivity activity = (FlipboardActivity)topicTagView.getContext();
      activity.startActivity(section.buildIntent(activity, bundle));
    }
  }
}

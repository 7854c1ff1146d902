package flipboard.flipchat;

import android.os.Bundle;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;

class TopicTagView$$ViewInjector$1 extends DebouncingOnClickListener
{
  final TopicTagView$$ViewInjector injector;
  final TopicTagView target;
  TopicTagView$$ViewInjector$1(TopicTagView$$ViewInjector injector, TopicTagView target)
  {
    super();
    this.injector = injector;
    this.target = target;
  }
  /**
   * Relies on setTopic having run with a topic link, because both the link and the origin section
   * are dereferenced without checks.
   */
  @Override
  public final void doClick(View view)
  {
    TopicTagView topicTagView = target;
    HintManager.instance.logHintAction("topicButtonTapped");
    Section section = new Section(topicTagView.feedSectionLink);
    Bundle bundle = new Bundle();
    bundle.putString("source", UsageEvent.SectionNavFrom.topic_tag.name());
    bundle.putString("originSectionIdentifier", topicTagView.section.tocSection.remoteid);
    // A temporary section is added only when the user does not already follow it, so the new
    // screen can resolve it.
    if (FlipboardManager.instance.user.findSection(section.tocSection.remoteid) == null)
    {
      FlipboardManager.instance.user.addTempSection(section);
    }
    // Assumes the view lives inside a FlipboardActivity; any other context throws a
    // ClassCastException.
    FlipboardActivity activity = (FlipboardActivity)topicTagView.getContext();
    activity.startActivity(section.buildIntent(activity, bundle));
  }
}

/*
 * Opens share options for a section, using the pair's first value as the source URL. A new feed
 * item of type section carries that URL. When the fragment no longer has a FlipboardActivity,
 * nothing happens.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.toolbox.usage.UsageEvent.SocialActionNavFrom;
import flipboard.util.SocialHelper;

import rx.functions.Action1;

class SectionFragment$39
  implements Action1<Pair<String, String>>
{
  final SectionFragment fragment;

  SectionFragment$39(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void call(Pair<String, String> linkPair)
  {
    String sourceURL = linkPair.first;
    FlipboardActivity activity = SectionFragment.getFlipboardActivity(this.fragment);
    if (activity != null)
    {
      FeedItem item = new FeedItem();
      item.sourceURL = sourceURL;
      item.type = "section";
      SocialHelper.showShareOptions(item, this.fragment.section, SocialActionNavFrom.layout, activity);
    }
  }
}
